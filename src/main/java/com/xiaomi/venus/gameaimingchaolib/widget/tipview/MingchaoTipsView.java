package com.xiaomi.venus.gameaimingchaolib.widget.tipview;

import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
import static android.view.WindowManager.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.base.floatview.HolderViewListener;
import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;
import com.xiaomi.venus.gameaimingchaolib.R;

/**
 * 鸣潮的场景提示：一行提示文字和一个按钮，点击按钮跳转并关闭提示
 */
public class MingchaoTipsView extends BaseFloatView {

  private final TextView mainTextView;
  private final TextView buttonTextView;
  private final MingchaoTipsOnClickListener tipsOnClickListener;

  public MingchaoTipsView(Context context, long stageTime, long holderTime, String mainText,
      String buttonText, HolderViewListener holderViewListener,
      MingchaoTipsOnClickListener listener) {
    super(context, true, stageTime, holderTime, holderViewListener);
    inflate(getContext(), R.layout.view_mingchao_tips, this);
    mainTextView = findViewById(R.id.tv_mingchao_tips_main);
    buttonTextView = findViewById(R.id.tv_mingchao_tips_button);
    tipsOnClickListener = listener;
    mainTextView.setText(mainText);
    buttonTextView.setText(buttonText);
    buttonTextView.setOnClickListener(view -> {
      int displayId = -1;
      if (view.getDisplay() != null) {
        displayId = view.getDisplay().getDisplayId();
      }
      if (tipsOnClickListener != null) {
        tipsOnClickListener.onClick(view, displayId);
        reportClick();
      }
      removeFromWindow();
    });
  }

  @Override
  public void initWindowLayoutParams(WindowManager.LayoutParams params) {
    params.width = WRAP_CONTENT;
    params.height = WRAP_CONTENT;
    params.flags = FLAG_NOT_TOUCH_MODAL | FLAG_LAYOUT_NO_LIMITS | FLAG_LAYOUT_INSET_DECOR
        | FLAG_NOT_FOCUSABLE | FLAG_LAYOUT_IN_SCREEN;
    params.type = TYPE_APPLICATION_OVERLAY;
    params.windowAnimations = R.style.Mingchao_scene_tip_anim;
    params.gravity = Gravity.TOP | Gravity.LEFT;
    params.format = PixelFormat.TRANSPARENT;
    params.x = DensityUtils.dp2px(getContext(), 24f);
    params.y = DensityUtils.dp2px(getContext(), 16f);
  }

  public interface MingchaoTipsOnClickListener {
    void onClick(View view, int displayId);
  }
}
