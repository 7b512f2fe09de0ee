/*
 * Runs a bound Android service that lets other processes control the local Bluetooth adapter
 * through the IBTDevice binder, and that relays adapter broadcasts back to the clients that
 * registered callbacks. onCreate gets the default adapter, registers a receiver for bond,
 * discovery, name, power and two profile connection actions, and binds the phone and music
 * services that answer per-device connection queries. The receiver turns each broadcast into a
 * Message for mHandler, which calls the matching on... method, and that method sends the event to
 * every entry in mCallbacks while holding its lock. Client calls come in through BTDeviceImpl,
 * which forwards them to this service's own methods. mCallbacks, phone, music and mPin are shared
 * between binder threads and the main thread, and onDestroy undoes the receiver and both bindings.
 */
package com.torsano.bt.service.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.torsano.bt.service.BTServiceApp;
import com.torsano.bt.service.device.BTDevice;
import com.torsano.bt.service.device.BTDeviceBase;
import com.torsano.bt.service.device.BTDeviceCallBack;
import com.torsano.bt.service.device.IBTDevice;
import com.torsano.bt.service.device.IBTDeviceCallback;
import com.torsano.bt.service.music.IBTMusic;
import com.torsano.bt.service.phone.IBTPhone;
import com.torsano.bt.service.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements both sides of the contract: BTDeviceBase operations are reached from the binder stub,
 * and BTDeviceCallBack events are reached from mHandler or from setLocalBtPin.
 */
public class BTDeviceService extends Service implements BTDeviceBase, BTDeviceCallBack {
    /**
     * Created once with the service instance, so every client that binds receives the same stub
     * object.
     */
    private final IBinder mBinder = new BTDeviceImpl(this);
    /**
     * Always true; it gates only the log line in Callback.binderDied.
     */
    private final boolean DBG = true;
    private static final String TAG = "BTDeviceService";

    /**
     * Assigned in onCreate, and every adapter-backed method below dereferences it without a check,
     * so those methods rely on onCreate having run.
     */
    private BluetoothAdapter mAdapter;
    /**
     * The adapter is fetched before anything else because the receiver and all binder methods use
     * it; the bindings complete asynchronously, so phone and music stay null for a while after
     * this returns.
     */
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "onCreate()...");
        mAdapter= BluetoothAdapter.getDefaultAdapter();
        registReceiver(this);
        bindservice();


    }
    /**
     * Filled only by the ServiceConnection callbacks below and reset to null on disconnect;
     * getConnectState checks both for null before using them.
     */
    private IBTPhone phone = null;
    private IBTMusic music=null;
    /**
     * Both bindings name an explicit component in this package, and BIND_AUTO_CREATE starts the
     * target service if it is not running. The proxies arrive later through hfpConnect and
     * musicConnect.
     */
    private void bindservice(){
        Intent phoneintent=new Intent();
        //ComponentName：代表完整包名+类名的启动 Service 方式
        ComponentName component=new ComponentName("com.torsano.bt.service","com.torsano.bt.service.service.BTPhoneService");
        phoneintent.setComponent(component);
        bindService(phoneintent,hfpConnect,Context.BIND_AUTO_CREATE);
        Intent musicintent=new Intent();
        //ComponentName：代表完整包名+类名的启动 Service 方式
        ComponentName component1=new ComponentName("com.torsano.bt.service","com.torsano.bt.service.service.BTMusicService");
        musicintent.setComponent(component1);
        bindService(musicintent,musicConnect,Context.BIND_AUTO_CREATE);

    }
    /**
     * Mirrors bindservice and is called only from onDestroy, using the same two ServiceConnection
     * objects that were passed to bindService.
     */
    private void unbindservice(){
        unbindService(hfpConnect);
        unbindService(musicConnect);
    }

    @Override
    public String getPreAddress() {
        // Takes its value from the application object instead of the adapter, by delegating to
        // BTServiceApp.getPreValue.
        return ((BTServiceApp)getApplication()).getPreValue();
    }

    @Override
    public String getMacAddress() {
        // Returns the local adapter's own hardware address, not the address of a remote device.
        return mAdapter.getAddress();
    }

    /**
     * Reverses onCreate: first the receiver is unregistered so that no new Messages are queued,
     * then both profile services are unbound, and only then is super called.
     */
    public void onDestroy() {
        Logger.i(TAG, "onDestroy()...");
        unregisterReceiver(mReceiver);
        unbindservice();
        super.onDestroy();
    }

    /**
     * Any intent returns the single IBTDevice stub; this service exposes no other interface.
     */
    public IBinder onBind(Intent intent) {
        Logger.i(TAG, "onBind()..." + intent);
        return mBinder;
    }
    /**
     * Wraps the music service binder as an IBTMusic proxy, which getConnectState uses for
     * A2DP_SINK queries; clearing it on disconnect makes those queries fall back to
     * STATE_DISCONNECTED.
     */
    private ServiceConnection musicConnect=new ServiceConnection() {
        @Override//服务连接成功
        public void onServiceConnected(ComponentName componentName, IBinder serv) {
            Logger.d(TAG, "onServiceConnected !");
            music= IBTMusic.Stub.asInterface(serv);
        }
        @Override//服务断开
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.d(TAG, "onServiceDisconnected !");
            music=null;

        }
    };
    /**
     * Same pattern as musicConnect, for the phone service; the IBTPhone proxy answers
     * HEADSET_CLINET queries in getConnectState.
     */
    private ServiceConnection hfpConnect=new ServiceConnection() {
        @Override//服务连接成功
        public void onServiceConnected(ComponentName componentName, IBinder serv) {
            Logger.d(TAG, "onServiceConnected !");
            phone=IBTPhone.Stub.asInterface(serv);//iBTPhone成功的实例
        }
        @Override//服务断开
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.d(TAG, "onServiceDisconnected !");
            phone=null;
        }
    };
    /**
     * A static nested class, so the stub holds no implicit outer reference; it reaches the service
     * through the weak reference and forwards each remote call to the service method of the same
     * name.
     */
    private static class BTDeviceImpl extends IBTDevice.Stub {
        //弱引用持有 Service
        final WeakReference<BTDeviceService> mService;

        BTDeviceImpl(BTDeviceService service) {
            mService=new WeakReference<BTDeviceService>(service);

        }
        //实现IBTDevice接口中的方法
        @Override
        public void registCallback(IBTDeviceCallback callback) throws RemoteException {
            // Registration goes through registerCallback, which ignores a callback whose binder is
            // already present.
            mService.get().registerCallback(callback);
        }

        @Override
        public void unregistCallback(IBTDeviceCallback callback) throws RemoteException {
            mService.get().unregisterCallback(callback);
        }

        @Override
        public void setLocalBtName(String name) throws RemoteException {
            mService.get().setLocalBtName(name);
        }

        @Override
        public String getLocalBtName() throws RemoteException {
            return mService.get().getLocalBtName();
        }

        @Override
        public void setLocalBtPin(String pin) throws RemoteException {
            mService.get().setLocalBtPin(pin);
        }

        @Override
        public String getLocalBtPin() throws RemoteException {
            return  mService.get().getLocalBtPin();
        }

        @Override
        public boolean startDiscovery() throws RemoteException {
            return mService.get().startDiscovery();
        }

        @Override
        public boolean cancelDiscovery() throws RemoteException {
            return mService.get().cancelDiscovery();
        }

        @Override
        public boolean isDiscovering() throws RemoteException {
            return mService.get().isDiscovering();
        }

        @Override
        public List<BluetoothDevice> getBondDevices() throws RemoteException {
            return mService.get().getBondDevices();
        }

        @Override
        public boolean removeBond(BluetoothDevice device) throws RemoteException {
            return mService.get().removeBond(device);
        }

        @Override
        public boolean startBond(BluetoothDevice bluetoothDevice) throws RemoteException {
            return mService.get().startBond(bluetoothDevice);
        }

        @Override
        public int getBondState(BluetoothDevice bluetoothDevice) throws RemoteException {
            return mService.get().getBondState(bluetoothDevice);
        }

        @Override
        public int getScanMode() throws RemoteException {
            return mService.get().getScanMode();
        }

        @Override
        public boolean setScanMode(int state) throws RemoteException {
            return mService.get().setScanMode(state);
        }

        @Override
        public boolean enable(boolean state) throws RemoteException {
            return  mService.get().enable(state);
        }

        @Override
        public int getState() throws RemoteException {
            return mService.get().getState();
        }

        @Override
        public int getConnectState(BluetoothDevice device, int profile) throws RemoteException {
            return  mService.get().getConnectState(device,profile);
        }

        /**
         * The single-argument call maps to the adapter-wide getConnectState(int), not to the
         * per-device overload, so it needs neither the phone service nor the music service.
         */
        @Override
        public int getConnectstate( int profile) throws RemoteException {
            return mService.get().getConnectState(profile);
        }

        @Override
        public String getPreAddress() throws RemoteException {
            return mService.get().getPreAddress();
        }

        @Override
        public String getMacAddress() throws RemoteException {
            return mService.get().getMacAddress();
        }
    }

    //已注册的客户端回调
    private List<Callback> mCallbacks = new ArrayList<Callback>();
    /**
     * Message codes, one per broadcast action; the receiver sets them and mHandler switches on
     * them, so they only need to be distinct from each other.
     */
    private static final int MSG_ACTION_BOND_STATE_CHANGED = 101;
    private static final int MSG_ACTION_FOUND = 102;
    private static final int MSG_ACTION_DISCOVERY_STARTED = 103;
    private static final int MSG_ACTION_DISCOVERY_FINISHED = 104;
    private static final int MSG_ACTION_LOCAL_NAME_CHANGED = 105;
    private static final int MSG_ACTION_STATE_CHANGED = 106;
    private static final int MSG_ACTION_CONNECT_CHANGED = 107;
    /**
     * Each entry wraps one client callback and is also registered as its death recipient, so a
     * client process that dies is dropped from mCallbacks without calling unregistCallback.
     */
    private final class Callback implements IBinder.DeathRecipient {//DeathRecipient观察提供服务的接口
        final IBTDeviceCallback mCallback;
        //初始化
        Callback(IBTDeviceCallback callback) {
            mCallback = callback;
        }
        /**
         * Runs on a binder thread when the client's process dies. The entry is removed under the
         * same lock the fan-out loops use, and is then unlinked so it is not notified again.
         */
        public void binderDied() { //提醒服务已经断开
            if (DBG) Logger.d(TAG, "callback died");
            synchronized (mCallbacks) {
                mCallbacks.remove(this);
            }
            if (mCallback != null) {
                mCallback.asBinder().unlinkToDeath(this, 0);
            }
        }
    }
    //注册客户端回调，已注册的不重复添加
    private void registerCallback(IBTDeviceCallback callback) {
        // Clients are matched by asBinder() rather than by proxy object, because the binder
        // identifies the remote client. For example, two registCallback calls with the same
        // callback leave one entry and send only one onBindSuccess.
        synchronized (mCallbacks) {
            final IBinder binder = callback.asBinder();
            int n = mCallbacks.size();
            for (int i = 0; i < n; i++) {
                Callback test = mCallbacks.get(i);
                if (binder.equals(test.mCallback.asBinder())) {
                    return;
                }
            }
            try {
                Callback cb = new Callback(callback);
                // The death link is made before the entry is added. If linkToDeath throws because
                // the client is already gone, the entry is never stored and onBindSuccess is not
                // sent.
                binder.linkToDeath(cb, 0);



                mCallbacks.add(cb);
                // Confirms registration to the client while the lock is still held. If this remote
                // call throws, the entry stays registered and the exception is only printed.
                cb.mCallback.onBindSuccess();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    //反注册客户端回调
    private void unregisterCallback(IBTDeviceCallback callback) {
        // Looks up the entry by binder in the same way as registerCallback; a callback that was
        // never registered is ignored.
        synchronized (mCallbacks) {
            final IBinder binder = callback.asBinder();
            Callback found = null;
            int n = mCallbacks.size();
            // The loop stops at the first match, which is enough because registerCallback keeps at
            // most one entry per binder.
            for (int i = 0; i < n && found == null; i++) { //拿到注册到service里面的对象
                Callback test = mCallbacks.get(i);
                if (binder.equals(test.mCallback.asBinder())) {
                    found = test;
                }
            }
            if (found != null) {
                mCallbacks.remove(found);
                // Unlinking keeps binderDied from firing later for an entry that has already been
                // removed.
                binder.unlinkToDeath(found, 0);
            }
        }
    }
    @Override
    public void setLocalBtName(String name) {
        Logger.i(TAG, "setLocalBtName "+ name);
        // The adapter reports the new name through ACTION_LOCAL_NAME_CHANGED, which reaches
        // clients as onDeviceNameChanged through the receiver and mHandler.
        mAdapter.setName(name);
    }

    @Override
    public String getLocalBtName() {
        Logger.i(TAG, "setLocalBtName ");
        return mAdapter.getName();
    }

    /**
     * Held only in this service's memory and never passed to the adapter; setLocalBtPin is the
     * only code that changes it.
     */
    private String mPin = "00001";

    @Override
    public void setLocalBtPin(String pin) {
        Logger.i(TAG, "setLocalBtPin ");
        mPin = pin;
        // Clients are notified directly on the calling binder thread, not through mHandler,
        // because no broadcast exists for this value.
        onDevicePinChanged(pin);
    }

    @Override
    public String getLocalBtPin() {
        Logger.i(TAG, "getLocalBtPin ");
        return mPin;
    }

    @Override
    public boolean startDiscovery() {
        Logger.i(TAG, "startDiscovery ");
        // The outcome arrives later as ACTION_DISCOVERY_STARTED, then one ACTION_FOUND per device,
        // then ACTION_DISCOVERY_FINISHED, and each is relayed to clients through mHandler.
        return mAdapter.startDiscovery();
    }

    @Override
    public boolean cancelDiscovery() {
        Logger.i(TAG, "cancelDiscovery ");
        return mAdapter.cancelDiscovery();
    }

    @Override
    public boolean isDiscovering() {
        Logger.i(TAG, "isDiscovering ");
        return mAdapter.isDiscovering();
    }

    @Override
    public List<BluetoothDevice> getBondDevices() {
        List<BluetoothDevice> list;
        // The set is copied into an ArrayList so the result can go back over the List return type.
        // A null or empty set gives an empty list, so callers never receive null.
        Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
        if(devices != null && devices.size() > 0){
            list = new ArrayList<BluetoothDevice>(devices);
        }else {
            list =new ArrayList<>();
        }
        return list;
    }

    @Override
    public boolean removeBond(BluetoothDevice bluetoothDevice) {
        Logger.i(TAG, "removeBond ");
        boolean flag =false;
        // Unbonding is tried only for a device that is bonding or bonded. A null device, or one in
        // BOND_NONE, returns false without any call to the device.
        if(bluetoothDevice != null && bluetoothDevice.getBondState() != BluetoothDevice.BOND_NONE)
           flag = bluetoothDevice.removeBond();
        return flag;
    }

    @Override
    public boolean startBond(BluetoothDevice bluetoothDevice) {
        Logger.i(TAG, "startBond ");
        boolean flag =false;
        // Bonding is requested only from BOND_NONE; for example, a device already in BOND_BONDED
        // returns false. Progress arrives later as ACTION_BOND_STATE_CHANGED and reaches clients
        // as onDeviceBondChanged.
        if(bluetoothDevice != null && bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE)
            flag = bluetoothDevice.createBond();
        return flag;
    }

    @Override
    public int getBondState(BluetoothDevice bluetoothDevice) {
        Logger.i(TAG, "getBondState ");
        // A null device is reported as BOND_NONE instead of failing.
        return bluetoothDevice != null?bluetoothDevice.getBondState():BluetoothDevice.BOND_NONE;
    }

    @Override
    public int getScanMode() {
        Logger.i(TAG, "getScanMode....");
        return mAdapter.getScanMode(); //当前蓝牙扫描模式
    }

    @Override
    public boolean setScanMode(int state) {
        Logger.i(TAG, "setScanMode state "+ state);
        // The adapter's status code is turned into a boolean that is true only for
        // BluetoothStatusCodes.SUCCESS; every other code gives false.
        return mAdapter.setScanMode(state) == android.bluetooth.BluetoothStatusCodes.SUCCESS;
    }

    @Override
    public boolean enable(boolean state) {
        Logger.i(TAG, "enable 1 state "+ state);
        // true turns the adapter on and false turns it off. The result only says whether the
        // request was accepted; the final state arrives as ACTION_STATE_CHANGED and reaches
        // clients as onBTDeviceEnableChanged.
        return state?mAdapter.enable():mAdapter.disable();
    }

    @Override
    public int getState() {
        Logger.i(TAG, "enable getState ");
        return mAdapter.getState();
    }

    @Override
    public int getConnectState(BluetoothDevice device, int profile) {
        Logger.i(TAG, "getConnectState device");
        // The per-device state comes from the bound profile service: HEADSET_CLINET asks phone and
        // A2DP_SINK asks music. A null proxy, a RemoteException, or any other profile value falls
        // through to STATE_DISCONNECTED; for example, an A2DP_SINK query made before musicConnect
        // has connected returns STATE_DISCONNECTED.
        if(profile == BTDevice.HEADSET_CLINET) {
            if(phone != null) {
                try {
                    return phone.getConnectionState(device);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            else
                Logger.e(TAG, "phone is null !!!");
        }

        if(profile == BTDevice.A2DP_SINK) {
            if(music != null) {
                try {
                    return music.getConnectionState(device);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            else
                Logger.e(TAG, "phone is null !!!");
        }
        return BluetoothProfile.STATE_DISCONNECTED;
    }

    @Override
    public int getConnectState(int profile) {
                Logger.i(TAG, "getConnectState " + profile);
                // The profile-wide state comes straight from the adapter, so profile must be a
                // BluetoothProfile constant here and no bound service is needed.
                return mAdapter.getProfileConnectionState(profile);
            }

    @Override
    public void onDeviceDiscoveryStarted() {
        Logger.i(TAG, "onDeviceDiscoveryStarted.. ");
        // Every on... method below follows the same fan-out pattern. It iterates over mCallbacks
        // under its lock, and a RemoteException from one client is printed so the remaining
        // clients are still notified. Dead clients are removed by binderDied, not here. Register,
        // unregister and binderDied wait until the loop ends.
        synchronized (mCallbacks) {
            int n = mCallbacks.size();
            for (int i = 0; i < n; i++) {
                Callback cb = mCallbacks.get(i);
                try {
                    cb.mCallback.onDeviceDiscoveryStarted();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDeviceDiscoveryCompleted() {
        Logger.i(TAG, "onDeviceDiscoveryCompleted.. ");
        synchronized (mCallbacks) {
            int n = mCallbacks.size();
            for (int i = 0; i < n; i++) {
                Callback cb = mCallbacks.get(i);
                try {
                    cb.mCallback.onDeviceDiscoveryCompleted();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onOneDeviceDiscovered(BluetoothDevice bluetoothDevice) {
        Logger.i(TAG, "onOneDeviceDiscovered.. " + bluetoothDevice.toString());
        synchronized (mCallbacks) {
            int n = mCallbacks.size();
            for (int i = 0; i < n; i++) {
                Callback cb = mCallbacks.get(i);
                try {
                    // The device is taken from the ACTION_FOUND broadcast and passed to each
                    // client unchanged.
                    cb.mCallback.onOneDeviceDiscovered(bluetoothDevice);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDeviceBondChanged(BluetoothDevice bluetoothDevice, int status) {
        Logger.i(TAG, "onDeviceBondChanged.. " + bluetoothDevice.toString());
        synchronized (mCallbacks) {
            int n = mCallbacks.size();
            for (int i = 0; i < n; i++) {
                Callback cb = mCallbacks.get(i);
                try {
                    // status is the raw EXTRA_BOND_STATE, which is -1 when the broadcast lacked
                    // it.
                    cb.mCallback.onDeviceBondChanged(bluetoothDevice, status);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDeviceNameChanged(String name) {
        Logger.i(TAG, "onDeviceNameChanged.. " + name);
        synchronized (mCallbacks) {
            int n = mCallbacks.size();
            for (int i = 0; i < n; i++) {
                Callback cb = mCallbacks.get(i);
                try {
                    cb.mCallback.onDeviceNameChanged(name);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDevicePinChanged(String pin) {
        Logger.i(TAG, "onDevicePinChanged.. ");
        synchronized (mCallbacks) {
            int n = mCallbacks.size();
            for (int i = 0; i < n; i++) {
                Callback cb = mCallbacks.get(i);
                try {
                    // The PIN reaches every client, whether the change came from a client call or
                    // any other caller of setLocalBtPin.
                    cb.mCallback.onDevicePinChanged(pin);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBTDeviceEnableChanged(int state) {
        Logger.i(TAG, "onBTDeviceEnableChanged.. " + state);
        synchronized (mCallbacks) {
            int n = mCallbacks.size();
            for (int i = 0; i < n; i++) {
                Callback cb = mCallbacks.get(i);
                try {
                    // state is the adapter state taken from EXTRA_STATE, which is 0 when the
                    // broadcast lacked it.
                    cb.mCallback.onBTDeviceEnableChanged(state);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Present only to satisfy BTDeviceCallBack; nothing in this class calls it on itself.
     */
    @Override
    public void onBindSuccess() {
    }

    @Override
    public void onConnectionStateChanged(BluetoothDevice device, int profile, int state) {
        Logger.i(TAG, "onBTDeviceEnableChanged.. " + state);
        synchronized (mCallbacks) {
            int n = mCallbacks.size();
            for (int i = 0; i < n; i++) {
                Callback cb = mCallbacks.get(i);
                try {
                    // profile is HEADSET_CLINET or A2DP_SINK, chosen by the broadcast action, and
                    // state is the raw EXTRA_STATE, which is -1 when the broadcast lacked it.
                    cb.mCallback.onConnectionStateChanged(device,profile,state);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A what value not listed below is ignored.
            switch (msg.what) {
                case MSG_ACTION_BOND_STATE_CHANGED:
                    Bundle bundle_state = msg.getData();
                    // The bundle keys "device" and "state" must match the ones the receiver
                    // writes; a missing key yields null or 0 here.
                    onDeviceBondChanged(bundle_state.getParcelable("device"), bundle_state.getInt("state"));
                    break;
                case MSG_ACTION_LOCAL_NAME_CHANGED:
                    Bundle bundle_name = msg.getData();
                    onDeviceNameChanged(bundle_name.getString("name"));
                    break;
                case MSG_ACTION_FOUND:
                    Bundle bundle_found = msg.getData();
                    onOneDeviceDiscovered(bundle_found.getParcelable("device"));
                    break;
                case MSG_ACTION_DISCOVERY_STARTED:
                    onDeviceDiscoveryStarted();
                    break;
                case MSG_ACTION_DISCOVERY_FINISHED:
                    onDeviceDiscoveryCompleted();
                    break;
                case MSG_ACTION_STATE_CHANGED:
                    // arg1 carries the adapter state; arg2 is always 0 and is not read.
                    onBTDeviceEnableChanged(msg.arg1);
                    break;
                case MSG_ACTION_CONNECT_CHANGED:
                    // For connection changes the device travels in obj, the profile tag in arg1
                    // and the new state in arg2, as the receiver fills them.
                    onConnectionStateChanged((BluetoothDevice) msg.obj, msg.arg1, msg.arg2);
                    break;
            }
        }
    };

    private void registReceiver(Context context){
        // Combines device and adapter actions with the two profile actions given as literal
        // strings. onCreate passes the service itself as the context, which is why onDestroy can
        // unregister mReceiver on this service.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        iFilter.addAction(BluetoothDevice.ACTION_FOUND);
        iFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        iFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        iFilter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
        iFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        iFilter.addAction("android.bluetooth.headsetclient.profile.action.CONNECTION_STATE_CHANGED");
        iFilter.addAction("android.bluetooth.a2dp-sink.profile.action.CONNECTION_STATE_CHANGED");
        context.registerReceiver(mReceiver, iFilter);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread and does no fan-out itself; it only copies the intent's
            // extras into a Message and queues it, so clients are notified only when mHandler
            // processes that Message.
            String action = intent.getAction();
            Logger.i(TAG, "onReceive "+action);
            if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
                // The state defaults to -1 when the extra is missing, and this value is passed to
                // clients unchanged.
                Logger.i(TAG, "bond state -> "+intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1));
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Message msg_state = mHandler.obtainMessage(MSG_ACTION_BOND_STATE_CHANGED);
                Bundle bundle_state = new Bundle();
                bundle_state.putParcelable("device",device);
                bundle_state.putInt("state",intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1));
                msg_state.setData(bundle_state);
                mHandler.sendMessage(msg_state);
            }else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Message msg_found = mHandler.obtainMessage(MSG_ACTION_FOUND);
                Bundle bundle_found = new Bundle();
                bundle_found.putParcelable("device",device);
                msg_found.setData(bundle_found);
                mHandler.sendMessage(msg_found);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Message msg_started = mHandler.obtainMessage(MSG_ACTION_DISCOVERY_STARTED);
                mHandler.sendMessage(msg_started);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Message msg_finished = mHandler.obtainMessage(MSG_ACTION_DISCOVERY_FINISHED);
                mHandler.sendMessage(msg_finished);
            } else if (BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED.equals(action)){
                Message msg_name = mHandler.obtainMessage(MSG_ACTION_LOCAL_NAME_CHANGED);
                Bundle bundle_name = new Bundle();
                bundle_name.putString("name",intent.getStringExtra(BluetoothAdapter.EXTRA_LOCAL_NAME));
                msg_name.setData(bundle_name);
                mHandler.sendMessage(msg_name);
            }else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
                // Uses the obtainMessage overload that takes (what, arg1, arg2); EXTRA_STATE
                // defaults to 0 when missing.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_ACTION_STATE_CHANGED,intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0),0));
            }else if("android.bluetooth.headsetclient.profile.action.CONNECTION_STATE_CHANGED".equals(action)){
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The connection state defaults to -1 when the extra is missing.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                Message msg = mHandler.obtainMessage(MSG_ACTION_CONNECT_CHANGED);
                msg.obj = device;
                // The profile tag is chosen by the action, so clients can tell a headset-client
                // change from an A2DP sink change for the same device.
                msg.arg1 = BTDevice.HEADSET_CLINET;
                msg.arg2 = state;
                mHandler.sendMessage(msg);
            }else if("android.bluetooth.a2dp-sink.profile.action.CONNECTION_STATE_CHANGED".equals(action)){
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                Message msg = mHandler.obtainMessage(MSG_ACTION_CONNECT_CHANGED);
                msg.obj = device;
                // Same packing as the headset branch, tagged A2DP_SINK so that handleMessage and
                // clients can tell the two sources apart.
                msg.arg1 = BTDevice.A2DP_SINK;
                msg.arg2 = state;
                mHandler.sendMessage(msg);
            }
        }
    };
}
