package com.torsano.bt.service.device;

import android.bluetooth.BluetoothDevice;
import com.torsano.bt.service.device.IBTDeviceCallback;

interface IBTDevice {
    void registCallback(IBTDeviceCallback callback);
    void unregistCallback(IBTDeviceCallback callback);
    void setLocalBtName(String name);
    String getLocalBtName();
    void setLocalBtPin(String pin);
    String getLocalBtPin();
    boolean startDiscovery();
    boolean cancelDiscovery();
    boolean isDiscovering();
    List<BluetoothDevice> getBondDevices();
    boolean removeBond(in BluetoothDevice device);
    boolean startBond(in BluetoothDevice bluetoothDevice);
    int getBondState(in BluetoothDevice bluetoothDevice);
    int getScanMode();
    boolean setScanMode(int state);
    boolean enable(boolean state);
    int getState();
    int getConnectState(in BluetoothDevice device, int profile);
    int getConnectstate(int profile);
    String getPreAddress();
    String getMacAddress();
}
