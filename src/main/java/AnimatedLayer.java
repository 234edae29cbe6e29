/*
 * Plays a cutscene from two sources. The constructor reads a sheet of frame rectangles, either
 * palette-indexed pixels or an image. A loaded resource holds per-sequence bit streams that, each
 * tick, set every sequence's frame and position. load and setVariant both restart all sequences
 * through resetSequences, which ends with one update so the first tick applies before any paint.
 * Each update advances every sequence, follows a sequence showing frame -2 as the camera, and
 * scrolls the optional TileLayer to match; paint draws that map, then each sequence's frame
 * clipped to the view.
 */
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedLayer implements Widget2 {
   /**
    * Frame value of a sequence that has not yet chosen a frame; paint skips it like any negative
    * frame.
    */
   public static int unsetMarker = -1;
   /**
    * Frame value marking the camera: update centres the view on the position of a sequence showing
    * it, and paint draws nothing for it.
    */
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
   /**
    * Per-sequence state, indexed by sequence, sized for at most 32 sequences.
    */
   private final int[] currentFrame = new int[32];
   private final int[] posX = new int[32];
   private final int[] posY = new int[32];
   private int sequenceCount = 0;
   private int targetX;
   private int targetY;
   private int viewX;
   private int viewY;
   private int selectedVariant = -1;
   /**
    * Bit streams of all sequences, back to back; a resource may hold at most 12288 bytes of them.
    */
   private byte[] streamData = new byte[12288];
   private int[] streamStart = new int[32];
   private int variantCount;
   private int[] variantDurations = new int[8];
   /**
    * Bit offset of each variant's start within each sequence's stream, counted past the stream's
    * 22-bit header; at most 8 variants.
    */
   private int[][] variantOffsets = new int[32][8];
   /**
    * Ticks the sequence may still run; advanceFrame post-decrements it, so it goes negative once
    * the sequence has ended.
    */
   private int[] ticksLeft = new int[32];
   private int[] frameBase = new int[32];
   /**
    * Header values: absolute frames are read with frameBits bits and reduced by frameBase,
    * absolute positions with positionBits bits.
    */
   private int[] frameBits = new int[32];
   private int[] positionBits = new int[32];
   /**
    * Bit reader state: the low bitCount bits of bitBuffer are unread, and streamPos is the next
    * byte to load.
    */
   private int[] bitBuffer = new int[32];
   private int[] bitCount = new int[32];
   private int[] streamPos = new int[32];
   /**
    * Ticks still to hold the current frame and position before the next code is read.
    */
   private int[] repeatCount = new int[32];
   /**
    * True when the sheet is palette indices drawn through rgbPixels; false when it is an Image
    * drawn with drawRegion.
    */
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

   /**
    * width and height are the view size used for clipping and camera centring; map may be null.
    * Each frame is one int of 9 bits x, 9 bits y, 7 bits width and 7 bits height from the low end,
    * so 2 | 2 << 9 | 2 << 18 | 2 << 25 is a 2 x 2 frame at 2, 2.
    */
   protected AnimatedLayer(int width, int height, TileLayer map, DataInput in) throws IOException {
      this.width = width;
      this.height = height;
      this.scrollMap = map;
      this.frameCount = in.readUnsignedShort();
      this.frameX = new short[this.frameCount];
      this.frameY = new short[this.frameCount];
      this.frameW = new byte[this.frameCount];
      this.frameH = new byte[this.frameCount];

      int i;
      int packed;
      for(i = 0; i < this.frameCount; ++i) {
         packed = in.readInt();
         this.frameX[i] = (short)(packed & 511);
         this.frameY[i] = (short)(packed >> 9 & 511);
         this.frameW[i] = (byte)(packed >> 18 & 127);
         this.frameH[i] = (byte)(packed >> 25 & 127);
      }

      // Each of the six low flag bits that is set announces a table of one byte per frame, which
      // is skipped; flags 9 (bits 0 and 3) skip two tables.
      int flags = in.readUnsignedByte();

      for(int bit = 0; bit < 6; ++bit) {
         if((flags & 1 << bit) != 0) {
            in.skipBytes(this.frameCount);
         }
      }

      // A type byte of 1 selects an indexed sheet; any other value reads an image.
      this.indexed = in.readUnsignedByte() == 1;
      if(this.indexed) {
         this.sheet = null;
         this.sheetWidth = in.readUnsignedShort();
         this.sheetHeight = in.readUnsignedShort();
         // rgbPixels is allocated before buildPixels fills it from the indices and the sheet's own
         // palette.
         this.rgbPixels = new int[this.sheetWidth * this.sheetHeight];
         this.palette = readPalette(in);
         this.pixelIndices = new byte[this.sheetWidth * this.sheetHeight];
         in.readFully(this.pixelIndices);
         this.buildPixels(this.palette);
      } else {
         this.sheet = BitmapFont.readAtlas(in);
         this.sheetWidth = 0;
         this.sheetHeight = 0;
         this.rgbPixels = null;
         this.palette = null;
         this.pixelIndices = null;
      }

   }

   /**
    * Reads a count byte, then count + 1 RGB triples, so 1 to 256 colours; colour 0 gets alpha 0
    * and drawFrame lets it show through, the others are opaque.
    */
   private static int[] readPalette(DataInput in) throws IOException {
      if(guard11 != _B_B._BB[11]) {
         return null;
      } else {
         int[] colors = new int[(in.readUnsignedByte() & 255) + 1];

         for(int i = 0; i < colors.length; ++i) {
            colors[i] = (i == 0?0:-16777216) | in.readUnsignedByte() << 16 | in.readUnsignedByte() << 8 | in.readUnsignedByte();
         }

         return colors;
      }
   }

   /**
    * Loading the same path as last time skips reading and only restarts on the default variant;
    * any other path is read through ownerClass. resourcePath is recorded only when no exception
    * escapes the read.
    */
   public final void load(String path) throws IOException {
      if(guard11 != _B_B._BB[11]) {
         ;
      } else {
         if(this.resourcePath != null && this.resourcePath.equals(path)) {
            this.setVariant(-1);
         } else {
            DataInputStream in = new DataInputStream(ownerClass.getResourceAsStream(path));
            this.readFrames(in);
            in.close();
         }

         this.resourcePath = path;
      }
   }

   /**
    * Reads a sequence count byte and a variant count byte, then a 16-bit tick count per variant.
    * Each sequence follows with its byte start and a 16-bit bit offset per variant, then a 16-bit
    * length and that many stream bytes. setVariant(-1) always takes, since -1 is below any variant
    * count.
    */
   private void readFrames(DataInput in) throws IOException {
      if(guard8 != _B_B._BB[8]) {
         ;
      } else {
         this.sequenceCount = in.readUnsignedByte();
         this.variantCount = in.readUnsignedByte();

         int i;
         for(i = 0; i < this.variantCount; ++i) {
            this.variantDurations[i] = in.readUnsignedShort();
         }

         for(i = 0; i < this.sequenceCount; ++i) {
            this.streamStart[i] = in.readUnsignedShort();

            for(int variant = 0; variant < this.variantCount; ++variant) {
               this.variantOffsets[i][variant] = in.readUnsignedShort();
            }
         }

         in.readFully(this.streamData, 0, in.readUnsignedShort());
         this.setVariant(-1);
         this.resourcePath = null;
      }
   }

   public final int getSize() {
      return guard10 != _B_B._BB[10]?0:this.width;
   }

   /**
    * Ignores its arguments and returns this layer.
    */
   public final Widget2 place(int x, int y, int alignment) {
      return guard13 != _B_B._BB[13]?null:this;
   }

   /**
    * Recolours the whole sheet: colors[i] replaces palette entry i for each i below colors.length,
    * other indices keep the sheet's palette, and null restores the sheet's own colours.
    */
   public final void buildPixels(int[] colors) {
      if(guard13 != _B_B._BB[13]) {
         ;
      } else {
         this.fillPixels(colors, 0, 0, this.sheetWidth, this.sheetHeight);
      }
   }

   /**
    * Valid only for an indexed sheet; each pixel index must be below colors.length or the
    * palette's length.
    */
   private void fillPixels(int[] colors, int x, int y, int w, int h) {
      if(guard10 != _B_B._BB[10]) {
         ;
      } else if(!this.indexed) {
         throw new IllegalStateException();
      } else {
         int colorCount = 0;
         if(colors != null) {
            colorCount = colors.length;
         }

         int pos = y * this.sheetWidth + x;

         // pos walks the rectangle row by row; after w pixels it skips sheetWidth - w to reach the
         // next row's left edge.
         for(int row = h; row > 0; pos += this.sheetWidth - w) {
            for(int col = w; col > 0; --col) {
               int index;
               if((index = this.pixelIndices[pos] & 255) < colorCount) {
                  this.rgbPixels[pos] = colors[index];
               } else {
                  this.rgbPixels[pos] = this.palette[index];
               }

               ++pos;
            }

            --row;
         }

      }
   }

   /**
    * Copies as many palette colours as dest holds, or allocates a full-size array when dest is
    * null; a 3-colour palette into a 2-element dest copies colours 0 and 1. An image sheet has no
    * palette and gives null.
    */
   public final int[] getPalette(int[] dest) {
      if(guard9 != _B_B._BB[9]) {
         return null;
      } else if(this.indexed) {
         int count = this.palette.length;
         if(dest == null) {
            dest = new int[count];
         } else if(dest.length < count) {
            count = dest.length;
         }

         for(int i = 0; i < count; ++i) {
            dest[i] = this.palette[i];
         }

         return dest;
      } else {
         return null;
      }
   }

   /**
    * Header: 10 bits of ticks, then 4 bits each of frame base, frame bits and position bits, 22
    * bits in all.
    */
   private void initSequence(int sequence) {
      if(guard11 != _B_B._BB[11]) {
         ;
      } else {
         this.streamPos[sequence] = this.streamStart[sequence];
         this.bitBuffer[sequence] = 0;
         this.bitCount[sequence] = 0;
         this.ticksLeft[sequence] = this.readBits(sequence, 10);
         this.frameBase[sequence] = this.readBits(sequence, 4);
         this.frameBits[sequence] = this.readBits(sequence, 4);
         this.positionBits[sequence] = this.readBits(sequence, 4);
         this.currentFrame[sequence] = unsetMarker;
         this.posX[sequence] = 0;
         this.posY[sequence] = 0;
         this.repeatCount[sequence] = 0;
         // A variant jumps past the header by its bit offset and runs for the variant's own tick
         // count.
         if(this.selectedVariant >= 0) {
            int bitOffset = this.variantOffsets[sequence][this.selectedVariant];
            // The 22-bit header leaves 2 bits of the byte before streamPos unread, so reloading
            // that byte keeps those 2 bits next, and skipping bitOffset & 7 more lands 22 +
            // bitOffset bits in. With start 0 and offset 44, streamPos becomes 3 + 5 = 8, byte 7
            // is reloaded, 4 bits are skipped, and 66 bits are consumed.
            this.streamPos[sequence] += bitOffset >> 3;
            if(this.streamPos[sequence] > 0) {
               this.bitBuffer[sequence] = this.streamData[this.streamPos[sequence] - 1] & 255;
            }

            this.readBits(sequence, bitOffset & 7);
            this.ticksLeft[sequence] = this.variantDurations[this.selectedVariant];
         }

      }
   }

   /**
    * Restarts every sequence and the map, aims the camera at 0, 0, and runs one tick so the first
    * codes apply before the first paint.
    */
   private void resetSequences() {
      if(guard13 != _B_B._BB[13]) {
         ;
      } else {
         for(int i = 0; i < this.sequenceCount; ++i) {
            this.initSequence(i);
         }

         if(this.scrollMap != null) {
            this.scrollMap.reset();
         }

         this.targetX = 0;
         this.targetY = 0;
         this.update(false);
      }
   }

   /**
    * A value at or above variantCount keeps the old selection but still restarts everything; any
    * negative value runs the main streams.
    */
   public final void setVariant(int variant) {
      if(guard8 != _B_B._BB[8]) {
         ;
      } else {
         if(variant < this.variantCount) {
            this.selectedVariant = variant;
         }

         this.resetSequences();
      }
   }

   /**
    * Spends one tick: it either counts down a hold or decodes one 4-bit code. With 3 ticks, the
    * third call returns true, and so does every later one unless loop restarts the sequence.
    */
   private boolean advanceFrame(int sequence, boolean loop) {
      if(guard10 != _B_B._BB[10]) {
         return false;
      } else {
         if(this.ticksLeft[sequence]-- > 0) {
            if(this.repeatCount[sequence] > 0) {
               --this.repeatCount[sequence];
            } else {
               int op;
               // Low bits 00 make a hold code, whose bits 2-3 pick a 4-, 6- or 10-bit count of
               // further ticks (0 holds none). Otherwise bit 0 changes the frame and bit 1 the
               // position, and bits 2 and 3 make each absolute rather than signed 4-bit steps.
               // Code 15 sets both; code 3 steps both.
               if(((op = this.readBits(sequence, 4)) & 3) == 0) {
                  switch(op >> 2) {
                  case 1:
                     this.repeatCount[sequence] = this.readBits(sequence, 4);
                     break;
                  case 2:
                     this.repeatCount[sequence] = this.readBits(sequence, 6);
                     break;
                  case 3:
                     this.repeatCount[sequence] = this.readBits(sequence, 10);
                  }
               } else {
                  if((op & 1) != 0) {
                     if((op & 4) == 0) {
                        this.currentFrame[sequence] += this.readSignedBits(sequence, 4);
                     } else {
                        // Subtracting frameBase lets a stream produce the negative markers: with
                        // base 2, a read of 0 gives haltMarker.
                        this.currentFrame[sequence] = this.readBits(sequence, this.frameBits[sequence]) - this.frameBase[sequence];
                     }
                  }

                  if((op & 2) != 0) {
                     if((op & 8) == 0) {
                        this.posX[sequence] += this.readSignedBits(sequence, 4);
                        this.posY[sequence] += this.readSignedBits(sequence, 4);
                     } else {
                        this.posX[sequence] = this.readBits(sequence, this.positionBits[sequence]);
                        this.posY[sequence] = this.readBits(sequence, this.positionBits[sequence]);
                     }
                  }
               }
            }
         } else if(loop) {
            // Restarts the sequence and spends the new run's first tick; passing false stops a
            // sequence with 0 ticks from recursing again.
            this.initSequence(sequence);
            this.advanceFrame(sequence, false);
         }

         return this.ticksLeft[sequence] <= 0;
      }
   }

   /**
    * Returns true if any sequence has run out of ticks.
    */
   public final boolean update(boolean loop) {
      if(guard13 != _B_B._BB[13]) {
         return false;
      } else {
         boolean done = false;

         for(int i = 0; i < this.sequenceCount; ++i) {
            done |= this.advanceFrame(i, loop);
            // The target keeps its value between updates, so the view stays where the camera
            // sequence last put it.
            if(this.currentFrame[i] == haltMarker) {
               this.targetX = this.posX[i];
               this.targetY = this.posY[i];
            }
         }

         // Centres the view on the target, not left of or above 0: a camera at 30, 40 in a 40 x 30
         // view gives 10, 25, and no camera gives 0, 0.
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

         return done;
      }
   }

   /**
    * x, y are view coordinates; the frame is clipped to the width x height view before dx, dy
    * shift it onto the screen. A left cut moves the source start, so x -1 with width 2 draws one
    * column from srcX + 1 at 0.
    */
   private void drawFrame(Graphics g, int frame, int x, int y, int dx, int dy) {
      if(guard8 != _B_B._BB[8]) {
         ;
      } else {
         int srcX = this.frameX[frame];
         int srcY = this.frameY[frame];
         int w = this.frameW[frame];
         int h = this.frameH[frame];
         if(x < 0) {
            if((w += x) <= 0) {
               return;
            }

            srcX -= x;
            x = 0;
         }

         if(x + w >= this.width) {
            if(x >= this.width) {
               return;
            }

            w = this.width - x;
         }

         if(y < 0) {
            if((h += y) <= 0) {
               return;
            }

            srcY -= y;
            y = 0;
         }

         if(y + h >= this.height) {
            if(y >= this.height) {
               return;
            }

            h = this.height - y;
         }

         x += dx;
         y += dy;
         // processAlpha true lets palette colour 0 show through; drawRegion uses no transform and
         // anchor 0, the top left.
         if(this.indexed) {
            g.drawRGB(this.rgbPixels, srcY * this.sheetWidth + srcX, this.sheetWidth, x, y, w, h, true);
         } else {
            g.drawRegion(this.sheet, srcX, srcY, w, h, 0, x, y, 0);
         }

      }
   }

   /**
    * Paints the map first, then sequences in index order, so a later sequence covers an earlier
    * one.
    */
   public final void paint(Graphics g, int x, int y) {
      if(guard11 != _B_B._BB[11]) {
         ;
      } else {
         if(this.scrollMap != null) {
            this.scrollMap.paint(g, x, y);
         }

         for(int i = 0; i < this.sequenceCount; ++i) {
            if(this.currentFrame[i] >= 0) {
               this.drawFrame(g, this.currentFrame[i], this.posX[i] - this.viewX, this.posY[i] - this.viewY, x, y);
            }
         }

      }
   }

   // Reads count bits from the stream of the given sequence.
   private int readBits(int sequence, int count) {
      if(guard13 != _B_B._BB[13]) {
         return 0;
      } else if(count >= 0 && count <= 24) {
         // Bits come high first; fewer than count (at most 24) bits are unread before loading, so
         // at most 31 are held, and the mask drops older bits. A count of 0 returns 0 and reads
         // nothing.
         while(this.bitCount[sequence] < count) {
            this.bitBuffer[sequence] <<= 8;
            this.bitBuffer[sequence] |= this.streamData[this.streamPos[sequence]++] & 255;
            this.bitCount[sequence] += 8;
         }

         this.bitCount[sequence] -= count;
         return this.bitBuffer[sequence] >> this.bitCount[sequence] & (1 << count) - 1;
      } else {
         throw new IllegalArgumentException();
      }
   }

   private int readSignedBits(int sequence, int count) {
      if(guard9 != _B_B._BB[9]) {
         return 0;
      } else {
         int value;
         // Two's complement: a set top bit subtracts 1 << count, so 4-bit 14 gives -2.
         return ((value = this.readBits(sequence, count)) & 1 << count - 1) == 0?value:value - (1 << count);
      }
   }

   static {
      // Resolves the class that opens resources in load, falling back to Object's class if the
      // name is not found.
      Class owner = null;

      try {
         owner = Class.forName("AnimatedLayer");
      } catch (ClassNotFoundException e) {
         owner = (new Object()).getClass();
      }

      ownerClass = owner;
   }
}
