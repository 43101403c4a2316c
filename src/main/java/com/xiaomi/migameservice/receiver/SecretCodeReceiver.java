/*
 * Broadcast receiver that opens this app's main activity in a new task when it gets one fixed
 * action. Every other action is only logged.
 */
package com.xiaomi.migameservice.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.migameservice.activity.MainI19tActivity;
import com.xiaomi.migameservice.utils.MLog;

public class SecretCodeReceiver extends BroadcastReceiver {
    private static final String TAG = SecretCodeReceiver.class.getSimpleName();

    public static final String ACTION_MITIME_AICOACH = "com.xiaomi.migameservice.receiver.mitime_aicoach";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MLog.d(TAG, "onReceive, action: " + action);
        // The constant comes first, so a null action simply fails the check and nothing is
        // launched.
        if (ACTION_MITIME_AICOACH.equals(action)) {
            // The component is built from the receiving context's own package, so the launch
            // targets this app's activity.
            ComponentName cp = new ComponentName(context.getPackageName(), MainI19tActivity.class.getName());
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setComponent(cp);
            // setFlags replaces any existing flags with reset-task-if-needed, and addFlags then
            // adds new-task. A receiver context has no activity task, so the launch needs the
            // new-task flag.
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(viewIntent);
        }
    }
}
