public class GameState {
    /**
     * Kept in the record store. Index 0 is the highest unlocked stage. Index 1 gates all playback
     * in SoundPlayer.playSound; only the value 1 plays, so sound starts enabled.
     */
    static int[] savedRecords = new int[]{0,1};
    static int screenWidth;

    static int screenHeight;
    static short currentScreen = 0;
    static short drawnScreen = 10000;
    
    static short[] solverOn  = new short[]{0,0};

    static short[] boardShown  = new short[]{1,1};
    
    static short[] solverDivisor  = new short[]{0,0};

    static short stageIndex = 0; 

    static short[] characterIds  = new short[]{0,0};

    static short moveLimit = 0; 
    static byte menuIndex = 0;
    static short sizeIndex;
    static short stageMode;
    static short gameMode;
    static String stageChar = "";
}
