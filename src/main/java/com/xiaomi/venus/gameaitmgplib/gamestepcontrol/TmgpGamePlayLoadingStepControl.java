/*
 * Controls one game step for a package, gated by two feature switches (Playing and HighLight) and
 * by reported game status. bindLiveData watches three settings LiveData streams. Cloud config is
 * pushed into the live step adapter, and the two switches start the step via gameRun or end it via
 * finishStep. A switch turning off ends the step only when neither feature is still enabled.
 * intoStep refuses to start unless a feature is enabled, and sceneId changes start or finish the
 * step using the same checks that canStartStepImmediately applies.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepcontrol;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.xiaomi.venus.gameaibaselib.CommonDataManager;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.SettingUtils;
import com.xiaomi.venus.gameaitmgplib.TmgpFloatManagerAdapter;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.TmgpGamePlayLoadingStepAdapter;
import com.xiaomi.venus.gameaitmgplib.utils.TmgpHighLightUtils;

import java.util.HashSet;

import android.os.SystemProperties;

/**
 * 游戏进入Playing步骤Control
 */
public class TmgpGamePlayLoadingStepControl extends BaseGameStepControl<TmgpGamePlayLoadingStepAdapter, TmgpFloatManagerAdapter> {

    private static final String TAG = "TmgpGamePlayLoadingStepControl";

    public TmgpGamePlayLoadingStepControl(Context context, String packageName,
                                          TmgpFloatManagerAdapter floatManagerAdapter,
                                          BaseGameStepAdapter.OnActionListener actionListener) {
        super(context, packageName, floatManagerAdapter, actionListener);
    }

    /**
     * 绑定liveData
     */
    @Override
    public void bindLiveData() {
        // Observers are tied to this control's lifecycle through observe(this, ...), and each
        // ignores updates while the control is not running. A new cloud config string is parsed
        // and handed to the current adapter, so a running step picks it up without being
        // recreated.
        AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpPlayingCloudConfigLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (!isControlRunning()) {
                    return;
                }
                TmgpGamePlayLoadingStepAdapter stepAdapter = getGameStepAdapter();
                if (stepAdapter == null) {
                    return;
                }
                stepAdapter.updateExcReportConfig(SettingUtils.analyCloudExcReport(s));
            }
        });
        AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpPlayingEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // LiveData stores its value before notifying, so when this fires with false,
                // checkAbilityOpen already reads false and only the HighLight check can keep the
                // step alive.
                if (aBoolean == null || !isControlRunning()) {
                    return;
                }
                if (aBoolean) {
                    LogUtils.d(TAG, "Playing 开关触发开启，整体功能触发开启");
                    //开启事件
                    gameRun();
                } else {
                    // Either feature still on keeps the step running; e.g. Playing off with
                    // HighLight enabled and supported returns here.
                    if (checkAbilityOpen() || checkHighlightOpen()) {
                        LogUtils.d(TAG, "Playing 开关触发关闭，整体功能未触发关闭");
                        return;
                    }
                    LogUtils.d(TAG, "Playing 开关触发关闭，整体功能触发关闭");
                    //关闭事件
                    finishStep();
                }
            }
        });
        AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpHighlightEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean == null || !isControlRunning()) {
                    return;
                }
                if (aBoolean) {
                    // A true switch is not enough: checkHighlightOpen also needs
                    // TmgpHighLightUtils.checkCan and either game_vibrator above 0 or, on an O88
                    // device, hotarea above 0, since && binds tighter than ||. Both properties
                    // default to -1 when unset, which fails the test.
                    if (checkHighlightOpen()) {
                        LogUtils.d(TAG, "HighLight 云开关触发开启，整体功能触发开启");
                        //开启事件
                        gameRun();
                    } else {
                        LogUtils.d(TAG, "HighLight 云开关触发开启，整体功能未触发开启");
                    }
                } else {
                    // Same rule as the Playing switch: the step ends only when both features are
                    // off.
                    if (checkAbilityOpen() || checkHighlightOpen()) {
                        LogUtils.d(TAG, "HighLight 云开关触发关闭，整体功能未触发关闭");
                        return;
                    }
                    LogUtils.d(TAG, "HighLight 云开关触发关闭，整体功能触发关闭");
                    //关闭事件
                    finishStep();
                }
            }
        });
    }

    /**
     * 步骤进入事件
     */
    @Override
    public synchronized void intoStep() {
        // Synchronized, so concurrent entries are serialized; with both features off,
        // super.intoStep is skipped and only an error is logged.
        if (!checkAbilityOpen() && !checkHighlightOpen()) {
            LogUtils.e(TAG, "Playing开关关闭 && HighLight关闭或不支持，启动失败");
            return;
        }
        super.intoStep();
    }

    /**
     * 检查开关是否开启
     * @return true 开启 false 关闭
     */
    private boolean checkAbilityOpen() {
        // Boolean.TRUE.equals treats a null, not yet delivered value as off.
        return Boolean.TRUE.equals(AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpPlayingEnableLiveData().getValue());
    }
    /**
     * 检查HighLight是否开启
     * @return true 开启 false 关闭
     */
    private boolean checkHighlightOpen() {
        // 1.检测是否可用
        // 2.开关是否打开
        // 3.game_vibrator > 0 或 O88设备 且 hotarea > 0
        return TmgpHighLightUtils.checkCan() && Boolean.TRUE.equals(AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpHighlightEnableLiveData().getValue()) &&
                (SystemProperties.getInt("persist.vendor.touchfeature.gameturbotool.game_vibrator", -1) > 0 ||
                CommonDataManager.getInstance().isO88Device() && SystemProperties.getInt("persist.vendor.touchfeature.gameturbotool.hotarea", -1) > 0);
    }

    /**
     * 创建游戏步骤功能
     *
     * @return TmgpGamePlayLoadingStepAdapter
     */
    @Override
    protected TmgpGamePlayLoadingStepAdapter createNewGameStepAdapter() {
        // Parses the cloud config value held at creation; later changes arrive through the
        // observer in bindLiveData.
        return new TmgpGamePlayLoadingStepAdapter(context, packageName, floatManagerAdapter, actionListener, SettingUtils.analyCloudExcReport(AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpPlayingCloudConfigLiveData().getValue()));
    }

    @Override
    public String getOperateFeatureKey() {
        return "";
    }

    @Override
    public SettingData getSettingData() {
        return null;
    }

    /**
     * 查询当前游戏状态是否允许立即启动步骤
     * @return true：允许；false：不允许
     */
    @Override
    public boolean canStartStepImmediately() {
        //sceneId为5/6/7
        String model = getJoyoseGameStatus("sceneId");
        // Every check must pass: sceneId 5, 6 or 7, a mode under key 40 outside the invalid set,
        // key 10 not 0, and key 8 not 4. E.g. sceneId 6, mode 3, key 10 = 1, key 8 = 2 allows an
        // immediate start.
        if (!(TextUtils.equals("5", model) || TextUtils.equals("6", model) || TextUtils.equals("7", model))) {
            return false;
        }
        //是否常规模式
        if (!checkIsRegularMode(getJoyoseGameStatus("40"))) {
            return false;
        }
        if (TextUtils.equals(getJoyoseGameStatus("10"), String.valueOf(0))) {
            return false;
        }
        if (TextUtils.equals(getJoyoseGameStatus("8"), String.valueOf(4))) {
            return false;
        }

        return true;
    }

    @Override
    public void onJoyoseGameStatusChange(String type, String value) {
        // Only sceneId changes are handled. Scenes 5 to 7 rerun the checks from
        // canStartStepImmediately and start or finish accordingly, 103 and 106 leave the step as
        // it is, and any other scene finishes it.
        if (TextUtils.equals(type, "sceneId")) {
            switch (value) {
                case "5":
                case "6":
                case "7":
                    if (checkIsRegularMode(getJoyoseGameStatus("40")) &&
                            !TextUtils.equals(getJoyoseGameStatus("10"), String.valueOf(0)) &&
                            !TextUtils.equals(getJoyoseGameStatus("8"), String.valueOf(4))) {
                        startStep();
                    } else {
                        finishStep();
                    }
                    break;
                case "103":
                case "106":
                    break;
                default:
                    finishStep();
                    break;
            }
        }
    }

    /**
     * 检测模式是否为常规模式（不在无效模式集合中）
     */
    public boolean checkIsRegularMode(String mode) {
        // The set is rebuilt on every call. A listed mode such as "9" gives false, while anything
        // else, including null or "3", gives true, because HashSet allows null lookups.
        HashSet<String> invalidModeOfSpell = new HashSet();
        invalidModeOfSpell.add("2");
        invalidModeOfSpell.add("5");
        invalidModeOfSpell.add("7");
        invalidModeOfSpell.add("9");
        invalidModeOfSpell.add("10");
        invalidModeOfSpell.add("14");
        invalidModeOfSpell.add("15");
        invalidModeOfSpell.add("16");
        return !invalidModeOfSpell.contains(mode);
    }
}
