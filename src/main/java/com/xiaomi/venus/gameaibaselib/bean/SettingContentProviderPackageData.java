package com.xiaomi.venus.gameaibaselib.bean;

import java.util.Map;

/**
 * One game's settings as the settings provider returns them (Gson).
 */
public class SettingContentProviderPackageData {

    private String id;
    private Map<String, Integer> settings;

    public SettingContentProviderPackageData(String id, Map<String, Integer> settings) {
        this.id = id;
        this.settings = settings;
    }

    public String getId() {
        return id;
    }

    public Map<String, Integer> getSettings() {
        return settings;
    }
}
