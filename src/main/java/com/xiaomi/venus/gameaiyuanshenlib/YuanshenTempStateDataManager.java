/*
 * Process-wide singleton that lets each of two warning toasts be shown at most once while this
 * instance lives.
 */
package com.xiaomi.venus.gameaiyuanshenlib;

/**
 * 原神的临时状态数据管理类
 */
public class YuanshenTempStateDataManager {

    private boolean isShowMainSceneLimitWarnToast = false;
    private boolean isShowLocalModelInitWarnToast = false;

    private YuanshenTempStateDataManager() {
    }

    /**
     * The holder class creates the instance on the first getInstance() call, and class loading
     * makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        static final YuanshenTempStateDataManager instance = new YuanshenTempStateDataManager();
    }

    public static YuanshenTempStateDataManager getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * The check and the set happen under one lock, so only the first caller gets true and every
     * later call gets false. The flag is never reset.
     */
    public boolean ifNeedShowMainSceneLimitWarnToast() {
        synchronized (this) {
            if (isShowMainSceneLimitWarnToast) {
                return false;
            }
            isShowMainSceneLimitWarnToast = true;
        }
        return true;
    }

    /**
     * Same one-shot rule, using a separate flag for the local-model-init toast.
     */
    public boolean ifShowLocalModelInitWarnToast() {
        synchronized (this) {
            if (isShowLocalModelInitWarnToast) {
                return false;
            }
            isShowLocalModelInitWarnToast = true;
        }
        return true;
    }
}
