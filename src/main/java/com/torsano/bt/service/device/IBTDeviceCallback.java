/*
 * Defines a Binder callback contract for Bluetooth device events and hand-codes both ends of its
 * transport. A sender turns a received binder into a callback through Stub.asInterface. Each Proxy
 * callback method writes the interface token and its arguments into a Parcel and sends it one-way
 * with the method's transaction code. On the receiving side, Stub.onTransact checks the token,
 * reads the arguments back in the same order and calls the matching abstract method on the
 * concrete subclass. Both sides share DESCRIPTOR and the TRANSACTION_ codes, so the write order in
 * a Proxy method and the read order in its onTransact case must stay in step.
 */
package com.torsano.bt.service.device;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a Proxy implementation forwards the call to
 * another process; when asInterface finds a local Stub, the call runs directly on that object
 * instead.
 */
public interface IBTDeviceCallback extends IInterface {
	/**
	 * when bluetooth device is starting discovery device, recall
	 * 
	 * @throws RemoteException
	 */
	public void onDeviceDiscoveryStarted() throws RemoteException;

	/**
	 * when bluetooth device is discoverying device over, recall
	 * 
	 * @throws RemoteException
	 */
	public void onDeviceDiscoveryCompleted() throws RemoteException;

	/**
	 * when bluetooth device is found a new device, recall
	 * 
	 * @param device
	 *            -new device discovery
	 * @throws RemoteException
	 */
	public void onOneDeviceDiscovered(BluetoothDevice device)
			throws RemoteException;

	/**
	 * when bluetooth device's bond state is changed, recall
	 * 
	 * @param device
	 *            current device
	 * @param bondState
	 *            current device bond state
	 * @throws RemoteException
	 */
	public void onDeviceBondChanged(BluetoothDevice device, int bondState)
			throws RemoteException;

	/**
	 * when system bluetooth device's name is changed, recall
	 * 
	 * @param deviceName
	 *            current system device name after changed
	 * @throws RemoteException
	 */
	public void onDeviceNameChanged(String deviceName) throws RemoteException;

	/**
	 * when system bluetooth device's pin code is changed, recall
	 * 
	 * @param pinCode
	 *            current system device pin code after changed
	 * @throws RemoteException
	 */
	public void onDevicePinChanged(String pinCode) throws RemoteException;

	/**
	 * when bluetooth switch is changed, recall
	 * 
	 * @param state
	 *            -system device bluetooth state
	 * @throws RemoteException
	 */
	public void onBTDeviceEnableChanged(int state) throws RemoteException;

	/**
	 * remote define interface that report when service bind success
	 * 
	 * @throws RemoteException
	 */
	public void onBindSuccess() throws RemoteException;

	/**
	 * when bluetooth profile connection state is changed, recall
	 * 
	 * @param device
	 *            - target BlueTooth device
	 * @param profile
	 *            - bluetooth profile whose connection state changed
	 * @param state
	 *            - target BlueTooth device current connected state
	 * @throws RemoteException
	 */
	public void onConnectionStateChanged(BluetoothDevice device, int profile, int state) throws RemoteException;

	/**
	 * 
	 * @ClassName: Stub @Description: device callback aidl
	 *         Stub @see android.os.Binder @see android.os.IInterface
	 *      @see com.torsano.bt.service.device.IBTDeviceCallback
	 */
	static abstract class Stub extends Binder implements IBTDeviceCallback {
		/**
		 * Interface token that every Proxy call writes first and that enforceInterface checks in
		 * onTransact; a parcel carrying a different token is rejected instead of being dispatched.
		 */
		private static final String DESCRIPTOR = "com.torsano.bt.service.device.IBTDeviceCallback";
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order. Sender and receiver
		 * must use the same numbering, because changing an offset on one side only makes the other
		 * side dispatch to the wrong method.
		 */
		static final int TRANSACTION_onDeviceDiscoveryStarted = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onDeviceDiscoveryCompleted = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onOneDeviceDiscovered = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_onDeviceBondChanged = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_onDeviceNameChanged = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_onDevicePinChanged = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_onBTDeviceEnableChanged = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_onBindSuccess = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_onConnectionStateChanged = IBinder.FIRST_CALL_TRANSACTION + 8;

		/**
		 * Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface hand it
		 * back directly when the caller and the callback live in the same process.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder that resolves to a local IBTDeviceCallback is
		 * returned as is, so its calls skip parceling. Any other binder is wrapped in a new Proxy
		 * that forwards each call over transact.
		 */
		public static com.torsano.bt.service.device.IBTDeviceCallback asInterface(
				android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.torsano.bt.service.device.IBTDeviceCallback))) {
				return ((com.torsano.bt.service.device.IBTDeviceCallback) iin);
			}
			return new com.torsano.bt.service.device.IBTDeviceCallback.Stub.Proxy(
					obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		/**
		 * Runs on the receiving side for each incoming transaction. INTERFACE_TRANSACTION answers
		 * a descriptor query, and the known callback codes verify the token, unpack their
		 * arguments and invoke the subclass's method. None of the callback cases writes to reply,
		 * because the Proxy sends those calls one-way with no reply parcel.
		 */
		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onDeviceDiscoveryStarted: {
				data.enforceInterface(DESCRIPTOR);
				this.onDeviceDiscoveryStarted();
				return true;
			}
			case TRANSACTION_onDeviceDiscoveryCompleted: {
				data.enforceInterface(DESCRIPTOR);
				this.onDeviceDiscoveryCompleted();
				return true;
			}
			case TRANSACTION_onOneDeviceDiscovered: {
				data.enforceInterface(DESCRIPTOR);
				android.bluetooth.BluetoothDevice _arg0;
				// A leading int tells whether a device follows. The Proxy writes 1 and then the
				// device's parcel, or 0 for a null device, so a null sent by the Proxy arrives
				// here as null.
				if ((0 != data.readInt())) {
					_arg0 = android.bluetooth.BluetoothDevice.CREATOR
							.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.onOneDeviceDiscovered(_arg0);
				return true;
			}
			case TRANSACTION_onDeviceBondChanged: {
				data.enforceInterface(DESCRIPTOR);
				android.bluetooth.BluetoothDevice _arg0;
				if ((0 != data.readInt())) {
					_arg0 = android.bluetooth.BluetoothDevice.CREATOR
							.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				int _arg1;
				// The bond state comes after the device block because the Proxy writes it there;
				// reading it first would consume the presence marker instead.
				_arg1 = data.readInt();
				this.onDeviceBondChanged(_arg0, _arg1);
				return true;
			}
			case TRANSACTION_onDeviceNameChanged: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				// readString returns null when the sender wrote a null name, so the implementation
				// may receive null.
				_arg0 = data.readString();
				this.onDeviceNameChanged(_arg0);
				return true;
			}
			case TRANSACTION_onDevicePinChanged: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				this.onDevicePinChanged(_arg0);
				return true;
			}
			case TRANSACTION_onBTDeviceEnableChanged: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				this.onBTDeviceEnableChanged(_arg0);
				return true;
			}
			case TRANSACTION_onBindSuccess: {
				data.enforceInterface(DESCRIPTOR);
				this.onBindSuccess();
				return true;
			}
			case TRANSACTION_onConnectionStateChanged: {
				data.enforceInterface(DESCRIPTOR);

				// The device marker, then profile, then state are read in the order the Proxy
				// writes them. For example, a null device with profile 2 and state 1 travels as
				// the ints 0, 2, 1 after the token.
				BluetoothDevice _arg0;
				if ((0 != data.readInt())) {
					_arg0 = android.bluetooth.BluetoothDevice.CREATOR
							.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				int _arg1;
				_arg1 = data.readInt();
				int _arg2;
				_arg2 = data.readInt();
				this.onConnectionStateChanged(_arg0, _arg1, _arg2);
				return true;
			}
			}
			// Codes not handled above, including unknown ones, go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Sender-side implementation that holds the remote binder and turns each callback into a
		 * one-way transaction.
		 */
		private static class Proxy implements
				com.torsano.bt.service.device.IBTDeviceCallback {
			@Override
			public void onDeviceDiscoveryStarted() throws RemoteException {
				// Parcels come from a shared pool, so the finally block returns this one even when
				// transact throws. With FLAG_ONEWAY and a null reply, transact does not wait for
				// the receiver to run the callback, and exceptions thrown inside the receiver's
				// callback are not reported back here.
				Parcel _data = Parcel.obtain();
	             try{
	                 _data.writeInterfaceToken(DESCRIPTOR);
	                 mRemote.transact(TRANSACTION_onDeviceDiscoveryStarted, _data, null, FLAG_ONEWAY);
	             }finally {
					_data.recycle();
				}
			}

			@Override
			public void onDeviceDiscoveryCompleted() throws RemoteException {
				Parcel _data = Parcel.obtain();
	             try{
	                 _data.writeInterfaceToken(DESCRIPTOR);
	                 mRemote.transact(TRANSACTION_onDeviceDiscoveryCompleted, _data, null, FLAG_ONEWAY);
	             }finally {
					_data.recycle();
				}
			}

			@Override
			public void onOneDeviceDiscovered(BluetoothDevice bluetoothDevice)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The 1/0 marker before the device tells onTransact whether to call
					// BluetoothDevice.CREATOR. Writing the device without the marker would
					// misalign every later read.
					if ((bluetoothDevice != null)) {
						_data.writeInt(1);
						bluetoothDevice.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_onOneDeviceDiscovered, _data,
							null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onDeviceBondChanged(BluetoothDevice bluetoothDevice,
					int bondState) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((bluetoothDevice != null)) {
						_data.writeInt(1);
						bluetoothDevice.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// The bond state is written after the device block so that onTransact reads it
					// as the second argument.
					_data.writeInt(bondState);
					mRemote.transact(TRANSACTION_onDeviceBondChanged, _data,
							null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onDeviceNameChanged(String deviceName)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// writeString accepts null, and the receiver then reads null back.
					_data.writeString(deviceName);
					mRemote.transact(TRANSACTION_onDeviceNameChanged, _data,
							null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onDevicePinChanged(String pinCode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					 _data.writeString(pinCode);
					 mRemote.transact(TRANSACTION_onDevicePinChanged, _data, null, FLAG_ONEWAY);	
				} finally {
					_data.recycle();
				}
			}
			@Override
			public void onBTDeviceEnableChanged(int state)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(state);
					mRemote.transact(TRANSACTION_onBTDeviceEnableChanged, _data,
							null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onBindSuccess() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_onBindSuccess, _data, null,
							FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			/**
			 * Binder of the receiving side. Every transact goes to it, and asBinder returns it so
			 * the proxy is identified by the remote object.
			 */
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Returns the same token that the proxy writes at the head of each parcel.
			 */
			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onConnectionStateChanged(BluetoothDevice device, int profile,int state)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Uses the same null-marker layout as onOneDeviceDiscovered, followed by
					// profile and state, which onTransact reads in that order.
					if ((device != null)) {
						_data.writeInt(1);
						device.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeInt(profile);
					_data.writeInt(state);
					mRemote.transact(TRANSACTION_onConnectionStateChanged,
							_data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

	}
}
