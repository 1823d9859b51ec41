/*
 * Stand-in for libthreadutil, the thread pool of the UPnP SDK, loaded by com.syvorix.api.Dlna.
 * Its part of the work (device list, media server, renderer state) is done by the stand-in
 * libdlnamdc (dlnamdc.c); this library only lets Dlna's System.loadLibrary("threadutil") succeed.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	(void) vm; (void) reserved;
	return JNI_VERSION_1_6;
}
