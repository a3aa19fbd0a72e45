import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;

/**
 * ALSA's default device writes to target/sound.raw here (src/test/resources/asound.conf, named
 * by ALSA_CONFIG_PATH in the surefire configuration): 16-bit mono samples at 22050 Hz.
 */
public class SoundTest extends GameHarness {
    static final File OUT = new File("target/sound.raw");

    /** Waits until nothing more is written, so the melodies still playing have ended. */
    static void waitForQuiet() {
        long[] last = {-1};
        waitFor("the sound to end", () -> {
            frames();
            frames();
            long now = OUT.length();
            boolean quiet = now == last[0];
            last[0] = now;
            return quiet;
        });
    }

    /** The pitch of samples from, to by their zero crossings, in Hz. */
    static double pitch(short[] s, int from, int to) {
        int crossings = 0;
        for (int i = from + 1; i < to; i++) {
            if ((s[i - 1] < 0) != (s[i] < 0)) {
                crossings++;
            }
        }
        return crossings / 2.0 / ((to - from) / 22050.0);
    }

    @Test
    public void menuMovesPlayTheirMelodyOnlyWithSoundOn() throws Exception {
        toMainMenu();
        press(DOWN, DOWN, FIRE);
        waitFor("the option screen", () -> GameState.drawnScreen == 15);
        press(FIRE);
        assertEquals(0, GameState.savedRecords[1]);
        waitForQuiet();
        OUT.delete();
        press(DOWN, UP);
        waitForQuiet();
        assertFalse(OUT.exists());
        press(FIRE);
        assertEquals(1, GameState.savedRecords[1]);
        press(DOWN);
        waitFor("the melody", () -> OUT.length() > 0);
        waitForQuiet();
        // Melody 2 at 200 beats a minute: C, a rest and G below it, a sixteenth each.
        byte[] bytes = Files.readAllBytes(OUT.toPath());
        short[] s = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        assertEquals(0.225, s.length / 22050.0, 0.01);
        int third = s.length / 3;
        assertEquals(523, pitch(s, 0, third * 7 / 8), 15);
        assertEquals(0, pitch(s, third, third * 2), 0);
        assertEquals(392, pitch(s, third * 2, third * 2 + third * 7 / 8), 15);
    }
}
