/*
 * Keeps at most one instance of each overlay type on screen for the game, each held in its own
 * field. Most slots follow one pattern: an attach method first removes the view the slot already
 * holds, then stores and attaches the caller's view, and the matching remove method does nothing
 * when the slot is empty. The rotation-observer and total views are instead created here on first
 * use and reused until dismissed. closeAllFloat empties every slot after the base cleanup, and
 * runOnUI lets callers on other threads move work to the main thread.
 */
package com.xiaomi.venus.gameaitftlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatManagerAdapter;
import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.utils.PadUtils;
import com.xiaomi.venus.gameaitftlib.widget.tipview.TftRotationObserverFloatView;
import com.xiaomi.venus.gameaitftlib.widget.totalability.TftTotalChildBaseView;
import com.xiaomi.venus.gameaitftlib.widget.totalability.TftTotalFloatView;

public class TftFloatManagerAdapter extends BaseFloatManagerAdapter {

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posted it.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());

    public TftFloatManagerAdapter(Context context, WindowManager mWindowManager, String packageName) {
        super(context, mWindowManager, packageName);
    }

    /**
     * Reports landscape unconditionally.
     */
    @Override
    public boolean isLand() {
        return true;
    }

    //旋转观察浮窗
    private BaseFloatView tftRotationObserverFloatView;

    /**
     * Creates the view on the first call and reuses it until dismissRotationObserverFloatView
     * drops it, so a second show calls attachToWindow again on the view already held.
     */
    public void showRotationObserverFloatView() {
        if (tftRotationObserverFloatView == null) {
            tftRotationObserverFloatView = new TftRotationObserverFloatView(getContext());
        }
        tftRotationObserverFloatView.attachToWindow();
    }

    public void dismissRotationObserverFloatView() {
        if (tftRotationObserverFloatView != null) {
            // The field is cleared before removeFromWindow runs, so if removal re-enters this
            // method or throws, the adapter no longer refers to the view; every release method
            // below uses the same order.
            BaseFloatView cache = tftRotationObserverFloatView;
            tftRotationObserverFloatView = null;
            cache.removeFromWindow();
        }
    }

    private TftTotalFloatView tftTotalFloatView;

    /**
     * Only creation is handled here; attaching and the use of guideType, closeSmallEnter and the
     * child view are left to TftTotalFloatView.showTotalFloatView.
     */
    public void showTotalFloatView(int guideType, boolean closeSmallEnter, TftTotalChildBaseView tftTotalChildBaseView) {
        if (tftTotalFloatView == null) {
            tftTotalFloatView = new TftTotalFloatView(getContext());
        }
        tftTotalFloatView.showTotalFloatView(guideType, closeSmallEnter, tftTotalChildBaseView);
    }

    public void dismissTotalFloatView() {
        if (tftTotalFloatView != null) {
            TftTotalFloatView cache = tftTotalFloatView;
            tftTotalFloatView = null;
            cache.removeFromWindow();
        }
    }

    //其他浮窗

    private BaseFloatView tftAutoLevelView;

    /**
     * The previous view is released first, so the slot never holds two views. autoLevelView must
     * not be null, since the null would be stored and attachToWindow would then throw.
     */
    public void autoLevelViewAttachToWindow(BaseFloatView autoLevelView) {
        releaseTftAutoLevelView();
        tftAutoLevelView = autoLevelView;
        tftAutoLevelView.attachToWindow();
    }

    public void releaseTftAutoLevelView() {
        if (tftAutoLevelView != null) {
            BaseFloatView cache = tftAutoLevelView;
            tftAutoLevelView = null;
            cache.removeFromWindow();
        }
    }

    private BaseFloatView guidanceView;

    public void guidanceViewAttachToWindow(BaseFloatView guidanceView) {
        guidanceViewRemoveFromWindow();
        this.guidanceView = guidanceView;
        this.guidanceView.attachToWindow();
    }

    public void guidanceViewRemoveFromWindow() {
        if (guidanceView != null) {
            BaseFloatView cache = guidanceView;
            this.guidanceView = null;
            cache.removeFromWindow();
        }
    }

    private BaseFloatView tftRunesRecommendView;

    public void runeRecommendViewAttachToWindow(BaseFloatView runesRecommendView) {
        runeRecommendViewRemoveFromWindow();
        // On tablets only, a total view that is currently added to the window gets
        // closeSmallEnter(true) before the rune view appears; if that view was never created or is
        // not attached, nothing changes.
        if (PadUtils.isTableDevice()) {
            if (tftTotalFloatView != null && tftTotalFloatView.isAddToWindow()) {
                tftTotalFloatView.closeSmallEnter(true);
            }
        }
        this.tftRunesRecommendView = runesRecommendView;
        this.tftRunesRecommendView.attachToWindow();
    }

    public void runeRecommendViewRemoveFromWindow() {
        if (tftRunesRecommendView != null) {
            BaseFloatView cache = tftRunesRecommendView;
            this.tftRunesRecommendView = null;
            cache.removeFromWindow();
        }
    }

    private BaseFloatView highlightView;

    public void attachHighLight(BaseFloatView highlightView) {
        releaseHighlightView();
        this.highlightView = highlightView;
        this.highlightView.attachToWindow();
    }

    public void releaseHighlightView() {
        if (this.highlightView != null) {
            BaseFloatView cache = this.highlightView;
            this.highlightView = null;
            cache.removeFromWindow();
        }
    }

    private BaseFloatView tftAutoPickButton;

    public void showAutoPickButtonView(BaseFloatView baseFloatView) {
        dismissAutoPickButtonView();
        tftAutoPickButton = baseFloatView;
        tftAutoPickButton.attachToWindow();
    }

    public void dismissAutoPickButtonView() {
        if (tftAutoPickButton != null) {
            BaseFloatView cache = tftAutoPickButton;
            tftAutoPickButton = null;
            cache.removeFromWindow();
        }
    }

    private BaseFloatView tftAutoPickView;

    public void showAutoPickView(BaseFloatView baseFloatView) {
        dismissAutoPickView();
        tftAutoPickView = baseFloatView;
        tftAutoPickView.attachToWindow();
    }

    public void dismissAutoPickView() {
        if (tftAutoPickView != null) {
            BaseFloatView cache = tftAutoPickView;
            tftAutoPickView = null;
            cache.removeFromWindow();
        }
    }

    private BaseFloatView tipFloatView;

    public void tipViewAttachToWindow(BaseFloatView tipView) {
        tipViewRemoveFromWindow();
        this.tipFloatView = tipView;
        this.tipFloatView.attachToWindow();
    }

    public void tipViewRemoveFromWindow() {
        if (tipFloatView != null) {
            BaseFloatView cache = tipFloatView;
            this.tipFloatView = null;
            cache.removeFromWindow();
        }
    }

    @Override
    public void closeAllFloat() {
        // Each release below checks its own field for null, so views never shown are skipped and a
        // second closeAllFloat does no further work.
        super.closeAllFloat();
        releaseHighlightView();
        dismissAutoPickView();
        guidanceViewRemoveFromWindow();
        runeRecommendViewRemoveFromWindow();
        tipViewRemoveFromWindow();
        releaseTftAutoLevelView();
        dismissTotalFloatView();
        dismissRotationObserverFloatView();
        dismissAutoPickButtonView();
    }

    public void runOnUI(Runnable runnable) {
        // Compares thread ids to detect the main thread. On the main thread the runnable runs
        // before runOnUI returns; from any other thread it is queued and runs later.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            runnable.run();
        } else {
            mUIHandler.post(runnable);
        }
    }
}
