package com.xiaomi.venus.gameaipubgmhdlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.WindowManager;

import com.xiaomi.gameaipubgmhdsolib.DyCoreUtils;
import com.xiaomi.gameaipubgmhdsolib.StaticControl;
import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.PackageUtils;
import com.xiaomi.venus.gameaipubgmhdlib.bean.PubgmhdSpLimitData;
import com.xiaomi.venus.gameaipubgmhdlib.gamestepcontrol.PubgmhdAutoReloadStepControl;
import com.xiaomi.venus.gameaipubgmhdlib.utils.PubgmhdPackageUtils;

import java.util.List;

/**
 * 和平精英的逻辑控制：需要 Joyose 版本满足要求且枪械模型初始化成功
 */
public class PubgmhdGameAdapter extends BaseGameAdapter<PubgmhdFloatManagerAdapter> {

    private static final String TAG = "PubgmhdGameAdapter";

    private boolean hasJoyoseVersionPermission = false;
    private boolean hasLocalModelPermission = false;

    public PubgmhdGameAdapter(Context context, String packageName, String gameId,
                              WindowManager windowManager, JoyoseEngin joyoseEngin,
                              PubgmhdFloatManagerAdapter floatManagerAdapter) {
        super(context, packageName, gameId, windowManager, joyoseEngin, floatManagerAdapter);
    }

    @Override
    public void initGameStepControl(List<BaseGameStepControl> gameStepControls) {
        gameStepControls.add(new PubgmhdAutoReloadStepControl(getContext(), getPackageName(), mFloatManagerAdapter, this));
    }

    @Override
    public void requestSpPermission() {
        requestJoyoseVersionPermission();
        requestLocalModelPermission();
    }

    private void requestJoyoseVersionPermission() {
        PubgmhdSpLimitData spLimitData = PubgmhdPackageUtils.getPubgmhdSpLimitData(getContext());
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

    private void requestLocalModelPermission() {
        StaticControl.init(getContext(), new StaticControl.OnInitListener() {
            @Override
            public void success() {
                if (!isReady()) {
                    return;
                }
                LogUtils.d(TAG, "和平精英枪械模型初始化成功");
                hasLocalModelPermission = true;
                changeSpPermission();
            }

            @Override
            public void fail(String msg) {
                if (!isReady()) {
                    return;
                }
                LogUtils.e(TAG, "和平精英枪械模型初始化失败 msg=" + msg);
                hasLocalModelPermission = false;
                changeSpPermission();
            }
        });
    }

    @Override
    public boolean checkSpPermission() {
        return hasJoyoseVersionPermission && hasLocalModelPermission;
    }

    @Override
    public synchronized void stop() {
        hasJoyoseVersionPermission = false;
        hasLocalModelPermission = false;
        DyCoreUtils.getInstance(getContext()).stopMonitor();
        super.stop();
    }

    @Override
    public boolean checkSupportScreenShortResolution(int width, int height, String resolution) {
        // 换弹区域按屏幕宽度或重力模式取，任意分辨率都交给它判断
        return true;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
