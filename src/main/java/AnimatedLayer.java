import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedLayer implements Widget2 {
   public static int unsetMarker = -1;
   public static int haltMarker = -2;
   private final int width;
   private final int height;
   private TileLayer scrollMap;
   protected final int frameCount;
   protected final short[] frameX;
   protected final short[] frameY;
   protected final byte[] frameW;
   protected final byte[] frameH;
   protected final Image sheet;
   private final int[] currentFrame = new int[32];
   private final int[] posX = new int[32];
   private final int[] posY = new int[32];
   private int sequenceCount = 0;
   private int targetX;
   private int targetY;
   private int viewX;
   private int viewY;
   private int selectedVariant = -1;
   private byte[] streamData = new byte[12288];
   private int[] frameStart = new int[32];
   private int readPos;
   private int[] frameDurations = new int[8];
   private int[][] variantFrames = new int[32][8];
   private int[] ticksLeft = new int[32];
   private int[] deltaBase = new int[32];
   private int[] deltaBits = new int[32];
   private int[] alphaBits = new int[32];
   private int[] bitBuffer = new int[32];
   private int[] bitCount = new int[32];
   private int[] framePos = new int[32];
   private int[] repeatCount = new int[32];
   private final boolean indexed;
   private final int sheetWidth;
   private final int sheetHeight;
   private final int[] palette;
   private final byte[] pixelIndices;
   private final int[] rgbPixels;
   private String resourcePath = null;
   static final Class ownerClass;
   public static int guard8 = 51387;
   public static int guard9 = 63046;
   public static int guard10 = 51507;
   public static int guard11 = 48288;
   public static int guard12 = 14483;
   public static int guard13 = 54010;

   protected AnimatedLayer(int var1, int var2, TileLayer var3, DataInput var4) throws IOException {
      this.width = var1;
      this.height = var2;
      this.scrollMap = var3;
      this.frameCount = var4.readUnsignedShort();
      this.frameX = new short[this.frameCount];
      this.frameY = new short[this.frameCount];
      this.frameW = new byte[this.frameCount];
      this.frameH = new byte[this.frameCount];

      int var5;
      int var6;
      for(var5 = 0; var5 < this.frameCount; ++var5) {
         var6 = var4.readInt();
         this.frameX[var5] = (short)(var6 & 511);
         this.frameY[var5] = (short)(var6 >> 9 & 511);
         this.frameW[var5] = (byte)(var6 >> 18 & 127);
         this.frameH[var5] = (byte)(var6 >> 25 & 127);
      }

      var5 = var4.readUnsignedByte();

      for(var6 = 0; var6 < 6; ++var6) {
         if((var5 & 1 << var6) != 0) {
            var4.skipBytes(this.frameCount);
         }
      }

      this.indexed = var4.readUnsignedByte() == 1;
      if(this.indexed) {
         this.sheet = null;
         this.sheetWidth = var4.readUnsignedShort();
         this.sheetHeight = var4.readUnsignedShort();
         this.rgbPixels = new int[this.sheetWidth * this.sheetHeight];
         this.palette = readPalette(var4);
         this.pixelIndices = new byte[this.sheetWidth * this.sheetHeight];
         var4.readFully(this.pixelIndices);
         this.buildPixels(this.palette);
      } else {
         this.sheet = BitmapFont.readAtlas(var4);
         this.sheetWidth = 0;
         this.sheetHeight = 0;
         this.rgbPixels = null;
         this.palette = null;
         this.pixelIndices = null;
      }

   }

   private static int[] readPalette(DataInput var0) throws IOException {
      if(guard11 != _B_B._BB[11]) {
         return null;
      } else {
         int[] var1 = new int[(var0.readUnsignedByte() & 255) + 1];

         for(int var2 = 0; var2 < var1.length; ++var2) {
            var1[var2] = (var2 == 0?0:-16777216) | var0.readUnsignedByte() << 16 | var0.readUnsignedByte() << 8 | var0.readUnsignedByte();
         }

         return var1;
      }
   }

   public final void load(String var1) throws IOException {
      if(guard11 != _B_B._BB[11]) {
         ;
      } else {
         if(this.resourcePath != null && this.resourcePath.equals(var1)) {
            this.setVariant(-1);
         } else {
            DataInputStream var2 = new DataInputStream(ownerClass.getResourceAsStream(var1));
            this.readFrames(var2);
            var2.close();
         }

         this.resourcePath = var1;
      }
   }

   private void readFrames(DataInput var1) throws IOException {
      if(guard8 != _B_B._BB[8]) {
         ;
      } else {
         this.sequenceCount = var1.readUnsignedByte();
         this.readPos = var1.readUnsignedByte();

         int var2;
         for(var2 = 0; var2 < this.readPos; ++var2) {
            this.frameDurations[var2] = var1.readUnsignedShort();
         }

         for(var2 = 0; var2 < this.sequenceCount; ++var2) {
            this.frameStart[var2] = var1.readUnsignedShort();

            for(int var3 = 0; var3 < this.readPos; ++var3) {
               this.variantFrames[var2][var3] = var1.readUnsignedShort();
            }
         }

         var1.readFully(this.streamData, 0, var1.readUnsignedShort());
         this.setVariant(-1);
         this.resourcePath = null;
      }
   }

   public final int getSize() {
      return guard10 != _B_B._BB[10]?0:this.width;
   }

   public final Widget2 place(int var1, int var2, int var3) {
      return guard13 != _B_B._BB[13]?null:this;
   }

   public final void buildPixels(int[] var1) {
      if(guard13 != _B_B._BB[13]) {
         ;
      } else {
         this.fillPixels((int[])var1, 0, 0, this.sheetWidth, this.sheetHeight);
      }
   }

   private void fillPixels(int[] var1, int var2, int var3, int var4, int var5) {
      if(guard10 != _B_B._BB[10]) {
         ;
      } else if(!this.indexed) {
         throw new IllegalStateException();
      } else {
         int var6 = 0;
         if(var1 != null) {
            var6 = var1.length;
         }

         int var7 = var3 * this.sheetWidth + var2;

         for(int var8 = var5; var8 > 0; var7 += this.sheetWidth - var4) {
            for(int var9 = var4; var9 > 0; --var9) {
               int var10;
               if((var10 = this.pixelIndices[var7] & 255) < var6) {
                  this.rgbPixels[var7] = var1[var10];
               } else {
                  this.rgbPixels[var7] = this.palette[var10];
               }

               ++var7;
            }

            --var8;
         }

      }
   }

   public final int[] getPalette(int[] var1) {
      if(guard9 != _B_B._BB[9]) {
         return null;
      } else if(this.indexed) {
         int var2 = this.palette.length;
         if(var1 == null) {
            var1 = new int[var2];
         } else if(var1.length < var2) {
            var2 = var1.length;
         }

         for(int var3 = 0; var3 < var2; ++var3) {
            var1[var3] = this.palette[var3];
         }

         return var1;
      } else {
         return null;
      }
   }

   private void initSequence(int var1) {
      if(guard11 != _B_B._BB[11]) {
         ;
      } else {
         this.framePos[var1] = this.frameStart[var1];
         this.bitBuffer[var1] = 0;
         this.bitCount[var1] = 0;
         this.ticksLeft[var1] = this.readBits(var1, 10);
         this.deltaBase[var1] = this.readBits(var1, 4);
         this.deltaBits[var1] = this.readBits(var1, 4);
         this.alphaBits[var1] = this.readBits(var1, 4);
         this.currentFrame[var1] = unsetMarker;
         this.posX[var1] = 0;
         this.posY[var1] = 0;
         this.repeatCount[var1] = 0;
         if(this.selectedVariant >= 0) {
            int var2 = this.variantFrames[var1][this.selectedVariant];
            this.framePos[var1] += var2 >> 3;
            if(this.framePos[var1] > 0) {
               this.bitBuffer[var1] = this.streamData[this.framePos[var1] - 1] & 255;
            }

            this.readBits(var1, var2 & 7);
            this.ticksLeft[var1] = this.frameDurations[this.selectedVariant];
         }

      }
   }

   private void resetSequences() {
      if(guard13 != _B_B._BB[13]) {
         ;
      } else {
         for(int var1 = 0; var1 < this.sequenceCount; ++var1) {
            this.initSequence(var1);
         }

         if(this.scrollMap != null) {
            this.scrollMap.reset();
         }

         this.targetX = 0;
         this.targetY = 0;
         this.update(false);
      }
   }

   public final void setVariant(int var1) {
      if(guard8 != _B_B._BB[8]) {
         ;
      } else {
         if(var1 < this.readPos) {
            this.selectedVariant = var1;
         }

         this.resetSequences();
      }
   }

   private boolean advanceFrame(int var1, boolean var2) {
      if(guard10 != _B_B._BB[10]) {
         return false;
      } else {
         if(this.ticksLeft[var1]-- > 0) {
            if(this.repeatCount[var1] > 0) {
               --this.repeatCount[var1];
            } else {
               int var3;
               if(((var3 = this.readBits(var1, 4)) & 3) == 0) {
                  switch(var3 >> 2) {
                  case 1:
                     this.repeatCount[var1] = this.readBits(var1, 4);
                     break;
                  case 2:
                     this.repeatCount[var1] = this.readBits(var1, 6);
                     break;
                  case 3:
                     this.repeatCount[var1] = this.readBits(var1, 10);
                  }
               } else {
                  if((var3 & 1) != 0) {
                     if((var3 & 4) == 0) {
                        this.currentFrame[var1] += this.readSignedBits(var1, 4);
                     } else {
                        this.currentFrame[var1] = this.readBits(var1, this.deltaBits[var1]) - this.deltaBase[var1];
                     }
                  }

                  if((var3 & 2) != 0) {
                     if((var3 & 8) == 0) {
                        this.posX[var1] += this.readSignedBits(var1, 4);
                        this.posY[var1] += this.readSignedBits(var1, 4);
                     } else {
                        this.posX[var1] = this.readBits(var1, this.alphaBits[var1]);
                        this.posY[var1] = this.readBits(var1, this.alphaBits[var1]);
                     }
                  }
               }
            }
         } else if(var2) {
            this.initSequence(var1);
            this.advanceFrame(var1, false);
         }

         return this.ticksLeft[var1] <= 0;
      }
   }

   public final boolean update(boolean var1) {
      if(guard13 != _B_B._BB[13]) {
         return false;
      } else {
         boolean var2 = false;

         for(int var3 = 0; var3 < this.sequenceCount; ++var3) {
            var2 |= this.advanceFrame(var3, var1);
            if(this.currentFrame[var3] == haltMarker) {
               this.targetX = this.posX[var3];
               this.targetY = this.posY[var3];
            }
         }

         this.viewX = this.targetX - (this.width >> 1);
         this.viewY = this.targetY - (this.height >> 1);
         if(this.viewX < 0) {
            this.viewX = 0;
         }

         if(this.viewY < 0) {
            this.viewY = 0;
         }

         if(this.viewX < 0) {
            this.viewY = 0;
         }

         if(this.scrollMap != null) {
            this.scrollMap.moveTo(this.viewX, this.viewY);
         }

         return var2;
      }
   }

   private void drawFrame(Graphics var1, int var2, int var3, int var4, int var5, int var6) {
      if(guard8 != _B_B._BB[8]) {
         ;
      } else {
         int var7 = this.frameX[var2];
         int var8 = this.frameY[var2];
         int var9 = this.frameW[var2];
         int var10 = this.frameH[var2];
         if(var3 < 0) {
            if((var9 += var3) <= 0) {
               return;
            }

            var7 -= var3;
            var3 = 0;
         }

         if(var3 + var9 >= this.width) {
            if(var3 >= this.width) {
               return;
            }

            var9 = this.width - var3;
         }

         if(var4 < 0) {
            if((var10 += var4) <= 0) {
               return;
            }

            var8 -= var4;
            var4 = 0;
         }

         if(var4 + var10 >= this.height) {
            if(var4 >= this.height) {
               return;
            }

            var10 = this.height - var4;
         }

         var3 += var5;
         var4 += var6;
         if(this.indexed) {
            var1.drawRGB(this.rgbPixels, var8 * this.sheetWidth + var7, this.sheetWidth, var3, var4, var9, var10, true);
         } else {
            var1.drawRegion(this.sheet, var7, var8, var9, var10, 0, var3, var4, 0);
         }

      }
   }

   public final void paint(Graphics var1, int var2, int var3) {
      if(guard11 != _B_B._BB[11]) {
         ;
      } else {
         if(this.scrollMap != null) {
            this.scrollMap.paint(var1, var2, var3);
         }

         for(int var4 = 0; var4 < this.sequenceCount; ++var4) {
            if(this.currentFrame[var4] >= 0) {
               this.drawFrame(var1, this.currentFrame[var4], this.posX[var4] - this.viewX, this.posY[var4] - this.viewY, var2, var3);
            }
         }

      }
   }

   // Reads var2 bits from the stream of sequence var1.
   private int readBits(int var1, int var2) {
      if(guard13 != _B_B._BB[13]) {
         return 0;
      } else if(var2 >= 0 && var2 <= 24) {
         while(this.bitCount[var1] < var2) {
            this.bitBuffer[var1] <<= 8;
            this.bitBuffer[var1] |= this.streamData[this.framePos[var1]++] & 255;
            this.bitCount[var1] += 8;
         }

         this.bitCount[var1] -= var2;
         return this.bitBuffer[var1] >> this.bitCount[var1] & (1 << var2) - 1;
      } else {
         throw new IllegalArgumentException();
      }
   }

   private int readSignedBits(int var1, int var2) {
      if(guard9 != _B_B._BB[9]) {
         return 0;
      } else {
         int var3;
         return ((var3 = this.readBits(var1, var2)) & 1 << var2 - 1) == 0?var3:var3 - (1 << var2);
      }
   }

   static {
      Class var1 = null;

      try {
         var1 = Class.forName("AnimatedLayer");
      } catch (ClassNotFoundException var0) {
         var1 = (new Object()).getClass();
      }

      ownerClass = var1;
   }
}
