/*
 * Loads a bitmap font from a binary stream and draws its glyphs from one atlas image. The
 * constructor reads, in this order: the character range, the character string, ascent and descent,
 * the packed atlas rectangles, the per-glyph x offsets, y offsets and advances, a zero marker
 * byte, and then the length-prefixed image bytes. That read order is the stream format. glyphIndex
 * maps a char to its position in the character string. That position then indexes the parallel
 * glyph arrays used by advance, measure and the draw methods.
 */
import java.io.DataInput;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    private final int firstChar, lastChar;
    private final String chars;

    final int ascent, descent, lineHeight;

    private final int glyphCount;
    private final int[] glyphData; // packed atlas rect: x (9 bits), y (9 bits), width (7 bits), height (7 bits)

    final byte[] advances;
    private final byte[] offsetX, offsetY;
    final int minAdvance;

    private final Image atlas;
    private final int[] charIndex; // glyph index per char code from firstChar, at most 128 entries
    private static byte[] buffer = null;

    public BitmapFont(final DataInput in) throws IOException {
        firstChar = in.readUnsignedShort();
        lastChar = in.readUnsignedShort();
        chars = in.readUTF();

        // The lookup table covers codes from firstChar up to, but not including, lastChar, capped
        // at 128 entries. Codes outside it fall back to a search of the string in glyphIndex.
        // Example: firstChar 32 and lastChar 200 give 128 entries, for codes 32 to 159.
        int lookupSize = lastChar - firstChar;
        if (lookupSize > 128)
            lookupSize = 128;
        charIndex = new int[lookupSize];
        for (int i = 0, c = firstChar; i < lookupSize; i++, c++)
            charIndex[i] = chars.indexOf((char) c);

        ascent = in.readByte();
        descent = in.readByte();
        // Example: ascent -10 and descent 3 give a lineHeight of 13.
        lineHeight = descent - ascent;

        glyphCount = in.readUnsignedShort();

        glyphData = new int[glyphCount];
        for (int i = 0; i < glyphCount; i++)
            glyphData[i] = in.readInt();

        offsetX = new byte[glyphCount];
        in.readFully(offsetX);
        offsetY = new byte[glyphCount];
        in.readFully(offsetY);
        advances = new byte[glyphCount];
        in.readFully(advances);
        // If no glyph has a positive advance, this is Integer.MAX_VALUE.
        minAdvance = minPositive(advances, glyphCount);

        // The byte between the glyph tables and the atlas must be zero; any other value rejects
        // the stream.
        if (in.readByte() != 0)
            throw new IllegalArgumentException();
        atlas = readAtlas(in);
    }

    private static int minPositive(final byte[] arr, final int len) {
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < len; i++)
            if (arr[i] > 0 && arr[i] < min)
                min = arr[i];
        return min;
    }

    public final int glyphIndex(final char c) {
        // The result is -1 when c has no glyph. Example: with firstChar 32, 'A' (65) reads
        // charIndex[33].
        int i = c - firstChar;
        if (i >= 0 && i < charIndex.length)
            i = charIndex[i];
        else
            i = chars.lastIndexOf(c);
        return i;
    }

    public final boolean hasPixels(final int i) {
        // True when glyph i has a nonzero atlas width, so callers can skip drawing it otherwise.
        return (glyphData[i] & 0x1fc0000) != 0; // width bits
    }

    public final int advance(final char c) {
        int i = glyphIndex(c);
        if (i >= 0)
            return advances[i];
        return 0;
    }

    /**
     * Sums advances over c[start, start+len). Chars without a glyph add nothing, and len 0 gives
     * 0.
     */
    public final int measure(final char[] c, final int start, final int len) {
        final int end = start + len;
        int width = 0;
        for (int j = start; j < end; j++) {
            final int glyph = glyphIndex(c[j]);
            if (glyph >= 0)
                width += advances[glyph];
        }
        return width;
    }

    public final void drawGlyph(final Graphics gc, final int i, final int x, final int y) {
        final int gd = glyphData[i];
        // Unpacks the atlas rectangle and draws it untransformed at the pen position plus the
        // glyph's own offsets, anchored top-left.
        gc.drawRegion(atlas, gd & 0x1ff, (gd >> 9) & 0x1ff, (gd >> 18) & 0x7f, (gd >> 25) & 0x7f, 0, x + offsetX[i], y + offsetY[i], Graphics.TOP | Graphics.LEFT);
    }

    public final void drawGlyphAligned(final Graphics gc, final int i, int x, int y, final int alignment) {
        // LEFT takes precedence. Otherwise HCENTER moves x back by half the advance and RIGHT by
        // the whole advance. Example: advance 9 with HCENTER moves x left by 4.
        if ((alignment & Graphics.LEFT) == 0)
            if ((alignment & Graphics.HCENTER) != 0)
                x -= advances[i] >> 1;
            else if ((alignment & Graphics.RIGHT) != 0)
                x -= advances[i];
        // BASELINE takes precedence. Otherwise TOP subtracts ascent from y and BOTTOM subtracts
        // descent.
        if ((alignment & Graphics.BASELINE) == 0)
            if ((alignment & Graphics.TOP) != 0)
                y -= ascent;
            else if ((alignment & Graphics.BOTTOM) != 0)
                y -= descent;
        drawGlyph(gc, i, x, y);
    }

    //	grows the shared buffer if needed, then creates an image from it.
    public static final Image readAtlas(final DataInput in) throws IOException {
        // Reads a two-byte unsigned length and then that many image bytes into the static buffer.
        // The buffer is shared by every call and only ever grows, never below 6144 bytes.
        final int len = in.readUnsignedShort();
        if (buffer == null || buffer.length < len)
            buffer = new byte[len > 6144 ? len : 6144];
        in.readFully(buffer, 0, len);
        return Image.createImage(buffer, 0, len);
    }
}
