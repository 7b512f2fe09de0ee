/*
 * Binder interface with a single one-way call that reports phone book pull progress as three ints:
 * state, path and count. The Stub side, which a client's callback extends, decodes the Parcel in
 * onTransact and calls onDataStateChanged. The Proxy side, obtained through asInterface for a
 * remote binder, writes the descriptor token and the three ints and sends them with FLAG_ONEWAY,
 * so the sender does not wait for the handler to run.
 */
package com.torsano.bt.service.phonebook;

public interface IPBDataCallBack extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IPBDataCallBack {
        /**
         * Token that each Proxy call writes first; enforceInterface rejects a transaction whose
         * token differs.
         */
        private static final java.lang.String DESCRIPTOR = "com.torsano.bt.service.phonebook.IPBDataCallBack";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.torsano.bt.service.phonebook.IPBDataCallBack interface,
         * generating a proxy if needed.
         */
        public static com.torsano.bt.service.phonebook.IPBDataCallBack asInterface(
                android.os.IBinder obj) {
            // A null binder gives a null interface.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder in this process is returned as itself, and only a remote one is wrapped in
            // a Proxy.
            if (((iin != null) && (iin instanceof IPBDataCallBack))) {
                return ((IPBDataCallBack) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                                  int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onDataStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    // The three ints are read as state, path, count, the same order the proxy
                    // writes them. Any change must be made on both sides.
                    _arg2 = data.readInt();
                    this.onDataStateChanged(_arg0, _arg1, _arg2);
                    return true;
                }
            }
            // Codes not matched above are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPBDataCallBack {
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

            @Override
            public void onDataStateChanged(int state, int path, int count)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    _data.writeInt(path);
                    _data.writeInt(count);
                    // The null reply and FLAG_ONEWAY make transact return without waiting for the
                    // receiver, and the parcel is recycled in finally either way.
                    mRemote.transact(Stub.TRANSACTION_onDataStateChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Shared by the Stub switch and the Proxy, so both ends must use the same value for the
         * call to be dispatched.
         */
        static final int TRANSACTION_onDataStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    //state: PULL_START/PULL_END,path:PB,CALLHISTORY
    public void onDataStateChanged(int state, int path, int count) throws android.os.RemoteException;
}
