/*
 * Stand-in for the app's native socket library libiggsocket (not served by any registry):
 * written from the app's calls in socket/SocketManager.kt and socket/OnSocketCallBack.kt.
 *
 * TCP  listen(port) accepts on all interfaces; every accepted or connected socket is a channel
 *      (ids count up from 1, connectNative returns 0 on failure). A packet goes on the wire as a
 *      4-byte big-endian length and the bytes given to sendPacketNative, so onReceive gets one
 *      whole packet. A channel starts with onConnected and ends with exactly one onDisConnected
 *      (peer closed or reset, or close() here) or onChannelError(channel, errno).
 * UDP  joinMulticastNative/updateMulticast announce the bytes every second to port 8223 at every
 *      interface's broadcast address, at the broadcast address passed in (hotspot) or made from
 *      ip and mask, and at 127.255.255.255 (so copies on one machine see each other);
 *      exitMulticast announces its bytes three times, then stops. Datagrams arriving on 8223
 *      (own ones included) go to onMulticast while announcing. sendUdp sends to port 8222 of
 *      each address; datagrams arriving on 8222 go to onUdp.
 * All callbacks run on this library's threads, on one OnSocketCallBack made when it is loaded.
 */
#define _DEFAULT_SOURCE
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <poll.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define UDP_PORT 8222           /* sendUdp / onUdp */
#define ANNOUNCE_PORT 8223      /* join/update/exitMulticast / onMulticast */
#define MAX_PACKET (64 << 20)
#define CONNECT_TIMEOUT_MS 5000
#define FN(name) Java_com_cylerix_android_keepdrop_socket_SocketManager_##name

typedef struct chan {
    int id, fd, refs, err, closed;
    pthread_mutex_t wl;         /* one writer at a time keeps packets whole */
    struct chan *next;
} chan;

static JavaVM *g_vm;
static jobject g_cb;
static jmethodID m_connected, m_disconnected, m_error, m_receive, m_multicast, m_udp;
static pthread_mutex_t g_mx = PTHREAD_MUTEX_INITIALIZER;   /* guards everything below */
static FILE *volatile g_log;
static chan *g_chans;
static int g_next_id, g_lfd = -1, g_started, g_ufd = -1, g_wake[2] = {-1, -1};
static volatile int g_accepting = 1;
static uint8_t g_ann[65507];
static int g_ann_len, g_ann_left;   /* announcements still to send, -1 = until exitMulticast */
static struct in_addr g_extra;      /* broadcast address from joinMulticastNative, 0 = none */

static void logf_(const char *fmt, ...)
{
    FILE *f = g_log;
    if (!f) return;
    va_list ap;
    va_start(ap, fmt);
    fprintf(f, "%ld ", (long)time(NULL));
    vfprintf(f, fmt, ap);
    fputc('\n', f);
    fflush(f);
    va_end(ap);
}

static long now_ms(void)
{
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000L + t.tv_nsec / 1000000;
}

/* Daemon threads, so a JVM can exit while they wait on sockets. */
static JNIEnv *attach(const char *name)
{
    JNIEnv *env = NULL;
    JavaVMAttachArgs a = {JNI_VERSION_1_6, (char *)name, NULL};
    (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, &a);
    return env;
}

static int start_thread(void *(*fn)(void *), void *arg)
{
    pthread_t t;
    if (pthread_create(&t, NULL, fn, arg)) return -1;
    pthread_detach(t);
    return 0;
}

static void checked(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* onReceive(channel, bytes) when m is m_receive, else onMulticast(bytes) / onUdp(bytes). */
static void call_bytes(JNIEnv *env, jmethodID m, int ch, const void *p, int n)
{
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (!a) { checked(env); return; }
    (*env)->SetByteArrayRegion(env, a, 0, n, p);
    if (m == m_receive) (*env)->CallVoidMethod(env, g_cb, m, ch, a);
    else (*env)->CallVoidMethod(env, g_cb, m, a);
    checked(env);
    (*env)->DeleteLocalRef(env, a);
}

/* 0 when done, -1 at end of stream, else errno. */
static int io_all(int fd, void *p, size_t n, int wr)
{
    while (n) {
        ssize_t k = wr ? send(fd, p, n, MSG_NOSIGNAL) : recv(fd, p, n, 0);
        if (k < 0 && errno == EINTR) continue;
        if (k < 0) return errno;
        if (k == 0) return -1;
        p = (char *)p + k;
        n -= k;
    }
    return 0;
}

static int jaddr(JNIEnv *env, jstring s, struct in_addr *a)
{
    if (!s) return 0;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (!c) return 0;
    int ok = inet_pton(AF_INET, c, a) == 1;
    (*env)->ReleaseStringUTFChars(env, s, c);
    return ok;
}

static struct sockaddr_in sin_of(struct in_addr a, int port)
{
    struct sockaddr_in s = {0};
    s.sin_family = AF_INET;
    s.sin_port = htons(port);
    s.sin_addr = a;
    return s;
}

/* ---- TCP channels ---- */

static chan *chan_get(int id)   /* takes a reference, chan_put gives it back */
{
    pthread_mutex_lock(&g_mx);
    chan *c = g_chans;
    while (c && c->id != id) c = c->next;
    if (c && c->closed) c = NULL;
    if (c) c->refs++;
    pthread_mutex_unlock(&g_mx);
    return c;
}

static void chan_put(chan *c)
{
    pthread_mutex_lock(&g_mx);
    int last = --c->refs == 0;
    pthread_mutex_unlock(&g_mx);
    if (!last) return;
    close(c->fd);
    pthread_mutex_destroy(&c->wl);
    free(c);
}

static void chan_unlink(chan *c)    /* under g_mx */
{
    for (chan **p = &g_chans; *p; p = &(*p)->next)
        if (*p == c) { *p = c->next; break; }
}

/* Each channel's thread reads its packets and reports its start and end. */
static void *chan_reader(void *arg)
{
    chan *c = arg;
    char name[32];
    snprintf(name, sizeof name, "iggsocket-ch%d", c->id);
    JNIEnv *env = attach(name);
    (*env)->CallVoidMethod(env, g_cb, m_connected, c->id);
    checked(env);
    uint8_t h[4], *buf;
    int rc;
    for (;;) {
        if ((rc = io_all(c->fd, h, 4, 0))) break;
        uint32_t n = (uint32_t)h[0] << 24 | h[1] << 16 | h[2] << 8 | h[3];
        if (n > MAX_PACKET || !(buf = malloc(n ? n : 1))) { rc = EMSGSIZE; break; }
        if (!(rc = io_all(c->fd, buf, n, 0))) call_bytes(env, m_receive, c->id, buf, n);
        free(buf);
        if (rc) break;
    }
    pthread_mutex_lock(&g_mx);
    chan_unlink(c);
    int closed = c->closed, err = c->err ? c->err : rc;
    pthread_mutex_unlock(&g_mx);
    logf_("channel %d ends: %s", c->id, closed ? "closed here" : err < 0 ? "peer closed" : strerror(err));
    if (closed || err < 0 || err == EPIPE || err == ECONNRESET)
        (*env)->CallVoidMethod(env, g_cb, m_disconnected, c->id);
    else
        (*env)->CallVoidMethod(env, g_cb, m_error, c->id, err);
    checked(env);
    chan_put(c);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static int chan_add(int fd)
{
    int one = 1;
    setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
    chan *c = calloc(1, sizeof *c);
    if (!c) { close(fd); return 0; }
    c->fd = fd;
    c->refs = 1;                /* the reader's */
    pthread_mutex_init(&c->wl, NULL);
    pthread_mutex_lock(&g_mx);
    c->id = ++g_next_id;
    c->next = g_chans;
    g_chans = c;
    int id = c->id;
    pthread_mutex_unlock(&g_mx);
    if (start_thread(chan_reader, c)) {
        pthread_mutex_lock(&g_mx);
        chan_unlink(c);
        pthread_mutex_unlock(&g_mx);
        chan_put(c);
        return 0;
    }
    return id;
}

static void *acceptor(void *arg)
{
    int lfd = (int)(intptr_t)arg;
    for (;;) {
        int fd = accept(lfd, NULL, NULL);
        if (fd < 0) {
            if (errno != EINTR && errno != ECONNABORTED) { logf_("accept: %s", strerror(errno)); usleep(100000); }
            continue;
        }
        if (!g_accepting) { close(fd); continue; }
        logf_("accepted channel %d", chan_add(fd));
    }
    return NULL;
}

/* ---- UDP: announcements and datagrams ---- */

static int udp_socket(int port)
{
    int fd = socket(AF_INET, SOCK_DGRAM, 0), one = 1;
    if (fd < 0) return -1;
    setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
    setsockopt(fd, SOL_SOCKET, SO_BROADCAST, &one, sizeof one);
    struct sockaddr_in a = sin_of((struct in_addr){htonl(INADDR_ANY)}, port);
    if (bind(fd, (struct sockaddr *)&a, sizeof a)) logf_("udp bind %d: %s", port, strerror(errno));
    return fd;
}

static void send_to(int fd, const void *p, int n, struct in_addr to, int port)
{
    struct sockaddr_in a = sin_of(to, port);
    char name[INET_ADDRSTRLEN];
    if (sendto(fd, p, n, 0, (struct sockaddr *)&a, sizeof a) < 0)
        logf_("sendto %s: %s", inet_ntop(AF_INET, &to, name, sizeof name), strerror(errno));
}

/* Interfaces are read each time, so a network change needs no restart. */
static void announce(int fd)
{
    static uint8_t buf[sizeof g_ann];
    pthread_mutex_lock(&g_mx);
    int n = g_ann_len;
    struct in_addr extra = g_extra;
    memcpy(buf, g_ann, n);
    if (g_ann_left > 0) g_ann_left--;
    pthread_mutex_unlock(&g_mx);
    send_to(fd, buf, n, (struct in_addr){htonl(0x7fffffff)}, ANNOUNCE_PORT);  /* 127.255.255.255: every local copy */
    if (extra.s_addr) send_to(fd, buf, n, extra, ANNOUNCE_PORT);
    struct ifaddrs *ifs, *i;
    if (getifaddrs(&ifs)) return;
    for (i = ifs; i; i = i->ifa_next)
        if (i->ifa_addr && i->ifa_addr->sa_family == AF_INET && i->ifa_broadaddr
            && (i->ifa_flags & (IFF_UP | IFF_BROADCAST | IFF_LOOPBACK)) == (IFF_UP | IFF_BROADCAST))
            send_to(fd, buf, n, ((struct sockaddr_in *)i->ifa_broadaddr)->sin_addr, ANNOUNCE_PORT);
    freeifaddrs(ifs);
}

static void *udp_loop(void *arg)
{
    static uint8_t buf[65536];
    JNIEnv *env = attach("iggsocket-udp");
    int afd = -1;
    long next = 0;
    for (;;) {
        pthread_mutex_lock(&g_mx);
        int on = g_ann_left != 0;
        pthread_mutex_unlock(&g_mx);
        if (on && afd < 0) afd = udp_socket(ANNOUNCE_PORT);
        if (!on && afd >= 0) { close(afd); afd = -1; }
        if (on && afd >= 0 && now_ms() >= next) { announce(afd); next = now_ms() + 1000; }
        long wait = next - now_ms();
        struct pollfd p[3] = {{g_wake[0], POLLIN, 0}, {g_ufd, POLLIN, 0}, {afd, POLLIN, 0}};
        if (poll(p, 3, on && afd >= 0 ? (wait > 0 ? (int)wait : 0) : -1) <= 0) continue;
        if (p[0].revents & POLLIN) { while (read(g_wake[0], buf, sizeof buf) > 0) ; next = 0; }
        ssize_t n;
        if ((p[1].revents & POLLIN) && (n = recv(g_ufd, buf, sizeof buf, 0)) >= 0) call_bytes(env, m_udp, 0, buf, n);
        if ((p[2].revents & POLLIN) && (n = recv(afd, buf, sizeof buf, 0)) >= 0) call_bytes(env, m_multicast, 0, buf, n);
    }
    return NULL;
}

static void start_udp(void)
{
    pthread_mutex_lock(&g_mx);
    if (!g_started && !pipe(g_wake)) {
        fcntl(g_wake[0], F_SETFL, O_NONBLOCK);
        fcntl(g_wake[1], F_SETFL, O_NONBLOCK);
        g_ufd = udp_socket(UDP_PORT);
        g_started = !start_thread(udp_loop, NULL);
    }
    pthread_mutex_unlock(&g_mx);
}

static void wake(void)
{
    char b = 1;
    if (write(g_wake[1], &b, 1) < 0) { /* a full pipe already wakes the loop */ }
}

/* left: announcements to send (-1 until exitMulticast), or -2 to keep the current count. */
static void set_announcement(JNIEnv *env, jbyteArray bytes, int left)
{
    start_udp();
    pthread_mutex_lock(&g_mx);
    jsize n = (*env)->GetArrayLength(env, bytes);
    g_ann_len = n < (jsize)sizeof g_ann ? n : (jsize)sizeof g_ann;
    (*env)->GetByteArrayRegion(env, bytes, 0, g_ann_len, (jbyte *)g_ann);
    if (left != -2) g_ann_left = left;
    pthread_mutex_unlock(&g_mx);
    wake();
}

/* ---- JNI ---- */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    g_vm = vm;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass k = (*env)->FindClass(env, "com/cylerix/android/keepdrop/socket/OnSocketCallBack");
    jmethodID init = k ? (*env)->GetMethodID(env, k, "<init>", "()V") : NULL;
    if (init) {
        m_connected = (*env)->GetMethodID(env, k, "onConnected", "(I)V");
        m_disconnected = (*env)->GetMethodID(env, k, "onDisConnected", "(I)V");
        m_error = (*env)->GetMethodID(env, k, "onChannelError", "(II)V");
        m_receive = (*env)->GetMethodID(env, k, "onReceive", "(I[B)V");
        m_multicast = (*env)->GetMethodID(env, k, "onMulticast", "([B)V");
        m_udp = (*env)->GetMethodID(env, k, "onUdp", "([B)V");
    }
    jobject cb = m_connected && m_disconnected && m_error && m_receive && m_multicast && m_udp
        ? (*env)->NewObject(env, k, init) : NULL;
    if (!cb) { checked(env); return JNI_ERR; }
    g_cb = (*env)->NewGlobalRef(env, cb);
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL FN(initSDK)(JNIEnv *env, jobject thiz, jstring logPath)
{
    const char *dir = logPath ? (*env)->GetStringUTFChars(env, logPath, NULL) : NULL;
    if (dir && !g_log) {
        char path[4096];
        snprintf(path, sizeof path, "%s/iggsocket.log", dir);
        g_log = fopen(path, "a");
    }
    if (dir) (*env)->ReleaseStringUTFChars(env, logPath, dir);
    logf_("initSDK");
    start_udp();
}

JNIEXPORT void JNICALL FN(listen)(JNIEnv *env, jobject thiz, jint port)
{
    start_udp();
    pthread_mutex_lock(&g_mx);
    int fd = g_lfd < 0 ? socket(AF_INET, SOCK_STREAM, 0) : -1, one = 1;
    struct sockaddr_in a = sin_of((struct in_addr){htonl(INADDR_ANY)}, port);
    if (fd >= 0) {
        setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
        if (bind(fd, (struct sockaddr *)&a, sizeof a) || listen(fd, 16) || start_thread(acceptor, (void *)(intptr_t)fd))
            close(fd), fd = -1;
        else
            g_lfd = fd;
    }
    logf_("listen %d: %s", port, g_lfd >= 0 ? "listening" : strerror(errno));
    pthread_mutex_unlock(&g_mx);
}

JNIEXPORT void JNICALL FN(enableListen)(JNIEnv *env, jobject thiz) { g_accepting = 1; }

JNIEXPORT void JNICALL FN(disableListen)(JNIEnv *env, jobject thiz) { g_accepting = 0; }

JNIEXPORT jint JNICALL FN(connectNative)(JNIEnv *env, jobject thiz, jstring localIp, jstring ip, jint port)
{
    struct in_addr to, from;
    char name[INET_ADDRSTRLEN];
    if (!jaddr(env, ip, &to)) return 0;
    int fd = socket(AF_INET, SOCK_STREAM, 0), err = 0;
    if (fd < 0) return 0;
    struct sockaddr_in a;
    /* Leave through the interface that holds localIp (Wi-Fi or hotspot) when it is one of ours. */
    if (jaddr(env, localIp, &from) && from.s_addr) {
        a = sin_of(from, 0);
        if (bind(fd, (struct sockaddr *)&a, sizeof a)) logf_("bind to local ip: %s", strerror(errno));
    }
    a = sin_of(to, port);
    int fl = fcntl(fd, F_GETFL);
    fcntl(fd, F_SETFL, fl | O_NONBLOCK);
    if (connect(fd, (struct sockaddr *)&a, sizeof a)) {
        struct pollfd p = {fd, POLLOUT, 0};
        socklen_t len = sizeof err;
        if (errno != EINPROGRESS) err = errno;
        else if (poll(&p, 1, CONNECT_TIMEOUT_MS) != 1) err = ETIMEDOUT;
        else getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len);
    }
    fcntl(fd, F_SETFL, fl);
    logf_("connect %s:%d: %s", inet_ntop(AF_INET, &to, name, sizeof name), port, err ? strerror(err) : "ok");
    if (err) { close(fd); return 0; }
    return chan_add(fd);
}

JNIEXPORT void JNICALL FN(sendPacketNative)(JNIEnv *env, jobject thiz, jint channel, jbyteArray bytes)
{
    chan *c = chan_get(channel);
    if (!c) { logf_("send on unknown channel %d", channel); return; }
    jsize n = (*env)->GetArrayLength(env, bytes);
    uint8_t *buf = malloc(n + 4);
    int err = ENOMEM;
    if (buf) {
        buf[0] = n >> 24; buf[1] = n >> 16; buf[2] = n >> 8; buf[3] = n;
        (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *)buf + 4);
        pthread_mutex_lock(&c->wl);
        err = io_all(c->fd, buf, n + 4, 1);
        pthread_mutex_unlock(&c->wl);
        free(buf);
    }
    if (err) {                  /* the reader reports it once the socket is shut */
        pthread_mutex_lock(&g_mx);
        if (!c->err) c->err = err;
        shutdown(c->fd, SHUT_RDWR);
        pthread_mutex_unlock(&g_mx);
    }
    chan_put(c);
}

JNIEXPORT void JNICALL FN(close)(JNIEnv *env, jobject thiz, jint channel)
{
    pthread_mutex_lock(&g_mx);
    for (chan *c = g_chans; c; c = c->next)
        if (c->id == channel && !c->closed) { c->closed = 1; shutdown(c->fd, SHUT_RDWR); }
    pthread_mutex_unlock(&g_mx);
}

JNIEXPORT void JNICALL FN(netWorkChange)(JNIEnv *env, jobject thiz)
{
    logf_("netWorkChange");
    start_udp();
    wake();
}

JNIEXPORT void JNICALL FN(joinMulticastNative)(JNIEnv *env, jobject thiz, jbyteArray bytes, jstring ip,
                                               jstring mask, jstring multicast)
{
    struct in_addr self, m, b = {0};
    if (!jaddr(env, multicast, &b) && jaddr(env, ip, &self) && jaddr(env, mask, &m))
        b.s_addr = (self.s_addr & m.s_addr) | ~m.s_addr;
    pthread_mutex_lock(&g_mx);
    g_extra = b;
    pthread_mutex_unlock(&g_mx);
    set_announcement(env, bytes, -1);
}

JNIEXPORT void JNICALL FN(updateMulticast)(JNIEnv *env, jobject thiz, jbyteArray bytes)
{
    set_announcement(env, bytes, -2);
}

JNIEXPORT void JNICALL FN(exitMulticast)(JNIEnv *env, jobject thiz, jbyteArray bytes)
{
    set_announcement(env, bytes, 3);
}

JNIEXPORT void JNICALL FN(sendUdp)(JNIEnv *env, jobject thiz, jint count, jobjectArray ips, jbyteArray bytes)
{
    start_udp();
    jsize n = (*env)->GetArrayLength(env, bytes), k = (*env)->GetArrayLength(env, ips);
    uint8_t *buf = malloc(n ? n : 1);
    if (!buf || g_ufd < 0) { free(buf); return; }
    (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *)buf);
    for (jsize i = 0; i < count && i < k; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, ips, i);
        struct in_addr a;
        if (jaddr(env, s, &a)) send_to(g_ufd, buf, n, a, UDP_PORT);
        (*env)->DeleteLocalRef(env, s);
    }
    free(buf);
}
