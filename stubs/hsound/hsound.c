/*
 * STAND-IN for the native sound library hsound that com.ibm.oti.sound.sampled.PCMClipImpl loads.
 * There is no sound device here: each opened device plays into nothing, but takes as long over
 * each queued buffer as its bytes last at the device's byte rate, then reports the buffer as
 * played (message 957, "buffer done") to native_getmsg. stop pauses, restart resumes, flush
 * reports every queued buffer as done at once, close drops the device.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <time.h>
#include <errno.h>
#include <stdint.h>

#define MSG_DONE 957

typedef struct buf { jlong id; jint bytes; struct buf *next; } buf;
typedef struct msg { jlong handle; jint msg; jlong id; struct msg *next; } msg;
typedef struct dev {
  pthread_t player;
  double bytes_per_sec;
  int paused, closing;
  double played_ns;            /* how far into the first buffer playing has got */
  buf *head, *tail;
} dev;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;   /* a device's state or queue */
static pthread_cond_t posted = PTHREAD_COND_INITIALIZER;    /* a message for native_getmsg */
static msg *mhead, *mtail;

/* called with lock held */
static void post(dev *d, jlong id) {
  msg *m = malloc(sizeof *m);
  m->handle = (jlong) (intptr_t) d;
  m->msg = MSG_DONE;
  m->id = id;
  m->next = NULL;
  if (mtail) mtail->next = m; else mhead = m;
  mtail = m;
  pthread_cond_signal(&posted);
}

static double now_ns(void) {
  struct timespec t;
  clock_gettime(CLOCK_REALTIME, &t);
  return t.tv_sec * 1e9 + t.tv_nsec;
}

static void *play(void *arg) {
  dev *d = arg;
  pthread_mutex_lock(&lock);
  while (!d->closing) {
    if (d->paused || !d->head) {
      pthread_cond_wait(&changed, &lock);
      continue;
    }
    buf *b = d->head;
    double start = now_ns();
    double end = start + b->bytes / d->bytes_per_sec * 1e9 - d->played_ns;
    struct timespec until = { (time_t) (end / 1e9), (long) (end - (double) (time_t) (end / 1e9) * 1e9) };
    int rc = pthread_cond_timedwait(&changed, &lock, &until);
    if (d->head != b || d->closing)
      continue;                              /* flushed or closed meanwhile */
    if (rc == ETIMEDOUT) {
      d->head = b->next;
      if (!d->head) d->tail = NULL;
      d->played_ns = 0;
      post(d, b->id);
      free(b);
    } else {
      d->played_ns += now_ns() - start;      /* paused, or more buffers came */
    }
  }
  pthread_mutex_unlock(&lock);
  return NULL;
}

static dev *device(jlong handle) { return (dev *) (intptr_t) handle; }

JNIEXPORT jlong JNICALL Java_com_ibm_oti_sound_sampled_PCMClipImpl_native_1open(JNIEnv *env,
    jobject self, jint channels, jfloat sampleRate, jfloat bytesPerSec, jint blockAlign, jint bits) {
  dev *d = calloc(1, sizeof *d);
  d->bytes_per_sec = bytesPerSec > 0 ? bytesPerSec : (double) sampleRate * blockAlign;
  pthread_create(&d->player, NULL, play, d);
  return (jlong) (intptr_t) d;
}

JNIEXPORT jlong JNICALL Java_com_ibm_oti_sound_sampled_PCMClipImpl_native_1start(JNIEnv *env,
    jobject self, jlong handle, jobjectArray buffers, jintArray numberOfBytes, jint nextIdOffset) {
  dev *d = device(handle);
  jsize n = (*env)->GetArrayLength(env, buffers);
  jint *sizes = (*env)->GetIntArrayElements(env, numberOfBytes, NULL);
  pthread_mutex_lock(&lock);
  for (jsize i = 0; i < n; i++) {
    buf *b = malloc(sizeof *b);
    b->id = nextIdOffset + i;
    b->bytes = sizes[i];
    b->next = NULL;
    if (d->tail) d->tail->next = b; else d->head = b;
    d->tail = b;
  }
  d->paused = 0;
  pthread_cond_broadcast(&changed);
  pthread_mutex_unlock(&lock);
  (*env)->ReleaseIntArrayElements(env, numberOfBytes, sizes, JNI_ABORT);
  return 0;
}

JNIEXPORT jlong JNICALL Java_com_ibm_oti_sound_sampled_PCMClipImpl_native_1getmsg(JNIEnv *env,
    jclass cls, jobject out) {
  pthread_mutex_lock(&lock);
  while (!mhead)
    pthread_cond_wait(&posted, &lock);
  msg *m = mhead;
  mhead = m->next;
  if (!mhead) mtail = NULL;
  pthread_mutex_unlock(&lock);
  jclass c = (*env)->GetObjectClass(env, out);
  (*env)->SetLongField(env, out, (*env)->GetFieldID(env, c, "handle", "J"), m->handle);
  (*env)->SetIntField(env, out, (*env)->GetFieldID(env, c, "msg", "I"), m->msg);
  (*env)->SetLongField(env, out, (*env)->GetFieldID(env, c, "id", "J"), m->id);
  free(m);
  return 0;
}

static jlong set_paused(jlong handle, int paused) {
  pthread_mutex_lock(&lock);
  device(handle)->paused = paused;
  pthread_cond_broadcast(&changed);
  pthread_mutex_unlock(&lock);
  return 0;
}

JNIEXPORT jlong JNICALL Java_com_ibm_oti_sound_sampled_PCMClipImpl_native_1stop(JNIEnv *env,
    jobject self, jlong handle) {
  return set_paused(handle, 1);
}

JNIEXPORT jlong JNICALL Java_com_ibm_oti_sound_sampled_PCMClipImpl_native_1restart(JNIEnv *env,
    jobject self, jlong handle) {
  return set_paused(handle, 0);
}

JNIEXPORT jlong JNICALL Java_com_ibm_oti_sound_sampled_PCMClipImpl_native_1flush(JNIEnv *env,
    jobject self, jlong handle) {
  if (!handle) return 0;
  dev *d = device(handle);
  pthread_mutex_lock(&lock);
  while (d->head) {
    buf *b = d->head;
    d->head = b->next;
    post(d, b->id);
    free(b);
  }
  d->tail = NULL;
  d->played_ns = 0;
  pthread_cond_broadcast(&changed);
  pthread_mutex_unlock(&lock);
  return 0;
}

JNIEXPORT jlong JNICALL Java_com_ibm_oti_sound_sampled_PCMClipImpl_native_1close(JNIEnv *env,
    jobject self, jlong handle) {
  dev *d = device(handle);
  pthread_mutex_lock(&lock);
  d->closing = 1;
  for (msg **m = &mhead; *m; ) {             /* its reports no longer go anywhere */
    if ((*m)->handle == handle) {
      msg *gone = *m;
      *m = gone->next;
      free(gone);
    } else {
      m = &(*m)->next;
    }
  }
  mtail = NULL;
  for (msg *m = mhead; m; m = m->next) mtail = m;
  pthread_cond_broadcast(&changed);
  pthread_mutex_unlock(&lock);
  pthread_join(d->player, NULL);
  while (d->head) {
    buf *b = d->head;
    d->head = b->next;
    free(b);
  }
  free(d);
  return 0;
}
