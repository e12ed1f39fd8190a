/*
 * Defines a Binder contract with a single call, startPos, that can be made within one process or
 * across processes. A service subclasses Stub and implements startPos. A client passes the IBinder
 * it receives to asInterface, which returns the local object when both sides share a process, or
 * otherwise a Proxy that writes the call into a Parcel. The Proxy sends transaction code 1 with
 * the interface token, and Stub.onTransact checks that token before running startPos and writing a
 * success header into the reply. A process-wide fallback implementation can be registered once; it
 * runs only when the remote side reports the transaction as unhandled.
 */
package com.jalridor.pos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AidLAction extends IInterface {

    void startPos() throws RemoteException;


    public static abstract class Stub extends Binder implements AidLAction {
        private static final String DESCRIPTOR = "com.jalridor.pos.AidLAction";
        /**
         * Proxy.startPos and Stub.onTransact both use this code, so the two sides must agree on
         * it.
         */
        static final int TRANSACTION_startPos = 1;

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface find this
            // object in the same process, so local callers skip Parcel marshalling.
            this.attachInterface(this, "com.jalridor.pos.AidLAction");
        }

        public static AidLAction asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.jalridor.pos.AidLAction");
                // A local match is returned as is; any other binder is wrapped in a new Proxy on
                // each call.
                return (iin != null && iin instanceof AidLAction ? (AidLAction) iin : new Proxy(obj));
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_startPos:
                    // Throws if the token that Proxy wrote with writeInterfaceToken differs, so
                    // both token strings must stay identical.
                    data.enforceInterface("com.jalridor.pos.AidLAction");
                    this.startPos();
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query with the same string.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.jalridor.pos.AidLAction");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements AidLAction {
            private IBinder mRemote;
            public static AidLAction sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.jalridor.pos.AidLAction";
            }

            @Override
            public void startPos() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.jalridor.pos.AidLAction");
                    // transact returns false when the remote side did not handle the code; only
                    // then is the registered fallback used, and without one the reply is still
                    // read below.
                    if (!this.mRemote.transact(TRANSACTION_startPos, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().startPos();
                        return;
                    }

                    // Rethrows any exception the service wrote into the reply; after
                    // writeNoException it just consumes the success header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Can be set only once per process: a second call with any value throws, and a null
         * argument leaves nothing set and returns false.
         */
        public static boolean setDefaultImpl(AidLAction impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {

                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }


        }

        public static AidLAction getDefaultImpl() {


            return Proxy.sDefaultImpl;

        }
    }

    /**
     * startPos does nothing and asBinder returns null.
     */
    public static class Default implements AidLAction {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void startPos() throws RemoteException {
        }
    }
}
