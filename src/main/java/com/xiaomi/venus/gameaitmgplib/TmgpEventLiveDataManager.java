/*
 * Holds one LiveData that gets a new value whenever the network-environment result event is
 * announced, so that screens can observe it. The value is a fresh Object each time and carries no
 * data of its own.
 */
package com.xiaomi.venus.gameaitmgplib;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * description: 事件回调数据管理类，在回调到UI线程中之后，将事件变为LiveData持有，方便其他页面监听
 */
public class TmgpEventLiveDataManager {

    public static TmgpEventLiveDataManager getInstance() {
        return InstanceHolder.instance;
    }

    private TmgpEventLiveDataManager() {
    }

    private static final class InstanceHolder {
        /**
         * Lazy holder idiom: the instance is created the first time getInstance touches
         * InstanceHolder.
         */
        static final TmgpEventLiveDataManager instance = new TmgpEventLiveDataManager();
    }

    private final MutableLiveData<Object> tmgpNetRouterDiscriminateResultLiveData = new MutableLiveData<>();

    /**
     * 通知 平台网络环境类型判别结果事件 发生了
     */
    public void notifyTmgpNetRouterDiscriminateResult() {
        // setValue delivers at once on the main thread; other threads use postValue, where several
        // posts made before the main thread runs can collapse into one delivered value.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            tmgpNetRouterDiscriminateResultLiveData.setValue(new Object());
        } else {
            tmgpNetRouterDiscriminateResultLiveData.postValue(new Object());
        }
    }

    /**
     * 获取 平台网络环境类型判别结果事件 LiveData
     */
    public LiveData<Object> getTmgpNetRouterDiscriminateResultLiveData() {
        return tmgpNetRouterDiscriminateResultLiveData;
    }

}
