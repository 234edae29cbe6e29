import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TreeSet;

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

    public static void main(String[] args) throws Exception {
        write(new File(args.length > 0 ? args[0] : "src/main/resources"));
    }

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
                checkChars(slots[i]);
                out.writeByte(i);
                out.writeUTF(slots[i]);
            }
        }
        out.flush();
        return bytes.toByteArray();
    }

    /** Texts use ASCII, Latin-1 and the fonts' specials; of the control characters only \n and \t. */
    static void checkChars(String s) {
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            if (c < 32 && c != '\n' && c != '\t' || c >= 127 && c < 160) {
                throw new IllegalArgumentException("character " + (int) c + " in " + s);
            }
        }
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
                    checkChars(text);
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
