package com.xiaomi.venus.gameaipubgmhdlib;

import android.text.TextUtils;

/**
 * 枪械数据管理：按模型识别出的枪械标签给出自动换弹的子弹阈值，0 表示不换弹
 */
public class FirearmsDataManager {

    /**
     * 剩余子弹数不超过该值时自动换弹，对识别出的每种枪械相同
     */
    private static final int DEFAULT_RELOAD_THRESHOLD = 5;

    private FirearmsDataManager() {
    }

    private static final class InstanceHolder {
        static final FirearmsDataManager instance = new FirearmsDataManager();
    }

    public static FirearmsDataManager getInstance() {
        return InstanceHolder.instance;
    }

    public int getFirearmsReloadThresholdData(String weaponLabel) {
        // 未识别出枪械时不换弹
        if (TextUtils.isEmpty(weaponLabel)) {
            return 0;
        }
        return DEFAULT_RELOAD_THRESHOLD;
    }
}
