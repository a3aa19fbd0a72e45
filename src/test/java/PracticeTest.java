import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class PracticeTest extends GameHarness {

    @BeforeClass
    public static void mainMenu() {
        toMainMenu();
    }

    static byte[] column(int col) {
        byte[] line = new byte[num("rowCount") + 1];
        for (int r = 0; r < line.length; r++) {
            line[r] = board()[r][col];
        }
        return line;
    }

    @Test
    public void practiceRoundFromBoardToResult() {
        for (int size = 0; size < 3; size++) {
            startPractice(size);
            int n = size + 6;
            assertEquals(n, num("colCount"));
            assertEquals(n, num("rowCount"));
            int[] counts = new int[8];
            for (int r = 1; r < n; r++) {
                for (int c = 1; c < n; c++) {
                    counts[board()[r][c]]++;
                }
            }
            for (int colour = 1; colour < n; colour++) {
                assertEquals("colour " + colour, n - 1, counts[colour]);
            }
            if (size < 2) {
                quit();
            }
        }
        // The cursor walks the ring carrying its tile.
        press(RIGHT);
        assertEquals(2, num("cursorCol"));
        assertEquals(1, board()[0][2]);
        assertEquals(0, board()[0][1]);
        // A push moves the column down one: the held tile enters row 1 and the last tile drops
        // into the bottom border, where the cursor now holds it.
        byte[] before = column(2);
        press(FIRE);
        byte[] after = column(2);
        assertEquals(8, num("cursorRow"));
        for (int r = 1; r <= 8; r++) {
            assertEquals(before[r - 1], after[r]);
        }
        // A line of one colour is removed, and the lines below move up.
        pause();
        byte[] row4 = board()[4].clone();
        fillRow(3, 5);
        resume();
        waitFor("the row to go", () -> num("rowCount") == 7);
        assertArrayEquals(java.util.Arrays.copyOfRange(row4, 1, 7), java.util.Arrays.copyOfRange(board()[3], 1, 7));
        // A cleared board ends the round, and a key leads back to the practice menu.
        pause();
        fillBoard("boardCells", "rowCount", "colCount", 2);
        resume();
        waitForResult();
        assertEquals(1, num("colCount"));
        assertEquals(1, num("rowCount"));
        leavePracticeResult();
    }

    @Test
    public void keypadDigitsActAsArrowsAndFire() {
        press('8');
        assertEquals(1, GameState.menuIndex);
        press('2');
        assertEquals(0, GameState.menuIndex);
        press('5', '8', '8', '5');
        waitFor("the practice menu", () -> GameState.drawnScreen == 13);
        press('2', '2', '2', '5');
        waitForPlay();
        press('6');
        assertEquals(2, num("cursorCol"));
        press('4');
        assertEquals(1, num("cursorCol"));
        press('5');
        assertEquals(num("rowCount"), num("cursorRow"));
        press('#');
        assertEquals(400, num("subState"));
        press('8', '8', '8', '5');
        waitFor("the main menu", () -> GameState.drawnScreen == 1);
    }

    @Test
    public void linesGoAtTheBoardEdgesAndAtTheSmallestSizes() {
        startPractice(0);
        // Four steps along row 0, and the fifth turns the corner onto the right border.
        press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(1, num("cursorRow"));
        assertEquals(6, num("cursorCol"));
        byte held = board()[1][6];
        pause();
        for (int r = 1; r < 6; r++) {
            board()[r][5] = 4;
        }
        resume();
        // The last column goes, and the cursor comes in with the border, still holding its tile.
        waitFor("the column to go", () -> num("colCount") == 5);
        assertEquals(5, num("cursorCol"));
        assertEquals(held, board()[1][5]);
        assertEquals(0, board()[1][6]);
        // Down the right border and round the corner onto the bottom one.
        press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(6, num("rowCount"));
        assertEquals(6, num("cursorRow"));
        assertEquals(4, num("cursorCol"));
        pause();
        fillRow(5, 4);
        resume();
        waitFor("the row to go", () -> num("rowCount") == 5);
        assertEquals(5, num("cursorRow"));
        assertEquals(held, board()[5][4]);
        assertEquals(0, board()[6][4]);
        // Shrinking the board to one line by play takes too long, so its size is set here. A
        // single inner row is removed a column at a time until the board is cleared.
        pause();
        board()[5][4] = 0;
        board()[0][1] = held;
        set("cursorRow", (short) 0);
        set("cursorCol", (short) 1);
        set("rowCount", (short) 2);
        fillRow(1, 1);
        board()[1][2] = 2;
        resume();
        waitForResult();
        assertEquals(1, num("colCount"));
        assertEquals(1, num("rowCount"));
        press(FIRE);
        waitFor("the practice menu", () -> GameState.drawnScreen == 13);
        // Likewise a single inner column, a row at a time.
        press(UP, FIRE);
        waitForPlay();
        pause();
        set("colCount", (short) 2);
        for (int r = 1; r < 6; r++) {
            board()[r][1] = (byte) r;
        }
        resume();
        waitForResult();
        assertEquals(1, num("colCount"));
        assertEquals(1, num("rowCount"));
        leavePracticeResult();
    }

    static void fillRow(int row, int colour) {
        for (int c = 1; c < num("colCount"); c++) {
            board()[row][c] = (byte) colour;
        }
    }
}
