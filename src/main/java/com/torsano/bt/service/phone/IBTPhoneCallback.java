/*
 * Defines a Binder interface for one-way notifications about a Bluetooth phone link: connection
 * changes, call state, call audio state, battery level and network signal level. Stub is the
 * receiving side. Its onTransact reads each call's arguments from the Parcel and invokes the
 * matching abstract method that a subclass implements. Proxy is the sending side, which
 * asInterface wraps around a remote IBinder. Each Proxy method writes the descriptor token and its
 * arguments into a Parcel and sends it with FLAG_ONEWAY, so the caller does not wait for the
 * handler. Both sides must agree on the transaction codes and on the order in which arguments are
 * written and read.
 */
package com.torsano.bt.service.phone;

public interface IBTPhoneCallback extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.torsano.bt.service.phone.IBTPhoneCallback {
        /**
         * Interface token that every Proxy call writes first and that enforceInterface checks in
         * onTransact; a transaction carrying a different token is rejected by the receiver.
         */
        private static final java.lang.String DESCRIPTOR = "com.torsano.bt.service.phone.IBTPhoneCallback";
        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it, so
            // asInterface hands back the stub itself instead of a Proxy when both ends share a
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.torsano.bt.service.phone.IBTPhoneCallback interface,
         * generating a proxy if needed.
         */
        public static com.torsano.bt.service.phone.IBTPhoneCallback asInterface(
                android.os.IBinder obj) {
            // A null binder yields a null interface rather than a Proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            // Returns this object when the binder is a Stub in the same process; for a remote
            // binder it returns null, and the code falls through to a new Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.torsano.bt.service.phone.IBTPhoneCallback))) {
                return ((com.torsano.bt.service.phone.IBTPhoneCallback) iin);
            }
            return new com.torsano.bt.service.phone.IBTPhoneCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                                  int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query by writing DESCRIPTOR into the reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onConnectionStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    android.bluetooth.BluetoothDevice _arg0;
                    // A leading int flags whether a parcelable follows. Nonzero means the sender
                    // wrote the device with writeToParcel, and zero means it passed null. This
                    // mirrors the 1 or 0 written by the Proxy.
                    if ((0 != data.readInt())) {
                        _arg0 = android.bluetooth.BluetoothDevice.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int _arg1;
                    // Status is read after the optional device block, matching the order in which
                    // the Proxy writes them.
                    _arg1 = data.readInt();
                    this.onConnectionStateChanged(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onCallStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    com.torsano.bt.service.phone.BTCallState _arg0;
                    // Same presence flag as for the device: zero delivers a null call state to the
                    // handler, and nonzero rebuilds it through BTCallState.CREATOR.
                    if ((0 != data.readInt())) {
                        _arg0 = com.torsano.bt.service.phone.BTCallState.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onCallStateChanged(_arg0);
                    return true;
                }
                case TRANSACTION_onCallAudioStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onCallAudioStateChanged(_arg0);
                    return true;
                }
                case TRANSACTION_onBatteryLevelChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onBatteryLevelChanged(_arg0);
                    return true;
                }
                case TRANSACTION_onNetWorkLevelChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onNetWorkLevelChanged(_arg0);
                    return true;
                }
            }
            // Codes not matched above are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.torsano.bt.service.phone.IBTPhoneCallback {
            /**
             * Binder that every call is sent through; asBinder returns it so callers can compare
             * proxies or link to the remote object.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * 蓝牙状态回调
             */
            @Override
            public void onConnectionStateChanged(android.bluetooth.BluetoothDevice dev,
                                                 int status) throws android.os.RemoteException {
                // Parcels come from a pool, and the finally block recycles this one even when
                // transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((dev != null)) {
                        _data.writeInt(1);
                        dev.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Written after the device block so the Stub reads it only once the optional
                    // parcelable has been consumed.
                    _data.writeInt(status);
                    // FLAG_ONEWAY with a null reply parcel makes transact return without waiting
                    // for the receiver to run onConnectionStateChanged.
                    mRemote.transact(Stub.TRANSACTION_onConnectionStateChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * 蓝牙电话通话状态回调
             */
            @Override
            public void onCallStateChanged(com.torsano.bt.service.phone.BTCallState callInfo)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((callInfo != null)) {
                        _data.writeInt(1);
                        // The flag value 1 tells the Stub to rebuild the object with
                        // BTCallState.CREATOR, so BTCallState's write and read code must stay in
                        // step.
                        callInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onCallStateChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * 通话音频状态回调
             */
            @Override
            public void onCallAudioStateChanged(int state)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only a single int follows the token, and the Stub reads exactly one int for
                    // this code.
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_onCallAudioStateChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * 蓝牙电池电量回调
             */
            @Override
            public void onBatteryLevelChanged(int level) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The battery level is sent unchanged as one int; the Stub passes it straight
                    // to onBatteryLevelChanged.
                    _data.writeInt(level);
                    mRemote.transact(Stub.TRANSACTION_onBatteryLevelChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * 网络信号强度回调
             */
            @Override
            public void onNetWorkLevelChanged(int level) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The signal level is sent unchanged as one int, which the Stub reads for
                    // TRANSACTION_onNetWorkLevelChanged.
                    _data.writeInt(level);
                    mRemote.transact(Stub.TRANSACTION_onNetWorkLevelChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Each code is FIRST_CALL_TRANSACTION plus a fixed offset; for example,
         * onBatteryLevelChanged uses FIRST_CALL_TRANSACTION + 3. The Stub switch and the Proxy
         * methods both use these constants, so changing an offset changes the wire protocol for
         * both ends.
         */
        static final int TRANSACTION_onConnectionStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onCallStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onCallAudioStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onBatteryLevelChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onNetWorkLevelChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    }

    /**
     * 蓝牙状态回调
     */
    public void onConnectionStateChanged(android.bluetooth.BluetoothDevice dev, int status) throws android.os.RemoteException;

    /**
     * 蓝牙电话通话状态回调
     */
    public void onCallStateChanged(com.torsano.bt.service.phone.BTCallState callInfo) throws android.os.RemoteException;

    /**
     * 通话音频状态回调
     */
    public void onCallAudioStateChanged(int state) throws android.os.RemoteException;

    /**
     * 蓝牙电池电量回调
     */
    public void onBatteryLevelChanged(int level) throws android.os.RemoteException;

    /**
     * 网络信号强度回调
     */
    public void onNetWorkLevelChanged(int level) throws android.os.RemoteException;
}
