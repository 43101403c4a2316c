/*
 * Detects in-match events for this game by cropping fixed screen regions. Each crop is either
 * queued as an ML job or turned into a Sobel edge image and compared against stored
 * perceptual-hash fingerprints. Text and region jobs go out on separate result channels, and their
 * results come back through handleTextResult and handleSceneResult, which drive the shared status
 * board's state machine. calculateNumberOffset must find the horizontal offset and language first.
 * Later crops shift by mNumberOffset, and the text model and kill fingerprint are chosen from
 * mLang.
 */
package com.xiaomi.migameservice.monitor;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.xiaomi.entity.GameKeys;
import com.xiaomi.migameservice.light.data.PUBGLightData;
import com.xiaomi.migameservice.ml.MLState;
import com.xiaomi.migameservice.ml.Worker;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ImagesFeature;
import com.xiaomi.migameservice.ml.datas.JobResult;
import com.xiaomi.migameservice.ml.phash.base.Photo;
import com.xiaomi.migameservice.ml.phash.base.SimilarPhoto;
import com.xiaomi.migameservice.ml.runnables.RegionRunnable;
import com.xiaomi.migameservice.ml.runnables.TextDetectionRunnable;
import com.xiaomi.migameservice.statusboard.PUBGStatusBoard;
import com.xiaomi.migameservice.utils.PicProcess;
import com.xiaomi.platform.PlatformConstants;

import java.util.ArrayList;

public class PUBGGlobalMonitor extends PUBGMonitor {

    public static final String TAG = "PUBGGlobalMonitor";

    /**
     * Channel ids passed to assignJob so results can be routed back to the matching handler; only
     * the text and scene channels are assigned in this class.
     */
    private static final int RESULT_CHANNEL_NUMBER = 0;
    private static final int RESULT_CHANNEL_SCENE = 1;
    private static final int RESULT_CHANNEL_TEXT = 2;
    private static final int RESULT_CHANNEL_END_NUMBER = 3;
    private static final int RESULT_CHANNEL_TEXT_LT = 4;

    /**
     * Joined text flags from the previous result, used to drop a result identical to the one
     * before it.
     */
    private String mLastTextCache = "";
    /**
     * Fingerprint for the English kill pattern, shared by the offset search and the kill check.
     */
    private long mKillPatternPhash;

    public PUBGGlobalMonitor(Application app, GameKeys gameKeys, int gameTag) {
        super(app, gameKeys, gameTag);
        mKillPatternPhash = -4707705275821495965L;
    }

    @Override
    public void initMonitor() {
        super.initMonitor();

        // Builds the number areas that calculateNumberOffset later shifts by the found offset.
        initNumberArea();
    }

    @Override
    protected void recognizeText(Bitmap fullscreen) {

        int offsetX = 1400;
        int offsetY = 54;

        // The per-game position is the top-left of the crop, and the constants are added to it to
        // get the far corner; frames smaller than that corner are skipped.
        Point p = PlatformConstants.getInstance().getTextPosition(mGameName);
        offsetX += p.x;
        offsetY += p.y;
        if(fullscreen.getWidth() < offsetX || fullscreen.getHeight() < offsetY)
            return;

        // A 1332x50 strip scaled to 960x36 keeps almost the same aspect ratio (26.64 versus
        // 26.67).
        Bitmap bitmap = PicProcess.cropBitmap(fullscreen, p.x, p.y, 1332, 50);
        Bitmap scaledBitmap = PicProcess.scaleImage(bitmap, 960, 36, true);

        Image[] imgs = new Image[1];
        imgs[0] = new Image(scaledBitmap);
        ImagesFeature feature = new ImagesFeature(imgs);
        feature.setFrameIndex(mStatusBoard.mFrameIndex);
        scaledBitmap.recycle();

        // Text model depends on the detected language.
        Worker worker = null;
        // mLang is set only by a successful calculateNumberOffset; until then no text job is
        // queued.
        if(mStatusBoard.mLang == 0)
            worker = getWorkerFarm().getWorkerByModelName("pubg_global_text_detector");
        else if(mStatusBoard.mLang == 1)
            worker = getWorkerFarm().getWorkerByModelName("cjzc_text_detector");
        else {
            Log.w(TAG, "#recognizeText skipped while mLang = " + mStatusBoard.mLang);
            return;
        }

        getMLManager().assignJob(TextDetectionRunnable.class.getName(), feature, worker, RESULT_CHANNEL_TEXT);
    }

    @Override
    protected void recognizeRegion(Bitmap fullscreen) {
        int offsetX = 448;
        int offsetY = 448;

        Point p = PlatformConstants.getInstance().getRegionPosition(mGameName);
        offsetX += p.x;
        offsetY += p.y;
        if(fullscreen.getWidth() < offsetX || fullscreen.getHeight() < offsetY)
            return;

        // The 448x448 square is halved on each side to the 224x224 classifier input.
        Bitmap bitmap = PicProcess.cropBitmap(fullscreen, p.x, p.y, 448.0f, 448.0f);

        Bitmap scaledBitmap = PicProcess.scaleImage(bitmap, 224, 224, true);

        Image[] imgs = new Image[1];
        imgs[0] = new Image(scaledBitmap);
        ImagesFeature feature = new ImagesFeature(imgs);
        feature.setFrameIndex(mStatusBoard.mFrameIndex);
        scaledBitmap.recycle();

        Worker worker = getWorkerFarm().getWorkerByModelName("region_classifier");
        getMLManager().assignJob(RegionRunnable.class.getName(), feature, worker, RESULT_CHANNEL_SCENE);
    }

    @Override
    protected void handleTextResult(JobResult result) {
        // The handler reads indexes 0 to 4, so the sequence must hold at least five flags.
        ArrayList<Boolean> boolVecs = (ArrayList<Boolean>)result.getDatas().get("sequence");

        StringBuilder sb = new StringBuilder();

        for(Boolean item : boolVecs) {
            sb.append(item + ", ");
        }
        // Flags true, false become "true, false, ", so only an exact repeat of every flag is
        // skipped.
        if(sb.toString().equals(mLastTextCache)) {
            Log.d(TAG + "_TD", "Text flags totally same with last result, skip.");
            return;
        }
        mLastTextCache = sb.toString();
        Log.d(TAG + "_TD", "FinalTextResult: " + sb.toString());

        //% Basic Rules process.
        if(boolVecs.get(0) == true
                && boolVecs.get(1) == false
                && boolVecs.get(2) == false
                && boolVecs.get(3) == true
                && boolVecs.get(4) == false) {
            // Only the exact flag pattern true, false, false, true, false reaches this point; it
            // shows light data (3, 1) and calls recordSharkTime(1, -1).
            Log.d(TAG + "_TD", "recordSharkTime knockout detected, consider as a kill trigger.");

            PUBGLightData lightData = new PUBGLightData(3, 1);
            mStatusBoard.getSharkOpCallback().showLight(lightData);

            mStatusBoard.getSharkOpCallback().recordSharkTime(1, -1);

        }
    }

    @Override
    protected void handleSceneResult(JobResult result) {
        //% Scene Monitor
        String scene = (String) result.getDatas().get("scene");
        // Any label outside PUBG_SCENES is folded into cjzc_others before the board sees it.
        if (!PUBG_SCENES.contains(scene)) {
            scene = "cjzc_others";
        }

        // The board decides whether this scene is accepted for the current frame; a rejected scene
        // changes no state.
        if (!mStatusBoard.needToUpdateScene(scene, mStatusBoard.mFrameIndex)) {
            return;
        }

        mStatusBoard.updateRecordValule("scene", new MLState<>(scene));

        int state = mStatusBoard.getState();
        //% Test Match End
        if(scene.equals("cjzc_finished")) {
            // A finished screen only ends the match from one of the two pending states, then moves
            // to the rank page and starts match-result recognition.
            if (state == PUBGStatusBoard.STATE_PENDING_FROM_PLAYING || state == PUBGStatusBoard.STATE_PENDING_FROM_DEAD) {
                Log.d(TAG, "[TriggerEnd] Match End detected while state=" + state + ", trigger end record and wait saver.");

                mStatusBoard.moveToState(PUBGStatusBoard.STATE_RANK_PAGE);

                recognizeMatchResult();
            }
        }
        else if(scene.equals("cjzc_basic")) {
            // A basic scene seen in any state except playing ends the match at once with game
            // result -1.
            if (state != PUBGStatusBoard.STATE_PLAYING) {
                Log.d(TAG, "[TriggerEnd] cjzc_basic detected while state=" + state + ", trigger end record and wait saver.");
                mStatusBoard.moveToState(PUBGStatusBoard.STATE_RANK_PAGE);
                mStatusBoard.updateGameResult(-1);
                mStatusBoard.matchCompleted();
            }
        }

    }

    @Override
    protected void calculateNumberOffset(Bitmap src) {

        // Searches a 160x40 strip at (170, 7), the same origin isKillPatternExist uses before the
        // offset is added.
        Bitmap bmp = Bitmap.createBitmap(src, 170, 7, 160, 40);

        // Sobel edge detection
        Bitmap gray = PicProcess.Sobel(bmp);
        bmp.recycle();

        // Set target tag

        Photo cmp1 = new Photo();
        cmp1.setFinger(mKillPatternPhash);

        Photo cmp2 = new Photo();
        cmp2.setFinger(-3270010680714833577L);

        int result;
        int minimumResult = 999;
        int dstIndex = 0;
        int lang = -1;
        Bitmap dstBmp1;
        Bitmap dstBmp2;

        // CAUTION!!!!! 71/57 is width of target numbre in different languages.
        for(int i = 0; i < gray.getWidth()-71; i++) {
            // Each step cuts a 71-wide English window and a 57-wide Chinese window at the same x;
            // with a 160-wide edge image, i runs from 0 to 88.
            dstBmp2 = Bitmap.createBitmap(gray, i, 0, 71, gray.getHeight());
            dstBmp1 = Bitmap.createBitmap(gray, i, 0, 57, gray.getHeight());

            // For English
            result = SimilarPhoto.compare(dstBmp2, cmp1);
            // The strict comparison keeps the earliest x on ties, and English wins a tie with
            // Chinese at the same x.
            if(minimumResult > result){
                minimumResult = result;
                dstIndex = i;
                lang = 0;
            }

            // For Chinese
            result = SimilarPhoto.compare(dstBmp1, cmp2);
            if(minimumResult > result){
                minimumResult = result;
                dstIndex = i;
                lang = 1;
            }

            dstBmp2.recycle();
            dstBmp1.recycle();
        }

        gray.recycle();

        // The match is accepted only when the best distance is below 5; otherwise offset, language
        // and areas are left unchanged. For example, an offset of 12 moves area 0 from 118..154 to
        // 130..166.
        if(minimumResult < 5){
            mStatusBoard.mNumberOffset = dstIndex;
            mStatusBoard.mLang = lang;
            for (Rect numArea : mNumAreas) {
                numArea.left += mStatusBoard.mNumberOffset;
                numArea.right += mStatusBoard.mNumberOffset;
            }
        }

        Log.d(TAG, "#calculateNumberOffset, minResult = " + minimumResult + ", bestX = " + dstIndex + ", lang = " + lang);
    }

    @Override
    protected boolean isKillPatternExist(Bitmap src) {

        // Defaults are the English window; Chinese uses a smaller 57x32 window lower at y 15 with
        // its own fingerprint.
        int width = 71;
        int height = 40;
        int x = 170;
        int y = 7;

        Photo cmp = new Photo();

        if(mStatusBoard.mLang == 0) {
            // For English
            width = 71;
            height = 40;
            y = 7;
            cmp.setFinger(mKillPatternPhash);
        } else if(mStatusBoard.mLang == 1) {
            // For Chinese
            width = 57;
            height = 32;
            y = 15;
            cmp.setFinger(2532754914241716659L);
        } else
            return false;

        //% Crop Matching Pattern.

        Bitmap tempBitmap = Bitmap.createBitmap(src, x + mStatusBoard.mNumberOffset, y, width, height);

        // Sobel edge detection
        Bitmap gray = PicProcess.Sobel(tempBitmap);
        tempBitmap.recycle();

        //% Compare matching pattern.
        int result = SimilarPhoto.compare(gray, cmp);

        gray.recycle();

        Log.d(TAG, "#isKillPatternExist, result = " + result);
        // Uses the same distance threshold of 5 as the offset search.
        return result < 5;
    }

    @Override
    protected void recognizeSpectating(Bitmap bitmap) {

        int width = 120;
        int height = 50;
        int x = 120;
        int y = 965;

        Bitmap tempBitmap = Bitmap.createBitmap(bitmap, x + mStatusBoard.mNumberOffset, y, width, height);

        Bitmap gray = PicProcess.SobelBlack(tempBitmap);
        tempBitmap.recycle();

        Photo cmp = new Photo();
        cmp.setFinger(-3602182615826439229L);

        int result = SimilarPhoto.compare(gray, cmp);

        // Five consecutive frames below distance 8 are needed before the state moves to dead; any
        // miss resets the count. The count keeps growing after that, so moveToState is called
        // again on each further match.
        if (result < 8) {
            mStatusBoard.mSpectatingStableTimes++;
            if (mStatusBoard.mSpectatingStableTimes >= 5) {
                mStatusBoard.moveToState(PUBGStatusBoard.STATE_DEAD);
            }
        } else {
            mStatusBoard.mSpectatingStableTimes = 0;
        }
        Log.d(TAG, "Spectating diff= " + result + ", mSpectatingStableTimes=" + mStatusBoard.mSpectatingStableTimes);
        gray.recycle();
    }


    private void initNumberArea() {
        mNumAreas = new Rect[6];
        // Two 36x36 areas in the top strip, then four 48x48 areas lower on the screen.
        mNumAreas[0] = new Rect(118, 9, 154, 45);
        mNumAreas[1] = new Rect(284, 9, 320, 45);
        //% Areas of 48x48
        mNumAreas[2] = new Rect(208, 270, 256, 318);
        mNumAreas[3] = new Rect(533, 270, 581, 318);
        mNumAreas[4] = new Rect(282, 270, 330, 318);
        mNumAreas[5] = new Rect(525, 270, 573, 318);

    }
}
