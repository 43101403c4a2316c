/*
 * Stand-in for the NPU SDK's (SNPE) native runtime, libsnpe (loaded by SNPE.NeuralNetworkBuilder):
 * the natives of com.qualcomm.qti.snpe.internal NativeNetwork, NativeFloatTensor,
 * NativeTF8UserBufferTensor and internal.util.NativeBufferOutputStream. CPU only.
 * A model is the stand-in's model file, text that names the network's tensors:
 *   version <v>
 *   input <tensor> <dims...>
 *   output <layer> <tensor> <dims...>
 * The runtime recognises nothing: a forward pass gives an empty frame's outputs (no output
 * tensors) unless the run supplies them in the JSON file named by the system property
 * "snpe.outputs" (read at each pass): {"<model file name>": {"<output tensor>": [floats...]}}.
 * A supplied tensor of a selected output layer comes back in its declared shape, zero past the
 * given floats. User-buffer passes write nothing and report no outputs.
 * Bundles (JniInputBundle / JniOutputBundle), native byte order: int and float 4 bytes, long 8,
 * boolean 1, string = int byte count + UTF-8 bytes, list = int count + items.
 */
#include "stand_in.h"
#include <stdint.h>
#include <string.h>

#define NET(name) Java_com_qualcomm_qti_snpe_internal_NativeNetwork_##name
#define MAX_TENSORS 8
#define MAX_DIMS 8
#define MAX_NAME 128
#define SEP " \t\r"

typedef struct {
    char layer[MAX_NAME];
    char name[MAX_NAME];
    int rank;
    int dims[MAX_DIMS];
    int selected;
} tensor_t;

typedef struct {
    char file[MAX_NAME];
    char version[MAX_NAME];
    int n_inputs, n_outputs;
    tensor_t inputs[MAX_TENSORS], outputs[MAX_TENSORS];
} network_t;

typedef struct {
    int rank;
    int dims[MAX_DIMS];
} float_tensor_t;

static void fail(JNIEnv *env, const char *message) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), message);
}

static int size_of(const int *dims, int rank) {
    int size = 1;
    for (int i = 0; i < rank; i++) {
        size *= dims[i];
    }
    return size;
}

/* ---- reading a JniInputBundle ---- */

typedef struct {
    const char *p, *end;
} reader_t;

static int reader_open(JNIEnv *env, reader_t *r, jobject buffer, jint size) {
    r->p = buffer == NULL ? NULL : (*env)->GetDirectBufferAddress(env, buffer);
    r->end = r->p + size;
    return r->p != NULL;
}

static void get(reader_t *r, void *value, int n) {
    memset(value, 0, n);
    if (r->p + n <= r->end) {
        memcpy(value, r->p, n);
    }
    r->p += n;
}

static int get_int(reader_t *r) {
    int value;
    get(r, &value, 4);
    return value;
}

static void get_string(reader_t *r, char *out) {
    int n = get_int(r);
    int kept = n < 0 ? 0 : (n < MAX_NAME ? n : MAX_NAME - 1);
    out[0] = 0;
    if (r->p + kept <= r->end) {
        memcpy(out, r->p, kept);
        out[kept] = 0;
    }
    r->p += n;
}

/* ---- writing a JniOutputBundle ---- */

typedef struct {
    char *data;
    int len, cap;
} writer_t;

static void put(writer_t *w, const void *value, int n) {
    if (n == 0) {
        return;
    }
    if (w->len + n > w->cap) {
        w->cap = (w->len + n) * 2;
        w->data = realloc(w->data, w->cap);
    }
    memcpy(w->data + w->len, value, n);
    w->len += n;
}

static void put_int(writer_t *w, int value) {
    put(w, &value, 4);
}

static void put_ints(writer_t *w, const int *values, int n) {
    put_int(w, n);
    put(w, values, 4 * n);
}

static void put_string(writer_t *w, const char *s) {
    put_int(w, strlen(s));
    put(w, s, strlen(s));
}

static jobject bundle(JNIEnv *env, writer_t *w) {
    jbyteArray bytes = (*env)->NewByteArray(env, w->len);
    (*env)->SetByteArrayRegion(env, bytes, 0, w->len, (jbyte *) w->data);
    free(w->data);
    jclass cls = (*env)->FindClass(env, "com/qualcomm/qti/snpe/internal/util/JniOutputBundle");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "([B)V"), bytes);
}

/* ---- the model ---- */

static int get_dims(char **save, int *dims) {
    int rank = 0;
    char *t;
    while (rank < MAX_DIMS && (t = strtok_r(NULL, SEP, save)) != NULL) {
        dims[rank++] = atoi(t);
    }
    return rank;
}

static void copy_token(char *out, char **save) {
    char *t = strtok_r(NULL, SEP, save);
    snprintf(out, MAX_NAME, "%s", t == NULL ? "" : t);
}

/* Reads the model text; 0 when it names no input. */
static int parse_model(char *text, network_t *net) {
    char *lines, *save;
    for (char *line = strtok_r(text, "\n", &lines); line != NULL; line = strtok_r(NULL, "\n", &lines)) {
        char *key = strtok_r(line, SEP, &save);
        if (key == NULL) {
            continue;
        }
        if (strcmp(key, "version") == 0) {
            copy_token(net->version, &save);
        } else if (strcmp(key, "input") == 0 && net->n_inputs < MAX_TENSORS) {
            tensor_t *t = &net->inputs[net->n_inputs++];
            copy_token(t->name, &save);
            t->rank = get_dims(&save, t->dims);
        } else if (strcmp(key, "output") == 0 && net->n_outputs < MAX_TENSORS) {
            tensor_t *t = &net->outputs[net->n_outputs++];
            copy_token(t->layer, &save);
            copy_token(t->name, &save);
            t->rank = get_dims(&save, t->dims);
        }
    }
    return net->n_inputs > 0;
}

/* The init bundle: runtime, profile, priority ordinals, then the selected output layers. */
static jlong init_network(JNIEnv *env, char *text, const char *file, jobject buffer, jint size) {
    reader_t r;
    if (!reader_open(env, &r, buffer, size)) {
        fail(env, "Unable to access network initialization bundle!");
        return 0;
    }
    if (get_int(&r) != 0) {
        fail(env, "Runtime ordinal error");
        return 0;
    }
    network_t *net = calloc(1, sizeof(network_t));
    snprintf(net->file, MAX_NAME, "%s", file);
    if (text == NULL || !parse_model(text, net)) {
        free(net);
        fail(env, "Unable to read model file path!");
        return 0;
    }
    get_int(&r);
    get_int(&r);
    int n_layers = get_int(&r);
    for (int i = 0; i < net->n_outputs; i++) {
        net->outputs[i].selected = n_layers == 0;
    }
    for (int i = 0; i < n_layers; i++) {
        char layer[MAX_NAME];
        get_string(&r, layer);
        for (int j = 0; j < net->n_outputs; j++) {
            if (strcmp(layer, net->outputs[j].layer) == 0) {
                net->outputs[j].selected = 1;
            }
        }
    }
    return (jlong) (intptr_t) net;
}

static char *read_text(const char *path) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        return NULL;
    }
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    rewind(f);
    char *text = malloc(size + 1);
    text[fread(text, 1, size, f)] = 0;
    fclose(f);
    return text;
}

/* ---- the outputs the run supplies ---- */

static const char *skip_space(const char *p) {
    while (*p == ' ' || *p == '\n' || *p == '\r' || *p == '\t') {
        p++;
    }
    return p;
}

/* A JSON string followed by ':' (an object key); NULL when malformed. */
static const char *json_key(const char *p, char *out) {
    int n = 0;
    p = skip_space(p);
    if (*p++ != '"') {
        return NULL;
    }
    while (*p != 0 && *p != '"') {
        if (*p == '\\' && p[1] != 0) {
            p++;
        }
        if (n < MAX_NAME - 1) {
            out[n++] = *p;
        }
        p++;
    }
    out[n] = 0;
    p = skip_space(*p == '"' ? p + 1 : p);
    return *p == ':' ? p + 1 : NULL;
}

/* Past the ',' after an item, if any. */
static const char *json_comma(const char *p) {
    p = skip_space(p);
    return skip_space(*p == ',' ? p + 1 : p);
}

/* A JSON array of numbers; keeps the first max of them in out (may be NULL). */
static const char *json_floats(const char *p, float *out, int max) {
    int n = 0;
    p = skip_space(p);
    if (*p != '[') {
        return NULL;
    }
    p = skip_space(p + 1);
    while (*p != ']') {
        char *end;
        float value = strtof(p, &end);
        if (end == p) {
            return NULL;
        }
        if (n < max) {
            out[n] = value;
        }
        n++;
        p = skip_space(end);
        if (*p == ',') {
            p = skip_space(p + 1);
        }
    }
    return p + 1;
}

/*
 * One model's entry {"<tensor>": [floats], ...}: the declared, selected outputs go into values
 * (net NULL: skipped). Returns what follows its '}', NULL when malformed.
 */
static const char *json_model(const char *p, network_t *net, float **values) {
    char name[MAX_NAME];
    p = skip_space(p);
    if (*p++ != '{') {
        return NULL;
    }
    p = skip_space(p);
    while (*p != '}') {
        if ((p = json_key(p, name)) == NULL) {
            return NULL;
        }
        float *out = NULL;
        int max = 0;
        for (int i = 0; net != NULL && i < net->n_outputs; i++) {
            tensor_t *t = &net->outputs[i];
            if (t->selected && strcmp(name, t->name) == 0 && values[i] == NULL) {
                max = size_of(t->dims, t->rank);
                out = values[i] = calloc(max, sizeof(float));
            }
        }
        if ((p = json_floats(p, out, max)) == NULL) {
            return NULL;
        }
        p = json_comma(p);
    }
    return p + 1;
}

static void supplied_outputs(JNIEnv *env, network_t *net, float **values) {
    jstring answer = stand_in_answer(env, "snpe.outputs", "{}");
    const char *text = (*env)->GetStringUTFChars(env, answer, NULL);
    const char *p = skip_space(text);
    char model[MAX_NAME];
    if (*p == '{') {
        p = skip_space(p + 1);
        while (p != NULL && *p != '}' && (p = json_key(p, model)) != NULL) {
            p = json_model(p, strcmp(model, net->file) == 0 ? net : NULL, values);
            if (p != NULL) {
                p = json_comma(p);
            }
        }
    }
    (*env)->ReleaseStringUTFChars(env, answer, text);
}

/* ---- NativeNetwork ---- */

JNIEXPORT jboolean JNICALL NET(nativeIsRuntimeAvailable)(JNIEnv *env, jclass cls, jint runtime,
        jint checkOption) {
    return runtime == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL NET(nativeInitFromBuffer)(JNIEnv *env, jobject thiz, jlong address,
        jobject initBundle, jint bundleSize) {
    if (address == 0) {
        fail(env, "Unable to access model NativeBufferOutputStream!");
        return 0;
    }
    char *text = strdup((const char *) (intptr_t) address);
    jlong handle = init_network(env, text, "", initBundle, bundleSize);
    free(text);
    return handle;
}

JNIEXPORT jlong JNICALL NET(nativeInitFromFile)(JNIEnv *env, jobject thiz, jstring modelPath,
        jobject initBundle, jint bundleSize) {
    const char *path = (*env)->GetStringUTFChars(env, modelPath, NULL);
    const char *slash = strrchr(path, '/');
    char *text = read_text(path);
    jlong handle = init_network(env, text, slash == NULL ? path : slash + 1, initBundle, bundleSize);
    free(text);
    (*env)->ReleaseStringUTFChars(env, modelPath, path);
    return handle;
}

/* Tensor map entries: name, dims, alignments, element size, encoding (FLOAT). */
static void put_tensors(writer_t *w, const tensor_t *tensors, int n) {
    int ones[MAX_DIMS] = {1, 1, 1, 1, 1, 1, 1, 1};
    put_int(w, n);
    for (int i = 0; i < n; i++) {
        put_string(w, tensors[i].name);
        put_ints(w, tensors[i].dims, tensors[i].rank);
        put_ints(w, ones, tensors[i].rank);
        put_int(w, 4);
        put_int(w, 1);
    }
}

/* Version, output layers, input tensors, output tensors. */
JNIEXPORT jobject JNICALL NET(nativeGetModelMetadata)(JNIEnv *env, jobject thiz, jlong handle) {
    network_t *net = (network_t *) (intptr_t) handle;
    writer_t w = {0};
    if (net == NULL) {
        fail(env, "Unable to access network object!");
        return NULL;
    }
    put_string(&w, net->version);
    put_int(&w, net->n_outputs);
    for (int i = 0; i < net->n_outputs; i++) {
        put_string(&w, net->outputs[i].layer);
    }
    put_tensors(&w, net->inputs, net->n_inputs);
    put_tensors(&w, net->outputs, net->n_outputs);
    return bundle(env, &w);
}

/*
 * The input bundle: count, then per tensor its native handle, name and data size in bytes; the
 * data buffers come in the same order. The answer: count, then per output its name, dims, floats.
 */
JNIEXPORT jobject JNICALL NET(nativeForward)(JNIEnv *env, jobject thiz, jlong handle,
        jobject inputBundle, jint bundleSize, jobjectArray inputTensors) {
    network_t *net = (network_t *) (intptr_t) handle;
    reader_t r;
    if (net == NULL) {
        fail(env, "Unable to access network object!");
        return NULL;
    }
    if (!reader_open(env, &r, inputBundle, bundleSize)) {
        fail(env, "Unable to access network initialization bundle!");
        return NULL;
    }
    int n = get_int(&r);
    for (int i = 0; i < n; i++) {
        long long tensor;
        char name[MAX_NAME];
        get(&r, &tensor, 8);
        get_string(&r, name);
        int bytes = get_int(&r);
        jobject data = (*env)->GetObjectArrayElement(env, inputTensors, i);
        float_tensor_t *t = (float_tensor_t *) (intptr_t) tensor;
        if (t == NULL || data == NULL || (*env)->GetDirectBufferAddress(env, data) == NULL
                || (*env)->GetDirectBufferCapacity(env, data) != bytes
                || size_of(t->dims, t->rank) * 4 != bytes) {
            fail(env, "Unable to access input tensor ByteBuffer!");
            return NULL;
        }
    }
    float *values[MAX_TENSORS] = {0};
    supplied_outputs(env, net, values);
    writer_t w = {0};
    int count = 0;
    for (int i = 0; i < net->n_outputs; i++) {
        count += values[i] != NULL;
    }
    put_int(&w, count);
    for (int i = 0; i < net->n_outputs; i++) {
        if (values[i] != NULL) {
            tensor_t *t = &net->outputs[i];
            int size = size_of(t->dims, t->rank);
            put_string(&w, t->name);
            put_ints(&w, t->dims, t->rank);
            put_int(&w, size);
            put(&w, values[i], 4 * size);
            free(values[i]);
        }
    }
    return bundle(env, &w);
}

JNIEXPORT jobject JNICALL NET(nativeUserBufferForward)(JNIEnv *env, jobject thiz, jlong handle,
        jobject inputBundle, jint bundleSize) {
    writer_t w = {0};
    put_int(&w, 0);
    return bundle(env, &w);
}

JNIEXPORT void JNICALL NET(nativeRelease)(JNIEnv *env, jobject thiz, jlong handle) {
    free((network_t *) (intptr_t) handle);
}

/* ---- tensors and buffers ---- */

/* The bundle: rank, then the dims. */
JNIEXPORT jlong JNICALL Java_com_qualcomm_qti_snpe_internal_NativeFloatTensor_nativeInit(
        JNIEnv *env, jobject thiz, jobject shapeBundle, jint bundleSize) {
    reader_t r;
    if (!reader_open(env, &r, shapeBundle, bundleSize)) {
        fail(env, "Unable to access tensor initialization bundle!");
        return 0;
    }
    int rank = get_int(&r);
    if (rank < 1 || rank > MAX_DIMS) {
        return -1;
    }
    float_tensor_t *t = calloc(1, sizeof(float_tensor_t));
    t->rank = rank;
    for (int i = 0; i < rank; i++) {
        t->dims[i] = get_int(&r);
    }
    return (jlong) (intptr_t) t;
}

JNIEXPORT void JNICALL Java_com_qualcomm_qti_snpe_internal_NativeFloatTensor_nativeRelease(
        JNIEnv *env, jobject thiz, jlong handle) {
    free((float_tensor_t *) (intptr_t) handle);
}

JNIEXPORT jlong JNICALL Java_com_qualcomm_qti_snpe_internal_NativeTF8UserBufferTensor_nativeGetAddress(
        JNIEnv *env, jclass cls, jobject buffer) {
    return (jlong) (intptr_t) (*env)->GetDirectBufferAddress(env, buffer);
}

JNIEXPORT jlong JNICALL Java_com_qualcomm_qti_snpe_internal_util_NativeBufferOutputStream_nativeGetAddress(
        JNIEnv *env, jclass cls, jobject buffer) {
    return (jlong) (intptr_t) (*env)->GetDirectBufferAddress(env, buffer);
}
