/*
 * Keeps the hands-free device in use in memory and writes its address to the app's private shared
 * preferences, so getPreValue still returns it after the process restarts.
 */
package com.torsano.bt.service;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.torsano.bt.service.util.AppConst;

/**
 * The application: keeps the current hands-free device and remembers the last one across restarts.
 */
public class BTServiceApp extends Application {
    private static final String NO_ADDRESS = "00:00:00:00:00:00";

    private BluetoothDevice mCurrentDevice;

    public void setCurrentDevice(BluetoothDevice device) {
        mCurrentDevice = device;
        // A null device clears only the in-memory field, so the stored address stays and
        // getPreValue keeps returning the last device that was set.
        if (device != null) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a later getPreValue in the same process already sees the new address.
            getSharedPreferences(AppConst.PREF_NAME, Context.MODE_PRIVATE).edit()
                    .putString(AppConst.LAST_BLUE_MAC, device.getAddress()).apply();
        }
    }

    /**
     * The address of the last hands-free device, or "00:00:00:00:00:00" when there is none.
     */
    public String getPreValue() {
        return getSharedPreferences(AppConst.PREF_NAME, Context.MODE_PRIVATE)
                .getString(AppConst.LAST_BLUE_MAC, NO_ADDRESS);
    }
}
