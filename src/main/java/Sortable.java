/**
 * Holds one record that serializes to exactly five bytes and compares against another record for
 * ordering. The channel and mask fields share the second byte. write and read use the same layout
 * and each return the position just past the record, so calls can be chained across one buffer.
 */
public final class Sortable {
    
    public final int id;
    public int state;

    public int channel;
    public int mask;
    public int first, second, third;
    public boolean dirty;

    public Sortable(int id) {
        super();
        this.id = id;
        // reset sets channel to -1, so a new record starts with no channel chosen.
        reset();
    }

    public final void reset() {
        state = 0;
        channel = -1;
        mask = 0;
        first  = 0;
        second = 0;
        third  = 0;
    }

    public final boolean hasCounts() {
        return first > 0 || second > 0 || third > 0;
    }

    public final int write(byte[] midis, int position) {
        midis[position++] = (byte)state;
        midis[position++] = (byte)(channel | mask);
        midis[position++] = (byte)first;
        midis[position++] = (byte)second;
        midis[position++] = (byte)third;
        return position;
    }
    
    public final int read(byte[] midis, int position) {
        // Bytes are sign-extended here, so only values 0 to 127 in state, first, second and third
        // read back as written.
        state   = midis[position++];
        /* channel and mask share one byte; a negative one is channel -1, written as all ones: */
        channel = midis[position] < 0 ? -1 : midis[position] & 0x9F;
        mask    = midis[position] < 0 ? 0 : midis[position] & 0x60;
        position++;
        first   = midis[position++];
        second  = midis[position++];
        third   = midis[position++];
        return position;
    }

    /**
     * Orders by state descending, then first descending, then third descending, and only then
     * second ascending; o must be a Sortable or the cast throws ClassCastException.
     */
    public final int compareTo(Object o) {
        Sortable s = (Sortable)o;
        if (s.state != state) return s.state - state;
        if (s.first != first) return s.first - first;
        if (s.third != third) return s.third - third;
        return      second - s.second;
    }

}
