/*
 * Stand-in for the phone's hands-free side, which this machine lacks: a Robolectric shadow of
 * BluetoothHeadsetClient (listed in robolectric.properties) for the members that BTPhoneService
 * calls. It keeps the link state per device and the audio state, and remembers the number dialled,
 * the DTMF codes sent and the call answered, rejected or ended, so that a test reads what reached
 * the phone.
 */
package com.torsano.bt.service.stubs;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadsetClient;
import android.bluetooth.BluetoothHeadsetClientCall;
import android.bluetooth.BluetoothProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(value = BluetoothHeadsetClient.class, isInAndroidSdk = false)
public class ShadowBluetoothHeadsetClient {
    private final Map<BluetoothDevice, Integer> linkStates = new HashMap<>();
    private int audioState = BluetoothHeadsetClient.STATE_AUDIO_DISCONNECTED;
    public String dialled;
    public final List<Byte> dtmf = new ArrayList<>();
    /** "answered", "rejected" or "ended", for the last call. */
    public String callEnd;

    @Implementation
    protected boolean connect(BluetoothDevice device) {
        // Marks the device connected at once and sends no broadcast, whereas the platform's
        // connect only starts the link and reports the state later by broadcast.
        linkStates.put(device, BluetoothProfile.STATE_CONNECTED);
        return true;
    }

    @Implementation
    protected boolean disconnect(BluetoothDevice device) {
        linkStates.put(device, BluetoothProfile.STATE_DISCONNECTED);
        return true;
    }

    @Implementation
    protected int getConnectionState(BluetoothDevice device) {
        return linkStates.getOrDefault(device, BluetoothProfile.STATE_DISCONNECTED);
    }

    @Implementation
    protected BluetoothHeadsetClientCall dial(BluetoothDevice device, String number) {
        dialled = number;
        return new BluetoothHeadsetClientCall(device, 1,
                BluetoothHeadsetClientCall.CALL_STATE_DIALING, number, false, true, false);
    }

    @Implementation
    protected boolean acceptCall(BluetoothDevice device, int flag) {
        callEnd = "answered";
        return true;
    }

    @Implementation
    protected boolean rejectCall(BluetoothDevice device) {
        callEnd = "rejected";
        return true;
    }

    @Implementation
    protected boolean terminateCall(BluetoothDevice device, BluetoothHeadsetClientCall call) {
        callEnd = "ended";
        return true;
    }

    @Implementation
    protected boolean sendDTMF(BluetoothDevice device, byte code) {
        dtmf.add(code);
        return true;
    }

    @Implementation
    protected int getAudioState(BluetoothDevice device) {
        // One audio state is kept for all devices and the device argument is ignored, whereas the
        // platform reports it per device.
        return audioState;
    }

    @Implementation
    protected boolean connectAudio(BluetoothDevice device) {
        audioState = BluetoothHeadsetClient.STATE_AUDIO_CONNECTED;
        return true;
    }

    @Implementation
    protected boolean disconnectAudio(BluetoothDevice device) {
        audioState = BluetoothHeadsetClient.STATE_AUDIO_DISCONNECTED;
        return true;
    }
}
