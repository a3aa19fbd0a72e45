/*
 * Drives the main menu and the screens it opens with arrow and FIRE keys, checking the highlight
 * in GameState.menuIndex and the screen number in drawnScreen. The menu is opened once for the
 * whole class, so each test starts on the main menu (screen 1) and must end back there for the
 * next test to work. The sound test also rebuilds the canvas through startApp, to check that the
 * setting is read back from the record store.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest extends GameHarness {

    @BeforeClass
    public static void mainMenu() {
        toMainMenu();
    }

    /** Moves the main menu's highlight down to an item and picks it. */
    static void open(int item) {
        // Only DOWN is pressed, which still reaches any item because the five-item list wraps from
        // 4 back to 0.
        while (GameState.menuIndex != item) {
            press(DOWN);
        }
        press(FIRE);
    }

    static void waitForScreen(int screen) {
        waitFor("screen " + screen, () -> GameState.drawnScreen == screen);
    }

    @Test
    public void mainMenuWrapsAndOpensEachItem() {
        while (GameState.menuIndex != 0) {
            press(DOWN);
        }
        press(UP);
        assertEquals(4, GameState.menuIndex);
        press(DOWN);
        assertEquals(0, GameState.menuIndex);
        press(FIRE);
        waitForScreen(30);
        press(UP, FIRE);
        waitForScreen(1);
        open(1);
        waitForScreen(16);
        // Each FIRE turns an instructions page, and the third, on page 2, goes back to the menu.
        press(FIRE, FIRE, FIRE);
        waitForScreen(1);
        open(2);
        waitForScreen(15);
        press(DOWN, FIRE);
        waitForScreen(1);
        open(3);
        waitForScreen(17);
        press(FIRE);
        waitForScreen(1);
    }

    @Test
    public void playModeMenuOpensEachMode() {
        open(0);
        waitForScreen(30);
        assertEquals(0, GameState.menuIndex);
        press(UP);
        assertEquals(3, GameState.menuIndex);
        press(DOWN, FIRE);
        waitForScreen(11);
        press(DOWN, DOWN, DOWN, FIRE);
        waitForScreen(30);
        // Back on the play-mode menu, the highlight stays on the mode just left, so each DOWN,
        // FIRE opens the next item: 11, then 12, then 13, then the main menu.
        press(DOWN, FIRE);
        waitForScreen(12);
        press(DOWN, FIRE);
        waitForScreen(30);
        press(DOWN, FIRE);
        waitForScreen(13);
        press(DOWN, DOWN, DOWN, FIRE);
        waitForScreen(30);
        press(DOWN, FIRE);
        waitForScreen(1);
        assertEquals(0, GameState.menuIndex);
    }

    @Test
    public void instructionsPageOnAndBackThenLeave() {
        open(1);
        waitForScreen(16);
        press(UP);
        assertEquals(0, num("helpPage"));
        press(DOWN);
        assertEquals(1, num("helpPage"));
        press(UP);
        assertEquals(0, num("helpPage"));
        press(FIRE, DOWN);
        assertEquals(2, num("helpPage"));
        press(FIRE);
        waitForScreen(1);
    }

    @Test
    public void optionTogglesSoundSavesItAndANewStartReadsItBack() throws Exception {
        open(2);
        waitForScreen(15);
        assertEquals(0, GameState.menuIndex);
        // FIRE on the first item flips sound from its default 1 to 0 and writes record 2 at once.
        press(FIRE);
        assertEquals(0, GameState.savedRecords[1]);
        assertEquals("0", savedRecord(2));
        // A new start, as the platform makes it: the shared state is back at its defaults and
        // startApp builds a new canvas, whose title screen reads the store.
        GameState.savedRecords[1] = 1;
        GameState.currentScreen = 0;
        midlet.screen = null;
        midlet.startApp();
        toMainMenu();
        assertEquals(0, GameState.savedRecords[1]);
        open(2);
        waitForScreen(15);
        press(FIRE);
        assertEquals(1, GameState.savedRecords[1]);
        // BACK lands on OPTION.
        press(DOWN, FIRE);
        waitForScreen(1);
        assertEquals(2, GameState.menuIndex);
    }

    @Test
    public void aboutGoesBackOnFireOnly() {
        open(3);
        waitForScreen(17);
        press(DOWN, UP);
        assertEquals(17, GameState.currentScreen);
        press(FIRE);
        waitForScreen(1);
    }
}
