// Stand-in (test side, not part of the app): a NetCol device on loopback speaking Modbus TCP
// (MBAP framing) the way the app's protocol/modbus and util/modbus classes do. It keeps a
// register map (values written to it are kept and read back), answers FC 0x03 reads, 0x06/0x10
// writes, 0x2B/0x0E device identification (object 0x87), the 0x41 login (sub 0x0B) and the 0x41
// file transfer both ways (subs 1/2/3/4/13 to the device, 5/6/12 from it). An upgrade starts with
// sub 0x07 (the version asked for); the file sent after it is activated on sub 4 and, once the
// progress of sub 13 is done, the device reports the new version.
// start(port, null) listens in plain TCP (the test hands the app a socket to it);
// start(port, StandInCert) listens with TLS 1.2 on a certificate made for it.
package stubs.device;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetColDevice implements AutoCloseable {
    public static final int HEARTBEAT_REGISTER = 6272;
    public static final int VERSION_REGISTER = 656;

    /** register address -> 16-bit value */
    public final Map<Integer, Integer> registers = new ConcurrentHashMap<>();
    /** user name -> password accepted by the 0x41/0x0B login */
    public final Map<String, String> users = new ConcurrentHashMap<>();
    /** files the device offers for upload to the app, by file type byte */
    public final Map<Byte, byte[]> filesToApp = new ConcurrentHashMap<>();
    /** files the app sent to the device, by file type byte */
    public final Map<Byte, byte[]> filesFromApp = new ConcurrentHashMap<>();
    public volatile String identification = "name=NetCol;software=V100R001C00;protocol=V1.0";
    public volatile int upgradeProgress = 100;
    /** version asked for by the last 0x41/0x07 upgrade request; null when none is pending */
    public volatile String upgradeVersion;
    /** a file arrived for the pending upgrade and waits for its activation (sub 4) */
    private boolean received;

    private ServerSocket server;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private int blockSize = 224;

    public NetColDevice() {
        users.put("admin", "Changeme");
        registers.put(HEARTBEAT_REGISTER, 1);
        setVersion("V100R001C00SPC100");
    }

    /** Writes text into the 16 version registers, two characters a register. */
    public void setVersion(String version) {
        byte[] b = version.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < 16; i++) {
            int hi = 2 * i < b.length ? b[2 * i] & 0xFF : 0;
            int lo = 2 * i + 1 < b.length ? b[2 * i + 1] & 0xFF : 0;
            registers.put(VERSION_REGISTER + i, (hi << 8) | lo);
        }
    }

    public int start(int port, StandInCert cert) throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        server = cert == null ? new ServerSocket(port, 10, lo)
                : cert.serverContext().getServerSocketFactory().createServerSocket(port, 10, lo);
        Thread t = new Thread(this::acceptLoop, "netcol-device");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "netcol-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                short trans = in.readShort();
                short proto = in.readShort();
                int len = in.readUnsignedShort();
                byte[] pdu = new byte[len];
                in.readFully(pdu);
                byte[] reply = answer(pdu);
                ByteBuffer b = ByteBuffer.allocate(6 + reply.length);
                b.putShort(trans).putShort(proto).putShort((short) reply.length).put(reply);
                out.write(b.array());
                out.flush();
            }
        } catch (IOException e) {
            // connection closed
        }
    }

    /** pdu = unit id, function code, data; the reply has the same form. */
    synchronized byte[] answer(byte[] pdu) {
        byte unit = pdu[0];
        int fc = pdu[1] & 0xFF;
        ByteBuffer in = ByteBuffer.wrap(pdu, 2, pdu.length - 2);
        switch (fc) {
            case 0x03: {
                int addr = in.getShort() & 0xFFFF;
                // Any register count is answered here, with no range check. The Modbus
                // specification limits a holding-register read to 1 to 125 registers and answers
                // any other count with exception code 3.
                int n = in.getShort() & 0xFFFF;
                ByteBuffer r = ByteBuffer.allocate(3 + 2 * n).put(unit).put((byte) 3).put((byte) (2 * n));
                for (int i = 0; i < n; i++) {
                    r.putShort((short) registers.getOrDefault(addr + i, 0).intValue());
                }
                return r.array();
            }
            case 0x06: {
                int addr = in.getShort() & 0xFFFF;
                registers.put(addr, in.getShort() & 0xFFFF);
                return pdu.clone();
            }
            case 0x10: {
                int addr = in.getShort() & 0xFFFF;
                int n = in.getShort() & 0xFFFF;
                // The byte count is skipped and never compared with the register count. Under the
                // Modbus specification, a server answers a write-multiple request with exception
                // code 3 when the byte count is not twice the register count, or when that count
                // is outside 1 to 123.
                in.get();
                for (int i = 0; i < n; i++) {
                    registers.put(addr + i, in.getShort() & 0xFFFF);
                }
                return ByteBuffer.allocate(6).put(unit).put((byte) 0x10).putShort((short) addr).putShort((short) n).array();
            }
            case 0x2B:
                return identification(unit, in);
            case 0x41:
                return fileOrLogin(unit, in);
            default:
                return new byte[] {unit, (byte) (fc | 0x80), 1};
        }
    }

    private byte[] identification(byte unit, ByteBuffer in) {
        byte mei = in.get();
        byte code = in.get();
        byte obj = in.get();
        byte[] text = identification.getBytes(StandardCharsets.UTF_8);
        // object value: 3 leading bytes, then the text the app splits on ';' and '='
        ByteBuffer r = ByteBuffer.allocate(12 + 3 + text.length + 2);
        r.put(unit).put((byte) 0x2B).put(mei).put(code).put((byte) 0x83).put((byte) 0).put((byte) 0).put((byte) 1);
        r.put(obj).put((byte) (3 + text.length)).put((byte) 0).put((byte) 0).put((byte) 0);
        r.put(text);
        byte[] body = r.array();
        // Modbus TCP frames carry no CRC, yet this reply ends with the RTU-style CRC-16, computed
        // over every byte before it. The CRC is also stored high byte first, whereas Modbus RTU
        // sends the low byte first.
        int crc = crc16(body, body.length - 2, 0xFFFF);
        body[body.length - 2] = (byte) (crc >> 8);
        body[body.length - 1] = (byte) crc;
        // the app reads the text from byte 19 of the whole frame (6 header bytes + 13)
        return body;
    }

    private byte[] fileOrLogin(byte unit, ByteBuffer in) {
        byte sub = in.get();
        in.get(); // length byte
        if (sub == 0x0B) {
            int nl = in.get() & 0xFF;
            byte[] name = new byte[nl];
            in.get(name);
            int pl = in.get() & 0xFF;
            byte[] pwd = new byte[pl];
            in.get(pwd);
            String expected = users.get(new String(name, StandardCharsets.UTF_8));
            byte result = expected != null && expected.equals(new String(pwd, StandardCharsets.UTF_8)) ? (byte) 0 : (byte) 1;
            return new byte[] {unit, 0x41, 0x0B, 3, result, 4};
        }
        byte type = in.get();
        byte[] data = new byte[in.remaining()];
        in.get(data);
        ByteBuffer d = ByteBuffer.wrap(data);
        switch (sub) {
            case 1: // start of a file to the device: length, block size
                incoming.reset();
                d.getInt();
                blockSize = Math.min(224, d.get() & 0xFF);
                return frame(unit, sub, type, ByteBuffer.allocate(5).putInt(0).put((byte) blockSize).array());
            case 2: // block: index, length, bytes
                short idx = d.getShort();
                int n = d.get() & 0xFF;
                incoming.write(data, 3, Math.min(n, data.length - 3));
                return frame(unit, sub, type, ByteBuffer.allocate(3).putShort(idx).put((byte) n).array());
            case 3: { // end: answer the CRC of what arrived
                byte[] all = incoming.toByteArray();
                filesFromApp.put(type, all);
                upgradeProgress = 100;
                received = true;
                int crc = crc16(all, all.length, 0xFFFF);
                return frame(unit, sub, type, new byte[] {(byte) (crc >> 8), (byte) crc});
            }
            case 7: // upgrade request: main device (0x40) version + patch, controller (0x41) version
                upgradeVersion = text(data, type == 0x40 ? 2 : 7, 20) + (type == 0x40 ? text(data, 22, 20) : "");
                received = false;
                return frame(unit, sub, type, new byte[] {0});
            case 4: // activation: 1 = running (progress on sub 13), 0 = nothing to activate
                return frame(unit, sub, type, new byte[] {(byte) (received && upgradeVersion != null ? 1 : 0)});
            case 13: // progress: result 0 = finished, 1 = running + percent
                if (upgradeProgress >= 100 && received && upgradeVersion != null) {
                    setVersion(upgradeVersion);
                    upgradeVersion = null;
                    received = false;
                }
                return frame(unit, sub, type, upgradeProgress >= 100 ? new byte[] {0, 100} : new byte[] {1, (byte) upgradeProgress});
            case 5: { // start of a file from the device
                byte[] f = filesToApp.get(type);
                if (f == null) {
                    return new byte[] {unit, (byte) 0xC1, 2};
                }
                return frame(unit, sub, type, ByteBuffer.allocate(5).putInt(f.length).put((byte) 224).array());
            }
            case 6: { // block read
                byte[] f = filesToApp.getOrDefault(type, new byte[0]);
                short i = d.getShort();
                int from = i * 224;
                int to = Math.min(f.length, from + 224);
                ByteBuffer r = ByteBuffer.allocate(2 + Math.max(0, to - from)).putShort(i);
                if (to > from) {
                    r.put(f, from, to - from);
                }
                return frame(unit, sub, type, r.array());
            }
            case 12: { // end: CRC of the whole file
                byte[] f = filesToApp.getOrDefault(type, new byte[0]);
                int crc = crc16(f, f.length, 0xFFFF);
                return frame(unit, sub, type, new byte[] {(byte) (crc >> 8), (byte) crc});
            }
            default:
                return new byte[] {unit, (byte) 0xC1, 1};
        }
    }

    /** The text of a zero-padded field. */
    private static String text(byte[] data, int from, int len) {
        int end = from;
        while (end < Math.min(data.length, from + len) && data[end] != 0) {
            end++;
        }
        return new String(data, from, end - from, StandardCharsets.UTF_8);
    }

    private static byte[] frame(byte unit, byte sub, byte type, byte[] custom) {
        ByteBuffer r = ByteBuffer.allocate(5 + custom.length);
        r.put(unit).put((byte) 0x41).put(sub).put((byte) (custom.length + 1)).put(type).put(custom);
        return r.array();
    }

    static int crc16(byte[] bytes, int len, int crc) {
        for (int n = 0; n < len; n++) {
            crc ^= bytes[n] & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) == 0 ? crc >> 1 : (crc >> 1) ^ 0xA001;
            }
        }
        return crc & 0xFFFF;
    }

    @Override
    public void close() throws IOException {
        if (server != null) {
            server.close();
        }
    }
}
