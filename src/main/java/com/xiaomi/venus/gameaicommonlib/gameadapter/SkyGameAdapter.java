package com.xiaomi.venus.gameaicommonlib.gameadapter;

import android.content.Context;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaicommonlib.gamefloatmanageradapter.CommonFloatManagerAdapter;
import com.xiaomi.venus.gameaicommonlib.gamestepcontrol.SkyAutoRunningStepControl;

import java.util.List;

/**
 * 光遇游戏适配
 */
public class SkyGameAdapter extends BaseGameAdapter<CommonFloatManagerAdapter> {
    private static final String TAG = "SkyGameAdapter";

    public SkyGameAdapter(Context context, String packageName, String gameName,
                          WindowManager windowManager, JoyoseEngin joyoseEngin, CommonFloatManagerAdapter floatManagerAdapter) {
        super(context, packageName, gameName, windowManager, joyoseEngin, floatManagerAdapter);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * The only step control for this game is the auto-running one, wired to this adapter and its
     * float manager.
     */
    @Override
    public void initGameStepControl(List<BaseGameStepControl> baseGameStepControlList) {
        baseGameStepControlList.add(new SkyAutoRunningStepControl(getContext(), getPackageName(),
                mFloatManagerAdapter, this));
    }

    @Override
    public void requestSpPermission() {
        changeSpPermission();
    }

    /**
     * Reports the permission as already held in every case. A request goes through the base
     * changeSpPermission.
     */
    @Override
    public boolean checkSpPermission() {
        return true;
    }

    /**
     * Returns false for all sizes and sources, so screenshot resolutions are never accepted here.
     */
    @Override
    public boolean checkSupportScreenShortResolution(int screenShortWidth, int screenShortHeight, String screenShortSource) {
        return false;
    }
}
