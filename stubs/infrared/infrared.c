/*
 * Stands in for libinfrared.so, the NEO device's infrared receiver driver that InfraredTriggeringManager loads
 * (System.loadLibrary("infrared")): startIRThread() starts the thread that receives the beacons' codes and hands
 * each to the callbacks of the manager last started, whose stopIRThread() ends it. Here the codes come as text
 * frames on a UDP socket of 127.0.0.1, port $INFRARED_PORT (5101 by default): "trigger <poi>",
 * "synchro <poi> <timecode>", "stop <poi>".
 * Built by Maven (pom.xml, generate-resources) into target/native, the tests' java.library.path.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/socket.h>
#include <unistd.h>

static JavaVM *vm;
static jobject manager; /* the manager that the codes go to: the last one started */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_t thread;
static int sock = -1;

static void call(JNIEnv *env, jobject target, const char *name, const char *signature, int poi, int time) {
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, target), name, signature);
    (*env)->CallVoidMethod(env, target, method, poi, time);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
    }
}

static void *receive(void *unused) {
    JNIEnv *env;
    char frame[64];
    int poi, time;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    for (;;) {
        ssize_t n = recv(sock, frame, sizeof frame - 1, 0);
        pthread_mutex_lock(&lock);
        jobject target = manager ? (*env)->NewLocalRef(env, manager) : NULL;
        pthread_mutex_unlock(&lock);
        if (target == NULL) break;
        if (n > 0) {
            frame[n] = 0;
            if (sscanf(frame, "trigger %d", &poi) == 1) call(env, target, "onNewIRTrigger", "(I)V", poi, 0);
            else if (sscanf(frame, "synchro %d %d", &poi, &time) == 2) call(env, target, "onNewIRSynchro", "(II)V", poi, time);
            else if (sscanf(frame, "stop %d", &poi) == 1) call(env, target, "onNewIRStop", "(I)V", poi, 0);
        }
        (*env)->DeleteLocalRef(env, target);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_aldenor_orpheodroidui_triggering_manager_InfraredTriggeringManager_startIRThread(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    if (manager) {
        (*env)->DeleteGlobalRef(env, manager);
    }
    manager = (*env)->NewGlobalRef(env, thiz);
    if (sock < 0) {
        const char *port = getenv("INFRARED_PORT");
        struct sockaddr_in address = { .sin_family = AF_INET, .sin_port = htons(port ? atoi(port) : 5101) };
        struct timeval timeout = { .tv_usec = 200000 }; /* so that the thread sees its end */
        address.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
        sock = socket(AF_INET, SOCK_DGRAM, 0);
        setsockopt(sock, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof timeout);
        if (bind(sock, (struct sockaddr *) &address, sizeof address) < 0) perror("infrared: bind");
        (*env)->GetJavaVM(env, &vm);
        pthread_create(&thread, NULL, receive, NULL);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_aldenor_orpheodroidui_triggering_manager_InfraredTriggeringManager_stopIRThread(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    int running = manager && (*env)->IsSameObject(env, manager, thiz);
    if (running) {
        (*env)->DeleteGlobalRef(env, manager);
        manager = NULL;
    }
    pthread_mutex_unlock(&lock);
    if (running) {
        pthread_join(thread, NULL);
        close(sock);
        sock = -1;
    }
}
