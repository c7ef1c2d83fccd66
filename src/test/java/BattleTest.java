import static org.junit.Assert.*;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The battle of state 4 (German campaign, level 1), entered from the briefing's fire key; keys go
 * to the canvas as a player's would. Enemy tanks are frozen and set where a shot meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // one game a JVM: the won battle, with the restart, comes last
public class BattleTest extends MidpHost {

    private static final int FIRE = -5, BACK = -7, LEFT = -3;

    @BeforeClass
    public static void begin() throws Exception {
        game = MidpHost.startGame();
    }

    private static void place(Tank tank, int x, int y) {
        tank.x = x;
        tank.y = y;
    }

    @Test
    public void thePlayerScrollsTheMapAndWinsByShootingEveryEnemyToTheNextBriefing() throws Exception {
        GameConfig.honorPoints = 0; // a new campaign's slot 1
        BattleScreen battle = enterBattle(1, 1);
        freezeEnemies(battle);
        Tank player = battle.currentActor;
        int scroll = GameConfig.scrollX;
        game.keyPressed(LEFT);
        waitFor(() -> GameConfig.scrollX > scroll);
        game.keyReleased(LEFT);
        waitFor(() -> player.state == 0);
        assertEquals(0, player.direction);

        Tank[] enemies = battle.units.clone();
        for (Tank enemy : enemies) {
            if (enemy.aiType != 0) {
                continue;
            }
            int points = GameConfig.honorPoints;
            enemy.health = player.damage;
            waitFor(() -> {
                if (!enemy.dying && !enemy.dead) {
                    place(enemy, player.x - 48, player.y);
                    press(FIRE);
                }
                return enemy.dying || enemy.dead;
            });
            assertTrue("a kill earns honour", GameConfig.honorPoints > points);
            waitFor(() -> GameConfig.nextScreen != 4 || !java.util.Arrays.asList(game.battleScreen.units).contains(enemy));
        }
        waitFor(() -> GameConfig.nextScreen == 10);
        waitIdle();
        assertTrue(scene() instanceof MapScreen);
        assertEquals(2, GameConfig.levelNumber);
        assertEquals(1, GameConfig.progressToSave);
        // the briefing has written the level its save bit named, and cleared the bit
        assertEquals(0, GameConfig.unsavedSlots & 1);
        GameConfig.slotLevels[0] = 0;
        GameUtil.loadGermanyLevel1();
        assertEquals(2, GameConfig.slotLevels[0]);
        int honour = GameConfig.honorPoints;

        // the kills pay for the cheapest item a battle can use, the freeze (shop row 3), in the next battle
        enterBattle(1, 2);
        shop(3);
        press(FIRE);
        waitFor(() -> java.util.Arrays.stream(game.battleScreen.units).anyMatch(tank -> tank.aiType == 0 && tank.freezeTimer > 0));
        assertTrue(GameConfig.honorPoints < honour);

        // a restart and Continue: the slot's honour after the won battle
        midlet.destroyApp(true); // what Midlet.exit does before it ends
        java.lang.reflect.Field thread = GameCanvas.class.getDeclaredField("thread");
        thread.setAccessible(true);
        Thread loop = (Thread) thread.get(game);
        thread.set(game, null); // GameCanvas.run: a loop ends once thread no longer holds it
        loop.join();
        GameConfig.honorPoints = 0;
        GameConfig.modeScores[0] = 0;
        game = new MainScreen(new Midlet()); // the next start reads the saves
        enter(3);
        press(FIRE); // Continue
        waitFor(() -> GameConfig.nextScreen == 10);
        assertEquals(honour, GameConfig.honorPoints);
    }

    @Test
    public void enemyShotsCostThePlayerUnlessShieldedAndItsDeathLosesThroughTheSmsPrompt() throws Exception {
        BattleScreen battle = enterBattle(1, 1);
        freezeEnemies(battle);
        Tank player = battle.currentActor;
        Tank shooter = null, between = null;
        for (Tank tank : battle.units) {
            if (tank.aiType == 0) {
                between = shooter;
                shooter = tank;
            }
        }
        // shooter faces the player from 96 px above; a tank of its own side in between is passed over
        shooter.direction = 3;
        between.direction = 1;
        place(shooter, player.x, player.y - 96);
        place(between, player.x, player.y - 48);
        int full = battle.playerHealth, tankHealth = player.health, betweenHealth = between.health;
        GameConfig.honorPoints = 10;

        player.shieldOn = true;
        shoot(shooter);
        assertEquals(full, battle.playerHealth);
        player.shieldOn = false;
        shoot(shooter);
        assertEquals(full - shooter.damage, battle.playerHealth);
        assertEquals("the player's health is the world's", tankHealth, player.health);
        assertEquals(betweenHealth, between.health);

        battle.playerHealth = shooter.damage;
        shoot(shooter);
        assertTrue(player.dying || player.dead);
        waitFor(() -> scene() instanceof BottomButtonScreen);
        assertEquals(4, GameConfig.nextScreen);
        press(BACK); // no honour pack
        waitFor(() -> GameConfig.nextScreen == 15);
        waitIdle();
        assertTrue(scene() instanceof FailScreen);
        assertEquals(1, GameConfig.gameMode);
        assertEquals(10, GameConfig.honorPoints);
    }

    private static void shoot(Tank shooter) throws Exception {
        shooter.fireHit = true;
        waitFor(() -> !shooter.fireHit);
    }

    @Test
    public void cellsOutsideTheMapBlockEveryUnit() throws Exception {
        BattleScreen battle = enterBattle(1, 1);
        freezeEnemies(battle);
        int cols = GameConfig.mapColumns, rows = GameConfig.mapRows;
        Tank player = battle.currentActor;
        int col = (player.x - GameConfig.scrollX) / GameConfig.tileWidth, row = (player.y - GameConfig.scrollY) / GameConfig.tileHeight;
        assertFalse(battle.isBlocked(100, col, row));
        assertTrue(battle.isBlocked(100, -1, row));
        assertTrue(battle.isBlocked(100, cols, row));
        assertTrue(battle.isBlocked(100, col, -1));
        assertTrue(battle.isBlocked(100, col, rows));
    }
}
