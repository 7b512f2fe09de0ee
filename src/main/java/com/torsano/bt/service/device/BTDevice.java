/*
 * Binds to a Bluetooth service component in another package as soon as it is constructed, then
 * forwards each BTDeviceBase call over the IBTDevice binder that arrives in onServiceConnected.
 * Until that binder arrives, and after disconnection or release(), every forwarding method takes
 * its local fallback branch. Events flow the other way: a DeviceCallback stub is registered with
 * the service on connection, and each event it receives is passed to the caller's
 * BTDeviceCallBack. release() unregisters the stub and unbinds, and finalize() also calls it when
 * the object is collected.
 */
package com.torsano.bt.service.device;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.torsano.bt.service.util.Logger;

import java.util.List;

/**
 * Client-side proxy for BTDeviceService in the com.torsano.bt.service package. Every call goes
 * through the bound IBTDevice binder. When the binder is absent or the remote call fails, a fixed
 * fallback value is returned instead of an exception.
 */
public class BTDevice implements BTDeviceBase {
    private static final String TAG = "BTDevice";
    /**
     * Remote interface; null until onServiceConnected, and null again after onServiceDisconnected
     * or release(), so every forwarding method checks it first.
     */
    private IBTDevice   mIbtDevice  = null;
    /**
     * Set as soon as bindService is requested, not when the connection arrives; release() uses it
     * to decide whether unbindService is still owed.
     */
    private boolean mBound = false;
    /**
     * Profile ids copied from BluetoothProfile for callers to pass as devicetype to
     * getConnectState.
     */
    public static int A2DP_SINK = BluetoothProfile.A2DP_SINK;
    public static int HEADSET_CLINET = BluetoothProfile.HEADSET_CLIENT;

    /**
     * Also acts as a registration flag: onServiceConnected registers the stub only when it is
     * non-null, and release() unregisters only while it is non-null.
     */
    private BTDeviceCallBack mCallBack;
    /**
     * Kept so release() can unbind through the same context that bound.
     */
    private Context mContext;

    /**
     * Binding completes asynchronously, so calls made right after construction return fallbacks
     * until onServiceConnected runs on the main thread.
     */
    public BTDevice(Context context,BTDeviceCallBack callback) {
        Logger.i(TAG, "BTDevice new " + toString());
        mContext = context;
        mCallBack =callback;
        Intent bindIntent = new Intent();
        ComponentName componentName = new ComponentName(
                "com.torsano.bt.service",
                "com.torsano.bt.service.service.BTDeviceService");
        bindIntent.setComponent(componentName);
        // sdkConnect and mDeviceCallback are field initializers, which run before this constructor
        // body, so both are already set here; BIND_AUTO_CREATE starts the service if it is not
        // running.
        mContext.bindService(bindIntent, sdkConnect,
                Context.BIND_AUTO_CREATE);
        mBound = true;
    }


    private ServiceConnection sdkConnect = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.d(TAG, "onServiceConnected !");
            // asInterface wraps the raw binder in a proxy, or returns the local object when the
            // service lives in the same process.
            mIbtDevice = IBTDevice.Stub.asInterface(service);
            try {
                // With no listener the stub is never registered, so the service has no one to send
                // events to.
                if (mCallBack != null) {
                    mIbtDevice.registCallback(mDeviceCallback);
                }
            } catch (RemoteException e) {
                // A failed registration still leaves the binder set, so calls work but no events
                // are delivered.
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Logger.d(TAG, "onServiceDisconnected !");
            // Only the binder is dropped; mBound stays true, so release() still unbinds, and if
            // the system reconnects the service, onServiceConnected registers the stub again.
            mIbtDevice = null;
        }

    };
    /**
     * One stub instance for the object's whole life, so unregistCallback in release() passes the
     * same binder that registCallback sent.
     */
    private final DeviceCallback mDeviceCallback = new DeviceCallback() ;

    /**
     * Binder stub the service calls into; for a remote service these methods run on binder threads
     * rather than the main thread, and so do the listener methods they call.
     */
    private class DeviceCallback extends IBTDeviceCallback.Stub {

        @Override
        public void onDeviceDiscoveryStarted() throws RemoteException {
            // Reading mCallBack once into a local means that if release() nulls it between the
            // check and the call, this event still reaches the old listener instead of throwing a
            // NullPointerException.
            BTDeviceCallBack callBack = mCallBack;
            if(callBack!=null) {
                callBack.onDeviceDiscoveryStarted();
            }else{
                // Reached when an event races with release(), since the stub is registered only
                // while a listener exists.
                Logger.e(TAG, "onDeviceDiscoveryStarted mcallback is null");
            }
        }

        @Override
        public void onDeviceDiscoveryCompleted() throws RemoteException {
            BTDeviceCallBack callBack = mCallBack;
            if(callBack!=null) {
                callBack.onDeviceDiscoveryCompleted();
            }else{
                Logger.e(TAG, "onDeviceDiscoveryCompleted mcallback is null");
            }
        }

        @Override
        public void onOneDeviceDiscovered(BluetoothDevice device) throws RemoteException {
            BTDeviceCallBack callBack = mCallBack;
            if(callBack!=null) {
                callBack.onOneDeviceDiscovered(device);
            }else{
                Logger.e(TAG, "onOneDeviceDiscovered mcallback is null");
            }
        }

        @Override
        public void onDeviceBondChanged(BluetoothDevice device, int bondstate) throws RemoteException {
            BTDeviceCallBack callBack = mCallBack;
            if(callBack!=null) {
                callBack.onDeviceBondChanged(device, bondstate);
            }else{
                Logger.e(TAG, "onDeviceBondChanged mcallback is null");
            }
        }

        @Override
        public void onDeviceNameChanged(String name) throws RemoteException {
            BTDeviceCallBack callBack = mCallBack;
            if(callBack!=null) {
                callBack.onDeviceNameChanged(name);
            }else{
                Logger.e(TAG, "onDeviceNameChanged mcallback is null");
            }
        }

        @Override
        public void onDevicePinChanged(String pin) throws RemoteException {
            BTDeviceCallBack callBack = mCallBack;
            if(callBack!=null) {
                callBack.onDevicePinChanged(pin);
            }else{
                Logger.e(TAG, "onDevicePinChanged mcallback is null");
            }
        }

        @Override
        public void onBTDeviceEnableChanged(int state) throws RemoteException {
            BTDeviceCallBack callBack = mCallBack;
            if(callBack!=null) {
                callBack.onBTDeviceEnableChanged(state);
            }else{
                Logger.e(TAG, "onBTDeviceEnableChanged mcallback is null");
            }
        }

        /**
         * This is the service's own event, separate from onServiceConnected, which is not passed
         * on to the listener.
         */
        @Override
        public void onBindSuccess() throws RemoteException {
            BTDeviceCallBack callBack = mCallBack;
            if(callBack!=null) {
                callBack.onBindSuccess();
            }else{
                Logger.e(TAG, "onBindSuccess mcallback is null");
            }
        }

        @Override
        public void onConnectionStateChanged(BluetoothDevice device, int profile, int state) throws RemoteException {
            BTDeviceCallBack callBack = mCallBack;
            if(callBack!=null) {
                callBack.onConnectionStateChanged(device,profile,state);
            }else{
                Logger.e(TAG, "onConnectionStateChanged mcallback is null");
            }
        }
    }

    /**
     * Setters with no return value log and drop the request when unbound or when the call fails,
     * so the caller gets no signal either way.
     */
    @Override
    public void setLocalBtName(String name) {
        Logger.d(TAG, "setLocalBtName ");
        if (mIbtDevice == null) {
            Logger.e(TAG, "setLocalBtName mIbtDevice == null");
            return;
        }
        try {
            mIbtDevice.setLocalBtName(name);
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
        }
    }

    @Override
    public String getLocalBtName() {
        Logger.d(TAG, "getLocalBtName ");
        if (mIbtDevice == null) {
            Logger.e(TAG, "getLocalBtName mIbtDevice == null");
            // Unbound gives an empty string while a failed call gives "no name", so callers can
            // tell the two cases apart.
            return "";
        }
        try {
            return mIbtDevice.getLocalBtName();
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
            return "no name";
        }
    }

    @Override
    public void setLocalBtPin(String pin) {
        Logger.d(TAG, "setLocalBtPin ");
        if (mIbtDevice == null) {
            Logger.e(TAG, "setLocalBtPin mIbtDevice == null");
            return;
        }
        try {
            mIbtDevice.setLocalBtPin(pin);
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
        }
    }

    @Override
    public String getLocalBtPin() {
        Logger.d(TAG, "getLocalBtPin ");
        if (mIbtDevice == null) {
            Logger.e(TAG, "getLocalBtPin mIbtDevice == null");
            // Unbound gives an empty string while a failed call gives "0000"; neither value comes
            // from the service.
            return "";
        }
        try {
            return mIbtDevice.getLocalBtPin();
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
            return "0000";
        }
    }

    /**
     * false covers three cases alike: not bound, a failed call, or the service's own false.
     */
    @Override
    public boolean startDiscovery() {
        Logger.d(TAG, "startDiscovery ");
        if (mIbtDevice == null) {
            Logger.e(TAG, "startDiscovery mIbtDevice == null");
            return false;
        }
        try {
            return mIbtDevice.startDiscovery();
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
            return false;
        }
    }

    @Override
    public boolean cancelDiscovery() {
        Logger.d(TAG, "cancelDiscovery ");
        if (mIbtDevice == null) {
            Logger.e(TAG, "cancelDiscovery mIbtDevice == null");
            return false;
        }
        try {
            return mIbtDevice.cancelDiscovery();
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
            return false;
        }
    }

    @Override
    public boolean isDiscovering() {
        Logger.d(TAG, "isDiscovering ");
        if (mIbtDevice == null) {
            Logger.e(TAG, "isDiscovering mIbtDevice == null");
            return false;
        }
        try {
            return mIbtDevice.isDiscovering();
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
            return false;
        }
    }

    @Override
    public List<BluetoothDevice> getBondDevices() {
        Logger.d(TAG, "getBondDevices ");
        if (mIbtDevice == null) {
            Logger.e(TAG, "getBondDevices mIbtDevice == null");
            // null rather than an empty list, both when unbound and on failure, so callers must
            // check for null before iterating.
            return null;
        }
        try {
            return mIbtDevice.getBondDevices();
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
            return null;
        }
    }

    @Override
    public boolean removeBond(BluetoothDevice device) {
        Logger.d(TAG, "removeBond ");
        if (mIbtDevice == null) {
            Logger.e(TAG, "removeBond mIbtDevice == null");
            return false;
        }
        try {
            // The return only reports the request; BTDeviceBase documents that the bond change
            // arrives later through onDeviceBondChanged.
            return mIbtDevice.removeBond(device);
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
            return false;
        }
    }

    @Override
    public boolean startBond(BluetoothDevice device) {
        Logger.d(TAG, "startBond ");
        if (mIbtDevice == null) {
            Logger.e(TAG, "startBond mIbtDevice == null");
            return false;
        }
        try {
            return mIbtDevice.startBond(device);
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
            return false;
        }
    }

    @Override
    public int getBondState(BluetoothDevice device) {
        Logger.d(TAG, "getBondState ");
        if (mIbtDevice == null) {
            Logger.e(TAG, "getBondState mIbtDevice == null");
            // -1 lies outside the BluetoothDevice BOND_* values (10, 11, 12), so it cannot be
            // mistaken for a real bond state.
            return -1;
        }
        try {
            return mIbtDevice.getBondState(device);
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
            return -1;
        }
    }

    @Override
    public int getScanMode() {
        Logger.d(TAG, "getScanMode ");
        if (mIbtDevice == null) {
            Logger.e(TAG, "getScanMode mIbtDevice == null");
            // -1 lies outside the BluetoothAdapter SCAN_MODE_* values (20, 21, 23), which marks
            // the result as an error.
            return -1;
        }
        try {
            return mIbtDevice.getScanMode();
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
            return -1;
        }
    }

    @Override
    public boolean setScanMode(int mode) {
        Logger.d(TAG, "setScanMode ");
        if (mIbtDevice == null) {
            Logger.e(TAG, "setScanMode mIbtDevice == null");
            return false;
        }
        try {
            // mode is passed through as given, with no check here.
            return mIbtDevice.setScanMode(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
            return false;
        }
    }

    @Override
    public boolean enable(boolean enable) {
        Logger.d(TAG, "enable ");
        if (mIbtDevice == null) {
            Logger.e(TAG, "enable mIbtDevice == null");
            return false;
        }
        try {
            // The flag is forwarded unchanged; a false result may mean not bound, a failed call,
            // or the service's own answer.
            return mIbtDevice.enable(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
            return false;
        }
    }

    @Override
    public int getState() {
        Logger.d(TAG, "getState ");
        if (mIbtDevice == null) {
            Logger.e(TAG, "getState mIbtDevice == null");
            // Not bound, like a failed remote call, reports STATE_OFF (10).
            return BluetoothAdapter.STATE_OFF;
        }
        try {
            return mIbtDevice.getState();
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
            return BluetoothAdapter.STATE_OFF;
        }
    }
    /**
     * devicetype takes a profile id such as A2DP_SINK or HEADSET_CLINET; this overload asks about
     * one device on that profile.
     */
    @Override
    public int getConnectState(BluetoothDevice device, int devicetype) {
        Logger.d(TAG, "getConnectState ");
        if (mIbtDevice == null) {
            Logger.e(TAG, "getConnectState mIbtDevice == null");
            // Not bound, like a failed call, reads as disconnected.
            return BluetoothA2dp.STATE_DISCONNECTED;
        }
        try {
            return mIbtDevice.getConnectState(device,devicetype);
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
            return BluetoothA2dp.STATE_DISCONNECTED;
        }
    }

    @Override
    public int getConnectState(int devicetype) {
        Logger.d(TAG, "getConnectState ");
        if (mIbtDevice == null) {
            Logger.e(TAG, "getConnectState mIbtDevice == null");
            return BluetoothA2dp.STATE_DISCONNECTED;
        }
        try {
            // This overload has no device and calls getConnectstate, with a lowercase s, which is
            // a separate binder method from the two-argument one.
            return mIbtDevice.getConnectstate(devicetype);
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
            return BluetoothA2dp.STATE_DISCONNECTED;
        }
    }

    /**
     * Synchronized and idempotent: a second call finds mCallBack null and mBound false and
     * does nothing. This makes the extra call from finalize() harmless.
     */
    public synchronized void release() {
        Logger.i(TAG, "BTDevice release " + toString());
        if (mCallBack != null) {
            // Cleared before unregistering, so an event that arrives during the binder call finds
            // no listener and only logs.
            mCallBack = null;
            try {
                // Skipped when no binder is held, as before connection or after disconnect.
                if (mIbtDevice != null) {
                    mIbtDevice.unregistCallback(mDeviceCallback);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Unbinding is keyed on mBound, so it also runs before the service connects or after it
        // disconnected. Nulling first sends concurrent callers to the fallback branch.
        if (mBound) {
            Logger.i(TAG, "unbindService");
            mBound = false;
            mIbtDevice = null;
            // An explicit unbind does not trigger onServiceDisconnected, so mIbtDevice has to be
            // cleared by hand above.
            mContext.unbindService(sdkConnect);
        }
    }

    /**
     * Runs release() if the object is collected without an explicit call; the finally block makes
     * super.finalize() run even if release() throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    @Override
    public String getPreAddress() {
        Logger.d(TAG, "getPreAddress ");
        if (mIbtDevice == null) {
            Logger.e(TAG, "enable mIbtDevice == null");
            // The same fixed address string is returned when unbound and when the call fails, so
            // callers cannot tell those cases from the service's own reply.
            return "00:00:00:00:00:00";
        }
        try {
            return mIbtDevice.getPreAddress();
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
            return "00:00:00:00:00:00";
        }
    }

    /**
     * Same fallbacks as getPreAddress, applied to the local adapter's own address.
     */
    @Override
    public String getMacAddress() {
        Logger.d(TAG, "getMacAddress ");
        if (mIbtDevice == null) {
            Logger.e(TAG, "enable mIbtDevice == null");
            return "00:00:00:00:00:00";
        }
        try {
            return mIbtDevice.getMacAddress();
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(TAG, e.toString());
            return "00:00:00:00:00:00";
        }
    }

}
