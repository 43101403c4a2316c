/*
 * A floating tip at the top of the screen that shows a message, then one oval hero icon with its
 * ban-rate text for each entry of a TmgpServerBanHero. The constructor inflates the layout and
 * wires the close button, and setData stores the bean and rebuilds the row in the ImageTextView
 * through initUI. initUI first runs from init, before any data is set, so the tip stays empty
 * until setData is called.
 */
package com.xiaomi.venus.gameaitmgplib.widget.tipview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.base.floatview.HolderViewListener;
import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;
import com.xiaomi.venus.gameaitmgplib.R;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpServerBanHero;
import com.xiaomi.venus.gameaitmgplib.widget.ImageTextView;

public class TmgpBpStepScene100001View extends BaseFloatView {

    private ImageView ivTipClose;
    private ImageTextView itTipDesc;

    public  TmgpBpStepScene100001View(Context context, HolderViewListener listener) {
        super(context, true,8000,10000, listener);
        init();
    }

    public void init() {
        inflate(getContext(), R.layout.view_tmgp_scene_100001, this);

        itTipDesc = findViewById(R.id.it_tip_desc);
        ivTipClose = findViewById(R.id.iv_tip_close);
        // The close icon is the only control here, and tapping it removes the tip from its window.
        ivTipClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromWindow();
            }
        });
        initUI();
    }

    /**
     * The last data given to setData. It is null until then, and initUI draws nothing while it
     * stays null.
     */
    private TmgpServerBanHero tmgpServerBanHero;

    /**
     * Calling this again replaces the drawn row. Passing null keeps whatever was drawn before,
     * because initUI then skips clean().
     */
    public void setData(TmgpServerBanHero tmgpServerBanHero) {
        this.tmgpServerBanHero = tmgpServerBanHero;
        initUI();
    }

    private void initUI() {
        if (tmgpServerBanHero != null) {
            // Clearing first makes every rebuild start from an empty row, so repeated setData
            // calls don't stack entries.
            itTipDesc.clean();

            // The icon side (20) and margins (16 and 8) all go through DensityUtils.dp2px. The
            // name sizeDp holds the converted value.
            int sizeDp = DensityUtils.dp2px(getContext(), 20);
            int marginStartPx = DensityUtils.dp2px(getContext(), 16);
            int marginEndPx = DensityUtils.dp2px(getContext(), 8);
            // The title is added only for a non-empty message. With no message and no heroes, the
            // row is left empty.
            if (!TextUtils.isEmpty(tmgpServerBanHero.getTipMsg())) {
                TextView title = new TextView(getContext(), null, 0, R.style.Tmgp_scene_tip_title);
                title.setText(tmgpServerBanHero.getTipMsg());
                itTipDesc.addContentView(title);
            }
            if (tmgpServerBanHero.getBanRateHero() != null && !tmgpServerBanHero.getBanRateHero().isEmpty()) {
                // Each entry adds two children, icon then rate text. For example, a message and
                // three heroes give 1 + 3 × 2 = 7 children.
                for (TmgpServerBanHero.BanHeroDetail models : tmgpServerBanHero.getBanRateHero()) {
                    RoundedImageView image = new RoundedImageView(getContext());
                    image.setOval(true);
                    // Glide loads the icon asynchronously, so the image can fill in after the row
                    // is laid out.
                    Glide.with(getContext()).load(models.getIcon()).into(image);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sizeDp, sizeDp);
                    layoutParams.setMarginStart(marginStartPx);
                    layoutParams.setMarginEnd(marginEndPx);
                    itTipDesc.addContentView(image, layoutParams);

                    TextView remark = new TextView(getContext(), null, 0, R.style.Tmgp_scene_tip_desc);
                    remark.setText(models.getBanRate());
                    itTipDesc.addContentView(remark);
                }
            }
        }
    }

    @Override
    public void initWindowLayoutParams(WindowManager.LayoutParams layoutParams) {
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touch-modal, so key input stays with the app below and touches
        // outside the tip reach the windows behind it. The layout flags let the tip be placed over
        // the full screen, including the decor area.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        // An application overlay window can only be shown when the app holds the
        // draw-over-other-apps permission.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.windowAnimations = R.style.Tmgp_scene_bp_tip_anim;
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.format = PixelFormat.TRANSPARENT;
    }
}
