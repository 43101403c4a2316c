/*
 * A bound service that hosts one GameAiEngin and exposes it to other processes through an
 * IGameAiInterface stub. onCreate starts cloud config refreshes and reads the package data. It
 * creates the engine and the foreground notification only when that data exists, is enabled and
 * lists at least one supported app. On every other path the engine stays null and binder calls
 * return false. mGameAiEngin is read and written under a lock on the service instance, shared by
 * onCreate, both binder methods and onDestroy. onDestroy stops the engine, clears the
 * notification, ends the lifecycle and then kills its own process.
 */
package com.xiaomi.venus.gameailib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.xiaomi.venus.gameaibaselib.ErrorImageReportManager;
import com.xiaomi.venus.gameaibaselib.bean.GameAiPackageData;
import com.xiaomi.venus.gameaibaselib.config.AiConfigManager;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.PackageUtils;

public class GameAiRunningService extends Service implements LifecycleOwner {
    private static final String TAG = "GameAiRunningService";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * Used both as the notification id and, through String.valueOf, as the channel id.
     */
    private static final int NOTIFY_ID = 20240617;
    private NotificationManager mNotifyManager;
    /**
     * False until the first changeNotification call. That call creates the channel and calls
     * startForeground; later calls only update the notification.
     */
    private boolean hasNotify;
    /**
     * Volatile and also guarded by synchronized(this), because binder threads read it while the
     * main thread creates and clears it.
     */
    private volatile GameAiEngin mGameAiEngin;
    private final GameAiInterface mGameAiInterface = new GameAiInterface();
    private GameAiPackageData mGameAiPackageData;


    @Override
    public void onCreate() {
        super.onCreate();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);

        // 错误上报逻辑初始化
        ErrorImageReportManager.getInstance().releaseTask(GameAiRunningService.this);
        // 更新云端控制和相关设置
        AiConfigManager.getInstance().asyncCloudConfigUpdate(GameAiRunningService.this, null);
        AiSettingsManager.getInstance().asyncCloudConfigUpdate(GameAiRunningService.this, null);

        // If any of the checks below returns early, mNotifyManager also stays null, and the try
        // block in cleanNotification absorbs the resulting failure at destroy time.
        mGameAiPackageData = PackageUtils.getGameAiPackageData(this);
        if (mGameAiPackageData == null) {
            LogUtils.d(TAG, "mGameAiPackageData is null");
            return;
        }
        if (!mGameAiPackageData.isVenusGameAiEnable()) {
            LogUtils.d(TAG, "venusGameAiEnable is false");
            return;
        }
        if (mGameAiPackageData.getVenusGameAiSupportApps().isEmpty()) {
            LogUtils.d(TAG, "venusGameAiSupportApps is empty");
            return;
        }

        LogUtils.d(TAG, "VenusGameAi服务启动");
        mNotifyManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        changeNotification("游戏AI准备中...");
        // The engine is built while the lock is held, so a binder call that arrives meanwhile
        // waits and then sees the finished engine, never a partial one.
        synchronized (this) {
            mGameAiEngin = new GameAiEngin(this, mGameAiPackageData);
        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        // 绑定服务
        return mGameAiInterface;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Venus服务解绑
        return super.onUnbind(intent);
    }


    /**
     * Both methods forward only the package name to changeForegroundAppByJoyose. isCold is only
     * logged.
     */
    private class GameAiInterface extends IGameAiInterface.Stub {

        @Override
        public boolean changeForegroundApp(String packageName) throws RemoteException {
            LogUtils.d(TAG, "changeForegroundApp packageName=" + packageName);
            try {
                // The lock is held briefly, because the engine posts the actual switch to the main
                // thread instead of doing it on this binder thread.
                synchronized (GameAiRunningService.this) {
                    if (mGameAiEngin != null) {
                        return mGameAiEngin.changeForegroundAppByJoyose(packageName);
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "changeForegroundApp error=" + e.toString());

            }
            return false;
        }

        @Override
        public boolean changeForegroundAppWithState(String packageName, boolean isCold) throws RemoteException {
            LogUtils.d(TAG, "changeForegroundAppWithState packageName=" + packageName + "  isCold=" + isCold);
            try {
                synchronized (GameAiRunningService.this) {
                    if (mGameAiEngin != null) {
                        return mGameAiEngin.changeForegroundAppByJoyose(packageName);
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "changeForegroundAppWithState error=" + e.toString());
            }
            return false;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "VenusGameAi服务关闭");
        // Pending main-thread work is dropped before the engine is stopped, so no queued task runs
        // against a released engine.
        mainHandler.removeCallbacksAndMessages(null);
        synchronized (this) {
            if (mGameAiEngin != null) {
                mGameAiEngin.stopEngin();
                // Nulling the engine makes binder calls that arrive after this point return false.
                mGameAiEngin = null;
            }
        }
        cleanNotification();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // The process ends here, so nothing after this line runs. The cleanup above must therefore
        // happen before it.
        android.os.Process.killProcess(android.os.Process.myPid());

    }


    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * The channel uses low importance with the badge disabled. The builder's content text is the
     * only part that changes between updates.
     */
    private void changeNotification(String content) {
        if (!hasNotify) {
            NotificationChannel mChannel = new NotificationChannel(String.valueOf(NOTIFY_ID),
                    getString(R.string.venus_gameai_name), NotificationManager.IMPORTANCE_LOW);
            mChannel.setShowBadge(false);
            mNotifyManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, String.valueOf(NOTIFY_ID))
                .setContentTitle(getString(R.string.venus_gameai_name))
                .setContentText(content).setAutoCancel(true);
        if (!hasNotify) {
            startForeground(NOTIFY_ID, builder.build(), 1);
        } else {
            // 更新
            mNotifyManager.notify(NOTIFY_ID, builder.build());
        }
        hasNotify = true;
    }

    /**
     * A failure to cancel is ignored. Resetting hasNotify means a later changeNotification would
     * create the channel again and call startForeground again.
     */
    private void cleanNotification() {
        try {
            mNotifyManager.cancel(NOTIFY_ID);
        } catch (Exception e) {
        }
        hasNotify = false;
    }

    /**
     * Same pattern as the engine's helper: it runs inline on the main thread and otherwise posts
     * to mainHandler.
     */
    private void runOnUI(Runnable run) {
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }


    /**
     * When the platform reports a timeout, the service asks to stop itself through stopSelf
     * instead of handling it in any other way.
     */
    @Override
    public void onTimeout(int startId) {
        super.onTimeout(startId);
        stopSelf();
    }
}
