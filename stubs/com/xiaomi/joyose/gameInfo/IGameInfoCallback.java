/*
 * Stand-in for the game-info app's callback binder interface (hand-written AIDL, in-process only).
 */
package com.xiaomi.joyose.gameInfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IGameInfoCallback extends IInterface {

    void onGameScenceUpdate(String info) throws RemoteException;

    void onGameInfoUpdateOriginal(String info) throws RemoteException;

    void notifyPackageChange(String packageName, boolean inGame) throws RemoteException;

    abstract class Stub extends Binder implements IGameInfoCallback {
        private static final String DESCRIPTOR = "com.xiaomi.joyose.gameInfo.IGameInfoCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
