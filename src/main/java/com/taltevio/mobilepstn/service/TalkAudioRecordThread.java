/*
 * Records 8 kHz mono 16-bit microphone audio and feeds it, after a filter pass, into the shared
 * speakerBuffer ring that TalkAudioSendThread drains. The constructor builds the AudioRecord and
 * resets the shared ring indexes and flags. run() idles in 25 ms steps until talkReady, starts
 * recording once, then stores each full 800-byte read at audioFlagP and advances it. The record
 * thread owns audioFlagP and the send thread owns audioFlagQ, with no locking between them. Every
 * exit from the loop goes through exitRecording, which stops and releases the recorder and closes
 * the filter opened at the start of run().
 */
package com.taltevio.mobilepstn.service;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Captures microphone audio in 800-byte chunks into the 160000-byte ring speakerBuffer, which the
 * send thread reads. Recording starts only once BootService.talkReady is true, and the thread ends
 * when talkStateB becomes 1.
 */
public final class TalkAudioRecordThread extends Thread
{
    /**
     * Set to null by exitRecording, or by run() when initialization failed, so the loop's null
     * check ends the thread.
     */
    AudioRecord audioRecord = null;   //是用于实现录音功能的JAVAAPI
    /**
     * Copied once at construction; run() never reads it.
     */
    int _audioFlagL = BootService.audioFlagL;
    /**
     * Result of the last read: 800 for a full chunk, fewer on a short read, or a negative error
     * code; only 800 leads to storage.
     */
    int audioDataLen;
    int minBufSize;
    /**
     * Stays 0 when the constructor returns early; run() then exits on the state check before using
     * it.
     */
    int write_buffer_tail;

    public TalkAudioRecordThread(){
        super();
        // Each new record thread starts unmuted; speakerMuted is read on every loop, so muting
        // takes effect on the next chunk.
        BootService.speakerMuted = false;
        Log.i("TalkAudioRecordThread", "TalkAudioRecordThread is creat ok");
        Log.i("TalkAudioRecordThread", (new StringBuilder("last_selected_samplerate is ")).append(8000).toString());

        // Channel 16 is CHANNEL_IN_MONO and encoding 2 is 16-bit PCM, so 800 bytes are 400
        // samples, or 50 ms at 8000 Hz.
        minBufSize = AudioRecord.getMinBufferSize(8000, 16, 2);  //最小缓存区
        Log.i("TalkAudioRecordThread", (new StringBuilder("AudioRecord min bufSize As 8000::")).append(minBufSize).toString());
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC/*麦克风输入*/, 8000/*采样率*/, 16/*声音单通道*/, 2/*每次采样获取大小*/, minBufSize * 4/*保存数据的数组大小*/);
        // On an uninitialized recorder the constructor returns here, skipping the shared-state
        // resets below. run() then releases the recorder.
        if(audioRecord.getState() != 1) {
            Log.i("TalkAudioRecordThread", (new StringBuilder("error,AudioRecord sample rate does not support::")).append(8000).toString());
            return;
        }

        if(audioRecord != null && audioRecord.getState()!= 1)
        {
            audioRecord.release();
            audioRecord = null;
            Log.i("TalkAudioRecordThread", (new StringBuilder("error,AudioRecord sample rate does not support::")).append(8000).toString());
            return;
        }
        // Must equal the 160000 at which the send thread wraps audioFlagQ.
        write_buffer_tail = 160000;   // len
        Log.i("TalkAudioRecordThread", (new StringBuilder("record_bytes is ::")).append(800).toString());
        Log.i("TalkAudioRecordThread", (new StringBuilder("write_buffer_tail is ::")).append(write_buffer_tail).toString());
        BootService.talkStateB = 0;  //状态：1 表示请求退出
        BootService.recordRequested = 0;
        BootService.audioFlagP = 0;
        BootService.audioFlagQ = 0;
        // Keeps the playback thread on the local tone, and keeps this thread from recording, until
        // talkReady is set elsewhere.
        BootService.talkReady = false;
    }

    private int exitRecording(){
        Log.i("TalkAudioRecordThread", "TalkAudioRecordThreadExit is called");
        if(audioRecord != null) {
            // State 3 is RECORDSTATE_RECORDING.
            if(audioRecord.getRecordingState() == 3)
                audioRecord.stop();
            audioRecord.release();
        }
        audioRecord = null;
        // Leaves the stop flag cleared once the thread has acted on it.
        BootService.talkStateB = 0;
        // Pairs with RecordFilterInit in run().
        BootService.speexCodec.RecordFilterOver();
        Log.i("TalkAudioRecordThread", "TalkAudioRecordThreadExit is exit");
        return 0;
    }

    @Override
    public final void run(){
        // Reads fill only the first 800 bytes of this array.
        byte buffer[] = new byte[1600]; //缓存语音包1600
        int  recordTotal = 0;
        int j = 0;
        if(audioRecord == null){
            //AudioRecord 对象创建失败
            Log.i("TalkAudioRecordThread", "AudioRecordThread will exit -1!");
            return;
        }

        if(audioRecord.getState() != 1){
            audioRecord.release();
            audioRecord = null;
            //AudioRecord 初始化失败
            return;
        }

        int avtiveSetStatus = 0;  //是否已开始录音
        // Opened once per run and closed by exitRecording. The second argument, 8000/20 = 400,
        // matches the 400 samples in one 800-byte chunk.
        BootService.speexCodec.RecordFilterInit(8000, 8000/20, 1, 0, 1, 32000);
        // Each pass sleeps at least 25 ms, checks the stop flag and the recorder, and does work
        // only once talkReady is true; until then it just polls.
        do {
            try {
                Thread.sleep(25L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(0L);
            } catch (InterruptedException e){
                e.printStackTrace();
            }
            //////////////如果状态为 1 ，说明应该退出线程。
            if(BootService.talkStateB == 1){
                Log.i("TalkAudioRecordThread", "will exit 1!");
                exitRecording();
                return;
            }
            if(audioRecord == null){
                Log.i("TalkAudioRecordThread", "will exit -1!");
                exitRecording();
                return;
            }
            if(BootService.talkReady)
            {
                // startRecording is called once, on the first loop after talkReady turns true.
                if(avtiveSetStatus == 0){
                    if(audioRecord.getState() != 1){
                        exitRecording();
                        return;
                    }
                    //开始接收音频
                    audioRecord.startRecording();
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    avtiveSetStatus = 1;
                }
                //不在录音状态则退出
                if(audioRecord.getRecordingState() != 3){
                    Log.i("TalkAudioRecordThread", "will exit -2!");
                    exitRecording();
                    return;
                }
                // Wraps an index left at or past the tail before it is used as a copy offset.
                if(BootService.audioFlagP >= write_buffer_tail)
                    BootService.audioFlagP = 0;
                //读取音频数据
                audioDataLen = audioRecord.read(buffer, 0, 800);
                //如果发生静音
                if(BootService.speakerMuted)
                {
                    Log.i("TalkAudioRecordThread", "phone mute enable.now ");
                    // While muted, a full chunk is replaced by silence rather than dropped, so the
                    // send thread still gets data at the normal rate.
                    if(audioDataLen == 800)
                    {
                        for(int i = 0; i < 800; i++)
                            buffer[i] = 0;
                    }
                }
                //不是静音的情况下
                else if(audioDataLen == 800)
                    BootService.speexCodec.RecordFilterProcess(buffer, 0);
                // Only complete 800-byte reads are stored; a short or failed read is discarded.
                // audioFlagP moves in 800-byte steps from 0, and 160000 is exactly 200 chunks, so
                // a copy never runs past the tail.
                if(audioDataLen == 800)
                {
                    System.arraycopy(buffer, 0, BootService.speakerBuffer, BootService.audioFlagP, 800);
                    BootService.audioFlagP += 800;
                    if(BootService.audioFlagP >= write_buffer_tail)
                        BootService.audioFlagP = 0;
                    // recordTotal counts only stored bytes, so dropped short reads do not show in
                    // the log below.
                    recordTotal += 800;
                }

                // 300 loops of at least 25 ms each puts about 7.5 s or more between log lines.
                j++;
                if(j >= 300)
                {
                    Log.i("TalkAudioRecordThread", (new StringBuilder("record_total_bytes::")).append(recordTotal).toString());
                    j = 0;
                }
            }
        } while(true);
    }

}
