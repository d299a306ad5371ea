/*
 * Stand-in for the native library "comm" (libcomm.so) that MirroringComm loads; the real one,
 * the link to the car's head unit, can't be had. Not the real transport: a TCP connection on
 * loopback to the head unit's stand-in, one JSON message per line.
 *   init()       starts the link's thread, which connects to 127.0.0.1:<port> (system property
 *                comm.port, else environment variable COMM_PORT; read at each try, none set means
 *                no head unit) whenever the head unit's end is there and calls back
 *                recvFromVT(null,1) on connect, recvFromVT(line,3) for each line received and
 *                recvFromVT(null,2) when the link closes.
 *   writeToVT(s) sends s and a newline; returns the bytes sent, or -1 when not connected.
 *   uninit()     closes the link and ends its thread.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <sys/socket.h>

static JavaVM *g_vm;
static jobject g_comm;
static int g_fd = -1;
static volatile int g_stop, g_started;
static pthread_mutex_t g_write_lock = PTHREAD_MUTEX_INITIALIZER;

static void notify(JNIEnv *env, const char *data, int what)
{
	jclass cls = (*env)->GetObjectClass(env, g_comm);
	jmethodID mid = (*env)->GetMethodID(env, cls, "recvFromVT", "(Ljava/lang/String;I)V");
	jstring s = data ? (*env)->NewStringUTF(env, data) : NULL;
	(*env)->CallVoidMethod(env, g_comm, mid, s, what);
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
	if (s)
		(*env)->DeleteLocalRef(env, s);
	(*env)->DeleteLocalRef(env, cls);
}

/* the head unit's port: system property comm.port, else environment variable COMM_PORT; 0 if neither */
static int read_port(JNIEnv *env)
{
	int port = 0;
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring key = (*env)->NewStringUTF(env, "comm.port");
	jstring val = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, key);
	if (val) {
		const char *c = (*env)->GetStringUTFChars(env, val, NULL);
		port = atoi(c);
		(*env)->ReleaseStringUTFChars(env, val, c);
		(*env)->DeleteLocalRef(env, val);
	}
	(*env)->DeleteLocalRef(env, key);
	(*env)->DeleteLocalRef(env, sys);
	if (port <= 0 && getenv("COMM_PORT"))
		port = atoi(getenv("COMM_PORT"));
	return port;
}

static int connect_port(int port)
{
	struct sockaddr_in addr;
	int fd, one = 1;

	memset(&addr, 0, sizeof(addr));
	addr.sin_family = AF_INET;
	addr.sin_port = htons(port);
	addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	fd = socket(AF_INET, SOCK_STREAM, 0);
	if (fd < 0)
		return -1;
	if (connect(fd, (struct sockaddr *)&addr, sizeof(addr)) < 0) {
		close(fd);
		return -1;
	}
	setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof(one));
	return fd;
}

/* reports the lines of one connection, then its end */
static void serve(JNIEnv *env, int fd)
{
	size_t cap = 4096, len = 0;
	char *line = malloc(cap);
	char buf[1024];
	ssize_t n, i;

	notify(env, NULL, 1);
	while ((n = recv(fd, buf, sizeof(buf), 0)) > 0) {
		for (i = 0; i < n; i++) {
			if (buf[i] == '\n') {
				line[len] = 0;
				if (len > 0 && line[len - 1] == '\r')
					line[len - 1] = 0;
				notify(env, line, 3);
				len = 0;
			} else {
				if (len + 2 > cap)
					line = realloc(line, cap *= 2);
				line[len++] = buf[i];
			}
		}
	}
	free(line);
	pthread_mutex_lock(&g_write_lock);
	g_fd = -1;
	pthread_mutex_unlock(&g_write_lock);
	close(fd);
	notify(env, NULL, 2);
}

/* the link's thread: connects whenever the head unit is there (a try every 500 ms), until uninit() */
static void *link_thread(void *arg)
{
	JNIEnv *env;

	(*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL);
	while (!g_stop) {
		int port = read_port(env);
		int fd = port > 0 ? connect_port(port) : -1;
		if (fd < 0) {
			usleep(500 * 1000);
			continue;
		}
		pthread_mutex_lock(&g_write_lock);
		g_fd = fd;
		pthread_mutex_unlock(&g_write_lock);
		serve(env, fd);
	}
	g_started = 0;
	(*g_vm)->DetachCurrentThread(g_vm);
	return NULL;
}

JNIEXPORT void JNICALL Java_com_quarero_carnet_m_mirroring_comm_MirroringComm_init(JNIEnv *env, jobject thiz)
{
	pthread_t tid;

	if (g_started)
		return;
	(*env)->GetJavaVM(env, &g_vm);
	if (g_comm)
		(*env)->DeleteGlobalRef(env, g_comm);
	g_comm = (*env)->NewGlobalRef(env, thiz);
	g_stop = 0;
	g_started = 1;
	if (pthread_create(&tid, NULL, link_thread, NULL) == 0)
		pthread_detach(tid);
	else
		g_started = 0;
}

JNIEXPORT void JNICALL Java_com_quarero_carnet_m_mirroring_comm_MirroringComm_uninit(JNIEnv *env, jobject thiz)
{
	g_stop = 1;
	pthread_mutex_lock(&g_write_lock);
	if (g_fd >= 0)
		shutdown(g_fd, SHUT_RDWR);
	pthread_mutex_unlock(&g_write_lock);
}

JNIEXPORT jint JNICALL Java_com_quarero_carnet_m_mirroring_comm_MirroringComm_writeToVT(JNIEnv *env, jobject thiz, jstring data)
{
	const char *c;
	size_t len, off = 0;
	char *msg;
	int ret = -1;

	if (data == NULL)
		return -1;
	c = (*env)->GetStringUTFChars(env, data, NULL);
	len = strlen(c);
	msg = malloc(len + 1);
	memcpy(msg, c, len);
	msg[len++] = '\n';
	(*env)->ReleaseStringUTFChars(env, data, c);

	pthread_mutex_lock(&g_write_lock);
	if (g_fd >= 0) {
		while (off < len) {
			ssize_t n = send(g_fd, msg + off, len - off, MSG_NOSIGNAL);
			if (n <= 0)
				break;
			off += n;
		}
		ret = off == len ? (int)len : -1;
	}
	pthread_mutex_unlock(&g_write_lock);
	free(msg);
	return ret;
}
