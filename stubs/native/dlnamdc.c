/*
 * Stand-in for libdlnamdc, the JNI glue of com.syvorix.api.Dlna over the UPnP stack (libupnp,
 * libixml, libthreadutil), the uShare media server and the network logger. Nothing here speaks
 * UPnP: it keeps what the Java side tells it and answers from that.
 *  - the local devices (each dlnainit adds one) and their media server (serverStart,
 *    addMiderFile/addMiderFile2), browsed as DIDL-Lite (browseFiles, getFileInfo);
 *  - the renderers "on the network": the system property dlna.renderers, lines "uuid:<id>&&&<name>"
 *    (set by the speaker stand-in stubs.hosts.speaker.Speakers; read on each call); each keeps a transport (URI, metadata, state, position), volume and mute
 *    that the control calls change and dlnaGetValue reports; a renderer that is a speaker stand-in shares its
 *    transport state and volume with that speaker's player (join).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_FILES 1024
#define MAX_RENDERERS 16
#define MAX_LOCAL 4

typedef struct {
	int id;
	char *name, *path, *duration; /* duration "h:mm:ss.000" or NULL */
} MediaFile;

typedef struct {
	char uuid[256];
	char *uri, *meta, *duration;
	const char *state;
	long pos_ms;      /* position when last paused/stopped/sought */
	long started_ms;  /* wall clock when playback (re)started */
	int volume, mute, subscribed;
} Renderer;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char local_udn[MAX_LOCAL][256], local_name[MAX_LOCAL][256];
static int nlocal, server_on, port = 49152;
static MediaFile files[MAX_FILES];
static int nfiles;
static Renderer renderers[MAX_RENDERERS];
static int nrenderers;

static long now_ms(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

static char *jdup(JNIEnv *env, jstring s) {
	if (s == NULL) return NULL;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static void set_str(char **dst, char *v) { free(*dst); *dst = v; }

/* growing text buffer */
typedef struct { char *p; size_t n, cap; } Buf;
static void put(Buf *b, const char *s) {
	size_t l = strlen(s);
	if (b->n + l + 1 > b->cap) {
		b->cap = (b->n + l + 1) * 2;
		b->p = realloc(b->p, b->cap);
	}
	memcpy(b->p + b->n, s, l + 1);
	b->n += l;
}
static void put_esc(Buf *b, const char *s) {
	char one[2] = {0, 0};
	for (; s && *s; s++) {
		switch (*s) {
		case '<': put(b, "&lt;"); break;
		case '>': put(b, "&gt;"); break;
		case '&': put(b, "&amp;"); break;
		case '"': put(b, "&quot;"); break;
		case '\n': case '\r': put(b, " "); break;
		default: one[0] = *s; put(b, one);
		}
	}
}
static jstring take(JNIEnv *env, Buf *b) {
	jstring r = (*env)->NewStringUTF(env, b->p ? b->p : "");
	free(b->p);
	return r;
}

static void fmt_time(char *out, size_t n, long ms) {
	long s = ms / 1000;
	snprintf(out, n, "%ld:%02ld:%02ld", s / 3600, s / 60 % 60, s % 60);
}

/* "mm:ss" or "hh:mm:ss" -> milliseconds; -1 when unreadable */
static long parse_time(const char *t) {
	long part[3] = {0, 0, 0};
	int n = 0;
	if (t == NULL || *t == 0) return -1;
	for (const char *c = t; *c && *c != '.'; c++) {
		if (*c == ':') { if (++n > 2) return -1; }
		else if (*c >= '0' && *c <= '9') part[n] = part[n] * 10 + (*c - '0');
		else return -1;
	}
	if (n == 1) return (part[0] * 60 + part[1]) * 1000;
	if (n == 2) return (part[0] * 3600 + part[1] * 60 + part[2]) * 1000;
	return -1;
}

static void file_url(char *out, size_t n, const MediaFile *f) {
	snprintf(out, n, "http://127.0.0.1:%d/media/%d/%s", port, f->id, f->name);
}

static void didl_item(Buf *b, const MediaFile *f) {
	char tmp[1024];
	snprintf(tmp, sizeof tmp, "<item id=\"%d\" parentID=\"0\" restricted=\"1\"><dc:title>", f->id);
	put(b, tmp);
	put_esc(b, f->name);
	put(b, "</dc:title><upnp:class>object.item.audioItem.musicTrack</upnp:class><res protocolInfo=\"http-get:*:audio/mpeg:*\"");
	if (f->duration) {
		snprintf(tmp, sizeof tmp, " duration=\"%s\"", f->duration);
		put(b, tmp);
	}
	put(b, ">");
	file_url(tmp, sizeof tmp, f);
	put_esc(b, tmp);
	put(b, "</res></item>");
}

#define DIDL_OPEN "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"

/* the local server answers to "uuid:<udn>" or "<udn>" of each local device */
static int find_local(const char *udn) {
	if (udn == NULL) return -1;
	if (strncmp(udn, "uuid:", 5) == 0) udn += 5;
	for (int i = 0; i < nlocal; i++)
		if (strcmp(udn, local_udn[i]) == 0) return i;
	return -1;
}
static int is_local(const char *udn) {
	return server_on && find_local(udn) >= 0;
}

static jstring getProperty(JNIEnv *env, const char *key) {
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID m = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, sys, m, (*env)->NewStringUTF(env, key));
}

/* brings the renderer table in line with dlna.renderers; a renderer keeps its state while listed */
static void scan_renderers(JNIEnv *env) {
	char *list = jdup(env, getProperty(env, "dlna.renderers"));
	Renderer keep[MAX_RENDERERS];
	int nkeep = 0;
	for (char *line = list ? strtok(list, "\n,") : NULL; line && nkeep < MAX_RENDERERS; line = strtok(NULL, "\n,")) {
		char *sep = strstr(line, "&&&");
		if (sep == NULL) continue;
		*sep = 0;
		int found = -1;
		for (int i = 0; i < nrenderers; i++)
			if (strcmp(renderers[i].uuid, line) == 0) found = i;
		if (found >= 0) {
			keep[nkeep] = renderers[found];
			renderers[found].uri = renderers[found].meta = renderers[found].duration = NULL;
		} else {
			memset(&keep[nkeep], 0, sizeof(Renderer));
			snprintf(keep[nkeep].uuid, sizeof keep[nkeep].uuid, "%s", line);
			keep[nkeep].state = "NO_MEDIA_PRESENT";
			keep[nkeep].volume = 50;
		}
		nkeep++;
	}
	for (int i = 0; i < nrenderers; i++) {
		free(renderers[i].uri); free(renderers[i].meta); free(renderers[i].duration);
	}
	memcpy(renderers, keep, sizeof(Renderer) * nkeep);
	nrenderers = nkeep;
	free(list);
}

static long position(const Renderer *r);

static jstring jstr(JNIEnv *env, const char *s) { return s ? (*env)->NewStringUTF(env, s) : NULL; }

/* a renderer is a speaker stand-in (stubs.hosts.speaker.Speakers.renderer): its transport state and volume are the
   speaker's playback and volume, one state. Hands over a pushed url, a state ("play"/"pause"/"stop") and a volume
   (NULL, NULL, -1: none), then takes the speaker's answer ("pause 30"; "stop" while it plays its own queue). */
static void join(JNIEnv *env, Renderer *r, const char *url, const char *state, int volume) {
	jclass c = (*env)->FindClass(env, "stubs/hosts/speaker/Speakers");
	jmethodID m = (*env)->GetStaticMethodID(env, c, "renderer", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)Ljava/lang/String;");
	char *a = jdup(env, (jstring) (*env)->CallStaticObjectMethod(env, c, m, jstr(env, r->uuid), jstr(env, url), jstr(env, state), volume));
	if (a == NULL) return;
	const char *s = strncmp(a, "play", 4) == 0 ? "PLAYING" : strncmp(a, "pause", 5) == 0 ? "PAUSED_PLAYBACK" : r->uri ? "STOPPED" : r->state;
	if (strcmp(s, r->state) != 0) {
		r->pos_ms = strcmp(s, "STOPPED") == 0 ? 0 : position(r);
		r->started_ms = now_ms();
		r->state = s;
	}
	r->volume = atoi(strchr(a, ' ') + 1);
	free(a);
}

static Renderer *find_renderer(JNIEnv *env, jstring judn) {
	if (judn == NULL) return NULL;
	scan_renderers(env);
	char *udn = jdup(env, judn);
	Renderer *r = NULL;
	for (int i = 0; i < nrenderers; i++)
		if (strcmp(renderers[i].uuid, udn) == 0) r = &renderers[i];
	free(udn);
	if (r) join(env, r, NULL, NULL, -1);
	return r;
}

static long position(const Renderer *r) {
	return strcmp(r->state, "PLAYING") == 0 ? r->pos_ms + now_ms() - r->started_ms : r->pos_ms;
}

JNIEXPORT jint JNICALL Java_com_syvorix_api_Dlna_dlnainit(JNIEnv *env, jobject self, jstring udn, jstring name, jstring path, jint p) {
	(void) self; (void) path;
	char *u = jdup(env, udn), *n = jdup(env, name);
	int rc = -1;
	pthread_mutex_lock(&lock);
	int i = find_local(u);
	if (i < 0 && u && *u && nlocal < MAX_LOCAL) i = nlocal++;
	if (i >= 0) {
		snprintf(local_udn[i], sizeof local_udn[i], "%s", u);
		snprintf(local_name[i], sizeof local_name[i], "%s", n ? n : "");
		if (p > 0) port = p;
		rc = 0;
	}
	pthread_mutex_unlock(&lock);
	free(u); free(n);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_syvorix_api_Dlna_serverStart(JNIEnv *env, jobject self) {
	(void) env; (void) self;
	pthread_mutex_lock(&lock);
	if (nlocal) server_on = 1;
	pthread_mutex_unlock(&lock);
	return server_on ? 0 : -1;
}

static jint add_file(JNIEnv *env, jstring name, jstring path, jstring dur) {
	char *n = jdup(env, name), *p = jdup(env, path), *d = jdup(env, dur);
	int id = -1;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < nfiles; i++)
		if (p && strcmp(files[i].path, p) == 0) id = files[i].id; /* a path is registered once */
	if (id < 0 && n && p && nfiles < MAX_FILES) {
		MediaFile *f = &files[nfiles];
		f->id = nfiles + 1;
		f->name = n; f->path = p; n = p = NULL;
		long ms = parse_time(d);
		if (ms >= 0) {
			char t[64];
			fmt_time(t, sizeof t - 4, ms);
			strcat(t, ".000");
			f->duration = strdup(t);
		}
		id = f->id;
		nfiles++;
	}
	pthread_mutex_unlock(&lock);
	free(n); free(p); free(d);
	return id;
}

JNIEXPORT jint JNICALL Java_com_syvorix_api_Dlna_addMiderFile2(JNIEnv *env, jobject self, jstring name, jstring path, jstring dur) {
	(void) self;
	return add_file(env, name, path, dur);
}

JNIEXPORT jint JNICALL Java_com_syvorix_api_Dlna_addMiderFile(JNIEnv *env, jobject self, jstring name, jstring path) {
	(void) self;
	return add_file(env, name, path, NULL);
}

JNIEXPORT jstring JNICALL Java_com_syvorix_api_Dlna_getRenderers(JNIEnv *env, jobject self) {
	(void) self;
	Buf b = {0};
	pthread_mutex_lock(&lock);
	if (nlocal) {
		char *list = jdup(env, getProperty(env, "dlna.renderers"));
		for (char *line = list ? strtok(list, "\n,") : NULL; line; line = strtok(NULL, "\n,")) {
			if (strstr(line, "&&&")) { put(&b, line); put(&b, "\n"); }
		}
		free(list);
	}
	pthread_mutex_unlock(&lock);
	return take(env, &b);
}

JNIEXPORT jstring JNICALL Java_com_syvorix_api_Dlna_getMediaServers(JNIEnv *env, jobject self) {
	(void) self;
	Buf b = {0};
	pthread_mutex_lock(&lock);
	for (int i = 0; server_on && i < nlocal; i++) {
		put(&b, "uuid:"); put(&b, local_udn[i]); put(&b, "&&&"); put(&b, local_name[i]); put(&b, "\n");
	}
	pthread_mutex_unlock(&lock);
	return take(env, &b);
}

JNIEXPORT jstring JNICALL Java_com_syvorix_api_Dlna_getFileInfo(JNIEnv *env, jobject self, jstring udn, jstring objectId) {
	(void) self;
	char *u = jdup(env, udn), *o = jdup(env, objectId);
	Buf b = {0};
	pthread_mutex_lock(&lock);
	int id = o ? atoi(o) : 0;
	if (is_local(u) && id > 0 && id <= nfiles) {
		put(&b, DIDL_OPEN);
		didl_item(&b, &files[id - 1]);
		put(&b, "</DIDL-Lite>");
	}
	pthread_mutex_unlock(&lock);
	free(u); free(o);
	return b.p ? take(env, &b) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_syvorix_api_Dlna_browseFiles(JNIEnv *env, jobject self, jstring udn, jstring objectId, jint start, jint count) {
	(void) self;
	char *u = jdup(env, udn), *o = jdup(env, objectId);
	Buf b = {0};
	pthread_mutex_lock(&lock);
	if (is_local(u) && o && strcmp(o, "0") == 0) {
		put(&b, DIDL_OPEN);
		for (int i = start; i < nfiles && i < start + count; i++) didl_item(&b, &files[i]);
		put(&b, "</DIDL-Lite>");
	}
	pthread_mutex_unlock(&lock);
	free(u); free(o);
	return b.p ? take(env, &b) : NULL;
}

JNIEXPORT jint JNICALL Java_com_syvorix_api_Dlna_dlnaPushMusic(JNIEnv *env, jobject self, jstring udn, jstring url, jstring meta) {
	(void) self;
	pthread_mutex_lock(&lock);
	Renderer *r = find_renderer(env, udn);
	if (r && url) {
		set_str(&r->uri, jdup(env, url));
		set_str(&r->meta, jdup(env, meta));
		/* the duration comes from the pushed DIDL, when it carries one */
		char *d = r->meta ? strstr(r->meta, "duration=\"") : NULL;
		set_str(&r->duration, d ? strndup(d + 10, strcspn(d + 10, "\"")) : NULL);
		r->state = "STOPPED";
		r->pos_ms = 0;
		join(env, r, r->uri, "stop", -1);
	}
	pthread_mutex_unlock(&lock);
	return r && url ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_syvorix_api_Dlna_dlnaPaly(JNIEnv *env, jobject self, jstring udn) {
	(void) self;
	int rc = -1;
	pthread_mutex_lock(&lock);
	Renderer *r = find_renderer(env, udn);
	if (r && r->uri) {
		if (strcmp(r->state, "PLAYING") != 0) {
			r->state = "PLAYING";
			r->started_ms = now_ms();
		}
		join(env, r, NULL, "play", -1);
		rc = 0;
	}
	pthread_mutex_unlock(&lock);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_syvorix_api_Dlna_dlnaPause(JNIEnv *env, jobject self, jstring udn) {
	(void) self;
	int rc = -1;
	pthread_mutex_lock(&lock);
	Renderer *r = find_renderer(env, udn);
	if (r && strcmp(r->state, "PLAYING") == 0) {
		r->pos_ms = position(r);
		r->state = "PAUSED_PLAYBACK";
		join(env, r, NULL, "pause", -1);
		rc = 0;
	}
	pthread_mutex_unlock(&lock);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_syvorix_api_Dlna_dlnaStop(JNIEnv *env, jobject self, jstring udn) {
	(void) self;
	pthread_mutex_lock(&lock);
	Renderer *r = find_renderer(env, udn);
	if (r && r->uri) {
		r->state = "STOPPED";
		r->pos_ms = 0;
		join(env, r, NULL, "stop", -1);
	}
	pthread_mutex_unlock(&lock);
	return r ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_syvorix_api_Dlna_dlnaSeek(JNIEnv *env, jobject self, jstring udn, jstring time) {
	(void) self;
	char *t = jdup(env, time);
	long ms = parse_time(t);
	int rc = -1;
	pthread_mutex_lock(&lock);
	Renderer *r = find_renderer(env, udn);
	if (r && r->uri && ms >= 0) {
		r->pos_ms = ms;
		r->started_ms = now_ms();
		rc = 0;
	}
	pthread_mutex_unlock(&lock);
	free(t);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_syvorix_api_Dlna_dlnaSetVolume(JNIEnv *env, jobject self, jstring udn, jint volume) {
	(void) self;
	pthread_mutex_lock(&lock);
	Renderer *r = find_renderer(env, udn);
	if (r) join(env, r, NULL, NULL, volume < 0 ? 0 : volume > 100 ? 100 : volume);
	pthread_mutex_unlock(&lock);
	return r ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_syvorix_api_Dlna_dlnaSetMute(JNIEnv *env, jobject self, jstring udn, jint mute) {
	(void) self;
	pthread_mutex_lock(&lock);
	Renderer *r = find_renderer(env, udn);
	if (r) r->mute = mute != 0;
	pthread_mutex_unlock(&lock);
	return r ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_syvorix_api_Dlna_dlnaSubscribe(JNIEnv *env, jobject self, jstring udn) {
	(void) self;
	pthread_mutex_lock(&lock);
	Renderer *r = find_renderer(env, udn);
	if (r) r->subscribed = 1;
	pthread_mutex_unlock(&lock);
	return r ? 0 : -1;
}

static void tag(Buf *b, const char *name, const char *value, int escape) {
	put(b, "<"); put(b, name); put(b, ">");
	if (escape) put_esc(b, value); else put(b, value ? value : "");
	put(b, "</"); put(b, name); put(b, ">\n");
}

/* the out-arguments of the AVTransport / RenderingControl action, one element a line */
JNIEXPORT jstring JNICALL Java_com_syvorix_api_Dlna_dlnaGetValue(JNIEnv *env, jobject self, jstring udn, jstring action) {
	(void) self;
	char *a = jdup(env, action), t[64], d[64];
	Buf b = {0};
	pthread_mutex_lock(&lock);
	Renderer *r = find_renderer(env, udn);
	if (r && a) {
		const char *dur = r->duration ? r->duration : "0:00:00";
		int playing = strcmp(r->state, "PLAYING") == 0;
		if (strcmp(a, "GetMediaInfo") == 0) {
			tag(&b, "NrTracks", r->uri ? "1" : "0", 0);
			tag(&b, "MediaDuration", dur, 0);
			tag(&b, "CurrentURI", r->uri, 1);
			tag(&b, "CurrentURIMetaData", r->meta, 1);
			tag(&b, "PlayMedium", "NETWORK", 0);
		} else if (strcmp(a, "GetPositionInfo") == 0) {
			fmt_time(t, sizeof t, position(r));
			tag(&b, "Track", r->uri ? "1" : "0", 0);
			tag(&b, "TrackDuration", dur, 0);
			tag(&b, "TrackMetaData", r->meta, 1);
			tag(&b, "TrackURI", r->uri, 1);
			tag(&b, "RelTime", t, 0);
			tag(&b, "AbsTime", t, 0);
		} else if (strcmp(a, "GetTransportInfo") == 0) {
			tag(&b, "CurrentTransportState", r->state, 0);
			tag(&b, "CurrentTransportStatus", "OK", 0);
			tag(&b, "CurrentSpeed", "1", 0);
		} else if (strcmp(a, "GetDeviceCapabilities") == 0) {
			tag(&b, "PlayMedia", "NETWORK", 0);
			tag(&b, "RecMedia", "NOT_IMPLEMENTED", 0);
		} else if (strcmp(a, "GetTransportSettings") == 0) {
			tag(&b, "PlayMode", "NORMAL", 0);
			tag(&b, "RecQualityMode", "NOT_IMPLEMENTED", 0);
		} else if (strcmp(a, "GetCurrentTransportActions") == 0) {
			tag(&b, "Actions", !r->uri ? "" : playing ? "Pause,Stop,Seek" : "Play,Stop,Seek", 0);
		} else if (strcmp(a, "ListPresets") == 0) {
			tag(&b, "CurrentPresetNameList", "FactoryDefaults", 0);
		} else if (strcmp(a, "GetMute") == 0) {
			tag(&b, "CurrentMute", r->mute ? "1" : "0", 0);
		} else if (strcmp(a, "GetVolume") == 0) {
			snprintf(d, sizeof d, "%d", r->volume);
			tag(&b, "CurrentVolume", d, 0);
		}
	}
	pthread_mutex_unlock(&lock);
	free(a);
	return b.p ? take(env, &b) : NULL;
}
