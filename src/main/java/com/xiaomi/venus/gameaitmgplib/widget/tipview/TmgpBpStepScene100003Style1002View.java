/*
 * Builds a floating overlay tip that shows a message line, the icon from getOurMainHero, a
 * divider, a fixed label and up to three icons from getBestPartner, all added in that order to one
 * ImageTextView. The constructor inflates the layout and wires the close button. setData then
 * stores a TmgpServerPickHero and calls initUI, which rebuilds the container from that stored
 * object. The stored object is the only state that setData and initUI share.
 * initWindowLayoutParams describes the overlay window itself.
 */
package com.xiaomi.venus.gameaitmgplib.widget.tipview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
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

/**
 * 推荐最佳搭档气泡
 */
public class TmgpBpStepScene100003Style1002View extends BaseFloatView {
    private ImageTextView itTipDesc;
    private ImageView ivTipClose;
    /**
     * Null until setData runs; initUI does nothing while it is null.
     */
    private TmgpServerPickHero tmgpServerPickHero;

    public TmgpBpStepScene100003Style1002View(Context context, HolderViewListener listener) {
        super(context, true, 8 * 1000L, 10 * 1000L, listener);
        init();
    }

    @Override
    public void initWindowLayoutParams(WindowManager.LayoutParams windowParams) {
        // Sizes the window to its content and centres it at the top of the screen.
        // TYPE_APPLICATION_OVERLAY needs the app to hold the draw-over-other-apps permission.
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // FLAG_NOT_FOCUSABLE leaves key input with whatever is underneath, and
        // FLAG_NOT_TOUCH_MODAL sends touches outside the bubble to the windows behind it, so the
        // tip does not take over input.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        windowParams.windowAnimations = R.style.Tmgp_scene_bp_tip_anim;
        windowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // A translucent pixel format lets transparent parts of the bubble show what is underneath.
        windowParams.format = PixelFormat.TRANSLUCENT;
    }

    public void init() {
        // Inflating with this as the root attaches the layout's children here, which is what lets
        // the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_tmgp_scene_100003_style_1002, this);
        itTipDesc = findViewById(R.id.it_tip_desc);
        ivTipClose = findViewById(R.id.iv_tip_close);
        ivTipClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing removes the whole overlay window, not just the close icon.
                removeFromWindow();
            }
        });
        // No data has been set yet, so this call adds no views; content appears only after
        // setData.
        initUI();
    }

    /**
     * May be called again with new data, and each call rebuilds the container. A null argument
     * makes initUI skip everything, including clean(), so the previous views stay.
     */
    public void setData(TmgpServerPickHero tmgpServerPickHero) {
        this.tmgpServerPickHero = tmgpServerPickHero;
        initUI();
    }

    private void initUI() {
        if (tmgpServerPickHero != null) {
            // clean() runs before the validity checks below, so data that fails them still goes
            // through this step.
            itTipDesc.clean();
            // Every size is recomputed on each rebuild through DensityUtils.dp2px: 20 for avatars,
            // 16 for side margins, 1 by 12 for the divider, and 8 for the gap after each partner
            // avatar.
            int imageSize = DensityUtils.dp2px(getContext(), 20);
            int imageMargin = DensityUtils.dp2px(getContext(), 16);
            // 分割线
            int viewLineLayoutWidthDp = DensityUtils.dp2px(getContext(), 1);
            int viewLineLayoutHeightDp = DensityUtils.dp2px(getContext(), 12);
            // 最佳搭档头像横排
            int heroAvatarMarginDp = DensityUtils.dp2px(getContext(), 8);
            // If the partner list is null or empty, or the main hero is missing, the method
            // returns after clean() without adding any views.
            if (tmgpServerPickHero.getBestPartner() == null
                    || tmgpServerPickHero.getBestPartner().isEmpty()
                    || tmgpServerPickHero.getOurMainHero() == null) {
                return;
            }
            // 第一条提示语
            TextView textView = new TextView(getContext(), null, 0, R.style.Tmgp_scene_tip_title);
            textView.setText(tmgpServerPickHero.getTipMsg());
            itTipDesc.addContentView(textView);

            // 我的最佳搭档
            {
                // 英雄头像
                RoundedImageView myHeroImageView = new RoundedImageView(getContext());
                myHeroImageView.setOval(true);
                // Glide loads the icon asynchronously, so the view is added right away and shows
                // the image once the load finishes.
                Glide.with(getContext())
                        .load(tmgpServerPickHero.getOurMainHero().getIcon())
                        .into(myHeroImageView);
                LinearLayout.LayoutParams myHeroImageLayoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
                myHeroImageLayoutParams.setMarginStart(imageMargin);
                myHeroImageLayoutParams.setMarginEnd(imageMargin);
                // The equal start and end margins set the own-hero avatar apart from the message
                // on one side and the divider on the other.
                itTipDesc.addContentView(myHeroImageView, myHeroImageLayoutParams);
                // 分割线
                View lineView = new View(getContext());
                lineView.setBackgroundColor(getResources().getColor(R.color.white_transparent_10));
                // The divider is a bare View whose size comes only from these params, so the 1 by
                // 12 values are what make it visible.
                LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(viewLineLayoutWidthDp, viewLineLayoutHeightDp);
                itTipDesc.addContentView(lineView, lineLayoutParams);
            }

            //最佳搭档
            {
                TextView partnerText = new TextView(getContext(), null, 0, R.style.Tmgp_scene_tip_title);
                partnerText.setText("最佳搭档");
                LinearLayout.LayoutParams partnerTextParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                partnerTextParams.setMarginStart(imageMargin);
                partnerTextParams.setMarginEnd(imageMargin);
                // The label sits between the divider and the partner avatars, with the same
                // 16-unit margins as the own-hero avatar.
                itTipDesc.addContentView(partnerText, partnerTextParams);
            }

            // 最佳搭档推荐头像
            if (tmgpServerPickHero.getBestPartner() == null
                    || tmgpServerPickHero.getBestPartner().isEmpty()) {
                return;
            }

            // At most three partners are shown. A list of 5 gives Math.min(5, 3) = 3 avatars, and
            // a list of 2 gives 2. The earlier check guarantees at least one.
            for (int i = 0; i < Math.min(tmgpServerPickHero.getBestPartner().size(), 3); i++) {
                TmgpServerPickHero.BestPartner bestPartner = tmgpServerPickHero.getBestPartner().get(i);

                // 英雄头像
                RoundedImageView myHeroImageView = new RoundedImageView(getContext());
                myHeroImageView.setOval(true);
                Glide.with(getContext())
                        .load(bestPartner.getIcon())
                        .into(myHeroImageView);
                LinearLayout.LayoutParams myHeroImageLayoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
                // Partner avatars get only an end margin, so there is an 8-unit gap after each
                // one, including the last.
                myHeroImageLayoutParams.setMarginEnd(heroAvatarMarginDp);
                itTipDesc.addContentView(myHeroImageView, myHeroImageLayoutParams);

            }
        }
    }
}
