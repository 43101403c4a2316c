package com.xiaomi.ai.local.tts;

/**
 * Error codes below are the code argument of onFailure.
 */
public interface CallBack {

    /**
     * 请求执行成功
     */
    void onSuccess();

    /**
     * 请求执行失败
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onFailure(int code, String message);


    //--------------错误码------------

    // 未初始化 直接调用了synthesis stop
    int NOT_INITED = 1;
    // 之前操作未执行完
    int RELEASING_OR_RUNNING = 2;
    // 模型路径下找不到模型数据
    int MODEL_PATH_NOT_EXIST = 3;
    // 初始化失败
    int INIT_ERROR = 4;
    // 释放失败
    int RELEASE_ERROR = 5;

    //--------------错误码 config 相关------------

    // config 相关当前不支持
    int TTS_CONFIG_DISABLE = 6;
    // config不支持该配置
    int TTS_CONFIG_NOT_SUPPORT = 7;
    // config 配置错误
    int TTS_CONFIG_ERROR = 8;

}
