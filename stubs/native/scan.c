/* Stand-in for the device's native library "scan" (libscan.so) behind tv.fun.master.scanner.FileLister. */
#include <jni.h>
#include <dirent.h>
#include <limits.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

/* Listers live in a small table; Java keeps an int handle (0 = none). */
#define MAX_LISTERS 64

typedef struct {
    int handle;
    int ignoreHidden;
    int ignoreNoMedia;
    char noMediaName[256];
} Lister;

static Lister listers[MAX_LISTERS];
static int nextHandle = 1;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

typedef struct {
    JNIEnv *env;
    jobject result;
    jmethodID addEntry;
    jclass entryClass;
    jmethodID entryInit;
    jclass stringClass;
    jmethodID stringInit;
    jmethodID getBytes;
    jstring utf8;
    Lister cfg;
    char path[PATH_MAX];
} Walk;

/* C string (UTF-8 bytes) -> java.lang.String */
static jstring toJava(Walk *w, const char *s) {
    JNIEnv *env = w->env;
    jsize n = (jsize) strlen(s);
    jbyteArray bytes = (*env)->NewByteArray(env, n);
    if (bytes == NULL) return NULL;
    (*env)->SetByteArrayRegion(env, bytes, 0, n, (const jbyte *) s);
    jstring str = (jstring) (*env)->NewObject(env, w->stringClass, w->stringInit, bytes, w->utf8);
    (*env)->DeleteLocalRef(env, bytes);
    return str;
}

/* java.lang.String -> C string (UTF-8 bytes); returns 0 on failure or overflow */
static int toC(Walk *w, jstring s, char *buf, size_t size) {
    JNIEnv *env = w->env;
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, s, w->getBytes, w->utf8);
    if ((*env)->ExceptionCheck(env) || bytes == NULL) return 0;
    jsize n = (*env)->GetArrayLength(env, bytes);
    int ok = (size_t) n < size;
    if (ok) {
        (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *) buf);
        buf[n] = 0;
    }
    (*env)->DeleteLocalRef(env, bytes);
    return ok;
}

/* new FileEntry(parent, name, suffix, isDir, size, children) and result.addEntry(it) */
static int addEntry(Walk *w, jstring parent, const char *name, int isDir, jlong size, jint children) {
    JNIEnv *env = w->env;
    const char *dot = isDir ? NULL : strrchr(name, '.');
    jstring jname = toJava(w, name);
    jstring jsuffix = toJava(w, dot ? dot : "");
    if (jname == NULL || jsuffix == NULL) return 0;
    jobject entry = (*env)->NewObject(env, w->entryClass, w->entryInit, parent, jname, jsuffix,
                                      (jboolean) (isDir ? JNI_TRUE : JNI_FALSE), size, children);
    if (entry != NULL) {
        (*env)->CallVoidMethod(env, w->result, w->addEntry, entry);
        (*env)->DeleteLocalRef(env, entry);
    }
    (*env)->DeleteLocalRef(env, jname);
    (*env)->DeleteLocalRef(env, jsuffix);
    return !(*env)->ExceptionCheck(env);
}

static int hasFile(const char *dir, const char *name) {
    char p[PATH_MAX];
    struct stat st;
    if ((size_t) snprintf(p, sizeof p, "%s/%s", dir, name) >= sizeof p) return 0;
    return stat(p, &st) == 0;
}

/*
 * Lists the directory at w->path (len bytes, no trailing slash) like FileLister's Java fallback:
 * every file is added, subdirectories are entered while depth > 0, an empty directory is added
 * itself, an unreadable one is skipped. Returns 0 when a Java exception is pending.
 */
static int walkDir(Walk *w, size_t len, int depth, jlong size) {
    JNIEnv *env = w->env;
    const char *dirPath = len ? w->path : "/";
    if (w->cfg.ignoreNoMedia && hasFile(dirPath, w->cfg.noMediaName)) return 1;
    DIR *dir = opendir(dirPath);
    if (dir == NULL) return 1;
    jstring parent = toJava(w, w->path);
    int count = 0, ok = parent != NULL;
    struct dirent *de;
    while (ok && (de = readdir(dir)) != NULL) {
        const char *name = de->d_name;
        if (strcmp(name, ".") == 0 || strcmp(name, "..") == 0) continue;
        count++;
        if (w->cfg.ignoreHidden && name[0] == '.') continue;
        size_t nlen = strlen(name);
        if (len + 1 + nlen >= sizeof w->path) continue;
        w->path[len] = '/';
        memcpy(w->path + len + 1, name, nlen + 1);
        struct stat st;
        int exists = stat(w->path, &st) == 0;
        if (exists && S_ISDIR(st.st_mode)) {
            if (depth > 0) ok = walkDir(w, len + 1 + nlen, depth - 1, (jlong) st.st_size);
        } else {
            ok = addEntry(w, parent, name, 0, exists ? (jlong) st.st_size : 0, -1);
        }
        w->path[len] = 0;
    }
    closedir(dir);
    if (ok && count == 0) {
        /* the empty directory itself: parent = the path up to its last slash */
        char *slash = strrchr(w->path, '/');
        if (slash != NULL) {
            *slash = 0;
            jstring up = toJava(w, w->path);
            *slash = '/';
            ok = up != NULL && addEntry(w, up, slash + 1, 1, size, 0);
            if (up != NULL) (*env)->DeleteLocalRef(env, up);
        }
    }
    if (parent != NULL) (*env)->DeleteLocalRef(env, parent);
    return ok && !(*env)->ExceptionCheck(env);
}

static Lister *find(int handle) {
    int i;
    if (handle == 0) return NULL;
    for (i = 0; i < MAX_LISTERS; i++)
        if (listers[i].handle == handle) return &listers[i];
    return NULL;
}

JNIEXPORT jint JNICALL Java_tv_fun_master_scanner_FileLister_nativeInit(JNIEnv *env, jobject thiz) {
    int i, handle = 0;
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_LISTERS; i++) {
        if (listers[i].handle == 0) {
            handle = nextHandle++;
            if (nextHandle <= 0) nextHandle = 1;
            memset(&listers[i], 0, sizeof listers[i]);
            listers[i].handle = handle;
            strcpy(listers[i].noMediaName, ".nomedia");
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return handle;
}

JNIEXPORT void JNICALL Java_tv_fun_master_scanner_FileLister_nativeSetScanSettings(JNIEnv *env, jobject thiz,
                                                                                jint handle, jobject settings) {
    if (settings == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, settings);
    jmethodID mHidden = (*env)->GetMethodID(env, cls, "ignoreHidden", "()Z");
    jmethodID mNoMedia = (*env)->GetMethodID(env, cls, "ignoreDirectoryContainsDotNoMedia", "()Z");
    jmethodID mName = (*env)->GetMethodID(env, cls, "getMediaIgnoreFilename", "()Ljava/lang/String;");
    if (mHidden == NULL || mNoMedia == NULL || mName == NULL) return;
    int hidden = (*env)->CallBooleanMethod(env, settings, mHidden);
    if ((*env)->ExceptionCheck(env)) return;
    int noMedia = (*env)->CallBooleanMethod(env, settings, mNoMedia);
    if ((*env)->ExceptionCheck(env)) return;
    jstring name = (jstring) (*env)->CallObjectMethod(env, settings, mName);
    if ((*env)->ExceptionCheck(env)) return;
    const char *cname = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    pthread_mutex_lock(&lock);
    Lister *l = find(handle);
    if (l != NULL) {
        l->ignoreHidden = hidden;
        l->ignoreNoMedia = noMedia;
        if (cname != NULL && strlen(cname) < sizeof l->noMediaName) strcpy(l->noMediaName, cname);
    }
    pthread_mutex_unlock(&lock);
    if (cname != NULL) (*env)->ReleaseStringUTFChars(env, name, cname);
}

JNIEXPORT void JNICALL Java_tv_fun_master_scanner_FileLister_nativeDestroy(JNIEnv *env, jobject thiz, jint handle) {
    pthread_mutex_lock(&lock);
    Lister *l = find(handle);
    if (l != NULL) l->handle = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jobject JNICALL Java_tv_fun_master_scanner_FileLister_nativeListFileNLayer(JNIEnv *env, jobject thiz,
        jint handle, jstring parentDir, jstring name, jint depth) {
    static Walk zero;
    Walk w = zero;
    w.env = env;
    pthread_mutex_lock(&lock);
    Lister *l = find(handle);
    if (l != NULL) w.cfg = *l;
    else strcpy(w.cfg.noMediaName, ".nomedia");
    pthread_mutex_unlock(&lock);

    jclass resultClass = (*env)->FindClass(env, "tv/fun/master/scanner/ListFileResult");
    if (resultClass == NULL) return NULL;
    jmethodID resultInit = (*env)->GetMethodID(env, resultClass, "<init>", "()V");
    w.addEntry = (*env)->GetMethodID(env, resultClass, "addEntry", "(Ltv/fun/master/scanner/FileEntry;)V");
    w.entryClass = (*env)->FindClass(env, "tv/fun/master/scanner/FileEntry");
    if (resultInit == NULL || w.addEntry == NULL || w.entryClass == NULL) return NULL;
    w.entryInit = (*env)->GetMethodID(env, w.entryClass, "<init>",
                                      "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZJI)V");
    w.stringClass = (*env)->FindClass(env, "java/lang/String");
    if (w.entryInit == NULL || w.stringClass == NULL) return NULL;
    w.stringInit = (*env)->GetMethodID(env, w.stringClass, "<init>", "([BLjava/lang/String;)V");
    w.getBytes = (*env)->GetMethodID(env, w.stringClass, "getBytes", "(Ljava/lang/String;)[B");
    w.utf8 = (*env)->NewStringUTF(env, "UTF-8");
    if (w.stringInit == NULL || w.getBytes == NULL || w.utf8 == NULL || name == NULL) return NULL;
    w.result = (*env)->NewObject(env, resultClass, resultInit);
    if (w.result == NULL) return NULL;

    /* root path = parentDir + "/" + name (as java.io.File joins them) */
    char cname[NAME_MAX * 4 + 1];
    size_t len = 0;
    if (parentDir != NULL) {
        if (!toC(&w, parentDir, w.path, sizeof w.path)) return NULL;
        len = strlen(w.path);
        while (len > 0 && w.path[len - 1] == '/') w.path[--len] = 0;
    }
    if (!toC(&w, name, cname, sizeof cname)) return NULL;
    if (parentDir != NULL || cname[0] != '/') {
        if (len + 1 + strlen(cname) >= sizeof w.path) return NULL;
        w.path[len++] = '/';
    }
    strcpy(w.path + len, cname);
    len = strlen(w.path);
    while (len > 0 && w.path[len - 1] == '/') w.path[--len] = 0;

    struct stat st;
    int exists = stat(len ? w.path : "/", &st) == 0;
    if (exists && S_ISDIR(st.st_mode)) {
        if (!walkDir(&w, len, depth, (jlong) st.st_size)) return NULL;
    } else if (parentDir != NULL) {
        /* a root that is a file is returned as itself */
        if (!addEntry(&w, parentDir, cname, 0, exists ? (jlong) st.st_size : 0, -1)) return NULL;
    }
    return w.result;
}
