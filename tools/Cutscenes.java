import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The cutscene sprite sheet (f's constructor reads it from /fe.dat) and the twelve cutscenes /0.dat to
 * /11.dat (f.readFrames). Positions are pixels of the 176 x 208 intro map, a goal seen from behind the
 * penalty spot: the posts at GOAL_LEFT and GOAL_RIGHT, the crossbar at GOAL_TOP, the goal line (where the
 * keeper stands) at GOAL_LINE.
 */
class Cutscenes {

    static final int GOAL_LEFT = 40, GOAL_RIGHT = 136, GOAL_TOP = 64, GOAL_LINE = 120;
    static final int CENTRE = 88, SPOT_Y = 170, READY_Y = 186;

    // Frames of the sheet. The 14 player frames come in the home kit, then (AWAY on) in the away kit.
    static final int STAND = 0, RUN = 1, KICK = 3, CHEER = 4, FRONT_CHEER = 5, SIDE = 6, SIDE_LEFT = 10, AWAY = 14;
    static final int KEEPER = 28, READY = 29, DIVE_LEFT = 30, DIVE_RIGHT = 31, KEEPER_UP = 32, HOLD = 33;
    static final int BALL = 34, GOAL = 38, CUP = 40, STAR = 41;

    // Stream header values: frames are written as frame + 2 (so -1 and -2 fit), positions as 8 bits.
    static final int DELTA_BASE = 2, DELTA_BITS = 6, ALPHA_BITS = 8;

    /** Palette entries 1-22; 169-180 are the kit colour letters a-l, 192-255 the kit shades. */
    static final int[] COLOURS = {
        0x000000, 0x141414, 0xf0b080, 0xc88858, 0x583018, 0x301808, 0x202020, 0xffffff,
        0xc8c8c8, 0x808080, 0x383838, 0xa0a0a8, 0x707078, 0x282830, 0xd8f040, 0x98b020,
        0xfff080, 0xf0c020, 0xb08010, 0xe01818, 0x901010, 0xffe020, 0x6a4020
    };
    static final int[] KIT_COLOURS = {
        0xf01010, 0x1840e0, 0xf8f8f8, 0x202020, 0xffe000, 0x10a030,
        0xff8000, 0x60b0f0, 0x801830, 0x101860, 0x909090, 0xff80c0
    };

    /** Art characters and their palette entries: S shirt, V sleeves, P shorts, K socks, C collar, T trim. */
    static final String ART_CHARS = ".ofFhHbwgGdZzNQqLYyRrEWSsVvPpKkCTt";
    static final int[] ART_INDEX = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22,
        192, 194, 208, 210, 224, 226, 240, 242, 244, 228, 229
    };

    static final String[] BACK_STAND = {
        ".....hhhh.....",
        "....hhhhhh....",
        "....hhhhhh....",
        "....hhhhhh....",
        "....fhhhhf....",
        ".....HhhH.....",
        "...SSCCCCSS...",
        ".VVSSSSSSSSVV.",
        ".VVSSSTTSSSVV.",
        ".TTSSTSSTSSTT.",
        ".ffSSSTTSSSff.",
        ".ffSSTSSTSSff.",
        ".ffsSSTTSSsff.",
        ".FF.SSSSSS.FF.",
        "....PPPPPP....",
        "....PPPPPP....",
        "....PP..PP....",
        "....ff..ff....",
        "....KK..KK....",
        "....KK..KK....",
        "....kK..Kk....",
        "....bb..bb....",
    };
    static final String[] BACK_RUN = {
        ".....hhhh.....",
        "....hhhhhh....",
        "....hhhhhh....",
        "....hhhhhh....",
        "....fhhhhf....",
        ".....HhhH.....",
        "...SSCCCCSS...",
        ".VVSSSSSSSSVV.",
        ".VVSSSTTSSSVV.",
        ".TTSSTSSTSSTT.",
        ".ffSSSTTSSSff.",
        ".FFSSTSSTSSff.",
        "...sSSTTSSsff.",
        "....SSSSSS.FF.",
        "....PPPPPP....",
        "....PPPPPP....",
        "....PP..PP....",
        "....ff..ff....",
        "....KK..KK....",
        "....KK..bb....",
        "....Kk........",
        "....bb........",
    };
    static final String[] BACK_KICK = {
        ".....hhhh.....",
        "....hhhhhh....",
        "....hhhhhh....",
        "....hhhhhh....",
        "....fhhhhf....",
        ".....HhhH.....",
        "...SSCCCCSS...",
        "TVVSSSSSSSSVVT",
        "fVVSSSTTSSSVVf",
        "F..SSTSSTSS..F",
        "...SSSTTSSS...",
        "...SSTSSTSS...",
        "...sSSTTSSs...",
        "....SSSSSS....",
        "....PPPPPP....",
        "....PPPPPP....",
        "....PP..PP....",
        "....ff..fK....",
        "....KK..Kb....",
        "....KK........",
        "....Kk........",
        "....bb........",
    };
    static final String[] BACK_CHEER = {
        "FF..........FF",
        "ff...hhhh...ff",
        ".ff.hhhhhh.ff.",
        ".TT.hhhhhh.TT.",
        ".VV.hhhhhh.VV.",
        "..VVfhhhhfVV..",
        "..VVSHhhHSVV..",
        "...SSCCCCSS...",
        "...SSSSSSSS...",
        "...SSSTTSSS...",
        "...SSTSSTSS...",
        "...SSSTTSSS...",
        "...SSTSSTSS...",
        "...sSSTTSSs...",
        "....PPPPPP....",
        "....PPPPPP....",
        "....PP..PP....",
        "....ff..ff....",
        "....KK..KK....",
        "....KK..KK....",
        "....kK..Kk....",
        "....bb..bb....",
    };
    static final String[] FRONT_CHEER_ART = {
        "FF..........FF",
        "ff...hhhh...ff",
        ".ff.hhhhhh.ff.",
        ".TT.hffffh.TT.",
        ".VV.fdffdf.VV.",
        "..VVffffffVV..",
        "..VVSfrrfSVV..",
        "...SSCFFCSS...",
        "...SSSCCSSS...",
        "...SSSSSSTS...",
        "...SSSSSSSS...",
        "...SSSSSSSS...",
        "...SSSSSSSS...",
        "...sSSSSSSs...",
        "....PPPPPP....",
        "....PPPPPP....",
        "....PP..PP....",
        "....ff..ff....",
        "....KK..KK....",
        "....KK..KK....",
        "....kK..Kk....",
        "....bb..bb....",
    };
    static final String[] SIDE_STAND = {
        ".....hhhh.....",
        "....hhhhhh....",
        "....hhhhfff...",
        "....hhhffdf...",
        "....hhffffF...",
        ".....hffff....",
        "......ff......",
        ".....SCCS.....",
        "....SSSSSS....",
        "....SVVVSS....",
        "....SVVVSS....",
        "....STTTSS....",
        "....SSffSs....",
        "....sSffSs....",
        "....sSFFSs....",
        ".....PPPP.....",
        ".....PPPP.....",
        "......ff......",
        "......KK......",
        "......KK......",
        "......Kk......",
        "......bbbb....",
    };
    static final String[] SIDE_RUN_1 = {
        ".....hhhh.....",
        "....hhhhhh....",
        "....hhhhfff...",
        "....hhhffdf...",
        "....hhffffF...",
        ".....hffff....",
        "......ff......",
        ".....SCCS.....",
        "....SSSSSS....",
        "...VVVSSSS....",
        "..VVVSSSSS....",
        ".TTSSSSSSS....",
        ".ff.SSSSSs....",
        "Ff..sSSSSs....",
        ".....SSSS.....",
        ".....PPPPP....",
        "....PPP.PPP...",
        "...ff....ff...",
        "..KK......KK..",
        ".KK.......KK..",
        "bb........KK..",
        "b.........bbb.",
    };
    static final String[] SIDE_RUN_2 = {
        ".....hhhh.....",
        "....hhhhhh....",
        "....hhhhfff...",
        "....hhhffdf...",
        "....hhffffF...",
        ".....hffff....",
        "......ff......",
        ".....SCCS.....",
        "....SSSSSS....",
        "....SSSVVV....",
        "....SSSSVVV...",
        "....SSSSSTT...",
        "....SSSSSsff..",
        "....sSSSSs.fF.",
        ".....SSSS.....",
        ".....PPPP.....",
        ".....PPPP.....",
        ".....ff.ff....",
        "....KK..KK....",
        "...KK...KK....",
        "..bb....KK....",
        "........bbbb..",
    };
    static final String[] SIDE_KICK = {
        ".....hhhh.....",
        "....hhhhhh....",
        "....hhhhfff...",
        "....hhhffdf...",
        "....hhffffF...",
        ".....hffff....",
        "......ff......",
        ".....SCCS.....",
        "..VVSSSSSS....",
        ".TVVSSSSSS....",
        "ff..SSSSSSVV..",
        "F...SSSSSSVVT.",
        ".....SSSSs..ff",
        ".....sSSSs...F",
        ".....SSSS.....",
        ".....PPPPPP...",
        ".....PPPPPff..",
        "......ff..KKK.",
        "......KK...Kbb",
        "......KK....bb",
        "......Kk......",
        "......bbbb....",
    };
    static final String[] KEEPER_STAND = {
        ".....hhhh.....",
        "....hhhhhh....",
        "....hffffh....",
        "....fdffdf....",
        "....ffffff....",
        ".....fFFf.....",
        "...ZZZZZZZZ...",
        "..ZZZZZZZZZZ..",
        ".ZZ.ZZZZZZ.ZZ.",
        ".ZZ.ZZZZZZ.ZZ.",
        ".ZZ.ZZZZZZ.ZZ.",
        ".zz.ZZZZZZ.zz.",
        ".QQ.ZZZZZZ.QQ.",
        ".QQ.zzzzzz.QQ.",
        "....NNNNNN....",
        "....NNNNNN....",
        "....NN..NN....",
        "....ff..ff....",
        "....ZZ..ZZ....",
        "....ZZ..ZZ....",
        "....zz..zz....",
        "...bbb..bbb...",
    };
    static final String[] KEEPER_READY = {
        "..............",
        "..............",
        "..............",
        ".....hhhh.....",
        "....hhhhhh....",
        "....hffffh....",
        "....fdffdf....",
        ".....ffff.....",
        "QQ.ZZZZZZZZ.QQ",
        "QQZZZZZZZZZZQQ",
        "...ZZZZZZZZ...",
        "....ZZZZZZ....",
        "....ZZZZZZ....",
        "....zzzzzz....",
        "...NNNNNNNN...",
        "...NNN..NNN...",
        "..ff......ff..",
        "..ZZ......ZZ..",
        "..ZZ......ZZ..",
        "..ZZ......ZZ..",
        "..zz......zz..",
        ".bbb......bbb.",
    };
    static final String[] KEEPER_UP_ART = {
        ".QQ........QQ.",
        ".QQ........QQ.",
        ".ZZ........ZZ.",
        ".ZZ..hhhh..ZZ.",
        ".ZZ.hhhhhh.ZZ.",
        "..ZZhffffhZZ..",
        "..ZZfdffdfZZ..",
        "...ZffffffZ...",
        "...ZZZffZZZ...",
        "...ZZZZZZZZ...",
        "....ZZZZZZ....",
        "....ZZZZZZ....",
        "....ZZZZZZ....",
        "....ZZZZZZ....",
        "....zzzzzz....",
        "....NNNNNN....",
        "....NNNNNN....",
        "....NN..NN....",
        "....ff..ff....",
        "....ZZ..ZZ....",
        "....ZZ..ZZ....",
        "....ZZ..ZZ....",
        "....zz..zz....",
        "...bbb..bbb...",
    };
    static final String[] KEEPER_HOLD = {
        ".....hhhh.....",
        "....hhhhhh....",
        "....hffffh....",
        "....fdffdf....",
        "....ffffff....",
        ".....fFFf.....",
        "...ZZZZZZZZ...",
        "..ZZZZZZZZZZ..",
        ".ZZZZZZZZZZZZ.",
        ".ZZ.owwwwo.ZZ.",
        ".ZZQwwddwwQZZ.",
        "..QQwdddwwQQ..",
        "...QwwddwwQ...",
        "....owwwwo....",
        "....NNNNNN....",
        "....NNNNNN....",
        "....NN..NN....",
        "....ff..ff....",
        "....ZZ..ZZ....",
        "....ZZ..ZZ....",
        "....zz..zz....",
        "...bbb..bbb...",
    };
    static final String[][] BALLS = {
        {"..oooo..", ".owgwwo.", "owwddwwo", "owddddgo", "ogddddwo", "owwddwwo", ".owwgwo.", "..oooo.."},
        {"..oooo..", ".odwwdo.", "owwwwwwo", "owwddwwo", "owwddwwo", "owwwwwwo", ".odwwdo.", "..oooo.."},
        {".oooo.", "owdwwo", "odddwo", "owdwgo", "owwwdo", ".oooo."},
        {".oooo.", "owwdwo", "owdddo", "ogwdwo", "odwwwo", ".oooo."}
    };
    static final String[][] STARS = {
        {"...E...", "...E...", "..EwE..", "EEwwwEE", "..EwE..", "...E...", "...E..."},
        {".......", ".E...E.", "..EwE..", "..www..", "..EwE..", ".E...E.", "......."}
    };
    /** The left half of the cup; the right half is its mirror, one shade darker. */
    static final String[] CUP_HALF = {
        "....LLLLLLLL",
        "...LLYYYYYYY",
        "LLLLLYYYYYYY",
        "L...LYYYYYYY",
        "L...LYYYYYYY",
        "L...LYYYYYYY",
        ".L...LYYYYYY",
        "..L..LYYYYYY",
        "...LLLYYYYYY",
        "......LYYYYY",
        ".......LYYYY",
        "........LYYY",
        ".........LYY",
        "..........LY",
        "..........LY",
        "..........LY",
        ".........LYY",
        "........LYYY",
        "......yyyyyy",
        "......WWWWWW",
        "......WWWWWW",
        "......WWWWWW",
        ".....WWWWWWW",
        ".....yyyyyyy",
    };
    /** GOAL! in a 5 x 7 font, one string per row. */
    static final String[] GOAL_TEXT = {
        ".###. .###. .###. #.... #",
        "#...# #...# #...# #.... #",
        "#.... #...# #...# #.... #",
        "#.### #...# ##### #.... #",
        "#...# #...# #...# #.... #",
        "#...# #...# #...# #.... .",
        ".###. .###. #...# ##### #",
    };

    static final class Img {
        final int w, h;
        final byte[] p;

        Img(int w, int h) {
            this.w = w;
            this.h = h;
            p = new byte[w * h];
        }
    }

    static Img[] sprites;
    static int[] anchorX, anchorY;

    static Img art(String[] rows) {
        Img img = new Img(rows[0].length(), rows.length);
        for (int y = 0; y < img.h; y++) {
            if (rows[y].length() != img.w) {
                throw new IllegalArgumentException(rows[y]);
            }
            for (int x = 0; x < img.w; x++) {
                img.p[y * img.w + x] = (byte) ART_INDEX[ART_CHARS.indexOf(rows[y].charAt(x))];
            }
        }
        return img;
    }

    /** Adds a one pixel dark border around the shape. */
    static Img outline(Img a) {
        Img b = new Img(a.w + 2, a.h + 2);
        for (int y = 0; y < b.h; y++) {
            for (int x = 0; x < b.w; x++) {
                int p = pixel(a, x - 1, y - 1);
                if (p == 0 && (pixel(a, x - 2, y - 1) > 1 || pixel(a, x, y - 1) > 1 || pixel(a, x - 1, y - 2) > 1 || pixel(a, x - 1, y) > 1)) {
                    p = 1;
                }
                b.p[y * b.w + x] = (byte) p;
            }
        }
        return b;
    }

    static int pixel(Img a, int x, int y) {
        return x >= 0 && y >= 0 && x < a.w && y < a.h ? a.p[y * a.w + x] & 255 : 0;
    }

    static Img mirror(Img a) {
        Img b = new Img(a.w, a.h);
        for (int y = 0; y < a.h; y++) {
            for (int x = 0; x < a.w; x++) {
                b.p[y * a.w + x] = a.p[y * a.w + a.w - 1 - x];
            }
        }
        return b;
    }

    /** Turns the image a quarter: its top to the left (left true) or to the right. */
    static Img turn(Img a, boolean left) {
        Img b = new Img(a.h, a.w);
        for (int y = 0; y < a.h; y++) {
            for (int x = 0; x < a.w; x++) {
                if (left) {
                    b.p[(a.w - 1 - x) * b.w + y] = a.p[y * a.w + x];
                } else {
                    b.p[x * b.w + a.h - 1 - y] = a.p[y * a.w + x];
                }
            }
        }
        return b;
    }

    /** The same image with the home kit entries moved to the away kit's (8 entries on). */
    static Img away(Img a) {
        Img b = new Img(a.w, a.h);
        for (int i = 0; i < a.p.length; i++) {
            b.p[i] = (byte) ((a.p[i] & 255) >= 192 ? a.p[i] + 8 : a.p[i]);
        }
        return b;
    }

    static Img cup() {
        String[] rows = new String[CUP_HALF.length];
        for (int y = 0; y < rows.length; y++) {
            StringBuffer right = new StringBuffer(CUP_HALF[y]).reverse();
            rows[y] = CUP_HALF[y] + right.toString().replace('Y', 'y').replace('L', 'Y');
        }
        Img small = art(rows);
        Img big = new Img(small.w * 2, small.h * 2);
        for (int i = 0; i < big.p.length; i++) {
            big.p[i] = small.p[i / big.w / 2 * small.w + i % big.w / 2];
        }
        return outline(big);
    }

    /** GOAL! on a red board, or red on yellow (flash). */
    static Img banner(boolean flash) {
        Img b = new Img(60, 20);
        for (int y = 0; y < b.h; y++) {
            for (int x = 0; x < b.w; x++) {
                boolean edge = x == 0 || y == 0 || x == b.w - 1 || y == b.h - 1;
                boolean rim = x == 1 || y == 1 || x == b.w - 2 || y == b.h - 2;
                b.p[y * b.w + x] = (byte) (edge ? 1 : rim ? 20 : flash ? 21 : 19);
            }
        }
        for (int shadow = 1; shadow >= 0; shadow--) {
            for (int y = 0; y < 14; y++) {
                for (int x = 0; x < GOAL_TEXT[0].length() * 2; x++) {
                    if (GOAL_TEXT[y >> 1].charAt(x >> 1) == '#') {
                        b.p[(y + 3 + shadow) * b.w + x + 6 + shadow] = (byte) (shadow == 1 ? 20 : flash ? 19 : 21);
                    }
                }
            }
        }
        return b;
    }

    static void buildSprites() {
        if (sprites != null) {
            return;
        }
        Vector<Img> images = new Vector<Img>();
        Img[] player = new Img[14];
        player[STAND] = outline(art(BACK_STAND));
        player[RUN] = outline(art(BACK_RUN));
        player[RUN + 1] = mirror(player[RUN]);
        player[KICK] = outline(art(BACK_KICK));
        player[CHEER] = outline(art(BACK_CHEER));
        player[FRONT_CHEER] = outline(art(FRONT_CHEER_ART));
        player[SIDE] = outline(art(SIDE_STAND));
        player[SIDE + 1] = outline(art(SIDE_RUN_1));
        player[SIDE + 2] = outline(art(SIDE_RUN_2));
        player[SIDE + 3] = outline(art(SIDE_KICK));
        for (int i = 0; i < 4; i++) {
            player[SIDE_LEFT + i] = mirror(player[SIDE + i]);
        }
        for (int i = 0; i < 14; i++) {
            images.addElement(player[i]);
        }
        for (int i = 0; i < 14; i++) {
            images.addElement(away(player[i]));
        }
        images.addElement(outline(art(KEEPER_STAND)));
        images.addElement(outline(art(KEEPER_READY)));
        images.addElement(outline(turn(art(KEEPER_UP_ART), true)));
        images.addElement(outline(turn(art(KEEPER_UP_ART), false)));
        images.addElement(outline(art(KEEPER_UP_ART)));
        images.addElement(outline(art(KEEPER_HOLD)));
        for (int i = 0; i < BALLS.length; i++) {
            images.addElement(art(BALLS[i]));
        }
        images.addElement(banner(false));
        images.addElement(banner(true));
        images.addElement(cup());
        images.addElement(art(STARS[0]));
        images.addElement(art(STARS[1]));
        sprites = new Img[images.size()];
        images.copyInto(sprites);
        anchorX = new int[sprites.length];
        anchorY = new int[sprites.length];
        for (int i = 0; i < sprites.length; i++) {
            anchorX[i] = sprites[i].w / 2;
            // Players and keepers stand on their feet; the rest is placed by its centre.
            anchorY[i] = i < DIVE_LEFT || i == KEEPER_UP || i == HOLD ? sprites[i].h : sprites[i].h / 2;
        }
    }

    /** The sheet as f's constructor reads it: frames, flags, an indexed image with its palette. */
    static byte[] spriteSheet() throws IOException {
        buildSprites();
        int width = 128;
        int[] fx = new int[sprites.length];
        int[] fy = new int[sprites.length];
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < sprites.length; i++) {
            if (x + sprites[i].w > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            fx[i] = x;
            fy[i] = y;
            x += sprites[i].w;
            rowHeight = Math.max(rowHeight, sprites[i].h);
        }
        int height = y + rowHeight;
        byte[] pixels = new byte[width * height];
        for (int i = 0; i < sprites.length; i++) {
            for (int j = 0; j < sprites[i].h; j++) {
                System.arraycopy(sprites[i].p, j * sprites[i].w, pixels, (fy[i] + j) * width + fx[i], sprites[i].w);
            }
        }
        int[] palette = new int[256];
        System.arraycopy(COLOURS, 0, palette, 0, COLOURS.length);
        System.arraycopy(KIT_COLOURS, 0, palette, 169, KIT_COLOURS.length);
        defaultKit(palette, 192, "aacacc");
        defaultKit(palette, 200, "bbcbcc");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(sprites.length);
        for (int i = 0; i < sprites.length; i++) {
            out.writeInt(fx[i] | fy[i] << 9 | sprites[i].w << 18 | sprites[i].h << 25);
        }
        out.writeByte(0);
        out.writeByte(1);
        out.writeShort(width);
        out.writeShort(height);
        out.writeByte(255);
        for (int i = 0; i < 256; i++) {
            out.writeByte(palette[i] >> 16);
            out.writeByte(palette[i] >> 8);
            out.writeByte(palette[i]);
        }
        out.write(pixels);
        return bytes.toByteArray();
    }

    /** The kit shades GameCanvas.applyKitColours writes, for kit letters of the parts 0-5. */
    static void defaultKit(int[] palette, int start, String letters) {
        int[] starts = {0, 16, 32, 48, 52, 36};
        int[] counts = {5, 5, 4, 4, 1, 2};
        for (int part = 0; part < 6; part++) {
            int colour = KIT_COLOURS[letters.charAt(part) - 'a'];
            int count = counts[part];
            int red = colour >> 16 & 255, green = colour >> 8 & 255, blue = colour & 255;
            int redStep = (red << 16) / (count * 3) * 2 + 32768 >> 16;
            int greenStep = (green << 16) / (count * 3) * 2 + 32768 >> 16;
            int blueStep = (blue << 16) / (count * 3) * 2 + 32768 >> 16;
            for (int i = 0; i < count; i++) {
                palette[start + starts[part] + i] = red << 16 | green << 8 | blue;
                red = Math.max(red - redStep, 0);
                green = Math.max(green - greenStep, 0);
                blue = Math.max(blue - blueStep, 0);
            }
        }
    }

    /** A cutscene, or one variant of it: tracks hold frame, x, y (the frame's anchor) per tick. */
    static final class Scene {
        final int ticks;
        final Vector<int[]> tracks = new Vector<int[]>();

        Scene(int ticks) {
            this.ticks = ticks;
        }

        int[] track() {
            int[] t = new int[ticks * 3];
            for (int i = 0; i < ticks; i++) {
                t[i * 3] = -1;
            }
            tracks.addElement(t);
            return t;
        }
    }

    /** Shows frames a and b in turn (period ticks each) on ticks from..to-1, moving from x0,y0 to x1,y1. */
    static void show(int[] t, int from, int to, int a, int b, int period, int x0, int y0, int x1, int y1) {
        int n = to - from - 1;
        for (int i = from; i < to; i++) {
            int k = i - from;
            t[i * 3] = (k / period & 1) == 0 ? a : b;
            t[i * 3 + 1] = n > 0 ? x0 + (x1 - x0) * k / n : x1;
            t[i * 3 + 2] = n > 0 ? y0 + (y1 - y0) * k / n : y1;
        }
    }

    static void hold(int[] t, int from, int to, int frame, int x, int y) {
        show(t, from, to, frame, frame, 1, x, y, x, y);
    }

    /** The ball flies from x0,y0 to x1,y1 on ticks from..to-1 over an arc; it is smaller further away. */
    static void ball(int[] t, int from, int to, int x0, int y0, int x1, int y1, int arc) {
        int n = to - from - 1;
        for (int i = from; i < to; i++) {
            int k = i - from;
            int y = y0 + (y1 - y0) * k / n;
            t[i * 3] = (y > 150 ? BALL : BALL + 2) + (k & 1);
            t[i * 3 + 1] = x0 + (x1 - x0) * k / n;
            t[i * 3 + 2] = y - arc * 4 * k * (n - k) / (n * n);
        }
    }

    // The tracks of a penalty, in drawing order.
    static int[] keeper, mate, shooter, ball, banner;

    static void penaltyTracks(Scene s) {
        keeper = s.track();
        mate = s.track();
        shooter = s.track();
        ball = s.track();
        banner = s.track();
    }

    /**
     * The run-up on ticks from..to-1: the shooter runs from x,y to beside the ball, waiting pause ticks
     * halfway, while the keeper gets ready; it ends with both waiting for the shot.
     */
    static void runUp(int from, int to, int kit, int x, int y, int pause) {
        hold(ball, from, to, BALL, CENTRE, SPOT_Y);
        hold(keeper, from, from + 6, KEEPER, CENTRE, GOAL_LINE);
        for (int i = from + 6; i < to; i += 4) {
            hold(keeper, i, Math.min(i + 4, to), READY, CENTRE + ((i - from) / 4 % 3 - 1) * 3, GOAL_LINE);
        }
        hold(keeper, to - 2, to, READY, CENTRE, GOAL_LINE);
        int half = (to - from - 3 - pause) / 2;
        int midX = (x + CENTRE - 14) / 2, midY = (y + READY_Y) / 2;
        show(shooter, from, from + half, RUN + kit, RUN + 1 + kit, 2, x, y, midX, midY);
        hold(shooter, from + half, from + half + pause, STAND + kit, midX, midY);
        show(shooter, from + half + pause, to - 3, RUN + kit, RUN + 1 + kit, 2, midX, midY, CENTRE - 14, READY_Y);
        hold(shooter, to - 3, to, STAND + kit, CENTRE - 14, READY_Y);
    }

    /**
     * The shot on ticks from..to-1: side 0 left, 1 centre, 2 right; high aims under the bar; dive is the
     * side the keeper dives to when the ball goes in the middle; parry knocks a saved ball away; wide
     * misses the goal.
     */
    static void shot(int from, int to, int kit, int side, boolean scored, boolean high, int dive, boolean parry, boolean wide) {
        int tx = side == 0 ? GOAL_LEFT + 14 : side == 2 ? GOAL_RIGHT - 14 : CENTRE;
        int ty = high ? GOAL_TOP + 12 : GOAL_LINE - 12;
        if (wide) {
            tx = side == 0 ? GOAL_LEFT - 18 : GOAL_RIGHT + 18;
            ty = GOAL_TOP + 2;
        }
        int hit = from + 11;
        int lying = GOAL_LINE - 8;
        // The shooter takes two steps and kicks; the ball flies to tx,ty.
        show(shooter, from, from + 2, RUN + kit, RUN + 1 + kit, 1, CENTRE - 14, READY_Y, CENTRE - 10, READY_Y - 4);
        hold(shooter, from + 2, from + 7, KICK + kit, CENTRE - 8, READY_Y - 6);
        hold(ball, from, from + 3, BALL, CENTRE, SPOT_Y);
        ball(ball, from + 3, hit + 1, CENTRE, SPOT_Y, tx, ty, high ? 14 : 6);
        hold(keeper, from, from + 4, READY, CENTRE, GOAL_LINE);
        // The keeper dives the wrong way, or (a save) to where his gloves meet the ball.
        int keeperSide = scored ? (side == 1 ? dive : 2 - side) : side;
        int kx = keeperSide == 0 ? tx + 12 : tx - 12;
        int ky = ty + 1;
        if (scored || wide) {
            kx = keeperSide == 0 ? CENTRE - 30 : CENTRE + 30;
            ky = GOAL_LINE - 20;
        }
        if (keeperSide == 1 && high) {
            // He jumps, catches the ball above his head and comes down holding it.
            hold(keeper, from + 4, hit - 3, READY, CENTRE, GOAL_LINE);
            show(keeper, hit - 3, hit + 1, KEEPER_UP, KEEPER_UP, 1, CENTRE, GOAL_LINE, CENTRE, ty + 26);
            show(keeper, hit + 1, hit + 4, KEEPER_UP, KEEPER_UP, 1, CENTRE, ty + 26, CENTRE, GOAL_LINE);
            show(ball, hit + 1, hit + 4, BALL + 2, BALL + 2, 1, tx, ty, CENTRE, GOAL_LINE - 26);
            hold(keeper, hit + 4, to, HOLD, CENTRE, GOAL_LINE);
        } else if (keeperSide == 1) {
            // He waits and catches the ball at his chest.
            hold(keeper, from + 4, hit, READY, CENTRE, GOAL_LINE);
            hold(keeper, hit, to, HOLD, CENTRE, GOAL_LINE);
            hold(ball, hit, to, -1, tx, ty);
        } else {
            int frame = keeperSide == 0 ? DIVE_LEFT : DIVE_RIGHT;
            show(keeper, from + 4, hit + 1, frame, frame, 1, CENTRE, GOAL_LINE - 14, kx, ky);
            show(keeper, hit + 1, hit + 5, frame, frame, 1, kx, ky, kx, lying);
            hold(keeper, hit + 5, to, frame, kx, lying);
            if (parry) {
                ball(ball, hit + 1, hit + 8, tx, ty, keeperSide == 0 ? 4 : 172, GOAL_TOP - 20, 10);
            } else if (!scored && !wide) {
                // Caught: down with him, then he gets up holding it.
                int glove = keeperSide == 0 ? -11 : 11;
                show(ball, hit + 1, hit + 5, BALL + 2, BALL + 2, 1, tx, ty, kx + glove, lying);
                hold(ball, hit + 5, hit + 12, BALL + 2, kx + glove, lying);
                hold(keeper, hit + 12, to, HOLD, kx, GOAL_LINE);
            }
        }
        if (wide) {
            ball(ball, hit + 1, hit + 6, tx, ty, side == 0 ? tx - 30 : tx + 30, ty - 30, 0);
        }
        if (scored) {
            // Into the net and down to its floor; GOAL! flashes and the shooter's side celebrates.
            show(ball, hit + 1, hit + 5, BALL + 2, BALL + 3, 1, tx, ty, tx, GOAL_LINE - 6);
            hold(ball, hit + 5, to, BALL + 2, tx, GOAL_LINE - 6);
            show(banner, hit + 1, to, GOAL, GOAL + 1, 3, CENTRE, 148, CENTRE, 148);
            hold(shooter, from + 7, from + 14, CHEER + kit, CENTRE - 8, READY_Y - 6);
            show(shooter, from + 14, to, FRONT_CHEER + kit, CHEER + kit, 2, CENTRE - 8, READY_Y - 6, CENTRE + 40, 206);
            show(mate, from + 16, to, SIDE_LEFT + 1 + kit, SIDE_LEFT + 2 + kit, 2, 190, 204, CENTRE + 62, 204);
        } else {
            hold(shooter, from + 7, to, STAND + kit, CENTRE - 8, READY_Y - 6);
        }
    }

    static Scene kickOff() {
        Scene s = new Scene(60);
        int[] home = s.track();
        int[] away = s.track();
        int[] b = s.track();
        show(home, 0, 14, SIDE + 1, SIDE + 2, 2, 18, 176, 72, 176);
        hold(home, 14, 30, SIDE, 72, 176);
        hold(home, 30, 34, SIDE + 3, 76, 176);
        show(home, 34, 60, SIDE + 1, SIDE + 2, 2, 78, 176, 150, 188);
        show(away, 0, 14, SIDE_LEFT + 1 + AWAY, SIDE_LEFT + 2 + AWAY, 2, 158, 176, 104, 176);
        hold(away, 14, 38, SIDE_LEFT + AWAY, 104, 176);
        show(away, 38, 60, SIDE + 1 + AWAY, SIDE + 2 + AWAY, 2, 106, 178, 170, 192);
        hold(b, 0, 33, BALL, CENTRE, 172);
        ball(b, 33, 60, CENTRE, 172, 196, 200, 10);
        return s;
    }

    static Scene leagueWon() {
        Scene s = new Scene(30);
        int[] cup = s.track();
        show(cup, 0, 30, CUP, CUP, 1, CENTRE, 146, CENTRE, 146);
        for (int i = 0; i < 30; i++) {
            cup[i * 3 + 2] -= i / 5 % 2;
        }
        int[][] stars = {{66, 126, 0}, {114, 140, 10}, {82, 116, 20}};
        for (int j = 0; j < 3; j++) {
            int[] star = s.track();
            show(star, stars[j][2], stars[j][2] + 8, STAR, STAR + 1, 3, stars[j][0], stars[j][1], stars[j][0], stars[j][1]);
        }
        int[] jump = {0, 3, 5, 6, 5, 3, 0, 0, 0, 0};
        for (int j = 0; j < 2; j++) {
            int[] player = s.track();
            for (int i = 0; i < 30; i++) {
                player[i * 3] = FRONT_CHEER;
                player[i * 3 + 1] = j == 0 ? 36 : 140;
                player[i * 3 + 2] = 200 - jump[(i + j * 5) % 10];
            }
        }
        return s;
    }

    /** A shot of the other side (away kit) that goes in or not, played through in one go. */
    static Scene theirShot(int x, int y, int side, boolean scored, boolean high, int dive, boolean wide) {
        Scene s = new Scene(62);
        penaltyTracks(s);
        runUp(0, 22, AWAY, x, y, 0);
        shot(22, 62, AWAY, side, scored, high, dive, false, wide);
        return s;
    }

    /** Your shot: variant 0 the run-up, then left/centre/right x scored/saved. */
    static Scene[] yourShot(int x, int y, int pause, int runTicks, boolean high, int dive, boolean parry) {
        Scene[] v = new Scene[7];
        v[0] = new Scene(runTicks);
        penaltyTracks(v[0]);
        runUp(0, runTicks, 0, x, y, pause);
        for (int i = 1; i < 7; i++) {
            v[i] = new Scene(40);
            penaltyTracks(v[i]);
            int side = (i - 1) / 2;
            shot(0, 40, 0, side, i % 2 == 1, side == 1 ? !high : high, dive, parry, false);
        }
        return v;
    }

    static final class Bits {
        final byte[] data = new byte[12288];
        int bit;

        void put(int value, int n) {
            for (int i = n - 1; i >= 0; i--, bit++) {
                if ((value >> i & 1) != 0) {
                    data[bit >> 3] |= 0x80 >> (bit & 7);
                }
            }
        }

        void align() {
            bit = bit + 7 & ~7;
        }
    }

    static boolean fits(int d) {
        return d >= -8 && d <= 7;
    }

    /**
     * Writes the ops that play one track over ticks, from the state f.initSequence leaves (frame -1 at
     * 0,0): one op a tick, a run of unchanged ticks as one repeat. A hidden sprite moves ahead to where
     * it shows next.
     */
    static void encode(Bits out, int[] t, int ticks) {
        int[] want = new int[ticks * 3];
        int nextX = Integer.MIN_VALUE, nextY = 0;
        for (int i = ticks - 1; i >= 0; i--) {
            int f = t[i * 3];
            if (f >= 0) {
                nextX = t[i * 3 + 1] - anchorX[f];
                nextY = t[i * 3 + 2] - anchorY[f];
            }
            want[i * 3] = f;
            want[i * 3 + 1] = nextX;
            want[i * 3 + 2] = nextY;
        }
        int frame = -1, x = 0, y = 0;
        for (int i = 0; i < ticks; ) {
            int f = want[i * 3], wx = want[i * 3 + 1], wy = want[i * 3 + 2];
            if (wx == Integer.MIN_VALUE) {
                wx = x;
                wy = y;
            }
            if (f == frame && wx == x && wy == y) {
                int n = 1;
                while (i + n < ticks && n < 1024 && want[(i + n) * 3] == frame
                        && (want[(i + n) * 3 + 1] == Integer.MIN_VALUE || want[(i + n) * 3 + 1] == x && want[(i + n) * 3 + 2] == y)) {
                    n++;
                }
                if (n == 1) {
                    out.put(0, 4);
                } else if (n <= 16) {
                    out.put(4, 4);
                    out.put(n - 1, 4);
                } else if (n <= 64) {
                    out.put(8, 4);
                    out.put(n - 1, 6);
                } else {
                    out.put(12, 4);
                    out.put(n - 1, 10);
                }
                i += n;
                continue;
            }
            int limit = 1 << ALPHA_BITS;
            if ((wx != x || wy != y) && !(fits(wx - x) && fits(wy - y)) && (wx < 0 || wy < 0 || wx >= limit || wy >= limit)) {
                if (f >= 0) {
                    throw new IllegalStateException("frame " + f + " cannot reach " + wx + "," + wy);
                }
                // Hidden: step towards the place, within what one op can reach.
                int sx = Math.min(Math.max(wx, 0), limit - 1), sy = Math.min(Math.max(wy, 0), limit - 1);
                if (sx == x && sy == y || fits(sx - x) && fits(sy - y)) {
                    sx = x + Math.min(Math.max(wx - x, -8), 7);
                    sy = y + Math.min(Math.max(wy - y, -8), 7);
                }
                wx = sx;
                wy = sy;
            }
            int op = 0;
            boolean absFrame = f != frame && !fits(f - frame);
            boolean absMove = (wx != x || wy != y) && !(fits(wx - x) && fits(wy - y));
            if (f != frame) {
                op |= absFrame ? 5 : 1;
            }
            if (wx != x || wy != y) {
                op |= absMove ? 10 : 2;
            }
            out.put(op, 4);
            if (f != frame) {
                out.put(absFrame ? f + DELTA_BASE : f - frame & 15, absFrame ? DELTA_BITS : 4);
            }
            if (wx != x || wy != y) {
                out.put(absMove ? wx : wx - x & 15, absMove ? ALPHA_BITS : 4);
                out.put(absMove ? wy : wy - y & 15, absMove ? ALPHA_BITS : 4);
            }
            frame = f;
            x = wx;
            y = wy;
            i++;
        }
    }

    /**
     * Writes one cutscene in f.readFrames' format. With variants, each sequence's stream holds every
     * variant's ops one after another, and the variant offsets count bits from the end of its header.
     */
    static void save(File dir, int number, Scene[] variants, boolean hasVariants) throws IOException {
        buildSprites();
        int count = variants[0].tracks.size();
        Bits bits = new Bits();
        int[] start = new int[count];
        int[][] offset = new int[count][variants.length];
        for (int s = 0; s < count; s++) {
            bits.align();
            start[s] = bits.bit >> 3;
            bits.put(variants[0].ticks, 10);
            bits.put(DELTA_BASE, 4);
            bits.put(DELTA_BITS, 4);
            bits.put(ALPHA_BITS, 4);
            int base = bits.bit;
            for (int v = 0; v < variants.length; v++) {
                offset[s][v] = bits.bit - base;
                encode(bits, variants[v].tracks.elementAt(s), variants[v].ticks);
            }
        }
        bits.align();
        int length = bits.bit >> 3;
        if (count > 32 || variants.length > 8 || length >= 12288 || sprites.length + DELTA_BASE > 1 << DELTA_BITS) {
            throw new IllegalStateException("cutscene " + number + " too large");
        }
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, number + ".dat")));
        out.writeByte(count);
        out.writeByte(hasVariants ? variants.length : 0);
        for (int v = 0; hasVariants && v < variants.length; v++) {
            out.writeShort(variants[v].ticks);
        }
        for (int s = 0; s < count; s++) {
            out.writeShort(start[s]);
            for (int v = 0; hasVariants && v < variants.length; v++) {
                out.writeShort(offset[s][v]);
            }
        }
        out.writeShort(length);
        out.write(bits.data, 0, length);
        out.close();
    }

    /** The variants of cutscene n: one, or for your shot (7-11) the run-up and the six outcomes. */
    static Scene[] cutscene(int n) {
        switch (n) {
            case 0:
                return new Scene[] {kickOff()};
            case 1:
                return new Scene[] {leagueWon()};
            case 2:
                return new Scene[] {theirShot(CENTRE - 14, 206, 0, true, false, 0, false)};
            case 3:
                return new Scene[] {theirShot(40, 200, 2, true, true, 0, false)};
            case 4:
                return new Scene[] {theirShot(130, 204, 1, true, true, 2, false)};
            case 5:
                return new Scene[] {theirShot(50, 204, 0, false, false, 0, false)};
            case 6:
                return new Scene[] {theirShot(CENTRE - 14, 206, 2, false, true, 0, true)};
            case 7:
                return yourShot(CENTRE - 14, 206, 0, 22, false, 0, false);
            case 8:
                return yourShot(20, 200, 0, 24, true, 2, true);
            case 9:
                return yourShot(140, 204, 0, 24, false, 0, false);
            case 10:
                return yourShot(30, 206, 5, 32, true, 2, true);
            default:
                return yourShot(60, 196, 8, 22, false, 0, false);
        }
    }

    static void write(File dir) throws Exception {
        for (int n = 0; n < 12; n++) {
            save(dir, n, cutscene(n), n >= 7);
        }
    }

    public static void main(String[] args) throws Exception {
        write(new File(args.length > 0 ? args[0] : "src/main/resources"));
    }
}
