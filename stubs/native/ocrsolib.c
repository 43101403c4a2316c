/*
 * Stand-in for the vendor OCR library libocrsolib (natives of
 * com.xiaomi.venus.gameaiocrsolib.AiOcrStaticControl). It hands each region of the frame to
 * Debian's tesseract (libtesseract with its Simplified Chinese and English data) and returns the
 * text read there. The model dir the loader passes is not used: the data is tesseract's own.
 */
// link: -ltesseract
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <tesseract/capi.h>

#define OCR(name) Java_com_xiaomi_venus_gameaiocrsolib_AiOcrStaticControl_##name

static TessBaseAPI *sApi;
static pthread_mutex_t sLock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jboolean JNICALL OCR(nativeInit)(JNIEnv *env, jclass clazz, jboolean debug, jstring dir) {
    pthread_mutex_lock(&sLock);
    if (sApi == NULL) {
        sApi = TessBaseAPICreate();
        if (TessBaseAPIInit3(sApi, NULL, "chi_sim+eng") != 0) {
            TessBaseAPIDelete(sApi);
            sApi = NULL;
        } else {
            TessBaseAPISetPageSegMode(sApi, PSM_SINGLE_BLOCK);
            if (!debug) {
                TessBaseAPISetVariable(sApi, "debug_file", "/dev/null");
            }
        }
    }
    jboolean ready = sApi != NULL;
    pthread_mutex_unlock(&sLock);
    return ready;
}

JNIEXPORT void JNICALL OCR(nativeRelease)(JNIEnv *env, jclass clazz) {
    pthread_mutex_lock(&sLock);
    if (sApi != NULL) {
        TessBaseAPIEnd(sApi);
        TessBaseAPIDelete(sApi);
        sApi = NULL;
    }
    pthread_mutex_unlock(&sLock);
}

/* Reads one rectangle, clamped to the frame, as 8-bit grey; NULL when it is empty or gave no text. */
static jstring recognize(JNIEnv *env, const jint *pixels, int width, int height, const jint *rect) {
    int left = rect[0] < 0 ? 0 : rect[0];
    int top = rect[1] < 0 ? 0 : rect[1];
    int right = rect[2] > width ? width : rect[2];
    int bottom = rect[3] > height ? height : rect[3];
    int w = right - left;
    int h = bottom - top;
    if (w <= 0 || h <= 0) {
        return NULL;
    }
    unsigned char *grey = malloc((size_t) w * h);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            unsigned int p = (unsigned int) pixels[(top + y) * width + left + x];
            grey[y * w + x] = (((p >> 16) & 255) * 299 + ((p >> 8) & 255) * 587 + (p & 255) * 114) / 1000;
        }
    }
    TessBaseAPISetImage(sApi, grey, w, h, 1, w);
    TessBaseAPISetSourceResolution(sApi, 300);
    char *text = TessBaseAPIGetUTF8Text(sApi);
    free(grey);
    if (text == NULL) {
        return NULL;
    }
    char *start = text;
    while (*start == ' ' || *start == '\n' || *start == '\t' || *start == '\r') {
        start++;
    }
    size_t len = strlen(start);
    while (len > 0 && (start[len - 1] == ' ' || start[len - 1] == '\n' || start[len - 1] == '\t'
            || start[len - 1] == '\r')) {
        start[--len] = 0;
    }
    jstring result = len > 0 ? (*env)->NewStringUTF(env, start) : NULL;
    TessDeleteText(text);
    return result;
}

JNIEXPORT jobjectArray JNICALL OCR(nativeRegionsRecognize)(JNIEnv *env, jclass clazz, jintArray pixels,
        jint width, jint height, jintArray rects) {
    if (pixels == NULL || rects == NULL || (*env)->GetArrayLength(env, pixels) < width * height) {
        return NULL;
    }
    pthread_mutex_lock(&sLock);
    if (sApi == NULL) {
        pthread_mutex_unlock(&sLock);
        return NULL;
    }
    int count = (*env)->GetArrayLength(env, rects) / 4;
    jobjectArray texts = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
    jint *r = (*env)->GetIntArrayElements(env, rects, NULL);
    for (int i = 0; i < count; i++) {
        jstring text = recognize(env, px, width, height, r + i * 4);
        (*env)->SetObjectArrayElement(env, texts, i, text);
        if (text != NULL) {
            (*env)->DeleteLocalRef(env, text);
        }
    }
    (*env)->ReleaseIntArrayElements(env, rects, r, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, pixels, px, JNI_ABORT);
    pthread_mutex_unlock(&sLock);
    return texts;
}
