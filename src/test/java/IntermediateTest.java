import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class IntermediateTest extends GameHarness {

    @BeforeClass
    public static void mainMenu() {
        toMainMenu();
    }

    /** From the main menu: PLAY, INTERMEDIATE. */
    static void openStages() {
        press(FIRE, DOWN, FIRE);
        waitFor("the stage picker", () -> GameState.drawnScreen == 12);
    }

    static void startStage(int stage) {
        while (GameState.stageIndex > stage) {
            press(LEFT);
        }
        press(FIRE);
        waitForPlay();
    }

    /** Wins the stage in play by turning its board one colour, then takes the key. */
    static void winStage() {
        pause();
        fillBoard("boardCells", "rowCount", "colCount", 1);
        resume();
        waitForResult();
        press(FIRE);
    }

    /** From the stage picker back to the main menu: BACK, then MAIN MENU. */
    static void leaveStages() {
        press(DOWN, FIRE);
        waitFor("the play-mode menu", () -> GameState.drawnScreen == 30);
        press(DOWN, DOWN, FIRE);
        waitFor("the main menu", () -> GameState.drawnScreen == 1);
    }

    @Test
    public void stagesUnlockOneByOneWithinTheirMoveLimits() throws Exception {
        // Progress as on a first start: only stage 1 is open.
        GameState.savedRecords[0] = 0;
        openStages();
        assertEquals(0, GameState.stageIndex);
        press(RIGHT);
        assertEquals(0, GameState.stageIndex);
        press(FIRE);
        waitForPlay();
        // "0300 0260 0630 0150 0520 0000@2": two inner columns, four inner rows, colour 3 held,
        // two moves.
        assertEquals(3, num("colCount"));
        assertEquals(5, num("rowCount"));
        assertEquals(3, board()[0][1]);
        assertEquals(2, GameState.moveLimit);
        // One step and one push leave two rows of one colour, and the board then empties.
        press(RIGHT, FIRE);
        waitForResult();
        assertEquals(1, num("colCount"));
        assertEquals(1, num("rowCount"));
        press(FIRE);
        waitFor("the stage picker", () -> GameState.drawnScreen == 12);
        assertEquals(1, GameState.savedRecords[0]);
        assertEquals("1", savedRecord(1));
        assertEquals(1, GameState.stageIndex);
        press(RIGHT);
        assertEquals(1, GameState.stageIndex);
        press(LEFT);
        assertEquals(0, GameState.stageIndex);
        press(RIGHT, FIRE);
        waitForPlay();
        // A third move on a limit of two fails the stage, and nothing more is unlocked.
        press(RIGHT, RIGHT, RIGHT);
        waitForResult();
        assertEquals(3, num("moveCount"));
        assertEquals(4, num("colCount"));
        press(FIRE);
        waitFor("the stage picker", () -> GameState.drawnScreen == 12);
        assertEquals(1, GameState.savedRecords[0]);
        leaveStages();
    }

    @Test
    public void stageDefinitionsGiveSizeHeldTileAndMoveLimit() {
        // Unlocking every stage by play would take too long, so the progress is set here.
        GameState.savedRecords[0] = 29;
        // Stage index, inner columns + 1, inner rows + 1, held tile, move limit.
        int[][] stages = {{29, 6, 6, 7, 20}, {24, 4, 5, 1, 10}, {5, 5, 4, 6, 4}};
        for (int[] stage : stages) {
            openStages();
            startStage(stage[0]);
            assertEquals(stage[1], num("colCount"));
            assertEquals(stage[2], num("rowCount"));
            assertEquals(stage[3], board()[0][1]);
            assertEquals(stage[4], GameState.moveLimit);
            if (stage[0] == 29) {
                // "0417520": the first inner row, border cells included.
                assertEquals(0, board()[1][0]);
                assertEquals(4, board()[1][1]);
                assertEquals(2, board()[1][5]);
                assertEquals(0, board()[1][6]);
            }
            quit();
        }
    }

    @Test
    public void onlyTheHighestStageUnlocksAndTheLastLeadsToTheMainMenu() throws Exception {
        // Reaching these stages by play would take too long, so the progress is set here.
        GameState.savedRecords[0] = 3;
        openStages();
        startStage(1);
        winStage();
        waitFor("the stage picker", () -> GameState.drawnScreen == 12);
        assertEquals(3, GameState.savedRecords[0]);
        leaveStages();

        GameState.savedRecords[0] = 28;
        openStages();
        startStage(28);
        winStage();
        waitFor("the main menu", () -> GameState.drawnScreen == 1);
        assertEquals(29, GameState.savedRecords[0]);
        assertEquals("29", savedRecord(1));

        openStages();
        assertEquals(29, GameState.stageIndex);
        startStage(29);
        winStage();
        waitFor("the main menu", () -> GameState.drawnScreen == 1);
        assertEquals(29, GameState.savedRecords[0]);
    }
}
