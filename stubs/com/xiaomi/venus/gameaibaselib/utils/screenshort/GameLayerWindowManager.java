/*
 * Stand-in for the phone's window manager with its hidden game-layer capture (captureGameLayers,
 * reached by reflection in CommonScreenShortUtils); everything else goes to the host's window
 * manager. The captured frame is the PNG file that the run names in the system property
 * venus.gameai.capture.frame; without it the capture fails and returns null, as the real call
 * does. The run installs it as the "window" system service, as the phone provides it.
 */
package com.xiaomi.venus.gameaibaselib.utils.screenshort;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Region;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;

import java.io.File;

public class GameLayerWindowManager implements WindowManager {

    public static final String FRAME_PROPERTY = "venus.gameai.capture.frame";

    private final WindowManager mHost;

    public GameLayerWindowManager(WindowManager host) {
        mHost = host;
    }

    public Bitmap captureGameLayers(String packageName) {
        String path = System.getProperty(FRAME_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    @Override
    public Display getDefaultDisplay() {
        return mHost.getDefaultDisplay();
    }

    @Override
    public WindowMetrics getCurrentWindowMetrics() {
        return mHost.getCurrentWindowMetrics();
    }

    @Override
    public WindowMetrics getMaximumWindowMetrics() {
        return mHost.getMaximumWindowMetrics();
    }

    @Override
    public void removeViewImmediate(View view) {
        mHost.removeViewImmediate(view);
    }

    @Override
    public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
        mHost.requestAppKeyboardShortcuts(receiver, deviceId);
    }

    @Override
    public Region getCurrentImeTouchRegion() {
        return mHost.getCurrentImeTouchRegion();
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams params) {
        mHost.addView(view, params);
    }

    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
        mHost.updateViewLayout(view, params);
    }

    @Override
    public void removeView(View view) {
        mHost.removeView(view);
    }
}
