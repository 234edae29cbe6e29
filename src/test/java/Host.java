/*
 * Shared by the tests: the headless MicroEmulator device (set up as org.microemu.app.Headless does,
 * without starting a MIDlet), the guard table decoded by the splash's own updateKey, small bitmap
 * fonts, resources written onto the test classpath, and reflection on private members.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;

final class Host {

    private static boolean started = false;

    private Host() {
    }

    /**
     * Sets up the device unless a started emulator already has one, then lets the splash decode
     * the guard table of these classes, entry by entry, once.
     */
    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        if (DeviceFactory.getDevice() == null) {
            System.setProperty("java.awt.headless", "true");
            final Common emulator = (Common) get(new Headless(), "emulator");
            emulator.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory"})),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
        }
        final _B_B splash = new _B_B();
        for (int i = 0; i < _B_B._BB.length; i++) {
            call(splash, "updateKey");
        }
    }

    /**
     * A BitmapFont of the given characters, each glyph 8 pixels high and as wide as its advance;
     * a space has no pixels.
     */
    static BitmapFont font(String chars, int advance) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(32);
        out.writeShort(127);
        out.writeUTF(chars);
        out.writeByte(-6);
        out.writeByte(2);
        final int n = chars.length();
        out.writeShort(n);
        for (int i = 0; i < n; i++) {
            out.writeInt(chars.charAt(i) == ' ' ? 0 : (advance << 18) | (8 << 25));
        }
        out.write(new byte[n]);
        final byte[] offsetY = new byte[n];
        Arrays.fill(offsetY, (byte) -6);
        out.write(offsetY);
        final byte[] advances = new byte[n];
        Arrays.fill(advances, (byte) advance);
        out.write(advances);
        out.writeByte(0);
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(advance, 8, BufferedImage.TYPE_INT_ARGB), "png", png);
        out.writeShort(png.size());
        png.writeTo(out);
        return new BitmapFont(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    /** Packs fields, given as pairs of a value and its bit count, high bits first, into bytes. */
    static byte[] bits(int... fields) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0;
        int count = 0;
        for (int i = 0; i < fields.length; i += 2) {
            bits = bits << fields[i + 1] | fields[i] & ((1 << fields[i + 1]) - 1);
            for (count += fields[i + 1]; count >= 8; count -= 8) {
                out.write(bits >> (count - 8));
            }
        }
        if (count > 0) {
            out.write(bits << (8 - count));
        }
        return out.toByteArray();
    }

    /** Writes a resource at the root of the test classpath, where getResourceAsStream finds it. */
    static void resource(String name, byte[] data) throws Exception {
        final File root = new File(Host.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        final FileOutputStream out = new FileOutputStream(new File(root, name));
        out.write(data);
        out.close();
    }

    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target instanceof Class ? null : target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        for (Class c = target instanceof Class ? (Class) target : target.getClass(); ; c = c.getSuperclass()) {
            try {
                final Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** Calls a private method; an exception the method throws is rethrown as it is. */
    static Object call(Object target, String name, Object... args) throws Exception {
        final Class c = target instanceof Class ? (Class) target : target.getClass();
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(target instanceof Class ? null : target, args);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof Error) {
                        throw (Error) e.getCause();
                    }
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
