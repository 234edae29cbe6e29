/*
 * Shows word-wrapped or pre-split text in a scrolling window of reusable cells. wrapRange breaks a
 * char array into line ranges by measured width and by newlines, storing references to the array
 * rather than copies. layout clears the lines, wraps and resets in one call. updateScrollState
 * copies the lines under the current scroll offset into the cells. Keys scroll one line at a time,
 * wrapping around when the base class's wrap flag is set.
 */
import javax.microedition.lcdui.Graphics;

public final class TextPanel extends Widget {
    private final Cell[] cells;
    private final int lineSpacing;
    private final char[][] lines;
    private final int[] lineStarts, lineLengths;
    private final Renderer[] lineItems;
    /**
     * Passed to each cell's setText on every scroll update; null is passed through as is.
     */
    public int[] tabStops = null;

    public TextPanel(final BitmapFont font, final int maxItems, final int width, final int height, final boolean wrap, final int lineSpacing) {
        super(font, maxItems, width, height, wrap, lineSpacing);
        this.lineSpacing = lineSpacing;
        cells = Cell.createArray(font, width, super.visibleCount);
        lines = new char[maxItems][];
        lineStarts = new int[maxItems];
        lineLengths = new int[maxItems];
        lineItems = new Renderer[maxItems];
    }

    public TextPanel(final BitmapFont font, final int maxItems, final int width, final boolean wrap, final int lineSpacing) {
        // The height is made to fit all maxItems lines at once, via Widget.computeHeight.
        this(font, maxItems, width, Widget.computeHeight(maxItems, font.lineHeight, lineSpacing), wrap, lineSpacing);
    }

    public final void clearItems() {
        for (int i = 0; i < super.itemCount; i++) {
            lines[i] = null;
            lineItems[i] = null;
        }
        super.clearItems();
    }

    public final int addLine(final char[] line) {
        return addLineRange(line, 0, line.length);
    }

    private int addLineRange(final char[] line, final int start, final int len) {
        if (super.itemCount < super.capacity) {
            lines[super.itemCount] = line;
            lineStarts[super.itemCount] = start;
            lineLengths[super.itemCount] = len;
            // Returns the new line's index, or -1 once capacity is reached.
            return ++super.itemCount - 1;
        }
        return -1;
    }

    public final void wrapText(final char[] str) {
        wrapRange(str, 0, str.length);
    }

    public final void wrapRange(final char[] str, final int start, final int end) {
        int offset = start;

        // skip trailing spaces and zero-width spaces
        int i;
        // i becomes the text end with trailing spaces and zero-width spaces removed; nothing at or
        // after it is scanned.
        for (i = end; i > 0 && (str[i - 1] == ' ' || str[i - 1] == '\u200b'); i--) {
        }

        int wordEnd = offset;
        int lineStart = start;
        int prevWordEnd = 0;
        for (; offset < i; prevWordEnd = wordEnd) {
            // A word ends at a space, a zero-width space or a newline.
            for (wordEnd = offset; wordEnd < i; wordEnd++) {
                final char c;
                if ((c = str[wordEnd]) == ' ' || c == '\u200b' || c == '\n')
                    break;
            }

            // Once the text from lineStart through this word reaches the width, the line is cut at
            // the previous word's end and restarts at this word. This happens only if the word
            // does not itself start the line, so an overlong single word stays whole. Example: if
            // "one two" measures at least width, "one" is stored and the next line starts at
            // "two".
            if (super.font.measure(str, lineStart, wordEnd - lineStart) >= super.width && lineStart < offset) {
                addLineRange(str, lineStart, prevWordEnd - lineStart);
                lineStart = offset;
            }
            // A newline ends the line regardless of width and is not stored, so consecutive
            // newlines yield empty lines.
            if (wordEnd < i && str[wordEnd] == '\n') {
                addLineRange(str, lineStart, wordEnd - lineStart);
                lineStart = wordEnd + 1;
            }
            offset = wordEnd + 1;
        }

        // Stores the pending line only when the last scan reached the trimmed end and left text
        // after lineStart.
        if (wordEnd == i && wordEnd - lineStart > 0)
            addLineRange(str, lineStart, wordEnd - lineStart);
    }

    public final int layout(final String str) {
        return layoutChars(str.toCharArray());
    }

    public final int layoutChars(final char[] str) {
        return layoutRange(str, 0, str.length);
    }

    private int layoutRange(final char[] str, final int start, final int end) {
        // Old lines are cleared first because wrapping appends. Returns the new line count.
        clearItems();
        wrapRange(str, start, end);
        reset();
        return super.itemCount;
    }

    protected final void updateScrollState() {
        super.updateScrollState();
        for (int k = 0, l = super.scrollOffset; k < super.visibleCount; k++, l++)
            if (l < super.itemCount) {
                cells[k].setText(lines[l], lineStarts[l], lineLengths[l], tabStops);
                cells[k].setDecorator(lineItems[l]).place(super.anchorX, super.anchorY + k * (super.font.lineHeight + lineSpacing), alignment | Graphics.BASELINE);
            } else
                cells[k].clear();
    }

    protected final boolean handleKeys(final boolean up, final boolean down, final boolean left, final boolean right) {
        // Up moves only below the top, or with wrap on and at least one line, in which case it
        // jumps from the first line to the last.
        if (up && (super.scrollOffset > 0 || super.wrap && super.itemCount > 0)) {
            super.scrollOffset--;
            if (super.scrollOffset < 0)
                super.scrollOffset = super.itemCount - 1;
        }
        // Down moves while lines remain below the window, or always with wrap on, returning to the
        // first line after the last.
        if (down && (super.scrollOffset + super.visibleCount < super.itemCount || super.wrap)) {
            super.scrollOffset++;
            if (super.scrollOffset >= super.itemCount)
                super.scrollOffset = 0;
        }
        updateScrollState();
        // Reports the key as consumed whenever up or down was pressed, even if nothing moved.
        return up || down;
    }

    public final void paint(final Graphics gc, final int x, final int y) {
        super.paint(gc, x, y);
        int shown = super.itemCount < super.visibleCount ? super.itemCount : super.visibleCount;
        for (int i = shown - 1; i >= 0; i--)
            cells[i].paint(gc, x, y);
    }

}
