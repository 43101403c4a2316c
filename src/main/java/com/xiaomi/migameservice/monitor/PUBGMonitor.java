/*
 * Takes a screenshot of the game on each monitor cycle, crops screen regions chosen by the tracked
 * match state and the device model, and sends them as ImagesFeature jobs to ML workers through
 * getMLManager().assignJob, each job tagged with a result channel. Results come back on
 * ResultHandler, which start() builds on the monitor's looper and which dispatches on the bundle's
 * "channel" value to handlers that drive the shared PUBGStatusBoard state machine, show lights,
 * record moments and complete matches. initMonitor must run before doMonitor, since it creates the
 * status board and the number areas. mStatusBoard.mFrameIndex counts processed screenshots and is
 * attached to most features. The kill-count offset found once by calculateNumberOffset shifts
 * mNumAreas in place and is reused by later crops.
 */
package com.xiaomi.migameservice.monitor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.xiaomi.entity.GameKeys;
import com.xiaomi.migameservice.MainApplication;
import com.xiaomi.migameservice.light.data.PUBGLightData;
import com.xiaomi.migameservice.ml.MLState;
import com.xiaomi.migameservice.ml.Worker;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ImagesFeature;
import com.xiaomi.migameservice.ml.datas.JobResult;
import com.xiaomi.migameservice.ml.phash.base.Photo;
import com.xiaomi.migameservice.ml.phash.base.SimilarPhoto;
import com.xiaomi.migameservice.ml.runnables.NumberRecognizeRunnable;
import com.xiaomi.migameservice.ml.runnables.PhashImageRecognizeRunnable;
import com.xiaomi.migameservice.ml.runnables.TextDetectionRunnable;
import com.xiaomi.migameservice.monitor.base.BaseMonitor;
import com.xiaomi.migameservice.statusboard.PUBGStatusBoard;
import com.xiaomi.migameservice.statusboard.StatusBoard;
import com.xiaomi.migameservice.utils.I19tDebug;
import com.xiaomi.migameservice.utils.MLog;
import com.xiaomi.migameservice.utils.PicProcess;
import com.xiaomi.migameservice.utils.ResultLogger;
import com.xiaomi.platform.BasePlatformApi;
import com.xiaomi.platform.PlatformConstants;
import com.xiaomi.platform.base.ConstantsBaseImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recognition work runs only when featureFlag has bit 0x1 set; the board, crop rectangles and
 * kill-pattern fingerprint are all adjusted per device model, using either mProduct or mProductM.
 */
public class PUBGMonitor extends BaseMonitor {
    public static final String TAG = "PUBGMonitor";
    private static final boolean DEBUG = I19tDebug.DEBUG_LOG;

    private WindowManager mWindowManager;
    private Toast mAudioDebugToast;

    /**
     * Tag given to each assignJob call and read back by ResultHandler to choose the handler;
     * number, scene, text, end-number and top-left-text results each have their own value.
     */
    private static final int RESULT_CHANNEL_NUMBER = 0;
    private static final int RESULT_CHANNEL_SCENE = 1;
    private static final int RESULT_CHANNEL_TEXT = 2;
    private static final int RESULT_CHANNEL_END_NUMBER = 3;
    private static final int RESULT_CHANNEL_TEXT_LT = 4;
    public static final int RESULT_CHANNEL_AUDIO = 10;


    /**
     * Created in initMonitor and shared by every recognizer and result handler: it holds the match
     * state, frame index, number offset, stable-frame counters and match info.
     */
    protected PUBGStatusBoard mStatusBoard;
    /**
     * Six crop rectangles in the 2400x1080 screenshot space; entries 0 and 1 are the live HUD
     * counts read as alive and kill, and entries 2-3 or 4-5 are the end-screen rank and kill
     * counts. calculateNumberOffset shifts all six horizontally in place once the offset is found.
     */
    protected Rect[] mNumAreas;

    private final long MONITOR_INTERVAL = 2000;

    /**
     * Only the 0x1 bit is tested in doMonitor. FLAG_SHARK_TIME_LIGHT (0x3) and
     * FLAG_SHARK_TIME_RECORD (0x5) both contain it, so either one enables screen recognition,
     * while FLAG_TEXT_DETECTION (0x8) alone does not.
     */
    private int featureFlag;
    public static final int FLAG_SHARK_TIME = 0x1;
    public static final int FLAG_SHARK_TIME_LIGHT = 0x3;
    public static final int FLAG_SHARK_TIME_RECORD = 0x5;
    public static final int FLAG_TEXT_DETECTION = 0x8;

    /**
     * Scene labels this monitor accepts; handleSceneResult maps any other label to "cjzc_others",
     * and selectPriorityScene uses the list to pick from multi-scene results.
     */
    protected static final ArrayList<String> PUBG_SCENES;

    private ResultHandler mResultHandler;

    /**
     * Joined flag string from the previous kill-text result, so that identical consecutive results
     * are handled only once.
     */
    private String mLastTextCache = "";

    static {
        PUBG_SCENES = new ArrayList<String>();
        PUBG_SCENES.add("cjzc_playing");
        PUBG_SCENES.add("cjzc_finished");
        PUBG_SCENES.add("cjzc_map");
        PUBG_SCENES.add("cjzc_others");
        PUBG_SCENES.add("cjzc_setting");
        PUBG_SCENES.add("cjzc_basic");
        PUBG_SCENES.add("cjzc_status_finished");
        PUBG_SCENES.add("cjzc_status_victory");
        PUBG_SCENES.add("cjzc_status_defeat");
        PUBG_SCENES.add("cjzc_status_chicken");
        PUBG_SCENES.add("cjzc_status_loading");
    }

    public PUBGMonitor(Application application, GameKeys keys, int featureFlag) {
        super(application, keys);
        this.featureFlag = featureFlag;
    }

    /**
     * Rectangles are written as left, top, right, bottom from x, y, width, height; for example the
     * default area 0 at 88,9 with size 36 becomes 88,9,124,45. The model checks run in order, so a
     * model matched by both the name list and PRODUCTS_1916_2160 ends up with the latter values.
     */
    private void initNumberArea() {
        mNumAreas = new Rect[6];
        // x,y,w,h -> l,t,r,b
        mNumAreas[0] =new Rect(88, 9, 88 + 36, 9 + 36); // 88,9, 124,45
        mNumAreas[1] = new Rect(224, 9, 224 + 36, 9 + 36);
        if("cetus".equals(mProduct) || "enuma".equals(mProduct) || "elish".equals(mProduct)
                || "nabu".equals(mProduct) || "argo".equals(mProduct)){
            mNumAreas[0] = new Rect(58, 9, 104, 54);
            mNumAreas[1] = new Rect(236, 9, 282, 54);
        }
        if (ConstantsBaseImpl.PRODUCTS_1916_2160.contains(mProductM)){
            mNumAreas[0] = new Rect(63,10, 102, 49);
            mNumAreas[1] = new Rect(221, 10,260, 49);

        }
        // End-screen areas 4 and 5 use the same coordinates as 2 and 3; recognizeMatchResult picks
        // one pair by mStatusBoard.mLang.
        mNumAreas[2] = new Rect(276, 262, 324, 310);
        mNumAreas[3] = new Rect(441, 262, 489, 310);
        mNumAreas[4] = new Rect(276, 262, 324, 310);
        mNumAreas[5] = new Rect(441, 262, 489, 310);
    }

    @Override
    public void initMonitor() {
        mWindowManager = (WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE);
        mStatusBoard = new PUBGStatusBoard(getAppContext(), mGameKeys);
        initNumberArea();
    }

    @Override
    public Handler getResultHandler() {
        return mResultHandler;
    }

    @Override
    public synchronized void start() {
        super.start();
        mResultHandler = new ResultHandler(getLooper());
    }

    @Override
    protected void doMonitor() {
        Log.i(TAG,"PUBGMonitor-doMonitor");
        int orientation =getAppContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            String packageName = getTopPackageName(getAppContext());
            if (MainApplication.PACKAGE_NAME.equals(packageName)){
                Log.i(TAG,"same strange guys : ["+packageName+"] is upon the game window");
            }  else {
                if (mGameKeys.getPackageName().equals(packageName)) {
                    if(mStatusBoard != null){
                        // The board is dumped on every cycle the game is in front, even when the
                        // feature flag turns recognition off.
                        mStatusBoard.dump();
                    }
                    if ((this.featureFlag & FLAG_SHARK_TIME) != 0){
                        recognizeScreen();
                    }
                }else {
                    Log.i(TAG,"same strange guys : ["+packageName+"] is upon the game window");
                }
            }
        } else {
            Log.i(TAG,"skip monitor with orientation = "+orientation);
        }
    }

    /**
     * Sends the jobs for one screenshot; which jobs go out depends on the state read once at the
     * start, while results arrive later on the handler and may move the state before the next
     * cycle.
     */
    private void recognizeScreen() {
        Bitmap shot = takeScreenShot(mWindowManager);
        // Unless the model is listed in SCALE_EXCEPT_PRODUCTS under its plain or encrypted product
        // id, the shot is scaled to 2400x1080, so every fixed coordinate below is in that space.
        if (!PlatformConstants.SCALE_EXCEPT_PRODUCTS.contains(BasePlatformApi.getProduct())
                && !PlatformConstants.SCALE_EXCEPT_PRODUCTS.contains(BasePlatformApi.getProductWithEncryption())){
            shot = PicProcess.scaleImage(shot, 2400, 1080);
        }
        // A missing or portrait-shaped shot cannot match the landscape regions, so the whole cycle
        // is skipped.
        if (shot == null || shot.getHeight() > shot.getWidth()) {
            Log.w(TAG, "Can't get screenshot, skipping.");
            return;
        }

        int state = mStatusBoard.getState();
        Log.i(TAG, "state: "+state);
        // Incremented once per processed screenshot; features carry it so handlers and the board
        // can relate a result to a frame.
        mStatusBoard.mFrameIndex++;
        if (state == PUBGStatusBoard.STATE_PLAYING){
            // A negative offset means the kill pattern has not been located yet, so the first
            // playing frames search for it instead of reading numbers; after that, numbers are
            // read only when the pattern is seen at its found place.
            if (mStatusBoard.mNumberOffset < 0){
                calculateNumberOffset(shot);
            } else {
                if (isKillPatternExist(shot)){
                    recognizeNumbers(shot);
                }
            }
            recognizeText(shot);
        }
        // Region recognition runs in every state but lobby, rank page and unknown; the lobby state
        // reaches the loading check instead, and rank page and unknown get neither.
        if (state != PUBGStatusBoard.STATE_LOBBY && state != PUBGStatusBoard.STATE_RANK_PAGE && state != PUBGStatusBoard.STATE_UNKNOWN) {
            recognizeRegion(shot);
        } else if (state == PUBGStatusBoard.STATE_LOBBY || state == PUBGStatusBoard.STATE_WAITING){
            recognizeLoading(shot);
        }

        // The top-left text check runs in every state, because its results drive most state
        // transitions in handleLTTextResult.
        recognizeLTText(shot);
        if (state == PUBGStatusBoard.STATE_PLAYING) {
            recognizeSpectating(shot);
            recognizeMobileNetwork460(shot);
        }

        // Every crop above is wrapped in an Image or passed to a helper before this point, so the
        // full shot is released last.
        shot.recycle();
    }

    /**
     * Crops the top-left 600x56 strip; on the listed models a 700x65 strip is cropped and scaled
     * down to 600x56 so the model always receives the same input size. Its flags come back on
     * RESULT_CHANNEL_TEXT_LT.
     */
    private void recognizeLTText(Bitmap shot) {
        Bitmap cropedShot = PicProcess.cropBitmap(shot,0,0,600,56);
        if ("cetus".equals(mProduct) || "enuma".equals(mProduct) || "elish".equals(mProduct)
                || "nabu".equals(mProduct) || "argo".equals(mProduct)){
            cropedShot = PicProcess.scaleImage(PicProcess.cropBitmap(shot,0,0,700,65),600,56);
        }
        if (ConstantsBaseImpl.PRODUCTS_1916_2160.contains(mProductM)){
            cropedShot = PicProcess.scaleImage(PicProcess.cropBitmap(shot,0,0,700,65),600,56);
        }
        // This check uses the encrypted product id from BasePlatformApi rather than mProductM.
        if (ConstantsBaseImpl.PRODUCTS_2670_1200.contains(BasePlatformApi.getProductWithEncryption())){
            cropedShot = PicProcess.scaleImage(PicProcess.cropBitmap(shot,0,0,700,65),600,56);
        }
        Image image = new Image(cropedShot);
        ImagesFeature feature = new ImagesFeature(new Image[]{image});
        feature.setFrameIndex(mStatusBoard.mFrameIndex);
        cropedShot.recycle();
        Worker worker = getWorkerFarm().getWorkerByModelName("cjzc_text_detector_lt");
        getMLManager().assignJob(TextDetectionRunnable.class.getName(),
                feature, worker, RESULT_CHANNEL_TEXT_LT);
    }

    /**
     * Crops the kill text area and sends it to text detection.
     */
    protected void recognizeText(Bitmap shot) {
        MLog.d(TAG, "recognizeText");
        // The crop origin comes from PlatformConstants per game name, while the crop size is
        // chosen per model below; the later checks override the earlier ones.
        Point ptPosition = PlatformConstants.getInstance().getTextPosition(mGameName);
        int fixedWidth,fixedHeight;
        fixedWidth = 1332;
        fixedHeight = 50;

        if ("cetus".equals(mProduct) || "argo".equals(mProduct)){
            fixedWidth = 1376;
            fixedHeight = 60;
        }
        if ("enuma".equals(mProduct) || "elish".equals(mProduct) || "nabu".equals(mProduct)){
            fixedWidth = 1550;
            fixedHeight = 55;
        }
        if( ConstantsBaseImpl.PRODUCTS_1916_2160.contains(mProductM)) {
            fixedWidth = 1045;
            fixedHeight = 50;
        }

        // If the crop would run past the right or bottom edge of the shot, no text job is sent for
        // this frame.
        if (shot.getWidth() < ptPosition.x + fixedWidth ||
                shot.getHeight() < ptPosition.y + fixedHeight){
            return;
        }
        // Whatever the crop size, the strip is scaled to 960x36 for the text detector.
        Bitmap cropedShot = PicProcess.scaleImage(
                PicProcess.cropBitmap(shot,ptPosition.x ,ptPosition.y,fixedWidth,fixedHeight),
                960,36,true);
        Image image = new Image(cropedShot);
        ImagesFeature feature = new ImagesFeature(new Image[]{image});
        feature.setFrameIndex(mStatusBoard.mFrameIndex);
        cropedShot.recycle();
        Worker worker = getWorkerFarm().getWorkerByModelName("cjzc_text_detector");
        getMLManager().assignJob(TextDetectionRunnable.class.getName(),
                feature, worker, RESULT_CHANNEL_TEXT);
    }

    /**
     * Builds one job holding the victory/defeat region crops followed by the death-area images; an
     * empty rectangle in the victory/defeat list ends the method without sending anything.
     */
    protected void recognizeRegion(Bitmap shot) {

        List<Image> images = new ArrayList<>();
        List<Rect> rects = PlatformConstants.getInstance().getVictoryDefeatRegion(mGameName);
        for (int i =0;i<rects.size();i++){
            Rect rect = rects.get(i);
            if (rect.isEmpty()){
                return;
            }
            Bitmap cropedShot = PicProcess.cropBitmap(shot, rect.left, rect.top, rect.width(), rect.height());
            images.add(new Image(cropedShot));
            cropedShot.recycle();
        }

        // Once the offset is known and the state is not pending-from-playing, the death region is
        // cropped 6 pixels wider, starting 3 pixels left of its offset-shifted place, and every
        // window of the region's width is added. The loop bound is (width + 6) - width = 6, so six
        // windows starting 3 pixels left through 2 pixels right of the expected spot are sent.
        if(mStatusBoard.getState() != PUBGStatusBoard.STATE_PENDING_FROM_PLAYING && mStatusBoard.mNumberOffset != -1) {
            Rect rect = PlatformConstants.getInstance().getDeathOffsetRegion(mGameName);
            Bitmap cropedShot = PicProcess.cropBitmap(shot, rect.left + mStatusBoard.mNumberOffset - 3, rect.top, rect.width() + 6, rect.height());
            for (int i=0; i<cropedShot.getWidth()-rect.width();i++){
                Bitmap shot1 = Bitmap.createBitmap(cropedShot, i, 0, rect.width(),cropedShot.getHeight());
                images.add(new Image(shot1));
                shot1.recycle();
            }
            cropedShot.recycle();
        } else {
            // Otherwise one bounding box from the first rectangle's left/top to the last
            // rectangle's right/bottom is cropped, so the list must run from top-left to
            // bottom-right. Its pixels are read once and each item is copied out row by row: item
            // pixel (x, y) comes from pixels[(beginY + y) * width + beginX + x].
            List<Rect> deathRects = PlatformConstants.getInstance().getDeathRegion(mGameName);
            Rect rect = new Rect(
                    deathRects.get(0).left,
                    deathRects.get(0).top,
                    deathRects.get(deathRects.size()-1).right,
                    deathRects.get(deathRects.size()-1).bottom);

            Bitmap cropedShot = PicProcess.cropBitmap(shot, rect.left, rect.top, rect.width(), rect.height());
            int[] pixels = new int[cropedShot.getWidth()*cropedShot.getHeight()];
            cropedShot.getPixels(pixels,0,cropedShot.getWidth(),0,0,cropedShot.getWidth(),cropedShot.getHeight());
            for (int i=0;i<deathRects.size();i++){
                Rect itemRect = deathRects.get(i);
                // One empty item rectangle ends the method, and no scene job is sent for this
                // frame.
                if (itemRect.isEmpty()){
                    return;
                }
                int[] itemPixels = new int[itemRect.width()*itemRect.height()];

                int beginX = itemRect.left - rect.left;
                int beginY = itemRect.top - rect.top;

                int width = cropedShot.getWidth();
                for (int y = 0 ; y < itemRect.height();y++){
                    for (int x = 0 ; x < itemRect.width(); x++){
                        itemPixels[y * itemRect.width() + x] = pixels[(beginY+y) * width + beginX + x];
                    }
                }
                images.add(new Image(itemPixels,itemRect.height(),itemRect.width()));
            }
            cropedShot.recycle();
        }
        // The phash worker is picked by model; the checks run in order and the last match wins.
        Worker worker = getWorkerFarm().getWorkerByModelName("phash_region_recognize");
        if ("cetus".equals(mProduct) || "argo".equals(mProduct) || "enuma".equals(mProduct)
                || "elish".equals(mProduct) || "nabu".equals(mProduct)){
            worker = getWorkerFarm().getWorkerByModelName("phash_region_recognize_cetus");
        }
        if ("aa0951abeba4d5627d368a79d600e35c".equals(mProductM)){
            worker = getWorkerFarm().getWorkerByModelName("phash_region_recognize_aa095");
        }
        if (ConstantsBaseImpl.PRODUCTS_1916_2160.contains(mProductM)){
            worker = getWorkerFarm().getWorkerByModelName("phash_region_recognize_product_2160_1916");
        }
        if ("b9e9b1c81952df5267e34cd2b9e05324".equals(mProductM)){
            worker = getWorkerFarm().getWorkerByModelName("phash_region_recognize_nw");
        }
        if ("745335fb37845442f347a3e93a6c128b".equals(mProductM)){
            worker = getWorkerFarm().getWorkerByModelName("phash_region_recognize_product_2712_1220");
        }
        if (ConstantsBaseImpl.PRODUCTS_2670_1200.contains(mProductM)){
            worker = getWorkerFarm().getWorkerByModelName("phash_region_recognize_product_2670_1200");
        }
        ImagesFeature feature = new ImagesFeature(images.toArray(new Image[images.size()]));
        // The frame index lets the status board decide in handleSceneResult whether this scene
        // result should be acted on.
        feature.setFrameIndex(mStatusBoard.mFrameIndex);
        getMLManager().assignJob(PhashImageRecognizeRunnable.class.getName(), feature, worker, RESULT_CHANNEL_SCENE);
    }

    /**
     * Uses the same bounding-box pixel copy as recognizeRegion for the loading regions; nothing is
     * sent when no loading regions are configured or when any of them is empty. Its results share
     * RESULT_CHANNEL_SCENE with region recognition.
     */
    private void recognizeLoading(Bitmap shot) {
        List<Rect> rects = new ArrayList<>();
        List<Rect> loadingRects = PlatformConstants.getInstance().getLoadingRegion(mGameName);
        if (loadingRects.size() > 0){
            rects.addAll(loadingRects);
            Image[] images = new Image[rects.size()];
            Rect rect = new Rect(
                    loadingRects.get(0).left,
                    loadingRects.get(0).top,
                    loadingRects.get(loadingRects.size()-1).right,
                    loadingRects.get(loadingRects.size()-1).bottom);
            Bitmap cropedShot = PicProcess.cropBitmap(shot, rect.left, rect.top, rect.width(), rect.height());
            int[] pixels = new int[cropedShot.getWidth()*cropedShot.getHeight()];
            cropedShot.getPixels(pixels,0,cropedShot.getWidth(),0,0,cropedShot.getWidth(),cropedShot.getHeight());
            for (int i=0;i<loadingRects.size();i++){
                Rect itemRect = rects.get(i);
                if (itemRect.isEmpty()){
                    return;
                }
                int[] itemPixels = new int[itemRect.width()*itemRect.height()];
                int beginX = itemRect.left - rect.left;
                int beginY = itemRect.top - rect.top;

                int width = cropedShot.getWidth();
                for (int y = 0 ; y < itemRect.height();y++){
                    for (int x = 0 ; x < itemRect.width(); x++){
                        itemPixels[y * itemRect.width() + x] = pixels[(beginY+y) * width + beginX + x];
                    }
                }
                images[i] = new Image(itemPixels,itemRect.height(),itemRect.width());
            }
            cropedShot.recycle();
            Worker worker = getWorkerFarm().getWorkerByModelName("phash_region_recognize");
            if ("cetus".equals(mProduct) || "argo".equals(mProduct) || "enuma".equals(mProduct)
                    || "elish".equals(mProduct) || "nabu".equals(mProduct)){
                worker = getWorkerFarm().getWorkerByModelName("phash_region_recognize_cetus");
            }
            if ("aa0951abeba4d5627d368a79d600e35c".equals(mProductM)){
                worker = getWorkerFarm().getWorkerByModelName("phash_region_recognize_aa095");
            }
            if (ConstantsBaseImpl.PRODUCTS_1916_2160.contains(mProductM)){
                worker = getWorkerFarm().getWorkerByModelName("phash_region_recognize_product_2160_1916");
            }
            if ("b9e9b1c81952df5267e34cd2b9e05324".equals(mProductM)){
                worker = getWorkerFarm().getWorkerByModelName("phash_region_recognize_nw");
            }
            if ("745335fb37845442f347a3e93a6c128b".equals(mProductM)){
                worker = getWorkerFarm().getWorkerByModelName("phash_region_recognize_product_2712_1220");
            }
            if (ConstantsBaseImpl.PRODUCTS_2670_1200.contains(mProductM)){
                worker = getWorkerFarm().getWorkerByModelName("phash_region_recognize_product_2670_1200");
            }
            ImagesFeature feature = new ImagesFeature(images);
            feature.setFrameIndex(mStatusBoard.mFrameIndex);
            getMLManager().assignJob(PhashImageRecognizeRunnable.class.getName(), feature, worker, RESULT_CHANNEL_SCENE);
        }

    }

    /**
     * Crops the two HUD number areas, which are already shifted by the found offset, and scales
     * each to 27x27 for the classifier. The order matters: handleNumberResult reads result 0 as
     * alive and 1 as kill.
     */
    private void recognizeNumbers(Bitmap bitmap) {
        Image[] images = new Image[2];
        Bitmap bitmap1 = PicProcess.scaleImage(
                Bitmap.createBitmap(bitmap, mNumAreas[0].left, mNumAreas[0].top, mNumAreas[0].width(), mNumAreas[0].height()),
                27, 27, true);
        Bitmap bitmap2 = PicProcess.scaleImage(
                Bitmap.createBitmap(bitmap, mNumAreas[1].left, mNumAreas[1].top, mNumAreas[1].width(), mNumAreas[1].height()),
                27, 27, true);

        images[0] = new Image(bitmap1);
        images[1] = new Image(bitmap2);
        bitmap1.recycle();
        bitmap2.recycle();
        // In debug builds the two inputs are saved under random names for inspection.
        if (I19tDebug.DEBUG_SAVE_NUMBER_IMAGES) {
            ArrayList<String> imageNames = new ArrayList<>();
            imageNames.add(UUID.randomUUID().toString());
            imageNames.add(UUID.randomUUID().toString());
            ResultLogger.getInstance().startSaveImages(Arrays.asList(images), imageNames, "PUBGNumbers");
        }

        ImagesFeature feature = new ImagesFeature(images);
        Worker worker = getWorkerFarm().getWorkerByModelName("pubg_number_classifier");

        getMLManager().assignJob(NumberRecognizeRunnable.class.getName(), feature, worker, RESULT_CHANNEL_NUMBER);
    }

    /**
     * Called from handleSceneResult when the finished scene appears. It takes its own fresh
     * screenshot, scaled the same way as in recognizeScreen, and reads the end-screen rank (result
     * 0) and kill (result 1) on RESULT_CHANNEL_END_NUMBER.
     */
    protected void recognizeMatchResult() {
        Bitmap bitmap = takeScreenShot(mWindowManager);
        if (bitmap == null) {
            Log.w(TAG, "Can't get screenshot, skipping.");
            return;
        }
        if (!PlatformConstants.SCALE_EXCEPT_PRODUCTS.contains(BasePlatformApi.getProduct())
                && !PlatformConstants.SCALE_EXCEPT_PRODUCTS.contains(BasePlatformApi.getProductWithEncryption())){
            bitmap = PicProcess.scaleImage(bitmap, 2400, 1080);
        }
        mStatusBoard.mFrameIndex++;
        Bitmap bitmap1;
        Bitmap bitmap2;
        // A language value of 1 selects areas 4 and 5, any other value selects 2 and 3.
        if (mStatusBoard.mLang == 1){
            bitmap1 = Bitmap.createBitmap(bitmap, mNumAreas[4].left, mNumAreas[4].top, mNumAreas[4].width(), mNumAreas[4].height());
            bitmap2 = Bitmap.createBitmap(bitmap, mNumAreas[5].left, mNumAreas[5].top, mNumAreas[5].width(), mNumAreas[5].height());
        } else {
            bitmap1 = Bitmap.createBitmap(bitmap, mNumAreas[2].left, mNumAreas[2].top, mNumAreas[2].width(), mNumAreas[2].height());
            bitmap2 = Bitmap.createBitmap(bitmap, mNumAreas[3].left, mNumAreas[3].top, mNumAreas[3].width(), mNumAreas[3].height());
        }

        bitmap1 = PicProcess.scaleImage(bitmap1, 27, 27, true);
        bitmap2 = PicProcess.scaleImage(bitmap2, 27, 27, true);
        Image[] images = new Image[] { new Image(bitmap1), new Image(bitmap2) };
        bitmap1.recycle();
        bitmap2.recycle();
        if (I19tDebug.DEBUG_SAVE_MATCH_END_SCREEN) {
            ArrayList<String> imageNames = new ArrayList<>();
            imageNames.add(UUID.randomUUID().toString());
            imageNames.add(UUID.randomUUID().toString());
            ResultLogger.getInstance().startSaveImages(Arrays.asList(images), imageNames, "PUBGEndNumbers");
        }

        ImagesFeature feature = new ImagesFeature(images);
        Worker worker = getWorkerFarm().getWorkerByModelName("pubg_number_classifier");
        getMLManager().assignJob(NumberRecognizeRunnable.class.getName(),
                feature, worker, PUBGMonitor.RESULT_CHANNEL_END_NUMBER);
        bitmap.recycle();
    }

    /**
     * Reads rank and kill from the end-screen result. With a count other than 2 both stay 0, yet
     * the match info is still written and the match still completes. A missing or non-numeric
     * value makes Integer.parseInt throw out of the handler.
     */
    private void handleEndNumbers(JobResult result) {
        HashMap<String, String> hashMap = result.getDatas();
        int count = Integer.parseInt(hashMap.get("count"));
        int numRank = 0;
        int numKill = 0;
        if (count != 2) {
            Log.w(TAG, "Something weird happened, handleEndNumbers() count=" + count);
        } else {
            numRank = Integer.parseInt(hashMap.get(String.valueOf(0)));
            numKill = Integer.parseInt(hashMap.get(String.valueOf(1)));
        }
        Log.d(TAG,"Game Ended, #handleEndNumbers result, numRank=" + numRank + ", numKill=" + numKill);

        // 鸡的逻辑
        if (numRank == 1 || I19tDebug.DEBUG_FORCE_CHICKEN_DINNER) {
            Log.d(TAG,"#handleEndNumbers, Winner Winner, Chicken Dinner.");

            PUBGLightData data = new PUBGLightData(11);
            mStatusBoard.getSharkOpCallback().showLight(data);
            int lastNumKill = Integer.parseInt(hashMap.get(String.valueOf(1)));

            if (numKill > lastNumKill) {
                Log.d(TAG,"You killed " + (numKill - lastNumKill) + " in last scene");
            }

            mStatusBoard.updateGameResult(numRank == 1 || I19tDebug.DEBUG_FORCE_CHICKEN_DINNER ? 1 : 0);
        }
        // Match info is optional; when present it receives the final kill and rank, including the
        // zeros from a malformed result.
        if (mStatusBoard.mMatchInfo != null) {
            mStatusBoard.mMatchInfo.kill = numKill;
            mStatusBoard.mMatchInfo.gameRank = numRank;
        }
        mStatusBoard.matchCompleted();
    }

    /**
     * Resolves one scene label and moves the match state from it. The space-separated
     * "multi_scene" list takes precedence over "scene", and unknown labels become "cjzc_others".
     */
    protected void handleSceneResult(JobResult result) {
        HashMap<String, String> datas = result.getDatas();
        String scene = datas.get("scene");
        String multiScene = datas.get("multi_scene");
        if (multiScene != null) {
            String selectedScene = selectPriorityScene(multiScene.split(" "));
            scene = selectedScene;
        }

        if (!PUBG_SCENES.contains(scene)) {
            scene = "cjzc_others";
        }

        // The board decides from the scene and the current frame index whether the result should
        // be acted on; when it declines, neither the record nor the state changes.
        if (!mStatusBoard.needToUpdateScene(scene,mStatusBoard.mFrameIndex)) {
            return;
        }

        mStatusBoard.updateRecordValule("scene", new MLState<>(scene));
        int state = mStatusBoard.getState();
        // The finished screen counts only from a pending state. The move to rank page comes first,
        // so later cycles stop region recognition, and then the end numbers are read.
        if (scene.equals("cjzc_finished")) {
            if (state == PUBGStatusBoard.STATE_PENDING_FROM_PLAYING || state == PUBGStatusBoard.STATE_PENDING_FROM_DEAD) {
                Log.d(TAG,"[TriggerEnd] Match End detected while state=" + state + ", trigger end record and wait saver.");
                mStatusBoard.moveToState(PUBGStatusBoard.STATE_RANK_PAGE);
                recognizeMatchResult();
            }
        } else if (scene.equals("cjzc_basic")
                && state != PUBGStatusBoard.STATE_PLAYING) {
            Log.d(TAG,"[TriggerEnd] cjzc_basic detected while state=" + state + ", trigger end record and wait saver.");
            mStatusBoard.moveToState(PUBGStatusBoard.STATE_RANK_PAGE);
            mStatusBoard.updateGameResult(-1); //game result is -1
            mStatusBoard.matchCompleted();
        } else if (scene.equals("cjzc_status_chicken")) {
            Log.d(TAG,"[TriggerEnd] phash with status =" + state+", scene :"+scene);
            if (state != PUBGStatusBoard.STATE_RANK_PAGE) {
                mStatusBoard.moveToState(PUBGStatusBoard.STATE_RANK_PAGE);
                PUBGLightData data = new PUBGLightData(11);
                mStatusBoard.getSharkOpCallback().showLight(data);
                mStatusBoard.updateGameResult(1);
                mStatusBoard.matchCompleted();
            }
        } else if (scene.equals("cjzc_status_defeat")
                || scene.equals("cjzc_status_victory")
                || scene.equals("cjzc_status_finished")) {
            if (state != PUBGStatusBoard.STATE_PENDING_FROM_PLAYING
                    && state != PUBGStatusBoard.STATE_PENDING_FROM_DEAD) {
                Log.d(TAG,"passed ending scene( "+scene+") while status =" + state);
            } else {
                Log.d(TAG,"[TriggerEnd] phash with status =" + state+", scene :"+scene);
                if (state != PUBGStatusBoard.STATE_RANK_PAGE) {
                    mStatusBoard.moveToState(PUBGStatusBoard.STATE_RANK_PAGE);
                    if (scene.equals("cjzc_status_chicken")
                            || scene.equals("cjzc_status_victory")) {
                        PUBGLightData data = new PUBGLightData(11);
                        mStatusBoard.getSharkOpCallback().showLight(data);
                        mStatusBoard.updateGameResult(1);
                    } else {
                        mStatusBoard.updateGameResult(0);
                    }
                    mStatusBoard.matchCompleted();
                }
            }
        } else if (scene.equals("cjzc_status_loading")) {
            Log.d(TAG,"RegionRunnable.SCENE_KEY_PUBG_PHASH_LOADING");
            mStatusBoard.deliverEvent(7, null);
        }
    }

    /**
     * Handles the live alive/kill reading and needs exactly two results; any other count drops the
     * reading.
     */
    private void handleNumberResult(JobResult result) {
        HashMap<String, String> datas = result.getDatas();

        ArrayList<Bitmap> images = new ArrayList<>();
        int count = Integer.parseInt(datas.get("count"));
        if (count != 2) {
            Log.w(TAG, "Something weird happened, handleNumberResult() count=" + count);
            return;
        }

        // Datas contains only 2 entries.
        int numAlive = Integer.parseInt(datas.get(String.valueOf(0)));
        int numKill = Integer.parseInt(datas.get(String.valueOf(1)));

        // Set by handleLTTextResult when play starts without match info; the first reading after
        // that lets the board find or create match info from these numbers.
        if (mWaitingMatchMergeCheck) {
            mWaitingMatchMergeCheck = false;
            // Triggered a new match merge attempt
            mStatusBoard.getOrCreateMatchInfo(numAlive, numKill);
        }
        // Must run before the "kill" record is updated below, because it compares the new count
        // with the recorded previous one.
        processKillingTrigger(numKill, numAlive);

        mStatusBoard.updateRecordValule("alive", new MLState(numAlive));
        mStatusBoard.updateRecordValule("kill",  new MLState(numKill));
        mStatusBoard.updateKillAndAlive(numKill, numAlive);

        // Alive counts from 1 to 10 are sent as event 3 with a JSON body such as {"alive":7}; 0
        // and counts above 10 are not sent.
        if (numAlive > 0 && numAlive <= 10) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("alive", numAlive);
                mStatusBoard.deliverEvent(3, obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns an increase in the kill count into a kill trigger. A negative recorded count or a new
     * count of 0 or less is ignored, and so is a change outside 1..4: from 2 to 4 gives kills=2,
     * showing a type-3 light for 2 kills and recording 2, while from 2 to 7 (kills=5) or from 4 to
     * 3 does nothing.
     */
    private void processKillingTrigger(int numKill, int numAlive) {
        int lastNumKill = mStatusBoard.getIntRecord("kill");
        if (lastNumKill < 0 || numKill <= 0) {
            return;
        }

        int kills = numKill - lastNumKill;
        if (kills <= 0 || kills > 4) {
            return;
        }

        Log.d(TAG,"Trigger kills=" + kills + ", lastNumKill=" + lastNumKill + ", newKill=" + numKill);
        PUBGLightData data = new PUBGLightData(3, kills);
        mStatusBoard.getSharkOpCallback().showLight(data);
        Log.d(TAG, "recordSharkTime for num trigger kill.");
        mStatusBoard.getSharkOpCallback().recordSharkTime(kills,-1);
    }

    /**
     * Uses the first three detector flags to move the match state. The pattern true,false,true
     * counts stable waiting frames, true,true,true means play is on screen, and false,false with
     * any third flag means only UI is shown; other patterns change nothing but the waiting
     * counter.
     */
    private void handleLTTextResult(JobResult result){
        HashMap<String, Object> datas = result.getDatas();
        ArrayList<Boolean> flags = (ArrayList<Boolean>)datas.get("sequence");

        StringBuilder sb = new StringBuilder();
        for(Boolean b : flags){
            sb.append(b+", ");
        }
        Log.d(TAG+"_TD","LTTextResult: "+sb.toString());
        int state = mStatusBoard.getState();
        // The stable count is kept so the end of the method can tell whether any branch called
        // moveToState.
        int last = mStatusBoard.mStateStableTimes;

        // Any pattern other than true,false,true resets the waiting counter, so only consecutive
        // waiting frames count.
        if (!flags.get(0) || flags.get(1) || !flags.get(2)){
            mStatusBoard.mWaitStableTimes = 0;
        }

        // Killing
        if (flags.get(0) && flags.get(2)){
            if (!flags.get(1)){
                ++mStatusBoard.mWaitStableTimes;
                Log.d(TAG,"LTTextResult Wait scene stabled times = " + mStatusBoard.mWaitStableTimes);
                // Six consecutive waiting frames (counter above 5) are needed, and play,
                // pending-from-playing and rank page never fall back to waiting.
                if (mStatusBoard.mWaitStableTimes > 5
                        && state != PUBGStatusBoard.STATE_RANK_PAGE
                        && state != PUBGStatusBoard.STATE_PLAYING
                        && state != PUBGStatusBoard.STATE_PENDING_FROM_PLAYING) {
                    mStatusBoard.moveToState(PUBGStatusBoard.STATE_WAITING);
                } else {
                    Log.d(TAG,"[State] Reject transferring to STATE_WAITING from state " + state);
                }
            } else if (state != PUBGStatusBoard.STATE_UNKNOWN && state != PUBGStatusBoard.STATE_LOBBY) {
                switch(state){
                    case PUBGStatusBoard.STATE_PLAYING:
                        break;
                    case PUBGStatusBoard.STATE_WAITING:
                    case PUBGStatusBoard.STATE_PENDING_FROM_WAITING:
                        // Waiting stage also shows the killing animation for a short moment.
                        mStatusBoard.moveToState(PUBGStatusBoard.STATE_PLAYING);
                        mStatusBoard.createMatchInfo();
                        mStatusBoard.deliverEvent(1, null);
                        break;
                    case PUBGStatusBoard.STATE_RANK_PAGE:
                        Log.w(TAG,"[State] reject state transferring from STATE_RANK_PAGE to STATE_PLAYING");
                        break;
                    case PUBGStatusBoard.STATE_PENDING_FROM_PLAYING:
                        mStatusBoard.moveToState(PUBGStatusBoard.STATE_PLAYING);
                        break;
                    case PUBGStatusBoard.STATE_PENDING_FROM_DEAD:
                    case PUBGStatusBoard.STATE_DEAD:
                        mStatusBoard.moveToState(PUBGStatusBoard.STATE_DEAD);
                        break;
                    default:
                        Log.w(TAG,"[State] State missed " + state);
                        break;
                }
            } else {
                // From unknown or lobby the state goes straight to playing; without match info the
                // next number reading is flagged to find or create it.
                mStatusBoard.moveToState(PUBGStatusBoard.STATE_PLAYING);
                if (mStatusBoard.mMatchInfo == null) {
                    mWaitingMatchMergeCheck = true;
                }
            }
        } else if (!flags.get(0) && !flags.get(1)){
            // 右侧和中间无文字，表明外部无环境纯显示UI状态
            switch(state){
                case PUBGStatusBoard.STATE_UNKNOWN:
                case PUBGStatusBoard.STATE_LOBBY:
                    mStatusBoard.moveToState(PUBGStatusBoard.STATE_LOBBY);
                    break;
                case PUBGStatusBoard.STATE_WAITING:
                    mStatusBoard.moveToState(PUBGStatusBoard.STATE_PENDING_FROM_WAITING);
                    break;
                case PUBGStatusBoard.STATE_PLAYING:
                    mStatusBoard.moveToState(PUBGStatusBoard.STATE_PENDING_FROM_PLAYING);
                    break;
                case PUBGStatusBoard.STATE_DEAD:
                    mStatusBoard.moveToState(PUBGStatusBoard.STATE_PENDING_FROM_DEAD);
                    break;
                default:
                    Log.d(TAG,"[State] State passed " + state);
                    break;
            }
        }

        // State no changed, but looks like we still got some "transferable" state.
        if (mStatusBoard.getState() == state && mStatusBoard.mStateStableTimes == last){
            mStatusBoard.moveToState(state);
        }
    }

    /**
     * Handles the kill-text detector flags. Results identical to the previous one are skipped, so
     * a pattern that stays on screen is handled once. Exactly true,false,false,true,false in the
     * first five flags counts as one kill: a type-3 light for 1 and a recorded moment of 1.
     */
    protected void handleTextResult(JobResult result) {
        HashMap<String, Object> datas = result.getDatas();
        ArrayList<Boolean> flags = (ArrayList<Boolean>)datas.get("sequence");

        StringBuilder sb = new StringBuilder();
        for(Boolean b : flags){
            sb.append(b+", ");
        }
        if (sb.toString().equals(mLastTextCache)){
            Log.d(TAG+"_TD","Text flags totally same with last result, skip.");
            return;
        }
        mLastTextCache = sb.toString();

        Log.d(TAG+"_TD","FinalTextResult: "+sb.toString());
        if (flags.get(0) && !flags.get(1) && !flags.get(2) && flags.get(3) && !flags.get(4)){
            Log.d(TAG+"_TD","recordSharkTime knockout detected, consider as a kill trigger.");
            PUBGLightData data = new PUBGLightData(3,1);
            mStatusBoard.getSharkOpCallback().showLight(data);
            mStatusBoard.getSharkOpCallback().recordSharkTime(1,-1);

        }
    }

    @Override
    public void hotwordDetected() {
        if (mSharkBallEnabled) {
            super.hotwordDetected();
        } else {
            // Try to trigger from current state.
            PUBGLightData data = new PUBGLightData(3, 1);
            mStatusBoard.getSharkOpCallback().showLight(data);
            mStatusBoard.getSharkOpCallback().recordSharkTime(1, -1);
        }
    }

    @Override
    public void fadeIn() {

    }

    @Override
    public void fadeOut() {
        mStatusBoard.onFadeOut();
    }

    @Override
    protected long interval() {
        return MONITOR_INTERVAL;
    }

    @Override
    public void matchCompletedCallback() {
        Log.v(TAG,"#matchCompletedCallback()");
        mStatusBoard.moveToState(PUBGStatusBoard.STATE_LOBBY);
        mStatusBoard.matchCompletedCallback();
    }

    @Override
    public StatusBoard getStatusBoard() {
        return mStatusBoard;
    }

    /**
     * A fingerprint distance below 11 counts as a match for the kill pattern, the number offset
     * search and the spectating check; lower SimilarPhoto.compare results mean closer images.
     */
    private int NUMBER_OFFSET_THREDSHOLD = 11;
    /**
     * The default kill-pattern fingerprint; calculateNumberOffset and isKillPatternExist overwrite
     * it per model, and the value stays for later frames.
     */
    private long mKillPatternPhash = 1225985723064873978L;

    /**
     * Finds the horizontal offset of the kill pattern. The edge image of the kill area is scanned
     * with a window of the template width, and the closest window is kept. With the default
     * 180-wide crop and size 57, windows start at x = 0..122, so 123 are compared.
     */
    protected void calculateNumberOffset(Bitmap bitmap) {
        Bitmap killArea = Bitmap.createBitmap(bitmap, 140, 12, 180, 30);
        if ("cetus".equals(mProduct) || "argo".equals(mProduct)){
            killArea = Bitmap.createBitmap(bitmap, mNumAreas[0].left + 80, 13, 210, 40);
        }
        if ("enuma".equals(mProduct) || "elish".equals(mProduct) || "nabu".equals(mProduct)){
            killArea = Bitmap.createBitmap(bitmap, mNumAreas[0].left + 80, 15, 210, 40);
        }
        if (ConstantsBaseImpl.PRODUCTS_1916_2160.contains(mProductM)){
            killArea = Bitmap.createBitmap(bitmap, mNumAreas[0].left+65, 11, 200, 36);
            mKillPatternPhash = -4951941460070682151L;
        }
        if (ConstantsBaseImpl.PRODUCTS_2670_1200.contains(mProductM)){
            killArea = Bitmap.createBitmap(bitmap, mNumAreas[0].left+65, 11, 220, 38);
            mKillPatternPhash = -6088018918859371579L;
        }
        if ("745335fb37845442f347a3e93a6c128b".equals(mProductM)){
            mKillPatternPhash = 1232738924623508442L;
        }
        if ("c557153d20fefbdfd37b0ac0ae1c555e".equals(mProductM)){
            mKillPatternPhash = 1493947800654345210L;
        }
        Bitmap blur = PicProcess.Sobel(killArea);
        killArea.recycle();

        Photo photo = new Photo();
        photo.setFinger(mKillPatternPhash);
        int size = 57;
        if ("cetus".equals(mProduct) || "argo".equals(mProduct) || "enuma".equals(mProduct)
                || "elish".equals(mProduct) || "nabu".equals(mProduct)){
            size = 74;
        }
        if (ConstantsBaseImpl.PRODUCTS_1916_2160.contains(mProductM)){
            size = 67;
        }
        int minResult = 999;
        int bestX = 0;
        for (int x = 0; x < blur.getWidth()-size;x++){
            Bitmap shot = Bitmap.createBitmap(blur,x,0,size,blur.getHeight());
            int result = SimilarPhoto.compare(shot, photo);
            if (minResult > result){
                minResult = result;
                bestX = x;
            }
            shot.recycle();
        }

        blur.recycle();

        // Only a match under the threshold sets the offset and shifts all six number areas;
        // without one the offset stays negative, and recognizeScreen calls this again on the next
        // playing frame.
        if (minResult < NUMBER_OFFSET_THREDSHOLD){
            mStatusBoard.mNumberOffset = bestX;

            for (Rect rect : mNumAreas){
                rect.left += mStatusBoard.mNumberOffset;
                rect.right += mStatusBoard.mNumberOffset;
            }
        }
        Log.d(TAG,"phash minResult1 = " + minResult + ", bestX = " + bestX);
    }

    /**
     * Looks for the spectating pattern near the bottom of the screen, at x = 240 + 2 * offset - 2;
     * an offset of 10 starts the 114x40 crop at x=258. Windows of width 110 give starts 0..3, four
     * comparisons, and the best one is used.
     */
    protected void recognizeSpectating(Bitmap shot) {
        Bitmap spectating = Bitmap.createBitmap(shot, 240 + mStatusBoard.mNumberOffset*2 -2, 975, 114, 40);
        Bitmap blur = PicProcess.SobelBlack(spectating);
        spectating.recycle();

        Photo photo = new Photo();
        photo.setFinger(-9006193190838894207L);
        int size = 110;
        int minResult = 999;
        for (int x = 0; x < blur.getWidth()-size;x++){
            Bitmap shot1 = Bitmap.createBitmap(blur,x,0,size,blur.getHeight());
            int result = SimilarPhoto.compare(shot1, photo);
            if (minResult > result){
                minResult = result;
            }
            shot1.recycle();
        }

        blur.recycle();

        // Five consecutive matching frames move the state to dead, and any miss resets the count.
        if (minResult < NUMBER_OFFSET_THREDSHOLD){
            mStatusBoard.mSpectatingStableTimes ++;
            if (mStatusBoard.mSpectatingStableTimes >= 5){
                mStatusBoard.moveToState(PUBGStatusBoard.STATE_DEAD);
            }
        } else {
            mStatusBoard.mSpectatingStableTimes = 0;
        }
        Log.d(TAG,"Spectating diff= " + minResult+", mSpectatingStableTimes="+mStatusBoard.mSpectatingStableTimes);
        blur.recycle();
    }

    /**
     * Checks the kill pattern at its already found place with a single comparison, because each
     * crop is as wide as the template window. The default crop starts at x = 140 + offset, and the
     * model branches also set the fingerprint used.
     */
    protected boolean isKillPatternExist(Bitmap shot) {
        Bitmap killArea = Bitmap.createBitmap(shot, 140 + mStatusBoard.mNumberOffset, 12,57,30);
        int size = 57;
        if ("cetus".equals(mProduct) || "argo".equals(mProduct)){
            killArea = Bitmap.createBitmap(shot, mNumAreas[0].left + 80, 13, 74, 40);
            size = 74;
        }
        if ("enuma".equals(mProduct) || "elish".equals(mProduct) || "nabu".equals(mProduct)){
            killArea = Bitmap.createBitmap(shot, mNumAreas[0].left + 80, 15, 74, 40);
            size = 74;
        }
        if (ConstantsBaseImpl.PRODUCTS_1916_2160.contains(mProductM)){
            killArea = Bitmap.createBitmap(shot, mNumAreas[0].left+65, 11, 67, 36);
            size = 67;
            mKillPatternPhash = -4951941460070682151L;
        }
        if (ConstantsBaseImpl.PRODUCTS_2670_1200.contains(mProductM)){
            // This branch reuses the width left by the earlier branches, 57 unless another model
            // branch changed it.
            killArea = Bitmap.createBitmap(shot, mNumAreas[0].left+65, 11, size, 38);
            mKillPatternPhash = -6088018918859371579L;
        }
        if ("745335fb37845442f347a3e93a6c128b".equals(mProductM)){
            mKillPatternPhash = 1232738924623508442L;
        }
        if ("c557153d20fefbdfd37b0ac0ae1c555e".equals(mProductM)){
            mKillPatternPhash = 1493947800654345210L;
        }
        Bitmap blur = PicProcess.Sobel(killArea);
        killArea.recycle();

        Photo photo = new Photo();
        photo.setFinger(mKillPatternPhash);
        int minResult = 999;
        Bitmap shot1 = blur;
        int result = SimilarPhoto.compare(shot1, photo);
        if (minResult > result){
            minResult = result;
        }
        shot1.recycle();

        MLog.d(TAG,"isKillPatternExist minResult: "+ minResult);
        if (minResult < NUMBER_OFFSET_THREDSHOLD){
            return true;
        }
        return false;
    }

    /**
     * Returns the first known scene other than the finished banner, in list order; the finished
     * banner wins only if no other known scene is present, and otherwise the first label is
     * returned, which the caller maps to "cjzc_others". For example "cjzc_status_finished
     * cjzc_map" gives "cjzc_map".
     */
    private String selectPriorityScene(String[] scenes) {
        boolean isFinish = false;
        for (String item : scenes) {
            if ("cjzc_status_finished".equals(item)){
                isFinish = true;
            } else if (PUBG_SCENES.contains(item)) {
                return item;
            }
        }
        return isFinish ? "cjzc_status_finished" : scenes[0];
    }

    /**
     * Fingerprints each configured region, shifted by the number offset, and keeps the smallest
     * distance to a fixed fingerprint. Empty regions are skipped here rather than ending the
     * method.
     */
    private void recognizeMobileNetwork460(Bitmap shot) {

        List<Rect> rects = new ArrayList<>();
        Photo photo = new Photo();
        photo.setFinger(-4294967296L);
        List<Rect> kpl460Rects = PlatformConstants.getInstance().getMobileNetworkRegion(mGameName);
        if (kpl460Rects.size() > 0){
            rects.addAll(kpl460Rects);
            int minResult = 999;
            for (int i=0;i<kpl460Rects.size();i++){
                Rect itemRect = rects.get(i);
                if (itemRect.isEmpty()){
                    continue;
                }

                Bitmap cropedShot = PicProcess.cropBitmap(shot, itemRect.left + mStatusBoard.mNumberOffset, itemRect.top,
                        itemRect.width(), itemRect.height());
                Photo fingerPrint = SimilarPhoto.calculateFingerPrint(cropedShot);
                int result = SimilarPhoto.compare(fingerPrint, photo);
                if (minResult > result){
                    minResult = result;
                }
                cropedShot.recycle();
            }
            // Only a distance under 5 counts, and the broadcast goes out at most once per
            // 1000*60*1000 = 60,000,000 ms, timed by mLastShowedMs.
            if (minResult < 5){
                if (System.currentTimeMillis() - mLastShowedMs > 1000*60*1000)
                {
                    Log.d(TAG, "handleStateMonitorResult with PUBG 460");
                    Intent intent = new Intent();
                    intent.setAction("com.blackshark.performancemaster.OPTIMIZATION");
                    intent.setPackage("com.blackshark.performancemaster");
                    getContext().sendBroadcast(intent);
                    Log.d(TAG, "handleStateMonitorResult with SCENE_KEY_KPL_STATUS_460");
                    mLastShowedMs = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Starts at 0, so the first detection always broadcasts; it is set to the send time after each
     * broadcast.
     */
    private long mLastShowedMs = 0;

    /**
     * Runs on the looper passed in by start(). Each message's bundle supplies the channel, read as
     * -1 when missing, which falls to the logged default, and the JobResult built from the same
     * bundle.
     */
    private class ResultHandler extends Handler {
        public ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG,"PUBGMonitor handling result msg.");
            Bundle bundle = msg.getData();
            int channel = bundle.getInt("channel", -1);
            JobResult result = new JobResult(bundle);
            Log.d(TAG,"Get result of channel-" + channel);
            switch (channel) {
                case PUBGMonitor.RESULT_CHANNEL_NUMBER:
                    handleNumberResult(result);
                    break;
                case RESULT_CHANNEL_SCENE:
                    handleSceneResult(result);
                    break;
                case PUBGMonitor.RESULT_CHANNEL_TEXT:
                    handleTextResult(result);
                    break;
                case PUBGMonitor.RESULT_CHANNEL_TEXT_LT:
                    handleLTTextResult(result);
                    break;
                case PUBGMonitor.RESULT_CHANNEL_END_NUMBER:
                    handleEndNumbers(result);
                    break;
                default:
                    Log.w(TAG, "Channel not defined:" + channel);
            }
        }
    }
}
