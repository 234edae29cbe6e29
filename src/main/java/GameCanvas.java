/*
 * Runs a football quiz game on a MIDP Canvas as a per-frame state machine. run() advances the
 * current state from a key bitmask that keyPressed and keyReleased keep up to date, and setState()
 * rebuilds the widget scene for each new state, which paint() draws centred with black margins. In
 * a match the ball moves between numbered pitch spots: choosing a pass opens a timed three-answer
 * question whose result moves possession, and reaching spot 0 plays a shot cutscene. Layout
 * numbers, texts, fonts, maps and questions come from bundled resources. Preferences and
 * per-language match and league progress are saved to record stores, each guarded by a one-byte
 * checksum, and a Throwable caught in run() or setState() leads to error state 1.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullscreenCanvas implements Runnable, CommandListener {
    private final MIDlet midlet;
    public boolean active = true;
    /**
     * True when the constructor got a width of at least 96; sizeChanged then keeps that width
     * instead of the one the platform reports. heightFixed does the same with a limit of 54.
     */
    private final boolean widthFixed;
    private final boolean heightFixed;
    private int screenWidth;
    private int screenHeight;
    /**
     * Size of the drawn game area, taken from layout entries 0 and 1; any screen space around it
     * is painted black.
     */
    private final int gameWidth;
    private final int gameHeight;
    private final int centerX;
    private final int centerY;
    /**
     * Screen position of the game area's top-left corner, set by sizeChanged so the area is
     * centred.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Start and width of the right and bottom black bars that paint() draws when the screen is
     * larger than the game area.
     */
    private int rightEdge;
    private int bottomEdge;
    private int rightMargin;
    private int bottomMargin;
    // [0] checksum, [1] sound mode, [3] language, [4] difficulty
    private final byte[] prefs = new byte[5];
    /**
     * Key codes treated as soft keys, from the LSK-Override and RSK-Override properties or -6 and
     * -7 by default; the absolute values are matched as well, so either sign of the code sets the
     * soft key bit.
     */
    private final int leftSoftKey;
    private final int rightSoftKey;
    private final int leftSoftKeyAbs;
    private final int rightSoftKeyAbs;
    /**
     * Bitmask of held keys built by updateKeyState: 1, 2, 4 and 8 are left, right, up and down,
     * 0x10 fire, 0x20 and 0x40 game A and B, 0x80 to 0x800 the digits 0 to 4, 0x1000 pound, 0x2000
     * star, 0x4000 the left soft key and 0x8000 the right soft key.
     */
    private int keyState = 0;
    /**
     * Root widget group drawn by paint(); it stays null until loadResources runs, and until then
     * paint() shows the loading lines.
     */
    private WidgetGroup scene;
    /**
     * Current state number dispatched by run(); it starts at 2, so the first frame sets the screen
     * size and moves on to loading.
     */
    private int state = 2;
    /**
     * State that the pause and resume dialogs (18, 35) return to, and the state kept in the save
     * data.
     */
    private int savedState;
    private Throwable error;
    /**
     * Signed 16-bit values read from /layout.dat and addressed by index throughout: sizes,
     * positions, column stops and the question bank parameters.
     */
    private short[] layout;
    private BitmapFont menuFont;
    private BitmapFont iconFont;
    private final Renderer menuItemAnimation = new PingPongAnimation(0, 0);
    private final Renderer focusAnimation = new PingPongAnimation(0, 1);
    private final Renderer menuArrowAnimation = new PingPongAnimation(1, 0);
    private Renderer answerBlinkAnimation;
    private Renderer digitBlinkAnimation;
    private Renderer cursorAnimation;
    private Renderer spriteAnimation;
    private FilledRect blackBackground;
    private FilledRect whiteBackground;
    private Cell selectIcon;
    private Cell backIcon;
    private Cell menuIcon;
    private SelectableTextPanel menu;
    private TextPanel messagePanel;
    private TextPanel titlePanel;
    private final int tileWidth;
    private final int tileHeight;
    private TileLayer menuBackground;
    private TileLayer quizBackground;
    private TextDecompressor questionBank;
    private final Random random;
    private TextPanel questionPanel;
    private TextPanel answerPanel1;
    private TextPanel answerPanel2;
    private TextPanel answerPanel3;
    private Cell answerLabel1;
    private Cell answerLabel2;
    private Cell answerLabel3;
    private Cell answerMarker1;
    private Cell answerMarker2;
    private Cell answerMarker3;
    private final char[] clockChars = new char[5];
    private Cell clockCell;
    private char[] skipChars = new char[8];
    private char[] chanceChars = new char[8];
    private Cell skipCell;
    private Cell chanceCell;
    private FilledRect timeBar;
    private WidgetGroup pitchScene;
    private BitmapFont nameFont;
    private TileLayer pitchMap;
    private int pitchWidth;
    private BitmapFont pitchFont;
    private int letterWidth;
    private char[] playerChars;
    private Cell[] homePlayers;
    private Cell[] awayPlayers;
    private Cell[] passMarkers;
    /**
     * Index of passMarkers[0] inside pitchScene; updateAnswerRow enables and disables the later
     * digit markers, arrows and labels by fixed offsets from it.
     */
    private int passMarkerIndex;
    private Cell[] passArrows;
    private Cell[] passLabels;
    private GlyphGrid teamSelector;
    private AnimatedLayer cutscene;
    /**
     * Set while states 26 and 27 run and cleared on the stats screen; when readState restores it
     * as true, the first main menu item offers to resume that match.
     */
    private boolean matchInProgress = false;
    /**
     * 0 is a match that returns to the main menu, 1 a league match, 2 and 3 question-only rounds
     * where 3 has no clock and no lifelines; -1 before any mode is chosen.
     */
    private int gameMode = -1;
    private int homeTeam;
    private int awayTeam;
    /**
     * Team chosen for the current league; the league menu copies it into homeTeam whenever it
     * confirms.
     */
    private int leagueTeam;
    private boolean awayAltKit;
    /**
     * Ball spot 0 to 11, counted from the attacking side's view; flippedPosition converts it when
     * possession changes.
     */
    private int position;
    /**
     * Target spot of the pass just chosen; advancePlay applies it once the question is answered.
     */
    private int nextPosition;
    private boolean awayAttacking;
    /**
     * Question indices for the pass choices, picked by pickChoices so that each has a different
     * topic.
     */
    private int[] choiceQuestions = new int[3];
    private int currentQuestion;
    /**
     * League records indexed by team id; standings holds the same objects, sorted for the table or
     * as scratch space for random picks.
     */
    private final Sortable[] teams;
    private int round = 0;
    /**
     * Opponent ids met so far in the league, in order; the first round entries are valid.
     */
    private int[] opponents = new int[20];
    /**
     * Frame counter with several uses: it falls below 0 while a pass or answer is awaited, is set
     * to 20 for the pause after an answer and counted down to 0, which triggers the next step.
     */
    private short ticker = 0;
    /**
     * Match time in frames, starting at 2700; formatClock shows 900 frames as one minute and 15 as
     * one second.
     */
    private short clock;
    private int homeScore;
    private int awayScore;
    private int skipsLeft;
    private int chancesLeft;
    private boolean shotScored;
    private int cutsceneIndex = 0;
    private int cutsceneStep = 0;
    private int cutsceneChoice = 0;
    /**
     * Per-match counters: [0] questions answered, skipped or timed out, [1] correct answers, [2]
     * skips used, [3] second chances used, [4] plays after which the home side has the ball, [5]
     * home shots.
     */
    private int[] stats = new int[6];
    /**
     * Whether a wrong answer to the current question may still be retried; showQuestion sets it
     * from chancesLeft and the first wrong try clears it.
     */
    private boolean chanceAvailable;
    /**
     * Answer key already tried wrongly on this question; it is masked out of later presses, so
     * pressing it again does nothing.
     */
    private int lockedKeys;
    /**
     * Answer slot, 1 to 3, that holds the correct answer after showQuestion shuffles them.
     */
    private int correctAnswer;
    /**
     * Frame count that keeps the chance counter blinking after a second chance is used.
     */
    private int blinkCounter;
    private final Sortable[] standings;
    private TileLayer tableBackground;
    private TextPanel tablePanel;
    private Cell tableHeader;
    private int[] tableColumns = new int[6];
    /**
     * Eight reusable text cells that obtainCell hands out; clearScene returns all of them.
     */
    private Cell[] cellPool = null;
    private int cellPoolUsed = 0;
    /**
     * Time a splash text was shown; states 5, 6 and 7 each wait 2000 ms from it.
     */
    private long splashTime;
    private Cell[] flyingSprites;
    private TileLayer statsBackground;
    private int[] statsColumns = new int[2];
    private final LocalizedText texts;
    private final int languageCount;
    private String loadedQuestionFile = null;
    private MidiPlayer sound;
    private int teamCount;
    private byte[] questionData;
    private String[] topicNames;
    private int[] spriteX = new int[5];
    private int[] spriteY = new int[5];
    private int[] spriteSpeed = new int[5];
    private TileLayer introMap;
    private Cell teamBadge;
    private Cell teamNameCell;
    private Cell homeBadge;
    private Cell awayBadge;
    /**
     * Shared scratch buffer for building text lines; addBufferLine copies it into a line buffer,
     * so it can be reused right away.
     */
    private final StringBuffer textBuffer = new StringBuffer(64);
    /**
     * One char array per panel line, 20 lines of up to 64 chars, so that each line has its own
     * storage while textBuffer is reused.
     */
    private char[][] lineBuffers = new char[20][64];
    private char[] nameChars = new char[32];
    private Cell scoreCell;
    /**
     * Per-team strings from the current language page, read by setLanguage: letter codes,
     * alternate-kit codes, kit colour keys and single-digit strengths.
     */
    private char[] teamCodes = null;
    private char[] altTeamCodes = null;
    private char[] kitColours = null;
    private char[] teamStrengths = null;
    /**
     * Serialized match and league state: byte 0 holds the checksum, and writeState and readState
     * use the bytes from index 1.
     */
    private byte[] saveData = new byte[152];
    /**
     * When set, run() skips exactly one repaint and then clears the flag; resumeGame sets it.
     */
    private boolean skipRepaint = false;
    /**
     * True until the first-run sequence (sound prompt, language, sound menu) reaches the main
     * menu; it changes where back and confirm lead in those menus.
     */
    private boolean firstRun = true;
    private String[] loadingLines;
    private int loadingX;
    private int loadingY;
    private int lineHeight;
    private DataInputStream resourceStream = null;
    /**
     * Cutscene palette; applyKitColours overwrites some ranges per match and kitColour reads
     * colour keys from it.
     */
    private int[] palette = null;
    /**
     * Guards the one-time resource load in state 3 and the question bank load in setLanguage.
     */
    private Object loadLock = new Object();
    private boolean needsLoading = true;
    private int lastKeyState = 0;
    /**
     * Rises by 2 on every frame where the key mask changed and falls by 1 otherwise, clamped to 0
     * to 9; answer sounds play only while it is below 4.
     */
    private int keyActivity = 0;
    /**
     * Lookup table for checksum(), filled in the static block.
     */
    private static final byte[] checksumTable;
    /**
     * Passes offered from each spot: in each value the low 4 bits give the target spot, bits 4 to
     * 7 the arrow glyph offset when the home side attacks and bits 8 to 11 when the away side
     * attacks. A value 0x321, for example, would target spot 1 with offset 2 for home and 3 for
     * away.
     */
    private static final int[][] positionPasses;
    /**
     * Scroll point index n for each spot, read as layout[58 + 2n] and layout[59 + 2n] by
     * updateAnswerRow; entries not set are 0.
     */
    private static final int[] positionScroll;
    /**
     * Spot that the same ball place has when seen from the other team's side; used whenever
     * possession changes.
     */
    private static final int[] flippedPosition;
    // Compared with _B_B._BB; on a mismatch the methods do nothing.
    public static int check0 = 41455;
    public static int check1 = 30360;
    public static int check2 = 27360;
    public static int check3 = 2415;
    public static int check4 = 12254;
    public static int check5 = 60456;
    public static int check6 = 28104;
    public static int check7 = 6922;

    static {
        // Entry i is the low byte of i*i*i + i*i + i + 1, so entry 1 is 4 and entry 2 is 15.
        checksumTable = new byte[256];
        for (int i = 0; i < 256; i++) {
            checksumTable[i] = (byte) (i * i * i + i * i + i + 1);
        }
        positionPasses = new int[][]{{1088}, {2432}, {1648}, {2433}, {33, 2434}, {1649, 34}, {1650}, {35, 132}, {1651, 36, 2437},
                {1652, 37, 2438}, {1653, 38}, {1096, 1097}};
        positionScroll = new int[12];
        positionScroll[0] = 2;
        positionScroll[1] = 2;
        positionScroll[2] = 2;
        positionScroll[3] = 1;
        positionScroll[4] = 1;
        positionScroll[5] = 1;
        positionScroll[6] = 1;
        flippedPosition = new int[12];
        flippedPosition[0] = 11;
        flippedPosition[1] = 8;
        flippedPosition[2] = 9;
        flippedPosition[3] = 3;
        flippedPosition[4] = 4;
        flippedPosition[5] = 5;
        flippedPosition[6] = 6;
        flippedPosition[7] = 1;
        flippedPosition[8] = 1;
        flippedPosition[9] = 2;
        flippedPosition[10] = 2;
    }

    /**
     * Reads the layout first because every size below comes from it, then sets up sound, texts and
     * preferences. Fonts, maps and widgets are loaded later by run() in states 2 to 4, so the
     * first frames show only the loading lines.
     */
    public GameCanvas(MIDlet midlet, int width, int height) throws IOException {
        super(midlet, true);
        this.midlet = midlet;
        loadLayout("/layout.dat");
        gameWidth = layoutValue(0);
        gameHeight = layoutValue(1);
        centerX = gameWidth / 2;
        centerY = gameHeight / 2;
        tileWidth = layoutValue(2);
        tileHeight = layoutValue(3);
        widthFixed = width >= 96;
        heightFixed = height >= 54;
        if (widthFixed) {
            screenWidth = width;
        }
        if (heightFixed) {
            screenHeight = height;
        }
        leftSoftKey = getIntProperty("LSK-Override", -6);
        rightSoftKey = getIntProperty("RSK-Override", -7);
        leftSoftKeyAbs = Math.abs(leftSoftKey);
        rightSoftKeyAbs = Math.abs(rightSoftKey);
        random = new Random();
        blackBackground = new FilledRect(0, gameWidth, gameHeight);
        whiteBackground = new FilledRect(0xFFFFFF, gameWidth, gameHeight);
        teams = new Sortable[20];
        for (int i = 0; i < 20; i++) {
            teams[i] = new Sortable(i);
        }
        standings = new Sortable[20];
        tableColumns[0] = layoutValue(109);
        tableColumns[1] = layoutValue(110);
        tableColumns[2] = layoutValue(111);
        tableColumns[3] = layoutValue(112);
        tableColumns[4] = layoutValue(113);
        tableColumns[5] = layoutValue(114);
        statsColumns[0] = layoutValue(127);
        statsColumns[1] = layoutValue(128);
        // The sound player is created only when the MIDP media Manager class can be loaded;
        // otherwise sound stays null and every sound call is skipped.
        Class mediaManager = null;
        try {
            mediaManager = Class.forName("javax.microedition.media.Manager");
        } catch (Throwable e) {}
        if (mediaManager != null) {
            sound = MidiPlayer.load("/au.dat");
        } else {
            sound = null;
        }
        texts = new LocalizedText("/st.dat");
        languageCount = texts.entryCount;
        // If no prefs record can be read, readRecord leaves the array as it is. A checksum
        // mismatch resets difficulty to 1 and picks the language matching the device locale.
        readRecord("prefs", prefs);
        if (prefs[0] != checksum(prefs)) {
            prefs[4] = 1;
            prefs[3] = (byte) texts.findIndex(getLocale());
        }
        // Questions are not loaded at this point, because questionBank is created only in state 4.
        setLanguage(prefs[3], false);
        // Lines that paint() shows before the scene exists, centred horizontally and vertically in
        // a 176 by 208 area.
        loadingLines = texts.splitLines(26);
        lineHeight = Font.getDefaultFont().getHeight();
        loadingX = 176 / 2;
        loadingY = 208 / 2 - loadingLines.length * lineHeight / 2;
    }

    /**
     * Masking the sign bit makes the value non-negative before the modulo, so the result is 0 to
     * bound-1; bound must be positive, since a modulo by zero throws ArithmeticException.
     */
    private int nextRandom(int bound) {
        if (check5 != _B_B._BB[5]) {
            return 0;
        }
        return (random.nextInt() & 0x7fffffff) % bound;
    }

    /**
     * The resource starts with an unsigned count byte followed by that many big-endian shorts; an
     * existing array is reused when it is large enough.
     */
    private void loadLayout(String path) throws IOException {
        if (check7 != _B_B._BB[7]) {
            return;
        }
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
        int count = stream.readUnsignedByte();
        if (layout == null || layout.length < count) {
            layout = new short[count];
        }
        for (int i = 0; i < count; i++) {
            layout[i] = stream.readShort();
        }
        stream.close();
    }

    private int layoutValue(int index) {
        if (check3 != _B_B._BB[3]) {
            return 0;
        }
        return layout[index];
    }

    /**
     * Switching to another page also loads that language's saved match and league state, because
     * progress is stored per language. The team count, codes, kit data and strengths come from
     * fixed string ids of the page, and selected teams beyond the new count fall back to 0.
     */
    private void setLanguage(int language, boolean loadQuestions) throws IOException {
        if (check5 != _B_B._BB[5]) {
            return;
        }
        if (texts.currentPage != language) {
            texts.loadPage(language);
            loadState(texts.currentPage);
        }
        teamCount = Integer.parseInt(texts.getString(63));
        if (homeTeam >= teamCount) {
            homeTeam = 0;
        }
        if (leagueTeam >= teamCount) {
            leagueTeam = 0;
        }
        teamCodes = texts.getChars(64);
        altTeamCodes = texts.getChars(65);
        kitColours = texts.getChars(66);
        teamStrengths = texts.getChars(87);
        // The question bank is reloaded only when the page names a different file from the one
        // already loaded.
        if (loadQuestions) {
            String file = texts.getString(37);
            if (loadedQuestionFile == null || !loadedQuestionFile.equals(file)) {
                synchronized (loadLock) {
                    questionBank.load(file);
                }
                questionData = questionBank.payload;
                // The payload starts with one topic byte per question, segmentCount / 4 of them
                // since each question spans four segments; a count byte and that many UTF topic
                // names follow.
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(questionData, questionBank.segmentCount / 4,
                        questionData.length - questionBank.segmentCount / 4));
                topicNames = new String[stream.readUnsignedByte()];
                for (int i = 0; i < topicNames.length; i++) {
                    topicNames[i] = stream.readUTF();
                }
                stream.close();
                loadedQuestionFile = file;
            }
        }
    }

    /**
     * System properties take priority over application descriptor attributes; exceptions from
     * System.getProperty are ignored.
     */
    private String getProperty(String key) {
        if (check0 != _B_B._BB[0]) {
            return null;
        }
        String value = null;
        try {
            value = System.getProperty(key);
        } catch (Exception e) {}
        if (value == null) {
            value = midlet.getAppProperty(key);
        }
        return value;
    }

    /**
     * A missing or non-numeric value makes parseInt throw, and the exception is caught, so the
     * default is returned.
     */
    private int getIntProperty(String key, int defaultValue) {
        if (check6 != _B_B._BB[6]) {
            return 0;
        }
        int value = defaultValue;
        try {
            value = Integer.parseInt(getProperty(key));
        } catch (Exception e) {}
        return value;
    }

    /**
     * Tries Default-Locale, then microedition.locale, then en_UK, and lower-cases the result, for
     * example en-GB becomes en-gb, before texts.findIndex matches it.
     */
    private String getLocale() {
        if (check3 != _B_B._BB[3]) {
            return null;
        }
        String locale;
        if ((locale = getProperty("Default-Locale")) == null && (locale = getProperty("microedition.locale")) == null) {
            locale = "en_UK";
        }
        return locale.toLowerCase();
    }

    /**
     * Clamps the screen to at least 96 by 54 and centres the game area in it.
     */
    protected final void sizeChanged(int width, int height) {
        if (check2 != _B_B._BB[2]) {
            return;
        }
        if (!widthFixed) {
            screenWidth = width;
        }
        if (!heightFixed) {
            screenHeight = height;
        }
        if (screenWidth < 96) {
            screenWidth = 96;
        }
        if (screenHeight < 54) {
            screenHeight = 54;
        }
        // An odd spare amount is rounded up so both margins are equal: a screen 241 wide with a
        // game 176 wide gives spare 65, raised to 66, offset 33, right edge 209 and right margin
        // 33.
        int spareX;
        if ((spareX = screenWidth - gameWidth) % 2 != 0) {
            spareX++;
        }
        int spareY;
        if ((spareY = screenHeight - gameHeight) % 2 != 0) {
            spareY++;
        }
        offsetX = spareX / 2;
        offsetY = spareY / 2;
        rightEdge = gameWidth + offsetX;
        bottomEdge = gameHeight + offsetY;
        rightMargin = spareX - offsetX;
        bottomMargin = spareY - offsetY;
    }

    /**
     * Restarts a background sprite 0 to 31 pixels past the right edge, in a vertical band that
     * moves down with the index, at speed 4 to 7; animateBackground then moves it each frame.
     */
    private Cell respawnSprite(int index) {
        if (check0 != _B_B._BB[0]) {
            return null;
        }
        spriteX[index] = gameWidth + nextRandom(32);
        spriteY[index] = gameHeight / 5 * index * 2 + nextRandom(32) + 16 - gameWidth / 2;
        spriteSpeed[index] = 4 + nextRandom(4);
        return (Cell) flyingSprites[index].place(spriteX[index], spriteY[index], 5);
    }

    /**
     * Builds a ScrollMap over the shared tile atlas. With a stream as source, a two-byte field is
     * skipped before the map data is read, so callers must pass the stream positioned at that
     * field.
     */
    private static TileLayer createMap(int columns, int rows, int width, int height, Image tiles, boolean unpooled, Object source)
            throws IOException {
        if (check1 != _B_B._BB[1]) {
            return null;
        }
        TileLayer map = new ScrollMap(columns, rows, width, height, tiles, unpooled);
        if (source != null) {
            DataInput input = (DataInput) source;
            input.readShort();
            map.load(input);
        }
        return map;
    }

    /**
     * Reads /fe.dat strictly in order, so each read or skip must match the resource's layout: a
     * header, the menu and icon fonts, the tile atlas, maps, the cutscene, two more fonts and the
     * pitch map. The one atlas image is shared by every map. Widgets get their fixed places here
     * from layout entries, and setState only adds them to the scene.
     */
    private void loadResources() throws IOException {
        if (check5 != _B_B._BB[5]) {
            return;
        }
        scene = new WidgetGroup(gameWidth, gameHeight, 18);
        answerBlinkAnimation = new Blinker(0);
        digitBlinkAnimation = new Blinker(1);
        cursorAnimation = new LoopAnimation(1, 1, 2);
        spriteAnimation = new LoopAnimation(1, 1, 3);
        if (resourceStream != null) {
            try {
                resourceStream.close();
            } catch (Exception e) {}
        }
        resourceStream = new DataInputStream(getClass().getResourceAsStream("/fe.dat"));
        // The first byte counts 4-byte header entries, which are skipped.
        resourceStream.skipBytes(resourceStream.readUnsignedByte() * 4);
        resourceStream.skipBytes(2);
        menuFont = new BitmapFont(resourceStream);
        resourceStream.skipBytes(2);
        iconFont = new BitmapFont(resourceStream);
        selectIcon = new Cell(iconFont, 1).setChar('a');
        selectIcon.place(layout[6], layout[7], 36);
        backIcon = new Cell(iconFont, 1).setChar('b');
        backIcon.place(layout[8], layout[9], 40);
        menuIcon = new Cell(iconFont, 1).setChar('c');
        menuIcon.place(gameWidth, gameHeight, 40);
        // Cells are sized by the menu font and the game width; obtainCell hands them out and
        // clearScene returns them.
        cellPool = new Cell[8];
        for (int i = 0; i < 8; i++) {
            cellPool[i] = Cell.create(menuFont, gameWidth);
        }
        Image image = BitmapFont.readAtlas(resourceStream);
        introMap = createMap(layout[101], layout[102], gameWidth, gameHeight, image, false, resourceStream);
        resourceStream.skipBytes(2);
        cutscene = new AnimatedLayer(introMap.width, introMap.height, introMap, resourceStream);
        // Palette taken from the cutscene; applyKitColours later rewrites parts of it and rebuilds
        // the cutscene pixels from it.
        palette = cutscene.getPalette(null);
        quizBackground = createMap(layout[4], layout[5], gameWidth, gameHeight, image, false, resourceStream);
        menuBackground = createMap(layout[11], layout[12], gameWidth, gameHeight, image, false, resourceStream);
        menu = new SelectableTextPanel(menuFont, layout[13], gameWidth, layout[14], false, layout[10]);
        menu.setAnimations(menuItemAnimation, menuArrowAnimation, focusAnimation);
        messagePanel = new TextPanel(menuFont, layout[135], layout[136], layout[137], false, layout[138]);
        messagePanel.renderer = focusAnimation;
        titlePanel = new TextPanel(iconFont, 2, gameWidth, false, 0);
        flyingSprites = new Cell[5];
        for (int i = 0; i < 5; i++) {
            flyingSprites[i] = new Cell(iconFont, 1).setChar('w').setDecorator(spriteAnimation);
        }
        answerLabel1 = new Cell(iconFont, 2).setText(texts.getChars(28));
        answerLabel1.place(layout[38], layout[39], 36);
        answerLabel2 = new Cell(iconFont, 2).setText(texts.getChars(29));
        answerLabel2.place(layout[40], layout[41], 36);
        answerLabel3 = new Cell(iconFont, 2).setText(texts.getChars(30));
        answerLabel3.place(layout[42], layout[43], 36);
        answerMarker1 = new Cell(iconFont, 1);
        answerMarker1.place(layout[44], layout[45], 36);
        answerMarker2 = new Cell(iconFont, 1);
        answerMarker2.place(layout[46], layout[47], 36);
        answerMarker3 = new Cell(iconFont, 1);
        answerMarker3.place(layout[48], layout[49], 36);
        questionPanel = new TextPanel(menuFont, layout[20], layout[21], false, layout[22]);
        questionPanel.place(layout[26], layout[27], 20);
        answerPanel1 = new TextPanel(menuFont, layout[23], layout[24], false, layout[25]);
        answerPanel2 = new TextPanel(menuFont, layout[23], layout[24], false, layout[25]);
        answerPanel3 = new TextPanel(menuFont, layout[23], layout[24], false, layout[25]);
        // clockChars holds a prefix glyph, the minute digit, a colon and two second digits;
        // formatClock fills indices 1, 3 and 4.
        clockChars[0] = '\uff20';
        clockChars[2] = ':';
        clockCell = new Cell(menuFont, 5).setText(formatClock(clockChars, 1, 0, 48));
        clockCell.place(layout[52], layout[53], 68);
        timeBar = new FilledRect(0, 0, 5);
        timeBar.place(layout[50], layout[51], 20);
        // Eight copies of each lifeline glyph; updateLifelines shows the first skipsLeft or
        // chancesLeft of them.
        for (int i = 0; i < 8; i++) {
            skipChars[i] = '\u24c5';
            chanceChars[i] = '\u24c9';
        }
        tablePanel = new TextPanel(menuFont, 20, layout[103], layout[104], false, layout[107]);
        tablePanel.renderer = focusAnimation;
        statsBackground = createMap(layout[4], layout[5], gameWidth, gameHeight, image, false, resourceStream);
        resourceStream.skipBytes(2);
        nameFont = new BitmapFont(resourceStream);
        resourceStream.skipBytes(2);
        pitchFont = new BitmapFont(resourceStream);
        letterWidth = pitchFont.advance('A');
        teamSelector = new GlyphGrid(pitchFont, layout[89], layout[90], layout[92], layout[93], layout[94], layout[95], layout[91], false,
                false);
        teamSelector.renderer = focusAnimation;
        teamSelector.setCurrentChar(':');
        teamSelector.place(layout[96], layout[97], 20);
        teamBadge = Cell.create(pitchFont, texts.getChars(56));
        teamNameCell = new Cell(nameFont, layout[98]);
        pitchMap = createMap(layout[56], layout[57], gameWidth, gameHeight, image, false, resourceStream);
        // Pitch width in pixels, used to mirror x positions for the away side.
        pitchWidth = layout[56] * tileWidth;
        homePlayers = new Cell[11];
        awayPlayers = new Cell[11];
        playerChars = new char[2];
        playerChars[0] = 'A';
        pitchScene = new WidgetGroup(layout[56] * tileWidth, layout[57] * tileHeight, 36);
        // Away players use the home positions mirrored horizontally across the pitch width.
        for (int i = 0; i < 11; i++) {
            homePlayers[i] = new Cell(pitchFont, 2).setText(playerChars, 0, 1);
            homePlayers[i].place(layout[64 + i * 2], layout[65 + i * 2], 6);
            pitchScene.add(homePlayers[i]);
            awayPlayers[i] = new Cell(pitchFont, 2).setText(playerChars, 0, 1);
            awayPlayers[i].place(pitchWidth - layout[64 + i * 2], layout[65 + i * 2], 10);
            pitchScene.add(awayPlayers[i]);
        }
        // Kits start with teams 0 and 1; updateAnswerRow sets the real teams before each pitch
        // view.
        setPlayerChars(homePlayers, 0, false, false);
        setPlayerChars(awayPlayers, 1, awayAltKit, false);
        // Added to pitchScene after passMarkers[0] in this order: [1] the cursor, [2] to [5] the
        // digits, then four arrows and four labels. updateAnswerRow relies on the offsets 2, 6 and
        // 10 from passMarkerIndex that this order gives.
        passMarkers = new Cell[6];
        passMarkers[0] = new Cell(pitchFont, 4).setChar('.');
        passMarkerIndex = pitchScene.add(passMarkers[0]);
        passMarkers[1] = new Cell(pitchFont, 1).setChar('.').setDecorator(cursorAnimation);
        pitchScene.add(passMarkers[1]);
        for (int i = 2; i < 6; i++) {
            // 48 is '0', so i from 2 to 5 yields the digits 1 to 4, matching the number keys that
            // pick passes.
            passMarkers[i] = new Cell(pitchFont, 2).setChar((char) (48 + i - 1)).setDecorator(digitBlinkAnimation);
            pitchScene.add(passMarkers[i]);
        }
        passArrows = new Cell[4];
        for (int i = 0; i < 4; i++) {
            passArrows[i] = new Cell(pitchFont, 4).setText(texts.getChars(55));
            pitchScene.add(passArrows[i]);
        }
        passLabels = new Cell[4];
        for (int i = 0; i < 4; i++) {
            passLabels[i] = new Cell(nameFont, layout[86]);
            pitchScene.add(passLabels[i]);
        }
        tableBackground = createMap(layout[4], layout[5], gameWidth, gameHeight, image, false, resourceStream);
        tableHeader = new Cell(nameFont, 32);
        tableHeader.place(0, layout[129], 68);
        homeBadge = new Cell(pitchFont, 1).setChar('A');
        homeBadge.place(layout[119], layout[120], 17);
        awayBadge = new Cell(pitchFont, 1).setChar('A');
        awayBadge.place(layout[121], layout[122], 17);
        resourceStream.close();
        resourceStream = null;
    }

    /**
     * Hands out unused pool cells first. Once all eight have been given out since the last
     * clearScene, it clears and returns one that is no longer in the scene, and returns null if
     * every one is shown.
     */
    private Cell obtainCell() {
        if (check3 != _B_B._BB[3]) {
            return null;
        }
        if (cellPoolUsed < 8) {
            return cellPool[cellPoolUsed++];
        }
        for (int i = 0; i < 8; i++) {
            if (!scene.contains(cellPool[i], true)) {
                return cellPool[i].clear();
            }
        }
        return null;
    }

    /**
     * Each of the first ten cells shows a side marker, ':' for the attacking side and '@'
     * otherwise, followed by the team letter; the eleventh cell always shows '@' and 'z'.
     */
    private void setPlayerChars(Cell[] cells, int team, boolean alt, boolean attacking) {
        if (check7 != _B_B._BB[7]) {
            return;
        }
        playerChars[0] = attacking ? ':' : '@';
        playerChars[1] = teamCode(team, alt, false);
        for (int i = 0; i < 10; i++) {
            cells[i].setText(playerChars, 0, 2);
        }
        playerChars[0] = '@';
        playerChars[1] = 'z';
        cells[10].setText(playerChars, 0, 2);
    }

    /**
     * Draws the loading lines until loadResources creates the scene, then the scene at the
     * centring offset. Black bars then cover the margins to the left and right and above and
     * below.
     */
    public final void paint(Graphics graphics) {
        if (check0 != _B_B._BB[0]) {
            return;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (scene == null) {
            graphics.setColor(0);
            graphics.fillRect(offsetX, offsetY, gameWidth, gameHeight);
            graphics.setColor(0xFFFFFF);
            for (int i = 0; i < loadingLines.length; i++) {
                graphics.drawString(loadingLines[i], loadingX, loadingY + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            scene.paint(graphics, offsetX, offsetY);
        }
        // Bars are drawn only when there is a margin; the clip set above limits them to the
        // screen.
        if (offsetX != 0 || offsetY != 0) {
            graphics.setColor(0);
            if (offsetX != 0) {
                graphics.fillRect(0, offsetY, offsetX, gameHeight);
                graphics.fillRect(rightEdge, offsetY, rightMargin, gameHeight);
            }
            if (offsetY != 0) {
                graphics.fillRect(0, 0, screenWidth, offsetY);
                graphics.fillRect(0, bottomEdge, screenWidth, bottomMargin);
            }
        }
    }

    /**
     * Turns one key code into keyState bits and sets or clears them. A key can set a digit bit and
     * a direction bit at once when its code also maps to a game action. An
     * IllegalArgumentException from the game action lookup is ignored, so digit and soft key bits
     * still apply.
     */
    private void updateKeyState(int keyCode, boolean pressed) {
        if (check6 != _B_B._BB[6]) {
            return;
        }
        int bits = 0;
        if (keyCode != leftSoftKey && keyCode != leftSoftKeyAbs) {
            if (keyCode == rightSoftKey || keyCode == rightSoftKeyAbs) {
                bits = 0x8000;
            }
        } else {
            bits = 0x4000;
        }
        switch (keyCode) {
            case Canvas.KEY_POUND:
                bits |= 0x1000;
                break;
            case Canvas.KEY_STAR:
                bits |= 0x2000;
                break;
            case Canvas.KEY_NUM0:
                bits |= 0x80;
                break;
            case Canvas.KEY_NUM1:
                bits |= 0x100;
                break;
            case Canvas.KEY_NUM2:
                bits |= 0x200;
                break;
            case Canvas.KEY_NUM3:
                bits |= 0x400;
                break;
            case Canvas.KEY_NUM4:
                bits |= 0x800;
                break;
            default:
                break;
        }
        try {
            switch (Stub.minisoyoGameAction(keyCode)) {
                case Canvas.UP:
                    bits |= 4;
                    break;
                case Canvas.LEFT:
                    bits |= 1;
                    break;
                case Canvas.RIGHT:
                    bits |= 2;
                    break;
                case Canvas.DOWN:
                    bits |= 8;
                    break;
                case Canvas.FIRE:
                    bits |= 0x10;
                    break;
                case Canvas.GAME_A:
                    bits |= 0x20;
                    break;
                case Canvas.GAME_B:
                    bits |= 0x40;
                    break;
                default:
                    break;
            }
        } catch (IllegalArgumentException e) {}
        // Press and release touch only this key's bits, so several keys can be held at once.
        if (pressed) {
            keyState |= bits;
            return;
        }
        keyState &= ~bits;
    }

    /**
     * The key code is converted by Stub before being mapped, and the conversion runs even when the
     * guard returns early.
     */
    protected final void keyPressed(int keyCode) {
        int converted = Stub.minisoyoKeyConvert(keyCode);
        if (check2 != _B_B._BB[2]) {
            return;
        }
        updateKeyState(converted, true);
    }

    protected final void keyReleased(int keyCode) {
        int converted = Stub.minisoyoKeyConvert(keyCode);
        if (check7 != _B_B._BB[7]) {
            return;
        }
        updateKeyState(converted, false);
    }

    /**
     * Commands and pointer input are received but change nothing; all input goes through the key
     * handlers.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (check6 != _B_B._BB[6]) {
            return;
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (check1 != _B_B._BB[1]) {
            return;
        }
    }

    protected final void pointerDragged(int x, int y) {
        if (check6 != _B_B._BB[6]) {
            return;
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (check7 != _B_B._BB[7]) {
            return;
        }
    }

    /**
     * Shows each lifeline count as that many glyphs and places the cells again after the text
     * changes.
     */
    private void updateLifelines() {
        if (check4 != _B_B._BB[4]) {
            return;
        }
        skipCell.setText(skipChars, 0, skipsLeft).place(layout[34], layout[35], 68);
        chanceCell.setText(chanceChars, 0, chancesLeft).place(layout[36], layout[37], 72);
    }

    /**
     * Rerolls until the pick differs from currentQuestion, so the same question is never asked
     * twice running. With show false only the index changes, and state 27 displays it when built.
     */
    private void pickQuestion(boolean show) {
        if (check1 != _B_B._BB[1]) {
            return;
        }
        int pick;
        while ((pick = nextRandom(questionBank.segmentCount / 4)) == currentQuestion) {}
        currentQuestion = pick;
        if (show) {
            showQuestion();
        }
    }

    /**
     * Fills the pass choices, rerolling each until isDuplicateChoice accepts it.
     */
    private void pickChoices() {
        if (check5 != _B_B._BB[5]) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            do {
                choiceQuestions[i] = nextRandom(questionBank.segmentCount / 4);
            } while (isDuplicateChoice(i));
        }
    }

    /**
     * questionData[q] is question q's topic byte, so two choices clash when their topics match
     * even if the questions differ; a choice equal to the current question is also rejected.
     */
    private boolean isDuplicateChoice(int index) {
        if (check3 != _B_B._BB[3]) {
            return false;
        }
        for (int i = 0; i < index; i++) {
            if (index != i && questionData[choiceQuestions[index]] == questionData[choiceQuestions[i]]) {
                return true;
            }
        }
        if (choiceQuestions[index] == currentQuestion) {
            return true;
        }
        return false;
    }

    /**
     * Shuffles the three answers: first is random, second is random but different, and third is
     * the one left over.
     */
    private void showQuestion() {
        if (check3 != _B_B._BB[3]) {
            return;
        }
        int first;
        int second;
        for (second = first = nextRandom(3); second == first; second = nextRandom(3)) {}
        int third;
        for (third = 0; third == first || third == second; third++) {}
        // The question is segment currentQuestion*4 and the next segment is the correct answer, so
        // correctAnswer is the slot that got offset 0. With first 2, second 0 and third 1, for
        // example, the correct answer lands in slot 2.
        correctAnswer = -1;
        if (first == 0) {
            correctAnswer = 1;
        } else if (second == 0) {
            correctAnswer = 2;
        } else if (third == 0) {
            correctAnswer = 3;
        }
        int index = currentQuestion * 4;
        questionPanel.layout(questionBank.decodeString(index++));
        answerPanel1.layout(questionBank.decodeString(index + first));
        answerPanel2.layout(questionBank.decodeString(index + second));
        answerPanel3.layout(questionBank.decodeString(index + third));
        answerPanel1.place(layout[28], layout[29], 32772);
        answerPanel2.place(layout[30], layout[31], 32772);
        answerPanel3.place(layout[32], layout[33], 32772);
        answerMarker1.clear();
        answerMarker2.clear();
        answerMarker3.clear();
        // Resets per-question lifeline state: a second chance exists only while chances remain, no
        // key is locked, and the chance counter stops blinking.
        chanceAvailable = chancesLeft > 0;
        lockedKeys = 0;
        chanceCell.setDecorator(null);
        blinkCounter = 0;
        updateLifelines();
    }

    /**
     * Builds the scene for newState and stores it in state only after the build succeeds; most
     * cases start with clearScene, so pool cells and panel lines are free. A Throwable is kept in
     * error and leads to state 1, unless state 1 itself was being built, which keeps the error
     * path from recursing.
     */
    private void setState(int newState) {
        if (check4 != _B_B._BB[4]) {
            return;
        }
        try {
            switch (newState) {
                case 1:
                    {
                        clearScene();
                        keyState = 0;
                        scene.add(blackBackground);
                        if (messagePanel != null) {
                            messagePanel.wrapText(texts.getChars(91));
                            // Shows the exception text after its last dot, so java.io.IOException
                            // becomes IOException.
                            if (error != null) {
                                String name;
                                int lastDot;
                                if ((lastDot = (name = error.toString()).lastIndexOf('.')) > 0) {
                                    name = name.substring(lastDot + 1);
                                }
                                messagePanel.wrapText(name.toCharArray());
                            }
                            messagePanel.place(centerX, centerY, 3);
                            messagePanel.reset();
                            scene.add(messagePanel);
                        }
                        show(selectIcon);
                        if (sound != null) {
                            sound.stop(true);
                        }
                        break;
                    }
                case 4:
                    {
                        clearScene();
                        scene.add(whiteBackground);
                        titlePanel.layoutChars(texts.getChars(0));
                        titlePanel.place(centerX, centerY, 32769);
                        scene.add(titlePanel);
                        splashTime = System.currentTimeMillis();
                        break;
                    }
                // States 6 and 7 only swap the splash text on the scene that state 4 built.
                case 6:
                    {
                        titlePanel.layoutChars(texts.getChars(1));
                        titlePanel.place(centerX, centerY, 32769);
                        splashTime = System.currentTimeMillis();
                        break;
                    }
                case 7:
                    {
                        titlePanel.layoutChars(texts.getChars(2));
                        titlePanel.place(centerX, centerY, 32769);
                        splashTime = System.currentTimeMillis();
                        break;
                    }
                case 8:
                    {
                        showMenu(-1, true, true);
                        menu.addLineAt(texts.getChars(3), 0);
                        menu.addLineAt(texts.getChars(4), 1);
                        menu.addLineAt(texts.getChars(5), 2);
                        menu.addLineAt(texts.getChars(6), 3);
                        menu.addLineAt(texts.getChars(7), 4);
                        menu.reset();
                        scene.add(menu);
                        show(selectIcon);
                        // Track 2 plays in menus only for sound modes 1 and 3, and only while the
                        // canvas is shown.
                        if (sound != null && (prefs[1] == 1 || prefs[1] == 3) && isShown()) {
                            sound.play(2, false, true);
                        }
                        break;
                    }
                case 9:
                    {
                        showMenu(3, true, true);
                        menu.addLineAt(texts.getChars(33), 0);
                        menu.addLineAt(texts.getChars(34), 1);
                        menu.addLineAt(texts.getChars(35), 2);
                        menu.addLineAt(texts.getChars(36), 3);
                        menu.reset();
                        scene.add(menu);
                        show(selectIcon);
                        show(backIcon);
                        break;
                    }
                case 10:
                    {
                        // Item values are fixed slots: sound sits at 1 only when a player exists
                        // and language at 3 only with more than one language, and run() state 10
                        // switches on these values.
                        showMenu(4, true, true);
                        menu.addLineAt(texts.getChars(11), 0);
                        if (sound != null) {
                            menu.addLineAt(texts.getChars(12), 1);
                        }
                        if (languageCount > 1) {
                            menu.addLineAt(texts.getChars(14), 3);
                        }
                        menu.reset();
                        scene.add(menu);
                        show(selectIcon);
                        show(backIcon);
                        break;
                    }
                case 11:
                    {
                        clearScene();
                        scene.add(menuBackground);
                        messagePanel.wrapText(texts.getChars(38));
                        messagePanel.place(centerX, layout[139], 65);
                        messagePanel.reset();
                        scene.add(messagePanel);
                        addTitle(scene, 5, centerX, layout[19], 65);
                        show(backIcon);
                        break;
                    }
                case 12:
                    {
                        clearScene();
                        scene.add(menuBackground);
                        messagePanel.wrapText(texts.getChars(39));
                        // Adds the MIDlet-Version attribute when present and the number of
                        // questions, four segments each, or 0 before the bank exists.
                        textBuffer.delete(0, textBuffer.length()).append('\n');
                        String version;
                        if ((version = getProperty("MIDlet-Version")) != null) {
                            textBuffer.append(texts.getChars(40)).append(' ').append(version).append('\n');
                        }
                        if (questionBank != null) {
                            textBuffer.append(questionBank.segmentCount / 4);
                        } else {
                            textBuffer.append('0');
                        }
                        textBuffer.append(' ').append(texts.getChars(42));
                        addBufferLine(messagePanel, 0);
                        messagePanel.place(centerX, layout[139], 65);
                        messagePanel.reset();
                        scene.add(messagePanel);
                        addTitle(scene, 6, centerX, layout[19], 65);
                        show(backIcon);
                        break;
                    }
                case 13:
                    showDialog(7, true, 22, -1, -1);
                    break;
                case 14:
                    {
                        showMenu(11, true, true);
                        menu.addLineAt(texts.getChars(49), 0);
                        menu.addLineAt(texts.getChars(50), 1);
                        menu.addLineAt(texts.getChars(51), 2);
                        menu.reset();
                        menu.select(prefs[4]);
                        scene.add(menu);
                        show(selectIcon);
                        show(backIcon);
                        break;
                    }
                case 15:
                    {
                        showMenu(12, true, true);
                        menu.addLineAt(texts.getChars(17), 0);
                        menu.addLineAt(texts.getChars(19), 1);
                        menu.addLineAt(texts.getChars(20), 2);
                        menu.addLineAt(texts.getChars(21), 3);
                        menu.reset();
                        menu.select(prefs[1]);
                        scene.add(menu);
                        show(selectIcon);
                        show(backIcon);
                        break;
                    }
                case 17:
                    {
                        showMenu(14, true, true);
                        for (int i = 0; i < languageCount; i++) {
                            menu.addLine(texts.getKey(i));
                        }
                        menu.reset();
                        menu.select(prefs[3]);
                        scene.add(menu);
                        show(selectIcon);
                        if (!firstRun) {
                            show(backIcon);
                        }
                        break;
                    }
                case 18:
                    // Entering the pause dialog remembers the interrupted state, so resumeGame can
                    // rebuild it.
                    savedState = state;
                    showDialog(23, false, -1, 24, 25);
                    hide(backIcon);
                    if (sound != null) {
                        sound.stop(true);
                    }
                    break;
                case 19:
                    showDialog(23, false, 22, -1, -1);
                    hide(backIcon);
                    break;
                case 20:
                    {
                        showMenu(34, true, true);
                        // The item with value 0 is offered only once a league has at least one
                        // round played.
                        if (round > 0) {
                            menu.addLineAt(texts.getChars(52), 0);
                        }
                        menu.addLineAt(texts.getChars(53), 1);
                        menu.addLineAt(texts.getChars(54), 2);
                        menu.reset();
                        scene.add(menu);
                        show(selectIcon);
                        show(backIcon);
                        break;
                    }
                case 21:
                case 22:
                    {
                        clearScene();
                        tableBackground.reset();
                        scene.add(tableBackground);
                        // Each row shows a trend glyph, position, team name, a marker glyph after
                        // the home team, wins, draws and losses when layout entry 108 is 6 (empty
                        // columns otherwise), and points.
                        tablePanel.tabStops = tableColumns;
                        sortStandings();
                        for (int i = 0; i < teamCount; i++) {
                            textBuffer.delete(0, textBuffer.length());
                            // Teams with a negative rank get a blank instead of a trend glyph.
                            if (standings[i].rank >= 0) {
                                switch (standings[i].trend) {
                                    case 0:
                                        {
                                            textBuffer.append('\uff1d');
                                            break;
                                        }
                                    case 32:
                                        {
                                            textBuffer.append('\uff1e');
                                            break;
                                        }
                                    case 64:
                                        {
                                            textBuffer.append('\uff1c');
                                            break;
                                        }
                                    default:
                                        break;
                                }
                            } else {
                                textBuffer.append(' ');
                            }
                            textBuffer.append(i + 1);
                            textBuffer.append('\t');
                            textBuffer.append(texts.getChars(67 + standings[i].id));
                            if (standings[i].id == homeTeam) {
                                textBuffer.append('\uff1f');
                            }
                            if (layout[108] == 6) {
                                textBuffer.append('\t');
                                textBuffer.append(standings[i].wins);
                                textBuffer.append('\t');
                                textBuffer.append(standings[i].draws);
                                textBuffer.append('\t');
                                textBuffer.append(standings[i].losses);
                            } else {
                                textBuffer.append("\t\t\t");
                            }
                            textBuffer.append('\t');
                            textBuffer.append(standings[i].points);
                            addBufferLine(tablePanel, i);
                        }
                        tablePanel.place(layout[105], layout[106], 68);
                        tablePanel.reset();
                        scene.add(tableHeader.setText(texts.getChars(88), tableColumns));
                        scene.add(tablePanel);
                        show(selectIcon);
                        break;
                    }
                case 23:
                    showDialog(53, true, 22, -1, -1);
                    break;
                case 24:
                    {
                        clearScene();
                        scene.add(menuBackground);
                        teamSelector.setChars(texts.getChars(64), 0, teamCount);
                        teamSelector.reset();
                        scene.add(teamSelector);
                        teamSelector.selectTag(homeTeam);
                        showTeamName(teamSelector, texts.getChars(67 + homeTeam));
                        scene.add(teamBadge);
                        scene.add(teamNameCell);
                        addTitle(scene, 57, centerX, layout[100], 65);
                        show(selectIcon);
                        show(backIcon);
                        break;
                    }
                case 25:
                    {
                        clearScene();
                        cutscene.load("/0.dat");
                        scene.add(cutscene);
                        homeBadge.setChar(teamCode(homeTeam, false, false));
                        awayBadge.setChar(teamCode(awayTeam, awayAltKit, false));
                        scene.add(homeBadge);
                        scene.add(awayBadge);
                        // Team names and captions use pool cells: three here, plus a fourth in
                        // league mode.
                        scene.add(obtainCell().setText(texts.getChars(67 + homeTeam)).place(layout[115], layout[116], 65));
                        scene.add(obtainCell().setText(texts.getChars(67 + awayTeam)).place(layout[117], layout[118], 65));
                        scene.add(obtainCell().setText(texts.getChars(58)).place(layout[132], layout[133], 65));
                        // League mode also shows the round as (n/total), where total is teamCount
                        // - 1 opponents; round 1 of 20 teams shows (2/19).
                        if (gameMode == 1) {
                            textBuffer.delete(0, textBuffer.length());
                            textBuffer.append('(');
                            textBuffer.append(round + 1);
                            textBuffer.append('/');
                            textBuffer.append(teamCount - 1);
                            textBuffer.append(')');
                            scene.add(obtainCell().setText(textBuffer.toString()).place(centerX, layout[134], 65));
                        }
                        show(selectIcon);
                        show(menuIcon);
                        break;
                    }
                case 26:
                    {
                        clearScene();
                        // updateAnswerRow picks new pass choices and lays out the pitch for the
                        // current spot before the pitch is shown.
                        pitchMap.reset();
                        updateAnswerRow();
                        scene.add(pitchMap);
                        scene.add(pitchScene);
                        clockCell.setText(formatClock(clockChars, 1, clock, 48));
                        scene.add(clockCell);
                        scoreCell = obtainCell();
                        updateScore(false);
                        scene.add(scoreCell);
                        show(menuIcon);
                        ticker = 0;
                        // ticker restarts at 0 and the digit keys 0 to 4 are cleared, so a digit
                        // still held from the previous screen does not pick a pass.
                        keyState &= ~0x780;
                        break;
                    }
                case 27:
                    {
                        clearScene();
                        quizBackground.reset();
                        scene.add(quizBackground);
                        if (gameMode != 3) {
                            // Width is -ticker times gameWidth/300 in 16.16 fixed point and
                            // reaches full width at ticker -300; with gameWidth 176, ticker -150
                            // gives 87.
                            timeBar.setSize(-ticker * ((gameWidth << 16) / 300) >> 16, 5);
                            scene.add(timeBar);
                        }
                        scene.add(questionPanel);
                        scene.add(answerPanel1);
                        scene.add(answerPanel2);
                        scene.add(answerPanel3);
                        skipCell = obtainCell();
                        chanceCell = obtainCell();
                        scene.add(answerLabel3);
                        scene.add(answerLabel2);
                        scene.add(answerLabel1);
                        scene.add(answerMarker3);
                        scene.add(answerMarker2);
                        scene.add(answerMarker1);
                        scene.add(skipCell);
                        scene.add(chanceCell);
                        if (gameMode != 3) {
                            clockCell.setText(formatClock(clockChars, 1, clock, 48));
                            scene.add(clockCell);
                        }
                        scoreCell = obtainCell();
                        // Question-only modes show just the home score number.
                        updateScore(gameMode == 2 || gameMode == 3);
                        scene.add(scoreCell);
                        show(menuIcon);
                        showQuestion();
                        keyState &= ~0x780;
                        break;
                    }
                case 28:
                case 29:
                    {
                        clearScene();
                        // The cutscene file is /<cutsceneIndex>.dat. A non-negative cutsceneChoice
                        // selects its variant, which lets resumeGame rebuild state 29 after the
                        // direction was chosen.
                        cutscene.load(new StringBuffer("/").append(cutsceneIndex).append(".dat").toString());
                        scene.add(cutscene);
                        show(menuIcon);
                        scoreCell = obtainCell();
                        updateScore(false);
                        scene.add(scoreCell);
                        if (cutsceneChoice >= 0) {
                            cutscene.setVariant(cutsceneChoice);
                        }
                        keyState &= ~0x780;
                        break;
                    }
                case 30:
                    {
                        clearScene();
                        statsBackground.reset();
                        scene.add(statsBackground);
                        // Team names, score and badges appear only for match modes; the other
                        // modes start the list with an empty line instead.
                        if (gameMode == 0 || gameMode == 1) {
                            homeBadge.setChar(teamCode(homeTeam, false, false));
                            awayBadge.setChar(teamCode(awayTeam, awayAltKit, false));
                            scene.add(obtainCell().setText(texts.getChars(67 + homeTeam)).place(layout[115], layout[116], 65));
                            scene.add(obtainCell().setText(texts.getChars(67 + awayTeam)).place(layout[117], layout[118], 65));
                            textBuffer.delete(0, textBuffer.length());
                            textBuffer.append(homeScore).append(':').append(awayScore);
                            scene.add(obtainCell().setText(textBuffer.toString().toCharArray()).place(layout[123], layout[124], 65));
                            scene.add(homeBadge);
                            scene.add(awayBadge);
                        }
                        tablePanel.tabStops = statsColumns;
                        if (gameMode != 0 && gameMode != 1) {
                            tablePanel.addLine(LocalizedText.EMPTY);
                        }
                        addStatLine(tablePanel, 43, stats[0], false, 0);
                        addStatLine(tablePanel, 44, stats[1], false, 1);
                        addStatLine(tablePanel, 45, stats[2], false, 2);
                        addStatLine(tablePanel, 46, stats[3], false, 3);
                        if (gameMode == 0 || gameMode == 1) {
                            if (stats[0] > 0) {
                                // Share of questions after which the home side had the ball, with
                                // division by zero avoided: 6 of 8 gives 75.
                                addStatLine(tablePanel, 47, stats[4] * 100 / stats[0], true, 4);
                            } else {
                                addStatLine(tablePanel, 47, 0, true, 4);
                            }
                            addStatLine(tablePanel, 48, stats[5], false, 5);
                        }
                        tablePanel.place(layout[125], layout[126], 68);
                        tablePanel.reset();
                        scene.add(tablePanel);
                        show(selectIcon);
                        break;
                    }
                case 31:
                case 32:
                    {
                        clearScene();
                        statsBackground.reset();
                        scene.add(statsBackground);
                        tablePanel.tabStops = statsColumns;
                        // League summary: rounds played, an empty line, then the home team's wins,
                        // losses and draws.
                        addStatLine(tablePanel, 59, round, false, 0);
                        tablePanel.addLine(LocalizedText.EMPTY);
                        addStatLine(tablePanel, 60, teams[homeTeam].wins, false, 1);
                        addStatLine(tablePanel, 61, teams[homeTeam].losses, false, 2);
                        addStatLine(tablePanel, 62, teams[homeTeam].draws, false, 3);
                        tablePanel.place(layout[130], layout[131], 68);
                        tablePanel.reset();
                        scene.add(tablePanel);
                        addTitle(scene, 89, centerX, layout[19], 65);
                        show(selectIcon);
                        break;
                    }
                case 33:
                    {
                        clearScene();
                        cutscene.load("/1.dat");
                        scene.add(cutscene);
                        show(selectIcon);
                        break;
                    }
                case 34:
                    // Offers to resume a restored match: value 0 resumes it, value 1 returns to
                    // the mode menu.
                    showDialog(-1, true, 8, 9, 10);
                    break;
                case 35:
                    // Same dialog as state 18 but reached from screens outside a match; unlike 18
                    // it does not stop sound itself.
                    savedState = state;
                    showDialog(23, false, -1, 24, 25);
                    hide(backIcon);
                    break;
                case 36:
                    {
                        clearScene();
                        scene.add(whiteBackground);
                        titlePanel.layoutChars(texts.getChars(31));
                        titlePanel.place(centerX, layout[142], 32769);
                        scene.add(titlePanel);
                        scene.add(obtainCell().setText(texts.getChars(32)).place(centerX, layout[143], 65));
                        show(selectIcon);
                        show(backIcon);
                        break;
                    }
                default:
                    break;
            }
            state = newState;
        } catch (Throwable t) {
            error = t;
            if (newState != 1) {
                setState(1);
            }
        }
    }

    private void show(Widget2 item) {
        if (check0 != _B_B._BB[0]) {
            return;
        }
        scene.add(item);
    }

    private void hide(Widget2 item) {
        if (check3 != _B_B._BB[3]) {
            return;
        }
        scene.remove(item);
    }

    /**
     * Formats label, tab, value and an optional percent sign, then sets it as line number line of
     * the panel.
     */
    private void addStatLine(TextPanel panel, int labelId, int value, boolean percent, int line) {
        if (check5 != _B_B._BB[5]) {
            return;
        }
        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(texts.getChars(labelId));
        textBuffer.append('\t');
        textBuffer.append(value);
        if (percent) {
            textBuffer.append('%');
        }
        addBufferLine(panel, line);
    }

    /**
     * Copies the shared buffer into that line's own char array before wrapping, so each line keeps
     * separate storage while textBuffer is reused.
     */
    private void addBufferLine(TextPanel panel, int line) {
        if (check2 != _B_B._BB[2]) {
            return;
        }
        textBuffer.getChars(0, textBuffer.length(), lineBuffers[line], 0);
        panel.wrapRange(lineBuffers[line], 0, textBuffer.length());
    }

    /**
     * Upper-cases up to 32 characters of the name and places the badge and name over the selected
     * grid item, centred on a letter-wide slot: a name 50 pixels wide with letterWidth 10 moves 20
     * pixels left.
     */
    private void showTeamName(GlyphGrid selector, char[] name) {
        if (check6 != _B_B._BB[6]) {
            return;
        }
        int length;
        if ((length = name.length) > nameChars.length) {
            length = nameChars.length;
        }
        for (int i = 0; i < length; i++) {
            nameChars[i] = Character.toUpperCase(name[i]);
        }
        teamNameCell.setText(nameChars, 0, length);
        int selected = selector.getCurrentTag();
        selector.placeItem(teamBadge, selected, 20);
        teamBadge.move((letterWidth - teamBadge.penX) / 2, 0);
        selector.placeItem(teamNameCell, selected, 20);
        teamNameCell.move((letterWidth - teamNameCell.penX) / 2, layout[99]);
    }

    /**
     * Centres an item on the letter-wide slot of a pitch spot by shifting it by half the size
     * difference; a label 30 wide with letterWidth 10 moves 10 left. For spot 0 the unflipped x is
     * measured from the right, for spots 1 to 11 from the left.
     */
    private void placeOnPitch(Widget2 item, int spot, boolean flipped) {
        if (check2 != _B_B._BB[2]) {
            return;
        }
        int shift = 0;
        if (item.getSize() != letterWidth) {
            shift = 0 - (item.getSize() - letterWidth) / 2;
        }
        if (spot == 0) {
            int x = shift + layout[84];
            short y = layout[85];
            if (flipped) {
                item.place(x, y, 6);
                return;
            }
            item.place(pitchWidth - x, y, 10);
            return;
        }
        int x = shift + layout[62 + spot * 2];
        short y = layout[63 + spot * 2];
        if (flipped) {
            item.place(pitchWidth - x, y, 10);
            return;
        }
        item.place(x, y, 6);
    }

    /**
     * Clears the stats and prepares a match: Mode 3 gets no skips or chances and other modes three
     * of each, the clock restarts at 2700 frames, shown as 3:00, and ticker at -1.
     */
    private void resetMatch() {
        if (check6 != _B_B._BB[6]) {
            return;
        }
        stats[0] = 0;
        stats[1] = 0;
        stats[2] = 0;
        stats[3] = 0;
        stats[4] = 0;
        stats[5] = 0;
        turnover();
        // turnover() puts the ball on spot 4 and flips awayAttacking; forcing it false afterwards
        // makes the home side always start.
        awayAttacking = false;
        if (gameMode == 3) {
            skipsLeft = 0;
            chancesLeft = 0;
        } else {
            skipsLeft = 3;
            chancesLeft = 3;
        }
        homeScore = 0;
        awayScore = 0;
        ticker = -1;
        clock = 2700;
        clockCell.setText(formatClock(clockChars, 1, clock, 48));
    }

    /**
     * Picks new pass choices, sets both kits with the attacking side marked, and scrolls the pitch
     * to its scroll point for the spot, using the flipped spot when the away side attacks. For
     * each pass it sets the arrow glyph, the topic label and the digit at the target spot and
     * enables those widgets; widgets for passes beyond the count are disabled.
     */
    private void updateAnswerRow() {
        if (check7 != _B_B._BB[7]) {
            return;
        }
        pickChoices();
        setPlayerChars(homePlayers, homeTeam, false, !awayAttacking);
        setPlayerChars(awayPlayers, awayTeam, awayAltKit, awayAttacking);
        // Each value is read through positionScroll, so several spots share one scroll point.
        short scrollX = layout[58 + positionScroll[awayAttacking ? flippedPosition[position] : position] * 2];
        short scrollY = layout[59 + positionScroll[awayAttacking ? flippedPosition[position] : position] * 2];
        pitchMap.moveTo(scrollX, scrollY);
        char[] arrows = new char[4];
        passMarkers[0].setChar('.');
        placeOnPitch(passMarkers[0], position, awayAttacking);
        placeOnPitch(passMarkers[1], position, awayAttacking);
        int length = positionPasses[position].length;
        for (int i = 0; i < length; i++) {
            int pass = positionPasses[position][i];
            // The arrow glyph is a base character plus the 4-bit offset from the pass value for
            // the attacking side.
            arrows[i] = '\u21d0';
            if (awayAttacking) {
                arrows[i] += (pass & 0xf00) >> 8;
            } else {
                arrows[i] += (pass & 0xf0) >> 4;
            }
            passLabels[i].setText(topicNames[questionData[choiceQuestions[i]]].toUpperCase());
            placeOnPitch(passMarkers[i + 2], pass & 0xf, awayAttacking);
            placeOnPitch(passArrows[i], pass & 0xf, awayAttacking);
            placeOnPitch(passLabels[i], pass & 0xf, awayAttacking);
            passMarkers[i + 2].move(0, layout[88]);
            passLabels[i].move(0, layout[87]);
            pitchScene.setEnabled(passMarkerIndex + i + 2, true);
            pitchScene.setEnabled(passMarkerIndex + i + 6, true);
            pitchScene.setEnabled(passMarkerIndex + i + 10, true);
        }
        passMarkers[0].setText(arrows, 0, length);
        for (int i = length; i < 4; i++) {
            pitchScene.setEnabled(passMarkerIndex + i + 2, false);
            pitchScene.setEnabled(passMarkerIndex + i + 6, false);
            pitchScene.setEnabled(passMarkerIndex + i + 10, false);
        }
        // pitchScene moves by the same amount as the map, so players and markers stay aligned with
        // it.
        pitchScene.place(-scrollX, -scrollY, 20);
    }

    /**
     * Returns false when the spot offers fewer passes. No entry in positionPasses has more than
     * three, so index 3 (key 4) never selects. On success the question tied to that pass becomes
     * current.
     */
    private boolean selectPass(int index) {
        if (check1 != _B_B._BB[1]) {
            return false;
        }
        if (positionPasses[position].length > index) {
            nextPosition = positionPasses[position][index] & 0xf;
            currentQuestion = choiceQuestions[index];
            return true;
        }
        return false;
    }

    /**
     * Fire or the left soft key confirms: all keys are cleared and true is returned. The right
     * soft key clears keys and switches to cancelState when it is non-zero, yet still returns
     * false. Clearing every key makes a held key act only once.
     */
    private boolean consumeKey(int cancelState) {
        if (check7 != _B_B._BB[7]) {
            return false;
        }
        if ((keyState & 0x4010) != 0) {
            keyState = 0;
            return true;
        }
        if ((keyState & 0x8000) != 0) {
            keyState = 0;
            if (cancelState != 0) {
                setState(cancelState);
            }
        }
        return false;
    }

    /**
     * Passes the up, down, left and right bits to the widget each frame and, when asked, scrolls
     * the menu background; it returns whether a confirm key is held.
     */
    private boolean updateInput(Widget widget, boolean animate) {
        if (check4 != _B_B._BB[4]) {
            return false;
        }
        if (animate) {
            animateBackground();
        }
        widget.handleInput((keyState & 4) != 0, (keyState & 8) != 0, (keyState & 1) != 0, (keyState & 2) != 0);
        widget.notifyListener();
        if ((keyState & 0x4010) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Also returns every pool cell, so cells obtained before this call must not stay in use after
     * it.
     */
    private void clearScene() {
        if (check3 != _B_B._BB[3]) {
            return;
        }
        scene.clear();
        for (int i = 0; i < 8; i++) {
            cellPool[i].clear();
        }
        cellPoolUsed = 0;
        menu.clearItems();
        messagePanel.clearItems();
        teamSelector.clearItems();
        tablePanel.clearItems();
    }

    /**
     * Scrolls the menu background up one pixel and moves each sprite left by its speed and down by
     * half of it. Once a sprite is more than 32 pixels past the left edge or below the bottom, it
     * is respawned.
     */
    private void animateBackground() {
        if (check6 != _B_B._BB[6]) {
            return;
        }
        if (menuBackground != null) {
            menuBackground.move(0, -1);
        }
        spriteAnimation.flush();
        for (int i = 0; i < 5; i++) {
            if ((spriteX[i] -= spriteSpeed[i]) > -32 && (spriteY[i] += spriteSpeed[i] / 2) < gameHeight + 32) {
                flyingSprites[i].place(spriteX[i], spriteY[i], 5);
            } else {
                respawnSprite(i);
            }
        }
    }

    /**
     * Builds a frame behind a title: a left cap, fill glyphs appended until the frame is at least
     * as wide as the title, and a right cap. Uses two pool cells.
     */
    private void addTitle(WidgetGroup target, int textId, int x, int y, int anchor) {
        if (check4 != _B_B._BB[4]) {
            return;
        }
        Cell title = obtainCell().setText(texts.getChars(textId));
        target.add(title);
        Cell frame = obtainCell().setChar('\u25c0');
        if (menuFont.advance('\u25ac') > 0) {
            // The fill loop runs only when the font gives the fill glyph a width; with width 0 the
            // frame could never grow.
            while (title.penX > frame.penX) {
                frame.appendChar('\u25ac');
            }
        }
        frame.appendChar('\u25b6');
        // The title is removed and added again so it comes after the frame in the group.
        target.remove(title);
        target.add(frame.place(x, y, anchor));
        target.add(title.place(x, y, anchor));
    }

    /**
     * Clears the scene and adds a background, the five flying sprites, the logo text 27 when
     * withTitle is set, and a section title when titleId is non-negative, in which case the menu
     * sits at layout[17] instead of layout[16].
     */
    private void showMenu(int titleId, boolean withBackground, boolean withTitle) {
        if (check5 != _B_B._BB[5]) {
            return;
        }
        // Checked before clearScene, so the menu background keeps its scroll position between menu
        // screens that both show it.
        boolean wasShown = scene.contains(menuBackground, false);
        clearScene();
        if (withBackground && menuBackground != null) {
            scene.add(menuBackground);
            if (!wasShown) {
                menuBackground.reset();
            }
        } else {
            scene.add(blackBackground);
        }
        for (int i = 0; i < 5; i++) {
            scene.add(respawnSprite(i));
        }
        if (withTitle) {
            titlePanel.layoutChars(texts.getChars(27));
            titlePanel.place(gameWidth / 2, layout[15], 65);
            scene.add(titlePanel);
        }
        if (titleId >= 0) {
            addTitle(scene, titleId, centerX, layout[18], 65);
            menu.place(centerX, layout[17], 17);
            return;
        }
        menu.place(centerX, layout[16], 17);
    }

    /**
     * Two-item menu with values 0 and 1 whose texts default to ids 15 and 16, with an optional
     * title and message above it.
     */
    private void showDialog(int titleId, boolean withBackground, int messageId, int yesId, int noId) {
        if (check0 != _B_B._BB[0]) {
            return;
        }
        showMenu(-1, withBackground, false);
        if (titleId >= 0) {
            addTitle(scene, titleId, centerX, layout[19], 65);
        }
        if (messageId >= 0) {
            messagePanel.wrapText(texts.getChars(messageId));
            messagePanel.reset();
            messagePanel.place(centerX, layout[140], 32769);
            scene.add(messagePanel);
        }
        menu.addLineAt(texts.getChars(yesId >= 0 ? yesId : 15), 0);
        menu.addLineAt(texts.getChars(noId >= 0 ? noId : 16), 1);
        menu.reset();
        menu.place(centerX, layout[141], 17);
        scene.add(menu);
        show(selectIcon);
        show(backIcon);
    }

    /**
     * Uses standings as scratch space for the eligible teams: all but the home team and, in league
     * mode, those met in earlier rounds. At least one team must be eligible.
     */
    private void pickOpponent() {
        if (check3 != _B_B._BB[3]) {
            return;
        }
        for (int i = 0; i < teamCount; i++) {
            teams[i].marked = false;
        }
        teams[homeTeam].marked = true;
        if (gameMode == 1) {
            for (int i = 0; i < round; i++) {
                teams[opponents[i]].marked = true;
            }
        }
        int count = 0;
        for (int i = 0; i < teamCount; i++) {
            if (!teams[i].marked) {
                standings[count++] = teams[i];
            }
        }
        // The away team switches to its alternate kit when both teams have the same kit colour
        // key.
        awayTeam = standings[nextRandom(count)].id;
        awayAltKit = kitColourOf(homeTeam) == kitColourOf(awayTeam);
    }

    /**
     * Rewrites palette ranges 192-196, 208-212, 224-227, 240-244 and 228-229 from the home team's
     * first six colour keys, and the ranges eight entries higher from the away team's keys, using
     * keys 6 to 11 instead when the away team wears its alternate kit. The cutscene pixels are
     * then rebuilt from the palette.
     */
    private void applyKitColours() {
        if (check5 != _B_B._BB[5]) {
            return;
        }
        if (palette != null) {
            char[] home = texts.getChars(92 + homeTeam);
            fillGradient(192, 5, kitColour(home, 0));
            fillGradient(208, 5, kitColour(home, 1));
            fillGradient(224, 4, kitColour(home, 2));
            fillGradient(240, 4, kitColour(home, 3));
            fillGradient(244, 1, kitColour(home, 4));
            fillGradient(228, 2, kitColour(home, 5));
            char[] away = texts.getChars(92 + awayTeam);
            fillGradient(200, 5, kitColour(away, awayAltKit ? 6 : 0));
            fillGradient(216, 5, kitColour(away, awayAltKit ? 7 : 1));
            fillGradient(232, 4, kitColour(away, awayAltKit ? 8 : 2));
            fillGradient(248, 4, kitColour(away, awayAltKit ? 9 : 3));
            fillGradient(252, 1, kitColour(away, awayAltKit ? 10 : 4));
            fillGradient(236, 2, kitColour(away, awayAltKit ? 11 : 5));
            cutscene.buildPixels(palette);
        }
    }

    /**
     * Key letter 'a' selects palette entry 169, 'b' entry 170 and so on; a missing key gives
     * magenta 0xFF00FF.
     */
    private int kitColour(char[] codes, int index) {
        if (check2 != _B_B._BB[2]) {
            return 0;
        }
        if (index < codes.length) {
            return palette[169 + codes[index] - 97] & 0xffffff;
        }
        return 0xFF00FF;
    }

    // Writes a darkening ramp of the colour into the palette.
    private void fillGradient(int start, int count, int colour) {
        if (check1 != _B_B._BB[1]) {
            return;
        }
        int red = colour >> 16 & 0xff;
        int green = colour >> 8 & 0xff;
        int blue = colour & 0xff;
        // Each step is 2/(3*count) of the channel in 16.16 fixed point, rounded by adding 0x8000:
        // red 255 over 5 entries steps by 34, giving 255, 221, 187, 153 and 119. Channels are
        // clamped at 0.
        int redStep = (red << 16) / (count * 3) * 2 + 32768 >> 16;
        int greenStep = (green << 16) / (count * 3) * 2 + 32768 >> 16;
        int blueStep = (blue << 16) / (count * 3) * 2 + 32768 >> 16;
        for (int i = 0; i < count; i++) {
            palette[start + i] = 0xff000000 | red << 16 | green << 8 | blue;
            red -= redStep;
            green -= greenStep;
            blue -= blueStep;
            if (red < 0) {
                red = 0;
            }
            if (green < 0) {
                green = 0;
            }
            if (blue < 0) {
                blue = 0;
            }
        }
    }

    /**
     * Maps team letter codes to indices: 'A' to 'Z' give 0 to 25, and since six characters lie
     * between 'Z' and 'a', subtracting 6 makes 'a' give 26 and 'b' 27.
     */
    private char kitColourOf(int team) {
        if (check2 != _B_B._BB[2]) {
            return '\0';
        }
        int index;
        if ((index = teamCodes[team] - 65) > 25) {
            index -= 6;
        }
        return kitColours[index];
    }

    /**
     * Records the player's match unless it is skipped and marks both teams. It then keeps drawing
     * two random unmarked teams and simulating their match until fewer than two remain; the outer
     * loop count only caps the number of pairings.
     */
    private void playRound(boolean skipHomeMatch) {
        if (check5 != _B_B._BB[5]) {
            return;
        }
        for (int i = 0; i < teamCount; i++) {
            teams[i].marked = false;
        }
        if (!skipHomeMatch) {
            recordResult(teams[homeTeam], teams[awayTeam], homeScore - awayScore);
            teams[homeTeam].marked = true;
            teams[awayTeam].marked = true;
        }
        for (int i = 0; i < teamCount; i++) {
            int count = 0;
            for (int j = 0; j < teamCount; j++) {
                if (!teams[j].marked) {
                    standings[count++] = teams[j];
                }
            }
            if (count < 2) {
                return;
            }
            int first;
            int second;
            for (second = first = nextRandom(count); first == second; second = nextRandom(count)) {}
            // Strengths are digit characters, so subtracting 48 ('0') gives the digit; a random
            // bonus of 0 or 1 is added, and goals are drawn below that total. Strength '3' with
            // bonus 1 gives 0 to 3 goals.
            int firstGoals = nextRandom(teamStrengths[standings[first].id] + nextRandom(2) - 48);
            int secondGoals = nextRandom(teamStrengths[standings[second].id] + nextRandom(2) - 48);
            recordResult(standings[first], standings[second], firstGoals - secondGoals);
            standings[first].marked = true;
            standings[second].marked = true;
        }
    }

    /**
     * goalDifference is home minus away goals; a win gives 3 points, a draw 1 to each side, and
     * the loser's points are unchanged.
     */
    private static void recordResult(Sortable home, Sortable away, int goalDifference) {
        if (check1 != _B_B._BB[1]) {
            return;
        }
        if (goalDifference == 0) {
            home.draws++;
            home.points++;
            away.draws++;
            away.points++;
            return;
        }
        if (goalDifference > 0) {
            home.wins++;
            home.points += 3;
            away.losses++;
            away.points += 0;
            return;
        }
        home.losses++;
        home.points += 0;
        away.wins++;
        away.points += 3;
    }

    /**
     * Copies the first teamCount teams into standings and sorts them with QuickSorter, whose order
     * comes from Sortable.
     */
    private void sortStandings() {
        if (check5 != _B_B._BB[5]) {
            return;
        }
        for (int i = 0; i < teamCount; i++) {
            standings[i] = teams[i];
        }
        QuickSorter.sort(standings, 0, teamCount - 1);
    }

    /**
     * Runs the option menu for one frame and, on confirm, stores the selected item value in
     * prefs[prefIndex]. The record store is written only later, when pause() finds the checksum
     * out of date.
     */
    private boolean updateOption(SelectableTextPanel options, int prefIndex, int cancelState) {
        if (check0 != _B_B._BB[0]) {
            return false;
        }
        updateInput(options, true);
        if (consumeKey(cancelState)) {
            prefs[prefIndex] = (byte) options.selectedValue();
            return true;
        }
        return false;
    }

    /**
     * Advances one frame: updates keyActivity, runs the current state's logic, then repaints
     * synchronously unless a skip was requested, and finally lets the sound player restart a
     * track. A Throwable from the state logic leads to error state 1.
     */
    public final void run() {
        if (check3 != _B_B._BB[3]) {
            return;
        }
        // Compares with last frame's mask to measure how busy the keys are.
        if (keyState != lastKeyState) {
            keyActivity += 2;
            if (keyActivity > 9) {
                keyActivity = 9;
            }
        } else {
            keyActivity--;
            if (keyActivity < 0) {
                keyActivity = 0;
            }
        }
        lastKeyState = keyState;
        try {
            switch (state) {
                case 1:
                    {
                        updateInput(messagePanel, true);
                        if (consumeKey(0)) {
                            setState(8);
                        }
                        break;
                    }
                case 2:
                    {
                        // First frame: applies the 176 by 208 size, although sizes fixed in the
                        // constructor are kept, and starts track 4 before loading.
                        sizeChanged(176, 208);
                        if (sound != null) {
                            sound.play(4, false, false);
                        }
                        setState(3);
                        break;
                    }
                case 3:
                    {
                        // needsLoading, checked under loadLock, makes loadResources run only once
                        // even if this state is entered again.
                        synchronized (loadLock) {
                            if (needsLoading) {
                                loadResources();
                                needsLoading = false;
                            }
                        }
                        setState(4);
                        break;
                    }
                case 4:
                    {
                        // The question bank is built from layout entries 144 to 150, with entry
                        // 149 in kilobytes, and then the current language's questions are loaded.
                        // splashTime was set when state 4 was built, so this loading time counts
                        // toward the first 2-second splash.
                        questionBank = new TextDecompressor(layout[144], layout[145], layout[146], layout[147], layout[148],
                                layout[149] * 1024, layout[150]);
                        setLanguage(prefs[3], true);
                        setState(5);
                        break;
                    }
                case 5:
                    if (System.currentTimeMillis() - splashTime > 2000L) {
                        setState(6);
                    }
                    break;
                case 6:
                    if (System.currentTimeMillis() - splashTime > 2000L) {
                        setState(7);
                    }
                    break;
                case 7:
                    if (System.currentTimeMillis() - splashTime > 2000L) {
                        // After the third splash the first-run path goes to the sound prompt (36)
                        // when a player exists, else to the language menu when there are several
                        // languages, else to the main menu.
                        if (sound != null) {
                            setState(36);
                            break;
                        }
                        if (languageCount > 1) {
                            setState(17);
                            break;
                        }
                        firstRun = false;
                        setState(8);
                    }
                    break;
                case 8:
                    {
                        updateInput(menu, true);
                        if (consumeKey(0)) {
                            switch (menu.selectedValue()) {
                                case 0:
                                    // An unfinished match restored from saveData is offered for
                                    // resuming; readState first restores its fields.
                                    if (matchInProgress) {
                                        readState(saveData, 1);
                                        setState(34);
                                        break;
                                    }
                                    setState(9);
                                    break;
                                case 1:
                                    setState(10);
                                    break;
                                case 2:
                                    setState(11);
                                    break;
                                case 3:
                                    setState(12);
                                    break;
                                case 4:
                                    setState(13);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                case 9:
                    {
                        updateInput(menu, true);
                        if (consumeKey(8)) {
                            switch (menu.selectedValue()) {
                                case 0:
                                    gameMode = 0;
                                    setState(24);
                                    break;
                                case 1:
                                    gameMode = 1;
                                    setState(20);
                                    break;
                                case 2:
                                    gameMode = 2;
                                    resetMatch();
                                    pickQuestion(false);
                                    setState(27);
                                    break;
                                case 3:
                                    gameMode = 3;
                                    resetMatch();
                                    pickQuestion(false);
                                    setState(27);
                                    break;
                                default:
                                    break;
                            }
                            // Question-only modes stop the menu sound unless sound mode 1 is
                            // selected.
                            if (gameMode != 2 && gameMode != 3 || sound == null || prefs[1] == 1) {
                                break;
                            }
                            sound.stop(true);
                        }
                        break;
                    }
                case 10:
                    {
                        updateInput(menu, true);
                        if (consumeKey(8)) {
                            switch (menu.selectedValue()) {
                                case 0:
                                    setState(14);
                                    break;
                                case 1:
                                    setState(15);
                                    break;
                                case 3:
                                    setState(17);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                case 11:
                case 12:
                    {
                        updateInput(messagePanel, true);
                        consumeKey(8);
                        break;
                    }
                case 13:
                    {
                        updateInput(menu, true);
                        if (consumeKey(8)) {
                            if (menu.selectedValue() == 0) {
                                setState(8);
                                break;
                            }
                            // Item 1 of this dialog calls pause(), which stops sound, saves and
                            // clears active.
                            pause();
                        }
                        break;
                    }
                case 14:
                    if (updateOption(menu, 4, 10)) {
                        setState(10);
                    }
                    break;
                case 15:
                    // During first run, back returns to the language menu and confirm leads to the
                    // main menu.
                    if (updateOption(menu, 1, firstRun ? 17 : 10)) {
                        if (firstRun) {
                            firstRun = false;
                            setState(8);
                            break;
                        }
                        if (sound != null) {
                            if (prefs[1] != 1 && prefs[1] != 3) {
                                sound.stop(true);
                            } else {
                                sound.play(2, false, true);
                            }
                        }
                        setState(10);
                    }
                    break;
                case 17:
                    if (updateOption(menu, 3, firstRun ? 0 : 10)) {
                        // Saves the old language's progress before setLanguage loads the new
                        // language's record into saveData; in the other order it would be lost.
                        // During first run back does nothing.
                        if (texts.currentPage != prefs[3]) {
                            saveState(texts.currentPage);
                        }
                        setLanguage(prefs[3], true);
                        if (firstRun) {
                            firstRun = false;
                            setState(8);
                            break;
                        }
                        setState(10);
                    }
                    break;
                case 18:
                case 19:
                    {
                        updateInput(menu, false);
                        if (consumeKey(0)) {
                            switch (menu.selectedValue()) {
                                case 0:
                                    resumeGame(true);
                                    break;
                                case 1:
                                    // In the pause dialog item 1 asks for confirmation (19). In 19
                                    // it saves the match unless it was paused on the pre-match
                                    // screen (25), then goes to the main menu.
                                    if (state == 18) {
                                        setState(19);
                                        break;
                                    }
                                    if (savedState != 25) {
                                        writeState(saveData, 1);
                                    }
                                    setState(8);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                case 20:
                    {
                        updateInput(menu, true);
                        if (consumeKey(9)) {
                            // Back leads to the mode menu; every league action plays with
                            // leagueTeam as the home team.
                            homeTeam = leagueTeam;
                            switch (menu.selectedValue()) {
                                case 0:
                                    pickOpponent();
                                    applyKitColours();
                                    setState(21);
                                    break;
                                case 1:
                                    // A new league asks for confirmation when rounds have been
                                    // played; otherwise all records are reset and the team
                                    // selector is shown.
                                    if (round > 0) {
                                        setState(23);
                                        break;
                                    }
                                    round = 0;
                                    for (int i = 0; i < 20; i++) {
                                        teams[i].reset();
                                    }
                                    setState(24);
                                    break;
                                case 2:
                                    setState(32);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                case 21:
                case 22:
                    {
                        updateInput(tablePanel, false);
                        if (consumeKey(0)) {
                            // From 21, confirm starts the next match while a league is running
                            // (round not 0); after the last round, when round was reset, it
                            // returns to the league menu.
                            if (state == 21) {
                                if (round != 0) {
                                    resetMatch();
                                    setState(25);
                                    break;
                                }
                                setState(20);
                                break;
                            }
                            setState(20);
                        }
                        break;
                    }
                case 23:
                    {
                        updateInput(menu, true);
                        if (consumeKey(20)) {
                            switch (menu.selectedValue()) {
                                case 0:
                                    setState(20);
                                    break;
                                case 1:
                                    round = 0;
                                    for (int i = 0; i < 20; i++) {
                                        teams[i].reset();
                                    }
                                    setState(24);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                case 24:
                    {
                        updateInput(teamSelector, true);
                        // The name and badge follow the highlighted team on every frame.
                        showTeamName(teamSelector, texts.getChars(67 + teamSelector.getCurrentTag()));
                        if (consumeKey(9)) {
                            homeTeam = teamSelector.getCurrentTag();
                            pickOpponent();
                            applyKitColours();
                            resetMatch();
                            if (gameMode == 1) {
                                leagueTeam = homeTeam;
                            }
                            setState(25);
                        }
                        break;
                    }
                case 25:
                    // Either confirm or the end of the cutscene starts the match; the right soft
                    // key opens the pause dialog through state 18.
                    if (!consumeKey(18) && !cutscene.update(false)) {
                        break;
                    }
                    // Match sounds play for sound modes 2 and 3.
                    if (sound != null && (prefs[1] == 2 || prefs[1] == 3)) {
                        sound.play(3, true, false);
                    }
                    setState(26);
                    break;
                case 26:
                    // Pitch view: number keys 1 to 4 choose a pass and open its question. Exactly
                    // one digit must be held, because the whole digit mask is compared. Any digit
                    // press restarts the idle count.
                    matchInProgress = true;
                    ticker--;
                    digitBlinkAnimation.flush();
                    cursorAnimation.flush();
                    // Any digit resets ticker, so the automatic pass below waits again.
                    if ((keyState & 0xf00) != 0) {
                        ticker = -1;
                        switch (keyState & 0xf00) {
                            case 0x100:
                                if (selectPass(0)) {
                                    setState(27);
                                }
                                break;
                            case 0x200:
                                if (selectPass(1)) {
                                    setState(27);
                                }
                                break;
                            case 0x400:
                                if (selectPass(2)) {
                                    setState(27);
                                }
                                break;
                            case 0x800:
                                if (selectPass(3)) {
                                    setState(27);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    if ((keyState & 0x8000) != 0) {
                        keyState = 0;
                        setState(18);
                    }
                    // When the clock runs out the stats screen follows. Otherwise, after about 150
                    // idle frames, a random pass among the first three is tried on every frame
                    // until one exists.
                    if (tickClock()) {
                        if (ticker < -150 && selectPass(nextRandom(3))) {
                            ticker = -1;
                            setState(27);
                        }
                        break;
                    }
                    setState(30);
                    break;
                case 27:
                    matchInProgress = true;
                    // ticker 0 marks the end of the 20-frame pause after an answer: question-only
                    // modes show a new question, while in match modes a ball on spot 0 starts a
                    // shot cutscene and other spots return to the pitch.
                    if (ticker == 0) {
                        if (gameMode != 0 && gameMode != 1) {
                            pickQuestion(true);
                        } else if (position == 0) {
                            if (awayAttacking) {
                                cutsceneChoice = -1;
                                // For an away shot the home roll is inverted: at difficulty 0
                                // rollShot succeeds 3 times in 4, so the away side scores once in
                                // 4. Indices 2 to 4 are used for a scored shot and 5 to 6 for a
                                // missed one.
                                shotScored = !rollShot();
                                if (shotScored) {
                                    cutsceneIndex = 2 + nextRandom(3);
                                } else {
                                    cutsceneIndex = 5 + nextRandom(2);
                                }
                                setState(28);
                            } else {
                                // A home shot uses cutscenes 7 to 11 and waits in state 29 for the
                                // player to pick a direction.
                                cutsceneStep = 0;
                                cutsceneChoice = 0;
                                cutsceneIndex = 7 + nextRandom(5);
                                setState(29);
                                stats[5]++;
                            }
                        } else {
                            setState(26);
                        }
                    }
                    // Mode 3 counts down at half speed; with 2 per frame the 20-frame feedback
                    // pause lasts 10 frames.
                    if (gameMode == 3) {
                        ticker--;
                    } else {
                        ticker -= 2;
                    }
                    answerBlinkAnimation.flush();
                    // The value is tested before the decrement, so the chance counter stops
                    // blinking on the seventh frame after blinkCounter is set to 5.
                    if (blinkCounter-- < 0) {
                        chanceCell.setDecorator(null);
                    }
                    handleAnswer: {
                        if (ticker < 0) {
                            if (gameMode != 3) {
                                timeBar.setSize(-ticker * ((gameWidth << 16) / 300) >> 16, 5);
                            }
                            // Keys 0 to 4, star and pound count as answer input (mask 0x3780), and
                            // the first press on a question counts in stats[0]. The locked key is
                            // removed from the press, and the whole mask is cleared so each press
                            // is handled once; a press of several keys matches no case and is
                            // ignored.
                            if ((keyState & 0x3780) != 0) {
                                if (lockedKeys == 0) {
                                    stats[0]++;
                                }
                                int pressed = keyState & 0x3780 & ~lockedKeys;
                                keyState &= ~0x3780;
                                boolean correct = false;
                                switch (pressed) {
                                    case 0x80:
                                        // Key 0 skips to another question while skips remain and
                                        // restarts the answer time; without skips it does nothing.
                                        if (skipsLeft > 0) {
                                            skipsLeft--;
                                            stats[2]++;
                                            pickQuestion(true);
                                            ticker = -1;
                                        }
                                        break handleAnswer;
                                    case 0x100:
                                        {
                                            // A wrong answer while a chance remains locks that key
                                            // and shows a different marker so another key can be
                                            // tried; without a chance the answer is final.
                                            if (correctAnswer == 1) {
                                                answerMarker1.setChar('d');
                                                correct = true;
                                                break;
                                            }
                                            if (chanceAvailable) {
                                                lockedKeys = 0x100;
                                                answerMarker1.setChar('f');
                                                break;
                                            }
                                            answerMarker1.setChar('e');
                                            break;
                                        }
                                    case 0x200:
                                        {
                                            if (correctAnswer == 2) {
                                                answerMarker2.setChar('d');
                                                correct = true;
                                                break;
                                            }
                                            if (chanceAvailable) {
                                                lockedKeys = 0x200;
                                                answerMarker2.setChar('f');
                                                break;
                                            }
                                            answerMarker2.setChar('e');
                                            break;
                                        }
                                    case 0x400:
                                        {
                                            if (correctAnswer == 3) {
                                                answerMarker3.setChar('d');
                                                correct = true;
                                                break;
                                            }
                                            if (chanceAvailable) {
                                                lockedKeys = 0x400;
                                                answerMarker3.setChar('f');
                                                break;
                                            }
                                            answerMarker3.setChar('e');
                                            break;
                                        }
                                    default:
                                        break handleAnswer;
                                }
                                // Sounds play only when the keys have been quiet recently
                                // (keyActivity below 4): track 0 for a right answer, 5 for a used
                                // chance and 1 for a wrong one.
                                if (sound != null && (prefs[1] == 2 || prefs[1] == 3) && keyActivity < 4) {
                                    if (correct) {
                                        sound.play(0, true, false);
                                    } else if (chanceAvailable) {
                                        sound.play(5, true, false);
                                    } else {
                                        sound.play(1, true, false);
                                    }
                                }
                                // Using a chance spends one, blocks a second chance on this
                                // question and blinks the counter; the question stays open.
                                if (!correct && chanceAvailable) {
                                    chanceAvailable = false;
                                    chancesLeft--;
                                    stats[3]++;
                                    blinkCounter = 5;
                                    chanceCell.setDecorator(answerBlinkAnimation);
                                    updateLifelines();
                                } else {
                                    // In mode 3 a final wrong answer also reveals the correct slot
                                    // by blinking its marker.
                                    if (!correct && gameMode == 3) {
                                        switch (correctAnswer) {
                                            case 1:
                                                {
                                                    answerMarker1.setChar('d').setDecorator(answerBlinkAnimation);
                                                    break;
                                                }
                                            case 2:
                                                {
                                                    answerMarker2.setChar('d').setDecorator(answerBlinkAnimation);
                                                    break;
                                                }
                                            case 3:
                                                {
                                                    answerMarker3.setChar('d').setDecorator(answerBlinkAnimation);
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                    }
                                    // ticker 20 starts the feedback pause; match modes move the
                                    // ball, and question-only modes add a point for a correct
                                    // answer.
                                    ticker = 20;
                                    switch (gameMode) {
                                        case 0:
                                        case 1:
                                            advancePlay(correct);
                                            break;
                                        case 2:
                                        case 3:
                                            if (correct) {
                                                homeScore++;
                                                updateScore(true);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    if (correct) {
                                        stats[1]++;
                                    }
                                }
                            }
                        }
                    }
                    // Timeout after 300 ticks, 150 frames outside mode 3: match modes treat it as
                    // a wrong answer, and ticker 0 starts the next step at the top of the next
                    // frame. stats[0] counts it here only when no key was tried on this question.
                    if (gameMode != 3) {
                        if (tickClock()) {
                            if (ticker < -300) {
                                if (gameMode == 0 || gameMode == 1) {
                                    advancePlay(false);
                                }
                                ticker = 0;
                                if (lockedKeys == 0) {
                                    stats[0]++;
                                }
                            }
                        } else {
                            setState(30);
                        }
                    }
                    if ((keyState & 0x8000) != 0) {
                        keyState = 0;
                        setState(18);
                    }
                    break;
                case 28:
                    {
                        // Away shot: when the cutscene ends a goal is scored; otherwise at
                        // difficulty 0 turnover gives the home side the ball on spot 4, and at
                        // other difficulties advancePlay(false) keeps the away side attacking.
                        if (cutscene.update(false)) {
                            if (shotScored) {
                                scoreGoal();
                            } else if (prefs[4] == 0) {
                                turnover();
                            } else {
                                advancePlay(false);
                            }
                            setState(26);
                        }
                        // Confirm is swallowed here, and the right soft key opens the pause
                        // dialog.
                        consumeKey(18);
                        break;
                    }
                case 29:
                    {
                        // Home shot in steps: 0 plays the cutscene until it reports completion, 1
                        // waits for key 1, 2 or 3 to pick a direction, 2 plays the chosen variant,
                        // 3 to 8 each take one idle frame, and 9 applies the result.
                        switch (cutsceneStep) {
                            case 0:
                                if (cutscene.update(false)) {
                                    cutsceneStep = 1;
                                }
                                break;
                            case 1:
                                if ((keyState & 0x700) != 0) {
                                    // The shot scores on a successful difficulty roll, or whenever
                                    // the random keeper side equals the chosen direction. Odd
                                    // variants 1, 3 and 5 are used when it scores and even ones
                                    // when it misses; key 2 with keeper side 1 always scores with
                                    // variant 3.
                                    shotScored = rollShot();
                                    int keeperSide = nextRandom(3);
                                    if ((keyState & 0x100) != 0) {
                                        if (keeperSide == 0) {
                                            shotScored = true;
                                        }
                                        cutsceneChoice = shotScored ? 1 : 2;
                                    } else if ((keyState & 0x200) != 0) {
                                        if (keeperSide == 1) {
                                            shotScored = true;
                                        }
                                        cutsceneChoice = shotScored ? 3 : 4;
                                    } else {
                                        if (keeperSide == 2) {
                                            shotScored = true;
                                        }
                                        cutsceneChoice = shotScored ? 5 : 6;
                                    }
                                    cutscene.setVariant(cutsceneChoice);
                                    cutsceneStep = 2;
                                }
                                break;
                            case 2:
                                if (cutscene.update(false)) {
                                    cutsceneStep = 3;
                                }
                                break;
                            // Either way a miss hands the ball to the away side: at difficulty 0
                            // advancePlay(false) puts it on the flipped spot, at other
                            // difficulties turnover puts it on spot 4.
                            case 9:
                                if (shotScored) {
                                    scoreGoal();
                                } else if (prefs[4] == 0) {
                                    advancePlay(false);
                                } else {
                                    turnover();
                                }
                                setState(26);
                                break;
                            default:
                                cutsceneStep++;
                                break;
                        }
                        consumeKey(18);
                        break;
                    }
                case 30:
                    // Stats screen; confirm ends the match. League mode then simulates the rest of
                    // the round, records the opponent and ranks the teams again: a team that moved
                    // down gets trend 64, one that moved up 32, and one that stayed put 0.
                    matchInProgress = false;
                    if (consumeKey(0)) {
                        switch (gameMode) {
                            case 0:
                                setState(8);
                                break;
                            case 1:
                                playRound(false);
                                opponents[round++] = awayTeam;
                                sortStandings();
                                for (int i = 0; i < teamCount; i++) {
                                    if (standings[i].rank < i) {
                                        standings[i].trend = 64;
                                    } else if (standings[i].rank > i) {
                                        standings[i].trend = 32;
                                    } else {
                                        standings[i].trend = 0;
                                    }
                                    standings[i].rank = i;
                                }
                                // After teamCount - 1 rounds every opponent has been met: if the
                                // home team tops the table cutscene state 33 follows, else the
                                // table (21), and round goes back to 0.
                                if (round == teamCount - 1) {
                                    if (standings[0].id == homeTeam) {
                                        setState(33);
                                    } else {
                                        setState(21);
                                    }
                                    round = 0;
                                    break;
                                }
                                setState(31);
                                break;
                            default:
                                setState(8);
                                break;
                        }
                        // Match and league state go into saveData after every finished match; the
                        // record store is written later by pause().
                        writeState(saveData, 1);
                    }
                    break;
                case 31:
                case 32:
                    if (consumeKey(0)) {
                        if (state == 31) {
                            setState(20);
                            break;
                        }
                        // From 32 the table is shown only when teams[homeTeam].hasResults() is
                        // true; otherwise the league menu follows.
                        if (teams[homeTeam].hasResults()) {
                            setState(22);
                            break;
                        }
                        setState(20);
                    }
                    break;
                case 33:
                    {
                        // The cutscene is updated with true on every frame until confirm is
                        // pressed.
                        cutscene.update(true);
                        if (consumeKey(0)) {
                            setState(21);
                        }
                        break;
                    }
                case 34:
                    {
                        updateInput(menu, true);
                        if (consumeKey(8)) {
                            if (menu.selectedValue() == 0) {
                                resumeGame(false);
                                applyKitColours();
                                break;
                            }
                            setState(9);
                        }
                        break;
                    }
                case 35:
                    {
                        updateInput(menu, false);
                        if (consumeKey(0)) {
                            if (menu.selectedValue() == 0) {
                                resumeGame(true);
                                break;
                            }
                            setState(8);
                        }
                        break;
                    }
                case 36:
                    // Sound prompt: the right soft key drops the player for the rest of the
                    // session, while confirm turns on sound mode 3 if no mode was chosen yet.
                    if ((keyState & 0xc010) != 0) {
                        if ((keyState & 0x8000) != 0) {
                            if (sound != null) {
                                sound.stop(true);
                                sound = null;
                            }
                        } else if (prefs[1] == 0) {
                            prefs[1] = 3;
                        }
                        keyState = 0;
                        if (languageCount > 1) {
                            setState(17);
                            break;
                        }
                        firstRun = false;
                        setState(8);
                    }
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
            error = t;
            if (state != 1) {
                setState(1);
            }
        }
        // skipRepaint suppresses exactly one repaint and is then cleared.
        if (!skipRepaint) {
            repaint();
            serviceRepaints();
        } else {
            skipRepaint = false;
        }
        if (sound != null) {
            sound.restartIfPlaying();
        }
    }

    /**
     * Rewinds states that cannot continue mid-step: a quiz in its feedback pause jumps to its end
     * (ticker 0) and skips one repaint, and a home shot restarts at step 0 before the direction is
     * picked or at step 2 after it, where state 29's rebuild applies the chosen variant again. It
     * then rebuilds savedState. With resumeSound, mode 1 always resumes and mode 3 resumes only
     * outside match states; without it, sound stops unless the mode is 1.
     */
    private void resumeGame(boolean resumeSound) {
        if (check0 != _B_B._BB[0]) {
            return;
        }
        switch (savedState) {
            case 27:
                if (ticker > 0) {
                    ticker = 0;
                    skipRepaint = true;
                }
                break;
            case 29:
                if (cutsceneStep < 2) {
                    cutsceneStep = 0;
                    break;
                }
                cutsceneStep = 2;
                break;
            default:
                break;
        }
        setState(savedState);
        if (sound != null) {
            if (resumeSound) {
                if (prefs[1] == 1) {
                    sound.resume();
                } else if (prefs[1] == 3) {
                    switch (state) {
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                            break;
                        default:
                            {
                                sound.resume();
                                break;
                            }
                    }
                }
            } else if (prefs[1] != 1) {
                sound.stop(true);
            }
        }
        keyState = 0;
    }

    /**
     * correct refers to the player's answer. Home attacking: right moves the ball to the pass
     * target, wrong hands it to the away side on the flipped spot. Away attacking: right wins it
     * back on the flipped spot, wrong lets the away side move on to the target. stats[4] counts
     * plays after which the home side has the ball.
     */
    private void advancePlay(boolean correct) {
        if (check7 != _B_B._BB[7]) {
            return;
        }
        if (awayAttacking) {
            if (correct) {
                awayAttacking = false;
                position = flippedPosition[position];
            } else {
                position = nextPosition;
            }
        } else if (correct) {
            position = nextPosition;
        } else {
            awayAttacking = true;
            position = flippedPosition[position];
        }
        if (!awayAttacking) {
            stats[4]++;
        }
    }

    /**
     * Restarts play on spot 4 with the other side attacking.
     */
    private void turnover() {
        if (check1 != _B_B._BB[1]) {
            return;
        }
        position = 4;
        awayAttacking = !awayAttacking;
    }

    /**
     * Credits the attacking side, then restarts from spot 4 with the other side attacking, as
     * turnover does.
     */
    private void scoreGoal() {
        if (check3 != _B_B._BB[3]) {
            return;
        }
        if (awayAttacking) {
            awayScore++;
        } else {
            homeScore++;
        }
        position = 4;
        awayAttacking = !awayAttacking;
        updateScore(false);
    }

    /**
     * Shows either the bare home score or both full-width team letters around home:away, and
     * places the cell again after the text changes.
     */
    private void updateScore(boolean scoreOnly) {
        if (check7 != _B_B._BB[7]) {
            return;
        }
        if (scoreOnly) {
            scoreCell.setInt(homeScore);
        } else {
            scoreCell.setText(new StringBuffer(String.valueOf(teamCode(homeTeam, false, true))).append(" ").append(homeScore).append(":")
                    .append(awayScore).append(" ").append(teamCode(awayTeam, awayAltKit, true)).toString());
        }
        scoreCell.place(layout[54], layout[55], 72);
    }

    /**
     * Full-width codes shift the letter by the distance from 'A' to U+FF21, the full-width 'A';
     * otherwise 65 is added and removed, so the code comes back unchanged.
     */
    private char teamCode(int team, boolean alt, boolean fullWidth) {
        if (check0 != _B_B._BB[0]) {
            return '\0';
        }
        if (fullWidth) {
            return (char) (65313 + (alt ? altTeamCodes : teamCodes)[team] - 65);
        }
        return (char) (65 + (alt ? altTeamCodes : teamCodes)[team] - 65);
    }

    // Chance of the shot succeeding depends on the difficulty setting.
    private boolean rollShot() {
        if (check2 != _B_B._BB[2]) {
            return false;
        }
        // Succeeds with probability 3/4 at difficulty 0, 1/2 at difficulty 1 and 1/4 at difficulty
        // 2; any other value never succeeds.
        switch (prefs[4]) {
            case 0:
                if (nextRandom(4) == 0) {
                    return false;
                }
                return true;
            case 1:
                if (nextRandom(2) != 0) {
                    return false;
                }
                return true;
            case 2:
                if (nextRandom(4) != 0) {
                    return false;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Writes minutes and seconds as digits counted from zero (48 is '0'), with 900 ticks per
     * minute and 15 per second: 1000 ticks gives 1:06 and 2699 gives 2:59. Only the last minute
     * digit is kept, and index offset+1 keeps its separator.
     */
    private static char[] formatClock(char[] chars, int offset, int ticks, int zero) {
        if (check4 != _B_B._BB[4]) {
            return null;
        }
        int minutes = ticks / 900;
        int seconds = ticks / 15;
        chars[offset + 3] = (char) (zero + seconds % 10);
        chars[offset + 2] = (char) (zero + seconds / 10 % 6);
        chars[offset] = (char) (zero + minutes % 10);
        return chars;
    }

    /**
     * Takes one frame off the clock and refreshes the display every 15 frames. It returns false
     * once the clock drops below 0, which is the 2701st call after a reset to 2700.
     */
    private boolean tickClock() {
        if (check4 != _B_B._BB[4]) {
            return false;
        }
        clock--;
        if (clock % 15 == 0) {
            clockCell.setText(formatClock(clockChars, 1, clock, 48));
        }
        if (clock < 0) {
            return false;
        }
        return true;
    }

    /**
     * Stores data as record 1, creating the store on first use; exceptions are caught and ignored,
     * so a failed write leaves play unaffected.
     */
    private static void writeRecord(String name, byte[] data) {
        if (check2 != _B_B._BB[2]) {
            return;
        }
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills data from record 1, allocating it when null; if the store does not exist or reading
     * fails, the array comes back unchanged.
     */
    private static byte[] readRecord(String name, byte[] data) {
        if (check5 != _B_B._BB[5]) {
            return null;
        }
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                if (data == null) {
                    data = new byte[store.getRecordSize(1)];
                }
                store.getRecord(1, data, 0);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {}
        return data;
    }

    /**
     * Writes only when byte 0 no longer matches the checksum, that is when the data changed since
     * the last load or save, to a record named state- plus the language index.
     */
    private void saveState(int language) {
        if (check7 != _B_B._BB[7]) {
            return;
        }
        if (saveData[0] != checksum(saveData)) {
            saveData[0] = checksum(saveData);
            writeRecord(new StringBuffer("state-").append(language).toString(), saveData);
        }
    }

    /**
     * Clears the match and league before reading, so a missing or unreadable record yields an
     * empty state. With a valid checksum the saved state is restored; otherwise byte 0 is set to
     * match, so the cleared data is written only after it changes.
     */
    private void loadState(int language) {
        if (check6 != _B_B._BB[6]) {
            return;
        }
        for (int i = 1; i < saveData.length; i++) {
            saveData[i] = 0;
        }
        matchInProgress = false;
        round = 0;
        for (int i = 0; i < 20; i++) {
            teams[i].reset();
        }
        readRecord(new StringBuffer("state-").append(language).toString(), saveData);
        if (saveData[0] == checksum(saveData)) {
            readState(saveData, 1);
            return;
        }
        saveData[0] = checksum(saveData);
    }

    /**
     * Packs, from offset: match flag, savedState, gameMode, currentQuestion, ticker and clock as
     * big-endian 16-bit values, scores, lifelines, six stats, team ids, kit flag, spots, attacking
     * flag, twenty team records, round, twenty opponents and the shot fields. readState must read
     * in exactly this order, and single-byte fields keep only the low 8 bits of each value.
     */
    private int writeState(byte[] data, int offset) {
        if (check5 != _B_B._BB[5]) {
            return 0;
        }
        data[offset++] = (byte) (matchInProgress ? 1 : 0);
        data[offset++] = (byte) savedState;
        data[offset++] = (byte) gameMode;
        data[offset++] = (byte) (currentQuestion >> 8);
        data[offset++] = (byte) currentQuestion;
        data[offset++] = (byte) (ticker >> 8);
        data[offset++] = (byte) ticker;
        data[offset++] = (byte) (clock >> 8);
        data[offset++] = (byte) clock;
        data[offset++] = (byte) homeScore;
        data[offset++] = (byte) awayScore;
        data[offset++] = (byte) skipsLeft;
        data[offset++] = (byte) chancesLeft;
        for (int i = 0; i < 6; i++) {
            data[offset++] = (byte) stats[i];
        }
        data[offset++] = (byte) homeTeam;
        data[offset++] = (byte) awayTeam;
        data[offset++] = (byte) leagueTeam;
        data[offset++] = (byte) (awayAltKit ? 1 : 0);
        data[offset++] = (byte) position;
        data[offset++] = (byte) nextPosition;
        data[offset++] = (byte) (awayAttacking ? 1 : 0);
        int choice = 0;
        while (offset < 3) {
            data[offset++] = (byte) (choiceQuestions[choice] >> 8);
            data[offset++] = (byte) choiceQuestions[choice];
            choice++;
        }
        for (int i = 0; i < 20; i++) {
            offset = teams[i].write(data, offset);
        }
        data[offset++] = (byte) round;
        for (int i = 0; i < 20; i++) {
            data[offset++] = (byte) opponents[i];
        }
        data[offset++] = (byte) (shotScored ? 1 : 0);
        data[offset++] = (byte) cutsceneIndex;
        data[offset++] = (byte) cutsceneStep;
        data[offset++] = (byte) cutsceneChoice;
        return offset;
    }

    /**
     * Mirrors writeState. Scores and stats are read unsigned, 0 to 255, while other bytes are
     * sign-extended, so a cutsceneChoice of -1 survives; ticker -1 is stored as 0xFF 0xFF and
     * comes back as -1 through the short cast.
     */
    private int readState(byte[] data, int offset) {
        if (check4 != _B_B._BB[4]) {
            return 0;
        }
        matchInProgress = data[offset++] != 0;
        savedState = data[offset++];
        gameMode = data[offset++];
        currentQuestion = (data[offset++] & 0xff) << 8 | data[offset++] & 0xff;
        ticker = (short) ((data[offset++] & 0xff) << 8 | data[offset++] & 0xff);
        clock = (short) ((data[offset++] & 0xff) << 8 | data[offset++] & 0xff);
        homeScore = data[offset++] & 0xff;
        awayScore = data[offset++] & 0xff;
        skipsLeft = data[offset++];
        chancesLeft = data[offset++];
        for (int i = 0; i < 6; i++) {
            stats[i] = data[offset++] & 0xff;
        }
        homeTeam = data[offset++];
        awayTeam = data[offset++];
        leagueTeam = data[offset++];
        awayAltKit = data[offset++] != 0;
        position = data[offset++];
        nextPosition = data[offset++];
        awayAttacking = data[offset++] != 0;
        int choice = 0;
        while (offset < 3) {
            choiceQuestions[choice] = (data[offset++] & 0xff) << 8 | data[offset++] & 0xff;
            choice++;
        }
        for (int i = 0; i < 20; i++) {
            offset = teams[i].read(data, offset);
        }
        round = data[offset++];
        for (int i = 0; i < 20; i++) {
            opponents[i] = data[offset++];
        }
        shotScored = data[offset++] != 0;
        cutsceneIndex = data[offset++];
        cutsceneStep = data[offset++];
        cutsceneChoice = data[offset++];
        return offset;
    }

    /**
     * When the canvas is hidden, sound stops and the game moves to a dialog: match states go to
     * pause dialog 18, other screens to resume dialog 35, and both remember the hidden state.
     * Splash, loading, error, the exit dialog and the two dialogs stay as they are, and the sound
     * and language menus are left only after first run.
     */
    protected final void hideNotify() {
        if (check7 != _B_B._BB[7]) {
            return;
        }
        if (sound != null) {
            sound.stop(true);
        }
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 13:
            case 18:
            case 19:
            case 35:
            case 36:
                break;
            case 15:
            case 17:
                if (!firstRun) {
                    setState(35);
                }
                break;
            case 26:
            case 27:
            case 28:
            case 29:
                setState(18);
                break;
            default:
                setState(35);
                break;
        }
        keyState = 0;
    }

    /**
     * Asks the MIDlet to resume when the canvas is shown again.
     */
    protected final void showNotify() {
        if (check5 != _B_B._BB[5]) {
            return;
        }
        midlet.resumeRequest();
    }

    public final void resume() {
        if (check1 != _B_B._BB[1]) {
            return;
        }
        active = true;
    }

    /**
     * Stops sound and writes the preferences only when they changed since their last checksum. A
     * running match or stats screen is stored into saveData, and then the current language's
     * progress is saved.
     */
    public final void pause() {
        if (check5 != _B_B._BB[5]) {
            return;
        }
        active = false;
        if (sound != null) {
            sound.stop(true);
        }
        if (prefs[0] != checksum(prefs)) {
            prefs[0] = checksum(prefs);
            writeRecord("prefs", prefs);
        }
        switch (state) {
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                {
                    savedState = state;
                    writeState(saveData, 1);
                    break;
                }
            default:
                break;
        }
        saveState(prefs[3]);
    }

    /**
     * Folds the bytes from last down to index 1 through checksumTable, starting from 255; byte 0
     * is skipped because it holds the checksum itself. Each step replaces the running value with
     * the byte XOR the table entry at the running value.
     */
    private static byte checksum(byte[] data) {
        if (check2 != _B_B._BB[2]) {
            return 0;
        }
        int sum = 255;
        for (int i = data.length - 1; i > 0; i--) {
            sum = data[i] & 0xff ^ checksumTable[sum] & 0xff;
        }
        return (byte) sum;
    }
}
