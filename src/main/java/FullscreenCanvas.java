/*
 * A Canvas that always ends construction in full-screen mode.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * A canvas that switches itself to full screen mode.
 */
public abstract class FullscreenCanvas extends Canvas {
        
    public FullscreenCanvas(MIDlet midlet, boolean predeclareFullscreen) {
        super();
        if (predeclareFullscreen) {
            setFullScreenMode(true);
        }

        // The returned Display is discarded; full-screen mode is set afterwards whatever
        // predeclareFullscreen was.
        Display.getDisplay(midlet);

        setFullScreenMode(true);
    }
}
