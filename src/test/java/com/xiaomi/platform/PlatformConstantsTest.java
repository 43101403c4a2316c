package com.xiaomi.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The host's product is none of the listed ones, so the 2400x1080 (lmi) table serves.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformConstantsTest {

    @Test
    public void unlistedProductGetsTheBaseResolutionTable() {
        PlatformConstants constants = PlatformConstants.getInstance();
        constants.reInitVariable();
        assertEquals(1600, constants.getRecordWidth());
        assertEquals(720, constants.getRecordHeight());
        assertEquals(new Point(1519, 0), constants.getPHashCropPosition("kpl"));
        assertEquals(new Point(1550, 0), constants.getObjectDetectionPosition("fortnite"));
        assertEquals(Arrays.asList(new Rect(1075, 0, 1325, 90)), constants.getVictoryDefeatRegion("kpl"));
        assertEquals(20, constants.getLoadingRegion("kpl").size());
        assertTrue(BasePlatformApi.getProductWithEncryption().matches("|[0-9a-f]{32}"));
    }
}
