import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameHarness {

    @Test
    public void exitEndsTheMidlet() {
        toMainMenu();
        press(UP);
        // The canvas stops painting once the MIDlet is gone, so the last key is sent bare.
        canvas().keyPressed(FIRE);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
