package com.xiaomi.venus.gameaicommonlib.gameadapter;

import android.content.Context;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaicommonlib.gamefloatmanageradapter.CommonFloatManagerAdapter;
import com.xiaomi.venus.gameaicommonlib.gamestepcontrol.NshmAutoRunningStepControl;

import java.util.List;

/**
 * Nshm游戏适配
 */
public class NshmGameAdapter extends BaseGameAdapter<CommonFloatManagerAdapter> {
    private static final String TAG = "NshmGameAdapter";

    public NshmGameAdapter(Context context, String packageName, String gameName,
                           WindowManager windowManager, JoyoseEngin joyoseEngin, CommonFloatManagerAdapter floatManagerAdapter) {
        super(context, packageName, gameName, windowManager, joyoseEngin, floatManagerAdapter);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Adds just the auto-running step control, giving it this adapter and the float manager passed
     * to the constructor.
     */
    @Override
    public void initGameStepControl(List<BaseGameStepControl> baseGameStepControlList) {
        baseGameStepControlList.add(new NshmAutoRunningStepControl(getContext(), getPackageName(),
                mFloatManagerAdapter, this));
    }

    @Override
    public void requestSpPermission() {
        changeSpPermission();
    }

    /**
     * Always true, so the permission is treated as present. requestSpPermission defers to the base
     * changeSpPermission.
     */
    @Override
    public boolean checkSpPermission() {
        return true;
    }

    /**
     * No screenshot resolution is supported for this game: the answer is false for any input.
     */
    @Override
    public boolean checkSupportScreenShortResolution(int screenShortWidth, int screenShortHeight, String screenShortSource) {
        return false;
    }
}
