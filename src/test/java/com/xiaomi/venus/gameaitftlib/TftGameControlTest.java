package com.xiaomi.venus.gameaitftlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.xiaomi.joyose.gameInfo.GameInfoService;
import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameailib.GameAiRunningService;
import com.xiaomi.venus.gameailib.IGameAiInterface;
import com.xiaomi.venus.gameaitftlib.widget.totalability.TftTotalFloatView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The TFT session: from the host's changeForegroundApp with the cloud switch on, the game-info app
 * reporting the scene, frames from the capture; and the version gate of its game control.
 */
@RunWith(RobolectricTestRunner.class)
public class TftGameControlTest {
    private TftTestHost host;
    private GameInfoService joyose;
    private TftGameControl control;

    @Before
    public void setUp() throws Exception {
        host = new TftTestHost();
        Application app = RuntimeEnvironment.getApplication();
        Bundle gameCenterMeta = new Bundle();
        gameCenterMeta.putBoolean("com.xiaomi.gamecenter.ai.support", true);
        install("com.xiaomi.gamecenter", 1, gameCenterMeta);
        joyose = Robolectric.setupService(GameInfoService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("game_info").setPackage("com.xiaomi.joyose"),
                new ComponentName("com.xiaomi.joyose", GameInfoService.class.getName()), joyose.onBind(null));
        host.enable("total", TftTestHost.MODES);
    }

    @After
    public void tearDown() throws Exception {
        if (control != null) {
            control.controlRelease();
        }
        host.close();
    }

    private void install(String packageName, int versionCode, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        shadowOf(host.context.getPackageManager()).installPackage(info);
    }

    private void ready() {
        control = new TftGameControl(host.context, TftTestHost.PKG, host.windowManager, new JoyoseEngin(host.context));
        control.controlReady();
        TftTestHost.idle();
    }

    @Test
    public void tooOldGameInfoAppKeepsTheSessionFromRunning() {
        install("com.xiaomi.joyose", 99, null);
        ready();
        assertTrue(control.getGameAdapter().isReady());
        assertFalse(control.getGameAdapter().isRunning());
    }

    @Test
    public void sessionFromTheHostReadsTheModeFromCapturedFramesUntilTheSwitchGoesOff() throws Exception {
        install("com.xiaomi.joyose", 100, null);
        ServiceController<GameAiRunningService> service = Robolectric.buildService(GameAiRunningService.class).create();
        IGameAiInterface binder = IGameAiInterface.Stub.asInterface(service.get().onBind(new Intent()));
        assertTrue(binder.changeForegroundApp(TftTestHost.PKG));
        TftTestHost.idle();

        // The game-info app reports the mode screen and answers for it when asked.
        String scene = "{\"gameName\":\"" + TftTestHost.PKG + "\",\"sceneId\":\"4\"}";
        joyose.setGameStatus("sceneId", scene);
        joyose.updateGameInfo(scene);
        TftTestHost.waitUntil(() -> host.window(TftTotalFloatView.class) != null);
        host.scene("301001");
        host.show(171, 30, 630, 80, "DOUBLE UP");
        TftTestHost.waitUntil(() -> TftTempDataManager.getInstance().getTftModelLiveData().getValue() != null);
        assertEquals("m2", TftTempDataManager.getInstance().getTftModelLiveData().getValue().getModel_id());

        AiSettingsManager.getInstance().changeSettingOperateConfig(host.context, TftTestHost.GAME_ID, "venus_gameai_tft_total_operate", 0);
        TftTestHost.idle();
        assertNull(host.window(TftTotalFloatView.class));
        service.destroy();
    }
}
