/*
 * Stand-in for the native library behind com.torvato.foundation.xiami.XiamiNative (the signed
 * client of the online music catalogue). Built by the pom to libxiami.so. Handles are numbered
 * from 1; httpRequest hands the method and its key/value arrays to the Java catalogue stand-in
 * com.torvato.foundation.xiami.XiamiCatalogue (class cached in JNI_OnLoad, so the loader that
 * loaded this library is used) and writes its answer into result[0].
 */
#include <jni.h>

static jclass g_catalogue;
static jmethodID g_request;
static jlong g_next_handle = 1;
static jlong g_open = 0;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    (void) reserved;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass c = (*env)->FindClass(env, "com/torvato/foundation/xiami/XiamiCatalogue");
    if (c == NULL) return JNI_ERR;
    g_catalogue = (jclass) (*env)->NewGlobalRef(env, c);
    g_request = (*env)->GetStaticMethodID(env, g_catalogue, "request",
            "(Ljava/lang/String;[Ljava/lang/String;[Ljava/lang/String;)Ljava/lang/String;");
    return g_request == NULL ? JNI_ERR : JNI_VERSION_1_6;
}

JNIEXPORT jlong JNICALL Java_com_torvato_foundation_xiami_XiamiNative_createXiami(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    g_open++;
    return g_next_handle++;
}

JNIEXPORT jint JNICALL Java_com_torvato_foundation_xiami_XiamiNative_init(JNIEnv *env, jclass cls, jstring cfg, jstring business) {
    (void) env; (void) cls;
    return (cfg != NULL && business != NULL) ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_torvato_foundation_xiami_XiamiNative_destroyXiami(JNIEnv *env, jclass cls, jlong handle) {
    (void) env; (void) cls;
    if (handle > 0 && handle < g_next_handle && g_open > 0) g_open--;
}

JNIEXPORT jint JNICALL Java_com_torvato_foundation_xiami_XiamiNative_httpRequest(JNIEnv *env, jclass cls, jlong handle,
        jstring method, jobjectArray keys, jobjectArray values, jobjectArray result) {
    (void) cls;
    if (handle <= 0 || handle >= g_next_handle || result == NULL || (*env)->GetArrayLength(env, result) < 1) return -1;
    jstring answer = (jstring) (*env)->CallStaticObjectMethod(env, g_catalogue, g_request, method, keys, values);
    if ((*env)->ExceptionCheck(env)) return -1;
    (*env)->SetObjectArrayElement(env, result, 0, answer);
    return 0;
}
