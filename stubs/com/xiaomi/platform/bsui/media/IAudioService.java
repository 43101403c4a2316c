/*
 * Stand-in for the phone maker's audio service binder (loop-back capture of the game's sound);
 * in-process only: asInterface answers only a local implementation.
 */
package com.xiaomi.platform.bsui.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IAudioService extends IInterface {
    IBinder createAudioRecordForLoopback() throws RemoteException;

    IBinder createAudioRecordForLoopbackWithClient(ParcelFileDescriptor fd, int size, IBinder token)
            throws RemoteException;

    abstract class Stub extends Binder implements IAudioService {
        private static final String DESCRIPTOR = "com.xiaomi.platform.bsui.media.IAudioService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAudioService asInterface(IBinder obj) {
            return obj == null ? null : (IAudioService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
