/*
 * Starts KeepService for any broadcast delivered here, without checking the intent action. The
 * start intent has no extras, so KeepService reads an enable mask of 0 and stops itself.
 */
package com.xiaomi.migameservice.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootCompletedReceiver extends BroadcastReceiver {
    public static final String TAG = BootCompletedReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "recevie boot completed ... ");

        Intent startIntent = new Intent(context,KeepService.class);
        context.startService(startIntent);
    }
}
