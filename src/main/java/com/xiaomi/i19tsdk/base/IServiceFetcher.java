package com.xiaomi.i19tsdk.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder that hands out the app's named services to the client SDK.
 */
public interface IServiceFetcher extends IInterface {
    IBinder getService(String serviceName) throws RemoteException;

    void addService(String serviceName, IBinder service) throws RemoteException;

    void removeService(String serviceName) throws RemoteException;

    abstract class Stub extends Binder implements IServiceFetcher {
        private static final String DESCRIPTOR = "com.xiaomi.i19tsdk.base.IServiceFetcher";
        static final int TRANSACTION_getService = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_addService = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_removeService = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IServiceFetcher asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface instanceof IServiceFetcher) {
                return (IServiceFetcher) localInterface;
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
                case TRANSACTION_getService: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder result = getService(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(result);
                    return true;
                }
                case TRANSACTION_addService: {
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    addService(name, data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeService: {
                    data.enforceInterface(DESCRIPTOR);
                    removeService(data.readString());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IServiceFetcher {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public IBinder getService(String serviceName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    mRemote.transact(TRANSACTION_getService, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addService(String serviceName, IBinder service) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    data.writeStrongBinder(service);
                    mRemote.transact(TRANSACTION_addService, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeService(String serviceName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    mRemote.transact(TRANSACTION_removeService, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
