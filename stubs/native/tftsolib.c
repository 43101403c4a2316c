/*
 * Stand-in for the vendor TFT model library libtftsolib (natives of
 * com.xiaomi.venus.gameaitftsolib.TftAiModelStaticControl). See stand_in.h: answers come from the
 * file named by the system property "tftsolib.<method>", else the empty-screen answer.
 */
#include "stand_in.h"

#define TFT(name) Java_com_xiaomi_venus_gameaitftsolib_TftAiModelStaticControl_##name

JNIEXPORT jboolean JNICALL TFT(nativeInit)(JNIEnv *env, jclass clazz, jboolean debug, jstring dir) {
    return stand_in_readable(env, dir);
}

JNIEXPORT void JNICALL TFT(nativeRelease)(JNIEnv *env, jclass clazz) {
}

JNIEXPORT jstring JNICALL TFT(nativeSceneDetect)(JNIEnv *env, jclass clazz, jobject bitmap, jint w,
        jint h, jint channels, jstring orient, jstring json) {
    return stand_in_answer(env, "tftsolib.nativeSceneDetect",
            "{\"code\":0,\"msg\":\"\",\"data\":{\"sceneIds\":[]}}");
}

JNIEXPORT jstring JNICALL TFT(nativeCoinsDetect)(JNIEnv *env, jclass clazz, jobject bitmap, jint w,
        jint h, jint channels, jstring orient, jstring json) {
    return stand_in_answer(env, "tftsolib.nativeCoinsDetect", "{\"code\":0,\"msg\":\"\",\"data\":{}}");
}

JNIEXPORT jstring JNICALL TFT(nativeExpDetect)(JNIEnv *env, jclass clazz, jobject bitmap, jint w,
        jint h, jint channels, jstring orient, jstring json) {
    return stand_in_answer(env, "tftsolib.nativeExpDetect", "{\"code\":0,\"msg\":\"\",\"data\":{}}");
}

JNIEXPORT jstring JNICALL TFT(nativeHeroesDetect)(JNIEnv *env, jclass clazz, jobject bitmap, jint w,
        jint h, jint channels, jstring orient, jboolean withCost, jboolean withSE, jstring json) {
    return stand_in_answer(env, "tftsolib.nativeHeroesDetect", "{\"code\":0,\"msg\":\"\",\"data\":{}}");
}
