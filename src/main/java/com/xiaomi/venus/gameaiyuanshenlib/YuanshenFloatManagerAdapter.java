package com.xiaomi.venus.gameaiyuanshenlib;

import android.content.Context;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatManagerAdapter;
import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.base.floatview.abilityfloat.AbilityFloatViewControl;
import com.xiaomi.venus.gameaibaselib.base.floatview.abilityfloat.AbilityItemView;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.gamecenter.GameCenterFloatEngin;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningFloatView;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningTipFloatView;

import java.util.HashMap;
import java.util.Map;

/**
 * 原神的悬浮窗管理：自动奔跑悬浮窗及其提示、一个提示 view、能力入口（大地图、任务助手）和游戏中心的网页悬浮窗
 */
public class YuanshenFloatManagerAdapter extends BaseFloatManagerAdapter {

    private final GameCenterFloatEngin gameCenterFloatEngin;

    private AutoRunningFloatView autoRunningFloatView;
    private AutoRunningTipFloatView autoRunningTipFloatView;
    private BaseFloatView tipFloatView;
    private AbilityFloatViewControl abilityFloatViewControl;

    public YuanshenFloatManagerAdapter(Context context, WindowManager windowManager, String packageName, GameCenterFloatEngin gameCenterFloatEngin) {
        super(context, windowManager, packageName);
        this.gameCenterFloatEngin = gameCenterFloatEngin;
    }

    @Override
    public boolean isLand() {
        // 游戏固定横屏
        return true;
    }

    public void showAutoRunningFloat(AutoRunningFloatView view) {
        if (autoRunningFloatView != view) {
            releaseAutoRunningFloat();
            autoRunningFloatView = view;
        }
        autoRunningFloatView.attachToWindow();
    }

    public void showAutoRunningTipFloat(AutoRunningTipFloatView view) {
        // 只在自动奔跑悬浮窗显示时才显示提示
        if (autoRunningFloatView == null || !autoRunningFloatView.isAddToWindow()) {
            return;
        }
        if (autoRunningTipFloatView != view) {
            releaseAutoRunningTipFloat();
            autoRunningTipFloatView = view;
        }
        autoRunningTipFloatView.attachToWindow();
    }

    public void releaseAutoRunningFloat() {
        if (autoRunningFloatView != null) {
            BaseFloatView view = autoRunningFloatView;
            autoRunningFloatView = null;
            view.removeFromWindow();
        }
    }

    public void releaseAutoRunningTipFloat() {
        if (autoRunningTipFloatView != null) {
            BaseFloatView view = autoRunningTipFloatView;
            autoRunningTipFloatView = null;
            view.removeFromWindow();
        }
    }

    public void tipViewAttachToWindow(BaseFloatView floatView) {
        tipViewRemoveFromWindow(null);
        tipFloatView = floatView;
        floatView.attachToWindow();
    }

    public void tipViewRemoveFromWindow(BaseFloatView floatView) {
        // 传 null 时移除当前提示，否则只移除指定的提示
        if (floatView == null || tipFloatView == floatView) {
            releaseTipView();
        }
    }

    private void releaseTipView() {
        if (tipFloatView != null) {
            BaseFloatView view = tipFloatView;
            tipFloatView = null;
            view.removeFromWindow();
        }
    }

    public void addAbilityItem(AbilityItemView item) {
        if (abilityFloatViewControl == null) {
            abilityFloatViewControl = new AbilityFloatViewControl(getContext(), R.drawable.icon_yuanshen_game_ai,
                    () -> EventTrackManager.getInstance().trackClick(createAbilityReportData()),
                    () -> EventTrackManager.getInstance().trackExpose(createAbilityReportData()));
        }
        abilityFloatViewControl.addAbilityFloat(item);
    }

    public void removeAbilityItem(AbilityItemView item) {
        if (abilityFloatViewControl != null) {
            abilityFloatViewControl.removeAbilityFloat(item);
        }
    }

    private Map<String, Object> createAbilityReportData() {
        Map<String, Object> reportData = new HashMap<>();
        reportData.put("item_pos", "item_ai_float_1");
        return reportData;
    }

    public void showWebFloat(String url) {
        gameCenterFloatEngin.showWebFloat(getPackageName(), url);
    }

    public void executeWebFloatJs(String js) {
        gameCenterFloatEngin.executeWebFloatJs(getPackageName(), js);
    }

    public void dismissWebFloat() {
        gameCenterFloatEngin.dismissWebFloat(getPackageName());
    }

    @Override
    public void closeAllFloat() {
        super.closeAllFloat();
        releaseTipView();
        releaseAutoRunningFloat();
        releaseAutoRunningTipFloat();
        if (abilityFloatViewControl != null) {
            abilityFloatViewControl.release();
        }
        dismissWebFloat();
    }
}
