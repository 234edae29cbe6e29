import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

public class TextDecompressor {

    private char[] charTable;
    private int tableCount;
    private byte[] phrases;
    private short[] phraseStarts;
    private short[] wordIndex;
    private int secondCount;
    private byte[] secondPhrases;
    private short[] secondStarts;
    private short[] shortcuts;
    private int lengthBits;
    public int segmentCount;
    private byte[] bitstream;
    private int[] streamOffsets;

    private byte[] scratch;
    private char[] stringBuffer;
    private int bitBuffer;
    private int bitCount;
    private int bitPos;
    public byte[] payload;
    private static final Class resourceClass;
    public static int checkA;
    public static int checkB;

    static {
        Object o = null;

        try {
            o = Class.forName("TextDecompressor");
        } catch (ClassNotFoundException _ex) {
            o = (new Object()).getClass();
        }
        resourceClass = (Class) o;
        checkA = 7045;
        checkB = 64221;
    }

    public TextDecompressor(final int tableCount, final int phraseCount, final int secondCount, final int secondPhraseCount, final int segmentCount, final int bitstreamLen, final int payloadLen) {
        scratch = new byte[256];
        charTable = new char[128];
        wordIndex = new short[128];
        shortcuts = new short[32];
        stringBuffer = null;
        bitBuffer = 0;
        bitCount = 0;
        bitPos = 0;

        phraseStarts = new short[tableCount];
        phrases = new byte[phraseCount];
        this.secondStarts = new short[secondCount];
        this.secondPhrases = new byte[secondPhraseCount];
        streamOffsets = new int[segmentCount];
        bitstream = new byte[bitstreamLen];
        payload = new byte[payloadLen];
    }

    public final void load(final String resourcePath) throws IOException {
        if (checkA != _B_B._BB[18])
            return;
        final DataInputStream in = new DataInputStream(TextDecompressor.resourceClass.getResourceAsStream(resourcePath));
        readFrom(in);
        in.close();
    }

    public final void readFrom(final DataInput in) throws IOException {
        if (checkA != _B_B._BB[18])
            return;
        in.skipBytes(in.readByte());
        readTables(in);
    }

    private void readTables(final DataInput in) throws IOException {
        if (checkA != _B_B._BB[18])
            return;

        int i = in.readUnsignedByte();
        for (int j = 0; i > 0; j++) {
            charTable[j] = in.readChar();
            i--;
        }

        tableCount = in.readUnsignedShort();

        i = in.readInt();
        in.readFully(phrases, 0, i);

        i = in.readUnsignedByte();
        for (int k = 0; i > 0; k++) {
            wordIndex[k] = in.readShort();
            i--;
        }

        secondCount = in.readUnsignedShort();

        i = in.readInt();
        in.readFully(secondPhrases, 0, i);

        for (int l = 0; l < 32; l++)
            shortcuts[l] = in.readShort();

        lengthBits = in.readByte();

        segmentCount = in.readUnsignedShort();

        i = in.readInt();
        in.readFully(bitstream, 0, i);

        i = in.readUnsignedShort();
        in.readFully(payload, 0, i);

        // derive start offsets from each entry's length header
        for (int i1 = 1; i1 < tableCount; i1++) {
            int j1 = phraseStarts[i1 - 1] & 0xffff;
            final byte byte0;
            phraseStarts[i1] = (short) (j1 + ((byte0 = phrases[j1]) & 0x1f) + 1);
            if ((byte0 & 0x40) != 0)
                phraseStarts[i1]++;
        }

        for (int k1 = 1; k1 < secondCount; k1++) {
            int l1 = secondStarts[k1 - 1] & 0xffff;
            secondStarts[k1] = (short) (l1 + (secondPhrases[l1] & 0x1f) + 1);
        }

        for (int l2 = 1; l2 < segmentCount; l2++) {
            final int i3 = streamOffsets[l2 - 1];
            streamOffsets[l2] = i3 + (bitstream[i3] & 0xff) + 1;
        }

    }

    private int expandPhrase(final int i, final boolean flag, final byte[] out, int pos) {
        if (checkB != _B_B._BB[19])
            return 0;
        int j = phraseStarts[i] & 0xffff;
        final byte byte0;
        if (((byte0 = phrases[j++]) & 0x20) != 0)
            if ((byte0 & 0x40) == 0)
                pos = expandPhrase(i - 1, false, out, pos);
            else {
                final int k = (phrases[j++] & 0xff) + 1;
                pos = expandPhrase(i - k, false, out, pos);
            }
        int l;
        for (l = byte0 & 0x1f; l > 0; l--)
            out[pos++] = phrases[j++];

        if (flag && (byte0 & 0x80) != 0)
            out[pos++] = 32; // ' '
        return pos;
    }

    private int expandSecond(final int i, final byte[] out, int pos) {
        if (checkA != _B_B._BB[18])
            return 0;
        int j = secondStarts[i] & 0xffff;
        final byte byte0;
        if (((byte0 = secondPhrases[j++]) & 0xe0) != 0) {
            final int k = (byte0 & 0xe0) >> 5;
            pos = expandSecond(i - k, out, pos);
        }
        for (int l = byte0 & 0x1f; l > 0; l--) {
            int i1;
            if (((i1 = secondPhrases[j++] & 0xff) & 0x80) != 0) {
                final int j1 = i1 & 0x7f;
                i1 = j1 | ((secondPhrases[j++] & 0xff) << 7);
                l--;
            }
            if (i1 < 128)
                i1 = wordIndex[i1];
            else
                i1 -= 128;
            pos = expandPhrase(i1, true, out, pos);
        }

        return pos;
    }

    private int expandCode(final int i, final byte[] out, int pos) {
        if (checkA != _B_B._BB[18])
            return 0;
        if (i < 32)
            return expandCode(255 + shortcuts[i], out, pos);
        if (i > 255) {
            final int j = i - 256;
            if (j < tableCount)
                return expandPhrase(j, true, out, pos);
            else
                return expandSecond(j - tableCount, out, pos);
        } else
            throw new IndexOutOfBoundsException();
    }

    private int readBits(final int count) {
        if (checkA != _B_B._BB[18])
            return 0;
        if (count < 0 || count > 24)
            throw new IllegalArgumentException();
        for (; bitCount < count; bitCount += 8) {
            bitBuffer <<= 8;
            bitBuffer |= bitstream[bitPos++] & 0xff;
        }

        bitCount -= count;
        return (bitBuffer >> bitCount) & ((1 << count) - 1);
    }

    public final int decodeBytes(final int segment, final byte[] out, int pos) {
        if (checkB != _B_B._BB[19])
            return 0;
        bitPos = streamOffsets[segment];
        bitBuffer = 0;
        bitCount = 0;
        // first byte holds the segment length in bytes
        int remainingBits = readBits(8) * 8;
        do {
            int code;
            if (((code = readBits(8)) & 0x80) != 0) {
                final int higher = code & 0x7f;
                code = higher | (readBits(lengthBits) << 7);
                remainingBits -= lengthBits;
            }
            remainingBits -= 8;
            if (code >= 32 && code <= 255)
                out[pos++] = (byte) code;
            else
                pos = expandCode(code, out, pos);
        } while (remainingBits >= 8);
        return pos;
    }

    public final int decodeChars(final int segment, final char[] out, int pos) {
        if (checkB != _B_B._BB[19])
            return 0;
        if (scratch == null || scratch.length < out.length - pos)
            scratch = new byte[out.length - pos];
        final int len = decodeBytes(segment, scratch, 0);

        for (int i = 0, j = pos; i < len; i++, j++)
            if (scratch[i] < 0)
                out[j] = charTable[(scratch[i] & 0xff) - 128];
            else
                out[j] = (char) scratch[i];

        return pos + len;
    }

    public final String decodeString(final int segment) {
        if (checkB != _B_B._BB[19])
            return null;
        if (stringBuffer == null)
            stringBuffer = new char[128];
        int len = 0;
        try {
            len = decodeChars(segment, stringBuffer, 0);
        } catch (final ArrayIndexOutOfBoundsException _ex) {
            stringBuffer = new char[stringBuffer.length * 2];
            return decodeString(segment);
        }
        return new String(stringBuffer, 0, len);
    }
}
