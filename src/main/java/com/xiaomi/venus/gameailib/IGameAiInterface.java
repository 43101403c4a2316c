/*
 * Binder interface through which a client reports which app is in the foreground by package name,
 * optionally with a pause flag. Stub is the receiving side: onTransact unmarshals each call from
 * the Parcel, invokes the implementation and writes back the boolean result. Proxy is the calling
 * side: it writes the same fields in the same order, transacts, and reads the reply. asInterface
 * hands back the local object when the binder lives in the same process, and otherwise wraps it in
 * a Proxy. Default answers false to both calls.
 */
package com.xiaomi.venus.gameailib;

public interface IGameAiInterface extends android.os.IInterface {
    /**
     * Proxy writes this token into every call and Stub enforces it, so both sides must use the
     * identical string.
     */
    java.lang.String DESCRIPTOR = "com.xiaomi.venus.gameailib.IGameAiInterface";

    boolean changeForegroundApp(java.lang.String packageName) throws android.os.RemoteException;

    boolean changeForegroundAppWithState(java.lang.String packageName, boolean pause) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements IGameAiInterface {
        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION; Proxy and Stub must agree on
         * them, or calls land on the wrong method.
         */
        static final int TRANSACTION_changeForegroundApp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_changeForegroundAppWithState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface in asInterface
            // finds it within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.xiaomi.venus.gameailib.IGameAiInterface interface,
         * generating a proxy if needed.
         */
        public static IGameAiInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A same-process binder returns the implementation directly, so calls skip parcelling
            // entirely.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IGameAiInterface))) {
                return ((IGameAiInterface) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            // The interface token is checked only for user call codes; system codes such as
            // INTERFACE_TRANSACTION fall outside this range and carry no token.
            if ((code >= android.os.IBinder.FIRST_CALL_TRANSACTION) && (code <= android.os.IBinder.LAST_CALL_TRANSACTION)) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                // Answers a descriptor query by writing the interface name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_changeForegroundApp: {
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.changeForegroundApp(_arg0);
                    reply.writeNoException();
                    // Booleans travel as an int: 1 for true, 0 for false.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_changeForegroundAppWithState: {
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    boolean _arg1;
                    // Any non-zero int is read as true, matching the 1/0 that Proxy writes.
                    _arg1 = (0 != data.readInt());
                    boolean _result = this.changeForegroundAppWithState(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Unrecognised codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side wrapper that turns each method call into a synchronous transact on the
         * remote binder.
         */
        private static class Proxy implements IGameAiInterface {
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
             * 切换App
             *
             * @param packageName 游戏app的包名
             */
            @Override
            public boolean changeForegroundApp(java.lang.String packageName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_changeForegroundApp, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply before the
                    // result int is read.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean changeForegroundAppWithState(java.lang.String packageName, boolean pause) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    // The pause flag is written after the package name, matching the read order in
                    // onTransact.
                    _data.writeInt(((pause) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_changeForegroundAppWithState, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * No-op implementation with no binder behind it; both calls return false without doing
     * anything.
     */
    class Default implements IGameAiInterface {
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }

        @Override
        public boolean changeForegroundApp(java.lang.String packageName) throws android.os.RemoteException {
            return false;
        }

        @Override
        public boolean changeForegroundAppWithState(java.lang.String packageName, boolean pause) throws android.os.RemoteException {
            return false;
        }
    }
}
