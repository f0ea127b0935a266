/*
 * JNI library "baseLibs" for com.lorvadex.girlfriendphotoeditor.base.BaseLibrary.
 * The content addresses and the search key are a build setting: the build passes them as
 * string macros (-DGIRLS_URL="http://..." etc.); the defaults point at the local stand-in
 * server (stubs/standin/ContentServer.java).
 */
#include <jni.h>

#ifndef GIRLS_URL
#define GIRLS_URL "http://localhost:18089/"
#endif
#ifndef STICKER_URL
#define STICKER_URL "http://localhost:18089/"
#endif
#ifndef SKIP_URL
#define SKIP_URL "http://localhost:18089/"
#endif
#ifndef PIXABAY_URL
#define PIXABAY_URL "http://localhost:18089/"
#endif
#ifndef PIXABAY_KEY
#define PIXABAY_KEY "standin-key"
#endif

JNIEXPORT jstring JNICALL
Java_com_lorvadex_girlfriendphotoeditor_base_BaseLibrary_GirlsURL(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, GIRLS_URL);
}

JNIEXPORT jstring JNICALL
Java_com_lorvadex_girlfriendphotoeditor_base_BaseLibrary_StickerURL(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, STICKER_URL);
}

JNIEXPORT jstring JNICALL
Java_com_lorvadex_girlfriendphotoeditor_base_BaseLibrary_SkipAPI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, SKIP_URL);
}

JNIEXPORT jstring JNICALL
Java_com_lorvadex_girlfriendphotoeditor_base_BaseLibrary_PixabayAPI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, PIXABAY_URL);
}

JNIEXPORT jstring JNICALL
Java_com_lorvadex_girlfriendphotoeditor_base_BaseLibrary_PixabayAPIKEY(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, PIXABAY_KEY);
}
