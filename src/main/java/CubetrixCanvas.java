/*
 * Runs every screen of a tile-pushing puzzle on one full-screen canvas: menus, a versus mode,
 * numbered stages and practice. A thread keeps repainting, and paint and keyPressed both branch on
 * GameState.currentScreen; a screen paints its fixed parts into backBuffer when
 * GameState.drawnScreen changes and copies them every frame. A board is a grid of colored cells
 * ringed by a border on which one held tile travels; pushing it slides a row or column, and
 * single-color lines are removed until a board is one cell. A step solver plays the side board,
 * and two settings persist in a record store.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Main canvas for every screen. A background thread repaints about every 50 ms.
 * GameState.currentScreen picks which screen paint draws and which handler keyPressed calls. Static
 * parts of a screen are drawn once into boardImage through backBuffer, and each frame blits that
 * image before drawing the highlights on top.
 */
public class CubetrixCanvas extends FullCanvas implements Runnable {

    /** Sound controller */
    SoundPlayer sound;
    /**
     * Owning MIDlet; only its exit() is called, from the EXIT entry of the main menu.
     */
    private Cubetrix midlet;

    /**
     * Drawing context of boardImage. Each screen paints its static layer here once, and
     * drawBoardBackdrop copies that layer to the screen every frame. It is assigned last in the
     * constructor's try block, after every image load.
     */
    private Graphics backBuffer;

    /**
     * Single random source for board shuffles, the opponent roulette stop frame, sprite jitter and
     * the scramble bonus.
     */
    private Random random;

    // Images
    private Image boardImage;
    /**
     * Full-screen background art that drawMainBackground puts under every menu and the game
     * screen.
     */
    private Image mainImage;
    /**
     * Blinking pointer icon for the selector lists. Handlers set it to null when a screen is left,
     * and the intro screens load it again from /icon.png when they find it null.
     */
    private Image selectorIcon;
    /**
     * Pointer drawn beside the STAGE or BACK row on the intermediate menu.
     */
    private Image iconImage;
    /**
     * Overlay that drawClearedMarks draws over the portrait of each beaten opponent.
     */
    private Image hashImage;
    /**
     * Glyph strips: the first three feed drawTextUpper with 7 px letters in white, blue and red,
     * and the small white strip feeds drawTextSmall. White is normal text, and blue and red mark a
     * highlight.
     */
    private Image alphaWhiteFont,  alphaBlueFont,  alphaRedFont,  smallAlphaWhiteFont;
    /**
     * Thread running the repaint loop; run never returns, so it lives as long as the canvas.
     */
    private Thread loopThread;
    private int boardTopY;
    /**
     * The three instruction pages, shared by the help screen and the instructions view of the
     * pause menu.
     */
    private Image helpImage1,  helpImage2,  helpImage3;
    /**
     * Set by showNotify so the next paint fills a black area before drawing.
     */
    private boolean needsClear = false;
    /**
     * Key layout used by mapKey. 0 means not chosen yet and becomes 2 on the first key, 1 and 2
     * are the two digit-key layouts, and any other value makes mapKey return 1000.
     */
    private int keyMode = 0;
    /**
     * While false, keyPressed drops every key. Starting a round or confirming a character clears
     * it, and drawGameFrame sets it again when play begins at subState 300.
     */
    boolean inputEnabled = true;
    private RecordStore recordStore;
    /**
     * helpPage is the open instruction page, 0 to 2, used by both the help screen and the pause
     * menu. practiceSelection is the entry of the practice list, 0 to 3, where 3 is the way back.
     */
    private int helpPage = 0,  practiceSelection = 0;
    /**
     * True when the intermediate menu pointer is on STAGE, false when it is on BACK.
     */
    boolean stageCursorUp = true;
    /**
     * battleFrame value at which the opponent roulette stops. drawAdvancedIntro sets it to a
     * random value from 213 to 219.
     */
    private short rouletteStopFrame = 0;
    /**
     * Pick-grid offsets for characters 0 to 5: two columns (x 8 or 32) by three rows (y 18, 42,
     * 66), filled row by row, so index + 2 is the cell below.
     */
    private short[][] cellOffsets = {{8, 18}, {32, 18}, {8, 42}, {32, 42}, {8, 66}, {32, 66}};
    /**
     * battleFrame drives drawAdvancedIntro: 0-99 size menu, 100-199 player pick, 200-299 opponent
     * roulette, 300-399 versus screen. modeMenuIndex is the entry of the size menu, 0 to 3.
     */
    private short battleFrame = 0,  modeMenuIndex = 0;
    /**
     * Strip of 19 px character portraits, used by the pick grid and the game screen badges.
     */
    private Image selectorCharImage;
    /**
     * Two strips of character pictures, 45 px wide each. bc1 is shown while picking and bc2 on the
     * versus screen.
     */
    private Image bc1,  bc2;
    /**
     * Screen positions of the player's and the opponent's youcpu markers, worked out by
     * updateCursorPositions from cellOffsets.
     */
    int pieceX1,  pieceX2,  pieceY1,  pieceY2;
    /**
     * Image of the size list drawn by drawSelectorIcons. It is loaded on demand and dropped when a
     * choice is made.
     */
    private Image selectorImage;
    /**
     * Set on every game frame and tested by handleGameKey before it reacts.
     */
    private boolean menuReady = true;

    /**
     * Whole seconds since the round started, as drawTimer computes and shows them.
     */
    private int elapsedSeconds = 0;

    /**
     * Minutes, tens of seconds and seconds of elapsedSeconds, each drawn as one digit frame.
     */
    private int[] timeDigits = new int[3];

    /**
     * One flag per character 0-5, set to 1 when that character is beaten or is the player's own
     * pick in the current campaign. It is reset when a new pick starts.
     */
    private byte[] clearedFlags = new byte[6];

    /**
     * True while the pause menu shows instruction pages instead of its entries.
     */
    boolean instructionsOpen = false;

    /** Item image array */
    Image[] itemImages;

    /**
     * Screen origin of cell (0,0) of the isometric main board. resetBoard sets boardX to 80, and
     * drawBoard recomputes boardY from the board size.
     */
    private short boardX = 53;
    private short boardY = 26;
    /**
     * Same origin for the small side board. resetBoard sets sideBoardX to 120, and drawSideBoard
     * recomputes sideBoardY.
     */
    private short sideBoardX = 87;
    private short sideBoardY = -3;

    /**
     * Phase of the game screen: 100-109 countdown, 300 play, 200-250 result, 400-499 pause. Within
     * the countdown and result ranges the value also counts frames.
     */
    private short subState = 0;
    /**
     * Timestamps in whole seconds from recordTime. The clock reads endSeconds - startSeconds, and
     * resumeTimer moves startSeconds forward by the paused time.
     */
    private long pauseStartSeconds = 0L;
    private long startSeconds = 0L;
    private long endSeconds = 0L;

    /**
     * One entry per side (0 player, 1 computer). bonusActive is 0 before the bonus, 1 while it
     * runs and 100 once it is spent. bonusFrame counts the frames of the running bonus.
     */
    private short[] bonusActive = new short[2];
    private short[] bonusFrame = new short[2];
    /**
     * At 1, handleGameKey lets the player move; some bonus attacks set it to 0 for their duration.
     */
    private short playerMovesAllowed = 1;
    private short spareFlag = 0;
    /**
     * Row and column of the held tile on the border ring: row 0 or rowCount, or column 0 or
     * colCount. Every reset puts it at (0,1).
     */
    private short cursorCol = 1;
    private short cursorRow = 0;
    /**
     * Index of the far border row and column. Inner cells run from 1 to count - 1, so 8 gives a
     * 7x7 inner grid. compactBoard lowers these as lines are removed, and a round ends when both
     * drop below 2.
     */
    private short colCount = 8;
    private short rowCount = 8;
    /**
     * Color the main solver is gathering into its line, chosen by findDominantColor.
     */
    private short targetValue = 1;
    private short markerA = 1;
    private short markerB = 1;
    /**
     * Cell of a targetValue tile outside the line being filled, found in phase 1 of runSolverStep.
     */
    private short targetCol = 0;
    private short targetRow = 0;
    /**
     * solverPhase is the step of runSolverStep (0 choose, 1 find target, 2 move). solverAxis 0
     * fills row 1 and 1 fills column 1.
     */
    private short solverPhase = 0;
    private short solverAxis = 0;
    private short initialCols = colCount;
    /**
     * Line that pushHeldTile moved and drawShiftedRow must redraw: 0 means none, 1-9 is a column
     * index and 10 + r is row r. Board indexes stay below 10, so the two ranges cannot collide.
     */
    private short pendingShiftIndex = 0;
    /**
     * At 1, drawBoard repaints the whole main board into backBuffer on the next frame; removeLine
     * sets it.
     */
    private short redrawBoardFlag = 0;
    /**
     * Player moves this round, one per shift or push. drawMoveCounter shows it, and stage mode
     * compares it with the move limit.
     */
    private short moveCount = 0;
    private short stepCounter = 0;
    /**
     * Scratch tallies of findDominantColor indexed by color 0-7: colorCounts covers the whole
     * inner board plus the held tile, and lineCounts covers the line being filled.
     */
    private short[] colorCounts = new short[8];
    private short[] lineCounts = new short[8];
    /**
     * bestColor is the running pick of findDominantColor. candidateA and candidateB hold the
     * column or row where findTargetCol or findTargetRow found the target two lines further on.
     */
    private short bestColor = 0;
    private short candidateA = 0;
    private short candidateB = 0;
    /**
     * Main board cells as [row][col], with colors 1-7 and 0 for empty. Row 0, row rowCount, column
     * 0 and column colCount form the border ring on which the held tile travels.
     */
    private byte[][] boardCells = new byte[9][9];
    /**
     * Side-board cursor, size, solver target and scratch fields. Each mirrors the main-board field
     * with the same role and is moved by the side solver and by the scramble bonus.
     */
    private short sideCursorCol = 1;
    private short sideCursorRow = 0;
    private short sideColCount = colCount;
    private short sideRowCount = rowCount;
    private short sideTargetValue = 1;
    private short solverTarget = 1;
    private short solverKind = 1;
    private short sideTargetCol = 0;
    private short sideTargetRow = 0;
    private short sideSolverPhase = 0;
    private short sideSolverAxis = 0;
    private short sideShiftPending = 0;
    private short redrawSideBoardFlag = 0;
    private short sideMoveCount = 0;
    private short solverSpare = 0;
    private short[] sideColorCounts = new short[8];
    private short[] sideLineCounts = new short[8];
    private short sideBestColor = 0;
    private short sideCandidateA = 0;
    private short sideCandidateB = 0;
    /**
     * Side board with the same layout as boardCells. The cursor is sideCursorRow/sideCursorCol,
     * and the side solver moves it.
     */
    private byte[][] sideBoardCells = new byte[9][9];
    /**
     * Read by the side solvers, with entry 0 for solveSideByMoves and entry 1 for
     * solveSideByMovesAlt. A 0 entry makes that solver walk directly instead of using its
     * look-ahead; both entries start at 1.
     */
    private short[] orientationPair = {1, 1};

    /**
     * Counts paints. Animations take it modulo small numbers, and a solver runs on frames it
     * divides by solverDivisor. The splash screen also jumps it to 100 and 200 to pace itself.
     */
    private int frameCounter = 0;
    /**
     * Highlighted pause menu entry: 0 resume, 1 instructions, 2 sound, 3 quit.
     */
    private short menuSelection = 0;
    /**
     * Tile strips for the big and small boards, six of each. loadTileImages loads them and
     * releaseImages drops them when a round is left.
     */
    private Image[] boardImages;
    private Image[] boardSmallImages;
    /**
     * Digit strip with 8 px per digit, drawn through an 8x11 clip; digit d shows when the image is
     * shifted d * 8 px left.
     */
    private Image numberImage;
    /**
     * Intermediate stages, one string per stage. GameState.stageIndex indexes this array, and a
     * stage counter that stops at 29 matches its 30 entries.
     */
    private final String[] levelDefinitions = {
        "0300 0260 0630 0150 0520 0000@2",
        "01000 03110 03320 03730 07270 00000@2",
        "04000 03120 04410 04120 00000@3",
        "04000 05210 02250 01550 00000@4",
        "03000 02530 05520 01320 05510 00000@4",
        "060000 052630 013320 015240 000000@4",
        "0300000 0312240 0312420 0322240 0111140 0000000@4",
        "03000 05220 04520 02210 00000@4",
        "04000 03240 03530 01330 00000@5",
        "050000 017440 057720 066640 000000@5",
        "010000 012410 024140 012240 011440 000000@4",
        "02000 02420 06240 01460 00000@5",
        "07000 01450 02250 07650 06640 00000@6",
        "010000 013550 133510 035110 011510 000000@5",
        "070000 076210 074420 011620 000000@5",
        "0300000 0333130 0333130 0222210 0261620 0000000@5",
        "0200000 0125770 0222240 0557250 0000000@6",
        "01000 07570 01270 05330 00000@6",
        "030000 012310 031230 023120 012310 000000@6",
        "050000 044110 046750 066250 000000@7",
        "0600000 0111220 0413520 0445550 0000000@7",
        "05000 01230 03410 04320 00000@8",
        "040000 025120 041350 031130 000000@8",
        "01000 02570 02770 06410 06470 00000@9",
        "01000 05430 04130 02510 01210 00000@:",
        "06000 06170 05530 06240 05770 00000@:",
        "05000 04510 07720 04560 02660 00000@;",
        "050000 024670 072520 024210 072210 000000@?",
        "010000 045720 063360 036650 066460 000000@C",
        "0700000 0417520 0775420 0222620 0757260 0555750 0000000@D"
    };

    /**
     * Seeds both boards with the held tile (color 1 at border cell 0,1), fixes the screen at
     * 176x208, loads the shared images and starts the repaint thread last. From then on paint can
     * run at any moment.
     */
    public CubetrixCanvas(Cubetrix parent, SoundPlayer s) {
        this.boardCells[0][1] = 1;
        this.sideBoardCells[0][1] = 1;
        GameState.screenWidth = 176;
        GameState.screenHeight = 208;
        try {
            // Offscreen layer the size of the screen; every static screen layer is painted into it
            // through backBuffer.
            boardImage = Image.createImage(GameState.screenWidth, GameState.screenHeight);
            helpImage1 = Image.createImage("/img_help1.png");
            helpImage2 = Image.createImage("/img_help2.png");
            helpImage3 = Image.createImage("/img_help3.png");
            mainImage = Image.createImage("/img_main1.png");
            iconImage = Image.createImage("/icon.png");
            hashImage = Image.createImage("/img_hash.png");
            // loadImage returns null instead of throwing, so a missing font strip leaves that font
            // null without leaving the try block.
            this.alphaWhiteFont = loadImage("alphawhite");
            this.alphaBlueFont = loadImage("alphablue");
            this.alphaRedFont = loadImage("alphared");
            this.smallAlphaWhiteFont = loadImage("salphawhite");
            this.backBuffer = boardImage.getGraphics();
        } catch (Exception e) {
        }
        this.sound = s;
        this.midlet = parent;

        // Switches the display light on at level 100 through the device control API.
        DeviceControl.setLights(0, 100);

        this.boardTopY = (GameState.screenHeight - 106) / 2;
        this.random = new Random();

        // Start the repaint loop
        loopThread = new Thread(this);
        // The thread's loop repaints forever, and every animation and state step done inside paint
        // depends on it.
        loopThread.start();

    }

    /**
     * Resets the clip to the whole screen after a clipped draw; restoreClip below does the same.
     */
    private void resetClip(Graphics g) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    private void restoreClip(Graphics g) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    /**
     * Called when the canvas becomes visible; it only asks the next paint for a black fill.
     */
    protected void showNotify
            () {
        this.needsClear = true;
    }

    /**
     * Copies the static layer to the screen. Because boardImage is screen-sized, centering it
     * places it at 0,0.
     */
    private void drawBoardBackdrop(Graphics g) {
        g.drawImage(this.boardImage, GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * Runs once per repaint from the loop thread. Besides drawing, the per-screen draw methods
     * advance counters such as battleFrame and subState, so game progress is tied to paint calls.
     */
    public void paint(Graphics g) {
        frameCounter++;
        // Clears once after the canvas is shown again. The fill covers only the 128x160 rectangle
        // starting at (-4,-30).
        if (needsClear) {
            this.needsClear = false;
            g.setColor(0);
            g.fillRect(-4, -30, 128, 160);
        }
        if (GameState.currentScreen == 0) {
            // Splash Screen
            drawSplash(g);
        } else if (GameState.currentScreen == 1) {
            // Main Menu
            drawTitleMenu(g);
        } else if (GameState.currentScreen == 100) {
            // Game Screen
            drawGameFrame(g);
        } else if (GameState.currentScreen == 11) {
            // Advanced Mode Menu
            drawAdvancedIntro(g);
        } else if (GameState.currentScreen == 12) {
            // Intermediate Mode Menu
            drawIntermediateIntro(g);
        } else if (GameState.currentScreen == 13) {
            // Practice Mode Menu
            drawPracticeIntro(g);
        } else if (GameState.currentScreen == 15) {
            // Option Screen
            drawSoundOptions(g);
        } else if (GameState.currentScreen == 16) {
            // Help Screen
            drawHelpScreen(g);
        } else if (GameState.currentScreen == 17) {
            // About Screen
            drawAboutScreen(g);
        } else if (GameState.currentScreen == 30) {
            // Play Mode Menu
            drawDifficultyMenu(g);
        }
        // Asks for a collection when free memory falls below 40000 bytes, and also once every 100
        // frames (frameCounter 1, 101, 201 and so on).
        if (Runtime.getRuntime().freeMemory() < 40000L) {
            System.gc();
        }
        if (frameCounter % 100 == 1) {
            System.gc();
        }
    }

    // Maps keypad digits to navigation codes
    private int mapKey(int keyCode) {
        // The first call sets the layout to 2, so from then on keypad 2, 4, 6 and 8 act as
        // directions.
        if (keyMode == 0) {
            keyMode = 2;
        }

        // Layout 1: '#' and code -10 select, '*' gives -4, and keys 1, 2 and 3 give -1, -3 and -2.
        // Codes not listed pass through unchanged.
        if (keyMode == 1) {
            switch (keyCode) {
                case -10:
                    keyCode = -5;
                    break;
                case Canvas.KEY_POUND:
                    keyCode = -5;
                    break;
                case Canvas.KEY_STAR:
                    keyCode = -4;
                    break;
                case Canvas.KEY_NUM1:
                    keyCode = -1;
                    break;
                case Canvas.KEY_NUM2:
                    keyCode = -3;
                    break;
                case Canvas.KEY_NUM3:
                    keyCode = -2;
                    break;
            }
        } else if (keyMode == 2) {
            // Layout 2 maps keys 2, 8, 4 and 6 to -1, -2, -3 and -4 (up, down, left and right as
            // the handlers read them), and 5 or -10 to -5 (select). Other codes pass through, so
            // direction keys that already report -1 to -5 still work.
            switch (keyCode) {
                case -10:
                    keyCode = -5;
                    break;
                case Canvas.KEY_NUM2:
                    keyCode = -1;
                    break;
                case Canvas.KEY_NUM4:
                    keyCode = -3;
                    break;
                case Canvas.KEY_NUM5:
                    keyCode = -5;
                    break;
                case Canvas.KEY_NUM6:
                    keyCode = -4;
                    break;
                case Canvas.KEY_NUM8:
                    keyCode = -2;
                    break;
            }
        } else {
            // Any other layout value turns every key into 1000, which no handler tests, so keys
            // are ignored.
            return 1000;
        }
        return keyCode;
    }

    /**
     * Drops keys while input is locked. Otherwise it maps the key once with mapKey and hands the
     * result to the handler of the current screen; all handlers test the same -1 to -5 navigation
     * codes.
     */
    public void keyPressed(int keyCode) {
        if (inputEnabled == false) {
            return;
        }
        int kCode = mapKey(keyCode);
        mapKey(kCode);
        if (GameState.currentScreen == 0) {
            // Splash Screen
            handleSplashKey(kCode);
        } else if (GameState.currentScreen == 1) {
            // Main Menu
            handleTitleKey(kCode);
        } else if (GameState.currentScreen == 12) {
            // Intermediate Menu
            handleIntermediateKey(kCode);
        } else if (GameState.currentScreen == 100) {
            // Game Screen
            handleGameKey(kCode);
        } else if (GameState.currentScreen == 16) {
            //Help Screen
            handleHelpKey(kCode);
        } else if (GameState.currentScreen == 15) {
            //Sound Screen
            handleSoundKey(kCode);
        } else if (GameState.currentScreen == 17) {
            //About Screen
            handleAboutKey(kCode);
        } else if (GameState.currentScreen == 13) {
            // Practice Menu
            handlePracticeKey(kCode);
        } else if (GameState.currentScreen == 11) {
            // Advanced battle Menu
            handleAdvancedKey(kCode);
        } else if (GameState.currentScreen == 30) {
            // Play Mode Menu
            handleDifficultyKey(kCode);
        }
    }

    /**
     * serviceRepaints blocks until paint has run, so requests never pile up. Each frame therefore
     * takes the paint time plus the 50 ms sleep.
     */
    public void run() {
        while (true) {
            repaint();
            serviceRepaints();

            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fills the whole screen with one color; fillBackgroundColor below does the same.
     */
    private void fillBackground(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    private void fillBackgroundColor(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    /**
     * Decodes /img_<name>.png on every call with no cache and returns null if the resource is
     * missing. Screens that call it on every frame decode the image on every frame.
     */
    private Image loadSpriteImage(String name) {
        try {
            return Image.createImage("/img_" + name + ".png");
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Drops the board tile strips and the digit strip so they can be collected. loadTileImages and
     * loadNumberImage load them again when the next round starts.
     */
    private void releaseImages() {
        boardImages = null;
        boardSmallImages = null;
        numberImage = null;
    }

    private void drawMainBackground(Graphics graphics) {
        graphics.drawImage(this.mainImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * The store "NemoDB" keeps two records, 1 and 2, holding savedRecords[0] and savedRecords[1] as
     * decimal strings.
     */
    private void loadRecords() {
        // Reads both records as decimal text into GameState.savedRecords. Any failure, including a
        // missing store or a record that does not parse, goes to the catch, which creates the
        // store and writes the current savedRecords values as defaults.
        try {
            // With false the store is only opened if it exists; a missing store throws and sends
            // control to the catch.
            recordStore = RecordStore.openRecordStore("NemoDB", false);
            for (int rx = 0; rx < 2; rx++) {
                GameState.savedRecords[rx] = Integer.parseInt(new String(recordStore.getRecord(rx + 1)));
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            try {
                // In a new store these two adds get record IDs 1 and 2, the IDs read above.
                recordStore = RecordStore.openRecordStore("NemoDB", true);
                for (int rx = 0; rx < 2; rx++) {
                    byte[] bytes = (GameState.savedRecords[rx] + "").getBytes();
                    recordStore.addRecord(bytes, 0, bytes.length);
                }
                recordStore.closeRecordStore();
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Rewrites both settings by deleting the whole store and adding the two records again, so the
     * record IDs restart at 1 and 2 as loadRecords expects. Errors are ignored, and the store
     * stays as far as the rewrite got.
     */
    private void saveRecords() {
        try {
            RecordStore.deleteRecordStore("NemoDB");
            recordStore = RecordStore.openRecordStore("NemoDB", true);
            for (int rx = 0; rx < 2; rx++) {
                byte[] bytes = (GameState.savedRecords[rx] + "").getBytes();
                recordStore.addRecord(bytes, 0, bytes.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    private void drawMenuStrip(Graphics graphics, int value, int scroll, int speed) {
        graphics.setClip(0, 30, 128, 13);
        graphics.drawImage(this.loadSpriteImage("menu" + value), GameState.screenWidth / 2, -scroll * 13 + 30, Graphics.TOP | Graphics.HCENTER);
        this.resetClip(graphics);
    }

    /**
     * Draws a rounded panel centered horizontally with its top at y 50. It is a green outer shape
     * with a dark blue inner one inset by 2 px, leaving a 2 px green rim.
     */
    private void drawPanel(Graphics graphics, int panelWidth, int panelHeight) {
        graphics.setColor(0x74FF00);
        graphics.fillRoundRect(GameState.screenWidth / 2 - panelWidth / 2, 50, panelWidth, panelHeight, 20, 20);
        graphics.setColor(0x000055);
        graphics.fillRoundRect(GameState.screenWidth / 2 - panelWidth / 2 + 2, 52, panelWidth - 4, panelHeight - 4, 15, 15);
    }

    /**
     * Same loader as loadSpriteImage, used for the font strips.
     */
    private Image loadImage(String name) {
        Image img = null;
        try {
            img = Image.createImage("/img_" + name + ".png");
        } catch (Exception e) {
        }
        return img;
    }

    // Draws letters A-Z from a 7x7 glyph strip
    private void drawTextUpper(Image font, Graphics g, String s, int x, int y, boolean center) {
        // Each letter gets a 7x7 clip, 8 px from the previous one, and the strip is shifted left
        // by (letter - 'A') * 7 so only that glyph lands in the clip. Characters outside A-Z, such
        // as spaces, draw nothing but still take their 8 px.
        try {
            // With center set, x moves left by 3 plus 4 per extra character, half of the 8 px
            // step. Example: "PLAY" at x 88 starts at 88 - 3 - 12 = 73, giving cells at 73, 81, 89
            // and 97, which span 73 to 103.
            x -= 3;
            if (center) {
                x -= (s.length() - 1) * (4);
            }
            // Bytes are compared with the ASCII codes 65 to 90, 'A' to 'Z'.
            byte[] c = s.getBytes();
            for (int i = 0; i < s.length(); i++) {
                if (c[i] >= 65 && c[i] <= 90) {
                    g.setClip(x + (8 * i), y, 7, 7);
                    g.drawImage(font, (x) - ((c[i] - 65) * 7) + (8 * i), y, Graphics.TOP | Graphics.LEFT);
                }
            }
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        } catch (Exception e) {
        }
    }

    // Draws characters '<' to 'Z' from a 5x8 glyph strip
    private void drawTextSmall(Image font, Graphics g, String s, int x, int y, boolean center) {
        // Same scheme with 5x8 cells 6 px apart, taking codes 60 to 90 ('<' through 'Z') from the
        // small strip, so the character code minus 60 picks the glyph. Centering uses the same
        // step as drawTextUpper.
        try {
            x -= 3;
            if (center) {
                x -= (s.length() - 1) * (4);
            }
            byte[] c = s.getBytes();
            for (int i = 0; i < s.length(); i++) {
                if (c[i] >= 60 && c[i] <= 90) {
                    g.setClip(x + (6 * i), y, 5, 8);
                    g.drawImage(font, (x) - ((c[i] - 60) * 5) + (6 * i), y, Graphics.TOP | Graphics.LEFT);
                }
            }
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        } catch (Exception e) {
        }
    }

    /**
     * Main menu with five entries 18 px apart around the screen center. The white list lives in
     * backBuffer, and each frame copies it and redraws only the entry at GameState.menuIndex in
     * blue over its white copy.
     */
    private void drawTitleMenu(Graphics graphics) {
        // GameState.drawnScreen records which screen is already drawn into backBuffer. The static layer
        // is rebuilt only when it differs.
        if (GameState.drawnScreen != 1) {
            if (GameState.drawnScreen == 30) {
                // Coming back from the play-mode menu puts the highlight on PLAY. Coming back from
                // other screens keeps the stored GameState.menuIndex.
                GameState.menuIndex = 0;
            }
            GameState.drawnScreen = 1;
            // Drawing order matters: background, bottom logo, panel, top logo and then labels, so
            // each item covers the ones before it.
            this.drawMainBackground(this.backBuffer);
            backBuffer.drawImage(loadSpriteImage("logom"), GameState.screenWidth / 2, GameState.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
            this.drawPanel(this.backBuffer, 144, 110);
            backBuffer.drawImage(loadSpriteImage("logo"), GameState.screenWidth / 2, GameState.screenHeight / 2 - 70, Graphics.VCENTER | Graphics.HCENTER);
            this.drawTextUpper(this.alphaWhiteFont, this.backBuffer, "PLAY", GameState.screenWidth / 2, GameState.screenHeight / 2 - 36, true);
            this.drawTextUpper(this.alphaWhiteFont, this.backBuffer, "INSTRUCTIONS", GameState.screenWidth / 2, GameState.screenHeight / 2 - 18, true);
            this.drawTextUpper(this.alphaWhiteFont, this.backBuffer, "OPTION", GameState.screenWidth / 2, GameState.screenHeight / 2, true);
            this.drawTextUpper(this.alphaWhiteFont, this.backBuffer, "ABOUT", GameState.screenWidth / 2, GameState.screenHeight / 2 + 18, true);
            this.drawTextUpper(this.alphaWhiteFont, this.backBuffer, "EXIT", GameState.screenWidth / 2, GameState.screenHeight / 2 + 36, true);
        }
        drawBoardBackdrop(graphics);
        switch (GameState.menuIndex) {
            case 0:
                drawTextUpper(this.alphaBlueFont, graphics, "PLAY", GameState.screenWidth / 2, GameState.screenHeight / 2 - 36, true);
                break;
            case 1:
                drawTextUpper(this.alphaBlueFont, graphics, "INSTRUCTIONS", GameState.screenWidth / 2, GameState.screenHeight / 2 - 18, true);
                break;
            case 2:
                drawTextUpper(this.alphaBlueFont, graphics, "OPTION", GameState.screenWidth / 2, GameState.screenHeight / 2, true);
                break;
            case 3:
                drawTextUpper(this.alphaBlueFont, graphics, "ABOUT", GameState.screenWidth / 2, GameState.screenHeight / 2 + 18, true);
                break;
            case 4:
                drawTextUpper(this.alphaBlueFont, graphics, "EXIT", GameState.screenWidth / 2, GameState.screenHeight / 2 + 36, true);
                break;
        }
    }

    /**
     * Acts only once the main menu layer is drawn, so a key arriving before that frame is ignored.
     * Up and down wrap through entries 0-4. Select opens the play menu (30), help (16), options
     * (15) or about (17), or exits the MIDlet. Every key, even one with no effect, plays sound 2.
     */
    private void handleTitleKey(int keyCode) {
        if (GameState.drawnScreen == 1) {
            sound.playSound(2);
            if (keyCode == -2) {
                if (GameState.menuIndex == 4) {
                    GameState.menuIndex = 0;
                } else {
                    GameState.menuIndex++;
                }
            } else if (keyCode == -1) {
                if (GameState.menuIndex == 0) {
                    GameState.menuIndex = 4;
                } else {
                    GameState.menuIndex--;
                }
            } else if (keyCode == -5 && GameState.menuIndex == 0) {
                GameState.currentScreen = 30;
            } else if (keyCode == -5 && GameState.menuIndex == 1) {
                GameState.currentScreen = 16;
            } else if (keyCode == -5 && GameState.menuIndex == 2) {
                GameState.currentScreen = 15;
            } else if (keyCode == -5 && GameState.menuIndex == 3) {
                GameState.currentScreen = 17;
            } else if (keyCode == -5 && GameState.menuIndex == 4) {
                midlet.exit();
            }
            // Dropping selectorIcon on select makes the next list screen load it again.
            if (keyCode == -5) {
                this.selectorIcon = null;
            }

        }
    }

    /**
     * Play mode menu: ADVANCED, INTERMEDIATE, PRACTICE and MAIN MENU, 15 px apart under the blue
     * PLAY title. menuIndex is reused, and it is reset to 0 when arriving from the main menu so
     * the highlight starts on ADVANCED.
     */
    private void drawDifficultyMenu(Graphics graphics) {
        if (GameState.drawnScreen != 30) {
            if (GameState.drawnScreen == 1) {
                GameState.menuIndex = 0;
            }
            GameState.drawnScreen = 30;

            this.drawMainBackground(this.backBuffer);
            this.backBuffer.drawImage(loadSpriteImage("logo"), GameState.screenWidth / 2, GameState.screenHeight / 2 - 70, Graphics.VCENTER | Graphics.HCENTER);
            this.drawPanel(this.backBuffer, 144, 110);
            drawTextUpper(this.alphaBlueFont, this.backBuffer, "PLAY", GameState.screenWidth / 2, GameState.screenHeight / 2 - 36, true);
            this.drawTextUpper(this.alphaWhiteFont, this.backBuffer, "ADVANCED", GameState.screenWidth / 2, GameState.screenHeight / 2 - 15, true);
            this.drawTextUpper(this.alphaWhiteFont, this.backBuffer, "INTERMEDIATE", GameState.screenWidth / 2, GameState.screenHeight / 2, true);
            this.drawTextUpper(this.alphaWhiteFont, this.backBuffer, "PRACTICE", GameState.screenWidth / 2, GameState.screenHeight / 2 + 15, true);
            this.drawTextUpper(this.alphaWhiteFont, this.backBuffer, "MAIN MENU", GameState.screenWidth / 2, GameState.screenHeight / 2 + 30, true);
        }
        this.drawBoardBackdrop(graphics);
        switch (GameState.menuIndex) {
            case 0:
                this.drawTextUpper(this.alphaRedFont, graphics, "ADVANCED", GameState.screenWidth / 2, GameState.screenHeight / 2 - 15, true);
                break;
            case 1:
                this.drawTextUpper(this.alphaRedFont, graphics, "INTERMEDIATE", GameState.screenWidth / 2, GameState.screenHeight / 2, true);
                break;
            case 2:
                this.drawTextUpper(this.alphaRedFont, graphics, "PRACTICE", GameState.screenWidth / 2, GameState.screenHeight / 2 + 15, true);
                break;
            case 3:
                this.drawTextUpper(this.alphaRedFont, graphics, "MAIN MENU", GameState.screenWidth / 2, GameState.screenHeight / 2 + 30, true);
                break;

        }
    }

    /**
     * Up and down wrap through 0-3. Select opens the advanced (11), intermediate (12) or practice
     * (13) screen, or goes back to the main menu.
     */
    private void handleDifficultyKey(int keyCode) {
        if (GameState.drawnScreen == 30) {
            sound.playSound(2);
            if (keyCode == -2) {
                if (GameState.menuIndex == 3) {
                    GameState.menuIndex = 0;
                } else {
                    GameState.menuIndex++;
                }
            } else if (keyCode == -1) {
                if (GameState.menuIndex == 0) {
                    GameState.menuIndex = 3;
                } else {
                    GameState.menuIndex--;
                }
            } else if (keyCode == -5 && GameState.menuIndex == 0) {
                GameState.currentScreen = 11;
            } else if (keyCode == -5 && GameState.menuIndex == 1) {
                GameState.currentScreen = 12;
            } else if (keyCode == -5 && GameState.menuIndex == 2) {
                GameState.currentScreen = 13;
            } else if (keyCode == -5 && GameState.menuIndex == 3) {
                GameState.currentScreen = 1;
            }
            if (keyCode == -5) {
                selectorIcon = null;
            }

        }
    }

    /**
     * Text-only screen: the layer is built once per visit and then copied each frame.
     */
    private void drawAboutScreen(Graphics graphics) {
        if (GameState.drawnScreen != 17) {
            GameState.drawnScreen = 17;
            drawMainBackground(this.backBuffer);
            this.drawPanel(this.backBuffer, 170, 110);
            this.drawTextUpper(this.alphaWhiteFont, this.backBuffer, "ABOUT", GameState.screenWidth / 2, GameState.screenHeight / 2 - 35, true);
            this.drawTextUpper(this.alphaWhiteFont, this.backBuffer, "URL", 25, GameState.screenHeight / 2 - 15, false);
            this.drawTextSmall(this.smallAlphaWhiteFont, this.backBuffer, "HTTP?>>GAMES=EXAMPLE", 30, GameState.screenHeight / 2 - 5, false);
            this.drawTextSmall(this.smallAlphaWhiteFont, this.backBuffer, ">CUBETRIX", 30, GameState.screenHeight / 2 + 5, false);
            this.drawTextUpper(this.alphaWhiteFont, this.backBuffer, "EMAIL", 25, GameState.screenHeight / 2 + 20, false);
            this.drawTextSmall(this.smallAlphaWhiteFont, this.backBuffer, "INFO<GAMES=EXAMPLE", 30, GameState.screenHeight / 2 + 30, false);
        }
        drawBoardBackdrop(graphics);
    }

    /**
     * Select returns to the main menu once the about layer has been drawn; other keys do nothing.
     */
    private void handleAboutKey(int keyCode) {
        if (keyCode == -5) {
            if (GameState.drawnScreen == 17) {
                GameState.currentScreen = 1;
            }
        }
    }

    /**
     * Paced by frameCounter, which paint has already incremented. The first frame (below 10) draws
     * the first logo on white and jumps the counter to 100. The next frame (101) sleeps 2 s on the
     * paint thread and jumps to 200. The frame after that (201) draws the title, loads the saved
     * settings and starts sound 0. Later frames draw nothing, so the title stays up.
     */
    private void drawSplash(Graphics g) {
        if (frameCounter < 10) {
            fillBackground(g, 0xffffff);
            g.drawImage(loadSpriteImage("jamba"), GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            frameCounter = 100;
        } else if (frameCounter == 101) {
            try {
                Thread.sleep(2000L);
                frameCounter = 200;
            } catch (Exception e) {
            }
        } else if (frameCounter == 201) {
            this.drawMainBackground(g);
            g.drawImage(loadSpriteImage("title"), GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(loadSpriteImage("stdlogo"), 0, GameState.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            loadRecords();
            System.gc();
            sound.playSound(0);
        }
    }

    /**
     * Keys count only after the title frame (frameCounter above 201). The title sound is stopped
     * before the main menu opens.
     */
    private void handleSplashKey(int keyCode) {
        if (frameCounter > 201) {
            sound.stop();
            GameState.currentScreen = 1;
        }
    }

    /**
     * Sound option screen with entry 0 SOUND and entry 1 BACK. The ON or OFF text follows
     * savedRecords[1], the stored sound flag, and is drawn each frame so a toggle shows at once.
     */
    private void drawSoundOptions(Graphics graphics) {
        if (GameState.drawnScreen != 15) {
            GameState.drawnScreen = 15;
            GameState.menuIndex = 0;
            this.drawMainBackground(this.backBuffer);
            this.backBuffer.drawImage(loadSpriteImage("logo"), GameState.screenWidth / 2, GameState.screenHeight / 2 - 70, Graphics.VCENTER | Graphics.HCENTER);
            this.drawPanel(this.backBuffer, 144, 90);
            this.drawTextUpper(this.alphaBlueFont, this.backBuffer, "OPTION", GameState.screenWidth / 2, GameState.screenHeight / 2 - 35, true);
            this.drawTextUpper(this.alphaWhiteFont, this.backBuffer, "SOUND", GameState.screenWidth / 2 - 40, GameState.screenHeight / 2 - 5, false);
            this.drawTextUpper(this.alphaWhiteFont, this.backBuffer, "BACK", GameState.screenWidth / 2 - 40, GameState.screenHeight / 2 + 13, false);
            GameState.drawnScreen = 15;
        }
        drawBoardBackdrop(graphics);

        if (GameState.menuIndex == 0) {
            this.drawTextUpper(this.alphaRedFont, graphics, "SOUND", GameState.screenWidth / 2 - 40, GameState.screenHeight / 2 - 5, false);
        } else {
            this.drawTextUpper(this.alphaRedFont, graphics, "BACK", GameState.screenWidth / 2 - 40, GameState.screenHeight / 2 + 13, false);
        }

        if (GameState.savedRecords[1] == 1) {
            this.drawTextUpper(this.alphaRedFont, graphics, "ON", GameState.screenWidth / 2 + 10, GameState.screenHeight / 2 - 5, false);
        } else {
            this.drawTextUpper(this.alphaRedFont, graphics, "OFF", GameState.screenWidth / 2 + 10, GameState.screenHeight / 2 - 5, false);
        }
    }

    /**
     * Up and down pick an entry directly, with no wrap. Select on SOUND flips savedRecords[1]
     * between 1 and 0 and saves it at once.
     */
    private void handleSoundKey(int keyCode) {
        if (GameState.drawnScreen == 15) {
            if (keyCode == -1) {
                GameState.menuIndex = 0;
                sound.playSound(2);
            } else if (keyCode == -2) {
                GameState.menuIndex = 1;
                sound.playSound(2);
            } else if (keyCode == -5) {
                if (GameState.menuIndex == 0) {
                    if (GameState.savedRecords[1] == 0) {
                        GameState.savedRecords[1] = 1;
                    } else {
                        GameState.savedRecords[1] = 0;
                    }
                    saveRecords();
                } else {
                    // menuIndex 2 is OPTION's slot on the main menu, so the return lands on
                    // OPTION.
                    GameState.menuIndex = 2;
                    GameState.currentScreen = 1;
                    selectorIcon = null;
                }
            }
        }
    }

    /**
     * Shows page helpPage of the three instruction images. Arriving from another screen resets the
     * page to 0.
     */
    private void drawHelpScreen(Graphics graphics) {
        if (GameState.drawnScreen != 16) {
            GameState.drawnScreen = 16;
            this.helpPage = 0;
            System.gc();
        }
        if (this.helpPage == 0) {
            graphics.drawImage(this.helpImage1, GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        } else if (this.helpPage == 1) {
            graphics.drawImage(this.helpImage2, GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        } else if (this.helpPage == 2) {
            graphics.drawImage(this.helpImage3, GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
        System.gc();
    }

    /**
     * Down or select moves forward, and moving past the last page returns to the main menu with
     * the page reset to 0. Up moves back and stops at page 0.
     */
    private void handleHelpKey(int keyCode) {
        if ((keyCode == -2) || (keyCode == -5)) {
            if (GameState.drawnScreen == 16) {
                if (this.helpPage < 2) {
                    this.helpPage++;
                } else {
                    this.helpPage = 0;
                    GameState.currentScreen = 1;
                }
            }
        } else if (keyCode == -1) {
            if (this.helpPage > 0) {
                this.helpPage--;
            } else {
                this.helpPage = 0;
            }
        }
    }

    /**
     * Practice menu. The mode setup below is written once per visit; after that each frame copies
     * the static layer and draws the pointers at practiceSelection.
     */
    private void drawPracticeIntro(Graphics graphics) {
        if (GameState.drawnScreen != 13) {
            GameState.drawnScreen = 13;
            // Mode setup read by the game screen. solverOn turns the solvers on, boardShown chooses
            // which boards are drawn, and solverDivisor gives the frame divisor between solver steps.
            // Practice shows only the main board, with no solver.
            GameState.solverOn[0] = 0;
            GameState.solverOn[1] = 0;
            GameState.boardShown[0] = 1;
            GameState.boardShown[1] = 0;
            GameState.solverDivisor[0] = 1;
            GameState.solverDivisor[1] = 1;
            GameState.stageMode = 0;
            GameState.characterIds[0] = 0;
            this.drawMainBackground(this.backBuffer);

            backBuffer.drawImage(loadSpriteImage("logo"), GameState.screenWidth / 2, GameState.screenHeight / 2 - 70, Graphics.VCENTER | Graphics.HCENTER);
            this.drawPanel(this.backBuffer, 120, 100);
            this.drawTextUpper(this.alphaRedFont, this.backBuffer, "PRACTICE", GameState.screenWidth / 2, GameState.screenHeight / 2 - 45, true);
            this.backBuffer.drawImage(loadSpriteImage("dis3"), GameState.screenWidth / 2, 72, Graphics.TOP | Graphics.HCENTER);
            try {
                if (this.selectorIcon == null) {
                    this.selectorIcon = Image.createImage("/icon.png");
                }
            } catch (Exception e) {
            }
        }
        drawBoardBackdrop(graphics);

        this.drawSelectorIcons(graphics, this.practiceSelection);
    }

    /**
     * Down and up move through entries 0-3 without wrapping. Codes 146 and 141 also count as down
     * and up.
     */
    private void handlePracticeKey(int keyCode) {
        if (GameState.drawnScreen == 13) {
            if (keyCode == -2 || keyCode == 146) {
                sound.playSound(2);
                if (this.practiceSelection != 3) {
                    this.practiceSelection++;
                }
            } else if (keyCode == -1 || keyCode == 141) {

                sound.playSound(2);
                if (this.practiceSelection != 0) {
                    this.practiceSelection--;
                }
            } else if (keyCode == -5) {
                // Entry 3 is the way back, so only entries 0-2 start a round.
                if (this.practiceSelection != 3) {
                    // Confirming on entries 0-2 locks input until play begins. gameMode 13 marks
                    // practice for the game screen.
                    inputEnabled = false;
                    sound.playSound(3);
                    selectorIcon = null;
                    GameState.currentScreen = 100;
                    GameState.gameMode = 13;
                }
                switch (this.practiceSelection) {
                    case 0:
                        // sizeIndex picks the board size: sizeIndex + 6 gives 6, 7 or 8, which is
                        // 5x5, 6x6 or 7x7 inner cells.
                        GameState.sizeIndex = 0;
                        break;
                    case 1:
                        GameState.sizeIndex = 1;
                        break;
                    case 2:
                        GameState.sizeIndex = 2;
                        break;
                    case 3:
                        GameState.currentScreen = 30;
                        break;
                }

            }
        }
    }

    // Intermediate Menu
    private void drawIntermediateIntro(Graphics graphics) {
        // Intermediate menu: a STAGE row with the stage number between arrows, and BACK. On entry
        // it saves the settings, starts the picker at the highest unlocked stage (savedRecords[0])
        // and sets up one-board stage play with the move limit cleared; resetBoard later reads the
        // limit from the stage.
        if (GameState.drawnScreen != 12) {
            System.gc();
            saveRecords();
            fillBackgroundColor(graphics, 0);
            GameState.stageIndex = (short) GameState.savedRecords[0];
            GameState.solverOn[0] = 0;
            GameState.solverOn[1] = 0;
            GameState.boardShown[0] = 1;
            GameState.boardShown[1] = 0;
            GameState.solverDivisor[0] = 2;
            GameState.solverDivisor[1] = 2;
            GameState.stageMode = 1;
            GameState.moveLimit = 0;
            drawMainBackground(this.backBuffer);

            this.backBuffer.drawImage(loadSpriteImage("logo"), GameState.screenWidth / 2, GameState.screenHeight / 2 - 70, Graphics.VCENTER | Graphics.HCENTER);
            this.drawPanel(backBuffer, 144, 86);
            drawTextUpper(this.alphaRedFont, this.backBuffer, "INTERMEDIATE", GameState.screenWidth / 2, GameState.screenHeight / 2 - 45, true);
            this.backBuffer.drawImage(loadSpriteImage("dis2"), GameState.screenWidth / 2, GameState.screenHeight / 2 - 35, Graphics.TOP | Graphics.HCENTER);

            drawTextUpper(this.alphaWhiteFont, this.backBuffer, "STAGE", GameState.screenWidth / 2 - 40, GameState.screenHeight / 2 - 5, false);
            drawTextUpper(this.alphaWhiteFont, this.backBuffer, "BACK", GameState.screenWidth / 2 - 40, GameState.screenHeight / 2 + 10, false);
            stageCursorUp = true;
            GameState.drawnScreen = 12;
        }

        drawBoardBackdrop(graphics);
        // Two 5x7 clip windows show the arrow sprite. The left one shows the top of the image, and
        // the right one draws it 7 px higher so its lower part shows. Each arrow appears only when
        // a step that way is allowed.
        graphics.setClip(GameState.screenWidth / 2 - 22 + 40, GameState.screenHeight / 2 - 5, 5, 7);
        if (GameState.stageIndex > 0) {
            graphics.drawImage(loadSpriteImage("arrow"), GameState.screenWidth / 2 - 20 + 40, GameState.screenHeight / 2 - 5, Graphics.TOP | Graphics.HCENTER);
        }
        graphics.setClip(GameState.screenWidth / 2 + 18 + 40, GameState.screenHeight / 2 - 5, 5, 7);
        if (GameState.stageIndex < GameState.savedRecords[0]) {
            graphics.drawImage(loadSpriteImage("arrow"), GameState.screenWidth / 2 + 20 + 40, GameState.screenHeight / 2 - 7 - 5, Graphics.TOP | Graphics.HCENTER);
        }
        this.resetClip


                (graphics);
        graphics.setColor(0xffffff);
        // stageIndex is 0-based, so it is shown plus 1.
        graphics.drawString("" + (GameState.stageIndex + 1), GameState.screenWidth / 2 + 40, GameState.screenHeight / 2 - 5 - 3, Graphics.TOP | Graphics.HCENTER);

        // The pointer jiggles by 1 px on alternate frames, to the right on STAGE and to the left
        // on BACK.
        if (stageCursorUp) {
            graphics.drawImage(iconImage, 25 + frameCounter % 2, GameState.screenHeight / 2 - 7, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(iconImage, 25 - frameCounter % 2, GameState.screenHeight / 2 + 8, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Intermediate Menu
    private void handleIntermediateKey(int keyCode) {
        // Up and down choose STAGE or BACK, and left and right change the stage within 0 to
        // savedRecords[0] whichever row is chosen. Select on STAGE starts the round with input
        // locked, while select on BACK, or code -8, returns to the play mode menu.
        if (GameState.drawnScreen == 12) {
            if (keyCode == -1) {
                stageCursorUp = true;
            } else if (keyCode == -2) {
                stageCursorUp = false;
            }
            if (GameState.drawnScreen == 12) {
                // Right and left step through stages 0 to savedRecords[0]. Locked stages cannot be
                // picked.
                if (keyCode == -4 && GameState.stageIndex < GameState.savedRecords[0]) {
                    sound.playSound(2);
                    GameState.stageIndex++;
                } else if (keyCode == -3 && GameState.stageIndex > 0) {
                    sound.playSound(2);
                    GameState.stageIndex--;
                } else if (keyCode == -5 && GameState.currentScreen == 12) {
                    if (stageCursorUp) {
                        sound.playSound(3);
                        GameState.currentScreen = 100;
                        GameState.gameMode = 12;
                        inputEnabled = false;
                    } else {
                        GameState.currentScreen = 30;
                    }
                } else if (keyCode == -8) {
                    GameState.currentScreen = 30;
                }
            }
        }
    }

    // Advanced Battle
    private void loadSchar() {
        // Loads the portrait strip once and keeps it until the versus phase drops it.
        try {
            if (this.selectorCharImage == null) {
                this.selectorCharImage = Image.createImage("/img_schar.png");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Places the youcpu markers of the player's pick and of the opponent on the pick grid at
     * cellOffsets plus 57 in x and 70 in y. Example: character 3, at (32, 42), gives (89, 112).
     */
    private void updateCursorPositions() {

        this.pieceX1 = this.cellOffsets[GameState.characterIds[0]][0] + 36 + 21;
        this.pieceY1 = this.cellOffsets[GameState.characterIds[0]][1] + 70;
        this.pieceX2 = this.cellOffsets[GameState.characterIds[1]][0] + 36 + 21;
        this.pieceY2 = this.cellOffsets[GameState.characterIds[1]][1] + 70;

    }

    /**
     * Advanced mode intro, driven by battleFrame through the phases listed at its field. Each call
     * draws one frame and advances the phase, so the sequence runs on the repaint loop; keys only
     * steer the size menu and the pick.
     */
    private void drawAdvancedIntro(Graphics graphics) {
        if (GameState.drawnScreen != 11) {

            System.gc();
            fillBackgroundColor(graphics, 0);
            // battleFrame 200 is kept because handleGameKey sets it after a won round, so the next
            // visit goes straight to the opponent roulette instead of the size menu.
            if (battleFrame != 200) {
                battleFrame = 0;
            }

            GameState.solverOn[0] = 0;
            GameState.solverOn[1] = 1;
            GameState.boardShown[0] = 1;
            GameState.boardShown[1] = 1;
            GameState.solverDivisor[0] = 1;
            // The computer's solver steps every 4th, 3rd or 2nd frame as more flags in
            // clearedFlags are set (see countClearedPieces), so it gets faster as the campaign
            // goes on.
            GameState.solverDivisor[1] = (short) this.countClearedPieces();
            GameState.stageMode = 0;
            this.drawMainBackground(this.backBuffer);
            loadSchar();
            this.backBuffer.drawImage(this.loadSpriteImage("logo"), GameState.screenWidth / 2, GameState.screenHeight / 2 - 70, Graphics.VCENTER | Graphics.HCENTER);
            this.drawPanel(this.backBuffer, 120, 100);
            this.drawTextUpper(this.alphaRedFont, this.backBuffer, "ADVENCED", GameState.screenWidth / 2, GameState.screenHeight / 2 - 45, true);
            GameState.drawnScreen = 11;
        }
        // The backdrop is skipped from the versus phase on, where backBuffer has been cleared to
        // black.
        if (this.battleFrame < 300) {
            this.drawBoardBackdrop(graphics);
        }
        // Size menu. The first frame loads the pointer icon, and each frame draws the size list
        // with pointers at modeMenuIndex.
        if (this.battleFrame >= 0 && this.battleFrame < 100) {
            if (this.battleFrame == 0) {
                this.battleFrame = 1;
                try {
                    if (this.selectorIcon == null) {
                        this.selectorIcon = Image.createImage("/icon.png");
                    }
                } catch (Exception e) {
                }
            }
            this.drawBoardBackdrop(graphics);
            graphics.drawImage(this.loadSpriteImage("dis1"), GameState.screenWidth / 2, 72, Graphics.TOP | Graphics.HCENTER);
            this.drawSelectorIcons(graphics, this.modeMenuIndex);
        } else if (this.battleFrame >= 100 && this.battleFrame < 200) {
            // Start of a campaign: clearedFlags is reset so no opponent counts as beaten, the pick
            // grid is drawn into backBuffer and the pick starts at character 0. battleFrame then
            // holds at 101 until select sets it to 110.
            if (this.battleFrame == 100) {
                this.clearedFlags = new byte[6];
                loadSchar();
                System.gc();
                this.drawPanel(this.backBuffer, 170, 120);
                this.drawTextUpper(this.alphaRedFont, this.backBuffer, "BATTLE", GameState.screenWidth / 2, GameState.screenHeight / 2 - 35, true);
                this.drawClearedMarks(this.backBuffer);
                GameState.characterIds[0] = 0;
                this.battleFrame = 101;
                try {
                    if (this.bc1 == null) {
                        this.bc1 = Image.createImage("/bc1.png");
                    }
                    if (this.bc2 == null) {
                        this.bc2 = Image.createImage("/bc2.png");
                    }
                } catch (Exception e) {
                }
            }

            drawBoardBackdrop(graphics);
            this.updateCursorPositions();

            graphics.setClip(this.pieceX1, this.pieceY1, 13, 6);
            // The player's youcpu marker blinks, shown on two frames of every three.
            if (frameCounter % 3 != 0) {
                graphics.drawImage(this.loadSpriteImage("youcpu"), this.pieceX1, this.pieceY1, Graphics.TOP | Graphics.LEFT);
            }

            this.drawPlayerPiece(graphics, GameState.characterIds[0], 0, bc1);
            this.drawPlayerPiece(graphics, GameState.characterIds[1], 1, bc1);
            // After select, frames 110 to 114 run with sound 3 at 110, and frame 115 moves on to
            // the roulette at 200.
            if (this.battleFrame == 110) {
                sound.playSound(3);
            }
            if (this.battleFrame == 115) {
                this.battleFrame = 200;
            } else if (this.battleFrame >= 110) {
                this.battleFrame++;
            }

        } else if (this.battleFrame >= 200 && this.battleFrame < 300) {
            if (this.battleFrame == 200) {
                try {
                    if (this.bc1 == null) {
                        this.bc1 = Image.createImage("/bc1.png");
                    }
                    if (this.bc2 == null) {
                        this.bc2 = Image.createImage("/bc2.png");
                    }
                } catch (Exception e) {
                }

                // The player's pick is marked so advanceCpuPiece skips it and allPiecesCleared can
                // be met once the five others are beaten. The player's marker is then baked into
                // backBuffer.
                this.clearedFlags[GameState.characterIds[0]] = 1;
                loadSchar();
                this.drawPanel(this.backBuffer, 170, 120);
                this.drawClearedMarks(this.backBuffer);
                this.updateCursorPositions();

                this.backBuffer.setClip(this.pieceX1, this.pieceY1, 13, 6);
                this.backBuffer.drawImage(this.loadSpriteImage("youcpu"), this.pieceX1, this.pieceY1, Graphics.TOP | Graphics.LEFT);
                this.restoreClip(this.backBuffer);

                GameState.characterIds[1] = 0;
                // Java's % keeps the sign of nextInt(), so the remainder is -6 to 6. Math.abs
                // folds it to 0-6, giving stop frames 213 to 219; for example, -4 gives 217.
                this.rouletteStopFrame = (short) (Math.abs(this.random.nextInt() % 7) + 213);
                this.battleFrame = 201;
            }
            this.drawBoardBackdrop(graphics);
            this.updateCursorPositions();
            // Until the stop frame the opponent moves to the next unbeaten character on every
            // frame. After the stop it holds for five frames before the versus phase at 300.
            if (this.battleFrame < this.rouletteStopFrame) {
                this.advanceCpuPiece();
            }

            // The opponent's marker is drawn 6 px right of and 15 px below its grid point, with
            // the strip 5 px higher so a different part of it shows.
            graphics.setClip(this.pieceX2 + 6, this.pieceY2 + 15, 13, 6);
            graphics.drawImage(this.loadSpriteImage("youcpu"), this.pieceX2 + 6, this.pieceY2 + 15 - 5, Graphics.TOP | Graphics.LEFT);
            this.resetClip(graphics);

            if (this.battleFrame == this.rouletteStopFrame) {
                sound.playSound(3);
            }
            this.drawPlayerPiece(graphics, GameState.characterIds[0], 0, bc1);
            this.drawPlayerPiece(graphics, GameState.characterIds[1], 1, bc1);
            // Five frames after the stop the versus phase begins.
            if (this.battleFrame == this.rouletteStopFrame + 5) {
                this.battleFrame = 300;
            } else {
                this.battleFrame++;
            }
        } else if (this.battleFrame >= 300 && this.battleFrame < 400) {
            // Versus setup: clears backBuffer to black and records both characters' grid cells.
            if (this.battleFrame == 300) {
                this.backBuffer.setColor(0);
                this.backBuffer.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                loadSchar();
                System.gc();
                this.battleFrame = 301;
                this.pieceX1 = this.cellOffsets[GameState.characterIds[0]][0] + 36;
                this.pieceY1 = this.cellOffsets[GameState.characterIds[0]][1];
                this.pieceX2 = this.cellOffsets[GameState.characterIds[1]][0] + 36;
                this.pieceY2 = this.cellOffsets[GameState.characterIds[1]][1];
            }

            // drawVersusScreen raises battleFrame to 325, shows scanlines for 325-339, and at 341
            // draws the VS picture and jumps to 350. The increment below makes 351, so the next
            // frame waits 1 s, frees the intro images and opens the game in advanced mode (11).
            if (this.battleFrame < 350) {
                this.drawVersusScreen(graphics);
            }
            if (this.battleFrame > 350) {
                // The wait runs on the paint thread, so the screen holds still for that second.
                sleepMillis(1000);
                this.selectorIcon = null;
                this.selectorCharImage = null;
                runGc();
                // subState 100 starts the countdown; drawGameFrame also sets it during its setup.
                GameState.currentScreen = 100;
                GameState.gameMode = 11;
                this.subState = 100;
            }
            this.battleFrame++;
        }
    }

    /**
     * Draws the 45x60 picture of a character from a strip, on the left (side 0, at x 10) or on the
     * right (side 1, at x width - 55). The strip is shifted left by pieceIndex * 45; for example,
     * index 2 on the left draws the strip at 10 - 90 = -80.
     */
    private void drawPlayerPiece(Graphics graphics, int pieceIndex, int side, Image battleImage) {
        final int cellWidth = 45;
        final int stripOffset = pieceIndex * cellWidth;
        if (side == 0) {
            graphics.setClip(10, GameState.screenHeight / 2 - 10, 45, 60);
            graphics.drawImage(battleImage, 10 - stripOffset, GameState.screenHeight / 2 - 10, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.setClip(GameState.screenWidth - cellWidth - 10, GameState.screenHeight / 2 - 10, 45, 60);
            graphics.drawImage(battleImage, (GameState.screenWidth - cellWidth - 10) - stripOffset, GameState.screenHeight / 2 - 10, Graphics.TOP | Graphics.LEFT);
        }
        this.resetClip(graphics);
    }

    private void sleepMillis(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (Exception e) {
        }
    }

    /**
     * Only called below battleFrame 350. Values under 325 are raised to 325. Frame 340 itself
     * draws nothing, and from 341 the final versus frame is drawn once, since it resets
     * battleFrame to 350.
     */
    private void drawVersusScreen(Graphics g) {
        if (this.battleFrame < 325) {
            this.battleFrame = 325;
        }
        if (this.battleFrame < 325 + 15) {
            this.drawScanlines(g);
            this.drawPlayerPiece(g, GameState.characterIds[0], 0, bc1);
            this.drawPlayerPiece(g, GameState.characterIds[1], 1, bc1);
        } else if (this.battleFrame > 325 + 15) {
            fillBackground(g, 0);
            this.drawTextUpper(this.alphaRedFont, g, "BATTLE", GameState.screenWidth / 2, GameState.screenHeight / 2 - 35, true);
            this.drawPlayerPiece(g, GameState.characterIds[0], 0, bc2);
            this.drawPlayerPiece(g, GameState.characterIds[1], 1, bc2);

            g.drawImage(loadSpriteImage("vs"), GameState.screenWidth / 2, GameState.screenHeight / 2 + 20, Graphics.VCENTER | Graphics.HCENTER);
            this.battleFrame = 325 + 25;
            sound.playSound(3);
        }

    }

    // Advanced Handle
    private void handleAdvancedKey(int keyCode) {
        // Keys matter only while the advanced layer is drawn. In the size menu, up and down stay
        // within 0-3; select on 0-2 stores the board size and starts the pick, and 3 returns to
        // the play mode menu. During the pick, keys reach moveSelectorKey only while battleFrame
        // is 101, so they stop once select sets 110.
        if (GameState.drawnScreen == 11) {
            if (this.battleFrame >= 0 && this.battleFrame < 100) {
                if (keyCode == -2) {
                    sound.playSound(2);
                    if (this.modeMenuIndex != 3) {
                        this.modeMenuIndex++;
                    }
                } else if (keyCode == -1) {
                    sound.playSound(2);
                    if (this.modeMenuIndex != 0) {
                        this.modeMenuIndex--;
                    }
                } else if (keyCode == -5) {
                    sound.playSound(2);
                    this.selectorImage = null;
                    switch (this.modeMenuIndex) {
                        case 0:
                            GameState.sizeIndex = 0;
                            this.battleFrame = 100;
                            break;
                        case 1:
                            GameState.sizeIndex = 1;
                            this.battleFrame = 100;
                            break;
                        case (2):
                            GameState.sizeIndex = 2;
                            this.battleFrame = 100;
                            break;
                        case (3):
                            this.selectorImage = null;
                            runGc();
                            GameState.currentScreen = 30;
                            break;
                    }
                }
            } else if (this.battleFrame == 101 && this.battleFrame < 200) {
                this.moveSelectorKey((short) keyCode);
            }
        }
    }

    /**
     * Moves the player's pick on the 2x3 grid of characters 0-5. Left and right step through 0-5
     * and wrap. Down adds 2 and wraps from the bottom row to the top of the same column (4 to 0, 5
     * to 1), and up does the reverse (0 to 4, 1 to 5). Select locks input and starts the confirm
     * frames at 110.
     */
    private void moveSelectorKey(short keyCode) {
        if (keyCode == -4) {
            if (GameState.characterIds[0] == 5) {
                GameState.characterIds[0] = 0;
            } else {
                GameState.characterIds[0]++;
            }
        } else if (keyCode == -3) {
            if (GameState.characterIds[0] == 0) {
                GameState.characterIds[0] = 5;
            } else {
                GameState.characterIds[0]--;
            }
        } else if (keyCode == -5) {
            this.battleFrame = 110;
            inputEnabled = false;
        } else if (keyCode == -2) {
            if (GameState.characterIds[0] == 4) {
                GameState.characterIds[0] = 0;
            } else if (GameState.characterIds[0] == 5) {
                GameState.characterIds[0] = 1;
            } else {
                GameState.characterIds[0] += 2;
            }
        } else if (keyCode == -1) {
            if (GameState.characterIds[0] == 0) {
                GameState.characterIds[0] = 4;
            } else if (GameState.characterIds[0] == 1) {
                GameState.characterIds[0] = 5;
            } else {
                GameState.characterIds[0] -= 2;
            }
        }
    }

    private void waitForTurn(short keyCode) {
        if (this.battleFrame < this.rouletteStopFrame) {
            this.battleFrame = this.rouletteStopFrame;
        }
    }

    /**
     * Draws the size list at y 95 with a pointer on each side of entry selectedIndex, 11 px per
     * entry from y 93. The two pointers jiggle in opposite directions. Any exception while drawing
     * is swallowed.
     */
    private void drawSelectorIcons(Graphics g, int selectedIndex) {
        try {
            if (this.selectorImage == null) {
                this.selectorImage = Image.createImage("/img_sel.png");
            }
            g.drawImage(this.selectorImage, GameState.screenWidth / 2, 95, Graphics.TOP | Graphics.HCENTER);

            g.drawImage(this.selectorIcon, GameState.screenWidth / 2 - 30 + frameCounter % 2, 93 + selectedIndex * 11, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(this.selectorIcon, GameState.screenWidth / 2 + 30 - frameCounter % 2, 93 + selectedIndex * 11, Graphics.TOP | Graphics.HCENTER);
        } catch (Exception e) {
        }

    }

    private void handleModeMenuKey(short keyCode) {
        if (keyCode == -2) {
            sound.playSound(2);
            if (modeMenuIndex != 2) {
                modeMenuIndex++;
            }
        } else if (keyCode == -1) {
            sound.playSound(2);
            if (modeMenuIndex != 0) {
                modeMenuIndex--;
            }
        } else if (keyCode == -5) {
            sound.playSound(2);
            this.selectorImage = null;
            if (modeMenuIndex == 0) {
                GameState.sizeIndex = 0;
            } else if (modeMenuIndex == 1) {
                GameState.sizeIndex = 1;
            } else if (modeMenuIndex == 2) {
                GameState.sizeIndex = 2;
            }
            this.battleFrame = 100;
        } else if (keyCode == -8) {
            this.selectorImage = null;
            runGc();
            GameState.currentScreen = 30;
        }
    }

    /**
     * Draws the six portraits of the pick grid into g, each through a 20x20 clip of the 19 px
     * strip at x 65 or 88 and y 89, 113 or 137. Beaten characters are covered with hashImage,
     * except the player's current pick. Example: cell 3 clips at (88, 113) and draws the strip at
     * 88 - 57 = 31, so the fourth portrait shows.
     */
    private void drawClearedMarks(Graphics g) {
        final int x = 20;
        final int y = 50;
        g.setClip(x + 45, y + 39, 20, 20);
        g.drawImage(this.selectorCharImage, (x + 45), (y + 39), Graphics.TOP | Graphics.LEFT);
        if (this.clearedFlags[0] == 1 && GameState.characterIds[0] != 0) {
            g.drawImage(hashImage, x + 46, y + 40, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(x + 68, y + 39, 20, 20);
        g.drawImage(this.selectorCharImage, (x + 68 - 19), (y + 39), Graphics.TOP | Graphics.LEFT);
        if (this.clearedFlags[1] == 1 && GameState.characterIds[0] != 1) {
            g.drawImage(hashImage, x + 69, y + 40, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(x + 45, y + 63, 20, 20);
        g.drawImage(this.selectorCharImage, (x + 45 - 38), (y + 63), Graphics.TOP | Graphics.LEFT);
        if (this.clearedFlags[2] == 1 && GameState.characterIds[0] != 2) {
            g.drawImage(hashImage, x + 46, y + 64, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(x + 68, y + 63, 20, 20);
        g.drawImage(this.selectorCharImage, (x + 68 - 57), (y + 63), Graphics.TOP | Graphics.LEFT);
        if (this.clearedFlags[3] == 1 && GameState.characterIds[0] != 3) {
            g.drawImage(hashImage, x + 69, y + 64, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(x + 45, y + 87, 20, 20);
        g.drawImage(this.selectorCharImage, (x + 45 - 76), (y + 87), Graphics.TOP | Graphics.LEFT);
        if (this.clearedFlags[4] == 1 && GameState.characterIds[0] != 4) {
            g.drawImage(hashImage, x + 46, y + 88, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(x + 68, y + 87, 20, 20);
        g.drawImage(this.selectorCharImage, (x + 68 - 95), (y + 87), Graphics.TOP | Graphics.LEFT);
        if (this.clearedFlags[5] == 1 && GameState.characterIds[0] != 5) {
            g.drawImage(hashImage, x + 69, y + 88, Graphics.TOP | Graphics.LEFT);
        }
        this.resetClip(g);
    }

    // Picks the next opponent that is neither the player nor already beaten
    private void advanceCpuPiece() {
        // Precondition: at least one character other than the player's pick must be unbeaten, or
        // this loop never ends. handleGameKey goes to the main menu when allPiecesCleared holds,
        // before the roulette can run again.
        do {
            GameState.characterIds[1]++;
            if (GameState.characterIds[1] == 6) {
                GameState.characterIds[1] = 0;
            }
        } while (GameState.characterIds[0] == GameState.characterIds[1] || this.clearedFlags[GameState.characterIds[1]] == 1);
    }

    /**
     * Turns the number of set clearedFlags into a solver frame divisor: 0-2 gives 4, 3-4 gives 3
     * and 5-6 gives 2. The result is never below 2, so callers can multiply it without ever
     * producing a divisor of 0.
     */
    private int countClearedPieces() {
        int clearedCount = 0;
        for (int idx = 0; idx < 6; idx++) {
            if (this.clearedFlags[idx] == 1) {
                clearedCount++;
            }
        }
        return clearedCount < 3 ? 4 : (clearedCount < 5 ? 3 : 2);
    }

    private void runGc() {
        System.gc();
    }

    // ---------- Game Scene ----------
    // Option Button
    private void drawOptionsLabel(
            Graphics g) {
        // Paints into backBuffer whatever Graphics is passed, so the label stays part of the
        // static layer until that area is repainted.
        drawTextUpper(this.alphaWhiteFont, this.backBuffer, "OPTIONS", GameState.screenWidth - 30, GameState.screenHeight - 9, true);
    }

    // Game Screen
    private void drawGameFrame(Graphics g) {
        menuReady = true;
        // Set up once per game. Board images are loaded only when drawnScreen is not 1111, and the round
        // always starts from a new board.
        if (GameState.drawnScreen != 100) {
            if (GameState.drawnScreen != 1111) {
                System.gc();
                this.loadTileImages();
                System.gc();
                this.loadNumberImage();
            }
            // resetBoard builds both boards and paints the HUD and boards into backBuffer; the
            // OPTIONS label then goes on top.
            this.resetBoard();
            this.drawOptionsLabel(g);
            GameState.drawnScreen = 100;
            // Starts the countdown; play begins when drawCountdown reaches 110.
            this.subState = 100;
            sound.playSound(6);
        }

        this.resetClip(
                g);
        // Dispatch on subState: countdown, play, result or pause.
        if (this.subState >= 100 && this.subState < 200) {
            drawBoardBackdrop(g);

            this.drawCountdown(g);
        } else if (this.subState >= 300 && this.subState < 400) {
            if (inputEnabled == false) {
                inputEnabled = true;
            }
            // A round ends as soon as either board is down to a single cell (both of its counts
            // below 2).
            if (((this.colCount < 2) && (this.rowCount < 2)) || ((this.sideColCount < 2) && (this.sideRowCount < 2))) {
                this.subState = 200;
            } else {
                // The solvers run only on frames divisible by their solverDivisor entry, so these
                // entries must never be 0.
                if (GameState.solverOn[0] == 1 && frameCounter % GameState.solverDivisor[0] == 0) {
                    this.runSolverStep();
                }
                if (GameState.solverOn[1] == 1 && frameCounter % GameState.solverDivisor[1] == 0) {
                    this.runSideSolverStep();
                }
                // drawBoard and drawSideBoard do nothing unless their redraw flag is set, so most
                // frames only copy backBuffer.
                if (GameState.boardShown[0] == 1) {
                    this.drawBoard(this.backBuffer);
                }
                if (GameState.boardShown[1] == 1) {
                    this.drawSideBoard(this.backBuffer);
                }
                // Per-frame overlays come after the copy: the pushed line, the held tiles, the
                // counters and the timer.
                drawBoardBackdrop(g);
                if (GameState.boardShown[0] == 1) {
                    this.drawShiftedRow(g);
                }
                if (GameState.boardShown[1] == 1) {
                    this.drawSideShiftedRow(g);
                }
                // The held tile is skipped on a frame where a full board redraw is still pending.
                if (GameState.boardShown[0] == 1 && this.redrawBoardFlag == 0) {
                    this.drawCursorTile(g);
                }
                if (GameState.boardShown[1] == 1) {
                    this.drawSideCursor(g);
                }
                // In stage mode (12) the move count is not drawn, because drawTimer shows the
                // moves left instead.
                if (GameState.boardShown[0] == 1 && GameState.gameMode != 12) {
                    this.drawMoveCounter(g);
                }
                if (GameState.boardShown[1] == 1) {
                    this.drawSideMoveCounter(g);
                }
                this.drawTimer(g);
                // Line removal runs after drawing, so the board without the removed line appears
                // on the next frame's full redraw.
                if (GameState.boardShown[0] == 1) {
                    this.compactBoard(
                            g);
                }
                if (GameState.boardShown[1] == 1) {
                    this.compactSideBoard();
                }
                if (this.bonusActive[0] == 1) {
                    this.drawPlayerBonus(g);
                }
                if (this.bonusActive[1] == 1) {
                    this.drawCpuBonus(g);
                }
                // The computer fires its bonus once per round when its board is larger than the
                // player's (for example 6 + 6 = 12 against 5 + 5 = 10), and only while the
                // player's bonus is not running.
                if (GameState.boardShown[1] == 1 && this.bonusActive[1] == 0 && this.sideColCount + this.sideRowCount > this.colCount + this.rowCount && this.bonusActive[0] != 1) {
                    this.bonusActive[1] = 1;
                }
            }
        } else if (this.subState >= 200 && this.subState < 300) {
            this.drawResultScreen(g);
        } else if (this.subState >= 400 && this.subState < 500) {

            this.drawPauseMenu(g);
        }

    }

    /**
     * True when all six characters are marked; since the player's own pick is marked too, this
     * means all five opponents are beaten.
     */
    private boolean allPiecesCleared() {
        return this.clearedFlags[0] == 1 && this.clearedFlags[1] == 1 && this.clearedFlags[2] == 1 && this.clearedFlags[3] == 1 && this.clearedFlags[4] == 1 && this.clearedFlags[5] == 1;
    }

    private void handleGameKey(int keyCode) {

        if (this.menuReady == true) {

            // Keys are dropped during the countdown (100-109) and the first result frames
            // (200-214). The result screen takes a key from 215, when PRESS ANY KEY appears, and
            // play (300) and pause (400-499) lie above this gate.
            if (this.subState >= 215) {
                if (this.subState >= 200 && this.subState < 300) {
                    // Advanced mode. After a win the intro resumes at the roulette (battleFrame
                    // 200) for the next opponent, or the main menu opens once all are beaten.
                    // After a loss the intro resets battleFrame to 0 on entry, so the size menu
                    // shows and a new pick starts the campaign over.
                    if (GameState.gameMode == 11) {
                        if ((this.colCount < 2) && (this.rowCount < 2)) {
                            GameState.currentScreen = 11;
                            this.battleFrame = 200;

                            if (this.allPiecesCleared()) {
                                GameState.currentScreen = 1;
                                GameState.menuIndex = 0;
                                this.battleFrame = 0;
                            }
                        } else {

                            GameState.currentScreen = 11;
                        }
                    } else if (GameState.gameMode == 13) {

                        GameState.currentScreen = 13;
                    } else if (GameState.gameMode == 12) {

                        // Stage mode win: the next stage unlocks only when the stage just won is
                        // the highest unlocked one, up to index 29, the last of the 30 stages.
                        // Once savedRecords[0] reaches 29, a win returns to the main menu.
                        if ((this.colCount < 2) && (this.rowCount < 2)) {
                            if (GameState.stageIndex == GameState.savedRecords[0] && GameState.savedRecords[0] < 29) {
                                GameState.savedRecords[0]++;
                                saveRecords();
                            }

                            GameState.currentScreen = 12;
                            if (GameState.savedRecords[0] >= 29) {
                                GameState.currentScreen = 1;
                                GameState.menuIndex = 0;
                            }

                        } else {

                            GameState.currentScreen = 12;
                        }
                    }
                    // Leaving the game screen frees the board and digit images.
                    if (GameState.currentScreen != 100) {
                        this.releaseImages();
                    }
                } else if (this.subState == 300) {
                    // Bonus attacks set playerMovesAllowed to 0 to block the player's moves.
                    if (playerMovesAllowed == 1) {
                        // Right and left move the held tile one step along the border; select
                        // pushes it into the board.
                        if (keyCode == -4 || keyCode == Canvas.KEY_NUM6) {
                            this.shiftTileRight();
                        } else if (keyCode == -3 || keyCode == Canvas.KEY_NUM4) {
                            this.shiftTileLeft();
                        } else if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
                            this.pushHeldTile();
                        } else if (keyCode == Canvas.KEY_POUND || keyCode == -7) {
                            this.subState = 400;
                            // Stores the pause moment in pauseStartSeconds. resumeTimer needs it to
                            // shift the start time on resume.
                            this.recordTime(1);
                        } else if (keyCode == Canvas.KEY_NUM0 && GameState.gameMode == 11 && this.bonusActive[0] == 0 && this.bonusActive[1] != 1) {
                            // Key 0 fires the player's bonus in advanced mode, once per round, and
                            // not while the computer's bonus is running.
                            this.bonusActive[0] = 1;
                        }
                    }
                } else if (this.subState >= 400 && this.subState < 500) {

                    // Pause menu: up and down wrap through entries 0-3 while the instructions are
                    // closed.
                    if (keyCode == -2 && instructionsOpen == false) {
                        sound.playSound(2);
                        if (menuSelection == 3) {
                            menuSelection = 0;
                        } else {
                            menuSelection++;
                        }
                    } else if (keyCode == -1 && instructionsOpen == false) {
                        sound.playSound(2);
                        if (menuSelection == 0) {
                            menuSelection = 3;
                        } else {
                            menuSelection--;
                        }
                    } else if (keyCode == -5 && instructionsOpen == false) {
                        if (menuSelection == 0) {
                            // Resume must go through resumeTimer, or the paused seconds would count
                            // toward the clock and toward the 10-minute limit.
                            resumeTimer();
                            this.subState = 300;
                        } else if (menuSelection == 1) {
                            if (!instructionsOpen) {
                                instructionsOpen = true;
                            }
                        } else if (menuSelection == 2) {
                            if (GameState.savedRecords[1] == 0) {
                                GameState.savedRecords[1] = 1;
                            } else {
                                GameState.savedRecords[1] = 0;
                            }
                            saveRecords();
                        } else if (menuSelection == 3) {
                            // Quit frees the game images and opens the main menu with PLAY
                            // highlighted; the round is dropped.
                            this.releaseImages();
                            GameState.currentScreen = 1;
                            GameState.menuIndex = 0;
                        }
                    } else if (instructionsOpen == true) {

                        // Instruction pages inside the pause menu. Moving past the last page
                        // closes them and goes straight to the main menu, not back to the pause
                        // menu.
                        if ((keyCode == -2) || (keyCode == -5)) {
                            if (helpPage < 2) {
                                helpPage++;
                            } else {
                                helpPage = 0;
                                instructionsOpen = false;
                                GameState.currentScreen = 1;
                            }
                        } else if (keyCode == -1) {

                            if (helpPage > 0) {
                                helpPage--;
                            } else {
                                helpPage = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Repaints the whole main board into g when redrawBoardFlag is set. Cell (row, col) sits at x
     * = boardX + (col - row) * 10 and y = boardY + (row + col) * 5, which gives the isometric
     * view. boardY is 46 + (10 - larger size) * 5, so size 8 puts it at 56 and smaller boards sit
     * lower.
     */
    public void drawBoard(
            Graphics g) {
        if (this.redrawBoardFlag == 1) {
            // Cleared before drawing, so drawBoardTile below uses cell colors instead of its
            // removal frame.
            this.redrawBoardFlag = 0;
            this.boardY = (short) (46 + (10 - Math.max(this.rowCount, this.colCount)) * 5);
            // Clears the old board area first, since a smaller board would not cover its previous
            // footprint.
            this.clearBoardArea(g);
            for (int row = 0; row <= this.rowCount; row++) {
                for (int col = 0; col <= this.colCount; col++) {
                    if (row == 0 || row == this.rowCount || col == 0 || col == this.colCount) {
                        int x = this.boardX - row * 10 + col * 10;
                        int y = this.boardY + row * 5 + col * 5;
                        g.setClip(x, y, 18, 18);
                        // Every border cell shows frame 8 of strip 0 (offset 8 * 18 = 144). The
                        // held tile is drawn separately on every frame.
                        g.drawImage(this.boardImages[0], x - 8 * 18, y, Graphics.TOP | Graphics.LEFT);
                        this.resetClip(
                                g);
                    } else {
                        this.drawBoardTile(g,
                                row,
                                col);
                    }

                }
            }
        }
    }

    /**
     * Side-board version with 6 and 3 px steps and 10 px tiles. sideBoardY is -3 + (8 - larger
     * size) * 2, so size 7 gives -1.
     */
    public void drawSideBoard(
            Graphics g) {
        if (this.redrawSideBoardFlag == 1) {
            this.redrawSideBoardFlag = 0;
            this.sideBoardY = (short) (-3 + (8 - Math.max(this.sideRowCount, this.sideColCount)) * 2);
            this.clearSideBoardArea(g);
            for (int row = 0; row <= this.sideRowCount; row++) {
                for (int col = 0; col <= this.sideColCount; col++) {
                    if (row == 0 || row == this.sideRowCount || col == 0 || col == this.sideColCount) {
                        int x = this.sideBoardX - row * 6 + col * 6;
                        int y = this.sideBoardY + row * 3 + col * 3;
                        g.setClip(x, y, 10, 10);
                        g.drawImage(this.boardSmallImages[0], x - 8 * 10, y, Graphics.TOP | Graphics.LEFT);
                        this.resetClip(
                                g);
                    } else {
                        this.drawSideTile(this.backBuffer, row, col);
                    }

                }
            }
        }
    }

    /**
     * Redraws the line named by pendingShiftIndex on screen and in backBuffer, so the static layer
     * matches boardCells after a push, then clears the request.
     */
    private void drawShiftedRow(Graphics g) {
        if (pendingShiftIndex != 0) {
            // Values of 10 + r encode row r; smaller values are a column index.
            if (pendingShiftIndex >= 10) {
                for (int col = 1; col <= this.colCount - 1; col++) {
                    this.drawBoardTile(g, pendingShiftIndex - 10, col);
                    this.drawBoardTile(this.backBuffer, pendingShiftIndex - 10, col);
                }
            } else {
                for (int row = 1; row <= this.rowCount - 1; row++) {
                    this.drawBoardTile(g, row, pendingShiftIndex);
                    this.drawBoardTile(this.backBuffer, row, pendingShiftIndex);
                }
            }
            pendingShiftIndex = 0;
        }
    }

    private void drawSideShiftedRow(Graphics g) {
        if (this.sideShiftPending == 1) {
            this.sideShiftPending = 0;
            // After a push the cursor sits at the far end of the same line. A cursor on a side
            // column means a row was pushed, otherwise a column.
            if (this.sideCursorCol == 0 || this.sideCursorCol == this.sideColCount) {
                for (int col = 1; col <= this.sideColCount - 1; col++) {
                    this.drawSideTile(g,
                            this.sideCursorRow, col);
                    this.drawSideTile(this.backBuffer, this.sideCursorRow, col);
                }
            } else if (this.sideCursorRow == 0 || this.sideCursorRow == this.sideRowCount) {
                for (int row = 1; row <= this.sideRowCount - 1; row++) {
                    this.drawSideTile(g,
                            row, this.sideCursorCol);
                    this.drawSideTile(this.backBuffer, row, this.sideCursorCol);
                }
            }
        }
    }

    /**
     * Draws the held tile over the copied backdrop on every frame. With the offset 18 - color *
     * 18, frame color - 1 of the chosen strip lines up with the 18x18 clip, and the strip depends
     * on where the tile sits on the ring.
     */
    private void drawCursorTile(Graphics g) {
        int x = this.boardX - this.cursorRow * 10 + this.cursorCol * 10;
        int y = this.boardY + this.cursorRow * 5 + this.cursorCol * 5;
        int hand = -this.boardCells[this.cursorRow][this.cursorCol] * 18 + 18;
        int tile = 0;
        g.setClip(x, y, 18, 18);
        // Strip choice: 0 when cell (1,1) is empty or the tile is on a far side. On column 0 it is
        // strip 2 next to the last row and strip 4 elsewhere; on row 0 it is strip 1 next to the
        // last column and strip 3 elsewhere.
        if (this.boardCells[1][1] == 0) {
            tile = 0;
        } else if (this.cursorCol == this.colCount || this.cursorRow == this.rowCount) {
            tile = 0;
        } else if (this.cursorCol == 0) {
            if (this.cursorRow == this.rowCount - 1) {
                tile = 2;
            } else {
                tile = 4;
            }
        } else if (this.cursorRow == 0) {
            if (this.cursorCol == this.colCount - 1) {
                tile = 1;
            } else {
                tile = 3;
            }
        }
        g.drawImage(this.boardImages[tile], x + hand, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 176);
    }

    private void drawSideCursor(Graphics g) {
        int x = this.sideBoardX - this.sideCursorRow * 6 + this.sideCursorCol * 6;
        int y = this.sideBoardY + this.sideCursorRow * 3 + this.sideCursorCol * 3;
        int sideHand = -this.sideBoardCells[this.sideCursorRow][this.sideCursorCol] * 10 + 10;
        int tile = 0;
        g.setClip(x, y, 10, 10);
        if (this.sideBoardCells[1][1] == 0) {
            tile = 0;
        } else if (this.sideCursorCol == this.sideColCount || this.sideCursorRow == this.sideRowCount) {
            tile = 0;
        } else if (this.sideCursorCol == 0) {
            if (this.sideCursorRow == this.sideRowCount - 1) {
                tile = 2;
            } else {
                tile = 4;
            }
        } else if (this.sideCursorRow == 0) {
            if (this.sideCursorCol == this.sideColCount - 1) {
                tile = 1;
            } else {
                tile = 3;
            }
        }
        g.drawImage(this.boardSmallImages[tile], x + sideHand, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 176);
    }

    // Removes the first row or column whose inner cells all share one color
    private void compactBoard(Graphics g) {
        int col;
        int row;
        // Removes at most one line per call, rows first, then returns; another uniform line goes
        // on a later frame.
        if (this.colCount > 2 && this.rowCount > 2) {
            for (row = 1; row < this.rowCount; row++) {
                // Compares neighbors along the row. A mismatch sets col to 100 to end the loop,
                // and reaching col == colCount - 2 after a matching last pair means the row is
                // uniform. Example: with colCount 6 it compares pairs 1-2 through 4-5 and removes
                // the row at col 4.
                for (col = 1; col < this.colCount - 1; col++) {
                    if (this.boardCells[row][col] != this.boardCells[row][col + 1]) {
                        col = 100;
                    }
                    if (col == this.colCount - 2) {
                        removeLine(
                                g, 0,
                                row);
                        this.rowCount--;
                        return;
                    }
                }
            }
            // Columns get the same test, comparing each cell with the one below it.
            for (col = 1; col < this.colCount; col++) {
                for (row = 1; row < this.rowCount - 1; row++) {
                    if (this.boardCells[row][col] != this.boardCells[row + 1][col]) {
                        row = 100;
                    }
                    if (row == this.rowCount - 2) {
                        removeLine(
                                g, col, 0);
                        this.colCount--;
                        return;
                    }
                }
            }
        } else if (this.colCount == 2 && this.rowCount == 2) {
            // With one inner row and one inner column left, the last cell is removed and both
            // sizes drop to 1, which ends the round.
            removeLine(
                    g, 0, 1);
            this.colCount--;
            this.rowCount--;
        } else if (this.colCount == 2 && this.rowCount > 1) {
            // With a single inner column every row is uniform, so row 1 is removed on each call
            // until rows run out. The next branch does the same for a single inner row.
            removeLine(
                    g, 0, 1);
            this.rowCount--;
        } else if (this.rowCount == 2 && this.colCount > 1) {
            removeLine(
                    g, 1, 0);
            this.colCount--;
        }
    }

    /**
     * Removes inner column col or inner row row (the other argument is 0) by shifting each later
     * line one step toward it, then pulls the held tile in with the far border. The caller
     * decrements colCount or rowCount afterwards.
     */
    private void removeLine(
            Graphics g, int col, int row) {
        // The solver starts over, since its line and target may have moved.
        this.solverPhase = 0;
        this.redrawBoardFlag = 1;
        // These tiles are drawn while redrawBoardFlag is 1, so drawBoardTile paints frame 7 over
        // the line being removed until the next frame's full redraw.
        if (col > 0) {
            for (int y = 1; y < this.rowCount; y++) {
                this.drawBoardTile(g,
                        y, col);
            }
        }
        if (row > 0) {
            for (int x = 1; x < this.colCount; x++) {
                this.drawBoardTile(g,
                        row, x);
            }
        }
        if (col != 0) {
            for (int y = 1; y < this.rowCount; y++) {
                // The loop reads up to x + 1 = colCount, so the far border column also moves one
                // step in.
                for (int x = col; x < this.colCount; x++) {
                    this.boardCells[y][x] = this.boardCells[y][x + 1];
                }
            }
            // A held tile in the last two columns moves one column in, so it is on the ring of the
            // smaller board once colCount is decremented.
            if (this.cursorCol >= col && this.cursorCol >= this.colCount - 1) {
                this.boardCells[this.cursorRow][this.cursorCol - 1] = this.boardCells[this.cursorRow][this.cursorCol];
                this.boardCells[this.cursorRow][this.cursorCol] = 0;
                this.cursorCol--;
            }
        } else if (row != 0) {
            for (int x = 1; x < this.colCount; x++) {
                for (int y = row; y < this.rowCount; y++) {
                    this.boardCells[y][x] = this.boardCells[y + 1][x];
                }
            }
            if (this.cursorRow >= row && this.cursorRow >= this.rowCount - 1) {
                this.boardCells[this.cursorRow - 1][this.cursorCol] = this.boardCells[this.cursorRow][this.cursorCol];
                this.boardCells[this.cursorRow][this.cursorCol] = 0;
                this.cursorRow--;
            }

        }
        this.restoreClip(
                this.backBuffer);
        sound.playSound(3);
    }

    private void compactSideBoard() {
        int col;
        int row;
        if (this.sideColCount > 2 && this.sideRowCount > 2) {
            for (row = 1; row < this.sideRowCount; row++) {
                // Same uniform test as the main board, but it compares col - 1 with col, so it
                // finishes at col = sideColCount - 1.
                for (col = 2; col < this.sideColCount; col++) {
                    if (this.sideBoardCells[row][col - 1] != this.sideBoardCells[row][col]) {
                        col = 100;
                    }
                    if (col == this.sideColCount - 1) {
                        this.removeSideLine(0, row);
                        this.sideRowCount--;
                        return;
                    }
                }
            }
            for (col = 1; col < this.sideColCount; col++) {
                for (row = 2; row < this.sideRowCount; row++) {
                    if (this.sideBoardCells[row - 1][col] != this.sideBoardCells[row][col]) {
                        row = 100;
                    }
                    if (row == this.sideRowCount - 1) {
                        this.removeSideLine(col, 0);
                        this.sideColCount--;
                        return;
                    }
                }
            }
        } else if (this.sideColCount == 2 && this.sideRowCount == 2) {
            // Same small-board endings as compactBoard.
            this.removeSideLine(0, 1);
            this.sideColCount--;
            this.sideRowCount--;
        } else if (this.sideColCount == 2 && this.sideRowCount > 1) {
            this.removeSideLine(0, 1);
            this.sideRowCount--;
        } else if (this.sideRowCount == 2 && this.sideColCount > 1) {
            this.removeSideLine(1, 0);
            this.sideColCount--;
        }
    }

    /**
     * Side copy of removeLine. It resets the side solver, marks the side board for a full redraw
     * and pulls the cursor in with the border.
     */
    private void removeSideLine(int col, int row) {
        // Unlike removeLine, this plays no sound and paints the removed line only into backBuffer.
        this.sideSolverPhase = 0;
        this.redrawSideBoardFlag = 1;
        if (col > 0) {
            for (int y = 1; y < this.sideRowCount; y++) {
                this.drawSideTile(this.backBuffer, y, col);
            }
        }
        if (row > 0) {
            for (int x = 1; x < this.sideColCount; x++) {
                this.drawSideTile(this.backBuffer, row, x);
            }
        }
        if (col != 0) {
            for (int y = 1; y < this.sideRowCount; y++) {
                for (int x = col; x < this.sideColCount; x++) {
                    this.sideBoardCells[y][x] = this.sideBoardCells[y][x + 1];
                }
            }
            if (this.sideCursorCol >= col && this.sideCursorCol >= this.sideColCount - 1) {
                this.sideBoardCells[this.sideCursorRow][this.sideCursorCol - 1] = this.sideBoardCells[this.sideCursorRow][this.sideCursorCol];
                this.sideBoardCells[this.sideCursorRow][this.sideCursorCol] = 0;
                this.sideCursorCol--;
            }
        } else if (row != 0) {
            for (int x = 1; x < this.sideColCount; x++) {
                for (int y = row; y < this.sideRowCount; y++) {
                    this.sideBoardCells[y][x] = this.sideBoardCells[y + 1][x];
                }
            }
            if (this.sideCursorRow >= row && this.sideCursorRow >= this.sideRowCount - 1) {
                this.sideBoardCells[this.sideCursorRow - 1][this.sideCursorCol] = this.sideBoardCells[this.sideCursorRow][this.sideCursorCol];
                this.sideBoardCells[this.sideCursorRow][this.sideCursorCol] = 0;
                this.sideCursorRow--;
            }
        }
    }

    /**
     * Walks the side cursor the opposite way to shiftSideTileRight: left along row 0, up the right
     * column, right along the bottom, down column 0. The tile moves with it.
     */
    private void shiftSideTileLeft() {
        this.sideMoveCount++;
        if (this.sideCursorRow == 0) {
            this.sideBoardCells[this.sideCursorRow][this.sideCursorCol - 1] = this.sideBoardCells[this.sideCursorRow][this.sideCursorCol];
            this.sideBoardCells[this.sideCursorRow][this.sideCursorCol] = 0;
            this.sideCursorCol--;
        } else if (this.sideCursorRow == this.sideRowCount) {
            this.sideBoardCells[this.sideCursorRow][this.sideCursorCol + 1] = this.sideBoardCells[this.sideCursorRow][this.sideCursorCol];
            this.sideBoardCells[this.sideCursorRow][this.sideCursorCol] = 0;
            this.sideCursorCol++;
        } else if (this.sideCursorCol == 0) {
            this.sideBoardCells[this.sideCursorRow + 1][this.sideCursorCol] = this.sideBoardCells[this.sideCursorRow][this.sideCursorCol];
            this
                    .sideBoardCells[this.sideCursorRow][this.sideCursorCol] = 0;
            this.sideCursorRow++;
        } else if (this.sideCursorCol == this.sideColCount) {
            this.sideBoardCells[this.sideCursorRow - 1][this.sideCursorCol] = this.sideBoardCells[this.sideCursorRow][this.sideCursorCol];
            this
                    .sideBoardCells[this.sideCursorRow][this.sideCursorCol] = 0;
            this.sideCursorRow--;
        }
        // If the step landed on a corner, moveSideTile carries the tile one more step onto the
        // next edge, so a move does not end on a corner.
        this.moveSideTile(1, 0);
    }

    /**
     * Walks the side tile one step the other way around the ring: right along row 0, down the
     * right column, left along the bottom and up column 0. Each step counts as a move.
     */
    private void shiftSideTileRight() {
        this.sideMoveCount++;
        if (this.sideCursorRow == 0) {
            this.sideBoardCells[this.sideCursorRow][this.sideCursorCol + 1] = this.sideBoardCells[this.sideCursorRow][this.sideCursorCol];
            this.sideBoardCells[this.sideCursorRow][this.sideCursorCol] = 0;
            this.sideCursorCol++;
        } else if (this.sideCursorRow == this.sideRowCount) {
            this.sideBoardCells[this.sideCursorRow][this.sideCursorCol - 1] = this.sideBoardCells[this.sideCursorRow][this.sideCursorCol];
            this.sideBoardCells[this.sideCursorRow][this.sideCursorCol] = 0;
            this.sideCursorCol--;
        } else if (this.sideCursorCol == 0) {
            this.sideBoardCells[this.sideCursorRow - 1][this.sideCursorCol] = this.sideBoardCells[this.sideCursorRow][this.sideCursorCol];
            this
                    .sideBoardCells[this.sideCursorRow][this.sideCursorCol] = 0;
            this.sideCursorRow--;
        } else if (this.sideCursorCol == this.sideColCount) {
            this.sideBoardCells[this.sideCursorRow + 1][this.sideCursorCol] = this.sideBoardCells[this.sideCursorRow][this.sideCursorCol];
            this
                    .sideBoardCells[this.sideCursorRow][this.sideCursorCol] = 0;
            this.sideCursorRow++;
        }
        this.moveSideTile(0, 1);
    }

    /**
     * Side twin of pushHeldTile. sideShiftPending asks drawSideShiftedRow to redraw the pushed line.
     */
    private void pushSideHeldTile() {
        // Set before the move so drawSideShiftedRow repaints the pushed line on the next frame,
        // working out the line from the cursor's new position.
        this.sideShiftPending = 1;
        this.sideMoveCount++;
        if (this.sideCursorRow == 0) {
            for (int row = this.sideRowCount; row > 0; row--) {
                this.sideBoardCells[row][this.sideCursorCol] = this.sideBoardCells[row - 1][this.sideCursorCol];
            }
            this.sideBoardCells[this.sideCursorRow][this.sideCursorCol] = 0;
            this.sideCursorRow = this.sideRowCount;
        } else if (this.sideCursorRow == this.sideRowCount) {
            for (int row = 0; row < this.sideRowCount; row++) {
                this.sideBoardCells[row][this.sideCursorCol] = this.sideBoardCells[row + 1][this.sideCursorCol];
            }
            this.sideBoardCells[this.sideCursorRow][this.sideCursorCol] = 0;
            this.sideCursorRow = 0;
        } else if (this.sideCursorCol == 0) {
            for (int col = this.sideColCount; col > 0; col--) {
                this.sideBoardCells[this.sideCursorRow][col] = this.sideBoardCells[this.sideCursorRow][col - 1];
            }
            this.sideBoardCells[this.sideCursorRow][this.sideCursorCol] = 0;
            this.sideCursorCol = this.sideColCount;
        } else if (this.sideCursorCol == this.sideColCount) {
            for (int col = 0; col < this.sideColCount; col++) {
                this.sideBoardCells[this.sideCursorRow][col] = this.sideBoardCells[this.sideCursorRow][col + 1];
            }
            this.sideBoardCells[this.sideCursorRow][this.sideCursorCol] = 0;
            this.sideCursorCol = 0;
        }
    }

    /**
     * Moves the held tile one step along the ring: right along row 0, left along the last row, up
     * column 0 and down the last column, counting a move. moveTile then carries it past a corner.
     */
    private void shiftTileRight() {
        this.moveCount++;
        if (this.cursorRow == 0) {
            this.boardCells[this.cursorRow][this.cursorCol + 1] = this.boardCells[this.cursorRow][this.cursorCol];
            this.boardCells[this.cursorRow][this.cursorCol] = 0;
            this.cursorCol++;
        } else if (this.cursorRow == this.rowCount) {
            this.boardCells[this.cursorRow][this.cursorCol - 1] = this.boardCells[this.cursorRow][this.cursorCol];
            this.boardCells[this.cursorRow][this.cursorCol] = 0;
            this.cursorCol--;
        } else if (this.cursorCol == 0) {
            this.boardCells[this.cursorRow - 1][this.cursorCol] = this.boardCells[this.cursorRow][this.cursorCol];
            this.boardCells[this.cursorRow][this.cursorCol] = 0;
            this.cursorRow--;
        } else if (this.cursorCol == this.colCount) {
            this.boardCells[this.cursorRow + 1][this.cursorCol] = this.boardCells[this.cursorRow][this.cursorCol];
            this.boardCells[this.cursorRow][this.cursorCol] = 0;
            this.cursorRow++;
        }
        this.moveTile(0, 1);
    }

    /**
     * Same walk in the opposite direction.
     */
    private void shiftTileLeft() {
        this.moveCount++;
        if (this.cursorRow == 0) {
            this.boardCells[this.cursorRow][this.cursorCol - 1] = this.boardCells[this.cursorRow][this.cursorCol];
            this.boardCells[this.cursorRow][this.cursorCol] = 0;
            this.cursorCol--;
        } else if (this.cursorRow == this.rowCount) {
            this.boardCells[this.cursorRow][this.cursorCol + 1] = this.boardCells[this.cursorRow][this.cursorCol];
            this.boardCells[this.cursorRow][this.cursorCol] = 0;
            this.cursorCol++;
        } else if (this.cursorCol == 0) {
            this.boardCells[this.cursorRow + 1][this.cursorCol] = this.boardCells[this.cursorRow][this.cursorCol];
            this.boardCells[this.cursorRow][this.cursorCol] = 0;
            this.cursorRow++;
        } else if (this.cursorCol == this.colCount) {
            this.boardCells[this.cursorRow - 1][this.cursorCol] = this.boardCells[this.cursorRow][this.cursorCol];
            this.boardCells[this.cursorRow][this.cursorCol] = 0;
            this.cursorRow--;
        }
        this.moveTile(1, 0);
    }

    /**
     * Pushes the held tile into the board from its border cell. The line under it slides one cell,
     * the far inner cell is pushed onto the opposite border and becomes the held tile, and the old
     * border cell is cleared. Example: with rowCount 6 and a held 4 at (0, 3) over rows 1-5
     * holding 1, 2, 3, 5, 6, rows 1-5 become 4, 1, 2, 3, 5 and the 6 is held at (6, 3).
     */
    private void pushHeldTile() {
        sound.playSound(11);
        this.moveCount++;
        if (this.cursorRow == 0) {
            for (int row = this.rowCount; row > 0; row--) {
                this.boardCells[row][this.cursorCol] = this.boardCells[row - 1][this.cursorCol];
            }
            this.boardCells[this.cursorRow][this.cursorCol] = 0;
            this.cursorRow = this.rowCount;
            // Column pushes record the column for drawShiftedRow; row pushes below record 10 +
            // row.
            this.pendingShiftIndex = this.cursorCol;
        } else if (this.cursorRow == this.rowCount) {
            // From the bottom the column slides up, and the row 1 cell comes out at row 0.
            for (int row = 0; row < this.rowCount; row++) {
                this.boardCells[row][this.cursorCol] = this.boardCells[row + 1][this.cursorCol];
            }
            this.boardCells[this.cursorRow][this.cursorCol] = 0;
            this.cursorRow = 0;
            this.pendingShiftIndex = this.cursorCol;
        } else if (this.cursorCol == 0) {
            // From column 0 the row slides right, and the last inner cell comes out at column
            // colCount.
            for (int col = this.colCount; col > 0; col--) {
                this.boardCells[this.cursorRow][col] = this.boardCells[this.cursorRow][col - 1];
            }
            this.boardCells[this.cursorRow][this.cursorCol] = 0;
            this.cursorCol = this.colCount;
            this.pendingShiftIndex = (short) (10 + this.cursorRow);
        } else if (this.cursorCol == this.colCount) {
            // From the far column the row slides left, and the column 1 cell comes out at column
            // 0.
            for (int col = 0; col < this.colCount; col++) {
                this.boardCells[this.cursorRow][col] = this.boardCells[this.cursorRow][col + 1];
            }
            this.boardCells[this.cursorRow][this.cursorCol] = 0;
            this.cursorCol = 0;
            this.pendingShiftIndex = (short) (10 + this.cursorRow);
        }
    }

    // Moves the cursor tile off a corner of the board
    private void moveTile(int rowStep, int colStep) {
        // (rowStep, colStep) is (1, 0) from shiftTileLeft and (0, 1) from shiftTileRight. Each
        // corner turns that step onto the next edge in the same walking direction.
        if (this.cursorCol == 0 && this.cursorRow == 0) {
            this.boardCells[rowStep][colStep] = this.boardCells[0][0];
            this.boardCells[0][0] = 0;
            this.cursorRow += rowStep;
            this.cursorCol += colStep;
        } else if (this.cursorCol == 0 && this.cursorRow == this.rowCount) {
            this.boardCells[this.rowCount - colStep][rowStep] = this.boardCells[this.rowCount][0];
            this.boardCells[this.rowCount][0] = 0;
            this.cursorCol += rowStep;
            this.cursorRow -= colStep;
        } else if (this.cursorCol == this.colCount && this.cursorRow == this.rowCount) {
            this.boardCells[this.rowCount - rowStep][this.colCount - colStep] = this.boardCells[this.rowCount][this.colCount];
            this.boardCells[this.rowCount][this.colCount] = 0;
            this.cursorRow -= rowStep;
            this.cursorCol -= colStep;
        } else if (this.cursorCol == this.colCount && this.cursorRow == 0) {
            // Top-right corner: coming from shiftTileRight (0, 1), the tile goes on down to (1,
            // colCount); coming from shiftTileLeft (1, 0), it goes on to (0, colCount - 1).
            this.boardCells[colStep][this.colCount - rowStep] = this.boardCells[0][this.colCount];
            this.boardCells[0][this.colCount] = 0;
            this.cursorCol -= rowStep;
            this.cursorRow += colStep;
        }
    }

    /**
     * Side copy of moveTile with the same corner rules.
     */
    private void moveSideTile(int rowStep, int colStep) {
        if (this.sideCursorCol == 0 && this.sideCursorRow == 0) {
            this.sideBoardCells[rowStep][colStep] = this.sideBoardCells[0][0];
            this.sideBoardCells[0][0] = 0;
            this.sideCursorRow += rowStep;
            this.sideCursorCol += colStep;
        } else if (this.sideCursorCol == 0 && this.sideCursorRow == this.sideRowCount) {
            this.sideBoardCells[this.sideRowCount - colStep][rowStep] = this.sideBoardCells[this.sideRowCount][0];
            this.sideBoardCells[this.sideRowCount][0] = 0;
            this.sideCursorCol += rowStep;
            this.sideCursorRow -= colStep;
        } else if (this.sideCursorCol == this.sideColCount && this.sideCursorRow == this.sideRowCount) {
            this.sideBoardCells[this.sideRowCount - rowStep][this.sideColCount - colStep] = this.sideBoardCells[this.sideRowCount][this.sideColCount];
            this.sideBoardCells[this.sideRowCount][this.sideColCount] = 0;
            this.sideCursorRow -= rowStep;
            this.sideCursorCol -= colStep;
        } else if (this.sideCursorCol == this.sideColCount && this.sideCursorRow == 0) {
            this.sideBoardCells[colStep][this.sideColCount - rowStep] = this.sideBoardCells[0][this.sideColCount];
            this.sideBoardCells[0][this.sideColCount] = 0;
            this.sideCursorCol -= rowStep;
            this.sideCursorRow += colStep;
        }
    }

    /**
     * Draws one inner side cell at its isometric place. The 10x10 clip shows frame color - 1 of a
     * small strip chosen by position: 0 at the last inner corner, 1 on the last column, 2 on the
     * last row and 5 elsewhere. Color 0 shifts the strip out of the clip, so nothing is drawn.
     */
    private void drawSideTile(Graphics g, int row, int col) {
        int tile;
        if (col == this.sideColCount - 1 && row == this.sideRowCount - 1) {
            tile = 0;
        } else if (col == this.sideColCount - 1) {
            tile = 1;
        } else if (row == this.sideRowCount - 1) {
            tile = 2;
        } else {
            tile = 5;
        }
        g.setClip(this.sideBoardX - row * 6 + col * 6, this.sideBoardY + row * 3 + col * 3, 10, 10);
        g.drawImage(
                this.boardSmallImages[tile],
                this.sideBoardX - row * 6 + col * 6 - this.sideBoardCells[row][col] * 10 + 10,
                this.sideBoardY + row * 3 + col * 3,
                Graphics.TOP | Graphics.LEFT);
        this.resetClip(
                g);
    }

    /**
     * Main-board cell drawing with 18x18 frames and the same strip choice. While redrawBoardFlag
     * is 1 it draws frame 7 (offset 126) instead of the cell color, which removeLine uses to mark
     * the line being removed.
     */
    void drawBoardTile(Graphics g, int row, int col) {
        int tile;
        if (col == this.colCount - 1 && row == this.rowCount - 1) {
            tile = 0;
        } else if (col == this.colCount - 1) {
            tile = 1;
        } else if (row == this.rowCount - 1) {
            tile = 2;
        } else {
            tile = 5;
        }
        g.setClip(this.boardX - row * 10 + col * 10, this.boardY + row * 5 + col * 5, 18, 18);
        if (this.redrawBoardFlag == 1) {
            g.drawImage(
                    this.boardImages[tile],
                    this.boardX - row * 10 + col * 10 - 126,
                    this.boardY + row * 5 + col * 5,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(
                    this.boardImages[tile],
                    this.boardX - row * 10 + col * 10 - (this.boardCells[row][col]) * 18 + 18,
                    this.boardY + row * 5 + col * 5,
                    Graphics.TOP | Graphics.LEFT);
        }
        this.resetClip(
                g);
    }

    /**
     * Repaints the background over the band y 60 to 154 where the main board sits, erasing the old
     * board before a redraw.
     */
    private void clearBoardArea(Graphics g) {
        g.setClip(0, 60, 176, 95);
        this.drawMainBackground(g);
        this.resetClip(
                g);
    }

    /**
     * Same for the side board area, x 70 to 173 and y 0 to 54.
     */
    private void clearSideBoardArea(Graphics g) {
        g.setClip(70, 0, 104, 55);
        this.drawMainBackground(g);
        this.resetClip(
                g);
    }

    /**
     * Plays the main board when solverOn[0] is 1, one move per call at most. Phase 0 picks the
     * axis and the target color, phase 1 finds a target tile outside the line being filled, and
     * phase 2 makes moves. Pushes that change the layout send it back to phase 1, and removeLine
     * sends it back to phase 0.
     */
    private void runSolverStep() {
        // Each call takes one phase step, so choosing, searching and each move fall on separate
        // solver frames.
        if (this.solverPhase == 0) {
            this.solverAxis = this.chooseOrientation();
            this.targetValue = findDominantColor();
            solverPhase = 1;
        } else if (this.solverPhase == 1) {
            if (this.solverAxis == 0) {
                findTargetInRows();
            } else {
                findTargetInColumns();
            }
            solverPhase = 2;
        } else if (this.solverPhase == 2) {
            if (this.solverAxis == 0) {
                this.solveByMoves();
            } else {
                this.solveByMovesAlt();
            }
        }
    }

    /**
     * Fills the shorter line: column 1 (axis 1) when there are more columns than rows, otherwise
     * row 1 (axis 0), ties included.
     */
    private short chooseOrientation() {
        if (this.colCount > this.rowCount) {
            return 1;
        }
        return 0;
    }

    /**
     * Picks the color to gather. Among colors with at least lineLength - 1 cells on the board,
     * counting the held tile, it takes the one already most present in the line. Ties go to the
     * higher color, and 0 comes back when no color has enough.
     */
    private short findDominantColor() {
        short lineLength;
        if (this.solverAxis == 0) {
            lineLength = this.colCount;
        } else {
            lineLength = this.rowCount;
        }
        for (int k = 0; k < 8; k++) {
            this.colorCounts[k] = 0;
        }
        this.colorCounts[this.boardCells[this.cursorRow][this.cursorCol]]++;
        for (int row = 1; row < this.rowCount; row++) {
            for (int col = 1; col < this.colCount; col++) {
                this.colorCounts[this.boardCells[row][col]]++;
            }
        }
        for (int k = 0; k < 8; k++) {
            this.lineCounts[k] = 0;
        }
        for (int k = 1; k < lineLength; k++) {
            if (this.solverAxis == 0) {
                this.lineCounts[this.boardCells[1][k]]++;
            } else {
                this.lineCounts[this.boardCells[k][1]]++;
            }
        }
        this.bestColor = 0;
        for (short k = 1; k < 8; k++) {
            // Example with colCount 6 on axis 0: a color needs 5 cells. If row 1 holds 2, 2, 3, 2,
            // 5 and colors 2 and 3 both qualify, 2 wins with 3 cells in the line against 1.
            if (this.colorCounts[k] >= lineLength - 1) {
                this.bestColor = this.lineCounts[this.bestColor] > this.lineCounts[k] ? this.bestColor : k;
            }
        }
        return
                this.bestColor;
    }

    /**
     * Finds the first targetValue tile row by row from row 2, so a tile already in row 1 is never
     * picked. If none is found, targetRow and targetCol keep their old values.
     */
    private void findTargetInRows() {
        for (short row = 2; row < this.rowCount; row++) {
            for (short col = 1; col < this.colCount; col++) {
                if (this.boardCells[row][col] == this.targetValue) {
                    this.targetCol = col;
                    this.targetRow = row;
                    return;
                }
            }
        }
    }

    /**
     * Column-wise twin for the column 1 axis, starting at column 2.
     */
    private void findTargetInColumns() {
        for (short col = 2; col < this.colCount; col++) {
            for (short row = 1; row < this.rowCount; row++) {
                if (this.boardCells[row][col] == this.targetValue) {
                    this.targetRow = row;
                    this.targetCol = col;
                    return;
                }
            }
        }
    }

    /**
     * One move toward filling row 1, chosen from the cursor's edge, the held color and the target.
     * With another color held it walks and pushes lines to move the target tile. With the target
     * color held it walks to a column whose row 1 cell lacks it and pushes it in there. Pushes
     * that change what it is tracking send the solver back to phase 1 for a new target.
     */
    private void solveByMoves() {
        if (this.boardCells[this.cursorRow][this.cursorCol] != this.targetValue) {
            // Target in row 2: from either side border the cursor heads down to the bottom border,
            // walks to targetCol and pushes that column up, which lifts the target into row 1.
            if (this.targetRow == 2) {
                if (this.cursorRow == 0) {
                    if (this.boardCells[1][this.cursorCol] != this.targetValue) {
                        this.pushHeldTile();
                        solverPhase = 1;
                    } else {
                        this.shiftTileRight();
                    }
                } else if (this.cursorCol == 0) {
                    this.shiftTileLeft();
                } else if (this.cursorCol == this.colCount) {
                    this.shiftTileRight();
                } else if (this.cursorCol > this.targetCol) {
                    this.shiftTileRight();
                } else if (this.cursorCol < this.targetCol) {
                    this.shiftTileLeft();
                } else {
                    this.pushHeldTile();
                    solverPhase = 1;
                }
            } else if (this.cursorCol == this.colCount) {
                // Right border, target below row 2. Away from the target's row it walks toward
                // that row. If the target is in the right half, it instead uses findTargetCol two
                // rows below the target to choose between pushing where it stands and walking to
                // that lower row. Level with the target, it pushes the row from the right when the
                // target is in the left half.
                if (this.cursorRow != this.targetRow) {
                    if (this.targetCol > this.colCount / 2) {
                        if (this.cursorRow == 1) {
                            this.shiftTileRight();
                        } else if (this.targetRow + 2 < this.rowCount) {
                            this.candidateA = findTargetCol(this.targetRow + 2);
                            if (this.candidateA > 0) {
                                if (this.candidateA > this.colCount / 2) {
                                    this.pushHeldTile();
                                } else if (this.cursorRow > this.targetRow + 2) {
                                    this.shiftTileLeft();
                                } else if (this.cursorRow < this.targetRow + 2) {
                                    this.shiftTileRight();
                                } else {
                                    this.pushHeldTile();
                                }
                            } else {
                                this.pushHeldTile();
                            }
                        } else {
                            this.pushHeldTile();
                        }
                    } else if (this.cursorRow > this.targetRow) {
                        this.shiftTileLeft();
                    } else {
                        this.shiftTileRight();
                    }
                } else if (this.targetCol > this.colCount / 2) {
                    if (this.cursorRow == this.rowCount - 1) {
                        this.shiftTileLeft();
                    } else {
                        this.shiftTileRight();
                    }
                } else {
                    this.pushHeldTile();
                }
            } else if (this.cursorCol == 0) {
                // Left border: the same rules as the right border with the halves swapped, so
                // level with the target it pushes from the left when the target is in the right
                // half.
                if (this.cursorRow != this.targetRow) {
                    if (this.targetCol > this.colCount / 2) {
                        if (this.cursorRow > this.targetRow) {
                            this.shiftTileRight();
                        } else {
                            this.shiftTileLeft();
                        }
                    } else if (this.cursorRow == 1) {
                        this.shiftTileLeft();
                    } else if (this.targetRow + 2 < this.rowCount) {
                        this.candidateA = findTargetCol(this.targetRow + 2);
                        if (this.candidateA > 0) {
                            if (this.candidateA > this.colCount / 2) {
                                if (this.cursorRow > this.targetRow + 2) {
                                    this.shiftTileRight();
                                } else if (this.cursorRow < this.targetRow + 2) {
                                    this.shiftTileLeft();
                                } else {
                                    this.pushHeldTile();
                                }
                            } else {
                                this.pushHeldTile();
                            }
                        } else {
                            this.pushHeldTile();
                        }
                    } else {
                        this.pushHeldTile();
                    }
                } else if (this.targetCol > this.colCount / 2) {
                    this.pushHeldTile();
                } else if (this.cursorRow == this.rowCount - 1) {
                    this.shiftTileRight();
                } else {
                    this.shiftTileLeft();
                }
            } else if (this.cursorRow == 0) {
                // On row 0 it pushes down any column whose row 1 cell lacks the target and then
                // rescans; otherwise it walks right along the top.
                if (this.boardCells[1][this.cursorCol] != this.targetValue) {
                    this.pushHeldTile();
                    solverPhase = 1;
                } else {
                    this.shiftTileRight();
                }
            } else if (this.cursorRow == this.rowCount) {
                // On the bottom border it walks toward column 0 when the target is in the right
                // half and toward the far column otherwise, the sides from which the rules above
                // push.
                if (this.targetCol > this.colCount / 2) {
                    this.shiftTileRight();
                } else {
                    this.shiftTileLeft();
                }
            }
        } else if (this.cursorCol == 0) {
            // Holding the target color at row 1 of column 0, it pushes into row 1 from the left
            // unless the last two cells of row 1 already hold the target.
            if (this.cursorRow == 1) {
                if (this.boardCells[1][this.colCount - 1] == this.targetValue && this.boardCells[1][this.colCount - 2] == this.targetValue) {
                    this.shiftTileRight();
                } else {
                    this.pushHeldTile();
                    solverPhase = 1;
                }
            } else {
                // Lower on column 0 it walks up toward row 1.
                this.shiftTileRight();
            }
        } else if (this.cursorRow == 0) {
            // On row 0 with the target color held, it pushes into any column whose row 1 cell
            // lacks it; otherwise it walks toward the first such column given by
            // findFirstNonTarget.
            if (this.boardCells[1][this.cursorCol] != this.targetValue) {
                solverPhase = 1;
                this.pushHeldTile();
            } else if (this.cursorCol > findFirstNonTarget()) {
                this.shiftTileLeft();
            } else {
                this.shiftTileRight();
            }
        } else if (this.cursorCol == this.colCount) {
            // On the right border with the target color held it walks up, pushing row 1 only when
            // cell (1,1) still lacks the target.
            if (this.cursorRow == 1 && this.boardCells[1][1] != this.targetValue) {
                this.pushHeldTile();
                solverPhase = 1;
            } else {
                this.shiftTileLeft();
            }
        } else {
            // Elsewhere, which is the bottom border, it walks left toward column 0.
            this.shiftTileRight();
        }
    }

    /**
     * Column 1 version of solveByMoves: the same choices with rows and columns swapped, working
     * from column 0 and the top and bottom borders.
     */
    private void solveByMovesAlt() {
        if (this.boardCells[this.cursorRow][this.cursorCol] != this.targetValue) {
            // Target in column 2: from the top or bottom border the cursor walks toward the right
            // border, moves to targetRow and pushes that row in from the right, which shifts the
            // target into column 1.
            if (this.targetCol == 2) {
                if (this.cursorCol == 0) {
                    if (this.boardCells[this.cursorRow][1] != this.targetValue) {
                        this.pushHeldTile();
                        solverPhase = 1;
                    } else {
                        this.shiftTileRight();
                    }
                } else if (this.cursorRow == 0) {
                    this.shiftTileRight();
                } else if (this.cursorRow == this.rowCount) {
                    this.shiftTileLeft();
                } else if (this.cursorRow > this.targetRow) {
                    this.shiftTileLeft();
                } else if (this.cursorRow < this.targetRow) {
                    this.shiftTileRight();
                } else {
                    this.pushHeldTile();
                    solverPhase = 1;
                }
            } else if (this.cursorRow == this.rowCount) {
                if (this.cursorCol != this.targetCol) {
                    if (this.targetRow > this.rowCount / 2) {
                        if (this.cursorCol == 1) {
                            this.shiftTileLeft();
                        } else if (this.targetCol + 2 < this.colCount) {
                            this.candidateB = findTargetRow((short) (this.targetCol + 2));
                            if (this.candidateB > 0) {
                                if (this.candidateB > this.rowCount / 2) {
                                    if (this.cursorCol > this.targetCol + 2) {
                                        this.shiftTileRight();
                                    } else if (this.cursorCol < this.targetCol + 2) {
                                        this.shiftTileLeft();
                                    } else {
                                        this.pushHeldTile();
                                    }
                                } else {
                                    this.pushHeldTile();
                                }
                            } else {
                                this.pushHeldTile();
                            }
                        } else {
                            this.pushHeldTile();
                        }
                    } else if (this.cursorCol > this.targetCol) {
                        this.shiftTileRight();
                    } else {
                        this.shiftTileLeft();
                    }
                } else if (this.targetRow > this.rowCount / 2) {
                    if (this.cursorCol == this.colCount - 1) {
                        this.shiftTileRight();
                    } else {
                        this.shiftTileLeft();
                    }
                } else {
                    this.pushHeldTile();
                }
            } else if (this.cursorRow == 0) {
                if (this.cursorCol != this.targetCol) {
                    if (this.targetRow > this.rowCount / 2) {
                        if (this.cursorCol > this.targetCol) {
                            this.shiftTileLeft();
                        } else {
                            this.shiftTileRight();
                        }
                    } else if (this.cursorCol == 1) {
                        this.shiftTileRight();
                    } else if (this.targetCol + 2 < this.colCount) {
                        this.candidateB = findTargetRow((short) (this.targetCol + 2));
                        if (this.candidateB > 0) {
                            if (this.candidateB > this.rowCount / 2) {
                                if (this.cursorCol > this.targetCol + 2) {
                                    this.shiftTileLeft();
                                } else if (this.cursorCol < this.targetCol + 2) {
                                    this.shiftTileRight();
                                } else {
                                    this.pushHeldTile();
                                }
                            } else {
                                this.pushHeldTile();
                            }
                        } else {
                            this.pushHeldTile();
                        }
                    } else {
                        this.pushHeldTile();
                    }
                } else if (this.targetRow > this.rowCount / 2) {
                    this.pushHeldTile();
                } else if (this.cursorCol == this.colCount - 1) {
                    this.shiftTileLeft();
                } else {
                    this.shiftTileRight();
                }
            } else if (this.cursorCol == 0) {
                if (this.boardCells[this.cursorRow][1] != this.targetValue) {
                    this.pushHeldTile();
                    solverPhase = 1;
                } else {
                    this.shiftTileRight();
                }
            } else if (this.targetRow > this.rowCount / 2) {
                this.shiftTileLeft();
            } else {
                this.shiftTileRight();
            }
        } else if (this.cursorCol == 1 && this.cursorRow == 0) {
            // Holding the target color at (0, 1), it pushes down column 1 unless the column's last
            // inner cell already holds the target, in which case it steps onto column 0.
            if (this.boardCells[this.rowCount - 1][1] == this.targetValue) {
                this.shiftTileLeft();
            } else {
                this.pushHeldTile();
                solverPhase = 1;
            }
        } else if (this.cursorCol == 0) {
            // On column 0 with the target color held, it pushes into any row whose column 1 cell
            // lacks it; otherwise it walks toward the first such row given by
            // findFirstNonTargetRow.
            if (this.boardCells[this.cursorRow][1] != this.targetValue) {
                solverPhase = 1;
                this.pushHeldTile();
            } else if (this.cursorRow > findFirstNonTargetRow()) {
                this.shiftTileRight();
            } else {
                this.shiftTileLeft();
            }
        } else if (this.cursorRow == this.rowCount) {
            if (this.cursorCol == 1) {
                if (this.boardCells[1][1] == this.targetValue && this.boardCells[2][1] == this.targetValue) {
                    this.shiftTileRight();
                } else {
                    this.pushHeldTile();
                    solverPhase = 1;
                }
            } else {
                this.shiftTileRight();
            }
        } else if (this.cursorCol == this.colCount) {
            this.shiftTileRight();
        } else if (this.cursorRow == 0) {
            if (this.cursorCol == 1 && this.boardCells[this.rowCount - 1][1] != this.targetValue) {
                this.pushHeldTile();
                solverPhase = 1;
            } else {
                this.shiftTileLeft();
            }
        }
    }

    /**
     * First column of row 1 that lacks targetValue, or 0 when the whole row holds it. 0 works as
     * "none" because column 0 is border.
     */
    private int findFirstNonTarget() {
        for (int col = 1; col < this.colCount; col++) {
            if (this.boardCells[1][col] != this.targetValue) {
                return col;
            }
        }
        return 0;
    }

    /**
     * First column of the given row holding targetValue, or 0 when there is none.
     */
    private short findTargetCol(int row) {
        for (short col = 1; col < this.colCount; col++) {
            if (this.boardCells[row][col] == this.targetValue) {
                return col;
            }
        }
        return 0;
    }

    /**
     * First row of column 1 that lacks targetValue, or 0 when the whole column holds it.
     */
    private int findFirstNonTargetRow() {
        for (int row = 1; row < this.rowCount; row++) {
            if (this.boardCells[row][1] != this.targetValue) {
                return row;
            }
        }
        return 0;
    }

    /**
     * First row of the given column holding targetValue, or 0 when there is none.
     */
    private short findTargetRow(short col) {
        for (short row = 1; row < this.rowCount; row++) {
            if (this.boardCells[row][col] == this.targetValue) {
                return row;
            }
        }
        return 0;
    }

    /**
     * Side twin of runSolverStep, one phase step per call on the side board's fields.
     */
    private void runSideSolverStep() {
        if (this.sideSolverPhase == 0) {
            this.sideSolverAxis = this.chooseSideOrientation();
            this.sideTargetValue = findSideDominantColor();
            this.sideSolverPhase = 1;
        } else if (this.sideSolverPhase == 1) {
            if (this.sideSolverAxis == 0) {
                this.findSideTargetInRows();
            } else {
                this.findSideTargetInColumns();
            }
            this.sideSolverPhase = 2;
        } else if (this.sideSolverPhase == 2) {
            if (this.sideSolverAxis == 0) {
                this.solveSideByMoves();
            } else {
                this.solveSideByMovesAlt();
            }
        }
    }

    /**
     * Same shorter-line rule for the side board.
     */
    private short chooseSideOrientation() {
        if (this.sideColCount > this.sideRowCount) {
            return 1;
        }
        return 0;
    }

    /**
     * Side twin of findDominantColor, using sideColorCounts and sideLineCounts.
     */
    private short findSideDominantColor() {
        short lineLength;
        if (this.sideSolverAxis == 0) {
            lineLength = this.sideColCount;
        } else {
            lineLength = this.sideRowCount;
        }
        for (int k = 0; k < 8; k++) {
            this.sideColorCounts[k] = 0;
        }
        this.sideColorCounts[this.sideBoardCells[this.sideCursorRow][this.sideCursorCol]]++;
        for (int row = 1; row < this.sideRowCount; row++) {
            for (int col = 1; col < this.sideColCount; col++) {
                this.sideColorCounts[this.sideBoardCells[row][col]]++;
            }
        }
        for (int k = 0; k < 8; k++) {
            this.sideLineCounts[k] = 0;
        }
        for (int k = 1; k < lineLength; k++) {
            if (this.sideSolverAxis == 0) {
                this.sideLineCounts[this.sideBoardCells[1][k]]++;
            } else {
                this.sideLineCounts[this.sideBoardCells[k][1]]++;
            }
        }
        this.sideBestColor = 0;
        for (short k = 1; k < 8; k++) {
            if (this.sideColorCounts[k] >= lineLength - 1) {
                this.sideBestColor = this.sideLineCounts[this.sideBestColor] > this.sideLineCounts[k] ? this.sideBestColor : k;
            }
        }
        return
                this.sideBestColor;
    }

    /**
     * Side twin of findTargetInRows; a miss leaves sideTargetRow and sideTargetCol unchanged.
     */
    private void findSideTargetInRows() {
        for (short row = 2; row < this.sideRowCount; row++) {
            for (short col = 1; col < this.sideColCount; col++) {
                if (this.sideBoardCells[row][col] == this.sideTargetValue) {
                    this.sideTargetCol = col;
                    this.sideTargetRow = row;
                    return;
                }
            }
        }
    }

    /**
     * Side twin of findTargetInColumns.
     */
    private void findSideTargetInColumns() {
        for (short col = 2; col < this.sideColCount; col++) {
            for (short row = 1; row < this.sideRowCount; row++) {
                if (this.sideBoardCells[row][col] == this.sideTargetValue) {
                    this.sideTargetRow = row;
                    this.sideTargetCol = col;
                    return;
                }
            }
        }
    }

    /**
     * Side version of solveByMoves for filling row 1. sideSolverPhase plays the role of solverPhase.
     */
    private void solveSideByMoves() {
        // Where orientationPair[0] is 0 the branches below walk directly instead of using the
        // findSideTargetCol look-ahead. With the entry at its starting value 1, the moves follow
        // solveByMoves.
        if (this.sideBoardCells[this.sideCursorRow][this.sideCursorCol] != this.sideTargetValue) {
            if (this.sideTargetRow == 2) {
                if (this.sideCursorRow == 0) {
                    if (this.sideBoardCells[1][this.sideCursorCol] != this.sideTargetValue) {
                        this.pushSideHeldTile();
                        this.sideSolverPhase = 1;
                    } else {
                        this.shiftSideTileRight();
                    }
                } else if (this.sideCursorCol == 0) {
                    this.shiftSideTileLeft();
                } else if (this.sideCursorCol == this.sideColCount) {
                    this.shiftSideTileRight();
                } else if (this.sideCursorCol > this.sideTargetCol) {
                    this.shiftSideTileRight();
                } else if (this.sideCursorCol < this.sideTargetCol) {
                    this.shiftSideTileLeft();
                } else {
                    this.pushSideHeldTile();
                    this.sideSolverPhase = 1;
                }
            } else if (this.sideCursorCol == this.sideColCount) {
                if (this.sideCursorRow != this.sideTargetRow) {
                    if (this.orientationPair[0] == 0) {
                        if (this.sideCursorRow > this.sideTargetRow) {
                            this.shiftSideTileLeft();
                        } else {
                            this.shiftSideTileRight();
                        }
                    } else if (this.sideTargetCol > this.sideColCount / 2) {
                        if (this.sideCursorRow == 1) {
                            this.shiftSideTileRight();
                        } else if (this.sideTargetRow + 2 < this.sideRowCount) {
                            this.sideCandidateA = (short) findSideTargetCol(this.sideTargetRow + 2);
                            if (this.sideCandidateA > 0) {
                                if (this.sideCandidateA > this.sideColCount / 2) {
                                    this.pushSideHeldTile();
                                } else if (this.sideCursorRow > this.sideTargetRow + 2) {
                                    this.shiftSideTileLeft();
                                } else if (this.sideCursorRow < this.sideTargetRow + 2) {
                                    this.shiftSideTileRight();
                                } else {
                                    this.pushSideHeldTile();
                                }
                            } else {
                                this.pushSideHeldTile();
                            }
                        } else {
                            this.pushSideHeldTile();
                        }
                    } else if (this.sideCursorRow > this.sideTargetRow) {
                        this.shiftSideTileLeft();
                    } else {
                        this.shiftSideTileRight();
                    }
                } else if (this.orientationPair[0] == 0) {
                    this.pushSideHeldTile();
                } else if (this.sideTargetCol > this.sideColCount / 2) {
                    if (this.sideCursorRow == this.sideRowCount - 1) {
                        this.shiftSideTileLeft();
                    } else {
                        this.shiftSideTileRight();
                    }
                } else {
                    this.pushSideHeldTile();
                }
            } else if (this.sideCursorCol == 0) {
                if (this.sideCursorRow != this.sideTargetRow) {
                    if (this.orientationPair[0] == 0) {
                        this.shiftSideTileRight();
                    } else if (this.sideTargetCol > this.sideColCount / 2) {
                        if (this.sideCursorRow > this.sideTargetRow) {
                            this.shiftSideTileRight();
                        } else {
                            this.shiftSideTileLeft();
                        }
                    } else if (this.sideCursorRow == 1) {
                        this.shiftSideTileLeft();
                    } else if (this.sideTargetRow + 2 < this.sideRowCount) {
                        this.sideCandidateA = (short) findSideTargetCol(this.sideTargetRow + 2);
                        if (this.sideCandidateA > 0) {
                            if (this.sideCandidateA > this.sideColCount / 2) {
                                if (this.sideCursorRow > this.sideTargetRow + 2) {
                                    this.shiftSideTileRight();
                                } else if (this.sideCursorRow < this.sideTargetRow + 2) {
                                    this.shiftSideTileLeft();
                                } else {
                                    this.pushSideHeldTile();
                                }
                            } else {
                                this.pushSideHeldTile();
                            }
                        } else {
                            this.pushSideHeldTile();
                        }
                    } else {
                        this.pushSideHeldTile();
                    }
                } else if (this.orientationPair[0] == 0) {
                    this.shiftSideTileRight();
                } else if (this.sideTargetCol > this.sideColCount / 2) {
                    this.pushSideHeldTile();
                } else if (this.sideCursorRow == this.sideRowCount - 1) {
                    this.shiftSideTileRight();
                } else {
                    this.shiftSideTileLeft();
                }
            } else if (this.sideCursorRow == 0) {
                if (this.sideBoardCells[1][this.sideCursorCol] != this.sideTargetValue) {
                    this.pushSideHeldTile();
                    this.sideSolverPhase = 1;
                } else {
                    this.shiftSideTileRight();
                }
            } else if (this.sideCursorRow == this.sideRowCount) {
                if (this.orientationPair[0] == 0) {
                    this.shiftSideTileLeft();
                } else if (this.sideTargetCol > this.sideColCount / 2) {
                    this.shiftSideTileRight();
                } else {
                    this.shiftSideTileLeft();
                }
            }
        } else if (this.sideCursorCol == 0) {
            if (this.sideCursorRow == 1) {
                if (this.sideBoardCells[1][this.sideColCount - 1] == this.sideTargetValue && this.sideBoardCells[1][this.sideColCount - 2] == this.sideTargetValue) {
                    this.shiftSideTileRight();
                } else {
                    this.pushSideHeldTile();
                    this.sideSolverPhase = 1;
                }
            } else {
                this.shiftSideTileRight();
            }
        } else if (this.sideCursorRow == 0) {
            if (this.sideBoardCells[1][this.sideCursorCol] != this.sideTargetValue) {
                this.sideSolverPhase = 1;
                this.pushSideHeldTile();
            } else if (this.sideCursorCol > findSideFirstNonTarget()) {
                this.shiftSideTileLeft();
            } else {
                this.shiftSideTileRight();
            }
        } else if (this.sideCursorCol == this.sideColCount) {
            if (this.sideCursorRow == 1 && this.sideBoardCells[1][1] != this.sideTargetValue) {
                this.pushSideHeldTile();
                this.sideSolverPhase = 1;
            } else {
                this.shiftSideTileLeft();
            }
        } else {
            this.shiftSideTileRight();
        }
    }

    /**
     * First column of side row 1 lacking sideTargetValue, or 0 when the row is full of it.
     */
    private int findSideFirstNonTarget() {
        for (int col = 1; col < this.sideColCount; col++) {
            if (this.sideBoardCells[1][col] != this.sideTargetValue) {
                return col;
            }
        }
        return 0;
    }

    /**
     * First column of the given side row holding sideTargetValue, or 0 when there is none.
     */
    private int findSideTargetCol(int row) {
        for (int col = 1; col < this.sideColCount; col++) {
            if (this.sideBoardCells[row][col] == this.sideTargetValue) {
                return col;
            }
        }
        return 0;
    }

    /**
     * Side twin of solveByMovesAlt for column 1, with orientationPair[1] as its extra switch.
     */
    private void solveSideByMovesAlt() {
        if (this.sideBoardCells[this.sideCursorRow][this.sideCursorCol] != this.sideTargetValue) {
            if (this.sideTargetCol == 2) {
                if (this.sideCursorCol == 0) {
                    if (this.sideBoardCells[this.sideCursorRow][1] != this.sideTargetValue) {
                        this.pushSideHeldTile();
                        this.sideSolverPhase = 1;
                    } else {
                        this.shiftSideTileRight();
                    }
                } else if (this.sideCursorRow == 0) {
                    this.shiftSideTileRight();
                } else if (this.sideCursorRow == this.sideRowCount) {
                    this.shiftSideTileLeft();
                } else if (this.sideCursorRow > this.sideTargetRow) {
                    this.shiftSideTileLeft();
                } else if (this.sideCursorRow < this.sideTargetRow) {
                    this.shiftSideTileRight();
                } else {
                    this.pushSideHeldTile();
                    this.sideSolverPhase = 1;
                }
            } else if (this.sideCursorRow == this.sideRowCount) {
                if (this.sideCursorCol != this.sideTargetCol) {
                    if (this.orientationPair[1] == 0) {
                        this.shiftSideTileRight();
                    } else if (this.sideTargetRow > this.sideRowCount / 2) {
                        if (this.sideCursorCol == 1) {
                            this.shiftSideTileLeft();
                        } else if (this.sideTargetCol + 2 < this.sideColCount) {
                            this.sideCandidateB = (short) findSideTargetRow(this.sideTargetCol + 2);
                            if (this.sideCandidateB > 0) {
                                if (this.sideCandidateB > this.sideRowCount / 2) {
                                    if (this.sideCursorCol > this.sideTargetCol + 2) {
                                        this.shiftSideTileRight();
                                    } else if (this.sideCursorCol < this.sideTargetCol + 2) {
                                        this.shiftSideTileLeft();
                                    } else {
                                        this.pushSideHeldTile();
                                    }
                                } else {
                                    this.pushSideHeldTile();
                                }
                            } else {
                                this.pushSideHeldTile();
                            }
                        } else {
                            this.pushSideHeldTile();
                        }
                    } else if (this.sideCursorCol > this.sideTargetCol) {
                        this.shiftSideTileRight();
                    } else {
                        this.shiftSideTileLeft();
                    }
                } else if (this.orientationPair[1] == 0) {
                    this.shiftSideTileRight();
                } else if (this.sideTargetRow > this.sideRowCount / 2) {
                    if (this.sideCursorCol == this.sideColCount - 1) {
                        this.shiftSideTileRight();
                    } else {
                        this.shiftSideTileLeft();
                    }
                } else {
                    this.pushSideHeldTile();
                }
            } else if (this.sideCursorRow == 0) {
                if (this.sideCursorCol != this.sideTargetCol) {
                    if (this.orientationPair[1] == 0) {
                        if (this.sideCursorCol > this.sideTargetCol) {
                            this.shiftSideTileLeft();
                        } else {
                            this.shiftSideTileRight();
                        }
                    } else if (this.sideTargetRow > this.sideRowCount / 2) {
                        if (this.sideCursorCol > this.sideTargetCol) {
                            this.shiftSideTileLeft();
                        } else {
                            this.shiftSideTileRight();
                        }
                    } else if (this.sideCursorCol == 1) {
                        this.shiftSideTileRight();
                    } else if (this.sideTargetCol + 2 < this.sideColCount) {
                        this.sideCandidateB = (short) findSideTargetRow(this.sideTargetCol + 2);
                        if (this.sideCandidateB > 0) {
                            if (this.sideCandidateB > this.sideRowCount / 2) {
                                if (this.sideCursorCol > this.sideTargetCol + 2) {
                                    this.shiftSideTileLeft();
                                } else if (this.sideCursorCol < this.sideTargetCol + 2) {
                                    this.shiftSideTileRight();
                                } else {
                                    this.pushSideHeldTile();
                                }
                            } else {
                                this.pushSideHeldTile();
                            }
                        } else {
                            this.pushSideHeldTile();
                        }
                    } else {
                        this.pushSideHeldTile();
                    }
                } else if (this.orientationPair[1] == 0) {
                    this.pushSideHeldTile();
                } else if (this.sideTargetRow > this.sideRowCount / 2) {
                    this.pushSideHeldTile();
                } else if (this.sideCursorCol == this.sideColCount - 1) {
                    this.shiftSideTileLeft();
                } else {
                    this.shiftSideTileRight();
                }
            } else if (this.sideCursorCol == 0) {
                if (this.sideBoardCells[this.sideCursorRow][1] != this.sideTargetValue) {
                    this.pushSideHeldTile();
                    this.sideSolverPhase = 1;
                } else {
                    this.shiftSideTileRight();
                }
            } else if (this.orientationPair[1] == 0) {
                this.shiftSideTileLeft();
            } else if (this.sideTargetRow > this.sideRowCount / 2) {
                this.shiftSideTileLeft();
            } else {
                this.shiftSideTileRight();
            }
        } else if (this.sideCursorCol == 1 && this.sideCursorRow == 0) {
            if (this.sideBoardCells[this.sideRowCount - 1][1] == this.sideTargetValue) {
                this.shiftSideTileLeft();
            } else {
                this.pushSideHeldTile();
                this.sideSolverPhase = 1;
            }
        } else if (this.sideCursorCol == 0) {
            if (this.sideBoardCells[this.sideCursorRow][1] != this.sideTargetValue) {
                this.sideSolverPhase = 1;
                this.pushSideHeldTile();
            } else if (this.sideCursorRow > findSideFirstNonTargetRow()) {
                this.shiftSideTileRight();
            } else {
                this.shiftSideTileLeft();
            }
        } else if (this.sideCursorRow == this.sideRowCount) {
            if (this.sideCursorCol == 1) {
                if (this.sideBoardCells[1][1] == this.sideTargetValue && this.sideBoardCells[2][1] == this.sideTargetValue) {
                    this.shiftSideTileRight();
                } else {
                    this.pushSideHeldTile();
                    this.sideSolverPhase = 1;
                }
            } else {
                this.shiftSideTileRight();
            }
        } else if (this.sideCursorCol == this.sideColCount) {
            this.shiftSideTileRight();
        } else if (this.sideCursorRow == 0) {
            if (this.sideCursorCol == 1 && this.sideBoardCells[this.sideRowCount - 1][1] != this.sideTargetValue) {
                this.pushSideHeldTile();
                this.sideSolverPhase = 1;
            } else {
                this.shiftSideTileLeft();
            }
        }
    }

    /**
     * First row of side column 1 lacking sideTargetValue, or 0 when the column is full of it.
     */
    private int findSideFirstNonTargetRow() {
        for (int row = 1; row < this.sideRowCount; row++) {
            if (this.sideBoardCells[row][1] != this.sideTargetValue) {
                return row;
            }
        }
        return 0;
    }

    /**
     * First row of the given side column holding sideTargetValue, or 0 when there is none.
     */
    private int findSideTargetRow(int col) {
        for (int row = 1; row < this.sideRowCount; row++) {
            if (this.sideBoardCells[row][col] == this.sideTargetValue) {
                return row;
            }
        }
        return 0;
    }

    /**
     * Draws moveCount as three digits at x 25, 33 and 41 near the bottom. Example: 127 gives 1, 2
     * and 7. From 1000 up only the last three digits show, because the hundreds digit is also
     * taken modulo 10.
     */
    private void drawMoveCounter(
            Graphics g) {
        g.setClip(25, GameState.screenHeight - 27, 8, 11);
        g.drawImage(this.numberImage, 25 - (this.moveCount / 100) % 10 * 8, GameState.screenHeight - 27, Graphics.TOP | Graphics.LEFT);
        g.setClip(25 + 8, GameState.screenHeight - 27, 8, 11);
        g.drawImage(this.numberImage, (25 + 8) - (this.moveCount / 10) % 10 * 8, GameState.screenHeight - 27, Graphics.TOP | Graphics.LEFT);
        g.setClip(25 + 8 + 8, GameState.screenHeight - 27, 8, 11);
        g.drawImage(this.numberImage, (25 + (8 * 2)) - (this.moveCount) % 10 * 8, GameState.screenHeight - 27, Graphics.TOP | Graphics.LEFT);
        this.resetClip(
                g);
    }

    private void drawSideMoveCounter(
            Graphics g) {
        g.setClip(GameState.screenWidth - 50, GameState.screenHeight - 27, 8, 11);
        // Same three-digit display for the CPU's sideMoveCount, at the right side.
        g.drawImage(this.numberImage, GameState.screenWidth - 50 - (this.sideMoveCount / 100) % 10 * 8, GameState.screenHeight - 27, Graphics.TOP | Graphics.LEFT);
        g.setClip(GameState.screenWidth - 50 + 7, GameState.screenHeight - 27, 8, 11);
        g.drawImage(this.numberImage, (GameState.screenWidth - 50 + 8) - (this.sideMoveCount / 10) % 10 * 8, GameState.screenHeight - 27, Graphics.TOP | Graphics.LEFT);
        g.setClip((GameState.screenWidth - 50) + 16, GameState.screenHeight - 27, 8, 11);
        g.drawImage(this.numberImage, (GameState.screenWidth - 50 + 16) - (this.sideMoveCount) % 10 * 8, GameState.screenHeight - 27, Graphics.TOP | Graphics.LEFT);
        this.resetClip(
                g);
    }

    // Shows the moves left in intermediate mode, otherwise the elapsed time
    private void drawTimer(
            Graphics g) {
        int x = GameState.screenWidth / 2 - 18;
        int y = GameState.screenHeight - 38;
        // Stage mode: remaining = moveLimit - moveCount is shown as two digits, and once the
        // player has made more moves than the limit the round ends (subState 200). Example: a
        // limit of 4 shows 01 after 3 moves, and a fifth move gives -1.
        if (GameState.gameMode == 12) {
            int remaining = GameState.moveLimit - this.moveCount;
            if (remaining <= -1) {
                this.subState = 200;
                return;
            }
            g.setClip(x + 11, y + 11, 8, 11);
            g.drawImage(this.numberImage, x + 11 - (remaining / 10) % 10 * 8, y + 11, Graphics.TOP | Graphics.LEFT);
            g.setClip(x + 20, y + 11, 8, 11);
            g.drawImage(this.numberImage, x + 20 - (remaining) % 10 * 8, y + 11, Graphics.TOP | Graphics.LEFT);
        } else {
            // Other modes: the clock is now minus startSeconds in whole seconds, shown as m:ss;
            // for example, 125 s gives 2, 0 and 5. At 10 minutes the round ends instead.
            this.recordTime(2);
            this.elapsedSeconds = (int) (this.endSeconds - this.startSeconds);
            this.timeDigits[0] = this.elapsedSeconds / 60;
            this.timeDigits[1] = this.elapsedSeconds % 60 / 10;
            this.timeDigits[2] = this.elapsedSeconds % 10;

            if (this.timeDigits[0] >= 10) {
                this.subState = 200;
            } else {
                g.setClip(x + 28, y + 11, 8, 11);
                g.drawImage(this.numberImage, x + 28 - this.timeDigits[2] * 8, y + 11, Graphics.TOP | Graphics.LEFT);
                g.setClip(x + 19, y + 11, 8, 11);
                g.drawImage(this.numberImage, x + 19 - this.timeDigits[1] * 8, y + 11, Graphics.TOP | Graphics.LEFT);

                g.setClip(x + 4, y + 11, 8, 11);
                g.drawImage(this.numberImage, x + 4 - this.timeDigits[0] * 8, y + 11, Graphics.TOP | Graphics.LEFT);
            }
        }
        this.resetClip(
                g);
    }

    /**
     * Shows READY while subState is 100-106 (seven frames) and START on 107-109. At 110 play
     * begins (subState 300) and the clock starts, unless startSeconds is already set for this
     * round.
     */
    private void drawCountdown(
            Graphics g) {
        if (this.subState <= 106) {
            this.subState++;

            g.drawImage(loadSpriteImage("ready"), GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else {

            g.drawImage(loadSpriteImage("start"), GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            this.subState++;
            if (this.subState == 110) {
                this.subState = 300;
                if (this.startSeconds == 0L) {
                    this.recordTime(0);
                }
            }
        }
    }

    private void drawScanlines(Graphics g) {
        g.setColor(0);
        for (int i = 0; i < 21; i++) {
            g.drawLine(0, i * 10 + this.frameCounter % 10, 176, i * 10 + this.frameCounter % 10);
        }
    }

    /**
     * Result screen, one frame per call. At 200 it plays the win (4) or lose (5) sound. From 201
     * it draws scanlines and the verdict, adds PRESS ANY KEY after 214, and stops counting at 250.
     */
    private void drawResultScreen(
            Graphics g) {
        if (this.subState == 200) {
            if ((this.colCount < 2) && (this.rowCount < 2)) {
                sound.playSound(4);
            } else {
                sound.playSound(5);
            }
        } else {

            this.drawScanlines(g);
            if ((this.colCount < 2) && (this.rowCount < 2)) {
                if (GameState.gameMode == 11) {
                    if (this.clearedFlags[0] == 1 && this.clearedFlags[1] == 1 && this.clearedFlags[2] == 1 && this.clearedFlags[3] == 1 && this.clearedFlags[4] == 1 && this.clearedFlags[5] == 1) {
                        drawTextUpper(alphaWhiteFont, g, "CONGRATULATIONS", GameState.screenWidth / 2, GameState.screenHeight / 2 - 40, true);
                        drawTextUpper(alphaBlueFont, g, "ALL CLEAR", GameState.screenWidth / 2, GameState.screenHeight / 2, true);
                    } else {

                        g.drawImage(loadSpriteImage("win"), GameState.screenWidth / 2, GameState.screenHeight / 2 - 40, Graphics.TOP | Graphics.HCENTER);
                        // The current opponent is marked beaten on each win frame; the all-clear
                        // test above sees this mark from the next frame on.
                        this.clearedFlags[GameState.characterIds[1]] = 1;
                    }
                } else if (GameState.savedRecords[0] == 29 && (GameState.gameMode == 13 || GameState.gameMode == 12)) {
                    // savedRecords[0] is read as it stands; handleGameKey raises it only when the
                    // key is pressed.
                    drawTextUpper(alphaWhiteFont, g, "CONGRATULATIONS", GameState.screenWidth / 2, GameState.screenHeight / 2 - 40, true);
                    drawTextUpper(alphaBlueFont, g, "ALL CLEAR", GameState.screenWidth / 2, GameState.screenHeight / 2, true);
                } else if (GameState.gameMode == 13 || GameState.gameMode == 12) {
                    g.drawImage(loadSpriteImage("clear"), GameState.screenWidth / 2, GameState.screenHeight / 2 - 40, Graphics.TOP | Graphics.HCENTER);
                }
            } else if (GameState.gameMode == 11) {
                g.drawImage(loadSpriteImage("lose"), GameState.screenWidth / 2, GameState.screenHeight / 2 - 40, Graphics.TOP | Graphics.HCENTER);
            } else if (GameState.gameMode == 13 || GameState.gameMode == 12) {
                g.drawImage(loadSpriteImage("fail"), GameState.screenWidth / 2, GameState.screenHeight / 2 - 40, Graphics.TOP | Graphics.HCENTER);
            }
            if (this.subState > 214) {
                drawTextUpper(alphaWhiteFont, g, "PRESS ANY KEY", GameState.screenWidth / 2, GameState.screenHeight / 2 + 40, true);
            }
        }

        if (subState < 250) {
            subState++;
        }
    }

    /**
     * Pause overlay, drawn only at subState 400: the backdrop, a panel with the four entries (the
     * selected one in blue and the sound entry following savedRecords[1]), and the open
     * instruction page on top.
     */
    private void drawPauseMenu(
            Graphics g) {

        System.gc();
        if (this.subState == 400) {
            drawBoardBackdrop(g);
            try {
                this.drawPanel(g, 120, 90);
                if (menuSelection == 0) {
                    drawTextUpper(this.alphaBlueFont, g, "RESUME", GameState.screenWidth / 2, GameState.screenHeight / 2 - 35, true);
                } else {
                    drawTextUpper(this.alphaWhiteFont, g, "RESUME", GameState.screenWidth / 2, GameState.screenHeight / 2 - 35, true);
                }
                if (menuSelection == 1) {
                    drawTextUpper(this.alphaBlueFont, g, "INSRUCTIONS", GameState.screenWidth / 2, GameState.screenHeight / 2 - 20, true);
                } else {
                    drawTextUpper(this.alphaWhiteFont, g, "INSRUCTIONS", GameState.screenWidth / 2, GameState.screenHeight / 2 - 20, true);
                }

                if (menuSelection == 2) {
                    if (GameState.savedRecords[1] == 1) {
                        drawTextUpper(this.alphaBlueFont, g, "SOUND ON", GameState.screenWidth / 2, GameState.screenHeight / 2 - 5, true);
                    } else {
                        drawTextUpper(this.alphaBlueFont, g, "SOUND OFF", GameState.screenWidth / 2, GameState.screenHeight / 2 - 5, true);
                    }
                } else {
                    if (GameState.savedRecords[1] == 1) {
                        drawTextUpper(this.alphaWhiteFont, g, "SOUND ON", GameState.screenWidth / 2, GameState.screenHeight / 2 - 5, true);
                    } else {
                        drawTextUpper(this.alphaWhiteFont, g, "SOUND OFF", GameState.screenWidth / 2, GameState.screenHeight / 2 - 5, true);
                    }
                }
                if (menuSelection == 3) {
                    drawTextUpper(this.alphaBlueFont, g, "QUIT", GameState.screenWidth / 2, GameState.screenHeight / 2 + 10, true);
                } else {
                    drawTextUpper(this.alphaWhiteFont, g, "QUIT", GameState.screenWidth / 2, GameState.screenHeight / 2 + 10, true);
                }
            } catch (Exception e) {
            }
            if (instructionsOpen == true) {
                if (helpPage == 0) {

                    g.drawImage(helpImage1, GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                } else if (helpPage == 1) {
                    g.drawImage(helpImage2, GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                } else if (helpPage == 2) {
                    g.drawImage(helpImage3, GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                }
                System.gc();
            }

        }

    }

    /**
     * Loads strips b0-b5 and sb0-sb5 once. If one fails, the rest of the array stays null, and the
     * load is not tried again until releaseImages clears the arrays.
     */
    private void loadTileImages() {
        if (this.boardImages == null) {
            this.boardImages = new Image[6];
            this.boardSmallImages = new Image[6];
            try {
                for (int idx = 0; idx < 6; idx++) {
                    this.boardImages[idx] = Image.createImage("/b" + idx + ".png");
                    this.boardSmallImages[idx] = Image.createImage("/sb" + idx + ".png");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads the digit strip once; it stays null if the resource is missing.
     */
    private void loadNumberImage() {
        if (this.numberImage == null) {
            try {
                this.numberImage = Image.createImage("/number3.png");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores the current time in seconds: mode 0 the start, 1 the pause moment, 2 the latest
     * reading. Other values do nothing.
     */
    private void recordTime(int mode) {
        long nowMillis = new Date().getTime();
        if (mode == 0) {
            this.startSeconds = nowMillis / 1000L;
        } else if (mode == 1) {
            this.pauseStartSeconds = nowMillis / 1000L;
        } else if (mode == 2) {
            this.endSeconds = nowMillis / 1000L;
        }
    }

    // -------- Game Init and Configure --------
    private void resetBoard() {
        // Sets up a new round: clears the clock and the main solver flag, resets all per-round
        // state, sizes and fills both boards, and paints the HUD and both boards into backBuffer.
        this.startSeconds = 0L;
        GameState.solverOn[0] = 0;
        // resetState sets the sizes to 8 and clears both boards first, so the fill below starts
        // from empty inner cells.
        this.resetState();

        this.boardX = 80;
        this.sideBoardX = 120;

        // These use rowCount as resetState left it (8), giving 26 and -3; drawBoard and
        // drawSideBoard compute both again from the real size.
        this.boardY = (short) (26 + ((8 - this.rowCount) * 4));
        this.sideBoardY = (short) (-3 + ((8 - this.sideRowCount) * 4));
        // Size sizeIndex + 6 is the index of the far border. 6, 7 and 8 give 5x5, 6x6 and 7x7 inner
        // cells.
        this.colCount = (short) (GameState.sizeIndex + 6);
        this.rowCount = (short) (GameState.sizeIndex + 6);
        this.sideColCount = (short) (GameState.sizeIndex + 6);
        this.sideRowCount = (short) (GameState.sizeIndex + 6);

        if (GameState.gameMode == 13) {
            this.colCount = (short) (GameState.sizeIndex + 6);
            this.rowCount = (short) (GameState.sizeIndex + 6);
            this.sideColCount = (short) (GameState.sizeIndex + 6);
            this.sideRowCount = (short) (GameState.sizeIndex + 6);
        }

        if (GameState.gameMode == 12) {
            // Each level is rows of cell digits separated by spaces; the move limit follows '@'
            short pos = 0;
            // pos walks the string one character at a time across rows, and each space ends a row.
            // Example: stage 1 is "0300 0260 0630 0150 0520 0000@2". Row 0 reads 0 3 0 0, so the
            // held tile at (0, 1), where resetState puts the cursor, has color 3, and rows 1-4
            // fill inner columns 1 and 2.
            for (short row = 0; row < 10; row++) {
                short col;
                for (col = 0; col < 10; col++) {
                    GameState.stageChar = null;
                    GameState.stageChar = this.levelDefinitions[GameState.stageIndex].substring(pos, pos + 1);
                    pos++;
                    if (GameState.stageChar.equals(" ") || GameState.stageChar.equals("@")) {
                        break;
                    }
                    char c = GameState.stageChar.charAt(0);

                    // Digit characters become cell values by subtracting '0' (48).
                    this.boardCells[row][col] = (byte) (c - 48);
                }
                // '@' ends the grid. The next character is the move limit, the last row's length
                // minus 1 gives colCount and that row's index gives rowCount. For stage 1 that
                // makes moveLimit 2, colCount 3 and rowCount 5.
                if (GameState.stageChar.equals("@")) {
                    GameState.moveLimit = (short) (this.levelDefinitions[GameState.stageIndex].charAt(pos) - 48);
                    this.colCount = (short) (col - 1);
                    this.rowCount = row;
                    break;
                }
            }
        } else {
            // Random fill: colors run from 1 to colCount - 1, and each may be used at most
            // colCount - 1 times. The square board has exactly (colCount - 1)^2 inner cells, so
            // every color ends with exactly colCount - 1 cells. A color that is already full is
            // drawn again until one with room comes up.
            short[] counts = new short[7];
            for (int row = 1; row < this.rowCount; row++) {
                for (int col = 1; col < this.colCount; col++) {
                    int color;
                    do {
                        color = Math.abs(this.random.nextInt() % (this.colCount - 1)) + 1;
                    } while (counts[color - 1] >= this.colCount - 1);
                    counts[color - 1]++;
                    this.boardCells[row][col] = (byte) color;
                }
            }
            // The side board is filled the same way with its own tally.
            short[] countsB = new short[7];
            for (short row = 1; row < this.sideRowCount; row++) {
                for (short col = 1; col < this.sideColCount; col++) {
                    int color;
                    do {
                        color = Math.abs(this.random.nextInt() % (this.sideColCount - 1)) + 1;
                    } while (countsB[color - 1] >= this.sideColCount - 1);
                    countsB[color - 1]++;
                    this.sideBoardCells[row][col] = (byte) color;
                }
            }
        }
        // Paints the HUD into backBuffer: the background, a rounded box at the bottom center, then
        // the labels for the mode.
        this.drawMainBackground(this.backBuffer);

        this.backBuffer.setColor(73, 219, 171);
        this.backBuffer.drawRoundRect(69, 169, 38, 23, 5, 5);
        this.backBuffer.setColor(0, 182, 172);
        this.backBuffer.fillRoundRect(70, 170, 37, 22, 5, 5);
        if (GameState.gameMode == 10 || GameState.gameMode == 11) {

            this.backBuffer.setClip(80, 172, 18, 7);
            this.backBuffer.drawImage(this.loadSpriteImage("tt"), 80, 172, Graphics.TOP | Graphics.LEFT);
            this.restoreClip(
                    this.backBuffer);
            this.backBuffer.drawImage(this.loadSpriteImage("006"), 84, 183, Graphics.TOP | Graphics.LEFT);
            // Player badge at the bottom left: the portrait of characterIds[0] from the 19 px
            // strip, with the youcpu strip over it.
            if (GameState.boardShown[0] == 1) {
                this.backBuffer.setClip(1, GameState.screenHeight - 35, 20, 20);
                this.backBuffer.drawImage(this.loadSpriteImage("schar"), 1 - GameState.characterIds[0] * 19, GameState.screenHeight - 35, Graphics.TOP | Graphics.LEFT);

                this.backBuffer.setClip(4, GameState.screenHeight - 35, 13, 6);
                this.backBuffer.drawImage(this.loadSpriteImage("youcpu"), 4, GameState.screenHeight - 35, Graphics.TOP | Graphics.LEFT);
                this.restoreClip(
                        this.backBuffer);
            }
            // Opponent badge at the bottom right, with the youcpu strip shifted up 5 px so its
            // other half shows.
            if (GameState.boardShown[1] == 1) {
                this.backBuffer.setClip(GameState.screenWidth - 21, GameState.screenHeight - 35, 20, 20);
                this.backBuffer.drawImage(this.loadSpriteImage("schar"), GameState.screenWidth - 21 - GameState.characterIds[1] * 19, GameState.screenHeight - 35, Graphics.TOP | Graphics.LEFT);
                this.restoreClip(
                        this.backBuffer);
                this.backBuffer.setClip(GameState.screenWidth - 13 - 4, GameState.screenHeight - 35, 13, 6);
                this.backBuffer.drawImage(this.loadSpriteImage("youcpu"), GameState.screenWidth - 13 - 4, GameState.screenHeight - 35 - 5, Graphics.TOP | Graphics.LEFT);
                this.restoreClip(
                        this.backBuffer);
            }
            this.restoreClip(
                    this.backBuffer);
        } else if (GameState.gameMode == 13) {
            this.backBuffer.setClip(80, 172, 18, 7);
            this.backBuffer.drawImage(this.loadSpriteImage("tt"), 80, 172, Graphics.TOP | Graphics.LEFT);
            this.restoreClip(
                    this.backBuffer);
            this.backBuffer.drawImage(this.loadSpriteImage("006"), 84, 183, Graphics.TOP | Graphics.LEFT);
        } else if (GameState.gameMode == 12) {
            this.backBuffer.setClip(80, 172, 18, 7);
            this.backBuffer.drawImage(this.loadSpriteImage("tt"), 80, 165, Graphics.TOP | Graphics.LEFT);
            this.restoreClip(
                    this.backBuffer);
        }

        // The flags are set whether or not a board is shown, and each shown board is painted once
        // into backBuffer now.
        this.redrawBoardFlag = 1;
        if (GameState.boardShown[0] == 1) {
            this.drawBoard(this.backBuffer);
        }
        this.redrawSideBoardFlag = 1;
        if (GameState.boardShown[1] == 1) {
            this.drawSideBoard(this.backBuffer);
        }

    }

    // Loads a bonus item image
    private void loadItemImage(int imageId) {
        // Each call makes a new 7-slot array holding only the requested image. The player and
        // computer bonus code share itemImages, and each sets it to null when its bonus ends.
        try {
            this.itemImages = new Image[7];
            this.itemImages[imageId] = Image.createImage("/img_item" + (imageId) + ".png");
        } catch (Exception e) {
        }
    }

    // Player's bonus attack, chosen by the player's character
    private void drawPlayerBonus(
            Graphics g) {
        // The player's attack depends on their character. It lasts (sizeIndex + 1) * 30 frames,
        // which is 30, 60 or 90, and case 4 uses 36 per size step. Setting bonusActive[0] to 100
        // at the end keeps it from starting again this round.
        switch (GameState.characterIds[0]) {
            case 0:
                // Player bonus 0: the main solver plays the player's board on every frame while
                // the player's keys are blocked, and both are restored when the bonus ends.
                if (this.bonusFrame[0] == 0) {
                    this.loadItemImage(1);
                    GameState.solverOn[0] = 1;
                    GameState.solverDivisor[0] = 1;
                    this.playerMovesAllowed = 0;
                }
                if (this.bonusFrame[0] % 6 == 1) {
                    sound.playSound(8);
                }
                // nextInt() % 10 runs from -9 to 9, so the sprite jitters around x 85 and y 90.
                g.drawImage(this.itemImages[1], this.random.nextInt() % 10 + 85, this.random.nextInt() % 5 + 90, Graphics.TOP | Graphics.LEFT);
                if (this.bonusFrame[0] == (GameState.sizeIndex + 1) * 30) {
                    GameState.solverOn[0] = 0;
                    this.playerMovesAllowed = 1;
                    this.bonusActive[0] = 100;
                    this.itemImages = null;
                }
                break;

            case 1: {
                if (this.bonusFrame[0] == 0) {
                    this.loadItemImage(2);
                }
                if (this.bonusFrame[0] % 10 == 0 || this.bonusFrame[0] % 10 == 3) {
                    sound.playSound(7);
                }
                int itemY = this.random.nextInt() % 5 + 10;
                int itemX;
                // The item slides right for 10 frames and then back, switching between the two
                // halves of its image.
                if (this.bonusFrame[0] % 20 < 10) {
                    itemX = 110 + this.bonusFrame[0] % 20;
                } else {
                    itemX = 120 - (this.bonusFrame[0] % 20 - 10);
                }
                g.setClip(itemX, itemY, 27, 25);
                if (this.bonusFrame[0] % 20 < 10) {
                    g.drawImage(this.itemImages[2], itemX, itemY - 25, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.itemImages[2], itemX, itemY, Graphics.TOP | Graphics.LEFT);
                }
                if (this.bonusFrame[0] == 0) {
                    // Bonus 1 slows the computer's solver to every countClearedPieces() * 2
                    // frames, for example 8 when the count gives 4.
                    GameState.solverDivisor[1] = (short) (this.countClearedPieces() * 2);
                }

                if (this.bonusFrame[0] == (GameState.sizeIndex + 1) * 30) {

                    this.bonusActive[0] = 100;
                    this.itemImages = null;
                }
                break;
            }
            case 2: {
                // Bonus 2: the same slowdown as bonus 1, with a larger shaking sprite.
                if (this.bonusFrame[0] == 0) {
                    this.loadItemImage(3);
                    GameState.solverDivisor[1] = (short) (this.countClearedPieces() * 2);
                }
                if (this.bonusFrame[0] % 5 == 0) {
                    sound.playSound(8);
                }
                int itemY = this.random.nextInt() % 3 + 5;
                int itemX;
                if (this.bonusFrame[0] % 20 < 10) {
                    itemX = 110 + this.bonusFrame[0] % 20;
                } else {
                    itemX = 110 - (this.bonusFrame[0] % 20 - 10);
                }
                g.setClip(itemX, itemY, 41, 40);
                if (this.bonusFrame[0] % 20 < 10) {
                    if (this.bonusFrame[0] % 2 == 0) {
                        g.drawImage(this.itemImages[3], itemX, itemY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(this.itemImages[3], itemX, itemY - 40, Graphics.TOP | Graphics.LEFT);
                    }

                } else if (this.bonusFrame[0] % 2 == 0) {
                    g.drawImage(this.itemImages[3], itemX, itemY - 40, Graphics.TOP | Graphics.LEFT);

                } else {
                    g.drawImage(this.itemImages[3], itemX, itemY, Graphics.TOP | Graphics.LEFT);
                }

                if (this.bonusFrame[0] == (GameState.sizeIndex + 1) * 30) {

                    this.bonusActive[0] = 100;
                    this.itemImages = null;
                }

                break;
            }
            case 3: {
                if (this.bonusFrame[0] == 0) {
                    this.loadItemImage(4);
                }
                if (this.bonusFrame[0] % 4 == 2) {
                    sound.playSound(8);
                }
                int itemX = this.sideBoardX - this.sideCursorRow * 6 + this.sideCursorCol * 6;
                int itemY = this.sideBoardY + this.sideCursorRow * 3 + this.sideCursorCol * 3;

                g.setClip(itemX - 10, itemY - 10, 28, 28);
                if (this.bonusFrame[0] % 4 == 2) {
                    g.drawImage(this.itemImages[4], itemX - 10, itemY - 10, Graphics.TOP | Graphics.LEFT);
                } else if (this.bonusFrame[0] % 4 == 3) {
                    g.drawImage(this.itemImages[4], itemX - 10, itemY - 10 - 28, Graphics.TOP | Graphics.LEFT);
                }
                // Bonus 3: the computer's solver is held off on every frame of the bonus and
                // switched back on at the end, while the sprite sits on the computer's held tile.
                GameState.solverOn[1] = 0;

                if (this.bonusFrame[0] == (GameState.sizeIndex + 1) * 30) {
                    this.itemImages = null;
                    GameState.solverOn[1] = 1;
                    this.bonusActive[0] = 100;

                }

                break;
            }
            case (4):
                // Bonus 4: the computer's solver runs four times less often for 36 frames per size
                // step, then returns to its normal countClearedPieces() rate.
                if (this.bonusFrame[0] == 0) {
                    this.loadItemImage(5);
                    GameState.solverDivisor[1] = (short) (this.countClearedPieces() * 4);
                }
                if (this.bonusFrame[0] % 12 == 0) {
                    sound.playSound(10);
                }

                // Four copies drop 20 px per frame for the first three frames of every 12, then
                // two stay at fixed heights for the next two frames.
                if (this.bonusFrame[0] % 12 < 3) {
                    g.drawImage(this.itemImages[5], 100, -28 + this.bonusFrame[0] % 12 * 20, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.itemImages[5], 100, -41 + this.bonusFrame[0] % 12 * 20, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.itemImages[5], 100, -54 + this.bonusFrame[0] % 12 * 20, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.itemImages[5], 100, -67 + this.bonusFrame[0] % 12 * 20, Graphics.TOP | Graphics.LEFT);
                } else if (this.bonusFrame[0] % 12 == 3) {
                    g.drawImage(this.itemImages[5], 100, -34, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.itemImages[5], 100, -47, Graphics.TOP | Graphics.LEFT);
                } else if (this.bonusFrame[0] % 12 == 4) {
                    g.drawImage(this.itemImages[5], 100, -34, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.itemImages[5], 100, -47, Graphics.TOP | Graphics.LEFT);
                }
                if (this.bonusFrame[0] == (GameState.sizeIndex + 1) * 36) {
                    this.itemImages = null;
                    GameState.solverDivisor[1] = (short) this.countClearedPieces();
                    this.bonusActive[0] = 100;
                }
                break;
            case (5): {
                if (this.bonusFrame[0] == 0) {
                    this.loadItemImage(0);
                }
                if (this.bonusFrame[0] % 5 == 0) {
                    sound.playSound(9);
                }
                g.drawImage(this.itemImages[0], this.random.nextInt() % 5 + 120, this.random.nextInt() % 5 + 15, Graphics.TOP | Graphics.LEFT);
                // Bonus 5: on each frame a random remainder from -4 to 4 pushes (0), shifts right
                // (1) or shifts left (2) the computer's tile, and any other value does nothing.
                // These moves count in sideMoveCount.
                int selectIdx = this.random.nextInt() % 5;
                if (selectIdx == 0) {
                    this.pushSideHeldTile();
                } else if (selectIdx == 1) {
                    this.shiftSideTileRight();
                } else if (selectIdx == 2) {
                    this.shiftSideTileLeft();
                }

                if (this.bonusFrame[0] == (GameState.sizeIndex + 1) * 30) {
                    this.itemImages = null;
                    this.bonusActive[0] = 100;
                }
                break;
            }
            default:
                break;
        }
        // Counts frames of the player's bonus; the end tests above compare it before this
        // increment.
        this.bonusFrame[0]++;

    }

    // Opponent's bonus attack, chosen by the opponent's character
    private void drawCpuBonus(
            Graphics g) {
        // Computer bonus, picked by the opponent's character: 0 lets its solver step every frame,
        // 1 and 2 only draw sprites over the player's board and play sounds, 3 blocks the player's
        // moves, 4 lets moves through only on even frames, and 5 makes random moves with the
        // player's tile.
        switch (GameState.characterIds[1]) {
            case 0:
                if (this.bonusFrame[1] == 0) {
                    this.loadItemImage(1);
                    GameState.solverDivisor[1] = 1;
                }
                if (this.bonusFrame[1] % 7 == 1) {
                    sound.playSound(8);
                }
                g.drawImage(this.itemImages[1], this.random.nextInt() % 5 + 125, this.random.nextInt() % 3 + 17, Graphics.VCENTER | Graphics.HCENTER);
                if (this.bonusFrame[1] == (GameState.sizeIndex + 1) * 30) {
                    this.itemImages = null;
                    GameState.solverDivisor[1] = (short) this.countClearedPieces();
                    this.bonusActive[1] = 100;
                }
                break;
            case 1: {
                if (this.bonusFrame[1] == 0) {
                    this.loadItemImage(2);
                }
                if (this.bonusFrame[1] % 10 == 0 || this.bonusFrame[1] % 10 == 3) {
                    sound.playSound(7);
                }
                int itemY = this.random.nextInt() % 5 + 90;
                int itemX;
                if (this.bonusFrame[1] % 20 < 10) {
                    itemX = 70 + this.bonusFrame[1] % 20;
                } else {
                    itemX = 80 - (this.bonusFrame[1] % 20 - 10);
                }
                g.setClip(itemX, itemY, 27, 25);
                if (this.bonusFrame[1] % 20 < 10) {
                    g.drawImage(this.itemImages[2], itemX, itemY - 25, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.itemImages[2], itemX, itemY, Graphics.TOP | Graphics.LEFT);
                }
                int secondY = this.random.nextInt() % 5 + 100;
                int secondX;
                if (this.bonusFrame[1] % 30 < 15) {
                    secondX = 80 + this.bonusFrame[1] % 30;
                } else {
                    secondX = 100 - (this.bonusFrame[1] % 30 - 10);
                }
                g.setClip(secondX, secondY, 27, 25);
                if (this.bonusFrame[1] % 30 < 15) {
                    g.drawImage(this.itemImages[2], secondX, secondY - 25, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.itemImages[2], secondX, secondY, Graphics.TOP | Graphics.LEFT);
                }
                if (this.bonusFrame[1] == (GameState.sizeIndex + 1) * 30) {
                    this.itemImages = null;

                    this.bonusActive[1] = 100;
                }

                break;
            }
            case 2: {
                if (this.bonusFrame[1] == 0) {
                    this.loadItemImage(3);
                }
                if (this.bonusFrame[1] % 7 == 0) {
                    sound.playSound(8);
                }
                int px = 25 + this.random.nextInt() % 10 + 40;
                int py = 25 + this.random.nextInt() % 5 + 50;
                g.setClip(px, py, 41, 40);
                if (this.bonusFrame[1] % 2 == 0) {
                    g.drawImage(this.itemImages[3], px, py, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.itemImages[3], px, py - 40, Graphics.TOP | Graphics.LEFT);
                }
                int px2 = 45 + this.random.nextInt() % 10 + 40;
                int py2 = 45 + this.random.nextInt() % 5 + 50;
                g.setClip(px2, py2, 41, 40);
                if (this.bonusFrame[1] % 2 == 0) {
                    g.drawImage(this.itemImages[3], px2, py2 - 40, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.itemImages[3], px2, py2, Graphics.TOP | Graphics.LEFT);
                }
                if (this.bonusFrame[1] == (GameState.sizeIndex + 1) * 30) {
                    this.itemImages = null;
                    this.bonusActive[1] = 100;
                }
                break;
            }
            case 3: {
                if (this.bonusFrame[1] == 0) {
                    this.loadItemImage(4);
                    this.playerMovesAllowed = 0;
                }
                if (this.bonusFrame[1] % 4 == 2) {
                    sound.playSound(8);
                }
                // The sprite sits over the player's held tile, 8 px up and to the left of its
                // cell.
                int itemX = this.boardX - this.cursorRow * 10 + this.cursorCol * 10 - 8;
                int itemY = this.boardY + this.cursorRow * 5 + this.cursorCol * 5 - 8;
                g.setClip(itemX, itemY, 28, 28);
                if (this.bonusFrame[1] % 2 == 0) {
                    g.drawImage(this.itemImages[4], itemX, itemY, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.itemImages[4], itemX, itemY - 28, Graphics.TOP | Graphics.LEFT);
                }

                if (this.bonusFrame[1] == (GameState.sizeIndex + 1) * 30) {
                    this.itemImages = null;
                    this.playerMovesAllowed = 1;
                    this.bonusActive[1] = 100;

                }

                break;
            }
            case (4):
                if (this.bonusFrame[1] == 0) {
                    this.loadItemImage(6);
                    this.playerMovesAllowed = 0;
                }
                if (this.bonusFrame[1] % 12 == 0 || this.bonusFrame[1] % 12 == 6) {
                    sound.playSound(10);
                }
                if (this.bonusActive[1] < 100 && this.bonusFrame[1] % 12 < 6) {
                    // Nine copies in a 3x3 grid. On frames 0-5 of every 12 they rise from y 173 to
                    // 73 in 20 px steps, and on frames 6-11 they drop from 93 to 193.
                    int up = 173 - this.bonusFrame[1] % 12 * 20;
                    g.drawImage(this.itemImages[6], 0, up, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.itemImages[6], 60, up, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.itemImages[6], 120, up, Graphics.TOP | Graphics.LEFT);

                    g.drawImage(this.itemImages[6], 0, 42 + up, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.itemImages[6], 60, 42 + up, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.itemImages[6], 120, 42 + up, Graphics.TOP | Graphics.LEFT);

                    g.drawImage(this.itemImages[6], 0, 84 + up, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.itemImages[6], 60, 84 + up, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.itemImages[6], 120, 84 + up, Graphics.TOP | Graphics.LEFT);

                } else if (this.bonusFrame[1] % 12 < 12) {
                    int up = 73 + (this.bonusFrame[1] % 12 - 5) * 20;
                    g.drawImage(this.itemImages[6], 0, up, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.itemImages[6], 60, up, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.itemImages[6], 120, up, Graphics.TOP | Graphics.LEFT);

                    g.drawImage(this.itemImages[6], 0, 42 + up, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.itemImages[6], 60, 42 + up, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.itemImages[6], 120, 42 + up, Graphics.TOP | Graphics.LEFT);

                    g.drawImage(this.itemImages[6], 0, 84 + up, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.itemImages[6], 60, 84 + up, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.itemImages[6], 120, 84 + up, Graphics.TOP | Graphics.LEFT);
                }

                if (this.frameCounter % 2 == 0) {
                    this.playerMovesAllowed = 1;
                } else {
                    this.playerMovesAllowed = 0;
                }
                if (this.bonusFrame[1] == (GameState.sizeIndex + 1) * 36) {
                    this.itemImages = null;
                    this.playerMovesAllowed = 1;
                    this.bonusActive[1] = 100;

                    // The OPTIONS label is painted into backBuffer again when this bonus ends.
                    this.drawOptionsLabel(g);
                }
                break;
            case (5): {
                if (this.bonusFrame[1] == 0) {
                    this.loadItemImage(0);
                }
                if (this.bonusFrame[1] % 5 == 0) {
                    sound.playSound(9);
                }
                g.drawImage(this.itemImages[0], this.random.nextInt() % 15 + 80, this.random.nextInt() % 10 + 90, Graphics.TOP | Graphics.LEFT);

                int selectIdx = this.random.nextInt() % 5;
                if (selectIdx == 0) {
                    // pushHeldTile also plays the push sound, and each of these moves adds to the
                    // player's moveCount.
                    this.pushHeldTile();
                } else if (selectIdx == 1) {
                    this.shiftTileRight();
                } else if (selectIdx == 2) {
                    this.shiftTileLeft();
                }

                if (this.bonusFrame[1] == (GameState.sizeIndex + 1) * 30) {
                    this.itemImages = null;
                    this.bonusActive[1] = 100;
                }
                break;
            }
            default:
                break;
        }
        this.bonusFrame[1]++;
    }

    /**
     * Moves startSeconds forward by the paused time: the old pauseStartSeconds is subtracted,
     * recordTime(1) stores the current time, and that time is added. Example: start 1000, paused
     * at 1030 and resumed at 1050 gives start 1020, so the clock shows 30 s again.
     */
    private void resumeTimer() {
        this.startSeconds -= this.pauseStartSeconds;
        this.recordTime(1);
        this.startSeconds += this.pauseStartSeconds;
    }

    /**
     * Returns every per-round field to its start value. Sizes go to 8 here, and resetBoard sets
     * the real sizes afterwards.
     */
    private void resetState() {
        this.bonusActive[0] = 0;
        this.bonusActive[1] = 0;
        this.bonusFrame[0] = 0;
        this.bonusFrame[1] = 0;
        this.playerMovesAllowed = 1;
        this.endSeconds = 0L;
        this.cursorCol = 1;
        this.cursorRow = 0;
        this.colCount = 8;
        this.rowCount = 8;
        this.targetValue = 1;
        this.markerA = 1;
        this.markerB = 1;
        this.targetCol = 0;
        this.targetRow = 0;
        this.solverPhase = 0;
        this.solverAxis = 0;
        this.initialCols = this.colCount;
        this.pendingShiftIndex = 0;
        this.redrawBoardFlag = 0;
        this.moveCount = 0;
        this.stepCounter = 0;
        for (int i = 0; i < 8; i++) {
            this.colorCounts[i] = 0;
        }
        for (int i = 0; i < 8; i++) {
            this.lineCounts[i] = 0;
        }
        this.bestColor = 0;
        this.candidateA = 0;
        this.candidateB = 0;
        this.sideCursorCol = 1;
        this.sideCursorRow = 0;
        this.sideColCount = this.colCount;
        this.sideRowCount = this.rowCount;
        this.sideTargetValue = 1;
        this.solverTarget = 1;
        this.solverKind = 1;
        this.sideTargetCol = 0;
        this.sideTargetRow = 0;
        this.sideSolverPhase = 0;
        this.sideSolverAxis = 0;
        this.sideShiftPending = 0;
        this.redrawSideBoardFlag = 0;
        this.sideMoveCount = 0;
        this.solverSpare = 0;
        for (int i = 0; i < 8; i++) {
            this.sideColorCounts[i] = 0;
        }
        for (int i = 0; i < 8; i++) {
            this.sideLineCounts[i] = 0;
        }
        this.sideBestColor = 0;
        this.sideCandidateA = 0;
        this.sideCandidateB = 0;
        this.subState = 100;
        // Clears inner cells 1-7 of both boards, the most any board size uses, then puts the held
        // tile (color 1) back at (0, 1), where both cursors start.
        for (int y = 1; y < this.rowCount; y++) {
            for (int x = 1; x < this.colCount; x++) {
                this.boardCells[y][x] = 0;
                this.sideBoardCells[y][x] = 0;
            }
        }
        this.boardCells[0][1] = 1;
        this.sideBoardCells[0][1] = 1;
    }
}
