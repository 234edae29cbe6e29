/*
 * Decodes compressed text segments using dictionaries loaded from a binary resource. readTables
 * fills, in stream order: a character table, a primary phrase table, a word index, a secondary
 * table of phrase lists, 32 shortcut codes, the long-code bit width, the segment bitstream and a
 * payload. It then derives start offsets for each table. decodeBytes turns a segment into bytes,
 * emitting codes 32 to 255 directly and expanding other codes through shortcuts or the phrase
 * tables. decodeChars maps bytes of 128 and above through the character table, and decodeString
 * retries with a doubled buffer until the result fits.
 */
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
        Class owner = null;

        try {
            // The resolved class is used for getResourceAsStream. If lookup fails, Object's class
            // is used instead.
            owner = Class.forName("TextDecompressor");
        } catch (ClassNotFoundException _ex) {
            owner = (new Object()).getClass();
        }
        resourceClass = owner;
        checkA = 7045;
        checkB = 64221;
    }

    public TextDecompressor(final int tableCount, final int phraseCount, final int secondCount, final int secondPhraseCount, final int segmentCount, final int bitstreamLen, final int payloadLen) {
        // These fixed sizes bound the character table and word index at 128 entries and the
        // shortcuts at 32.
        scratch = new byte[256];
        charTable = new char[128];
        wordIndex = new short[128];
        shortcuts = new short[32];
        stringBuffer = null;
        bitBuffer = 0;
        bitCount = 0;
        bitPos = 0;

        // These sizes must cover the counts stored in the resource, since readTables fills them
        // with readFully.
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
        // A leading signed length byte says how many header bytes to skip before the tables.
        in.skipBytes(in.readByte());
        readTables(in);
    }

    private void readTables(final DataInput in) throws IOException {
        if (checkA != _B_B._BB[18])
            return;

        int count = in.readUnsignedByte();
        for (int j = 0; count > 0; j++) {
            charTable[j] = in.readChar();
            count--;
        }

        tableCount = in.readUnsignedShort();

        count = in.readInt();
        in.readFully(phrases, 0, count);

        count = in.readUnsignedByte();
        for (int k = 0; count > 0; k++) {
            wordIndex[k] = in.readShort();
            count--;
        }

        secondCount = in.readUnsignedShort();

        count = in.readInt();
        in.readFully(secondPhrases, 0, count);

        for (int l = 0; l < 32; l++)
            shortcuts[l] = in.readShort();

        lengthBits = in.readByte();

        segmentCount = in.readUnsignedShort();

        count = in.readInt();
        in.readFully(bitstream, 0, count);

        count = in.readUnsignedShort();
        in.readFully(payload, 0, count);

        // derive start offsets from each entry's length header
        for (int phrase = 1; phrase < tableCount; phrase++) {
            // A primary entry is a header byte followed by its stored bytes. The header's low 5
            // bits are the byte count, 0x20 marks a prefix from an earlier entry, 0x40 adds a
            // back-distance byte and 0x80 requests a trailing space. Example: an entry at 10 with
            // header 0x63 holds 3 bytes plus a back byte, so the next entry starts at 15. Entry 0
            // starts at 0.
            int prevStart = phraseStarts[phrase - 1] & 0xffff;
            final byte header;
            phraseStarts[phrase] = (short) (prevStart + ((header = phrases[prevStart]) & 0x1f) + 1);
            if ((header & 0x40) != 0)
                phraseStarts[phrase]++;
        }

        for (int phrase = 1; phrase < secondCount; phrase++) {
            int prevStart = secondStarts[phrase - 1] & 0xffff;
            // A secondary entry's header low 5 bits count the bytes that follow; it has no extra
            // back byte.
            secondStarts[phrase] = (short) (prevStart + (secondPhrases[prevStart] & 0x1f) + 1);
        }

        for (int segment = 1; segment < segmentCount; segment++) {
            final int prevOffset = streamOffsets[segment - 1];
            // Each segment begins with its own length byte, so the next segment starts that many
            // bytes plus one later.
            streamOffsets[segment] = prevOffset + (bitstream[prevOffset] & 0xff) + 1;
        }

    }

    private int expandPhrase(final int index, final boolean withSpace, final byte[] out, int pos) {
        if (checkB != _B_B._BB[19])
            return 0;
        // Writes the entry into out from pos and returns the new end. A prefix flag first expands
        // an earlier entry without its space, so shared prefixes are stored once. That earlier
        // entry is the previous one, or back+1 entries back when 0x40 is set. Example: a back byte
        // of 2 expands entry index-3 first.
        int src = phraseStarts[index] & 0xffff;
        final byte header;
        if (((header = phrases[src++]) & 0x20) != 0)
            if ((header & 0x40) == 0)
                pos = expandPhrase(index - 1, false, out, pos);
            else {
                final int back = (phrases[src++] & 0xff) + 1;
                pos = expandPhrase(index - back, false, out, pos);
            }
        int remaining;
        for (remaining = header & 0x1f; remaining > 0; remaining--)
            out[pos++] = phrases[src++];

        // Only the outermost expansion can append the space, since prefix expansion passes false.
        if (withSpace && (header & 0x80) != 0)
            out[pos++] = 32; // ' '
        return pos;
    }

    private int expandSecond(final int index, final byte[] out, int pos) {
        if (checkA != _B_B._BB[18])
            return 0;
        int src = secondStarts[index] & 0xffff;
        final byte header;
        // The top 3 header bits give how many entries back (1 to 7) a prefix list lies; that list
        // is expanded first.
        if (((header = secondPhrases[src++]) & 0xe0) != 0) {
            final int back = (header & 0xe0) >> 5;
            pos = expandSecond(index - back, out, pos);
        }
        for (int remaining = header & 0x1f; remaining > 0; remaining--) {
            int word;
            // A word reference is one byte, or two when the high bit is set, and the second byte
            // also counts against remaining. Values below 128 go through wordIndex; larger values
            // name primary entry value-128. Example: bytes 0x85 0x02 give 5 | 2<<7 = 261, which is
            // primary entry 133.
            if (((word = secondPhrases[src++] & 0xff) & 0x80) != 0) {
                final int low = word & 0x7f;
                word = low | ((secondPhrases[src++] & 0xff) << 7);
                remaining--;
            }
            if (word < 128)
                word = wordIndex[word];
            else
                word -= 128;
            pos = expandPhrase(word, true, out, pos);
        }

        return pos;
    }

    private int expandCode(final int code, final byte[] out, int pos) {
        if (checkA != _B_B._BB[18])
            return 0;
        // Codes 0 to 31 become 255 plus their shortcut. Codes from 256 index the primary table,
        // and the secondary table past tableCount. Any result of 32 to 255 reaching this point
        // throws IndexOutOfBoundsException.
        if (code < 32)
            return expandCode(255 + shortcuts[code], out, pos);
        if (code > 255) {
            final int phrase = code - 256;
            if (phrase < tableCount)
                return expandPhrase(phrase, true, out, pos);
            else
                return expandSecond(phrase - tableCount, out, pos);
        } else
            throw new IndexOutOfBoundsException();
    }

    private int readBits(final int count) {
        if (checkA != _B_B._BB[18])
            return 0;
        if (count < 0 || count > 24)
            throw new IllegalArgumentException();
        // Count is capped at 24 so that up to 7 leftover bits plus the new bytes fit in the int.
        // Bytes are appended most significant first and the top unread count bits are returned.
        // Example: with 3 bits left, readBits(8) loads one byte to make 11 bits and returns bits
        // 10 down to 3.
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
        // Each code costs 8 bits, plus lengthBits for a long one, and decoding stops when fewer
        // than 8 bits remain. At least one code is always decoded. Example: a length byte of 4
        // gives 32 bits, enough for four short codes or two long ones with lengthBits 8.
        do {
            int code;
            // A set high bit marks a long code: its low 7 bits are joined with lengthBits more
            // bits shifted left by 7.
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
        // Bytes are decoded into scratch first, and scratch grows to the space remaining in out.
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
        // If the buffer is too small, the decode throws ArrayIndexOutOfBoundsException. The buffer
        // then doubles and the whole segment is decoded again, and the larger buffer is kept for
        // later calls.
        try {
            len = decodeChars(segment, stringBuffer, 0);
        } catch (final ArrayIndexOutOfBoundsException _ex) {
            stringBuffer = new char[stringBuffer.length * 2];
            return decodeString(segment);
        }
        return new String(stringBuffer, 0, len);
    }
}
