package com.xiaomi.migameservice.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.xiaomi.migameservice.hotupgrade.HotUpgradeManager;
import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.WorkerFarm;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ModelInfo;
import com.xiaomi.migameservice.ml.npe.NPENumberClassifier;
import com.xiaomi.platform.PlatformConstants;
import com.xiaomi.platform.ScreenSnapShotManager;

import java.util.Collections;
import java.util.List;

/**
 * Reads the revive countdown of the MOBA game (the seconds left until the dead hero comes back)
 * from the screen with the digits model.
 */
public class RecognizeSgameNumberUtil {
    private static final String TAG = "RecognizeSgameNumberUtil";
    // the countdown, on the 2400x1080 base screen
    private static final Rect COUNTDOWN_AREA = new Rect(1160, 470, 1240, 550);
    private static RecognizeSgameNumberUtil sInstance;

    private final Application mApplication;
    private final WindowManager mWindowManager;
    private NPENumberClassifier mClassifier;

    private RecognizeSgameNumberUtil(Application application, Context context) {
        mApplication = application;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized RecognizeSgameNumberUtil getInstance(Application application, Context context) {
        if (sInstance == null) {
            sInstance = new RecognizeSgameNumberUtil(application, context);
        }
        return sInstance;
    }

    /**
     * The seconds shown, or -1 when the screen or the model gives none.
     */
    public synchronized int recognize(String packageName) {
        if (mClassifier == null && !prepareClassifier()) {
            return -1;
        }
        Display display = mWindowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        Bitmap shot = ScreenSnapShotManager.getInstance().getScreenShot(mWindowManager,
                metrics.widthPixels, metrics.heightPixels, display.getRotation());
        if (shot == null) {
            MLog.w(TAG, "no screenshot of " + packageName);
            return -1;
        }
        if (shot.getWidth() != PlatformConstants.BASE_WIDTH || shot.getHeight() != PlatformConstants.BASE_HEIGHT) {
            shot = PicProcess.scaleImage(shot, PlatformConstants.BASE_WIDTH, PlatformConstants.BASE_HEIGHT);
        }
        Bitmap countdown = PicProcess.cropByRect(shot, COUNTDOWN_AREA);
        shot.recycle();
        Image image = new Image(countdown);
        countdown.recycle();
        List<MLResult> results = mClassifier.recognizeImage(Collections.singletonList(image));
        List<Integer> numbers = (List<Integer>) results.get(0).getResult();
        int number = numbers.isEmpty() ? -1 : numbers.get(0);
        MLog.d(TAG, "countdown of " + packageName + ": " + number);
        return number;
    }

    private boolean prepareClassifier() {
        HotUpgradeManager hotUpgradeManager = HotUpgradeManager.getInstance(mApplication);
        ModelInfo modelInfo = hotUpgradeManager.getLocalModelsMap().get(WorkerFarm.WZRY_RGB_MODEL_NAME);
        if (modelInfo == null) {
            modelInfo = hotUpgradeManager.init(null).getLocalModelsMap().get(WorkerFarm.WZRY_RGB_MODEL_NAME);
        }
        if (modelInfo == null) {
            MLog.e(TAG, "model " + WorkerFarm.WZRY_RGB_MODEL_NAME + " missing");
            return false;
        }
        mClassifier = new NPENumberClassifier();
        mClassifier.applyModelInfo(mApplication, modelInfo);
        mClassifier.start();
        return true;
    }

    public synchronized void releaseResource() {
        if (mClassifier != null) {
            mClassifier.stop();
            mClassifier = null;
        }
    }
}
