package com.xiaomi.migameservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.xiaomi.migameservice.activity.MainI19tActivity;
import com.xiaomi.migameservice.receiver.SecretCodeReceiver;
import com.xiaomi.migameservice.service.KeepService;
import com.xiaomi.joyose.gameInfo.GameInfoService;
import com.xiaomi.venus.gameaicommonlib.input.GameInputInjector;
import com.xiaomi.venus.gameaiserver.GameAiServer;
import com.xiaomi.venus.gameailib.GameAiRunningService;
import com.xiaomi.venus.gameailib.IGameAiInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric, the Android host here, creates the application from the manifest and
 * this class does the host's part. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started application " + app.getClass().getName());
        System.out.println(MainApplication.dumpBuildInfo());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent keep = shadowOf(app).getNextStartedService();
        System.out.println("boot completed: start requested for " + keep.getComponent().getClassName());
        ServiceController<KeepService> service = Robolectric.buildService(KeepService.class, keep).create().startCommand(0, 1);
        System.out.println("KeepService started without a game, stopped itself: " + shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        app.sendBroadcast(new Intent(SecretCodeReceiver.ACTION_MITIME_AICOACH).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent secret = shadowOf(app).getNextStartedActivity();
        Activity launcher = Robolectric.buildActivity(MainI19tActivity.class, secret).setup().get();
        ViewGroup entries = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("secret code: opened " + launcher.getClass().getName() + " with "
                + ((ViewGroup) entries.getChildAt(0)).getChildCount() + " debug entries");

        startGameAi(app);
    }

    /**
     * The game-AI side as the phone starts it: the server stand-in answers the cloud, the game-info
     * app (stand-in) is installed, the overlay permission is granted and the phone's input framework
     * supports injection (the injector stand-in's device state), the host binds
     * GameAiRunningService and reports the foreground game; the player has turned Hkrpg's
     * auto-running on through the settings provider, as the game center does.
     */
    private void startGameAi(Application app) throws Exception {
        GameAiServer server = new GameAiServer();
        System.out.println("game-AI server stand-in at " + server.start(Integer.getInteger("venus.gameai.server.port", 0)));
        server.setData("/migamegpt/game-ai/all-setting-status", "[{\"gameId\":\"62348627\",\"settingStatusList\":"
                + "[{\"settingKey\":\"venus_gameai_hkrpg_autorunning_cloud\",\"status\":1,\"statusText\":\"\",\"jsonData\":\"\"}]}]");
        ShadowSettings.setCanDrawOverlays(true);
        GameInfoService joyose = Robolectric.setupService(GameInfoService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("game_info").setPackage("com.xiaomi.joyose"),
                new ComponentName("com.xiaomi.joyose", GameInfoService.class.getName()), joyose.onBind(null));

        GameInputInjector.getInstance().setSupported(true);
        Bundle game = new Bundle();
        game.putString("id", "62348627");
        Bundle cloud = app.getContentResolver().call("com.xiaomi.venus.gameai.settings", "getAiCloudSettingsMethod", null, game);
        System.out.println("settings provider: getAiCloudSettingsMethod " + cloud.getString("data"));
        Bundle change = new Bundle();
        change.putString("id", "62348627");
        change.putString("settingName", "venus_gameai_hkrpg_autorunning_operate");
        change.putInt("settingValue", 1);
        Bundle changed = app.getContentResolver().call("com.xiaomi.venus.gameai.settings",
                "changeAiSettingMethod", null, change);
        System.out.println("settings provider: changeAiSettingMethod code " + changed.getInt("code"));

        ServiceController<GameAiRunningService> controller = Robolectric.buildService(GameAiRunningService.class).create();
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        System.out.println("GameAiRunningService started, foreground notification: "
                + (notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE)));
        IGameAiInterface binder = IGameAiInterface.Stub.asInterface(controller.get().onBind(new Intent()));
        System.out.println("changeForegroundApp(com.miHoYo.hkrpg) = " + binder.changeForegroundApp("com.miHoYo.hkrpg"));
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            System.out.println("float shown: " + view.getClass().getName());
        }
        server.stop();
    }
}
