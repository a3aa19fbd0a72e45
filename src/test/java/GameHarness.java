import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Hosts the MIDlet in MicroEmulator's windowless host, as a phone would, and drives its canvas
 * with the key codes a phone sends. The game moves on only in its own paint loop, so every step
 * waits for the state it expects, with a bound.
 */
public abstract class GameHarness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_RIGHT = -7;

    static Cubetrix midlet;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "Cubetrix"});
        waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof Cubetrix
                && ((Cubetrix) MIDletBridge.getCurrentMIDlet()).screen != null);
        midlet = (Cubetrix) MIDletBridge.getCurrentMIDlet();
    }

    static CubetrixCanvas canvas() {
        return midlet.screen;
    }

    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the paint loop has drawn two more frames. */
    static void frames() {
        int from = num("frameCounter");
        waitFor("a frame", () -> num("frameCounter") >= from + 2);
    }

    /** Presses each key in turn, letting the paint loop catch up after each. */
    static void press(int... keys) {
        for (int key : keys) {
            canvas().keyPressed(key);
            frames();
        }
    }

    /** Waits out the splash and opens the main menu. */
    static void toMainMenu() {
        waitFor("the title screen", () -> num("frameCounter") > 201);
        press(FIRE);
        waitFor("the main menu", () -> GameState.drawnScreen == 1);
    }

    /** From the main menu: PLAY, PRACTICE, then the size on the given row. */
    static void startPractice(int size) {
        while (GameState.menuIndex != 0) {
            press(UP);
        }
        press(FIRE, DOWN, DOWN, FIRE);
        waitFor("the practice menu", () -> GameState.drawnScreen == 13);
        // A seeded random gives the same board on every run.
        set("random", new Random(1));
        press(UP, UP, UP);
        for (int i = 0; i < size; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitForPlay();
    }

    static void waitForPlay() {
        waitFor("play", () -> GameState.currentScreen == 100 && num("subState") == 300 && canvas().inputEnabled);
    }

    /** Pauses a game; while paused the paint loop leaves the boards alone. */
    static void pause() {
        press(SOFT_RIGHT);
        waitFor("the pause menu", () -> num("subState") == 400);
    }

    /** Moves the pause menu to an item (0 RESUME, 1 INSTRUCTIONS, 2 SOUND, 3 QUIT) and picks it. */
    static void pick(int item) {
        while (num("menuSelection") != item) {
            press(DOWN);
        }
        press(FIRE);
    }

    static void resume() {
        pick(0);
        waitFor("play", () -> num("subState") == 300);
    }

    /** Pauses the game and picks QUIT, which leads to the main menu. */
    static void quit() {
        pause();
        pick(3);
        waitFor("the main menu", () -> GameState.drawnScreen == 1);
    }

    static byte[][] board() {
        return (byte[][]) get("boardCells");
    }

    /** Paints every inner cell of a board one colour, so its lines are removed in turn. */
    static void fillBoard(String cells, String rows, String cols, int colour) {
        byte[][] b = (byte[][]) get(cells);
        for (int r = 1; r < num(rows); r++) {
            for (int c = 1; c < num(cols); c++) {
                b[r][c] = (byte) colour;
            }
        }
    }

    /** Waits for the result screen to take keys. */
    static void waitForResult() {
        waitFor("the result", () -> num("subState") >= 215 && num("subState") < 300);
    }

    /** From a practice result back to the main menu, through the practice and play-mode menus. */
    static void leavePracticeResult() {
        press(FIRE);
        waitFor("the practice menu", () -> GameState.drawnScreen == 13);
        press(DOWN, DOWN, DOWN, FIRE);
        waitFor("the play-mode menu", () -> GameState.drawnScreen == 30);
        press(DOWN, FIRE);
        waitFor("the main menu", () -> GameState.drawnScreen == 1);
    }

    /** A record of the store "NemoDB": 1 holds the unlocked stage, 2 the sound setting. */
    static String savedRecord(int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore("NemoDB", false);
        String value = new String(store.getRecord(id));
        store.closeRecordStore();
        return value;
    }

    static Field field(String name) {
        try {
            Field f = CubetrixCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(String name) {
        try {
            return field(name).get(canvas());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static int num(String name) {
        return ((Number) get(name)).intValue();
    }

    static void set(String name, Object value) {
        try {
            field(name).set(canvas(), value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(String name) {
        try {
            Method m = CubetrixCanvas.class.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(canvas());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
