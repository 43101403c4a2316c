/*
 * Defines a Binder contract with two calls: a synchronous query returning an int and a one-way
 * call passing a scene id. Stub is the receiving side: onTransact checks the interface token,
 * reads any argument and dispatches by transaction code to methods a subclass implements.
 * asInterface hands callers the local object when caller and implementation share a process,
 * otherwise a Proxy that writes arguments into Parcels and calls transact on the remote binder. A
 * fallback that can be set only once answers proxy calls whose transact returns false, and Default
 * offers a do-nothing implementation.
 */
package com.xiaomi.migameservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IJoyoseConnection extends IInterface {
    // recognizer sgame died number
    int recognizeSgameDiedTimerNumber() throws RemoteException;

    // game scene id
    void gameSceneId(int sceneId) throws RemoteException;

    public static abstract class Stub extends Binder implements IJoyoseConnection
    {
        /**
         * Written first by Proxy and checked by enforceInterface in onTransact; a mismatch makes
         * the receiving side reject the call with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.xiaomi.migameservice.IJoyoseConnection";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and must match between Proxy and
         * onTransact, so renumbering them breaks clients built against the old values.
         */
        static final int TRANSACTION_recognizeSgameDiedTimerNumber = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_gameSceneId = (IBinder.FIRST_CALL_TRANSACTION + 1);


        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this
            // object to same-process callers, which then skip Parcel marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.xiaomi.migameservice.IJoyoseConnection interface,
         * generating a proxy if needed.
         */
        public static IJoyoseConnection asInterface(IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IJoyoseConnection))) {
                return ((IJoyoseConnection) iin);
            }
            // No local match means the binder lives in another process, so calls go through a
            // marshalling Proxy.
            return new IJoyoseConnection.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_recognizeSgameDiedTimerNumber: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.recognizeSgameDiedTimerNumber();
                    // writeNoException must come before the int because the Proxy calls
                    // readException before readInt; the reply is read in the order it is written.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_gameSceneId: {
                    data.enforceInterface(DESCRIPTOR);
                    int sceneId = data.readInt();
                    this.gameSceneId(sceneId);
                    // Nothing is written to reply because the Proxy sends this code with
                    // FLAG_ONEWAY and a null reply Parcel.
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IJoyoseConnection {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int recognizeSgameDiedTimerNumber() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_recognizeSgameDiedTimerNumber, _data, _reply, 0);
                    // transact returns false when the remote side did not handle the code; the
                    // fallback, when one is set, then answers instead of the empty reply.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().recognizeSgameDiedTimerNumber();
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void gameSceneId(int sceneId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sceneId);
                    // FLAG_ONEWAY returns without waiting for the remote method, so no reply
                    // Parcel is needed and remote exceptions never reach this caller.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_gameSceneId, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().gameSceneId(sceneId);
                    }
                } finally {
                    _data.recycle();
                }
            }

            public static IJoyoseConnection sDefaultImpl;
        }

        public static boolean setDefaultImpl(IJoyoseConnection impl) {
            // Once a fallback is set, any further call throws, even with null; a null impl on an
            // empty slot just returns false and leaves it free.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IJoyoseConnection getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    class Default implements IJoyoseConnection {
        @Override
        public int recognizeSgameDiedTimerNumber() throws RemoteException {
            return 0;
        }

        @Override
        public void gameSceneId(int sceneId) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
