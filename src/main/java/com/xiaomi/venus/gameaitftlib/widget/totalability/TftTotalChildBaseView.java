/*
 * Base for the child pages shown inside the expand card: each subclass binds its live data when
 * attached to a window and unbinds it when detached, and reports navigation (shrink, back, open a
 * web page) through an OnActionListener set by the host. Clicks and JS callbacks reach the host
 * via clickToSmall, clickToBack and clickToWeb, which do nothing until setActionListener has been
 * called. The shared jsActionListener lets a web page read or replace the current lineup held by
 * TftTempDataManager.
 */
package com.xiaomi.venus.gameaitftlib.widget.totalability;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaitftlib.TftTempDataManager;
import com.xiaomi.venus.gameaitftlib.bean.TftGameLineupDetail;
import com.xiaomi.venus.gameaitftlib.widget.TftWebView;

/**
 * 更多显示界面子view的基类
 */
public abstract class TftTotalChildBaseView extends FrameLayout {
    /**
     * Owner handed in by the subclass; it may be null, as TftTotalCommonWebView passes.
     */
    public final LifecycleOwner lifecycleOwner;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public final MJSActionListener jsActionListener = new MJSActionListener();

    public TftTotalChildBaseView(@NonNull Context context, LifecycleOwner lifecycleOwner) {
        super(context);
        this.lifecycleOwner = lifecycleOwner;
        // Ties live-data binding to window attachment, so a page being pushed or popped in the
        // host stack binds and unbinds as it is added or removed; exceptions are logged rather
        // than thrown, so one failing subclass cannot break the attach or detach pass.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                try {
                    bindLiveData();
                } catch (Exception e) {
                    LogUtils.e(getClass().getSimpleName(), "bindLiveData exception=" + e.toString(), e);
                }
            }
            @Override
            public void onViewDetachedFromWindow(View v) {
                try {
                    unBindLiveData();
                } catch (Exception e) {
                    LogUtils.e(getClass().getSimpleName(), "unBindLiveData exception=" + e.toString(), e);
                }
            }
        });
    }

    public abstract void bindLiveData();

    public abstract void unBindLiveData();

    private OnActionListener actionListener;
    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Each click method forwards to the host listener only if one is set; before setActionListener
     * it is a silent no-op.
     */
    public final void clickToSmall() {
        if (actionListener != null) {
            actionListener.clickToSmall();
        }
    }

    public final void clickToBack() {
        if (actionListener != null) {
            actionListener.clickToBack();
        }
    }

    public final void clickToWeb(String title, String url) {
        if (actionListener != null) {
            actionListener.clickToWeb(title, url);
        }
    }

    /**
     * Compares thread ids: on the main thread the task runs at once and synchronously, otherwise
     * it is posted to the main looper and runs later.
     */
    public void runOnUI(Runnable run) {
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            run.run();
        } else {
            uiHandler.post(run);
        }
    }

    public interface OnActionListener {
        void clickToSmall();
        void clickToBack();
        void clickToWeb(String title, String url);
    }

    /**
     * Bridge between web page script and the app: lineup reads and writes go straight to the
     * TftTempDataManager singleton, shared by all pages.
     */
    private class MJSActionListener implements TftWebView.JSActionListener {
        @Override
        public void changeLineup(TftGameLineupDetail lineup) {
            TftTempDataManager.getInstance().setTftLineup(lineup);
        }

        @Override
        public TftGameLineupDetail getLineup() {
            return TftTempDataManager.getInstance().getTftLineupLiveData().getValue();
        }

        @Override
        public void nextPage(String title, String url) {
            // Navigation touches views, so it is routed through runOnUI in case the callback
            // arrives off the main thread.
            runOnUI(new Runnable() {
                @Override
                public void run() {
                    clickToWeb(title, url);
                }
            });
        }
    }
}
