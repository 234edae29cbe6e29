import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cutscene player AnimatedLayer: its frame sheet, its per-sequence bit streams, the camera sequence the
 * map follows, and variants (the shot's outcome). Checked through what paint draws.
 */
public class AnimatedLayerTest {

    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    private final TileLayerTest.Recorder map = new TileLayerTest.Recorder();
    private AnimatedLayer cutscene;

    @BeforeClass
    public static void writeStreams() throws Exception {
        Host.start();
        // Two sequences, one variant lasting 2 ticks. Each stream: 3 ticks, frame base 2, frame
        // bits 4, position bits 8; then a 4-bit code a tick (1 frame, 2 position, 4 and 8 make
        // them absolute instead of signed 4-bit steps). The sprite: frame 0 at 12, 30; frame + 1,
        // moved by -2, 3; nothing. Its variant: frame 1 at 5, 6; nothing.
        final byte[] sprite = Host.bits(3, 10, 2, 4, 4, 4, 8, 4,
                15, 4, 2, 4, 12, 8, 30, 8, 3, 4, 1, 4, -2, 4, 3, 4, 0, 4,
                15, 4, 3, 4, 5, 8, 6, 8, 0, 4);
        // The camera: frame -2 makes the view centre on its position.
        final byte[] camera = Host.bits(3, 10, 2, 4, 4, 4, 8, 4, 15, 4, 0, 4, 30, 8, 40, 8, 0, 4, 0, 4, 0, 4);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(2);
        out.writeByte(1);
        out.writeShort(2);
        // Each sequence's byte start and its variant's bit offset past the 22 header bits.
        out.writeShort(0);
        out.writeShort(44);
        out.writeShort(sprite.length);
        out.writeShort(32);
        out.writeShort(sprite.length + camera.length);
        out.write(sprite);
        out.write(camera);
        Host.resource("anim-test.dat", bytes.toByteArray());
    }

    @Before
    public void load() throws Exception {
        // Two 2 x 2 frames, red at 0, 0 and blue at 2, 2 of an indexed 4 x 4 sheet; flags 9 say
        // two tables of a byte per frame follow, which are skipped.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(2);
        out.writeInt(2 << 18 | 2 << 25);
        out.writeInt(2 | 2 << 9 | 2 << 18 | 2 << 25);
        out.writeByte(9);
        out.write(new byte[] {7, 7, 7, 7});
        out.writeByte(1);
        out.writeShort(4);
        out.writeShort(4);
        out.writeByte(2);
        out.write(new byte[] {0, 0, 0, -1, 0, 0, 0, 0, -1});
        out.write(new byte[] {1, 1, 0, 0, 1, 1, 0, 0, 0, 0, 2, 2, 0, 0, 2, 2});
        cutscene = new AnimatedLayer(40, 30, map, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        cutscene.load("/anim-test.dat");
    }

    /** The colour paint puts at x, y of the 40 x 30 view. */
    private int pixel(int x, int y) {
        final Image image = Image.createImage(40, 30);
        cutscene.paint(image.getGraphics(), 0, 0);
        final int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void sequencesStepFrameAndPositionUntilTheirTicksEnd() {
        // The view centres on the camera at 30, 40: the map moves to 10, 25, the sprite at 12, 30
        // shows at 2, 5.
        assertEquals(10, map.scrollX);
        assertEquals(25, map.scrollY);
        assertEquals(RED, pixel(2, 5));
        assertEquals(RED, pixel(3, 6));
        assertFalse(cutscene.update(false));
        assertEquals(BLUE, pixel(0, 8));
        assertEquals(BLUE, pixel(1, 9));
        assertTrue(cutscene.update(false));
        assertTrue(cutscene.update(false));
        assertEquals(BLUE, pixel(0, 8));
        // Looping starts the sequences again.
        assertFalse(cutscene.update(true));
        assertEquals(RED, pixel(2, 5));
    }

    @Test
    public void aVariantStartsAtItsOffsetAndLastsItsOwnTicks() {
        cutscene.setVariant(0);
        // No camera frame: the view stays at 0, 0.
        assertEquals(0, map.scrollX + map.scrollY);
        assertEquals(BLUE, pixel(5, 6));
        assertTrue(cutscene.update(false));
        cutscene.setVariant(-1);
        assertEquals(RED, pixel(2, 5));
    }

    @Test
    public void aFramePastTheLeftEdgeOfTheViewIsClippedOnAnImageSheet() throws Exception {
        // A sheet that is an image, not indexed: one 2 x 2 frame, a red column then a blue one.
        final BufferedImage png = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        png.setRGB(0, 0, 1, 2, new int[] {RED, RED}, 0, 1);
        png.setRGB(1, 0, 1, 2, new int[] {BLUE, BLUE}, 0, 1);
        final ByteArrayOutputStream image = new ByteArrayOutputStream();
        ImageIO.write(png, "png", image);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeInt(2 << 18 | 2 << 25);
        out.writeByte(0);
        out.writeByte(0);
        out.writeShort(image.size());
        out.write(image.toByteArray());
        cutscene = new AnimatedLayer(40, 30, map, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        final Image view = Image.createImage(40, 30);
        Host.call(cutscene, "drawFrame", view.getGraphics(), 0, -1, 0, 0, 0);
        final int[] rgb = new int[2];
        view.getRGB(rgb, 0, 2, 0, 0, 2, 1);
        assertEquals(BLUE, rgb[0]);
        assertEquals(0xFFFFFFFF, rgb[1]);
    }
}
