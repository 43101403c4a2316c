/*
 * Binder interface with one call that sends a Bundle and gets a Bundle back, in the layout AIDL
 * generates. Stub is the receiving side: onTransact unpacks the request, calls the subclass's
 * recoginze and writes the result into the reply. Proxy is the calling side over a remote IBinder,
 * and asInterface chooses between the two. Default answers every call with null, and a single
 * default implementation can be registered as a fallback for the proxy.
 */
package com.xiaomi.i19tsdk.base;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRegionRecognizer extends IInterface {
    Bundle recoginze(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IRegionRecognizer {
        private static final String DESCRIPTOR = "com.xiaomi.i19tsdk.base.IRegionRecognizer";
        static final int TRANSACTION_recoginze = 1;

        /**
         * attachInterface registers this object under the descriptor, which lets asInterface find
         * it through queryLocalInterface in the same process.
         */
        public Stub() {
            this.attachInterface(this, "com.xiaomi.i19tsdk.base.IRegionRecognizer");
        }

        /**
         * Returns null for a null binder. For a local binder it returns the object itself, so
         * calls skip parceling; otherwise it returns a new Proxy wrapping the binder.
         */
        public static IRegionRecognizer asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.xiaomi.i19tsdk.base.IRegionRecognizer");
                return (IRegionRecognizer)(localInterface != null && localInterface instanceof IRegionRecognizer ? (IRegionRecognizer)localInterface : new Proxy(binder));
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int streamId) throws RemoteException {
            switch(code) {
                case 1:
                    data.enforceInterface("com.xiaomi.i19tsdk.base.IRegionRecognizer");
                    Bundle _arg0;
                    // A leading int flags whether a Bundle follows: 0 means null, and any other
                    // value means a Bundle is read next. This must match the order in which Proxy
                    // writes.
                    if (0 != data.readInt()) {
                        _arg0 = (Bundle) Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    Bundle _result = this.recoginze(_arg0);
                    // The no-exception marker is written first because Proxy calls readException
                    // before it reads the flag and the Bundle.
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                // For this code the stub answers with its descriptor string and does not call
                // recoginze; unknown codes go to Binder's default handling.
                case 1598968902:
                    reply.writeString("com.xiaomi.i19tsdk.base.IRegionRecognizer");
                    return true;
                default:
                    return super.onTransact(code, data, reply, streamId);
            }
        }

        /**
         * Once an implementation is set, any further call throws IllegalStateException, even with
         * null. Before that, null is refused by returning false.
         */
        public static boolean setDefaultImpl(IRegionRecognizer impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IRegionRecognizer getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IRegionRecognizer {
            public static IRegionRecognizer sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.xiaomi.i19tsdk.base.IRegionRecognizer";
            }

            public Bundle recoginze(Bundle packageInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.xiaomi.i19tsdk.base.IRegionRecognizer");
                    if (packageInfo != null) {
                        _data.writeInt(1);
                        packageInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // transact returns false when the remote side did not handle the code. Only in
                    // that case, and only if a default implementation is registered, the call is
                    // answered locally with the same Bundle.
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().recoginze(packageInfo);
                    } else {
                        _reply.readException();
                        Bundle _result;
                        if (0 != _reply.readInt()) {
                            _result = (Bundle)Bundle.CREATOR.createFromParcel(_reply);
                        } else {
                            _result = null;
                        }

                        return _result;
                    }
                } finally {
                    // Both parcels are recycled on every path, including the early return to the
                    // default implementation and any thrown exception.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    class Default implements IRegionRecognizer {
        public IBinder asBinder() {
            return null;
        }

        public Bundle recoginze(Bundle data) throws RemoteException {
            return null;
        }
    }
}
