package com.xiaomi.venus.gameaibaselib.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This app's package info and the game-AI meta-data of its manifest.
 */
public class GameAiPackageData {

    private String packageName;
    private int versionCode;
    private String versionName;
    private boolean venusGameAiEnable;
    private int venusGameAiVersionCode;
    private String venusGameAiVersionName;
    private final List<String> venusGameAiSupportApps = new ArrayList<>();
    private String venusGameAiCpuProduct;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public boolean isVenusGameAiEnable() {
        return venusGameAiEnable;
    }

    public void setVenusGameAiEnable(boolean venusGameAiEnable) {
        this.venusGameAiEnable = venusGameAiEnable;
    }

    public int getVenusGameAiVersionCode() {
        return venusGameAiVersionCode;
    }

    public void setVenusGameAiVersionCode(int venusGameAiVersionCode) {
        this.venusGameAiVersionCode = venusGameAiVersionCode;
    }

    public String getVenusGameAiVersionName() {
        return venusGameAiVersionName;
    }

    public void setVenusGameAiVersionName(String venusGameAiVersionName) {
        this.venusGameAiVersionName = venusGameAiVersionName;
    }

    /**
     * Never null; empty when the manifest lists no app.
     */
    public List<String> getVenusGameAiSupportApps() {
        return venusGameAiSupportApps;
    }

    /**
     * The manifest gives the supported packages as one comma-separated string.
     */
    public void setVenusGameAiSupportApps(String venusGameAiSupportApps) {
        this.venusGameAiSupportApps.clear();
        if (TextUtils.isEmpty(venusGameAiSupportApps)) {
            return;
        }
        for (String app : venusGameAiSupportApps.split(",")) {
            if (!TextUtils.isEmpty(app.trim())) {
                this.venusGameAiSupportApps.add(app.trim());
            }
        }
    }

    public String getVenusGameAiCpuProduct() {
        return venusGameAiCpuProduct;
    }

    public void setVenusGameAiCpuProduct(String venusGameAiCpuProduct) {
        this.venusGameAiCpuProduct = venusGameAiCpuProduct;
    }
}
