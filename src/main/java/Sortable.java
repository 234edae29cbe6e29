/**
 * Holds one record that serializes to exactly five bytes and compares against another record for
 * ordering. The rank and trend fields share the second byte. write and read use the same layout
 * and each return the position just past the record, so calls can be chained across one buffer.
 */
public final class Sortable {
    
    public final int id;
    public int points;

    public int rank;
    public int trend;
    public int wins, losses, draws;
    public boolean marked;

    public Sortable(int id) {
        super();
        this.id = id;
        // reset sets rank to -1, so a new record starts with no rank chosen.
        reset();
    }

    public final void reset() {
        points = 0;
        rank = -1;
        trend = 0;
        wins   = 0;
        losses = 0;
        draws  = 0;
    }

    public final boolean hasResults() {
        return wins > 0 || losses > 0 || draws > 0;
    }

    public final int write(byte[] buffer, int position) {
        buffer[position++] = (byte)points;
        buffer[position++] = (byte)(rank | trend);
        buffer[position++] = (byte)wins;
        buffer[position++] = (byte)losses;
        buffer[position++] = (byte)draws;
        return position;
    }
    
    public final int read(byte[] buffer, int position) {
        // Bytes are sign-extended here, so only values 0 to 127 in points, wins, losses and draws
        // read back as written.
        points = buffer[position++];
        /* rank and trend share one byte; a negative one is rank -1, written as all ones: */
        rank   = buffer[position] < 0 ? -1 : buffer[position] & 0x9F;
        trend  = buffer[position] < 0 ? 0 : buffer[position] & 0x60;
        position++;
        wins   = buffer[position++];
        losses = buffer[position++];
        draws  = buffer[position++];
        return position;
    }

    /**
     * Orders by points descending, then wins descending, then draws descending, and only then
     * losses ascending; o must be a Sortable or the cast throws ClassCastException.
     */
    public final int compareTo(Object o) {
        Sortable s = (Sortable)o;
        if (s.points != points) return s.points - points;
        if (s.wins != wins) return s.wins - wins;
        if (s.draws != draws) return s.draws - draws;
        return      losses - s.losses;
    }

}
