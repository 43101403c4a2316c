package com.xiaomi.migameservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The game center's binder to MiTimeControl: AI and manual recording sessions, clip saving and
 * the callback listeners.
 */
public interface IGameCenterInterface extends IInterface {
    boolean registerGameServiceListener(int mask, IGameServiceCallback callback) throws RemoteException;

    boolean unregisterGameServiceListener(IGameServiceCallback callback) throws RemoteException;

    void AIStart(String packageName) throws RemoteException;

    void AIEnd() throws RemoteException;

    void manualStart(String packageName) throws RemoteException;

    void manualEnd() throws RemoteException;

    void manualStartSave(String packageName) throws RemoteException;

    void manualStopSave() throws RemoteException;

    boolean setManualRecordTime(int time) throws RemoteException;

    boolean isRecording() throws RemoteException;

    void checkPermission() throws RemoteException;

    abstract class Stub extends Binder implements IGameCenterInterface {
        private static final String DESCRIPTOR = "com.xiaomi.migameservice.IGameCenterInterface";
        static final int TRANSACTION_registerGameServiceListener = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterGameServiceListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_AIStart = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_AIEnd = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_manualStart = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_manualEnd = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_manualStartSave = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_manualStopSave = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setManualRecordTime = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_isRecording = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_checkPermission = IBinder.FIRST_CALL_TRANSACTION + 10;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGameCenterInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface instanceof IGameCenterInterface) {
                return (IGameCenterInterface) localInterface;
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
                case TRANSACTION_registerGameServiceListener: {
                    data.enforceInterface(DESCRIPTOR);
                    int mask = data.readInt();
                    IGameServiceCallback callback = IGameServiceCallback.Stub.asInterface(data.readStrongBinder());
                    boolean result = registerGameServiceListener(mask, callback);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unregisterGameServiceListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IGameServiceCallback callback = IGameServiceCallback.Stub.asInterface(data.readStrongBinder());
                    boolean result = unregisterGameServiceListener(callback);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_AIStart: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    AIStart(packageName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_AIEnd: {
                    data.enforceInterface(DESCRIPTOR);
                    AIEnd();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_manualStart: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    manualStart(packageName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_manualEnd: {
                    data.enforceInterface(DESCRIPTOR);
                    manualEnd();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_manualStartSave: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    manualStartSave(packageName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_manualStopSave: {
                    data.enforceInterface(DESCRIPTOR);
                    manualStopSave();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setManualRecordTime: {
                    data.enforceInterface(DESCRIPTOR);
                    int time = data.readInt();
                    boolean result = setManualRecordTime(time);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isRecording: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isRecording();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_checkPermission: {
                    data.enforceInterface(DESCRIPTOR);
                    checkPermission();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IGameCenterInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean registerGameServiceListener(int mask, IGameServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(mask);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerGameServiceListener, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean unregisterGameServiceListener(IGameServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterGameServiceListener, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void AIStart(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(TRANSACTION_AIStart, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void AIEnd() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_AIEnd, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void manualStart(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(TRANSACTION_manualStart, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void manualEnd() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_manualEnd, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void manualStartSave(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(TRANSACTION_manualStartSave, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void manualStopSave() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_manualStopSave, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setManualRecordTime(int time) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(time);
                    mRemote.transact(TRANSACTION_setManualRecordTime, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isRecording() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isRecording, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void checkPermission() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_checkPermission, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
