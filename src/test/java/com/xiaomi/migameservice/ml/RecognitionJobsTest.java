package com.xiaomi.migameservice.ml;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.migameservice.TestFrames;
import com.xiaomi.migameservice.hotupgrade.HotUpgradeManager;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ImagesFeature;
import com.xiaomi.migameservice.ml.datas.JobResult;
import com.xiaomi.migameservice.ml.runnables.NumberRecognizeRunnable;
import com.xiaomi.migameservice.ml.runnables.ObjectDetectionRunnable;
import com.xiaomi.migameservice.ml.runnables.PhashImageRecognizeRunnable;
import com.xiaomi.migameservice.ml.runnables.RegionRunnable;
import com.xiaomi.migameservice.ml.runnables.TextDetectionRunnable;
import com.xiaomi.migameservice.ml.tensorflow.Recognition;
import com.xiaomi.migameservice.monitor.base.Monitor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The recognition jobs as a monitor drives them: workers built and opened for the game, a job
 * assigned with its images, the result back on the monitor's handler with its channel.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognitionJobsTest {
    private static final int CHANNEL = 7;

    private final List<Bundle> mResults = new ArrayList<>();
    private final Monitor mMonitor = new Monitor("test") {
        @Override
        protected void doMonitor() {
        }

        @Override
        protected void onMonitorFadeIn() {
        }

        @Override
        protected void onMonitorFadeOut() {
        }

        @Override
        protected long interval() {
            return 2000;
        }

        @Override
        protected long fadeOutThreshold() {
            return 20000;
        }
    };
    private String mGame;

    @After
    public void tearDown() {
        MachineLearningManager.getInstance().setMonitorStopped(mMonitor);
        WorkerFarm.getInstance().close(mGame);
        TestFrames.clear();
    }

    private JobResult run(String game, String runnable, String model, Image... images) throws Exception {
        mGame = game;
        Application app = RuntimeEnvironment.getApplication();
        HotUpgradeManager.getInstance(app).init(mMonitor);
        WorkerFarm farm = WorkerFarm.getInstance();
        farm.init(app, game);
        farm.open(game, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                mResults.add(msg.getData());
            }
        });
        MachineLearningManager.getInstance().setRunningMonitor(mMonitor);
        MachineLearningManager.getInstance().assignJob(runnable, new ImagesFeature(images),
                farm.getWorkerByModelName(model), CHANNEL);
        TestFrames.await(() -> !mResults.isEmpty());
        assertEquals(CHANNEL, mResults.get(0).getInt(MachineLearningManager.JOB_BUNDLE_KEY_CHANNEL));
        return new JobResult(mResults.get(0));
    }

    private static Image image(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(TestFrames.BACKGROUND);
        return new Image(bitmap);
    }

    @Test
    public void sceneClassification() throws Exception {
        TestFrames.supplyOutputs("{\"region_classifier.dlc\": {\"scene:0\": [0.1, 0, 0, 0, 0.9]}}");
        JobResult result = run("kpl", RegionRunnable.class.getName(), "region_classifier", image(224, 224));
        assertEquals("wzry_playing", result.getDatas().get("scene"));
    }

    @Test
    public void numberReading() throws Exception {
        TestFrames.supplyOutputs("{\"multi_digits_recognizer_bin.dlc\": {\"length:0\": [0, 0.9, 0],"
                + "\"digit_0:0\": [0, 0, 0, 0, 0, 0, 0, 0.9, 0, 0, 0]}}");
        JobResult result = run("kpl", NumberRecognizeRunnable.class.getName(), "multi_digits_recognizer_bin",
                image(27, 27), image(27, 27));
        assertEquals(new HashMap<>(Map.of("count", "2", "0", "7", "1", "7")), result.getDatas());
    }

    @Test
    public void objectDetectionFindsTheScoreBoardMarks() throws Exception {
        Bitmap crop = Bitmap.createBitmap(450, 150, Bitmap.Config.ARGB_8888);
        crop.eraseColor(TestFrames.BACKGROUND);
        TestFrames.draw(crop, new Rect(150, 20, 180, 50), "a");
        TestFrames.draw(crop, new Rect(230, 20, 260, 50), "b");
        TestFrames.draw(crop, new Rect(310, 20, 340, 50), "c");
        TestFrames.draw(crop, new Rect(200, 90, 240, 120), "d");
        JobResult result = run("kpl", ObjectDetectionRunnable.class.getName(), "phash_kpl_object_detection", new Image(crop));
        HashMap<String, Recognition> found = (HashMap<String, Recognition>) result.getDatas();
        assertEquals(4, found.size());
        assertEquals(new RectF(150, 20, 180, 50), found.get("wzry_K").getLocation());
        assertEquals(new RectF(200, 90, 240, 120), found.get("wzry_VS").getLocation());
    }

    @Test
    public void sceneFingerprintsBearNoise() throws Exception {
        Bitmap victory = Bitmap.createBitmap(250, 90, Bitmap.Config.ARGB_8888);
        TestFrames.draw(victory, new Rect(0, 0, 250, 90), "a");
        Bitmap plain = Bitmap.createBitmap(250, 90, Bitmap.Config.ARGB_8888);
        plain.eraseColor(TestFrames.BACKGROUND);
        Bitmap loading = Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888);
        loading.eraseColor(0xFF203048);
        JobResult result = run("kpl", PhashImageRecognizeRunnable.class.getName(), "phash_region_recognize",
                noisy(victory), noisy(plain), new Image(loading));
        assertEquals("wzry_status_victory", result.getDatas().get("multi_scene"));
    }

    /** The bitmap with up to 3 grey levels of noise added to each pixel. */
    private static Image noisy(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] += (random.nextInt(7) - 3) * 0x010101;
        }
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new Image(bitmap);
    }

    @Test
    public void textFlags() throws Exception {
        TestFrames.supplyOutputs("{\"cjzc_text_detector.dlc\": {\"flags:0\": [0.9, 0.1, 0.7, 0.5, 0]}}");
        JobResult result = run("pubg", TextDetectionRunnable.class.getName(), "cjzc_text_detector", image(960, 36));
        assertEquals(Arrays.asList(true, false, true, false, false), result.getDatas().get("sequence"));
    }
}
