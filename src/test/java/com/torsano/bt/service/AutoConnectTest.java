/*
 * Robolectric tests of the auto-connect service. It runs only while the global auto-connect
 * setting is 1, and it can be stopped and started again through IBTPhone. On its timer tick it
 * connects the saved last device rather than the bonded one, and it turns the adapter on when it
 * starts. Each test sets up the bonded devices, the adapter state and the setting, then sends the
 * start broadcast. It waits for the tick by polling the service's log and reads the outcome from
 * the hands-free profile's connection state.
 */
package com.torsano.bt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.torsano.bt.service.phone.IBTPhone;
import com.torsano.bt.service.service.AutoConnectService;
import com.torsano.bt.service.service.BTPhoneService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AutoConnectTest {
    private Host host;
    private BluetoothAdapter adapter;
    private BluetoothDevice last;
    private BluetoothDevice bonded;

    @Before
    public void start() throws Exception {
        host = Host.start();
        adapter = BluetoothAdapter.getDefaultAdapter();
        last = adapter.getRemoteDevice("11:22:33:44:55:66");
        bonded = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
    }

    /** Stops the service, and with it its timer thread. */
    @After
    public void stop() {
        // Stopping the service ends its timer, so a tick cannot reach the next test.
        RuntimeEnvironment.getApplication().stopService(
                new Intent(RuntimeEnvironment.getApplication(), AutoConnectService.class));
        host.settle();
    }

    private void autoConnect(int on) {
        // Written to Settings.Global, where 1 turns auto-connect on and 0 turns it off.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                BTPhoneService.TRI_BT_AUTO_CONNECT, on);
    }

    /** Waits for the first tick of the 30-second timer to be handled on the main looper. */
    private void awaitTick() throws InterruptedException {
        // The loop polls up to 400 times at 100 ms, about 40 seconds, which covers the 30-second
        // interval. Each pass idles the main looper so the posted timeout is handled and logged.
        for (int i = 0; i < 400 && ShadowLog.getLogsForTag("AutoConnectService").stream()
                .noneMatch(l -> l.msg.equals("Timer timeout for: interval_timeout")); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startsAndStopsWithTheSettingOrIBTPhone() throws Exception {
        shadowOf(adapter).setBondedDevices(Set.of(bonded));
        autoConnect(1);
        host.sendStart();
        assertNotNull(host.get(AutoConnectService.class));
        IBTPhone phone = PhoneTest.bindPhone(host);
        // The stop through IBTPhone must end the service even though the setting is still 1.
        phone.stopAutoConnectService();
        host.settle();
        assertNull(host.get(AutoConnectService.class));
        phone.startAutoConnectService();
        host.settle();
        assertNotNull(host.get(AutoConnectService.class));

        // BTPhoneService is restarted with the setting at 0, so the auto-connect service must stay
        // down; its start depends on the setting at that moment.
        Intent phoneService = new Intent(RuntimeEnvironment.getApplication(), BTPhoneService.class);
        RuntimeEnvironment.getApplication().stopService(phoneService);
        host.settle();
        autoConnect(0);
        RuntimeEnvironment.getApplication().startService(phoneService);
        host.settle();
        assertNull(host.get(AutoConnectService.class));
    }

    @Test
    public void tickConnectsTheLastDeviceFirstAndTurnsTheAdapterOn() throws Exception {
        shadowOf(adapter).setBondedDevices(Set.of(bonded));
        ((BTServiceApp) RuntimeEnvironment.getApplication()).setCurrentDevice(last);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        autoConnect(1);
        host.sendStart();
        // The adapter must already be on right after the start, before any tick.
        assertEquals(BluetoothAdapter.STATE_ON, adapter.getState());
        awaitTick();
        assertEquals(BluetoothProfile.STATE_CONNECTED, host.hfp.getConnectionState(last));
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, host.hfp.getConnectionState(bonded));
    }

    @Test
    public void noAttemptWhileHandsFreeIsConnected() throws Exception {
        shadowOf(adapter).setBondedDevices(Set.of(bonded));
        // A hands-free connection at the adapter level is enough for the tick to skip any attempt.
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET_CLIENT, BluetoothProfile.STATE_CONNECTED);
        autoConnect(1);
        host.sendStart();
        awaitTick();
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, host.hfp.getConnectionState(bonded));
    }

    /** Started with the adapter off, it reads the bonded devices once the adapter is on. */
    @Test
    public void adapterOffAtStartReadsTheBondedDevicesAtTheTick() throws Exception {
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        autoConnect(1);
        host.sendStart();
        assertNotNull(host.get(AutoConnectService.class));
        // The bonded set is filled only after the start, so the connect below shows the list is
        // read again at the tick.
        shadowOf(adapter).setBondedDevices(Set.of(bonded));
        awaitTick();
        assertEquals(BluetoothProfile.STATE_CONNECTED, host.hfp.getConnectionState(bonded));
    }

    @Test
    public void stopsItselfWithNoDevice() throws Exception {
        autoConnect(1);
        host.sendStart();
        // With no bonded device and no saved device, the service stops itself during the start,
        // and settle destroys it.
        assertNull(host.get(AutoConnectService.class));
    }
}
