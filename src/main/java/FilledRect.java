/*
 * A solid-colour rectangle placed by a Graphics anchor and painted at that position plus an
 * offset.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A Widget2 that paints itself as a filled rectangle.
 */
public final class FilledRect implements Widget2 {

    private final int color;
    private int width, height, x, y;

    public FilledRect(int color, int width, int height) {
        super();
        this.color = color;
        setSize(width, height);
    }

    public final void setSize(int width, int height) {
        this.width  = width;
        this.height = height;
    }

    /**
     * Reports only the width.
     */
    public final int getSize() {
        return width;
    }

    /**
     * Without LEFT, HCENTER or RIGHT moves x back by half or all of the width; the vertical flags
     * do the same for y, so no flags means top-left.
     */
    public final Widget2 place(int x, int y, int ax) {
        if ((ax & Graphics.LEFT) == 0) {
            if ((ax & Graphics.HCENTER) != 0) {
                x -= width / 2;
            } else if ((ax & Graphics.RIGHT) != 0) {
                x -= width;
            }
        }
        if ((ax & Graphics.TOP) == 0) {
            if ((ax & Graphics.VCENTER) != 0) {
                y -= height / 2;
            } else if ((ax & Graphics.BOTTOM) != 0) {
                y -= height;
            }
        }
        this.x = x;
        this.y = y;
        return this;
    }

    public final void paint(Graphics graphics, int offsetX, int offsetY) {
        graphics.setColor(color);
        graphics.fillRect(x + offsetX, y + offsetY, width, height);
    }

}
