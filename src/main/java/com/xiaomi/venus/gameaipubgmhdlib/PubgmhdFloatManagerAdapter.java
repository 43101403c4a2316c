package com.xiaomi.venus.gameaipubgmhdlib;

import android.content.Context;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatManagerAdapter;

/**
 * 和平精英的悬浮窗管理：自动换弹只用到提示 Toast
 */
public class PubgmhdFloatManagerAdapter extends BaseFloatManagerAdapter {

    private static final String AUTO_RELOADING_INSTRUCTION = "自动换弹已开启，子弹不足时将自动换弹";

    public PubgmhdFloatManagerAdapter(Context context, WindowManager windowManager, String packageName) {
        super(context, windowManager, packageName);
    }

    @Override
    public boolean isLand() {
        // 游戏固定横屏
        return true;
    }

    /**
     * 自动换弹就绪时的使用说明
     */
    public void showAutoReloadingInstructionFloat() {
        showToast(AUTO_RELOADING_INSTRUCTION, 3000);
    }
}
