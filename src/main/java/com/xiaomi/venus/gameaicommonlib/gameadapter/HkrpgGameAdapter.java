package com.xiaomi.venus.gameaicommonlib.gameadapter;

import android.content.Context;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaicommonlib.gamefloatmanageradapter.CommonFloatManagerAdapter;
import com.xiaomi.venus.gameaicommonlib.gamestepcontrol.HkrpgAutoRunningStepControl;

import java.util.List;

/**
 * 崩坏星穹铁道游戏适配
 */
public class HkrpgGameAdapter extends BaseGameAdapter<CommonFloatManagerAdapter> {
    private static final String TAG = "HkrpgGameAdapter";

    public HkrpgGameAdapter(Context context, String packageName, String gameName,
                            WindowManager windowManager, JoyoseEngin joyoseEngin, CommonFloatManagerAdapter floatManagerAdapter) {
        super(context, packageName, gameName, windowManager, joyoseEngin, floatManagerAdapter);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Only the auto-running step control is registered for this game, bound to this adapter and
     * the shared float manager.
     */
    @Override
    public void initGameStepControl(List<BaseGameStepControl> baseGameStepControlList) {
        baseGameStepControlList.add(new HkrpgAutoRunningStepControl(getContext(), getPackageName(),
                mFloatManagerAdapter, this));
    }

    @Override
    public void requestSpPermission() {
        changeSpPermission();
    }

    /**
     * Always reports the permission as granted, so requestSpPermission only runs if a caller
     * invokes it directly.
     */
    @Override
    public boolean checkSpPermission() {
        return true;
    }

    /**
     * Returns false for every width, height and source, so no screenshot resolution is accepted
     * for this game.
     */
    @Override
    public boolean checkSupportScreenShortResolution(int screenShortWidth, int screenShortHeight, String screenShortSource) {
        return false;
    }
}
