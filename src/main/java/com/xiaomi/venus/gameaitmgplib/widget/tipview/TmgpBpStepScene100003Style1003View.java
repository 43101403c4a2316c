/*
 * Builds a floating overlay tip about the first entry of getEnemyMainHero. A message line, that
 * hero's icon and its feature text go into one ImageTextView. Its remark, prefixed with a fixed
 * label, goes into a second ImageTextView. The constructor inflates the layout and wires the close
 * button. setData stores a TmgpServerPickHero and calls initUI, which rebuilds both containers
 * from that stored object.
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
 * 请小心 【 克制英雄】英雄
 * 克制英雄气泡UI
 */

public class TmgpBpStepScene100003Style1003View extends BaseFloatView {
    private ImageTextView itTipDesc;
    private ImageTextView itTipDesc2;
    private ImageView ivTipClose;
    /**
     * Null until setData runs; initUI does nothing while it is null.
     */
    private TmgpServerPickHero tmgpServerPickHero;

    public TmgpBpStepScene100003Style1003View(Context context, HolderViewListener listener) {
        super(context, true, 8 * 1000L, 10 * 1000L, listener);
        init();
    }

    @Override
    public void initWindowLayoutParams(WindowManager.LayoutParams windowParams) {
        // The window is sized to its content and centred at the top of the screen as an
        // application overlay.
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  // 窗口后面的界面可以接收事件
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN    // 全屏显示，状态栏不隐藏
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS    // 自由拓展window到屏幕以外
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        windowParams.windowAnimations = R.style.Tmgp_scene_bp_tip_anim;
        windowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        windowParams.format = PixelFormat.TRANSLUCENT;
    }

    public void init() {
        // This layout provides two containers, it_tip_desc and it_tip_desc2, and both must be
        // present for the lookups below.
        LayoutInflater.from(getContext()).inflate(R.layout.view_tmgp_scene_100003_style_1003, this);
        itTipDesc = findViewById(R.id.it_tip_desc);
        itTipDesc2 = findViewById(R.id.it_tip_desc2);
        ivTipClose = findViewById(R.id.iv_tip_close);
        ivTipClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromWindow();
            }
        });
        // No data has been set yet, so this call adds no views.
        initUI();
    }

    /**
     * A null argument makes initUI skip everything, so the previous views stay.
     */
    public void setData(TmgpServerPickHero tmgpServerPickHero) {
        this.tmgpServerPickHero = tmgpServerPickHero;
        initUI();
    }

    private void initUI() {
        if (tmgpServerPickHero != null) {
            // Both containers get clean() before the enemy-list check, so data with an empty list
            // still triggers this step on both.
            itTipDesc.clean();
            itTipDesc2.clean();
            int imageSize = DensityUtils.dp2px(getContext(), 20);
            int imageMargin = DensityUtils.dp2px(getContext(), 16);
            // If the list is null or empty, nothing is added. Past this check, get(0) always has
            // an element.
            if (tmgpServerPickHero.getEnemyMainHero() == null || tmgpServerPickHero.getEnemyMainHero().isEmpty()) {
                return;
            }
            // 第一条提示语
            TextView textView = new TextView(getContext(), null, 0, R.style.Tmgp_scene_tip_title);
            textView.setText(tmgpServerPickHero.getTipMsg());
            itTipDesc.addContentView(textView);

            // 克制英雄头像
            RoundedImageView myHeroImageView = new RoundedImageView(getContext());
            myHeroImageView.setOval(true);
            Glide.with(getContext())
                    .load(tmgpServerPickHero.getEnemyMainHero().get(0).getIcon())
                    .into(myHeroImageView);
            LinearLayout.LayoutParams myHeroImageLayoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
            // A 20-unit avatar gets 16 units of margin on each side, which separates it from the
            // message before it and the feature text after it.
            myHeroImageLayoutParams.setMarginStart(imageMargin);
            myHeroImageLayoutParams.setMarginEnd(imageMargin);
            itTipDesc.addContentView(myHeroImageView, myHeroImageLayoutParams);

            // 克制逻辑
            TextView myTextView = new TextView(getContext(), null, 0, R.style.Tmgp_scene_tip_desc);
            myTextView.setText(tmgpServerPickHero.getEnemyMainHero().get(0).getFeature());
            itTipDesc.addContentView(myTextView);

            // 应对策略
            TextView myTextView2 = new TextView(getContext(), null, 0, R.style.Tmgp_scene_tip_desc);
            String msgStart = "应对策略：";
            // The fixed label is joined in front of the remark, and the result goes into the
            // second container on its own.
            myTextView2.setText(msgStart + tmgpServerPickHero.getEnemyMainHero().get(0).getRemark());
            itTipDesc2.addContentView(myTextView2);
        }
    }
}
