/*
 * Loads a bundle of MIDI sequences into one shared MidiPlayer and plays one sequence at a time
 * through the MIDP media API. load keeps each sequence as an in-memory stream. play builds a
 * Player for the chosen index, replacing any previous Player, and records whether the track loops.
 * resume and restartIfPlaying use the looping and playing flags to start a looping track again
 * after it stopped, while stop either pauses or releases the Player.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MidiPlayer implements PlayerListener {

    /**
     * Created by the first read and kept for later loads, which append into its existing array.
     */
    private static MidiPlayer instance = null;
    private final ByteArrayInputStream[] sequences;
    private int               count;
    private int               currentIndex;

    private boolean           looping;
    private boolean           playing;
    private Player            player;

    /**
     * Class used to look up the bundle resource; resolved once from this class's own name,
     * or Object's class if that one is missing.
     */
    private static final Class ownerClass;

    static {
        Class owner = null;
        try {
            owner = Class.forName("MidiPlayer");
        } catch (ClassNotFoundException ex) {
            owner = new Object().getClass();
        }
        ownerClass = owner;
    }

    public static MidiPlayer load(String path) throws IOException {
        DataInputStream in;
        read(in = new DataInputStream(ownerClass.getResourceAsStream(path)));
        in.close();
        return instance;
    }

    private static MidiPlayer read(DataInput in) throws IOException {
        // Bundle layout: a count byte, four bytes per sequence that are skipped, then each
        // sequence as an unsigned short length followed by that many bytes.
        final int length = in.readUnsignedByte();

        if (instance == null) {
            instance = new MidiPlayer(length);
        }

        /* Skip 4 bytes per sequence before the sequence data: */
        in.skipBytes(length * 4);

        for (int i = 0; i < length; i ++) {
            instance.readSequence(in, in.readUnsignedShort());
        }

        return instance;
    }

    private MidiPlayer(int length) {
        super();
        currentIndex = -1;
        sequences = new ByteArrayInputStream[length];
        count     = 0;
        playing   = false;
        player    = null;
    }

    private int readSequence(DataInput in, int length) throws IOException {
        byte[] sequence = new byte[length];
        in.readFully(sequence);

        // When the array is full the bytes are still consumed, which keeps the stream aligned for
        // the next sequence, but they are dropped and the return value is the last stored index.
        if (count < sequences.length) {
            sequences[count++] = new ByteArrayInputStream(sequence);
        }
        
        return count - 1;
    }

    public synchronized final boolean play(int index, boolean force, boolean loop) {
        if (player == null || index != currentIndex || player.getState() == Player.CLOSED) {
            stop(true);
            if (index >= 0) {
                try {
                    // Rewinds the stream to its start, since an earlier Player may have read it to
                    // the end.
                    sequences[index].reset();
                    player = Manager.createPlayer(sequences[index], "audio/midi");
                    player.prefetch();
                    if (loop) {
                        // A loop count of -1 repeats without end.
                        player.setLoopCount(-1);
                    }
                    looping = loop;
                } catch (Exception ex) {
                    stop(true);
                    System.gc();
                }
            }
            // Recorded even when building failed or index is negative; player is then null, so a
            // repeat call with the same index tries again.
            currentIndex = index;
        }
        // playing mirrors the loop argument, so restartIfPlaying only brings back looping tracks.
        playing = loop;
        if (player != null) {
            // force rewinds an existing Player, so a repeated request restarts the track instead
            // of continuing it.
            if (force) {
                try {
                    if (player.getState() == Player.STARTED) {
                        player.stop();
                    }
                } catch (Exception ex) {}
                try {
                    player.setMediaTime(0);
                } catch (Exception ex) {}
            }
            try {
                if (player.getState() != Player.STARTED) {
                    player.start();
                }
                return true;
            } catch (Exception ex) {
                stop(true);
            }
        }
        return false;
    }

    public synchronized final boolean resume() {
        // A one-shot track or no chosen track has nothing to bring back, which counts as success.
        if (!looping || currentIndex < 0) return true;

        playing = true;
        try {
            if (player == null || player.getState() == Player.CLOSED) {
                return play(currentIndex, false, true);
            } else {
                player.start();
                return true;
            }
        } catch (Exception ex) {
            stop(true);
            return false;
        }
    }

    public synchronized final void stop(boolean close) {
        playing = false;
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ex) {}
            if (close) {
                try {
                    player.close();
                } catch (Exception ex) {}
                player = null;
            }
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) { }

    public synchronized final void restartIfPlaying() {
        if (playing) {
            if (player == null || player.getState() != Player.STARTED) {
                resume();
            }
            // Set again because a failing resume calls stop, which clears playing; keeping it true
            // lets the next call retry.
            playing = true;
        }
    }

}
