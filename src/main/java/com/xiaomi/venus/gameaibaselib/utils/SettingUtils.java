package com.xiaomi.venus.gameaibaselib.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SettingUtils {
    private static final String TAG = "SettingUtils";

    /**
     * Scene ids whose wrong results are reported with their image, from the "excReport" array of a
     * setting's cloud config. Empty for no config or a bad one.
     */
    public static List<String> analyCloudExcReport(String cloudConfig) {
        List<String> result = new ArrayList<>();
        if (TextUtils.isEmpty(cloudConfig)) {
            return result;
        }
        try {
            JSONArray array = new JSONObject(cloudConfig).optJSONArray("excReport");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    result.add(array.getString(i));
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "analyCloudExcReport error=" + e);
        }
        return result;
    }
}
