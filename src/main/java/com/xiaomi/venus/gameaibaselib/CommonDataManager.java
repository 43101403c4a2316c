package com.xiaomi.venus.gameaibaselib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.xiaomi.venus.gameaibaselib.bean.GameAiPackageData;
import com.xiaomi.venus.gameaibaselib.utils.IdentifierUtils;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.PackageUtils;
import com.xiaomi.venus.gameaibaselib.utils.SystemUtils;

/**
 * Device and app data sent with every server request. init reads what needs a Context; until
 * then those getters return null (the request then leaves that header out).
 */
public class CommonDataManager {
    private static final String TAG = "CommonDataManager";

    private volatile String mOaid;
    private volatile String mDeviceName;
    private volatile String mPackageVersionName;
    private volatile int mPackageVersionCode;
    private volatile GameAiPackageData mGameAiPackageData;

    private static final class InstanceHolder {
        static final CommonDataManager instance = new CommonDataManager();
    }

    public static CommonDataManager getInstance() {
        return InstanceHolder.instance;
    }

    private CommonDataManager() {
    }

    public synchronized void init(Context context) {
        mOaid = IdentifierUtils.getOAID(context);
        mDeviceName = SystemUtils.getDeviceName();
        PackageInfo packageInfo = PackageUtils.getGameAiPackageInfo(context);
        if (packageInfo != null) {
            mPackageVersionName = packageInfo.versionName;
            mPackageVersionCode = packageInfo.versionCode;
        }
        mGameAiPackageData = PackageUtils.getGameAiPackageData(context);
        LogUtils.d(TAG, "init device=" + Build.DEVICE + " version=" + mPackageVersionName);
    }

    public String getOaid() {
        return mOaid;
    }

    public String getPhoneBrand() {
        return Build.BRAND;
    }

    public String getPhoneHardware() {
        return Build.HARDWARE;
    }

    public String getPhoneBoard() {
        return Build.BOARD;
    }

    public String getPhoneProduct() {
        return Build.PRODUCT;
    }

    public String getPhoneMode() {
        return Build.MODEL;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getPackageVersionName() {
        return mPackageVersionName;
    }

    public int getPackageVersionCode() {
        return mPackageVersionCode;
    }

    public String getVenusAiVersionName() {
        return mGameAiPackageData == null ? null : mGameAiPackageData.getVenusGameAiVersionName();
    }

    public int getVenusAiVersionCode() {
        return mGameAiPackageData == null ? -1 : mGameAiPackageData.getVenusGameAiVersionCode();
    }

    public String getVenusAiCpuProduct() {
        return mGameAiPackageData == null ? null : mGameAiPackageData.getVenusGameAiCpuProduct();
    }

    public boolean isO11Device() {
        return "o11".equalsIgnoreCase(Build.DEVICE);
    }

    public boolean isO88Device() {
        return "o88".equalsIgnoreCase(Build.DEVICE);
    }
}
