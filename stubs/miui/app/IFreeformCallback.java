/*
 * Stand-in for the phone's small-window (freeform) callback binder interface.
 */
package miui.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFreeformCallback extends IInterface {

    void dispatchFreeFormStackModeChanged(int action, MiuiFreeFormManager.MiuiFreeFormStackInfo info) throws RemoteException;

    abstract class Stub extends Binder implements IFreeformCallback {
        private static final String DESCRIPTOR = "miui.app.IFreeformCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
