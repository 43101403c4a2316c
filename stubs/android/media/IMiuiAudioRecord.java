/*
 * Stand-in for the phone OS's hidden loop-back audio record binder (android.media.IMiuiAudioRecord),
 * which android-all lacks; in-process only: asInterface answers only a local implementation.
 */
package android.media;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMiuiAudioRecord extends IInterface {
    Bundle getMetaData() throws RemoteException;

    boolean start(long timeUs) throws RemoteException;

    void stop() throws RemoteException;

    Bundle fillBuffer(int flag, int size) throws RemoteException;

    abstract class Stub extends Binder implements IMiuiAudioRecord {
        private static final String DESCRIPTOR = "android.media.IMiuiAudioRecord";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMiuiAudioRecord asInterface(IBinder obj) {
            return obj == null ? null : (IMiuiAudioRecord) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
