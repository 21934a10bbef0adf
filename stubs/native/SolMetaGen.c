/*
 * Stand-in for the native SolMetaGen metadata generator, which can't be had here. support_check
 * only tells whether the file can be read, and generate_sol writes a small text file describing
 * the input (its path and size) in place of real loudness metadata.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jint JNICALL Java_com_renvodor_utils_SolMetaGen_support_1check(JNIEnv *env, jobject self, jstring inputPath) {
    const char *path = (*env)->GetStringUTFChars(env, inputPath, NULL);
    FILE *input = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, inputPath, path);
    if (input == NULL) return 1;
    fclose(input);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_renvodor_utils_SolMetaGen_generate_1sol(JNIEnv *env, jobject self, jstring inputPath,
                                                                       jstring outputPath, jstring loudnessProfile) {
    const char *in = (*env)->GetStringUTFChars(env, inputPath, NULL);
    const char *out = (*env)->GetStringUTFChars(env, outputPath, NULL);
    const char *profile = (*env)->GetStringUTFChars(env, loudnessProfile, NULL);
    int result = 1;
    FILE *input = fopen(in, "rb");
    if (input != NULL && fseek(input, 0, SEEK_END) == 0) {
        long size = ftell(input);
        FILE *output = size < 0 ? NULL : fopen(out, "w");
        if (output != NULL) {
            fprintf(output, "SolMetaGen stand-in\nsource=%s\nbytes=%ld\nprofile=%s\n", in, size, profile);
            result = fclose(output) == 0 ? 0 : 1;
        }
    }
    if (input != NULL) fclose(input);
    (*env)->ReleaseStringUTFChars(env, inputPath, in);
    (*env)->ReleaseStringUTFChars(env, outputPath, out);
    (*env)->ReleaseStringUTFChars(env, loudnessProfile, profile);
    return result;
}
