/*
 * Base for views shown as their own overlay windows: each subclass fills the window layout params,
 * and this class adds, updates or removes the view through WindowManager. attachToWindow checks
 * overlay permission, adds or refreshes the window, reports the exposure, and schedules
 * auto-removal after holderTime plus a one-shot stage callback. All pending timers live on one
 * main-thread Handler, and both attach and remove clear it, so only the latest schedule survives.
 * Removal fires finishStage at most once per attach and then calls finish.
 */
package com.xiaomi.venus.gameaibaselib.base.floatview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.PermissionUtils;

import java.util.Map;

public abstract class BaseFloatView extends FrameLayout {
    private WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
    private WindowManager windowManager;
    private Display defaultDisplay;
    private int physicsScreenWidth;
    private int physicsScreenHeight;
    private int screenWidth;
    private int screenHeight;
    private boolean isLand;
    private long holderTime;
    private long stageTime;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards finishStage so it fires only once between one attach and the next.
     */
    private boolean hasCallbackStage = false;
    private HolderViewListener holderViewListener;
    //埋点上报的数据
    private Map<String, Object> reportData = null;

    public BaseFloatView(Context context, boolean isLand, long stageTime, long holderTime, HolderViewListener holderViewListener){
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.stageTime = stageTime;
        this.holderTime = holderTime;
        this.holderViewListener = holderViewListener;
        defaultDisplay = getWindowManager().getDefaultDisplay();
        this.isLand = isLand;
        // Both calls run before the subclass constructor body, so an initWindowLayoutParams
        // override cannot rely on subclass fields.
        initScreenResolution();
        initWindowLayoutParams(windowLayoutParams);
    }

    /**
     * 设置当前View的自定义属性的埋点上报数据
     */
    public void setReportData(Map<String, Object> extraData){
        this.reportData = extraData;
    }
    /**
     * 初始view的窗口布局
     */
    public abstract void initWindowLayoutParams(WindowManager.LayoutParams params);
    /**
     * attach到window上
     */
    public void attachToWindow(){
        //移除未执行的Runnable
        mainHandler.removeCallbacksAndMessages(null);
        if (PermissionUtils.checkSystemAlertWindowPermission(getContext())){
            try {
                // A view that is not yet in any window is added; a view that is already added only
                // has its params refreshed, so a second attach never adds it twice.
                if (!isAttachedToWindow() && getParent() == null) {
                    windowLayoutParams.setTitle(getClass().getCanonicalName());
                    windowManager.addView(this, windowLayoutParams);
                }else{
                    windowManager.updateViewLayout(this, windowLayoutParams);
                }
            }catch (Exception e){
                LogUtils.e(getClass().getSimpleName(), "attachToWindow error e="+e.toString(), e);
            }
            //埋点
            reportExpose();
        }
        // The timers are scheduled even when the permission check fails, so removeFromWindow and
        // its callbacks still run after holderTime.
        hasCallbackStage = false;
        // A holderTime of 0 or less means the view stays until it is removed by hand, and no stage
        // callback is scheduled either.
        if (holderTime > 0){
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeFromWindow();
                }
            }, holderTime);
            if (stageTime > 0){
                // The stage delay is capped at holderTime. For example, stageTime 5000 with
                // holderTime 3000 makes both due at 3000 ms, and hasCallbackStage still lets
                // finishStage fire only once.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callbackStage();
                    }
                }, Math.min(stageTime, holderTime));
            }
        }
    }

    /**
     * 埋点上报
     */
    private void reportExpose(){
        // Nothing is reported until setReportData supplies a map.
        if (reportData != null){
            EventTrackManager.getInstance().trackExpose(reportData);
        }
    }

    /**
     * 埋点上报
     */
    protected void reportClick(){
        if (reportData != null){
            EventTrackManager.getInstance().trackClick(reportData);
        }
    }

    /**
     * 更新windowManger管理的details
     */
    public void updateFloatLayout(){
        // Skipped when the view is not in a window, so animators can call this on every frame.
        if (isAddToWindow()){
            try {
                windowManager.updateViewLayout(this, windowLayoutParams);
            }catch (Exception e){
                LogUtils.e(getClass().getSimpleName(), "updateFloatLayout error e="+e.toString(), e);
            }
        }
    }

    /**
     * 从windowManger中remove掉
     */
    public void removeFromWindow(){
        //移除未执行的Runnable
        mainHandler.removeCallbacksAndMessages(null);
        if (isAddToWindow()){
            try{
                // Removes the window synchronously instead of posting the removal, so the view is
                // gone before the callbacks below run.
                windowManager.removeViewImmediate(this);
            }catch (Exception e){
                LogUtils.e(getClass().getSimpleName(), "removeFromWindow error e="+e.toString(), e);
            }
        }
        // finishStage runs here if the stage timer had not fired yet. finish runs on every call,
        // even when the view was not in a window.
        callbackStage();
        if (holderViewListener != null){
            holderViewListener.finish(this);
        }
    }

    public boolean isAddToWindow(){
        return isAttachedToWindow() || getParent() != null;
    }

    public void callbackStage(){
        if (!hasCallbackStage){
            hasCallbackStage = true;
            if (holderViewListener != null){
                holderViewListener.finishStage();
            }
        }
    }

    protected void screenRotationOrResolutionChange(){

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The stored sizes are sorted shorter side first, so a plain rotation leaves them
        // unchanged and the hook is not called; only a change in the real display size triggers
        // it.
        if (initScreenResolution()){
            screenRotationOrResolutionChange();
        }
    }

    protected boolean initScreenResolution(){
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        // Example: a real size of 2400x1080 stores a physical width of 1080 and height of 2400;
        // with isLand true, the screen becomes 2400 wide by 1080 high.
        int tempWidth = Math.min(point.x, point.y);
        int tempHeight = Math.max(point.x, point.y);
        if (physicsScreenWidth != tempWidth || physicsScreenHeight != tempHeight){
            physicsScreenWidth = tempWidth;
            physicsScreenHeight = tempHeight;
            if (isLand){
                screenWidth = tempHeight;
                screenHeight = tempWidth;
            }else{
                screenWidth = tempWidth;
                screenHeight = tempHeight;
            }
            // Also returns true on the first call from the constructor for any non-zero display
            // size, because the fields start at 0.
            return true;
        }
        return false;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return windowLayoutParams;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public int getPhysicsScreenWidth() {
        return physicsScreenWidth;
    }

    public int getPhysicsScreenHeight() {
        return physicsScreenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public boolean isLand() {
        return isLand;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}
