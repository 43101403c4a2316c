/*
 * Stand-in for the phone OS's hidden miui.process.ProcessManager, reached by reflection: it keeps
 * the foreground listeners and tells them when the foreground app changes. On the phone the system
 * reports those changes; here the run does, through setForeground.
 */
package miui.process;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class ProcessManager {
    private static final List<IForegroundInfoListener> sListeners = new ArrayList<>();
    private static final ForegroundInfo sForegroundInfo = new ForegroundInfo();

    public static synchronized void registerForegroundInfoListener(IForegroundInfoListener listener) {
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void unregisterForegroundInfoListener(IForegroundInfoListener listener) {
        sListeners.remove(listener);
    }

    public static synchronized ForegroundInfo getForegroundInfo() {
        ForegroundInfo info = new ForegroundInfo();
        info.mForegroundPackageName = sForegroundInfo.mForegroundPackageName;
        info.mLastForegroundPackageName = sForegroundInfo.mLastForegroundPackageName;
        return info;
    }

    public static void setForeground(String packageName) throws RemoteException {
        List<IForegroundInfoListener> listeners;
        ForegroundInfo info;
        synchronized (ProcessManager.class) {
            sForegroundInfo.mLastForegroundPackageName = sForegroundInfo.mForegroundPackageName;
            sForegroundInfo.mForegroundPackageName = packageName;
            info = getForegroundInfo();
            listeners = new ArrayList<>(sListeners);
        }
        for (IForegroundInfoListener listener : listeners) {
            listener.onForegroundInfoChanged(info);
        }
    }
}
