/*
 * Stand-in for the vendor offline TTS engine libtts-offline (natives of com.xiaomi.ai.local.JniTts).
 * It speaks the text with Debian's espeak-ng library (Mandarin voice) and hands the speech on as
 * 16 kHz mono 16-bit little-endian PCM in chunks, the last one marked as the end. init needs the
 * model file "tts.model" in the given dir, as the engine does; its content is not read.
 */
// link: -lespeak-ng
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <espeak-ng/speak_lib.h>

#define TTS(name) Java_com_xiaomi_ai_local_JniTts_##name
#define OUT_RATE 16000
#define CHUNK_SAMPLES 1600

static pthread_mutex_t sLock = PTHREAD_MUTEX_INITIALIZER;
static int sRate;
static jlong sNextInstance;
static short *sSpeech;
static size_t sLength;
static size_t sCapacity;

static int on_speech(short *wav, int count, espeak_EVENT *events) {
    if (wav != NULL && count > 0) {
        if (sLength + count > sCapacity) {
            sCapacity = (sLength + count) * 2;
            sSpeech = realloc(sSpeech, sCapacity * sizeof(short));
        }
        memcpy(sSpeech + sLength, wav, count * sizeof(short));
        sLength += count;
    }
    return 0;
}

JNIEXPORT void JNICALL TTS(release)(JNIEnv *env, jclass clazz) {
    pthread_mutex_lock(&sLock);
    if (sRate > 0) {
        espeak_Terminate();
        sRate = 0;
    }
    pthread_mutex_unlock(&sLock);
}

JNIEXPORT jboolean JNICALL TTS(openLog)(JNIEnv *env, jclass clazz, jstring path) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL TTS(setAppVersion)(JNIEnv *env, jclass clazz, jlong version) {
}

JNIEXPORT jint JNICALL TTS(getMaxAcceptableLength)(JNIEnv *env, jclass clazz) {
    return 512;
}

JNIEXPORT jstring JNICALL TTS(getVersion)(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, espeak_Info(NULL));
}

/* 0 when ready, 107 when already ready, 103 without the model file, 106 when espeak-ng fails. */
JNIEXPORT jint JNICALL TTS(init)(JNIEnv *env, jclass clazz, jstring configPath) {
    if (configPath == NULL) {
        return 101;
    }
    const char *dir = (*env)->GetStringUTFChars(env, configPath, NULL);
    char model[4096];
    snprintf(model, sizeof(model), "%s/tts.model", dir);
    (*env)->ReleaseStringUTFChars(env, configPath, dir);
    if (access(model, R_OK) != 0) {
        return 103;
    }
    pthread_mutex_lock(&sLock);
    int code = 107;
    if (sRate <= 0) {
        sRate = espeak_Initialize(AUDIO_OUTPUT_SYNCHRONOUS, 0, NULL, 0);
        if (sRate > 0) {
            espeak_SetSynthCallback(on_speech);
            espeak_SetVoiceByName("cmn");
            code = 0;
        } else {
            code = 106;
        }
    }
    pthread_mutex_unlock(&sLock);
    return code;
}

JNIEXPORT jboolean JNICALL TTS(createEngine)(JNIEnv *env, jclass clazz, jlong engineId, jobject options) {
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL TTS(createTtsInstance)(JNIEnv *env, jclass clazz) {
    pthread_mutex_lock(&sLock);
    jlong instance = ++sNextInstance;
    pthread_mutex_unlock(&sLock);
    return instance;
}

JNIEXPORT void JNICALL TTS(deleteTtsInstance)(JNIEnv *env, jclass clazz, jlong instance) {
}

JNIEXPORT void JNICALL TTS(resetEngine)(JNIEnv *env, jclass clazz, jlong engineId) {
}

JNIEXPORT void JNICALL TTS(common)(JNIEnv *env, jclass clazz, jobjectArray params, jobject callback) {
}

/* Speaks the text, then hands on the PCM chunk by chunk until the end or until onData returns 1. */
JNIEXPORT jboolean JNICALL TTS(synthesis)(JNIEnv *env, jclass clazz, jlong engineId, jstring input,
        jobject onWrite) {
    if (input == NULL || onWrite == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&sLock);
    if (sRate <= 0) {
        pthread_mutex_unlock(&sLock);
        return JNI_FALSE;
    }
    const char *text = (*env)->GetStringUTFChars(env, input, NULL);
    sLength = 0;
    espeak_Synth(text, strlen(text) + 1, 0, POS_CHARACTER, 0, espeakCHARS_UTF8, NULL, NULL);
    (*env)->ReleaseStringUTFChars(env, input, text);
    /* Linear resampling from espeak-ng's rate to 16 kHz. */
    size_t outLength = sLength == 0 ? 0 : (size_t) ((double) sLength * OUT_RATE / sRate);
    short *pcm = malloc((outLength + 1) * sizeof(short));
    for (size_t i = 0; i < outLength; i++) {
        double pos = (double) i * sRate / OUT_RATE;
        size_t k = (size_t) pos;
        double frac = pos - k;
        short next = k + 1 < sLength ? sSpeech[k + 1] : sSpeech[k];
        pcm[i] = (short) (sSpeech[k] * (1 - frac) + next * frac);
    }
    pthread_mutex_unlock(&sLock);

    jmethodID onData = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, onWrite), "onData", "([BZ)I");
    size_t sent = 0;
    do {
        size_t n = outLength - sent > CHUNK_SAMPLES ? CHUNK_SAMPLES : outLength - sent;
        jbyte *bytes = malloc(n * 2 + 1);
        for (size_t i = 0; i < n; i++) {
            bytes[2 * i] = (jbyte) (pcm[sent + i] & 255);
            bytes[2 * i + 1] = (jbyte) ((pcm[sent + i] >> 8) & 255);
        }
        jbyteArray chunk = (*env)->NewByteArray(env, (jsize) (n * 2));
        (*env)->SetByteArrayRegion(env, chunk, 0, (jsize) (n * 2), bytes);
        free(bytes);
        sent += n;
        jint answer = (*env)->CallIntMethod(env, onWrite, onData, chunk, sent >= outLength);
        (*env)->DeleteLocalRef(env, chunk);
        if (answer == 1 || (*env)->ExceptionCheck(env)) {
            break;
        }
    } while (sent < outLength);
    free(pcm);
    return JNI_TRUE;
}
