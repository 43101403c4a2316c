/*
 * Runs a bound service through which a registered client switches two recording modes held by
 * services in PACKAGE: AI mode starts and stops KeepService, and manual mode sends numbered
 * commands to RecorderService. Binder calls that change a mode are posted to MiTimeHandler, so
 * starts and stops run one at a time, and two static flags turn repeated starts or stops into log
 * lines. Foreground updates from ForegroundPackageMonitor stop AI mode when a supported game
 * leaves the foreground. Permission results are broadcast to registered callbacks, and destroying
 * the service stops any running mode and ends the process.
 */
package com.xiaomi.migameservice;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.xiaomi.migameservice.foregroundmonitor.ForegroundPackageMonitor;
import com.xiaomi.migameservice.foregroundmonitor.PackageObserver;
import com.xiaomi.migameservice.utils.MLog;
import com.xiaomi.migameservice.utils.ProcessUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import miui.process.ForegroundInfo;

public class MiTimeControl extends Service implements PackageObserver {

    private static final String TAG = MiTimeControl.class.getSimpleName();

    public static final String PACKAGE = "com.xiaomi.migameservice";
    /**
     * CLASS and KEEP_SERVICE_CLASS_NAME hold the same class name: the first addresses the start
     * and stop intents, the second is matched against running services after a stop.
     */
    public static final String CLASS = "com.xiaomi.migameservice.service.KeepService";
    public static final String ACTION = "com.xiaomi.migameservice.KeepService";
    private static final String KEEP_SERVICE_CLASS_NAME = "com.xiaomi.migameservice.service.KeepService";
    /**
     * Message codes switched on in MiTimeHandler.handleMessage; each must stay distinct.
     */
    private static final int MSG_START_MANUAL = 0;
    private static final int MSG_STOP_SERVICE = 1;
    private static final int MSG_STOP_MANUAL = 2;
    private static final int MSG_START_KEEP_SERVICE = 3;
    private static final int MSG_FORCE_STOP_SERVICE = 4;
    public static final String KEY_BEFORE = "before";
    public static final String KEY_AFTER = "after";
    /**
     * cmd values for gameCompleteCallback; this class itself sends only the two permission codes.
     */
    public static final int CMD_GAME_COMPLETE_NORMAL = 0;
    public static final int CMD_GAME_COMPLETE_ABNORMAL = 1;
    public static final int CMD_PERMISSION_GRANTED = 2;
    public static final int CMD_PERMISSION_DENIED = 3;
    private static final String RECORDER_SERVICE = "com.xiaomi.recorder.RecorderService";
    private static final String KEEP_SERVICE = "com.xiaomi.migameservice.service.KeepService";

    private final ArrayList<String> mExceptPackageList = new ArrayList<>();
    private static final ArrayList<String> mSupportGameList = new ArrayList<>();

    private static String mForegroundPackageName;

    /**
     * registerGameServiceListener accepts only this exact mask; any other value returns false
     * without registering.
     */
    private static final int GAME_CENTER_REGISTER_MASK = 546542;
    /**
     * Static, so callbacks registered through any binder call share one list; RemoteCallbackList
     * also drops a callback once its hosting process dies.
     */
    private static final RemoteCallbackList<IGameServiceCallback> sGameServiceCallbackRemoteCallbackList =
            new RemoteCallbackList<>();
    /**
     * Static and assigned in onCreate; every binder method that posts messages relies on it, which
     * holds because binding happens only after onCreate.
     */
    private static MiTimeHandler mMiTimeHandler;
    // 记录开启挂关前时间
    private static long mFormerTimeMs;

    // 用于标记是否已开启A程序和M程序
    private static boolean sAIRunning = false;
    /**
     * With sAIRunning, this flag makes starts and stops idempotent: a start while the flag is
     * true, or a stop while it is false, only logs. Both are static, so they outlive a service
     * instance until the process exits.
     */
    private static boolean sManualRunning = false;

    private final IGameCenterInterface.Stub mBinder = new IGameCenterInterface.Stub() {
        @Override
        public boolean registerGameServiceListener(int mask, IGameServiceCallback callback) throws RemoteException {
            MLog.d(TAG, "remote register callback: " + mask);
            // A null callback or a wrong mask is refused; register itself returns false if the
            // callback's process has already died.
            if (mask == GAME_CENTER_REGISTER_MASK && sGameServiceCallbackRemoteCallbackList != null && callback != null) {
                return sGameServiceCallbackRemoteCallbackList.register(callback);
            }
            return false;
        }

        @Override
        public boolean unregisterGameServiceListener(IGameServiceCallback callback) throws RemoteException {
            MLog.d(TAG, "remote unregister callback");
            if (sGameServiceCallbackRemoteCallbackList != null && callback != null) {
                return sGameServiceCallbackRemoteCallbackList.unregister(callback);
            }
            return false;
        }

        @Override
        public void AIStart(String packageName) throws RemoteException {
            MLog.d(TAG, "remote AIStart: " + packageName);
            // Mode switches are queued rather than run on the binder thread, so they execute one
            // at a time in arrival order together with foreground-triggered stops; the call
            // returns before the switch happens.
            mMiTimeHandler.sendMessage(mMiTimeHandler.obtainMessage(MSG_START_KEEP_SERVICE,
                    packageName));
        }

        @Override
        public void AIEnd() throws RemoteException {
            MLog.d(TAG, "remote AIEnd");
            mMiTimeHandler.sendEmptyMessage(MSG_STOP_SERVICE);
        }

        @Override
        public void manualStart(String packageName) throws RemoteException {
            MLog.d(TAG, "remote manualStart: " + packageName);
            mMiTimeHandler.sendMessage(mMiTimeHandler.obtainMessage(MSG_START_MANUAL,
                    packageName));
        }

        @Override
        public void manualEnd() throws RemoteException {
            MLog.d(TAG, "remote manualEnd");
            mMiTimeHandler.sendEmptyMessage(MSG_STOP_MANUAL);
        }

        @Override
        public void manualStartSave(String packageName) throws RemoteException {
            MLog.d(TAG, "remote manualstartsave");
            // Unlike the mode switches, save start and stop run directly on the binder thread and
            // leave both running flags unchanged.
            triggerSharkTimeStartRecord(packageName);
        }

        @Override
        public void manualStopSave() throws RemoteException {
            MLog.d(TAG, "remote manualstopsave");
            triggerSharkTimeStopRecord();
        }

        @Override
        public boolean setManualRecordTime(int time) throws RemoteException {
            MLog.d(TAG, "remote setManualRecordTime");
            // Stores time as the before value that the next manualStartSave reads; for example, 20
            // here makes that call send 20000 ms.
            return setFloatBallRecordTime(time);
        }

        @Override
        public boolean isRecording() throws RemoteException {
            MLog.d(TAG, "remote isRecording");
            // True whenever RecorderService is listed as running, whichever mode or command
            // started it.
            return isServiceRunning(MiTimeControl.this, RECORDER_SERVICE);
        }

        @Override
        public void checkPermission() throws RemoteException {
            MLog.d(TAG, "remote checkPermission");
            checkPermisson(MiTimeControl.this);
        }
    };

    public static boolean isManualRunning() {
        return sManualRunning;
    }

    @Override
    public void onCreate() {
        MLog.d(TAG, "onCreate");
        super.onCreate();

        // Handler() binds to the looper of the thread running onCreate, the main thread for a
        // service, so all queued mode switches run there.
        mMiTimeHandler = new MiTimeHandler(this);

        // support game list
        mSupportGameList.add("com.tencent.tmgp.sgame");
        mSupportGameList.add("com.tencent.tmgp.pubgmhd");

        // packages ignored in foreground updates
        mExceptPackageList.add("com.lbe.security.miui");
        // When one of these becomes the foreground app, updateForegroundPackage returns before it
        // can react to a game leaving.
        mExceptPackageList.add("com.xiaomi.misubscreenui");

        // From here on, the monitor calls updateForegroundPackage with each foreground change.
        ForegroundPackageMonitor.getInstance(this).registerObserver(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        MLog.d(TAG, "onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        MLog.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        MLog.d(TAG, "onDestroy");
        super.onDestroy();
        // Running modes are stopped here because System.exit below ends the process, and with it
        // the flags that track them.
        if (sAIRunning) {
            MLog.d(TAG, "onDestroy ai end");
            stopMiTimeKeepService(this, false);
        }
        if (sManualRunning) {
            MLog.d(TAG, "onDestroy manual end");
            stopCustomerSharkTimeRecorder(this);
        }
        MLog.i(TAG, "mitime stop done!");
        // Ending the process also resets all static state (flags, game list, handler and callback
        // list), so the next onCreate starts fresh.
        System.exit(0);
    }

    @Override
    public void onRebind(Intent intent) {
        MLog.d(TAG, "onRebind");
        super.onRebind(intent);
    }

    public static void startMiTimeKeepService(Context context, String packageName){
        MLog.d(TAG, "aistart： " + packageName);
        // The flag is set before the intent is built, so a second AIStart queued behind this one
        // only logs.
        if (!sAIRunning) {
            sAIRunning = true;
            Intent intent = new Intent();
            intent.setAction(ACTION);
            intent.setComponent(new ComponentName(PACKAGE, CLASS));
            intent.putExtra("i19t_enable_mask", 0x02);
            String tag = "";
            // The sgame package maps to "kpl", pubgmhd to "pubg" and anything else to an empty
            // tag; a null packageName throws NullPointerException in this switch.
            switch (packageName) {
                case "com.tencent.tmgp.sgame":
                    tag = "kpl";
                    break;
                case "com.tencent.tmgp.pubgmhd":
                    tag = "pubg";
                    break;
                default:
                    tag = "";
            }
            intent.putExtra("i19t_game_tag", tag);
            intent.putExtra("i19t_game_package_name", packageName);
            MLog.d(TAG, "true aistart： " + packageName);
            context.startService(intent);
        } else {
            MLog.d(TAG, "a is already running!");
        }
    }

    private static void stopMiTimeKeepService(Context context, boolean forceDestroy){
        MLog.d(TAG, "aiend");
        // Clears the flag before stopping; the isServiceRunning result that follows is only
        // logged, not acted on.
        if (sAIRunning) {
            sAIRunning = false;
            Intent intent = new Intent();
            intent.setAction(ACTION);
            intent.setComponent(new ComponentName(PACKAGE, CLASS));
            MLog.d(TAG, "true aiend");
            MLog.d(TAG, "stopService ret: " + context.stopService(intent));
            MLog.d(TAG, "isServiceRunning: " + isServiceRunning(context, KEEP_SERVICE_CLASS_NAME));
        } else {
            MLog.d(TAG, "a is already stopped!");
        }
    }

    public static boolean isServiceRunning(Context mContext,
                                           String className) {
        // Looks for an exact class-name match among running services: the first match returns
        // true, and no match or an empty list returns false. On recent Android versions this list
        // covers only the caller's own services.
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am
                .getRunningServices(Integer.MAX_VALUE);
        MLog.d(TAG, "services size: " + services.size());
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(className)) {
                MLog.d(TAG, "running service: " + info.service.getClassName());
                return true;
            }
        }
        return false;
    }

    private static void startCustomerSharkTimeRecorder(Context context, String packageName) {
        // Manual mode starts only when it is not already on and only for a package in
        // mSupportGameList; otherwise it just logs and the flag stays false.
        if (!sManualRunning) {
            if (mSupportGameList.contains(packageName)) {
                sManualRunning = true;
                Intent intent = generateI19tRecorderServiceIntent();
                // Command 10 carries record_max_former from mFormerTimeMs: 0 until a
                // manualStartSave has run in this process, and 15000 after one with the default
                // before of 15.
                intent.putExtra("command", 10);
                intent.putExtra("package_name", packageName);
                intent.putExtra("record_max_former", mFormerTimeMs);
                intent.putExtra("record_max_interval", 0L);
                MLog.d(TAG, "true manualstart: " + packageName);
                context.startService(intent);
            } else {
                MLog.w(TAG, "manual record do not support package: " + packageName);
            }
        } else {
            MLog.d(TAG, "m is already running!");
        }
    }

    private static void stopCustomerSharkTimeRecorder(Context context) {
        if (sManualRunning) {
            sManualRunning = false;
            MLog.d(TAG, "true manualend");
            Intent intent = generateI19tRecorderServiceIntent();
            // The recorder service is stopped only when AI mode is off; while AI runs, only the
            // flag is cleared.
            if (!sAIRunning) {
                context.stopService(intent);
            }
        } else {
            MLog.d(TAG, "m is already stopped!");
        }
    }

    static class MiTimeHandler extends Handler {

        private static final String LOG = "MiTimeHandler";
        /**
         * Held weakly so queued messages do not keep a destroyed service reachable.
         */
        private final WeakReference<MiTimeControl> miTimeControlWeakReference;

        public MiTimeHandler(MiTimeControl miTimeControl) {
            miTimeControlWeakReference = new WeakReference<>(miTimeControl);
        }

        @Override
        public void handleMessage(Message msg) {
            MiTimeControl miTimeControl = miTimeControlWeakReference.get();
            switch (msg.what) {
                case MSG_START_MANUAL: // 开启手动录制
                    MLog.d(LOG, "MSG_START_MANUAL");
                    startCustomerSharkTimeRecorder(miTimeControl, (String) msg.obj);
                    break;
                case MSG_STOP_SERVICE: // 退出助手
                    MLog.d(LOG, "MSG_STOP_SERVICE");
                    stopMiTimeKeepService(miTimeControl, false);
                    break;
                case MSG_STOP_MANUAL: // 退出手动挂加
                    MLog.d(LOG, "MSG_STOP_MANUAL");
                    stopCustomerSharkTimeRecorder(miTimeControl);
                    break;
                case MSG_START_KEEP_SERVICE: // 开启挂加
                    MLog.d(LOG, "MSG_START_KEEP_SERVICE");
                    startMiTimeKeepService(miTimeControl, (String) msg.obj);
                    break;
                // Sent by updateForegroundPackage; stops AI mode through the same path as
                // MSG_STOP_SERVICE and leaves manual mode running.
                case MSG_FORCE_STOP_SERVICE: // 游戏退到后台，退出助手
                    MLog.d(LOG, "MSG_FORCE_STOP_SERVICE");
                    stopMiTimeKeepService(miTimeControl, true);
                    break;
                default:
                    break;
            }
        }
    }

    private void triggerSharkTimeStartRecord(String packageName) {
        Intent intent = generateI19tRecorderServiceIntent();
        intent.putExtra("command", 11);
        // before and after are seconds from the sharkball preferences, defaulting to 15 and 0;
        // with the defaults the intent carries former 15000 ms and next 0 ms.
        int before = getSharedPreferences("sharkball", MODE_PRIVATE).getInt(KEY_BEFORE, 15);
        int after = getSharedPreferences("sharkball", MODE_PRIVATE).getInt(KEY_AFTER, 0);
        // Kept in the static field so a later manual start sends the same former window.
        mFormerTimeMs = before * 1000;
        long nextTimeMs = after * 1000;
        intent.putExtra("customer_sharktime_former", mFormerTimeMs);
        intent.putExtra("customer_sharktime_interval", 0L);
        intent.putExtra("customer_sharktime_next", nextTimeMs);
        intent.putExtra("package_name", packageName);
        startService(intent);
    }

    private void triggerSharkTimeStopRecord() {
        Intent intent = generateI19tRecorderServiceIntent();
        // Command 12 ends the save started by command 11; neither command changes a running flag.
        intent.putExtra("command", 12);
        startService(intent);
    }

    private static Intent generateI19tRecorderServiceIntent() {
        Intent intent = new Intent();
        ComponentName component = new ComponentName(PACKAGE, RECORDER_SERVICE);
        intent.setComponent(component);
        // Every recorder intent names its component explicitly, which startService and stopService
        // require for service intents on current Android versions.
        intent.setAction("android.black.ai.record_service");
        return intent;
    }

    private boolean setFloatBallRecordTime(int time) {
        boolean ret;
        SharedPreferences.Editor editor = getSharedPreferences("sharkball", MODE_PRIVATE).edit();
        editor.putInt(KEY_BEFORE, time);
        // commit writes synchronously, and its success flag becomes the binder result of
        // setManualRecordTime.
        ret = editor.commit();
        return ret;
    }

    public static void gameCompleteCallback(int cmd, String data) {
        MLog.d(TAG, "gameCompleteCallback, cmd: " + cmd + ", data: " + data);

        // beginBroadcast throws IllegalStateException if another broadcast on this list has not
        // finished, so calls to this method must not overlap; it is paired with finishBroadcast
        // below. A callback that throws RemoteException is logged and the loop moves on.
        int num = sGameServiceCallbackRemoteCallbackList.beginBroadcast();

        for (int i = 0; i < num; i++) {
            IGameServiceCallback callback = sGameServiceCallbackRemoteCallbackList.getBroadcastItem(i);
            if (callback == null) {
                continue;
            }
            try {
                callback.onGameServiceCallback(cmd, data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        sGameServiceCallbackRemoteCallbackList.finishBroadcast();
    }

    @Override
    public void updateForegroundPackage(ForegroundInfo foregroundInfo) {
        // 上一个前台应用
        MLog.d(TAG, "last foreground packagename: " + foregroundInfo.mLastForegroundPackageName);
        // 当前前台应用
        mForegroundPackageName = foregroundInfo.mForegroundPackageName;

        if (mExceptPackageList.contains(foregroundInfo.mForegroundPackageName)) {
            // 忽略以上包
            return;
        }


        // Example: the last foreground app is the sgame package and the new one is outside the
        // except list, so AI mode is force-stopped; if the new one is in the except list, the
        // method returned above and AI mode stays on.
        if (mSupportGameList.contains(foregroundInfo.mLastForegroundPackageName)) { // 游戏退到后台
            mMiTimeHandler.sendEmptyMessage(MSG_FORCE_STOP_SERVICE);
        }
    }

    public static void checkPermisson(Context context) {
        // A process running as the system UID is reported as granted at once, with no request.
        int uid = ProcessUtils.getUid(context, PACKAGE);
        MLog.d(TAG, "uid: " + uid);
        if (uid == Process.SYSTEM_UID) {
            gameCompleteCallback(CMD_PERMISSION_GRANTED, "");
            return;
        }
        String[] permissions;
        // API 34 and up requests only RECORD_AUDIO; older versions also request both
        // external-storage permissions.
        if (Build.VERSION.SDK_INT >= 34) {
            permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
            };
        }

        Permissions.Options options = new Permissions.Options()
                .setSettingsDialogTitle(context.getResources().getString(R.string.rationale_dialog_title))
                .setSettingsDialogMessage(context.getResources().getString(R.string.settings_dialog_message))
                .setSettingsText(context.getResources().getString(R.string.settings_text))
                .setCreateNewTask(true);

        // No rationale text is passed; the outcome reaches clients only through the broadcast, as
        // CMD_PERMISSION_GRANTED from onGranted or CMD_PERMISSION_DENIED from onDenied, never as
        // the return of checkPermission.
        Permissions.check(context/*context*/, permissions/*permission*/, null/*rationale*/, options, new PermissionHandler() {
            @Override
            public void onGranted() {
                StringBuilder stringBuilder = new StringBuilder();
                int index = 1;
                for (String permission : permissions) {
                    // Builds a log line such as "[1]android.permission.RECORD_AUDIO " for the
                    // single-permission case.
                    stringBuilder.append("[" + (index++) + "]").append(permission).append(" ");
                }
                MLog.d(getClass().getSimpleName(), "onGranted permisson size = [" + permissions.length + "] = " + stringBuilder.toString());
                gameCompleteCallback(CMD_PERMISSION_GRANTED, "");
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);
                gameCompleteCallback(CMD_PERMISSION_DENIED, "");
                MLog.i(TAG, "permission denied, stop service!");
            }
        });
    }
}
