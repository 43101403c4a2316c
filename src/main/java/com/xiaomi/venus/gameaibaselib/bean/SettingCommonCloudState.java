package com.xiaomi.venus.gameaibaselib.bean;

/**
 * Cloud state of a setting as the server sends it. SUSPEND is not above 0, so a suspended item
 * does not count as cloud-open.
 */
public enum SettingCommonCloudState {
    DISABLE(0),
    ENABLE(1),
    SUSPEND(-1);

    private final int data;

    SettingCommonCloudState(int data) {
        this.data = data;
    }

    public int getData() {
        return data;
    }

    public static SettingCommonCloudState parse(int data) {
        for (SettingCommonCloudState state : values()) {
            if (state.data == data) {
                return state;
            }
        }
        return DISABLE;
    }
}
