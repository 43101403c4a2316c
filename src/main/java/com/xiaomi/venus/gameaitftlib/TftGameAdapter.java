/*
 * Entry point for this game's logic: it supplies the eight step controls that share the float
 * manager, and it gates the feature behind four readiness flags. requestSpPermission runs four
 * checks in a fixed order. The two package checks set their flags before returning, while the two
 * model checks set theirs only inside init listener callbacks. Each flag update is followed by
 * changeSpPermission(), and checkSpPermission() is true only when all four flags are true. stop()
 * clears the flags and releases both model singletons before the base class stops.
 */
package com.xiaomi.venus.gameaitftlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.CommonDataManager;
import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaibaselib.bean.GameCenterPackageData;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.PackageUtils;
import com.xiaomi.venus.gameaibasesolib.utils.BaseAiModelStaticControl;
import com.xiaomi.venus.gameaiocrsolib.AiOcrStaticControl;
import com.xiaomi.venus.gameaitftlib.bean.TftSpLimitData;
import com.xiaomi.venus.gameaitftlib.gamestepcontrol.TftAutoLevelStepControl;
import com.xiaomi.venus.gameaitftlib.gamestepcontrol.TftAutoPickStepControl;
import com.xiaomi.venus.gameaitftlib.gamestepcontrol.TftForgespromptStepControl;
import com.xiaomi.venus.gameaitftlib.gamestepcontrol.TftGuidanceStepControl;
import com.xiaomi.venus.gameaitftlib.gamestepcontrol.TftPickpromptStepControl;
import com.xiaomi.venus.gameaitftlib.gamestepcontrol.TftRunesRecommendStepControl;
import com.xiaomi.venus.gameaitftlib.gamestepcontrol.TftTotalPreStepControl;
import com.xiaomi.venus.gameaitftlib.gamestepcontrol.TftTotalStepControl;
import com.xiaomi.venus.gameaitftlib.utils.TftPackageUtils;
import com.xiaomi.venus.gameaitftsolib.TftAiModelStaticControl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本游戏类逻辑控制实现 实现逻辑层面的装载，业务实现等功能，是整个游戏的入口
 */
public class TftGameAdapter extends BaseGameAdapter<TftFloatManagerAdapter> {

    private static final String TAG = "TftGameAdapter";

    //分辨率检查集合
    private static final Set<String> supportScreenResolutions = new HashSet<>();

    /**
     * All four start false and are set back to false in stop(), so a fresh or stopped adapter
     * fails checkSpPermission until every check succeeds again.
     */
    private boolean hasJoyoseVersionPermission = false;
    private boolean hasGameCenterVersionPermission = false;
    private boolean hasLocalModelPermission = false;
    private boolean hasOcrModelPermission = false;

    //分辨率初始化
    static {
        // Entries are width*height strings compared exactly, so "1080*2400" would not match the
        // first entry.
        supportScreenResolutions.add("2400*1080");
        supportScreenResolutions.add("2772*1280");
        supportScreenResolutions.add("3008*1880");
    }

    public TftGameAdapter(Context context, String packageName, String gameId,
                          WindowManager mWindowManager, JoyoseEngin joyoseEngin,
                          TftFloatManagerAdapter tftFloatManagerAdapter) {
        super(context, packageName, gameId, mWindowManager, joyoseEngin, tftFloatManagerAdapter);
    }

    /**
     * Every step control receives the same context, package name, float manager and this adapter,
     * and they are appended in the order listed.
     */
    @Override
    public void initGameStepControl(List<BaseGameStepControl> outStepControlList) {
        outStepControlList.add(new TftTotalPreStepControl(getContext(), getPackageName(), mFloatManagerAdapter, this));
        outStepControlList.add(new TftTotalStepControl(getContext(), getPackageName(), mFloatManagerAdapter, this));
        outStepControlList.add(new TftAutoPickStepControl(getContext(), getPackageName(), mFloatManagerAdapter, this));
        outStepControlList.add(new TftForgespromptStepControl(getContext(), getPackageName(), mFloatManagerAdapter, this));
        outStepControlList.add(new TftPickpromptStepControl(getContext(), getPackageName(), mFloatManagerAdapter, this));
        outStepControlList.add(new TftRunesRecommendStepControl(getContext(), getPackageName(), mFloatManagerAdapter, this));
        outStepControlList.add(new TftAutoLevelStepControl(getContext(), getPackageName(), mFloatManagerAdapter, this));
        outStepControlList.add(new TftGuidanceStepControl(getContext(), getPackageName(), mFloatManagerAdapter, this));
    }

    @Override
    public void requestSpPermission() {
        //1.joyose
        requestJoyoseVersionPermission();
        //2. gameCenter
        requestGameCenterVersionPermission();
        //3.初始化本地模型
        requestLocalModelPermission();
        //4.初始化OCR模型
        requestOcrModelPermission();
    }

    @Override
    public boolean checkSpPermission() {
        // One false flag, such as an OCR init that has not yet called back, makes the result
        // false.
        return hasJoyoseVersionPermission && hasGameCenterVersionPermission && hasLocalModelPermission && hasOcrModelPermission;
    }

    private void requestJoyoseVersionPermission() {
        // Three outcomes: missing limit data or a missing installed package leaves the flag false;
        // otherwise the installed versionCode is judged by checkJoyoseVersionCode of the limit
        // data.
        TftSpLimitData spLimitData = TftPackageUtils.getTftSpLimitData(getContext());
        if (spLimitData == null) {
            LogUtils.e(TAG, "Joyose版本检查未通过:未获取TftSpLimitData");
            hasJoyoseVersionPermission = false;
        } else {
            PackageInfo packageInfo = PackageUtils.getPackageInfo(getContext(), "com.xiaomi.joyose");
            if (packageInfo == null) {
                LogUtils.e(TAG, "Joyose版本检查未通过:未安装Joyose");
                hasJoyoseVersionPermission = false;
            } else {
                hasJoyoseVersionPermission = spLimitData.checkJoyoseVersionCode(packageInfo.versionCode);

                if (hasJoyoseVersionPermission) {
                    LogUtils.d(TAG, "Joyose版本检查通过");
                } else {
                    LogUtils.e(TAG, "Joyose版本检查未通过:版本不符合最低要求");
                }
            }
        }
        // Reached on every path, failures included, so the permission state is refreshed whatever
        // the result.
        changeSpPermission();
    }

    private void requestGameCenterVersionPermission() {
        GameCenterPackageData packageData = PackageUtils.getGameCenterPackageData(getContext());
        if (packageData == null) {
            LogUtils.e(TAG, "游戏中心版本检查未通过:未安装");
            hasGameCenterVersionPermission = false;
        } else {
            // An installed package still fails unless isAiSupport() returns true.
            hasGameCenterVersionPermission = packageData.isAiSupport();
            if (hasGameCenterVersionPermission) {
                LogUtils.d(TAG, "游戏中心版本检查通过");
            } else {
                LogUtils.e(TAG, "游戏中心版本检查未通过:版本不符合最低要求");
            }
        }
        changeSpPermission();
    }

    private void requestLocalModelPermission() {
        // Apart from stop(), this listener is the only place hasLocalModelPermission changes;
        // success and failure both call changeSpPermission(). The device and version values from
        // CommonDataManager are passed to the model init as arguments.
        TftAiModelStaticControl.getInstance().init(getContext(), LogUtils.isShowNativeLog(), new BaseAiModelStaticControl.OnInitListener() {
            @Override
            public void success() {
                LogUtils.d(TAG, "金铲铲AI本地模型初始化成功");
                hasLocalModelPermission = true;
                changeSpPermission();
            }

            @Override
            public void fail(String msg) {
                LogUtils.e(TAG, "金铲铲AI本地模型初始化失败 msg=" + msg);
                hasLocalModelPermission = false;
                changeSpPermission();
            }
        }, CommonDataManager.getInstance().getPhoneBrand(), CommonDataManager.getInstance().getPhoneHardware(),
                CommonDataManager.getInstance().getPhoneBoard(), CommonDataManager.getInstance().getPhoneProduct(),
                CommonDataManager.getInstance().getPhoneMode(), CommonDataManager.getInstance().getDeviceName(),
                CommonDataManager.getInstance().getPackageVersionName(), CommonDataManager.getInstance().getPackageVersionCode(),
                CommonDataManager.getInstance().getVenusAiVersionName(), CommonDataManager.getInstance().getVenusAiVersionCode(),
                CommonDataManager.getInstance().getVenusAiCpuProduct());
    }

    private void requestOcrModelPermission() {
        AiOcrStaticControl.getInstance().init(getContext(), LogUtils.isShowNativeLog(), new BaseAiModelStaticControl.OnInitListener() {
            @Override
            public void success() {
                // Unlike the local-model listener, both OCR callbacks are dropped while isReady()
                // is false, leaving hasOcrModelPermission at its current value and skipping
                // changeSpPermission().
                if (!isReady()) {
                    return;
                }
                LogUtils.d(TAG, "OCR初始化成功");
                hasOcrModelPermission = true;
                changeSpPermission();
            }

            @Override
            public void fail(String msg) {
                if (!isReady()) {
                    return;
                }
                LogUtils.e(TAG, "OCR初始化失败 msg=" + msg);
                hasOcrModelPermission = false;
                changeSpPermission();
            }
        }, CommonDataManager.getInstance().getPhoneBrand(), CommonDataManager.getInstance().getPhoneHardware(),
                CommonDataManager.getInstance().getPhoneBoard(), CommonDataManager.getInstance().getPhoneProduct(),
                CommonDataManager.getInstance().getPhoneMode(), CommonDataManager.getInstance().getDeviceName(),
                CommonDataManager.getInstance().getPackageVersionName(), CommonDataManager.getInstance().getPackageVersionCode(),
                CommonDataManager.getInstance().getVenusAiVersionName(), CommonDataManager.getInstance().getVenusAiVersionCode(),
                CommonDataManager.getInstance().getVenusAiCpuProduct());
    }

    @Override
    public boolean checkSupportScreenShortResolution(int width, int height, String screenShortResolution) {
        // Width and height are ignored and only the string is looked up: "2400*1080" passes,
        // "2400*1081" does not.
        return supportScreenResolutions.contains(screenShortResolution);
    }

    /**
     * Synchronized on this adapter. The flags are cleared first, so checkSpPermission is already
     * false before the models are released and before super.stop() runs; both releases act on
     * shared getInstance() singletons.
     */
    @Override
    public synchronized void stop() {
        hasJoyoseVersionPermission = false;
        hasGameCenterVersionPermission = false;
        hasLocalModelPermission = false;
        hasOcrModelPermission = false;
        TftAiModelStaticControl.getInstance().release();
        AiOcrStaticControl.getInstance().release();
        super.stop();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
