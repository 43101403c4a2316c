package com.xiaomi.venus.gameailib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.joyose.gameInfo.GameInfoService;
import com.xiaomi.venus.gameaibaselib.GameAiTestServer;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaicommonlib.input.GameInputInjector;
import com.xiaomi.venus.gameaicommonlib.widget.tipview.AutoRunningFloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class GameAiRunningServiceTest {
    private static final String HKRPG_ID = "62348627";

    private boolean lockFloatShown(WindowManager windowManager) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof AutoRunningFloatView) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void hostSwitchesTheForegroundGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        GameAiTestServer.start();
        ShadowSettings.setCanDrawOverlays(true);
        GameInputInjector.getInstance().setSupported(true);
        GameInfoService joyose = Robolectric.setupService(GameInfoService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("game_info").setPackage("com.xiaomi.joyose"),
                new ComponentName("com.xiaomi.joyose", GameInfoService.class.getName()), joyose.onBind(null));
        AiSettingsManager.getInstance().changeSettingCloudConfig(app, HKRPG_ID, "venus_gameai_hkrpg_autorunning_cloud", 1, null, "");
        AiSettingsManager.getInstance().changeSettingOperateConfig(app, HKRPG_ID, "venus_gameai_hkrpg_autorunning_operate", 1);

        ServiceController<GameAiRunningService> controller = Robolectric.buildService(GameAiRunningService.class).create();
        GameAiRunningService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(app.getString(R.string.venus_gameai_name), notification.extras.getString(Notification.EXTRA_TITLE));

        IGameAiInterface binder = IGameAiInterface.Stub.asInterface(service.onBind(new Intent()));
        assertTrue(binder.changeForegroundAppWithState("com.miHoYo.hkrpg", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lockFloatShown(windowManager));

        // the screen locks: the game's assistant stops, and comes back when the user is present
        ShadowDisplay display = shadowOf(windowManager.getDefaultDisplay());
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(powerManager).setIsInteractive(false);
        display.setState(Display.STATE_OFF);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lockFloatShown(windowManager));
        shadowOf(powerManager).setIsInteractive(true);
        display.setState(Display.STATE_ON);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lockFloatShown(windowManager));

        assertFalse(binder.changeForegroundApp("com.example.notagame"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lockFloatShown(windowManager));

        controller.destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        AiSettingsManager.getInstance().changeSettingOperateConfig(app, HKRPG_ID, "venus_gameai_hkrpg_autorunning_operate", 0);
    }
}
