/*
 * Declares a settings config for one supported package name with three items. The BP and playing
 * items each pair a cloud key with an operate key, while the highlight item has only a cloud key.
 * initSetting registers them through the inherited addItemSetting, and createSetting is overridden
 * so the playing cloud key builds a TmgpPlayingSettingData while every other key uses the base
 * factory. Getters observe enable flags and cloud configs by cloud key, and the playing operate
 * state is parsed into TmgpPlayingSettingOperateState. isExposed hides only the highlight key.
 */
package com.xiaomi.venus.gameaibaselib.settings;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.xiaomi.venus.gameaibaselib.base.BaseSettingConfig;
import com.xiaomi.venus.gameaibaselib.bean.SettingCommonCloudState;
import com.xiaomi.venus.gameaibaselib.bean.SettingCommonOperateState;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.bean.TmgpPlayingSettingData;
import com.xiaomi.venus.gameaibaselib.bean.TmgpPlayingSettingOperateState;

import java.util.ArrayList;
import java.util.List;

public class TmgpSettingsConfig extends BaseSettingConfig {
    private static final String TAG = "TmgpSettingsConfig";

    // BP配置
    public static final String KEY_GAMEAI_TMGP_BP_CLOUD = "venus_gameai_tmgp_bp_cloud";
    public static final String KEY_GAMEAI_TMGP_BP_OPERATE = "venus_gameai_tmgp_bp_operate";
    // 游戏中配置
    public static final String KEY_GAMEAI_TMGP_PLAYING_CLOUD = "venus_gameai_tmgp_playing_cloud";
    public static final String KEY_GAMEAI_TMGP_PLAYING_OPERATE = "venus_gameai_tmgp_playing_operate";

    /**
     * Has no operate counterpart: initSetting registers it with a null operate key.
     */
    public static final String KEY_GAMEAI_TMGP_HIGHLIGHT_CLOUD = "venus_gameai_tmgp_highlight_cloud";

    /**
     * BP配置默认值-云端状态
     */
    private final static SettingCommonCloudState GAMEAI_TMGP_BP_CLOUD_DEFAULT =
            SettingCommonCloudState.DISABLE;
    /**
     * BP配置默认值-操作状态
     */
    private final static SettingCommonOperateState GAMEAI_TMGP_BP_OPERATE_DEFAULT =
            SettingCommonOperateState.DISABLE;
    /**
     * 游戏中配置默认值-云端状态
     */
    private final static SettingCommonCloudState GAMEAI_TMGP_PLAYING_CLOUD_DEFAULT =
            SettingCommonCloudState.DISABLE;
    /**
     * 游戏中配置默认值-操作状态
     */
    private final static TmgpPlayingSettingOperateState GAMEAI_TMGP_PLAYING_OPERATE_DEFAULT =
            TmgpPlayingSettingOperateState.DISABLE;

    /**
     * 重点提示配置默认值-云端状态
     */
    private final static SettingCommonCloudState GAMEAI_TMGP_HIGHLIGHT_CLOUD_DEFAULT =
            SettingCommonCloudState.DISABLE;


    // 支持的包名
    private static final List<String> SUPPORT_PACKAGE = new ArrayList<>();

    static {
        // Filled once at class load; getSupportPackageNames returns this same static list object.
        SUPPORT_PACKAGE.add("com.tencent.tmgp.sgame");
    }

    @Override
    public List<String> getSupportPackageNames() {
        return SUPPORT_PACKAGE;
    }

    /**
     * The playing operate default comes from TmgpPlayingSettingOperateState rather than the common
     * operate enum. The highlight call passes null as its operate key and the literal 1 as its
     * operate default instead of a state constant.
     */
    @Override
    public void initSetting(Context context) {
        // bp
        addItemSetting(context, KEY_GAMEAI_TMGP_BP_CLOUD, GAMEAI_TMGP_BP_CLOUD_DEFAULT.getData(), KEY_GAMEAI_TMGP_BP_OPERATE, GAMEAI_TMGP_BP_OPERATE_DEFAULT.getData());
        // 游戏
        addItemSetting(context, KEY_GAMEAI_TMGP_PLAYING_CLOUD, GAMEAI_TMGP_PLAYING_CLOUD_DEFAULT.getData(), KEY_GAMEAI_TMGP_PLAYING_OPERATE, GAMEAI_TMGP_PLAYING_OPERATE_DEFAULT.getData());
        //重点提示，无操作项
        addItemSetting(context, KEY_GAMEAI_TMGP_HIGHLIGHT_CLOUD, GAMEAI_TMGP_HIGHLIGHT_CLOUD_DEFAULT.getData(), null, 1);
    }

    /**
     * Only the playing cloud key gets the specialised data type, and its constructor receives
     * cloud state, operate state, package name and channel id but not the two config strings.
     * TextUtils.equals tolerates a null key. Every other key, including the playing operate key,
     * falls through to the base factory.
     */
    @Override
    public SettingData createSetting(String key, int cloudState, String cloudConfig, int operateState,
                                     String operateConfig, String packageName, String channelId) {
        if (TextUtils.equals(key, KEY_GAMEAI_TMGP_PLAYING_CLOUD)) {
            return new TmgpPlayingSettingData(cloudState, operateState, packageName, channelId);
        }
        return super.createSetting(key, cloudState, cloudConfig, operateState, operateConfig, packageName, channelId);
    }

    /**
     * BP enablement is observed through its cloud key.
     */
    public LiveData<Boolean> getGameAiTmgpBpEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_TMGP_BP_CLOUD);
    }

    public LiveData<String> getGameAiTmgpBpCloudConfigLiveData() {
        return getSettingCloudConfigLiveData(KEY_GAMEAI_TMGP_BP_CLOUD);
    }

    public LiveData<Boolean> getGameAiTmgpPlayingEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_TMGP_PLAYING_CLOUD);
    }

    /**
     * Returns a snapshot rather than LiveData: it reads the raw operate int for the playing
     * operate key and converts it with TmgpPlayingSettingOperateState.parse.
     */
    public TmgpPlayingSettingOperateState getGameAiTmgpPlayingOperate() {
        return TmgpPlayingSettingOperateState.parse(getSettingOperateState(KEY_GAMEAI_TMGP_PLAYING_OPERATE));
    }

    public LiveData<String> getGameAiTmgpPlayingCloudConfigLiveData() {
        return getSettingCloudConfigLiveData(KEY_GAMEAI_TMGP_PLAYING_CLOUD);
    }

    public LiveData<Boolean> getGameAiTmgpHighlightEnableLiveData() {
        return getSettingEnableLiveData(KEY_GAMEAI_TMGP_HIGHLIGHT_CLOUD);
    }

    /**
     * Works the opposite way from a whitelist: a null or empty key is rejected, and every other
     * key is exposed except the highlight cloud key, even strings this config never registered.
     */
    @Override
    public boolean isExposed(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // 重点提示不对外暴露
        return !key.equals(KEY_GAMEAI_TMGP_HIGHLIGHT_CLOUD);
    }

    /**
     * Returns a fixed identifier string for this config.
     */
    @Override
    public String getId() {
        return "62230288";
    }


    @Override
    public String getTag() {
        return TAG;
    }
}
