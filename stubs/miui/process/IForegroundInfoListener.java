/*
 * Stand-in for the phone OS's hidden binder interface miui.process.IForegroundInfoListener,
 * through which the process manager reports foreground app changes (in-process only).
 */
package miui.process;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IForegroundInfoListener extends IInterface {
    void onForegroundInfoChanged(ForegroundInfo foregroundInfo) throws RemoteException;

    abstract class Stub extends Binder implements IForegroundInfoListener {
        private static final String DESCRIPTOR = "miui.process.IForegroundInfoListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
