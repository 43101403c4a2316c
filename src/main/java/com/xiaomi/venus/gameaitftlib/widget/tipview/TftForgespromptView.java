/*
 * Shows a closable overlay listing forge recommendations passed in at construction. The
 * constructor inflates a tablet or phone layout, hands the list to EquipmentRecommendView and
 * registers this view as the close button's click handler. Tapping close asks the supplied
 * DismissOnClickListener to dismiss the window, then records a click event through
 * EventTrackManager. The window sits top-centre on tablets and near the bottom-right on phones.
 */
package com.xiaomi.venus.gameaitftlib.widget.tipview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;
import com.xiaomi.venus.gameaibaselib.utils.PadUtils;
import com.xiaomi.venus.gameaitftlib.R;
import com.xiaomi.venus.gameaitftlib.bean.net.ForgesServerRecommendation;
import com.xiaomi.venus.gameaitftlib.widget.custom.EquipmentRecommendView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TftForgespromptView extends BaseFloatView implements View.OnClickListener {
    private final View closeView;
    private final EquipmentRecommendView equipmentRecommendList;
    private final DismissOnClickListener listener;
    /**
     * Zero, passed to BaseFloatView as both duration arguments.
     */
    private static final long INFINITE_DURATION_TIME = 0L;

    public TftForgespromptView(Context context, List<ForgesServerRecommendation> forgesServerRecommendation,
                               DismissOnClickListener listener) {
        super(context, true, INFINITE_DURATION_TIME, INFINITE_DURATION_TIME, null);
        // Assigned before initUi registers the click handler, so the listener is already set when
        // close can first be tapped.
        this.listener = listener;
        int view = PadUtils.isTableDevice() ? R.layout.view_tft_forges_prompt_pad : R.layout.view_tft_forges_prompt;
        View root = inflate(getContext(), view, this);
        equipmentRecommendList = root.findViewById(R.id.ll_tft_forges_prompt_list_container);
        closeView = root.findViewById(R.id.iv_close);
        // Requires both layout variants to contain ll_tft_forges_prompt_list_container and
        // iv_close, because initUi uses them straight away.
        initUi(forgesServerRecommendation);
    }

    private void initUi(List<ForgesServerRecommendation> forgesServerRecommendation) {
        equipmentRecommendList.setList(forgesServerRecommendation);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // closeView is the only view initUi registers this handler on. Dismissal runs before the
        // click is reported.
        if (v.getId() == closeView.getId()) {
            listener.dismissRecommendWindow();
            reportForgeRecommendCloseClick();
        }
    }

    @Override
    public void initWindowLayoutParams(WindowManager.LayoutParams layoutParams) {
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.TRANSPARENT;
        // On tablets x is left unset, so the window is centred horizontally 250 dp below the top.
        // On phones it sits 110 dp in and 28 dp up from the bottom-right corner.
        if (PadUtils.isTableDevice()) {
            layoutParams.gravity = Gravity.CENTER | Gravity.TOP;
            layoutParams.y = DensityUtils.dp2px(getContext(), 250);
        } else {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            layoutParams.x = DensityUtils.dp2px(getContext(), 110);
            layoutParams.y = DensityUtils.dp2px(getContext(), 28);
        }
    }

    /**
     * Two fixed keys identify the clicked element and the feature in the tracked click.
     */
    private void reportForgeRecommendCloseClick() {
        Map<String, Object> extendParams = new HashMap<>();
        extendParams.put("item_pos", "item_ai_recommendedartifacts_close");
        extendParams.put("feature_key", "venus_gameai_tft_forgesprompt_operate");
        EventTrackManager.getInstance().trackClick(extendParams);
    }

    public interface DismissOnClickListener {
        void dismissRecommendWindow();
    }
}
