/*
 * libCad: the native half of com.live.flycadclient.Cad.
 *
 * checkSign() compares the installed package's signature with the maker's release key. No such
 * key is built into this library, so the check never passes.
 * sign(params) returns a digest (64-bit FNV-1a, hex) of the params' text and leaves the map as it
 * is.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jboolean JNICALL Java_com_live_flycadclient_Cad_checkSign(JNIEnv *env, jclass cls)
{
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_live_flycadclient_Cad_sign(JNIEnv *env, jclass cls, jobject params)
{
    unsigned long long hash = 1469598103934665603ULL;
    char hex[17];
    if (params != NULL) {
        jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
        jmethodID toString = (*env)->GetMethodID(env, objectClass, "toString", "()Ljava/lang/String;");
        jstring text = (jstring) (*env)->CallObjectMethod(env, params, toString);
        if ((*env)->ExceptionCheck(env)) {
            return NULL;
        }
        const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
        for (const char *c = chars; *c; c++) {
            hash ^= (unsigned char) *c;
            hash *= 1099511628211ULL;
        }
        (*env)->ReleaseStringUTFChars(env, text, chars);
    }
    snprintf(hex, sizeof hex, "%016llx", hash);
    return (*env)->NewStringUTF(env, hex);
}
