/*
 * Pluggable glyph drawing for widgets: plain or anchored glyph placement, plus a flush.
 */
import javax.microedition.lcdui.Graphics;

public interface Renderer {
   void drawGlyph(BitmapFont font, Graphics g, int glyph, int x, int y);

   void drawGlyphAt(BitmapFont font, Graphics g, int glyph, int x, int y, int anchor);

   void flush();
}
