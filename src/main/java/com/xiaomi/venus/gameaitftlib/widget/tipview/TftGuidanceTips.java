/*
 * Shows a closable overlay with one line of guidance text near the top-centre of the screen. The
 * constructor inflates a tablet or phone layout, so updateData can set the text any time
 * afterwards. Tapping close removes the window through the base class, then records a click event
 * with EventTrackManager.
 */
package com.xiaomi.venus.gameaitftlib.widget.tipview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.base.floatview.HolderViewListener;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;
import com.xiaomi.venus.gameaibaselib.utils.PadUtils;
import com.xiaomi.venus.gameaitftlib.R;

import java.util.HashMap;
import java.util.Map;

public class TftGuidanceTips extends BaseFloatView {
    /**
     * Bound in init during construction. updateData depends on it, so both layout variants must
     * contain tv_tft_guidance_tips_text.
     */
    private TextView tvGuidanceTips;

    public TftGuidanceTips(Context context, boolean draggable, long showDuration, long dismissDuration, HolderViewListener viewListener) {
        super(context, draggable, showDuration, dismissDuration, viewListener);

        init();
    }

    public void updateData(String text) {
        tvGuidanceTips.setText(text);
    }

    private void init() {
        int view = PadUtils.isTableDevice() ? R.layout.view_tft_guidance_tips_pad : R.layout.view_tft_guidance_tips;
        inflate(getContext(), view, this);
        tvGuidanceTips = findViewById(R.id.tv_tft_guidance_tips_text);
        // The window is removed first, then the close click is reported.
        findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromWindow();
                reportGuidanceCloseClick();
            }
        });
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
        // Enter and exit animations come from the Tft_scene_tip_anim style.
        layoutParams.windowAnimations = R.style.Tft_scene_tip_anim;
        layoutParams.gravity = Gravity.CENTER | Gravity.TOP;
        layoutParams.format = PixelFormat.TRANSPARENT;
        // Vertical offset from the top edge: 80 dp on tablets, 42 dp on phones, converted to
        // pixels.
        if (PadUtils.isTableDevice()) {
            layoutParams.y = DensityUtils.dp2px(getContext(), 80);
        } else {
            layoutParams.y = DensityUtils.dp2px(getContext(), 42);
        }
    }

    private void reportGuidanceCloseClick() {
        Map<String, Object> extendParams = new HashMap<>();
        extendParams.put("item_pos", "item_ai_operationguidance_close");
        extendParams.put("feature_key", "venus_gameai_tft_guidance_operate");
        EventTrackManager.getInstance().trackClick(extendParams);
    }
}
