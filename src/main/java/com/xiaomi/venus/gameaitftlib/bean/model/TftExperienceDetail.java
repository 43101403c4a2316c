package com.xiaomi.venus.gameaitftlib.bean.model;

public class TftExperienceDetail {
    private String level;
    private String needExp;

    public String getLevel() {
        return level;
    }

    public String getNeedExp() {
        return needExp;
    }
}
