/*
 * Adapts the shared game framework to one game: it registers four step controls, gathers four
 * readiness flags, and reports scene transitions. requestSpPermission runs two package-version
 * checks and starts two model initialisations whose listeners set the remaining flags. Every flag
 * update is followed by changeSpPermission, and checkSpPermission is true only when all four flags
 * are set. Scene values arrive through getJoyoseGameStatus and onJoyoseGameStatusChange and pass
 * through matchReportGameStatusChange, which compares each one with currentSceneId before calling
 * reportMatch. run clears the scene state, and stop clears every flag and releases both model
 * controls.
 */
package com.xiaomi.venus.gameaitmgplib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.CommonDataManager;
import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaibaselib.bean.GameCenterPackageData;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.PackageUtils;
import com.xiaomi.venus.gameaibasesolib.utils.BaseAiModelStaticControl;
import com.xiaomi.venus.gameaibasesolib.utils.MTKSpecialAiModelStaticControl;
import com.xiaomi.venus.gameaiocrsolib.AiOcrStaticControl;
import com.xiaomi.venus.gameaitmgplib.bean.TmgpSpLimitData;
import com.xiaomi.venus.gameaitmgplib.gamestepcontrol.TmgpGameBattleSummarizeStepControl;
import com.xiaomi.venus.gameaitmgplib.gamestepcontrol.TmgpGameBpStepControl;
import com.xiaomi.venus.gameaitmgplib.gamestepcontrol.TmgpGamePlayGamingStepControl;
import com.xiaomi.venus.gameaitmgplib.gamestepcontrol.TmgpGamePlayLoadingStepControl;
import com.xiaomi.venus.gameaitmgplib.utils.TmgpPackageUtils;
import com.xiaomi.venus.gameaitmgpsolib.TmgpAiModelStaticControl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>description: 王者荣耀游戏适配器</p >
 */
public class TmgpGameAdapter extends BaseGameAdapter<TmgpFloatManagerAdapter> {
    private static final String TAG = "TmgpGameAdapter";

    /**
     * Screen resolutions accepted by checkSupportScreenShortResolution, matched as exact strings
     * in width*height form and filled once by the static block below.
     */
    private static final Set<String> supportScreenResolutions = new HashSet<>();

    public static final String SERVER_ID = "10008";


    /**
     * 当前模块是否有权限 使用模型进行本地ai计算
     */
    private boolean hasLocalModelPermission = false;

    /**
     * 当前游戏中心版本是否满足条件，能否正常链接小小
     */
    private boolean hasGameCenterVersionPermission = false;

    /**
     * 当前Joyose版本是否满足条件，能否正常链接小小
     */
    private boolean hasJoyoseVersionPermission = false;

    /**
     * Set only by the OCR init listener in requestOcrModelPermission and cleared by stop; it is
     * one of the four flags that checkSpPermission requires.
     */
    private boolean hasOcrModelPermission = false;


    static {
        supportScreenResolutions.add("2146*964");
        supportScreenResolutions.add("1788*804");
        supportScreenResolutions.add("2118*978");
        supportScreenResolutions.add("1764*814");
        supportScreenResolutions.add("1820*1138");
        supportScreenResolutions.add("1516*948");
    }

    /**
     * Last sceneId seen by matchReportGameStatusChange. Null means none has been seen since run or
     * stop, so the first scene after a reset is only recorded and not reported, because the 5/7/9
     * branch needs a non-null previous value.
     */
    private String currentSceneId;

    public TmgpGameAdapter(Context context, String packageName, String gameId, WindowManager windowManager, JoyoseEngin joyoseEngin, TmgpFloatManagerAdapter floatManager) {
        super(context, packageName, gameId, windowManager, joyoseEngin, floatManager);
    }


    @Override
    public void initGameStepControl(List<BaseGameStepControl> baseGameStepControlList) {
        // Controls are appended in this order to the caller's list, and each one receives the same
        // float manager and this adapter.
        baseGameStepControlList.add(new TmgpGameBpStepControl(getContext(), getPackageName(), mFloatManagerAdapter, this));
        baseGameStepControlList.add(new TmgpGamePlayLoadingStepControl(getContext(), getPackageName(), mFloatManagerAdapter, this));
        baseGameStepControlList.add(new TmgpGamePlayGamingStepControl(getContext(), getPackageName(), mFloatManagerAdapter, this));
        baseGameStepControlList.add(new TmgpGameBattleSummarizeStepControl(getContext(), getPackageName(), mFloatManagerAdapter, this));
    }

    @Override
    public void requestSpPermission() {
        // 首先检查Joyose版本是否符合要求
        // 然后发起检查游戏中心版本是否符合要求
        // 再检查本地是否有小小模型
        // 最后初始化OCR模型
        requestJoyoseVersionPermission();
        // The two version checks finish inside this call. The model steps report only through
        // their listeners, so the OCR and local-model flags are set whenever those listeners fire,
        // not necessarily before this method returns.
        requestGameCenterVersionPermission();
        requestLocalModelPermission();
        requestOcrModelPermission();
    }

    private void requestOcrModelPermission() {
        // Both callbacks do nothing when isReady() is false; otherwise they set
        // hasOcrModelPermission to the outcome and call changeSpPermission. The device and package
        // details from CommonDataManager are passed through as they are.
        AiOcrStaticControl.getInstance().init(getContext(), LogUtils.isShowNativeLog(),
                new BaseAiModelStaticControl.OnInitListener() {
                    @Override
                    public void success() {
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
                },
                CommonDataManager.getInstance().getPhoneBrand(),
                CommonDataManager.getInstance().getPhoneHardware(),
                CommonDataManager.getInstance().getPhoneBoard(),
                CommonDataManager.getInstance().getPhoneProduct(),
                CommonDataManager.getInstance().getPhoneMode(),
                CommonDataManager.getInstance().getDeviceName(),
                CommonDataManager.getInstance().getPackageVersionName(),
                CommonDataManager.getInstance().getPackageVersionCode(),
                CommonDataManager.getInstance().getVenusAiVersionName(),
                CommonDataManager.getInstance().getVenusAiVersionCode(),
                CommonDataManager.getInstance().getVenusAiCpuProduct());
    }

    /**
     * 所有前置条件（Joyose版本、游戏中心版本、本地模型、OCR模型）均满足时返回true，否则false
     */
    @Override
    public boolean checkSpPermission() {
        return hasJoyoseVersionPermission && hasGameCenterVersionPermission && hasLocalModelPermission && hasOcrModelPermission;
    }

    @Override
    public boolean checkSupportScreenShortResolution(int width, int height, String resolution) {
        // Width and height are ignored and only the exact string is checked: "2146*964" passes,
        // while "964*2146" or a null string fails.
        return supportScreenResolutions.contains(resolution);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public synchronized void run() {
        // currentSceneId is cleared after the base run, so the first sceneId of the new session is
        // only recorded and not reported as a transition.
        super.run();
        currentSceneId = null;
    }

    @Override
    public synchronized void stop() {
        // Flags and scene state are cleared before both model controls are released and the base
        // stop runs, so checkSpPermission returns false from here on. The method is synchronized
        // like run, so the two do not interleave.
        hasJoyoseVersionPermission = false;
        hasGameCenterVersionPermission = false;
        hasLocalModelPermission = false;
        currentSceneId = null;
        hasOcrModelPermission = false;
        MTKSpecialAiModelStaticControl.getInstance().release();
        TmgpAiModelStaticControl.getInstance().release();
        super.stop();
    }

    /**
     * 请求当前Joyose版本是否满足条件
     */
    private void requestJoyoseVersionPermission() {
        // Without the limits object, or without the installed package, the flag is false;
        // otherwise TmgpSpLimitData.checkJoyoseVersionCode judges the installed versionCode.
        // changeSpPermission runs on every path.
        TmgpSpLimitData tmgpSpLimitData = TmgpPackageUtils.getTmgpSpLimitData(getContext());
        if (tmgpSpLimitData == null) {
            LogUtils.e(TAG, "Joyose版本检查未通过:未获取TmgpSpLimitData");
            hasJoyoseVersionPermission = false;
        } else {
            PackageInfo packageInfo = PackageUtils.getPackageInfo(getContext(), "com.xiaomi.joyose");
            if (packageInfo == null) {
                LogUtils.e(TAG, "Joyose版本检查未通过:未安装Joyose");
                hasJoyoseVersionPermission = false;
            } else {
                hasJoyoseVersionPermission = tmgpSpLimitData.checkJoyoseVersionCode(packageInfo.versionCode);
                if (hasJoyoseVersionPermission) {
                    LogUtils.d(TAG, "Joyose版本检查通过");
                } else {
                    LogUtils.e(TAG, "Joyose版本检查未通过:版本不符合最低要求");
                }
            }
        }
        changeSpPermission();
    }

    /**
     * 请求当前游戏中心版本是否满足条件
     */
    private void requestGameCenterVersionPermission() {
        // A null result means the game-center package data could not be read; otherwise
        // isAiSupport alone decides the flag.
        GameCenterPackageData gameCenterPackageData = PackageUtils.getGameCenterPackageData(getContext());
        if (gameCenterPackageData == null) {
            LogUtils.e(TAG, "游戏中心版本检查未通过:未安装");
            hasGameCenterVersionPermission = false;
        } else {
            hasGameCenterVersionPermission = gameCenterPackageData.isAiSupport();
            if (hasGameCenterVersionPermission) {
                LogUtils.d(TAG, "游戏中心版本检查通过");
            } else {
                LogUtils.e(TAG, "游戏中心版本检查未通过:版本不符合最低要求");
            }
        }
        changeSpPermission();
    }

    /**
     * Shared entry for the first model stage. The caller's listener decides what success and
     * failure mean, and nothing here sets a flag.
     */
    private void requestMTKSpModelPermission(BaseAiModelStaticControl.OnInitListener listener) {
        MTKSpecialAiModelStaticControl.getInstance().init(getContext(), LogUtils.isShowNativeLog(), listener,
                CommonDataManager.getInstance().getPhoneBrand(),
                CommonDataManager.getInstance().getPhoneHardware(),
                CommonDataManager.getInstance().getPhoneBoard(),
                CommonDataManager.getInstance().getPhoneProduct(),
                CommonDataManager.getInstance().getPhoneMode(),
                CommonDataManager.getInstance().getDeviceName(),
                CommonDataManager.getInstance().getPackageVersionName(),
                CommonDataManager.getInstance().getPackageVersionCode(),
                CommonDataManager.getInstance().getVenusAiVersionName(),
                CommonDataManager.getInstance().getVenusAiVersionCode(),
                CommonDataManager.getInstance().getVenusAiCpuProduct());
    }

    /**
     * 请求是否有权限跑本地模型
     */
    private void requestLocalModelPermission() {
        // Init runs in two stages: the MTK special model must succeed before
        // TmgpAiModelStaticControl is initialised, and only success of the second stage sets
        // hasLocalModelPermission. A failure at either stage clears the flag, records an error for
        // this game id, shows a 3000 ms toast if TmgpTempStateDataManager allows it, and calls
        // changeSpPermission. Results that arrive while isReady() is false are dropped.
        requestMTKSpModelPermission(new BaseAiModelStaticControl.OnInitListener() {
            @Override
            public void success() {
                if(!isReady()){
                    return;
                }
                TmgpAiModelStaticControl.getInstance().init(
                        getContext(), LogUtils.isShowNativeLog(),
                        new BaseAiModelStaticControl.OnInitListener() {
                            @Override
                            public void success() {
                                if (!isReady()) {
                                    return;
                                }
                                LogUtils.d(TAG, "王者荣耀AI本地模型初始化成功");
                                hasLocalModelPermission = true;
                                changeSpPermission();
                            }

                            @Override
                            public void fail(String msg) {
                                if (!isReady()) {
                                    return;
                                }
                                LogUtils.e(TAG, "王者荣耀AI本地模型初始化失败 msg=" + msg);
                                hasLocalModelPermission = false;
                                EventTrackManager.getInstance().trackError(getGameId());
                                if (TmgpTempStateDataManager.getInstance().ifShowLocalModelInitWarnToast()) {
                                    mFloatManagerAdapter.showToast("游戏AI功能无法生效，请尝试重新进入游戏", 3000L, getGameId(), null);
                                }
                                changeSpPermission();
                            }
                        },
                        CommonDataManager.getInstance().getPhoneBrand(),
                        CommonDataManager.getInstance().getPhoneHardware(),
                        CommonDataManager.getInstance().getPhoneBoard(),
                        CommonDataManager.getInstance().getPhoneProduct(),
                        CommonDataManager.getInstance().getPhoneMode(),
                        CommonDataManager.getInstance().getDeviceName(),
                        CommonDataManager.getInstance().getPackageVersionName(),
                        CommonDataManager.getInstance().getPackageVersionCode(),
                        CommonDataManager.getInstance().getVenusAiVersionName(),
                        CommonDataManager.getInstance().getVenusAiVersionCode(),
                        CommonDataManager.getInstance().getVenusAiCpuProduct());
            }

            @Override
            public void fail(String msg) {
                if (!isReady()) {
                    return;
                }
                LogUtils.e(TAG, "王者荣耀AI本地模型初始化失败requestMTKSpModelPermission msg=" + msg);
                hasLocalModelPermission = false;
                EventTrackManager.getInstance().trackError(getGameId());
                if (TmgpTempStateDataManager.getInstance().ifShowLocalModelInitWarnToast()) {
                    mFloatManagerAdapter.showToast("游戏AI功能无法生效，请尝试重新进入游戏", 3000L, getGameId(), null);
                }
                changeSpPermission();
            }
        });
    }

    /**
     * 获取Joyose游戏状态，取到非空的sceneId时在UI线程上检查对局场景变化并上报
     *
     * @param key 游戏状态Key
     */
    @Override
    public String getJoyoseGameStatus(String key) {
        // Returns the base value unchanged in every case; for a non-empty sceneId it also queues a
        // scene check through runOnUI. The lookups of keys "40", "10" and "8" made inside
        // matchReportGameStatusChange don't match "sceneId", so they return without queuing more
        // work.
        String value = super.getJoyoseGameStatus(key);
        if (TextUtils.equals(key, "sceneId") && !TextUtils.isEmpty(value)) {
            final String result = value;
            runOnUI(new Runnable() {
                @Override
                public void run() {
                    matchReportGameStatusChange(key, result);
                }
            });
            return value;
        } else {
            return value;
        }
    }

    @Override
    public void onJoyoseGameStatusChange(String key, String value) {
        // Pushed changes go through the same matcher directly on the calling thread, unlike the
        // polled path in getJoyoseGameStatus, which goes through runOnUI.
        super.onJoyoseGameStatusChange(key, value);
        matchReportGameStatusChange(key, value);
    }

    /**
     * Only non-empty sceneId values are considered. "5", "7" and "9" report when they differ from
     * a known previous scene, and any other value reports only when leaving "7". Trace from null:
     * "9" is just recorded; "5" reports loading; "7" reports playStart; a repeated "7" reports
     * nothing; "2" reports playEnd; "7" again reports playStart because "2" differs.
     */
    private void matchReportGameStatusChange(String key, String value) {
        if (TextUtils.equals(key, "sceneId")) {
            if (!TextUtils.isEmpty(value)) {
                switch (value) {
                    case "5":
                    case "7":
                    case "9":
                        // Needs a previous scene: the first value after a reset never reports, and
                        // a repeat of the same value is ignored.
                        if (currentSceneId != null && !TextUtils.equals(currentSceneId, value)) {
                            reportMatch(value,
                                    getJoyoseGameStatus("40"),
                                    getJoyoseGameStatus("10"),
                                    getJoyoseGameStatus("8")
                            );
                        }
                        currentSceneId = value;
                        break;
                    default:
                        if (TextUtils.equals(currentSceneId, "7")) {
                            // 上一场景为对局开始，当前离开了上述场景，上报对局结束
                            reportMatch(value,
                                    getJoyoseGameStatus("40"),
                                    getJoyoseGameStatus("10"),
                                    getJoyoseGameStatus("8")
                            );
                        }
                        // Updated in both branches, so the next comparison is always against the
                        // latest non-empty sceneId.
                        currentSceneId = value;
                        break;
                }
            }
        }
    }

    /**
     * Maps the scene value to a label, and every value other than "9", "5" and "7" becomes
     * playEnd; from the matcher, that happens only when leaving "7".
     */
    private void reportMatch(String params, String subSceneinfo, String rankRegion, String rankMedal) {
        String scene;
        if (TextUtils.equals(params, "9")) {
            scene = "pickStart";
        } else if (TextUtils.equals(params, "5")) {
            scene = "loading";
        } else if (TextUtils.equals(params, "7")) {
            scene = "playStart";
        } else {
            scene = "playEnd";
        }
        Map<String, Object> extra = new HashMap<>();
        extra.put("scene", scene);
        // Each of the three status values is added under its own key only when non-empty, so an
        // empty or null status leaves its key out of the tracked map rather than storing a blank.
        if (!TextUtils.isEmpty(subSceneinfo)) {
            extra.put("40", subSceneinfo);
        }
        if (!TextUtils.isEmpty(rankRegion)) {
            extra.put("10", rankRegion);
        }
        if (!TextUtils.isEmpty(rankMedal)) {
            extra.put("8", rankMedal);
        }
        EventTrackManager.getInstance().trackTmgpMatch(extra);
    }
}
