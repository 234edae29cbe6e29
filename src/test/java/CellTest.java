import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Cell's text: tab stops, its capacity and setInt's digits (scores, table columns, clock). */
public class CellTest {

    private static final String CHARS = " -0123456789ABC";
    private static BitmapFont font;

    @BeforeClass
    public static void setUp() throws Exception {
        Host.start();
        font = Host.font(CHARS, 6);
    }

    /** The stored glyphs as "char@x" pairs. */
    private static String shown(Cell cell) {
        final StringBuffer s = new StringBuffer();
        for (int i = 0; i < cell.glyphCount; i++) {
            s.append(i > 0 ? " " : "").append(CHARS.charAt(cell.glyphs[i])).append('@').append(cell.xs[i]);
        }
        return s.toString();
    }

    @Test
    public void tabsSendEachSegmentToItsStop() {
        final Cell cell = new Cell(font, 10);
        // A space moves the pen without a glyph; 'x', missing from the font, does neither.
        cell.setText("A\tB Cx\tA".toCharArray(), new int[] {0, 40, 80});
        assertEquals("A@0 B@40 C@52 A@80", shown(cell));
        assertEquals(86, cell.penX);

        // A tab at the end needs no stop after it.
        cell.setText("B\t".toCharArray(), new int[] {10});
        assertEquals("B@10", shown(cell));

        // No stops: the tab is just a missing character.
        cell.setText("A\tB".toCharArray(), null);
        assertEquals("A@0 B@6", shown(cell));
    }

    @Test
    public void textBeyondCapacityIsDropped() {
        // Three characters fit; in one call the space takes one of them, though it stores no glyph.
        final Cell cell = new Cell(font, 3).setText("A BC");
        assertEquals("A@0 B@12", shown(cell));
        cell.appendChar('C').appendChar('A');
        assertEquals("A@0 B@12 C@18", shown(cell));
        assertEquals(24, cell.penX);
    }

    @Test
    public void setIntWritesTheSignAndKeepsTheLowestEightCharacters() {
        final Cell cell = new Cell(font, 8).setText("ABC");
        assertEquals("0@0", shown(cell.setInt(0)));
        assertEquals(6, cell.penX);
        assertEquals("-@0 4@6 5@12", shown(cell.setInt(-45)));
        assertEquals("2@0 3@6 4@12 5@18 6@24 7@30 8@36 9@42", shown(cell.setInt(123456789)));
        assertEquals("-@0 2@6 3@12 4@18 5@24 6@30 7@36 8@42", shown(cell.setInt(-12345678)));
    }
}
