/*
 * Receiver for an upgrade alarm that makes the hot-upgrade manager check all models for updates.
 */
package com.xiaomi.migameservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.migameservice.hotupgrade.HotUpgradeManager;

public class UpgradeAlarmReceiver extends BroadcastReceiver {
    public static final String TAG = UpgradeAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "#onReceive hotUpgrade alarm.");
        // It passes null to init where a monitor passes itself, so this check runs with no monitor
        // attached.
        HotUpgradeManager.getInstance(context).init(null).checkAllModels();
    }
}
