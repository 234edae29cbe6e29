import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * MidiPlayer's bundle and its play, stop and resume rules (music loops in the menus, effects play
 * once). Without a sound device the emulator's players start silently, so this runs anywhere;
 * with one (the null ALSA device of the test home) a sequence played again must be rewound.
 */
public class MidiPlayerTest {

    private final PrintStream err = System.err;
    private MidiPlayer sound;

    /** A one-track MIDI file playing one note. */
    private static byte[] midi(int note) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("MThd");
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        out.writeBytes("MTrk");
        out.writeInt(12);
        out.write(new byte[] {0, (byte) 0x90, (byte) note, 64, 96, (byte) 0x80, (byte) note, 0, 0, -1, 0x2f, 0});
        return bytes.toByteArray();
    }

    @Before
    public void load() throws Exception {
        // A count, four skipped bytes per sequence, then each sequence after its length.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(2);
        out.write(new byte[] {9, 9, 9, 9, 9, 9, 9, 9});
        for (int note = 60; note <= 62; note += 2) {
            out.writeShort(midi(note).length);
            out.write(midi(note));
        }
        Host.resource("au-test.dat", bytes.toByteArray());
        Host.set(MidiPlayer.class, "instance", null);
        // With no sound device the emulator prints a stack trace for each player it makes.
        System.setErr(new PrintStream(new ByteArrayOutputStream()));
        sound = MidiPlayer.load("/au-test.dat");
    }

    @After
    public void close() {
        sound.stop(true);
        System.setErr(err);
    }

    private Player player() throws Exception {
        return (Player) Host.get(sound, "player");
    }

    @Test
    public void theBundleHoldsEachSequenceAfterTheSkippedBytes() throws Exception {
        final ByteArrayInputStream[] sequences = (ByteArrayInputStream[]) Host.get(sound, "sequences");
        assertEquals(2, sequences.length);
        for (int i = 0; i < 2; i++) {
            final byte[] read = new byte[sequences[i].available()];
            sequences[i].read(read);
            assertArrayEquals(midi(60 + 2 * i), read);
        }
    }

    @Test
    public void effectsPlayOnceAndMusicComesBack() throws Exception {
        // No such sequence: building the player fails and nothing plays.
        assertFalse(sound.play(5, false, true));
        assertNull(player());

        // An effect is not brought back by resume.
        assertTrue(sound.play(0, false, false));
        sound.stop(true);
        assertTrue(sound.resume());
        assertNull(player());

        assertTrue(sound.play(1, false, true));
        final Player music = player();
        sound.stop(false);
        assertSame(music, player());
        sound.restartIfPlaying();
        assertEquals(Player.PREFETCHED, music.getState());
        assertTrue(sound.resume());
        assertEquals(Player.STARTED, music.getState());
        // Stopped from outside, the music restarts on the next update.
        music.stop();
        sound.restartIfPlaying();
        assertEquals(Player.STARTED, music.getState());
        assertTrue(sound.play(1, false, true));
        assertSame(music, player());

        sound.stop(true);
        assertTrue(sound.resume());
        assertNotNull(player());
        assertNotSame(music, player());
        // A player the host closed is built anew.
        final Player closed = player();
        closed.close();
        assertTrue(sound.play(1, false, true));
        assertNotSame(closed, player());
    }
}
