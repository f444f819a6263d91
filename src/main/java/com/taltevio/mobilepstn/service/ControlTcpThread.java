/*
 * Runs the receive side of the control link: ManagementThread builds one of these right after a
 * successful connect, the constructor resets the shared BootService flags, and run() sleeps 100 ms
 * before each blocking read of controlIn. The bytes read are split into frames that start with a
 * five-byte marker and a four-digit decimal body length, and each frame is dispatched on the
 * command name at offset 9. Commands update static BootService fields, answer OPTI_BS with a
 * heartbeat on controlOut, and open the incoming-call or talkback screen through startActivity.
 * When a read fails or ends, or controlState turns positive, the thread clears the peer table,
 * drops BootService.controlThread, posts message 17 to uiHandler, and ends.
 */
package com.taltevio.mobilepstn.service;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.taltevio.mobilepstn.activities.IncomingCall_activity;
import com.taltevio.mobilepstn.activities.TalkbackCalled_activity;
import com.taltevio.mobilepstn.utils.Logger;

import java.io.IOException;

/**
 * Reads framed commands from the control socket and updates BootService state. It exits when the
 * socket fails or controlState becomes positive. On the way out it sets controlLinkState to -1, which
 * is what ManagementThread checks before rebuilding the connection.
 */
final class ControlTcpThread extends Thread {
    /**
     * Owning service: it supplies the Wi-Fi MAC and the instance caches such as lastState, and it
     * is the Context that starts the call activities.
     */
    final BootService service;

    public ControlTcpThread(BootService service) {

        this.service = service;

        // controlState 0 keeps the read loop running, controlSendState 1 lets sendHeartbeat write, and
        // heartbeatTicks 0 restarts the heartbeat timeout counted in ManagementThread.
        BootService.controlState = 0;
        // controlLinkState 1 marks the link as up; ManagementThread only tries to reconnect while
        // this is -1.
        BootService.controlLinkState = 1;
        BootService.heartbeatTicks = 0;
        BootService.controlSendState = 1;

        Log.i("ControlTcpThread", "ControlTcpThread create ok!");
    }

    /**
     * Turns a decimal field into an int, returning -1 for any text Integer.parseInt rejects, such
     * as blanks, letters or an empty string. Example: "0012" gives 12, but " 12" gives -1. Callers
     * treat any negative result as a malformed field, and that includes a parsed "-5".
     */
    private static int parseNumber(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    /**
     * Returns -1 without writing when controlSendState is not 1, and -2 after a failed write. Otherwise
     * it returns 0, including when controlOut is null and nothing is sent.
     */
    private int sendHeartbeat() {
        // The frame is 35 bytes: optionFrame's bytes from offset 0, then the 16-byte MAC field at
        // offset 19 (19 + 16 = 35).
        byte[] buffer = new byte[35];
        byte[] macBytes = new byte[16];
        int result = 0;

        if (BootService.controlSendState != 1) {
            return -1;
        }

        if (BootService.controlOut != null) {
            try {
                String wifiMac = service.getWifiMac();
                if (!TextUtils.isEmpty(wifiMac)) {
                    // Example: "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF", whose 12 bytes fill
                    // macBytes[0..11]; bytes 12..15 are then set to spaces.
                    wifiMac = wifiMac.replace(":", "");
                    wifiMac = wifiMac.toUpperCase();
                    byte[] tmpMac = wifiMac.getBytes();
                    System.arraycopy(tmpMac, 0, macBytes, 0, tmpMac.length);
                    macBytes[12] = 0x20; // filling blank' '
                    macBytes[13] = 0x20;
                    macBytes[14] = 0x20;
                    macBytes[15] = 0x20;

                    // The MAC copy comes second, so it overwrites whatever optionFrame placed at
                    // offsets 19..34.
                    System.arraycopy(BootService.optionFrame, 0,
                            buffer, 0, BootService.optionFrame.length);
                    System.arraycopy(macBytes, 0, buffer, 19,
                            macBytes.length);
                }

                // The whole 35-byte buffer is written in one call, whether or not a MAC was found.
                BootService.controlOut.write(buffer, 0, buffer.length);
            } catch (IOException ex) {
                ex.printStackTrace();
                // Later heartbeat and register sends return -1 until ManagementThread reconnects
                // and sets this back to 1.
                BootService.controlSendState = 0;
                result = -2;
            }
        }
        return result;
    }

    @Override
    public final void run() {
        // offset
        int i;
        // The size matches the 10240-byte receive buffer that ManagementThread sets on the socket.
        // A partial frame carried over from the last read stays at the front, and the next read
        // appends after it.
        byte[] ctrlBuffer = new byte[10240];
        int kept = 0;  // bytes of a cut-off frame left at the start of ctrlBuffer

        for (; ; ) {
            // controlState is checked only here, before each read. A positive value set by another
            // thread, such as the 2 that ManagementThread sets on heartbeat timeout, is seen only
            // after the current blocking read returns.
            if (BootService.controlState <= 0) {
                // handle the control socket commands
                int rcvLength = 0;
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                try {
                    // New bytes land directly after any kept partial frame, so the old tail and
                    // the new data sit together from offset 0.
                    rcvLength = BootService.controlIn.read(ctrlBuffer,
                            kept, ctrlBuffer.length - kept);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Log.i("ControlTcpThread",
                            "ControlTcpThread rcv data error!");
                    // controlLinkState -1 makes ManagementThread rebuild the control connection.
                    BootService.controlLinkState = -1;
                    BootService.clearPeerTable();
                    // Drops the service's reference to this reader; ManagementThread stores the
                    // next reader there after it reconnects.
                    BootService.controlThread = null;

                    if (BootService.uiHandler != null) {
                        Message message = BootService.uiHandler
                                .obtainMessage(17, 0, -1, null);
                        message.sendToTarget();
                    }
                    return;
                }
                // A return of -1 means end of stream, so the peer closed the socket. Unlike the
                // exception path, this path also resets service.lastState to 0.
                if (rcvLength < 0) {
                    Log.i("ControlTcpThread",
                            "ControlTcpThread read mcontrol_tcp_InputStream error,mabey socket is disconnected!");
                    BootService.controlLinkState = -1;
                    BootService.clearPeerTable();
                    service.lastState = 0;
                    BootService.controlThread = null;

                    if (BootService.uiHandler != null) {
                        Message message = BootService.uiHandler
                                .obtainMessage(17, 0, -1, null);
                        message.sendToTarget();
                    }
                    return;
                }
                if (rcvLength > 0) {
                    // rcvLength now counts all valid bytes from offset 0, including the kept ones.
                    // Example: 6 kept bytes plus a read of 30 give 36.
                    rcvLength += kept;
                    kept = 0;
                    // position[1] is the number of bytes from the marker to the end of the data;
                    // position[0] is the whole frame length, which is the 9-byte header plus the
                    // body.
                    int[] position = new int[2];
                    // i starts at 0 for each read and moves past every frame it consumes, so each
                    // scan resumes right after the previous frame.
                    i = 0;
                    // a single read may hold several "HEADR" frames
                    while (true) {
                        int result = 0;
                        byte[] cmdLength = new byte[4];
                        int frameLength = 0;
                        position[1] = 0;
                        // The scan stops at rcvLength - 5 so that i + 4 stays inside the data.
                        // Example: with rcvLength 40 and a marker at 10, position[1] is 30.
                        for (; i < rcvLength - 4; i++) {
                            if ((ctrlBuffer[i] == 72)
                                    && (ctrlBuffer[i + 1] == 69)
                                    && (ctrlBuffer[i + 2] == 65)
                                    && (ctrlBuffer[i + 3] == 68)
                                    && (ctrlBuffer[i + 4] == 82)) {
                                position[1] = (rcvLength - i);
                                break;
                            }
                        }

                        // -1 means no marker, -2 fewer than 9 bytes (5 marker + 4 length digits),
                        // and -3 an unreadable length or a frame running past the read. Each one
                        // ends this read; all but an unreadable length keep the rest (at most the
                        // last 4 bytes when no marker was found) to be joined with the next read.
                        if (position[1] == 0) {
                            result = -1;
                        } else if (position[1] < 9) {
                            result = -2;
                        } else {
                            // The four bytes at i+5..i+8 hold the body length as decimal text.
                            // Example: "0023" gives 23, so position[0] is 32.
                            for (int j = 0; j < 4; j++) {
                                cmdLength[j] = ctrlBuffer[(i + j + 5)];
                            }
                            String cmdString = new String(cmdLength);
                            frameLength = parseNumber(cmdString);
                            if (frameLength < 0) {
                                result = -3;
                            } else {
                                position[0] = frameLength + 9;
                                // A frame whose length is readable but that runs past the data is
                                // not dropped; it is moved to the front below and finished by the
                                // next read.
                                if (position[0] > position[1]) {
                                    result = -3;
                                }
                            }
                        }

                        if (result < 0) {
                            // frameLength stays 0 for results -1 and -2, so only an unparsable
                            // length (-1) discards the rest of the read. Example: rcvLength 40, a
                            // marker at 30 and length "0020" need 29 bytes but only 10 are left,
                            // so those 10 bytes move to offset 0 and kept becomes 10.
                            if (frameLength >= 0) {
                                kept = rcvLength - i;
                                System.arraycopy(ctrlBuffer, i, ctrlBuffer, 0, kept);
                            }
                            break;
                        }

                        // cmdByte holds exactly one frame, header included, so the offsets used
                        // below count from the marker: the command name starts at 9 and the fields
                        // at 16.
                        byte[] cmdByte = new byte[position[0]];
                        System.arraycopy(ctrlBuffer, i, cmdByte, 0,
                                position[0]);
                        i += position[0];
                        String notifyString = new String(cmdByte);

                        if (notifyString.startsWith("HEADR")) {
                            int tmpNumber;
                            // Branches are tried in order and the first match wins. Most compare
                            // the seven characters after the 9-byte header; RINGON, TBRING and
                            // STOPTB_ compare only six.
                            if (notifyString.regionMatches(9, "OPTI_BS", 0, 7)) {
                                // OPTI_BS resets heartbeatTicks, which ManagementThread increments
                                // every 500 ms and treats as a timeout above 260. Each OPTI_BS is
                                // answered with a heartbeat.
                                BootService.heartbeatTicks = 0;
                                BootService.baseLinkState = 1;
                                // The whole frame, header included, is handed to parsePeerList.
                                BootService.parsePeerList(notifyString);
                                // A failed heartbeat is only logged here. sendHeartbeat has
                                // already set controlSendState to 0 on a write error, and the
                                // reader keeps running until a read fails.
                                if (this.sendHeartbeat() < 0) {
                                    Log.i("ControlTcpThread",
                                            "send heart cmd to base failed,control tcp socket is bad");
                                }
                            } else if (notifyString.regionMatches(9, "REG_SUC", 0, 7)) {
                                // ManagementThread sets registerStatus back to 0 when the Wi-Fi
                                // SSID changes, and it forces the value to 1 while the InitState
                                // setting is 1.
                                BootService.registerStatus = 1;
                                Logger.info("zjg", "registerStatus1 = " + BootService.registerStatus);
                            } else if (notifyString.regionMatches(9, "REGFAIL", 0, 7)) {
                                BootService.registerStatus = 2;
                                Logger.info("zjg", "registerStatus2 = " + BootService.registerStatus);
                            } else if (notifyString.regionMatches(9, "SUC_ENC", 0, 7)) {
                                BootService.isRunning = true;
                            } else if (notifyString.regionMatches(9, "INUSING", 0, 7)) {
                                Log.i("ControlTcpThread", "ctrl_str = " + notifyString);
                                Log.i("ControlTcpThread",
                                        "line_inused_flag will to be set as 1");
                                // The last character is read as a digit. 1..5 set pendingCount, 4
                                // also sets handsetOnlineStatus to 3, and anything else leaves both
                                // unchanged.
                                tmpNumber = parseNumber(notifyString.substring(
                                        notifyString.length() - 1));
                                Log.i("ControlTcpThread", "returnValue = " + tmpNumber);
                                if (tmpNumber == 1) {
                                    BootService.pendingCount = 1;
                                } else if (tmpNumber == 2) {
                                    BootService.pendingCount = 2;
                                } else if (tmpNumber == 3) {
                                    BootService.pendingCount = 3;
                                } else if (tmpNumber == 4) {
                                    BootService.pendingCount = 4;
                                    BootService.handsetOnlineStatus = 3;
                                } else if (tmpNumber == 5) {
                                    BootService.pendingCount = 5;
                                }
                            } else if (notifyString.regionMatches(9, "SON_RET", 0, 7)) {
                                Log.i("ControlTcpThread", "ctrl_str = " + notifyString);
                                // Only 1..3 are stored; other values leave handsetStatus unchanged.
                                tmpNumber = parseNumber(notifyString.substring(
                                        notifyString.length() - 1));
                                Log.i("ControlTcpThread",
                                        "hansetStatusValue = " + tmpNumber);
                                if (tmpNumber == 1) {
                                    BootService.handsetStatus = 1;
                                } else if (tmpNumber == 2) {
                                    BootService.handsetStatus = 2;
                                } else if (tmpNumber == 3) {
                                    BootService.handsetStatus = 3;
                                }
                            } else if (notifyString.regionMatches(9, "INCOMIN", 0, 7)) {
                                BootService.ringOnTimes = 50;
                                try {
                                    // The one-second sleep stalls this reader, so the remaining
                                    // frames in this buffer and all further reads wait behind it.
                                    Thread.sleep(1000L);
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }
                                Log.i("ControlTcpThread",
                                        "get INCOMIN,the cmd string::" + notifyString);
                                Log.i("ControlTcpThread", "phone_conect_status = "
                                        + BootService.phoneConnectStatus);
                                // Offsets 16..18 hold a three-digit number length, and the number
                                // starts at 19. A frame too short for either is skipped by
                                // continue, which moves on to the next frame in this buffer, not
                                // to the next read.
                                if (notifyString.length() < 19) {
                                    continue;
                                }
                                // Example: "011" at 16..18 means an 11-digit number at 19..29,
                                // which requires a frame of at least 30 characters.
                                service.ipCacheA = notifyString.substring(16, 19);
                                tmpNumber = parseNumber(service.ipCacheA);
                                if ((tmpNumber < 0)
                                        || (19 + tmpNumber > notifyString.length())) {
                                    continue;
                                }
                                service.incomingNumberLength = tmpNumber;
                                BootService.pendingStrA = notifyString.substring(19,
                                        19 + service.incomingNumberLength);
                                Log.i("ControlTcpThread", "service phone_number: "
                                        + BootService.pendingStrA);

                                Intent intent = new Intent(
                                        service.getApplicationContext(),
                                        IncomingCall_activity.class);
                                intent.putExtra("phone_number", BootService.pendingStrA);
                                intent.putExtra("isdialing", false);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                service.startActivity(intent);
                                // phoneConnectStatus 16 makes later TALKBAC frames be skipped.
                                BootService.phoneConnectStatus = 16;
                            } else if (notifyString.regionMatches(9, "RINGON", 0, 6)) {
                                BootService.ringOnTimes = 0;
                            } else if (notifyString.regionMatches(9, "TALKBAC", 0, 7)) {
                                Log.i("ControlTcpThread", "get TALKBAC,the cmd string::"
                                        + notifyString);
                                // Skipped while talkStatus is 17, which this handler sets after
                                // opening the screen, or while phoneConnectStatus is 16 or 3.
                                if ((BootService.talkStatus == 17)
                                        || (BootService.phoneConnectStatus == 16)
                                        || (BootService.phoneConnectStatus == 3)) {
                                    continue;
                                }
                                if (notifyString.length() < 19) {
                                    continue;
                                }
                                // The three digits at 16..18 are 17 more than the IP length; the
                                // IP starts at 20 and a 16-byte name follows it. Example: "029"
                                // gives a 12-character IP at 20..31 and name bytes at 32..47, so
                                // the frame needs at least 48 bytes.
                                service.ipCacheB = notifyString.substring(16, 19);
                                tmpNumber = parseNumber(service.ipCacheB) - 17;
                                // The char length and the byte length under the default charset
                                // can differ, so the IP is checked against the string and the name
                                // against the bytes.
                                byte[] frameBytes = notifyString.getBytes();
                                if ((tmpNumber < 0)
                                        || (20 + tmpNumber > notifyString.length())
                                        || (20 + tmpNumber + 16 > frameBytes.length)) {
                                    continue;
                                }
                                service.talkRemoteIpLength = tmpNumber;
                                BootService.talkRemoteIp = notifyString.substring(20,
                                        20 + service.talkRemoteIpLength);
                                // talkRemoteNameBytes must hold at least 16 bytes. The name is
                                // taken as all 16 bytes, including any padding.
                                System.arraycopy(frameBytes,
                                        20 + service.talkRemoteIpLength, BootService.talkRemoteNameBytes, 0,
                                        16);
                                BootService.talkRemoteName = new String(BootService.talkRemoteNameBytes);
                                Intent intent = new Intent(service.getApplicationContext(),
                                        TalkbackCalled_activity.class);
                                intent.putExtra("remote_ip", BootService.talkRemoteIp);
                                intent.putExtra("remote_name", BootService.talkRemoteName);
                                intent.putExtra("isdialing", false);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                service.startActivity(intent);
                                // talkStatus 17 keeps another TALKBAC from opening a second
                                // screen until STARTTB (20) or STOPTB_ (32) changes it.
                                BootService.talkStatus = 17;
                                BootService.talkRingFlag = 1;
                            } else if (notifyString.regionMatches(9, "STARTTB", 0, 7)) {
                                Log.i("ControlTcpThread",
                                        "talk remote answer it,talk_remote_answer_flag will be set to 1");
                                // STARTTB also replaces talkStatus 17, so a later TALKBAC can open
                                // the screen again.
                                BootService.talkReady = true;
                                BootService.talkStatus = 20;
                            } else if (notifyString.regionMatches(9, "TBRING", 0,
                                    6)) {
                                Log.i("ControlTcpThread", "get TBRING,the cmd string::"
                                        + notifyString);
                                BootService.talkRingFlag = 1;
                            } else if (notifyString.regionMatches(9, "RET_BTP", 0,
                                    7)) {
                                // A non-digit last character skips the frame and leaves
                                // handsetOnlineStatus unchanged.
                                tmpNumber = parseNumber(notifyString
                                        .substring(notifyString.length() - 1));
                                if (tmpNumber < 0) {
                                    continue;
                                }
                                // The value is a single digit, so only 0..9 can be stored.
                                BootService.handsetOnlineStatus = tmpNumber;
                                Log.i("ControlTcpThread",
                                        "Get RET_BTP CMD other_phone_on_line_status::"
                                                + BootService.handsetOnlineStatus);
                            } else if (notifyString.regionMatches(9, "REQ_BTP", 0,
                                    7)) {
                                // The whole REQ_BTP frame is passed to sendBaseReply, which builds
                                // the answer.
                                BootService.sendBaseReply(notifyString);
                                Log.i("ControlTcpThread", "Answer to Base REQ_BTP CMD");
                            } else if (notifyString.regionMatches(9, "STOPTB_", 0,
                                    6)) {
                                Log.i("ControlTcpThread", "get STOPTB_,the cmd string::"
                                        + notifyString);
                                BootService.talkStatus = 32;
                            }
                            // Every frame, whether it matched a command or not, returns to the
                            // scan from i. Only a negative result leaves this loop.
                            continue;
                        }
                    }
                }
                // Once the read is used up, control goes back to the controlState check and the
                // next read.
                continue;
            }

            // Only a positive controlState reaches this point. Values 1 and 2 do the same
            // teardown; any other positive value ends the thread without it.
            switch (BootService.controlState) {
                case 1:
                    Log.i("ControlTcpThread", "control tcp is bad,thread will exit1");
                    BootService.controlLinkState = -1;
                    BootService.clearPeerTable();
                    BootService.controlThread = null;
                    if (BootService.uiHandler != null) {
                        Message message = BootService.uiHandler
                                .obtainMessage(17, 0, -1, null);
                        message.sendToTarget();
                    }
                    break;
                case 2:
                    Log.i("ControlTcpThread", "control tcp is bad,thread will exit2");
                    BootService.controlLinkState = -1;
                    BootService.clearPeerTable();
                    BootService.controlThread = null;

                    if (BootService.uiHandler != null) {
                        Message message = BootService.uiHandler
                                .obtainMessage(17, 0, -1, null);
                        message.sendToTarget();
                    }
            }
            // Returning ends the thread; a new ControlTcpThread is created for every reconnect.
            return;
        }
    }
}
