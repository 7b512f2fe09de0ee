/*
 * Client-side wrapper that binds to a music service in another package and exposes its remote
 * IBTMusic as ordinary method calls. The constructor starts an asynchronous bind. When
 * onServiceConnected supplies the binder, the wrapper keeps the interface and registers an inner
 * Binder callback that relays service events to the caller's BTMusicCallback. Every command
 * returns a fixed fallback (false, null, an empty song info or a default state) while the service
 * is not connected or when a remote call fails. release() unregisters the callback and unbinds,
 * and finalize also calls it.
 */
package com.torsano.bt.service.music;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.torsano.bt.service.util.Logger;

/**
 * 
 * @ClassName: BTMusic
 * @Description: the BTMusic class
 * @see {@link BTMusicBase}
 *
 */
public class BTMusic implements BTMusicBase {
	private Context mContext;
	private final static String TAG = "BTMusic";
	private BTMusicCallback mCallBack;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect or release; each
	 * command checks it before calling out.
	 */
	private IBTMusic mIbtMusic = null;
	private boolean mBound = false;



	/**
	 * Binding finishes later through sdkConnect, so commands issued right after construction see a
	 * null mIbtMusic and return their fallback values.
	 */
	public BTMusic(Context context, BTMusicCallback callBack) {
		Logger.i(TAG, "BTDevice new " + this.toString());
		mContext = context;
		mCallBack = callBack;
		Intent bindintent = new Intent();
		ComponentName componentName = new ComponentName(
				"com.torsano.bt.service",
				"com.torsano.bt.service.service.BTMusicService");
		bindintent.setComponent(componentName);
		// BIND_AUTO_CREATE starts the service if it is not running. sdkConnect is a field
		// initializer, so Java has already set it when the constructor body runs, even though it
		// is declared further down.
		mContext.bindService(bindintent, sdkConnect, Context.BIND_AUTO_CREATE);
		mBound = true;
	}

	private ServiceConnection sdkConnect = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.d(TAG, "onServiceConnected !");
			mIbtMusic = IBTMusic.Stub.asInterface(service);
			try {
				// Registration happens only while the caller's callback is set and release() has
				// not cleared it. After a reconnect this runs again and registers the same
				// mMusicCallback object.
				if (mCallBack != null) {
					mIbtMusic.registCallBack(mMusicCallback);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.d(TAG, "onServiceDisconnected !");
			// Only the interface reference is dropped and mBound stays true, so the binding
			// remains. If the system reconnects the service, onServiceConnected runs and registers
			// the callback again.
			mIbtMusic = null;
		}

	};

	/**
	 * Receives events from the service, possibly on a Binder thread. Each method copies mCallBack
	 * into a local before testing it, so a concurrent release() that sets the field to null
	 * between the check and the call cannot cause a NullPointerException.
	 */
	private class MusicCallback extends IBTMusicCallback.Stub {
		@Override
		public void onConnectionStateChanged(BluetoothDevice device, int state)
				throws RemoteException {
			BTMusicCallback callBack = mCallBack;
			if (callBack != null) {
				callBack.onConnectionStateChanged(device, state);
			} else {
				Logger.e(TAG, "onConnectionStateChanged mcallback is null");
			}
		}

		@Override
		public void onAvrcpConnectionStateChanged(BluetoothDevice device, int state)
				throws RemoteException {
			BTMusicCallback callBack = mCallBack;
			if (callBack != null) {
				callBack.onAvrcpConnectionStateChanged(device, state);
			} else {
				Logger.e(TAG, "onAvrcpConnectionStateChanged mcallback is null");
			}

		}

		@Override
		public void onPlayStateChanged(int state) throws RemoteException {
			BTMusicCallback callBack = mCallBack;
			if (callBack != null) {
				callBack.onPlayStateChanged(state);
			} else {
				Logger.e(TAG, "onPlayStateChanged mcallback is null");
			}
		}

		@Override
		public void onMediaMetaDataChanged(BTMusicSongInfo info) throws RemoteException {
			BTMusicCallback callBack = mCallBack;
			if (callBack != null) {
				callBack.onMediaMetaDataChanged(info);
			} else {
				Logger.e(TAG, "onPlayStateChanged mcallback is null");
			}
		}
	}

	/**
	 * A single instance for the object's lifetime, so unRegistCallBack in release() passes the
	 * same binder that was registered.
	 */
	private final MusicCallback mMusicCallback = new MusicCallback();

	@Override
	public boolean playMusic() {
		Logger.d(TAG, "playMusic() ");
		if (null == mIbtMusic) {
			Logger.e(TAG, "playMusic mIbtMusic == null");
			return false;
		}
		try {
			// The service's boolean is returned unchanged. A RemoteException, such as one from a
			// service that has died, falls through to false.
			return mIbtMusic.playMusic();
		} catch (RemoteException e) {
			e.printStackTrace();
			Logger.e(TAG, e.toString());
		}
		return false;
	}

	@Override
	public boolean pauseMusic() {
		Logger.d(TAG, "pauseMusic() ");
		if (null == mIbtMusic) {
			Logger.e(TAG, "pauseMusic mIbtMusic == null");
			return false;
		}
		try {
			return mIbtMusic.pauseMusic();
		} catch (RemoteException e) {
			e.printStackTrace();
			Logger.e(TAG, e.toString());
		}
		return false;
	}

	@Override
	public boolean nextMusic() {
		Logger.d(TAG, "nextMusic() ");
		if (null == mIbtMusic) {
			Logger.e(TAG, "nextMusic mIbtMusic == null");
			return false;
		}
		try {
			return mIbtMusic.nextMusic();
		} catch (RemoteException e) {
			e.printStackTrace();
			Logger.e(TAG, e.toString());
		}
		return false;
	}

	@Override
	public boolean preMusic() {
		Logger.d(TAG, "preMusic() ");
		if (null == mIbtMusic) {
			Logger.e(TAG, "preMusic mIbtMusic == null");
			return false;
		}
		try {
			return mIbtMusic.preMusic();
		} catch (RemoteException e) {
			e.printStackTrace();
			Logger.e(TAG, e.toString());
		}
		return false;

	}

	@Override
	public int getPlayState() {
		Logger.d(TAG, "getPlayState() ");
		if (null == mIbtMusic) {
			Logger.e(TAG, "getPlayState mIbtMusic == null");
			// An unbound service reads as no playback.
			return PLAY_STATE_NONE;
		}
		try {
			return mIbtMusic.getPlayState();
		} catch (RemoteException e) {
			e.printStackTrace();
			Logger.e(TAG, e.toString());
		}
		// A failed remote call also reads as PLAY_STATE_NONE, so callers cannot tell a failure
		// from an actual absence of playback.
		return PLAY_STATE_NONE;

	}

	@Override
	public BTMusicSongInfo getMusicSongInfo() {
		Logger.d(TAG, "getMusicSongInfo() ");
		if (null == mIbtMusic) {
			Logger.e(TAG, "getMusicSongInfo mIbtMusic == null");
			// An empty song info instead of null lets callers read title, artist and album without
			// checking the object for null first.
			return new BTMusicSongInfo("", "", "");
		}
		try {
			return mIbtMusic.getMusicSongInfo();
		} catch (RemoteException e) {
			e.printStackTrace();
			Logger.e(TAG, e.toString());
		}
		return new BTMusicSongInfo("", "", "");
	}
	
	@Override
	public BluetoothDevice getCurrentDevice() {
		Logger.d(TAG, "getCurrentDevice() ");
		if (null == mIbtMusic) {
			Logger.e(TAG, "getCurrentDevice mIbtMusic == null");
			// Unlike the other queries, this one reports both no connection and remote failure as
			// null, so callers must check the result.
			return null;
		}
		try {
			return mIbtMusic.getCurrentDevice();
		} catch (RemoteException e) {
			e.printStackTrace();
			Logger.e(TAG, e.toString());
		}
		return null;
	}
	
	@Override
	public boolean connect(BluetoothDevice device) {
		Logger.d(TAG, "connect() ");
		if (null == mIbtMusic) {
			Logger.e(TAG, "connect mIbtMusic == null");
			return false;
		}
		try {
			return mIbtMusic.connect(device);
		} catch (RemoteException e) {
			e.printStackTrace();
			Logger.e(TAG, e.toString());
		}
		return false;
	}
	
	@Override
	public boolean disconnect(BluetoothDevice device) {
		Logger.d(TAG, "disconnect() ");
		if (null == mIbtMusic) {
			Logger.e(TAG, "disconnect mIbtMusic == null");
			return false;
		}
		try {
			return mIbtMusic.disconnect(device);
		} catch (RemoteException e) {
			e.printStackTrace();
			Logger.e(TAG, e.toString());
		}
		return false;
	}
	
	@Override
	public int getConnectionState(BluetoothDevice device) {
		Logger.d(TAG, "getConnectionState() ");
		if (null == mIbtMusic) {
			Logger.e(TAG, "getConnectionState mIbtMusic == null");
			// STATE_DISCONNECTED is returned both when unbound and after a remote error.
			return BluetoothProfile.STATE_DISCONNECTED;
		}
		try {
			return mIbtMusic.getConnectionState(device);
		} catch (RemoteException e) {
			e.printStackTrace();
			Logger.e(TAG, e.toString());
		}
		return BluetoothProfile.STATE_DISCONNECTED;
	}
	
	
	/**
	 * release SDK service and relation resource
	 */
	public synchronized void release() {
		// Synchronized, so concurrent calls, including the one from finalize, run one at a time.
		// mCallBack is cleared before unregistering, so relayed events stop even if
		// unRegistCallBack throws or the service is already gone.
		Logger.i(TAG, "BTDevice release " + this.toString());
		// unregist callback
		try {
			if (mCallBack != null) {
				mCallBack = null;
				if (mIbtMusic != null) {
					mIbtMusic.unRegistCallBack(mMusicCallback);
				}
			}
		} catch (RemoteException re) {
			re.printStackTrace();
		}
		// unbind service
		if (mBound) {
			Logger.i(TAG, "unbindService");
			// Keyed on mBound, so it also unbinds before the service connects or after it
			// disconnected. A second release() does not unbind again.
			mBound = false;
			// The reference is cleared here because an explicit unbind is not followed by
			// onServiceDisconnected. Commands issued after release return their fallbacks.
			mIbtMusic = null;
			mContext.unbindService(sdkConnect);
		}
	}


	/**
	 * release resource
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			// An object dropped without release() still unbinds here. Calling release() twice is
			// harmless, since both steps check their field first.
			release();
		} finally {
			super.finalize();
		}

	}

	/**
	 * Play state codes. PLAY_STATE_NONE doubles as getPlayState's fallback when the service is
	 * unavailable or a call fails.
	 */
	public static final int PLAY_STATE_NONE = 0;
	public static final int PLAY_STATE_STOPPED = 1;
	public static final int PLAY_STATE_PAUSED = 2;
	public static final int PLAY_STATE_PLAYING = 3;
	public static final int PLAY_STATE_FAST_FORWARDING = 4;
	public static final int PLAY_STATE_REWINDING = 5;
	public static final int PLAY_STATE_BUFFERING = 6;
	public static final int PLAY_STATE_ERROR = 7;

}
