/*
 * Binds to the phone service by explicit component in the constructor and forwards
 * getCurrentDevice and connect to the IBTPhone object that the connection later delivers on the
 * main thread. That object is set by onServiceConnected and cleared on disconnection or release.
 * Calls made while it is null, or that fail with RemoteException, log an error and return null or
 * false. Callers must call release when they are done so that the binding is dropped.
 */
package com.torsano.bt.service.phone;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.torsano.bt.service.util.Logger;

/**
 * Client of BTPhoneService for the project's own callers. Binding is asynchronous: until
 * onServiceConnected runs, every call returns its default (null or false).
 */
public class BTPhone {
	private final static String TAG = "BTPhone";
	private Context mContext;
	private IBTPhone mIbtPhone = null;
	private boolean mBound = false;

	public BTPhone(Context context) {
		Logger.i(TAG, "BTPhone new " + this.toString());
		mContext = context;
		Intent bindintent = new Intent();
		ComponentName componentName = new ComponentName(
				"com.torsano.bt.service",
				"com.torsano.bt.service.service.BTPhoneService");
		bindintent.setComponent(componentName);
		mContext.bindService(bindintent, sdkConnect, Context.BIND_AUTO_CREATE);
		mBound = true;
	}

	private ServiceConnection sdkConnect = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.d(TAG, "onServiceConnected !");
			// asInterface gives the service's own object when it runs in this process and a binder
			// proxy otherwise.
			mIbtPhone = IBTPhone.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.d(TAG, "onServiceDisconnected !");
			// Only the interface is cleared here; mBound stays true, so release still unbinds
			// after a disconnection.
			mIbtPhone = null;
		}
	};

	public BluetoothDevice getCurrentDevice() {
		Logger.d(TAG, "getCurrentDevice() ");
		if (null == mIbtPhone) {
			Logger.e(TAG, "getCurrentDevice mIbtPhone == null");
			return null;
		}
		try {
			return mIbtPhone.getCurrentDevice();
		} catch (RemoteException e) {
			e.printStackTrace();
			Logger.e(TAG, e.toString());
		}
		return null;
	}

	public boolean connect(BluetoothDevice device) {
		Logger.d(TAG, "connect() ");
		if (null == mIbtPhone) {
			Logger.e(TAG, "connect mIbtPhone == null");
			return false;
		}
		try {
			return mIbtPhone.connect(device);
		} catch (RemoteException e) {
			e.printStackTrace();
			Logger.e(TAG, e.toString());
		}
		return false;
	}

	/**
	 * Unbinds, also before the service connects; a second call does nothing.
	 */
	public synchronized void release() {
		Logger.i(TAG, "BTPhone release " + this.toString());
		if (mBound) {
			Logger.i(TAG, "unbindService");
			// The flag is cleared before unbinding, so a second release skips unbindService, which
			// throws for a connection that is no longer registered.
			mBound = false;
			mIbtPhone = null;
			mContext.unbindService(sdkConnect);
		}
	}
}
