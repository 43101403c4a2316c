package com.xiaomi.venus.gameaibaselib.bean;

/**
 * User switch of a setting.
 */
public enum SettingCommonOperateState {
    DISABLE(0),
    ENABLE(1);

    private final int data;

    SettingCommonOperateState(int data) {
        this.data = data;
    }

    public int getData() {
        return data;
    }
}
