import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** TextDecompressor's codes, decoded from a tiny question bank built here. */
public class TextDecompressorTest {

    private static TextDecompressor bank;

    /** Appends a segment: its length in bytes, then fields given as value and bit count pairs. */
    private static void segment(ByteArrayOutputStream stream, int... fields) {
        final byte[] bytes = Host.bits(fields);
        stream.write(bytes.length);
        stream.write(bytes, 0, bytes.length);
    }

    @BeforeClass
    public static void setUp() throws Exception {
        Host.start();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        // Two skipped bytes; the char table: byte 128 is '\u00e9'.
        out.write(new byte[] {2, 9, 9});
        out.writeByte(1);
        out.writeChar('\u00e9');
        // Phrases, each a header (0x80 a space after, 0x20 the phrase before first, 0x40 with
        // the one a further byte names instead, low bits the letter count), then its letters:
        // 0 "ball", 1 "ball"+"s", 2 "ball"+"er".
        out.writeShort(3);
        final byte[] phrases = {(byte) 0x84, 'b', 'a', 'l', 'l', (byte) 0xa1, 's', (byte) 0xe2, 1, 'e', 'r'};
        out.writeInt(phrases.length);
        out.write(phrases);
        // Word 0 is phrase 1.
        out.writeByte(1);
        out.writeShort(1);
        // Second-level phrases (top bits: the one so many before first, low bits the byte count):
        // 0 is word 0 and phrase 0 (a two-byte reference, 128 + 0), 1 is second 0 and word 0.
        out.writeShort(2);
        final byte[] seconds = {3, 0, (byte) 0x80, 1, 0x21, 0};
        out.writeInt(seconds.length);
        out.write(seconds);
        // Shortcut 5 is code 255 + 3: phrase 2; the others are unset.
        for (int i = 0; i < 32; i++) {
            out.writeShort(i == 5 ? 3 : 0);
        }
        // Extended codes: 0x80 | low 7 bits, then 4 more bits.
        out.writeByte(4);

        // Codes 32-255 are bytes, 256 + i phrase i, 256 + 3 + i second-level phrase i.
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        segment(stream, 'H', 8, 'i', 8);
        segment(stream, 0x80, 8, 1, 4, '!', 8);
        segment(stream, 0x80 | 1, 8, 2, 4, '.', 8);
        segment(stream, 0x80 | 4, 8, 2, 4);
        segment(stream, 5, 8);
        segment(stream, 6, 8);
        final int[] twenty = new int[40];
        for (int i = 0; i < twenty.length; i += 2) {
            twenty[i] = 5;
            twenty[i + 1] = 8;
        }
        segment(stream, twenty);
        out.writeShort(7);
        out.writeInt(stream.size());
        stream.writeTo(out);
        out.writeShort(2);
        out.write(new byte[] {4, 2});

        bank = new TextDecompressor(3, 64, 2, 64, 8, 256, 2);
        bank.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    @Test
    public void literalsAndExtendedLiteralsFromTheCharTable() {
        assertEquals("Hi", bank.decodeString(0));
        assertEquals("\u00e9!", bank.decodeString(1));
        assertEquals(7, bank.segmentCount);
        assertEquals(4, bank.payload[0]);
    }

    @Test
    public void phrasesExpandWithTheirPrefixesAndSpaces() {
        assertEquals("balls .", bank.decodeString(2));
        assertEquals("balls ball balls ", bank.decodeString(3));
    }

    @Test
    public void shortcutsNameAPhraseAndAnUnsetOneThrows() {
        assertEquals("baller ", bank.decodeString(4));
        // 140 characters: more than the first string buffer holds.
        final StringBuffer twenty = new StringBuffer();
        for (int i = 0; i < 20; i++) {
            twenty.append("baller ");
        }
        assertEquals(twenty.toString(), bank.decodeString(6));
        try {
            bank.decodeString(5);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
    }
}
