package com.xiaomi.venus.gameaitftsolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.xiaomi.venus.gameaibaselib.CommonDataManager;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaibasesolib.utils.BaseAiModelStaticControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TftAiModelStaticControlTest {

    @Test
    public void loaderReportsReadyAndDetects() throws Exception {
        CommonDataManager data = CommonDataManager.getInstance();
        data.init(RuntimeEnvironment.getApplication());
        final String[] state = {null};
        TftAiModelStaticControl control = TftAiModelStaticControl.getInstance();
        control.init(RuntimeEnvironment.getApplication(), false, new BaseAiModelStaticControl.OnInitListener() {
            @Override
            public void success() {
                state[0] = "ready";
            }

            @Override
            public void fail(String message) {
                state[0] = message;
            }
        }, data.getPhoneBrand(), data.getPhoneHardware(), data.getPhoneBoard(), data.getPhoneProduct(),
                data.getPhoneMode(), data.getDeviceName(), data.getPackageVersionName(),
                data.getPackageVersionCode(), data.getVenusAiVersionName(), data.getVenusAiVersionCode(),
                data.getVenusAiCpuProduct());
        for (int i = 0; i < 1000 && state[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("ready", state[0]);
        BitmapData frame = new BitmapData(Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
        assertNotNull(control.identifyTFTScene(frame, "left"));
        assertNotNull(control.identifyTFTHeroes(frame, "left", true, false));
    }
}
