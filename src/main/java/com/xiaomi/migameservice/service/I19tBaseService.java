/*
 * Base service for the app's long-running services. onCreate runs a permission check.
 * startI9tServiceToForground creates a notification channel and promotes the service to foreground
 * with a fixed id. onDestroy removes the foreground notification again. Binding returns null, so
 * clients can only start these services, not bind to them.
 */
package com.xiaomi.migameservice.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.xiaomi.migameservice.MiTimeControl;
import com.xiaomi.migameservice.R;
import com.xiaomi.migameservice.utils.MLog;

public class I19tBaseService extends Service {
    private static final String TAG = "I19tBaseService";
    /**
     * Final and true, so the early return in startI9tServiceToForground is never taken.
     */
    private final boolean ENABLE_NOTIFICATION = true;
    /**
     * startForeground rejects an id of 0, so any fixed nonzero value works here.
     */
    protected static final int NOTIFICATION_ID = -1061413017;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MiTimeControl.checkPermisson(this);
        Log.i(getClass().getSimpleName(), "I19tBaseService onCreate Done");
    }

    protected void startI9tServiceToForground() {
        if (!ENABLE_NOTIFICATION){
            return;
        }

        final String channelId = "com.xiaomi.migameservice";

        // Recreating a channel with an existing id does not add a second channel, so this can run
        // on every service creation. NotificationChannel needs API level 26 or higher.
        NotificationChannel notificationChannel = new NotificationChannel(channelId , "migameservice" , NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(notificationChannel);

        Notification notification = new NotificationCompat.Builder(this , channelId)
                .setOngoing(true).setSmallIcon(R.mipmap.ic_lab).setContentTitle(getResources().getString(R.string.notification_title))
                .setPriority(NotificationCompat.PRIORITY_HIGH).setCategory(Notification.CATEGORY_SERVICE).build();
        // 1 is the Notification.DEFAULT_SOUND bit.
        notification.defaults =1;
        MLog.d(TAG,"startForeground");
        // Must be called by subclasses, such as KeepService in its onCreate; the base onCreate
        // does not call it.
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.d(TAG,"stopForeground");
        // Passing true also removes the notification posted by startForeground.
        stopForeground(true);
    }
}
