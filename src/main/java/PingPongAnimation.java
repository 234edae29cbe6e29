/*
 * Jitters drawn glyphs by a shift whose sign alternates with each glyph drawn in a frame. The
 * shift applies along y for axis 0 and along x for axis 1; any other axis draws nothing. flush
 * resets the per-frame glyph counter and steps shift through 0, -1, 0, 1, repeating. Each value is
 * held for range extra flushes.
 */
import javax.microedition.lcdui.Graphics;

public final class PingPongAnimation implements Renderer {

    private int frame = 0, shift = 0, pause = 0;
    private boolean ascending = false;
    private final int axis, range;

    public PingPongAnimation() {
        // Defaults to the vertical axis with no hold, so shift changes on every flush.
        this(0, 0);
    }

    public PingPongAnimation(final int axis, final int range) {
        this.axis = axis;
        this.range = range;
    }

    public final void drawGlyph(final BitmapFont font, final Graphics gc, final int glyph, final int x, final int y) {
        switch (axis) {
            case 0:
                // Even-numbered glyphs within a frame move by -shift and odd ones by +shift, so
                // neighbouring glyphs move in opposite directions.
                font.drawGlyph(gc, glyph, x, y + ((frame & 1) == 0 ? -shift : shift));
                break;
            case 1:
                font.drawGlyph(gc, glyph, x + ((frame & 1) == 0 ? -shift : shift), y);
                break;
        }
        frame++;
    }

    public final void drawGlyphAt(final BitmapFont font, final Graphics gc, final int glyph, final int x, final int y, final int anchor) {
        switch (axis) {
            case 0:
                font.drawGlyphAligned(gc, glyph, x, y + ((frame & 1) == 0 ? -shift : shift), anchor);
                break;
            case 1:
                font.drawGlyphAligned(gc, glyph, x + ((frame & 1) == 0 ? -shift : shift), y, anchor);
                break;
        }
        frame++;
    }

    public final void flush() {
        frame = 0;
        if (pause > 0) {
            pause--;
            return;
        }
        // Example: range 2 changes shift only on every third flush.
        pause = range;
        if (ascending) {
            shift++;
            if (shift > 0)
                ascending = !ascending;
        } else {
            shift--;
            if (shift < 0)
                ascending = !ascending;
        }
    }

}
