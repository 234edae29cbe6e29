/*
 * Forwards glyph drawing to a BitmapFont only while a visibility flag is set; flush, called once
 * per frame, counts down and flips that flag.
 */
import javax.microedition.lcdui.Graphics;

public final class Blinker implements Renderer {

    private final int period;
    private int count;
    private boolean visible;

    public Blinker(int period) {
        count = 0;
        visible = true;
        this.period = period;
    }

    public final void drawGlyph(BitmapFont font, Graphics g, int glyph, int x, int y) {
        if (visible) {
            font.drawGlyph(g, glyph, x, y);
        }
    }

    public final void drawGlyphAt(BitmapFont font, Graphics g, int glyph, int x, int y, int anchor) {
        if (visible) {
            font.drawGlyphAligned(g, glyph, x, y, anchor);
        }
    }

    /**
     * Count starts at zero, so the first flush hides glyphs at once; after that each phase lasts
     * period+1 flushes, e.g. three flushes for period 2.
     */
    public final void flush() {
        if (count > 0) {
            count--;
        } else {
            count = period;
            visible = !visible;
        }
    }
}
