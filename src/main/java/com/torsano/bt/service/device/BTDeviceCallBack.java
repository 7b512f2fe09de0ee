/*
 * Listener that a BTDevice caller supplies; BTDevice's binder stub relays each service event to
 * the matching method, on the thread the binder call arrives on.
 */
package com.torsano.bt.service.device;

import android.bluetooth.BluetoothDevice;

public interface BTDeviceCallBack {

    void onBindSuccess();

    void onDeviceDiscoveryStarted();

    void onDeviceDiscoveryCompleted();

    void onOneDeviceDiscovered(BluetoothDevice device);

    void onDeviceBondChanged(BluetoothDevice device, int bondstate);

    void onDeviceNameChanged(String name);

    void onDevicePinChanged(String pin);

    void onBTDeviceEnableChanged(int state);

    void onConnectionStateChanged(BluetoothDevice device,int profile,int state);
}
