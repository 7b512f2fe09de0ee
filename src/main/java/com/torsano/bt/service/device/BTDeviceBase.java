package com.torsano.bt.service.device;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * Operations on the local Bluetooth adapter and its remote devices. Results of asynchronous
 * requests arrive through BTDeviceCallBack.
 */
public interface BTDeviceBase {
    /**
     * set the local bluetooth name
     *
     * @param name name
     */
    public void setLocalBtName(String name);

    /**
     * get the local bluetooth name
     *
     * @return name
     */
    public String getLocalBtName();
    /**
     * set the local bluetooth pin
     *
     * @param pin pin
     */
    public void setLocalBtPin(String pin);
    /**
     * get the local bluetooth pin
     *
     * @return pin
     */
    public String getLocalBtPin();
    /**
     * Start the remote device discovery process.
     *
     * @return true if discovery was started
     */
    public boolean startDiscovery();
    /**
     * Cancel the current device discovery process.
     *
     * @return true if discovery was cancelled
     */
    public boolean cancelDiscovery();
    /**
     * Return true if the local Bluetooth adapter is currently in the device discovery process.
     * Use {@link #cancelDiscovery()} to cancel an ongoing discovery.
     *
     * @return true: device is discovering,false:stopped
     */
    public boolean isDiscovering();
    /**
     * get all bonded devices
     *
     * @return the bonded devices, or null on failure
     */
    public List<BluetoothDevice> getBondDevices();
    /**
     * remove bond device
     *
     * @param device
     * @return the result of the request; changes are reported to {@link
     * com.torsano.bt.service.device.BTDeviceCallBack#onDeviceBondChanged(android.bluetooth.BluetoothDevice,
     * int)}
     */
    public boolean removeBond(BluetoothDevice device);
    /**
     * start pair the device<br>
     * changes are reported to {@link
     * com.torsano.bt.service.device.BTDeviceCallBack#onDeviceBondChanged(android.bluetooth.BluetoothDevice,
     * int)}
     *
     * @param device
     * @return start cmd send ok or failed
     */
    public boolean startBond(BluetoothDevice device);
    /**
     * get the pair state
     *
     * @param device
     * @return {@link android.bluetooth.BluetoothDevice#BOND_BONDING}
     * {@link android.bluetooth.BluetoothDevice#BOND_BONDED} {@link
     * android.bluetooth.BluetoothDevice#BOND_NONE} other =get bond state err,will return -1
     */
    public int getBondState(BluetoothDevice device);

    /**
     * BTDevice returns -1 when the scan mode is unavailable. setScanMode returns false in that
     * case.
     */
    public int getScanMode();

    public boolean setScanMode(int mode);

    /**
     * The flag is passed through unchanged. BTDevice returns false if the request could not be
     * sent.
     */
    public boolean enable(boolean enable);

    /**
     * BTDevice returns BluetoothAdapter.STATE_OFF when not bound.
     */
    public int getState();
    /**
     * get the connect state of the given device
     *
     * @param device
     * @param devicetype
     */
    public int getConnectState(BluetoothDevice device,int devicetype);

    /**
     * get the connect state of the devices(A2dp_sink or Handset)
     *
     * @param devicetype
     */
    public int getConnectState(int devicetype);

    /**
     * get the pre bind device address
     *
     * @return the address, or "00:00:00:00:00:00" if none
     */
    public String getPreAddress();

    /**
     * get the local device address
     */
    public String getMacAddress();

}
