/*
 * Shows a scrolling list of text lines with one selected entry. Each line carries an integer id,
 * which selectedValue returns. Lines are stored as ranges of caller arrays. updateScrollState
 * copies the visible window into reusable cells and computes where two marker glyphs flank the
 * selected row. Up and down keys move the selection through the base class's moveSelection, moving
 * the selection decorator between cells. notifyListener advances the selection and arrow
 * animations by one step per call. A selection animation passed to setAnimations appears only at
 * the next reset or selection change, since decorators are attached only then.
 */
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

    public SelectableTextPanel(final BitmapFont font, final int maxItems, final int width, final int height, final boolean wrap, final int lineSpacing) {
        super(font, maxItems, width, height, wrap, lineSpacing);
        this.lineSpacing = lineSpacing;
        // One cell exists per visible row; scrolling refills them instead of creating more.
        cells = Cell.createArray(font, width, super.visibleCount);
        lines = new char[maxItems][];
        lineOffsets = new int[maxItems];
        lineLengths = new int[maxItems];
        lineIds = new int[maxItems];
        // The up and down glyphs go to the base class. The side markers are looked up here, and if
        // the font lacks either, its index is -1 and paint skips both markers.
        setArrows('\u2191', '\u2193', '\u21a0', '\u219e');
    }

    public final void clearItems() {
        // Drops the stored line references before the base class resets the count.
        for (int i = 0; i < super.itemCount; i++)
            lines[i] = null;

        super.clearItems();
    }

    public final void reset() {
        selected = 0;
        for (int i = 0; i < super.visibleCount; i++)
            cells[i].setDecorator(null);

        // The selection returns to the first line, and only the first cell carries the decorator.
        cells[0].setDecorator(selectAnim);
        super.scrollOffset = 0;
        updateScrollState();
    }

    public final SelectableTextPanel addLine(final char[] line) {
        // The id defaults to the line's position in the list.
        return addLineRange(line, 0, line.length, super.itemCount);
    }

    public final SelectableTextPanel addLineAt(final char[] line, final int id) {
        return addLineRange(line, 0, line.length, id);
    }

    private SelectableTextPanel addLineRange(final char[] line, final int start, final int len, final int id) {
        // Once capacity is reached, further lines are dropped without error, and chaining still
        // works.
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
        // The old decorator must be removed before selected changes, because its cell is found
        // from the current selected and scrollOffset.
        cells[selected - super.scrollOffset].setDecorator(null);

        // With duplicate ids the last match wins; an unknown id keeps the current selection.
        for (int i = 0; i < super.itemCount; i++)
            if (lineIds[i] == id)
                selected = i;

        if (resetScroll) {
            super.scrollOffset = 0;

            // Scrolls so the selected line sits at the top where possible, stopping once the
            // window reaches the last line. Example: with 10 items and 4 visible, selecting index
            // 8 gives scrollOffset 6.
            while (selected > super.scrollOffset && super.scrollOffset + super.visibleCount < super.itemCount)
                super.scrollOffset++;
        }
        updateScrollState();
        cells[selected - super.scrollOffset].setDecorator(selectAnim);
    }

    private void setArrows(final char up, final char down, final char leftMarker, final char rightMarker) {
        super.setGlyphs(up, down);
        leftArrow = super.font.glyphIndex(leftMarker);
        rightArrow = super.font.glyphIndex(rightMarker);
    }

    public final void setAnimations(final Renderer selectAnim, final Renderer arrowAnim, final Renderer cellAnim) {
        renderer = cellAnim;
        this.selectAnim = selectAnim;
        this.arrowAnim = arrowAnim;
    }

    protected final void updateScrollState() {
        super.updateScrollState();

        // Rows without a stored line keep their previous text. paint draws only the first
        // min(itemCount, visibleCount) cells.
        for (int i = 0, j = super.scrollOffset; i < super.visibleCount; i++, j++)
            if (lines[j] != null) {
                cells[i].setText(lines[j], lineOffsets[j], lineLengths[j]);
                cells[i].place(super.anchorX, super.anchorY + i * (super.font.lineHeight + lineSpacing), alignment | Graphics.BASELINE);
            }

        final int relSelectedIndex = selected - super.scrollOffset;

        // The penX of the placed selected cell is taken as the line's extent. The markers then sit
        // 4 pixels outside it on each side, relative to the anchor. Example: right alignment with
        // penX 60 and anchorX 100 puts them at 36 and 104.
        arrowOffsetRight = cells[relSelectedIndex].penX;
        arrowOffsetLeft = 0;

        if ((alignment & Graphics.LEFT) == 0)
            if ((alignment & Graphics.HCENTER) != 0) {
                arrowOffsetRight /= 2;
                arrowOffsetLeft = -arrowOffsetRight;
            } else if ((alignment & Graphics.RIGHT) != 0) {
                arrowOffsetLeft = -arrowOffsetRight;
                arrowOffsetRight = 0;
            }

        arrowOffsetLeft += super.anchorX - 4;
        arrowOffsetRight += super.anchorX + 4;

        // This is the selected row's baseline, matching the BASELINE placement of the cells.
        arrowY = super.anchorY + relSelectedIndex * (super.font.lineHeight + lineSpacing);
    }

    protected final boolean handleKeys(final boolean up, final boolean down, final boolean left, final boolean right) {
        if (up || down) {
            cells[selected - super.scrollOffset].setDecorator(null);
            // Returns true only for up or down, so left and right stay unconsumed for the caller.
            selected = moveSelection(up, down, selected);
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
        int shown = super.itemCount < super.visibleCount ? super.itemCount : super.visibleCount;
        for (int i = shown - 1; i >= 0; i--)
            cells[i].paint(gc, x, y);
        // Markers are drawn only when both glyphs exist. If arrowAnim is set, it supplies their
        // motion.
        if (leftArrow >= 0 && rightArrow >= 0)
            if (arrowAnim != null) {
                arrowAnim.drawGlyphAt(super.font, gc, leftArrow, x + arrowOffsetLeft, y + arrowY, Graphics.RIGHT | Graphics.BASELINE);
                arrowAnim.drawGlyphAt(super.font, gc, rightArrow, x + arrowOffsetRight, y + arrowY, Graphics.LEFT | Graphics.BASELINE);
            } else {
                super.font.drawGlyphAligned(gc, leftArrow, x + arrowOffsetLeft, y + arrowY, Graphics.RIGHT | Graphics.BASELINE);
                super.font.drawGlyphAligned(gc, rightArrow, x + arrowOffsetRight, y + arrowY, Graphics.LEFT | Graphics.BASELINE);
            }
    }

}
