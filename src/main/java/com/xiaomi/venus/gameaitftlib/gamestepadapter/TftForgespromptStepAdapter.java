package com.xiaomi.venus.gameaitftlib.gamestepadapter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaibaselib.bean.net.LocalModelResponse;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.StringUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaitftlib.TftFloatManagerAdapter;
import com.xiaomi.venus.gameaitftlib.TftTempDataManager;
import com.xiaomi.venus.gameaitftlib.bean.TftGameLineupDetail;
import com.xiaomi.venus.gameaitftlib.bean.TftGameModelDetail;
import com.xiaomi.venus.gameaitftlib.bean.model.TftSceneDetail;
import com.xiaomi.venus.gameaitftlib.bean.net.ForgesServerRecommendation;
import com.xiaomi.venus.gameaitftlib.utils.TftLocalModelUtils;
import com.xiaomi.venus.gameaitftlib.utils.TftServerModelUtils;
import com.xiaomi.venus.gameaitftlib.widget.tipview.TftForgespromptView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Forge prompt: while the forge choice (scene 301005) is on screen, asks the server which forge
 * tools suit the chosen lineup and shows them; leaving the scene removes the prompt.
 */
public class TftForgespromptStepAdapter extends BaseGameStepAdapter<TftFloatManagerAdapter> {
    private static final String TAG = "TftForgespromptStepAdapter";
    private static final String SCENE_FORGE = "301005";

    /**
     * True from the first frame of the forge scene until a frame outside it; one request per visit.
     */
    private volatile boolean inForgeScene = false;

    public TftForgespromptStepAdapter(Context context, String packageName, TftFloatManagerAdapter floatManagerAdapter, OnActionListener listener) {
        super(context, packageName, floatManagerAdapter, listener);
    }

    @Override
    protected List<OcrRegional> getScreenShortOcrLocations(int screenShortWidth, int screenShortHeight, String rotate) {
        return null;
    }

    @Override
    protected long getScreenShortDuration() {
        return 1000L;
    }

    @Override
    public void handleScreenShortBitmapData(@NonNull BitmapData bitmapData, @NonNull Map<OcrRegional, String> ocrTexts) {
        LocalModelResponse<TftSceneDetail> sceneResponse = TftLocalModelUtils.identifyTftScene(bitmapData, true, getContext());
        boolean forgeScene = sceneResponse.isSuccess() && sceneResponse.getData() != null && sceneResponse.getData().containScene(SCENE_FORGE);
        if (forgeScene == inForgeScene) {
            return;
        }
        inForgeScene = forgeScene;
        runOnUI(forgeScene ? this::requestRecommendation : mFloatManagerAdapter::tipViewRemoveFromWindow);
    }

    private void requestRecommendation() {
        TftGameLineupDetail lineupDetail = TftTempDataManager.getInstance().getTftLineupLiveData().getValue();
        TftGameModelDetail modelDetail = TftTempDataManager.getInstance().getTftModelLiveData().getValue();
        if (!isRunning() || lineupDetail == null || TextUtils.isEmpty(lineupDetail.getLineupId())
                || modelDetail == null || TextUtils.isEmpty(modelDetail.getModel_id())) {
            return;
        }
        TftServerModelUtils.asyncForgesRecommendation(getPackageName(), StringUtils.randomUUID(), lineupDetail.getLineupId(), modelDetail.getModel_id())
                .observe(getRunningLifecycleOwner(), new Observer<NetResponse<List<ForgesServerRecommendation>>>() {
                    @Override
                    public void onChanged(NetResponse<List<ForgesServerRecommendation>> response) {
                        if (!isRunning() || !inForgeScene) {
                            return;
                        }
                        if (!response.isSuccess()) {
                            LogUtils.e(TAG, "锻造器推荐失败 code=" + response.getCode() + " msg=" + response.getMsg());
                            return;
                        }
                        // The view draws every artifact and hero of an item, so incomplete items are left out.
                        List<ForgesServerRecommendation> list = new ArrayList<>();
                        for (ForgesServerRecommendation item : response.getData()) {
                            if (item != null && item.artifact != null && item.heroes != null) {
                                list.add(item);
                            }
                        }
                        if (list.isEmpty()) {
                            return;
                        }
                        mFloatManagerAdapter.tipViewAttachToWindow(new TftForgespromptView(getContext(), list,
                                () -> mFloatManagerAdapter.tipViewRemoveFromWindow()));
                    }
                });
    }

    @Override
    public void onStopAdapter() {
        super.onStopAdapter();
        inForgeScene = false;
        mFloatManagerAdapter.tipViewRemoveFromWindow();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
