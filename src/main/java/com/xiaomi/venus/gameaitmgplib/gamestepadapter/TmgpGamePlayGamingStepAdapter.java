/*
 * Switches between a loading scene and a gaming scene based on a game-status feed, and while in
 * the gaming scene runs each screenshot through a local model and forwards good results to a
 * GamingScene on the UI thread. A "sceneId" value of "7" starts the adapter, takes the team side
 * from loading temp data and initialises route data. A value of "5" or "6" stops the adapter,
 * releases the GamingScene and team-side state, and clears gaming temp data. The current scene and
 * a counter of consecutive model failures are shared by the status, screenshot and observer
 * callbacks; the counter, with a configured index set, decides when image exception reports are
 * sent.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.bean.net.LocalModelResponse;
import com.xiaomi.venus.gameaibaselib.tts.TTSEnginManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaitmgplib.TmgpEventLiveDataManager;
import com.xiaomi.venus.gameaitmgplib.TmgpFloatManagerAdapter;
import com.xiaomi.venus.gameaitmgplib.TmgpTempDataManager;
import com.xiaomi.venus.gameaitmgplib.TmgpTempStateDataManager;
import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpLocalGamingDetail;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpNetRouterDiscriminate;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingscene.BaseScene;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingscene.GameTeamSideEngin;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingscene.GamingScene;
import com.xiaomi.venus.gameaitmgplib.utils.TmgpLocalModelUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TmgpGamePlayGamingStepAdapter extends BaseGameStepAdapter<TmgpFloatManagerAdapter> {

    public static final String TAG = "TmgpGamePlayGamingStepAdapter";
    /**
     * Null until the first scene status arrives and again after stop. Volatile so scene changes
     * are seen by screenshot handling and by runnables posted with runOnUI.
     */
    private volatile Scene currentScene;//当前场景
    /**
     * True only when the gaming scene was entered straight from the loading scene. It is handed to
     * setNetRouterDiscriminate and cleared once non-null route data has been delivered.
     */
    private boolean loadingToGaming = false;
    private GameTeamSideEngin gameTeamSideEngin = new GameTeamSideEngin();

    /**
     * Guarded by the adapter's own lock, both when it is replaced and when it is checked.
     */
    private final Set<String> excReportConfig = new HashSet<>();
    /**
     * Counts consecutive failed model results, capped at 100; a success resets it to 0.
     */
    private volatile long gamingErrorCount = 0;
    private volatile GamingScene gamingScene;
    /**
     * Read once, when the adapter is built, and shared with the GamingScene.
     */
    private final String sessionId = TmgpTempDataManager.getInstance().getSessionDetail().getId();

    public TmgpGamePlayGamingStepAdapter(Context context, String packageName, TmgpFloatManagerAdapter floatManagerAdapter, OnActionListener onActionListener, List<String> excReportConfigList) {
        super(context, packageName, floatManagerAdapter, onActionListener);
        updateExcReportConfig(excReportConfigList);
        // The canRunning callback makes GamingScene's work follow this adapter's isRunning state.
        gamingScene = new GamingScene(sessionId, packageName, getContext(), floatManagerAdapter, getRunningLifecycleOwner(), new BaseScene.onSceneListener() {
            @Override
            public boolean canRunning() {
                return isRunning();
            }
        });
    }

    @Override
    protected List<OcrRegional> getScreenShortOcrLocations(int realWidth, int realHeight, String packageName) {
        return null;//No need to Ocr for now!
    }

    @Override
    public void onReadyAdapter() {
        // Reinitialises route data when a discrimination result arrives while ready and in the
        // gaming scene. Gaming temp data is preferred, with loading temp data as fallback, the
        // same order used by intoGamingScene.
        TmgpEventLiveDataManager.getInstance().getTmgpNetRouterDiscriminateResultLiveData().observe(getWholeLifecycleOwner(), new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                if (o != null && isReady() && currentScene == Scene.GAMING_SCENE) {
                    TmgpNetRouterDiscriminate tmgpNetRouterDiscriminate = TmgpTempDataManager.getInstance().getPlayGamingTempData().getNetRouterDiscriminate();
                    if (tmgpNetRouterDiscriminate == null) {
                        tmgpNetRouterDiscriminate = TmgpTempDataManager.getInstance().getPlayLoadingTempData().getNetRouterDiscriminate();
                    }
                    initGamingData(tmgpNetRouterDiscriminate);
                }
            }
        });
        //刚开始启动检测游戏是否处于游戏中
        String sceneId = getJoyoseGameStatus("sceneId");
        if(!TextUtils.isEmpty(sceneId)) {
            handleJoyoseGameStatusChange("sceneId", sceneId);
        }
    }

    @Override
    public boolean canAcceptGameStatusChange() {
        return isReady();
    }

    @Override
    public void onStartAdapter() {
        super.onStartAdapter();
        //TTS初始化
        TTSEnginManager.getInstance().initTTS(getContext(), null);

    }

    @Override
    public void onStopAdapter() {
        super.onStopAdapter();
        gamingErrorCount = 0;
        loadingToGaming = false;
        gameTeamSideEngin.release();
        gamingScene.release();
        // Clearing the scene means the next "7" is not treated as coming from loading, so
        // loadingToGaming stays false.
        currentScene = null;
        //TTS销毁
        TTSEnginManager.getInstance().releaseTTS();
    }

    @Override
    public void onDestroyAdapter() {
        // Removes the observer before the base teardown, so no route result is handled after
        // destroy.
        TmgpEventLiveDataManager.getInstance().getTmgpNetRouterDiscriminateResultLiveData().removeObservers(getWholeLifecycleOwner());
        super.onDestroyAdapter();
    }

    @Override
    public void onJoyoseGameStatusChange(String key, String value) {
        super.onJoyoseGameStatusChange(key, value);
        if (TextUtils.equals("sceneId", key)) {
            // value must be non-null, because a switch on a null String throws
            // NullPointerException. Values other than those listed are ignored.
            switch (value) {
                case "7":
                    //“进入游戏场景”时
                    intoGamingScene();
                    break;
                case "5":
                case "6":
                    //“从游戏中回到大厅”
                    intoLoadingScene();
                    break;
            }
        } else if (TextUtils.equals("16", key)) {
            switch (value) {
                case "1":
                    if (currentScene == Scene.GAMING_SCENE) {
                        gamingScene.setMySelfSurvive(true);
                    }
                    break;
                case "0":
                    if (currentScene == Scene.GAMING_SCENE) {
                        gamingScene.setMySelfSurvive(false);
                    }
                    break;
            }
        }
    }

    @Override
    public void handleScreenShortBitmapData(BitmapData bitmapData, Map<OcrRegional, String> resultMap) {
        if (currentScene == Scene.GAMING_SCENE) {
            try {
                long gameTime;
                // gameTime falls back to -1 when there is no GamingScene.
                if (gamingScene != null) {
                    gameTime = gamingScene.getGameTime();
                } else {
                    gameTime = -1;
                }
                LocalModelResponse<TmgpLocalGamingDetail> gamingModelResponse = TmgpLocalModelUtils.identifyTmgpPlaying(bitmapData, gameTeamSideEngin.getTeamSide(), gameTime);
                if (gamingModelResponse.isSuccess() && gamingModelResponse.getData() != null) {
                    gamingErrorCount = 0;
                    handleGamingScene(gamingModelResponse.getData());
                } else {
                    // Example: on the 21st failure in a row the counter reaches 21, which is over
                    // 20. A report is sent only if "gamingModel" is configured and the state
                    // manager also agrees. The cap keeps the counter at 100 or below.
                    if (gamingErrorCount < 100) {
                        gamingErrorCount++;
                    }
                    if (isRunning() && checkErrorReportState("gamingModel")) {
                        if (gamingErrorCount > 20) {
                            // The whole failed response is serialised as the report detail.
                            String errorData = new Gson().toJson(gamingModelResponse);
                            TmgpTempStateDataManager.getInstance().updateImgExcReportScene(getContext(), bitmapData, getPackageName(), "gamingModel", errorData);
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions are caught so that one bad frame does not escape the screenshot
                // callback.
                e.printStackTrace();
            }
        }
    }

    /**
     * 进入场景
     */
    private void intoLoadingScene() {
        // Runs on both "5" and "6", so it may be called twice in a row. Clearing gaming temp data
        // makes the next entry fall back to loading route data.
        handleStopAdapter();
        gameTeamSideEngin.release();
        gamingScene.release();
        TmgpTempDataManager.getInstance().clearPlayGamingTempData();
        currentScene = Scene.LOADING_SCENE;
    }

    private void intoGamingScene() {
        // A repeated "7" is ignored, so the adapter is not restarted and a running match's state
        // is not released.
        if (currentScene == Scene.GAMING_SCENE) {
            return;
        }
        handleStartAdapter();
        LogUtils.d(TAG, "进入局内场景");
        gamingErrorCount = 0;
        if (currentScene == Scene.LOADING_SCENE) {
            //标记从加载页进入对局内
            loadingToGaming = true;
        } else {
            loadingToGaming = false;
        }
        currentScene = Scene.GAMING_SCENE;
        // The team side is set before initGamingData, which passes it to the GamingScene.
        gameTeamSideEngin.setTeamSide(TmgpTempDataManager.getInstance().getPlayLoadingTempData().getCamp());
        // Drops any earlier match state before the new route data is applied.
        gamingScene.release();
        TmgpNetRouterDiscriminate tmgpNetRouterDiscriminate = TmgpTempDataManager.getInstance().getPlayGamingTempData().getNetRouterDiscriminate();
        if (tmgpNetRouterDiscriminate == null) {
            tmgpNetRouterDiscriminate = TmgpTempDataManager.getInstance().getPlayLoadingTempData().getNetRouterDiscriminate();
        }
        initGamingData(tmgpNetRouterDiscriminate);
        //进入游戏后，判断自己当前的生存状态
        String playerSurvive = getJoyoseGameStatus("16");
        if(!TextUtils.isEmpty(playerSurvive)) {
            if (TextUtils.equals(playerSurvive, "1")) {
                gamingScene.setMySelfSurvive(true);
            } else {
                gamingScene.setMySelfSurvive(false);
            }
        }
    }

    private enum Scene {
        LOADING_SCENE,
        GAMING_SCENE
    }

    /**
     * 初始化局内数据
     *
     * @param data
     */
    private void initGamingData(TmgpNetRouterDiscriminate data) {
        LogUtils.d(TAG, "初始化沙盘分路数据");
        // data may be null and is stored anyway. loadingToGaming stays true in that case, so a
        // later route result from the observer still carries the flag.
        TmgpTempDataManager.getInstance().getPlayGamingTempData().setInitData(data);
        gamingScene.setNetRouterDiscriminate(data, loadingToGaming);
        gamingScene.setGamingTeamSide(gameTeamSideEngin.getTeamSide());
        //重置loadingToGaming的状态
        if(data != null) {
            loadingToGaming = false;
        }
    }

    /**
     * 处理局内界面
     *
     * @param data
     */
    private void handleGamingScene(TmgpLocalGamingDetail data) {
        // isRunning and the scene are checked again inside the runnable, because either may change
        // between posting and running.
        if (!isRunning()) {
            return;
        }
        if (currentScene != null && currentScene == Scene.GAMING_SCENE) {
            runOnUI(new Runnable() {
                @Override
                public void run() {
                    if (!isRunning()) {
                        return;
                    }
                    if (currentScene != null && currentScene == Scene.GAMING_SCENE) {
                        TmgpTempDataManager.getInstance().getPlayGamingTempData().setGamingKda(data.getKda());
                        int teamSide = data.getCamp();
                        // A camp of 0 is treated as unknown and keeps the side already held. For
                        // example, the camp from the loading scene stays until the model reports a
                        // non-zero camp.
                        if (teamSide != 0) {
                            TmgpTempDataManager.getInstance().getPlayGamingTempData().setTeamSide(teamSide);
                            gameTeamSideEngin.setTeamSide(teamSide);
                        }
                        gamingScene.setGamingTeamSide(gameTeamSideEngin.getTeamSide());
                        gamingScene.gamingDataConsume(data);
                    }
                }
            });
        }
    }

    /**
     * 更新异常指标
     *
     * @param configList
     */
    public synchronized void updateExcReportConfig(List<String> configList) {
        // Replaces the set rather than merging. A null or empty list turns off every report index.
        excReportConfig.clear();
        if (configList != null && !configList.isEmpty()) {
            excReportConfig.addAll(configList);
        }
    }

    private boolean checkErrorReportState(String excIndex) {
        // The lock covers only the set lookup. The state manager check runs outside it.
        synchronized (this) {
            if (!excReportConfig.contains(excIndex)) {
                return false;
            }
        }
        return TmgpTempStateDataManager.getInstance().checkNeedImgExcReportScene(excIndex);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public long getScreenShortDuration() {
        // Constant duration handed to the base adapter. With the threshold of 20, reports begin
        // only after more than 20 failed screenshots in a row.
        return 2500L;
    }
}
