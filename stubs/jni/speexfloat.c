/*
 * Stand-in for the app's native library libspeexfloat.so (the Java side is
 * com.taltevio.mobilepstn.utils.SpeexFloat): the Speex noise filters of the talkback record and
 * playback paths. Here the filters pass the signal through unchanged: Init, Process and Over
 * leave the buffers as they are and return 0.
 */
#include <jni.h>
#include "com_taltevio_mobilepstn_utils_SpeexFloat.h"

JNIEXPORT jint JNICALL Java_com_taltevio_mobilepstn_utils_SpeexFloat_PlaybackFilterInit(JNIEnv *env,
		jobject self, jint rate, jint frameSize, jint denoise, jint agc, jint vad, jint agcLevel)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_taltevio_mobilepstn_utils_SpeexFloat_PlaybackFilterOver(JNIEnv *env,
		jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_taltevio_mobilepstn_utils_SpeexFloat_PlaybackFilterProcess(JNIEnv *env,
		jobject self, jbyteArray buf, jint offset)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_taltevio_mobilepstn_utils_SpeexFloat_RecordFilterInit(JNIEnv *env,
		jobject self, jint rate, jint frameSize, jint denoise, jint agc, jint vad, jint agcLevel)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_taltevio_mobilepstn_utils_SpeexFloat_RecordFilterOver(JNIEnv *env,
		jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_taltevio_mobilepstn_utils_SpeexFloat_RecordFilterProcess(JNIEnv *env,
		jobject self, jbyteArray buf, jint offset)
{
	return 0;
}
