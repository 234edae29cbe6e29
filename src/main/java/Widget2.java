/*
 * Defines a component that reports a size, is positioned by an anchor and alignment, and paints at
 * a given offset.
 */
import javax.microedition.lcdui.Graphics;

public interface Widget2 {
    int getSize();

    Widget2 place(int x, int y, int alignment);

    void paint(Graphics gc, int x, int y);
}
