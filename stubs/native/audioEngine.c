/*
 * A stand-in for the native audio engine library "audioEngine" (libaudioEngine.so), written from
 * its callers (com.belvelio.audiotool.AudioEngine and the code that calls it). It has no sound:
 * it keeps what it is told and answers from that state. getDebugInfo gives the whole state as
 * "key=value" lines, arrays as comma-separated numbers. getWechatSecrets writes no values of its
 * own: it passes on the JVM system properties named like the keys the app reads.
 * Built by tools/build-native.sh.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_KEYED 256

typedef struct {
    jshort *values;
    jsize length;
} ShortArray;

typedef struct {
    jshort key;
    jshort value;
} KeyedShort;

typedef struct {
    KeyedShort entries[MAX_KEYED];
    int count;
    jshort lastKey;
    jshort lastValue;
    int told;
} KeyedTable;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Numbers not told yet read -1, on/off flags not told yet read 0, arrays not told yet are empty. */
static int created = 0;
static ShortArray initParams, profile, playerParams, micMapping, micGains;
static int micCount = -1;
static int api = -1;
static KeyedTable boostVol, fineTune;
static int effectOn = 0;
static int nrOn = 0;
static int nrLevel = -1;
static int extraComfort = 0;
static int mode = -1;
static int hwVol = -1;
static int micType = -1;
static int recordingDeviceId = -1;
static int windNr = 0;

/* Keys ConstantUtil reads from the returned map. */
static const char *const SECRET_KEYS[] = {
    "APP_ID", "PARTNER_ID", "PACKAGE_VALUE", "PARTNER_KEY", "WEI_XIN_NOTIFY_URL", "UNIFIED_ORDER_URL"
};

/* Copies the first length entries of a Java short[] into dest; false for a null array or a
 * length the array does not hold. */
static jboolean keepArray(JNIEnv *env, jshortArray array, jsize length, ShortArray *dest) {
    if (array == NULL || length < 0 || length > (*env)->GetArrayLength(env, array)) {
        return JNI_FALSE;
    }
    jshort *values = malloc(sizeof(jshort) * (length > 0 ? length : 1));
    if (values == NULL) {
        return JNI_FALSE;
    }
    (*env)->GetShortArrayRegion(env, array, 0, length, values);
    free(dest->values);
    dest->values = values;
    dest->length = length;
    return JNI_TRUE;
}

static jboolean keepWholeArray(JNIEnv *env, jshortArray array, ShortArray *dest) {
    if (array == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&lock);
    jboolean kept = keepArray(env, array, (*env)->GetArrayLength(env, array), dest);
    pthread_mutex_unlock(&lock);
    return kept;
}

/* Sets key to value, entries kept in key order; false once MAX_KEYED different keys are held. */
static jboolean keepKeyed(KeyedTable *table, jshort key, jshort value) {
    int i = 0;
    while (i < table->count && table->entries[i].key < key) {
        i++;
    }
    if (i == table->count || table->entries[i].key != key) {
        if (table->count == MAX_KEYED) {
            return JNI_FALSE;
        }
        memmove(&table->entries[i + 1], &table->entries[i], sizeof(KeyedShort) * (table->count - i));
        table->entries[i].key = key;
        table->count++;
    }
    table->entries[i].value = value;
    table->lastKey = key;
    table->lastValue = value;
    table->told = 1;
    return JNI_TRUE;
}

/* Growing text buffer for getDebugInfo. */
typedef struct {
    char *text;
    size_t length;
    size_t capacity;
} Text;

static void append(Text *t, const char *format, ...) {
    va_list args;
    va_start(args, format);
    int needed = vsnprintf(NULL, 0, format, args);
    va_end(args);
    if (needed < 0 || t->text == NULL) {
        return;
    }
    if (t->length + needed + 1 > t->capacity) {
        size_t capacity = (t->length + needed + 1) * 2;
        char *grown = realloc(t->text, capacity);
        if (grown == NULL) {
            return;
        }
        t->text = grown;
        t->capacity = capacity;
    }
    va_start(args, format);
    vsnprintf(t->text + t->length, t->capacity - t->length, format, args);
    va_end(args);
    t->length += needed;
}

static void appendArray(Text *t, const char *key, const ShortArray *array) {
    append(t, "%s=", key);
    for (jsize i = 0; i < array->length; i++) {
        append(t, i == 0 ? "%d" : ",%d", array->values[i]);
    }
    append(t, "\n");
}

static void appendKeyed(Text *t, const char *key, const KeyedTable *table) {
    if (table->told) {
        append(t, "%sLast=%d,%d\n", key, table->lastKey, table->lastValue);
    } else {
        append(t, "%sLast=\n", key);
    }
    for (int i = 0; i < table->count; i++) {
        append(t, "%s.%d=%d\n", key, table->entries[i].key, table->entries[i].value);
    }
}

JNIEXPORT jboolean JNICALL Java_com_belvelio_audiotool_AudioEngine_createAudioEngine(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    created = 1;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_belvelio_audiotool_AudioEngine_setMicInfoTable(
        JNIEnv *env, jclass cls, jshortArray mapping, jshortArray gains, jshort length) {
    if (mapping == NULL || gains == NULL || length < 0
            || length > (*env)->GetArrayLength(env, mapping) || length > (*env)->GetArrayLength(env, gains)) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&lock);
    jboolean kept = keepArray(env, mapping, length, &micMapping) && keepArray(env, gains, length, &micGains);
    if (kept) {
        micCount = length;
    }
    pthread_mutex_unlock(&lock);
    return kept;
}

JNIEXPORT jboolean JNICALL Java_com_belvelio_audiotool_AudioEngine_setAPI(JNIEnv *env, jclass cls, jint value) {
    pthread_mutex_lock(&lock);
    api = value;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_belvelio_audiotool_AudioEngine_setBoostVol(
        JNIEnv *env, jclass cls, jshort appType, jshort level) {
    pthread_mutex_lock(&lock);
    jboolean kept = keepKeyed(&boostVol, appType, level);
    pthread_mutex_unlock(&lock);
    return kept;
}

JNIEXPORT jboolean JNICALL Java_com_belvelio_audiotool_AudioEngine_setEffectOn(JNIEnv *env, jclass cls, jboolean onMode) {
    pthread_mutex_lock(&lock);
    effectOn = onMode ? 1 : 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_belvelio_audiotool_AudioEngine_setNR(
        JNIEnv *env, jclass cls, jboolean onMode, jshort level) {
    pthread_mutex_lock(&lock);
    nrOn = onMode ? 1 : 0;
    nrLevel = level;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_belvelio_audiotool_AudioEngine_setExtraComfort(JNIEnv *env, jclass cls, jboolean onMode) {
    pthread_mutex_lock(&lock);
    extraComfort = onMode ? 1 : 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_belvelio_audiotool_AudioEngine_setFineTuneLevel(
        JNIEnv *env, jclass cls, jshort appType, jshort fineTuneLevel) {
    pthread_mutex_lock(&lock);
    jboolean kept = keepKeyed(&fineTune, appType, fineTuneLevel);
    pthread_mutex_unlock(&lock);
    return kept;
}

JNIEXPORT jboolean JNICALL Java_com_belvelio_audiotool_AudioEngine_setCurrentAppMode(JNIEnv *env, jclass cls, jshort appType) {
    pthread_mutex_lock(&lock);
    mode = appType;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_belvelio_audiotool_AudioEngine_setHwVolStatus(JNIEnv *env, jclass cls, jshort value) {
    pthread_mutex_lock(&lock);
    hwVol = value;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_belvelio_audiotool_AudioEngine_AudioEngineInitState(
        JNIEnv *env, jclass cls, jshortArray parameters) {
    return keepWholeArray(env, parameters, &initParams);
}

JNIEXPORT jboolean JNICALL Java_com_belvelio_audiotool_AudioEngine_ApplyProfile(JNIEnv *env, jclass cls, jshortArray params) {
    return keepWholeArray(env, params, &profile);
}

JNIEXPORT jboolean JNICALL Java_com_belvelio_audiotool_AudioEngine_setPlayerEngineParameters(
        JNIEnv *env, jclass cls, jshortArray vparams) {
    return keepWholeArray(env, vparams, &playerParams);
}

JNIEXPORT jboolean JNICALL Java_com_belvelio_audiotool_AudioEngine_setMicType(JNIEnv *env, jclass cls, jshort type) {
    pthread_mutex_lock(&lock);
    micType = type;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

/* Oboe recommends AAudio from Android 8.1 (API 27) on; the app asks only on API 28 and later
 * (MainApp), so the stand-in answers true. */
JNIEXPORT jboolean JNICALL Java_com_belvelio_audiotool_AudioEngine_isAAudioRecommended(JNIEnv *env, jclass cls) {
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_belvelio_audiotool_AudioEngine_getRecordingDeviceId(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int id = recordingDeviceId;
    pthread_mutex_unlock(&lock);
    return id;
}

JNIEXPORT void JNICALL Java_com_belvelio_audiotool_AudioEngine_setRecordingDeviceId(JNIEnv *env, jclass cls, jint deviceId) {
    pthread_mutex_lock(&lock);
    recordingDeviceId = deviceId;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_belvelio_audiotool_AudioEngine_setWindNR(JNIEnv *env, jclass cls, jboolean onMode) {
    pthread_mutex_lock(&lock);
    windNr = onMode ? 1 : 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_belvelio_audiotool_AudioEngine_getAppVersionNum(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "audioEngine stand-in 1.0");
}

JNIEXPORT jstring JNICALL Java_com_belvelio_audiotool_AudioEngine_getAppBuildNum(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "audioEngine stand-in build 1");
}

JNIEXPORT jstring JNICALL Java_com_belvelio_audiotool_AudioEngine_getDebugInfo(JNIEnv *env, jclass cls) {
    Text t = { malloc(1024), 0, 1024 };
    if (t.text == NULL) {
        return NULL;
    }
    t.text[0] = '\0';
    pthread_mutex_lock(&lock);
    append(&t, "engine=%s\n", "audioEngine stand-in (no sound)");
    append(&t, "created=%d\n", created);
    append(&t, "api=%d\n", api);
    append(&t, "mode=%d\n", mode);
    append(&t, "effectOn=%d\n", effectOn);
    append(&t, "nr=%d,%d\n", nrOn, nrLevel);
    append(&t, "extraComfort=%d\n", extraComfort);
    append(&t, "windNr=%d\n", windNr);
    append(&t, "hwVol=%d\n", hwVol);
    append(&t, "micType=%d\n", micType);
    append(&t, "micCount=%d\n", micCount);
    appendArray(&t, "micMapping", &micMapping);
    appendArray(&t, "micGains", &micGains);
    append(&t, "recordingDeviceId=%d\n", recordingDeviceId);
    appendKeyed(&t, "boostVol", &boostVol);
    appendKeyed(&t, "fineTune", &fineTune);
    appendArray(&t, "initParams", &initParams);
    appendArray(&t, "playerParams", &playerParams);
    appendArray(&t, "profile", &profile);
    pthread_mutex_unlock(&lock);
    jstring info = (*env)->NewStringUTF(env, t.text);
    free(t.text);
    return info;
}

JNIEXPORT jobject JNICALL Java_com_belvelio_audiotool_AudioEngine_getWechatSecrets(JNIEnv *env, jclass cls) {
    jclass mapClass = (*env)->FindClass(env, "java/util/HashMap");
    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    if (mapClass == NULL || systemClass == NULL) {
        return NULL;
    }
    jmethodID newMap = (*env)->GetMethodID(env, mapClass, "<init>", "()V");
    jmethodID put = (*env)->GetMethodID(env, mapClass, "put",
            "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, systemClass, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    if (newMap == NULL || put == NULL || getProperty == NULL) {
        return NULL;
    }
    jobject map = (*env)->NewObject(env, mapClass, newMap);
    if (map == NULL) {
        return NULL;
    }
    for (size_t i = 0; i < sizeof(SECRET_KEYS) / sizeof(SECRET_KEYS[0]); i++) {
        jstring key = (*env)->NewStringUTF(env, SECRET_KEYS[i]);
        if (key == NULL) {
            return NULL;
        }
        jobject value = (*env)->CallStaticObjectMethod(env, systemClass, getProperty, key);
        if ((*env)->ExceptionCheck(env)) {
            return NULL;
        }
        if (value != NULL) {
            jobject previous = (*env)->CallObjectMethod(env, map, put, key, value);
            if ((*env)->ExceptionCheck(env)) {
                return NULL;
            }
            (*env)->DeleteLocalRef(env, previous);
            (*env)->DeleteLocalRef(env, value);
        }
        (*env)->DeleteLocalRef(env, key);
    }
    return map;
}
