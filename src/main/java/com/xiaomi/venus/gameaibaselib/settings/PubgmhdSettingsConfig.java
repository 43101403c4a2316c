/*
 * Defines the settings for a single game package with one auto-reload feature. That feature has a
 * main item with cloud and operate keys and an operate-only action item. initSetting registers
 * both through the base class, and the two getters read their enable state by key. Neither
 * createSetting nor getOpenedAiFunctions is overridden, so base behaviour applies to both items.
 */
package com.xiaomi.venus.gameaibaselib.settings;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.xiaomi.venus.gameaibaselib.base.BaseSettingConfig;
import com.xiaomi.venus.gameaibaselib.bean.SettingCommonCloudState;
import com.xiaomi.venus.gameaibaselib.bean.SettingCommonOperateState;

import java.util.ArrayList;
import java.util.List;

public class PubgmhdSettingsConfig extends BaseSettingConfig {
    /**
     * Returned by getTag for the base class's logging.
     */
    private static final String TAG = "PubgmhdSettingsConfig";

    public static final String KEY_GAMEAI_PUBGMHD_AUTORELOAD_CLOUD = "venus_gameai_pubgmhd_autoreload_cloud";
    public static final String KEY_GAMEAI_PUBGMHD_AUTORELOAD_OPERATE = "venus_gameai_pubgmhd_autoreload_operate";
    public static final String KEY_GAMEAI_PUBGMHD_AUTORELOAD_ACTION_OPERATE = "venus_gameai_pubgmhd_autoreload_action_operate";

    private static final SettingCommonCloudState GAMEAI_PUBGMHD_AUTORELOAD_CLOUD_DEFAULT = SettingCommonCloudState.DISABLE;
    private static final SettingCommonOperateState GAMEAI_PUBGMHD_AUTORELOAD_OPERATE_DEFAULT = SettingCommonOperateState.DISABLE;
    private static final SettingCommonCloudState GAMEAI_PUBGMHD_AUTORELOAD_ACTION_OPERATE_DEFAULT = SettingCommonCloudState.DISABLE;

    /**
     * Filled once by the static block; getSupportPackageNames returns this same list, so a
     * caller's edits affect every instance.
     */
    private static final List<String> SUPPORT_PACKAGE = new ArrayList<>();

    static {
        SUPPORT_PACKAGE.add("com.tencent.tmgp.pubgmhd");
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public List<String> getSupportPackageNames() {
        return SUPPORT_PACKAGE;
    }

    @Override
    public void initSetting(Context context) {
        // Unlike the auto-running configs, no extra config string is passed, so this item has no
        // cloud JSON default.
        addItemSetting(context, KEY_GAMEAI_PUBGMHD_AUTORELOAD_CLOUD, GAMEAI_PUBGMHD_AUTORELOAD_CLOUD_DEFAULT.getData(), KEY_GAMEAI_PUBGMHD_AUTORELOAD_OPERATE, GAMEAI_PUBGMHD_AUTORELOAD_OPERATE_DEFAULT.getData());

        // A null cloud key with a cloud default of 1 makes this an operate-only item.
        addItemSetting(context, null, 1, KEY_GAMEAI_PUBGMHD_AUTORELOAD_ACTION_OPERATE, GAMEAI_PUBGMHD_AUTORELOAD_ACTION_OPERATE_DEFAULT.getData());
    }

    @Override
    public String getId() {
        return "62233238";
    }

    public LiveData<Boolean> getGameAiPubgmhdAutoReloadEnableLiveData() {
        // Enable state follows the main item's cloud key.
        return getSettingEnableLiveData(KEY_GAMEAI_PUBGMHD_AUTORELOAD_CLOUD);
    }

    public LiveData<Boolean> getGameAiPubgmhdAutoReloadActionEnableLiveData() {
        // Enable state of the operate-only action item, keyed on its operate key.
        return getSettingEnableLiveData(KEY_GAMEAI_PUBGMHD_AUTORELOAD_ACTION_OPERATE);
    }
}
