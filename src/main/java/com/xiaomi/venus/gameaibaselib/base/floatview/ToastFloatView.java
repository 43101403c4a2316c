/*
 * Shows a text message as an overlay strip along the bottom of the screen that cannot be touched
 * or focused. The constructor inflates the layout and sets the title text. On attach, the
 * container fades in and gets a shadow.
 */
package com.xiaomi.venus.gameaibaselib.base.floatview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.venus.gameaibaselib.R;
import com.xiaomi.venus.gameaibaselib.utils.MiShadowUtils;

public class ToastFloatView extends BaseFloatView {

    private String data ;
    private LinearLayout llContainer ;
    private TextView tvTitle;

    public ToastFloatView(Context context, String data, boolean focused, long animation, HolderViewListener listener) {
        super(context,focused,0, animation,listener);

        this.data = data ;

        // Inflating with this as root adds the layout's views as children, so this call must come
        // before the findViewById lookups.
        inflate(getContext(), R.layout.layout_toast_view,this) ;

        llContainer = (LinearLayout) findViewById(R.id.toast_ll_container) ;
        tvTitle = (TextView) findViewById(R.id.toast_tv_title) ;

        tvTitle.setText(data);
    }

    @Override
    public void attachToWindow() {
        super.attachToWindow();
        // The fade starts at alpha 0, so the message is not visible the moment the window is
        // added.
        showAnim();
        MiShadowUtils.setShadow(llContainer);
    }

    @Override
    public void removeFromWindow() {
        super.removeFromWindow();
    }

    void showAnim(){
        ObjectAnimator flipping = ObjectAnimator.ofFloat(llContainer,"alpha",0f,1f);
        flipping.setDuration(500);
        flipping.start();
    }

    void dismissAnim(){
        // This only fades the container out over 300 ms. It does not remove the window.
        ObjectAnimator flipping = ObjectAnimator.ofFloat(llContainer,"alpha",1f, 0f);
        flipping.setDuration(300);
        flipping.start();
    }

    @Override
    public void initWindowLayoutParams(WindowManager.LayoutParams windowParams) {
        windowParams.width = windowParams.MATCH_PARENT;
        windowParams.height = windowParams.WRAP_CONTENT;
        // These flags let touches and key focus pass through to the app underneath. They also let
        // the strip extend over the system bars.
        windowParams.flags = windowParams.FLAG_NOT_FOCUSABLE
                | windowParams.FLAG_NOT_TOUCHABLE
                | windowParams.FLAG_LAYOUT_IN_SCREEN
                | windowParams.FLAG_LAYOUT_NO_LIMITS
                | windowParams.FLAG_LAYOUT_INSET_DECOR ;
        // This overlay type needs Android 8.0 or later and the draw-over-other-apps permission.
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        windowParams.gravity = Gravity.BOTTOM | Gravity.CENTER; // 底部居中对齐
        windowParams.format = PixelFormat.TRANSPARENT; // 背景透明
    }
}
