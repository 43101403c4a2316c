/*
 * Stand-in for the vendor TMGP model library libtgpaailib (natives of
 * com.xiaomi.venus.gameaitmgpsolib.TmgpAiModelStaticControl). See stand_in.h: answers come from the
 * file named by the system property "tgpaailib.<method>", else the empty-screen answer.
 */
#include "stand_in.h"

#define TMGP(name) Java_com_xiaomi_venus_gameaitmgpsolib_TmgpAiModelStaticControl_##name
#define EMPTY_OBJECT "{\"code\":0,\"msg\":\"\",\"data\":{}}"
#define EMPTY_LIST "{\"code\":0,\"msg\":\"\",\"data\":[]}"
#define PATH(n) jstring p##n, jint l##n

/* Ready when the 19 model files and the OCR resource dir are all there. */
JNIEXPORT jboolean JNICALL TMGP(initModel)(JNIEnv *env, jobject thiz, jint logLevel,
        PATH(0), PATH(1), PATH(2), PATH(3), PATH(4), PATH(5), PATH(6), PATH(7), PATH(8), PATH(9),
        PATH(10), PATH(11), PATH(12), PATH(13), PATH(14), PATH(15), PATH(16), PATH(17), PATH(18),
        PATH(19), jstring json) {
    jstring paths[] = {p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13, p14, p15, p16,
            p17, p18, p19};
    for (int i = 0; i < 20; i++) {
        if (!stand_in_readable(env, paths[i])) {
            return JNI_FALSE;
        }
    }
    return JNI_TRUE;
}

JNIEXPORT void JNICALL TMGP(setNativeLogLevel)(JNIEnv *env, jobject thiz, jint logLevel) {
}

JNIEXPORT jstring JNICALL TMGP(getVersion)(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "stand-in");
}

JNIEXPORT jstring JNICALL TMGP(aiBpHandle)(JNIEnv *env, jobject thiz, jobject bitmap, jint w, jint h,
        jstring json) {
    return stand_in_answer(env, "tgpaailib.aiBpHandle", EMPTY_OBJECT);
}

JNIEXPORT jstring JNICALL TMGP(aiEndingHandle)(JNIEnv *env, jobject thiz, jobject bitmap, jint w,
        jint h, jstring json) {
    return stand_in_answer(env, "tgpaailib.aiEndingHandle", EMPTY_OBJECT);
}

JNIEXPORT jstring JNICALL TMGP(aiGamingHandle)(JNIEnv *env, jobject thiz, jobject bitmap, jint w,
        jint h, jint camp, jboolean removeIce, jstring json, jstring normalJson) {
    return stand_in_answer(env, "tgpaailib.aiGamingHandle", EMPTY_OBJECT);
}

JNIEXPORT jstring JNICALL TMGP(ocrLoadingHandle)(JNIEnv *env, jobject thiz, jobject bitmap, jint w,
        jint h, jstring json, jint jsonLen) {
    return stand_in_answer(env, "tgpaailib.ocrLoadingHandle", EMPTY_LIST);
}

JNIEXPORT jstring JNICALL TMGP(ocrEndingHandle)(JNIEnv *env, jobject thiz, jobject bitmap, jint w,
        jint h, jstring json, jint regionType) {
    return stand_in_answer(env, "tgpaailib.ocrEndingHandle", EMPTY_LIST);
}

JNIEXPORT jstring JNICALL TMGP(aiLoadingHandle)(JNIEnv *env, jobject thiz, jobject bitmap, jint w,
        jint h, jstring json) {
    return stand_in_answer(env, "tgpaailib.aiLoadingHandle", EMPTY_LIST);
}

JNIEXPORT jstring JNICALL TMGP(aiTest)(JNIEnv *env, jobject thiz, jobject bitmap, jint w, jint h) {
    return stand_in_answer(env, "tgpaailib.aiTest", EMPTY_OBJECT);
}

JNIEXPORT jstring JNICALL TMGP(aiIce)(JNIEnv *env, jobject thiz, jobject bitmap, jint w, jint h,
        jint camp) {
    return stand_in_answer(env, "tgpaailib.aiIce", EMPTY_OBJECT);
}

JNIEXPORT jstring JNICALL TMGP(aiTest1)(JNIEnv *env, jobject thiz, jbyteArray rgba, jint w, jint h) {
    return stand_in_answer(env, "tgpaailib.aiTest1", EMPTY_OBJECT);
}
