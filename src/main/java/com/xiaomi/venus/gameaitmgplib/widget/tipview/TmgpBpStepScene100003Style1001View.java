/*
 * A floating tip at the top of the screen built from a TmgpServerPickHero. In order, it shows the
 * icon of the first restrain hero, the tip message, the play hero's icon and that restrain hero's
 * remark. It has the same lifecycle as the other BP tips: init inflates the layout and wires the
 * close button, and setData stores the bean and has initUI rebuild the ImageTextView row.
 */
package com.xiaomi.venus.gameaitmgplib.widget.tipview;

import android.content.Context;
import android.graphics.PixelFormat;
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
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpServerPickHero;
import com.xiaomi.venus.gameaitmgplib.widget.ImageTextView;

public class TmgpBpStepScene100003Style1001View extends BaseFloatView {

    private ImageView ivTipClose;
    private ImageTextView itTipDesc;

    public  TmgpBpStepScene100003Style1001View(Context context, HolderViewListener listener) {
        super(context, true,8000,10000, listener);
        init();
    }

    public void init() {
        inflate(getContext(), R.layout.view_tmgp_scene_100003_style_1001, this);

        itTipDesc = findViewById(R.id.it_tip_desc);
        ivTipClose = findViewById(R.id.iv_tip_close);
        // The close icon removes the tip from its window.
        ivTipClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromWindow();
            }
        });
        initUI();
    }

    /**
     * Null until setData is called. While it is null, initUI adds nothing.
     */
    private TmgpServerPickHero tmgpServerPickHero;

    /**
     * Each call rebuilds the row. Passing null leaves the old row in place, because clean() is
     * skipped.
     */
    public void setData(TmgpServerPickHero tmgpServerPickHero) {
        this.tmgpServerPickHero = tmgpServerPickHero;
        initUI();
    }

    private void initUI() {
        if (tmgpServerPickHero != null) {
            itTipDesc.clean();

            int sizeDp = DensityUtils.dp2px(getContext(), 20);
            int marginStartPx = DensityUtils.dp2px(getContext(), 16);
            // Here the smaller margin is 12 instead of 8, and it frames the title between the two
            // icons.
            int marginEndPx = DensityUtils.dp2px(getContext(), 12);

            // Nothing is drawn unless there is at least one restrain hero and a play hero. Because
            // clean() already ran, data missing either one leaves the row empty.
            if (tmgpServerPickHero.getRestrainHero() != null && !tmgpServerPickHero.getRestrainHero().isEmpty() && tmgpServerPickHero.getPlayHero() != null) {
                // Only the first restrain hero is shown, and any later entries are ignored.
                TmgpServerPickHero.RestrainHero restrainHero = tmgpServerPickHero.getRestrainHero().get(0);
                RoundedImageView image = new RoundedImageView(getContext());
                image.setOval(true);
                Glide.with(getContext()).load(restrainHero.getIcon()).into(image);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sizeDp, sizeDp);
                // The first icon gets only the 12 gap after it, so it sits against the row's start
                // edge.
                layoutParams.setMarginEnd(marginEndPx);
                itTipDesc.addContentView(image, layoutParams);

                TextView title = new TextView(getContext(), null, 0, R.style.Tmgp_scene_tip_title);
                // The message is set without an emptiness check, so this text view is added
                // between the icons even when the message is empty.
                title.setText(tmgpServerPickHero.getTipMsg());
                itTipDesc.addContentView(title);

                RoundedImageView image2 = new RoundedImageView(getContext());
                image2.setOval(true);
                Glide.with(getContext()).load(tmgpServerPickHero.getPlayHero().getIcon()).into(image2);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(sizeDp, sizeDp);
                // The second icon gets 12 before it, after the title, and 16 after it, before the
                // remark.
                layoutParams2.setMarginStart(marginEndPx);
                layoutParams2.setMarginEnd(marginStartPx);
                itTipDesc.addContentView(image2, layoutParams2);

                TextView remark = new TextView(getContext(), null, 0, R.style.Tmgp_scene_tip_desc);
                // The remark comes from the same first restrain hero whose icon opens the row.
                remark.setText(restrainHero.getRemark());
                itTipDesc.addContentView(remark);
            }
        }
    }

    @Override
    public void initWindowLayoutParams(WindowManager.LayoutParams layoutParams) {
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touch-modal, so the tip doesn't take key input and touches outside
        // it go to the windows behind. The layout flags let it be placed over the full screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.windowAnimations = R.style.Tmgp_scene_bp_tip_anim;
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.format = PixelFormat.TRANSPARENT;
    }
}
