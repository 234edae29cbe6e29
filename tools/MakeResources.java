import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeSet;
import javax.imageio.ImageIO;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/*
 * Makes every resource of the MIDlet suite into src/main/resources (or the folder given):
 * run by hand from the project's folder with `java tools/MakeResources.java`.
 */
public class MakeResources {

    public static void main(String[] args) throws Exception {
        final File dir = new File(args.length > 0 ? args[0] : "src/main/resources");
        Texts.write(dir);
        Artwork.write(dir);
        Cutscenes.write(dir);
        Sounds.write(dir);
    }
}

/**
 * Writes the text resources: /layout.dat (GameCanvas.loadLayout), /st.dat (LocalizedText) and one
 * question bank per language (TextDecompressor), whose path is the language's slot 37.
 */
class Texts {

    /** Slot count of /st.dat: one more than the highest slot, 92 + team count - 1. */
    static final int SLOTS = 98;

    /** Language names shown in the language menu, and the locale codes findIndex matches. */
    static final String[] NAMES = {"English", "Deutsch"};
    static final String[] LOCALES = {"en", "de"};

    /**
     * Screen positions and sizes, index by index as GameCanvas reads them; 144-150 (the question
     * banks' array sizes) are filled in from the banks. Anchors: LEFT 4, HCENTER 1, RIGHT 8,
     * TOP 16, BOTTOM 32, BASELINE 64, VCENTER 2, 0x8000 centres a panel's lines on y.
     */
    static final short[] LAYOUT = {
        176, 208,       // 0-1 game width and height
        8, 8,           // 2-3 tile width and height
        22, 26,         // 4-5 quiz, stats and table maps, in tiles
        0, 208,         // 6-7 select icon, LEFT|BOTTOM
        176, 208,       // 8-9 back icon, RIGHT|BOTTOM
        4,              // 10 menu line gap
        22, 26,         // 11-12 menu map, in tiles
        6, 92,          // 13-14 menu items and height (six lines of 12 + 4)
        36,             // 15 game title baseline above the menus
        77,             // 16 main menu top
        80,             // 17 menu top under a menu title
        64,             // 18 menu title baseline
        24,             // 19 title baseline of dialogs, help, about and the league summary
        4, 168, 0,      // 20-22 question: lines, width, line gap
        2, 136, 0,      // 23-25 answers: lines, width, line gap
        4, 23,          // 26-27 question, TOP|LEFT
        20, 92,         // 28-29 answer 1, LEFT, lines centred on y
        20, 128,        // 30-31 answer 2
        20, 164,        // 32-33 answer 3
        4, 202,         // 34-35 skips, LEFT|BASELINE
        156, 202,       // 36-37 chances, RIGHT|BASELINE
        4, 100,         // 38-39 answer label 1, LEFT|BOTTOM
        4, 136,         // 40-41 answer label 2
        4, 172,         // 42-43 answer label 3
        160, 100,       // 44-45 answer marker 1, LEFT|BOTTOM
        160, 136,       // 46-47 answer marker 2
        160, 172,       // 48-49 answer marker 3
        0, 15,          // 50-51 time bar, TOP|LEFT
        4, 12,          // 52-53 clock, LEFT|BASELINE
        172, 12,        // 54-55 score, RIGHT|BASELINE
        44, 26,         // 56-57 pitch map, in tiles
        0, 0, 88, 0, 176, 0,    // 58-63 pitch scroll points 0, 1, 2
        230, 80,        // 64-65 spot 1, forward
        230, 128,       // 66-67 spot 2, forward
        140, 40,        // 68-69 spot 3, midfield
        140, 80,        // 70-71 spot 4
        140, 128,       // 72-73 spot 5
        140, 168,       // 74-75 spot 6
        56, 40,         // 76-77 spot 7, defence
        56, 80,         // 78-79 spot 8
        56, 128,        // 80-81 spot 9
        56, 168,        // 82-83 spot 10
        20, 104,        // 84-85 goalkeeper; the goal (spot 0) is the other keeper's spot
        10,             // 86 pass label characters
        -17,            // 87 pass label y offset
        14,             // 88 pass number y offset
        3, 4, 3,        // 89-91 team grid: columns, rows, visible rows
        8, 20, 40, 20,  // 92-95 team grid: cell width, cell height, column gap, row gap
        36, 72,         // 96-97 team grid, TOP|LEFT
        16,             // 98 team name characters
        24,             // 99 team name y offset from its cell
        24,             // 100 choose-team title baseline
        22, 26,         // 101-102 intro map, in tiles
        176, 138,       // 103-104 table: width, height (eight lines of 12 + 6)
        0, 44,          // 105-106 league table, LEFT|BASELINE
        6,              // 107 table line gap
        6,              // 108 6: the table shows won, drawn and lost
        4, 24, 110, 126, 142, 158,  // 109-114 table tab stops: rank, team, W, D, L, points
        44, 40,         // 115-116 home team name, HCENTER|BASELINE
        132, 40,        // 117-118 away team name
        44, 12,         // 119-120 home badge, HCENTER|TOP
        132, 12,        // 121-122 away badge
        88, 21,         // 123-124 match result, HCENTER|BASELINE
        0, 64,          // 125-126 match statistics, LEFT|BASELINE
        20, 136,        // 127-128 statistics tab stops: label, value
        22,             // 129 table header baseline
        0, 56,          // 130-131 league summary, LEFT|BASELINE
        88, 21,         // 132-133 versus, HCENTER|BASELINE
        56,             // 134 league round, HCENTER|BASELINE
        60, 160, 132, 0,    // 135-138 message: lines, width, height (eleven lines), line gap
        50,             // 139 help and about first baseline
        84,             // 140 dialog message centre
        124,            // 141 dialog menu top
        84,             // 142 sound prompt title centre
        120,            // 143 sound prompt question baseline
        0, 0, 0, 0, 0, 0, 0     // 144-150 question bank sizes, set by write
    };

    /** Slots every language shares. */
    static String[] shared() {
        final String[] t = new String[SLOTS];
        t[28] = "1";
        t[29] = "2";
        t[30] = "3";
        t[55] = "\u25cb";   // pitchFont: a ring around the pass target
        t[56] = "\u2605";   // pitchFont: a star over the chosen team
        t[63] = "6";
        t[64] = "ABCDEF";
        t[65] = "GHIJKL";
        // Shirt colour of each code letter A-L.
        t[66] = "ecabbgbfjccc";
        t[87] = "554443";
        // Shirt, sleeves, shorts, socks, collar, trim; main kit, then second kit.
        t[92] = "eebcffbbcbee";
        t[93] = "ccdcddffcfcc";
        t[94] = "aajjeejjjjaa";
        t[95] = "bbcbccccbcbb";
        t[96] = "bbcaaaccbcbb";
        t[97] = "ggdgddccccgg";
        return t;
    }

    // Slots 0-2, 27 and 31 are drawn with iconFont, whose a-f and w are icons: titles are capitals.
    static String[] english() {
        final String[] t = new String[SLOTS];
        t[0] = "FOOTBALL QUIZ";
        t[1] = "ANSWER TO PASS";
        t[2] = "SCORE TO WIN";
        t[3] = "Play";
        t[4] = "Options";
        t[5] = "Help";
        t[6] = "About";
        t[7] = "Exit";
        t[8] = "A match is still in progress. Continue it?";
        t[9] = "Continue match";
        t[10] = "New game";
        t[11] = "Difficulty";
        t[12] = "Sound";
        t[14] = "Language";
        t[15] = "No";
        t[16] = "Yes";
        t[17] = "Off";
        t[19] = "Music";
        t[20] = "Effects";
        t[21] = "Music and effects";
        t[22] = "Are you sure?";
        t[23] = "Paused";
        t[24] = "Resume";
        t[25] = "Quit";
        t[26] = "Loading...";
        t[27] = "FOOTBALL QUIZ";
        t[31] = "SOUND";
        t[32] = "Play with sound?";
        t[33] = "Match";
        t[34] = "League";
        t[35] = "Quiz";
        t[36] = "Practice";
        t[37] = "/en.dat";
        t[38] = "Football Quiz has four modes.\n\n"
                + "Match: choose your team. On the pitch, pick a pass with 1 to 4 (or wait), then answer"
                + " its question with 1 to 3. A right answer moves the ball on, a wrong one gives it"
                + " away. Press 0 to skip a question (three per match). After a first wrong answer you"
                + " may try again, using a chance (three per match). At the goal, shoot with 1 (left),"
                + " 2 (centre) or 3 (right). A match lasts three minutes.\n\n"
                + "League: play each other team once. The table shows the standings.\n\n"
                + "Quiz: answer as many questions as you can before the time runs out.\n\n"
                + "Practice: questions without a clock; after a wrong answer the right one is shown.\n\n"
                + "The right soft key pauses the game.";
        t[39] = "Football Quiz\nA quiz game about football for MIDP phones.";
        t[40] = "Version";
        t[42] = "questions";
        t[43] = "Questions";
        t[44] = "Right answers";
        t[45] = "Skipped";
        t[46] = "Chances used";
        t[47] = "Possession";
        t[48] = "Shots";
        t[49] = "Easy";
        t[50] = "Normal";
        t[51] = "Hard";
        t[52] = "Continue";
        t[53] = "New league";
        t[54] = "Statistics";
        t[57] = "Choose your team";
        t[58] = "vs";
        t[59] = "Round";
        t[60] = "Won";
        t[61] = "Lost";
        t[62] = "Drawn";
        t[67] = "Brazil";
        t[68] = "Germany";
        t[69] = "Spain";
        t[70] = "Italy";
        t[71] = "France";
        t[72] = "Netherlands";
        t[88] = "#\tTeam\tW\tD\tL\tPts";
        t[89] = "Your season";
        t[91] = "Something went wrong:";
        return t;
    }

    static String[] german() {
        final String[] t = new String[SLOTS];
        t[0] = "FUSSBALL-QUIZ";
        t[1] = "ANTWORTEN, PASSEN";
        t[2] = "TORE SCHIESSEN";
        t[3] = "Spielen";
        t[4] = "Optionen";
        t[5] = "Hilfe";
        t[6] = "Info";
        t[7] = "Beenden";
        t[8] = "Ein Spiel l\u00e4uft noch. Fortsetzen?";
        t[9] = "Spiel fortsetzen";
        t[10] = "Neues Spiel";
        t[11] = "Schwierigkeit";
        t[12] = "Ton";
        t[14] = "Sprache";
        t[15] = "Nein";
        t[16] = "Ja";
        t[17] = "Aus";
        t[19] = "Musik";
        t[20] = "Effekte";
        t[21] = "Musik und Effekte";
        t[22] = "Bist du sicher?";
        t[23] = "Pause";
        t[24] = "Weiter";
        t[25] = "Abbrechen";
        t[26] = "Wird geladen...";
        t[27] = "FUSSBALL-QUIZ";
        t[31] = "TON";
        t[32] = "Mit Ton spielen?";
        t[33] = "Spiel";
        t[34] = "Liga";
        t[35] = "Quiz";
        t[36] = "Training";
        t[37] = "/de.dat";
        t[38] = "Fu\u00dfball-Quiz hat vier Spielarten.\n\n"
                + "Spiel: W\u00e4hle dein Team. Auf dem Platz w\u00e4hlst du mit 1 bis 4 einen Pass (oder"
                + " wartest) und beantwortest dann seine Frage mit 1 bis 3. Eine richtige Antwort"
                + " bringt den Ball weiter, eine falsche gibt ihn ab. Mit 0 \u00fcberspringst du eine"
                + " Frage (drei pro Spiel). Nach einer ersten falschen Antwort hast du einen weiteren"
                + " Versuch und nutzt eine Chance (drei pro Spiel). Vor dem Tor schie\u00dft du mit 1"
                + " (links), 2 (Mitte) oder 3 (rechts). Ein Spiel dauert drei Minuten.\n\n"
                + "Liga: Spiele einmal gegen jedes andere Team. Die Tabelle zeigt den Stand.\n\n"
                + "Quiz: Beantworte so viele Fragen wie m\u00f6glich, bevor die Zeit abl\u00e4uft.\n\n"
                + "Training: Fragen ohne Uhr; nach einer falschen Antwort wird die richtige gezeigt.\n\n"
                + "Der rechte Softkey h\u00e4lt das Spiel an.";
        t[39] = "Fu\u00dfball-Quiz\nEin Quizspiel rund um Fu\u00dfball f\u00fcr MIDP-Handys.";
        t[40] = "Version";
        t[42] = "Fragen";
        t[43] = "Fragen";
        t[44] = "Richtige Antworten";
        t[45] = "\u00dcbersprungen";
        t[46] = "Genutzte Chancen";
        t[47] = "Ballbesitz";
        t[48] = "Torsch\u00fcsse";
        t[49] = "Leicht";
        t[50] = "Normal";
        t[51] = "Schwer";
        t[52] = "Weiter";
        t[53] = "Neue Liga";
        t[54] = "Statistik";
        t[57] = "W\u00e4hle dein Team";
        t[58] = "gegen";
        t[59] = "Runde";
        t[60] = "Siege";
        t[61] = "Niederlagen";
        t[62] = "Unentschieden";
        t[67] = "Brasilien";
        t[68] = "Deutschland";
        t[69] = "Spanien";
        t[70] = "Italien";
        t[71] = "Frankreich";
        t[72] = "Niederlande";
        t[88] = "#\tTeam\tS\tU\tN\tPkt";
        t[89] = "Deine Saison";
        t[91] = "Ein Fehler ist aufgetreten:";
        return t;
    }

    static final String[] EN_TOPICS = {"Rules", "Cups", "Stars", "Clubs"};

    /** Topic index, question, right answer, two wrong answers. */
    static final String[][] EN_QUESTIONS = {
        {"0", "How many players does each team have on the pitch?", "Eleven", "Ten", "Twelve"},
        {"0", "How long does a normal match last?", "90 minutes", "80 minutes", "100 minutes"},
        {"0", "Which card sends a player off?", "Red card", "Yellow card", "Green card"},
        {"0", "How far is the penalty spot from the goal line?", "11 metres", "9 metres", "16 metres"},
        {"0", "How is play restarted after the ball crosses the touchline?", "Throw-in", "Corner kick", "Goal kick"},
        {"0", "Who may handle the ball in his own penalty area?", "The goalkeeper", "The captain", "Any defender"},
        {"1", "Which country won the first World Cup in 1930?", "Uruguay", "Brazil", "Italy"},
        {"1", "Which country has won the most World Cups?", "Brazil", "Germany", "Italy"},
        {"1", "Who won the 2014 World Cup in Brazil?", "Germany", "Argentina", "Netherlands"},
        {"1", "Who won the 2010 World Cup in South Africa?", "Spain", "Netherlands", "Germany"},
        {"1", "Which country hosted the 2006 World Cup?", "Germany", "France", "Italy"},
        {"1", "Who won the 1998 World Cup?", "France", "Brazil", "Croatia"},
        {"2", "For which national team did Pel\u00e9 play?", "Brazil", "Portugal", "Argentina"},
        {"2", "Which player was nicknamed \"Der Kaiser\"?", "Franz Beckenbauer", "Gerd M\u00fcller", "Lothar Matth\u00e4us"},
        {"2", "Johan Cruyff played for which national team?", "Netherlands", "Belgium", "Denmark"},
        {"2", "Who scored the \"Hand of God\" goal in 1986?", "Diego Maradona", "Pel\u00e9", "Michel Platini"},
        {"2", "Which country did Zinedine Zidane play for?", "France", "Algeria", "Spain"},
        {"2", "Which goalkeeper was known as the \"Black Spider\"?", "Lev Yashin", "Dino Zoff", "Gordon Banks"},
        {"3", "Which club plays at the Camp Nou?", "FC Barcelona", "Real Madrid", "Valencia CF"},
        {"3", "Which club is nicknamed \"the Old Lady\"?", "Juventus", "AC Milan", "AS Roma"},
        {"3", "In which city is the San Siro stadium?", "Milan", "Rome", "Turin"},
        {"3", "Which club plays at Old Trafford?", "Manchester United", "Liverpool FC", "Manchester City"},
        {"3", "In which country is Ajax based?", "Netherlands", "Belgium", "Denmark"},
        {"3", "Which club has won the Champions League most often?", "Real Madrid", "AC Milan", "Bayern Munich"},
    };

    static final String[] DE_TOPICS = {"Regeln", "WM", "Stars", "Vereine"};

    static final String[][] DE_QUESTIONS = {
        {"0", "Wie viele Spieler hat jede Mannschaft auf dem Platz?", "Elf", "Zehn", "Zw\u00f6lf"},
        {"0", "Wie lange dauert ein normales Spiel?", "90 Minuten", "80 Minuten", "100 Minuten"},
        {"0", "Welche Karte bedeutet einen Platzverweis?", "Rote Karte", "Gelbe Karte", "Gr\u00fcne Karte"},
        {"0", "Wie weit ist der Elfmeterpunkt von der Torlinie entfernt?", "11 Meter", "9 Meter", "16 Meter"},
        {"0", "Wie geht es weiter, wenn der Ball \u00fcber die Seitenlinie geht?", "Einwurf", "Ecksto\u00df", "Absto\u00df"},
        {"0", "Wer darf im eigenen Strafraum den Ball mit der Hand spielen?", "Der Torwart", "Der Kapit\u00e4n", "Jeder Verteidiger"},
        {"1", "Welches Land gewann 1930 die erste WM?", "Uruguay", "Brasilien", "Italien"},
        {"1", "Welches Land hat die meisten WM-Titel gewonnen?", "Brasilien", "Deutschland", "Italien"},
        {"1", "Wer wurde 2014 in Brasilien Weltmeister?", "Deutschland", "Argentinien", "Niederlande"},
        {"1", "Wer wurde 2010 in S\u00fcdafrika Weltmeister?", "Spanien", "Niederlande", "Deutschland"},
        {"1", "Welches Land war 2006 Gastgeber der WM?", "Deutschland", "Frankreich", "Italien"},
        {"1", "Wer wurde 1998 Weltmeister?", "Frankreich", "Brasilien", "Kroatien"},
        {"2", "F\u00fcr welche Nationalmannschaft spielte Pel\u00e9?", "Brasilien", "Portugal", "Argentinien"},
        {"2", "Welcher Spieler wurde \u00bbder Kaiser\u00ab genannt?", "Franz Beckenbauer", "Gerd M\u00fcller", "Lothar Matth\u00e4us"},
        {"2", "F\u00fcr welches Land spielte Johan Cruyff?", "Niederlande", "Belgien", "D\u00e4nemark"},
        {"2", "Wer erzielte 1986 das Tor mit der \u00bbHand Gottes\u00ab?", "Diego Maradona", "Pel\u00e9", "Michel Platini"},
        {"2", "F\u00fcr welches Land spielte Zinedine Zidane?", "Frankreich", "Algerien", "Spanien"},
        {"2", "Welcher Torwart wurde \u00bbdie schwarze Spinne\u00ab genannt?", "Lew Jaschin", "Dino Zoff", "Gordon Banks"},
        {"3", "Welcher Verein spielt im Camp Nou?", "FC Barcelona", "Real Madrid", "FC Valencia"},
        {"3", "Welcher Verein hei\u00dft \u00bbdie alte Dame\u00ab?", "Juventus Turin", "AC Mailand", "AS Rom"},
        {"3", "In welcher Stadt steht das Stadion San Siro?", "Mailand", "Rom", "Turin"},
        {"3", "Welcher Verein spielt im Old Trafford?", "Manchester United", "FC Liverpool", "Manchester City"},
        {"3", "In welchem Land ist Ajax zu Hause?", "Niederlande", "Belgien", "D\u00e4nemark"},
        {"3", "Welcher Verein hat die Champions League am h\u00e4ufigsten gewonnen?", "Real Madrid", "AC Mailand", "Bayern M\u00fcnchen"},
    };


    static void write(File dir) throws Exception {
        final String[][] pages = {english(), german()};
        final Bank[] banks = {
            new Bank(EN_TOPICS, EN_QUESTIONS), new Bank(DE_TOPICS, DE_QUESTIONS)
        };
        final short[] layout = (short[]) LAYOUT.clone();
        if (layout.length != 151) {
            throw new IllegalStateException("layout has " + layout.length + " values");
        }
        for (int i = 0; i < banks.length; i++) {
            writeFile(new File(dir, pages[i][37].substring(1)), banks[i].bytes());
            // 144-148: table count, phrase bytes, second table count, its bytes (all unused), segments.
            layout[148] = (short) Math.max(layout[148], banks[i].segments);
            layout[149] = (short) Math.max(layout[149], (banks[i].stream.length + 1023) / 1024);
            layout[150] = (short) Math.max(layout[150], banks[i].payload.length);
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(layout.length);
        for (int i = 0; i < layout.length; i++) {
            out.writeShort(layout[i]);
        }
        writeFile(new File(dir, "layout.dat"), bytes.toByteArray());
        writeFile(new File(dir, "st.dat"), localizedText(shared(), pages));
    }

    /**
     * LocalizedText's format: a short giving the header's length after it, the slot count, the
     * language count, name and locale of each language; the shared block; a table of one short
     * per language; one block per language. A block is a count byte, then slot byte and UTF pairs.
     */
    static byte[] localizedText(String[] shared, String[][] pages) throws IOException {
        final ByteArrayOutputStream header = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(header);
        out.writeByte(SLOTS);
        out.writeByte(pages.length);
        for (int i = 0; i < pages.length; i++) {
            out.writeUTF(NAMES[i]);
            out.writeUTF(LOCALES[i]);
        }
        final byte[][] blocks = new byte[pages.length][];
        for (int i = 0; i < pages.length; i++) {
            blocks[i] = block(pages[i]);
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream file = new DataOutputStream(bytes);
        file.writeShort(header.size());
        header.writeTo(file);
        file.write(block(shared));
        // loadPage reads entry p after skipping 2 * p bytes of the table, then skips the entry's
        // value plus 2 more: from the table's start it lands at 2 * p + 4 + value, so the value
        // is the page's block start (counted from the table's end) + 2 * count - 2 * p - 4.
        int start = 0;
        for (int p = 0; p < pages.length; p++) {
            final int value = start + 2 * pages.length - 2 * p - 4;
            if (value < 0 || value > 0xFFFF) {
                throw new IllegalStateException("page offset " + value);
            }
            file.writeShort(value);
            start += blocks[p].length;
        }
        for (int p = 0; p < pages.length; p++) {
            file.write(blocks[p]);
        }
        file.flush();
        return bytes.toByteArray();
    }

    static byte[] block(String[] slots) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        int count = 0;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                count++;
            }
        }
        out.writeByte(count);
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                out.writeByte(i);
                out.writeUTF(slots[i]);
            }
        }
        out.flush();
        return bytes.toByteArray();
    }

    static void writeFile(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        final FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    /**
     * A question bank in TextDecompressor's format, without phrase tables: every segment is a
     * length byte and then 8-bit codes, ASCII 32-127 as themselves and any other character as
     * code 128 + its char table index, which has the top bit set and so is sent as an extended
     * code: the low 7 bits, then lengthBits (1) more bits holding 1.
     */
    static final class Bank {
        final char[] table;
        final int segments;
        final byte[] stream;
        final byte[] payload;

        Bank(String[] topics, String[][] questions) throws IOException {
            final TreeSet<Character> wide = new TreeSet<Character>();
            for (int q = 0; q < questions.length; q++) {
                for (int s = 1; s < 5; s++) {
                    final String text = questions[q][s];
                    for (int i = 0; i < text.length(); i++) {
                        if (text.charAt(i) < 32 || text.charAt(i) > 127) {
                            wide.add(Character.valueOf(text.charAt(i)));
                        }
                    }
                }
            }
            if (wide.size() > 128) {
                throw new IllegalStateException("char table overflow");
            }
            table = new char[wide.size()];
            int n = 0;
            for (Character c : wide) {
                table[n++] = c.charValue();
            }
            final ByteArrayOutputStream bits = new ByteArrayOutputStream();
            final ByteArrayOutputStream data = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(data);
            for (int q = 0; q < questions.length; q++) {
                for (int s = 1; s < 5; s++) {
                    final byte[] segment = encode(questions[q][s]);
                    if (segment.length > 255) {
                        throw new IllegalStateException("segment too long: " + questions[q][s]);
                    }
                    bits.write(segment.length);
                    bits.write(segment);
                }
                out.writeByte(Integer.parseInt(questions[q][0]));
            }
            out.writeByte(topics.length);
            for (int i = 0; i < topics.length; i++) {
                out.writeUTF(topics[i]);
            }
            out.flush();
            segments = questions.length * 4;
            stream = bits.toByteArray();
            payload = data.toByteArray();
        }

        private byte[] encode(String text) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            int acc = 0;
            int count = 0;
            for (int i = 0; i < text.length(); i++) {
                final char c = text.charAt(i);
                int code = c;
                int bits = 8;
                if (c < 32 || c > 127) {
                    code = indexOf(c) << 1 | 0x101;
                    bits = 9;
                }
                for (int b = bits - 1; b >= 0; b--) {
                    acc = acc << 1 | (code >> b & 1);
                    if (++count == 8) {
                        out.write(acc);
                        acc = 0;
                        count = 0;
                    }
                }
            }
            if (count > 0) {
                out.write(acc << (8 - count));
            }
            return out.toByteArray();
        }

        private int indexOf(char c) {
            for (int i = 0; i < table.length; i++) {
                if (table[i] == c) {
                    return i;
                }
            }
            throw new IllegalArgumentException();
        }

        byte[] bytes() throws IOException {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(0);                   // header bytes to skip
            out.writeByte(table.length);
            for (int i = 0; i < table.length; i++) {
                out.writeChar(table[i]);
            }
            out.writeShort(0);                  // phrase table: entries
            out.writeInt(0);                    // and bytes
            out.writeByte(0);                   // word index entries
            out.writeShort(0);                  // second phrase table: entries
            out.writeInt(0);                    // and bytes
            for (int i = 0; i < 32; i++) {
                out.writeShort(0);              // shortcuts for codes 0-31, unused
            }
            out.writeByte(1);                   // lengthBits
            out.writeShort(segments);
            out.writeInt(stream.length);
            out.write(stream);
            out.writeShort(payload.length);
            out.write(payload);
            out.flush();
            return bytes.toByteArray();
        }
    }
}

/*
 * Writes /fe.dat in the order GameCanvas.loadResources reads it: menuFont, iconFont, the 8 x 8
 * tile atlas, the intro map, the cutscene sprite sheet, the quiz, menu and stats maps, nameFont,
 * pitchFont, the pitch map and the table map. Fonts are rasterised from DejaVu with java.awt, the
 * symbols too, each a DejaVu character in one colour; shirts and players are plain blocks in the
 * kit colour. Every map is one colour but the pitch, which has its halfway line and two goals.
 */
class Artwork {

    static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";
    static final int DARK = 0xff101010, WHITE = 0xffffffff, YELLOW = 0xffffe040, RED = 0xffe83030;
    static final int GREEN = 0xff30d040, BLUE = 0xff3060c0, GREY = 0xffb0b0b0, KEEPER = 0xff9a9a9a;

    /** The tiles: the intro, quiz, menu, stats and table maps, the goals' nets, grass; the last is grass with the halfway line. */
    static final int[] TILES = {0xff2a8a34, 0xff101a48, 0xff0c3038, 0xff0e2c18, 0xff301020, 0xffb8c8b8, 0xff1f6a28, 0xff1f6a28};
    static final int NET = 5, GRASS = 6, LINE = 7;

    static void write(File dir) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        block(out, menuFont());
        block(out, iconFont());
        out.write(png(tiles()));
        block(out, map(22, 26, 0));
        block(out, Cutscenes.spriteSheet());
        block(out, map(22, 26, 1));
        block(out, map(22, 26, 2));
        block(out, map(22, 26, 3));
        block(out, nameFont());
        block(out, pitchFont());
        block(out, map(44, 26, GRASS));
        block(out, map(22, 26, 4));
        Texts.writeFile(new File(dir, "fe.dat"), bytes.toByteArray());
    }

    /** Writes a block after the short that the reader skips; the short holds its length. */
    private static void block(DataOutputStream out, byte[] data) throws IOException {
        out.writeShort(Math.min(data.length, 0xffff));
        out.write(data);
    }

    /** BitmapFont.readAtlas: an unsigned short length, then the PNG. */
    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(data);
        out.writeShort(bytes.size());
        bytes.writeTo(out);
        return data.toByteArray();
    }

    // ---------------------------------------------------------------------------------- fonts

    static final class Glyph {
        final char c;
        final BufferedImage image;
        final int x, y, advance;
        int atlasX, atlasY;

        Glyph(char c, BufferedImage image, int x, int y, int advance) {
            this.c = c;
            this.image = image;
            this.x = x;
            this.y = y;
            this.advance = advance;
        }
    }

    /** Glyphs are drawn on a canvas with the pen at (ORIGIN, ORIGIN) on the baseline. */
    private static final int ORIGIN = 32;
    private static BufferedImage canvas;

    private static Graphics2D begin(boolean smooth) {
        canvas = new BufferedImage(ORIGIN * 2, ORIGIN * 2, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas.createGraphics();
        g.translate(ORIGIN, ORIGIN);
        if (smooth) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        return g;
    }

    /**
     * Finishes the canvas as a glyph: puts a dark outline one pixel around what was drawn, drops
     * faint pixels and crops to the rest.
     */
    private static Glyph end(char c, int advance) {
        int size = ORIGIN * 2;
        int[] src = canvas.getRGB(0, 0, size, size, null, 0, size);
        int[] dst = new int[size * size];
        int left = size, top = size, right = -1, bottom = -1;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int s = src[y * size + x];
                float sa = (s >>> 24) / 255f, oa = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int nx = x + dx, ny = y + dy;
                        if (nx >= 0 && ny >= 0 && nx < size && ny < size) {
                            oa = Math.max(oa, (src[ny * size + nx] >>> 24) / 255f);
                        }
                    }
                }
                float a = sa + oa * (1 - sa);
                if (a < 0.15f) {
                    continue;
                }
                int p = (int) (a * 255 + 0.5f) << 24;
                for (int shift = 0; shift < 24; shift += 8) {
                    float v = ((s >> shift) & 255) * sa + ((DARK >> shift) & 255) * oa * (1 - sa);
                    p |= Math.min(255, (int) (v / a + 0.5f)) << shift;
                }
                dst[y * size + x] = p;
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
            }
        }
        if (right < 0) {
            return new Glyph(c, null, 0, 0, advance);
        }
        BufferedImage image = new BufferedImage(right - left + 1, bottom - top + 1, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, image.getWidth(), image.getHeight(), dst, top * size + left, size);
        return new Glyph(c, image, left - ORIGIN, top - ORIGIN, advance);
    }

    private static Font dejaVu(String file, float size) throws Exception {
        return Font.createFont(Font.TRUETYPE_FONT, new File(DEJAVU + file)).deriveFont(size);
    }

    /**
     * A character of the font in the given colour with a dark outline; one pixel wider. Arrows
     * (U+2190..U+21FF) are drawn unsmoothed, so their thin double lines stay apart.
     */
    private static Glyph letter(Font font, char c, int colour) {
        Graphics2D g = begin(c < 0x2190 || c >= 0x2200);
        g.setFont(font);
        g.setColor(new Color(colour, true));
        g.drawString(String.valueOf(c), 0, 0);
        return end(c, g.getFontMetrics().charWidth(c) + 1);
    }

    /** ASCII 32-126 and Latin-1 160-255, leaving out the characters in skip. */
    private static void text(ArrayList<Glyph> glyphs, Font font, String skip) {
        for (char c = 32; c < 256; c++) {
            if ((c < 127 || c >= 160) && skip.indexOf(c) < 0) {
                glyphs.add(letter(font, c, WHITE));
            }
        }
    }


    /** Each character of drawn in its colour, standing as the character of names at the same place. */
    private static void symbols(ArrayList<Glyph> glyphs, Font font, String drawn, String names, int... colours) {
        for (int i = 0; i < drawn.length(); i++) {
            Glyph g = letter(font, drawn.charAt(i), colours[i]);
            glyphs.add(new Glyph(names.charAt(i), g.image, g.x, g.y, g.advance));
        }
    }

    /** A block of one colour, its top left corner at x, y from the pen; with a border, only its edge that wide. */
    private static Glyph block(char c, int x, int y, int width, int height, int border, int colour, int advance) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                if (border == 0 || Math.min(Math.min(i, j), Math.min(width - 1 - i, height - 1 - j)) < border) {
                    image.setRGB(i, j, colour);
                }
            }
        }
        return new Glyph(c, image, x, y, advance);
    }

    /** The shirt colour of team code letter A-L: its kit colour letter (slot 66) in the sprite sheet's palette. */
    private static int shirt(int k) {
        return 0xff000000 | Cutscenes.KIT_COLOURS[Texts.shared()[66].charAt(k) - 'a'];
    }

    static byte[] menuFont() throws Exception {
        Font font = dejaVu("DejaVuSans.ttf", 10);
        ArrayList<Glyph> glyphs = new ArrayList<Glyph>();
        text(glyphs, font, "");
        Font bold = dejaVu("DejaVuSans-Bold.ttf", 10);
        String arrows = "\u2191\u2193\u219e\u21a0";
        symbols(glyphs, bold, arrows, arrows, YELLOW, YELLOW, YELLOW, YELLOW);
        // the title frame: a left end, a middle piece repeated under the title, a right end
        String frame = "\u25c0\u25ac\u25b6";
        symbols(glyphs, dejaVu("DejaVuSans.ttf", 16), frame, frame, BLUE, BLUE, BLUE);
        // trend marks down, same and up (U+FF1C-U+FF1E), the home mark, the clock; the lifelines
        // skip (U+24C5) and chance (U+24C9)
        symbols(glyphs, bold, "\u25bc\u25cf\u25b2\u2605\u25f7\u21e5\u2665", "\uff1c\uff1d\uff1e\uff1f\uff20\u24c5\u24c9",
                RED, GREY, GREEN, YELLOW, WHITE, WHITE, RED);
        // the full-width team codes: shirts
        for (int k = 0; k < 12; k++) {
            glyphs.add(block((char) (0xff21 + k), 0, -8, 10, 8, 0, shirt(k), 12));
        }
        return font(-9, 3, glyphs);
    }

    static byte[] iconFont() throws Exception {
        Font font = dejaVu("DejaVuSans-Bold.ttf", 13);
        ArrayList<Glyph> glyphs = new ArrayList<Glyph>();
        text(glyphs, font, "abcdefw");
        // select, back, menu, right, wrong, chance; the flying sprite 'w', a ball, and the three
        // glyphs after it that its LoopAnimation steps through
        symbols(glyphs, font, "\u2714\u21a9\u2261\u2714\u2718\u2665\u25cf\u25cf\u25cf\u25cf", "abcdefw\ue000\ue001\ue002",
                WHITE, WHITE, WHITE, GREEN, RED, RED, WHITE, WHITE, WHITE, WHITE);
        return font(-12, 3, glyphs);
    }

    static byte[] nameFont() throws Exception {
        ArrayList<Glyph> glyphs = new ArrayList<Glyph>();
        text(glyphs, dejaVu("DejaVuSansCondensed-Bold.ttf", 8), "");
        return font(-7, 2, glyphs);
    }

    static byte[] pitchFont() throws Exception {
        ArrayList<Glyph> glyphs = new ArrayList<Glyph>();
        glyphs.add(new Glyph(' ', null, 0, 0, 4));
        // '.', the ball at the feet of the player who has it, and the two glyphs after it that its
        // LoopAnimation steps through
        Font small = dejaVu("DejaVuSans.ttf", 7);
        for (int i = 0; i < 3; i++) {
            Glyph b = letter(small, '\u25cf', WHITE);
            glyphs.add(new Glyph(i == 0 ? '.' : (char) (0xe000 + i - 1), b.image, 6, -3, 8));
        }
        Font digits = dejaVu("DejaVuSans-Bold.ttf", 10);
        for (char c = '1'; c <= '4'; c++) {
            Glyph d = letter(digits, c, YELLOW);
            glyphs.add(new Glyph(c, d.image, d.x, d.y, 6));
        }
        // a player is the shirt of its code letter in a frame, '@', or ':' on the side with the ball
        // (the team grid's cursor)
        glyphs.add(block('@', -1, -13, 10, 14, 1, DARK, 0));
        glyphs.add(block(':', -2, -14, 12, 16, 2, YELLOW, 0));
        for (int k = 0; k < 12; k++) {
            glyphs.add(block((char) ('A' + k), 0, -12, 8, 12, 0, shirt(k), 8));
        }
        glyphs.add(block('z', 0, -12, 8, 12, 0, KEEPER, 8));
        // the pass arrows U+21D0..U+21DF, in a row above the head of the player who has the ball
        Font arrows = dejaVu("DejaVuSans-Bold.ttf", 13);
        for (int i = 0; i < 16; i++) {
            Glyph a = letter(arrows, (char) (0x21d0 + i), YELLOW);
            int h = a.image.getHeight();
            glyphs.add(new Glyph(a.c, a.image, 0, -19 - h / 2, a.image.getWidth()));
        }
        // the pass target: a ring around the player; the badge: a star
        Glyph ring = letter(dejaVu("DejaVuSans.ttf", 20), '\u25cb', YELLOW);
        glyphs.add(new Glyph(ring.c, ring.image, 4 - ring.image.getWidth() / 2, -6 - ring.image.getHeight() / 2, 8));
        glyphs.add(letter(digits, '\u2605', YELLOW));
        return font(-8, 2, glyphs);
    }

    /** The BitmapFont format: glyphs packed in rows of one PNG atlas at most 511 pixels wide. */
    private static byte[] font(int ascent, int descent, ArrayList<Glyph> glyphs) throws IOException {
        int x = 0, y = 0, rowHeight = 0, width = 256;
        StringBuffer chars = new StringBuffer();
        for (int i = 0; i < glyphs.size(); i++) {
            Glyph g = glyphs.get(i);
            chars.append(g.c);
            if (g.image == null) {
                continue;
            }
            if (x + g.image.getWidth() > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            g.atlasX = x;
            g.atlasY = y;
            x += g.image.getWidth();
            rowHeight = Math.max(rowHeight, g.image.getHeight());
        }
        if (y + rowHeight > 511) {
            throw new IllegalStateException("atlas too high");
        }
        BufferedImage atlas = new BufferedImage(width, y + rowHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D ag = atlas.createGraphics();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(data);
        out.writeShort(32);
        out.writeShort(160);
        out.writeUTF(chars.toString());
        out.writeByte(ascent);
        out.writeByte(descent);
        out.writeShort(glyphs.size());
        for (int i = 0; i < glyphs.size(); i++) {
            Glyph g = glyphs.get(i);
            if (g.image != null) {
                ag.drawImage(g.image, g.atlasX, g.atlasY, null);
                out.writeInt(g.atlasX | g.atlasY << 9 | g.image.getWidth() << 18 | g.image.getHeight() << 25);
            } else {
                out.writeInt(0);
            }
        }
        for (int i = 0; i < glyphs.size(); i++) {
            out.writeByte(glyphs.get(i).x);
        }
        for (int i = 0; i < glyphs.size(); i++) {
            out.writeByte(glyphs.get(i).y);
        }
        for (int i = 0; i < glyphs.size(); i++) {
            out.writeByte(glyphs.get(i).advance);
        }
        out.writeByte(0);
        out.write(png(atlas));
        return data.toByteArray();
    }


    // ----------------------------------------------------------------------------- tiles, maps

    /** The atlas: the tiles in a row, each one colour; the halfway line is white down the left of the last. */
    static BufferedImage tiles() {
        BufferedImage image = new BufferedImage(TILES.length * 8, 8, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int i = 0; i < TILES.length; i++) {
            g.setColor(new Color(TILES[i]));
            g.fillRect(i * 8, 0, 8, 8);
        }
        g.setColor(Color.WHITE);
        g.fillRect(LINE * 8, 0, 1, 8);
        return image;
    }

    /**
     * TileLayer.load: marker, width, height, type 0 (byte ids), the ids. Every cell is the given
     * tile; on the grass the halfway line runs down the middle column and the goals' nets fill
     * rows 11-14 of the end columns.
     */
    static byte[] map(int columns, int rows, int tile) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(data);
        out.writeShort(0xb17e);
        out.writeByte(columns);
        out.writeByte(rows);
        out.writeByte(0);
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                boolean goal = (x == 0 || x == columns - 1) && y >= 11 && y <= 14;
                out.writeByte(tile != GRASS ? tile : goal ? NET : x == columns / 2 ? LINE : GRASS);
            }
        }
        return data.toByteArray();
    }
}

/**
 * The cutscene sprite sheet (AnimatedLayer's constructor reads it from /fe.dat) and the twelve cutscenes /0.dat to
 * /11.dat (AnimatedLayer.readFrames): plain blocks on the intro map, each still or moving in a straight line.
 */
class Cutscenes {

    /** Frames of the sheet: width, height, palette entry; players take the kit shades GameCanvas.applyKitColours writes. */
    static final int[][] FRAMES = {{8, 16, 192}, {8, 16, 200}, {10, 18, 1}, {4, 4, 2}, {96, 40, 3}, {16, 20, 4}};
    static final int HOME = 0, AWAY = 1, KEEPER = 2, BALL = 3, GOAL = 4, CUP = 5;

    /** Palette entries 0-4: none, keeper, ball, net, cup; 169-180 are the kit colour letters a-l. */
    static final int[] COLOURS = {0x000000, 0x202020, 0xffffff, 0x808080, 0xf0c020};
    static final int[] KIT_COLOURS = {
        0xf01010, 0x1840e0, 0xf8f8f8, 0x202020, 0xffe000, 0x10a030,
        0xff8000, 0x60b0f0, 0x801830, 0x101860, 0x909090, 0xff80c0
    };

    /** The sheet as AnimatedLayer's constructor reads it: frames side by side, no flags, an indexed image with its palette. */
    static byte[] spriteSheet() throws IOException {
        int width = 0, height = 0;
        for (int i = 0; i < FRAMES.length; i++) {
            width += FRAMES[i][0];
            height = Math.max(height, FRAMES[i][1]);
        }
        byte[] pixels = new byte[width * height];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(FRAMES.length);
        for (int i = 0, x = 0; i < FRAMES.length; x += FRAMES[i++][0]) {
            out.writeInt(x | FRAMES[i][0] << 18 | FRAMES[i][1] << 25);
            for (int y = 0; y < FRAMES[i][1]; y++) {
                java.util.Arrays.fill(pixels, y * width + x, y * width + x + FRAMES[i][0], (byte) FRAMES[i][2]);
            }
        }
        out.writeByte(0);
        out.writeByte(1);
        out.writeShort(width);
        out.writeShort(height);
        out.writeByte(255);
        for (int i = 0; i < 256; i++) {
            int colour = i < COLOURS.length ? COLOURS[i] : i >= 169 && i < 181 ? KIT_COLOURS[i - 169] : 0;
            out.writeByte(colour >> 16);
            out.writeByte(colour >> 8);
            out.writeByte(colour);
        }
        out.write(pixels);
        return bytes.toByteArray();
    }

    /** A cutscene, or one variant of it: ticks, and per track frame, x0, y0, x1, y1, from, to (top left corners). */
    static final class Scene {
        final int ticks;
        final int[][] tracks;

        Scene(int ticks, int[][] tracks) {
            this.ticks = ticks;
            this.tracks = tracks;
        }
    }

    /**
     * A shot from the penalty spot to side 0 (left), 1 (centre) or 2 (right): the ball stops in
     * the net, or in the keeper's hands (saved), or beside the goal (wide); the keeper goes to the
     * ball's side, or to the next one when the ball goes in.
     */
    static Scene shot(int side, boolean saved, boolean wide) {
        int keeper = saved || wide ? side : (side + 1) % 3;
        return new Scene(30, new int[][] {
            {GOAL, 40, 64, 40, 64, 0, 0},
            {KEEPER, 83, 86, 50 + keeper * 33, 86, 4, 10},
            {BALL, 86, 170, wide ? 146 : 53 + side * 33, saved ? 92 : wide ? 56 : 74, 2, 12}});
    }

    /** Your shot: variant 0 waits with the ball on the spot, then left/centre/right x scored/saved. */
    static Scene[] yourShot() {
        Scene[] v = new Scene[7];
        v[0] = new Scene(15, new int[][] {{GOAL, 40, 64, 40, 64, 0, 0}, {KEEPER, 83, 86, 83, 86, 0, 0}, {BALL, 86, 170, 86, 170, 0, 0}});
        for (int i = 1; i < 7; i++) {
            v[i] = shot((i - 1) / 2, i % 2 == 0, false);
        }
        return v;
    }

    /** The variants of cutscene n: one, or for your shot (7-11) the wait and the six outcomes. */
    static Scene[] cutscene(int n) {
        switch (n) {
            case 0:
                // kick-off: the two sides face each other, the ball is played back
                return new Scene[] {new Scene(30, new int[][] {
                    {HOME, 70, 110, 70, 110, 0, 0}, {AWAY, 98, 110, 98, 110, 0, 0}, {BALL, 86, 122, 30, 150, 10, 25}})};
            case 1:
                // league won: the cup rises over and over beside one of your side
                return new Scene[] {new Scene(10, new int[][] {{HOME, 60, 100, 60, 100, 0, 0}, {CUP, 80, 100, 80, 94, 0, 9}})};
            case 2:
            case 3:
            case 4:
                return new Scene[] {shot(n - 2, false, false)};
            case 5:
                return new Scene[] {shot(0, true, false)};
            case 6:
                return new Scene[] {shot(2, false, true)};
            default:
                return yourShot();
        }
    }

    static final class Bits {
        final byte[] data = new byte[12288];
        int bit;

        void put(int value, int n) {
            for (int i = n - 1; i >= 0; i--, bit++) {
                if ((value >> i & 1) != 0) {
                    data[bit >> 3] |= 0x80 >> (bit & 7);
                }
            }
        }

        void align() {
            bit = bit + 7 & ~7;
        }
    }

    /**
     * Writes the ops that play one track over ticks: the first sets the frame (as frame + 2 in 6
     * bits) and the place (8 bits each); each later one moves to the next place, or holds.
     */
    static void encode(Bits out, int[] t, int ticks) {
        int x = -1, y = -1;
        for (int i = 0; i < ticks; i++) {
            int n = Math.max(t[6] - t[5], 1), k = Math.min(Math.max(i - t[5], 0), n);
            int nx = t[1] + (t[3] - t[1]) * k / n, ny = t[2] + (t[4] - t[2]) * k / n;
            if (i == 0) {
                out.put(15, 4);
                out.put(t[0] + 2, 6);
            } else if (nx != x || ny != y) {
                out.put(10, 4);
            } else {
                out.put(0, 4);
                continue;
            }
            out.put(nx, 8);
            out.put(ny, 8);
            x = nx;
            y = ny;
        }
    }

    /**
     * Writes one cutscene in AnimatedLayer.readFrames' format. With variants, each sequence's stream holds every
     * variant's ops one after another, and the variant offsets count bits from the end of its header.
     */
    static void save(File dir, int number, Scene[] variants) throws IOException {
        boolean hasVariants = variants.length > 1;
        int count = variants[0].tracks.length;
        Bits bits = new Bits();
        int[] start = new int[count];
        int[][] offset = new int[count][variants.length];
        for (int s = 0; s < count; s++) {
            bits.align();
            start[s] = bits.bit >> 3;
            bits.put(variants[0].ticks, 10);
            bits.put(2, 4);
            bits.put(6, 4);
            bits.put(8, 4);
            int base = bits.bit;
            for (int v = 0; v < variants.length; v++) {
                offset[s][v] = bits.bit - base;
                encode(bits, variants[v].tracks[s], variants[v].ticks);
            }
        }
        bits.align();
        int length = bits.bit >> 3;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(count);
        out.writeByte(hasVariants ? variants.length : 0);
        for (int v = 0; hasVariants && v < variants.length; v++) {
            out.writeShort(variants[v].ticks);
        }
        for (int s = 0; s < count; s++) {
            out.writeShort(start[s]);
            for (int v = 0; hasVariants && v < variants.length; v++) {
                out.writeShort(offset[s][v]);
            }
        }
        out.writeShort(length);
        out.write(bits.data, 0, length);
        Texts.writeFile(new File(dir, number + ".dat"), bytes.toByteArray());
    }

    static void write(File dir) throws Exception {
        for (int n = 0; n < 12; n++) {
            save(dir, n, cutscene(n));
        }
    }
}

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
        Texts.writeFile(new File(dir, "au.dat"), bytes.toByteArray());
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
