import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Score upload (17 to 13) and the ranking list (13 to 14) through the running game, against the
 * ScoreServer stand-in started here on a free port; Connector.open("http://...") is
 * MicroEmulator's own connection, which needs nothing more than its classes.
 */
public class OnlineRankingTest extends MidpHost {

    private static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static ScoreServer server;
    private static String serverUrl;
    private static int row, column;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        server = new ScoreServer();
        serverUrl = "http://127.0.0.1:" + server.start(0);
        startGame();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void typedNameAndScoreAreUploadedThenListed() throws Exception {
        System.setProperty("score.server", serverUrl);
        GameConfig.honorPoints = 12345;
        GameConfig.userId = "0";
        GameConfig.rankNames[0] = "----";
        enter(17);
        press(FIRE); // "upload the score?" yes: the name keyboard
        row = column = 0;
        for (int code : new int[] {19, 0, 13, 10, 33}) { // t a n k 7
            select(code / 6, code % 6);
            press(FIRE);
        }
        select(4, 6); // the upload button
        press(FIRE);
        // The reply is handled once the screen's status is 5: the id is given and saved by then.
        waitFor(() -> scene() instanceof RankingScreen && (Byte) get(scene(), RankingScreen.class, "status") == 5);
        String id = GameConfig.userId;
        assertNotEquals("0", id);
        GameConfig.userId = "0";
        GameUtil.loadUserId();
        assertEquals("the id the server gave is saved", id, GameConfig.userId);

        // "Press OK to view the ranking list" (FIRE is ignored until the upload has finished).
        waitFor(() -> {
            press(FIRE);
            return GameConfig.uploadMode == 0;
        });
        waitFor(() -> GameConfig.nextScreen == 14);
        assertEquals("tank7", GameConfig.rankNames[0]);
        assertEquals(12345, GameConfig.rankScores[0]);
        assertEquals("the player's own best score", 12345, GameConfig.ownBestScore);
    }

    @Test
    public void refusedConnectionShowsTheErrorAndLeadsBackToTheMenu() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        System.setProperty("score.server", "http://127.0.0.1:" + closed.getLocalPort());
        GameConfig.uploadMode = 0;
        game.overlayEnabled = false;
        enter(13);
        // Only the error screen answers FIRE by going to the main menu.
        waitFor(() -> {
            press(FIRE);
            return GameConfig.nextScreen == 3;
        });
        assertTrue(game.overlayEnabled);
        assertEquals(14, GameConfig.indexR);
    }

    @Test
    public void anUploadScreenLoadedAgainTakesANameAndShowsTheScore() throws Exception {
        GameConfig.honorPoints = 300;
        ScoreUploadScreen upload = new ScoreUploadScreen(game);
        upload.load();
        upload.release();
        upload.load();
        upload.keyPressed(FIRE); // yes: the name keyboard
        upload.keyReleased(FIRE);
        upload.keyPressed(FIRE); // 'a', the first key
        upload.keyReleased(FIRE);
        assertEquals("a", get(upload, ScoreUploadScreen.class, "nameInput"));
        assertEquals("荣誉值：300", get(get(upload, ScoreUploadScreen.class, "scoreText"), TextPager.class, "text"));
    }

    @Test
    public void theSevenPortraitsReachDownToTheBanner() throws Exception {
        ScoreUploadScreen upload = new ScoreUploadScreen(game);
        upload.load();
        Image portrait = Image.createImage(64, 80); // as tall as the game's portraits
        Graphics pen = portrait.getGraphics();
        pen.setColor(0xff0000);
        pen.fillRect(0, 0, 64, 80);
        for (String name : new String[] {"guderian", "rommel", "manstein", "katukov", "vatutin", "zhukov", "knispel"}) {
            set(upload, name + "Portrait", portrait);
        }
        set(upload, "variant", 2);
        Image screen = Image.createImage(240, 320);
        upload.render(screen.getGraphics());
        int[] pixel = new int[1];
        // Rommel's part that no other portrait covers, 5 rows above the banner at 146
        screen.getRGB(pixel, 0, 1, 234, 141, 1, 1);
        assertEquals(0xff0000, pixel[0] & 0xffffff);
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        java.lang.reflect.Field field = ScoreUploadScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** Moves the keyboard selection with the arrow keys, rows first while left of the tool column. */
    private static void select(int toRow, int toColumn) {
        for (; row < toRow; row++) press(DOWN);
        for (; row > toRow; row--) press(UP);
        for (; column < toColumn; column++) press(RIGHT);
        for (; column > toColumn; column--) press(LEFT);
    }
}
