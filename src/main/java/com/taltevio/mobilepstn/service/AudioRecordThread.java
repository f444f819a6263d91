/*
 * Captures microphone audio in 800-byte blocks of 16-bit PCM, runs each block through the
 * webRtcAudio processing chain, and writes it into the 160000-byte speakerBuffer ring at
 * audioFlagP, where AudioTcpSendThread reads it from audioFlagQ. While BootService.recordRequested
 * is 1, each block is also paired with the same amount of received audio taken from echoBuffer
 * (filled by AudioTcpRecvThread at audioFlagL) and passed to RecordDataMulti. The result is u-law
 * encoded and appended to a WAV file whose header finishRecordFile patches with the final sizes.
 * The capture loop runs until audioDecState becomes 1, and exitRecording then releases the
 * recorder and closes any open file.
 */
package com.taltevio.mobilepstn.service;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Capture thread: reads 800-byte PCM blocks from the mic at 8000 Hz mono 16-bit and writes them
 * into BootService.speakerBuffer at audioFlagP. When recordRequested is 1 it also appends each block to
 * a recording file.
 */
public final class AudioRecordThread extends Thread {
    /**
     * Left null when the constructor finds the recorder uninitialised, in which case run returns
     * at once without capturing.
     */
    AudioRecord recorder = null;
    int readCount;
    int totalBytesRead = 0;
    /**
     * Ring size in bytes shared with the send and receive threads: 160000 bytes of 8000 Hz 16-bit
     * mono is 10 seconds (16000 bytes per second).
     */
    int writeBufferTail;
    int minBufSize;
    /**
     * Read cursor into echoBuffer for the recording file; it trails audioFlagL, the receive
     * thread's write cursor, and is snapped to it when a file is opened.
     */
    int playbackPos = BootService.audioFlagL;
    int sampleRate;
    File recordFile = null;
    FileOutputStream recordStream = null;
    /**
     * Counts only the encoded audio bytes written after the 58-byte header; finishRecordFile turns
     * it into the header size fields and reuses the variable for the RIFF size.
     */
    int recordedDataBytes;// 录音总字节数
    String placeholder = "";
    final byte[] plainWavHeader = new byte[]//16位
        {'R', 'I', 'F', 'F', 0x24, -6, -80, 0, 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', 0x10, 0, 0,
            0, 1, 0, 1, 0, 0x40, 0x1f, 0, 0, (byte) 0x80, 0x3e, 0, 0, 2, 0, 0x10, 0, 'd',
            'a', 't', 'a', 0, -6, -80, 0};
    /**
     * This header is 58 bytes long; format 7 is u-law, the data UlawEncode writes. It is written
     * at the start of every recording and then patched at offsets 4, 46 and 54 by
     * finishRecordFile, so its length and those offsets must stay in step.
     */
    final byte[] factWavHeader = new byte[]//16位+压缩
        {'R', 'I', 'F', 'F', (byte) 226, (byte) 154, 0, 0, 'W', 'A', 'V', 'E',
            'f', 'm', 't', ' ', 0x12, 0, 0, 0, 7, 0, 1, 0, 0x40, 0x1f, 0, 0, 0x40, 0x1f, 0, 0, 1,
            0, 8, 0, 0, 0, 'f', 'a', 'c', 't', 4, 0, 0, 0, (byte) 176, (byte) 154, 0, 0, 'd', 'a', 't', 'a', (byte) 176,
            (byte) 154, 0, 0};
    /**
     * Because this is final true, writeRecordChunk always stores one u-law byte per 16-bit sample,
     * matching format 7 in factWavHeader.
     */
    final boolean ulawEnabled = true;

    /**
     * Resets the mute and recording flags, then builds an 8000 Hz mono 16-bit recorder with four
     * times the minimum buffer. On success it also zeroes audioFlagP and audioFlagQ so capture and
     * sending start from the same ring position.
     */
    public AudioRecordThread() {
        BootService.micMuted = false;
        BootService.recordRequested = 0;
        BootService.recordFileState = 0;
        Log.i("AudioRecordThread", "AudioRecordThread is creat ok");
        minBufSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT);
        Log.i("AudioRecordThread", "AudioRecord min bufSize As 8000::" + minBufSize);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, minBufSize * 4);
        // AudioRecord reports unsupported parameters through its state rather than by throwing, so
        // the state is checked and a failed instance is released.
        if ((recorder != null) && (recorder.getState() != AudioRecord.STATE_INITIALIZED)) {
            recorder.release();
            recorder = null;
            Log.i("AudioRecordThread",
                "error,AudioRecord sample rate does not support::" + (int) 8000);
        } else {
            sampleRate = recorder.getSampleRate();
            // Must equal the 160000-byte ring size that AudioTcpSendThread and AudioTcpRecvThread
            // wrap at.
            writeBufferTail = 160000;
            Log.i("AudioRecordThread", "record_bytes is ::" + 800);
            Log.i("AudioRecordThread", "write_buffer_tail is ::" + this.writeBufferTail);
            BootService.audioDecState = 0;
            BootService.recordRequested = 0;// 默认不录音
            BootService.audioFlagP = 0;
            BootService.audioFlagQ = 0;
            playbackPos = BootService.audioFlagL;
        }
    }

    /**
     * Stops and releases the recorder, closes any open recording with its header patched, and
     * returns audioDecState and micMuted to 0 and false so a later capture thread starts from a
     * clean state. recordRequested is cleared before finishRecordFile so no further chunk is
     * appended.
     */
    private int exitRecording() {
        Log.i("AudioRecordThread", "AudioRecordThreadExit is called");
        if (recorder != null) {
            if(recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                recorder.stop();
            recorder.release();
        }
        recorder = null;
        if (recordStream != null) {//如果正在录音，要停止录音
            BootService.recordRequested = 0;
            finishRecordFile();
        }
        BootService.micMuted = false;
        recordStream = null;
        BootService.audioDecState = 0;
        BootService.speexCodec.RecordFilterOver();
        Log.i("AudioRecordThread", "AudioRecordThreadExit is exit");
        return 0;
    }

    /**
     * Returns 1 when a chunk was appended, 2 when recording is off or a write failed, -1 when the
     * file could not be created, and 0 when recording was requested but no stream is open, as
     * after an unmounted-storage check.
     */
    private int writeRecordChunk(byte[] data, int length) {
        int ret = 0;
        if (BootService.recordRequested == 1) {
            // recordFileState reports the file state: 0 while opening, 1 once open, -1 when storage is
            // not mounted, -2 on an I/O error.
            if (recordFile == null) {
                BootService.recordFileState = 0;
                // The file is only created on mounted external storage; otherwise recordRequested
                // is cleared, so the attempt is not repeated for every block.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        BootService.lastRecordName = BootService.createRecordPath();
                        Log.i("移动固话", "录音文件路径" + BootService.lastRecordName);
                        recordFile = new File(BootService.lastRecordName);
                        if (!recordFile.exists()) {
                            recordFile.createNewFile();
                        }
                        recordStream = new FileOutputStream(recordFile);
                        // Aligning the read cursor with the receive write cursor makes the file's
                        // received audio start from what arrives after this point.
                        playbackPos = BootService.audioFlagL;
                        recordedDataBytes = 0;
                        // The header goes in first with placeholder sizes; finishRecordFile
                        // overwrites it in place once the total is known.
                        recordStream.write(factWavHeader, 0, factWavHeader.length);
                    } catch (IOException ioe) {
                        if (recordStream != null) {
                            try {
                                recordStream.close();
                            } catch (IOException e) {
                                ioe.printStackTrace();
                            }
                            recordStream = null;
                        }
                        recordFile = null;
                        BootService.recordFileState = -2;
                        BootService.recordRequested = 0;
                        Log.i("AudioRecordThread", "create record file failed!");
                        ioe.printStackTrace();
                        return -1;
                    }
                    Log.i("AudioRecordThread", "create record file ok!");
                    BootService.recordFileState = 1;
                } else {
                    BootService.recordFileState = -1;
                    BootService.recordRequested = 0;
                    Log.i("AudioRecordThread", "create record file failed!，sd card isn't MEDIA_MOUNTED");
                }
            }
            if (recordStream != null) {
                // data_2 receives a block of received audio the same length as the microphone
                // block, or silence when not enough has arrived.
                byte[] data_2 = new byte[length];
                // Plain case: the cursor is behind audioFlagL by at least one block. For example,
                // playbackPos 1600, audioFlagL 4000 and length 800 copy bytes 1600 to 2399 and
                // move the cursor to 2400.
                if (playbackPos <= BootService.audioFlagL - length) {
                    int append_start_pos = playbackPos;
                    playbackPos += length;
                    if (playbackPos >= 160000) {
                        playbackPos = 0;
                    }
                    System.arraycopy(BootService.echoBuffer, append_start_pos, data_2, 0, length);
                } else if (playbackPos > BootService.audioFlagL) {
                    // The block fits before the ring end, so it is copied in one piece.
                    if ((160000 - length) >= playbackPos) {
                        int append_start_pos = playbackPos;
                        playbackPos += length;
                        if (playbackPos >= 160000) {
                            playbackPos = 0;
                        }
                        System.arraycopy(BootService.echoBuffer, append_start_pos, data_2, 0, length);
                    } else if (((BootService.audioFlagL + 160000) - playbackPos) >= length) {
                        int tail_len = 160000 - playbackPos;
                        System.arraycopy(BootService.echoBuffer, playbackPos, data_2, 0, tail_len);
                        int head_len = length - tail_len;
                        System.arraycopy(BootService.echoBuffer, 0, data_2, tail_len, head_len);
                        playbackPos = head_len;
                    } else {
                        // Too little received data past the wrap: silence is used and the cursor
                        // stays put.
                        Arrays.fill(data_2, (byte) 0);
                    }
                } else {
                    // Reached when the cursor is within one block behind audioFlagL or equal to
                    // it, meaning less than a block of new received audio exists.
                    Arrays.fill(data_2, (byte) 0);
                }
                // RecordDataMulti gets the microphone block and the received block at 8000 Hz; its
                // return value is the byte count that is stored.
                int processed = BootService.echoSuppressor.RecordDataMulti(data, 0, data_2, 0, length, 8000);
                int enc_len = processed;
                if (ulawEnabled) {
                    // u-law holds one byte per 16-bit sample, so 800 PCM bytes give 400 encoded
                    // bytes. enc_len is passed to UlawEncode as the sample count.
                    enc_len = processed / 2;
                    byte[] ulawBuf = new byte[enc_len];
                    // The encoder reads from data, the buffer given to RecordDataMulti as its
                    // first argument, not from data_2.
                    BootService.echoSuppressor.UlawEncode(ulawBuf, 0, data, 0, enc_len);
                    processed = enc_len;
                    data = ulawBuf;
                }
                try {
                    recordStream.write(data, 0, processed);
                } catch (IOException e) {
                    // A failed write (for example on full storage) closes the file with its header
                    // patched for the bytes written so far and turns recording off.
                    Log.i("AudioRecordThread", "write record file failed!，sd card is full!");
                    finishRecordFile();
                    BootService.recordFileState = -2;
                    BootService.recordRequested = 0;
                    e.printStackTrace();
                    return 2;
                }
                // Counted after a successful write only, so the header sizes match the bytes
                // actually in the file.
                recordedDataBytes += processed;
                ret = 1;
            }
        } else {
            // Called for every block while recording is off; finishRecordFile returns 0 without
            // touching anything when no file is open.
            finishRecordFile();
            ret = 2;
        }
        return ret;
    }

    /**
     * Closes the stream, then reopens the file by BootService.lastRecordName and rewrites the
     * 58-byte header with the real sizes. Returns 1 on success, 0 when no file was open, and -1
     * when closing or patching fails.
     */
    private int finishRecordFile() {
        int ret = -1;
        if (recordStream != null) {
            Log.i("AudioRecordThread", "record voice over");
            try {
                recordStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return ret;
            }
            recordStream = null;
            recordFile = null;
            int total_byte_len = factWavHeader.length;
            byte[] buf = new byte[total_byte_len];
            Log.i("AudioRecordThread", "record_file_data_bytes::" + recordedDataBytes);
            System.arraycopy(factWavHeader, 0, buf, 0, buf.length);
            // Data chunk size, little-endian at offsets 54 to 57. For example, 400000 bytes
            // (0x61A80) are written as 0x80, 0x1A, 0x06, 0x00.
            buf[54] = (byte) recordedDataBytes;
            buf[55] = (byte) (recordedDataBytes >> 8);
            buf[56] = (byte) (recordedDataBytes >> 16);
            buf[57] = (byte) (recordedDataBytes >> 24);
            // The fact chunk's sample count at offsets 46 to 49 equals the data size because u-law
            // uses one byte per sample.
            buf[46] = (byte) recordedDataBytes;
            buf[47] = (byte) (recordedDataBytes >> 8);
            buf[48] = (byte) (recordedDataBytes >> 16);
            buf[49] = (byte) (recordedDataBytes >> 24);
            // The RIFF size is the file length minus its first 8 bytes: 58 - 8 = 50 header bytes
            // plus data, so 400000 data bytes give 400050. The counter is reset when the next file
            // opens.
            recordedDataBytes += 50;
            buf[4] = (byte) recordedDataBytes;
            buf[5] = (byte) (recordedDataBytes >> 8);
            buf[6] = (byte) (recordedDataBytes >> 16);
            buf[7] = (byte) (recordedDataBytes >> 24);
            Log.i("AudioRecordThread", "RandomAccessFile des file path name::" + BootService.lastRecordName);
            // Mode "rwd" writes content changes synchronously to storage, and try-with-resources
            // closes the file even if the write throws.
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(BootService.lastRecordName, "rwd")) {
                randomAccessFile.seek(0L);
                randomAccessFile.write(buf, 0, buf.length);
                ret = 1;
            } catch (Exception e) {
                Log.i("AudioRecordThread", "record update file head failed");
                e.printStackTrace();
            }
        } else {
            ret = 0;
        }
        return ret;
    }

    /**
     * Starts capture, configures webRtcAudio, waits out pendingState, then loops reading,
     * processing, storing and optionally recording blocks until audioDecState is 1 or the recorder
     * stops recording.
     */
    @Override
    public final void run() {
        // Only the first 800 bytes are used for each read.
        byte[] buffer = new byte[1600];//缓冲区
        totalBytesRead = 0;
        if (recorder == null) {
            Log.i("AudioRecordThread", "AudioRecordThread will exit -1!");
            return;
        }
        if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
            Log.i("AudioRecordThread", "when record thread start,audiotrack_play_total_bytes is::" + BootService.talkFlagH);
            recorder.startRecording();//开始采集PCM数据

            // The processing chain is reset and reinitialised before any block is passed to
            // AudioAllProcess.
            BootService.webRtcAudio.AudioAllOver();
            BootService.webRtcAudio.AudioNsInit(1, 2);
            BootService.webRtcAudio.AudioAgcInit(1, 0, 255, 3, 3, 9, 1, 255);
            BootService.webRtcAudio.AudioHfInit(1);
            BootService.webRtcAudio.AudioAllStart();
            // The do-while sleeps at least 10 ms and keeps waiting in 10 ms steps while
            // pendingState is above 0, before the first read.
            do {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                try {
                    Thread.sleep(0);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            } while (BootService.pendingState > 0);
            Log.i("AudioRecordThread", "start Recording!");
            int play_times_since_last_print = 0;
            // AudioTcpRecvThread's exitReceive sets audioDecState to 1, which ends this loop;
            // exitRecording sets it back to 0.
            while (BootService.audioDecState != 1) {
                if (recorder == null) {
                    Log.i("AudioRecordThread", "AudioRecordThread will exit -1!");
                    exitRecording();
                    return;
                }
                //开始录音
                if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    // 160000 is 200 blocks of 800 bytes, so audioFlagP lands exactly on the ring
                    // end and each 800-byte copy stays inside the ring.
                    if (BootService.audioFlagP >= writeBufferTail) {
                        BootService.audioFlagP = 0;
                    }
                    // 800 bytes is 400 samples, or 50 ms of audio at 8000 Hz, so the read paces
                    // this loop.
                    readCount = recorder.read(buffer, 0, 800);//读取采集的PCM数据，存入buffer
                    // A muted block is zeroed but still stored and recorded below, so the send
                    // stream keeps its pace with silence.
                    if (BootService.micMuted) {
                        if (readCount == 800) {
                            Arrays.fill(buffer, 0, 800, (byte)0);
                        }
                    } else if (readCount == 800) {
                        BootService.webRtcAudio.AudioAllProcess(buffer, 0, BootService.scratchBuffer, 0, 800);
                    }
                    // Short or failed reads are dropped without moving audioFlagP.
                    if (readCount == 800) {//处理采集的PCM数据
                        // audioFlagP is advanced only after the copy and the recording step.
                        System.arraycopy(buffer, 0, BootService.speakerBuffer, BootService.audioFlagP, readCount);
                        writeRecordChunk(buffer, readCount);//录音功能
                        BootService.audioFlagP += readCount;
                        if (BootService.audioFlagP >= writeBufferTail) {
                            BootService.audioFlagP = 0;
                        }
                        totalBytesRead += readCount;
                    }
                    try {
                        // Sleeps after each pass, on top of the time the read itself blocks.
                        Thread.sleep(25);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    try {
                        Thread.sleep(0);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    play_times_since_last_print++;
                    // Logs the running byte total about every 300 passes.
                    if (play_times_since_last_print > 300) {
                        Log.i("AudioRecordThread", "record_total_bytes::" + totalBytesRead);
                        play_times_since_last_print = 0;
                    }
                } else {
                    // The recorder stopped recording outside this loop, so the thread cleans up
                    // and ends.
                    Log.i("AudioRecordThread", "recorder is not started...");
                    exitRecording();
                    return;
                }
            }
            Log.i("AudioRecordThread", "AudioRecordThread will exit!");
            exitRecording();
            Log.i("AudioRecordThread", "AudioRecordThread complete...");
            return;
        } else {
            // Reached only if the recorder exists but is no longer initialised.
            recorder.release();//停止采集
            recorder = null;
            return;
        }
    }
}
