import javax.microedition.lcdui.Graphics;

public final class SelectableTextPanel extends Widget {
    private final Cell[] cells;
    private final int lineSpacing;
    private final char[][] lines;
    private final int[] lineOffsets, lineLengths;
    private final int[] lineIds;
    private int selected;
    private int arrowOffsetLeft, arrowOffsetRight, arrowY;
    private int leftArrow;
    private int rightArrow;
    private Renderer selectAnim = null;
    private Renderer arrowAnim = null;

    public SelectableTextPanel(final BitmapFont font, final int maxItems, final int visibleCount, final int width, final boolean wrap, final int lineSpacing) {
        super(font, maxItems, visibleCount, width, wrap, lineSpacing);
        this.lineSpacing = lineSpacing;
        cells = Cell.createArray(font, visibleCount, super.visibleCount);
        lines = new char[maxItems][];
        lineOffsets = new int[maxItems];
        lineLengths = new int[maxItems];
        lineIds = new int[maxItems];
        setArrows('\u2191', '\u2193', '\u21a0', '\u219e');
    }

    public final void clearItems() {
        for (int i = 0; i < super.itemCount; i++)
            lines[i] = null;

        super.clearItems();
    }

    public final void reset() {
        selected = 0;
        for (int i = 0; i < super.visibleCount; i++)
            cells[i].setDecorator((Renderer) null);

        cells[0].setDecorator(selectAnim);
        super.scrollOffset = 0;
        updateScrollState();
    }

    public final SelectableTextPanel addLine(final char[] line) {
        return addLineRange(line, 0, line.length, super.itemCount);
    }

    public final SelectableTextPanel addLineAt(final char[] line, final int id) {
        return addLineRange(line, 0, line.length, id);
    }

    private SelectableTextPanel addLineRange(final char[] line, final int start, final int len, final int id) {
        if (super.itemCount < super.capacity) {
            lines[super.itemCount] = line;
            lineOffsets[super.itemCount] = start;
            lineLengths[super.itemCount] = len;
            lineIds[super.itemCount] = id;
            super.itemCount++;
        }
        return this;
    }

    public final int selectedValue() {
        return lineIds[selected];
    }

    protected final void select(final int id) {
        selectAt(id, true);
    }

    private void selectAt(final int id, final boolean resetScroll) {
        cells[selected - super.scrollOffset].setDecorator((Renderer) null);

        for (int i = 0; i < super.itemCount; i++)
            if (lineIds[i] == id)
                selected = i;

        if (resetScroll) {
            super.scrollOffset = 0;

            while (selected > super.scrollOffset && super.scrollOffset + super.visibleCount < super.itemCount)
                super.scrollOffset++;
        }
        updateScrollState();
        cells[selected - super.scrollOffset].setDecorator(selectAnim);
    }

    private void setArrows(final char left, final char right, final char leftHover, final char rightHover) {
        super.setGlyphs(left, right);
        leftArrow = super.font.glyphIndex(leftHover);
        rightArrow = super.font.glyphIndex(rightHover);
    }

    public final void setAnimations(final Renderer selectAnim, final Renderer arrowAnim, final Renderer cellAnim) {
        renderer = cellAnim;
        this.selectAnim = selectAnim;
        this.arrowAnim = arrowAnim;
    }

    protected final void updateScrollState() {
        super.updateScrollState();

        for (int i = 0, j = super.scrollOffset; i < super.visibleCount; i++, j++)
            if (lines[j] != null) {
                cells[i].setText(lines[j], lineOffsets[j], lineLengths[j]);
                cells[i].place(super.anchorX, super.anchorY + i * (super.font.lineHeight + lineSpacing), alignment | 64);
            }

        final int relSelectedIndex = selected - super.scrollOffset;

        arrowOffsetRight = cells[relSelectedIndex].penX;
        arrowOffsetLeft = 0;

        if ((alignment & 4) == 0)
            if ((alignment & 1) != 0) {
                arrowOffsetRight /= 2;
                arrowOffsetLeft = -arrowOffsetRight;
            } else if ((alignment & 8) != 0) {
                arrowOffsetLeft = -arrowOffsetRight;
                arrowOffsetRight = 0;
            }

        arrowOffsetLeft += super.anchorX - 4;
        arrowOffsetRight += super.anchorX + 4;

        arrowY = super.anchorY + relSelectedIndex * (super.font.lineHeight + lineSpacing);
    }

    protected final boolean handleKeys(final boolean leftPressed, final boolean rightPressed, final boolean zeroPressed, final boolean selectPressed) {
        if (leftPressed || rightPressed) {
            cells[selected - super.scrollOffset].setDecorator((Renderer) null);
            selected = moveSelection(leftPressed, rightPressed, selected);
            updateScrollState();
            cells[selected - super.scrollOffset].setDecorator(selectAnim);
            return true;
        }
        return false;
    }

    public final void notifyListener() {
        super.notifyListener();
        if (selectAnim != null)
            selectAnim.flush();
        if (arrowAnim != null)
            arrowAnim.flush();
    }

    public final void paint(final Graphics gc, final int x, final int y) {
        super.paint(gc, x, y);
        int k1 = super.itemCount < super.visibleCount ? super.itemCount : super.visibleCount;
        for (int l1 = k1 - 1; l1 >= 0; l1--)
            cells[l1].paint(gc, x, y);
        if (leftArrow >= 0 && rightArrow >= 0)
            if (arrowAnim != null) {
                arrowAnim.drawGlyphAt(super.font, gc, leftArrow, x + arrowOffsetLeft, y + arrowY, 72); //	RIGHT|BASELINE
                arrowAnim.drawGlyphAt(super.font, gc, rightArrow, x + arrowOffsetRight, y + arrowY, 68); //	LEFT|BASELINE
            } else {
                super.font.drawGlyphAligned(gc, leftArrow, x + arrowOffsetLeft, y + arrowY, 72); //	RIGHT|BASELINE
                super.font.drawGlyphAligned(gc, rightArrow, x + arrowOffsetRight, y + arrowY, 68); //	LEFT|BASELINE
            }
    }

}
