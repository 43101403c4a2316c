/*
 * Holds the session id, package name, lifecycle owner and run-permission listener shared by
 * scenes, plus a Handler bound to the main thread's looper for posting work. release drops
 * everything still queued on that handler.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingscene;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

public class BaseScene {

    protected final Handler uiHandler = new Handler(Looper.getMainLooper());

    protected final String sessionId;
    protected final String packageName;
    protected final LifecycleOwner lifecycleOwner;
    protected final onSceneListener sceneListener;

    public  interface onSceneListener {
        boolean canRunning();
    }

    public BaseScene(String sessionId, String packageName, LifecycleOwner lifecycleOwner, onSceneListener sceneListener) {
        this.sessionId = sessionId;
        this.packageName = packageName;
        this.lifecycleOwner = lifecycleOwner;
        this.sceneListener = sceneListener;
    }

    public void release() {
        // A null token removes every pending callback and message on this handler.
        uiHandler.removeCallbacksAndMessages(null);
    }
}
