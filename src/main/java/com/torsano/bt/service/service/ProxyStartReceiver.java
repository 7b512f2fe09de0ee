/*
 * Starts the phone, device, music and phonebook Bluetooth services, in that order, when it
 * receives the start_services action; any other action is ignored.
 */
package com.torsano.bt.service.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ProxyStartReceiver  extends BroadcastReceiver {
    private static String TAG = "ProxyStartReceiver";

    private static final String START_SERVICES = "com.torsano.bt.service.start_services";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"receive start service BroadcastReceiver");
        String action = intent.getAction();
        if(action.equals(START_SERVICES)){
            // startService on a service that is already running does not create a second instance;
            // Android delivers the intent to its onStartCommand again.
            Intent phoneIntent = new Intent(context,BTPhoneService.class);
            context.startService(phoneIntent);
            
            Intent deviceIntent = new Intent(context , BTDeviceService.class);
            context.startService(deviceIntent);
            
            Intent musicIntent = new Intent(context , BTMusicService.class);
            context.startService(musicIntent);
            
            Intent pbIntent = new Intent(context , PhoneBookService.class);
            context.startService(pbIntent);
        }
    }
}
