import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** LocalizedText's language match and its pages: the shared strings, then the page's own. */
public class LocalizedTextTest {

    private LocalizedText texts;

    /** A block: a count, then pairs of a slot and a string. */
    private static byte[] block(Object... pairs) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(pairs.length / 2);
        for (int i = 0; i < pairs.length; i += 2) {
            out.writeByte(((Integer) pairs[i]).intValue());
            out.writeUTF((String) pairs[i + 1]);
        }
        return bytes.toByteArray();
    }

    @BeforeClass
    public static void writeResource() throws Exception {
        final String[] languages = {"English", "en-US", "British", "en-GB", "Deutsch", "de"};
        final ByteArrayOutputStream header = new ByteArrayOutputStream();
        final DataOutputStream h = new DataOutputStream(header);
        h.writeByte(4);
        h.writeByte(languages.length / 2);
        for (int i = 0; i < languages.length; i++) {
            h.writeUTF(languages[i]);
        }
        final byte[][] pages = {
            block(1, "Quit!", 2, "Hello\n"), block(2, "Hi"), block(3, "Hallo")
        };

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(header.size());
        header.writeTo(out);
        out.write(block(0, "Play", 1, "Quit"));
        // Page k's short is read at 2k past the shared block; its block starts 2 + short after it.
        for (int k = 0, start = 2 * pages.length; k < pages.length; start += pages[k++].length) {
            out.writeShort(start - 2 * k - 4);
        }
        for (int k = 0; k < pages.length; k++) {
            out.write(pages[k]);
        }
        Host.resource("st-test.dat", bytes.toByteArray());
    }

    @Before
    public void open() throws IOException {
        texts = new LocalizedText("/st-test.dat");
    }

    @Test
    public void aLocaleMatchesFiveThenTwoCharactersElsePageZero() {
        assertEquals(3, texts.entryCount);
        // '_' in the locale matches the value's '-'; the 5-character match beats the later en-GB.
        assertEquals(0, texts.findIndex("en_US"));
        assertEquals(1, texts.findIndex("en-GB"));
        // Two characters: the last matching entry wins.
        assertEquals(1, texts.findIndex("en-AU"));
        assertEquals(2, texts.findIndex("de-AT"));
        assertEquals(0, texts.findIndex("fr-FR"));
        assertEquals(2, texts.findIndex("de"));
        assertEquals(0, texts.findIndex(null));
    }

    @Test
    public void aPageLoadsTheSharedStringsThenItsOwn() {
        assertEquals(0, texts.loadPage(0));
        assertEquals("Play", texts.getString(0));
        assertEquals("Quit!", texts.getString(1));
        assertArrayEquals(new String[] {"Hello", ""}, texts.splitLines(2));
        assertNull(texts.getChars(3));

        assertEquals(1, texts.loadPage(1));
        assertEquals("Quit", texts.getString(1));
        assertEquals("Hi", texts.getString(2));

        // Page 2 lists only slot 3; slot 2 keeps what page 1 put there. Indices wrap around.
        assertEquals(2, texts.loadPage(-1));
        assertEquals("Hi", texts.getString(2));
        assertEquals("Hallo", texts.getString(3));
        assertEquals(1, texts.loadPage(4));
        assertEquals("Deutsch", new String(texts.getKey(-1)));
    }
}
