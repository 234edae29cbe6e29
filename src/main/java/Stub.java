/*
 * The MIDlet that starts the program: the splash first, then the GameCanvas, driven by a thread
 * that calls its run() 15 times a second while it is active.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Stub extends MIDlet implements Runnable {

    private static GameCanvas canvas = null;

    protected final void startApp() {
        if (canvas == null) {
            new _B_B(this)._e();
        } else {
            canvas.resume();
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.pause();
        }
    }

    /** Called by the splash when its two seconds end: creates the game. */
    public final void _a_a() throws Exception {
        canvas = new GameCanvas(this, 0, 0);
    }

    /** Called by the splash after _a_a: shows the game and starts its thread. */
    public final void _b_b() {
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(this).start();
    }

    public final void run() {
        while (canvas.active) {
            final long start = System.currentTimeMillis();
            canvas.run();
            final long left = 1000 / 15 - (System.currentTimeMillis() - start);
            if (left > 0) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {}
            }
        }
        notifyDestroyed();
    }

    /** The key code as the device sent it. */
    public static int minisoyoKeyConvert(int keyCode) {
        return keyCode;
    }

    /** The game action of a key code; throws IllegalArgumentException for a code with none. */
    public static int minisoyoGameAction(int keyCode) {
        return canvas.getGameAction(keyCode);
    }
}
