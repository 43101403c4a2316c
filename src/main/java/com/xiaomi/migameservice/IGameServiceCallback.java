package com.xiaomi.migameservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback the game center registers with MiTimeControl: match completed, permission granted or
 * denied.
 */
public interface IGameServiceCallback extends IInterface {
    void onGameServiceCallback(int cmd, String data) throws RemoteException;

    abstract class Stub extends Binder implements IGameServiceCallback {
        private static final String DESCRIPTOR = "com.xiaomi.migameservice.IGameServiceCallback";
        static final int TRANSACTION_onGameServiceCallback = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGameServiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface instanceof IGameServiceCallback) {
                return (IGameServiceCallback) localInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onGameServiceCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    int cmd = data.readInt();
                    onGameServiceCallback(cmd, data.readString());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IGameServiceCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onGameServiceCallback(int cmd, String data) throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    in.writeInt(cmd);
                    in.writeString(data);
                    mRemote.transact(TRANSACTION_onGameServiceCallback, in, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    in.recycle();
                }
            }
        }
    }
}
