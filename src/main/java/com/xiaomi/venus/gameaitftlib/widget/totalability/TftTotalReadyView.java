/*
 * Shows the lineup-recommendation panel: a web page for the current game model, plus two pop-up
 * lists for picking a model and a filter. The selected model lives in the shared
 * TftTempDataManager LiveData, and modelObserver reacts to it in updateModel. updateModel sets the
 * label, reloads the page and fetches a new filter list for that model. Picking a filter only
 * rebuilds the page URL from the current model and the filter. bindLiveData and unBindLiveData
 * attach and detach the two observers, and the buttons and attach events send click and exposure
 * tracking events.
 */
package com.xiaomi.venus.gameaitftlib.widget.totalability;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.xiaomi.venus.gameaibaselib.GameAiEnvConstants;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.utils.PadUtils;
import com.xiaomi.venus.gameaibaselib.utils.StringUtils;
import com.xiaomi.venus.gameaitftlib.R;
import com.xiaomi.venus.gameaitftlib.TftTempDataManager;
import com.xiaomi.venus.gameaitftlib.bean.TftGameModelDetail;
import com.xiaomi.venus.gameaitftlib.bean.net.TftRuneFilterInfo;
import com.xiaomi.venus.gameaitftlib.utils.TftServerModelUtils;
import com.xiaomi.venus.gameaitftlib.widget.TftWebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 总览能力
 */
public class TftTotalReadyView extends TftTotalChildBaseView {
    private static final String TAG = "TftTotalReadyChildView";

    private LinearLayout llSelectModel; // 阵容按钮，点击展示阵容列表
    private TextView tvSelectModel; // 阵容按钮上展示的阵容名
    private TftTotalModelListView tftTotalModelListView; // 阵容列表
    private ImageView ivClose; // 关闭按钮，点击关闭推荐内容
    /**
     * Web view that shows the recommendation page; its URL is rebuilt every time the model or the
     * filter changes.
     */
    private TftWebView wv;
    private FrameLayout flTotalModelListView; // 点击屏幕空余部分，关闭阵容列表

    private LinearLayout llSelectFilter; // 筛选，点击展示筛选列表
    private TextView tvSelectFilter; // 筛选按钮上展示的筛选器名称
    private TftTotalFilterView tftTotalFilterView; // 筛选列表
    private FrameLayout flTotalFilterView; // 点击屏幕空余部分，关闭筛选器列表

    /**
     * getHomeUrl picks between this page and DEV_PATH, based on the network debug flag.
     */
    private static final String RELEASE_PATH = "https://static.example/game/TFTAiAssistant/html/production/index.html";
    private static final String DEV_PATH = "http://fe-staging.example/TFTAiAssistant/index.html";

    public TftTotalReadyView(Context context, LifecycleOwner lifecycleOwner) {
        super(context, lifecycleOwner);

        int layout = R.layout.view_tft_total_ready;
        // Tablets get a separate layout, so both layouts must define every id looked up below, or
        // findViewById returns null and the listener setup fails.
        if (PadUtils.isTableDevice()) {
            layout = R.layout.view_tft_total_ready_pad;
        }
        // Inflating with this as root attaches the layout's children directly to this view before
        // the lookups that follow.
        inflate(getContext(), layout, this);

        llSelectModel = findViewById(R.id.ll_select_model);
        tvSelectModel = findViewById(R.id.tv_select_model);
        ivClose = findViewById(R.id.iv_close);
        wv = findViewById(R.id.tft_wv);
        flTotalModelListView = findViewById(R.id.fl_model_list);
        tftTotalModelListView = findViewById(R.id.tft_model_list);
        // Toggles the model list overlay, and the click is reported whether the list is being
        // opened or closed.
        llSelectModel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(flTotalModelListView.getVisibility() != View.VISIBLE) {
                    flTotalModelListView.setVisibility(View.VISIBLE);
                } else {
                    flTotalModelListView.setVisibility(View.GONE);
                }

                // 上报-阵容切换点击
                reportLineupSwitchClick();
            }
        });
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickToSmall();

                // 上报-阵容推荐关闭按钮点击
                reportLineupRecommendClick();
            }
        });
        wv.setJsActionListener(jsActionListener);

        // Tapping the overlay's empty area outside the list hides it again.
        flTotalModelListView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                flTotalModelListView.setVisibility(View.GONE);
            }
        });
        // The choice is only written to the shared store. The label, the page and the filters then
        // update through modelObserver, not here.
        tftTotalModelListView.setActionListener(new TftTotalModelListView.OnActionListener() {
            @Override
            public void selectModel(TftGameModelDetail modelDetail) {
                TftTempDataManager.getInstance().setTftModel(modelDetail);
                flTotalModelListView.setVisibility(View.GONE);
            }
        });

        tftTotalFilterView = findViewById(R.id.tft_filter_list);
        llSelectFilter = findViewById(R.id.ll_select_filter);
        tvSelectFilter = findViewById(R.id.tv_select_filter);
        flTotalFilterView = findViewById(R.id.fl_filter_list);
        llSelectFilter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the model button, the filter click is only reported when the list is
                // being opened.
                if (flTotalFilterView.getVisibility() != View.VISIBLE) {
                    flTotalFilterView.setVisibility(View.VISIBLE);

                    // 上报埋点-阵容筛选点击
                    reportLineupFilterClick();

                } else {
                    flTotalFilterView.setVisibility(View.GONE);
                }
            }
        });
        flTotalFilterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                flTotalFilterView.setVisibility(View.GONE);
            }
        });
        tftTotalFilterView.setActionListener(new TftTotalFilterView.OnActionListener() {
            @Override
            public void selectFilter(final TftRuneFilterInfo.TftRuneFilterInfoItem info) {
                tvSelectFilter.setText(info.getName());
                flTotalFilterView.setVisibility(View.GONE);
                // 加载新网页
                TftGameModelDetail modelDetail = TftTempDataManager.getInstance().getTftModelLiveData().getValue();
                // With no model selected, only the label and the panel change and the page stays
                // as it was.
                if(modelDetail == null) {
                    return;
                }

                String url = getHomeUrl() + "?gameMode=" + modelDetail.getModel_id() + "&id=" + info.getFetterId();
                wv.loadUrl(url);
            }
        });

        // Exposure is reported on every attach, so detaching and re-attaching the view reports it
        // again.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // 上报-阵容推荐曝光
                reportLineupRecommendExpose();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

    }

    @Override
    public void bindLiveData() {
        TftTempDataManager.getInstance().getTftSupportModelDetailLiveData().observe(lifecycleOwner, supportModelObserver);
        TftTempDataManager.getInstance().getTftModelLiveData().observe(lifecycleOwner, modelObserver);
    }

    @Override
    public void unBindLiveData() {
        TftTempDataManager.getInstance().getTftSupportModelDetailLiveData().removeObserver(supportModelObserver);
        TftTempDataManager.getInstance().getTftModelLiveData().removeObserver(modelObserver);
    }

    private final Observer<List<TftGameModelDetail>> supportModelObserver = new Observer<List<TftGameModelDetail>>() {
        @Override
        public void onChanged(List<TftGameModelDetail> models) {
            updateSupportModel(models);
        }
    };

    private final Observer<TftGameModelDetail> modelObserver = new Observer<TftGameModelDetail>() {
        @Override
        public void onChanged(TftGameModelDetail modelDetail) {
            updateModel(modelDetail);
        }
    };

    private void updateSupportModel(List<TftGameModelDetail> modelDetailList) {
        tftTotalModelListView.updateAllData(modelDetailList);
    }

    private void updateModel(TftGameModelDetail modelDetail) {
        // A null model clears the label, and the URL becomes null and is passed to the web view as
        // is.
        tvSelectModel.setText(modelDetail == null ? "" : modelDetail.getModel_name());
        tftTotalModelListView.setSelectModeId(modelDetail);
        String url = modelDetail == null ? null : getHomeUrl() + "?gameMode=" + modelDetail.getModel_id();
        wv.loadUrl(url);

        // 更新筛选器列表
        tvSelectFilter.setText("筛选");
        tftTotalFilterView.clearSelected();
        // The page above is still loaded for a model with an empty id, but no filter request is
        // made for it.
        if(modelDetail == null || TextUtils.isEmpty(modelDetail.getModel_id())) {
            return;
        }

        // Each model change starts a new request with a fresh random id and observes its result
        // for the lifetime of lifecycleOwner.
        TftServerModelUtils.asyncRuneFilterInfo(StringUtils.randomUUID(), modelDetail.getModel_id()).observe(lifecycleOwner, new Observer<NetResponse<TftRuneFilterInfo>>() {
            @Override
            public void onChanged(NetResponse<TftRuneFilterInfo> response) {
                // On failure the filter list keeps whatever data it showed before.
                if(response.isSuccess()) {
                    tftTotalFilterView.updateData(response.getData());
                }
            }
        });
    }

    private String getHomeUrl() {
        if(GameAiEnvConstants.NET_DEBUG_ENV) {
            return DEV_PATH;
        }

        return RELEASE_PATH;
    }

    // 上报-阵容切换点击
    private void reportLineupSwitchClick() {
        // The three click reports share one feature_key and differ only in item_pos; the exposure
        // report below sends item_pos alone.
        Map<String, Object> map = new HashMap<>();
        map.put("item_pos", "item_ai_lineup_switch");
        map.put("feature_key", "venus_gameai_tft_lineup_operate");
        EventTrackManager.getInstance().trackClick(map);
    }

    // 上报-阵容推荐关闭按钮点击
    private void reportLineupRecommendClick() {
        Map<String, Object> map = new HashMap<>();
        map.put("item_pos", "item_ai_lineup_close");
        map.put("feature_key", "venus_gameai_tft_lineup_operate");
        EventTrackManager.getInstance().trackClick(map);
    }

    // 上报-阵容推荐曝光
    public void reportLineupRecommendExpose() {
        Map<String, Object> map = new HashMap<>();
        map.put("item_pos", "item_ai_lineup");
        EventTrackManager.getInstance().trackExpose(map);
    }

    // 上报埋点-阵容筛选点击
    public void reportLineupFilterClick() {
        Map<String, Object> map = new HashMap<>();
        map.put("item_pos", "item_ai_lineup_screen");
        map.put("feature_key", "venus_gameai_tft_lineup_operate");
        EventTrackManager.getInstance().trackClick(map);
    }

}
