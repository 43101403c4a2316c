package com.xiaomi.venus.gameaiocrsolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.CommonDataManager;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaibasesolib.utils.BaseAiModelStaticControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AiOcrStaticControlTest {

    @Test
    public void readsTheTextOfEachRegionOfAFrame() throws Exception {
        AiOcrStaticControl ocr = AiOcrStaticControl.getInstance();
        // Before init nothing is read.
        assertTrue(ocr.doOCRRegionRecognizeDetail(new BitmapData(frame()),
                Collections.singletonList(new OcrRegional(0, 0, 10, 10))).isEmpty());

        final String[] state = {null};
        Context context = RuntimeEnvironment.getApplication();
        CommonDataManager data = CommonDataManager.getInstance();
        data.init(context);
        ocr.init(context, false, new BaseAiModelStaticControl.OnInitListener() {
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

        OcrRegional score = new OcrRegional(20, 20, 300, 100);
        OcrRegional title = new OcrRegional(20, 120, 380, 200);
        Map<OcrRegional, String> result = ocr.doOCRRegionRecognizeDetail(new BitmapData(frame()),
                Arrays.asList(score, title));
        assertEquals("2048", result.get(score));
        assertEquals("VICTORY", result.get(title));
        assertTrue(ocr.doOCRRegionRecognizeDetail(new BitmapData(frame()), null).isEmpty());
    }

    /** A 400x220 frame: "2048" in the upper region, "VICTORY" in the lower one, black on white. */
    private static Bitmap frame() {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(400, 220, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 220);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 48));
        g.drawString("2048", 40, 80);
        g.drawString("VICTORY", 40, 180);
        g.dispose();
        int[] pixels = image.getRGB(0, 0, 400, 220, null, 0, 400);
        return Bitmap.createBitmap(pixels, 400, 220, Bitmap.Config.ARGB_8888);
    }
}
