package com.xiaomi.migameservice.light;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xiaomi.migameservice.light.data.LightData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BsLightApiTest {
    @Test
    public void demosShowWithTheNullDataTheirDocumentationAsksFor() {
        List<LightData> shown = new ArrayList<>();
        BsLightApi api = BsLightApi.getInstance();
        api.setBslightCallback(shown::add);
        api.showLightDemo(null);
        api.showPUBGLightDemo(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shown.size());
    }
}
