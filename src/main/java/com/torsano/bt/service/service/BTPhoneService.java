/*
 * Bridges the platform Bluetooth hands-free client profile to other processes through a binder
 * interface, keeping the current device and the last call state and relaying profile broadcasts to
 * registered remote callbacks. onCreate asks for the HEADSET_CLIENT proxy, which arrives later
 * through mHfpServiceListener, then registers a broadcast receiver and starts or stops
 * AutoConnectService from a global setting. Each broadcast is repacked into a Message and posted
 * to mHandler, so state updates and callback fan-out run after the receiver returns. Binder calls
 * pass through BTPhoneImpl to private methods that forward to the proxy for the current device, or
 * fail with false or -1 until the proxy is attached. Remote callbacks live in a list guarded by
 * its own monitor and drop out when their process dies.
 */
package com.torsano.bt.service.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadsetClient;
import android.bluetooth.BluetoothHeadsetClientCall;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;

import com.torsano.bt.service.BTServiceApp;
import com.torsano.bt.service.phone.BTCallState;
import com.torsano.bt.service.phone.IBTPhone;
import com.torsano.bt.service.phone.IBTPhoneCallback;
import com.torsano.bt.service.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BTPhoneService extends Service {

	/**
	 * Created once per service instance and returned from every onBind, so all bound clients share
	 * this one stub.
	 */
	private final IBinder mBinder = new BTPhoneImpl(this);
	/**
	 * Set only when the proxy attaches and cleared when it detaches; every operation checks it for
	 * null because getProfileProxy returns before the proxy is delivered.
	 */
	private BluetoothHeadsetClient mHfpClient = null;
	/**
	 * Target of every call-control method; set on any CONNECTED broadcast and cleared only when
	 * that same device reports DISCONNECTED, so with two devices the most recent connection wins.
	 */
	private BluetoothDevice mCurrentDevice = null;
	/**
	 * Cached from the last call-change broadcast; starting at terminated means getTelCallStatus
	 * reports no call before any broadcast arrives.
	 */
	private int mCallStatus = BluetoothHeadsetClientCall.CALL_STATE_TERMINATED;
	public static final String TAG = "BTPhoneService";
	public static final boolean DBG = true;
	private Context mContext;
	/**
	 * Global settings key read at creation: value 1 starts AutoConnectService, while any other
	 * value or a missing key (default 0) stops it.
	 */
	public static final String TRI_BT_AUTO_CONNECT = "tri_bt_auto_connect";

	@Override
	public void onCreate() {
		super.onCreate();
		this.mContext = this;
		if (DBG)
			Logger.i(TAG, "onCreate()...");
		// Only queues the bind; if it returns false the listener never fires, mHfpClient stays
		// null, and every operation returns its failure value.
		boolean isget = BluetoothAdapter.getDefaultAdapter().getProfileProxy(
				getApplicationContext(), mHfpServiceListener,
				BluetoothProfile.HEADSET_CLIENT);
		if (!isget) {
			Logger.e(TAG, "getProfileProxy(hf) is error!!");

		}
		registReceiver(this);
		initAutoConnectService();
	}

	private void initAutoConnectService() {
		// Read once in onCreate; later changes to the setting are not watched, and only the binder
		// start and stop methods change the auto-connect service afterwards.
		int auto_connect = Settings.Global.getInt(
				mContext.getContentResolver(), TRI_BT_AUTO_CONNECT, 0);
		if (auto_connect == 1) {
			startAutoConnectService();
		} else {
			stopAutoConnectService();
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.i(TAG, "onBind()..." + intent);
		return mBinder;
	}

	@Override
	public void onDestroy() {
		if (DBG)
			Logger.i(TAG, "onDestroy()...");
		// Releases the proxy and unregisters the same receiver registered in onCreate, so no
		// further messages are posted after destruction.
		BluetoothAdapter.getDefaultAdapter().closeProfileProxy(
				BluetoothProfile.HEADSET_CLIENT, mHfpClient);
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.i(TAG, "onStartCommand()..." + intent);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Receives the proxy asynchronously; only HEADSET_CLIENT events touch mHfpClient, and other
	 * profiles are ignored.
	 */
	private final BluetoothProfile.ServiceListener mHfpServiceListener = new BluetoothProfile.ServiceListener() {
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (profile == BluetoothProfile.HEADSET_CLIENT) {
				mHfpClient = (BluetoothHeadsetClient) proxy;
			}
		}

		public void onServiceDisconnected(int profile) {
			if (profile == BluetoothProfile.HEADSET_CLIENT) {
				mHfpClient = null;
			}
		}
	};
	// 电话监听
	private List<Callback> mCallbacks = new ArrayList<Callback>();
	/**
	 * Message codes shared by mReceiver, which posts them, and mHandler, which dispatches them;
	 * they only need to differ from each other.
	 */
	private static final int MSG_CONNECTION_STATE_CHANGED = 1000;
	private static final int MSG_CALL_STATE_CHANGED = 1001;
	private static final int MSG_AUDIO_STATE_CHANGED = 1002;
	private static final int MSG_BATTERY_LEVEL_CHANGED = 1003;
	private static final int MSG_NETWORK_LEVEL_CHANGED = 1004;

	/**
	 * Wraps one remote callback and serves as its own death recipient, so when the client process
	 * dies it removes itself under the same lock used for registration and dispatch.
	 */
	private final class Callback implements IBinder.DeathRecipient {
		final IBTPhoneCallback mCallback;

		Callback(IBTPhoneCallback callback) {
			mCallback = callback;
		}

		@Override
		public void binderDied() {
			if (DBG)
				Logger.d(TAG, "callback died");
			synchronized (mCallbacks) {
				mCallbacks.remove(this);
			}
			if (mCallback != null)
				mCallback.asBinder().unlinkToDeath(this, 0);
		}
	}

	/**
	 * Implementation of the Bluetooth Phone hfp APIs for IPC calls
	 */
	private static class BTPhoneImpl extends IBTPhone.Stub {

		/**
		 * The stub holds the service weakly and dereferences it with get() on every call, so the
		 * binder object alone does not keep the service reachable.
		 */
		final WeakReference<BTPhoneService> mService;

		BTPhoneImpl(BTPhoneService service) {
			mService = new WeakReference<BTPhoneService>(service);
		}

		@Override
		public boolean call(String number) throws RemoteException {
			return mService.get().call(number);
		}

		@Override
		public void registCallback(IBTPhoneCallback callback)
				throws RemoteException {
			mService.get().registerCallback(callback);
		}

		@Override
		public void unregistCallback(IBTPhoneCallback callback)
				throws RemoteException {
			mService.get().unregisterCallback(callback);
		}

		@Override
		public boolean answerInComingCall() throws RemoteException {
			return mService.get().answerInComingCall();
		}

		@Override
		public boolean setMicEnabled(boolean enable) {
			// 仅仅是做预留接口，暂时没有用
			return false;
		}

		@Override
		public int getTelCallStatus() throws RemoteException {
			return mService.get().getTelCallStatus();
		}

		@Override
		public boolean rejectInComingCall() throws RemoteException {
			return mService.get().rejectInComingCall();
		}

		@Override
		public boolean termiante() throws RemoteException {
			return mService.get().termiante();
		}

		@Override
		public boolean sendDTMF(byte code) throws RemoteException {
			return mService.get().sendDTMF(code);
		}

		@Override
		public int getAudioState() throws RemoteException {
			return mService.get().getAudioState();
		}

		@Override
		public boolean connectAudio() throws RemoteException {
			return mService.get().connectAudio();
		}

		@Override
		public boolean disconnectAudio() throws RemoteException {
			return mService.get().disconnectAudio();
		}

		@Override
		public boolean connect(BluetoothDevice device) throws RemoteException {
			return mService.get().connect(device);
		}

		@Override
		public boolean disconnect(BluetoothDevice device)
				throws RemoteException {
			return mService.get().disconnect(device);
		}

		@Override
		public int getConnectionState(BluetoothDevice device)
				throws RemoteException {
			return mService.get().getConnectionState(device);
		}

		@Override
		public BluetoothDevice getCurrentDevice() throws RemoteException {
			return mService.get().getCurrentDevice();
		}

		@Override
		public void startAutoConnectService() throws RemoteException {
			mService.get().startAutoConnectService();
		}
		
		@Override
		public void stopAutoConnectService() throws RemoteException {
			mService.get().stopAutoConnectService();
		}
	}

	/**
	 * Duplicates are detected by comparing binder objects rather than interface wrappers, because
	 * the same client can arrive through different proxy objects; a repeat registration returns
	 * early. linkToDeath runs before add, so a client that is already dead throws RemoteException
	 * and is never listed.
	 */
	private void registerCallback(IBTPhoneCallback callback) {
		synchronized (mCallbacks) {
			IBinder binder = callback.asBinder();

			int size = mCallbacks.size();
			for (int i = 0; i < size; i++) {
				Callback test = mCallbacks.get(i);
				if (binder.equals(test.mCallback.asBinder())) {
					return;
				}
			}

			try {
				Callback cb = new Callback(callback);
				binder.linkToDeath(cb, 0);
				mCallbacks.add(cb);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes the first entry whose binder matches and unlinks its death recipient, so binderDied
	 * cannot later fire for an entry already gone; an unknown callback leaves the list unchanged.
	 */
	private void unregisterCallback(IBTPhoneCallback callback) {
		synchronized (mCallbacks) {
			IBinder binder = callback.asBinder();
			Callback cb = null;

			int size = mCallbacks.size();
			for (int i = 0; i < size && cb == null; i++) {
				Callback test = mCallbacks.get(i);
				if (binder.equals(test.mCallback.asBinder())) {
					cb = test;
				}
			}

			if (cb != null) {
				mCallbacks.remove(cb);
				binder.unlinkToDeath(cb, 0);
			}
		}
	}

	private boolean answerInComingCall() {
		if (DBG)
			Logger.i(TAG, "answerInComingCall()");
		if (mHfpClient != null) {
			// Accepts on the current device with flag value 0; without a proxy it returns false
			// without trying.
			return mHfpClient.acceptCall(getCurrentDevice(), 0);
		}
		return false;
	}

	private boolean call(String number) {
		if (DBG)
			Logger.i(TAG, "call()" + number);
		if (mHfpClient != null) {
			// Dashes are stripped before dialing, so "123-456" is sent as "123456"; success means
			// dial returned a non-null call object.
			number = handleCallNum(number);
			return mHfpClient.dial(getCurrentDevice(), number) != null;
		}
		return false;
	}
	
	private String handleCallNum(String num){
		return num.replace("-", "");
	}

	/**
	 * Returns the state cached from the last call broadcast rather than querying the device; -1
	 * signals that no proxy is attached.
	 */
	private int getTelCallStatus() {
		if (mHfpClient != null) {
			return mCallStatus;
		}
		Logger.e(TAG, "mHfpClient is null!!!");
		return -1;
	}

	private boolean rejectInComingCall() {
		if (DBG)
			Logger.i(TAG, "rejectInComingCall()");
		if (mHfpClient != null) {
			return mHfpClient.rejectCall(getCurrentDevice());
		} else {
			Logger.e(TAG, "mHfpClient is null!!!");
			return false;
		}
	}

	private boolean termiante() {
		if (DBG)
			Logger.i(TAG, "termiante()");
		if (mHfpClient != null) {
			return mHfpClient.terminateCall(getCurrentDevice(), null);
		} else {
			Logger.e(TAG, "getmHfpClient() is null!!!");
			return false;
		}
	}

	private boolean sendDTMF(byte code) {
		if (mHfpClient != null) {
			// The DTMF byte is passed unchanged to the proxy for the current device.
			return mHfpClient.sendDTMF(getCurrentDevice(), code);
		} else {
			Logger.e(TAG, "mHfpClient is null!!!");
			return false;
		}
	}

	private int getAudioState() {
		if (mHfpClient != null) {
			return mHfpClient.getAudioState(getCurrentDevice());
		} else {
			Logger.e(TAG, "mHfpClient is null!!!");
			return -1;
		}
	}

	private boolean connectAudio() {
		Logger.v(TAG, "connectAudio() ... ");
		if (mHfpClient != null) {
			return mHfpClient.connectAudio(getCurrentDevice());
		} else {
			Logger.e(TAG, "mHfpClient is null!!!");
			return false;
		}
	}

	private boolean disconnectAudio() {
		Logger.v(TAG, "disconnectAudio() ... ");
		if (mHfpClient != null) {
			return mHfpClient.disconnectAudio(getCurrentDevice());
		} else {
			Logger.e(TAG, "mHfpClient is null!!!");
			return false;
		}
	}

	/**
	 * device must not be null, because its name is logged before the proxy check.
	 */
	private boolean connect(BluetoothDevice device) {
		Logger.v(TAG, "connect ... " + device.getName());
		if (mHfpClient != null) {
			return mHfpClient.connect(device);
		} else {
			Logger.e(TAG, "Proxy not attached to service");
		}
		return false;
	}

	private boolean disconnect(BluetoothDevice device) {
		Logger.v(TAG, "disconnect ... " + device.getName());
		if (mHfpClient != null) {
			return mHfpClient.disconnect(device);
		} else {
			Logger.e(TAG, "Proxy not attached to service");
		}
		return false;
	}

	private boolean setMicEnabled(boolean enable) {
		Logger.v(TAG, "setMicEnabled ... " + enable);
		if (mHfpClient != null) {
			return false;
		} else {
			Logger.e(TAG, "Proxy not attached to service");
		}
		return false;
	}

	/**
	 * Without a proxy this reports STATE_DISCONNECTED instead of an error value, so callers cannot
	 * tell a missing proxy from a disconnected device.
	 */
	private int getConnectionState(BluetoothDevice device) {
		Logger.v(TAG, "getConnectionState ... " + device.toString());
		if (mHfpClient != null) {
			return mHfpClient.getConnectionState(device);
		} else {
			Logger.e(TAG, "Proxy not attached to service");
		}
		return BluetoothProfile.STATE_DISCONNECTED;
	}

	/**
	 * May return null when nothing is connected; the call-control methods pass that value straight
	 * to the proxy.
	 */
	private BluetoothDevice getCurrentDevice() {
		return getmCurrentDevice();
	}

	/**
	 * Updates the current device first, then notifies every registered callback; a RemoteException
	 * from one client is printed and the loop continues with the rest. bluetoothDevice must be
	 * non-null because it is logged with toString.
	 */
	private void onHeadSetClientConnectionStatusChanged(
			BluetoothDevice bluetoothDevice, int status) {
		Logger.i(TAG, "onHeadSetClientConnectionStatusChanged.. ->"
				+ bluetoothDevice.toString());
		if (status == BluetoothProfile.STATE_DISCONNECTED
				&& bluetoothDevice.equals(getCurrentDevice())) {
			setmCurrentDevice(null);
		} else if (status == BluetoothProfile.STATE_CONNECTED) {
			setmCurrentDevice(bluetoothDevice);
		}
		synchronized (mCallbacks) {
			int size = mCallbacks.size();
			for (int i = 0; i < size; i++) {
				Callback cb = mCallbacks.get(i);
				try {
					cb.mCallback.onConnectionStateChanged(bluetoothDevice,
							status);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void onCallStateChanged(BTCallState call) {
		Logger.i(TAG, "onCallStateChanged.. ->" + call.toString());
		// Cached before notifying, so getTelCallStatus already returns the new state while
		// callbacks are being called.
		mCallStatus = call.getState();
		synchronized (mCallbacks) {
			int size = mCallbacks.size();
			for (int i = 0; i < size; i++) {
				Callback cb = mCallbacks.get(i);
				try {
					cb.mCallback.onCallStateChanged(call);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The audio state is relayed unchanged and can be -1 when the broadcast carried no state
	 * extra.
	 */
	private void onCallAudioStateChanged(int state) {
		Logger.i(TAG, "onCallAudioStateChanged.. -> " + state);
		synchronized (mCallbacks) {
			int size = mCallbacks.size();
			for (int i = 0; i < size; i++) {
				Callback cb = mCallbacks.get(i);
				try {
					cb.mCallback.onCallAudioStateChanged(state);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only reached for levels other than -1, since the receiver filters out AG events that lack a
	 * battery extra.
	 */
	private void onBatteryLevelChanged(int level) {
		Logger.i(TAG, "onBatteryLevelChanged.. -> " + level);
		synchronized (mCallbacks) {
			int size = mCallbacks.size();
			for (int i = 0; i < size; i++) {
				Callback cb = mCallbacks.get(i);
				try {
					cb.mCallback.onBatteryLevelChanged(level);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same filtering as the battery path: the receiver posts this only when the signal-strength
	 * extra was present.
	 */
	private void onNetWorkLevelChanged(int level) {
		Logger.i(TAG, "onNetWorkLevelChanged.. -> " + level);
		synchronized (mCallbacks) {
			int size = mCallbacks.size();
			for (int i = 0; i < size; i++) {
				Callback cb = mCallbacks.get(i);
				try {
					cb.mCallback.onNetWorkLevelChanged(level);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread constructing the
	 * service; messages run after onReceive returns, in the order they were posted.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CONNECTION_STATE_CHANGED: {
				Bundle data = msg.getData();
				BluetoothDevice device = data.getParcelable("device");
				// The receiver always puts "state", so this default applies only to a message
				// built elsewhere; a missing broadcast extra arrives here as -1.
				int state = data.getInt("state",
						BluetoothProfile.STATE_DISCONNECTED);
				onHeadSetClientConnectionStatusChanged(device, state);
				break;
			}
			case MSG_CALL_STATE_CHANGED: {

				Bundle data = msg.getData();
				BluetoothHeadsetClientCall bcc = data.getParcelable("state");
				// Copies id, state, number and direction into a BTCallState, the type handed to
				// remote callbacks.
				onCallStateChanged(new BTCallState(bcc.getId(), bcc.getState(),
						bcc.getNumber(), bcc.isOutgoing()));
				break;
			}
			case MSG_AUDIO_STATE_CHANGED:
				onCallAudioStateChanged(msg.arg1);
				break;
			case MSG_BATTERY_LEVEL_CHANGED:
				onBatteryLevelChanged(msg.arg1);
				break;
			case MSG_NETWORK_LEVEL_CHANGED:
				onNetWorkLevelChanged(msg.arg1);
				break;
			default:
				break;
			}

		}
	};

	// 注册电话广播事件监听
	private void registReceiver(Context context) {
		// Covers the four actions mReceiver handles: connection, call, audio and AG events.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(BluetoothHeadsetClient.ACTION_CONNECTION_STATE_CHANGED);
		iFilter.addAction(BluetoothHeadsetClient.ACTION_CALL_CHANGED);
		iFilter.addAction(BluetoothHeadsetClient.ACTION_AUDIO_STATE_CHANGED);
		iFilter.addAction(BluetoothHeadsetClient.ACTION_AG_EVENT);
		context.registerReceiver(mReceiver, iFilter);
	}

	private BluetoothDevice getmCurrentDevice() {
		if (mCurrentDevice != null) {
			synchronized (mCurrentDevice) {
				return mCurrentDevice;
			}
		} else {
			return mCurrentDevice;
		}
	}

	private void setmCurrentDevice(BluetoothDevice device) {

		if (mCurrentDevice != null) {
			synchronized (mCurrentDevice) {
				mCurrentDevice = device;
			}
		} else {
			mCurrentDevice = device;
		}
		// Mirrors every change, including null after a disconnect, into the application object so
		// other components see the same current device.
		BTServiceApp btapp = (BTServiceApp) mContext.getApplicationContext();
		btapp.setCurrentDevice(mCurrentDevice);
	}

	/**
	 * 广播监听器
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.i(TAG, "onReceive " + action);
			if (BluetoothHeadsetClient.ACTION_CONNECTION_STATE_CHANGED
					.equals(action)) {
				// Device and state go into a Bundle because a Message has only two int arguments;
				// a missing state extra becomes -1.
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Message msg = mHandler
						.obtainMessage(MSG_CONNECTION_STATE_CHANGED);
				Bundle data = new Bundle();
				data.putParcelable("device", device);
				data.putInt("state", intent.getIntExtra(
						BluetoothProfile.EXTRA_STATE, -1));
				msg.setData(data);
				mHandler.sendMessage(msg);
			} else if (BluetoothHeadsetClient.ACTION_CALL_CHANGED
					.equals(action)) {

				BluetoothHeadsetClientCall call = intent
						.getParcelableExtra(BluetoothHeadsetClient.EXTRA_CALL);

				Message msg = mHandler.obtainMessage(MSG_CALL_STATE_CHANGED);
				Bundle data = new Bundle();
				// Stored under "state", the key the handler reads back for MSG_CALL_STATE_CHANGED.
				data.putParcelable("state", call);
				msg.setData(data);
				mHandler.sendMessage(msg);
			} else if (BluetoothHeadsetClient.ACTION_AUDIO_STATE_CHANGED
					.equals(action)) {
				int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);

				// The audio state travels in arg1; arg2 is unused.
				mHandler.sendMessage(mHandler.obtainMessage(
						MSG_AUDIO_STATE_CHANGED, state, -1));
			} else if (BluetoothHeadsetClient.ACTION_AG_EVENT.equals(action)) {

				// -1 marks an absent extra; one AG event can carry both levels, and each present
				// one is posted as its own message, while the operator name is only logged.
				int battery_level = intent
						.getIntExtra(
								"android.bluetooth.headsetclient.extra.BATTERY_LEVEL",
								-1);
				int network_level = intent
						.getIntExtra(
								BluetoothHeadsetClient.EXTRA_NETWORK_SIGNAL_STRENGTH,
								-1);
				String op_name = intent
						.getStringExtra(BluetoothHeadsetClient.EXTRA_OPERATOR_NAME);
				Logger.i(TAG, "battery_level " + battery_level
						+ "  networkd_level->" + network_level + " op_name "
						+ op_name);
				if (battery_level != -1) {
					mHandler.sendMessage(mHandler.obtainMessage(
							MSG_BATTERY_LEVEL_CHANGED, battery_level, 0));
				}
				if (network_level != -1)
					mHandler.sendMessage(mHandler.obtainMessage(
							MSG_NETWORK_LEVEL_CHANGED, network_level, 0));
			}
		}
	};

	/**
	 * Starting an already running service delivers another onStartCommand rather than a second
	 * instance, so repeated calls are harmless.
	 */
	private void startAutoConnectService(){
		Logger.v(TAG, "start  AutoConnectService");
		Intent intent = new Intent(mContext, AutoConnectService.class);
		mContext.startService(intent);
	}
	
	/**
	 * Stops AutoConnectService whether or not it is running; this runs on every creation when the
	 * setting is not 1.
	 */
	private void stopAutoConnectService(){
		Logger.v(TAG, "stop AutoConnectService");
		 Intent intent = new Intent(mContext, AutoConnectService.class);
		 mContext.stopService(intent);
	}
	
}
