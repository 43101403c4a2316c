/*
 * Stand-in for the vendor Yuanshen model library libyuanshensolib (natives of
 * com.xiaomi.venus.gameaiyuanshensolib.YuanshenAiModelStaticControl). See stand_in.h: answers come
 * from the file named by the system property "yuanshensolib.<method>", else the empty-screen
 * answer (uiState 0: no main scene).
 */
#include "stand_in.h"

#define YS(name) Java_com_xiaomi_venus_gameaiyuanshensolib_YuanshenAiModelStaticControl_##name

JNIEXPORT jboolean JNICALL YS(initModel)(JNIEnv *env, jobject thiz, jint log, jstring model,
        jint modelLen, jstring dir, jint dirLen, jstring product, jint productLen) {
    return stand_in_readable(env, model) && stand_in_readable(env, dir);
}

JNIEXPORT jstring JNICALL YS(aiGroundHandle)(JNIEnv *env, jobject thiz, jobject bitmap, jint w,
        jint h, jstring json, jboolean forceAiComputing) {
    return stand_in_answer(env, "yuanshensolib.aiGroundHandle",
            "{\"code\":0,\"msg\":\"\",\"data\":{\"uiState\":0}}");
}

JNIEXPORT jstring JNICALL YS(getVersion)(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "stand-in");
}
