/*
 * Receives u-law audio from BootService.audioIn, decodes it to 16-bit PCM and writes it into the
 * 160000-byte echoBuffer ring at audioFlagL, where AudioRecordThread reads it for recordings. When
 * BootService.isRunning is true the incoming bytes first go through unscrambleFromOffset8. The
 * loop stops in one of two ways: audioOutState becoming 1 leads to exitReceive, which also signals
 * the encode, capture and send threads and resets the ring cursors; a lost connection, end of
 * stream or I/O error leads to expectExitReceive, which stops only the send thread and closes the
 * streams. Coordination with the other threads is done entirely by polling BootService flags.
 */
package com.taltevio.mobilepstn.service;

import android.util.Log;

import java.io.IOException;

public final class AudioTcpRecvThread extends Thread {
    /**
     * Marks the connection as up (connectStatus 1) so this thread and AudioTcpSendThread keep
     * looping.
     */
    public AudioTcpRecvThread() {
        BootService.audioOutState = 0;
        BootService.connectStatus = 1;
        BootService.audioOpenCount = 1;
        Log.i("AudioTcpRecvThread", "AudioTcpRecvThread is created ok!");
    }

    /**
     * Full shutdown: sets the stop flags for encoding, capture (audioDecState ends
     * AudioRecordThread's loop) and sending, then polls up to 500 times at 2 ms for audioInState
     * and audioEncState to return to 0. AudioTcpSendThread's exitSend does this for audioInState.
     * Afterwards it closes the streams and socket and clears the shared cursors.
     */
    private static int exitReceive() {
        Log.i("AudioTcpRecvThread", "AudioTcpRecvThreadExit is called!");
        BootService.audioEncState = 1;
        BootService.audioDecState = 1;
        BootService.audioInState = 1;
        // wait up to about one second for the other threads to acknowledge the stop
        for (int i = 1; i <= 500; i++) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            if ((BootService.audioInState == 0) && (BootService.audioEncState == 0)) {
                break;
            }
        }
        // Close errors are ignored; the references are cleared below in either case.
        try {
            if (BootService.audioOut != null) {
                BootService.audioOut.close();
            }
            if (BootService.audioIn != null) {
                BootService.audioIn.close();
            }
            if (BootService.sServerSocket != null) {
                BootService.sServerSocket.close();
            }
        } catch (IOException e) {
        }
        BootService.audioOut = null;
        BootService.audioIn = null;
        BootService.sServerSocket = null;
        BootService.talkFlagH = 0;
        BootService.audioEncState = 0;
        BootService.audioOutState = 0;
        Log.i("AudioTcpRecvThread", "AudioTcpRecvThreadExit is exit!");
        // Resetting audioFlagL here lets the next session write from the start of echoBuffer.
        BootService.audioFlagL = 0;
        BootService.audioFlagM = 0;
        BootService.audioOpenCount = 0;
        BootService.connectStatus = -1;
        return 1;
    }

    /**
     * Lighter shutdown for connection loss: only the send thread is told to stop, audioDecState is
     * left unchanged and the ring cursors are not reset.
     */
    private static void expectExitReceive() {
        Log.i("AudioTcpRecvThread", "AudioTcpRecvThreadExpectExit is called!");
        BootService.audioInState = 1;
        // wait up to about one second for the send thread to acknowledge the stop
        for (int i = 1; i <= 500; i++) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            if (BootService.audioInState == 0) {
                break;
            }
        }
        try {
            if (BootService.audioOut != null) {
                BootService.audioOut.close();
            }
            if (BootService.audioIn != null) {
                BootService.audioIn.close();
            }
            if (BootService.sServerSocket != null) {
                BootService.sServerSocket.close();
            }
        } catch (IOException e) {
        }
        // connectStatus -1 set at the end also makes AudioTcpSendThread leave its loop on its next
        // pass.
        BootService.talkFlagH = 0;
        BootService.audioOut = null;
        BootService.audioIn = null;
        BootService.sServerSocket = null;
        BootService.audioOutState = 0;
        Log.i("AudioTcpRecvThread", "AudioTcpRecvThreadExpectExit is exit!");
        BootService.connectStatus = -1;
    }

    @Override
    public final void run() {
        // Only the length, 6400, is used; it caps how many PCM bytes one decode may produce.
        byte[] buffer = new byte[6400];
        Log.i("AudioTcpRecvThread", "AudioTcpRecvThread is runing!");
        int print_count = 0;
        int total_recv_bytes = 0;
        int decodeBytesCnt = 0;
        // audioOutState is set to 1 from outside to request a full stop.
        while (BootService.audioOutState != 1) {
            if (BootService.connectStatus == -1) {
                Log.i("AudioTcpRecvThread", "AudioTcpRecvThreadExit exit 2");
                expectExitReceive();
                return;
            } else if (BootService.audioIn == null) {
                expectExitReceive();
                return;
            } else {
                int val = 0;
                byte[] buffer2;
                try {
                    val = BootService.audioIn.available();
                    // With fewer than 800 bytes waiting, the loop polls again at once, without
                    // sleeping.
                    if (val < 800) {
                        continue;
                    }
                    // Room left before the ring end, in PCM bytes. Each received byte decodes to
                    // two PCM bytes, so the read asks for half of it: audioFlagL 158000 gives left
                    // 2000 and a read of 1000 bytes, filling exactly to the ring end; normally the
                    // read is 6400 / 2 = 3200.
                    int left = 160000 - BootService.audioFlagL;
                    // Only possible if audioFlagL has reached 160000.
                    if (left <= 0) {
                        BootService.audioFlagL = 0;
                        left = buffer.length;
                    }
                    int tmpLen = Math.min(left, buffer.length) / 2;
                    // The data is read at offset 8, with 8 spare bytes after it, which is the
                    // layout unscrambleFromOffset8 is given.
                    buffer2 = new byte[tmpLen + 16];
                    decodeBytesCnt = BootService.audioIn.read(buffer2, 8, tmpLen);
                    // A negative count means end of stream, which ends the session through
                    // expectExitReceive.
                    if (decodeBytesCnt < 0) {
                        expectExitReceive();
                        return;
                    } else if (BootService.pendingState <= 0) {
                        if (BootService.isRunning) {
                            byte[] tmpBuf = BootService.audioUtil.unscrambleFromOffset8(buffer2, decodeBytesCnt);
                            BootService.echoSuppressor.UlawDecode(BootService.echoBuffer, BootService.audioFlagL, tmpBuf, 0, decodeBytesCnt);
                        } else {
                            BootService.echoSuppressor.UlawDecode(BootService.echoBuffer, BootService.audioFlagL, buffer2, 8, decodeBytesCnt);
                        }
                        // Two PCM bytes per received byte: 3200 received bytes advance audioFlagL
                        // by 6400.
                        int enc_len = decodeBytesCnt * 2;
                        total_recv_bytes += enc_len;
                        BootService.audioFlagL += enc_len;
                        // A write can end exactly at 160000 but never past it, because the read
                        // length was capped by left.
                        if (BootService.audioFlagL >= 160000) {
                            BootService.audioFlagL = 0;
                        }
                        try {
                            Thread.sleep(25);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        try {
                            Thread.sleep(0);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        print_count++;
                        if (print_count > 300) {
                            Log.i("AudioTcpRecvThread", "AudioTcpRecvThread total recieved bytes ::" + total_recv_bytes);
                            print_count = 0;
                        }
                    }
                } catch (IOException e) {
                    // Any socket error ends the session through expectExitReceive rather than the
                    // full exitReceive.
                    e.printStackTrace();
                    Log.i("AudioTcpRecvThread", "AudioTcpRecvThread opt socket error!");
                    Log.i("AudioTcpRecvThread", "AudioTcpRecvThreadExit exit 5");
                    expectExitReceive();
                    return;
                }
            }
        }
        // Normal stop requested through audioOutState.
        Log.i("AudioTcpRecvThread", "AudioTcpRecvThreadExit exit 1");
        exitReceive();
    }
}
