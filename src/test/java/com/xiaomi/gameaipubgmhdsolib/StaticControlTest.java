package com.xiaomi.gameaipubgmhdsolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StaticControlTest {

    @Test
    public void loaderReportsReadyAndDetects() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final String[] state = {null};
        StaticControl.init(context, new StaticControl.OnInitListener() {
            @Override
            public void success() {
                state[0] = "ready";
            }

            @Override
            public void fail(String msg) {
                state[0] = msg;
            }
        });
        for (int i = 0; i < 1000 && state[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("ready", state[0]);
        Bitmap weapon = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        assertNotNull(StaticControl.identifyGun(context, weapon));
        assertNotNull(StaticControl.identifyBulletNumber(context, weapon));
    }
}
