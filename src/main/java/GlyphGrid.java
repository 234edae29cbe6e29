/*
 * Shows characters in a grid of columns with a movable cursor cell, built on Widget's item count,
 * visible rows and scroll offset. setChars maps a run of characters to cells row by row, storing
 * each cell's glyph index and a tag. selectTag and getCurrentTag convert between tags and the
 * cursor. handleKeys moves the cursor only onto filled cells, and paint draws the visible rows,
 * then Widget's own drawing, then the current glyph at the cursor. Empty cells hold -1, which
 * every search and draw tests for.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A class rendering a multiline grid of characters to choose from,
 * with a cursor that can be moved between the cells.
 */
public final class GlyphGrid extends Widget {

    private final int           columns;
    private final int          cellWidth;
    private final int         cellHeight;
    private final int            cellGap;
    private final boolean        wrapInRow;
    /**
     * Glyph indices by row and column, with -1 for an empty cell; a cell draws both layers,
     * secondary on top.
     */
    private final int[][]    primaryGlyphs, secondaryGlyphs;
    /**
     * Per-cell value returned by getCurrentTag and searched by selectTag; setChars sets it to the
     * character's position.
     */
    private final int[][]        cellTags;

    private int                cursorCol = 0;
    private int                cursorRow = 0;

    /** The glyph drawn at the cursor position. */
    private int                   currentGlyph;

    private Renderer             highlighter = null; 

    public GlyphGrid(
            BitmapFont font, int columns, int capacity, int cellWidth, int cellHeight, int cellGap, int gap,
            int visibleRows, boolean wrapInRow, boolean wrap
    ) {
        super(font, capacity, visibleRows, Widget.computeHeight(columns, cellWidth, cellGap), Widget.computeHeight(visibleRows, cellHeight, gap), wrap, gap);
        this.columns    = columns;
        this.cellWidth  = cellWidth;
        this.cellHeight = cellHeight;
        this.cellGap    = cellGap;
        this.wrapInRow  = wrapInRow;
        primaryGlyphs   = new int[capacity][columns];
        secondaryGlyphs = new int[capacity][columns];
        cellTags        = new int[capacity][columns];
        currentGlyph    = 0;

        clearItems();
    }

    /**
     * Clears both glyph layers and the item count.
     */
    public final void clearItems() {
        for (int y = 0; y < capacity; y ++) {
            for (int x = 0; x < columns; x ++) {
                primaryGlyphs[y][x] = -1;
                secondaryGlyphs[y][x] = -1;
            }
        }

        // Tags are left as they are; only the glyphs and the row count are cleared.
        itemCount = 0;
    }

    public final void reset() {
        cursorCol = 0;
        cursorRow = 0;
        // Puts the cursor on the first filled cell of row 0, or on column 0 if that row is empty.
        for (int i = 0; i < columns; i++) {
            if (primaryGlyphs[0][i] >= 0) {
                cursorCol = i;
                break;
            }
        }
        super.reset();
    }
    
    public final void setCurrentChar(char currentChar) {
        this.currentGlyph = super.font.glyphIndex(currentChar);
    }

    /** Fills the grid with characters, tagging each cell with its index. */
    public final void setChars(char[] chars, int start, int amount) {
        // amount must fit in capacity rows. Example with 10 columns: the character at i = 23 goes
        // to row 2, column 3, with tag 23.
        for (int i = 0, pos = start; i < amount; i ++, pos ++) {
            putChar(i, chars[pos], i);
        }
    }

    private void putChar(int index, char glyph, int tag) {
        final int x = index % columns;
        final int y = index / columns;
        putCell(x, y, glyph, tag);
    }

    private void putCell(int x, int y, char glyph, int tag) {
        primaryGlyphs[y][x] = super.font.glyphIndex(glyph);
        // itemCount becomes the number of rows up to and including the lowest filled one.
        if (y >= itemCount) {
            itemCount = y + 1;
        }
        cellTags[y][x] = tag;
    }

    /** Returns the tag of the cell under the cursor. */
    public final int getCurrentTag() {
        return cellTags[cursorRow][cursorCol];
    }

    /** linear search for (hopefully) constant data */
    private int findCell(int tag) {
        for (int y = 0; y < capacity; y ++) {
            for (int x = 0; x < columns; x ++) {
                if (primaryGlyphs[y][x] >= 0 && cellTags[y][x] == tag) {
                    return y * columns + x;
                }
            }
        }
        return -1;
    }

    /**
     * Moves the cursor to the cell with the given tag, scrolling it into view.
     */
    public final GlyphGrid selectTag(int tag) {
        final int r = findCell(tag);
        if (r > -1) {
            cursorCol = r % columns;
            cursorRow = r / columns;
            // Scrolls down just far enough that the cursor row is the last visible row. Example
            // with 4 visible rows, offset 1 and cursor row 6: the offset becomes 3, showing rows 3
            // to 6. A cursor row above the view becomes the first visible row.
            if (itemCount > super.visibleCount && cursorRow - super.visibleCount + 1 > scrollOffset) {
                scrollOffset = cursorRow - super.visibleCount + 1;
            } else if (cursorRow < scrollOffset) {
                scrollOffset = cursorRow;
            }
            updateScrollState();
        }
        return this;
    }

    protected final boolean handleKeys(boolean up, boolean down, boolean left, boolean right) {

        if (up || down) {
            
            cursorRow = moveSelection(up, down, cursorRow);
            
            final int[] visible = primaryGlyphs[cursorRow];

            // The left scan runs first, so the nearest filled cell to the left wins; the right
            // scan only moves if the left one reached an empty column 0.
            int closestCol = cursorCol;

            /* Move left to the closest character: */
            while (closestCol > 0            && visible[closestCol] <  0) {
                closestCol -= 1;
            }
            /* Move right to the closest character: */
            while (closestCol < columns - 1  && visible[closestCol] <  0) {
                closestCol += 1;
            }
            
            // An empty row moves the cursor one more row in the same direction; the recursion
            // needs some reachable row with a filled cell.
            if (visible[closestCol] < 0) {

                /* Skip empty next lines: */
                handleKeys(up, down, left, right);
            } else {
                cursorCol = closestCol;
            }
        }
        
        if (left) {
            int previousCol = cursorCol;

            if (previousCol > 0 || wrapInRow) {
                if (--previousCol < 0) {
                    previousCol = columns - 1;
                }
            }

            /* Search for a selectable character to the left, possibly wrapping around: */
            for (int scan = 0; scan <= columns && primaryGlyphs[cursorRow][previousCol] < 0; scan++) {
                if (--previousCol < 0) {
                    if (wrapInRow) previousCol = columns - 1;
                    else           previousCol = cursorCol;
                }
            }
            cursorCol = previousCol;
        }

        if (right) {
            int nextCol = cursorCol;

            if (nextCol < columns  - 1 || wrapInRow) {
                if (++nextCol >= columns) {
                    nextCol = 0;
                }
            }

            /* Search for a selectable character to the right, possibly wrapping around: */
            for (int scan = 0; scan <= columns && primaryGlyphs[cursorRow][nextCol] < 0; scan++) {
                if (++nextCol >= columns) {
                    if (wrapInRow) nextCol = 0;
                    else           nextCol = cursorCol;
                }
            }
            cursorCol = nextCol;
        }

        updateScrollState();

        // Reports whether any direction was pressed, even if the cursor could not move.
        return (left || right || up || down);
    }

    public final void notifyListener() {
        super.notifyListener();

        if (highlighter != null) {
            highlighter.flush();
        }
    }

    /**
     * Places the widget over the cell at the given index; returns false if
     * that row is scrolled out of view.
     */
    public final boolean placeItem(Widget2 widget, int index, int ax) {
        final int rowIndex = index / columns;
        if (rowIndex < scrollOffset || rowIndex >= scrollOffset + super.visibleCount) {
            return false;
        }

        final int column = index % columns;

        final int placeX = drawX + column   * (cellWidth  + cellGap);
        // placeY is cellHeight above the y that paint uses for the row's glyphs. Example: anchorY
        // 100, cellHeight 12, gap 2, row 5 at offset 3 gives 116, while paint draws that row at
        // 128.
        final int placeY = anchorY - cellHeight + (rowIndex - scrollOffset) * (cellHeight +  gap);

        widget.place(placeX, placeY, ax);
        return true;
    }

    public final void paint(Graphics graphics, int offsetX, int offsetY) {

        int cursorX = 0;
        int cursorY = 0;

        int py = offsetY + anchorY;
        // Reads rows scrollOffset through scrollOffset + visibleCount - 1, so those rows must lie
        // within capacity.
        for (int y = scrollOffset; y < scrollOffset + super.visibleCount; y++) {
            int px = offsetX + drawX;
            for (int x = 0; x < columns; x++) {
                if (primaryGlyphs[y][x] >= 0)   super.font.drawGlyph(graphics, primaryGlyphs[y][x],   px, py);
                if (secondaryGlyphs[y][x] >= 0)   super.font.drawGlyph(graphics, secondaryGlyphs[y][x],   px, py);
                if (cursorRow == y && cursorCol == x) {
                    cursorX = px;
                    cursorY = py;
                }
                px += cellWidth + cellGap;
            }
            py += cellHeight +  gap;
        }

        // Widget's drawing comes after the grid and before the cursor glyph, so the current glyph
        // is painted over it.
        super.paint(graphics, offsetX, offsetY);

        if (highlighter != null) {
            highlighter.drawGlyph(super.font, graphics, currentGlyph, cursorX, cursorY);
        } else {
            super.font.drawGlyph(graphics, currentGlyph, cursorX, cursorY);
        }
    }
    
}
