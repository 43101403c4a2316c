/*
 * Stand-in for the game-info app's binder interface (hand-written AIDL, in-process only: the
 * real transaction codes are unknown, so asInterface accepts only a local binder).
 */
package com.xiaomi.joyose.gameInfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IGameInfoInterface extends IInterface {

    void registerCallback(IGameInfoCallback callback) throws RemoteException;

    void unRegisterCallback(IGameInfoCallback callback) throws RemoteException;

    int getVersion() throws RemoteException;

    String getCurrentScenceInfo() throws RemoteException;

    String getGameStatus(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IGameInfoInterface {
        private static final String DESCRIPTOR = "com.xiaomi.joyose.gameInfo.IGameInfoInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGameInfoInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IGameInfoInterface ? (IGameInfoInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
