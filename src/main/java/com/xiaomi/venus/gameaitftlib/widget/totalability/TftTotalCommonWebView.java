/*
 * Child page that shows a title bar and a TftWebView: the back icon asks the host to pop one page,
 * the close icon asks it to shrink, and links the web page opens through nextPage are pushed as
 * new pages of this same type. It has no live data, so both binding hooks are empty.
 */
package com.xiaomi.venus.gameaitftlib.widget.totalability;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.xiaomi.venus.gameaibaselib.utils.PadUtils;
import com.xiaomi.venus.gameaitftlib.R;
import com.xiaomi.venus.gameaitftlib.widget.TftWebView;

/**
 * 更多各种资讯界面
 */
public class TftTotalCommonWebView extends TftTotalChildBaseView {
    private static final String TAG = "TftTotalCommonWebView";
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivClose;
    private TftWebView webView;

    public TftTotalCommonWebView(@NonNull Context context) {
        // No lifecycle owner is passed, since this page binds no live data.
        super(context, null);

        // Tablet and phone use separate layouts, but both must contain the four ids looked up
        // below.
        int layoutId = PadUtils.isTableDevice() ? R.layout.view_tft_total_common_web_pad : R.layout.view_tft_total_common_web;
        inflate(getContext(), layoutId, this);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivClose = findViewById(R.id.iv_close);
        webView = findViewById(R.id.tft_wv);
        ivBack.setOnClickListener(v -> clickToBack());
        ivClose.setOnClickListener(v -> clickToSmall());

        // Lets script in the page change the lineup or open a further page through the base class
        // bridge.
        webView.setJsActionListener(jsActionListener);
    }

    /**
     * Call after construction; the title is shown at once while the page loads.
     */
    public void loadUrl(String title, String uri) {
        tvTitle.setText(title);
        webView.loadUrl(uri);
    }

    @Override
    public final void bindLiveData() {
    }

    @Override
    public final void unBindLiveData() {
    }
}
