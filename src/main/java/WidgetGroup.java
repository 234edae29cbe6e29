/*
 * Keeps child widgets in a fixed number of slots, each with an enabled flag, and paints them
 * shifted by the group's offset. add reuses a widget's existing slot or an emptied one, remove and
 * clear null out slots, and place sets the offset from an anchor point. Nested groups add their
 * offsets together during paint.
 */
import javax.microedition.lcdui.Graphics;

public final class WidgetGroup implements Widget2 {

    private static final int DEFAULT_CAPACITY = 16;

    protected int width;
    protected int height;

    private final Widget2[] children;
    /**
     * One past the highest slot in use. Slots below it may be null after a remove.
     */
    private int childCount;
    private final boolean[] enabled;

    protected int offsetX;
    protected int offsetY;

    public WidgetGroup() {
        this(0, 0, DEFAULT_CAPACITY);
    }

    public WidgetGroup(int w, int h, int capacity) {
        childCount = 0;
        offsetX = 0;
        offsetY = 0;
        children = new Widget2[capacity];
        enabled = new boolean[capacity];
        setSize(w, h);
    }

    /**
     * The returned slot is the widget's existing slot, or else the lowest null slot below
     * childCount, or else childCount. The slot is enabled in every case. Once every slot is
     * filled, a new widget throws ArrayIndexOutOfBoundsException.
     */
    public final int add(Widget2 widget) {
        int slot = 0;
        while (slot < childCount && children[slot] != widget) {
            ++slot;
        }
        if (slot == childCount) {
            // A new child takes the first slot that a remove emptied, if there is one.
            for (slot = 0; slot < childCount && children[slot] != null; ++slot) {
            }
        }
        enabled[slot] = true;
        if (childCount == slot) {
            ++childCount;
        }
        children[slot] = widget;
        return slot;
    }

    public final boolean contains(Widget2 widget, boolean deep) {
        for (int i = 0; i < childCount; i++) {
            if (children[i] == widget) {
                return true;
            }
        }
        if (deep) {
            for (int i = 0; i < childCount; i++) {
                if (children[i] instanceof WidgetGroup) {
                    if (((WidgetGroup)children[i]).contains(widget, true)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final void remove(Widget2 widget) {
        int i = childCount - 1;
        while (i >= 0) {
            if (children[i] == widget) {
                break;
            }
            --i;
        }
        if (i >= 0) {
            removeAt(i);
        }
    }

    /**
     * The count shrinks only when the top slot is cleared. With three children, removing slot 1
     * and then slot 2 leaves childCount at 2 with slot 1 null.
     */
    private void removeAt(int index) {
        children[index] = null;
        if (index == childCount - 1) {
            --childCount;
        }
    }

    public final void clear() {
        int i = 0;
        while (i < childCount) {
            children[i] = null;
            ++i;
        }
        childCount = 0;
    }

    public final void setEnabled(int index, boolean value) {
        enabled[index] = value;
    }

    private WidgetGroup setSize(int w, int h) {
        width = w;
        height = h;
        return this;
    }

    public final int getSize() {
        return width;
    }

    // The mode bits follow the Graphics anchor constants.
    public final Widget2 place(int x, int y, int mode) {
        // LEFT wins over HCENTER and RIGHT, and with no horizontal bit x stays the left edge. For
        // a width of 40, HCENTER moves x left by 20.
        if ((mode & Graphics.LEFT) == 0) {
            if ((mode & Graphics.HCENTER) != 0) {
                x -= width / 2;
            } else if ((mode & Graphics.RIGHT) != 0) {
                x -= width;
            }
        }
        if ((mode & Graphics.TOP) == 0) {
            if ((mode & Graphics.VCENTER) != 0) {
                y -= height / 2;
            } else if ((mode & Graphics.BOTTOM) != 0) {
                y -= height;
            }
        }
        offsetX = x;
        offsetY = y;
        return this;
    }

    /**
     * Null and disabled slots are skipped.
     */
    public final void paint(Graphics g, int offX, int offY) {
        offX += offsetX;
        offY += offsetY;
        for (int i = 0; i < childCount; i++) {
            if (enabled[i] && children[i] != null) {
                children[i].paint(g, offX, offY);
            }
        }
    }
}
