/*
 * Plain holder for a single integer UI state.
 */
package com.xiaomi.venus.gameaiyuanshenlib.bean.model;

/**
 * 原神本地模型主场景详情
 */
public class YuanshenLocalMainSceneDetail {
    private int uiState;

    public int getUiState() {
        return uiState;
    }

    public void setUiState(int uiState) {
        this.uiState = uiState;
    }
}
