/*
 * Runs the start path end to end and prints what the three clients report: the start broadcast
 * goes out, the device, music and phone-book clients are built, and settle lets their binds finish
 * before anything is read.
 */
package com.torsano.bt.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.torsano.bt.service.device.BTDevice;
import com.torsano.bt.service.music.BTMusic;
import com.torsano.bt.service.phonebook.BTPhoneBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start example (mvn -B test -Dtest=StartExample): the start broadcast brings the services up,
 * and the three client classes bind to them and print what they report.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host host = Host.start();
        host.sendStart();
        Application app = RuntimeEnvironment.getApplication();
        Events deviceEvents = new Events();
        BTDevice device = new BTDevice(app, deviceEvents);
        BTMusic music = new BTMusic(app, new Events());
        BTPhoneBook phoneBook = new BTPhoneBook(app, new Events());
        host.settle();

        System.out.println("device client: " + String.join(", ", deviceEvents.lines));
        System.out.println("local adapter name: " + device.getLocalBtName());
        System.out.println("current music device: " + music.getCurrentDevice());
        // Prints the pull state of every type from ICH_TYPE to PB_TYPE.
        for (int type = BTPhoneBook.ICH_TYPE; type <= BTPhoneBook.PB_TYPE; type++) {
            System.out.println("pull state of type " + type + ": " + phoneBook.getPullState(type));
        }
        // The one check is that the device client's first callback line is "bound"; the printed
        // values are for reading only.
        assertEquals("bound", deviceEvents.lines.get(0));
    }
}
