/* Stand-in for libcocos2dcpp, the game's native C++ side, which is not part of this project:
 * it only logs each reply that Game sends to native code, as "<code> <param>", under the tag cocos2dcpp. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT void JNICALL Java_callador_danhbai_choibaidoithuong_Game_nativeCallIn(JNIEnv *env, jobject game, jint code, jstring param) {
    const char *text = param ? (*env)->GetStringUTFChars(env, param, NULL) : "null";
    size_t size = strlen(text) + 16;
    char *line = malloc(size);
    snprintf(line, size, "%d %s", (int) code, text);
    if (param) (*env)->ReleaseStringUTFChars(env, param, text);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, line));
    free(line);
}
