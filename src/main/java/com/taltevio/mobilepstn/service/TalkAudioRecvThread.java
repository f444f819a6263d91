/*
 * Receives µ-law call audio from talkIn, optionally unscrambles it, and decodes it as 16-bit PCM
 * into the echoBuffer ring at audioFlagL, each received byte becoming two ring bytes. The loop
 * polls available() and sleeps 25 ms after each read. It runs until talkStateD becomes 1 for a
 * normal exit or the connection fails. Both exit paths set the stop flags of the other call
 * threads, give the send thread up to about a second to finish, then close the streams and socket
 * and set connectStatus to -1. This thread therefore tears down the shared socket, and the send
 * thread's loop also ends on that -1.
 */
package com.taltevio.mobilepstn.service;

import android.util.Log;

import java.io.IOException;

/**
 * 音频接受线程
 */
public final class TalkAudioRecvThread extends Thread
{
    //构造方法
    public TalkAudioRecvThread(){
        // Empties the receive ring by setting write index L and read index M to 0, and marks the
        // connection as up (connectStatus 1).
        int i = BootService.audioFlagL = 0;
        // talkStateD is also cleared, so the loop in run() does not end at once.
        BootService.audioFlagM = i;
        BootService.talkStateD = i;
        BootService.connectStatus = 1;
        Log.i("TalkAudioRecvThread", "TalkAudioRecvThread is created ok!");
    }

    /**
     * Normal shutdown, taken after talkStateD becomes 1. It asks the send, playback and record
     * threads to stop, closes the call socket and also resets audioOpenCount.
     */
    private static int exitRecvThread(){
        Log.i("TalkAudioRecvThread", "TalkAudioRecvThreadExit is called!");
        // talkStateC is set first and watched below; the send thread sets it back to 0 on its way
        // out.
        BootService.talkStateC = 1;
        BootService.talkStateA = 1;
        BootService.talkStateB = 1;
        //等待一定的时间后,执行退出操作
        int i;
        // Waits at most 500 × 2 ms, about 1 s, for the send thread to clear talkStateC. That way
        // the send thread has normally left its loop before talkOut is closed.
        for (i = 1; i <= 500; i++){
            try {
                Thread.sleep(2L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (BootService.talkStateC == 0){
                break;
            }
        }
        // Closes output, then input, then the socket; an IOException from one close skips the
        // closes after it.
        try {
            if (BootService.talkOut != null){
                BootService.talkOut.close();
            }
            if (BootService.talkIn != null){
                BootService.talkIn.close();
            }
            if (BootService.talkSocket != null){
                BootService.talkSocket.close();
            }
        } catch (IOException e) {
        }
        // Cleared even if a close threw, so later null checks see no connection.
        BootService.talkOut = null;
        BootService.talkIn = null;
        BootService.talkSocket = null;
        BootService.talkStateD = 0;
        BootService.audioOpenCount = 0;
        // -1 stops the send thread and this thread's loop.
        BootService.connectStatus = -1;
        Log.i("TalkAudioRecvThread", "TalkAudioRecvThreadExit is exit!");
        return 1;
    }

    /**
     * Same shutdown as exitRecvThread except that audioOpenCount is left unchanged. Used when the
     * connection drops or a stream fails.
     */
    private static void  expectExitRecvThread(){
        Log.i("TalkAudioRecvThread", "TalkAudioRecvThreadExpectExit is called!");
        BootService.talkStateC = 1;
        BootService.talkStateA = 1;
        BootService.talkStateB = 1;
        int i;
        for (i = 1; i <= 500; i++){
            try {
                Thread.sleep(2L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            if (BootService.talkStateC == 0){
                break;
            }
        }
        try {
            if (BootService.talkOut != null){
                BootService.talkOut.close();
            }
            if (BootService.talkIn != null){
                BootService.talkIn.close();
            }
            if (BootService.talkSocket != null){
                BootService.talkSocket.close();
            }
        } catch (IOException e) {
        }
        BootService.talkOut = null;
        BootService.talkIn = null;
        BootService.talkSocket = null;
        BootService.talkStateD = 0;
        BootService.connectStatus = -1;

        Log.i("TalkAudioRecvThread", "TalkAudioRecvThreadExpectExit is exit!");
    }

    @Override
    public final void run(){
        // Used only for its length, which caps each decoded write at 6400 ring bytes.
        byte audioBuffer[] = new byte[6400];
        int audioReceivedSum = 0;
        int i = 0;
        Log.i("TalkAudioRecvThread", "TalkAudioRecvThread is runing!");
        // The loop sleeps only after a successful read; when available() is 0 it goes straight to
        // the next check.
        while(BootService.talkStateD != 1){
            //如果连接失败,退出
            if (BootService.connectStatus == -1) {
                Log.i("AudioTcpRecvThread", "TalkAudioRecvThread exit 2");
                expectExitRecvThread();
                return;
            }
            //判断输入流是否为空
            try {
                // Checked every pass because the streams are shared statics that the exit paths
                // set to null.
                if (BootService.talkIn == null){
                    expectExitRecvThread();
                    return;
                }
                if (BootService.talkIn.available() > 0) {
                    // Space left up to the end of the 160000-byte ring. When none is left, the
                    // write index wraps to 0 and a full audioBuffer's worth is allowed.
                    int i1 =  160000- BootService.audioFlagL;
                    if (i1 <= 0) {
                        BootService.audioFlagL = 0;
                        i1 = audioBuffer.length;
                    }
                    // Each µ-law byte decodes to a 2-byte sample, so at most half the space is
                    // read. Example: audioFlagL = 157000 leaves 3000, so up to 1500 bytes are read
                    // and decode to exactly 3000, ending at the tail.
                    int j = Math.min(i1, audioBuffer.length)/ 2;
                    // The 16 spare bytes leave 8 bytes in front of the data and 8 after it.
                    byte receiveData[] = new byte[j + 16];
                    // Data is stored from offset 8, and the branch without isRunning decodes
                    // straight from that offset.
                    i1 = BootService.talkIn.read(receiveData, 8, j);
                    // -1 means the peer closed the stream.
                    if (i1 < 0) {
                        Log.i("TalkAudioRecvThread", "TalkAudioRecvThreadExpectExit exit 3");
                        expectExitRecvThread();
                        return;
                    }
                    // i1 now holds the bytes actually read, possibly fewer than j; only those are
                    // decoded.
                    if (BootService.isRunning) {
                        // The unscrambled copy is decoded from offset 0 rather than 8.
                        byte temp[] = BootService.audioUtil.unscrambleFromOffset8(receiveData, i1);
                        BootService.echoSuppressor.UlawDecode(BootService.echoBuffer, BootService.audioFlagL, temp, 0, i1);
                    } else {
                        BootService.echoSuppressor.UlawDecode(BootService.echoBuffer, BootService.audioFlagL, receiveData, 8, i1);
                    }
                    // Converts the received byte count into decoded PCM bytes before the write
                    // index advances.
                    i1 *= 2;
                    audioReceivedSum += i1;
                    BootService.audioFlagL += i1;
                    // Example: audioFlagL = 0 allows min(160000, 6400) / 2 = 3200 bytes, which
                    // decode to 6400 and move the index to 6400.
                    if (BootService.audioFlagL >= 160000) {
                        BootService.audioFlagL = 0;
                    }
                    i++;
                    // Logs the running total once every 301 reads.
                    if (i > 300) {
                        i = 0;
                        Log.i("TalkAudioRecvThread", (new StringBuilder("audio_track_received_bytes ::")).append(audioReceivedSum).toString());
                    }
                    try {
                        Thread.sleep(25L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("TalkAudioRecvThread", "opt socket error!");
                Log.i("TalkAudioRecvThread", "TalkAudioRecvThread exit 5");
                expectExitRecvThread();
                return;
            }
        }
        Log.i("TalkAudioRecvThread", "TalkAudioRecvThread exit 1");
        // Reached only when talkStateD became 1, the one path that also resets audioOpenCount.
        exitRecvThread();
    }
}
