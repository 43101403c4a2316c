/*
 * Relays start requests to RecorderService. Each start intent's extras are copied into a new
 * intent carrying command 0, some under new keys and with defaults, and RecorderService is started
 * with it. Destroying this service also stops RecorderService, unless MiTimeControl reports a
 * manual run.
 */
package com.xiaomi.recorder;

import android.content.Intent;
import android.util.Log;

import com.xiaomi.migameservice.MiTimeControl;
import com.xiaomi.migameservice.service.I19tBaseService;

public class RecorderControlService extends I19tBaseService {
    private static final String TAG = "RecorderControlService";

    @Override
    public void onCreate() {
        Log.i(TAG, "entry onCreate with RecorderControlService : "
                + "0x" + Integer.toHexString(this.hashCode()));
        super.onCreate();
        startI9tServiceToForground();
        Log.i(TAG, "leave onCreate with RecorderControlService : "
                + "0x" + Integer.toHexString(this.hashCode()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts nothing. START_NOT_STICKY is returned on both paths, so the system
        // does not recreate this service after killing it unless start intents are still pending.
        if (intent == null) {
            Log.i(TAG, "intent is null, failed to init RecorderSerivce");
            return START_NOT_STICKY;
        } else {
            Log.i(TAG, "onStartCommand this : 0x" + Integer.toHexString(this.hashCode()) + "intent is :  " + intent);
            Intent startRecoderIntent = new Intent(this, RecorderService.class);
            startRecoderIntent.putExtra("command", 0);
            // The mask and the two record limits are forwarded under the same keys, and only when
            // the caller set them, so RecorderService sees them absent rather than filled with a
            // default.
            if (intent.hasExtra("i19t_enable_mask")) {
                int mask = intent.getIntExtra("i19t_enable_mask", 0);
                startRecoderIntent.putExtra("i19t_enable_mask", mask);
            }
            // The game tag and package name are renamed to "game" and "package_name" and are
            // always set. When the caller omits them, they default to "kpl" and an empty package
            // name.
            if (intent.hasExtra("i19t_game_tag")) {
                String game = intent.getStringExtra("i19t_game_tag");
                startRecoderIntent.putExtra("game", game);
            } else {
                startRecoderIntent.putExtra("game", "kpl");
            }
            if (intent.hasExtra("i19t_game_package_name")) {
                String packageName = intent.getStringExtra("i19t_game_package_name");
                startRecoderIntent.putExtra("package_name", packageName);
            } else {
                startRecoderIntent.putExtra("package_name", "");
            }
            if (intent.hasExtra("record_max_interval")) {
                long max_interval = intent.getLongExtra("record_max_interval", -1L);
                startRecoderIntent.putExtra("record_max_interval", max_interval);
            }
            if (intent.hasExtra("record_max_former")) {
                long max_former = intent.getLongExtra("record_max_former", -1L);
                startRecoderIntent.putExtra("record_max_former", max_former);
            }
            Log.i(TAG, "start record with startRecoderIntent : " + startRecoderIntent.getStringExtra("game"));
            startService(startRecoderIntent);
            return START_NOT_STICKY;
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "entry onDestroy this : 0x" + Integer.toHexString(this.hashCode()));
        super.onDestroy();
        // When MiTimeControl reports a manual run, RecorderService keeps running after this
        // service ends; otherwise it is stopped too.
        if (!MiTimeControl.isManualRunning()) {
            stopService(new Intent(this, RecorderService.class));
        }
        Log.i(TAG, "leave onDestroy this : 0x" + Integer.toHexString(this.hashCode()));
    }
}
