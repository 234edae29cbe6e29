import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Writes /au.dat (MidiPlayer.read): a count byte, four skipped bytes per sequence, then each
 * sequence as an unsigned short length and a type 0 MIDI file. Indices as GameCanvas plays them:
 * 0 right answer, 1 wrong answer, 2 menu music (looped), 3 kick-off, 4 start-up jingle,
 * 5 chance used.
 */
class Sounds {

    /**
     * Each sequence is a list of voices; a voice is its program (General MIDI, from 0), then
     * pairs of key (0 is a rest) and length in ticks, 24 ticks a quarter at 120 bpm.
     */
    static final int[][][] SEQUENCES = {
        // 0 right answer: glockenspiel, C major arpeggio up
        {{9, 72, 4, 76, 4, 79, 4, 84, 16}},
        // 1 wrong answer: trombone, falling low
        {{57, 55, 8, 54, 8, 53, 8, 52, 24}},
        // 2 menu music: four bars C Am F G, ending on the bar line so the loop joins
        {{80, 72, 24, 76, 24, 79, 24, 76, 24, 81, 24, 79, 12, 76, 12, 72, 48,
                77, 24, 81, 24, 84, 24, 81, 24, 79, 24, 77, 12, 74, 12, 71, 24, 74, 24},
            {33, 48, 48, 43, 48, 45, 48, 40, 48, 41, 48, 48, 48, 43, 48, 50, 48}},
        // 3 kick-off: whistle, two short blasts and a long one
        {{78, 96, 6, 0, 4, 96, 6, 0, 4, 96, 30}},
        // 4 start-up jingle: brass fanfare over a held bass
        {{61, 67, 8, 72, 8, 76, 8, 79, 16, 76, 8, 79, 32}, {33, 48, 80}},
        // 5 chance used: marimba, two notes down
        {{12, 76, 12, 72, 24}}};

    public static void main(String[] args) throws Exception {
        write(new File(args.length > 0 ? args[0] : "src/main/resources"));
    }

    static void write(File dir) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(SEQUENCES.length);
        out.write(new byte[SEQUENCES.length * 4]);
        for (int i = 0; i < SEQUENCES.length; i++) {
            byte[] midi = midi(SEQUENCES[i]);
            out.writeShort(midi.length);
            out.write(midi);
        }
        dir.mkdirs();
        FileOutputStream file = new FileOutputStream(new File(dir, "au.dat"));
        file.write(bytes.toByteArray());
        file.close();
    }

    /** One track; voice v plays on channel v. Note offs are note ons of velocity 0. */
    static byte[] midi(int[][] voices) throws Exception {
        Sequence sequence = new Sequence(Sequence.PPQ, 24);
        Track track = sequence.createTrack();
        for (int v = 0; v < voices.length; v++) {
            int[] voice = voices[v];
            track.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, v, voice[0], 0), 0));
            long tick = 0;
            for (int i = 1; i < voice.length; i += 2) {
                if (voice[i] > 0) {
                    track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, v, voice[i], 100), tick));
                    track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, v, voice[i], 0), tick + voice[i + 1]));
                }
                tick += voice[i + 1];
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MidiSystem.write(sequence, 0, out);
        return out.toByteArray();
    }
}
