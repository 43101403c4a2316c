/*
 * Gives a view either a drop shadow or a fallback background, chosen by a system property read
 * through reflection on android.os.SystemProperties. setShadow asks shadowSupported, which caches
 * the property string. When that string is "true", a setMiShadow method is looked up on the view's
 * runtime class and invoked with a color, two offsets, a blur radius and a corner radius. Any
 * failure to find or invoke that method is printed and swallowed.
 */
package com.xiaomi.venus.gameaibaselib.utils;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.venus.gameaibaselib.R;

public class MiShadowUtils {
    /**
     * Holds the cached raw property value. getSystemProperties never returns an empty string, so
     * after the first read the lookup is not repeated.
     */
    private static String isShadowSupport;

    public static void setShadow(View buttonView) {
        if (!shadowSupported()) {
            buttonView.setBackgroundResource(R.drawable.bg_venus_gameai_toast_noshadow);
        } else {
            // 255 * 0.4 = 102, so this is black at 40% alpha.
            int color           = Color.argb((int) (255 * 0.4F), 0, 0, 0);
            float offsetX       = DensityUtils.dp2px(buttonView.getContext(), 0f);
            float offsetY       = DensityUtils.dp2px(buttonView.getContext(), 18f);
            float radius        = DensityUtils.dp2px(buttonView.getContext(), 36f);
            float cornerRadius  = 1f;

            Class<?>[] argsClazz = new Class<?>[] {Integer.TYPE, Float.TYPE, Float.TYPE, Float.TYPE, Float.TYPE };
            Object[] arg = new Object[]  {color, offsetX, offsetY, radius, cornerRadius};

            Exception e;
            try {
                buttonView.getClass()
                        .getMethod("setMiShadow", argsClazz)
                        .invoke(buttonView, arg);
            } catch (Exception exception) {
                e = exception;
                e.printStackTrace();
            }
        }
    }

    private static boolean shadowSupported() {
        if (TextUtils.isEmpty(isShadowSupport)) {
            isShadowSupport = getSystemProperties("persist.sys.mi_shadow_supported");
        }
        return "true".equals(isShadowSupport);
    }

    private static String getSystemProperties(String key) {
        Throwable e;
        String value = "";
        try {
            value = (String)Class.forName("android.os.SystemProperties")
                            .getMethod("get", new Class[] { String.class })
                            .invoke(null, new Object[] { key });
        } catch (Throwable th) {
            e = th;
            e.printStackTrace();
        }
        // A blank or whitespace-only result becomes "empty", which also fails the "true"
        // comparison in shadowSupported.
        return (TextUtils.isEmpty(value) || TextUtils.getTrimmedLength(value) <= 0) ? "empty" : value;
    }
}
