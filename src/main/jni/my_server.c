/*
 * my_server: the native library that MyServerJNI loads. It holds no address or key of its own;
 * both come from settings, the Java system properties "my_server.url" and "my_server.key"
 * (null when unset).
 */
#include <jni.h>

static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
}

JNIEXPORT jstring JNICALL Java_cn_garlefen_konka_http_MyServerJNI_getServerKey(JNIEnv *env, jclass cls) {
    return property(env, "my_server.key");
}

JNIEXPORT jstring JNICALL Java_cn_garlefen_konka_http_MyServerJNI_getServerUrl(JNIEnv *env, jclass cls) {
    return property(env, "my_server.url");
}
