/* Stand-in for the device's native library "funcrypt" (libfuncrypt.so) behind tv.fun.common.crypt.Funcrypt. */
#include <jni.h>

/*
 * Scheme: every byte is XORed with the key below, repeated (byte i with KEY[i % 16]).
 * encrypt and decrypt are the same operation; the rootChecker and target arguments are ignored.
 */
static const char KEY[] = "FunTvMasterStub!";
#define KEY_LEN 16

static jbyteArray xorBytes(JNIEnv *env, jbyteArray in) {
    if (in == NULL) return NULL;
    jsize n = (*env)->GetArrayLength(env, in);
    jbyteArray out = (*env)->NewByteArray(env, n);
    if (out == NULL) return NULL;
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    if (src == NULL) return NULL;
    jbyte *dst = (*env)->GetByteArrayElements(env, out, NULL);
    if (dst != NULL) {
        jsize i;
        for (i = 0; i < n; i++) dst[i] = (jbyte) (src[i] ^ KEY[i % KEY_LEN]);
        (*env)->ReleaseByteArrayElements(env, out, dst, 0);
    }
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    if (dst == NULL) return NULL;
    return out;
}

JNIEXPORT void JNICALL Java_tv_fun_common_crypt_Funcrypt_init(JNIEnv *env, jclass cls, jobject context) {
}

JNIEXPORT void JNICALL Java_tv_fun_common_crypt_Funcrypt_exit(JNIEnv *env, jclass cls) {
}

JNIEXPORT jbyteArray JNICALL Java_tv_fun_common_crypt_Funcrypt_encrypt(JNIEnv *env, jclass cls,
        jbyteArray plain, jlong rootChecker, jint target) {
    return xorBytes(env, plain);
}

JNIEXPORT jbyteArray JNICALL Java_tv_fun_common_crypt_Funcrypt_decrypt(JNIEnv *env, jclass cls,
        jbyteArray cipher, jlong rootChecker, jint target) {
    return xorBytes(env, cipher);
}

/* true when some element of the list equals pkgName (String.equals) */
JNIEXPORT jboolean JNICALL Java_tv_fun_common_crypt_Funcrypt_containsTarget(JNIEnv *env, jclass cls,
        jstring pkgName, jobject list, jlong rootChecker, jint target) {
    if (pkgName == NULL || list == NULL) return JNI_FALSE;
    jclass listClass = (*env)->FindClass(env, "java/util/List");
    jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
    if (listClass == NULL || objectClass == NULL) return JNI_FALSE;
    jmethodID size = (*env)->GetMethodID(env, listClass, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
    jmethodID equals = (*env)->GetMethodID(env, objectClass, "equals", "(Ljava/lang/Object;)Z");
    if (size == NULL || get == NULL || equals == NULL) return JNI_FALSE;
    jint n = (*env)->CallIntMethod(env, list, size);
    jint i;
    for (i = 0; i < n && !(*env)->ExceptionCheck(env); i++) {
        jobject item = (*env)->CallObjectMethod(env, list, get, i);
        if ((*env)->ExceptionCheck(env)) break;
        jboolean same = item != NULL && (*env)->CallBooleanMethod(env, pkgName, equals, item);
        if (item != NULL) (*env)->DeleteLocalRef(env, item);
        if (same && !(*env)->ExceptionCheck(env)) return JNI_TRUE;
    }
    return JNI_FALSE;
}

/*
 * The list holds AppClearInfo objects (fields packageName, uninstallFolders, tempFolders).
 * Returns the folders of the first entry whose packageName equals pkgName:
 * target 0 -> uninstallFolders, 1 -> tempFolders; null when none matches.
 */
JNIEXPORT jobjectArray JNICALL Java_tv_fun_common_crypt_Funcrypt_getTarget(JNIEnv *env, jclass cls,
        jstring pkgName, jobject list, jlong rootChecker, jint target) {
    if (pkgName == NULL || list == NULL || (target != 0 && target != 1)) return NULL;
    jclass listClass = (*env)->FindClass(env, "java/util/List");
    jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
    if (listClass == NULL || objectClass == NULL) return NULL;
    jmethodID size = (*env)->GetMethodID(env, listClass, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
    jmethodID equals = (*env)->GetMethodID(env, objectClass, "equals", "(Ljava/lang/Object;)Z");
    if (size == NULL || get == NULL || equals == NULL) return NULL;
    jint n = (*env)->CallIntMethod(env, list, size);
    jint i;
    for (i = 0; i < n && !(*env)->ExceptionCheck(env); i++) {
        jobject item = (*env)->CallObjectMethod(env, list, get, i);
        if ((*env)->ExceptionCheck(env)) break;
        if (item == NULL) continue;
        jclass itemClass = (*env)->GetObjectClass(env, item);
        jfieldID fPkg = (*env)->GetFieldID(env, itemClass, "packageName", "Ljava/lang/String;");
        jfieldID fFolders = fPkg == NULL ? NULL : (*env)->GetFieldID(env, itemClass,
                target == 0 ? "uninstallFolders" : "tempFolders", "[Ljava/lang/String;");
        if (fFolders == NULL) {
            /* not an AppClearInfo: skip it */
            (*env)->ExceptionClear(env);
        } else {
            jobject pkg = (*env)->GetObjectField(env, item, fPkg);
            jboolean same = pkg != NULL && (*env)->CallBooleanMethod(env, pkgName, equals, pkg);
            if ((*env)->ExceptionCheck(env)) break;
            if (same) return (jobjectArray) (*env)->GetObjectField(env, item, fFolders);
            if (pkg != NULL) (*env)->DeleteLocalRef(env, pkg);
        }
        (*env)->DeleteLocalRef(env, itemClass);
        (*env)->DeleteLocalRef(env, item);
    }
    return NULL;
}
