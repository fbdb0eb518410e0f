/*
 * The engine stand-in: not the game's engine, which is native code that this repository does not
 * hold. It exports every native method that the Java side declares and writes one line per call
 * with its arguments, to stderr and, when ENGINE_LOG names a file, to that file. It keeps the
 * text that the renderer inserts and deletes, and takes no key event.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ACTIVITY(name) JNICALL Java_org_bradero_lib_GF2Activity_##name
#define RENDERER(name) JNICALL Java_org_bradero_lib_GF2Renderer_##name

static char text[1024];

static void say(const char *format, ...) {
    char line[4096];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    fprintf(stderr, "engine: %s\n", line);
    const char *path = getenv("ENGINE_LOG");
    FILE *log = path ? fopen(path, "a") : NULL;
    if (log) {
        fprintf(log, "%s\n", line);
        fclose(log);
    }
}

static void sayString(JNIEnv *env, const char *name, jstring value) {
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    say("%s %s", name, chars ? chars : "null");
    if (chars)
        (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void sayPointers(JNIEnv *env, const char *name, jintArray ids, jfloatArray xs, jfloatArray ys) {
    char line[2048];
    int length = snprintf(line, sizeof line, "%s", name);
    jsize count = (*env)->GetArrayLength(env, ids);
    jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
    jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL);
    jfloat *y = (*env)->GetFloatArrayElements(env, ys, NULL);
    for (jsize i = 0; i < count && length < (int) sizeof line; i++)
        length += snprintf(line + length, sizeof line - length, " %d:%.1f,%.1f", id[i], x[i], y[i]);
    (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
    say("%s", line);
}

JNIEXPORT void ACTIVITY(nativeOnCreate)(JNIEnv *env, jclass c, jobject assets) {
    say("nativeOnCreate %s", assets ? "assets" : "null");
}

JNIEXPORT void ACTIVITY(nativeSetPaths)(JNIEnv *env, jclass c, jstring apkPath) {
    sayString(env, "nativeSetPaths", apkPath);
}

JNIEXPORT void ACTIVITY(nativeInitializeAndroid)(JNIEnv *env, jclass c) {
    say("nativeInitializeAndroid");
}

JNIEXPORT jboolean ACTIVITY(nativeDispatchKeyEvent)(JNIEnv *env, jclass c, jint action, jint keyCode) {
    say("nativeDispatchKeyEvent %d %d", action, keyCode);
    return JNI_FALSE;
}

JNIEXPORT void ACTIVITY(nativeOnCloudLoad)(JNIEnv *env, jclass c, jbyteArray buffer) {
    char hex[2048] = "";
    jsize count = (*env)->GetArrayLength(env, buffer);
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    for (jsize i = 0; i < count && i < (jsize) sizeof hex / 2 - 1; i++)
        sprintf(hex + 2 * i, "%02x", (unsigned char) bytes[i]);
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    say("nativeOnCloudLoad %d %s", count, hex);
}

JNIEXPORT void ACTIVITY(nativeOnGameCenterLoginFailed)(JNIEnv *env, jclass c) {
    say("nativeOnGameCenterLoginFailed");
}

JNIEXPORT void ACTIVITY(nativeOnGameCenterLoginSucceed)(JNIEnv *env, jclass c, jstring playerId) {
    sayString(env, "nativeOnGameCenterLoginSucceed", playerId);
}

JNIEXPORT void RENDERER(nativeInit)(JNIEnv *env, jclass c, jint width, jint height) {
    say("nativeInit %d %d", width, height);
}

JNIEXPORT void RENDERER(nativeOnSurfaceChanged)(JNIEnv *env, jclass c, jint width, jint height) {
    say("nativeOnSurfaceChanged %d %d", width, height);
}

JNIEXPORT void RENDERER(nativeRender)(JNIEnv *env, jclass c) {
    say("nativeRender");
}

JNIEXPORT void RENDERER(nativeTouchesBegin)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) {
    say("nativeTouchesBegin %d:%.1f,%.1f", id, x, y);
}

JNIEXPORT void RENDERER(nativeTouchesEnd)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) {
    say("nativeTouchesEnd %d:%.1f,%.1f", id, x, y);
}

JNIEXPORT void RENDERER(nativeTouchesMove)(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys) {
    sayPointers(env, "nativeTouchesMove", ids, xs, ys);
}

JNIEXPORT void RENDERER(nativeTouchesCancel)(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys) {
    sayPointers(env, "nativeTouchesCancel", ids, xs, ys);
}

JNIEXPORT void RENDERER(nativeKeyDown)(JNIEnv *env, jclass c, jint keyCode) {
    say("nativeKeyDown %d", keyCode);
}

JNIEXPORT void RENDERER(nativeOnPause)(JNIEnv *env, jclass c) {
    say("nativeOnPause");
}

JNIEXPORT void RENDERER(nativeOnResume)(JNIEnv *env, jclass c) {
    say("nativeOnResume");
}

JNIEXPORT void RENDERER(nativeInsertText)(JNIEnv *env, jclass c, jstring value) {
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    strncat(text, chars, sizeof text - strlen(text) - 1);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    sayString(env, "nativeInsertText", value);
}

JNIEXPORT void RENDERER(nativeDeleteBackward)(JNIEnv *env, jclass c) {
    size_t length = strlen(text);
    if (length) {
        do
            --length;
        while (length && (text[length] & 0xC0) == 0x80);
        text[length] = 0;
    }
    say("nativeDeleteBackward");
}

JNIEXPORT jstring RENDERER(nativeGetContentText)(JNIEnv *env, jclass c) {
    say("nativeGetContentText %s", text);
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jint RENDERER(nativeGetMaxTextLength)(JNIEnv *env, jclass c) {
    say("nativeGetMaxTextLength");
    return sizeof text - 1;
}

JNIEXPORT void JNICALL Java_org_bradero_lib_GF2Accelerometer_nativeOnSensorChanged(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z, jlong timestamp) {
    say("nativeOnSensorChanged %.1f %.1f %.1f %lld", x, y, z, (long long) timestamp);
}
