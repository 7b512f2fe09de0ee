/*
 * Robolectric tests of the BTDevice client against BTDeviceService run by Host. Every test begins
 * bound, with one "bound" line already recorded. Calls on the client are checked against the
 * shadow adapter and the profile proxies. Broadcasts sent through Host must reach Events as one
 * line each, in the order they were sent. The tests also cover release before and after the
 * connection, the defaults of a client that is not yet connected, one callback registration per
 * client binder, and the AIDL callback proxy carrying each argument across a binder.
 */
package com.torsano.bt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothA2dpSink;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadsetClient;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.torsano.bt.service.device.BTDevice;
import com.torsano.bt.service.device.IBTDeviceCallback;
import com.torsano.bt.service.service.BTDeviceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private Host host;
    private final Events events = new Events();
    private BTDevice device;
    private BluetoothAdapter adapter;
    private BluetoothDevice phone;

    @Before
    public void bind() throws Exception {
        host = Host.start();
        host.sendStart();
        device = new BTDevice(RuntimeEnvironment.getApplication(), events);
        // settle runs the main looper, which delivers the connection and the onBindSuccess call
        // that Events records as bound.
        host.settle();
        adapter = BluetoothAdapter.getDefaultAdapter();
        phone = adapter.getRemoteDevice("11:22:33:44:55:66");
    }

    private String last() {
        // This reads the newest line; setUp has always recorded bound, so the list is not empty
        // here.
        return events.lines.get(events.lines.size() - 1);
    }

    @Test
    public void bindGivesOnBindSuccessAndReleaseStopsEvents() {
        assertEquals(List.of("bound"), events.lines);
        device.release();
        host.settle();
        // After release the discovery broadcast must add no line, so nothing reaches Events any
        // more.
        host.send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        assertEquals(List.of("bound"), events.lines);
    }

    @Test
    public void releaseBeforeTheServiceConnectsStillUnbinds() {
        // The count of bound connections is taken first; a client released before its connection
        // is delivered must leave that count unchanged, which shows it unbound.
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        new BTDevice(RuntimeEnvironment.getApplication(), new Events()).release();
        assertEquals(bound, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void localName() {
        device.setLocalBtName("Car kit");
        assertEquals("Car kit", device.getLocalBtName());
        host.send(new Intent(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_LOCAL_NAME, "Car kit"));
        assertEquals("name Car kit", last());
    }

    @Test
    public void localPin() {
        assertEquals("00001", device.getLocalBtPin());
        device.setLocalBtPin("1234");
        assertEquals("1234", device.getLocalBtPin());
        // Unlike the name, the pin line appears straight after setLocalBtPin, with no broadcast
        // sent.
        assertEquals("pin 1234", last());
    }

    @Test
    public void discovery() {
        // The shadow adapter changes its discovery flag at once, so start and cancel can be
        // checked synchronously.
        assertTrue(device.startDiscovery());
        assertTrue(device.isDiscovering());
        assertTrue(device.cancelDiscovery());
        assertFalse(device.isDiscovering());
        // The discovery lines come only from these broadcasts, and they are recorded in the order
        // sent.
        host.send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        host.send(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        host.send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(List.of("bound", "discovery started", "found " + phone, "discovery completed"),
                events.lines);
    }

    @Test
    public void bonding() {
        shadowOf(adapter).setBondedDevices(Set.of(phone));
        assertEquals(List.of(phone), device.getBondDevices());
        BluetoothDevice other = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
        // This makes createBond succeed in the shadow, so startBond returns true and the bond
        // state then reads bonded.
        shadowOf(other).setCreatedBond(true);
        assertTrue(device.startBond(other));
        assertEquals(BluetoothDevice.BOND_BONDED, device.getBondState(other));
        assertTrue(device.removeBond(other));
        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState(other));
        // The bond line takes both the device and the state from the extras of the broadcast.
        host.send(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, other)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
        assertEquals("bond " + other + " " + BluetoothDevice.BOND_NONE, last());
    }

    @Test
    public void scanMode() {
        assertTrue(device.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE));
        assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, device.getScanMode());
    }

    @Test
    public void adapterOnAndOff() {
        // Both enable calls report success at once, and getState follows each of them.
        assertTrue(device.enable(false));
        assertEquals(BluetoothAdapter.STATE_OFF, device.getState());
        assertTrue(device.enable(true));
        assertEquals(BluetoothAdapter.STATE_ON, device.getState());
        host.send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals("enable " + BluetoothAdapter.STATE_ON, last());
    }

    @Test
    public void connectionStates() {
        host.hfp.connect(phone);
        // The state for one device is read from the profile proxy that Host registered; A2DP stays
        // disconnected until it is connected just below.
        assertEquals(BluetoothProfile.STATE_CONNECTED, device.getConnectState(phone, BTDevice.HEADSET_CLINET));
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, device.getConnectState(phone, BTDevice.A2DP_SINK));
        host.a2dp.connect(phone);
        assertEquals(BluetoothProfile.STATE_CONNECTED, device.getConnectState(phone, BTDevice.A2DP_SINK));
        // The one-argument form reads the adapter-wide state of a profile, not the state of one
        // device.
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET_CLIENT, BluetoothProfile.STATE_CONNECTED);
        assertEquals(BluetoothProfile.STATE_CONNECTED, device.getConnectState(BluetoothProfile.HEADSET_CLIENT));

        host.send(new Intent(BluetoothHeadsetClient.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, phone)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        host.send(new Intent(BluetoothA2dpSink.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, phone)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTING));
        // The profile id follows the broadcast action: 16 is the hands-free client and 11 is A2DP
        // sink, with states 2 connected and 1 connecting. subList(1, 3) skips the bound line at
        // index 0.
        assertEquals(List.of("connection " + phone + " 16 2", "connection " + phone + " 11 1"),
                events.lines.subList(1, 3));
    }

    @Test
    public void addresses() {
        shadowOf(adapter).setAddress("00:11:22:33:44:55");
        assertEquals("00:11:22:33:44:55", device.getMacAddress());
        // With nothing saved, getPreAddress gives the application's default; after
        // setCurrentDevice it gives the saved device's address.
        assertEquals("00:00:00:00:00:00", device.getPreAddress());
        ((BTServiceApp) RuntimeEnvironment.getApplication()).setCurrentDevice(phone);
        assertEquals(phone.getAddress(), device.getPreAddress());
    }

    @Test
    public void fallbacksWhenNotBound() {
        // This client's connection is never delivered, so each getter returns its default: an
        // empty name, -1, STATE_OFF or null.
        BTDevice unbound = new BTDevice(RuntimeEnvironment.getApplication(), new Events());
        assertEquals("", unbound.getLocalBtName());
        assertEquals(-1, unbound.getBondState(phone));
        assertEquals(-1, unbound.getScanMode());
        assertEquals(BluetoothAdapter.STATE_OFF, unbound.getState());
        assertNull(unbound.getBondDevices());
        assertEquals("00:00:00:00:00:00", unbound.getPreAddress());
    }

    @Test
    public void oneRegistrationPerClientBinder() {
        // The service's binder is handed again to every connection created by BTDevice, as if it
        // connected a second time; only the single bound line may remain, so registration happens
        // once.
        IBinder binder = host.get(BTDeviceService.class).onBind(new Intent());
        for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            // Inner and anonymous classes of BTDevice carry its name followed by a $ suffix, which
            // is how its connections are picked out.
            if (connection.getClass().getName().startsWith(BTDevice.class.getName())) {
                connection.onServiceConnected(new ComponentName("com.torsano.bt.service", BTDeviceService.class.getName()), binder);
            }
        }
        assertEquals(List.of("bound"), events.lines);
    }

    @Test
    public void callbackCarriesEveryArgumentAcrossABinderInOrder() throws RemoteException {
        List<String> calls = new ArrayList<>();
        // This local implementation records each call together with its arguments.
        IBTDeviceCallback.Stub stub = new IBTDeviceCallback.Stub() {
            public void onDeviceDiscoveryStarted() { calls.add("started"); }
            public void onDeviceDiscoveryCompleted() { calls.add("completed"); }
            public void onOneDeviceDiscovered(BluetoothDevice d) { calls.add("found " + d); }
            public void onDeviceBondChanged(BluetoothDevice d, int s) { calls.add("bond " + d + " " + s); }
            public void onDeviceNameChanged(String n) { calls.add("name " + n); }
            public void onDevicePinChanged(String p) { calls.add("pin " + p); }
            public void onBTDeviceEnableChanged(int s) { calls.add("enable " + s); }
            public void onBindSuccess() { calls.add("bound"); }
            public void onConnectionStateChanged(BluetoothDevice d, int p, int s) { calls.add("connection " + d + " " + p + " " + s); }
        };
        // A binder without the local interface, so that asInterface gives the Proxy.
        IBTDeviceCallback proxy = IBTDeviceCallback.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // The proxy's transaction is routed into the stub, so every argument is written to
                // and read back from a real Parcel.
                return stub.transact(code, data, reply, flags);
            }
        });
        proxy.onDeviceDiscoveryStarted();
        proxy.onDeviceDiscoveryCompleted();
        proxy.onOneDeviceDiscovered(phone);
        proxy.onDeviceBondChanged(phone, 12);
        proxy.onDeviceNameChanged("Car");
        proxy.onDevicePinChanged("1234");
        proxy.onBTDeviceEnableChanged(10);
        proxy.onBindSuccess();
        // A null device must come through the round trip as null.
        proxy.onConnectionStateChanged(null, 16, 2);
        assertEquals(List.of("started", "completed", "found " + phone, "bond " + phone + " 12",
                "name Car", "pin 1234", "enable 10", "bound", "connection null 16 2"), calls);
    }
}
