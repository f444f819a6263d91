/*
 * Takes the PCM that AudioRecordThread writes into the 160000-byte speakerBuffer ring at
 * audioFlagP and sends it to BootService.audioOut, one 800-byte block at a time from audioFlagQ.
 * Each block becomes 400 u-law bytes and, when isRunning is true, goes through
 * unscrambleFromOffset0 before the write. The loop stops when audioInState is set to 1 (by
 * AudioTcpRecvThread), when connectStatus is -1, when audioOut is null, or on a write error.
 * exitSend then resets audioInState to 0, which is the acknowledgement the receive thread polls
 * for.
 */
package com.taltevio.mobilepstn.service;

import android.util.Log;

import java.io.IOException;

public final class AudioTcpSendThread extends Thread {
    /**
     * Zeroes both ring cursors so reading starts where the capture thread writes next.
     */
    public AudioTcpSendThread() {
        Log.i("AudioTcpSendThread", "AudioTcpSendThread create ok!");
        BootService.audioFlagP = 0;
        BootService.audioFlagQ = 0;
        BootService.audioInState = 0;
    }

    /**
     * Resetting audioInState to 0 acknowledges the stop that AudioTcpRecvThread waits for.
     */
    private static int exitSend() {
        Log.i("AudioTcpSendThread", "AudioTcpSendThreadExit is called");
        BootService.audioInState = 0;
        Log.i("AudioTcpSendThread", "AudioTcpSendThreadExit is exit");
        return 1;
    }

    @Override
    public final void run() {
        Log.i("AudioTcpSendThread", "AudioTcpSendThread is runing!");
        Log.i("AudioTcpSendThread", "read_buffer_tail is ::" + 160000);
        int play_times_since_last_print = 0;
        int totalSendBytes = 0;
        int available = 0;
        byte[] sendBuf = null;
        while (BootService.audioInState != 1) {
            if (BootService.connectStatus == -1) {
                Log.i("AudioTcpSendThread", "AudioTcpSendThread will exit2!");
                exitSend();
                return;
            }
            if (BootService.audioOut == null) {
                exitSend();
                return;
            }
            // When the writer has wrapped (P below Q), only the bytes up to the ring end count, so
            // a block never straddles the wrap. For example, P 800 and Q 159200 give 800; since
            // 160000 is a multiple of 800, Q stays block-aligned.
            if (BootService.audioFlagP >= BootService.audioFlagQ) {
                available = BootService.audioFlagP - BootService.audioFlagQ;
            } else {
                int available2 = 160000;
                available = available2 - BootService.audioFlagQ;
            }
            // Only whole 800-byte blocks are sent; otherwise the thread just sleeps and checks
            // again.
            if (available >= 800) {
                try {
                    sendBuf = new byte[400];
                    // 400 samples, which is 800 PCM bytes, become 400 u-law bytes.
                    BootService.echoSuppressor.UlawEncode(sendBuf, 0, BootService.speakerBuffer, BootService.audioFlagQ, 400);
                    if (BootService.isRunning) {
                        sendBuf = BootService.audioUtil.unscrambleFromOffset0(sendBuf, 400);
                        BootService.audioOut.write(sendBuf, 0, 400);
                    } else {
                        BootService.audioOut.write(sendBuf, 0, 400);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    exitSend();
                    return;
                }
                // Q advances by the 800 PCM bytes consumed, not by the 400 bytes sent.
                BootService.audioFlagQ += 800;
                if (BootService.audioFlagQ >= 160000) {
                    BootService.audioFlagQ = 0;
                }
                totalSendBytes += 800;
            }
            // At most one 50 ms block is sent per roughly 25 ms pass, so the sender can drain a
            // backlog faster than capture fills it.
            try {
                Thread.sleep(25);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            play_times_since_last_print++;
            if (play_times_since_last_print > 300) {
                Log.i("AudioTcpSendThread", "AudioTcpSendThread total send bytes::" + totalSendBytes);
                play_times_since_last_print = 0;
            }
        }
        Log.i("AudioTcpSendThread", "AudioTcpSendThread will exit1!");
        exitSend();
    }
}
