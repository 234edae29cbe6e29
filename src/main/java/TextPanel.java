import javax.microedition.lcdui.Graphics;

public final class TextPanel extends Widget {
    private final Cell[] cells;
    private final int lineSpacing;
    private final char[][] lines;
    private final int[] lineStarts, lineLengths;
    private final Renderer[] lineItems;
    public int[] tabStops = null;

    public TextPanel(final BitmapFont font, final int maxItems, final int visibleCount, final int width, final boolean wrap, final int lineSpacing) {
        super(font, maxItems, visibleCount, width, wrap, lineSpacing);
        this.lineSpacing = lineSpacing;
        cells = Cell.createArray(font, visibleCount, super.visibleCount);
        lines = new char[maxItems][];
        lineStarts = new int[maxItems];
        lineLengths = new int[maxItems];
        lineItems = new Renderer[maxItems];
    }

    public TextPanel(final BitmapFont font, final int maxItems, final int visibleCount, final boolean wrap, final int lineSpacing) {
        this(font, maxItems, visibleCount, Widget.computeHeight(maxItems, font.lineHeight, lineSpacing), wrap, lineSpacing);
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
        for (i = end; i > 0 && (str[i - 1] == 32 || str[i - 1] == 8203); i--) {
        }

        int l1 = offset;
        int k1 = start;
        int l3 = 0;
        for (; offset < i; l3 = l1) {
            for (l1 = offset; l1 < i; l1++) {
                final char c;
                if ((c = str[l1]) == 32 || c == 8203 || c == '\n')
                    break;
            }

            if (super.font.measure(str, k1, l1 - k1) >= super.width && k1 < offset) {
                addLineRange(str, k1, l3 - k1);
                k1 = offset;
            }
            if (l1 < i && str[l1] == '\n') {
                addLineRange(str, k1, l1 - k1);
                k1 = l1 + 1;
            }
            offset = l1 + 1;
        }

        if (l1 == i && l1 - k1 > 0)
            addLineRange(str, k1, l1 - k1);
    }

    public final int layout(final String str) {
        return layoutChars(str.toCharArray());
    }

    public final int layoutChars(final char[] str) {
        return layoutRange(str, 0, str.length);
    }

    private int layoutRange(final char[] str, final int start, final int end) {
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
                cells[k].setDecorator(lineItems[l]).place(super.anchorX, super.anchorY + k * (super.font.lineHeight + lineSpacing), alignment | 64);
            } else
                cells[k].clear();
    }

    protected final boolean handleKeys(final boolean leftPressed, final boolean rightPressed, final boolean zeroPressed, final boolean selectPressed) {
        if (leftPressed && (super.scrollOffset > 0 || super.wrap && super.itemCount > 0)) {
            super.scrollOffset--;
            if (super.scrollOffset < 0)
                super.scrollOffset = super.itemCount - 1;
        }
        if (rightPressed && (super.scrollOffset + super.visibleCount < super.itemCount || super.wrap)) {
            super.scrollOffset++;
            if (super.scrollOffset >= super.itemCount)
                super.scrollOffset = 0;
        }
        updateScrollState();
        return leftPressed || rightPressed;
    }

    public final void paint(final Graphics gc, final int x, final int y) {
        super.paint(gc, x, y);
        int k1 = super.itemCount < super.visibleCount ? super.itemCount : super.visibleCount;
        for (int l1 = k1 - 1; l1 >= 0; l1--)
            cells[l1].paint(gc, x, y);
    }

}
