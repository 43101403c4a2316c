/*
 * Concrete auto-run adapter that forwards showing and releasing both floats to
 * CommonFloatManagerAdapter and records an exposure event each time one is shown. Its screenshot
 * overrides supply no interval and no OCR regions, and its bitmap handler does nothing, so this
 * adapter only provides the auto-run floats and not any screenshot recognition.
 */
package com.xiaomi.venus.gameaicommonlib.gamestepadapter;

import android.content.Context;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaicommonlib.gamefloatmanageradapter.CommonFloatManagerAdapter;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningFloatView;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningTipFloatView;

import java.util.List;
import java.util.Map;

public class CommonAutoRunningStepAdapter extends BaseAutoRunningStepAdapter<CommonFloatManagerAdapter> {

    public CommonAutoRunningStepAdapter(Context context, String packageName,
                                        String featureKey,
                                        CommonFloatManagerAdapter floatManagerAdapter,
                                        BaseGameStepAdapter.OnActionListener onActionListener,
                                        OnAutoRunningCallback autoRunningCallback,
                                        boolean autoRunningDirectionEnable,
                                        int autoRunningSensitivity,
                                        String autoRunningConfigData) {
        super(context, packageName, featureKey, floatManagerAdapter, onActionListener, autoRunningCallback,
                autoRunningDirectionEnable, autoRunningSensitivity, autoRunningConfigData);
    }

    @Override
    public String getTag() {
        // The package name is added to the tag so that log lines from different games can be told
        // apart.
        return "CommonAutoRunningStepAdapter_" + getPackageName();
    }

    @Override
    public void showAutoRunningFloat(AutoRunningFloatView floatView) {
        // Exposure is reported only after the manager has been asked to show the float.
        mFloatManagerAdapter.showAutoRunningFloat(floatView);
        reportAutoRunningExpose();
    }

    @Override
    public void showAutoRunningTipFloat(AutoRunningTipFloatView floatView) {
        mFloatManagerAdapter.showAutoRunningTipFloat(floatView);
        // The tip-float exposure is recorded here each time the float is shown, reading the
        // current steering mode.
        reportAutoRunningSensitiveExpose();
    }

    @Override
    public void releaseAutoRunningFloat() {
        mFloatManagerAdapter.releaseAutoRunningFloat();
    }

    @Override
    public void releaseAutoRunningTipFloat() {
        mFloatManagerAdapter.releaseAutoRunningTipFloat();
    }

    @Override
    protected long getScreenShortDuration() {
        // This override returns 0, and the OCR override below returns null with an empty handler
        // after it, so no screenshot regions or results are supplied here.
        return 0L;
    }

    @Override
    protected List<OcrRegional> getScreenShortOcrLocations(int width, int height, String direction) {
        return null;
    }

    @Override
    public void handleScreenShortBitmapData(BitmapData bitmapData, Map<OcrRegional, String> ocrResultMap) {

    }

}
