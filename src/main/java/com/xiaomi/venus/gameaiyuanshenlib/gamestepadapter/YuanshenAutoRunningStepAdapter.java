package com.xiaomi.venus.gameaiyuanshenlib.gamestepadapter;

import android.content.Context;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaicommonlib.gamestepadapter.BaseAutoRunningStepAdapter;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningFloatView;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningTipFloatView;
import com.xiaomi.venus.gameaiyuanshenlib.YuanshenFloatManagerAdapter;

import java.util.List;
import java.util.Map;

/**
 * 原神自动奔跑：悬浮窗交给 YuanshenFloatManagerAdapter 显示，不需要截图
 */
public class YuanshenAutoRunningStepAdapter extends BaseAutoRunningStepAdapter<YuanshenFloatManagerAdapter> {

    public static final String TAG = "YuanshenAutoRunningStepAdapter";

    public YuanshenAutoRunningStepAdapter(Context context, String packageName,
                                          YuanshenFloatManagerAdapter floatManagerAdapter,
                                          OnActionListener onActionListener,
                                          OnAutoRunningCallback autoRunningCallback,
                                          boolean autoRunningDirectionEnable,
                                          int autoRunningSensitivity,
                                          String autoRunningConfigData) {
        super(context, packageName, "venus_gameai_yuanshen_autorunning_operate", floatManagerAdapter, onActionListener,
                autoRunningCallback, autoRunningDirectionEnable, autoRunningSensitivity, autoRunningConfigData);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void showAutoRunningFloat(AutoRunningFloatView floatView) {
        mFloatManagerAdapter.showAutoRunningFloat(floatView);
        reportAutoRunningExpose();
    }

    @Override
    public void showAutoRunningTipFloat(AutoRunningTipFloatView floatView) {
        mFloatManagerAdapter.showAutoRunningTipFloat(floatView);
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
        return 0L;
    }

    @Override
    protected List<OcrRegional> getScreenShortOcrLocations(int width, int height, String resolution) {
        return null;
    }

    @Override
    public void handleScreenShortBitmapData(BitmapData bitmapData, Map<OcrRegional, String> ocrResultMap) {
    }
}
