/*
 * Stand-in for the phone's A2DP source, which this machine lacks: a Robolectric shadow of
 * BluetoothA2dpSink (listed in robolectric.properties) for the members that BTMusicService calls.
 * It keeps the link state per device.
 */
package com.torsano.bt.service.stubs;

import android.bluetooth.BluetoothA2dpSink;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(value = BluetoothA2dpSink.class, isInAndroidSdk = false)
public class ShadowBluetoothA2dpSink {
    private final Map<BluetoothDevice, Integer> linkStates = new LinkedHashMap<>();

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
    protected List<BluetoothDevice> getConnectedDevices() {
        List<BluetoothDevice> connected = new ArrayList<>();
        linkStates.forEach((device, state) -> {
            if (state == BluetoothProfile.STATE_CONNECTED) {
                connected.add(device);
            }
        });
        return connected;
    }
}
