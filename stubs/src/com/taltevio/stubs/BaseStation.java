/*
 * Stand-in for the fixed-line (PSTN) base station, the device the app talks to over Wi-Fi. It is
 * not a rebuild of the device, only a plain stand-in on loopback that speaks the app's side of the
 * protocol:
 * <ul>
 * <li>control link (TCP, default 9999): reads the app's "HEADS..." frames and records each one,
 * answers with "HEADR" + 4-digit length + 7-char command + payload, one frame per write;</li>
 * <li>audio link (TCP, default 8888): loops every byte back to its sender (the far end) and counts
 * them.</li>
 * </ul>
 * Its caller (a test, the launcher, or {@link #main}) sets the handset list and the answers, and
 * can ring the app, call it from a handset and hang up; what it sends goes to every connection that
 * has registered (sent DEFNAME or OPTION_).
 */
package com.taltevio.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class BaseStation {
    public static final int CONTROL_PORT = 9999;
    public static final int AUDIO_PORT = 8888;

    private ServerSocket controlServer;
    private ServerSocket audioServer;
    private volatile boolean running;
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final List<Socket> audioLinks = new CopyOnWriteArrayList<>();
    private final List<String> frames = new ArrayList<>();
    private final List<String[]> handsets = new CopyOnWriteArrayList<>();
    private final AtomicLong audioBytes = new AtomicLong();
    private Thread ticker;
    private Thread audioAccept;

    private volatile int handsetAnswer = 1;  // RET_BTP digit: 1 ok, 2 offline, 3 busy, 0 silence
    private volatile int lineAnswer = 0;     // INUSING digit: 0 silence (success), 4 busy, 5 no line
    private volatile boolean ringing;        // RINGON every second
    private volatile boolean talkRinging;    // TBRING every second
    private volatile boolean talking;        // a talkback is set up (dialled or answered)
    private volatile boolean keepAlive = true; // OPTI_BS every 4 s

    /** Starts on the default ports 9999 and 8888. */
    public void start() throws IOException {
        start(CONTROL_PORT, AUDIO_PORT);
    }

    public void start(int controlPort, int audioPort) throws IOException {
        controlServer = listen(controlPort);
        audioServer = listen(audioPort);
        running = true;
        daemon("base-control-accept", () -> acceptLoop(controlServer, true));
        audioAccept = daemon("base-audio-accept", () -> acceptLoop(audioServer, false));
        ticker = daemon("base-ticker", this::tick);
    }

    /** Closes the listeners and every connection; the ports can be bound again at once. */
    public void stop() {
        running = false;
        if (ticker != null) {
            ticker.interrupt();
        }
        ringing = false;
        talkRinging = false;
        talking = false;
        close(controlServer);
        close(audioServer);
        links.forEach(link -> close(link.socket));
        audioLinks.forEach(BaseStation::close);
        links.clear();
        audioLinks.clear();
    }

    /**
     * Closes the audio listener: the app's next audio connection is refused. The port stops
     * listening only once the thread blocked in accept has left it, so this waits for that thread.
     */
    public void refuseAudio() throws InterruptedException {
        close(audioServer);
        audioAccept.join();
    }

    /** Adds a handset to the list sent in OPTI_BS (and sends the new list now). */
    public void addHandset(int id, String ip, String name) {
        handsets.add(new String[] {String.format("%03d", id), ip, name});
        broadcast(handsetFrame());
    }

    public void clearHandsets() {
        handsets.clear();
        broadcast(handsetFrame());
    }

    /** Stops (false) or resumes the OPTI_BS sent every 4 s; without it the link goes quiet. */
    public void setKeepAlive(boolean on) {
        keepAlive = on;
    }

    /** The RET_BTP answer to REQTALK and REQ_SWI: 1 ok, 2 offline, 3 busy, 0 none (silence). */
    public void setHandsetAnswer(int digit) {
        handsetAnswer = digit;
    }

    /** The answer to OFFHOOK, INTERPH and TALKOFF: 0 success (silence), 4 busy, 5 no line. */
    public void setLineAnswer(int digit) {
        lineAnswer = digit;
    }

    /** An incoming PSTN call: INCOMIN with the number, then RINGON every second. */
    public void ring(String number) {
        byte[] n = number.getBytes(StandardCharsets.UTF_8);
        broadcast(frame("INCOMIN", concat(digits3(n.length), n)));
        ringing = true;
    }

    /** The caller on the line gives up: RINGON stops (the app then logs a missed call). */
    public void stopRinging() {
        ringing = false;
    }

    /** A handset calls the app: TALKBAC with its IP and name, then TBRING every second. */
    public void callFromHandset(String ip, String name) {
        byte[] ipBytes = ip.getBytes(StandardCharsets.UTF_8);
        byte[] payload = concat(digits3(1 + ipBytes.length + 16), "0".getBytes(StandardCharsets.US_ASCII),
                ipBytes, pad16(name, (byte) ' '));
        broadcast(frame("TALKBAC", payload));
        talking = true;
        talkRinging = true;
    }

    /** The handset calling the app gives up: TBRING stops, with no STOPTB_ (the app then hangs up). */
    public void stopTalkRinging() {
        talkRinging = false;
    }

    /** The handset the app called (INTERPH) answers: STARTTB. */
    public void answerTalkback() {
        talkRinging = false;
        broadcast(frame("STARTTB", "000"));
    }

    /** Hangs up: a talkback (ringing or running) ends with STOPTB_; a ringing call stops ringing. */
    public void hangUp() {
        ringing = false;
        talkRinging = false;
        if (talking) {
            talking = false;
            broadcast(frame("STOPTB_", "000"));
        }
    }

    /** Sends any frame, e.g. send("SUC_ENC", "000") or send("REQ_BTP", "000"). */
    public void send(String command, String payload) {
        broadcast(frame(command, payload));
    }

    /** Sends a frame in two writes, the second 500 ms after the first, so it reaches the app cut at byte cut. */
    public void sendSplit(String command, String payload, int cut) throws InterruptedException {
        byte[] f = frame(command, payload);
        broadcast(Arrays.copyOf(f, cut));
        Thread.sleep(500);
        broadcast(Arrays.copyOfRange(f, cut, f.length));
    }

    /** Every whole frame the app sent, in order. */
    public List<String> sent() {
        synchronized (frames) {
            return new ArrayList<>(frames);
        }
    }

    /** Forgets the frames recorded so far. */
    public void clearSent() {
        synchronized (frames) {
            frames.clear();
        }
    }

    /** The first recorded frame with this command, waiting up to timeoutMs for it; null if none. */
    public String awaitFrame(String command, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (frames) {
            while (true) {
                for (String f : frames) {
                    if (f.startsWith(command, 9)) {
                        return f;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                frames.wait(left);
            }
        }
    }

    /** Bytes received on the audio link. */
    public long audioBytes() {
        return audioBytes.get();
    }

    /** One control connection from the app. */
    private class Link {
        final Socket socket;
        volatile boolean registered;

        Link(Socket socket) {
            this.socket = socket;
        }

        synchronized void write(byte[] frame) {
            try {
                socket.getOutputStream().write(frame);
            } catch (IOException e) {
                drop(this);
            }
        }

        /** Reads the app's frames; one read may hold several frames or part of one. */
        void read() {
            byte[] buf = new byte[0];
            byte[] chunk = new byte[10240];
            try {
                InputStream in = socket.getInputStream();
                for (int n; (n = in.read(chunk)) >= 0; ) {
                    buf = cutFrames(concat(buf, Arrays.copyOf(chunk, n)));
                }
            } catch (IOException e) {
                // closed or reset: the link is gone
            }
            drop(this);
        }

        /** Handles every whole frame in buf and returns the rest (the start of the next frame). */
        byte[] cutFrames(byte[] buf) {
            while (true) {
                int start = new String(buf, StandardCharsets.ISO_8859_1).indexOf("HEADS");
                if (start < 0) {
                    return Arrays.copyOfRange(buf, Math.max(0, buf.length - 4), buf.length);
                }
                buf = Arrays.copyOfRange(buf, start, buf.length);
                if (buf.length < 9) {
                    return buf;
                }
                String digits = new String(buf, 6, 3, StandardCharsets.US_ASCII);
                int len = digits.matches("[0-9]{3}") ? Integer.parseInt(digits) : -1;
                if (len < 7) {
                    buf = Arrays.copyOfRange(buf, 1, buf.length);  // not a frame head: skip it
                } else if (buf.length < 9 + len) {
                    return buf;
                } else {
                    String frame = new String(buf, 0, 9 + len, StandardCharsets.UTF_8);
                    buf = Arrays.copyOfRange(buf, 9 + len, buf.length);
                    synchronized (frames) {
                        frames.add(frame);
                        frames.notifyAll();
                    }
                    answer(this, frame);
                }
            }
        }
    }

    /** Answers one frame from the app as the device would (§4.5). */
    private void answer(Link link, String frame) {
        String command = frame.substring(9, 16);
        switch (command) {
            case "DEFNAME":
            case "OPTION_":
                if (!link.registered) {
                    link.registered = true;
                    link.write(frame("REG_SUC", "000"));
                    link.write(handsetFrame());
                }
                break;
            case "REQTALK":
            case "REQ_SWI":
                if (handsetAnswer != 0) {
                    link.write(frame("RET_BTP", "001" + handsetAnswer));
                }
                break;
            case "OFFHOOK":
                ringing = false;
                answerLine(link);
                break;
            case "INTERPH":
                talking = lineAnswer == 0;
                answerLine(link);
                break;
            case "TALKOFF":
                talkRinging = false;
                talking = lineAnswer == 0;
                answerLine(link);
                if (talking) {
                    link.write(frame("STARTTB", "000"));
                }
                break;
            case "TALKON_":
                talkRinging = false;
                talking = false;
                break;
            case "ONHOOK_":
                ringing = false;
                break;
            default:
                break;  // DIALING, DTMFSND, REQ_ENC, SWTOSON, RET_PTB...: only recorded
        }
    }

    private void answerLine(Link link) {
        if (lineAnswer != 0) {
            link.write(frame("INUSING", "001" + lineAnswer));
        }
    }

    /** OPTI_BS: 3-digit count, then per handset "#DEV#IP" + id + ip + "#NAME" + 16-byte name. */
    private byte[] handsetFrame() {
        List<String[]> list = new ArrayList<>(handsets);
        byte[] payload = digits3(list.size());
        for (String[] h : list) {
            payload = concat(payload, ("#DEV#IP" + h[0] + h[1] + "#NAME").getBytes(StandardCharsets.UTF_8),
                    pad16(h[2], (byte) 0));
        }
        return frame("OPTI_BS", payload);
    }

    /** Once a second: RINGON, TBRING while ringing; OPTI_BS every 4 s to keep the link (unless told not to). */
    private void tick() {
        for (int n = 1; running; n++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            if (ringing) {
                broadcast(frame("RINGON_", "000"));
            }
            if (talkRinging) {
                broadcast(frame("TBRING_", "000"));
            }
            if (keepAlive && n % 4 == 0) {
                broadcast(handsetFrame());
            }
        }
    }

    /** Sends a frame to every registered connection. */
    private void broadcast(byte[] frame) {
        for (Link link : links) {
            if (link.registered) {
                link.write(frame);
            }
        }
    }

    private void drop(Link link) {
        links.remove(link);
        close(link.socket);
    }

    private static ServerSocket listen(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return server;
    }

    private void acceptLoop(ServerSocket server, boolean control) {
        while (running) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                if (control) {
                    Link link = new Link(s);
                    links.add(link);
                    daemon("base-control", link::read);
                } else {
                    audioLinks.add(s);
                    daemon("base-audio", () -> loopAudio(s));
                }
            } catch (IOException e) {
                return;  // the listener was closed
            }
        }
    }

    /** The far end of a call or talkback: everything received goes straight back. */
    private void loopAudio(Socket s) {
        byte[] buf = new byte[4096];
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            int n;
            while ((n = in.read(buf)) >= 0) {
                audioBytes.addAndGet(n);
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // the app closes the audio link with a reset
        }
        audioLinks.remove(s);
        close(s);
    }

    /** "HEADR" + 4-digit length of command and payload + 7-char command + payload. */
    static byte[] frame(String command, byte[] payload) {
        String head = "HEADR" + String.format("%04d", 7 + payload.length) + command;
        return concat(head.getBytes(StandardCharsets.US_ASCII), payload);
    }

    static byte[] frame(String command, String payload) {
        return frame(command, payload.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] digits3(int n) {
        return String.format("%03d", n).getBytes(StandardCharsets.US_ASCII);
    }

    /** The name cut or padded to 16 bytes. */
    private static byte[] pad16(String name, byte fill) {
        byte[] b = new byte[16];
        Arrays.fill(b, fill);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(n, 0, b, 0, Math.min(16, n.length));
        return b;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            all.write(p, 0, p.length);
        }
        return all.toByteArray();
    }

    private static Thread daemon(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    /** Runs alone: java com.taltevio.stubs.BaseStation [controlPort [audioPort]]. */
    public static void main(String[] args) throws Exception {
        int control = args.length > 0 ? Integer.parseInt(args[0]) : CONTROL_PORT;
        int audio = args.length > 1 ? Integer.parseInt(args[1]) : AUDIO_PORT;
        BaseStation base = new BaseStation();
        base.start(control, audio);
        System.out.println("base station stand-in on 127.0.0.1:" + control + " (control), :" + audio + " (audio)");
        Thread.currentThread().join();
    }
}
