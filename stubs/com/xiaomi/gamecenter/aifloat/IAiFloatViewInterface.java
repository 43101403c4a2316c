/*
 * Stand-in for the game center app's web-float binder interface (hand-written AIDL, in-process
 * only: asInterface accepts only a local binder).
 */
package com.xiaomi.gamecenter.aifloat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAiFloatViewInterface extends IInterface {

    void showWebFloat(String packageName, String url) throws RemoteException;

    void executeJs(String packageName, String js) throws RemoteException;

    void dismissWebFloat(String packageName) throws RemoteException;

    void dismiss(String packageName) throws RemoteException;

    void dismissAll() throws RemoteException;

    abstract class Stub extends Binder implements IAiFloatViewInterface {
        private static final String DESCRIPTOR = "com.xiaomi.gamecenter.aifloat.IAiFloatViewInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAiFloatViewInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAiFloatViewInterface ? (IAiFloatViewInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
