/*
 * Singleton holding in-memory flags that limit one-time warnings and image error reports. No
 * method here resets them, so they last for the process lifetime. Each toast check tests and sets
 * its flag under one lock, so only the first caller gets true. Image reports record the scene id
 * before queuing the bitmap with ErrorImageReportManager, and checkNeedImgExcReportScene lets
 * callers skip ids already recorded.
 */
package com.xiaomi.venus.gameaitmgplib;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.venus.gameaibaselib.ErrorImageReportManager;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;

import java.util.HashSet;
import java.util.Set;

/**
 * 状态控制的临时存储（不会进行持久化，不同于Data）
 */
public class TmgpTempStateDataManager {
    private boolean isShowEnergySaveWarnToast = false;
    private boolean isShowLocalModelInitWarnToast = false;
    private final Set<String> hasImgExcReportSceneSet = new HashSet<>();

    // 单例类
    private static final class InstanceHolder {
        static final TmgpTempStateDataManager instance = new TmgpTempStateDataManager();
    }

    private TmgpTempStateDataManager() {

    }

    public static TmgpTempStateDataManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 能否进行能量节省模式的Toast提示
     */
    public boolean ifNeedShowEnergySaveWarnToast() {
        // Test and set share the lock so two threads can't both get true.
        synchronized (this) {
            if(isShowEnergySaveWarnToast) {
                return false;
            }
            isShowEnergySaveWarnToast = true;
        }
        return true;
    }

    /**
     * 能否进行本地模型初始化失败的Toast提示
     */
    public boolean ifShowLocalModelInitWarnToast() {
        synchronized (this) {
            if(isShowLocalModelInitWarnToast) {
                return false;
            }
            isShowLocalModelInitWarnToast = true;
        }
        return true;
    }

    /**
     * Looks in the set that updateImgExcReportScene fills with scene ids. True means the id hasn't
     * been recorded yet.
     */
    public synchronized boolean checkNeedImgExcReportScene(String sessionId) {
        return !hasImgExcReportSceneSet.contains(sessionId);
    }

    /**
     * 图片异常上报
     */
    public void updateImgExcReportScene(Context context, BitmapData bitmapData, String appName, String sceneId, String extra) {
        if(TextUtils.isEmpty(sceneId)) {
            return;
        }
        // A missing scene id or bitmap returns before anything is recorded, so the scene can still
        // be reported later.
        if(bitmapData == null || bitmapData.getBitmap() == null) {
            return;
        }
        // Only the set update is locked; the report is queued outside the lock. Once recorded, the
        // id makes checkNeedImgExcReportScene return false whatever happens to the report.
        synchronized (this) {
            this.hasImgExcReportSceneSet.add(sceneId);
        }
        ErrorImageReportManager.getInstance().addTask(context, bitmapData.getBitmap(), appName, sceneId, extra);
    }

}
