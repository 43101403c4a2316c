package com.xiaomi.migameservice.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.migameservice.activity.MainI19tActivity;
import com.xiaomi.migameservice.hotupgrade.HotUpgradeManager;
import com.xiaomi.migameservice.ml.datas.ModelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void secretCodeOpensTheDebugLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(SecretCodeReceiver.ACTION_MITIME_AICOACH).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainI19tActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void upgradeAlarmCopiesTheModelSetOutOfTheAssets() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.xiaomi.migameservice.action.HOT_UPGRADE_ALARM").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        ModelInfo region = HotUpgradeManager.getInstance(app).getLocalModelsMap().get("region_classifier");
        assertEquals("image_classifier", region.getModelType());
        assertTrue(new File(region.getLocalModelPath()).isFile());
        ModelInfo phash = HotUpgradeManager.getInstance(app).getLocalModelsMap().get("phash_region_recognize");
        assertTrue(new File(phash.getLocalModelPath()).length() > 0);
    }
}
