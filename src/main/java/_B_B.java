import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class _B_B extends Canvas implements Runnable {

    private int frameDelay;
    private long runDuration;
    private long elapsed;

    public static MIDlet _d;

    private Image splash;

    private byte magic = 2;

    private final byte[] rc4State = new byte[256];
    private int rcI;
    private int rcJ;

    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;
    private long byteCount;
    private int bufferLength;
    private byte[] block;
    private int[] words;

    private static String[] strings;

    public static int[] _BB;
    private int keyIndex;

    static {
        _BB = new int[20];
        _BB[0] = -927161872;
        _BB[1] = 882079385;
        _BB[2] = -1381143839;
        _BB[3] = -1578104464;
        _BB[4] = 461778911;
        _BB[5] = -1801524183;
        _BB[6] = -2112655927;
        _BB[7] = 1527651083;
        _BB[8] = 709478588;
        _BB[9] = -997525945;
        _BB[10] = 325962036;
        _BB[11] = 1237892257;
        _BB[12] = -109299564;
        _BB[13] = -139013381;
        _BB[14] = 325962036;
        _BB[15] = 461778911;
        _BB[16] = 1527651083;
        _BB[17] = 949264108;
        _BB[18] = 1989745542;
        _BB[19] = 926677726;
        String[] table = new String[3];
        table[0] = unmask("\u0000\u000f\u0055\u0023\u0053\u005e\u0019");
        table[1] = unmask("\u005a\u001d\u0045\u006c\u0079\u0053\u0004\u0075");
        table[2] = unmask("\u007e\u003a\u0060\u001c\u007c\u0004\u000f\u0052");
        strings = table;
    }

    // Removes the repeating five-value XOR mask from an embedded string.
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 48;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 80;
                    break;
                default:
                    mask = 53;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars);
    }

    private final void initKeySchedule(byte[] key) {
        int i = 0;
        int j = 0;
        while (i < 256) {
            rc4State[i] = (byte)i;
            i++;
        }
        i = 0;
        j = 0;
        while (i < 256) {
            j = j + rc4State[i] + key[i % key.length] & 255;
            byte t = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = t;
            ++i;
        }
        rcI = 0;
        rcJ = 0;
    }

    private final void rc4Crypt(byte[] data, int off, int len) {
        rc4Transform(data, off, data, off, len);
    }

    private final void rc4Transform(byte[] in, int off, byte[] out, int outOff, int len) {
        int i = rcI;
        int j = rcJ;
        int idx = 0;
        while (idx < len) {
            i = i + 1 & 255;
            j = j + rc4State[i] & 255;
            byte t = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = t;
            out[outOff + idx] = (byte)(in[off + idx] ^ rc4State[(rc4State[i] + rc4State[j] & 255)]);
            ++idx;
        }
        rcI = i;
        rcJ = j;
    }

    private final void resetSha1() {
        h0 = 0x67452301;
        h1 = 0xEFCDAB89;
        h2 = 0x98BADCFE;
        h3 = 0x10325476;
        h4 = 0xC3D2E1F0;
        byteCount = 0L;
        bufferLength = 0;
        block = new byte[64];
        words = new int[80];
    }

    private final void updateDigest(byte[] buffer, int off, int length) {
        int start = off;
        if (bufferLength > 0) {
            int remaining = 64 - bufferLength;
            if (length >= remaining) {
                System.arraycopy(buffer, start, block, bufferLength, remaining);
                processBlock(block, 0);
                bufferLength = 0;
                start += remaining;
                length -= remaining;
            }
        }

        while (length >= 64) {
            processBlock(buffer, start);
            start += 64;
            length -= 64;
        }

        System.arraycopy(buffer, start, block, bufferLength, length);
        bufferLength += length;
    }

    private final byte[] digest() {
        byte[] out = new byte[20];
        finishDigest(out, 0);
        return out;
    }

    private final void finishDigest(byte[] out, int pos) {
        long bits;
        if (block != null) {
            int len = bufferLength;
            bits = byteCount + ((long)len << 3);
            block[len++] = -128;
            if (len > 56) {
                while (len < 64) {
                    block[len++] = 0;
                }
                processBlock(block, 0);
                len = 0;
            }
            while (len < 56) {
                block[len++] = 0;
            }
            writeInt(block, 56, (int)(bits >> 32));
            writeInt(block, 60, (int)bits);
            processBlock(block, 0);
            block = null;
            words = null;
        }
        writeInt(out, pos, h0);
        writeInt(out, pos + 4, h1);
        writeInt(out, pos + 8, h2);
        writeInt(out, pos + 12, h3);
        writeInt(out, pos + 16, h4);
    }

    private final void processBlock(byte[] blk, int off) {
        int t = 0;
        int i = 0;
        int offset = off;
        while (i < 16) {
            words[i] = (blk[offset] << 24) | ((blk[offset + 1] & 255) << 16) | ((blk[offset + 2] & 255) << 8) | (blk[offset + 3] & 255);
            offset += 4;
            ++i;
        }

        i = 16;
        while (i < 80) {
            int x = words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i - 16];
            int rotated = x << 1 | x >>> 31;
            words[i] = rotated;
            ++i;
        }

        int a = h0;
        int b = h1;
        int c = h2;
        int d = h3;
        int e = h4;

        t = 0;
        while (t < 20) {
            int f = b & c | ~b & d;
            int k = 0x5A827999;
            int newA = (a << 5 | a >>> 27) + f + e + words[t] + k;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = newA;
            ++t;
        }

        while (t < 40) {
            int f = b ^ c ^ d;
            int k = 0x6ED9EBA1;
            int newA = (a << 5 | a >>> 27) + f + e + words[t] + k;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = newA;
            ++t;
        }

        while (t < 60) {
            int f = b & c | b & d | c & d;
            int k = 0x8F1BBCDC;
            int newA = (a << 5 | a >>> 27) + f + e + words[t] + k;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = newA;
            ++t;
        }

        while (t < 80) {
            int f = b ^ c ^ d;
            int k = 0xCA62C1D6;
            int newA = (a << 5 | a >>> 27) + f + e + words[t] + k;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = newA;
            ++t;
        }

        h0 += a;
        h1 += b;
        h2 += c;
        h3 += d;
        h4 += e;
        byteCount += 512L;
    }

    private static void writeInt(byte[] buf, int off, int value) {
        buf[off] = (byte)(value >>> 24);
        buf[off + 1] = (byte)(value >>> 16);
        buf[off + 2] = (byte)(value >>> 8);
        buf[off + 3] = (byte)value;
    }

    public _B_B() {
        setFullScreenMode(true);
    }

    public _B_B(MIDlet dlet) {
        keyIndex = 0;
        frameDelay = 50;
        runDuration = 2000L;
        elapsed = 0L;
        _d = dlet;
        loadSplash();
        setFullScreenMode(true);
        Display.getDisplay(_d).setCurrent(this);
        setFullScreenMode(true);
    }

    public static Displayable _b() {
        if (Display.getDisplay(_d).getCurrent() == null) {
            return null;
        }
        if (Display.getDisplay(_d).getCurrent() instanceof _B_B) {
            return null;
        }
        return Display.getDisplay(_d).getCurrent();
    }

    public final void _e() {
        new Thread(this).start();
    }

    public final void run() {
        while (elapsed <= runDuration) {
            if (isShown()) {
                long startTs = System.currentTimeMillis();
                updateKey();
                repaint();
                serviceRepaints();
                int used = (int)(System.currentTimeMillis() - startTs);
                if (used < frameDelay) {
                    try {
                        Thread.sleep(frameDelay - used);
                    } catch (Exception ignored) {}
                    elapsed += frameDelay - used;
                    continue;
                }
                elapsed += frameDelay;
            }
        }
        stop();
        try {
            _i();
        } catch (Exception ignored) {}
    }

    private final void stop() {
    }

    private final void loadSplash() {
        try {
            String resourceName = strings[0];
            byte[] buffer = _w(A_B_C_D("").getClass().getResourceAsStream(A_B_C_D(resourceName)));
            splash = Image.createImage(buffer, 0, buffer.length);
        } catch (Exception e) {
            e.printStackTrace();
            _d.notifyDestroyed();
        }
    }

    public final byte[] _w(InputStream in) throws Exception {
        byte[] buf = new byte[1024];
        int read = -1;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while ((read = in.read(buf)) > 0) {
                out.write(buf, 0, read);
            }
            byte[] material = new byte[16];
            byte[] suffixA = A_B_C_D(strings[2]).getBytes();
            byte[] suffixB = A_B_C_D(strings[1]).getBytes();
            System.arraycopy(suffixA, 0, material, 0, 8);
            System.arraycopy(suffixB, 0, material, 8, 8);
            return decrypt(material, out.toByteArray());
        } finally {
            in.close();
        }
    }

    private final void updateKey() {
        String key;
        if (keyIndex < _BB.length) {
            key = "";
            key = key + (char)_BB[keyIndex];
            key = A_B_C_D(key);
            _BB[keyIndex] = key.charAt(0);
        }
        ++keyIndex;
    }

    public final void _i() throws Exception {
        ((Stub)_d)._a_a();
        ((Stub)_d)._b_b();
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0xFFFFFF);
        if (splash != null) {
            g.drawImage(splash, 176 / 2, 208 / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    // Layout: magic byte, 7 salt bytes, then RC4 data holding the size, a -1 marker,
    // the plain bytes and a trailing 20-byte SHA-1 check value.
    private final byte[] decrypt(byte[] keyMaterial, byte[] payload) {
        int payloadLen = payload.length;
        if (payloadLen < 36 || payload[0] != magic) {
            throw new IllegalArgumentException();
        }
        resetSha1();
        updateDigest(payload, 1, 7);
        updateDigest(keyMaterial, 0, keyMaterial.length);
        byte[] keyStream = digest();
        initKeySchedule(keyStream);
        byte[] decrypted = new byte[payloadLen - 8];
        rc4Transform(payload, 8, decrypted, 0, payloadLen - 8);
        resetSha1();
        updateDigest(payload, 0, 8);
        updateDigest(decrypted, 0, payloadLen - 28);
        byte[] verify = digest();
        for (int i = 0; i < verify.length; i++) {
            if (verify[i] != decrypted[payloadLen - 28 + i]) {
                throw new IllegalArgumentException();
            }
        }
        int sizeField = readInt(decrypted, 0);
        int checksumField = readInt(decrypted, 4);
        byte[] plain = new byte[sizeField];
        if (checksumField != -1) {
            throw new IllegalArgumentException();
        }
        System.arraycopy(decrypted, 8, plain, 0, payloadLen - 36);
        return plain;
    }

    private static int readInt(byte[] buf, int off) {
        return (buf[off] & 255) << 24 | (buf[off + 1] & 255) << 16 | (buf[off + 2] & 255) << 8 | (buf[off + 3] & 255);
    }

    public static String A_B_C_D(String str) {
        char[] out = new char[str.length()];
        str.getChars(0, str.length(), out, 0);
        int i = 0;
        char key = '\u0000';
        while (i < out.length) {
            out[i] = (char)(out[i] - 1 ^ key++);
            ++i;
        }
        return new String(out);
    }
}
