import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** GlyphGrid's cursor, as in the team selector: it rests only on filled cells. */
public class GlyphGridTest {

    private static BitmapFont font;

    @BeforeClass
    public static void setUp() throws Exception {
        Host.start();
        font = Host.font("ABCDE", 8);
    }

    /**
     * Four columns, four rows with two visible; '.' is not in the font, so its cells are empty.
     * Tags are the positions: A 1, B 3, C 9, D 12, E 15.
     */
    private static GlyphGrid grid(boolean wrapColumns, boolean wrapRows) {
        final GlyphGrid grid = new GlyphGrid(font, 4, 4, 8, 8, 2, 2, 2, wrapColumns, wrapRows);
        grid.setChars(".A.B.....C..D..E".toCharArray(), 0, 16);
        grid.reset();
        return grid;
    }

    private static int press(GlyphGrid grid, boolean up, boolean down, boolean left, boolean right) {
        grid.handleKeys(up, down, left, right);
        return grid.getCurrentTag();
    }

    @Test
    public void theCursorStartsOnTheFirstFilledCellAndFindsTags() {
        final GlyphGrid grid = grid(false, false);
        assertEquals(4, grid.itemCount);
        assertEquals(1, grid.getCurrentTag());
        assertEquals(12, grid.selectTag(12).getCurrentTag());
        assertEquals(2, grid.scrollOffset);
        assertEquals(12, grid.selectTag(99).getCurrentTag());
        assertEquals(1, grid.selectTag(1).getCurrentTag());
        assertEquals(0, grid.scrollOffset);
        // Refilled with fewer characters: the emptied cells answer to no tag.
        grid.clearItems();
        grid.setChars("AB".toCharArray(), 0, 2);
        grid.reset();
        assertEquals(0, grid.selectTag(12).getCurrentTag());
    }

    @Test
    public void upAndDownSkipEmptyRowsAndLandOnTheNearestFilledCell() {
        final GlyphGrid grid = grid(false, false);
        assertEquals(3, press(grid, false, false, false, true));
        // Row 1 is empty; in row 2 the nearest cell to the left of column 3 wins.
        assertEquals(9, press(grid, false, true, false, false));
        assertEquals(12, press(grid, false, true, false, false));
        assertEquals(2, grid.scrollOffset);
        assertEquals(12, press(grid, false, true, false, false));
        // Nothing left of column 0 in row 2, so the cursor goes right.
        assertEquals(9, press(grid, true, false, false, false));
        assertEquals(1, press(grid, true, false, false, false));
        assertEquals(0, grid.scrollOffset);

        final GlyphGrid wrapping = grid(false, true);
        assertEquals(12, press(wrapping, true, false, false, false));
        assertEquals(2, wrapping.scrollOffset);
        assertEquals(1, press(wrapping, false, true, false, false));
    }

    @Test
    public void leftAndRightSkipEmptyCellsAndStopOrWrap() {
        final GlyphGrid grid = grid(false, false);
        grid.selectTag(12);
        assertEquals(12, press(grid, false, false, true, false));
        assertEquals(15, press(grid, false, false, false, true));
        assertEquals(15, press(grid, false, false, false, true));

        final GlyphGrid wrapping = grid(true, false);
        wrapping.selectTag(15);
        assertEquals(12, press(wrapping, false, false, false, true));
        assertEquals(15, press(wrapping, false, false, true, false));
    }
}
