/*
 * Stand-in for the app's native library libAudioEchoSuppressor.so (the Java side is
 * com.taltevio.mobilepstn.utils.AudioEchoSuppressor). It does the G.711 coding of the audio link
 * and the recording, and the 16-bit mix, for real. The law is A-law: the recording's WAV header
 * (service/AudioRecordThread.java) declares format 6, A-law, though the method names say "Ulaw".
 * PCM is 16-bit little-endian; offsets and lengths are in bytes.
 */
#include <stdlib.h>
#include <jni.h>
#include "com_taltevio_mobilepstn_utils_AudioEchoSuppressor.h"

/* G.711 A-law of one 16-bit sample. */
static unsigned char linear_to_alaw(int pcm)
{
	static const int seg_end[8] = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};
	int mask, seg;
	unsigned char aval;

	pcm >>= 3;
	if (pcm >= 0) {
		mask = 0xD5;
	} else {
		mask = 0x55;
		pcm = -pcm - 1;
	}
	for (seg = 0; seg < 8 && pcm > seg_end[seg]; seg++)
		;
	if (seg >= 8)
		return 0x7F ^ mask;
	aval = seg << 4;
	aval |= (seg < 2 ? pcm >> 1 : pcm >> seg) & 0x0F;
	return aval ^ mask;
}

/* The 16-bit sample of one A-law byte. */
static int alaw_to_linear(unsigned char a)
{
	int t, seg;

	a ^= 0x55;
	t = (a & 0x0F) << 4;
	seg = (a & 0x70) >> 4;
	if (seg == 0)
		t += 8;
	else
		t = (t + 0x108) << (seg - 1);
	return (a & 0x80) ? t : -t;
}

/*
 * The arrays are read and written through their regions only: other threads work on other parts
 * of the same ring buffers (BootService.echoBuffer) at the same time.
 */

/* Encodes n samples (2n bytes) of src from sOff into n bytes of dst at dOff; returns n. */
JNIEXPORT jint JNICALL Java_com_taltevio_mobilepstn_utils_AudioEchoSuppressor_UlawEncode(JNIEnv *env,
		jobject self, jbyteArray dst, jint dOff, jbyteArray src, jint sOff, jint n)
{
	jbyte *pcm, *out;
	int i;

	pcm = malloc(2 * (size_t) n + 1);
	out = malloc((size_t) n + 1);
	(*env)->GetByteArrayRegion(env, src, sOff, 2 * n, pcm);
	for (i = 0; i < n; i++)
		out[i] = (jbyte) linear_to_alaw((short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8)));
	(*env)->SetByteArrayRegion(env, dst, dOff, n, out);
	free(pcm);
	free(out);
	return n;
}

/* Decodes n bytes of src from sOff into n samples (2n bytes) of dst at dOff; returns 2n. */
JNIEXPORT jint JNICALL Java_com_taltevio_mobilepstn_utils_AudioEchoSuppressor_UlawDecode(JNIEnv *env,
		jobject self, jbyteArray dst, jint dOff, jbyteArray src, jint sOff, jint n)
{
	jbyte *in, *pcm;
	int i;

	in = malloc((size_t) n + 1);
	pcm = malloc(2 * (size_t) n + 1);
	(*env)->GetByteArrayRegion(env, src, sOff, n, in);
	for (i = 0; i < n; i++) {
		int sample = alaw_to_linear((unsigned char) in[i]);
		pcm[2 * i] = (jbyte) (sample & 0xFF);
		pcm[2 * i + 1] = (jbyte) ((sample >> 8) & 0xFF);
	}
	(*env)->SetByteArrayRegion(env, dst, dOff, 2 * n, pcm);
	free(in);
	free(pcm);
	return 2 * n;
}

/*
 * Mixes len bytes of 16-bit samples of b (from bOff) into a (from aOff), in place, saturating at
 * the 16-bit limits; returns len. The last argument (a rate or a tone length) is not needed.
 */
JNIEXPORT jint JNICALL Java_com_taltevio_mobilepstn_utils_AudioEchoSuppressor_RecordDataMulti(JNIEnv *env,
		jobject self, jbyteArray a, jint aOff, jbyteArray b, jint bOff, jint len, jint rate)
{
	jbyte *x, *y;
	int i;

	x = malloc((size_t) len + 1);
	y = malloc((size_t) len + 1);
	(*env)->GetByteArrayRegion(env, a, aOff, len, x);
	(*env)->GetByteArrayRegion(env, b, bOff, len, y);
	for (i = 0; i + 1 < len; i += 2) {
		int sum = (short) ((x[i] & 0xFF) | (x[i + 1] << 8)) + (short) ((y[i] & 0xFF) | (y[i + 1] << 8));
		if (sum > 32767)
			sum = 32767;
		else if (sum < -32768)
			sum = -32768;
		x[i] = (jbyte) (sum & 0xFF);
		x[i + 1] = (jbyte) ((sum >> 8) & 0xFF);
	}
	(*env)->SetByteArrayRegion(env, a, aOff, len, x);
	free(x);
	free(y);
	return len;
}
