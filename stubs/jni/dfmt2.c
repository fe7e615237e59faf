/* Stand-in for libdfmt2, the native game, which is not rebuilt here: only the native methods of
 * DFMT2Activity that the project calls. Each prints its name and arguments, so a run shows what the
 * game received. nativePerf fills its array from the numbers in the Java system property dfmt2.perf
 * (up to eight: fps, logic, render, buttons and swap ms, draw count, width, height). */
#include <stdlib.h>
#include <string.h>
#include "say.h"

#define F(name) Java_hu_velritor_mobile_DFMT2Activity_##name

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    say(env_of(vm), "dfmt2 loaded");
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL F(nativeSettingsResult)(JNIEnv *env, jclass c, jint action, jfloat opacity,
        jint drag) {
    say(env, "nativeSettingsResult(%d, %g, %d)", action, opacity, drag);
}

JNIEXPORT void JNICALL F(nativeTextBarClosed)(JNIEnv *env, jclass c, jint field, jint counter,
        jint reason) {
    say(env, "nativeTextBarClosed(%d, %d, %d)", field, counter, reason);
}

JNIEXPORT void JNICALL F(nativeTextBarText)(JNIEnv *env, jclass c, jint field, jint serial,
        jint rev, jstring text) {
    const char *t = (*env)->GetStringUTFChars(env, text, NULL);
    say(env, "nativeTextBarText(%d, %d, %d, \"%s\")", field, serial, rev, t);
    (*env)->ReleaseStringUTFChars(env, text, t);
}

JNIEXPORT void JNICALL F(nativeQuickAction)(JNIEnv *env, jclass c, jint id) {
    say(env, "nativeQuickAction(%d)", id);
}

JNIEXPORT void JNICALL F(nativeControlsScale)(JNIEnv *env, jclass c, jfloat scale, jint save) {
    say(env, "nativeControlsScale(%g, %d)", scale, save);
}

JNIEXPORT jint JNICALL F(nativePerf)(JNIEnv *env, jclass c, jfloatArray out) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jstring prop = (*env)->CallStaticObjectMethod(env, sys, (*env)->GetStaticMethodID(env, sys,
            "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"),
            (*env)->NewStringUTF(env, "dfmt2.perf"));
    const char *given = prop ? (*env)->GetStringUTFChars(env, prop, NULL) : NULL;
    const char *p = given;
    jfloat v[8];
    jint n = 0, cap = (*env)->GetArrayLength(env, out);
    char *end;
    while (p && n < 8 && n < cap) {
        float f = strtof(p, &end);
        if (end == p) break;
        v[n++] = f;
        p = end + strspn(end, " ,");
    }
    if (given) (*env)->ReleaseStringUTFChars(env, prop, given);
    (*env)->SetFloatArrayRegion(env, out, 0, n, v);
    say(env, "nativePerf(float[%d]) -> %d", cap, n);
    return n;
}

JNIEXPORT void JNICALL F(nativeSetKeyboardHeight)(JNIEnv *env, jclass c, jint px) {
    say(env, "nativeSetKeyboardHeight(%d)", px);
}

JNIEXPORT void JNICALL F(nativeGfxChanged)(JNIEnv *env, jclass c, jint gfx) {
    say(env, "nativeGfxChanged(%d)", gfx);
}
