/*
 * Binder interface with one argument-less call, callRemote. Stub is the receiving side: it
 * dispatches incoming transactions by code to callRemote. Proxy is the calling side: it marshals
 * the call into Parcels and sends it over the remote IBinder. Both sides must use the same
 * DESCRIPTOR token.
 */
package com.a.aidl;

public interface MyAidlInterface extends android.os.IInterface {

    public abstract class Stub extends android.os.Binder implements com.a.aidl.MyAidlInterface {
        /**
         * Proxy writes this token into every call and Stub checks it; on a mismatch,
         * enforceInterface throws SecurityException.
         */
        private static final java.lang.String DESCRIPTOR = "com.szjcyh.mysmart.IMyAidlInterface";

        /**
         * First user-defined transaction code; codes below it are reserved by Binder.
         */
        static final int TRANSACTION_callRemote = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it when the
            // caller shares the process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in the same process yields the Stub itself, so calls
         * skip marshalling; otherwise calls go through a Proxy.
         */
        public static com.a.aidl.MyAidlInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.a.aidl.MyAidlInterface))) {
                return ((com.a.aidl.MyAidlInterface) iin);
            }
            return new Proxy(obj);

        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the standard descriptor query with the token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_callRemote: {
                    // The token is checked before any work, so a call carrying the wrong token
                    // never reaches callRemote.
                    data.enforceInterface(DESCRIPTOR);
                    this.callRemote();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.a.aidl.MyAidlInterface {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public void callRemote() throws android.os.RemoteException {
                // Both Parcels come from a pool, and the finally block returns them even if
                // transact or readException throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous, so it waits for the reply.
                    remote.transact(Stub.TRANSACTION_callRemote, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public void callRemote() throws android.os.RemoteException;
}
