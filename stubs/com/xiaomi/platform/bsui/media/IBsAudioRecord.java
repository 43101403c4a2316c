/*
 * Stand-in for the phone maker's loop-back audio record binder; in-process only: asInterface
 * answers only a local implementation.
 */
package com.xiaomi.platform.bsui.media;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IBsAudioRecord extends IInterface {
    Bundle getMetaData() throws RemoteException;

    boolean start(IBinder watcher, ParcelFileDescriptor fd, int size, long timeUs) throws RemoteException;

    void stop(IBinder watcher) throws RemoteException;

    Bundle fillBuffer(IBinder watcher, int size) throws RemoteException;

    abstract class Stub extends Binder implements IBsAudioRecord {
        private static final String DESCRIPTOR = "com.xiaomi.platform.bsui.media.IBsAudioRecord";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBsAudioRecord asInterface(IBinder obj) {
            return obj == null ? null : (IBsAudioRecord) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
