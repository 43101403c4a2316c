package com.xiaomi.venus.gameaicommonlib.gameadapter;

import android.content.Context;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaicommonlib.gamefloatmanageradapter.CommonFloatManagerAdapter;
import com.xiaomi.venus.gameaicommonlib.gamestepcontrol.MiniWorldAutoRunningStepControl;

import java.util.List;

/**
 * 迷你世界游戏适配
 */
public class MiniWorldGameAdapter extends BaseGameAdapter<CommonFloatManagerAdapter> {
    private static final String TAG = "MiniWorldGameAdapter";

    public MiniWorldGameAdapter(Context context, String packageName, String gameName,
                                WindowManager windowManager, JoyoseEngin joyoseEngin, CommonFloatManagerAdapter floatManagerAdapter) {
        super(context, packageName, gameName, windowManager, joyoseEngin, floatManagerAdapter);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * This game registers a single step control, the auto-running one. It shares the float manager
     * adapter with the base class.
     */
    @Override
    public void initGameStepControl(List<BaseGameStepControl> baseGameStepControlList) {
        baseGameStepControlList.add(new MiniWorldAutoRunningStepControl(getContext(), getPackageName(),
                mFloatManagerAdapter, this));
    }

    @Override
    public void requestSpPermission() {
        changeSpPermission();
    }

    /**
     * The permission check never fails here. The request path just delegates to changeSpPermission
     * in the base adapter.
     */
    @Override
    public boolean checkSpPermission() {
        return true;
    }

    /**
     * Every screenshot size is rejected regardless of its dimensions or the source given.
     */
    @Override
    public boolean checkSupportScreenShortResolution(int screenShortWidth, int screenShortHeight, String screenShortSource) {
        return false;
    }
}
