/*
 * Wraps a WebView in a frame with an error panel and a retry button. It exposes a JavaScript
 * bridge named client_tft through which the page reads the current lineup id, applies a lineup,
 * opens a next page or shows the error panel. Bridge calls are forwarded to a JSActionListener set
 * by the host; until one is set they do nothing or return null. Main-frame load failures and the
 * page's own showError call reveal the error panel, and retry reloads the page and hides the
 * panel. loadUrl clears the old page before it loads a different address.
 */
package com.xiaomi.venus.gameaitftlib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.xiaomi.venus.gameaibaselib.GameAiEnvConstants;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaitftlib.R;
import com.xiaomi.venus.gameaitftlib.bean.TftGameLineupDetail;

import java.util.HashMap;
import java.util.Map;

public class TftWebView extends FrameLayout {
    private static final String TAG = "TftWebView";
    private WebView wv;
    private LinearLayout llError;
    private TextView tvRetry;
    /**
     * Host callback for bridge calls; it may be null, and every use checks for that.
     */
    private JSActionListener jsActionListener;

    public TftWebView(@NonNull Context context) {
        this(context, null);
    }

    public TftWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TftWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TftWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Every constructor leads here, so views built from XML and views built in code get the
        // same setup.
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        inflate(getContext(), R.layout.view_tft_webview, this);

        llError = findViewById(R.id.ll_error);
        tvRetry = findViewById(R.id.tv_retry);

        tvRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the current page and hides the panel at once; the panel comes back only
                // if the main frame fails again or the page calls showError.
                wv.reload();
                llError.setVisibility(GONE);
            }
        });

        wv = findViewById(R.id.wv);
        // 设置背景透明  这样在加载web页面之前看到透明的NativeView 优化体验
        wv.setBackgroundColor(0); // 设置背景色
        //设置WebView支持缩放功能
        wv.getSettings().setSupportZoom(true);
        //加载进来后，webview自适应手机屏幕(针对xml中标签属性)
        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        //设置webview加载的界面是否可以超出屏幕范围
        wv.getSettings().setUseWideViewPort(true);
        //设置webview加载的页面自适应手机屏幕
        wv.getSettings().setLoadWithOverviewMode(true);
        //支持js交互
        wv.getSettings().setJavaScriptEnabled(true);
        //开启DOM存储和数据库，不使用缓存
        wv.getSettings().setDomStorageEnabled(true);
        // Every load goes to the network and never uses the HTTP cache.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.getSettings().setDatabaseEnabled(true);

        // The debugging switch is static and applies to all WebViews in the process; it is turned
        // on only in the debug network environment.
        if (GameAiEnvConstants.NET_DEBUG_ENV) {
            // 开启调试（打开chrome，输入chrome://inspect/#devices，调出弹窗选择需要的设备，即可在PC端调试web页面）
            WebView.setWebContentsDebuggingEnabled(true);
        }

        wv.setWebViewClient(new CustomWebViewClient());
        //为js提供api
        wv.addJavascriptInterface(new TftTotalJsInterface(), "client_tft");
    }

    public void setJsActionListener(JSActionListener jsActionListener) {
        this.jsActionListener = jsActionListener;
    }

    /**
     * Skips the call when the address equals the current one, null to null included, so repeated
     * calls do not reload. Otherwise it stops loading and clears the history and the view, and an
     * empty address then leaves the view blank. For example, with page A shown, loadUrl("") clears
     * A and loads nothing.
     */
    public void loadUrl(String url) {
        String currentUrl = wv.getUrl();
        if (TextUtils.equals(url, currentUrl)) return;
        //重新加载一个新的使用 需要先置空再loadUrl
        wv.stopLoading();
        wv.clearHistory();
        wv.clearView();

        if (TextUtils.isEmpty(url)) {
            return;
        }

        wv.loadUrl(url);
    }

    /**
     * Implemented by the host. The bridge calls these methods on the WebView's JavaScript thread,
     * not the main thread, so an implementation that touches views must post to the main thread.
     */
    public interface JSActionListener {
        void changeLineup(TftGameLineupDetail tftGameLineupDetail);

        TftGameLineupDetail getLineup();

        void nextPage(String category, String url);
    }


    public class CustomWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            LogUtils.e(TAG, "onReceivedError_1 " + ((request != null && request.getUrl() != null) ? request.getUrl().toString() : "") + "  " + (error != null ? error.getDescription() : ""));
            //handler页面加载异常cb
            if (request.isForMainFrame()) {
                llError.setVisibility(VISIBLE);
            }
        }

        /**
         * Only logs; this overload never shows the error panel.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtils.e(TAG, "onReceivedError_2 " + failingUrl + "  " + description);
        }
    }

    private class TftTotalJsInterface {
        @JavascriptInterface
        //js调用切换阵容，data为阵容json
        public void changeLineup(String data) {
            // An empty payload still notifies the listener, passing null to mean there is no
            // lineup.
            if (TextUtils.isEmpty(data)) {
                if (jsActionListener != null) {
                    jsActionListener.changeLineup(null);
                }
                return;
            }

            try {
                Gson gson = new Gson();
                // Malformed JSON throws and is caught below, so the listener is not called. The
                // click is reported only when a listener received the lineup and the lineup has a
                // non-empty id.
                TftGameLineupDetail lineupDetail = gson.fromJson(data, TftGameLineupDetail.class);

                if (jsActionListener != null) {
                    jsActionListener.changeLineup(lineupDetail);

                    if (!TextUtils.isEmpty(lineupDetail.getLineupId())) {
                        reportLineupApplicationClick(lineupDetail.getLineupId());
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "changeLineup e=" + e.toString() + " data=" + data, e);
            }
        }

        @JavascriptInterface
        //获取当前阵容id
        public String getLineupId() {
            // Returns null to JavaScript when no listener is set or when the listener has no
            // lineup.
            if (jsActionListener != null) {
                TftGameLineupDetail lineupDetail = jsActionListener.getLineup();
                if (lineupDetail != null)
                    return lineupDetail.getLineupId();
            }

            return null;
        }

        @JavascriptInterface
        //打开下一页
        public void nextPage(String category, String url) {
            // An empty url is dropped; the category is passed through unchecked and may be null.
            if (TextUtils.isEmpty(url)) return;
            if (jsActionListener != null) {
                jsActionListener.nextPage(category, url);
            }
        }

        @JavascriptInterface
        public void showError() {
            // Bridge methods run off the main thread, so the visibility change is posted to the
            // panel's UI thread.
            llError.post(() -> llError.setVisibility(VISIBLE));
        }
    }

    /**
     * Click event that carries the applied lineup id as its content, under the lineup feature key.
     */
    private void reportLineupApplicationClick(String lineupId) {
        // 构建点击参数
        Map<String, Object> params = new HashMap<>();
        params.put("item_pos", "item_ai_lineup_application");
        params.put("content", lineupId);
        params.put("feature_key", "venus_gameai_tft_lineup_operate");
        EventTrackManager.getInstance().trackClick(params);
    }
}
