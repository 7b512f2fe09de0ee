/*
 * Checks that the start broadcast starts the four services, and in which order.
 */
package com.torsano.bt.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startBroadcastStartsTheFourServices() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.torsano.bt.service.start_services"));
        // Idling the main looper delivers the broadcast, which starts the services.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> started = new ArrayList<>();
        Intent intent;
        // getNextStartedService hands back the started intents one at a time in start order, so
        // the list checks the order as well as the set.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent.getComponent().getShortClassName());
        }
        assertEquals(List.of(".service.BTPhoneService", ".service.BTDeviceService",
                ".service.BTMusicService", ".service.PhoneBookService"), started);
    }
}
