/*
 * Loads the WebRtcAudio native library per instance and declares two parallel groups of JNI audio
 * functions, an unprefixed group and a Playback group, whose members have identical signatures.
 * Each group has Agc, Ns and Hf init calls, a start call, an over call, and a process call that
 * takes a decoded buffer and an encoded buffer with their sizes.
 */
package com.taltevio.mobilepstn.utils;

public class WebRtcAudio {
    public WebRtcAudio() {
        System.loadLibrary("WebRtcAudio");
    }

    public native int AudioAgcInit(int reserveVal, int headerLength, int negKBVal, int negQQVal, int qqValue, int messageSize, int nnPrepKB, int qqLevel);

    public native int AudioAllOver();

    public native int AudioAllProcess(byte[] decodedData, int dataSize, byte[] encodedData, int size, int bnVal);

    public native int AudioAllStart();

    public native int AudioHfInit(int reserveVal);

    public native int AudioNsInit(int qqVal, int reserveVal);

    public native int PlaybackAudioAgcInit(int reserveVal, int headerLength, int negKBVal, int negQQVal, int qqValue, int messageSize, int nnPrepKB, int qqLevel);

    public native int PlaybackAudioAllOver();

    public native int PlaybackAudioAllProcess(byte[] decodedData, int dataSize, byte[] encodedData, int size, int bnVal);

    public native int PlaybackAudioAllStart();

    public native int PlaybackAudioHfInit(int reserveVal);

    public native int PlaybackAudioNsInit(int qqVal, int reserveVal);
}
