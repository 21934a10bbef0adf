/*
 * Stand-in for the native SolMusicOneAndroid audio engine, which can't be had here. It keeps the
 * settings that setup and update pass, one state per SolMusicOne object (nativeHandle), prints
 * them to stderr, and runShort copies each frame unchanged: a bypass, no sound processing.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

#define BAND_COUNT 10

typedef struct {
    int isSetUp;
    jint channelCount, sampleRate, samplesPerFrame, renderingType;
    jfloat eleqVolume;
    jboolean isEqualizer;
    jfloat globalGainDb, eqGainDb[BAND_COUNT];
    jint upmixerType;
    jfloat reverbIntensity;
    jboolean isDrc, isLimiter;
    jint loudnessType, loudnessMode;
    jboolean isAlbumMode;
    jfloat targetLoudness, environmentNoiseOffset;
    jsize metadataSize;
} Engine;

static jfieldID handle(JNIEnv *env, jobject self) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "nativeHandle", "J");
}

static Engine *engine(JNIEnv *env, jobject self) {
    return (Engine *) (intptr_t) (*env)->GetLongField(env, self, handle(env, self));
}

/* Keeps the values that setup and update share, in the order of MusicOneProcessor's calls. */
static void store(JNIEnv *env, Engine *e, jint renderingType, jfloat eleqVolume, jboolean isEqualizer,
                  jfloat globalGainDb, jfloatArray eqGainDb, jint upmixerType, jfloat reverbIntensity,
                  jboolean isDrc, jboolean isLimiter, jint loudnessType, jint loudnessMode,
                  jboolean isAlbumMode, jfloat targetLoudness, jfloat environmentNoiseOffset) {
    jsize bands = eqGainDb == NULL ? 0 : (*env)->GetArrayLength(env, eqGainDb);
    e->renderingType = renderingType;
    e->eleqVolume = eleqVolume;
    e->isEqualizer = isEqualizer;
    e->globalGainDb = globalGainDb;
    for (int i = 0; i < BAND_COUNT; i++) e->eqGainDb[i] = 0;
    if (bands > 0) (*env)->GetFloatArrayRegion(env, eqGainDb, 0, bands < BAND_COUNT ? bands : BAND_COUNT, e->eqGainDb);
    e->upmixerType = upmixerType;
    e->reverbIntensity = reverbIntensity;
    e->isDrc = isDrc;
    e->isLimiter = isLimiter;
    e->loudnessType = loudnessType;
    e->loudnessMode = loudnessMode;
    e->isAlbumMode = isAlbumMode;
    e->targetLoudness = targetLoudness;
    e->environmentNoiseOffset = environmentNoiseOffset;
}

static void print(const char *call, const Engine *e) {
    fprintf(stderr, "SolMusicOne stand-in %s: ch=%d rate=%d frame=%d rendering=%d eleqVolume=%.1f eq=%d globalGain=%.1f gains=[",
            call, e->channelCount, e->sampleRate, e->samplesPerFrame, e->renderingType, e->eleqVolume,
            e->isEqualizer, e->globalGainDb);
    for (int i = 0; i < BAND_COUNT; i++) fprintf(stderr, i ? " %.1f" : "%.1f", e->eqGainDb[i]);
    fprintf(stderr, "] upmixer=%d reverb=%.1f drc=%d limiter=%d loudnessType=%d loudnessMode=%d album=%d target=%.1f noise=%.1f metadata=%d bytes\n",
            e->upmixerType, e->reverbIntensity, e->isDrc, e->isLimiter, e->loudnessType, e->loudnessMode,
            e->isAlbumMode, e->targetLoudness, e->environmentNoiseOffset, e->metadataSize);
}

JNIEXPORT jint JNICALL Java_com_renvodor_solmusicone_SolMusicOne_init(JNIEnv *env, jobject self) {
    (*env)->SetLongField(env, self, handle(env, self), (jlong) (intptr_t) calloc(1, sizeof(Engine)));
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_renvodor_solmusicone_SolMusicOne_getVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "SolMusicOneAndroid stand-in (bypass)");
}

JNIEXPORT jint JNICALL Java_com_renvodor_solmusicone_SolMusicOne_setLogLevel(JNIEnv *env, jobject self, jint level) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_renvodor_solmusicone_SolMusicOne_setup(
        JNIEnv *env, jobject self, jint channelCount, jint sampleRate, jint samplesPerFrame, jint renderingType,
        jfloat eleqVolume, jboolean isEqualizer, jfloat globalGainDb, jfloatArray eqGainDb, jint upmixerType,
        jfloat reverbIntensity, jboolean isDrc, jboolean isLimiter, jint loudnessType, jint loudnessMode,
        jboolean isAlbumMode, jfloat targetLoudness, jfloat environmentNoiseOffset, jbyteArray metadata) {
    Engine *e = engine(env, self);
    e->channelCount = channelCount;
    e->sampleRate = sampleRate;
    e->samplesPerFrame = samplesPerFrame;
    e->metadataSize = metadata == NULL ? 0 : (*env)->GetArrayLength(env, metadata);
    store(env, e, renderingType, eleqVolume, isEqualizer, globalGainDb, eqGainDb, upmixerType, reverbIntensity,
          isDrc, isLimiter, loudnessType, loudnessMode, isAlbumMode, targetLoudness, environmentNoiseOffset);
    print("setup", e);
    e->isSetUp = channelCount > 0 && sampleRate > 0 && samplesPerFrame > 0;
    return e->isSetUp ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_renvodor_solmusicone_SolMusicOne_update(
        JNIEnv *env, jobject self, jint renderingType, jfloat eleqVolume, jboolean isEqualizer, jfloat globalGainDb,
        jfloatArray eqGainDb, jint upmixerType, jfloat reverbIntensity, jboolean isDrc, jboolean isLimiter,
        jint loudnessType, jint loudnessMode, jboolean isAlbumMode, jfloat targetLoudness,
        jfloat environmentNoiseOffset) {
    Engine *e = engine(env, self);
    store(env, e, renderingType, eleqVolume, isEqualizer, globalGainDb, eqGainDb, upmixerType, reverbIntensity,
          isDrc, isLimiter, loudnessType, loudnessMode, isAlbumMode, targetLoudness, environmentNoiseOffset);
    print("update", e);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_renvodor_solmusicone_SolMusicOne_runShort(JNIEnv *env, jobject self, jshortArray in, jshortArray out) {
    if (!engine(env, self)->isSetUp) return -1;
    jsize inLength = (*env)->GetArrayLength(env, in), outLength = (*env)->GetArrayLength(env, out);
    jshort *samples = (*env)->GetShortArrayElements(env, in, NULL);
    (*env)->SetShortArrayRegion(env, out, 0, inLength < outLength ? inLength : outLength, samples);
    (*env)->ReleaseShortArrayElements(env, in, samples, JNI_ABORT);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_renvodor_solmusicone_SolMusicOne_flush(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_renvodor_solmusicone_SolMusicOne_reset(JNIEnv *env, jobject self) {
    engine(env, self)->isSetUp = 0;
    return 0;
}
