package com.xiaomi.venus.gameaibaselib.bean;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * One setting item: the cloud state set by the server and the operate state set by the user.
 * The item is enabled when the cloud state is ENABLE and the operate state is above 0.
 */
public class SettingData {

    private int cloudState;
    private int operateState;
    private String cloudStateText;
    private final MutableLiveData<Boolean> enableLiveData;
    private final MutableLiveData<String> cloudConfigLiveData;

    public SettingData(int cloudState, int operateState, String cloudConfig, String cloudStateText) {
        this.cloudState = cloudState;
        this.operateState = operateState;
        this.cloudStateText = cloudStateText;
        enableLiveData = new MutableLiveData<>(Boolean.valueOf(isEnable()));
        cloudConfigLiveData = new MutableLiveData<>(cloudConfig);
    }

    public LiveData<Boolean> getEnableLiveData() {
        return enableLiveData;
    }

    public LiveData<String> getCloudConfigLiveData() {
        return cloudConfigLiveData;
    }

    public int getCloudState() {
        return cloudState;
    }

    public int getOperateState() {
        return operateState;
    }

    public String getCloudStateText() {
        return cloudStateText;
    }

    public void setOperateState(int operateState) {
        this.operateState = operateState;
        notifyChange(enableLiveData, Boolean.valueOf(isEnable()));
    }

    public void setCloud(int cloudState, String cloudConfig, String cloudStateText) {
        this.cloudState = cloudState;
        this.cloudStateText = cloudStateText;
        notifyChange(cloudConfigLiveData, cloudConfig);
        notifyChange(enableLiveData, Boolean.valueOf(isEnable()));
    }

    protected boolean isEnable() {
        return cloudState == SettingCommonCloudState.ENABLE.getData() && operateState > 0;
    }

    /**
     * Updates arrive from binder and network threads: setValue on the main thread, else postValue.
     */
    protected <T> void notifyChange(MutableLiveData<T> liveData, T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }
}
