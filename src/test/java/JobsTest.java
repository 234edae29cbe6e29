/*
 * Drives the built game through MicroEmulator's headless phone, one test for each job, and checks
 * each step by reading the running canvas's fields through Phone. Every test starts the MIDlet
 * with Phone.start or Phone.toMainMenu and stores the handle in the shared phone field, which
 * close tears down after the test. Helpers work from the shown menu's lineIds and selected fields:
 * choose steps the selection to an item id, select presses the left soft key and waits for a
 * state, and endOfTime shortens the clock so statistics follow.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

import org.junit.After;
import org.junit.Test;

/**
 * One test for each thing the game offers (start, match, league, quiz, practice, options, help and
 * about, pause, saves, exit), each on the game as the emulator runs it, keys pressed as a user
 * presses them. Where one waits on the three-minute clock, the test winds the clock on.
 */
public class JobsTest {

    /**
     * Set by each test; close reads it after the test, so tests that exit the MIDlet themselves
     * must leave it pointing at the closed phone.
     */
    private Phone phone;

    @After
    public void close() throws Exception {
        // Destroys only a MIDlet still shown and active: after exit the canvas is gone or active
        // is false, and destroying again would wait on a thread that has already ended.
        if (phone != null && phone.canvas() != null && ((Boolean) phone.get("active")).booleanValue()) {
            phone.destroy();
        }
    }

    @Test
    public void startShowsSplashTitlesSoundQuestionLanguagesThenMenu() throws Exception {
        phone = Phone.start(true);
        // guard reads the value through the game's own class loader, so it is the running suite's
        // value.
        assertEquals(7045, guard(18)); // the splash ran to its end
        phone.waitState(5, 20000); // the first title, after loading and the jingle
        phone.waitState(6, 5000);
        phone.waitState(7, 5000);
        phone.waitState(36, 5000);
        // After the 36 wait, the same select that toMainMenu uses leads to a two-item menu, and a
        // second select leads to the five-item menu.
        select(17, 2000);
        assertEquals(2, count(phone.get("menu")));
        select(8, 2000);
        assertEquals(5, count(phone.get("menu")));
    }

    @Test
    public void matchPassesAnswersShootsAndEndsInStatistics() throws Exception {
        phone = Phone.toMainMenu(true);
        choose(0, 9);
        choose(0, 24);
        select(25, 2000);
        phone.waitState(26, 10000); // the kick-off cutscene ends by itself
        phone.press('1');
        phone.waitState(27, 2000);
        int right = ((Number) phone.get("correctAnswer")).intValue();
        // Picks the answer after the right one: right 1 gives '2', 2 gives '3', 3 gives '1' (3 % 3
        // is 0).
        phone.press((char) ('1' + right % 3)); // wrong: a chance is used
        assertEquals(2, phone.get("chancesLeft"));
        assertEquals(27, phone.state());
        phone.press('0'); // skip
        assertEquals(2, phone.get("skipsLeft"));
        // Read before answering, because a right answer moves the ball and overwrites the next
        // position.
        int target = ((Number) phone.get("nextPosition")).intValue();
        right = ((Number) phone.get("correctAnswer")).intValue();
        phone.press((char) ('0' + right));
        phone.waitFor("the ball to move on", 3000, () -> phone.state() != 27);
        assertEquals(target, phone.get("position"));
        // This loop has no timeout. It advances cutscenes in state 26 and answers in state 27 only
        // while ticker is negative.
        while (phone.state() != 29) { // on to the goal
            if (phone.state() == 26) {
                phone.press('1');
            } else if (phone.state() == 27 && ((Number) phone.get("ticker")).intValue() < 0) {
                phone.press((char) ('0' + ((Number) phone.get("correctAnswer")).intValue()));
            }
            Thread.sleep(50);
        }
        // The shot key is pressed only once the cutscene reaches step 1, so the shot lands in the
        // run-up.
        phone.waitFor("the run-up", 10000, () -> ((Number) phone.get("cutsceneStep")).intValue() == 1);
        phone.press('2');
        phone.waitState(26, 10000);
        // The test reads whether the shot scored from the game itself, so a miss still passes with
        // homeScore 0.
        boolean scored = ((Boolean) phone.get("shotScored")).booleanValue();
        assertEquals(scored ? 1 : 0, phone.get("homeScore"));
        endOfTime();
        assertTrue(((int[]) phone.get("stats"))[0] > 0);
        select(8, 2000);
    }

    @Test
    public void leagueSimulatesTheRoundSortsTheTableAndCrownsTheWinner() throws Exception {
        phone = Phone.toMainMenu(true);
        choose(0, 9);
        choose(1, 20);
        choose(1, 24); // new league
        // With the league chosen, select leads straight to state 26, so the match starts without
        // the kick-off wait.
        select(26, 10000);
        endOfTime();
        select(31, 2000);
        assertEquals(1, phone.get("round"));
        Object[] standings = (Object[]) phone.get("standings");
        int teamCount = ((Number) phone.get("teamCount")).intValue();
        // After one round, wins plus losses plus draws summed over all teams must equal teamCount.
        // Ranks must equal table positions, and points must not rise down the table.
        int played = 0;
        for (int i = 0; i < teamCount; i++) {
            Object team = standings[i];
            played += number(team, "wins") + number(team, "losses") + number(team, "draws");
            assertEquals(i, number(team, "rank"));
            if (i > 0) {
                assertTrue(number(standings[i - 1], "points") >= number(team, "points"));
            }
        }
        assertEquals(teamCount, played); // every team played once
        select(20, 2000);
        choose(0, 21); // continue: the table
        assertEquals(teamCount, count(phone.get("tablePanel")));
        Object home = ((Object[]) phone.get("teams"))[((Number) phone.get("homeTeam")).intValue()];
        // Gives the home team 99 points and moves round to the second-to-last, so the next match
        // ends the league. For example, with 8 teams round becomes 6.
        Phone.set(home, "points", 99);
        phone.set("round", teamCount - 2);
        select(26, 10000);
        endOfTime();
        select(33, 2000); // the last round won
    }

    @Test
    public void quizScoresRightAnswersAgainstTheClock() throws Exception {
        phone = Phone.toMainMenu(true);
        choose(0, 9);
        choose(2, 27);
        // The clock is read before the answer, so a right answer is shown to both score and use
        // time.
        short clock = (Short) phone.get("clock");
        phone.press((char) ('0' + ((Number) phone.get("correctAnswer")).intValue()));
        assertEquals(1, phone.get("homeScore"));
        assertTrue((Short) phone.get("clock") < clock);
        endOfTime();
        assertEquals(1, ((int[]) phone.get("stats"))[1]);
    }

    @Test
    public void practiceShowsTheRightAnswerWithNoClockOrLifelines() throws Exception {
        phone = Phone.toMainMenu(true);
        choose(0, 9);
        choose(3, 27);
        assertEquals(0, phone.get("skipsLeft"));
        assertEquals(0, phone.get("chancesLeft"));
        short clock = (Short) phone.get("clock");
        int right = ((Number) phone.get("correctAnswer")).intValue();
        // Gives a wrong answer, so the right one's marker must take the blink animation as its
        // decorator.
        phone.press((char) ('1' + right % 3));
        Object marker = phone.get("answerMarker" + right);
        assertEquals(phone.get("answerBlinkAnimation"), Phone.get(marker, "decorator"));
        assertEquals(clock, phone.get("clock"));
    }

    @Test
    public void optionsSetDifficultySoundAndLanguage() throws Exception {
        phone = Phone.toMainMenu(true);
        choose(1, 10);
        choose(0, 14);
        choose(2, 10);
        assertEquals((byte) 2, ((byte[]) phone.get("prefs"))[4]);
        Object sound = phone.get("sound");
        choose(1, 15);
        choose(0, 10); // off: the menu music stops
        // Switching sound off drops the player object rather than keeping a stopped one.
        assertEquals(null, Phone.get(sound, "player"));
        choose(1, 15);
        choose(1, 10); // music
        assertEquals(2, Phone.get(sound, "currentIndex"));
        assertEquals(Player.STARTED, ((Player) Phone.get(sound, "player")).getState());
        choose(3, 17);
        choose(1, 10); // the second language
        assertEquals(1, Phone.get(phone.get("texts"), "currentPage"));
        assertEquals("/de.dat", phone.get("loadedQuestionFile"));
    }

    @Test
    public void helpScrollsAndAboutCountsTheQuestions() throws Exception {
        phone = Phone.toMainMenu(true);
        choose(2, 11);
        Object help = phone.get("messagePanel");
        // Help must hold more lines than fit, otherwise DOWN would have nothing to scroll and
        // scrollOffset would stay 0.
        assertTrue(count(help) > number(help, "visibleCount"));
        phone.press(Phone.DOWN);
        assertEquals(1, number(help, "scrollOffset"));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState(8, 2000);
        choose(3, 12);
        String about = text(phone.get("messagePanel"));
        assertTrue(about, about.contains("1.0.0"));
        // Each question takes four segments. For example, 400 segments mean "100 " must appear in
        // the about text.
        int questions = number(phone.get("questionBank"), "segmentCount") / 4;
        assertTrue(about, about.contains(questions + " "));
    }

    @Test
    public void pauseResumesOrQuitsAndPlayOffersTheSavedMatch() throws Exception {
        phone = Phone.toMainMenu(true);
        choose(0, 9);
        choose(0, 24);
        select(25, 2000);
        phone.press(Phone.LEFT_SOFT); // skips the kick-off
        phone.waitState(26, 2000);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState(18, 2000);
        choose(0, 26);
        Display display = MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay();
        Displayable game = phone.canvas();
        // While the form is shown, canvas() returns null, so the state is read from the saved
        // Displayable instead of phone.get.
        display.setCurrent(new Form("away")); // hiding the game pauses it
        Thread.sleep(500);
        assertEquals(18, Phone.get(game, "state"));
        display.setCurrent(game);
        phone.waitFor("the game shown", 2000, () -> phone.canvas() != null);
        choose(1, 19);
        choose(1, 8);
        // Quitting from pause keeps the match in progress, so the play menu then offers it under
        // state 34.
        assertTrue((Boolean) phone.get("matchInProgress"));
        choose(0, 34);
        choose(0, 26);
    }

    @Test
    public void settingsMatchAndLeagueSurviveARestart() throws Exception {
        phone = Phone.toMainMenu(true);
        choose(1, 10);
        choose(0, 14);
        choose(2, 10);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState(8, 2000);
        choose(0, 9);
        choose(1, 20);
        choose(1, 24);
        select(25, 2000);
        select(26, 2000);
        endOfTime();
        select(31, 2000);
        select(20, 2000);
        choose(0, 21);
        select(25, 2000);
        select(26, 2000); // the second league match, left unfinished
        phone.waitFor("the match under way", 2000, () -> (Boolean) phone.get("matchInProgress"));
        int opponent = ((Number) phone.get("awayTeam")).intValue();
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState(18, 2000);
        choose(1, 19);
        choose(1, 8);
        exit();
        // No wipe, so the record stores written on exit are read back.
        phone = Phone.toMainMenu(false);
        assertEquals((byte) 2, ((byte[]) phone.get("prefs"))[4]);
        assertEquals(1, phone.get("round"));
        choose(0, 34);
        choose(0, 26);
        assertEquals(1, phone.get("gameMode"));
        assertEquals(opponent, phone.get("awayTeam"));
    }

    @Test
    public void exitConfirmedSavesAndCloses() throws Exception {
        phone = Phone.toMainMenu(true);
        // The file is removed first, so its existence after exit shows that exit wrote it.
        File prefs = new File(System.getProperty("user.home"), ".microemulator/suite-Program/prefs.rs");
        prefs.delete();
        Displayable game = phone.canvas();
        exit();
        assertFalse((Boolean) Phone.get(game, "active"));
        assertTrue(prefs.exists());
    }

    /** Exit from the main menu, confirmed: the MIDlet closes. */
    private void exit() throws Exception {
        choose(4, 13);
        // The MIDlet is captured before closing, because after closing it is no longer available
        // to look up.
        MIDlet midlet = MIDletBridge.getMIDletAccess().midlet;
        phone.press(Phone.DOWN);
        // The confirm menu starts on another item. One DOWN must land on id 1, which the left soft
        // key then confirms.
        assertEquals(1, selected(phone.get("menu")));
        phone.press(Phone.LEFT_SOFT); // yes
        phone.waitFor("the MIDlet to close", 3000, () -> MIDletBridge.getMIDletContext(midlet) == null);
    }

    private int guard(int i) throws Exception {
        // Entry i of a static int array, loaded through the canvas's class loader rather than the
        // test's.
        return ((int[]) Phone.get(phone.canvas().getClass().getClassLoader().loadClass("_B_B"), "_BB"))[i];
    }

    /** Presses select and waits for the state. */
    private void select(int state, long millis) throws Exception {
        phone.press(Phone.LEFT_SOFT);
        phone.waitState(state, millis);
    }

    /** Winds the clock on to its last ticks: the statistics follow. */
    private void endOfTime() throws Exception {
        // Setting 10 instead of waiting out the full clock lets the game's own countdown end the
        // match within the 3-second wait.
        phone.set("clock", (short) 10);
        phone.waitState(30, 3000);
    }

    /** Moves the shown menu's selection to the item and selects it, then waits for the state. */
    private void choose(int item, int state) throws Exception {
        Object menu = phone.get("menu");
        int[] ids = (int[]) Phone.get(menu, "lineIds");
        // At most ten presses. Each pass looks up the item's index in lineIds and moves toward it:
        // with ids {0,1,2,3,4}, selected 0 and item 3, three DOWN presses. An id missing from
        // lineIds runs past the array and throws.
        for (int i = 0; i < 10 && selected(menu) != item; i++) {
            int at = 0;
            while (ids[at] != item) {
                at++;
            }
            phone.press(at > number(menu, "selected") ? Phone.DOWN : Phone.UP);
        }
        assertEquals(item, selected(menu));
        select(state, 3000);
    }

    /** The id of the menu's selected item, as selectedValue gives it. */
    private static int selected(Object menu) {
        // selected is an index into lineIds, and the id stored there is what callers compare
        // against item ids.
        return ((int[]) Phone.get(menu, "lineIds"))[number(menu, "selected")];
    }

    private static int number(Object owner, String name) {
        return ((Number) Phone.get(owner, name)).intValue();
    }

    /** The lines a text panel holds, one after another. */
    private static String text(Object panel) {
        // Each line is a slice of its char array, from lineStarts for lineLengths characters, and
        // each slice is followed by a newline. Only itemCount lines are read.
        char[][] lines = (char[][]) Phone.get(panel, "lines");
        int[] starts = (int[]) Phone.get(panel, "lineStarts");
        int[] lengths = (int[]) Phone.get(panel, "lineLengths");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count(panel); i++) {
            text.append(lines[i], starts[i], lengths[i]).append('\n');
        }
        return text.toString();
    }

    private static int count(Object widget) {
        return ((Number) Phone.get(widget, "itemCount")).intValue();
    }
}
