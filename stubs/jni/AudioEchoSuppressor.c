/*
 * Stand-in for the app's native library libAudioEchoSuppressor.so (the Java side is
 * com.taltevio.mobilepstn.utils.AudioEchoSuppressor). It does the G.711 coding of the audio link
 * and the recording, and the 16-bit mix, for real. The law is u-law, as the method names say; the
 * recording's WAV header (service/AudioRecordThread.java) declares format 7, u-law.
 * PCM is 16-bit little-endian; offsets and lengths are in bytes.
 */
#include <stdlib.h>
#include <jni.h>
#include "com_taltevio_mobilepstn_utils_AudioEchoSuppressor.h"

/* G.711 u-law of one 16-bit sample. */
static unsigned char linear_to_ulaw(int pcm)
{
	static const int seg_end[8] = {0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF};
	int mask, seg;

	pcm >>= 2;
	if (pcm < 0) {
		pcm = -pcm;
		mask = 0x7F;
	} else {
		mask = 0xFF;
	}
	if (pcm > 8159)
		pcm = 8159;
	pcm += 0x84 >> 2;
	for (seg = 0; seg < 8 && pcm > seg_end[seg]; seg++)
		;
	if (seg >= 8)
		return 0x7F ^ mask;
	return ((seg << 4) | ((pcm >> (seg + 1)) & 0x0F)) ^ mask;
}

/* The 16-bit sample of one u-law byte. */
static int ulaw_to_linear(unsigned char u)
{
	int t;

	u = ~u;
	t = ((u & 0x0F) << 3) + 0x84;
	t <<= (u & 0x70) >> 4;
	return (u & 0x80) ? 0x84 - t : t - 0x84;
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
		out[i] = (jbyte) linear_to_ulaw((short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8)));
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
		int sample = ulaw_to_linear((unsigned char) in[i]);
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
