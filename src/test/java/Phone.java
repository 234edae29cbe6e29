import java.io.File;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as a user has it: MicroEmulator's headless phone loads the built suite and starts its
 * MIDlet Stub through its own MIDlet class loader, keys go in through the display, and what
 * a job changes is read off the shown canvas. The record stores are files under the test home
 * (see the pom), so a second start finds what the first one saved.
 */
final class Phone {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /** Starts the MIDlet; with wipe, as on a first run with no record stores. */
    static Phone start(boolean wipe) throws Exception {
        File home = new File(System.getProperty("user.home"));
        if (wipe) {
            delete(new File(home, ".microemulator"));
        }
        Headless.main(new String[] {"--rms", "file", "target/program-1.0.0.jar"});
        Phone phone = new Phone();
        phone.waitFor("splash to hand over to the game", 20000, () -> phone.canvas() != null);
        return phone;
    }

    /** The shown GameCanvas, or null while the splash (or nothing) is shown. */
    Displayable canvas() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        DisplayAccess display = access == null ? null : access.getDisplayAccess();
        Displayable current = display == null ? null : display.getCurrent();
        return current != null && current.getClass().getName().equals("GameCanvas") ? current : null;
    }

    int state() {
        return ((Number) get("state")).intValue();
    }

    /** A field of the game canvas, read as the running game holds it. */
    Object get(String name) {
        return get(canvas(), name);
    }

    /** Sets a field of the game canvas, as the test's own wind of the clock. */
    void set(String name, Object value) throws Exception {
        set(canvas(), name, value);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Host.set(owner, name, value);
    }

    /** A field of an object, or a static one of a class, as the running game holds it. */
    static Object get(Object owner, String name) {
        try {
            return Host.get(owner, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Holds a key for a few frames, as a finger does. */
    void press(int keyCode) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        Thread.sleep(150);
        display.keyReleased(keyCode);
        Thread.sleep(150);
    }

    void press(char key) throws InterruptedException {
        press((int) key);
    }

    /** Waits until the game is in the state, pressing nothing. */
    void waitState(int state, long millis) throws InterruptedException {
        waitFor("state " + state, millis, () -> state() == state);
    }

    interface Condition {
        boolean holds();
    }

    void waitFor(String what, long millis, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** From a fresh start to the main menu: titles, sound question (yes), first language. */
    static Phone toMainMenu(boolean wipe) throws Exception {
        Phone phone = start(wipe);
        phone.waitState(36, 30000); // the first sound of a run may take seconds
        phone.press(LEFT_SOFT);
        phone.waitState(17, 2000);
        phone.press(LEFT_SOFT);
        phone.waitState(8, 2000);
        return phone;
    }

    /** Closes the MIDlet as the host does on exit, so that it saves. */
    void destroy() throws Exception {
        MIDletBridge.getMIDletAccess().destroyApp(true);
        // The game's thread sees it inactive and notifies the host: wait for that before another
        // start, or the notice would close the next MIDlet.
        waitFor("the game's thread to end", 10000, () -> !running("Stub"));
    }

    private static boolean running(String className) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
