/*
 * Manages three float view slots: the auto-running view, its tip, and a general tip view. Each
 * slot holds at most one view. Showing a different view removes the old one first. Each release
 * clears the field before calling removeFromWindow(). closeAllFloat() empties all three slots
 * after the base cleanup.
 */
package com.xiaomi.venus.gameaimingchaolib;

import android.content.Context;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatManagerAdapter;
import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningFloatView;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningTipFloatView;

public class MingchaoFloatManagerAdapter extends BaseFloatManagerAdapter {

  private AutoRunningFloatView autoRunningFloatView;
  private AutoRunningTipFloatView autoRunningTipFloatView;
  private BaseFloatView tipFloatView;

  public MingchaoFloatManagerAdapter(Context context, WindowManager windowManager,
      String packageName) {
    super(context, windowManager, packageName);
  }

  @Override
  public boolean isLand() {
    // Always reports landscape, whatever the device orientation.
    return true;
  }

  public void showAutoRunningFloat(AutoRunningFloatView view) {
    // Passing the view already held skips removal and only calls attachToWindow() again; a
    // different view replaces and removes the old one.
    if (autoRunningFloatView != view) {
      releaseAutoRunningFloat();
      autoRunningFloatView = view;
    }
    autoRunningFloatView.attachToWindow();
  }

  public void showAutoRunningTipFloat(AutoRunningTipFloatView view) {
    // A tip is dropped when no auto-running view is attached, and any tip already held is kept.
    if (autoRunningFloatView == null || !autoRunningFloatView.isAddToWindow()) {
      return;
    }
    if (autoRunningTipFloatView != view) {
      releaseAutoRunningTipFloat();
      autoRunningTipFloatView = view;
    }
    autoRunningTipFloatView.attachToWindow();
  }

  public void releaseAutoRunningFloat() {
    if (autoRunningFloatView != null) {
      // The slot is emptied before the view is removed from the window.
      BaseFloatView view = autoRunningFloatView;
      autoRunningFloatView = null;
      view.removeFromWindow();
    }
  }

  public void releaseAutoRunningTipFloat() {
    if (autoRunningTipFloatView != null) {
      BaseFloatView view = autoRunningTipFloatView;
      autoRunningTipFloatView = null;
      view.removeFromWindow();
    }
  }

  public void tipViewAttachToWindow(BaseFloatView floatView) {
    // Any current tip is removed first, even when it is the same view being attached.
    tipViewRemoveFromWindow(null);
    tipFloatView = floatView;
    floatView.attachToWindow();
  }

  public void tipViewRemoveFromWindow(BaseFloatView floatView) {
    // A null argument removes whatever tip is held. A non-null one removes only the current tip,
    // so a stale view that was already replaced changes nothing.
    if (floatView != null) {
      //只对指定view进行清除
      if (tipFloatView == floatView) {
        releaseTipView();
      }
    } else {
      releaseTipView();
    }
  }

  private void releaseTipView() {
    if (tipFloatView != null) {
      BaseFloatView view = tipFloatView;
      tipFloatView = null;
      view.removeFromWindow();
    }
  }

  @Override
  public void closeAllFloat() {
    // Base floats are closed first, then the tip, auto-running and auto-running tip slots.
    super.closeAllFloat();
    releaseTipView();
    releaseAutoRunningFloat();
    releaseAutoRunningTipFloat();
  }

}
