/*
 * Checks the league table's sorting and storage: QuickSorter must put shuffled teams back in one
 * fixed order under Sortable's ranking, and Sortable must write five-byte records that read back
 * the same.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Random;

import org.junit.Test;

/** The league table: QuickSorter with Sortable's order, and Sortable's five-byte records. */
public class QuickSorterTest {

    /** A team with points, wins, losses and draws. */
    private static Sortable team(int id, int points, int wins, int losses, int draws) {
        final Sortable team = new Sortable(id);
        team.points = points;
        team.wins = wins;
        team.losses = losses;
        team.draws = draws;
        return team;
    }

    @Test
    public void sortsByPointsWinsDrawsThenFewestLosses() {
        // Listed in the expected order, so after sorting each id must equal its index. Teams 0 and
        // 1 differ only in losses, and teams 4 and 5 only in draws.
        final Sortable[] table = {
            team(0, 7, 2, 0, 1), team(1, 7, 2, 1, 1), team(2, 7, 1, 0, 4), team(3, 6, 2, 0, 0),
            team(4, 6, 1, 0, 3), team(5, 6, 1, 0, 2), team(6, 0, 0, 3, 0)
        };
        // A fixed seed makes the 50 shuffles the same on every run.
        final Random random = new Random(7);
        for (int round = 0; round < 50; round++) {
            final Sortable[] standings = new Sortable[table.length + 1];
            for (int i = 0; i < table.length; i++) {
                // Inside-out shuffle: each team goes to a random slot j in 0..i, and whatever was
                // there moves to i.
                final int j = random.nextInt(i + 1);
                standings[i] = standings[j];
                standings[j] = table[i];
            }
            // Only the given range is sorted; the empty slot after it is never read.
            QuickSorter.sort(standings, 0, table.length - 1);
            for (int i = 0; i < table.length; i++) {
                assertEquals(i, standings[i].id);
            }
            assertNull(standings[table.length]);
        }
    }

    @Test
    public void recordsTakeFiveBytesAndReadBackAsWritten() {
        // The third has no rank yet: -1.
        final Sortable[] teams = {team(0, 40, 13, 2, 1), team(1, 3, 1, 0, 0), team(2, 0, 0, 0, 0)};
        teams[0].rank = 19;
        teams[0].trend = 64;
        teams[1].rank = 0;
        teams[1].trend = 32;
        final byte[] data = new byte[16];
        // write returns the offset after its record: starting at 1, five bytes later gives 6.
        assertEquals(6, teams[0].write(data, 1));
        assertEquals(11, teams[1].write(data, 6));
        assertEquals(16, teams[2].write(data, 11));
        for (int i = 0; i < 3; i++) {
            final Sortable copy = new Sortable(i);
            // read also returns the next offset, so record i begins at 1 + 5i and ends before 6 +
            // 5i.
            assertEquals(6 + 5 * i, copy.read(data, 1 + 5 * i));
            assertEquals(teams[i].points, copy.points);
            assertEquals(teams[i].wins, copy.wins);
            assertEquals(teams[i].losses, copy.losses);
            assertEquals(teams[i].draws, copy.draws);
            assertEquals(teams[i].rank, copy.rank);
            assertEquals(teams[i].trend, copy.trend);
        }
    }
}
