package com.xiaomi.migameservice.monitor;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.xiaomi.entity.GameKeys;
import com.xiaomi.migameservice.MainApplication;
import com.xiaomi.migameservice.ml.MLState;
import com.xiaomi.migameservice.ml.NumberRetProcessor;
import com.xiaomi.migameservice.ml.Worker;
import com.xiaomi.migameservice.ml.WorkerFarm;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ImagesFeature;
import com.xiaomi.migameservice.ml.datas.JobResult;
import com.xiaomi.migameservice.ml.datas.SingleNumberResult;
import com.xiaomi.migameservice.ml.runnables.NumberRecognizeRunnable;
import com.xiaomi.migameservice.ml.runnables.ObjectDetectionRunnable;
import com.xiaomi.migameservice.ml.runnables.PhashImageRecognizeRunnable;
import com.xiaomi.migameservice.ml.runnables.RegionRunnable;
import com.xiaomi.migameservice.ml.runnables.SkinRunnable;
import com.xiaomi.migameservice.ml.tensorflow.Recognition;
import com.xiaomi.migameservice.monitor.base.BaseMonitor;
import com.xiaomi.migameservice.statusboard.KPLStatusBoard;
import com.xiaomi.migameservice.statusboard.StatusBoard;
import com.xiaomi.migameservice.utils.DiscoveryHelper;
import com.xiaomi.migameservice.utils.I19tDebug;
import com.xiaomi.migameservice.utils.PicProcess;
import com.xiaomi.migameservice.utils.ResultLogger;
import com.xiaomi.platform.PlatformConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Monitor of the MOBA game (tag "kpl"): scenes from the region classifier and the fingerprints of
 * the status regions, the K/D and score numbers located by object detection, and the ten heroes
 * read from the loading screen, all onto a KPLStatusBoard.
 */
public class KPLMonitor extends BaseMonitor {

    private static final String TAG = "KPLMonitor";

    public static final int RESULT_CHANNEL_SCENE = 0;
    public static final int RESULT_CHANNEL_KDA_OD = 1;
    public static final int RESULT_CHANNEL_RGB_NUMBER = 2;
    public static final int RESULT_CHANNEL_BIN_NUMBER = 3;
    public static final int RESULT_CHANNEL_SKIN = 4;
    public static final int RESULT_CHANNEL_STATUS = 5;

    private static final String[] SCENE_KEYS = new String[]{RegionRunnable.SCENE_KEY_UNKNOWN,
            RegionRunnable.SCENE_KEY_KPL_BASIC, RegionRunnable.SCENE_KEY_KPL_VICTORY,
            RegionRunnable.SCENE_KEY_KPL_DEFEAT, RegionRunnable.SCENE_KEY_KPL_PLAYING,
            RegionRunnable.SCENE_KEY_KPL_SETTINGS, RegionRunnable.SCENE_KEY_KPL_LOADING};
    public static final String TARGET_OBJECT_KEY_A = "wzry_A";
    public static final String TARGET_OBJECT_KEY_D = "wzry_D";
    public static final String TARGET_OBJECT_KEY_K = "wzry_K";
    public static final String TARGET_OBJECT_KEY_VS = "wzry_VS";
    private static final String[] NUMBER_TARGET_KEYS = new String[]{"k_num", "d_num", "blue_num", "red_num"};
    private static final String[] PHASH_OD_MODEL_NAMES = new String[]{WorkerFarm.WZRY_PHASH_OD_MODEL_NAME,
            WorkerFarm.WZRY_PHASH_OD_MODEL_NAME_CETUS, WorkerFarm.WZRY_PHASH_OD_MODEL_NAME_ENUMA,
            WorkerFarm.WZRY_PHASH_OD_MODEL_NAME_LMI, WorkerFarm.WZRY_PHASH_OD_MODEL_NAME_PRODUCT_2160_1916,
            WorkerFarm.WZRY_PHASH_OD_MODEL_NAME_PRODUCT_2670_1200};

    private NumberRetProcessor mNumberRetProcessor;
    private HashMap<String, Rect> mLatestTargetRects = null;
    private ResultLogger mResultLogger = ResultLogger.getInstance();
    private WindowManager mWindowManager;
    private KPLStatusBoard mStatusBoard;
    private ResultHandler mResultHandler;
    private final int KDA_RECT_RECHECK_STEP = 10;
    private final long MONITOR_INTERVAL = 2000;

    public KPLMonitor(Application application, GameKeys gameKeys) {
        super(application, gameKeys);
    }

    @Override
    public void initMonitor() {
        mWindowManager = (WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE);
        mStatusBoard = new KPLStatusBoard(getAppContext(), mGameKeys);
        mNumberRetProcessor = NumberRetProcessor.getInstance();
        mNumberRetProcessor.setSharkOpCallback(mStatusBoard.getSharkOpCallback());
    }

    @Override
    public synchronized void start() {
        super.start();
        mResultHandler = new ResultHandler(getLooper());
    }

    @Override
    public Handler getResultHandler() {
        return mResultHandler;
    }

    @Override
    public void fadeIn() {
    }

    @Override
    public void fadeOut() {
        mStatusBoard.onFadeOut();
    }

    @Override
    protected void doMonitor() {
        int orientation = getAppContext().getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            Log.i(TAG, "skip monitor with orientation = " + orientation);
            return;
        }
        String topPkgName = getTopPackageName(getAppContext());
        if (MainApplication.PACKAGE_NAME.equals(topPkgName) || !mGameKeys.getPackageName().equals(topPkgName)) {
            Log.i(TAG, "[" + topPkgName + "] is upon the game window");
            return;
        }
        mStatusBoard.dump();
        recognizeScreen();
    }

    private void recognizeScreen() {
        Bitmap screenShot = takeScreenShot(mWindowManager);
        if (screenShot == null) {
            Log.w(TAG, "Can't get screenshot, skipping.");
            return;
        }
        mStatusBoard.mFrameIndex = mResultLogger.addNewFrame();

        Point point;
        int height;
        if (I19tDebug.DEBUG_USE_OD_MODEL) {
            point = PlatformConstants.getInstance().getObjectDetectionPosition(mGameName);
            height = 450;
        } else {
            point = PlatformConstants.getInstance().getPHashCropPosition(mGameName);
            height = 150;
        }
        if (screenShot.getWidth() >= point.x + 450 && screenShot.getHeight() >= point.y + height) {
            Bitmap cropBitmap = PicProcess.cropBitmap(screenShot, point.x, point.y, 450, height);
            if (mResultLogger.getCount() % KDA_RECT_RECHECK_STEP == 0 || mLatestTargetRects == null
                    || mNumberRetProcessor.isLastNumRecogFailed() || mResultLogger.getLastestNumbers() == null) {
                recognizeKDA(cropBitmap);
            } else {
                recognizeNumbers(cropBitmap);
            }
            cropBitmap.recycle();
        }

        recognizeRegion(screenShot);
        recognizeStatus(screenShot);
        screenShot.recycle();
    }

    private void recognizeKDA(Bitmap cropBmp) {
        Worker work = null;
        if (I19tDebug.DEBUG_USE_OD_MODEL) {
            work = getWorkerFarm().getWorkerByModelName(WorkerFarm.WZRY_OD_MODEL_NAME);
        } else {
            for (int i = 0; i < PHASH_OD_MODEL_NAMES.length && work == null; i++) {
                work = getWorkerFarm().getWorkerByModelName(PHASH_OD_MODEL_NAMES[i]);
            }
        }
        ImagesFeature imagesFeature = new ImagesFeature(new Image(cropBmp));
        imagesFeature.setFrameIndex(mStatusBoard.mFrameIndex);
        getMLManager().assignJob(ObjectDetectionRunnable.class.getName(), imagesFeature, work, RESULT_CHANNEL_KDA_OD);
    }

    /**
     * The region crop goes with the whole screen, which comes back with a loading scene for the
     * hero reading.
     */
    private void recognizeRegion(Bitmap fullScreenPic) {
        Point pointRegion = PlatformConstants.getInstance().getRegionPosition(mGameName);
        if (fullScreenPic.getWidth() < pointRegion.x + 224 || fullScreenPic.getHeight() < pointRegion.y + 224) {
            return;
        }
        Bitmap cropBmp = PicProcess.cropBitmap(fullScreenPic, pointRegion.x, pointRegion.y, 224.0F, 224.0F);
        ImagesFeature imagesFeature = new ImagesFeature(new Image[]{new Image(cropBmp), new Image(fullScreenPic)});
        cropBmp.recycle();
        imagesFeature.setFrameIndex(mStatusBoard.mFrameIndex);
        Worker work = getWorkerFarm().getWorkerByModelName(WorkerFarm.WZRY_REGION_MODEL_NAME);
        getMLManager().assignJob(RegionRunnable.class.getName(), imagesFeature, work, RESULT_CHANNEL_SCENE);
    }

    /**
     * Fingerprints the victory/defeat, death and loading regions; the whole screen goes last and
     * comes back with a loading scene.
     */
    private void recognizeStatus(Bitmap fullScreenPic) {
        List<Rect> rects = new ArrayList<>();
        rects.addAll(PlatformConstants.getInstance().getVictoryDefeatRegion(mGameName));
        rects.addAll(PlatformConstants.getInstance().getDeathRegion(mGameName));
        rects.addAll(PlatformConstants.getInstance().getLoadingRegion(mGameName));
        List<Image> images = new ArrayList<>();
        for (Rect rect : rects) {
            if (rect.right <= fullScreenPic.getWidth() && rect.bottom <= fullScreenPic.getHeight()) {
                Bitmap crop = PicProcess.cropByRect(fullScreenPic, rect);
                images.add(new Image(crop));
                crop.recycle();
            }
        }
        if (images.isEmpty()) {
            return;
        }
        images.add(new Image(fullScreenPic));
        ImagesFeature imagesFeature = new ImagesFeature(images.toArray(new Image[0]));
        imagesFeature.setFrameIndex(mStatusBoard.mFrameIndex);
        Worker work = getWorkerFarm().getWorkerByModelName(WorkerFarm.WZRY_PHASH_REGION_RECOGNIZE_MODEL_NAME);
        getMLManager().assignJob(PhashImageRecognizeRunnable.class.getName(), imagesFeature, work, RESULT_CHANNEL_STATUS);
    }

    private void recognizeSkins(Image loadingScreen, int frameIndex) {
        ImagesFeature imagesFeature = new ImagesFeature(loadingScreen);
        imagesFeature.setFrameIndex(frameIndex);
        Worker work = getWorkerFarm().getWorkerByModelName(WorkerFarm.WZRY_SKIN_MODEL_NAME);
        getMLManager().assignJob(SkinRunnable.class.getName(), imagesFeature, work, RESULT_CHANNEL_SKIN);
    }

    private void handleObjectDetectionResult(JobResult result) {
        HashMap<String, Recognition> datas = (HashMap<String, Recognition>) result.getDatas();
        if (!checkKDADetected(datas)) {
            mStatusBoard.mKDARegionStatue = 0;
            return;
        }
        mStatusBoard.mKDARegionStatue = 1;
        if (!datas.containsKey(TARGET_OBJECT_KEY_VS)) {
            return;
        }
        mLatestTargetRects = calculateRects(datas);

        ArrayList<SingleNumberResult> numberBoundRect = new ArrayList<>();
        for (String targetKey : NUMBER_TARGET_KEYS) {
            numberBoundRect.add(new SingleNumberResult(targetKey, mLatestTargetRects.get(targetKey)));
        }
        mNumberRetProcessor.updateNumRects(result.getFrameIndex(), numberBoundRect);

        Image image = result.getImagesFeature().getImages()[0];
        Bitmap bitmap = Bitmap.createBitmap(image.getPixels(), image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        recognizeNumbers(bitmap);
        bitmap.recycle();
    }

    private boolean checkKDADetected(HashMap<String, Recognition> res) {
        return res.containsKey(TARGET_OBJECT_KEY_K) && res.containsKey(TARGET_OBJECT_KEY_D)
                && res.containsKey(TARGET_OBJECT_KEY_A);
    }

    /**
     * The K number sits right of K, the D number right of D; the team scores either side of VS.
     */
    private HashMap<String, Rect> calculateRects(HashMap<String, Recognition> res) {
        int kRectLeft = (int) Math.ceil(res.get(TARGET_OBJECT_KEY_K).getLocation().right) + 2;
        int dRectLeft = (int) Math.floor(res.get(TARGET_OBJECT_KEY_D).getLocation().left);
        int aRectLeft = (int) Math.ceil(res.get(TARGET_OBJECT_KEY_D).getLocation().right) + 2;

        int rectRight = dRectLeft - (dRectLeft - kRectLeft) / 4;
        int rectTop = (int) ((res.get(TARGET_OBJECT_KEY_K).getLocation().top + res.get(TARGET_OBJECT_KEY_D).getLocation().top) / 2D);
        int rectBottom = (int) ((res.get(TARGET_OBJECT_KEY_K).getLocation().bottom + res.get(TARGET_OBJECT_KEY_D).getLocation().bottom) / 2D);
        Rect kRect = PicProcess.correctRect(new Rect(kRectLeft, rectTop, rectRight, rectBottom));

        rectRight = (aRectLeft + dRectLeft - kRectLeft) - (dRectLeft - kRectLeft) / 4;
        Rect dRect = PicProcess.correctRect(new Rect(aRectLeft, rectTop, rectRight, rectBottom));

        Rect vsRect = new Rect();
        res.get(TARGET_OBJECT_KEY_VS).getLocation().round(vsRect);
        Rect blueRect = PicProcess.correctRect(new Rect((int) (vsRect.left - vsRect.width() * 2.2), vsRect.top,
                (int) (vsRect.left - vsRect.height() * 0.8), vsRect.bottom + vsRect.height()));
        Rect redRect = PicProcess.correctRect(new Rect((int) (vsRect.right + vsRect.height() * 0.8), vsRect.top,
                (int) (vsRect.right + vsRect.width() * 2.2), vsRect.bottom + vsRect.height()));

        HashMap<String, Rect> computedRects = new HashMap<>();
        computedRects.put(NUMBER_TARGET_KEYS[0], kRect);
        computedRects.put(NUMBER_TARGET_KEYS[1], dRect);
        computedRects.put(NUMBER_TARGET_KEYS[2], blueRect);
        computedRects.put(NUMBER_TARGET_KEYS[3], redRect);
        return computedRects;
    }

    private void recognizeNumbers(Bitmap bitmap) {
        if (mLatestTargetRects == null) {
            return;
        }
        Image originImg = new Image(bitmap);
        Image[] imagesRGB = new Image[NUMBER_TARGET_KEYS.length];
        Image[] imagesBin = new Image[NUMBER_TARGET_KEYS.length];
        List<String> imgNames = new ArrayList<>();
        for (int i = 0; i < NUMBER_TARGET_KEYS.length; i++) {
            Image crop = PicProcess.cropByRect(originImg, mLatestTargetRects.get(NUMBER_TARGET_KEYS[i]));
            imagesRGB[i] = crop.resizeTo(27, 27);
            imagesBin[i] = PicProcess.convertRGBtoBinary(crop).resizeTo(27, 27);
            imgNames.add(UUID.randomUUID().toString());
        }
        ImagesFeature imagesFeatureRGB = new ImagesFeature(imagesRGB);
        ImagesFeature imagesFeatureBin = new ImagesFeature(imagesBin);
        imagesFeatureRGB.setFrameIndex(mStatusBoard.mFrameIndex);
        imagesFeatureBin.setFrameIndex(mStatusBoard.mFrameIndex);
        getMLManager().assignJob(NumberRecognizeRunnable.class.getName(), imagesFeatureRGB,
                getWorkerFarm().getWorkerByModelName(WorkerFarm.WZRY_RGB_MODEL_NAME), RESULT_CHANNEL_RGB_NUMBER);
        getMLManager().assignJob(NumberRecognizeRunnable.class.getName(), imagesFeatureBin,
                getWorkerFarm().getWorkerByModelName(WorkerFarm.WZRY_BIN_MODEL_NAME), RESULT_CHANNEL_BIN_NUMBER);
        if (I19tDebug.DEBUG_SAVE_NUMBER_IMAGES) {
            ResultLogger.getInstance().startSaveImages(Arrays.asList(imagesRGB), imgNames, "kpl_Numbers");
        }
    }

    private void handleNumberResult(JobResult result, int channel) {
        HashMap<String, String> res = (HashMap<String, String>) result.getDatas();
        ArrayList<Integer> retSet = new ArrayList<>();
        int size = Integer.parseInt(res.get("count"));
        for (int i = 0; i < size; i++) {
            retSet.add(Integer.parseInt(res.get(String.valueOf(i))));
        }

        ArrayList<SingleNumberResult> determinedNumbers;
        if (channel == RESULT_CHANNEL_RGB_NUMBER) {
            determinedNumbers = mNumberRetProcessor.updateRgbRets(result.getFrameIndex(), retSet);
        } else {
            determinedNumbers = mNumberRetProcessor.updateBinRets(result.getFrameIndex(), retSet);
        }
        if (determinedNumbers == null) {
            return;
        }
        NumberRetProcessor.printNumberRet("Monitor", determinedNumbers);
        for (SingleNumberResult retNumber : determinedNumbers) {
            mStatusBoard.updateRecordValule(retNumber.getType(), new MLState<>(retNumber.getRet()));
        }

        if (mWaitingMatchMergeCheck) {
            mWaitingMatchMergeCheck = false;
            mStatusBoard.getOrCreateMatchInfo(determinedNumbers.get(2).getRetOrigin(), determinedNumbers.get(3).getRetOrigin());
            mStatusBoard.checkAndUpdateGameRole();
        }
        mStatusBoard.checkAndUpdateNumbers();
        DiscoveryHelper.LogFrameResult(getContext(), mStatusBoard.mMatchInfo, ResultLogger.getInstance().getFrameResult(result.getFrameIndex()));
    }

    /**
     * The ten heroes of the loading screen: 0-4 the blue team, 5-9 the red one; "heroMe" is the
     * player's place.
     */
    private void handleSkinResult(JobResult result) {
        HashMap<String, String> res = (HashMap<String, String>) result.getDatas();
        int heroMe = Integer.parseInt(res.get("heroMe"));
        ArrayList<String> heroes = new ArrayList<>();
        for (int i = 0; res.containsKey(String.valueOf(i)); i++) {
            heroes.add(res.get(String.valueOf(i)));
        }
        mStatusBoard.updateRecordValule("heroMe", new MLState<>(heroMe));
        mStatusBoard.updateRecordValule("hero", new MLState<>(heroes));
        if (heroMe < heroes.size()) {
            mStatusBoard.updateRecordValule("heroName", new MLState<>(heroes.get(heroMe)));
        }
        mResultLogger.setFaction(mStatusBoard.getTeamSide());
        mStatusBoard.checkAndUpdateGameRole();
    }

    private void handleSceneResult(JobResult result) {
        HashMap<String, String> res = (HashMap<String, String>) result.getDatas();
        String scene = res.get("scene");
        if (scene == null || !mStatusBoard.needToUpdateScene(scene, result.getFrameIndex())) {
            return;
        }
        Log.d(TAG + "_scene", "scene = " + scene);
        switch (scene) {
            case RegionRunnable.SCENE_KEY_KPL_STATUS_LOADING:
                scene = RegionRunnable.SCENE_KEY_KPL_LOADING;
                break;
            case RegionRunnable.SCENE_KEY_KPL_STATUS_VICTORY:
                scene = RegionRunnable.SCENE_KEY_KPL_VICTORY;
                break;
            case RegionRunnable.SCENE_KEY_KPL_STATUS_DEFEAT:
                scene = RegionRunnable.SCENE_KEY_KPL_DEFEAT;
                break;
            default:
                break;
        }
        mStatusBoard.bOnSettings = scene.equals(RegionRunnable.SCENE_KEY_KPL_SETTINGS);

        if (scene.equals(RegionRunnable.SCENE_KEY_KPL_LOADING)) {
            // a new match is loading: the records of a finished one go
            if (mStatusBoard.mMatchCompleted) {
                mStatusBoard.clearRecord();
            }
            mStatusBoard.mMatchCompleted = false;
            mStatusBoard.mGameStarted = false;
            mStatusBoard.mKDARegionStatue = -1;
            if (mStatusBoard.mMatchInfo == null) {
                mStatusBoard.createMatchInfo();
            }
            if (result.getImagesFeature() != null && mStatusBoard.getIntRecord("heroMe") == -1) {
                recognizeSkins(result.getImagesFeature().getImages()[0], result.getFrameIndex());
            }
        } else if (scene.equals(RegionRunnable.SCENE_KEY_KPL_VICTORY) || scene.equals(RegionRunnable.SCENE_KEY_KPL_DEFEAT)) {
            if (!mStatusBoard.mMatchCompleted) {
                if (scene.equals(RegionRunnable.SCENE_KEY_KPL_VICTORY)) {
                    mStatusBoard.setVictory(true);
                    mStatusBoard.updateGameResult(1);
                } else {
                    mStatusBoard.updateGameResult(0);
                }
                mStatusBoard.mMatchCompleted = true;
                mStatusBoard.matchCompleted();
            }
            mStatusBoard.mGameStarted = false;
            mStatusBoard.mKDARegionStatue = -1;
        } else if (scene.equals(RegionRunnable.SCENE_KEY_KPL_PLAYING)) {
            if (!mStatusBoard.mGameStarted) {
                if (mStatusBoard.mMatchInfo == null) {
                    mWaitingMatchMergeCheck = true;
                }
                mStatusBoard.mGameStarted = true;
                mStatusBoard.mStartedTimeTick = System.currentTimeMillis();
            }
            mStatusBoard.mMatchCompleted = false;
        } else if (scene.equals(RegionRunnable.SCENE_KEY_KPL_BASIC)) {
            if (mStatusBoard.mGameStarted && mStatusBoard.mKDARegionStatue != -1) {
                mStatusBoard.mGameStarted = mStatusBoard.mKDARegionStatue == 1;
                if (!mStatusBoard.mGameStarted) {
                    mStatusBoard.matchCompleted();
                }
            }
        }

        for (String sceneKey : SCENE_KEYS) {
            mStatusBoard.updateRecordValule(sceneKey, new MLState<>(scene.equals(sceneKey) ? 1 : 0));
        }
    }

    @Override
    protected long interval() {
        return MONITOR_INTERVAL;
    }

    @Override
    public void matchCompletedCallback() {
        Log.v(TAG, "#matchCompletedCallback()");
        mStatusBoard.matchCompletedCallback();
    }

    @Override
    public StatusBoard getStatusBoard() {
        return mStatusBoard;
    }

    private class ResultHandler extends Handler {
        public ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int channel = bundle.getInt("channel", -1);
            JobResult result = new JobResult<>(bundle);
            Log.d(TAG, "Get result of channel-" + channel);
            switch (channel) {
                case RESULT_CHANNEL_SCENE:
                case RESULT_CHANNEL_STATUS:
                    handleSceneResult(result);
                    break;
                case RESULT_CHANNEL_BIN_NUMBER:
                case RESULT_CHANNEL_RGB_NUMBER:
                    handleNumberResult(result, channel);
                    break;
                case RESULT_CHANNEL_KDA_OD:
                    handleObjectDetectionResult(result);
                    break;
                case RESULT_CHANNEL_SKIN:
                    handleSkinResult(result);
                    break;
                default:
                    Log.w(TAG, "Channel not defined:" + channel);
            }
        }
    }
}
