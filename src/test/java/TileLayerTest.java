import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** TileLayer.load: the map marker and the three kinds of cell ids. */
public class TileLayerTest {

    /** Records the cells load sets, as "x,y=id" in order. */
    static final class Recorder extends TileLayer {
        final StringBuffer cells = new StringBuffer();

        Recorder() {
            super(4, 4, 32, 32);
        }

        protected void setCell(int cx, int cy, int id) {
            cells.append(cells.length() > 0 ? " " : "").append(cx).append(',').append(cy).append('=').append(id);
        }

        public void moveTo(int x, int y) {
            scrollX = x;
            scrollY = y;
        }

        public void paint(Graphics gfx, int offsetX, int offsetY) {
        }
    }

    private static String load(Recorder layer, int... bytes) throws IOException {
        final byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        layer.cells.setLength(0);
        layer.moveTo(5, 6);
        layer.load(new DataInputStream(new ByteArrayInputStream(data)));
        return layer.cells.toString();
    }

    @Test
    public void loadReadsByteShortAndTableIds() throws IOException {
        final Recorder layer = new Recorder();
        // Marker 0xB17E, a 2 x 1 map, type 0: unsigned byte ids.
        assertEquals("0,0=200 1,0=7", load(layer, 0xB1, 0x7E, 2, 1, 0, 200, 7));
        assertEquals(0, layer.scrollX + layer.scrollY);
        // Type 1: unsigned short ids.
        assertEquals("0,0=40000", load(layer, 0xB1, 0x7E, 1, 1, 1, 0x9C, 0x40));
        // Type 2: a table of two 16-bit ids (0xFFFE, 300), then an index byte per cell.
        assertEquals("0,0=300 0,1=65534 0,2=300",
                load(layer, 0xB1, 0x7E, 1, 3, 2, 2, 0xFF, 0xFE, 0x01, 0x2C, 1, 0, 1));
    }

    @Test
    public void aWrongMarkerFailsAndAnUnknownTypeSetsNothing() throws IOException {
        final Recorder layer = new Recorder();
        try {
            load(layer, 0xB1, 0x7F, 1, 1, 0, 9);
            fail();
        } catch (IOException expected) {
        }
        assertEquals("", layer.cells.toString());
        assertEquals(5, layer.scrollX);
        assertEquals("", load(layer, 0xB1, 0x7E, 1, 1, 3, 9));
        assertEquals(0, layer.scrollX);
    }
}
