/*
 * Plays short tone sequences through the Nokia Sound API, choosing each one by index from a table
 * of twelve byte arrays built once in the constructor. playSound builds a new Sound for every
 * request, but only while GameState.savedRecords[1] is 1, and starts it; stop halts the most
 * recent one. Exceptions from either method are caught here and never reach the caller.
 */
import com.nokia.mid.sound.Sound;

public class SoundPlayer {
    /**
     * Holds the Sound made by the last successful playSound; until then it is null, so an early
     * stop throws inside its try block and does nothing.
     */
    private Sound sound;
    private int currentSound;
    private boolean playing;
    byte[][] melodies;

    public SoundPlayer() {
    	// Entries are filled in order through i, so an entry's playSound index is its position in
    	// this list, 0 to 11.
    	byte melodyData[][] = new byte[12][];
    	int i = 0;
    	// Nokia ringtone data, one entry per sound effect
    	melodyData[i++] = new byte[] {
    			2, 74, 58, 64, 4, 0,
    			37, 24, -125, 16,
    			33, 4, -107, -127, 8,
    			21, -127, 8, 21, -127,
    			6, 16, -127, 56, 16,
    			-127, 56, 16, 97, 8,
    			24, 40, 0};
    	melodyData[i++] = new byte[] {
    			2, 74, 58, 64, 4, 0,
    			11, 36, 70, 4, 32,
    			-125, 16, 0};
    	melodyData[i++] = new byte[] {
    			2, 74, 58, 64, 4, 0,
    			11, 36, 70, 4, 32,
    			-125, 16, 0};
    	melodyData[i++] = new byte[] {
    			2, 74, 58, 64, 4, 0,
    			17, 28, -125, 20, 41,
    			3, 21, 49, 2, -11,
    			55, 0, 0};
    	melodyData[i++] = new byte[] {
    			2, 74, 58, 64, 4, 0,
    			87, 28, 98, -118, 35,
    			66, -112, 41, 82, -112,
    			73, 70, 40, -91, 82, 110,
    			10, 35, 82, -107, 73, 70,
    			25, -86, 13, -79, 38, 42,
    			102, 6, -86, 110, 8, 44,
    			-60, -106, -87, 120, 24, -87,
    			-102, -96, -77, 18, 102, -88,
    			50, -61, 12, 32, -60, -108,
    			-88, 0};
    	melodyData[i++] = new byte[] {
    			2, 74, 58, 64, 4, 0,
    			61, 34, -93, 84, 51, 67,
    			20, 47, 66, -44, 43, 66,
    			-108, 39, 66, 48, 73, -86,
    			24, -95, 88, 16, -127, 56,
    			16, -127, 24, 16, -126, 13,
    			64, -125, 8, 80, -60, 8,
    			48, -123, 12, -64, -124, 13,
    			64, 0};
    	melodyData[i++] = new byte[] {
    			2, 74, 58, 64, 4, 0,
    			99, 40, -125, 16, 32, -62,
    			16, 49, 2, 16, 73, 104,
    			16, 97, 8, 22, -127, 6,
    			16, -127, 88, 16, 97, 8,
    			21, -127, 6, 16, -127, 90,
    			-112, -127, 56, 16, 97, 8,
    			19, -126, 14, 64, -124, 14,
    			64, -126, 8, 65, 36, 96,
    			66, 4, 96, 65, 4, 32,
    			78, 4, 32, 78, 4, 16,
    			66, 4, -32, 66, 4, -32,
    			65, 4, 32, 97, -128, 0};
    	melodyData[i++] = new byte[] {
    			2, 74, 58, 64, 4, 0,
    			13, 32, -126, 48, 49, 4,
    			-111, -128, 0
    	};
    	melodyData[i++] = new byte[] {
    			2, 74, 58, 64, 4, 0,
    			13, 32, -126, 48, 49, 4,
    			-111, -128, 0
    	};
    	melodyData[i++] = new byte[] {
    			2, 74, 58, 64, 4, 0,
    			13, 32, -126, 48, 49, 4,
    			-111, -128, 0
    	};
    	melodyData[i++] = new byte[] {
    			2, 74, 58, 64, 4, 0,
    			13, 32, -126, 48, 49, 4,
    			-111, -128, 0
    	};
    	melodyData[i++] = new byte[] {
    			2, 74, 58, 64, 4, 0,
    			13, 40, -125, 16, 32, -62,
    			16, 49, 0, 0
    	};
		// A playSound index outside 0 to 11 throws ArrayIndexOutOfBoundsException, which playSound
		// catches and prints.
		melodies = melodyData;

    }
    
    public void stop() {
        try {
    	            sound.stop();
        }
        catch (Exception e) {
        }
    }
    
    public void playSound(int soundIndex) {
        try {
            // With sound disabled no Sound is made, so sound keeps pointing at the previous one.
            if (GameState.savedRecords[1] == 1) {
                sound = new Sound(melodies[soundIndex], Sound.FORMAT_TONE);
                // Index 0 gets a gain of 210 and every other index gets 250.
                if (soundIndex == 0) {
                  sound.setGain(210);
                }
                else {
                    sound.setGain(250);
                }
                // The argument 1 plays the sequence a single time rather than looping.
                sound.play(1);
                
            }
        }
        catch (Exception e) {
                        System.out.println("snd err="+e.getMessage());
        }
    }
}
