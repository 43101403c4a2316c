package com.xiaomi.venus.gameaibaselib;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.ErrorImageReportUtils;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reports a frame a model got wrong: on one background thread the image is saved, uploaded to the
 * file store through a signed url, deleted, and its url tracked with the game and scene.
 */
public class ErrorImageReportManager {
    private static final String TAG = "ErrorImageReportManager";
    private static final String ERROR_IMAGE_DIR = "error_images";

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private static final class InstanceHolder {
        static final ErrorImageReportManager instance = new ErrorImageReportManager();
    }

    public static ErrorImageReportManager getInstance() {
        return InstanceHolder.instance;
    }

    private ErrorImageReportManager() {
    }

    /**
     * Drops images a previous run saved and never sent.
     */
    public void releaseTask(Context context) {
        final File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            return;
        }
        mExecutor.execute(() -> deleteAll(new File(cacheDir, ERROR_IMAGE_DIR)));
    }

    /**
     * The bitmap is copied at once: the caller may recycle it after this returns.
     */
    public void addTask(Context context, Bitmap bitmap, String appName, String sceneId, String extra) {
        if (context == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final Bitmap image = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        mExecutor.execute(() -> {
            String path = ErrorImageReportUtils.saveErrorImage(appContext, image, appName, sceneId);
            image.recycle();
            if (TextUtils.isEmpty(path)) {
                LogUtils.d(TAG, "save error image failed scene=" + sceneId);
                return;
            }
            String url = ErrorImageReportUtils.uploadFileAndDelete(new File(path));
            if (TextUtils.isEmpty(url)) {
                return;
            }
            String gameId = null;
            try {
                gameId = AiSettingsManager.getInstance().checkGameIdByPackageName(appContext, appName);
            } catch (Exception e) {
                LogUtils.e(TAG, "checkGameIdByPackageName error=" + e);
            }
            EventTrackManager.getInstance().trackErrorImg(gameId, sceneId, extra, url);
        });
    }

    private void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        if (file.exists() && !file.delete()) {
            LogUtils.d(TAG, "delete failed " + file);
        }
    }
}
