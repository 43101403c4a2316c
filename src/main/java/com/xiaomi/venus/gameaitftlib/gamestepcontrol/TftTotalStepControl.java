/*
 * Runs the main Total step, whose adapter receives a game-model list parsed from the Total
 * cloud-config JSON. intoStep starts only when the window passes the full-screen check, the Total
 * switch is not explicitly off, and the parsed list is non-empty. The step runs while sceneId is
 * "4", "5" or "7". Observers on the switch, the cloud config and full-screen changes call gameRun
 * or finishStep as conditions change. modelList is the shared state: intoStep and the cloud-config
 * observer write it, and createNewGameStepAdapter reads it.
 */
package com.xiaomi.venus.gameaitftlib.gamestepcontrol;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaitftlib.TftFloatManagerAdapter;
import com.xiaomi.venus.gameaitftlib.TftTempDataManager;
import com.xiaomi.venus.gameaitftlib.bean.TftGameModelDetail;
import com.xiaomi.venus.gameaitftlib.gamestepadapter.TftTotalStepAdatper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TftTotalStepControl extends BaseGameStepControl<TftTotalStepAdatper, TftFloatManagerAdapter> {

    private static final String TAG = "TftTotalStepControl";
    /**
     * Holds the result of the latest parse, which may be null; the adapter receives whatever value
     * is stored here when it is created.
     */
    private List<TftGameModelDetail> modelList;

    public TftTotalStepControl(Context context, String packageName,
                               TftFloatManagerAdapter floatManagerAdapter,
                               BaseGameStepAdapter.OnActionListener actionListener) {
        super(context, packageName, floatManagerAdapter, actionListener);
    }

    @Override
    public void bindLiveData() {
        //Total卡牌开关触发
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftTotalEnableLiveData()
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean aBoolean) {
                        if (aBoolean == null) {
                            return;
                        }
                        if (!isControlRunning()) {
                            return;
                        }
                        if (aBoolean) {
                            LogUtils.d(TAG, "Total开关触发开启");
                            gameRun();
                        } else {
                            LogUtils.d(TAG, "Total开关触发关闭");
                            finishStep();
                            // Turning the switch off also releases the shared temporary data in
                            // TftTempDataManager, after the step has finished.
                            TftTempDataManager.getInstance().release();
                        }
                    }
                });


        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftTotalCloudConfigLiveData()
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String cloudConfig) {
                        // An empty config string is ignored, whereas a config that parses to an
                        // empty list finishes the step.
                        if (TextUtils.isEmpty(cloudConfig)) {
                            return;
                        }
                        if (!isControlRunning()) {
                            return;
                        }
                        // The field is overwritten even when parsing fails, leaving it null until
                        // the next successful parse.
                        modelList = analyGameModelList(cloudConfig);
                        if (modelList == null || modelList.isEmpty()) {
                            LogUtils.d(TAG, "游戏模式列表为空");
                            finishStep();
                        } else {
                            LogUtils.d(TAG, "游戏模式列表不为空");
                            gameRun();
                        }
                    }
                });

    }

    @Override
    public void onMiuiFreeformStateusChange(boolean isFullScreen) {
        super.onMiuiFreeformStateusChange(isFullScreen);

        // Leaving full screen finishes the step; returning to full screen calls gameRun again.
        if (isFullScreen) {
            gameRun();
        } else {
            finishStep();
        }
    }

    @Override
    public synchronized void intoStep() {

        // The full-screen check runs first, so in non-full-screen state the switch and config are
        // not read at all.
        if (!checkMiuiFreeformFullScreen()) {
            LogUtils.e(TAG, "非全屏状态，启动失败");
            return;
        }

        Boolean value = AiSettingsManager.getInstance().getTftSettingsConfig()
                .getGameAiTftTotalEnableLiveData().getValue();
        if (Boolean.FALSE.equals(value)) {
            LogUtils.e(TAG, "Total开关关闭，启动失败");
            return;
        }


        String cloudSettingJson = AiSettingsManager.getInstance().getTftSettingsConfig()
                .getGameAiTftTotalCloudConfigLiveData().getValue();
        // The list is parsed again on every start rather than reused, so the adapter gets the
        // current cloud value.
        modelList = analyGameModelList(cloudSettingJson);
        if (modelList == null || modelList.isEmpty()) {
            LogUtils.e(TAG, "游戏模式列表为空，启动失败");
            return;
        }

        super.intoStep();
    }

    @Override
    protected TftTotalStepAdatper createNewGameStepAdapter() {
        // This depends on intoStep having set modelList to a non-empty list just before
        // super.intoStep.
        return new TftTotalStepAdatper(getContext(), packageName, floatManagerAdapter, actionListener,
                modelList);
    }

    @Override
    public boolean canStartStepImmediately() {
        String joyoseSceneId = getJoyoseGameStatus("sceneId");
        // Unlike the pre-step control, three scene ids are accepted here: "4", "5" and "7".
        if (TextUtils.equals(joyoseSceneId, "4") || TextUtils.equals(joyoseSceneId, "5") || TextUtils.equals(joyoseSceneId, "7")) {
            return true;
        }
        return false;
    }

    @Override
    public void onJoyoseGameStatusChange(String key, String status) {
        if (TextUtils.equals(key, "sceneId")) {
            if (TextUtils.equals(status, "4") || TextUtils.equals(status, "5") || TextUtils.equals(status, "7")) {
                startStep();
            } else {
                //其他阶段，结束
                finishStep();
            }
        }
    }

    @Override
    public SettingData getSettingData() {
        // The setting key here matches the key of the cloud config that the observer parses.
        return AiSettingsManager.getInstance().getTftSettingsConfig().getSetting("venus_gameai_tft_total_cloud");
    }

    /**
     * Returns null for empty input, for JSON that lacks a "gameModelList" array, and for any parse
     * exception; callers treat null and an empty list alike as "no modes". For example,
     * {"gameModelList":[]} yields an empty list, and the start is refused.
     */
    private List<TftGameModelDetail> analyGameModelList(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray modelJsonArray = jsonObject.getJSONArray("gameModelList");
            // The array is serialized back to a string so that Gson can bind each element to
            // TftGameModelDetail through the generic list type.
            return new Gson().fromJson(modelJsonArray.toString(), new TypeToken<List<TftGameModelDetail>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getOperateFeatureKey() {
        return "venus_gameai_tft_total_operate";
    }
}
