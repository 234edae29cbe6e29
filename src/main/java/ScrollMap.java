import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollMap extends TileLayer {
   protected final short[][] tiles;
   public final int bufferCols;
   public final int bufferRows;
   private final int bufferWidth;
   private final int bufferHeight;
   private Image activeBuffer;
   private Graphics activeGraphics;
   private final boolean doubleBuffered;
   private final Image bufferA;
   private final Graphics graphicsA;
   private final Image bufferB;
   private final Graphics graphicsB;
   private boolean flipped;
   protected int prevScrollX;
   protected int prevScrollY;
   protected int pixelX;
   protected int pixelY;
   private final Image tileset;
   private final short[] tileSrcX;
   private final short[] tileSrcY;
   private static boolean checked = true;
   private static boolean alphaSupported = false;
   private static final Image[] bufferPoolA = new Image[4];
   private static final Image[] bufferPoolB = new Image[4];
   private static int poolCountA = 0;
   private static int poolCountB = 0;
   public static int guard14 = 51507;
   public static int guard15 = 12254;
   public static int guard16 = 6922;
   public static int guard17 = 40683;

   public ScrollMap(int var1, int var2, int var3, int var4, Image var5, boolean var6) {
      this(var1, var2, var3, var4, var5, var6, checkAlphaSupport());
   }

   private ScrollMap(int var1, int var2, int var3, int var4, Image var5, boolean var6, boolean var7) {
      super(var1, var2, var3, var4);
      this.flipped = true;
      this.prevScrollX = 0;
      this.prevScrollY = 0;
      this.pixelX = 0;
      this.pixelY = 0;
      this.tiles = new short[var2][var1];
      this.bufferCols = this.viewCols + 2;
      this.bufferRows = this.viewRows + 2;
      this.bufferWidth = this.bufferCols * 8;
      this.bufferHeight = this.bufferRows * 8;
      this.doubleBuffered = var7;
      if(var7) {
         this.bufferA = acquireBuffer(this.bufferWidth, this.bufferHeight, var6, true);
         this.graphicsA = this.bufferA.getGraphics();
         this.bufferB = acquireBuffer(this.bufferWidth, this.bufferHeight, var6, false);
         this.graphicsB = this.bufferB.getGraphics();
         this.activeBuffer = this.bufferA;
         this.activeGraphics = this.graphicsA;
      } else {
         this.bufferA = null;
         this.graphicsA = null;
         this.bufferB = null;
         this.graphicsB = null;
         this.activeBuffer = acquireBuffer(this.bufferWidth, this.bufferHeight, var6, true);
         this.activeGraphics = this.activeBuffer.getGraphics();
      }

      this.tileset = var5;
      int var8 = var5.getWidth() / 8;
      int var9 = var8 * (var5.getHeight() / 8);
      this.tileSrcX = new short[var9];
      this.tileSrcY = new short[var9];

      for(int var10 = 0; var10 < var9; ++var10) {
         this.tileSrcX[var10] = (short)(var10 % var8 * 8);
         this.tileSrcY[var10] = (short)(var10 / var8 * 8);
      }

   }

   protected final void setCell(int var1, int var2, int var3) {
      if(guard14 != _B_B._BB[14]) {
         ;
      } else {
         this.tiles[var2][var1] = (short)(var3 & 0x7FFF);
      }
   }

   public final void reset() {
      if(guard16 != _B_B._BB[16]) {
         ;
      } else {
         super.reset();
         this.prevScrollX = -8;
         this.prevScrollY = -8;
         this.pixelX = -8;
         this.pixelY = -8;
         this.drawTileRegion(-1, -1, this.bufferCols, this.bufferRows);
      }
   }

   private void drawTile(Graphics var1, int var2, int var3, int var4) {
      if(guard16 != _B_B._BB[16]) {
         ;
      } else {
         var1.drawRegion(this.tileset, this.tileSrcX[var2], this.tileSrcY[var2], 8, 8, 0, var3, var4, 20);
      }
   }

   private void drawTileRegion(int var1, int var2, int var3, int var4) {
      if(guard15 != _B_B._BB[15]) {
         ;
      } else if(var3 >= 1 && var4 >= 1) {
         int var5 = var1 * 8 - this.pixelX;
         int var6 = var2 * 8 - this.pixelY;

         for(int var7 = var2; var7 < var2 + var4; var6 += 8) {
            if(var6 >= 0 && var6 < this.bufferHeight) {
               int var9 = var5;

               for(int var8 = var1; var8 < var1 + var3; var9 += 8) {
                  if(var9 >= 0 && var9 < this.bufferWidth) {
                     Graphics var10 = this.activeGraphics;
                     int var11 = this.wrapColumn(var8);
                     int var12 = this.wrapRow(var7);
                     this.drawTile(var10, this.tiles[var12][var11] & 32767, var9, var6);
                  }

                  ++var8;
               }
            }

            ++var7;
         }

      }
   }

   public final void moveTo(int var1, int var2) {
      if(guard14 != _B_B._BB[14]) {
         ;
      } else {
         this.scrollX = var1;
         this.scrollY = var2;
         var1 -= 8;
         var2 -= 8;
         int var3;
         if((var3 = this.prevScrollX - var1) != 0) {
            this.fineX = (this.fineX + var3) % 8;
         }

         if((var3 = this.prevScrollY - var2) != 0) {
            this.fineY = (this.fineY + var3) % 8;
         }

         var3 = (this.pixelX - var1) / 8;
         int var4 = (this.pixelY - var2) / 8;
         if(var3 != 0 || var4 != 0) {
            this.pixelX = var1 + this.fineX;
            this.pixelY = var2 + this.fineY;
            if(this.doubleBuffered) {
               if(this.flipped) {
                  this.graphicsB.drawImage(this.bufferA, var3 * 8, var4 * 8, 20);
                  this.activeBuffer = this.bufferB;
                  this.activeGraphics = this.graphicsB;
               } else {
                  this.graphicsA.drawImage(this.bufferB, var3 * 8, var4 * 8, 20);
                  this.activeBuffer = this.bufferA;
                  this.activeGraphics = this.graphicsA;
               }

               this.flipped = !this.flipped;
            } else {
               this.activeGraphics.copyArea(0, 0, this.bufferWidth, this.bufferHeight, var3 * 8, var4 * 8, 20);
            }

            int var5 = this.pixelX / 8;
            int var6 = this.pixelY / 8;
            if(var3 != 0) {
               if(var3 < 0) {
                  var3 = -var3;
                  this.drawTileRegion(var5 + this.bufferCols - var3, var6, var3, this.bufferRows);
               } else {
                  this.drawTileRegion(var5, var6, var3, this.bufferRows);
                  var5 += var3;
               }
            }

            if(var4 != 0) {
               if(var4 < 0) {
                  this.drawTileRegion(var5, var6 + this.bufferRows + var4, this.bufferCols - var3, -var4);
               } else {
                  this.drawTileRegion(var5, var6, this.bufferCols - var3, var4);
               }
            }
         }

         this.prevScrollX = var1;
         this.prevScrollY = var2;
      }
   }

   public final void paint(Graphics var1, int var2, int var3) {
      if(guard17 != _B_B._BB[17]) {
         ;
      } else {
         var1.drawRegion(this.activeBuffer, 8 - this.fineX, 8 - this.fineY, this.width, this.height, 0, var2 + this.drawX, var3 + this.drawY, 20);
      }
   }

   // Draws a test pattern, shifts it with copyArea and reads it back; a mismatch selects double buffering.
   private static boolean checkAlphaSupport() {
      if(guard14 != _B_B._BB[14]) {
         return false;
      } else {
         if(checked) {
            checked = false;
            int[] var0 = new int[120];

            for(int var1 = 0; var1 < 120; ++var1) {
               int var2 = (var1 & 4) != 0?0:16711680;
               var2 |= (var1 & 2) != 0?0:'\uff00';
               var2 |= (var1 & 1) != 0?0:255;
               var0[var1] = -16777216 | (var1 >= 40 && var1 < 80?var2:~var2);
            }

            Image var5;
            Graphics var6 = (var5 = Image.createImage(4, 24)).getGraphics();
            var6.drawRGB(var0, 0, 5, 0, 0, 4, 24, false);
            var6.copyArea(0, 0, 4, 16, 0, 8, 20);
            var6.copyArea(0, 16, 4, 8, 0, 0, 20);
            var6.copyArea(0, 0, 4, 8, 0, 16, 20);
            var5.getRGB(var0, 0, 5, 0, 0, 4, 24);

            for(int var3 = 0; var3 < 120; ++var3) {
               int var4 = (var3 & 4) != 0?0:16711680;
               var4 |= (var3 & 2) != 0?0:'\uff00';
               var4 |= (var3 & 1) != 0?0:255;
               if(var3 % 5 != 4 && var0[var3] != (-16777216 | (var3 >= 40 && var3 < 80?~var4:var4))) {
                  alphaSupported = true;
                  break;
               }
            }
         }

         return alphaSupported;
      }
   }

   private static Image acquireBuffer(int var0, int var1, boolean var2, boolean var3) {
      if(guard14 != _B_B._BB[14]) {
         return null;
      } else if(var2) {
         return Image.createImage(var0, var1);
      } else {
         Image[] var4 = var3?bufferPoolA:bufferPoolB;

         for(int var5 = (var3?poolCountA:poolCountB) - 1; var5 >= 0; --var5) {
            if(var4[var5].getWidth() >= var0 && var4[var5].getHeight() >= var1) {
               return var4[var5];
            }
         }

         int var6 = var3?poolCountA++:poolCountB++;
         var4[var6] = Image.createImage(var0, var1);
         return var4[var6];
      }
   }
}
