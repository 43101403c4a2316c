package com.xiaomi.venus.gameaibaselib.bean;

/**
 * How in-game tips are given: off, as barrage or as speech.
 */
public enum TmgpPlayingSettingOperateState {
    DISABLE(0),
    BARRAGE(1),
    TTS(2);

    private final int data;

    TmgpPlayingSettingOperateState(int data) {
        this.data = data;
    }

    public int getData() {
        return data;
    }

    public boolean isEnable() {
        return this != DISABLE;
    }

    public static TmgpPlayingSettingOperateState parse(int data) {
        for (TmgpPlayingSettingOperateState state : values()) {
            if (state.data == data) {
                return state;
            }
        }
        return DISABLE;
    }
}
