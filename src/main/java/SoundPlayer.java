import com.nokia.mid.sound.Sound;

/**
 * Plays short tone sequences through the Nokia Sound API, one melody per effect index.
 */
public class SoundPlayer {
    private Sound sound;
    private int currentSound;
    private boolean playing;
    byte[][] melodies;

    public SoundPlayer() {
    	// The array length must match the number of entries below: an extra entry throws
    	// ArrayIndexOutOfBoundsException, a missing one leaves a null slot. Entry order fixes the
    	// index callers pass to playSound.
    	byte melodyData[][] = new byte[12][];
    	int i = 0;
    	// Nokia ringtone data, one entry per sound effect
    	melodyData[i++] = new byte[] {
    			(byte) 2, (byte) 74, (byte) 58, (byte) 64, (byte) 4, (byte) 0,
    			(byte) 37, (byte) 24, (byte) -125, (byte) 16,
    			(byte) 33, (byte) 4, (byte) -107, (byte) -127, (byte) 8,
    			(byte) 21, (byte) -127, (byte) 8, (byte) 21, (byte) -127,
    			(byte) 6, (byte) 16, (byte) -127, (byte) 56, (byte) 16,
    			(byte) -127, (byte) 56, (byte) 16, (byte) 97, (byte) 8,
    			(byte) 24, (byte) 40, (byte) 0};
    	melodyData[i++] = new byte[] {
    			(byte) 2, (byte) 74, (byte) 58, (byte) 64, (byte) 4, (byte) 0,
    			(byte) 11, (byte) 36, (byte) 70, (byte) 4, (byte) 32,
    			(byte) -125, (byte) 16, (byte) 0};
    	melodyData[i++] = new byte[] {
    			(byte) 2, (byte) 74, (byte) 58, (byte) 64, (byte) 4, (byte) 0,
    			(byte) 11, (byte) 36, (byte) 70, (byte) 4, (byte) 32,
    			(byte) -125, (byte) 16, (byte) 0};
    	melodyData[i++] = new byte[] {
    			(byte) 2, (byte) 74, (byte) 58, (byte) 64, (byte) 4, (byte) 0,
    			(byte) 17, (byte) 28, (byte) -125, (byte) 20, (byte) 41,
    			(byte) 3, (byte) 21, (byte) 49, (byte) 2, (byte) -11,
    			(byte) 55, (byte) 0, (byte) 0};
    	melodyData[i++] = new byte[] {
    			(byte) 2, (byte) 74, (byte) 58, (byte) 64, (byte) 4, (byte) 0,
    			(byte) 87, (byte) 28, (byte) 98, (byte) -118, (byte) 35,
    			(byte) 66, (byte) -112, (byte) 41, (byte) 82, (byte) -112,
    			(byte) 73, (byte) 70, (byte) 40, (byte) -91, (byte) 82, (byte) 110,
    			(byte) 10, (byte) 35, (byte) 82, (byte) -107, (byte) 73, (byte) 70,
    			(byte) 25, (byte) -86, (byte) 13, (byte) -79, (byte) 38, (byte) 42,
    			(byte) 102, (byte) 6, (byte) -86, (byte) 110, (byte) 8, (byte) 44,
    			(byte) -60, (byte) -106, (byte) -87, (byte) 120, (byte) 24, (byte) -87,
    			(byte) -102, (byte) -96, (byte) -77, (byte) 18, (byte) 102, (byte) -88,
    			(byte) 50, (byte) -61, (byte) 12, (byte) 32, (byte) -60, (byte) -108,
    			(byte) -88, (byte) 0};
    	melodyData[i++] = new byte[] {
    			(byte) 2, (byte) 74, (byte) 58, (byte) 64, (byte) 4, (byte) 0,
    			(byte) 61, (byte) 34, (byte) -93, (byte) 84, (byte) 51, (byte) 67,
    			(byte) 20, (byte) 47, (byte) 66, (byte) -44, (byte) 43, (byte) 66,
    			(byte) -108, (byte) 39, (byte) 66, (byte) 48, (byte) 73, (byte) -86,
    			(byte) 24, (byte) -95, (byte) 88, (byte) 16, (byte) -127, (byte) 56,
    			(byte) 16, (byte) -127, (byte) 24, (byte) 16, (byte) -126, (byte) 13,
    			(byte) 64, (byte) -125, (byte) 8, (byte) 80, (byte) -60, (byte) 8,
    			(byte) 48, (byte) -123, (byte) 12, (byte) -64, (byte) -124, (byte) 13,
    			(byte) 64, (byte) 0};
    	melodyData[i++] = new byte[] {
    			(byte) 2, (byte) 74, (byte) 58, (byte) 64, (byte) 4, (byte) 0,
    			(byte) 99, (byte) 40, (byte) -125, (byte) 16, (byte) 32, (byte) -62,
    			(byte) 16, (byte) 49, (byte) 2, (byte) 16, (byte) 73, (byte) 104,
    			(byte) 16, (byte) 97, (byte) 8, (byte) 22, (byte) -127, (byte) 6,
    			(byte) 16, (byte) -127, (byte) 88, (byte) 16, (byte) 97, (byte) 8,
    			(byte) 21, (byte) -127, (byte) 6, (byte) 16, (byte) -127, (byte) 90,
    			(byte) -112, (byte) -127, (byte) 56, (byte) 16, (byte) 97, (byte) 8,
    			(byte) 19, (byte) -126, (byte) 14, (byte) 64, (byte) -124, (byte) 14,
    			(byte) 64, (byte) -126, (byte) 8, (byte) 65, (byte) 36, (byte) 96,
    			(byte) 66, (byte) 4, (byte) 96, (byte) 65, (byte) 4, (byte) 32,
    			(byte) 78, (byte) 4, (byte) 32, (byte) 78, (byte) 4, (byte) 16,
    			(byte) 66, (byte) 4, (byte) -32, (byte) 66, (byte) 4, (byte) -32,
    			(byte) 65, (byte) 4, (byte) 32, (byte) 97, (byte) -128, (byte) 0};
    	melodyData[i++] = new byte[] {
    			(byte) 2, (byte) 74, (byte) 58, (byte) 64, (byte) 4, (byte) 0,
    			(byte) 13, (byte) 32, (byte) -126, (byte) 48, (byte) 49, (byte) 4,
    			(byte) -111, (byte) -128, (byte) 0
    	};
    	melodyData[i++] = new byte[] {
    			(byte) 2, (byte) 74, (byte) 58, (byte) 64, (byte) 4, (byte) 0,
    			(byte) 13, (byte) 32, (byte) -126, (byte) 48, (byte) 49, (byte) 4,
    			(byte) -111, (byte) -128, (byte) 0
    	};
    	melodyData[i++] = new byte[] {
    			(byte) 2, (byte) 74, (byte) 58, (byte) 64, (byte) 4, (byte) 0,
    			(byte) 13, (byte) 32, (byte) -126, (byte) 48, (byte) 49, (byte) 4,
    			(byte) -111, (byte) -128, (byte) 0
    	};
    	melodyData[i++] = new byte[] {
    			(byte) 2, (byte) 74, (byte) 58, (byte) 64, (byte) 4, (byte) 0,
    			(byte) 13, (byte) 32, (byte) -126, (byte) 48, (byte) 49, (byte) 4,
    			(byte) -111, (byte) -128, (byte) 0
    	};
    	melodyData[i++] = new byte[] {
    			(byte) 2, (byte) 74, (byte) 58, (byte) 64, (byte) 4, (byte) 0,
    			(byte) 13, (byte) 40, (byte) -125, (byte) 16, (byte) 32, (byte) -62,
    			(byte) 16, (byte) 49, (byte) 0, (byte) 0
    	};
		melodies = melodyData;

    }
    
    /**
     * sound stays null until the first playSound, so calling stop earlier throws
     * NullPointerException, which is swallowed and makes this a no-op.
     */
    public void stop() {
        try {
    	            sound.stop();
        }
        catch (Exception e) {
        }
    }
    
    /**
     * Valid indexes run 0 to 11. An out-of-range index, or any Sound failure, is caught and logged
     * rather than thrown to the caller.
     */
    public void playSound(int soundIndex) {
        try {
            if (GameState.savedRecords[1] == 1) {
                // Each call replaces the stored Sound, so stop only reaches the most recently
                // started melody.
                sound = new Sound(melodies[soundIndex], Sound.FORMAT_TONE);
                // Effect 0 plays at gain 210, all others at 250, on the 0 to 255 gain scale.
                if (soundIndex == 0) {
                  sound.setGain(210);
                }
                else {
                    sound.setGain(250);
                }
                // A loop count of 1 plays the melody once.
                sound.play(1);
                
            }
        }
        catch (Exception e) {
                        // Failures are only printed, so a sound that cannot play never interrupts
                        // the game.
                        System.out.println("snd err="+e.getMessage());
        }
    }
}
