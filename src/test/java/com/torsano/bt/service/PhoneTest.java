/*
 * Tests the IBTPhone interface of BTPhoneService under Robolectric. Each test binds the service by
 * component name and registers Events as its callback. It then sends hands-free broadcasts through
 * host and checks the callback lines, the getters and what reached ShadowBluetoothHeadsetClient.
 * That shadow is extracted from the hands-free proxy that host holds, and its public fields record
 * what the service sent to the phone. Only handsFreeLink sends the start broadcast.
 */
package com.torsano.bt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadsetClient;
import android.bluetooth.BluetoothHeadsetClientCall;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.torsano.bt.service.device.BTDevice;
import com.torsano.bt.service.phone.IBTPhone;
import com.torsano.bt.service.service.BTPhoneService;
import com.torsano.bt.service.stubs.ShadowBluetoothHeadsetClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    private Host host;
    private final Events events = new Events();
    private IBTPhone phone;
    private BluetoothDevice device;
    private ShadowBluetoothHeadsetClient hfp;

    @Before
    public void start() throws Exception {
        host = Host.start();
        hfp = Shadow.extract(host.hfp);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
    }

    /** Binds IBTPhone by component name, as BTDeviceService does. */
    static IBTPhone bindPhone(Host host) {
        // A one-element array lets the anonymous connection hand the binder out; settle must run
        // the bind, or null is returned.
        IBTPhone[] phone = new IBTPhone[1];
        Intent intent = new Intent().setComponent(
                new ComponentName("com.torsano.bt.service", BTPhoneService.class.getName()));
        RuntimeEnvironment.getApplication().bindService(intent, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                phone[0] = IBTPhone.Stub.asInterface(service);
            }
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        host.settle();
        return phone[0];
    }

    private void bind() throws Exception {
        phone = bindPhone(host);
        phone.registCallback(events);
    }

    private void link(int state) {
        host.send(new Intent(BluetoothHeadsetClient.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothProfile.EXTRA_STATE, state));
    }

    @Test
    public void handsFreeLink() throws Exception {
        host.sendStart();
        bind();
        BTDevice client = new BTDevice(RuntimeEnvironment.getApplication(), new Events());
        // connect and getConnectionState go through the shadow, which marks the device connected
        // at once; the callback line and the current device wait for the broadcast.
        assertTrue(phone.connect(device));
        assertEquals(BluetoothProfile.STATE_CONNECTED, phone.getConnectionState(device));
        link(BluetoothProfile.STATE_CONNECTED);
        assertEquals(List.of("connection " + device + " 2"), events.lines);
        assertEquals(device, phone.getCurrentDevice());
        // After the hands-free link, the separate BTDevice client reports the linked device's
        // address as its pre-address.
        assertEquals(device.getAddress(), client.getPreAddress());
        assertTrue(phone.disconnect(device));
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, phone.getConnectionState(device));
    }

    @Test
    public void anotherPhoneDisconnectingKeepsTheCurrentDevice() throws Exception {
        bind();
        link(BluetoothProfile.STATE_CONNECTED);
        // The second device was never connected; its disconnect still arrives but does not clear
        // the current device.
        host.send(new Intent(BluetoothHeadsetClient.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF"))
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        assertEquals(device, phone.getCurrentDevice());
    }

    @Test
    public void dialsTheNumberWithoutDashes() throws Exception {
        bind();
        link(BluetoothProfile.STATE_CONNECTED);
        // The dashes are stripped before dial reaches the proxy.
        assertTrue(phone.call("010-1234-5678"));
        assertEquals("01012345678", hfp.dialled);
    }

    @Test
    public void answerRejectAndHangUp() throws Exception {
        bind();
        link(BluetoothProfile.STATE_CONNECTED);
        // callEnd keeps only the last of answer, reject and end, so each is checked straight after
        // its call.
        assertTrue(phone.answerInComingCall());
        assertEquals("answered", hfp.callEnd);
        assertTrue(phone.rejectInComingCall());
        assertEquals("rejected", hfp.callEnd);
        assertTrue(phone.termiante());
        assertEquals("ended", hfp.callEnd);
    }

    @Test
    public void dtmf() throws Exception {
        bind();
        // No link is made first, yet the byte still reaches the shadow's dtmf list.
        assertTrue(phone.sendDTMF((byte) '5'));
        assertEquals(List.of((byte) '5'), hfp.dtmf);
    }

    @Test
    public void callAudio() throws Exception {
        bind();
        // connectAudio and getAudioState meet in the shadow's single audio state, while the audio
        // callback comes only from the broadcast below, which carries no device.
        assertTrue(phone.connectAudio());
        assertEquals(BluetoothHeadsetClient.STATE_AUDIO_CONNECTED, phone.getAudioState());
        assertTrue(phone.disconnectAudio());
        assertEquals(BluetoothHeadsetClient.STATE_AUDIO_DISCONNECTED, phone.getAudioState());
        host.send(new Intent(BluetoothHeadsetClient.ACTION_AUDIO_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadsetClient.STATE_AUDIO_CONNECTED));
        assertEquals(List.of("audio " + BluetoothHeadsetClient.STATE_AUDIO_CONNECTED), events.lines);
    }

    @Test
    public void callState() throws Exception {
        bind();
        // The call's id and number reach the callback's call state, and its state is what
        // getTelCallStatus then returns.
        host.send(new Intent(BluetoothHeadsetClient.ACTION_CALL_CHANGED).putExtra(BluetoothHeadsetClient.EXTRA_CALL,
                new BluetoothHeadsetClientCall(device, 3, BluetoothHeadsetClientCall.CALL_STATE_INCOMING,
                        "5550100", false, false, false)));
        assertEquals(List.of("call " + BluetoothHeadsetClientCall.CALL_STATE_INCOMING), events.lines);
        assertEquals(3, events.callState.getId());
        assertEquals("5550100", events.callState.getNumber());
        assertEquals(BluetoothHeadsetClientCall.CALL_STATE_INCOMING, phone.getTelCallStatus());
    }

    @Test
    public void batteryAndSignalLevels() throws Exception {
        bind();
        host.send(new Intent(BluetoothHeadsetClient.ACTION_AG_EVENT)
                .putExtra(BluetoothHeadsetClient.EXTRA_BATTERY_LEVEL, 3)
                .putExtra(BluetoothHeadsetClient.EXTRA_NETWORK_SIGNAL_STRENGTH, 4));
        // An extra that is absent gives no callback, so the second event reports only the signal;
        // with both extras present, battery comes before signal.
        host.send(new Intent(BluetoothHeadsetClient.ACTION_AG_EVENT)
                .putExtra(BluetoothHeadsetClient.EXTRA_NETWORK_SIGNAL_STRENGTH, 2));
        assertEquals(List.of("battery 3", "signal 4", "signal 2"), events.lines);
    }

    @Test
    public void callStatusIsMinusOneWithoutHandsFreeProxy() throws Exception {
        bind();
        // Before any call is reported, the status is CALL_STATE_TERMINATED.
        assertEquals(BluetoothHeadsetClientCall.CALL_STATE_TERMINATED, phone.getTelCallStatus());
        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET_CLIENT, host.hfp);
        assertEquals(-1, phone.getTelCallStatus());
    }

    @Test
    public void secondRegistrationSendsEachEventOnce() throws Exception {
        bind();
        // Registering the same callback twice still gives one line per event.
        phone.registCallback(events);
        link(BluetoothProfile.STATE_CONNECTING);
        assertEquals(List.of("connection " + device + " 1"), events.lines);
    }
}
