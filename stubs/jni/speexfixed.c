/*
 * Stand-in for the app's native library libspeexfixed.so. The Java side
 * (com.taltevio.mobilepstn.utils.SpeexFixedLoader) only loads it and declares no native methods,
 * so the library only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	return JNI_VERSION_1_6;
}
