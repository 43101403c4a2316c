/*
 * Stand-in for the phone's small-window (freeform) manager. This machine shows no small windows,
 * so the list is empty unless the run opens one through setFreeFormStack, which also tells every
 * registered callback, as the system does.
 */
package miui.app;

import android.app.ActivityOptions;
import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class MiuiFreeFormManager {

    public static class MiuiFreeFormStackInfo {
        public String packageName;
        public boolean inPinMode;
    }

    private static final List<IFreeformCallback> sCallbacks = new ArrayList<>();
    private static final List<MiuiFreeFormStackInfo> sStacks = new ArrayList<>();

    public static void registerFreeformCallback(IFreeformCallback callback) {
        synchronized (sCallbacks) {
            if (!sCallbacks.contains(callback)) {
                sCallbacks.add(callback);
            }
        }
    }

    public static void unregisterFreeformCallback(IFreeformCallback callback) {
        synchronized (sCallbacks) {
            sCallbacks.remove(callback);
        }
    }

    public static List<MiuiFreeFormStackInfo> getAllFreeFormStackInfosOnDisplay(int displayId) {
        synchronized (sStacks) {
            return new ArrayList<>(sStacks);
        }
    }

    public static ActivityOptions getActivityOptions(Context context, String packageName, boolean b1, boolean b2) {
        return ActivityOptions.makeBasic();
    }

    /**
     * Opens (stack non-null) or closes all small windows and sends the action to the callbacks.
     */
    public static void setFreeFormStack(int action, MiuiFreeFormStackInfo stack) throws RemoteException {
        synchronized (sStacks) {
            sStacks.clear();
            if (stack != null) {
                sStacks.add(stack);
            }
        }
        List<IFreeformCallback> callbacks;
        synchronized (sCallbacks) {
            callbacks = new ArrayList<>(sCallbacks);
        }
        for (IFreeformCallback callback : callbacks) {
            callback.dispatchFreeFormStackModeChanged(action, stack);
        }
    }
}
