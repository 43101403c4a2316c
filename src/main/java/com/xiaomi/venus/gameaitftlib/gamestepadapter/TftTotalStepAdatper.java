package com.xiaomi.venus.gameaitftlib.gamestepadapter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaitftlib.TftFloatManagerAdapter;
import com.xiaomi.venus.gameaitftlib.TftTempDataManager;
import com.xiaomi.venus.gameaitftlib.bean.TftGameLineupDetail;
import com.xiaomi.venus.gameaitftlib.bean.TftGameModelDetail;
import com.xiaomi.venus.gameaitftlib.widget.totalability.TftTotalPlayingView;
import com.xiaomi.venus.gameaitftlib.widget.totalability.TftTotalReadyView;

import java.util.List;
import java.util.Map;

/**
 * The TFT total float: publishes the supported modes, then shows the lineup picker (ready view)
 * until a lineup is chosen and the in-game settings (playing view) after. Needs no frames.
 */
public class TftTotalStepAdatper extends BaseGameStepAdapter<TftFloatManagerAdapter> {
    private static final String TAG = "TftTotalStepAdatper";

    private final List<TftGameModelDetail> modelList;
    private TftTotalReadyView readyView;
    private TftTotalPlayingView playingView;

    /**
     * Registered before the child views bind theirs, so a cleared lineup swaps the playing view
     * out before it would be handed the null lineup.
     */
    private final Observer<TftGameLineupDetail> lineupObserver = new Observer<TftGameLineupDetail>() {
        @Override
        public void onChanged(TftGameLineupDetail lineupDetail) {
            if (!isRunning()) {
                return;
            }
            if (lineupDetail == null || TextUtils.isEmpty(lineupDetail.getLineupId())) {
                if (readyView == null) {
                    readyView = new TftTotalReadyView(getContext(), getRunningLifecycleOwner());
                }
                mFloatManagerAdapter.showTotalFloatView(0, true, readyView);
            } else {
                if (playingView == null) {
                    playingView = new TftTotalPlayingView(getContext(), getRunningLifecycleOwner());
                }
                mFloatManagerAdapter.showTotalFloatView(-1, true, playingView);
            }
        }
    };

    public TftTotalStepAdatper(Context context, String packageName, TftFloatManagerAdapter floatManagerAdapter,
                               OnActionListener listener, List<TftGameModelDetail> modelList) {
        super(context, packageName, floatManagerAdapter, listener);
        this.modelList = modelList;
    }

    @Override
    public void onStartAdapter() {
        super.onStartAdapter();
        TftTempDataManager.getInstance().setTftSupportModelDetail(modelList);
        mFloatManagerAdapter.showRotationObserverFloatView();
        TftTempDataManager.getInstance().getTftLineupLiveData().observe(getRunningLifecycleOwner(), lineupObserver);
        // A lineup never set is not delivered by the LiveData; the picker shows all the same.
        if (TftTempDataManager.getInstance().getTftLineupLiveData().getValue() == null) {
            lineupObserver.onChanged(null);
        }
    }

    @Override
    public void onStopAdapter() {
        super.onStopAdapter();
        mFloatManagerAdapter.dismissTotalFloatView();
        mFloatManagerAdapter.dismissRotationObserverFloatView();
        readyView = null;
        playingView = null;
    }

    @Override
    protected List<OcrRegional> getScreenShortOcrLocations(int screenShortWidth, int screenShortHeight, String rotate) {
        return null;
    }

    @Override
    protected long getScreenShortDuration() {
        return 0;
    }

    @Override
    public void handleScreenShortBitmapData(@NonNull BitmapData bitmapData, @NonNull Map<OcrRegional, String> ocrTexts) {
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
