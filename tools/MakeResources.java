import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;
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
 * pitchFont, the pitch map and the table map. Fonts are rasterised from DejaVu with java.awt;
 * every map is drawn as one picture and cut into tiles, equal tiles sharing one atlas entry.
 */
class Artwork {

    static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";
    static final int DARK = 0xff101010, WHITE = 0xffffffff, YELLOW = 0xffffe040;

    /** Shirt and trim colours of the team code letters A-L, then the keeper. */
    static final int[][] KITS = {
        {0xffffe000, 0xff109030}, {0xfff4f4f4, 0xff202020}, {0xffd81818, 0xffffd800},
        {0xff1848d0, 0xfff4f4f4}, {0xff1848d0, 0xffe01818}, {0xffff7a10, 0xff202020},
        {0xff1848d0, 0xffffe000}, {0xff109030, 0xfff4f4f4}, {0xff182060, 0xffe01818},
        {0xfff4f4f4, 0xff1848d0}, {0xfff4f4f4, 0xff1848d0}, {0xfff4f4f4, 0xffff7a10},
        {0xff9a9a9a, 0xff505050}};


    static void write(File dir) throws Exception {
        Tiles tiles = new Tiles();
        int[] intro = tiles.cut(introPicture());
        int[] quiz = tiles.cut(backdrop(0xff101a48, 0xff18245c, 0));
        int[] menu = tiles.cut(backdrop(0xff0c3038, 0xff12404a, 1));
        int[] stats = tiles.cut(backdrop(0xff0e2c18, 0xff143a20, 2));
        int[] pitch = tiles.cut(pitchPicture());
        int[] table = tiles.cut(backdrop(0xff301020, 0xff3c1428, 3));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        block(out, menuFont());
        block(out, iconFont());
        out.write(png(tiles.atlas()));
        block(out, tiles.map(intro, 22, 26));
        block(out, Cutscenes.spriteSheet());
        block(out, tiles.map(quiz, 22, 26));
        block(out, tiles.map(menu, 22, 26));
        block(out, tiles.map(stats, 22, 26));
        block(out, nameFont());
        block(out, pitchFont());
        block(out, tiles.map(pitch, 44, 26));
        block(out, tiles.map(table, 22, 26));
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
     * Finishes the canvas as a glyph: puts an outline of the given colour (0 for none) one pixel
     * around what was drawn, drops faint pixels and crops to the rest.
     */
    private static Glyph end(char c, int advance, int outline) {
        int size = ORIGIN * 2;
        int[] src = canvas.getRGB(0, 0, size, size, null, 0, size);
        int[] dst = new int[size * size];
        int left = size, top = size, right = -1, bottom = -1;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int s = src[y * size + x];
                float sa = (s >>> 24) / 255f, oa = 0;
                if (outline != 0) {
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            int nx = x + dx, ny = y + dy;
                            if (nx >= 0 && ny >= 0 && nx < size && ny < size) {
                                oa = Math.max(oa, (src[ny * size + nx] >>> 24) / 255f);
                            }
                        }
                    }
                }
                float a = sa + oa * (1 - sa);
                if (a < 0.15f) {
                    continue;
                }
                int p = (int) (a * 255 + 0.5f) << 24;
                for (int shift = 0; shift < 24; shift += 8) {
                    float v = ((s >> shift) & 255) * sa + ((outline >> shift) & 255) * oa * (1 - sa);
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
        return end(c, g.getFontMetrics().charWidth(c) + 1, DARK);
    }

    /** ASCII 32-126 and Latin-1 160-255, leaving out the characters in skip. */
    private static void text(ArrayList<Glyph> glyphs, Font font, String skip) {
        for (char c = 32; c < 256; c++) {
            if ((c < 127 || c >= 160) && skip.indexOf(c) < 0) {
                glyphs.add(letter(font, c, WHITE));
            }
        }
    }

    /** Paints rows of pixels: each character picks its colour from keys/colours, '.' none. */
    private static void pixels(Graphics2D g, int x, int y, String[] rows, String keys, int[] colours) {
        for (int j = 0; j < rows.length; j++) {
            for (int i = 0; i < rows[j].length(); i++) {
                int k = keys.indexOf(rows[j].charAt(i));
                if (k >= 0) {
                    g.setColor(new Color(colours[k], true));
                    g.fillRect(x + i, y + j, 1, 1);
                }
            }
        }
    }

    /** The ball: white with dark patches turned by the given angle. */
    private static void ball(Graphics2D g, double cx, double cy, double r, double angle) {
        g.setColor(Color.WHITE);
        g.fill(new Ellipse2D.Double(cx - r, cy - r, r * 2, r * 2));
        g.setColor(new Color(DARK));
        for (int i = 0; i < 5; i++) {
            double a = angle + i * Math.PI * 2 / 5;
            spot(g, cx + Math.cos(a) * r * 0.8, cy + Math.sin(a) * r * 0.8, r * 0.3);
        }
        spot(g, cx, cy, r * 0.38);
    }

    private static void spot(Graphics2D g, double x, double y, double r) {
        g.fill(new Ellipse2D.Double(x - r, y - r, r * 2, r * 2));
    }

    private static Polygon star(double cx, double cy, double r) {
        Polygon p = new Polygon();
        for (int i = 0; i < 10; i++) {
            double a = -Math.PI / 2 + i * Math.PI / 5, d = (i & 1) == 0 ? r : r * 0.42;
            p.addPoint((int) Math.round(cx + Math.cos(a) * d), (int) Math.round(cy + Math.sin(a) * d));
        }
        return p;
    }

    /** A life buoy: a ring of white and red segments. */
    private static void buoy(Graphics2D g, double cx, double cy, double r) {
        g.setStroke(new BasicStroke((float) (r * 0.5)));
        for (int i = 0; i < 8; i++) {
            g.setColor(new Color((i & 1) == 0 ? 0xffe02020 : WHITE, true));
            g.draw(new Arc2D.Double(cx - r * 0.75, cy - r * 0.75, r * 1.5, r * 1.5, i * 45 + 22, 45,
                    Arc2D.OPEN));
        }
    }

    /** A shirt of kit k from 8 pixels above the baseline, 8 (pitch) or 11 (menu) pixels wide. */
    private static Glyph shirt(char c, int k, boolean large) {
        Graphics2D g = begin(false);
        String[] rows = large ? new String[] {"..SSTTTSS..", ".SSSSTSSSS.", "SSSSSSSSSSS", "TTSSSSSSSTT",
            "..SSSSSSS..", "..SSSSSSS..", "..SSSSSSS..", "..TTTTTTT.."}
            : new String[] {".kSTTSk.", "kSSSSSSk", "kTSSSSTk", ".kSSSSk.", ".kSSSSk.", ".kkkkkk."};
        pixels(g, 0, -8, rows, "STk", new int[] {KITS[k][0], KITS[k][1], DARK});
        return end(c, large ? 12 : 8, large ? DARK : 0);
    }

    /** The pitch player under a shirt: head, shorts and legs, outlined in the given colour. */
    private static Glyph player(char c, int edge) {
        Graphics2D g = begin(false);
        pixels(g, 0, -12, new String[] {"..kkkk..", ".khhhhk.", ".kffffk.", "..kffk..", "", "", "", "", "", "",
            ".kwwwwk.", ".kwkkwk.", ".kfkkfk.", ".kk..kk."}, "kfhw", new int[] {edge, 0xffe8b888, 0xff3a2410, 0xfff0f0f0});
        return end(c, 0, 0);
    }

    static byte[] menuFont() throws Exception {
        Font font = dejaVu("DejaVuSans.ttf", 10);
        ArrayList<Glyph> glyphs = new ArrayList<Glyph>();
        text(glyphs, font, "");
        Font arrows = dejaVu("DejaVuSans-Bold.ttf", 10);
        glyphs.add(letter(arrows, '\u2191', YELLOW));
        glyphs.add(letter(arrows, '\u2193', YELLOW));
        glyphs.add(letter(arrows, '\u219e', YELLOW));
        glyphs.add(letter(arrows, '\u21a0', YELLOW));
        // the title frame: a left end, a middle piece repeated under the title, a right end; the
        // ends reach 2 pixels past their advance, so the title keeps a margin
        String[][] frame = {{".eeeee", "ebbbbb"}, {"ee", "bb"}, {"eeeee.", "bbbbbe"}};
        char[] pieces = {'\u25c0', '\u25ac', '\u25b6'};
        for (int i = 0; i < 3; i++) {
            Graphics2D g = begin(false);
            String[] rows = new String[14];
            for (int j = 0; j < 14; j++) {
                rows[j] = frame[i][j == 0 || j == 13 ? 0 : 1];
            }
            pixels(g, i == 0 ? -2 : 0, -10, rows, "eb", new int[] {0xff8ca0e0, 0xe0182c68});
            glyphs.add(end(pieces[i], i == 1 ? 2 : 4, 0));
        }
        // trend marks: down (U+FF1C), same (U+FF1D), up (U+FF1E); home mark (U+FF1F), clock (U+FF20)
        Graphics2D g = begin(true);
        g.setColor(new Color(0xffe83030));
        g.fillPolygon(new int[] {0, 7, 3}, new int[] {-6, -6, -1}, 3);
        glyphs.add(end('\uff1c', 8, DARK));
        g = begin(false);
        g.setColor(new Color(0xffb0b0b0));
        g.fillRect(0, -5, 6, 2);
        glyphs.add(end('\uff1d', 8, DARK));
        g = begin(true);
        g.setColor(new Color(0xff30d040));
        g.fillPolygon(new int[] {0, 7, 3}, new int[] {-1, -1, -6}, 3);
        glyphs.add(end('\uff1e', 8, DARK));
        g = begin(true);
        g.setColor(new Color(YELLOW));
        g.fillPolygon(star(4, -4, 4.5));
        glyphs.add(end('\uff1f', 10, DARK));
        g = begin(true);
        g.setColor(Color.WHITE);
        g.fillOval(0, -9, 9, 9);
        g.setColor(new Color(DARK));
        g.setStroke(new BasicStroke(1.2f));
        g.drawLine(4, -5, 4, -8);
        g.drawLine(4, -5, 7, -5);
        glyphs.add(end('\uff20', 11, DARK));
        // lifelines: skip (U+24C5, a blue disc with a forward mark), chance (U+24C9, a life buoy)
        g = begin(true);
        g.setColor(new Color(0xff2860d0));
        g.fillOval(0, -9, 9, 9);
        g.setColor(Color.WHITE);
        g.fillPolygon(new int[] {2, 5, 2}, new int[] {-7, -4, -1}, 3);
        g.fillPolygon(new int[] {5, 8, 5}, new int[] {-7, -4, -1}, 3);
        glyphs.add(end('\u24c5', 10, DARK));
        g = begin(true);
        buoy(g, 4.5, -4.5, 5);
        glyphs.add(end('\u24c9', 10, DARK));
        for (int k = 0; k < 12; k++) {
            glyphs.add(shirt((char) (0xff21 + k), k, true));
        }
        return font(-9, 3, glyphs);
    }

    static byte[] iconFont() throws Exception {
        Font font = dejaVu("DejaVuSans-Bold.ttf", 13);
        ArrayList<Glyph> glyphs = new ArrayList<Glyph>();
        text(glyphs, font, "abcdefw");
        glyphs.add(rename(letter(font, '\u2714', WHITE), 'a'));
        glyphs.add(rename(letter(font, '\u21a9', WHITE), 'b'));
        glyphs.add(rename(letter(font, '\u2261', WHITE), 'c'));
        glyphs.add(rename(letter(font, '\u2714', 0xff30d040), 'd'));
        glyphs.add(rename(letter(font, '\u2718', 0xffe83030), 'e'));
        Graphics2D g = begin(true);
        buoy(g, 6, -5.5, 6.5);
        glyphs.add(end('f', 14, DARK));
        for (int i = 0; i < 4; i++) {
            g = begin(true);
            ball(g, 5.5, -5.5, 5.5, i * Math.PI * 2 / 5 / 4);
            glyphs.add(end(i == 0 ? 'w' : (char) (0xe000 + i - 1), 13, DARK));
        }
        return font(-12, 3, glyphs);
    }

    private static Glyph rename(Glyph g, char c) {
        return new Glyph(c, g.image, g.x, g.y, g.advance);
    }

    static byte[] nameFont() throws Exception {
        ArrayList<Glyph> glyphs = new ArrayList<Glyph>();
        text(glyphs, dejaVu("DejaVuSansCondensed-Bold.ttf", 8), "");
        return font(-7, 2, glyphs);
    }

    static byte[] pitchFont() throws Exception {
        ArrayList<Glyph> glyphs = new ArrayList<Glyph>();
        glyphs.add(new Glyph(' ', null, 0, 0, 4));
        // '.', the ball at the feet of the player who has it, and its two more frames (it rolls)
        String[][] balls = {{".www.", "wwkww", "wkkkw", "wwkww", ".www."}, {".kww.", "kkwww", "wwwww", "wwwkk",
            ".wwk."}, {".wwk.", "wwwkk", "wwwww", "kkwww", ".kww."}};
        for (int i = 0; i < 3; i++) {
            Graphics2D g = begin(false);
            pixels(g, 6, -3, balls[i], "wk", new int[] {WHITE, 0xff404040});
            glyphs.add(end(i == 0 ? '.' : (char) (0xe000 + i - 1), 8, DARK));
        }
        Font digits = dejaVu("DejaVuSans-Bold.ttf", 10);
        for (char c = '1'; c <= '4'; c++) {
            Glyph d = letter(digits, c, YELLOW);
            glyphs.add(new Glyph(c, d.image, d.x, d.y, 6));
        }
        glyphs.add(player('@', DARK));
        glyphs.add(player(':', YELLOW));
        for (int k = 0; k < 12; k++) {
            glyphs.add(shirt((char) ('A' + k), k, false));
        }
        glyphs.add(shirt('z', 12, false));
        // the pass arrows U+21D0..U+21DF, in a row above the head of the player who has the ball
        Font arrows = dejaVu("DejaVuSans-Bold.ttf", 13);
        for (int i = 0; i < 16; i++) {
            Glyph a = letter(arrows, (char) (0x21d0 + i), YELLOW);
            int h = a.image.getHeight();
            glyphs.add(new Glyph(a.c, a.image, 0, -19 - h / 2, a.image.getWidth()));
        }
        // the pass target: a ring around the player; the badge: a star
        Graphics2D g = begin(true);
        g.setColor(new Color(YELLOW));
        g.setStroke(new BasicStroke(1.3f));
        g.drawOval(-3, -15, 13, 18);
        glyphs.add(end('\u25cb', 8, DARK));
        g = begin(true);
        g.setColor(new Color(YELLOW));
        g.fillPolygon(star(3.5, -4.5, 4.5));
        glyphs.add(end('\u2605', 8, DARK));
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

    /** Cuts pictures into 8 x 8 tiles; equal tiles get one id. */
    static final class Tiles {
        final ArrayList<int[]> list = new ArrayList<int[]>();
        final HashMap<String, Integer> ids = new HashMap<String, Integer>();

        int[] cut(BufferedImage picture) {
            int columns = picture.getWidth() / 8, rows = picture.getHeight() / 8;
            int[] cells = new int[columns * rows];
            for (int i = 0; i < cells.length; i++) {
                int[] tile = picture.getRGB(i % columns * 8, i / columns * 8, 8, 8, null, 0, 8);
                String key = java.util.Arrays.toString(tile);
                Integer id = ids.get(key);
                if (id == null) {
                    id = Integer.valueOf(list.size());
                    ids.put(key, id);
                    list.add(tile);
                }
                cells[i] = id.intValue();
            }
            return cells;
        }

        /** The atlas: 16 tiles a row. */
        BufferedImage atlas() {
            BufferedImage image = new BufferedImage(128, (list.size() + 15) / 16 * 8, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < list.size(); i++) {
                image.setRGB(i % 16 * 8, i / 16 * 8, 8, 8, list.get(i), 0, 8);
            }
            return image;
        }

        /** TileLayer.load: marker, width, height, type 0 (byte ids) or 1 (short ids), the ids. */
        byte[] map(int[] cells, int columns, int rows) throws IOException {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(data);
            boolean bytes = list.size() <= 256;
            out.writeShort(0xb17e);
            out.writeByte(columns);
            out.writeByte(rows);
            out.writeByte(bytes ? 0 : 1);
            for (int i = 0; i < cells.length; i++) {
                if (bytes) {
                    out.writeByte(cells[i]);
                } else {
                    out.writeShort(cells[i]);
                }
            }
            return data.toByteArray();
        }
    }

    private static Graphics2D paper(BufferedImage image, int colour) {
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(colour));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        return g;
    }

    /**
     * A 176 x 208 background in two dark shades: 0 a grid (quiz), 1 diagonal stripes that repeat
     * every 16 pixels down, so the menu can scroll (menu), 2 checks (stats), 3 bands (table).
     */
    static BufferedImage backdrop(int base, int shade, int pattern) {
        BufferedImage image = new BufferedImage(176, 208, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = paper(image, base);
        g.setColor(new Color(shade));
        for (int i = 0; i < 26; i++) {
            switch (pattern) {
                case 0:
                    g.fillRect(0, i * 8, 176, 1);
                    g.fillRect(i * 8, 0, 1, 208);
                    break;
                case 1:
                    for (int x = -208; x < 176; x += 16) {
                        g.fillPolygon(new int[] {x + i * 16, x + i * 16 + 8, x + i * 16 + 16, x + i * 16 + 8},
                                new int[] {i * 16, i * 16, i * 16 + 16, i * 16 + 16}, 4);
                    }
                    break;
                case 2:
                    for (int x = i & 1; x < 11; x += 2) {
                        g.fillRect(x * 16, i * 16, 16, 16);
                    }
                    break;
                default:
                    g.fillRect(0, i * 16, 176, 8);
                    break;
            }
        }
        return image;
    }

    /**
     * The pitch, 352 x 208: stripes of grass, touch lines at y 4 and 203, goal lines at x 6 and
     * 345, halfway line at x 176 (column 22), the centre circle, penalty and goal areas, and goals
     * (rows 11-14) at both ends.
     */
    static BufferedImage pitchPicture() {
        BufferedImage image = new BufferedImage(352, 208, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = paper(image, 0xff1f6a28);
        g.setColor(new Color(0xff257a30));
        for (int x = 0; x < 352; x += 32) {
            g.fillRect(x, 0, 16, 208);
        }
        g.setColor(Color.WHITE);
        g.drawRect(6, 4, 339, 199);
        g.drawLine(176, 4, 176, 203);
        g.drawOval(176 - 28, 104 - 28, 56, 56);
        g.fillRect(175, 103, 3, 3);
        for (int side = 0; side < 2; side++) {
            int dir = side == 0 ? 1 : -1, line = side == 0 ? 6 : 345;
            g.drawRect(Math.min(line, line + dir * 52), 104 - 56, 52, 112);
            g.drawRect(Math.min(line, line + dir * 18), 104 - 26, 18, 52);
            g.fillRect(line + dir * 36 - 1, 103, 3, 2);
            g.drawArc(line + dir * 36 - 28, 104 - 28, 56, 56, side == 0 ? -37 : 143, 74);
            // the goal: posts on rows 11-14, a net behind the line
            g.setColor(new Color(0xffb8c8b8));
            for (int y = 90; y < 120; y += 3) {
                g.drawLine(side == 0 ? 0 : 346, y, side == 0 ? 5 : 351, y);
            }
            for (int x = 0; x < 6; x += 3) {
                g.drawLine(side == 0 ? x : 351 - x, 88, side == 0 ? x : 351 - x, 119);
            }
            g.setColor(Color.WHITE);
            g.fillRect(side == 0 ? 0 : 346, 88, 7, 2);
            g.fillRect(side == 0 ? 0 : 346, 118, 7, 2);
        }
        return image;
    }

    /**
     * The cutscene backdrop, 176 x 208: night sky, stands with a crowd, advertising boards and
     * grass, with a goal seen from the pitch: posts at x 40 and 135, crossbar at y 64, goal line
     * at y 120.
     */
    static BufferedImage introPicture() {
        BufferedImage image = new BufferedImage(176, 208, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = paper(image, 0xff0a1030);
        int[] crowd = {0xffd04040, 0xfff0f0f0, 0xff4070d0, 0xffe0c040, 0xff30a050};
        g.setColor(new Color(0xff303848));
        g.fillRect(0, 24, 176, 72);
        for (int y = 24; y < 96; y += 8) {
            g.setColor(new Color(0xff262c3a));
            g.fillRect(0, y + 6, 176, 2);
            for (int x = 0; x < 176; x += 8) {
                g.setColor(new Color(crowd[(x / 8 + y / 8 * 2) % 5]));
                g.fillRect(x + 2, y + 2, 3, 3);
                g.setColor(new Color(0xffd8a880));
                g.fillRect(x + 2, y, 3, 2);
            }
        }
        for (int x = 0; x < 176; x += 16) {
            g.setColor(new Color((x & 16) == 0 ? 0xff1850b0 : 0xffe8e8e8));
            g.fillRect(x, 96, 16, 8);
        }
        g.setColor(new Color(0xff1f6a28));
        g.fillRect(0, 104, 176, 104);
        g.setColor(new Color(0xff257a30));
        for (int y = 112; y < 208; y += 32) {
            g.fillRect(0, y, 176, 16);
        }
        g.setColor(new Color(0xff1c2a24));
        g.fillRect(41, 67, 94, 53);
        g.setColor(new Color(0xffa0a8a0));
        for (int x = 42; x < 136; x += 4) {
            g.drawLine(x, 66, x, 119);
        }
        for (int y = 68; y < 120; y += 4) {
            g.drawLine(42, y, 135, y);
        }
        g.setColor(Color.WHITE);
        g.fillRect(0, 120, 176, 1);
        g.fillRect(38, 64, 100, 3);
        g.fillRect(38, 64, 3, 57);
        g.fillRect(135, 64, 3, 57);
        return image;
    }
}

/**
 * The cutscene sprite sheet (f's constructor reads it from /fe.dat) and the twelve cutscenes /0.dat to
 * /11.dat (f.readFrames). Positions are pixels of the 176 x 208 intro map, a goal seen from behind the
 * penalty spot: the posts at GOAL_LEFT and GOAL_RIGHT, the crossbar at GOAL_TOP, the goal line (where the
 * keeper stands) at GOAL_LINE.
 */
class Cutscenes {

    static final int GOAL_LEFT = 40, GOAL_RIGHT = 136, GOAL_TOP = 64, GOAL_LINE = 120;
    static final int CENTRE = 88, SPOT_Y = 170, READY_Y = 186;

    // Frames of the sheet. The 14 player frames come in the home kit, then (AWAY on) in the away kit.
    static final int STAND = 0, RUN = 1, KICK = 3, CHEER = 4, FRONT_CHEER = 5, SIDE = 6, SIDE_LEFT = 10, AWAY = 14;
    static final int KEEPER = 28, READY = 29, DIVE_LEFT = 30, DIVE_RIGHT = 31, KEEPER_UP = 32, HOLD = 33;
    static final int BALL = 34, GOAL = 38, CUP = 40, STAR = 41;

    // Stream header values: frames are written as frame + 2 (so -1 and -2 fit), positions as 8 bits.
    static final int DELTA_BASE = 2, DELTA_BITS = 6, ALPHA_BITS = 8;

    /** Palette entries 1-22; 169-180 are the kit colour letters a-l, 192-255 the kit shades. */
    static final int[] COLOURS = {
        0x000000, 0x141414, 0xf0b080, 0xc88858, 0x583018, 0x301808, 0x202020, 0xffffff,
        0xc8c8c8, 0x808080, 0x383838, 0xa0a0a8, 0x707078, 0x282830, 0xd8f040, 0x98b020,
        0xfff080, 0xf0c020, 0xb08010, 0xe01818, 0x901010, 0xffe020, 0x6a4020
    };
    static final int[] KIT_COLOURS = {
        0xf01010, 0x1840e0, 0xf8f8f8, 0x202020, 0xffe000, 0x10a030,
        0xff8000, 0x60b0f0, 0x801830, 0x101860, 0x909090, 0xff80c0
    };

    /** Art characters and their palette entries: S shirt, V sleeves, P shorts, K socks, C collar, T trim. */
    static final String ART_CHARS = ".ofFhHbwgGdZzNQqLYyRrEWSsVvPpKkCTt";
    static final int[] ART_INDEX = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22,
        192, 194, 208, 210, 224, 226, 240, 242, 244, 228, 229
    };

    static final String[] BACK_STAND = {
        ".....hhhh.....",
        "....hhhhhh....",
        "....hhhhhh....",
        "....hhhhhh....",
        "....fhhhhf....",
        ".....HhhH.....",
        "...SSCCCCSS...",
        ".VVSSSSSSSSVV.",
        ".VVSSSTTSSSVV.",
        ".TTSSTSSTSSTT.",
        ".ffSSSTTSSSff.",
        ".ffSSTSSTSSff.",
        ".ffsSSTTSSsff.",
        ".FF.SSSSSS.FF.",
        "....PPPPPP....",
        "....PPPPPP....",
        "....PP..PP....",
        "....ff..ff....",
        "....KK..KK....",
        "....KK..KK....",
        "....kK..Kk....",
        "....bb..bb....",
    };
    static final String[] BACK_RUN = {
        ".....hhhh.....",
        "....hhhhhh....",
        "....hhhhhh....",
        "....hhhhhh....",
        "....fhhhhf....",
        ".....HhhH.....",
        "...SSCCCCSS...",
        ".VVSSSSSSSSVV.",
        ".VVSSSTTSSSVV.",
        ".TTSSTSSTSSTT.",
        ".ffSSSTTSSSff.",
        ".FFSSTSSTSSff.",
        "...sSSTTSSsff.",
        "....SSSSSS.FF.",
        "....PPPPPP....",
        "....PPPPPP....",
        "....PP..PP....",
        "....ff..ff....",
        "....KK..KK....",
        "....KK..bb....",
        "....Kk........",
        "....bb........",
    };
    static final String[] BACK_KICK = {
        ".....hhhh.....",
        "....hhhhhh....",
        "....hhhhhh....",
        "....hhhhhh....",
        "....fhhhhf....",
        ".....HhhH.....",
        "...SSCCCCSS...",
        "TVVSSSSSSSSVVT",
        "fVVSSSTTSSSVVf",
        "F..SSTSSTSS..F",
        "...SSSTTSSS...",
        "...SSTSSTSS...",
        "...sSSTTSSs...",
        "....SSSSSS....",
        "....PPPPPP....",
        "....PPPPPP....",
        "....PP..PP....",
        "....ff..fK....",
        "....KK..Kb....",
        "....KK........",
        "....Kk........",
        "....bb........",
    };
    static final String[] BACK_CHEER = {
        "FF..........FF",
        "ff...hhhh...ff",
        ".ff.hhhhhh.ff.",
        ".TT.hhhhhh.TT.",
        ".VV.hhhhhh.VV.",
        "..VVfhhhhfVV..",
        "..VVSHhhHSVV..",
        "...SSCCCCSS...",
        "...SSSSSSSS...",
        "...SSSTTSSS...",
        "...SSTSSTSS...",
        "...SSSTTSSS...",
        "...SSTSSTSS...",
        "...sSSTTSSs...",
        "....PPPPPP....",
        "....PPPPPP....",
        "....PP..PP....",
        "....ff..ff....",
        "....KK..KK....",
        "....KK..KK....",
        "....kK..Kk....",
        "....bb..bb....",
    };
    static final String[] FRONT_CHEER_ART = {
        "FF..........FF",
        "ff...hhhh...ff",
        ".ff.hhhhhh.ff.",
        ".TT.hffffh.TT.",
        ".VV.fdffdf.VV.",
        "..VVffffffVV..",
        "..VVSfrrfSVV..",
        "...SSCFFCSS...",
        "...SSSCCSSS...",
        "...SSSSSSTS...",
        "...SSSSSSSS...",
        "...SSSSSSSS...",
        "...SSSSSSSS...",
        "...sSSSSSSs...",
        "....PPPPPP....",
        "....PPPPPP....",
        "....PP..PP....",
        "....ff..ff....",
        "....KK..KK....",
        "....KK..KK....",
        "....kK..Kk....",
        "....bb..bb....",
    };
    static final String[] SIDE_STAND = {
        ".....hhhh.....",
        "....hhhhhh....",
        "....hhhhfff...",
        "....hhhffdf...",
        "....hhffffF...",
        ".....hffff....",
        "......ff......",
        ".....SCCS.....",
        "....SSSSSS....",
        "....SVVVSS....",
        "....SVVVSS....",
        "....STTTSS....",
        "....SSffSs....",
        "....sSffSs....",
        "....sSFFSs....",
        ".....PPPP.....",
        ".....PPPP.....",
        "......ff......",
        "......KK......",
        "......KK......",
        "......Kk......",
        "......bbbb....",
    };
    static final String[] SIDE_RUN_1 = {
        ".....hhhh.....",
        "....hhhhhh....",
        "....hhhhfff...",
        "....hhhffdf...",
        "....hhffffF...",
        ".....hffff....",
        "......ff......",
        ".....SCCS.....",
        "....SSSSSS....",
        "...VVVSSSS....",
        "..VVVSSSSS....",
        ".TTSSSSSSS....",
        ".ff.SSSSSs....",
        "Ff..sSSSSs....",
        ".....SSSS.....",
        ".....PPPPP....",
        "....PPP.PPP...",
        "...ff....ff...",
        "..KK......KK..",
        ".KK.......KK..",
        "bb........KK..",
        "b.........bbb.",
    };
    static final String[] SIDE_RUN_2 = {
        ".....hhhh.....",
        "....hhhhhh....",
        "....hhhhfff...",
        "....hhhffdf...",
        "....hhffffF...",
        ".....hffff....",
        "......ff......",
        ".....SCCS.....",
        "....SSSSSS....",
        "....SSSVVV....",
        "....SSSSVVV...",
        "....SSSSSTT...",
        "....SSSSSsff..",
        "....sSSSSs.fF.",
        ".....SSSS.....",
        ".....PPPP.....",
        ".....PPPP.....",
        ".....ff.ff....",
        "....KK..KK....",
        "...KK...KK....",
        "..bb....KK....",
        "........bbbb..",
    };
    static final String[] SIDE_KICK = {
        ".....hhhh.....",
        "....hhhhhh....",
        "....hhhhfff...",
        "....hhhffdf...",
        "....hhffffF...",
        ".....hffff....",
        "......ff......",
        ".....SCCS.....",
        "..VVSSSSSS....",
        ".TVVSSSSSS....",
        "ff..SSSSSSVV..",
        "F...SSSSSSVVT.",
        ".....SSSSs..ff",
        ".....sSSSs...F",
        ".....SSSS.....",
        ".....PPPPPP...",
        ".....PPPPPff..",
        "......ff..KKK.",
        "......KK...Kbb",
        "......KK....bb",
        "......Kk......",
        "......bbbb....",
    };
    static final String[] KEEPER_STAND = {
        ".....hhhh.....",
        "....hhhhhh....",
        "....hffffh....",
        "....fdffdf....",
        "....ffffff....",
        ".....fFFf.....",
        "...ZZZZZZZZ...",
        "..ZZZZZZZZZZ..",
        ".ZZ.ZZZZZZ.ZZ.",
        ".ZZ.ZZZZZZ.ZZ.",
        ".ZZ.ZZZZZZ.ZZ.",
        ".zz.ZZZZZZ.zz.",
        ".QQ.ZZZZZZ.QQ.",
        ".QQ.zzzzzz.QQ.",
        "....NNNNNN....",
        "....NNNNNN....",
        "....NN..NN....",
        "....ff..ff....",
        "....ZZ..ZZ....",
        "....ZZ..ZZ....",
        "....zz..zz....",
        "...bbb..bbb...",
    };
    static final String[] KEEPER_READY = {
        "..............",
        "..............",
        "..............",
        ".....hhhh.....",
        "....hhhhhh....",
        "....hffffh....",
        "....fdffdf....",
        ".....ffff.....",
        "QQ.ZZZZZZZZ.QQ",
        "QQZZZZZZZZZZQQ",
        "...ZZZZZZZZ...",
        "....ZZZZZZ....",
        "....ZZZZZZ....",
        "....zzzzzz....",
        "...NNNNNNNN...",
        "...NNN..NNN...",
        "..ff......ff..",
        "..ZZ......ZZ..",
        "..ZZ......ZZ..",
        "..ZZ......ZZ..",
        "..zz......zz..",
        ".bbb......bbb.",
    };
    static final String[] KEEPER_UP_ART = {
        ".QQ........QQ.",
        ".QQ........QQ.",
        ".ZZ........ZZ.",
        ".ZZ..hhhh..ZZ.",
        ".ZZ.hhhhhh.ZZ.",
        "..ZZhffffhZZ..",
        "..ZZfdffdfZZ..",
        "...ZffffffZ...",
        "...ZZZffZZZ...",
        "...ZZZZZZZZ...",
        "....ZZZZZZ....",
        "....ZZZZZZ....",
        "....ZZZZZZ....",
        "....ZZZZZZ....",
        "....zzzzzz....",
        "....NNNNNN....",
        "....NNNNNN....",
        "....NN..NN....",
        "....ff..ff....",
        "....ZZ..ZZ....",
        "....ZZ..ZZ....",
        "....ZZ..ZZ....",
        "....zz..zz....",
        "...bbb..bbb...",
    };
    static final String[] KEEPER_HOLD = {
        ".....hhhh.....",
        "....hhhhhh....",
        "....hffffh....",
        "....fdffdf....",
        "....ffffff....",
        ".....fFFf.....",
        "...ZZZZZZZZ...",
        "..ZZZZZZZZZZ..",
        ".ZZZZZZZZZZZZ.",
        ".ZZ.owwwwo.ZZ.",
        ".ZZQwwddwwQZZ.",
        "..QQwdddwwQQ..",
        "...QwwddwwQ...",
        "....owwwwo....",
        "....NNNNNN....",
        "....NNNNNN....",
        "....NN..NN....",
        "....ff..ff....",
        "....ZZ..ZZ....",
        "....ZZ..ZZ....",
        "....zz..zz....",
        "...bbb..bbb...",
    };
    static final String[][] BALLS = {
        {"..oooo..", ".owgwwo.", "owwddwwo", "owddddgo", "ogddddwo", "owwddwwo", ".owwgwo.", "..oooo.."},
        {"..oooo..", ".odwwdo.", "owwwwwwo", "owwddwwo", "owwddwwo", "owwwwwwo", ".odwwdo.", "..oooo.."},
        {".oooo.", "owdwwo", "odddwo", "owdwgo", "owwwdo", ".oooo."},
        {".oooo.", "owwdwo", "owdddo", "ogwdwo", "odwwwo", ".oooo."}
    };
    static final String[][] STARS = {
        {"...E...", "...E...", "..EwE..", "EEwwwEE", "..EwE..", "...E...", "...E..."},
        {".......", ".E...E.", "..EwE..", "..www..", "..EwE..", ".E...E.", "......."}
    };
    /** The left half of the cup; the right half is its mirror, one shade darker. */
    static final String[] CUP_HALF = {
        "....LLLLLLLL",
        "...LLYYYYYYY",
        "LLLLLYYYYYYY",
        "L...LYYYYYYY",
        "L...LYYYYYYY",
        "L...LYYYYYYY",
        ".L...LYYYYYY",
        "..L..LYYYYYY",
        "...LLLYYYYYY",
        "......LYYYYY",
        ".......LYYYY",
        "........LYYY",
        ".........LYY",
        "..........LY",
        "..........LY",
        "..........LY",
        ".........LYY",
        "........LYYY",
        "......yyyyyy",
        "......WWWWWW",
        "......WWWWWW",
        "......WWWWWW",
        ".....WWWWWWW",
        ".....yyyyyyy",
    };
    /** GOAL! in a 5 x 7 font, one string per row. */
    static final String[] GOAL_TEXT = {
        ".###. .###. .###. #.... #",
        "#...# #...# #...# #.... #",
        "#.... #...# #...# #.... #",
        "#.### #...# ##### #.... #",
        "#...# #...# #...# #.... #",
        "#...# #...# #...# #.... .",
        ".###. .###. #...# ##### #",
    };

    static final class Img {
        final int w, h;
        final byte[] p;

        Img(int w, int h) {
            this.w = w;
            this.h = h;
            p = new byte[w * h];
        }
    }

    static Img[] sprites;
    static int[] anchorX, anchorY;

    static Img art(String[] rows) {
        Img img = new Img(rows[0].length(), rows.length);
        for (int y = 0; y < img.h; y++) {
            if (rows[y].length() != img.w) {
                throw new IllegalArgumentException(rows[y]);
            }
            for (int x = 0; x < img.w; x++) {
                img.p[y * img.w + x] = (byte) ART_INDEX[ART_CHARS.indexOf(rows[y].charAt(x))];
            }
        }
        return img;
    }

    /** Adds a one pixel dark border around the shape. */
    static Img outline(Img a) {
        Img b = new Img(a.w + 2, a.h + 2);
        for (int y = 0; y < b.h; y++) {
            for (int x = 0; x < b.w; x++) {
                int p = pixel(a, x - 1, y - 1);
                if (p == 0 && (pixel(a, x - 2, y - 1) > 1 || pixel(a, x, y - 1) > 1 || pixel(a, x - 1, y - 2) > 1 || pixel(a, x - 1, y) > 1)) {
                    p = 1;
                }
                b.p[y * b.w + x] = (byte) p;
            }
        }
        return b;
    }

    static int pixel(Img a, int x, int y) {
        return x >= 0 && y >= 0 && x < a.w && y < a.h ? a.p[y * a.w + x] & 255 : 0;
    }

    static Img mirror(Img a) {
        Img b = new Img(a.w, a.h);
        for (int y = 0; y < a.h; y++) {
            for (int x = 0; x < a.w; x++) {
                b.p[y * a.w + x] = a.p[y * a.w + a.w - 1 - x];
            }
        }
        return b;
    }

    /** Turns the image a quarter: its top to the left (left true) or to the right. */
    static Img turn(Img a, boolean left) {
        Img b = new Img(a.h, a.w);
        for (int y = 0; y < a.h; y++) {
            for (int x = 0; x < a.w; x++) {
                if (left) {
                    b.p[(a.w - 1 - x) * b.w + y] = a.p[y * a.w + x];
                } else {
                    b.p[x * b.w + a.h - 1 - y] = a.p[y * a.w + x];
                }
            }
        }
        return b;
    }

    /** The same image with the home kit entries moved to the away kit's (8 entries on). */
    static Img away(Img a) {
        Img b = new Img(a.w, a.h);
        for (int i = 0; i < a.p.length; i++) {
            b.p[i] = (byte) ((a.p[i] & 255) >= 192 ? a.p[i] + 8 : a.p[i]);
        }
        return b;
    }

    static Img cup() {
        String[] rows = new String[CUP_HALF.length];
        for (int y = 0; y < rows.length; y++) {
            StringBuffer right = new StringBuffer(CUP_HALF[y]).reverse();
            rows[y] = CUP_HALF[y] + right.toString().replace('Y', 'y').replace('L', 'Y');
        }
        Img small = art(rows);
        Img big = new Img(small.w * 2, small.h * 2);
        for (int i = 0; i < big.p.length; i++) {
            big.p[i] = small.p[i / big.w / 2 * small.w + i % big.w / 2];
        }
        return outline(big);
    }

    /** GOAL! on a red board, or red on yellow (flash). */
    static Img banner(boolean flash) {
        Img b = new Img(60, 20);
        for (int y = 0; y < b.h; y++) {
            for (int x = 0; x < b.w; x++) {
                boolean edge = x == 0 || y == 0 || x == b.w - 1 || y == b.h - 1;
                boolean rim = x == 1 || y == 1 || x == b.w - 2 || y == b.h - 2;
                b.p[y * b.w + x] = (byte) (edge ? 1 : rim ? 20 : flash ? 21 : 19);
            }
        }
        for (int shadow = 1; shadow >= 0; shadow--) {
            for (int y = 0; y < 14; y++) {
                for (int x = 0; x < GOAL_TEXT[0].length() * 2; x++) {
                    if (GOAL_TEXT[y >> 1].charAt(x >> 1) == '#') {
                        b.p[(y + 3 + shadow) * b.w + x + 6 + shadow] = (byte) (shadow == 1 ? 20 : flash ? 19 : 21);
                    }
                }
            }
        }
        return b;
    }

    static void buildSprites() {
        if (sprites != null) {
            return;
        }
        Vector<Img> images = new Vector<Img>();
        Img[] player = new Img[14];
        player[STAND] = outline(art(BACK_STAND));
        player[RUN] = outline(art(BACK_RUN));
        player[RUN + 1] = mirror(player[RUN]);
        player[KICK] = outline(art(BACK_KICK));
        player[CHEER] = outline(art(BACK_CHEER));
        player[FRONT_CHEER] = outline(art(FRONT_CHEER_ART));
        player[SIDE] = outline(art(SIDE_STAND));
        player[SIDE + 1] = outline(art(SIDE_RUN_1));
        player[SIDE + 2] = outline(art(SIDE_RUN_2));
        player[SIDE + 3] = outline(art(SIDE_KICK));
        for (int i = 0; i < 4; i++) {
            player[SIDE_LEFT + i] = mirror(player[SIDE + i]);
        }
        for (int i = 0; i < 14; i++) {
            images.addElement(player[i]);
        }
        for (int i = 0; i < 14; i++) {
            images.addElement(away(player[i]));
        }
        images.addElement(outline(art(KEEPER_STAND)));
        images.addElement(outline(art(KEEPER_READY)));
        images.addElement(outline(turn(art(KEEPER_UP_ART), true)));
        images.addElement(outline(turn(art(KEEPER_UP_ART), false)));
        images.addElement(outline(art(KEEPER_UP_ART)));
        images.addElement(outline(art(KEEPER_HOLD)));
        for (int i = 0; i < BALLS.length; i++) {
            images.addElement(art(BALLS[i]));
        }
        images.addElement(banner(false));
        images.addElement(banner(true));
        images.addElement(cup());
        images.addElement(art(STARS[0]));
        images.addElement(art(STARS[1]));
        sprites = new Img[images.size()];
        images.copyInto(sprites);
        anchorX = new int[sprites.length];
        anchorY = new int[sprites.length];
        for (int i = 0; i < sprites.length; i++) {
            anchorX[i] = sprites[i].w / 2;
            // Players and keepers stand on their feet; the rest is placed by its centre.
            anchorY[i] = i < DIVE_LEFT || i == KEEPER_UP || i == HOLD ? sprites[i].h : sprites[i].h / 2;
        }
    }

    /** The sheet as f's constructor reads it: frames, flags, an indexed image with its palette. */
    static byte[] spriteSheet() throws IOException {
        buildSprites();
        int width = 128;
        int[] fx = new int[sprites.length];
        int[] fy = new int[sprites.length];
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < sprites.length; i++) {
            if (x + sprites[i].w > width) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            fx[i] = x;
            fy[i] = y;
            x += sprites[i].w;
            rowHeight = Math.max(rowHeight, sprites[i].h);
        }
        int height = y + rowHeight;
        byte[] pixels = new byte[width * height];
        for (int i = 0; i < sprites.length; i++) {
            for (int j = 0; j < sprites[i].h; j++) {
                System.arraycopy(sprites[i].p, j * sprites[i].w, pixels, (fy[i] + j) * width + fx[i], sprites[i].w);
            }
        }
        int[] palette = new int[256];
        System.arraycopy(COLOURS, 0, palette, 0, COLOURS.length);
        System.arraycopy(KIT_COLOURS, 0, palette, 169, KIT_COLOURS.length);
        defaultKit(palette, 192, "aacacc");
        defaultKit(palette, 200, "bbcbcc");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(sprites.length);
        for (int i = 0; i < sprites.length; i++) {
            out.writeInt(fx[i] | fy[i] << 9 | sprites[i].w << 18 | sprites[i].h << 25);
        }
        out.writeByte(0);
        out.writeByte(1);
        out.writeShort(width);
        out.writeShort(height);
        out.writeByte(255);
        for (int i = 0; i < 256; i++) {
            out.writeByte(palette[i] >> 16);
            out.writeByte(palette[i] >> 8);
            out.writeByte(palette[i]);
        }
        out.write(pixels);
        return bytes.toByteArray();
    }

    /** The kit shades GameCanvas.applyKitColours writes, for kit letters of the parts 0-5. */
    static void defaultKit(int[] palette, int start, String letters) {
        int[] starts = {0, 16, 32, 48, 52, 36};
        int[] counts = {5, 5, 4, 4, 1, 2};
        for (int part = 0; part < 6; part++) {
            int colour = KIT_COLOURS[letters.charAt(part) - 'a'];
            int count = counts[part];
            int red = colour >> 16 & 255, green = colour >> 8 & 255, blue = colour & 255;
            int redStep = (red << 16) / (count * 3) * 2 + 32768 >> 16;
            int greenStep = (green << 16) / (count * 3) * 2 + 32768 >> 16;
            int blueStep = (blue << 16) / (count * 3) * 2 + 32768 >> 16;
            for (int i = 0; i < count; i++) {
                palette[start + starts[part] + i] = red << 16 | green << 8 | blue;
                red = Math.max(red - redStep, 0);
                green = Math.max(green - greenStep, 0);
                blue = Math.max(blue - blueStep, 0);
            }
        }
    }

    /** A cutscene, or one variant of it: tracks hold frame, x, y (the frame's anchor) per tick. */
    static final class Scene {
        final int ticks;
        final Vector<int[]> tracks = new Vector<int[]>();

        Scene(int ticks) {
            this.ticks = ticks;
        }

        int[] track() {
            int[] t = new int[ticks * 3];
            for (int i = 0; i < ticks; i++) {
                t[i * 3] = -1;
            }
            tracks.addElement(t);
            return t;
        }
    }

    /** Shows frames a and b in turn (period ticks each) on ticks from..to-1, moving from x0,y0 to x1,y1. */
    static void show(int[] t, int from, int to, int a, int b, int period, int x0, int y0, int x1, int y1) {
        int n = to - from - 1;
        for (int i = from; i < to; i++) {
            int k = i - from;
            t[i * 3] = (k / period & 1) == 0 ? a : b;
            t[i * 3 + 1] = n > 0 ? x0 + (x1 - x0) * k / n : x1;
            t[i * 3 + 2] = n > 0 ? y0 + (y1 - y0) * k / n : y1;
        }
    }

    static void hold(int[] t, int from, int to, int frame, int x, int y) {
        show(t, from, to, frame, frame, 1, x, y, x, y);
    }

    /** The ball flies from x0,y0 to x1,y1 on ticks from..to-1 over an arc; it is smaller further away. */
    static void ball(int[] t, int from, int to, int x0, int y0, int x1, int y1, int arc) {
        int n = to - from - 1;
        for (int i = from; i < to; i++) {
            int k = i - from;
            int y = y0 + (y1 - y0) * k / n;
            t[i * 3] = (y > 150 ? BALL : BALL + 2) + (k & 1);
            t[i * 3 + 1] = x0 + (x1 - x0) * k / n;
            t[i * 3 + 2] = y - arc * 4 * k * (n - k) / (n * n);
        }
    }

    // The tracks of a penalty, in drawing order.
    static int[] keeper, mate, shooter, ball, banner;

    static void penaltyTracks(Scene s) {
        keeper = s.track();
        mate = s.track();
        shooter = s.track();
        ball = s.track();
        banner = s.track();
    }

    /**
     * The run-up on ticks from..to-1: the shooter runs from x,y to beside the ball, waiting pause ticks
     * halfway, while the keeper gets ready; it ends with both waiting for the shot.
     */
    static void runUp(int from, int to, int kit, int x, int y, int pause) {
        hold(ball, from, to, BALL, CENTRE, SPOT_Y);
        hold(keeper, from, from + 6, KEEPER, CENTRE, GOAL_LINE);
        for (int i = from + 6; i < to; i += 4) {
            hold(keeper, i, Math.min(i + 4, to), READY, CENTRE + ((i - from) / 4 % 3 - 1) * 3, GOAL_LINE);
        }
        hold(keeper, to - 2, to, READY, CENTRE, GOAL_LINE);
        int half = (to - from - 3 - pause) / 2;
        int midX = (x + CENTRE - 14) / 2, midY = (y + READY_Y) / 2;
        show(shooter, from, from + half, RUN + kit, RUN + 1 + kit, 2, x, y, midX, midY);
        hold(shooter, from + half, from + half + pause, STAND + kit, midX, midY);
        show(shooter, from + half + pause, to - 3, RUN + kit, RUN + 1 + kit, 2, midX, midY, CENTRE - 14, READY_Y);
        hold(shooter, to - 3, to, STAND + kit, CENTRE - 14, READY_Y);
    }

    /**
     * The shot on ticks from..to-1: side 0 left, 1 centre, 2 right; high aims under the bar; dive is the
     * side the keeper dives to when the ball goes in the middle; parry knocks a saved ball away; wide
     * misses the goal.
     */
    static void shot(int from, int to, int kit, int side, boolean scored, boolean high, int dive, boolean parry, boolean wide) {
        int tx = side == 0 ? GOAL_LEFT + 14 : side == 2 ? GOAL_RIGHT - 14 : CENTRE;
        int ty = high ? GOAL_TOP + 12 : GOAL_LINE - 12;
        if (wide) {
            tx = side == 0 ? GOAL_LEFT - 18 : GOAL_RIGHT + 18;
            ty = GOAL_TOP + 2;
        }
        int hit = from + 11;
        int lying = GOAL_LINE - 8;
        // The shooter takes two steps and kicks; the ball flies to tx,ty.
        show(shooter, from, from + 2, RUN + kit, RUN + 1 + kit, 1, CENTRE - 14, READY_Y, CENTRE - 10, READY_Y - 4);
        hold(shooter, from + 2, from + 7, KICK + kit, CENTRE - 8, READY_Y - 6);
        hold(ball, from, from + 3, BALL, CENTRE, SPOT_Y);
        ball(ball, from + 3, hit + 1, CENTRE, SPOT_Y, tx, ty, high ? 14 : 6);
        hold(keeper, from, from + 4, READY, CENTRE, GOAL_LINE);
        // The keeper dives the wrong way, or (a save) to where his gloves meet the ball.
        int keeperSide = scored ? (side == 1 ? dive : 2 - side) : side;
        int kx = keeperSide == 0 ? tx + 12 : tx - 12;
        int ky = ty + 1;
        if (scored || wide) {
            kx = keeperSide == 0 ? CENTRE - 30 : CENTRE + 30;
            ky = GOAL_LINE - 20;
        }
        if (keeperSide == 1 && high) {
            // He jumps, catches the ball above his head and comes down holding it.
            hold(keeper, from + 4, hit - 3, READY, CENTRE, GOAL_LINE);
            show(keeper, hit - 3, hit + 1, KEEPER_UP, KEEPER_UP, 1, CENTRE, GOAL_LINE, CENTRE, ty + 26);
            show(keeper, hit + 1, hit + 4, KEEPER_UP, KEEPER_UP, 1, CENTRE, ty + 26, CENTRE, GOAL_LINE);
            show(ball, hit + 1, hit + 4, BALL + 2, BALL + 2, 1, tx, ty, CENTRE, GOAL_LINE - 26);
            hold(keeper, hit + 4, to, HOLD, CENTRE, GOAL_LINE);
        } else if (keeperSide == 1) {
            // He waits and catches the ball at his chest.
            hold(keeper, from + 4, hit, READY, CENTRE, GOAL_LINE);
            hold(keeper, hit, to, HOLD, CENTRE, GOAL_LINE);
            hold(ball, hit, to, -1, tx, ty);
        } else {
            int frame = keeperSide == 0 ? DIVE_LEFT : DIVE_RIGHT;
            show(keeper, from + 4, hit + 1, frame, frame, 1, CENTRE, GOAL_LINE - 14, kx, ky);
            show(keeper, hit + 1, hit + 5, frame, frame, 1, kx, ky, kx, lying);
            hold(keeper, hit + 5, to, frame, kx, lying);
            if (parry) {
                ball(ball, hit + 1, hit + 8, tx, ty, keeperSide == 0 ? 4 : 172, GOAL_TOP - 20, 10);
            } else if (!scored && !wide) {
                // Caught: down with him, then he gets up holding it.
                int glove = keeperSide == 0 ? -11 : 11;
                show(ball, hit + 1, hit + 5, BALL + 2, BALL + 2, 1, tx, ty, kx + glove, lying);
                hold(ball, hit + 5, hit + 12, BALL + 2, kx + glove, lying);
                hold(keeper, hit + 12, to, HOLD, kx, GOAL_LINE);
            }
        }
        if (wide) {
            ball(ball, hit + 1, hit + 6, tx, ty, side == 0 ? tx - 30 : tx + 30, ty - 30, 0);
        }
        if (scored) {
            // Into the net and down to its floor; GOAL! flashes and the shooter's side celebrates.
            show(ball, hit + 1, hit + 5, BALL + 2, BALL + 3, 1, tx, ty, tx, GOAL_LINE - 6);
            hold(ball, hit + 5, to, BALL + 2, tx, GOAL_LINE - 6);
            show(banner, hit + 1, to, GOAL, GOAL + 1, 3, CENTRE, 148, CENTRE, 148);
            hold(shooter, from + 7, from + 14, CHEER + kit, CENTRE - 8, READY_Y - 6);
            show(shooter, from + 14, to, FRONT_CHEER + kit, CHEER + kit, 2, CENTRE - 8, READY_Y - 6, CENTRE + 40, 206);
            show(mate, from + 16, to, SIDE_LEFT + 1 + kit, SIDE_LEFT + 2 + kit, 2, 190, 204, CENTRE + 62, 204);
        } else {
            hold(shooter, from + 7, to, STAND + kit, CENTRE - 8, READY_Y - 6);
        }
    }

    static Scene kickOff() {
        Scene s = new Scene(60);
        int[] home = s.track();
        int[] away = s.track();
        int[] b = s.track();
        show(home, 0, 14, SIDE + 1, SIDE + 2, 2, 18, 176, 72, 176);
        hold(home, 14, 30, SIDE, 72, 176);
        hold(home, 30, 34, SIDE + 3, 76, 176);
        show(home, 34, 60, SIDE + 1, SIDE + 2, 2, 78, 176, 150, 188);
        show(away, 0, 14, SIDE_LEFT + 1 + AWAY, SIDE_LEFT + 2 + AWAY, 2, 158, 176, 104, 176);
        hold(away, 14, 38, SIDE_LEFT + AWAY, 104, 176);
        show(away, 38, 60, SIDE + 1 + AWAY, SIDE + 2 + AWAY, 2, 106, 178, 170, 192);
        hold(b, 0, 33, BALL, CENTRE, 172);
        ball(b, 33, 60, CENTRE, 172, 196, 200, 10);
        return s;
    }

    static Scene leagueWon() {
        Scene s = new Scene(30);
        int[] cup = s.track();
        show(cup, 0, 30, CUP, CUP, 1, CENTRE, 146, CENTRE, 146);
        for (int i = 0; i < 30; i++) {
            cup[i * 3 + 2] -= i / 5 % 2;
        }
        int[][] stars = {{66, 126, 0}, {114, 140, 10}, {82, 116, 20}};
        for (int j = 0; j < 3; j++) {
            int[] star = s.track();
            show(star, stars[j][2], stars[j][2] + 8, STAR, STAR + 1, 3, stars[j][0], stars[j][1], stars[j][0], stars[j][1]);
        }
        int[] jump = {0, 3, 5, 6, 5, 3, 0, 0, 0, 0};
        for (int j = 0; j < 2; j++) {
            int[] player = s.track();
            for (int i = 0; i < 30; i++) {
                player[i * 3] = FRONT_CHEER;
                player[i * 3 + 1] = j == 0 ? 36 : 140;
                player[i * 3 + 2] = 200 - jump[(i + j * 5) % 10];
            }
        }
        return s;
    }

    /** A shot of the other side (away kit) that goes in or not, played through in one go. */
    static Scene theirShot(int x, int y, int side, boolean scored, boolean high, int dive, boolean wide) {
        Scene s = new Scene(62);
        penaltyTracks(s);
        runUp(0, 22, AWAY, x, y, 0);
        shot(22, 62, AWAY, side, scored, high, dive, false, wide);
        return s;
    }

    /** Your shot: variant 0 the run-up, then left/centre/right x scored/saved. */
    static Scene[] yourShot(int x, int y, int pause, int runTicks, boolean high, int dive, boolean parry) {
        Scene[] v = new Scene[7];
        v[0] = new Scene(runTicks);
        penaltyTracks(v[0]);
        runUp(0, runTicks, 0, x, y, pause);
        for (int i = 1; i < 7; i++) {
            v[i] = new Scene(40);
            penaltyTracks(v[i]);
            int side = (i - 1) / 2;
            shot(0, 40, 0, side, i % 2 == 1, side == 1 ? !high : high, dive, parry, false);
        }
        return v;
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

    static boolean fits(int d) {
        return d >= -8 && d <= 7;
    }

    /**
     * Writes the ops that play one track over ticks, from the state f.initSequence leaves (frame -1 at
     * 0,0): one op a tick, a run of unchanged ticks as one repeat. A hidden sprite moves ahead to where
     * it shows next.
     */
    static void encode(Bits out, int[] t, int ticks) {
        int[] want = new int[ticks * 3];
        int nextX = Integer.MIN_VALUE, nextY = 0;
        for (int i = ticks - 1; i >= 0; i--) {
            int f = t[i * 3];
            if (f >= 0) {
                nextX = t[i * 3 + 1] - anchorX[f];
                nextY = t[i * 3 + 2] - anchorY[f];
            }
            want[i * 3] = f;
            want[i * 3 + 1] = nextX;
            want[i * 3 + 2] = nextY;
        }
        int frame = -1, x = 0, y = 0;
        for (int i = 0; i < ticks; ) {
            int f = want[i * 3], wx = want[i * 3 + 1], wy = want[i * 3 + 2];
            if (wx == Integer.MIN_VALUE) {
                wx = x;
                wy = y;
            }
            if (f == frame && wx == x && wy == y) {
                int n = 1;
                while (i + n < ticks && n < 1024 && want[(i + n) * 3] == frame
                        && (want[(i + n) * 3 + 1] == Integer.MIN_VALUE || want[(i + n) * 3 + 1] == x && want[(i + n) * 3 + 2] == y)) {
                    n++;
                }
                if (n == 1) {
                    out.put(0, 4);
                } else if (n <= 16) {
                    out.put(4, 4);
                    out.put(n - 1, 4);
                } else if (n <= 64) {
                    out.put(8, 4);
                    out.put(n - 1, 6);
                } else {
                    out.put(12, 4);
                    out.put(n - 1, 10);
                }
                i += n;
                continue;
            }
            int limit = 1 << ALPHA_BITS;
            if ((wx != x || wy != y) && !(fits(wx - x) && fits(wy - y)) && (wx < 0 || wy < 0 || wx >= limit || wy >= limit)) {
                if (f >= 0) {
                    throw new IllegalStateException("frame " + f + " cannot reach " + wx + "," + wy);
                }
                // Hidden: step towards the place, within what one op can reach.
                int sx = Math.min(Math.max(wx, 0), limit - 1), sy = Math.min(Math.max(wy, 0), limit - 1);
                if (sx == x && sy == y || fits(sx - x) && fits(sy - y)) {
                    sx = x + Math.min(Math.max(wx - x, -8), 7);
                    sy = y + Math.min(Math.max(wy - y, -8), 7);
                }
                wx = sx;
                wy = sy;
            }
            int op = 0;
            boolean absFrame = f != frame && !fits(f - frame);
            boolean absMove = (wx != x || wy != y) && !(fits(wx - x) && fits(wy - y));
            if (f != frame) {
                op |= absFrame ? 5 : 1;
            }
            if (wx != x || wy != y) {
                op |= absMove ? 10 : 2;
            }
            out.put(op, 4);
            if (f != frame) {
                out.put(absFrame ? f + DELTA_BASE : f - frame & 15, absFrame ? DELTA_BITS : 4);
            }
            if (wx != x || wy != y) {
                out.put(absMove ? wx : wx - x & 15, absMove ? ALPHA_BITS : 4);
                out.put(absMove ? wy : wy - y & 15, absMove ? ALPHA_BITS : 4);
            }
            frame = f;
            x = wx;
            y = wy;
            i++;
        }
    }

    /**
     * Writes one cutscene in f.readFrames' format. With variants, each sequence's stream holds every
     * variant's ops one after another, and the variant offsets count bits from the end of its header.
     */
    static void save(File dir, int number, Scene[] variants, boolean hasVariants) throws IOException {
        buildSprites();
        int count = variants[0].tracks.size();
        Bits bits = new Bits();
        int[] start = new int[count];
        int[][] offset = new int[count][variants.length];
        for (int s = 0; s < count; s++) {
            bits.align();
            start[s] = bits.bit >> 3;
            bits.put(variants[0].ticks, 10);
            bits.put(DELTA_BASE, 4);
            bits.put(DELTA_BITS, 4);
            bits.put(ALPHA_BITS, 4);
            int base = bits.bit;
            for (int v = 0; v < variants.length; v++) {
                offset[s][v] = bits.bit - base;
                encode(bits, variants[v].tracks.elementAt(s), variants[v].ticks);
            }
        }
        bits.align();
        int length = bits.bit >> 3;
        // f reads at most 32 sequences, 8 variants and 12288 stream bytes.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, number + ".dat")));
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
        out.close();
    }

    /** The variants of cutscene n: one, or for your shot (7-11) the run-up and the six outcomes. */
    static Scene[] cutscene(int n) {
        switch (n) {
            case 0:
                return new Scene[] {kickOff()};
            case 1:
                return new Scene[] {leagueWon()};
            case 2:
                return new Scene[] {theirShot(CENTRE - 14, 206, 0, true, false, 0, false)};
            case 3:
                return new Scene[] {theirShot(40, 200, 2, true, true, 0, false)};
            case 4:
                return new Scene[] {theirShot(130, 204, 1, true, true, 2, false)};
            case 5:
                return new Scene[] {theirShot(50, 204, 0, false, false, 0, false)};
            case 6:
                return new Scene[] {theirShot(CENTRE - 14, 206, 2, false, true, 0, true)};
            case 7:
                return yourShot(CENTRE - 14, 206, 0, 22, false, 0, false);
            case 8:
                return yourShot(20, 200, 0, 24, true, 2, true);
            case 9:
                return yourShot(140, 204, 0, 24, false, 0, false);
            case 10:
                return yourShot(30, 206, 5, 32, true, 2, true);
            default:
                return yourShot(60, 196, 8, 22, false, 0, false);
        }
    }

    static void write(File dir) throws Exception {
        for (int n = 0; n < 12; n++) {
            save(dir, n, cutscene(n), n >= 7);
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
