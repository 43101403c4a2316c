package com.xiaomi.venus.gameailib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Process;
import android.view.Display;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningFloatView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GameAiRunningServiceTest {
    @Rule
    public final GameDevice device = new GameDevice();

    @Test
    public void hostSwitchesTheForegroundGame() throws Exception {
        device.enable(AiSettingsManager.getInstance().getHkrpgSettingsConfig(), "venus_gameai_hkrpg_autorunning", null);

        Notification notification = shadowOf(device.service()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(device.app.getString(R.string.venus_gameai_name), notification.extras.getString(Notification.EXTRA_TITLE));

        assertTrue(device.binder().changeForegroundAppWithState("com.miHoYo.hkrpg", true));
        GameDevice.idle();
        assertNotNull(device.shown(AutoRunningFloatView.class));

        // the screen locks: the game's assistant stops, and comes back when the user is present
        ShadowDisplay display = shadowOf(((WindowManager) device.app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        PowerManager powerManager = (PowerManager) device.app.getSystemService(Context.POWER_SERVICE);
        shadowOf(powerManager).setIsInteractive(false);
        display.setState(Display.STATE_OFF);
        GameDevice.idle();
        assertNull(device.shown(AutoRunningFloatView.class));
        shadowOf(powerManager).setIsInteractive(true);
        display.setState(Display.STATE_ON);
        device.app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        GameDevice.idle();
        assertNotNull(device.shown(AutoRunningFloatView.class));

        assertFalse(device.foreground("com.example.notagame"));
        assertNull(device.shown(AutoRunningFloatView.class));

        device.close();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
