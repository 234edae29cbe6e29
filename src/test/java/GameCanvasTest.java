/*
 * Checks GameCanvas's private static checksum, reached through Host.call after Host.start has set
 * up the device, on a settings record and a state record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/** The checksum in byte 0 of the settings and state records, which rejects a damaged save. */
public class GameCanvasTest {

    @BeforeClass
    public static void setUp() throws Exception {
        Host.start();
    }

    private static byte checksum(byte[] record) throws Exception {
        return ((Byte) Host.call(GameCanvas.class, "checksum", (Object) record)).byteValue();
    }

    @Test
    public void theChecksumLeavesOutByteZeroAndCatchesAChangedSetting() throws Exception {
        // Settings: checksum, sound, unused, language, difficulty.
        final byte[] prefs = {0, 2, 0, 1, 1};
        // Byte 0 holds the checksum itself, so changing it must not change the result.
        prefs[0] = checksum(prefs);
        final byte[] copy = prefs.clone();
        copy[0]++;
        assertEquals(prefs[0], checksum(copy));
        for (int i = 1; i < prefs.length; i++) {
            for (int value = 0; value < 64; value++) {
                copy[i] = (byte) value;
                // In each byte, every value from 0 to 63 other than the original must give a
                // different checksum.
                assertEquals(value == prefs[i], checksum(copy) == prefs[0]);
            }
            copy[i] = prefs[i];
        }
        // Sound and language swapped.
        copy[1] = prefs[3];
        copy[3] = prefs[1];
        // Swapping two unequal bytes must change it, so position counts, not only values.
        assertFalse(checksum(copy) == prefs[0]);
    }

    @Test
    public void everyByteOfAStateRecordCounts() throws Exception {
        final byte[] state = new byte[152];
        // Setting any single byte past 0 of an all-zero record to 1 must change the checksum.
        final byte empty = checksum(state);
        for (int i = 1; i < state.length; i++) {
            state[i] = 1;
            assertFalse(checksum(state) == empty);
            state[i] = 0;
        }
    }
}
