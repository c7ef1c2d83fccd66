/*
 * Global static state shared across the game, with no instances. It holds screen and sound flags,
 * per-mode stage and level progress, a twenty-entry leaderboard, per-slot score grids, player and
 * ally positions, and purchase and upload status. Two constant permutation tables come with
 * reverse-lookup helpers. resetCounters and resetSlot put chosen fields back to their starting
 * values.
 */
import java.util.Vector;

public final class GameConfig {
    public static byte stateA = 0;
    public static byte stateB = 0;
    public static byte stateC = 0;
    public static boolean flagD = false;
    public static boolean flagE = false;
    public static boolean flagF = false;
    public static byte stateG = 0;
    public static boolean soundOn = false;
    public static boolean menuMusicOn = false;
    public static boolean switchingScreen;
    public static byte nextScreen;
    public static byte volumeLevel;
    public static boolean flagM;
    public static byte levelNumber = 0;
    public static byte limitO = 3;
    public static byte limitP = 3;
    public static byte limitQ = 4;
    public static byte menuEnteredFrom = 2;
    public static byte limitS = 4;
    public static boolean mapAdvancing;
    /**
     * Paired by index with rankNames, so entry i of both arrays describes the same leaderboard
     * rank.
     */
    public static int[] rankScores = new int[20];
    public static byte uploadMode = 0;
    public static String uploadName = "";
    public static int uploadPoints = 0;
    public static String userId = "0";
    /**
     * Twenty entries, one per element of rankScores.
     */
    public static String[] rankNames = new String[]{"----", "----", "----", "----", "----", "----", "----", "----", "----", "----", "----", "----", "----", "----", "----", "----", "----", "----", "----", "----"};
    public static int ownBestScore = 0;
    public static final byte[] offsets = new byte[]{6, 12, 4};
    /**
     * Holds each value 0 to 17 exactly once across 18 entries, so indexOfC inverts it: for
     * example, indexOfC(4) is 1 and indexOfC(17) is 17.
     */
    public static final byte[] tableC = new byte[]{0, 4, 2, 5, 8, 10, 12, 13, 14, 1, 3, 6, 7, 11, 9, 15, 16, 17};
    public static byte gameMode;
    public static byte modeOneSlot;
    public static byte modeThreeSlot;
    public static byte stateG2 = 0;
    public static Vector queue = new Vector(20);
    public static byte[] modeOneLevels = new byte[]{1, 1, 1};
    public static int modeTwoLevel = 1;
    public static byte[] modeThreeLevels = new byte[]{1, 1, 1};
    public static int indexL;
    /**
     * Holds each value 0 to 6 exactly once, so indexOfM inverts it: for example, indexOfM(0) is 5
     * and indexOfM(2) is 0.
     */
    public static final byte[] tableM = new byte[]{2, 4, 5, 3, 1, 0, 6};
    public static int scrollX;
    public static int scrollY;
    public static int tileWidth;
    public static int tileHeight;
    public static int indexR;
    public static int indexS;
    public static boolean flagT2;
    public static boolean flagU;
    public static int scrollDx = 0;
    public static int scrollDy = 0;
    public static int indexX;
    public static int indexY;
    public static int indexZ = 0;
    public static int indexAa;
    /**
     * This array, slotsAc, gridAd, gridAe and slotLevels are parallel per-slot arrays with seven
     * entries, indexed 0 to 6; resetSlot clears only index 6.
     */
    public static int[] modeScores = new int[7];
    public static int[] slotsAc = new int[7];
    /**
     * Seven rows of three bytes each, matching the seven slots.
     */
    public static byte[][] gridAd = new byte[][]{new byte[3], new byte[3], new byte[3], new byte[3], new byte[3], new byte[3], new byte[3]};
    public static byte[][] gridAe = new byte[][]{new byte[3], new byte[3], new byte[3], new byte[3], new byte[3], new byte[3], new byte[3]};
    public static int[] slotLevels = new int[]{1, 1, 1, 1, 1, 1, 1};
    public static int[] buffersAg = new int[3];
    public static int[] buffersAh = new int[2];
    public static int[] buffersAi = new int[2];
    public static byte stateAj = 0;
    public static int counterAk = 0;
    public static int counterAl;
    public static int counterAm = 0;
    public static int indexAn = -1;
    public static int progressToSave = 0;
    public static int unsavedSlots = 0;
    public static boolean flagAq = false;
    public static byte activeFaction = 0;
    public static byte[] factionSlots = new byte[2];
    // each entry encodes an array length as (value / 100) + (value % 100)
    public static final int[] sizes = new int[]{909, 403, 2020, 606};
    /**
     * Worked lengths: 909 gives 9 + 9 = 18, 403 gives 4 + 3 = 7, 2020 gives 20 + 20 = 40 and 606
     * gives 6 + 6 = 12.
     */
    public static byte[] tableAu = new byte[sizes[0] / 100 + sizes[0] % 100];
    public static byte[] tableAv = new byte[sizes[1] / 100 + sizes[1] % 100];
    public static byte[] tableAw = new byte[sizes[2] / 100 + sizes[2] % 100];
    public static byte[] tableAx = new byte[sizes[3] / 100 + sizes[3] % 100];
    /**
     * tableAy and tableAz are cleared by resetCounters; tableAA is not touched there.
     */
    public static byte[] tableAy = new byte[3];
    public static byte[] tableAz = new byte[3];
    public static byte[] tableAA = new byte[3];
    public static int sizeAB = 16;
    public static boolean flagAC = false;
    public static boolean flagAD;
    public static int playerX = 0;
    public static int playerY = 0;
    public static int allyCount = 0;
    public static int[] allyX = new int[3];
    public static int[] allyY = new int[3];
    public static boolean flagAJ = false;
    public static int counterAK = 0;
    public static byte[] bytesAL = new byte[]{1};
    public static int honorPoints = 0;
    public static boolean bonusPurchased = false;
    public static byte purchaseState = 0;
    public static byte purchasedItem = 0;
    public static byte returnCode = 0;
    public static boolean resumeRequested = false;
    public static byte subState = 0;
    public static boolean gameRunning = false;
    public static byte skipMode = 0;
    public static byte modeOneStage = 0;
    public static byte modeTwoStage = 0;
    public static byte modeThreeStage = 0;
    // Map id of each stage of mode 1 and mode 3; BattleScreen loads /map/<id>.map.
    public static byte[] modeOneMaps = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    /**
     * Eighteen map ids, 10 through 27, following on after the ten ids of mode 1.
     */
    public static byte[] modeThreeMaps = new byte[]{10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27};
    public static int mapColumns;
    public static int mapRows;
    public static boolean hintVisible = false;
    public static boolean hintDismissed = false;
    public static boolean showMiddleLayer;
    public static boolean bombOvershoot = false;
    public static int offsetX = 0;
    public static int offsetY = 0;

    /**
     * A linear scan that returns the first index holding value, or -1 when no entry matches, for
     * example for 18 or any negative number.
     */
    public static int indexOfC(int value) {
        for (int i = 0; i < tableC.length; ++i) {
            if (tableC[i] != value) continue;
            return i;
        }
        return -1;
    }
    /**
     * Same scan over tableM: values outside 0 to 6 give -1.
     */
    public static int indexOfM(int value) {
        for (int i = 0; i < tableM.length; ++i) {
            if (tableM[i] != value) continue;
            return i;
        }
        return -1;
    }

    /**
     * The loop bound comes from tableAy, which works for tableAz only because both arrays have
     * length 3.
     */
    public static void resetCounters() {
        indexZ = 0;
        for (int i = 0; i < tableAy.length; ++i) {
            tableAy[i] = 0;tableAz[i] = 0;
        }
    }

    /**
     * Puts slot 6 back to its initial state: scores and grid cells to 0, level to 1 and indexAn to
     * -1. These match the field initialisers, so a reset slot looks like one that was never used.
     */
    public static void resetSlot() {
        modeScores[6] = 0;
        slotsAc[6] = 0;
        for (int i = 0; i < gridAd[6].length; ++i) {
            gridAd[6][i] = 0;
            gridAe[6][i] = 0;
        }
        counterAl = 0;
        counterAk = 0;
        slotLevels[6] = 1;
        indexAn = -1;
        counterAm = 0;
    }
}
