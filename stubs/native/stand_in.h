/*
 * Shared by the model stand-ins in stubs/native (vendor model libraries that can't be had).
 * A model stand-in recognises nothing by itself: each detect call answers what the run supplies
 * for the current frame, the content of the file that the Java system property
 * "<library>.<native method>" names (read again on every call), else the model's answer for an
 * empty screen. Model files are only checked to be there, as a loader would find them.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

static jstring stand_in_answer(JNIEnv *env, const char *key, const char *empty) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (jstring) (*env)->CallStaticObjectMethod(env, sys, get,
            (*env)->NewStringUTF(env, key));
    FILE *f = NULL;
    if (name != NULL) {
        const char *path = (*env)->GetStringUTFChars(env, name, NULL);
        f = fopen(path, "rb");
        (*env)->ReleaseStringUTFChars(env, name, path);
    }
    if (f == NULL) {
        return (*env)->NewStringUTF(env, empty);
    }
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    rewind(f);
    char *text = malloc(size + 1);
    size_t got = fread(text, 1, size, f);
    text[got] = 0;
    fclose(f);
    jstring answer = (*env)->NewStringUTF(env, text);
    free(text);
    return answer;
}

/* True when the model file or dir at path can be read. */
static jboolean stand_in_readable(JNIEnv *env, jstring path) {
    if (path == NULL) {
        return JNI_FALSE;
    }
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int ok = access(p, R_OK) == 0;
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ok ? JNI_TRUE : JNI_FALSE;
}
