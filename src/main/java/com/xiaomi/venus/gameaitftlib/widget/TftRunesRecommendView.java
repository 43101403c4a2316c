/*
 * Shows a floating overlay of rune recommendations: one optional best pick and exactly three
 * lineup picks, each with a name and a reason, and an icon only for the best pick. The constructor
 * inflates a tablet or phone layout and fills it through initUi. It then registers attach
 * listeners that send one exposure event per section each time that section's container is
 * attached to a window. updateDate reruns initUi on the views the constructor inflated.
 * initWindowLayoutParams overrides the base class hook and supplies the overlay window's size,
 * flags, type and position.
 */
package com.xiaomi.venus.gameaitftlib.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.base.floatview.HolderViewListener;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;
import com.xiaomi.venus.gameaibaselib.utils.PadUtils;
import com.xiaomi.venus.gameaitftlib.R;
import com.xiaomi.venus.gameaitftlib.bean.net.TftRecommendRune;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TftRunesRecommendView extends BaseFloatView {

    public TftRunesRecommendView(Context context, long x, long y, HolderViewListener l, TftRecommendRune bubble) {
        super(context, true, x, y, l);

        // Tablets get their own layout, but both layouts must define every id looked up below,
        // because the findViewById results are used without null checks.
        int layoutId = PadUtils.isTableDevice() ? R.layout.view_tft_rune_recommend_pad : R.layout.view_tft_rune_recommend;
        inflate(getContext(), layoutId, this);

        // Content is filled before the attach listeners are added; a null bubble, or one without
        // exactly three lineup entries, leaves the layout's default contents.
        initUi(bubble);

        // Fires on every attach, not once per instance, so attaching the same view to a window
        // again reports another exposure; detaching needs no handling.
        findViewById(R.id.ll_rune_recommend_best_rec_container).addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                reportBestRecRuneExpose();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        // The three-item lineup section uses the same pattern but reports with its own item
        // position.
        findViewById(R.id.ll_rune_recommend_lineup_rec_container).addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                reportLineupRecRuneExpose();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    /**
     * Refreshes the content in place and hits the same early exits as initUi, so invalid data
     * keeps whatever was shown before.
     */
    public void updateDate(TftRecommendRune bubble) {
        initUi(bubble);
    }

    /**
     * Requires exactly three lineup entries. With a list of size 2 or 4 it returns before touching
     * any view, even the best pick. A null entry inside a list of size 3 only hides that slot. A
     * null best pick hides its container.
     */
    private void initUi(TftRecommendRune recommendRune) {
        if (recommendRune == null) return;
        TftRecommendRune.TftRuneInfo bestRun = recommendRune.getBestRec();
        List<TftRecommendRune.TftRuneInfo> lineupRecList = recommendRune.getLineupRec();
        if (lineupRecList == null || lineupRecList.size() != 3) return;

        LinearLayout llRuneRecommendBest = findViewById(R.id.ll_rune_recommend_best_rec_container);
        if (bestRun == null) {
            llRuneRecommendBest.setVisibility(GONE);
        } else {
            llRuneRecommendBest.setVisibility(VISIBLE);
            TextView llRuneRecommendBestName = findViewById(R.id.tv_tft_rune_recommend_best_name);
            TextView llRuneRecommendBestDesc = findViewById(R.id.tv_tft_rune_recommend_best_desc);
            ImageView llRuneRecommendBestIcon = findViewById(R.id.iv_tft_rune_recommend_best_icon);

            llRuneRecommendBestName.setText(bestRun.getRuneName());
            llRuneRecommendBestDesc.setText(bestRun.getReason());
            // Glide loads the image asynchronously into the icon; the three lineup slots show text
            // only.
            Glide.with(getContext()).load(bestRun.getImg()).into(llRuneRecommendBestIcon);
        }

        TftRecommendRune.TftRuneInfo bestRun1 = lineupRecList.get(0);
        LinearLayout llRuneRecommendBest1 = findViewById(R.id.ll_rune_recommend_first_container);
        TextView llRuneRecommendBestDesc1 = findViewById(R.id.tv_tft_rune_recommend_first_desc);
        // The container and the description are toggled together, so a null slot leaves neither
        // visible and a filled slot shows both again after an earlier update hid them.
        if (bestRun1 == null) {
            llRuneRecommendBest1.setVisibility(GONE);
            llRuneRecommendBestDesc1.setVisibility(GONE);
        } else {
            TextView llRuneRecommendBestName1 = findViewById(R.id.tv_tft_rune_recommend_first_name);
            llRuneRecommendBest1.setVisibility(VISIBLE);
            llRuneRecommendBestDesc1.setVisibility(VISIBLE);
            llRuneRecommendBestName1.setText(bestRun1.getRuneName());
            llRuneRecommendBestDesc1.setText(bestRun1.getReason());
        }

        TftRecommendRune.TftRuneInfo bestRun2 = lineupRecList.get(1);
        LinearLayout llRuneRecommendBest2 = findViewById(R.id.ll_rune_recommend_second_container);
        TextView llRuneRecommendBestDesc2 = findViewById(R.id.tv_tft_rune_recommend_second_desc);
        if (bestRun2 == null) {
            llRuneRecommendBest2.setVisibility(GONE);
            llRuneRecommendBestDesc2.setVisibility(GONE);
        } else {
            TextView llRuneRecommendBestName2 = findViewById(R.id.tv_tft_rune_recommend_second_name);
            llRuneRecommendBest2.setVisibility(VISIBLE);
            llRuneRecommendBestDesc2.setVisibility(VISIBLE);
            llRuneRecommendBestName2.setText(bestRun2.getRuneName());
            llRuneRecommendBestDesc2.setText(bestRun2.getReason());
        }

        TftRecommendRune.TftRuneInfo bestRun3 = lineupRecList.get(2);
        LinearLayout llRuneRecommendBest3 = findViewById(R.id.ll_rune_recommend_third_container);
        TextView llRuneRecommendBestDesc3 = findViewById(R.id.tv_tft_rune_recommend_third_desc);
        if (bestRun3 == null) {
            llRuneRecommendBest3.setVisibility(GONE);
            llRuneRecommendBestDesc3.setVisibility(GONE);
        } else {
            TextView llRuneRecommendBestName3 = findViewById(R.id.tv_tft_rune_recommend_third_name);
            llRuneRecommendBest3.setVisibility(VISIBLE);
            llRuneRecommendBestDesc3.setVisibility(VISIBLE);
            llRuneRecommendBestName3.setText(bestRun3.getRuneName());
            llRuneRecommendBestDesc3.setText(bestRun3.getReason());
        }
    }

    /**
     * Wraps its content. FLAG_NOT_FOCUSABLE together with FLAG_NOT_TOUCH_MODAL means the window
     * takes no key focus and lets touches outside its bounds reach the app beneath, so the game
     * under the overlay stays usable.
     */
    @Override
    public void initWindowLayoutParams(WindowManager.LayoutParams wmParams) {
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        wmParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // Adding a TYPE_APPLICATION_OVERLAY window needs the draw-over-other-apps permission to be
        // granted first.
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        //微调
        wmParams.windowAnimations = R.style.tft_rune_recommend_view_anim;
        // Tablets pin the window to the top centre, 48dp below the top edge; phones centre it
        // vertically on the left side, 24dp in from the edge.
        if (PadUtils.isTableDevice()) {
            wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            wmParams.y = DensityUtils.dp2px(getContext(), 48);
        } else {
            wmParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            wmParams.x = DensityUtils.dp2px(getContext(), 24);
        }

        // A translucent format lets the transparent parts of the layout show the screen beneath.
        wmParams.format = PixelFormat.TRANSLUCENT;
    }


    /**
     * Exposure for the three-item lineup ranking; it shares the feature key with the best-pick
     * event and differs only in item_pos.
     */
    private void reportLineupRecRuneExpose() {
        // 构建曝光参数
        Map<String, Object> params = new HashMap<>();
        params.put("item_pos", "item_ai_runeranking");
        params.put("feature_key", "venus_gameai_tft_runesrecommend_operate");
        EventTrackManager.getInstance().trackExpose(params);
    }

    /**
     * Exposure for the single best-pick section, sent whenever its container attaches.
     */
    private void reportBestRecRuneExpose() {
        // 构建曝光参数
        Map<String, Object> params = new HashMap<>();
        params.put("item_pos", "item_ai_runerecommendation");
        params.put("feature_key", "venus_gameai_tft_runesrecommend_operate");
        EventTrackManager.getInstance().trackExpose(params);
    }
}
