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
   protected int alignment = 20;
   protected int centerX;
   protected int labelY = 0;
   protected int bottomY = 0;
   protected int upGlyph;
   protected int downGlyph;
   private int repeatDelay = 0;
   public Renderer renderer = null;

   protected Widget(BitmapFont var1, int var2, int var3, int var4, boolean var5, int var6) {
      this(var1, var2, computeVisibleCount(var4, var1.lineHeight, var6), var3, computeHeight(computeVisibleCount(var4, var1.lineHeight, var6), var1.lineHeight, var6), var5, var6);
   }

   protected Widget(BitmapFont var1, int var2, int var3, int var4, int var5, boolean var6, int var7) {
      this.font = var1;
      this.capacity = var2;
      if(var3 < var2) {
         this.visibleCount = var3;
      } else {
         this.visibleCount = var2;
      }

      this.width = var4;
      this.height = var5;
      this.wrap = var6;
      this.gap = var7;
      this.setGlyphs((char)8593, (char)8595);
   }

   public void clearItems() {
      this.itemCount = 0;
   }

   public void reset() {
      this.repeatDelay = 0;
      this.scrollOffset = 0;
      this.updateScrollState();
   }

   public final void setGlyphs(char var1, char var2) {
      this.upGlyph = this.font.glyphIndex(var1);
      this.downGlyph = this.font.glyphIndex(var2);
   }

   public final int getSize() {
      return this.width;
   }

   public final Widget2 place(int var1, int var2, int var3) {
      this.anchorX = var1;
      this.alignment = var3;
      this.drawX = var1;
      this.anchorY = var2;
      if((var3 & 4) == 0) {
         if((var3 & 1) != 0) {
            this.drawX -= this.width / 2;
         } else if((var3 & 8) != 0) {
            this.drawX -= this.width;
         }
      }

      if((var3 & 64) == 0) {
         if((var3 & 16) != 0) {
            this.anchorY -= this.font.ascent;
         } else if((var3 & 32) != 0) {
            this.anchorY -= this.height - this.font.descent;
         } else if((var3 & 2) != 0) {
            this.anchorY -= this.height / 2 + this.font.ascent;
         } else if((var3 & '耀') != 0) {
            this.anchorY -= computeHeight(this.itemCount, this.font.lineHeight, this.gap) / 2 + this.font.ascent;
         }
      }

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

   protected final int moveSelection(boolean var1, boolean var2, int var3) {
      if(var1) {
         if((var3 > 0 || this.wrap) && --var3 < 0) {
            var3 = this.itemCount - 1;
         }

         if(this.itemCount > this.visibleCount) {
            if(var3 == this.itemCount - 1) {
               this.scrollOffset = this.itemCount - this.visibleCount;
            } else if(var3 < this.scrollOffset) {
               this.scrollOffset = var3;
            }
         }
      }

      if(var2) {
         if(var3 < this.itemCount - 1 || this.wrap) {
            ++var3;
            if(var3 > this.itemCount - 1) {
               var3 = 0;
            }
         }

         if(this.itemCount > this.visibleCount) {
            if(var3 == 0) {
               this.scrollOffset = 0;
            } else if(var3 - this.visibleCount + 1 > this.scrollOffset) {
               this.scrollOffset = var3 - this.visibleCount + 1;
            }
         }
      }

      return var3;
   }

   protected abstract boolean handleKeys(boolean var1, boolean var2, boolean var3, boolean var4);

   public final boolean handleInput(boolean var1, boolean var2, boolean var3, boolean var4) {
      if(!var1 && !var2 && !var3 && !var4) {
         this.repeatDelay = 0;
      } else {
         if(this.repeatDelay > 0) {
            --this.repeatDelay;
            return false;
         }

         this.repeatDelay = 3;
         return this.handleKeys(var1, var2, var3, var4);
      }

      return false;
   }

   public void notifyListener() {
      if(this.renderer != null) {
         this.renderer.flush();
      }

   }

   public void paint(Graphics var1, int var2, int var3) {
      if(this.canScrollUp && this.upGlyph >= 0) {
         if(this.renderer != null) {
            this.renderer.drawGlyphAt(this.font, var1, this.upGlyph, var2 + this.centerX, var3 + this.labelY, 65);
         } else {
            this.font.drawGlyphAligned(var1, this.upGlyph, var2 + this.centerX, var3 + this.labelY, 65);
         }
      }

      if(this.canScrollDown && this.downGlyph >= 0) {
         if(this.renderer != null) {
            this.renderer.drawGlyphAt(this.font, var1, this.downGlyph, var2 + this.centerX, var3 + this.bottomY, 65);
         } else {
            this.font.drawGlyphAligned(var1, this.downGlyph, var2 + this.centerX, var3 + this.bottomY, 65);
         }
      }

   }

   public static int computeHeight(int var0, int var1, int var2) {
      int var3 = var0 * var1;
      if(var0 > 1) {
         var3 += (var0 - 1) * var2;
      }

      return var3;
   }

   public static int computeVisibleCount(int var0, int var1, int var2) {
      return (var0 + var2) / (var1 + var2);
   }
}
