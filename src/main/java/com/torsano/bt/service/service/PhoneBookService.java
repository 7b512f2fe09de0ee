/*
 * Runs an Android service that hands out an IBTPhoneBook binder, so clients can register
 * callbacks, start a phonebook and call-log pull from the current phone, and ask how far each pull
 * has got. onCreate asks for the PBAP client profile proxy, creates a BTPhone to supply the
 * current device, and registers a receiver for pull-progress broadcasts. A pull is started by
 * broadcasting the manual-pull action twice for the device, first as disconnected and then as
 * connected. Each progress broadcast is matched by its vCard path to a type code, sent to every
 * registered callback, and stored per type so getPullState can return it. Binder threads, death
 * notifications and the receiver all share mCallbacks, so every access locks on that list.
 */
package com.torsano.bt.service.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothPbapClient;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;

import com.torsano.bt.service.phone.BTPhone;
import com.torsano.bt.service.phonebook.BTPhoneBook;
import com.torsano.bt.service.phonebook.IBTPhoneBook;
import com.torsano.bt.service.phonebook.IPBDataCallBack;
import com.torsano.bt.service.phonebook.TorsanoUtil;
import com.torsano.bt.service.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhoneBookService extends Service {
    private static final String TAG = "PhoneBookService";
    /**
     * D is a compile-time true constant, so every lifecycle log block guarded by it always runs.
     */
    private static final boolean D = true;
    
    /**
     * The listener sets this when the proxy connects and clears it on disconnect; startPullPbData
     * reads it once into a local and works only with that copy.
     */
    private BluetoothPbapClient mPbapClient = null;
    /**
     * Built in the constructor, so every onBind call returns the same binder instance.
     */
    private final IBinder mBinder;
    
    private BTPhone mPhone;
    
    public PhoneBookService(){
        mBinder = new BTPhoneBookImpl(this);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        if (D) {
            Logger.i(TAG, "onCreate()...");
        }
        
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getProfileProxy is asynchronous: true only means the request was accepted, and
        // mPbapClient stays null until mPbapServiceListener.onServiceConnected runs; until then
        // startPullPbData only logs.
        boolean isget = adapter.getProfileProxy(getApplicationContext(), mPbapServiceListener, BluetoothProfile.PBAP_CLIENT);
        
        if (!isget) {
            Logger.e(TAG, "getProfileProxy(hf) is error!!");
        }
        
        // startPullPbData asks mPhone for the device to pull from, and onDestroy releases it.
        mPhone = new BTPhone(this);
        
        // Registered with this service as the context, which matches the unregisterReceiver call
        // in onDestroy.
        registReceiver(this);
    }
    
    @Override
    public void onDestroy() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Gives back the PBAP client proxy that was requested in onCreate.
        adapter.closeProfileProxy(BluetoothProfile.PBAP_CLIENT, mPbapClient);
        
        mPhone.release();
        
        unregisterReceiver(mReceiver);
        
        if (D) {
            Logger.i(TAG, "onDestory()...");
        }
        
        super.onDestroy();
    }
    

    private final BluetoothProfile.ServiceListener mPbapServiceListener = new BluetoothProfile.ServiceListener() {

        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Both callbacks ignore any profile other than PBAP_CLIENT, so only the proxy
            // requested in onCreate is stored or cleared.
            if (profile != BluetoothProfile.PBAP_CLIENT) {
                return;
            }
            mPbapClient = (BluetoothPbapClient) proxy;
            if (mPbapClient != null) {
                Logger.i(TAG, "onServiceConnected");
            }
        }

        public void onServiceDisconnected(int profile) {
            if (profile != BluetoothProfile.PBAP_CLIENT) {
                return;
            }
            // Once this is cleared, later startPullPbData calls take the log-only branch.
            mPbapClient = null;
            Logger.i(TAG, "onServiceDisconnected");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        
        return mBinder;
    }
    

    /*****************************************************************************************************
     * methods backing the aidl interface
     ******************************************************************************************************/
    private void registerCallback(IPBDataCallBack callback) {
        synchronized (mCallbacks) {
            // Duplicates are found by comparing the underlying IBinder objects, so registering the
            // same client object twice leaves one entry.
            IBinder binder = callback.asBinder();
            int N = mCallbacks.size();
            boolean find = false;
            for (int i = 0; i < N; i++) {
                Callback c = mCallbacks.get(i);
                IBinder tbinder = c.mCallback.asBinder();
                if( binder.equals(tbinder)){
                    find = true;
                    break;
                }
            }
            if(! find){
                try {
                    Callback c = new Callback(callback);
                    // linkToDeath runs before add: if the client is already dead it throws, the
                    // exception is printed, and the callback is never stored.
                    binder.linkToDeath(c, 0);
                    mCallbacks.add(c);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void unregisterCallback(IPBDataCallBack callback) {
        synchronized (mCallbacks) {
            IBinder binder = callback.asBinder();
            Callback fc = null;
            int N = mCallbacks.size();
            // The loop stops at the first entry with a matching binder; if the callback was never
            // registered, nothing is removed or unlinked.
            for(int i=0; i<N && fc == null; i++){
                Callback c = mCallbacks.get(i);
                IBinder tb = c.mCallback.asBinder();
                if( binder.equals(tb)){
                    fc = c;
                }
            }
            if(fc != null){
                mCallbacks.remove(fc);
                binder.unlinkToDeath(fc, 0);
            }
        }
    }

    /**
     * The method lock only covers taking the device and proxy. Both must be non-null, or the
     * method only logs, and the broadcasts themselves run on a new thread so the binder call
     * returns without waiting for the one-second sleep.
     */
    private synchronized void startPullPbData() {
        final BluetoothDevice device = mPhone.getCurrentDevice();
        
        if (device != null) {
            Logger.i(TAG, "startPullPbData mdevice is -> " + device.getName());
        }
        
        final BluetoothPbapClient pbapClient = mPbapClient;
        if (pbapClient != null && device != null) {
            Thread thread = new Thread(new Runnable() {

                public void run() {
                    Logger.i(TAG, "device:" + device.getName()
                            + "++++++" + device.getAlias());

                    // Broadcasts the manual-pull action for the device, first with
                    // STATE_DISCONNECTED and then, one second later, with STATE_CONNECTED.
                    Intent pullStartintent = new Intent(
                            ACTION_MANUAL_PULL_PHONEBOOK_AND_CALLLOG);
                    pullStartintent.putExtra(BluetoothDevice.EXTRA_DEVICE,
                            device);
                    pullStartintent.putExtra(BluetoothProfile.EXTRA_STATE,
                            BluetoothProfile.STATE_DISCONNECTED);
                    sendBroadcast(pullStartintent);

                    try {
                        // If the sleep is interrupted, the exception is only printed and the
                        // connected broadcast is still sent straight away.
                        Thread.sleep(1000);
                        
                    } catch(InterruptedException e){
                        e.printStackTrace();
                    }
                    
                    Intent intent = new Intent(
                            ACTION_MANUAL_PULL_PHONEBOOK_AND_CALLLOG);
                    intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                    intent.putExtra(BluetoothProfile.EXTRA_STATE,
                            BluetoothProfile.STATE_CONNECTED);
                    sendBroadcast(intent);

                    Logger.i(TAG,
                            "startPullPbData mPbapClient send broadcast + state : "
                                    + pbapClient.getConnectionState(device));
                }
            });
            
            thread.start();
        } else {
            Logger.i(TAG, "startPullPbData mPbapClient is null");
        }
        
    }
    
    /**
     * Returns the last state stored for the type; an unknown type gives PULL_DEFALUT. Example:
     * after a progress broadcast with pull_path "telecom/pb.vcf" and pull_state 2,
     * getPullState(BTPhoneBook.PB_TYPE) returns 2.
     */
    private int getPullState(int type) {
        int result = BTPhoneBook.PULL_DEFALUT;
        
        switch (type) {
            case BTPhoneBook.ICH_TYPE:
                result = getPull_state_ich();
                break;
                
            case BTPhoneBook.OCH_TYPE:
                result = getPull_state_och();
                break;
                
            case BTPhoneBook.MCH_TYPE:
                result = getPull_state_mch();
                break;
                
            case BTPhoneBook.PB_TYPE:
                result = getPull_state_pb();
                break;
                
            default:
                break;
        }
        
        Logger.i(TAG, " getPullState " + type + ";  result: " + result);
        
        return result;
    }
    
    private void getPbData(int type) {
    }
    
    /**
     * Guarded by its own monitor because binder threads, binderDied and the receiver all read or
     * change it.
     */
    private List<Callback> mCallbacks = new ArrayList<Callback>();
    /**
     * Ties a client callback to its death recipient, so the entry is dropped when the client's
     * process dies.
     */
    private final class Callback implements IBinder.DeathRecipient {
        final IPBDataCallBack mCallback;
        Callback(IPBDataCallBack callback){
            mCallback = callback;
        }
        
        public void binderDied() {
            Logger.d(TAG, "callback died");
            // Removes itself under the list lock, the same lock used by register and unregister,
            // and then unlinks from the dead binder.
            synchronized (mCallbacks) {
                mCallbacks.remove(this);
            }
            if (mCallback != null) {
                mCallback.asBinder().unlinkToDeath(this, 0);
            }
        }
    }


    /*****************************************************************************************************
     * Binder for aidl interface
     ******************************************************************************************************/
    private static class BTPhoneBookImpl extends IBTPhoneBook.Stub {
        /**
         * Held weakly, so remote processes that keep this binder don't also keep the service
         * object reachable.
         */
        final WeakReference<PhoneBookService> mService;

        BTPhoneBookImpl(PhoneBookService service) {
            mService = new WeakReference<PhoneBookService>(service);
        }
        
        @Override
        public void registCallback(IPBDataCallBack callback)
                throws RemoteException {
            // Each binder method forwards to the service's private method of the same purpose, on
            // the caller's binder thread.
            mService.get().registerCallback(callback);
            
        }

        @Override
        public void unregistCallback(IPBDataCallBack callback)
                throws RemoteException {
            mService.get().unregisterCallback(callback);
            
        }

        @Override
        public void startPullPbData() throws RemoteException {
            mService.get().startPullPbData();
            
        }

        @Override
        public int getPullState(int type) throws RemoteException {
            
            return mService.get().getPullState(type);
        }

        @Override
        public void getPbData(int type) throws RemoteException {
            mService.get().getPbData(type);
            
        }
    }
    
    // register state of pull phonebook data
    private void registReceiver(Context context) {
        // Listens for pull-progress broadcasts and PBAP connection-state changes.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(TorsanoUtil.ACTION_PB_PULL_STATE);
        iFilter.addAction("android.bluetooth.pbap.profile.action.CONNECTION_STATE_CHANGED");
        
        context.registerReceiver(mReceiver, iFilter);
    }
    
    // listener the state of pull phonebook data
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.i(TAG, "mReceiver " + action);
            
            if (TorsanoUtil.ACTION_PB_PULL_STATE.equals(action)) {
                // Extras that are missing read as 0. The path chooses the type: callbacks are told
                // first, then the state is stored. Example: pull_path "telecom/ich.vcf",
                // pull_state 1 and pull_count 40 call onDataStateChanged(1, ICH_TYPE, 40) on each
                // callback and then set pull_state_ich to 1.
                int pull_state = intent.getIntExtra("pull_state", 0);
                String pull_path = intent.getStringExtra("pull_path");
                int total_num = intent.getIntExtra("pull_count", 0);
                // equals is called on the constants, so a null pull_path reaches the error log
                // instead of throwing.
                if (PB_PATH.equals(pull_path)) {
                    notifyDataState(BTPhoneBook.PB_TYPE, pull_state,
                            total_num);
                    setPull_state_pb(pull_state);
                } else if (ICH_PATH.equals(pull_path)) {
                    notifyDataState(BTPhoneBook.ICH_TYPE, pull_state,
                            total_num);
                    setPull_state_ich(pull_state);
                } else if (OCH_PATH.equals(pull_path)) {
                    notifyDataState(BTPhoneBook.OCH_TYPE, pull_state,
                            total_num);
                    setPull_state_och(pull_state);
                } else if (MCH_PATH.equals(pull_path)) {
                    notifyDataState(BTPhoneBook.MCH_TYPE, pull_state,
                            total_num);
                    setPull_state_mch(pull_state);
                } else {
                    Logger.e(TAG, "mReceiver error path " + pull_path);
                }
            }else if("android.bluetooth.pbap.profile.action.CONNECTION_STATE_CHANGED".equals(action)){
                intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            }
            
        }
    };
    
    private void notifyDataState(int type, int state, int totalNum){
        Logger.i(TAG, "notifyDataState.. type ->" + type + "; state ->" + state);
        // The list lock is held through each remote call. A RemoteException from one client is
        // printed, and the loop goes on to the others.
        synchronized (mCallbacks) {
            for (int i = 0, N = mCallbacks.size(); i < N; i++) {
                Callback c = mCallbacks.get(i);
                try {
                    // The callback takes its arguments as (state, type, totalNum), a different
                    // order from this method's parameters.
                    c.mCallback.onDataStateChanged(state, type, totalNum);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Action used for both broadcasts sent by startPullPbData.
     */
    public static final String ACTION_MANUAL_PULL_PHONEBOOK_AND_CALLLOG = "android.bluetooth.pbapclient.profile.action.manual_pull_phonebook_and_calllog";
    
    /**
     * Last reported pull state for each type, 0 until the first progress broadcast for that path
     * arrives; the receiver writes these and getPullState reads them.
     */
    private int pull_state_pb = 0;
    private int pull_state_ich = 0;
    private int pull_state_och = 0;
    private int pull_state_mch = 0;
    
    public int getPull_state_ich() {
        return pull_state_ich;
    }

    public void setPull_state_ich(int pull_state_ich) {
        Logger.i(TAG, " setPull_state_ich " + pull_state_ich);
        
        this.pull_state_ich = pull_state_ich;
    }

    public int getPull_state_pb() {
        return pull_state_pb;
    }

    public void setPull_state_pb(int pull_state_pb) {
        Logger.i(TAG, " setPull_state_pb " + pull_state_pb);
        this.pull_state_pb = pull_state_pb;
    }

    public int getPull_state_och() {
        return pull_state_och;
    }

    public void setPull_state_och(int pull_state_och) {
        Logger.i(TAG, " setPull_state_och " + pull_state_och);
        this.pull_state_och = pull_state_och;
    }

    public int getPull_state_mch() {
        return pull_state_mch;
    }

    public void setPull_state_mch(int pull_state_mch) {
        Logger.i(TAG, " setPull_state_mch " + pull_state_mch);
        this.pull_state_mch = pull_state_mch;
    }
    
    /**
     * Matched exactly against the pull_path extra; any other spelling goes to the receiver's error
     * branch.
     */
    public static final String PB_PATH = "telecom/pb.vcf";
    public static final String ICH_PATH = "telecom/ich.vcf";
    public static final String OCH_PATH = "telecom/och.vcf";
    public static final String MCH_PATH = "telecom/mch.vcf";
}
