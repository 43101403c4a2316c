/*
 * Manages the game's overlay windows: at most one tip view at a time, plus a barrage control built
 * with a 125 dp value converted to pixels. tipViewAttachToWindow replaces any existing tip view,
 * and playBarrageData feeds text to the barrage control. closeAllFloat tears down the base
 * windows, then the tip view, then the barrage data. runOnUI lets callers on any thread reach the
 * main looper.
 */
package com.xiaomi.venus.gameaitmgplib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatManagerAdapter;
import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.base.floatview.barrage.BarrageFloatControl;
import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;

/**
 * description: 王者荣耀悬浮管理适配类
 */
public class TmgpFloatManagerAdapter extends BaseFloatManagerAdapter {

    private final Handler uiHandler;
    private BaseFloatView tipFloatView;
    private BarrageFloatControl barrageFloatControl;

    public TmgpFloatManagerAdapter(Context context, WindowManager windowManager, String gameId) {
        super(context, windowManager, gameId);
        uiHandler = new Handler(Looper.getMainLooper());
        barrageFloatControl = new BarrageFloatControl(context, windowManager, true, DensityUtils.dp2px(context, 125.0F));
    }

    @Override
    public boolean isLand() {
        // Always reports landscape, whatever the device orientation.
        return true;
    }

    public void tipViewAttachToWindow(BaseFloatView baseFloatView) {
        // Removing the previous view first keeps only one tip view attached; passing the view that
        // is already shown removes it and then re-attaches it.
        tipViewRemoveFromWindow();
        tipFloatView = baseFloatView;
        baseFloatView.attachToWindow();
    }

    private void tipViewRemoveFromWindow() {
        if (tipFloatView != null) {
            // The field is cleared before removeFromWindow, so a nested call made during removal
            // finds nothing left to remove.
            BaseFloatView temp = tipFloatView;
            tipFloatView = null;
            temp.removeFromWindow();
        }
    }

    public void playBarrageData(String message) {
        // Null and empty messages are dropped before they reach the barrage control.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        barrageFloatControl.addBarrage(message);
    }

    /**
     * 弹幕悬浮窗缓存数据释放
     */
    public void releaseBarrage() {
        barrageFloatControl.release();
    }

    @Override
    public void closeAllFloat() {
        super.closeAllFloat();
        tipViewRemoveFromWindow();
        releaseBarrage();
    }

    public void runOnUI(Runnable runnable) {
        // On the main thread the runnable runs immediately, before this method returns; on any
        // other thread it is queued on the main looper and runs later.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

}
