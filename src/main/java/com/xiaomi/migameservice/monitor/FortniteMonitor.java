package com.xiaomi.migameservice.monitor;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.xiaomi.entity.GameKeys;
import com.xiaomi.migameservice.MainApplication;
import com.xiaomi.migameservice.light.data.PUBGLightData;
import com.xiaomi.migameservice.ml.MLState;
import com.xiaomi.migameservice.ml.WorkerFarm;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ImagesFeature;
import com.xiaomi.migameservice.ml.datas.JobResult;
import com.xiaomi.migameservice.ml.runnables.NumberRecognizeRunnable;
import com.xiaomi.migameservice.monitor.base.BaseMonitor;
import com.xiaomi.migameservice.statusboard.PUBGStatusBoard;
import com.xiaomi.migameservice.statusboard.StatusBoard;
import com.xiaomi.migameservice.utils.PicProcess;
import com.xiaomi.platform.PlatformConstants;

import java.util.HashMap;

/**
 * Monitor of the battle-royale game tagged "fortnite": it reads the kill counter and, like the
 * PUBG monitor, turns a rise of 1 to 4 kills into a light and a highlight clip.
 */
public class FortniteMonitor extends BaseMonitor {
    private static final String TAG = "FortniteMonitor";

    private static final int RESULT_CHANNEL_KILL_NUMBER = 0;
    private static final long MONITOR_INTERVAL = 2000;
    // the kill counter, on the 2400x1080 base screen
    private static final Rect KILL_NUMBER_AREA = new Rect(2136, 196, 2192, 252);

    private final int mFeatureFlag;
    private WindowManager mWindowManager;
    private PUBGStatusBoard mStatusBoard;
    private ResultHandler mResultHandler;

    public FortniteMonitor(Application application, GameKeys gameKeys, int featureFlag) {
        super(application, gameKeys);
        mFeatureFlag = featureFlag;
    }

    @Override
    public void initMonitor() {
        mWindowManager = (WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE);
        mStatusBoard = new PUBGStatusBoard(getAppContext(), mGameKeys);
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
        String packageName = getTopPackageName(getAppContext());
        if (MainApplication.PACKAGE_NAME.equals(packageName) || !mGameKeys.getPackageName().equals(packageName)) {
            Log.i(TAG, "[" + packageName + "] is upon the game window");
            return;
        }
        if ((mFeatureFlag & PUBGMonitor.FLAG_SHARK_TIME) != 0) {
            recognizeKillNumber();
        }
    }

    private void recognizeKillNumber() {
        Bitmap shot = takeScreenShot(mWindowManager);
        if (shot == null) {
            Log.w(TAG, "Can't get screenshot, skipping.");
            return;
        }
        if (shot.getWidth() != PlatformConstants.BASE_WIDTH || shot.getHeight() != PlatformConstants.BASE_HEIGHT) {
            shot = PicProcess.scaleImage(shot, PlatformConstants.BASE_WIDTH, PlatformConstants.BASE_HEIGHT);
        }
        Bitmap number = PicProcess.cropByRect(shot, new Rect(KILL_NUMBER_AREA));
        shot.recycle();
        ImagesFeature feature = new ImagesFeature(new Image(number).resizeTo(27, 27));
        number.recycle();
        feature.setFrameIndex(++mStatusBoard.mFrameIndex);
        getMLManager().assignJob(NumberRecognizeRunnable.class.getName(), feature,
                getWorkerFarm().getWorkerByModelName(WorkerFarm.FORTNITE_NUMBER_MODEL_NAME), RESULT_CHANNEL_KILL_NUMBER);
    }

    private void handleKillNumberResult(JobResult result) {
        HashMap<String, String> datas = (HashMap<String, String>) result.getDatas();
        if (Integer.parseInt(datas.get("count")) != 1) {
            return;
        }
        int numKill = Integer.parseInt(datas.get("0"));
        if (numKill < 0) {
            return;
        }
        if (mStatusBoard.mMatchInfo == null) {
            mStatusBoard.getOrCreateMatchInfo(-1, numKill);
        }
        int lastNumKill = mStatusBoard.getIntRecord("kill");
        int kills = numKill - lastNumKill;
        if (lastNumKill >= 0 && numKill > 0 && kills > 0 && kills <= 4) {
            Log.d(TAG, "Trigger kills=" + kills + ", lastNumKill=" + lastNumKill + ", newKill=" + numKill);
            mStatusBoard.getSharkOpCallback().showLight(new PUBGLightData(3, kills));
            mStatusBoard.getSharkOpCallback().recordSharkTime(kills, -1);
        }
        mStatusBoard.updateRecordValule("kill", new MLState<>(numKill));
        mStatusBoard.updateKillAndAlive(numKill, -1);
    }

    @Override
    protected long interval() {
        return MONITOR_INTERVAL;
    }

    @Override
    public void matchCompletedCallback() {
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
            if (channel == RESULT_CHANNEL_KILL_NUMBER) {
                handleKillNumberResult(new JobResult<>(bundle));
            } else {
                Log.w(TAG, "Channel not defined:" + channel);
            }
        }
    }
}
