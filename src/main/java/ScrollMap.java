/*
 * Draws a wrapping grid of 8×8 tiles through an off-screen image that is two tiles larger than the
 * view in each direction. moveTo shifts the image content by whole tiles and redraws only the
 * strips of tiles that come into view, and paint blits the visible window, offset by the fine
 * sub-tile scroll. A one-time pixel test checks whether copyArea handles overlapping regions; if
 * it fails, two images take turns, and each move copies the old one into the other with an offset.
 * Pooled images are held in static arrays shared by every instance. setCell only edits the grid,
 * so a changed cell shows on screen only after reset or a move redraws it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollMap extends TileLayer {
   /**
    * Tile ids indexed [row][column], stored masked to 15 bits; all start at tile 0.
    */
   protected final short[][] tiles;
   /**
    * One extra tile on each side of the view, so the partial tiles shown at the edges during fine
    * scrolling are already drawn.
    */
   public final int bufferCols;
   public final int bufferRows;
   private final int bufferWidth;
   private final int bufferHeight;
   /**
    * Image that paint reads and drawTileRegion writes; in double-buffered mode it alternates
    * between bufferA and bufferB.
    */
   private Image activeBuffer;
   private Graphics activeGraphics;
   private final boolean doubleBuffered;
   private final Image bufferA;
   private final Graphics graphicsA;
   private final Image bufferB;
   private final Graphics graphicsB;
   /**
    * True while bufferA is the active image, matching the constructor's initial choice.
    */
   private boolean flipped;
   protected int prevScrollX;
   protected int prevScrollY;
   /**
    * Map pixel coordinate that lies at the buffer's top-left corner; drawTileRegion subtracts it
    * to place tiles.
    */
   protected int pixelX;
   protected int pixelY;
   private final Image tileset;
   /**
    * Source pixel of each tile in the tileset, numbered row-major across the sheet.
    */
   private final short[] tileSrcX;
   private final short[] tileSrcY;
   /**
    * The copyArea test runs at most once per process, and its result is reused by every later map.
    */
   private static boolean untested = true;
   private static boolean doubleBufferingNeeded = false;
   /**
    * Pool A backs the single or first buffer and pool B the second, so one map's two buffers never
    * come from the same pool.
    */
   private static final Image[] bufferPoolA = new Image[4];
   private static final Image[] bufferPoolB = new Image[4];
   private static int poolCountA = 0;
   private static int poolCountB = 0;
   public static int guard14 = 51507;
   public static int guard15 = 12254;
   public static int guard16 = 6922;
   public static int guard17 = 40683;

   /**
    * Chooses the buffering mode from the cached copyArea test; unpooled=true always allocates
    * fresh images.
    */
   public ScrollMap(int columns, int rows, int width, int height, Image tileset, boolean unpooled) {
      this(columns, rows, width, height, tileset, unpooled, needsDoubleBuffering());
   }

   private ScrollMap(int columns, int rows, int width, int height, Image tileset, boolean unpooled, boolean doubleBuffered) {
      super(columns, rows, width, height);
      this.flipped = true;
      this.prevScrollX = 0;
      this.prevScrollY = 0;
      this.pixelX = 0;
      this.pixelY = 0;
      this.tiles = new short[rows][columns];
      this.bufferCols = this.viewCols + 2;
      this.bufferRows = this.viewRows + 2;
      this.bufferWidth = this.bufferCols * 8;
      this.bufferHeight = this.bufferRows * 8;
      this.doubleBuffered = doubleBuffered;
      if(doubleBuffered) {
         this.bufferA = acquireBuffer(this.bufferWidth, this.bufferHeight, unpooled, true);
         this.graphicsA = this.bufferA.getGraphics();
         this.bufferB = acquireBuffer(this.bufferWidth, this.bufferHeight, unpooled, false);
         this.graphicsB = this.bufferB.getGraphics();
         this.activeBuffer = this.bufferA;
         this.activeGraphics = this.graphicsA;
      } else {
         this.bufferA = null;
         this.graphicsA = null;
         this.bufferB = null;
         this.graphicsB = null;
         this.activeBuffer = acquireBuffer(this.bufferWidth, this.bufferHeight, unpooled, true);
         this.activeGraphics = this.activeBuffer.getGraphics();
      }

      this.tileset = tileset;
      // Example: a 64×32 tileset gives 8 tiles per row and 32 tiles, and tile 10 maps to source
      // (16, 8).
      int tilesPerRow = tileset.getWidth() / 8;
      int tileCount = tilesPerRow * (tileset.getHeight() / 8);
      this.tileSrcX = new short[tileCount];
      this.tileSrcY = new short[tileCount];

      for(int tile = 0; tile < tileCount; ++tile) {
         this.tileSrcX[tile] = (short)(tile % tilesPerRow * 8);
         this.tileSrcY[tile] = (short)(tile / tilesPerRow * 8);
      }

   }

   /**
    * Only the 15-bit id is stored; the buffer is not redrawn here.
    */
   protected final void setCell(int column, int row, int id) {
      if(guard14 != _B_B._BB[14]) {
         ;
      } else {
         this.tiles[row][column] = (short)(id & 0x7FFF);
      }
   }

   /**
    * Places the buffer's corner one tile before the map origin and redraws every buffer tile,
    * starting from cell (-1, -1).
    */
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

   private void drawTile(Graphics g, int tile, int x, int y) {
      if(guard16 != _B_B._BB[16]) {
         ;
      } else {
         g.drawRegion(this.tileset, this.tileSrcX[tile], this.tileSrcY[tile], 8, 8, 0, x, y, Graphics.TOP | Graphics.LEFT);
      }
   }

   /**
    * Turns cell coordinates into buffer pixels relative to pixelX/pixelY, skips tiles whose
    * top-left falls outside the buffer, and wraps cell indices through wrapColumn/wrapRow before
    * reading the grid. Example: firstCol 5 with pixelX 32 draws at x=8. A zero or negative count
    * draws nothing.
    */
   private void drawTileRegion(int firstCol, int firstRow, int colCount, int rowCount) {
      if(guard15 != _B_B._BB[15]) {
         ;
      } else if(colCount >= 1 && rowCount >= 1) {
         int startX = firstCol * 8 - this.pixelX;
         int y = firstRow * 8 - this.pixelY;

         // row advances in the body and y in the header, so the two stay in step.
         for(int row = firstRow; row < firstRow + rowCount; y += 8) {
            if(y >= 0 && y < this.bufferHeight) {
               int x = startX;

               for(int col = firstCol; col < firstCol + colCount; x += 8) {
                  if(x >= 0 && x < this.bufferWidth) {
                     Graphics g = this.activeGraphics;
                     int wrappedCol = this.wrapColumn(col);
                     int wrappedRow = this.wrapRow(row);
                     this.drawTile(g, this.tiles[wrappedRow][wrappedCol] & 0x7FFF, x, y);
                  }

                  ++col;
               }
            }

            ++row;
         }

      }
   }

   public final void moveTo(int x, int y) {
      if(guard14 != _B_B._BB[14]) {
         ;
      } else {
         this.scrollX = x;
         this.scrollY = y;
         // From here on, x and y refer to the buffer's top-left corner, one tile before the view.
         x -= 8;
         y -= 8;
         int delta;
         if((delta = this.prevScrollX - x) != 0) {
            // Java's % keeps the sign of the dividend, so the fine offset can be negative.
            this.fineX = (this.fineX + delta) % 8;
         }

         if((delta = this.prevScrollY - y) != 0) {
            this.fineY = (this.fineY + delta) % 8;
         }

         // Whole tiles the buffer must shift, truncated toward zero. Example: pixelX 0 and x 20
         // give (0-20)/8 = -2, so the content moves 16 px left.
         int colDelta = (this.pixelX - x) / 8;
         int rowDelta = (this.pixelY - y) / 8;
         if(colDelta != 0 || rowDelta != 0) {
            this.pixelX = x + this.fineX;
            this.pixelY = y + this.fineY;
            // Copying into the other image avoids an overlapping copyArea, which the startup test
            // may have found unreliable.
            if(this.doubleBuffered) {
               if(this.flipped) {
                  this.graphicsB.drawImage(this.bufferA, colDelta * 8, rowDelta * 8, Graphics.TOP | Graphics.LEFT);
                  this.activeBuffer = this.bufferB;
                  this.activeGraphics = this.graphicsB;
               } else {
                  this.graphicsA.drawImage(this.bufferB, colDelta * 8, rowDelta * 8, Graphics.TOP | Graphics.LEFT);
                  this.activeBuffer = this.bufferA;
                  this.activeGraphics = this.graphicsA;
               }

               this.flipped = !this.flipped;
            } else {
               this.activeGraphics.copyArea(0, 0, this.bufferWidth, this.bufferHeight, colDelta * 8, rowDelta * 8, Graphics.TOP | Graphics.LEFT);
            }

            // Moving right (negative colDelta) exposes columns at the right edge. Moving left
            // exposes them at startCol, which is then advanced so the row strip skips the columns
            // already drawn.
            int startCol = this.pixelX / 8;
            int startRow = this.pixelY / 8;
            if(colDelta != 0) {
               if(colDelta < 0) {
                  colDelta = -colDelta;
                  this.drawTileRegion(startCol + this.bufferCols - colDelta, startRow, colDelta, this.bufferRows);
               } else {
                  this.drawTileRegion(startCol, startRow, colDelta, this.bufferRows);
                  startCol += colDelta;
               }
            }

            // colDelta is non-negative here, so the row strip covers only the columns the column
            // pass left undrawn. Example: 22 buffer columns with colDelta 2 leaves 20.
            if(rowDelta != 0) {
               if(rowDelta < 0) {
                  this.drawTileRegion(startCol, startRow + this.bufferRows + rowDelta, this.bufferCols - colDelta, -rowDelta);
               } else {
                  this.drawTileRegion(startCol, startRow, this.bufferCols - colDelta, rowDelta);
               }
            }
         }

         // Stored in the shifted coordinates that the next call compares against.
         this.prevScrollX = x;
         this.prevScrollY = y;
      }
   }

   public final void paint(Graphics g, int x, int y) {
      if(guard17 != _B_B._BB[17]) {
         ;
      } else {
         // The source starts one margin tile in, adjusted by the fine offset. Example: fineX 3
         // reads from x=5.
         g.drawRegion(this.activeBuffer, 8 - this.fineX, 8 - this.fineY, this.width, this.height, 0, x + this.drawX, y + this.drawY, Graphics.TOP | Graphics.LEFT);
      }
   }

   // Draws a test pattern, shifts it with copyArea and reads it back; a mismatch selects double buffering.
   private static boolean needsDoubleBuffering() {
      if(guard14 != _B_B._BB[14]) {
         return false;
      } else {
         // Builds a 4×24 image with scanlength 5, so every fifth array entry is unused and skipped
         // when checking. There are three 8-row bands and the middle one is inverted. A correct
         // copyArea turns the bands (P, ~P, P) into (~P, P, ~P), and the loop below checks exactly
         // that.
         if(untested) {
            untested = false;
            int[] pixels = new int[120];

            for(int i = 0; i < 120; ++i) {
               int colour = (i & 4) != 0?0:0xFF0000;
               colour |= (i & 2) != 0?0:0x00FF00;
               colour |= (i & 1) != 0?0:0x0000FF;
               pixels[i] = 0xFF000000 | (i >= 40 && i < 80?colour:~colour);
            }

            Image image;
            Graphics g = (image = Image.createImage(4, 24)).getGraphics();
            g.drawRGB(pixels, 0, 5, 0, 0, 4, 24, false);
            g.copyArea(0, 0, 4, 16, 0, 8, Graphics.TOP | Graphics.LEFT);
            g.copyArea(0, 16, 4, 8, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.copyArea(0, 0, 4, 8, 0, 16, Graphics.TOP | Graphics.LEFT);
            image.getRGB(pixels, 0, 5, 0, 0, 4, 24);

            for(int i = 0; i < 120; ++i) {
               int colour = (i & 4) != 0?0:0xFF0000;
               colour |= (i & 2) != 0?0:0x00FF00;
               colour |= (i & 1) != 0?0:0x0000FF;
               if(i % 5 != 4 && pixels[i] != (0xFF000000 | (i >= 40 && i < 80?~colour:colour))) {
                  doubleBufferingNeeded = true;
                  break;
               }
            }
         }

         return doubleBufferingNeeded;
      }
   }

   /**
    * Searches the pool from the newest image and returns the first one at least width×height. The
    * image may be larger than requested, and it is shared with any other pooled map that receives
    * it.
    */
   private static Image acquireBuffer(int width, int height, boolean unpooled, boolean primary) {
      if(guard14 != _B_B._BB[14]) {
         return null;
      } else if(unpooled) {
         return Image.createImage(width, height);
      } else {
         Image[] pool = primary?bufferPoolA:bufferPoolB;

         for(int i = (primary?poolCountA:poolCountB) - 1; i >= 0; --i) {
            if(pool[i].getWidth() >= width && pool[i].getHeight() >= height) {
               return pool[i];
            }
         }

         int slot = primary?poolCountA++:poolCountB++;
         pool[slot] = Image.createImage(width, height);
         return pool[slot];
      }
   }
}
