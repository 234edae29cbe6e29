/*
 * Lays out one line of bitmap-font glyphs in fixed-size arrays and paints them at a placed
 * position. setText, setChar, appendChar and setInt all go through appendChars, which turns each
 * character into a glyph index plus an x offset taken from the running pen, then advances the pen
 * by the glyph's advance. place turns an anchor into the stored x and y using the pen's final
 * width, so text must be set before placing. paint then draws the stored glyphs either directly or
 * through the decorator.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A class rendering one line of text (horizontally aligned). A cell can
 * render a fixed number of glyphs, given when creating it, but different
 * strings of less or equal length can be rendered by setting other text.
 *
 * The class offers different types of anchoring for placement, and can
 * also start parts of the text at given tab positions.
 */
public final class Cell implements Widget2 {
    
    final BitmapFont          font;

    final int                 maxChars;

    /**
     * Parallel arrays: glyphs[i] is a font glyph index and xs[i] its pen offset; only the first
     * glyphCount entries are valid.
     */
    final short[]             glyphs;
    final short[]             xs;

    int                       glyphCount = 0;
    
    /**
     * A cell appends text to its internal buffer, advancing the internal
     * pen's position. This allows one cell to render text on different
     * horizontal positions when painting, or needing tabbed columns.
     */
    public int                penX = 0;
    Renderer                  decorator = null;
    
    int x, y;

    /**
     * Shared by every Cell and locked while in use by appendChar and setInt; its eight slots bound
     * setInt's output.
     */
    private static final char[] scratch = new char[8];

     /**
     * Constructs a Cell instance with the specified maximum number of glyphs.
     */
    public Cell(BitmapFont font, int maxChars) {
        super();
        this.font = font;
        this.maxChars = maxChars;
        glyphs  = new short[maxChars];
        xs      = new short[maxChars];
    }

    /**
     * Replaces the text with the given string.
     */
    public final Cell setText(String text) {
        return setText(text.toCharArray());
    }

    /**
     * Replaces the text with a single character.
     */
    public final Cell setChar(char chr) {
        glyphCount = 0;
        penX = 0;
        return appendChar(chr);
    }

    /**
     * Renders a string of text, starting all that on an initial position.
     */
    public final Cell setText(char[] chars) {
        return setText(chars, 0, chars.length);
    }

    public final Cell setText(char[] chars, int[] tabPXs) {
        return setText(chars, 0, chars.length, tabPXs);
    }

    public final Cell setText(char[] chars, int start, int amount) {
        glyphCount = 0;
        penX = 0;
        return appendChars(chars, start, amount);
    }

    /**
     * Each tab sends the text before it to the next tab stop, so tabPXs[0] is the x of the first
     * segment. Example with tabPXs {0, 50}: "A\tB" draws A at 0 and B at 50. tabPXs needs one
     * entry per tab, plus one more if text follows the last tab.
     */
    public final Cell setText(char[] chars, int start, int amount, int[] tabPXs) {

        if (tabPXs == null) {
            return setText(chars, start, amount);
        }

        int tabIndex = 0;
        int lastPos  = start;

        glyphCount = 0;
        penX = 0;
        
        for (int i = 0, pos = start; i < amount; i++, pos++) {
            if (chars[pos] == '\t') {
                penX = tabPXs[tabIndex ++];
                appendChars(chars, lastPos, pos - lastPos);
                lastPos = pos + 1;
            }
        }

        if (lastPos < start + amount) {
            penX = tabPXs[tabIndex];
            appendChars(chars, lastPos, start + amount - lastPos);
        }
        
        return this;
    }

    /**
     * Appends a character at the pen's position.
     */
    public final Cell appendChar(char chr) {
        synchronized (scratch) {
            scratch[0] = chr;
            appendChars(scratch, 0, 1);
        }
        return this;
    }

    private Cell appendChars(char[] chars, int start, int amount) {
        // Clamps by characters rather than stored glyphs, so glyphCount never passes maxChars even
        // though characters without pixels take no slot.
        if (glyphCount + amount > maxChars) {
            amount = maxChars - glyphCount;
        }
        for (int i = 0, pos = start; i < amount; i ++, pos ++) {

            final int gi;
            // Characters the font lacks (index -1) are skipped without moving the pen.
            if ((gi = font.glyphIndex(chars[pos])) != -1) {

                /* Only glyphs with pixels are stored for drawing: */
                if (font.hasPixels(gi)) {
                    glyphs[glyphCount] = (short) gi;
                    xs[glyphCount ++]  = (short)(penX);
                }
                penX += font.advances[gi];
            }
        }
        return this;
    }

    /**
     * Replaces the text with the decimal digits of a number.
     */
    public final synchronized Cell setInt(int n) {
        synchronized (scratch) {
            int leftover = n;
            // The count is capped at the scratch size, so only the lowest eight digits are kept:
            // 123456789 shows as 23456789.
            glyphCount =  Math.min(digitCount(n), scratch.length);
            if (n >= 0) {
                for (int j = glyphCount - 1; j >= 0; j--) {
                    scratch[j] = (char)(48 + leftover % 10);
                    leftover /= 10;
                }
            } else {
                if (glyphCount < scratch.length) {
                    glyphCount ++;
                }
                /* First char has to be a minus sign: */
                for (int j = glyphCount - 1; j > 0; j--) {
                    scratch[j] = (char)(48 - leftover % 10);
                    leftover /= 10;
                }
                scratch[0] = '-';
            }
            final char[] chars = scratch;
            final int charAmount = glyphCount;
            glyphCount = 0;
            setText(chars, 0, charAmount);

            return this;
        }
    }

    /**
     * Empties the whole cell's data.
     */
    public final Cell clear() {
        glyphCount = 0;
        penX = 0;
        decorator = null;
        return this;
    }
    
    /**
     * Sets a renderer as the decorator.
     */
    public final Cell setDecorator(Renderer decorator) {
        this.decorator = decorator;
        return this;
    }

    public final int getSize() {
        return penX;
    }

    public final Widget2 place(int anchorX, int anchorY, int ax) {
        final int textWidth  = penX;
        final int textHeight = font.lineHeight;
        if ((ax & Graphics.LEFT) == 0) {
            if ((ax & Graphics.HCENTER) != 0) {
                // Rounds the half width up, so text 7 pixels wide moves left by 4.
                anchorX -= (textWidth + 1) / 2;
            } else if ((ax & Graphics.RIGHT) != 0) {
                anchorX -= textWidth;
            }
        }
        // With BASELINE or no vertical flag, anchorY is used unchanged.
        if ((ax & Graphics.BASELINE) == 0) {
            if ((ax & Graphics.TOP) != 0) {
                anchorY -= font.ascent;
            } else if ((ax & Graphics.BOTTOM) != 0) {
                anchorY -= font.descent;
            } else if ((ax & Graphics.VCENTER) != 0) {
                anchorY += textHeight / 2;
            }
        }

        x = anchorX;
        y = anchorY;
        return this;
    }

    public final void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    /**
     * Paints the text at its placed position, shifted by the given offset.
     */
    public final void paint(Graphics gr, int dx, int dy) {
        dx += x;
        dy += y;
        if (decorator != null) {
            for (int i = 0; i < glyphCount; i += 1) {
                decorator.drawGlyph(font, gr, glyphs[i], dx + xs[i], dy);
            }
        } else {
            for (int i = 0; i < glyphCount; i++) {
                font.drawGlyph(gr, glyphs[i], dx + xs[i], dy);
            }
        }
    }

    /**
     * Creates a Cell with room for text of the given width in pixels,
     * counted by the font's smallest advance.
     */
    public static Cell create(BitmapFont font, int charAmount) {
        int lowestAdvance = font.minAdvance;
        // Keeps the division from failing on a zero or negative minimum advance.
        if (lowestAdvance <  1) {
            lowestAdvance = 1;
        }
        // Example: 60 pixels with a minimum advance of 3 gives room for 20 glyphs.
        return new Cell(font, charAmount / lowestAdvance);
    }
    
    public static Cell create(BitmapFont font, char[] text) {
        Cell cell = new Cell(font, text.length);
        cell.setText(text);
        return cell;
    }

    public static Cell[] createArray(BitmapFont font, int length, int amount) {
        Cell[] instances = new Cell[amount];
        for (int i = 0; i < amount; i ++) {
            // length is passed on as a pixel width, not a glyph count.
            instances[i] = Cell.create(font, length);
        }
        return instances;
    }

    private static int digitCount(int x) {

        int i = 0;

        // The do-while counts 0 as one digit; division truncates toward zero, so a negative number
        // counts its digits without the sign.
        do {
            x /= 10;
            i++;
        } while (x != 0);
        return i;
    }

}
