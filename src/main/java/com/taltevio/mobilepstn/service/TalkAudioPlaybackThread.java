/*
 * Runs the listening side of a call on its own thread. It opens an 8 kHz mono 16-bit AudioTrack,
 * and on each loop pass it writes 800 bytes of either the local audioBuffer or received audio from
 * echoBuffer. All state is shared through BootService statics: audioFlagL is the ring's write
 * index, audioFlagM the read index advanced here, talkFlagH a running count of bytes played, and
 * gainOut and gainIn the requested and applied volume. The constructor resets those statics, so it
 * must run before start().
 */
package com.taltevio.mobilepstn.service;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.taltevio.mobilepstn.utils.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays received call audio from the shared 160000-byte ring echoBuffer, or the local tone while
 * the call is not ready. It runs until BootService.talkStateA becomes 1 and then releases the
 * track.
 */
public final class TalkAudioPlaybackThread extends Thread
{
    int buffer_tail = 0;   //尾部
    /**
     * Bytes ready to read on this pass. The count stops at the physical end of the ring and never
     * includes data that has wrapped to the start.
     */
    int bytes = 0;
    int play_bytes;
    int read_pos = 0;
    int minBufferSize;
    AudioTrack audioTrack;
    InputStream assetStream = null;
    /**
     * Alarm tone, loaded once from the asset. 8000 bytes is half a second at 16000 bytes per
     * second.
     */
    byte alarmData[] = new byte[8000];
    /**
     * Offset into alarmData of the next 800-byte slice to mix. It steps by 800 and returns to 0
     * after the last slice.
     */
    int alarm_pos = 0;
    int min_base_level = 100;

    /**
     * Zeroes the shared read and write indexes and counters, so a new call starts with both sides
     * at 0. For that reason a new instance should be built only when no other playback thread is
     * reading them.
     */
    public TalkAudioPlaybackThread()
    {
        BootService.talkCountC = 0;
        Log.i("TalkAudioPlaybackThread", "TalkAudioPlaybackThread create ok!");
        BootService.gainOut = 0.80F;
        BootService.gainIn = 0.80F;
        // 8000 Hz, channel 4 is CHANNEL_OUT_MONO and encoding 2 is 16-bit PCM. One second is
        // therefore 16000 bytes, and each 800-byte write is 50 ms.
        minBufferSize = AudioTrack.getMinBufferSize(8000, 4, 2);   //AudioFormat.CHANNEL_OUT_MONO采样率，使用2字节间隔进行采样,数据格式为线性PCM
        Log.i("TalkAudioPlaybackThread", (new StringBuilder("minBufferSize As 8000 is::")).append(minBufferSize).toString());
        // Four times the minimum buffer gives the track room to absorb the 800-byte writes made
        // once per loop.
        audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL/*通话音频流*/, 8000/*设置播放率*/, 4/*设置单声道输出*/, 2/*16位PCM*/, minBufferSize * 4, AudioTrack.MODE_STREAM);
        Log.i("AudioPlaybackThread", (new StringBuilder("AudioPlaybackThread last_selected_samplerate is::")).append(8000).toString());
        play_bytes = 0;
        read_pos = 0;
        BootService.audioFlagL = 0;
        BootService.audioFlagM = 0;
        BootService.talkCountC = 0;
        BootService.talkFlagH = 0;
        // gainIn holds the volume actually applied. gainOut starts equal to it, so the loop
        // reapplies volume only after gainOut changes.
        audioTrack.setStereoVolume(BootService.gainIn, BootService.gainIn);
    }

    /**
     * Runs on both exits taken after play(): the normal end of the loop and a failed write. The
     * early returns in run() for a missing or uninitialized track come before PlaybackFilterInit
     * and skip this method, so PlaybackFilterOver only ever follows a matching init.
     */
    private void exitPlayback() {
        Log.i("TalkAudioPlaybackThread", "AudioPlaybackThreadExit is called");
        if (audioTrack != null) {
            // State 3 is PLAYSTATE_PLAYING. Only a playing track is stopped, but the track is
            // always released.
            if (audioTrack.getPlayState() == 3)
                audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
            BootService.talkCountC = 0;
        }
        BootService.talkStateA = 0;
        // Pairs with PlaybackFilterInit in run().
        BootService.speexCodec.PlaybackFilterOver();
        Log.i("TalkAudioPlaybackThread", "AudioPlaybackThreadExit is exit");
    }

    @Override
    public final void run() {
        // Cleared first, so a 1 left from a previous call cannot end this loop at once.
        BootService.talkStateA = 0;

        int j;
        // Must match the 160000 at which the receive thread wraps audioFlagL, or the two indexes
        // would wrap at different places.
        buffer_tail = 160000;
        try {
            assetStream = BootService.appContext.getAssets().open("didi.pcm");
            // Reads at most 8000 bytes. A failed open or a short read leaves the rest of alarmData
            // as zeros. The stream is closed whether or not the read succeeds.
            try {
                assetStream.read(alarmData, 0, alarmData.length);
            } finally {
                assetStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.i("TalkAudioPlaybackThread", (new StringBuilder("play_bytes::")).append(800).toString());
        Log.i("TalkAudioPlaybackThread", (new StringBuilder("buffer_tail::")).append(buffer_tail).toString());
        if (audioTrack == null) {
            Log.i("TalkAudioPlaybackThread", "create audio track failed!,AudioPlaybackThread will exit");
            audioTrack = null;
            return;
        }

        // State 1 is STATE_INITIALIZED. The constructor does not check it, so an uninitialized
        // track is released here before play() is called.
        if (audioTrack.getState() != 1) {
            Log.i("TalkAudioPlaybackThread", "audio track is uninitialized,AudioPlaybackThread will exit");
            audioTrack.release();
            audioTrack = null;
            return;
        }
        // Rewind and flush while the track is still stopped, so playback starts from an empty
        // buffer.
        audioTrack.setPlaybackHeadPosition(0);
        audioTrack.flush();
        audioTrack.play();

        // The second argument, 8000 / 20 = 400, equals the number of 16-bit samples in one
        // 800-byte chunk, the size of every write below.
        BootService.speexCodec.PlaybackFilterInit(8000, 8000 / 20, 1, 0, 1, 32000);
        // alarmFlat is 1 while the alarm is being mixed in. The weak-signal check sets it, and it
        // is cleared after one full pass over alarmData.
        int alarmFlat = 0;
        int signalCount = 0;
        // j counts passes for the periodic log: after 301 passes, at least 7.5 s of 25 ms sleeps,
        // talkFlagH is logged and j restarts.
        j = 0;

        // talkStateA is set to 1 by the receive thread's exit routines. Apart from a write error,
        // this is the only way out of the loop.
        while(BootService.talkStateA != 1) {
            try {
                Thread.sleep(25L);
            } catch (InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }

            j++;
            if(j > 300){
                Log.i("TalkAudioPlaybackThread", (new StringBuilder("audiotrack_play_total_bytes::")).append(BootService.talkFlagH).toString());
                j = 0;
            }

            //判断信号
            signalCount++;
            // With a 25 ms sleep per loop, 80 loops is about 2 s between RSSI checks. Once armed,
            // the alarm stays on until one full pass over alarmData has been used.
            if (signalCount % 80 == 0) {
                Logger.info("TalkAudioPlayBackThread", "每2秒钟检测一次wifi信号");
                int signalValue = BootService.getWifiRssi();

                Logger.info("TalkAudioPlayBackThread", "signalValue = "+ signalValue);

                // Example: an RSSI of -75 arms the alarm and -65 does not. A stronger reading
                // later never clears an alarm that is already armed.
                if(signalValue < -70){
                    Logger.info("TalkAudioPlayBackThread", "信号强度小于-70");
                    alarmFlat = 1;
                }
            }

            if (audioTrack != null) {
                // gainOut is changed by other threads; the track volume is updated only when it
                // differs from gainIn.
                if (BootService.gainIn != BootService.gainOut) {
                    BootService.gainIn = BootService.gainOut;
                    audioTrack.setStereoVolume(BootService.gainIn, BootService.gainIn);
                }

                //通话未就绪时,播放本地缓冲中的声音
                if (BootService.talkIndex == 0 && !BootService.talkReady) {
                    int written = audioTrack.write(BootService.audioBuffer, BootService.audioReadPos, 800);
                    // A negative return is an AudioTrack error code. The thread then releases
                    // everything and ends without waiting for talkStateA.
                    if (written < 0) {
                        Log.i("TalkAudioPlaybackThread", "audiotrack write error!TalkAudioPlaybackThread will call exit");
                        exitPlayback();
                        return;
                    }
                    BootService.audioReadPos += written;
                    if (BootService.audioReadPos >= BootService.audioWritePos) {
                        BootService.audioReadPos = 0;
                    }
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException interruptedexception2) {
                        interruptedexception2.printStackTrace();
                    }
                } else {
                    //如果写指针不小于读指针
                    if (BootService.audioFlagL >= BootService.audioFlagM) {
                        bytes = BootService.audioFlagL - BootService.audioFlagM;
                    } else {
                        bytes = buffer_tail - BootService.audioFlagM;
                    }
                    //当声音不小于800的时候，从对方收取并且播放，如果大于4800就丢弃多余的数据包
                    if (bytes >= 800) {
                        // Example: bytes = 6400 is 8 chunks, so M jumps 7 × 800 = 5600 ahead and
                        // only the newest chunk plays; talkFlagH counts the skipped bytes as
                        // played. The jump always leaves at least one full chunk before L or the
                        // ring's end.
                        if (bytes > 4800) {
                            Log.i("TalkAudioPlaybackThread", (new StringBuilder("valid bytes::")).append(bytes).append(" data is more,so discard one packet").toString());
                            //如果读指针落后则丢弃，取最新值
                            BootService.audioFlagM += (bytes / 800 - 1) * 800;
                            BootService.talkFlagH += (bytes / 800 - 1) * 800;
                        }
                        // Runs on the chunk at the read index before any alarm mixing and before
                        // the write.
                        BootService.speexCodec.PlaybackFilterProcess(BootService.echoBuffer, BootService.audioFlagM);

                        //如果信号弱,则播放警告音
                        if (alarmFlat == 1) {
                            Logger.info("TalkAudioPlayBackThread", "混合警报音和播放声音");
                            // Combines the next 800 bytes of the alarm with the chunk in
                            // echoBuffer before it is written. 8000 bytes of alarm last 10 chunks.
                            BootService.echoSuppressor.RecordDataMulti(BootService.echoBuffer, BootService.audioFlagM, alarmData, alarm_pos, 800, 8000);
                            alarm_pos += 800;
                            Logger.info("TalkAudioPlayBackThread", "valid_bytes = "+ 800);
                            Logger.info("TalkAudioPlayBackThread", "audio_alarm_buffer_rp = "+ alarm_pos);
                            if(alarm_pos >= alarmData.length){
                                Logger.info("TalkAudioPlayBackThread", "警报音播放完毕");
                                alarm_pos = 0;
                                alarmFlat = 0;
                            }
                        }

                        audioTrack.write(BootService.echoBuffer, BootService.audioFlagM, 800);
                        BootService.audioFlagM += 800;
                        BootService.talkFlagH += 800;
                        // Wraps the read index at the same tail the writer uses.
                        if (BootService.audioFlagM >= buffer_tail) {
                            BootService.audioFlagM = 0;
                        }
                    }
                }
            }
        }
        // Reached once talkStateA becomes 1. Cleanup runs on this thread, so the thread that
        // played the track also releases it.
        Log.i("TalkAudioPlaybackThread", "will call exit");
        exitPlayback();
        Log.i("TalkAudioPlaybackThread", "now will exit 1");
    }
}
