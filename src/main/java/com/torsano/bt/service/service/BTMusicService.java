/*
 * A bound Android service that controls music on a Bluetooth source device. It opens A2DP sink and
 * AVRCP controller profile proxies, tracks one device per profile, and sends AVRCP pass-through
 * key taps for play, pause, next and previous. Track, playback and connection broadcasts arrive in
 * mReceiver and become Messages on mHandler. handleMessage then updates the device fields and
 * notifies every registered IBTMusicCallback. Clients reach the same operations through
 * BTMusicImpl, the binder returned by onBind. Proxies and devices stay null until the listeners or
 * broadcasts fill them, so control methods return false, null or error codes until then.
 */
package com.torsano.bt.service.service;

import android.app.Service;
import android.bluetooth.BluetoothA2dpSink;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAvrcpController;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.torsano.bt.service.music.BTMusicBase;
import com.torsano.bt.service.music.BTMusicSongInfo;
import com.torsano.bt.service.music.IBTMusic;
import com.torsano.bt.service.music.IBTMusicCallback;
import com.torsano.bt.service.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BTMusicService extends Service implements BTMusicBase {
    private static final String TAG = "BTMusicService";
    private static final boolean DBG = true;

    /**
     * One binder per service instance. BTMusicImpl holds the service only through a WeakReference.
     */
    private final IBinder mBinder = new BTMusicImpl(this);


    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder, so all clients share one callback list.
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.i(TAG, "onCreate()...");
        // getProfileProxy only starts the connection. The proxy comes later through
        // mAvrcpServiceListener, and mAvrcpController stays null until then. A false return means
        // that listener will not be called.
        boolean isget  = BluetoothAdapter.getDefaultAdapter().getProfileProxy(getApplicationContext(),mAvrcpServiceListener,BluetoothProfile.AVRCP_CONTROLLER);
        if(!isget){
            Logger.e(TAG, "getProfileProxy(avrcp_controller) is error!!");
        }
        // Same as above for A2DP sink: mA2dpSink stays null until mA2dpServiceListener receives
        // the proxy.
        isget  = BluetoothAdapter.getDefaultAdapter().getProfileProxy(getApplicationContext(),mA2dpServiceListener,BluetoothProfile.A2DP_SINK);
        if(!isget){
            Logger.e(TAG,"getProfileProxy(a2dp_sink) is error!!");
        }
        // The receiver is registered on the service context, so onDestroy must unregister it from
        // the same context. Broadcasts may arrive before either proxy connects; the handler paths
        // do not need the proxies.
        registReceiver(this);
    }

    @Override
    public void onDestroy() {
        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.A2DP_SINK, mA2dpSink);
        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.AVRCP_CONTROLLER, mAvrcpController);
        // It must match the registration in onCreate. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Both proxies are null before onServiceConnected and after onServiceDisconnected. Every
     * method that uses them checks for null first.
     */
    private BluetoothA2dpSink mA2dpSink;
    private BluetoothAvrcpController mAvrcpController;
    private final BluetoothProfile.ServiceListener mAvrcpServiceListener = new BluetoothProfile.ServiceListener(){

        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if(profile == BluetoothProfile.AVRCP_CONTROLLER) {
                mAvrcpController = (BluetoothAvrcpController) proxy;
                if(mAvrcpController != null) {
                    // Seeds avrcpDevice from devices that were already connected when the proxy
                    // arrived. Those devices sent no CONNECTED broadcast, so without this step
                    // avrcpDevice would stay null.
                    List<BluetoothDevice> devices = mAvrcpController.getConnectedDevices();
                    if(devices != null && devices.size() > 0) {
                        // With several connected devices the first in the list wins, e.g. [A, B]
                        // gives A. A later CONNECTED broadcast for B replaces it.
                        avrcpDevice = devices.get(0);
                    } else {
                        if(DBG) {
                            Logger.i(TAG,"avrcp_connected devices is null");
                        }
                    }
                }
            }
        }

        public void onServiceDisconnected(int profile) {
            if(profile == BluetoothProfile.AVRCP_CONTROLLER) {
                // Only the proxy is dropped. avrcpDevice keeps its last value, but the control
                // methods still return false or error without the proxy.
                mAvrcpController = null;
            }
        }
    };

    private final BluetoothProfile.ServiceListener mA2dpServiceListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP_SINK) {
                mA2dpSink = (BluetoothA2dpSink) proxy;
                if(mA2dpSink != null) {
                    List<BluetoothDevice> devices = mA2dpSink.getConnectedDevices();
                    if(devices != null && devices.size() > 0) {
                        // First connected sink device, the same choice as for AVRCP. If the list
                        // is empty, a2dpDevice keeps its previous value.
                        a2dpDevice = devices.get(0);
                    } else {
                        if(DBG) {
                            Logger.i(TAG,"a2dp_connected devices is null");
                        }
                    }
                }
            }
        }


        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP_SINK) {
                // a2dpDevice is left as it was; only the proxy is cleared.
                mA2dpSink = null;
            }
        }
    };

    /**
     * Listens for AVRCP track events, which carry metadata and playback state, and for connection
     * changes of both profiles.
     */
    private void registReceiver(Context context){
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("android.bluetooth.avrcp-controller.profile.action.TRACK_EVENT");
        iFilter.addAction(BluetoothA2dpSink.ACTION_CONNECTION_STATE_CHANGED);
        iFilter.addAction(BluetoothAvrcpController.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(mReceiver, iFilter);
    }

    /**
     * Message codes only need to be distinct within mHandler.
     */
    private static final int MSG_MEDIA_DATA_CHANGED = 2001;
    private static final int MSG_PLAY_STATE_CHANGED = 2002;
    private static final int MSG_A2DP_CONNECTION_STATE_CHANGED = 2003;
    private static final int MSG_AVRCP_CONNECTION_STATE_CHANGED = 2004;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the service.
     * Receiver events are therefore handled one at a time, in the order they were posted.
     */
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_MEDIA_DATA_CHANGED:
                    onMediaDataChanged((BTMusicSongInfo)msg.obj);
                    break;
                case MSG_PLAY_STATE_CHANGED:
                    onPlayStateChanged(msg.arg1);
                    break;
                case MSG_A2DP_CONNECTION_STATE_CHANGED:
                    final Bundle bundle = msg.getData();
                    // The receiver always stores "state", using -1 when the broadcast has no
                    // EXTRA_STATE. A -1 matches neither branch in onConnectionStateChanged, so the
                    // device fields stay as they are but callbacks still get -1.
                    onConnectionStateChanged(bundle.getParcelable("device"), bundle.getInt("state",0));
                    break;
                case MSG_AVRCP_CONNECTION_STATE_CHANGED:
                    final Bundle data = msg.getData();
                    onAvrcpConnectionStateChanged(data.getParcelable("device"),data.getInt("state",0));
                    break;
            }
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("android.bluetooth.avrcp-controller.profile.action.TRACK_EVENT".equals(action)) {
                // Metadata and playback state are separate optional extras. Each one present posts
                // its own message, metadata first, so one broadcast can produce two callback
                // rounds.
                final MediaMetadata mmd = intent.getParcelableExtra("android.bluetooth.avrcp-controller.profile.extra.METADATA");
                final PlaybackState ps = intent.getParcelableExtra("android.bluetooth.avrcp-controller.profile.extra.PLAYBACK");
                if(mmd != null) {
                    Logger.i(TAG,"...onreceiver " + mmd.getDescription().toString());
                    // The song info is built from the metadata's MediaDescription, in order:
                    // title, subtitle and description text.
                    BTMusicSongInfo info = new BTMusicSongInfo(mmd.getDescription().getTitle(),mmd.getDescription().getSubtitle(),mmd.getDescription().getDescription());
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_MEDIA_DATA_CHANGED,info));
                }
                if(ps != null){
                    Logger.i(TAG,"...onreceiver " + ps.toString());
                    // The PlaybackState int goes in arg1. arg2 and obj are unused.
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_PLAY_STATE_CHANGED,ps.getState(),0,null));
                }

            } else if (BluetoothA2dpSink.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // If the extra is missing, device is null. It is still forwarded, and
                // Objects.equals then compares it with the stored device.
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Message msg = mHandler.obtainMessage(MSG_A2DP_CONNECTION_STATE_CHANGED);
                Bundle bundle = new Bundle();
                bundle.putParcelable("device",device);
                bundle.putInt("state",intent.getIntExtra(BluetoothProfile.EXTRA_STATE,-1));
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            } else if (BluetoothAvrcpController.ACTION_CONNECTION_STATE_CHANGED.equals(action)){
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Message msg = mHandler.obtainMessage(MSG_AVRCP_CONNECTION_STATE_CHANGED);
                Bundle bundle = new Bundle();
                bundle.putParcelable("device",device);
                bundle.putInt("state",intent.getIntExtra(BluetoothProfile.EXTRA_STATE,-1));
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

        }
    };

    /**
     * These are set from a proxy's first connected device or from CONNECTED broadcasts.
     * avrcpDevice drives the AVRCP commands and queries; a2dpDevice is what getCurrentDevice
     * returns.
     */
    private BluetoothDevice a2dpDevice;
    private BluetoothDevice avrcpDevice;
    @Override
    public  boolean playMusic(){
        if(avrcpDevice == null) {
            Logger.e(TAG,"playMusic() device is null");
            return false;
        }
        if(mAvrcpController != null){
            // send button down
            mAvrcpController.sendPassThroughCmd(avrcpDevice,BluetoothAvrcpController.PASS_THRU_CMD_ID_PLAY,BluetoothAvrcpController.KEY_STATE_PRESSED);
            // send button up
            mAvrcpController.sendPassThroughCmd(avrcpDevice,BluetoothAvrcpController.PASS_THRU_CMD_ID_PLAY,BluetoothAvrcpController.KEY_STATE_RELEASED);
            return true;
        }
        return false;
    }

    @Override
    public  boolean pauseMusic(){
        if(avrcpDevice == null) {
            Logger.e(TAG,"pauseMusic() device is null");
            return false;
        }
        if(mAvrcpController != null){
            // send button down
            mAvrcpController.sendPassThroughCmd(avrcpDevice,BluetoothAvrcpController.PASS_THRU_CMD_ID_PAUSE,BluetoothAvrcpController.KEY_STATE_PRESSED);
            // send button up
            mAvrcpController.sendPassThroughCmd(avrcpDevice, BluetoothAvrcpController.PASS_THRU_CMD_ID_PAUSE, BluetoothAvrcpController.KEY_STATE_RELEASED);
            return true;
        }
        return false;

    }

    @Override
    public  boolean nextMusic() {
        if(avrcpDevice == null) {
            Logger.e(TAG,"nextMusic() device is null");
            return false;
        }
        if(mAvrcpController != null){
            // send button down
            mAvrcpController.sendPassThroughCmd(avrcpDevice,BluetoothAvrcpController.PASS_THRU_CMD_ID_FORWARD,BluetoothAvrcpController.KEY_STATE_PRESSED);
            // send button up
            mAvrcpController.sendPassThroughCmd(avrcpDevice,BluetoothAvrcpController.PASS_THRU_CMD_ID_FORWARD,BluetoothAvrcpController.KEY_STATE_RELEASED);
            return true;
        }
        return false;
    }

    @Override
    public  boolean preMusic() {
        if(avrcpDevice == null) {
            Logger.e(TAG,"preMusic() device is null");
            return false;
        }
        if(mAvrcpController != null){
            // send button down
            mAvrcpController.sendPassThroughCmd(avrcpDevice,BluetoothAvrcpController.PASS_THRU_CMD_ID_BACKWARD,BluetoothAvrcpController.KEY_STATE_PRESSED);
            // send button up
            mAvrcpController.sendPassThroughCmd(avrcpDevice,BluetoothAvrcpController.PASS_THRU_CMD_ID_BACKWARD,BluetoothAvrcpController.KEY_STATE_RELEASED);
            return true;
        }
        return false;
    }

    @Override
    public int getPlayState(){
        if(avrcpDevice == null) {
            Logger.e(TAG,"getPlayState() device is null");
            return PlaybackState.STATE_ERROR;
        }
        if(mAvrcpController != null) {
            final PlaybackState ps = mAvrcpController.getPlaybackState(avrcpDevice);
            // No state reported yet reads as STATE_NONE.
            return ps != null ? ps.getState() : PlaybackState.STATE_NONE;
        }
        return PlaybackState.STATE_ERROR;
    }

    @Override
    public BTMusicSongInfo getMusicSongInfo(){
        if(avrcpDevice == null) {
            Logger.e(TAG,"getMusicSongInfo() device is null");
            return null;
        }
        if(mAvrcpController != null) {
            final MediaMetadata mmd = mAvrcpController.getMetadata(avrcpDevice);
            if(mmd == null) {
                Logger.e(TAG,"MediaMetadata is null");
                return null;
            }
            return new BTMusicSongInfo(mmd.getDescription().getTitle(),mmd.getDescription().getSubtitle(),mmd.getDescription().getDescription());
        }
        return null;
    }

    @Override
    public BluetoothDevice getCurrentDevice(){
        if(DBG) {
            Logger.i(TAG,"getCurrentDevice()");
            if(a2dpDevice != null){
                Logger.i(TAG,a2dpDevice.toString());
            }
            if(avrcpDevice != null){
                Logger.i(TAG,avrcpDevice.toString());
            }
        }
        return a2dpDevice;
    }

    @Override
    public boolean connect(BluetoothDevice device){
        if(mA2dpSink != null){
            return mA2dpSink.connect(device);
        }
        return false;
    }

    @Override
    public boolean disconnect(BluetoothDevice device){
        if(mA2dpSink != null){
            return mA2dpSink.disconnect(device);
        }
        return false;
    }

    @Override
    public int getConnectionState(BluetoothDevice device){
        if(mA2dpSink != null){
            return mA2dpSink.getConnectionState(device);
        }
        return BluetoothProfile.STATE_DISCONNECTED;
    }



    /**
     * Runs on mHandler's thread. It calls each callback while holding the mCallbacks lock, so
     * registration and death removal wait until the loop ends. A RemoteException from one client
     * is printed and the loop goes on to the next.
     */
    private void onMediaDataChanged(BTMusicSongInfo info){
        Logger.i(TAG,"onMediaDataChanged.. ->");
        synchronized (mCallbacks) {
            final int N = mCallbacks.size();
            for(int i = 0; i< N; i++) {
                final Callback cb = mCallbacks.get(i);
                try{
                    cb.mCallback.onMediaMetaDataChanged(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same broadcast loop as onMediaDataChanged. state is the PlaybackState int passed through
     * Message.arg1.
     */
    private void onPlayStateChanged(int state){
        Logger.i(TAG,"onPlayStateChanged.. ->");
        synchronized (mCallbacks) {
            final int N = mCallbacks.size();
            for(int i = 0; i< N; i++) {
                final Callback cb = mCallbacks.get(i);
                try{
                    cb.mCallback.onPlayStateChanged(state);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onAvrcpConnectionStateChanged(BluetoothDevice device, int state){
        // Only CONNECTED, and DISCONNECTED of avrcpDevice itself, change avrcpDevice; other states
        // keep the last value but are still forwarded to every callback.
        if(state == BluetoothProfile.STATE_DISCONNECTED && Objects.equals(device, avrcpDevice)) {
            avrcpDevice = null;
        } else if(state == BluetoothProfile.STATE_CONNECTED) {
            avrcpDevice = device;
        }
        // Forwarding happens after the field update, so a client that calls back into the service
        // sees the new avrcpDevice.
        Logger.i(TAG,"onAvrcpConnectionStateChanged.. ->");
        synchronized (mCallbacks) {
            final int N = mCallbacks.size();
            for(int i = 0; i< N; i++) {
                final Callback cb = mCallbacks.get(i);
                try{
                    cb.mCallback.onAvrcpConnectionStateChanged(device,state);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Example: with a2dpDevice A, DISCONNECTED for B leaves A; CONNECTED for B replaces A with B;
     * DISCONNECTED for A then sets null.
     */
    private void onConnectionStateChanged(BluetoothDevice device,int state){
        // Only CONNECTED, and DISCONNECTED of a2dpDevice itself, change a2dpDevice; other states
        // keep the last value but are still forwarded.
        if(state == BluetoothProfile.STATE_DISCONNECTED && Objects.equals(device, a2dpDevice)) {
            a2dpDevice = null;
        } else if(state == BluetoothProfile.STATE_CONNECTED) {
            a2dpDevice = device;
        }
        Logger.i(TAG,"onConnectionStateChanged.. ->");
        synchronized (mCallbacks) {
            final int N = mCallbacks.size();
            for(int i = 0; i< N; i++) {
                final Callback cb = mCallbacks.get(i);
                try{
                    cb.mCallback.onConnectionStateChanged(device,state);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Duplicates are detected by binder identity, so a client registering twice keeps one entry.
     * The death link is made before the add; if linkToDeath throws because the client is already
     * dead, the callback is not added.
     */
    private  void registerCallback(IBTMusicCallback callback) {
        IBinder binder = callback.asBinder();
        // see if it is already registered
        synchronized (mCallbacks) {
            final int N = mCallbacks.size();
            for(int i = 0; i< N; i++) {
                final Callback test = mCallbacks.get(i);
                if(binder.equals(test.mCallback.asBinder())) {
                    // already registered
                    return;
                }
            }
            try {
                final Callback cb = new Callback(callback);
                binder.linkToDeath(cb, 0);
                mCallbacks.add(cb);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Removes the first entry with the same binder and drops its death link. An unknown callback
     * is ignored.
     */
    private void unregisterCallback(IBTMusicCallback callback) {
        IBinder binder = callback.asBinder();
        synchronized (mCallbacks) {
            Callback found = null;
            final int N = mCallbacks.size();
            for(int i = 0; i< N && found == null; i++) {
                final Callback cb = mCallbacks.get(i);
                if(binder.equals(cb.mCallback.asBinder())) {
                    found = cb;
                }
            }

            if(found != null) {
                mCallbacks.remove(found);
                binder.unlinkToDeath(found, 0);
            }
        }
    }

    /**
     * Shared by the handler thread, binder calls and death notifications. Every read and write
     * synchronizes on this list.
     */
    private  List<Callback> mCallbacks = new ArrayList<Callback>();

    /**
     * Wraps a client callback and also acts as its death recipient, so a dead client removes its
     * own entry.
     */
    private final class Callback implements  IBinder.DeathRecipient {
        final IBTMusicCallback mCallback;
        Callback(IBTMusicCallback callback) {
            mCallback = callback;
        }

        @Override
        public void binderDied() {
            Logger.d(TAG,"callback died");
            synchronized (mCallbacks) {
                mCallbacks.remove(this);
            }
            if(mCallback != null) {
                mCallback.asBinder().unlinkToDeath(this,0);
            }
        }
    }

    /**
     * Binder stub for clients. Each method resolves the service through the weak reference and
     * calls the matching service method. Calls from other processes arrive on binder threads, not
     * on mHandler's thread.
     */
    private static  class BTMusicImpl extends  IBTMusic.Stub {
        final WeakReference<BTMusicService> mService;
        public BTMusicImpl(BTMusicService service) {
            mService = new WeakReference<BTMusicService>(service);
        }

        @Override
        public void registCallBack(IBTMusicCallback callback) throws RemoteException {
            // Deduplication and death linking happen in registerCallback.
            mService.get().registerCallback(callback);
        }

        @Override
        public void unRegistCallBack(IBTMusicCallback callback)
                throws RemoteException {
            mService.get().unregisterCallback(callback);
        }

        @Override
        public boolean playMusic() throws RemoteException {
            return mService.get().playMusic();
        }

        @Override
        public boolean pauseMusic() throws RemoteException {
            return mService.get().pauseMusic();
        }

        @Override
        public boolean nextMusic() throws RemoteException {
            return mService.get().nextMusic();
        }

        @Override
        public boolean preMusic() throws RemoteException {
            return mService.get().preMusic();
        }

        @Override
        public int getPlayState() throws RemoteException {
            return mService.get().getPlayState();
        }

        @Override
        public BTMusicSongInfo getMusicSongInfo() throws RemoteException {
            return mService.get().getMusicSongInfo();
        }

        @Override
        public BluetoothDevice getCurrentDevice() throws RemoteException {
            // Returns the A2DP device, not the AVRCP one.
            return mService.get().getCurrentDevice();
        }

        @Override
        public boolean connect(BluetoothDevice device) throws RemoteException {
            return mService.get().connect(device);
        }

        @Override
        public boolean disconnect(BluetoothDevice device) throws RemoteException {
            return mService.get().disconnect(device);
        }


        @Override
        public int getConnectionState(BluetoothDevice device) throws RemoteException {
            // Reads the state from the A2DP sink proxy, or STATE_DISCONNECTED when that proxy is
            // absent.
            return mService.get().getConnectionState(device);
        }
    }
}
