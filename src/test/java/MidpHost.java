import static org.junit.Assert.assertTrue;

import org.microemu.app.Headless;

/**
 * Starts MicroEmulator in this JVM once (headless, memory record stores, a 240x320 device), so that
 * tests can use the MIDP classes (Image, RecordStore, Display) as the game does in its host, and
 * drives the running game the way a player does: keys to the canvas, waiting for its switches.
 * Each test class runs in a JVM of its own (surefire reuseForks false), so it has one game.
 */
public class MidpHost {
    private static boolean started;
    public static Midlet midlet;
    public static MainScreen game;

    public static synchronized void start() {
        if (!started) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--resizableDevice", "240", "320"});
            started = true;
        }
    }

    /** Starts the MIDlet as its host does; the game begins in state 0. */
    public static MainScreen startGame() throws Exception {
        start();
        midlet = new Midlet();
        midlet.startApp();
        game = midlet.canvas;
        waitIdle();
        return game;
    }

    /** Asks the game for a state the way its screens do, and waits until the switch is over. */
    public static void enter(int state) throws Exception {
        waitIdle();
        GameConfig.nextScreen = (byte) state;
        GameConfig.switchingScreen = true;
        waitIdle();
    }

    public static void press(int key) {
        game.keyPressed(key);
        game.keyReleased(key);
    }

    public static void waitIdle() throws Exception {
        waitFor(() -> !GameConfig.switchingScreen && !game.gateOpen && (game.gateCode < 0 || game.gateCode >= 999));
    }

    /** Goes from the briefing of the mode's level into its battle with the fire key, as a player does. */
    public static BattleScreen enterBattle(int mode, int level) throws Exception {
        GameConfig.gameMode = (byte) mode;
        GameConfig.modeOneSlot = 0;
        GameConfig.modeThreeSlot = 0;
        GameConfig.levelNumber = (byte) level;
        enter(10);
        waitFor(() -> {
            if (GameConfig.nextScreen == 10 && !GameConfig.switchingScreen) {
                press(-5);
            }
            return GameConfig.nextScreen == 4;
        });
        waitIdle();
        return game.battleScreen;
    }

    /** Opens the shop with the battle's right soft key and highlights table row `row`. */
    public static ShopScene shop(int row) throws Exception {
        press(-7);
        ShopScene shop = (ShopScene) scene();
        waitFor(() -> (Byte) get(shop, ShopScene.class, "phase") == -1 && (Byte) get(shop, ShopScene.class, "state") == -1);
        for (int i = 0; i < row; ++i) {
            press(-2);
        }
        return shop;
    }

    /** The enemy tanks stay frozen, as the shop's freeze item leaves them. */
    public static void freezeEnemies(BattleScreen battle) {
        for (int i = 0; i < battle.units.length; ++i) {
            if (battle.units[i].aiType == 0) {
                battle.units[i].frame = 0;
                battle.units[i].freezeTimer = 100000;
                battle.units[i].setState((byte) 4);
            }
        }
    }

    /** A private field of the game's own classes. */
    public static Object get(Object owner, Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public static Object scene() throws Exception {
        return get(game, GameCanvas.class, "currentScene");
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(40);
        }
    }
}
