/*
 * Drives the widgets through their key and layout methods and checks their state. lines reads a
 * TextPanel's line arrays back as text, and textPanel and menu build panels whose sizes fix how
 * many lines fit. With glyphs 5 wide, a 30-pixel-wide panel keeps each line under 30 pixels. A
 * 30-pixel-high menu fits three lines of 8 plus a gap of 2. setUp builds the shared font once
 * before the tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Widget's scrolling and key repeat, TextPanel's word wrap (help, questions),
 * SelectableTextPanel's selection (menus) and WidgetGroup's slots (the scene). Glyphs are 5 pixels
 * wide, lines 8 high with a gap of 2.
 */
public class WidgetTest {

    private static BitmapFont font;

    @BeforeClass
    public static void setUp() throws Exception {
        Host.start();
        font = Host.font(" abcdefgh", 5);
    }

    /** The panel's lines joined by '|'. */
    private static String lines(TextPanel panel) throws Exception {
        // Line i is a slice of lines[i], starting at lineStarts[i] and lineLengths[i] chars long.
        // Only the first itemCount entries count.
        final char[][] lines = (char[][]) Host.get(panel, "lines");
        final int[] starts = (int[]) Host.get(panel, "lineStarts");
        final int[] lengths = (int[]) Host.get(panel, "lineLengths");
        final StringBuffer s = new StringBuffer();
        for (int i = 0; i < panel.itemCount; i++) {
            s.append(i > 0 ? "|" : "").append(lines[i], starts[i], lengths[i]);
        }
        return s.toString();
    }

    /** A panel 30 pixels wide showing 2 lines. */
    private static TextPanel textPanel(boolean wrap, String text) {
        final TextPanel panel = new TextPanel(font, 5, 30, 20, wrap, 2);
        panel.layout(text);
        return panel;
    }

    @Test
    public void textPanelWrapsAtSpacesAndNewlines() throws Exception {
        // A line must stay narrower than 30 pixels; a word wider than that gets a line of its own,
        // and trailing spaces make no line.
        final TextPanel panel = textPanel(false, "ab cd e\nabcdefgh ab  ");
        // "ab cd" is 25 pixels, and adding " e" would make 35, so e moves down. "abcdefgh", at 40
        // pixels, stands alone.
        assertEquals("ab cd|e|abcdefgh|ab", lines(panel));

        // layout replaces the lines, wrapText adds to them up to the panel's capacity.
        panel.layout("ab cde");
        // "ab cde" is exactly 30 pixels, which is not narrower than 30, so it breaks at the space.
        assertEquals("ab|cde", lines(panel));
        panel.wrapText("a b c d".toCharArray());
        assertEquals("ab|cde|a b c|d", lines(panel));
        panel.wrapText("h\nh".toCharArray());
        // After five lines, the second "h" is dropped.
        assertEquals("ab|cde|a b c|d|h", lines(panel));
    }

    @Test
    public void textPanelScrollsWithinItsLinesOrWraps() {
        final TextPanel panel = textPanel(false, "a\nb\nc\nd");
        assertFalse(panel.canScrollUp);
        panel.handleKeys(true, false, false, false);
        assertEquals(0, panel.scrollOffset);
        panel.handleKeys(false, true, false, false);
        panel.handleKeys(false, true, false, false);
        panel.handleKeys(false, true, false, false);
        // Four lines with two visible stop at offset 4 - 2 = 2.
        assertEquals(2, panel.scrollOffset);
        assertTrue(panel.canScrollUp);
        assertFalse(panel.canScrollDown);

        final TextPanel wrapping = textPanel(true, "a\nb\nc\nd");
        wrapping.handleKeys(true, false, false, false);
        // Wrapping up from 0 lands on the last line's index, 3, not on 2.
        assertEquals(3, wrapping.scrollOffset);
        wrapping.handleKeys(false, true, false, false);
        assertEquals(0, wrapping.scrollOffset);
        final TextPanel empty = textPanel(true, "");
        empty.handleKeys(true, false, false, false);
        assertEquals(0, empty.scrollOffset);
    }

    @Test
    public void aHeldKeyRepeatsOnEveryFourthFrame() {
        final TextPanel panel = textPanel(false, "a\nb\nc\nd\ne");
        for (int frame = 0; frame < 4; frame++) {
            // Down held for frames 0-3 moves once, on the first frame; the next move comes on
            // frame 4.
            panel.handleInput(false, true, false, false);
        }
        assertEquals(1, panel.scrollOffset);
        panel.handleInput(false, true, false, false);
        assertEquals(2, panel.scrollOffset);
        // A released frame resets the repeat, so the next press moves at once.
        panel.handleInput(false, false, false, false);
        panel.handleInput(false, true, false, false);
        assertEquals(3, panel.scrollOffset);
    }

    /** A menu of five lines with ids 10 to 50, three of them visible. */
    private static SelectableTextPanel menu(boolean wrap) {
        final SelectableTextPanel menu = new SelectableTextPanel(font, 5, 60, 30, wrap, 2);
        for (int i = 1; i <= 5; i++) {
            menu.addLineAt(new char[] {(char) ('a' + i)}, 10 * i);
        }
        menu.reset();
        return menu;
    }

    @Test
    public void selectFindsTheLineByIdAndScrollsItToTheTop() {
        final SelectableTextPanel menu = menu(false);
        assertEquals(10, menu.selectedValue());
        menu.select(20);
        assertEquals(20, menu.selectedValue());
        // Line index 1 is scrolled to the top.
        assertEquals(1, menu.scrollOffset);
        // Near the end the view stops at the last line.
        menu.select(40);
        // Putting index 3 at the top would show only two lines, so the offset stops at 5 - 3 = 2.
        assertEquals(2, menu.scrollOffset);
        // An unknown id keeps the selection.
        menu.select(99);
        assertEquals(40, menu.selectedValue());
    }

    @Test
    public void movingTheSelectionStopsAtTheEndsOrWraps() {
        final SelectableTextPanel menu = menu(false);
        menu.handleKeys(true, false, false, false);
        assertEquals(10, menu.selectedValue());
        for (int i = 0; i < 5; i++) {
            menu.handleKeys(false, true, false, false);
        }
        assertEquals(50, menu.selectedValue());
        assertEquals(2, menu.scrollOffset);
        menu.handleKeys(true, false, false, false);
        menu.handleKeys(true, false, false, false);
        menu.handleKeys(true, false, false, false);
        // From 50, three ups reach index 1. That is above the view at offset 2, so the view
        // scrolls to put it at the top.
        assertEquals(20, menu.selectedValue());
        assertEquals(1, menu.scrollOffset);

        final SelectableTextPanel wrapping = menu(true);
        wrapping.handleKeys(true, false, false, false);
        // Wrapping up from the first line selects the last one and shows the last three lines.
        assertEquals(50, wrapping.selectedValue());
        assertEquals(2, wrapping.scrollOffset);
        wrapping.handleKeys(false, true, false, false);
        assertEquals(10, wrapping.selectedValue());
        assertEquals(0, wrapping.scrollOffset);
    }

    @Test
    public void aGroupGivesTheSlotOfARemovedChildToTheNextOne() {
        final WidgetGroup group = new WidgetGroup(0, 0, 2);
        final TextPanel first = textPanel(false, "a");
        final TextPanel second = textPanel(false, "b");
        assertEquals(0, group.add(first));
        assertEquals(1, group.add(second));
        for (int i = 0; i < 3; i++) {
            group.remove(first);
            // With both slots in use, the removed child's slot 0 is the only free one, each time
            // round.
            assertEquals(0, group.add(first));
        }
    }
}
