/*
 * Loads the AudioEchoSuppressor native library when constructed and declares three JNI methods,
 * each taking two byte buffers with their lengths plus int settings.
 */
package com.taltevio.mobilepstn.utils;

public class AudioEchoSuppressor {
    public AudioEchoSuppressor() {
        // The library is loaded per instance, so an instance must exist before any native method
        // runs. The runtime ignores later loads of an already loaded library.
        System.loadLibrary("AudioEchoSuppressor");
    }

    public native int RecordDataMulti(byte[] encoded, int encodedLength, byte[] decoded, int decodeLength, int codecLength, int msgType);

    public native int UlawDecode(byte[] encoded, int encodedLength, byte[] decoded, int decodeLength, int preKBValue);

    public native int UlawEncode(byte[] encoded, int encodedLength, byte[] decoded, int decodeLength, int preKBValue);
}
