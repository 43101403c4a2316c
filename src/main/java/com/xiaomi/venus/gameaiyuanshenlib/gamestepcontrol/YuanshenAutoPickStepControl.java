/*
 * Runs an auto-pick step only while four game statuses allow it, the window passes
 * checkMiuiFreeformFullScreen, the auto-pick switch is not off, and touch injection is available.
 * checkRunEnable holds the shared status rule. canStartStepImmediately applies it to the stored
 * statuses. onJoyoseGameStatusChange applies it on each change, putting the new value in place of
 * its own key, then calls startStep or finishStep. The settings switch and freeform changes call
 * gameRun or finishStep directly.
 */
package com.xiaomi.venus.gameaiyuanshenlib.gamestepcontrol;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaicommonlib.input.GameAssistInputManager;
import com.xiaomi.venus.gameaiyuanshenlib.YuanshenFloatManagerAdapter;
import com.xiaomi.venus.gameaiyuanshenlib.gamestepadapter.YuanshenAutoPickStepAdapter;

public class YuanshenAutoPickStepControl extends BaseGameStepControl<YuanshenAutoPickStepAdapter, YuanshenFloatManagerAdapter> {

    private static final String TAG = "YuanshenAutoPickStepControl";

    public YuanshenAutoPickStepControl(Context context, String packageName, YuanshenFloatManagerAdapter floatManagerAdapter, BaseGameStepAdapter.OnActionListener actionListener) {
        super(context, packageName, floatManagerAdapter, actionListener);
    }

    @Override
    public void bindLiveData() {
        // Ignored when the value is null or the control is not running; true calls gameRun and
        // false calls finishStep.
        AiSettingsManager.getInstance().getYuanshenSettingsConfig().getGameAiYuanshenAutoPickEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enable) {
                if (enable == null || !isControlRunning()){
                    return;
                }
                if (enable){
                    LogUtils.d(TAG, "开关触发开启");
                    gameRun();
                }else {
                    LogUtils.d(TAG, "开关触发关闭");
                    finishStep();
                }
            }
        });
    }

    @Override
    public void onMiuiFreeformStateusChange(boolean status) {
        super.onMiuiFreeformStateusChange(status);
        // After the base class handles the change, true calls gameRun and false finishes the step.
        // intoStep then repeats the full-screen check.
        if (status){
            gameRun();
        }else {
            finishStep();
        }
    }

    @Override
    public synchronized void intoStep() {
        // Three checks run in this order, and each one logs and returns without entering: full
        // screen, a switch that is not explicitly false (null passes), and injection reported
        // available.
        boolean fullScreen = checkMiuiFreeformFullScreen();
        if (!fullScreen){
            LogUtils.e(TAG, "非全屏状态，启动失败");
            return;
        }
        Boolean value = AiSettingsManager.getInstance().getYuanshenSettingsConfig().getGameAiYuanshenAutoPickEnableLiveData().getValue();
        if (Boolean.FALSE.equals(value)){
            LogUtils.e(TAG, "开关关闭，启动失败");
            return;
        }
        boolean injectTouchAvailable = GameAssistInputManager.INSTANCE.isInjectAvailable();
        if (!injectTouchAvailable){
            LogUtils.e(TAG, "framework不支持点击，启动失败");
            return;
        }
        super.intoStep();
    }

    @Override
    public SettingData getSettingData() {
        return AiSettingsManager.getInstance().getYuanshenSettingsConfig().getSetting("venus_gameai_yuanshen_autopick_cloud");
    }

    @Override
    protected YuanshenAutoPickStepAdapter createNewGameStepAdapter() {
        return new YuanshenAutoPickStepAdapter(context, packageName, floatManagerAdapter, actionListener);
    }

    @Override
    public boolean canStartStepImmediately() {
        String scene = getJoyoseGameStatus("E_PlayerSceneInfo");
        String talk = getJoyoseGameStatus("E_PlayerTalk");
        String video = getJoyoseGameStatus("E_PlayerVideo");
        String load = getJoyoseGameStatus("E_PlayerGameSceneLoading");
        return checkRunEnable(scene, talk, video, load);
    }

    @Override
    public void onJoyoseGameStatusChange(String key, String status) {
        // The incoming status replaces the stored one for its own key, while the other three are
        // read back through getJoyoseGameStatus. For example, scene "Undefined" with a stored talk
        // of "1" fails checkRunEnable and finishes the step. Keys other than these four leave the
        // step unchanged.
        if (TextUtils.equals(key, "E_PlayerSceneInfo")){
            if ((status.startsWith("Teyvat") || TextUtils.equals(status, "Undefined")) &&
                    checkRunEnable(status, getJoyoseGameStatus("E_PlayerTalk"), getJoyoseGameStatus("E_PlayerVideo"), getJoyoseGameStatus("E_PlayerGameSceneLoading"))){
                startStep();
            }else {
                finishStep();
            }
        }else if (TextUtils.equals(key, "E_PlayerTalk")){
            // Here and in the two branches below, the new value must be exactly "0". An empty new
            // value finishes the step, although checkRunEnable alone would accept it.
            if (TextUtils.equals("0", status) &&
                    checkRunEnable(getJoyoseGameStatus("E_PlayerSceneInfo"), status, getJoyoseGameStatus("E_PlayerVideo"), getJoyoseGameStatus("E_PlayerGameSceneLoading"))){
                startStep();
            }else {
                finishStep();
            }
        }else if (TextUtils.equals(key, "E_PlayerVideo")){
            if (TextUtils.equals("0", status) &&
                    checkRunEnable(getJoyoseGameStatus("E_PlayerSceneInfo"), getJoyoseGameStatus("E_PlayerTalk"), status, getJoyoseGameStatus("E_PlayerGameSceneLoading"))){
                startStep();
            }else {
                finishStep();
            }
        }else if (TextUtils.equals(key, "E_PlayerGameSceneLoading")){
            if (TextUtils.equals("0", status) &&
                    checkRunEnable(getJoyoseGameStatus("E_PlayerSceneInfo"), getJoyoseGameStatus("E_PlayerTalk"), getJoyoseGameStatus("E_PlayerVideo"), status)){
                startStep();
            }else {
                finishStep();
            }
        }
    }

    /**
     * The scene must be non-empty and either start with "Teyvat" or equal "Undefined". Talk, video
     * and loading each pass when empty or "0". For example, ("Teyvat,1,2,3", "", "0", null) gives
     * true, while ("Undefined", "0", "2", "0") gives false because video is not "0".
     */
    private boolean checkRunEnable(String GAME_STATUS_KEY_E_PLAYERSCENEINFO, String GAME_STATUS_KEY_E_PLAYERTALK, String GAME_STATUS_KEY_E_PLAYERVIDEO, String GAME_STATUS_KEY_E_PLAYERGAMESCENELOADING){
        return !TextUtils.isEmpty(GAME_STATUS_KEY_E_PLAYERSCENEINFO) &&
                (GAME_STATUS_KEY_E_PLAYERSCENEINFO.startsWith("Teyvat") || TextUtils.equals("Undefined", GAME_STATUS_KEY_E_PLAYERSCENEINFO))
                && (TextUtils.isEmpty(GAME_STATUS_KEY_E_PLAYERTALK) || TextUtils.equals(GAME_STATUS_KEY_E_PLAYERTALK, "0"))
                && (TextUtils.isEmpty(GAME_STATUS_KEY_E_PLAYERVIDEO) || TextUtils.equals(GAME_STATUS_KEY_E_PLAYERVIDEO, "0"))
                && (TextUtils.isEmpty(GAME_STATUS_KEY_E_PLAYERGAMESCENELOADING) || TextUtils.equals(GAME_STATUS_KEY_E_PLAYERGAMESCENELOADING, "0"));
    }

    @Override
    public String getOperateFeatureKey() {
        return "venus_gameai_yuanshen_autopick_operate";
    }

}
