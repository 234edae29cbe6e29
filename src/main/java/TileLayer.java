/*
 * Base for a grid of cells that a subclass stores and paints, with a scroll position that
 * subclasses move through moveTo. load reads a map from a stream, hands every cell id to setCell,
 * and then resets the scroll position. place stores the drawing origin from an anchor. wrapColumn and wrapRow turn any cell
 * coordinate into one inside the grid.
 */
import java.io.DataInput;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class TileLayer implements Widget2 {
    
    protected final int columns, rows;
    public final int width, height;
    /**
     * The view in 8-pixel tiles: width and height divided by 8 and rounded up, so a width of 20
     * gives viewCols 3.
     */
    protected final int viewCols, viewRows;

    protected int scrollX = 0;
    protected int scrollY = 0;

    protected int fineX = 0;
    protected int fineY = 0;

    protected int drawX = 0;
    protected int drawY = 0;

    private short[] tags = null; /* grown when more tags are needed */

    public TileLayer(int columns, int rows, int width, int height) {
        this.columns = columns;
        this.rows = rows;
        this.width  = width;
        this.height = height;
        final int viewCols = width / 8;
        this.viewCols = width % 8 != 0 ? viewCols + 1 : viewCols;
        final int viewRows = height / 8;
        this.viewRows = height % 8 != 0 ? viewRows + 1 : viewRows;
    }

    public final void load(DataInput in) throws IOException {
        // The stream must start with the 0xB17E marker, or loading fails with IOException before
        // any cell changes.
        if (in.readUnsignedShort() != 0xB17E) {
            throw new IOException();
        }
        // These are the map dimensions read from the stream, not the layer's fields of the same
        // names.
        final int width  = in.readUnsignedByte();
        final int height = in.readUnsignedByte();
        // Type 0 stores byte ids, type 1 unsigned short ids, and type 2 byte indices into a table
        // of 16-bit tags read first; any other type sets no cells.
        final int lookupType = in.readByte();
        if (lookupType == 2) {
            final int tagAmount = in.readUnsignedByte();
            // The tag table is reused when it is large enough, so entries past tagAmount may still
            // hold tags from an earlier map.
            if (tags == null || tags.length < tagAmount) {
                tags = new short[tagAmount];
            }
            for (int i = 0; i < tagAmount; i += 1) {
                tags[i] = in.readShort();
            }
        }
        for (int y = 0; y < height; y += 1) {
            for (int x = 0; x < width; x += 1) {
                switch (lookupType) {
                    case 0: setCell(x, y, in.readUnsignedByte()); break;
                    case 1: setCell(x, y, in.readUnsignedShort()); break;
                    // Masking turns a negative short into an id from 0 to 65535.
                    case 2: setCell(x, y, tags[in.readUnsignedByte()] & 0xFFFF); break;
                }
            }
        }
        reset();
    }

    /**
     * Moves to the given position.
     * Actual positions may be automatically corrected to fit the restricted range,
     * depending on the rules of the implementing class and the implementation.
     */
    public abstract void moveTo(int x, int y);

    /**
     * Moves relatively from the current position.
     * Actual positions may be automatically corrected to fit the restricted range,
     * depending on the rules of the implementing class and the implementation.
     */
    public final void move(int amountX, int amountY) {
        // A zero move never calls moveTo.
        if (amountX != 0 || amountY != 0) {
            moveTo(scrollX + amountX, scrollY + amountY);
        }
    }

    protected abstract void setCell(int cx, int cy, int id);

    protected final int wrapColumn(int cx) {
        // Java's remainder keeps the sign, so a negative result is shifted up: with 10 columns, -1
        // maps to 9 and 23 maps to 3.
        return (cx = cx % columns) < 0 ? columns + cx : cx;
    }

    protected final int wrapRow(int cy) {
        return (cy = cy % rows) < 0 ? rows + cy : cy;
    }

    /** Resets the scroll position and its fine offset to 0,0. */
    public void reset() {
        scrollX = 0;
        scrollY = 0;
        fineX   = 0;
        fineY   = 0;
    }

    public final int getSize() {
        return width;
    }

    public final Widget2 place(int x, int y, int ax) {
        if ((ax & Graphics.LEFT) == 0) {
            if ((ax & Graphics.HCENTER) != 0) {
                x -= width / 2;
            } else if ((ax & Graphics.RIGHT) != 0) {
                x -= width;
            }
        }
        if ((ax & Graphics.TOP) == 0) {
            if ((ax & Graphics.VCENTER) != 0) {
                y -= height / 2;
            } else if ((ax & Graphics.BOTTOM) != 0) {
                y -= height;
            }
        }
        drawX = x;
        drawY = y;
        return this;
    }

    /** Draws the {@code TileLayer}'s state. */
    public abstract void paint(Graphics gfx, int offsetX, int offsetY);

}
