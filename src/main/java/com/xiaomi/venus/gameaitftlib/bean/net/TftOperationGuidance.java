package com.xiaomi.venus.gameaitftlib.bean.net;

public class TftOperationGuidance {
    private String guidance;

    public String getGuidance() {
        return guidance;
    }
}
