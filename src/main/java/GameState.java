public class GameState {
    /**
     * Index 1 gates all playback in SoundPlayer.playSound; only the value 1 plays, so sound starts
     * enabled.
     */
    static int[] soundFlags = new int[]{0,1};
    static int frameCounter;

    static int retryCount;
    static short longTimer = 0;
    static short limit = 10000;
    
    static short[] ifValues  = new short[]{0,0};

    static short[] gotoValues  = new short[]{1,1};
    
    static short[] doValues  = new short[]{0,0};

    static short caseValue = 0; 

    static short[] voidValues  = new short[]{0,0};

    static short elseValue = 0; 
    static byte byteValue = 0;
    static short newValue;
    static short charValue;
    static short intValue;
    static String emptyString = "";
}
