package com.xiaomi.platform.bsui.media;

import android.os.Binder;
import android.os.IBinder;

/**
 * The token that identifies this app's loop-back record to the audio service.
 */
public class BsAudioRecordWatcher {
    private final IBinder mWatcher = new Binder();

    public IBinder getWatcher() {
        return mWatcher;
    }
}
