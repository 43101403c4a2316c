package com.xiaomi.migameservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.xiaomi.migameservice.activity.MainI19tActivity;
import com.xiaomi.migameservice.receiver.SecretCodeReceiver;
import com.xiaomi.migameservice.service.KeepService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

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
    public void start() {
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
    }
}
