/*
 * Stand-in for the app's native library libWebRtcAudio.so (the Java side is
 * com.taltevio.mobilepstn.utils.WebRtcAudio): the noise suppression, gain control and high-pass
 * filter of the call's record and playback paths. Here the chain passes the signal through: the
 * Init, Start and Over calls return 0, and Process leaves its buffer (the third argument, worked
 * on in place) as it is and returns the length it was given.
 */
#include <jni.h>
#include "com_taltevio_mobilepstn_utils_WebRtcAudio.h"

JNIEXPORT jint JNICALL Java_com_taltevio_mobilepstn_utils_WebRtcAudio_AudioAgcInit(JNIEnv *env, jobject self,
		jint a, jint b, jint c, jint d, jint e, jint f, jint g, jint h)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_taltevio_mobilepstn_utils_WebRtcAudio_AudioAllOver(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_taltevio_mobilepstn_utils_WebRtcAudio_AudioAllProcess(JNIEnv *env, jobject self,
		jbyteArray in, jint inOff, jbyteArray buf, jint off, jint len)
{
	return len;
}

JNIEXPORT jint JNICALL Java_com_taltevio_mobilepstn_utils_WebRtcAudio_AudioAllStart(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_taltevio_mobilepstn_utils_WebRtcAudio_AudioHfInit(JNIEnv *env, jobject self,
		jint a)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_taltevio_mobilepstn_utils_WebRtcAudio_AudioNsInit(JNIEnv *env, jobject self,
		jint a, jint mode)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_taltevio_mobilepstn_utils_WebRtcAudio_PlaybackAudioAgcInit(JNIEnv *env,
		jobject self, jint a, jint b, jint c, jint d, jint e, jint f, jint g, jint h)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_taltevio_mobilepstn_utils_WebRtcAudio_PlaybackAudioAllOver(JNIEnv *env,
		jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_taltevio_mobilepstn_utils_WebRtcAudio_PlaybackAudioAllProcess(JNIEnv *env,
		jobject self, jbyteArray in, jint inOff, jbyteArray buf, jint off, jint len)
{
	return len;
}

JNIEXPORT jint JNICALL Java_com_taltevio_mobilepstn_utils_WebRtcAudio_PlaybackAudioAllStart(JNIEnv *env,
		jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_taltevio_mobilepstn_utils_WebRtcAudio_PlaybackAudioHfInit(JNIEnv *env,
		jobject self, jint a)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_taltevio_mobilepstn_utils_WebRtcAudio_PlaybackAudioNsInit(JNIEnv *env,
		jobject self, jint a, jint mode)
{
	return 0;
}
