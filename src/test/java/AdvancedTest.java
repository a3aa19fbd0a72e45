import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

public class AdvancedTest extends GameHarness {

    @BeforeClass
    public static void mainMenu() {
        toMainMenu();
    }

    /** From the main menu: PLAY, ADVANCED, then a board size (0 to 2) on its menu. */
    static void openBattle(int size) {
        press(FIRE, FIRE);
        waitFor("the advanced menu", () -> GameState.drawnScreen == 11 && num("battleFrame") == 1);
        while (num("modeMenuIndex") != size) {
            press(num("modeMenuIndex") < size ? DOWN : UP);
        }
        press(FIRE);
        waitFor("the character choice", () -> num("battleFrame") == 101);
    }

    /** From the advanced menu back to the main menu. */
    static void leaveBattle() {
        press(DOWN, DOWN, DOWN, FIRE);
        waitFor("the play-mode menu", () -> GameState.drawnScreen == 30);
        press(UP, FIRE);
        waitFor("the main menu", () -> GameState.drawnScreen == 1);
    }

    @Test
    public void battleFromCharacterChoiceToAWinAndALoss() {
        openBattle(0);
        // The 2x3 grid: left and right step through it, up and down move a row, both wrap.
        assertEquals(0, GameState.characterIds[0]);
        press(LEFT);
        assertEquals(5, GameState.characterIds[0]);
        press(DOWN);
        assertEquals(1, GameState.characterIds[0]);
        press(UP, UP);
        assertEquals(3, GameState.characterIds[0]);
        // The roulette and the versus screen then pass by themselves.
        press(FIRE);
        waitForPlay();
        assertEquals(11, GameState.gameMode);
        assertEquals(6, num("colCount"));
        assertEquals(6, num("sideColCount"));
        int first = GameState.characterIds[1];
        assertNotEquals(3, first);
        waitFor("the CPU to move", () -> num("sideMoveCount") > 0);
        // 0 fires the player's attack; character 3's stops the CPU while it lasts.
        press('0');
        assertEquals(1, ((short[]) get("bonusActive"))[0]);
        assertEquals(0, GameState.solverOn[1]);
        waitFor("the attack to end", () -> ((short[]) get("bonusActive"))[0] == 100);
        assertEquals(1, GameState.solverOn[1]);
        // A win marks the opponent beaten and brings on the next.
        pause();
        fillBoard("boardCells", "rowCount", "colCount", 1);
        resume();
        waitForResult();
        assertEquals(1, ((byte[]) get("clearedFlags"))[first]);
        press(FIRE);
        waitForPlay();
        int second = GameState.characterIds[1];
        assertTrue("opponent " + second, second != 3 && second != first);
        // A loss, the CPU's board cleared first, goes back to the advanced menu.
        pause();
        fillBoard("sideBoardCells", "sideRowCount", "sideColCount", 1);
        resume();
        waitForResult();
        assertEquals(6, num("colCount"));
        press(FIRE);
        waitFor("the advanced menu", () -> GameState.drawnScreen == 11 && num("battleFrame") == 1);
        leaveBattle();
    }

    @Test
    public void bothSolversClearABoardByThemselves() throws Exception {
        openBattle(2);
        // A seeded random gives the same 7x7 boards on every run, and the CPU is held still
        // until the test steps it.
        set("random", new Random(3));
        GameState.solverOn[1] = 0;
        press(FIRE);
        waitForPlay();
        // While paused the paint loop leaves the boards alone, so the solvers are stepped here.
        pause();
        Method compact = CubetrixCanvas.class.getDeclaredMethod("compactBoard", Graphics.class);
        compact.setAccessible(true);
        for (int step = 0; step < 2000 && (num("sideColCount") > 1 || num("sideRowCount") > 1); step++) {
            call("runSideSolverStep");
            call("compactSideBoard");
        }
        assertEquals(1, num("sideColCount"));
        assertEquals(1, num("sideRowCount"));
        for (int step = 0; step < 2000 && (num("colCount") > 1 || num("rowCount") > 1); step++) {
            call("runSolverStep");
            compact.invoke(canvas(), get("backBuffer"));
        }
        assertEquals(1, num("colCount"));
        assertEquals(1, num("rowCount"));
        pick(3);
        waitFor("the main menu", () -> GameState.drawnScreen == 1);
    }
}
