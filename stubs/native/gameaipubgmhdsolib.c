/*
 * Stand-in for the vendor PUBG weapon model library libgameaipubgmhdsolib (natives of
 * com.xiaomi.gameaipubgmhdsolib.StaticControl). See stand_in.h: answers come from the file named
 * by the system property "gameaipubgmhdsolib.<method>", else the empty-screen answer (no weapon
 * label, no digits).
 */
#include "stand_in.h"

#define PG(name) Java_com_xiaomi_gameaipubgmhdsolib_StaticControl_##name

JNIEXPORT jstring JNICALL PG(gunIdentify)(JNIEnv *env, jclass clazz, jbyteArray data, jint w, jint h,
        jstring dycore) {
    return stand_in_answer(env, "gameaipubgmhdsolib.gunIdentify", "{}");
}

/* 0 when the metadata dir is there. */
JNIEXPORT jint JNICALL PG(gunIdentifyInit)(JNIEnv *env, jclass clazz, jstring dir, jstring dycore) {
    return stand_in_readable(env, dir) ? 0 : -1;
}

JNIEXPORT jstring JNICALL PG(detect_1digits)(JNIEnv *env, jclass clazz, jbyteArray data, jint w,
        jint h, jstring templatePath, jstring jsonPath, jstring targetClass, jstring dycore) {
    return stand_in_answer(env, "gameaipubgmhdsolib.detect_digits", "");
}
