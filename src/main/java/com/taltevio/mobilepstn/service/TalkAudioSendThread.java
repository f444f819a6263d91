/*
 * Drains the speakerBuffer ring filled by TalkAudioRecordThread, µ-law encoding whole 800-byte
 * chunks into half as many bytes and writing them, optionally unscrambled, to talkOut every 25 ms.
 * It owns audioFlagQ while the record thread owns audioFlagP. On any exit it clears talkStateC,
 * which releases the receive thread's wait before the socket is closed.
 */
package com.taltevio.mobilepstn.service;

import android.util.Log;

import java.io.IOException;

/**
 * Sends microphone audio from speakerBuffer to talkOut as µ-law, reading from audioFlagQ up to the
 * record thread's audioFlagP. Stops when talkStateC becomes 1 or connectStatus becomes -1.
 */
public final class TalkAudioSendThread extends Thread
{
    public TalkAudioSendThread(){
        Log.i("TalkAudioSendThread", "AudioTcpSendThread create ok!");
        // Resets the same ring indexes as the record thread's constructor, so both start from an
        // empty ring whichever is built last.
        BootService.audioFlagP = 0;
        BootService.audioFlagQ = 0;
        BootService.talkStateC = 0;
    }

    private static int exitSendThread(){
        Log.i("TalkAudioSendThread", "TalkAudioSendThreadExit is called");
        // Clearing talkStateC ends the receive thread's exit wait early.
        BootService.talkStateC = 0;
        Log.i("TalkAudioSendThread", "TalkAudioSendThreadExit is exit");
        return 1;
    }

    @Override
    public final void run(){
        // Only logged; the wrap below uses the literal 160000.
        int buffer_tail = 160000;
        int audioSendSum = 0;
        int i = 0;
        Log.i("TalkAudioSendThread", "TalkAudioSendThread is runing!");
        Log.i("TalkAudioSendThread", (new StringBuilder("read_buffer_tail is ::")).append(buffer_tail).toString());
        while (BootService.talkStateC != 1){
            //如果连接状态,小于0,退出操作
            if (BootService.connectStatus == -1) {
                Log.i("TalkAudioSendThread", "will exit 2!");
                exitSendThread();
                return;
            }

            int j;
            //如果有数据可以发送
            if (BootService.audioFlagP >= BootService.audioFlagQ){
                j = BootService.audioFlagP - BootService.audioFlagQ;
            } else {
                j = 160000 - BootService.audioFlagQ;
            }
            if (BootService.talkOut == null) {
                exitSendThread();
                return;
            }
            if(j > 0){
                // Only whole 800-byte chunks are encoded, each 2-byte sample becoming one µ-law
                // byte. Example: 2000 pending bytes give k = 1600, encoded into 800 bytes.
                int k = j / 800 * 800;
                // If fewer than 800 bytes wait, k is 0, a zero-length write is made and audioFlagQ
                // does not move.
                try{
                    byte FilterData[] = new byte[k/2];
                    BootService.echoSuppressor.UlawEncode(FilterData, 0, BootService.speakerBuffer, BootService.audioFlagQ, k/2);
                    if (BootService.isRunning) {
                        byte writeData[] = BootService.audioUtil.unscrambleFromOffset0(FilterData, k / 2);
                        BootService.talkOut.write(writeData, 0, k / 2);
                    }else{
                        BootService.talkOut.write(FilterData, 0, k / 2);
                    }
                } catch (IOException e){
                    e.printStackTrace();
                    exitSendThread();
                    return;
                }
                // Advances by k, so a partial chunk stays in the ring for a later loop.
                BootService.audioFlagQ += k;
                if(BootService.audioFlagQ >= 160000){
                    BootService.audioFlagQ = 0;
                }
                audioSendSum += k;
            }

            try {
                Thread.sleep(25L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            i++;
            // Logs the running total every 31 loops, about 0.8 s or more apart.
            if (i > 30)
            {
                i = 0;
                Log.i("TalkAudioSendThread", (new StringBuilder("audio_record_send_bytes::")).append(audioSendSum).toString());
            }
        }
        Log.i("TalkAudioSendThread", "will exit 1!");
        exitSendThread();
    }
}
