package com.torsano.bt.service;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.torsano.bt.service.device.BTDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private Host host;
    private final Events events = new Events();
    private BTDevice device;

    @Before
    public void bind() throws Exception {
        host = Host.start();
        host.sendStart();
        device = new BTDevice(RuntimeEnvironment.getApplication(), events);
        host.settle();
    }

    private void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        host.settle();
    }

    @Test
    public void bindGivesOnBindSuccessAndReleaseStopsEvents() {
        assertEquals(List.of("bound"), events.lines);
        device.release();
        host.settle();
        send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        assertEquals(List.of("bound"), events.lines);
    }
}
