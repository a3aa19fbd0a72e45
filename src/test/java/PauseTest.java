import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest extends GameHarness {

    @BeforeClass
    public static void mainMenu() {
        toMainMenu();
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    @Test
    public void pauseMenuResumesTogglesSoundAndQuits() throws Exception {
        startPractice(0);
        pause();
        // Waiting out a long pause takes too long, so the clock is set back here: the game
        // began 110 s ago and the pause 100 s ago.
        set("startSeconds", now() - 110);
        set("pauseStartSeconds", now() - 100);
        resume();
        frames();
        assertTrue("elapsed " + num("elapsedSeconds"), num("elapsedSeconds") <= 11);
        // SOUND toggles the setting and saves it at once.
        pause();
        pick(2);
        assertEquals(0, GameState.savedRecords[1]);
        assertEquals("0", savedRecord(2));
        press(FIRE);
        assertEquals(1, GameState.savedRecords[1]);
        // QUIT leads to the main menu with PLAY highlighted.
        pick(3);
        waitFor("the main menu", () -> GameState.drawnScreen == 1);
        assertEquals(0, GameState.menuIndex);
    }

    @Test
    public void instructionsFromThePauseMenuLeaveResumeWorkingInTheNextGame() {
        startPractice(0);
        pause();
        pick(1);
        assertTrue(canvas().instructionsOpen);
        // DOWN turns the page and UP goes back; the pause cursor stays on INSTRUCTIONS.
        press(DOWN);
        assertEquals(1, num("helpPage"));
        press(UP);
        assertEquals(0, num("helpPage"));
        assertEquals(1, num("menuSelection"));
        press(FIRE, DOWN);
        assertEquals(2, num("helpPage"));
        press(FIRE);
        waitFor("the main menu", () -> GameState.drawnScreen == 1);
        assertFalse(canvas().instructionsOpen);
        startPractice(0);
        pause();
        resume();
        assertEquals(100, GameState.currentScreen);
        quit();
    }

    @Test
    public void theAppPausedAndResumedByThePhoneGoesOnWithTheSameGame() throws Exception {
        startPractice(0);
        CubetrixCanvas game = canvas();
        // The emulator's window calls these when it is minimized and restored.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertSame(game, canvas());
        waitForPlay();
        quit();
    }

    @Test
    public void tenMinutesOfPlayEndTheRound() {
        startPractice(0);
        // Playing ten minutes takes too long, so the start of the clock is set back.
        set("startSeconds", now() - 598);
        frames();
        assertEquals(300, num("subState"));
        assertEquals(9, ((int[]) get("timeDigits"))[0]);
        set("startSeconds", now() - 600);
        waitForResult();
        assertEquals(6, num("colCount"));
        leavePracticeResult();
    }
}
