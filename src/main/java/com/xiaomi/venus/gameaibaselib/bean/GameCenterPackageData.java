package com.xiaomi.venus.gameaibaselib.bean;

/**
 * The game center app's package info and its AI support flag.
 */
public class GameCenterPackageData {

    private String packageName;
    private int versionCode;
    private String versionName;
    private boolean aiSupport;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public boolean isAiSupport() {
        return aiSupport;
    }

    public void setAiSupport(boolean aiSupport) {
        this.aiSupport = aiSupport;
    }
}
