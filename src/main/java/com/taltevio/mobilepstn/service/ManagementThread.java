/*
 * Supervises the links in a loop that sleeps 500 ms per pass. Each pass refreshes networkType,
 * clears registerStatus when the Wi-Fi SSID changes, counts heartbeatTicks, and reads the
 * InitState secure setting. While controlLinkState is -1, it closes the old control streams,
 * connects to serverIp, sends registration with sendRegisterInfo, and then starts a new
 * ControlTcpThread and posts message 16 to uiHandler. When connectStatus is -1 and audioOpenCount
 * is 1, it connects the audio socket and starts the audio receive and send threads. A connect or
 * close failure is caught and logged, and a later pass tries again.
 */
package com.taltevio.mobilepstn.service;

import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Every 500 ms it checks the heartbeat timeout. It rebuilds the control connection on port 9999
 * while controlLinkState is -1, and opens the audio connection on port 8888 when requested. The loop
 * never exits.
 */
final class ManagementThread extends Thread {
    /**
     * The owning service, used for network type, the Wi-Fi MAC, the server IP, the InitState
     * setting, and as the context handed to each new reader.
     */
    final BootService service;

    public ManagementThread(BootService service) {
        this.service = service;
        Log.i("ManageMentThread", "ManageMentThread create ok!");
    }

    /**
     * Sends a name frame and then a MAC frame, each 35 bytes with a 16-byte field at offset 19.
     * Returns -1 when controlSendState is not 1 and -2 on a failed write.
     */
    private int sendRegisterInfo() {
        int result = 0;
        byte[] macBuffer = new byte[35];
        byte[] macBytes = new byte[16];
        byte[] nameBuffer = new byte[35];
        byte[] nameBytes = new byte[16];
        String machineName;
        if (BootService.controlSendState != 1) {
            result = -1;
        } else if (BootService.controlOut != null) {
            try {
                machineName = BootService.readPhoneModel();
                Log.i("ManageMentThread", "machineName = " + machineName);
                if (!TextUtils.isEmpty(machineName)) {

                    for (int i = 0; i < 16; i++) {
                        nameBytes[i] = 32;
                    }
                    // readPhoneModel has cut the name to 16 bytes in localNameBytes.
                    System.arraycopy(BootService.localNameBytes, 0, nameBytes, 0,
                            nameBytes.length);

                    System.arraycopy(BootService.defaultNameFrame, 0,
                            nameBuffer, 0, BootService.defaultNameFrame.length);
                    System.arraycopy(nameBytes, 0, nameBuffer, 19,
                            nameBytes.length);
                }
                Log.i("ManageMentThread", "String:" + new String(nameBuffer));
                // The name frame is written first. If that write throws, the MAC frame is skipped
                // and the method returns -2.
                BootService.controlOut.write(nameBuffer, 0, nameBuffer.length);

                // The MAC is formatted and framed exactly as in ControlTcpThread.sendHeartbeat, so
                // this second frame carries the same bytes as a heartbeat.
                machineName = service.getWifiMac();
                if (!TextUtils.isEmpty(machineName)) {
                    machineName = machineName.replace(":", "");
                    machineName = machineName.toUpperCase();
                    byte[] tmpMac = machineName.getBytes();
                    System.arraycopy(tmpMac, 0, macBytes, 0, tmpMac.length);
                    macBytes[12] = 0x20; // filling blank' '
                    macBytes[13] = 0x20;
                    macBytes[14] = 0x20;
                    macBytes[15] = 0x20;

                    System.arraycopy(BootService.optionFrame, 0,
                            macBuffer, 0, BootService.optionFrame.length);
                    System.arraycopy(macBytes, 0, macBuffer, 19,
                            macBytes.length);

                }
                BootService.controlOut.write(macBuffer, 0, macBuffer.length);
            } catch (IOException ex) {
                ex.printStackTrace();
                BootService.controlSendState = 0;
                result = -2;
            }
        }
        return result;
    }

    @Override
    public final void run() {
        // i counts passes since the last control connect attempt. Starting at 21, which is above
        // 10, lets the first pass that sees controlLinkState -1 connect at once.
        int i = 21;
        for (; ; ) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            BootService.networkType = service.getNetworkType();
            String newSsid = BootService.getWifiSsid();
            // deviceId holds the SSID seen on the previous pass; a change sets registerStatus back
            // to 0 so registration starts over.
            if (!service.deviceId.equals(newSsid)) {
                Log.i("ManageMentThread", "new base ssid is " + newSsid);
                service.deviceId = newSsid;
                BootService.registerStatus = 0;
            }
            ++BootService.heartbeatTicks;
            // 260 passes of 500 ms is about 130 seconds without an OPTI_BS frame, which is what
            // resets the count.
            if (BootService.heartbeatTicks > 260) {
                Log.i("ManageMentThread",
                        "heart receive time out!,all connect will to be rebuild!");
                // controlState 2 makes the reader tear down at its next check, and i = 21 lets
                // this same pass attempt a reconnect.
                BootService.controlState = 2;
                BootService.controlLinkState = -1;
                BootService.clearPeerTable();
                BootService.heartbeatTicks = 0;
                service.lastState = 0;
                i = 21;
            }
            try {
                service.initState = Settings.Secure.getInt(service.getContentResolver(),
                        "InitState", 0);
                // While InitState is 1, registerStatus is forced to 1 on every pass, which
                // overrides both an SSID-change reset and a REGFAIL.
                if (service.initState == 1) {
                    BootService.registerStatus = 1;
                }

                // A retry needs controlLinkState -1 plus one of these: phoneConnectStatus 3,
                // pendingFlag, or i passing 10. Because i restarts at 0 after each attempt,
                // ordinary retries come every 11 passes, about 5.5 seconds. The || short-circuits,
                // so i does not advance while phoneConnectStatus is 3.
                if ((BootService.controlLinkState == -1)
                        && ((BootService.phoneConnectStatus == 3)
                        || (++i > 10) || (BootService.pendingFlag))) {
                    BootService.pendingFlag = false;
                    i = 0;
                    Log.i("ManageMentThread", "Pad will connect to control server");
                    // An IOException from any close here goes to the catch below and skips this
                    // pass's connect attempt.
                    if (BootService.controlOut != null) {
                        BootService.controlOut.close();
                    }
                    if (BootService.controlIn != null) {
                        BootService.controlIn.close();
                    }
                    if (BootService.controlSocket != null) {
                        BootService.controlSocket.close();
                        BootService.controlSocket = null;
                    }

                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    BootService.controlSocket = new Socket();
                    // Connects only when getNetworkType() returns 1; any other value counts as a
                    // failed attempt. A refused or timed-out connect throws, is caught below, and
                    // leaves controlLinkState at -1 so the next pass retries.
                    if (service.getNetworkType() == 1) {
                        BootService.serverIp = service.readTcpServerIP();
                        BootService.controlSocket.connect(new InetSocketAddress(
                                BootService.serverIp, 9999), 2000);
                        service.lastState = 0;
                        // The 10240-byte receive buffer matches the buffer ControlTcpThread reads
                        // into.
                        BootService.controlSocket.setReceiveBufferSize(10240);
                        BootService.controlSocket.setSendBufferSize(10240);
                        BootService.controlOut = BootService.controlSocket.getOutputStream();
                        BootService.controlIn = BootService.controlSocket.getInputStream();
                        BootService.controlOut.flush();
                    } else {
                        BootService.controlSocket = null;
                    }
                    if ((BootService.controlSocket != null)
                            && (BootService.controlSocket.isConnected())) {
                        // controlSendState must be 1 before sendRegisterInfo, which otherwise returns
                        // -1 without sending. Registration is written before the new reader
                        // starts.
                        BootService.controlLinkState = 1;
                        BootService.controlSendState = 1;
                        BootService.heartbeatTicks = 0;
                        // The return value is ignored; a failed write has already set
                        // controlSendState to 0.
                        this.sendRegisterInfo();
                        BootService.baseLinkState = 0;
                        if (BootService.controlThread != null) {
                            BootService.controlThread = null;
                        }

                        BootService.controlThread = new ControlTcpThread(service);
                        BootService.controlThread.start();
                        if (BootService.uiHandler != null) {
                            Message message = BootService.uiHandler
                                    .obtainMessage(16, 0, -1, null);
                            message.sendToTarget();
                        }
                        Log.i("ManageMentThread",
                                "Pad reconnected to control server!");
                    } else {
                        BootService.controlSocket = null;
                        Log.i("ManageMentThread",
                                "Pad reconnect to control server failed!");
                    }
                }
                if ((BootService.connectStatus == -1) && (BootService.audioOpenCount == 1)) {
                    Log.i("ManageMentThread", "pad will connect audio server");
                    if (BootService.audioOut != null) {
                        BootService.audioOut.close();
                    }
                    if (BootService.audioIn != null) {
                        BootService.audioIn.close();
                    }
                    if (BootService.sServerSocket != null) {
                        BootService.sServerSocket.close();
                        BootService.sServerSocket = null;
                    }
                    try {
                        Thread.sleep(250L);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    BootService.sServerSocket = new Socket();
                    // This reuses serverIp as read during the last control connect. A failed
                    // connect throws, connectStatus stays -1, and the next pass tries again.
                    BootService.sServerSocket.connect(new InetSocketAddress(
                            BootService.serverIp, 8888),
                            2000);
                    // Linger on with a timeout of 0 makes close() reset the connection at once and
                    // discard any unsent data.
                    BootService.sServerSocket.setSoLinger(true,
                            0);
                    // Disabling Nagle's algorithm sends small audio writes immediately instead of
                    // batching them.
                    BootService.sServerSocket.setTcpNoDelay(true);
                    BootService.sServerSocket.setReceiveBufferSize(6400);
                    BootService.sServerSocket.setSendBufferSize(6400);
                    BootService.audioOut = BootService.sServerSocket.getOutputStream();
                    BootService.audioIn = BootService.sServerSocket.getInputStream();
                    BootService.audioOut.flush();
                    if ((BootService.sServerSocket == null)
                            || (!BootService.sServerSocket.isConnected())) {
                        BootService.sServerSocket = null;
                        Log.i("ManageMentThread",
                                "Pad reconnect to control server failed!");
                        continue;
                    } else {
                        Log.i("ManageMentThread",
                                "Pad reconnected to audio server ok!");

                        BootService.audioOutState = 0;
                        BootService.tcpRecvThread = new AudioTcpRecvThread();
                        BootService.tcpRecvThread.start();
                        BootService.audioInState = 0;
                        BootService.tcpSendThread = new AudioTcpSendThread();
                        BootService.tcpSendThread.start();
                        // connectStatus 1 stops further audio connect attempts until it is set to
                        // -1 again.
                        BootService.connectStatus = 1;
                    }
                }
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                Log.i("ManageMentThread", "control tcp connect failed,retry it!");
            } catch (IOException ex) {
                ex.printStackTrace();
                Log.i("ManageMentThread", "control tcp connect failed,retry it!");
            }
        }

    }
}
