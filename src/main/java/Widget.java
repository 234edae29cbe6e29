/*
 * Base for scrolling lists drawn with a BitmapFont. It works out how many lines fit a pixel height
 * and turns a position and anchor into draw coordinates. It throttles held keys before passing
 * them to the subclass's handleKeys, and moves a selection index while keeping the scroll window
 * around it. paint draws up/down arrow glyphs when items lie beyond the visible window. place and
 * updateScrollState read itemCount, so their results depend on the item count at the time of the
 * call.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Widget implements Widget2 {
   protected final BitmapFont font;
   protected final int width;
   protected final int height;
   protected final int capacity;
   protected final int visibleCount;
   protected int itemCount;
   protected final boolean wrap;
   protected final int gap;
   protected int scrollOffset = 0;
   protected boolean canScrollUp = false;
   protected boolean canScrollDown = false;
   protected int anchorX = 0;
   protected int drawX = 0;
   protected int anchorY = 0;
   /**
    * 20 is Graphics.TOP | Graphics.LEFT.
    */
   protected int alignment = 20;
   protected int centerX;
   protected int labelY = 0;
   protected int bottomY = 0;
   protected int upGlyph;
   protected int downGlyph;
   /**
    * Number of further calls with keys held that handleInput ignores before acting again.
    */
   private int repeatDelay = 0;
   /**
    * Optional; when null, glyphs are drawn directly through the font.
    */
   public Renderer renderer = null;

   protected Widget(BitmapFont font, int capacity, int width, int height, boolean wrap, int gap) {
      // Derives the line count from the pixel height and then shrinks the height to an exact fit.
      // Example: height 50, lineHeight 10, gap 2 gives (52)/12 = 4 lines and a height of 46.
      this(font, capacity, computeVisibleCount(height, font.lineHeight, gap), width, computeHeight(computeVisibleCount(height, font.lineHeight, gap), font.lineHeight, gap), wrap, gap);
   }

   protected Widget(BitmapFont font, int capacity, int visibleCount, int width, int height, boolean wrap, int gap) {
      this.font = font;
      this.capacity = capacity;
      // Never shows more lines than the list can hold.
      if(visibleCount < capacity) {
         this.visibleCount = visibleCount;
      } else {
         this.visibleCount = capacity;
      }

      this.width = width;
      this.height = height;
      this.wrap = wrap;
      this.gap = gap;
      // paint skips an arrow whose glyph index is negative.
      this.setGlyphs('\u2191', '\u2193');
   }

   public void clearItems() {
      this.itemCount = 0;
   }

   public void reset() {
      this.repeatDelay = 0;
      this.scrollOffset = 0;
      this.updateScrollState();
   }

   public final void setGlyphs(char up, char down) {
      this.upGlyph = this.font.glyphIndex(up);
      this.downGlyph = this.font.glyphIndex(down);
   }

   public final int getSize() {
      return this.width;
   }

   /**
    * LEFT leaves drawX unchanged. The 0x8000 flag centres vertically on the height of the current
    * items rather than the full widget height.
    */
   public final Widget2 place(int x, int y, int anchor) {
      this.anchorX = x;
      this.alignment = anchor;
      this.drawX = x;
      this.anchorY = y;
      if((anchor & Graphics.LEFT) == 0) {
         if((anchor & Graphics.HCENTER) != 0) {
            this.drawX -= this.width / 2;
         } else if((anchor & Graphics.RIGHT) != 0) {
            this.drawX -= this.width;
         }
      }

      if((anchor & Graphics.BASELINE) == 0) {
         if((anchor & Graphics.TOP) != 0) {
            this.anchorY -= this.font.ascent;
         } else if((anchor & Graphics.BOTTOM) != 0) {
            this.anchorY -= this.height - this.font.descent;
         } else if((anchor & Graphics.VCENTER) != 0) {
            this.anchorY -= this.height / 2 + this.font.ascent;
         } else if((anchor & 0x8000) != 0) {
            this.anchorY -= computeHeight(this.itemCount, this.font.lineHeight, this.gap) / 2 + this.font.ascent;
         }
      }

      // The up arrow sits on labelY and the down arrow on bottomY, both centred on centerX.
      this.centerX = this.drawX + this.width / 2;
      this.labelY = this.anchorY + this.font.ascent;
      this.bottomY = this.anchorY + this.height;
      this.updateScrollState();
      return this;
   }

   protected void updateScrollState() {
      this.canScrollUp = this.scrollOffset > 0;
      this.canScrollDown = this.scrollOffset + this.visibleCount < this.itemCount;
   }

   /**
    * Steps index up or down, wrapping only if wrap is set, and adjusts scrollOffset only when the
    * list exceeds the view. Example: 10 items, 4 visible, moving down to 7 with offset 3 gives
    * 7-4+1 = 4 > 3, so the offset becomes 4. updateScrollState is not called here.
    */
   protected final int moveSelection(boolean up, boolean down, int index) {
      if(up) {
         if((index > 0 || this.wrap) && --index < 0) {
            index = this.itemCount - 1;
         }

         if(this.itemCount > this.visibleCount) {
            if(index == this.itemCount - 1) {
               this.scrollOffset = this.itemCount - this.visibleCount;
            } else if(index < this.scrollOffset) {
               this.scrollOffset = index;
            }
         }
      }

      if(down) {
         if(index < this.itemCount - 1 || this.wrap) {
            ++index;
            if(index > this.itemCount - 1) {
               index = 0;
            }
         }

         if(this.itemCount > this.visibleCount) {
            if(index == 0) {
               this.scrollOffset = 0;
            } else if(index - this.visibleCount + 1 > this.scrollOffset) {
               this.scrollOffset = index - this.visibleCount + 1;
            }
         }
      }

      return index;
   }

   protected abstract boolean handleKeys(boolean up, boolean down, boolean left, boolean right);

   /**
    * A held key acts on the first call and then on every fourth. Releasing all keys clears the
    * delay, so the next press acts at once.
    */
   public final boolean handleInput(boolean up, boolean down, boolean left, boolean right) {
      if(!up && !down && !left && !right) {
         this.repeatDelay = 0;
      } else {
         if(this.repeatDelay > 0) {
            --this.repeatDelay;
            return false;
         }

         this.repeatDelay = 3;
         return this.handleKeys(up, down, left, right);
      }

      return false;
   }

   public void notifyListener() {
      if(this.renderer != null) {
         this.renderer.flush();
      }

   }

   public void paint(Graphics g, int x, int y) {
      if(this.canScrollUp && this.upGlyph >= 0) {
         if(this.renderer != null) {
            this.renderer.drawGlyphAt(this.font, g, this.upGlyph, x + this.centerX, y + this.labelY, Graphics.HCENTER | Graphics.BASELINE);
         } else {
            this.font.drawGlyphAligned(g, this.upGlyph, x + this.centerX, y + this.labelY, Graphics.HCENTER | Graphics.BASELINE);
         }
      }

      if(this.canScrollDown && this.downGlyph >= 0) {
         if(this.renderer != null) {
            this.renderer.drawGlyphAt(this.font, g, this.downGlyph, x + this.centerX, y + this.bottomY, Graphics.HCENTER | Graphics.BASELINE);
         } else {
            this.font.drawGlyphAligned(g, this.downGlyph, x + this.centerX, y + this.bottomY, Graphics.HCENTER | Graphics.BASELINE);
         }
      }

   }

   /**
    * No gap after the last line. Example: 3 lines of 10 with gap 2 give 34, and 0 lines give 0.
    */
   public static int computeHeight(int count, int lineHeight, int gap) {
      int height = count * lineHeight;
      if(count > 1) {
         height += (count - 1) * gap;
      }

      return height;
   }

   public static int computeVisibleCount(int height, int lineHeight, int gap) {
      // Adding one gap to the height accounts for the missing trailing gap, so an exact
      // computeHeight result maps back to the same count.
      return (height + gap) / (lineHeight + gap);
   }
}
