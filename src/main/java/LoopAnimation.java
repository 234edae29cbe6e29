/*
 * Animates a glyph by drawing a later glyph of the font in its place, adding offset to the index
 * on every draw. flush, called once per frame, adds stepSize to offset after every holdFrames+1
 * calls. Once offset has reached stepSize*numSteps, the next step returns it to zero.
 */
import javax.microedition.lcdui.Graphics;

public final class LoopAnimation implements Renderer {

    private final int holdFrames, stepSize, limit;
    private int offset, countdown;

    public LoopAnimation(final int holdFrames, final int stepSize, final int numSteps) {
        this.holdFrames = holdFrames;
        this.stepSize = stepSize;
        limit = stepSize * numSteps;
    }

    public final void drawGlyph(final BitmapFont font, final Graphics gc, final int glyph, final int x, final int y) {
        font.drawGlyph(gc, glyph + offset, x, y);
    }

    public final void drawGlyphAt(final BitmapFont font, final Graphics gc, final int glyph, final int x, final int y, final int anchor) {
        font.drawGlyphAligned(gc, glyph + offset, x, y, anchor);
    }

    public final void flush() {
        // Example: holdFrames 2, stepSize 1, numSteps 3 changes offset on every third flush,
        // cycling 1, 2, 3, 0.
        if (--countdown < 0) {
            countdown = holdFrames;
            if (offset < limit) {
                offset += stepSize;
                return;
            }
            offset = 0;
        }
    }

}
