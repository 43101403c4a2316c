package com.xiaomi.venus.gameaiyuanshenlib;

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
import com.xiaomi.venus.gameaiyuanshenlib.bean.YuanshenSpLimitData;
import com.xiaomi.venus.gameaiyuanshenlib.gamestepcontrol.YuanshenAbyssStepControl;
import com.xiaomi.venus.gameaiyuanshenlib.gamestepcontrol.YuanshenAutoPickStepControl;
import com.xiaomi.venus.gameaiyuanshenlib.gamestepcontrol.YuanshenAutoRunningStepControl;
import com.xiaomi.venus.gameaiyuanshenlib.gamestepcontrol.YuanshenBossStepControl;
import com.xiaomi.venus.gameaiyuanshenlib.gamestepcontrol.YuanshenMapStepControl;
import com.xiaomi.venus.gameaiyuanshenlib.gamestepcontrol.YuanshenTaskStepControl;
import com.xiaomi.venus.gameaiyuanshenlib.utils.YuanshenPackageUtils;
import com.xiaomi.venus.gameaiyuanshensolib.YuanshenAiModelStaticControl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 原神的逻辑控制：需要 Joyose 版本、游戏中心版本和 OCR 模型满足要求。本地模型只有自动拾取用到，
 * 它初始化失败时只提示一次，不影响其他功能。
 */
public class YuanshenGameAdapter extends BaseGameAdapter<YuanshenFloatManagerAdapter> {

    private static final String TAG = "YuanshenGameAdapter";

    private static final Set<String> supportScreenResolutions = new HashSet<>();

    private boolean hasJoyoseVersionPermission = false;
    private boolean hasGameCenterVersionPermission = false;
    private boolean hasOcrModelPermission = false;

    static {
        // 与各识别区域表中的分辨率一致
        supportScreenResolutions.add("1878*845");
        supportScreenResolutions.add("1920*864");
        supportScreenResolutions.add("1920*863");
        supportScreenResolutions.add("2400*1080");
        supportScreenResolutions.add("2670*1200");
        supportScreenResolutions.add("2712*1220");
        supportScreenResolutions.add("2772*1280");
        supportScreenResolutions.add("3008*1880");
        supportScreenResolutions.add("3200*1440");
    }

    public YuanshenGameAdapter(Context context, String packageName, String gameId,
                               WindowManager windowManager, JoyoseEngin joyoseEngin,
                               YuanshenFloatManagerAdapter floatManagerAdapter) {
        super(context, packageName, gameId, windowManager, joyoseEngin, floatManagerAdapter);
    }

    @Override
    public void initGameStepControl(List<BaseGameStepControl> gameStepControls) {
        gameStepControls.add(new YuanshenAbyssStepControl(getContext(), getPackageName(), mFloatManagerAdapter, this));
        gameStepControls.add(new YuanshenAutoPickStepControl(getContext(), getPackageName(), mFloatManagerAdapter, this));
        gameStepControls.add(new YuanshenAutoRunningStepControl(getContext(), getPackageName(), mFloatManagerAdapter, this));
        gameStepControls.add(new YuanshenBossStepControl(getContext(), getPackageName(), mFloatManagerAdapter, this));
        gameStepControls.add(new YuanshenMapStepControl(getContext(), getPackageName(), mFloatManagerAdapter, this));
        gameStepControls.add(new YuanshenTaskStepControl(getContext(), getPackageName(), mFloatManagerAdapter, this));
    }

    @Override
    public void requestSpPermission() {
        requestJoyoseVersionPermission();
        requestGameCenterVersionPermission();
        requestLocalModel();
        requestOcrModelPermission();
    }

    private void requestJoyoseVersionPermission() {
        YuanshenSpLimitData spLimitData = YuanshenPackageUtils.getYuanshenSpLimitData(getContext());
        PackageInfo packageInfo = PackageUtils.getPackageInfo(getContext(), "com.xiaomi.joyose");
        if (spLimitData == null || packageInfo == null) {
            LogUtils.e(TAG, "Joyose版本检查未通过:未获取限制数据或未安装Joyose");
            hasJoyoseVersionPermission = false;
        } else {
            hasJoyoseVersionPermission = spLimitData.checkJoyoseVersionCode(packageInfo.versionCode);
            LogUtils.d(TAG, "Joyose版本检查 " + hasJoyoseVersionPermission);
        }
        changeSpPermission();
    }

    private void requestGameCenterVersionPermission() {
        GameCenterPackageData packageData = PackageUtils.getGameCenterPackageData(getContext());
        hasGameCenterVersionPermission = packageData != null && packageData.isAiSupport();
        LogUtils.d(TAG, "游戏中心版本检查 " + hasGameCenterVersionPermission);
        changeSpPermission();
    }

    private void requestLocalModel() {
        YuanshenAiModelStaticControl.getInstance().init(getContext(), LogUtils.isShowNativeLog(), new BaseAiModelStaticControl.OnInitListener() {
            @Override
            public void success() {
                LogUtils.d(TAG, "原神AI本地模型初始化成功");
            }

            @Override
            public void fail(String msg) {
                LogUtils.e(TAG, "原神AI本地模型初始化失败 msg=" + msg);
                if (isReady() && YuanshenTempStateDataManager.getInstance().ifShowLocalModelInitWarnToast()) {
                    mFloatManagerAdapter.showToast("自动拾取模型加载失败，暂不可用", 3000);
                }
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
    public boolean checkSpPermission() {
        return hasJoyoseVersionPermission && hasGameCenterVersionPermission && hasOcrModelPermission;
    }

    @Override
    public synchronized void stop() {
        hasJoyoseVersionPermission = false;
        hasGameCenterVersionPermission = false;
        hasOcrModelPermission = false;
        YuanshenAiModelStaticControl.getInstance().release();
        AiOcrStaticControl.getInstance().release();
        super.stop();
    }

    @Override
    public boolean checkSupportScreenShortResolution(int width, int height, String resolution) {
        return supportScreenResolutions.contains(resolution);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
