/*
 * Stand-in for the device: plays the printer's network module, which the test machines lack. It
 * answers the app's Bluetooth frames (10xx commands) and Wi-Fi frames (UDP 127.0.0.1:20000, TCP
 * 127.0.0.1:20001) byte for byte as the protocol notes (../shared/protocol.md) describe, one reply
 * per request in one write (none for BT 1011), and keeps what the app writes so that later reads
 * return it.
 */
package devicestandin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceStandIn {

    /** Wi-Fi block layouts: 273 / 272 / 276 / 246-byte blocks (protocol.md §3.4, §3.5). */
    public enum WifiLayout { OLD, CON, PROXY_FIXED, FIXED }

    static final int UDP_PORT = 20000;
    static final int TCP_PORT = 20001;
    private static final byte[] MAGIC = {0x40, 0x41, 0x2F, 0x3F};
    private static final byte[] BT_ID = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
    /** Default addresses: device, mask, gateway, server, proxy, DNS1, DNS2. */
    private static final int[][] IPS = {{192, 168, 1, 10}, {255, 255, 255, 0}, {192, 168, 1, 1},
            {192, 168, 1, 100}, {192, 168, 1, 200}, {8, 8, 8, 8}, {114, 114, 114, 114}};
    /** Default ports: UDP, control (the TCP port), data, proxy. */
    private static final int[] PORTS = {UDP_PORT, TCP_PORT, 9100, 1080};

    private final WifiLayout layout;
    private byte[] bt;
    private byte[] staged;
    private byte[] wifi;
    private final byte[] mem = new byte[0x10000];
    private final String info;
    private int mode = 0, server = 3, state = 2;
    private int blockWrites, restarts;
    private boolean held;
    private final List<String> log = new ArrayList<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Integer> shortReplies = new HashMap<>();
    private volatile boolean splitTcp;
    /** Firmware receivers, [0] Bluetooth and [1] Wi-Fi; each is reset by its 60 (start). */
    private final ByteArrayOutputStream[] fw = {new ByteArrayOutputStream(), new ByteArrayOutputStream()};
    private int lastFw;
    private DatagramSocket udp;
    private ServerSocket tcp;
    private final List<Thread> servers = new ArrayList<>();

    public DeviceStandIn(int btFirmware, WifiLayout wifiLayout) {
        if (btFirmware < 1 || btFirmware > 3) {
            throw new IllegalArgumentException("btFirmware must be 1, 2 or 3");
        }
        layout = wifiLayout;
        // Field 3 selects FirmwareIdentification (§2.2). The 366-byte block covers every branch
        // and its bytes are in range for all three, so only this text depends on btFirmware.
        info = "DL-635,SN0001,01.00.00.00.,01.01.0" + btFirmware + ".00.,MB01,A1B2C3D4E5F6,Printer,3";
        bt = defaultBt();
        wifi = defaultWifi(wifiLayout);
    }

    // ---- transports ----

    /** Starts one daemon thread that answers the frames read from fromApp; it ends at end of stream. */
    public Thread serveBluetooth(final InputStream fromApp, final OutputStream toApp) {
        return daemon("stand-in bt", new Runnable() {
            public void run() {
                try {
                    byte[] f;
                    while ((f = readFrame(fromApp)) != null) {
                        byte[] r = handle(f, true);
                        if (r != null) {
                            awaitRelease();
                            toApp.write(r);
                            toApp.flush();
                        }
                    }
                } catch (IOException e) {
                    // the link is closed
                }
            }
        });
    }

    /** UDP on 127.0.0.1:20000 and, if withTcp, TCP on 127.0.0.1:20001, on daemon threads until stop(). */
    public void startWifi(boolean withTcp) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        final DatagramSocket u = new DatagramSocket(new InetSocketAddress(local, UDP_PORT));
        udp = u;
        servers.add(daemon("stand-in udp", new Runnable() {
            public void run() {
                byte[] buf = new byte[2048];
                try {
                    while (true) {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        u.receive(p);
                        byte[] r = shortened(handle(Arrays.copyOf(buf, p.getLength()), false));
                        u.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }));
        if (!withTcp) {
            return;
        }
        final ServerSocket ss = new ServerSocket(TCP_PORT, 50, local);
        tcp = ss;
        servers.add(daemon("stand-in tcp", new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket s = ss.accept();
                        s.setTcpNoDelay(true);
                        daemon("stand-in tcp conn", new Runnable() {
                            public void run() {
                                try {
                                    InputStream in = s.getInputStream();
                                    OutputStream out = s.getOutputStream();
                                    byte[] f;
                                    while ((f = readFrame(in)) != null) {
                                        byte[] r = handle(f, false);
                                        int h = splitTcp ? r.length / 2 : r.length;
                                        out.write(r, 0, h);
                                        out.flush();
                                        if (h < r.length) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                                return;
                                            }
                                            out.write(r, h, r.length - h);
                                            out.flush();
                                        }
                                    }
                                } catch (IOException e) {
                                    // connection closed
                                } finally {
                                    close(s);
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }));
    }

    /** Closes the Wi-Fi sockets and waits for their threads, so that the ports are free on return. */
    public void stop() {
        close(udp);
        close(tcp);
        for (Thread t : servers) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        servers.clear();
    }

    // ---- state ----

    /** Copy of the committed BT config block, {k} = [k]. */
    public synchronized byte[] btBlock() {
        return bt.clone();
    }

    /**
     * Copy of the committed Wi-Fi block as the whole read-reply frame (the 0E reply for OLD, the
     * 17 reply otherwise) with serial [4..7] = 00, so index k is the frame offset protocol.md §3 uses.
     */
    public synchronized byte[] wifiBlock() {
        return wifi.clone();
    }

    /** Committed BT (1018) and Wi-Fi (0F / 18) block writes. */
    public synchronized int blockWrites() {
        return blockWrites;
    }

    /** The custom-data memory itself (64 KiB, not a copy), shared by both transports. */
    public byte[] memory() {
        return mem;
    }

    /** Puts json at base of the memory as the app stores custom data: 2-byte LE length, then UTF-8. */
    public synchronized void store(int base, String json) {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        mem[base] = (byte) b.length;
        mem[base + 1] = (byte) (b.length >> 8);
        System.arraycopy(b, 0, mem, base + 2, b.length);
    }

    /** The JSON held at base of the memory, by its LE length. */
    public synchronized String stored(int base) {
        return new String(mem, base + 2, le16(mem, base), StandardCharsets.UTF_8);
    }

    /** BT 1011 plus Wi-Fi 11. */
    public synchronized int restarts() {
        return restarts;
    }

    /** Commands received: "10cc" on Bluetooth, "cc" (or "0E" / "0F") on Wi-Fi, upper-case hex. */
    public synchronized List<String> commands() {
        return new ArrayList<>(log);
    }

    /** Bytes received by the firmware receiver of the last upgrade started (BT 1060..1062 / Wi-Fi 60..62). */
    public synchronized byte[] firmwareData() {
        return fw[lastFw].toByteArray();
    }

    /** From now on answers cmd (e.g. "1018", "1061", "18", "0F", "1065") with its failure reply, status s. */
    public synchronized void failCommand(String cmd, int status) {
        failures.put(cmd.toUpperCase(), status);
    }

    /** From now on answers cmd over UDP (e.g. "18", "0F") with its reply cut to n bytes, as a device sending a frame short. */
    public synchronized void shortenReply(String cmd, int n) {
        shortReplies.put(cmd.toUpperCase(), n);
    }

    /** From now on writes each TCP reply in two parts, flushed 100 ms apart, as TCP may deliver a reply in segments. */
    public void splitTcpReplies() {
        splitTcp = true;
    }

    /** While held, Bluetooth replies wait unsent (a device slow to answer); releasing sends them. */
    public synchronized void hold(boolean on) {
        held = on;
        notifyAll();
    }

    private synchronized void awaitRelease() throws InterruptedIOException {
        while (held) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
    }

    /** The 1009 reply: mode [26], server state [32], state [34] and [39] (§2.4). */
    public synchronized void setStatus(int mode, int server, int state) {
        this.mode = mode;
        this.server = server;
        this.state = state;
    }

    /** Puts ssid (maybe "") in the Wi-Fi block and fixes its CRC and Σ. */
    public synchronized void setWifiSsid(String ssid) {
        put(wifi, layout == WifiLayout.OLD ? 64 : layout == WifiLayout.FIXED ? 62 : 68, 32, ssid);
        sealWifi(wifi);
    }

    // ---- requests ----

    /** The reply to one whole request frame, or null for BT 1011. */
    private synchronized byte[] handle(byte[] frame, boolean isBt) {
        int len = frame.length;
        byte[] f = Arrays.copyOf(frame, Math.max(len, 24));
        boolean cmd = f[12] == 5;
        String key = cmd ? (isBt ? hex(f[20]) : "") + hex(f[21]) : hex(f[12]);
        log.add(key);
        if (isBt && cmd && f[21] == 0x11) {
            restarts++;
            return null;
        }
        Integer s = failures.get(key);
        if (s == null && cmd && (f[23] & 0xFF) != sum(f, 24, len)) {
            s = 2;
        }
        try {
            if (s == null) {
                return cmd ? command(f, len, isBt) : oldFrame(f, len);
            }
        } catch (RuntimeException e) {
            s = 4;
        }
        return cmd ? reply(f, isBt, s, null) : reply20(f, 0, s);
    }

    private byte[] command(byte[] f, int len, boolean isBt) {
        int i = isBt ? 0 : 1;
        switch (f[21] & 0xFF) {
            case 0x09: {
                byte[] p = new byte[16];
                p[2] = (byte) mode;
                p[8] = (byte) server;
                p[10] = (byte) state;
                p[15] = (byte) state;
                return reply(f, isBt, 0, p);
            }
            case 0x0C: {
                byte[] t = info.getBytes();
                int h = isBt ? 7 : 3;
                byte[] p = new byte[h + t.length];
                p[h - 3] = (byte) (t.length + 3);
                p[h - 1] = ',';
                System.arraycopy(t, 0, p, h, t.length);
                return reply(f, isBt, 0, p);
            }
            case 0x11:
                restarts++;
                return reply(f, isBt, 0, null);
            case 0x16:
                return reply(f, isBt, 0, new byte[]{(byte) (f[22] == 0 ? 1 : 3), 0, 0});
            case 0x17:
                return isBt ? btRead(f) : wifiRead(f);
            case 0x18:
                return isBt ? btWrite(f, len) : wifiWrite(f, len);
            case 0x60:
                fw[i].reset();
                lastFw = i;
                return reply(f, isBt, 0, null);
            case 0x61:
                fw[i].write(f, 24, len - 24);
                return reply(f, isBt, 0, null);
            case 0x65: {
                int a = le16(f, 24), n = f[26] & 0xFF;
                if (n == 0 || a + n > mem.length) {
                    return reply(f, isBt, 4, null);
                }
                return reply(f, isBt, 0, Arrays.copyOfRange(mem, a, a + n));
            }
            case 0x66: {
                int a = le16(f, 24), k = f[26] & 0xFF;
                if (a != 0xFFFF) {
                    if (len != 28 + k || a + k > mem.length) {
                        return reply(f, isBt, 4, null);
                    }
                    System.arraycopy(f, 28, mem, a, k);
                }
                return reply(f, isBt, 0, null);
            }
            default:
                return reply(f, isBt, 0, null);
        }
    }

    private byte[] btRead(byte[] f) {
        int o = le16(f, 24);
        if (o >= bt.length) {
            return reply(f, true, 4, null);
        }
        return reply(f, true, 0, Arrays.copyOfRange(bt, o, o + Math.min(255, bt.length - o)));
    }

    private byte[] btWrite(byte[] f, int len) {
        int o = le16(f, 24), k = (f[22] & 0xFF) - 2;
        if (o == 0xFFFF) {
            byte[] b = staged;
            staged = null;
            if (b != null && b.length == bt.length && b[2] == bt[2] && b[3] == bt[3]
                    && (b[5] & 0xFF) == crc8(b, 8, be16(b, 2))) {
                bt = b;
                blockWrites++;
                return reply(f, true, 0, null);
            }
            return reply(f, true, 2, null);
        }
        if (o == 0) {
            staged = new byte[0];
        }
        if (k < 0 || len != 26 + k || staged == null || o != staged.length || o + k > bt.length) {
            staged = null;
            return reply(f, true, 4, null);
        }
        staged = Arrays.copyOf(staged, o + k);
        System.arraycopy(f, 26, staged, o, k);
        return reply(f, true, 0, new byte[]{0, (byte) k});
    }

    private byte[] wifiRead(byte[] f) {
        if (layout == WifiLayout.OLD) {
            return reply(f, false, 1, null);
        }
        byte[] r = wifi.clone();
        System.arraycopy(f, 4, r, 4, 4);
        return r;
    }

    /** W-18: frame [0..23], 00 00, then the block from its [24]; L + 2 bytes in all (§3.5). */
    private byte[] wifiWrite(byte[] f, int len) {
        int n = wifi.length;
        if (layout == WifiLayout.OLD || len != n + 2) {
            return reply(f, false, layout == WifiLayout.OLD ? 1 : 4, null);
        }
        byte[] b = wifi.clone();
        System.arraycopy(f, 26, b, 24, n - 24);
        if (be16(b, 26) != n - 32 || (b[29] & 0xFF) != crc8(b, 32, n - 32)) {
            return reply(f, false, 2, null);
        }
        b[23] = (byte) sum(b, 24, n);
        wifi = b;
        blockWrites++;
        return reply(f, false, 0, new byte[2]);
    }

    /** Old-protocol frames: 0E read, 0F write (§3.2, §3.4). */
    private byte[] oldFrame(byte[] f, int len) {
        if (layout != WifiLayout.OLD) {
            return f[12] == 0x0E ? reply20(f, 2, 0) : reply20(f, 0, 1);
        }
        int n = wifi.length;
        if (f[12] == 0x0E) {
            byte[] r = wifi.clone();
            System.arraycopy(f, 4, r, 4, 4);
            return r;
        }
        if (f[12] != 0x0F) {
            return reply20(f, 0, 1);
        }
        if (len != n || be16(f, 22) != n - 28 || (f[25] & 0xFF) != crc8(f, 28, n - 28)) {
            return reply20(f, 0, 2);
        }
        byte[] b = wifi.clone();
        System.arraycopy(f, 20, b, 20, n - 20);
        wifi = b;
        blockWrites++;
        return reply20(f, 0, 0);
    }

    // ---- frames ----

    /**
     * A command reply echoing the request's serial and [20..21]: [22] = payload length, [23] = Σ,
     * or with no payload [22] = 00 and [23] = status. Wi-Fi replies also carry the status in [17].
     */
    private static byte[] reply(byte[] req, boolean isBt, int status, byte[] payload) {
        int n = payload == null ? 0 : payload.length;
        byte[] r = new byte[24 + n];
        System.arraycopy(MAGIC, 0, r, 0, 4);
        System.arraycopy(req, 4, r, 4, 4);
        le32(r, 8, r.length - 20);
        r[12] = 5;
        if (isBt) {
            System.arraycopy(BT_ID, 0, r, 14, 6);
        } else {
            r[17] = (byte) status;
        }
        r[20] = req[20];
        r[21] = req[21];
        r[22] = (byte) n;
        if (n > 0) {
            System.arraycopy(payload, 0, r, 24, n);
        }
        r[23] = (byte) (n > 0 ? sum(r, 24, r.length) : status);
        return r;
    }

    /** A 20-byte old-protocol reply: echoed serial and function, [16..17] as given. */
    private static byte[] reply20(byte[] req, int b16, int b17) {
        byte[] r = new byte[20];
        System.arraycopy(MAGIC, 0, r, 0, 4);
        System.arraycopy(req, 4, r, 4, 4);
        r[12] = req[12];
        r[16] = (byte) b16;
        r[17] = (byte) b17;
        return r;
    }

    /**
     * One whole frame from a stream, or null at end of stream: 12 bytes, then 20 + LE32([8..11])
     * in all. A Wi-Fi 18 whose [8] += 2 lost its carry decodes below 26 and is L + 2 long (§1).
     */
    private byte[] readFrame(InputStream in) throws IOException {
        byte[] h = new byte[22];
        if (!fill(in, h, 0, 20)) {
            return null;
        }
        int have = 20, total = 20 + le32(h, 8);
        if (h[12] == 5 && total < 26) {
            if (!fill(in, h, 20, 2)) {
                return null;
            }
            have = 22;
            total = h[21] == 0x18 ? wifiLength() + 2 : Math.max(total, 22);
        }
        if (total < 20 || total > 0x10000) {
            throw new IOException("bad frame length " + total);
        }
        byte[] f = Arrays.copyOf(h, total);
        return total <= have || fill(in, f, have, total - have) ? f : null;
    }

    /** r, cut to the length shortenReply set for the command just logged. */
    private synchronized byte[] shortened(byte[] r) {
        Integer n = shortReplies.get(log.get(log.size() - 1));
        return n == null ? r : Arrays.copyOf(r, n);
    }

    private synchronized int wifiLength() {
        return wifi.length;
    }

    private static boolean fill(InputStream in, byte[] b, int off, int n) throws IOException {
        while (n > 0) {
            int r = in.read(b, off, n);
            if (r < 0) {
                return false;
            }
            off += r;
            n -= r;
        }
        return true;
    }

    // ---- blocks ----

    private static byte[] defaultBt() {
        byte[] b = new byte[366];
        b[2] = 0x01;
        b[3] = 0x66;
        ips(b, false, 8, 12, 16, 20, 24, 28, 32);
        ports(b, false, 36, 38, 40, 42);
        texts(b, 44, 77, 142, 180, 202, 224, 234);
        b[244] = 30;            // reconnect s
        b[246] = 2;             // speed 正常 (FW1/2); FW3 index 2
        b[248] = 1;             // device type
        b[251] = 4;             // COM0 / COM1 baud code 4
        b[252] = 4;
        b[253] = 1;             // FW2 COM0 / COM1 device type
        b[254] = 1;
        put(b, 325, 32, "0123456789ABCDEF");   // FW3 secret key
        b[358] = 8;             // FW3 volume
        b[360] = 1;             // FW3 COM0/1/2 device type
        b[362] = 1;
        b[364] = 1;
        sealBt(b);
        return b;
    }

    /** The whole read-reply frame with serial 00 00 00 00 (§3.4, §3.5). */
    private static byte[] defaultWifi(WifiLayout l) {
        int n = l == WifiLayout.OLD ? 273 : l == WifiLayout.CON ? 272 : l == WifiLayout.PROXY_FIXED ? 276 : 246;
        byte[] b = new byte[n];
        System.arraycopy(MAGIC, 0, b, 0, 4);
        le32(b, 8, n - 20);
        if (l == WifiLayout.OLD) {
            b[12] = 0x0E;
            be16(b, 22, n - 28);
        } else {
            b[12] = 5;
            b[20] = 0x10;
            b[21] = 0x17;
            b[22] = (byte) (n - 24);
            be16(b, 26, n - 32);
            b[28] = (byte) (l == WifiLayout.PROXY_FIXED ? 7 : 0);
        }
        switch (l) {
            case OLD:
                ips(b, false, 28, 32, 36, 40, 44, 48, 52);
                ports(b, false, 56, 58, 60, 62);
                texts(b, 64, 97, 162, 200, 222, 244, 254);
                b[264] = 30;    // reconnect s
                b[266] = 2;     // speed
                b[268] = 1;     // device type
                b[271] = 4;     // COM0 / COM1 baud code
                b[272] = 4;
                break;
            case CON:
                ips(b, true, 32, 36, 40, 44, 48, 52, 56);
                ports(b, true, 60, 62, 64, 66);
                texts(b, 68, 101, 161, 199, 221, 243, 253);
                b[263] = 30;
                b[265] = 2;
                b[267] = 1;
                b[270] = 4;
                b[271] = 4;
                break;
            case PROXY_FIXED:
                ips(b, true, 32, 36, 40, 44, 48, 52, 56);
                ports(b, true, 60, 62, 64, 66);
                texts(b, 68, 101, 166, 204, 226, 248, 258);
                b[268] = 30;
                b[270] = 2;
                b[272] = 1;
                break;
            default:
                ips(b, true, 32, 36, 40, 44, -1, 48, 52);
                ports(b, true, 56, 58, 60, -1);
                texts(b, 62, 95, -1, 213);
                b[161] = 30;    // reconnect s; the device name at 160 then reads blank
                b[201] = 2;
                b[204] = 1;
                break;
        }
        sealWifi(b);
        return b;
    }

    private static void ips(byte[] b, boolean reversed, int... offs) {
        for (int i = 0; i < offs.length; i++) {
            for (int j = 0; offs[i] >= 0 && j < 4; j++) {
                b[offs[i] + j] = (byte) IPS[i][reversed ? 3 - j : j];
            }
        }
    }

    private static void ports(byte[] b, boolean le, int... offs) {
        for (int i = 0; i < offs.length; i++) {
            if (offs[i] >= 0) {
                b[offs[i] + (le ? 0 : 1)] = (byte) PORTS[i];
                b[offs[i] + (le ? 1 : 0)] = (byte) (PORTS[i] >> 8);
            }
        }
    }

    /** SSID, Wi-Fi password, name, server URL, proxy URL, proxy user, proxy password. */
    private static void texts(byte[] b, int... offs) {
        String[] v = {"StandInAP", "12345678", "Printer", "www.example.com", "proxy.example.com", "user", "pass"};
        for (int i = 0; i < offs.length; i++) {
            if (offs[i] >= 0) {
                put(b, offs[i], v[i].length(), v[i]);
            }
        }
    }

    /** Clears n bytes at off and writes s there. */
    public static void put(byte[] b, int off, int n, String s) {
        Arrays.fill(b, off, off + n, (byte) 0);
        byte[] t = s.getBytes();
        System.arraycopy(t, 0, b, off, Math.min(t.length, n));
    }

    private static void sealBt(byte[] b) {
        b[5] = (byte) crc8(b, 8, be16(b, 2));
    }

    private static void sealWifi(byte[] b) {
        int n = b.length;
        if (b[12] == 0x0E) {
            b[25] = (byte) crc8(b, 28, n - 28);
        } else {
            b[29] = (byte) crc8(b, 32, n - 32);
            b[23] = (byte) sum(b, 24, n);
        }
    }

    // ---- helpers ----

    /** CRC-8: poly 0x31, init 00, MSB first, no reflection, no final XOR (01 → 31, "123456789" → A2). */
    static int crc8(byte[] b, int off, int n) {
        int c = 0;
        for (int i = 0; i < n; i++) {
            c ^= b[off + i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                c = ((c & 0x80) != 0 ? (c << 1) ^ 0x31 : c << 1) & 0xFF;
            }
        }
        return c;
    }

    /** Σ: the sum of b[from..to-1], low byte. */
    static int sum(byte[] b, int from, int to) {
        int s = 0;
        for (int i = from; i < to; i++) {
            s += b[i] & 0xFF;
        }
        return s & 0xFF;
    }

    private static int le16(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
    }

    private static int le32(byte[] b, int off) {
        return le16(b, off) | le16(b, off + 2) << 16;
    }

    private static void le32(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) (v >> 8 * i);
        }
    }

    private static int be16(byte[] b, int off) {
        return (b[off] & 0xFF) << 8 | (b[off + 1] & 0xFF);
    }

    private static void be16(byte[] b, int off, int v) {
        b[off] = (byte) (v >> 8);
        b[off + 1] = (byte) v;
    }

    private static String hex(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    private static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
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
}
