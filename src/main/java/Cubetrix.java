import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

    public class Cubetrix extends MIDlet {
        Display display;
        CubetrixCanvas screen;
        SoundPlayer soundPlayer;
        public Cubetrix() {
    }

    /**
     * The platform calls startApp at launch and again after each resume. The SoundPlayer and
     * canvas are built at launch only, so a resume goes back to the game in progress.
     */
    public void startApp() {
        if (this.screen == null) {
            soundPlayer = new SoundPlayer();
            screen = new CubetrixCanvas(this, soundPlayer);
        }
        display = Display.getDisplay(this);
        display.setCurrent(screen);
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
    }

    public void commandAction(Command command, Displayable displayable) {
    }

    /**
     * notifyDestroyed ends the MIDlet without another destroyApp call.
     */
    public void exit() {
        destroyApp(false);
        notifyDestroyed();
    }
   
}
