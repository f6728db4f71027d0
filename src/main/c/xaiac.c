/* The native side of XaiAC over JNI: handles the server's messages on the handshake channel. */
#include <jni.h>
#include <string.h>

static jclass checker, network;
static jmethodID modCheck, packCheck, sendHandshake;

/* obj.name(arg), or NULL once obj is NULL or a Java exception is pending. */
static jobject call(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject arg) {
    if (obj == NULL || (*env)->ExceptionCheck(env)) return NULL;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
    return m == NULL ? NULL : (*env)->CallObjectMethod(env, obj, m, arg);
}

JNIEXPORT void JNICALL Java_xai_xaiac_NativeChecker_nativeInit(JNIEnv *env, jclass cls) {
    checker = (*env)->NewGlobalRef(env, cls);
    modCheck = (*env)->GetStaticMethodID(env, cls, "runModCheck", "()Ljava/lang/String;");
    packCheck = (*env)->GetStaticMethodID(env, cls, "runPackCheck", "()Ljava/lang/String;");
}

JNIEXPORT void JNICALL Java_xai_xaiac_NativeChecker_nativeCacheCallbacks(JNIEnv *env, jclass cls) {
    jclass c = (*env)->FindClass(env, "xai/xaiac/NetworkHandler");
    if (c == NULL) return;
    network = (*env)->NewGlobalRef(env, c);
    sendHandshake = (*env)->GetStaticMethodID(env, c, "sendHandshake", "(Ljava/lang/String;)V");
}

/* CHALLENGE: the text of its config; RECHECK: the REPORT, also sent to the server; else "". */
JNIEXPORT jstring JNICALL Java_xai_xaiac_NativeChecker_handlePacket(JNIEnv *env, jclass cls, jstring json) {
    jclass parser = (*env)->FindClass(env, "com/google/gson/JsonParser");
    if (parser == NULL) return NULL;
    jobject msg = (*env)->CallStaticObjectMethod(env, parser, (*env)->GetStaticMethodID(env, parser,
            "parseString", "(Ljava/lang/String;)Lcom/google/gson/JsonElement;"), json);
    jobject type = call(env, call(env, msg, "get", "(Ljava/lang/String;)Lcom/google/gson/JsonElement;",
            (*env)->NewStringUTF(env, "type")), "getAsString", "()Ljava/lang/String;", NULL);
    if (type == NULL) return NULL;
    const char *t = (*env)->GetStringUTFChars(env, type, NULL);
    int challenge = strcmp(t, "CHALLENGE") == 0, recheck = strcmp(t, "RECHECK") == 0;
    (*env)->ReleaseStringUTFChars(env, type, t);

    if (challenge)
        return call(env, call(env, msg, "getAsJsonObject", "(Ljava/lang/String;)Lcom/google/gson/JsonObject;",
                (*env)->NewStringUTF(env, "config")), "toString", "()Ljava/lang/String;", NULL);
    if (!recheck) return (*env)->NewStringUTF(env, "");

    jobject mods = (*env)->CallStaticObjectMethod(env, checker, modCheck);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jobject packs = (*env)->CallStaticObjectMethod(env, checker, packCheck);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jclass object = (*env)->FindClass(env, "com/google/gson/JsonObject");
    jobject report = (*env)->NewObject(env, object, (*env)->GetMethodID(env, object, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, object, "addProperty", "(Ljava/lang/String;Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, report, add, (*env)->NewStringUTF(env, "type"), (*env)->NewStringUTF(env, "REPORT"));
    (*env)->CallVoidMethod(env, report, add, (*env)->NewStringUTF(env, "mods"), mods);
    (*env)->CallVoidMethod(env, report, add, (*env)->NewStringUTF(env, "packs"), packs);
    jobject text = call(env, report, "toString", "()Ljava/lang/String;", NULL);
    if (text == NULL) return NULL;
    (*env)->CallStaticVoidMethod(env, network, sendHandshake, text);
    return text;
}
