package com.xiaomi.venus.gameaitftlib.bean.model;

public class TftMoneyDetail {
    private String gold;

    public String getGold() {
        return gold;
    }
}
