package com.xiaomi.venus.gameailib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Display;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockControlTest {

    @Test
    public void screenOffStopsAndUnlockResumes() {
        Application app = RuntimeEnvironment.getApplication();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<String> changes = new ArrayList<>();
        ScreenLockControl control = new ScreenLockControl(app, windowManager,
                (state, canRun) -> changes.add(state.name() + ":" + canRun));
        control.register();
        assertTrue(control.canRun());

        // the display goes off while the device is still interactive: not locked yet
        ShadowDisplay display = shadowOf(windowManager.getDefaultDisplay());
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        display.setState(Display.STATE_OFF);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(control.canRun());

        display.setState(Display.STATE_ON);
        shadowOf(powerManager).setIsInteractive(false);
        display.setState(Display.STATE_OFF);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(control.canRun());

        // turning the screen on keeps it locked until the user is present
        shadowOf(powerManager).setIsInteractive(true);
        display.setState(Display.STATE_ON);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(control.canRun());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(control.canRun());
        assertEquals(List.of("SCREEN_OFF:false", "SCREEN_UNLOCK:true"), changes);
        control.unRegister();
    }
}
