/*
 * Loads the speexfloat native library per instance and declares JNI filters in two matching
 * groups, playback and record. Each group has init, process and over calls, and the process calls
 * filter a byte buffer of the given size.
 */
package com.taltevio.mobilepstn.utils;

public class SpeexFloat {
    public SpeexFloat() {
        System.loadLibrary("speexfloat");
    }

    public native int PlaybackFilterInit(int preKBValue, int nnVal, int qqVal, int nnFilterLength, int nnPrepKB, int bnQqVal);

    public native int PlaybackFilterOver();

    public native int PlaybackFilterProcess(byte[] capture, int captureSize);

    public native int RecordFilterInit(int preKBValue, int nnVal, int qqVal, int nnFilterLength, int nnPrepKB, int bnQqVal);

    public native int RecordFilterOver();

    public native int RecordFilterProcess(byte[] echo, int echoSize);
}
