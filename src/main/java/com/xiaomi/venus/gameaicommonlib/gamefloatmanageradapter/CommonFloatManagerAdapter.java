/*
 * Holds at most one auto-running float and one tip float on top of the base float manager, each
 * kept in its own field. Showing a different view removes the previous one first; the tip is shown
 * only while the main float reports it is added to the window. closeAllFloat removes both, and
 * isLand returns true for every game using this manager.
 */
package com.xiaomi.venus.gameaicommonlib.gamefloatmanageradapter;

import android.content.Context;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatManagerAdapter;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningFloatView;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningTipFloatView;

/**
 * gameControl控制的Adapter
 */

public class CommonFloatManagerAdapter extends BaseFloatManagerAdapter {
    /**
     * The main float currently owned; null before the first show and after release.
     */
    private AutoRunningFloatView autoRunningFloatView;
    private AutoRunningTipFloatView autoRunningTipFloatView;
    public CommonFloatManagerAdapter(Context context, WindowManager windowManager, String gamePackageName) {
        super(context, windowManager, gamePackageName);
    }


    /**
     * Passing the instance already held skips the release and just calls attachToWindow again; a
     * different instance first removes the old view.
     */
    public void showAutoRunningFloat(AutoRunningFloatView floatView){
        if(autoRunningFloatView!=floatView){
            releaseAutoRunningFloat();
            autoRunningFloatView=floatView;
        }
        autoRunningFloatView.attachToWindow();

    }
    /**
     * Returns without storing the tip when the main float is missing or not added to the window,
     * so a tip is never shown on its own.
     */
    public void showAutoRunningTipFloat(AutoRunningTipFloatView floatView){
        if(autoRunningFloatView==null|| !autoRunningFloatView.isAddToWindow()){
            return;
        }
        if(autoRunningTipFloatView !=floatView){
            releaseAutoRunningTipFloat();
            autoRunningTipFloatView =floatView;
        }
        autoRunningTipFloatView
                .attachToWindow();
    }


    /**
     * The field is set to null before removeFromWindow runs, so it already reads empty during
     * removal; a second call does nothing.
     */
    public void releaseAutoRunningFloat(){
      if(autoRunningFloatView!=null){
          AutoRunningFloatView tempfloatView=autoRunningFloatView;
          autoRunningFloatView =null;
          tempfloatView.removeFromWindow();
      }
    }
    /**
     * Same clear-then-remove order as releaseAutoRunningFloat, and likewise a no-op when no tip is
     * held.
     */
    public void releaseAutoRunningTipFloat(){
        if(autoRunningTipFloatView !=null){
            AutoRunningTipFloatView tmp= autoRunningTipFloatView;
            autoRunningTipFloatView =null;
            tmp.removeFromWindow();
        }
    }

    /**
     * Runs the base cleanup first, then removes both views held here, leaving both fields null.
     */
    @Override
    public void closeAllFloat() {
        super.closeAllFloat();
        releaseAutoRunningFloat();
        releaseAutoRunningTipFloat();
    }

    @Override
    public  boolean isLand(){
        // Returns true unconditionally.
        return true;
    }


}
