/*
 * Runs on a fresh store. It checks that no record store exists yet and that FIRE is ignored while
 * the splash shows. By the title screen, the defaults are saved as stage "0" and sound "1", and
 * FIRE then opens the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest extends GameHarness {

    @Test
    public void splashGivesWayToTheTitleAndAFirstStartSavesTheDefaults() throws Exception {
        assertEquals(0, GameState.currentScreen);
        assertNull(RecordStore.listRecordStores());
        // No key counts while the splash shows.
        waitFor("the splash", () -> num("frameCounter") >= 100);
        press(FIRE);
        assertEquals(0, GameState.currentScreen);
        waitFor("the title screen", () -> num("frameCounter") > 201);
        assertEquals("0", savedRecord(1));
        assertEquals("1", savedRecord(2));
        press(FIRE);
        assertEquals(1, GameState.currentScreen);
        waitFor("the main menu", () -> GameState.drawnScreen == 1);
    }
}
