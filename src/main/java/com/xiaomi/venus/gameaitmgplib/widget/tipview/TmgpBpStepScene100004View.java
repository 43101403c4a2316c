/*
 * Builds a floating overlay tip that shows the keyword strings of a TmgpServerHeroConfirm as
 * labels and offers a "more" row that opens the object's URL. setData stores the object and calls
 * initUI, which rebuilds the labels and shows the more row only when the URL is non-empty. The
 * more row's click handler reads the stored object at the moment of the click, so a later setData
 * changes where the row leads. The close button removes the window.
 */
package com.xiaomi.venus.gameaitmgplib.widget.tipview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.base.floatview.HolderViewListener;
import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;
import com.xiaomi.venus.gameaibaselib.utils.IntentUriHelper;
import com.xiaomi.venus.gameaitmgplib.R;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpServerHeroConfirm;
import com.xiaomi.venus.gameaitmgplib.widget.ImageTextView;

/**
 * ban位推荐气泡
 */
public class TmgpBpStepScene100004View extends BaseFloatView {
    private ImageTextView itTipDesc;
    private LinearLayout llMore;
    private ImageView ivTipClose;
    /**
     * Null until setData runs. Both initUI and the more-row click handler read it.
     */
    private TmgpServerHeroConfirm tmgpServerHeroConfirm;

    public TmgpBpStepScene100004View(Context context, HolderViewListener listener) {
        super(context, true, 8 * 1000L, 10 * 1000L, listener);
        init();
    }

    @Override
    public void initWindowLayoutParams(WindowManager.LayoutParams windowParams) {
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window is sized to its content and centred at the top of the screen as an
        // application overlay.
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

    private void init() {
        // Inflating with this as the root attaches the layout's children here, so the ll_more and
        // close-icon lookups below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_tmgp_scene_100004, this);
        itTipDesc = findViewById(R.id.it_tip_desc);
        llMore = findViewById(R.id.ll_more);
        ivTipClose = findViewById(R.id.iv_tip_close);
        llMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any data is set, initUI leaves the row's visibility at its layout
                // default. The click therefore checks the data and URL again and ignores taps that
                // have nowhere to go.
                if (tmgpServerHeroConfirm == null || TextUtils.isEmpty(tmgpServerHeroConfirm.getUrl())) {
                    return;
                }
                Display display = v.getDisplay();
                // getDisplay returns null when the view is not attached to a display, and -1 is
                // passed on in that case.
                int displayId = display != null ? display.getDisplayId() : -1;
                IntentUriHelper.jumpByUrl(getContext(), tmgpServerHeroConfirm.getUrl(), true, displayId);
                // The click is reported only after the jump has been issued; ignored taps are not
                // reported.
                reportClick();
            }
        });
        ivTipClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFromWindow();
            }
        });
        initUI();
    }

    public void setData(TmgpServerHeroConfirm tmgpServerHeroConfirm) {
        this.tmgpServerHeroConfirm = tmgpServerHeroConfirm;
        initUI();
    }

    private void initUI() {
        if (tmgpServerHeroConfirm != null) {
            itTipDesc.clean();
            // Every keyword label gets the dp2px value for 2 as both its start and end margin.
            int margin = DensityUtils.dp2px(getContext(), 2);
            // A null or empty keyword list adds no labels. Otherwise each string gets its own
            // TextView, in list order.
            if (tmgpServerHeroConfirm.getKeyWord() != null && !tmgpServerHeroConfirm.getKeyWord().isEmpty()) {
                for (String keyWord : tmgpServerHeroConfirm.getKeyWord()) {
                    TextView textView = new TextView(getContext(), null, 0, R.style.Tmgp_scene_tip_keyword);
                    textView.setText(keyWord);
                    LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textViewParams.setMarginStart(margin);
                    textViewParams.setMarginEnd(margin);
                    itTipDesc.addContentView(textView, textViewParams);
                }
            }
            // TextUtils.isEmpty treats null and "" alike, and either one hides the row. GONE also
            // frees the row's layout space.
            if (TextUtils.isEmpty(tmgpServerHeroConfirm.getUrl())) {
                llMore.setVisibility(View.GONE);
            } else {
                llMore.setVisibility(View.VISIBLE);
            }
        }
    }

}
