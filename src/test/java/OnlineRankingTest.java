import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;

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
        GameConfig.valueY = "0";
        GameConfig.placeholders[0] = "----";
        enter(17);
        press(FIRE); // "upload the score?" yes: the name keyboard
        row = column = 0;
        for (int code : new int[] {19, 0, 13, 10, 33}) { // t a n k 7
            select(code / 6, code % 6);
            press(FIRE);
        }
        select(4, 6); // the upload button
        press(FIRE);
        waitFor(() -> !GameConfig.valueY.equals("0"));
        String id = GameConfig.valueY;
        GameConfig.valueY = "0";
        GameUtil.loadUserId();
        assertEquals("the id the server gave is saved", id, GameConfig.valueY);

        // "Press OK to view the ranking list" (FIRE is ignored until the upload has finished).
        waitFor(() -> {
            press(FIRE);
            return GameConfig.stateV == 0;
        });
        waitFor(() -> GameConfig.stateK == 14);
        assertEquals("tank7", GameConfig.placeholders[0]);
        assertEquals(12345, GameConfig.counts[0]);
        assertEquals("the player's own best score", 12345, GameConfig.counterA);
    }

    @Test
    public void refusedConnectionShowsTheErrorAndLeadsBackToTheMenu() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        System.setProperty("score.server", "http://127.0.0.1:" + closed.getLocalPort());
        GameConfig.stateV = 0;
        game.overlayEnabled = false;
        enter(13);
        // Only the error screen answers FIRE by going to the main menu.
        waitFor(() -> {
            press(FIRE);
            return GameConfig.stateK == 3;
        });
        assertTrue(game.overlayEnabled);
        assertEquals(14, GameConfig.indexR);
    }

    /** Moves the keyboard selection with the arrow keys, rows first while left of the tool column. */
    private static void select(int toRow, int toColumn) {
        for (; row < toRow; row++) press(DOWN);
        for (; row > toRow; row--) press(UP);
        for (; column < toColumn; column++) press(RIGHT);
        for (; column > toColumn; column--) press(LEFT);
    }
}
