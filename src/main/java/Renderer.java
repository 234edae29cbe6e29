import javax.microedition.lcdui.Graphics;

public interface Renderer {
   void drawGlyph(BitmapFont var1, Graphics var2, int var3, int var4, int var5);

   void drawGlyphAt(BitmapFont var1, Graphics var2, int var3, int var4, int var5, int var6);

   void flush();
}
