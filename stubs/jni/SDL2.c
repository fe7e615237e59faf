/* Stand-in for libSDL2, SDL2's native library: only the calls that the project makes into it
 * (SDLActivity.onNativeKeyDown / onNativeKeyUp). Each prints the key press that SDL would get. */
#include "say.h"

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    say(env_of(vm), "SDL2 loaded");
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_org_libsdl_app_SDLActivity_onNativeKeyDown(JNIEnv *env, jclass c,
        jint keycode) {
    say(env, "onNativeKeyDown(%d)", keycode);
}

JNIEXPORT void JNICALL Java_org_libsdl_app_SDLActivity_onNativeKeyUp(JNIEnv *env, jclass c,
        jint keycode) {
    say(env, "onNativeKeyUp(%d)", keycode);
}
