package com.xiaomi.venus.gameaibaselib.bean;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Auto-running sensitivity: the operate state holds the sensitivity, 0..100.
 */
public class AutoRunningSensitivitySettingData extends SettingData {

    private static final int MIN_SENSITIVITY = 0;
    private static final int MAX_SENSITIVITY = 100;

    private final MutableLiveData<Integer> sensitivityLiveData;

    public AutoRunningSensitivitySettingData(int cloudState, int operateState, String cloudConfig, String cloudStateText) {
        super(cloudState, clamp(operateState), cloudConfig, cloudStateText);
        sensitivityLiveData = new MutableLiveData<>(getOperateState());
    }

    public LiveData<Integer> getSensitivityLiveData() {
        return sensitivityLiveData;
    }

    @Override
    public void setOperateState(int operateState) {
        super.setOperateState(clamp(operateState));
        notifyChange(sensitivityLiveData, getOperateState());
    }

    private static int clamp(int value) {
        return Math.max(MIN_SENSITIVITY, Math.min(MAX_SENSITIVITY, value));
    }
}
