/*
 * Runs set pieces of shipped levels (forts, a dropped tank, brick walls and boss units) frame by
 * frame inside battles entered through the briefing. battle enters a level with enterBattle, stops
 * the canvas loop by clearing its private thread field and joining the thread, and sets held, so
 * the After hook restarts the loop with startThread before the next test. With the loop stopped,
 * tick calls the battle's update and render against an off-screen 240x320 Graphics, so each
 * assertion sees a known number of frames. The boss tests share takesDamageAndEnds, which wounds,
 * finishes and checks for the move to the briefing.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The set pieces of the shipped levels in a battle entered from the briefing's fire key. Once the
 * battle runs, the game's loop is ended (its thread field cleared, as the loop expects) and the
 * test runs the battle's own update and render, one tick at a time; then the loop starts again.
 */
public class SetPieceTest extends MidpHost {

    private static final int FIRE = -5;
    /**
     * Off-screen target for render; its pixels are never read.
     */
    private static Graphics screen;
    /**
     * True only while this class has stopped the game loop, so a test failing before battle
     * finishes does not start a second loop.
     */
    private static boolean held;

    @BeforeClass
    public static void begin() throws Exception {
        game = MidpHost.startGame();
        screen = Image.createImage(240, 320).getGraphics();
    }

    @After
    public void release() {
        if (held) {
            held = false;
            game.startThread();
        }
    }

    private static BattleScreen battle(int mode, int level) throws Exception {
        BattleScreen battle = enterBattle(mode, level);
        // GameCanvas.run ends once thread no longer holds its loop; joining makes sure no loop
        // thread still updates the battle when tick begins.
        Field loop = GameCanvas.class.getDeclaredField("thread");
        loop.setAccessible(true);
        Thread thread = (Thread) loop.get(game);
        loop.set(game, null);
        thread.join();
        held = true;
        // The enemy tanks stay frozen, and the player keeps its shield, so that only the set piece
        // acts on the player.
        freezeEnemies(battle);
        return battle;
    }

    private static void tick(BattleScreen battle, int ticks) {
        for (int i = 0; i < ticks; ++i) {
            // One frame: the state change, then drawing onto the off-screen graphics.
            battle.update();
            battle.render(screen);
        }
    }

    private static void tickUntil(BattleScreen battle, Condition condition) throws Exception {
        for (int i = 0; !condition.holds(); ++i) {
            // The bound counts frames rather than time, since the loop is stopped and frames only
            // advance here.
            assertTrue("timed out", i < 1000);
            tick(battle, 1);
        }
    }

    @Test
    public void aFortFiresAtThePlayerInItsRowAndFiresAgain() throws Exception {
        BattleScreen battle = battle(1, 2); // map 1: a fort four tiles left of the player
        int health = battle.playerHealth;
        // Enemies are frozen and the player has not fired, so the first entry of effect list 0 is
        // the fort's shell.
        tickUntil(battle, () -> battle.effectLists[0].size() > 0);
        Bullet shell = (Bullet) battle.effectLists[0].elementAt(0);
        assertEquals("towards the player", 2, shell.direction);
        int x = shell.x;
        tick(battle, 1);
        // The shell moves 12 px each frame.
        assertEquals("its speed", x + 12, shell.x);
        tickUntil(battle, () -> battle.playerHealth < health);
        // Each hit costs 100; waiting for a second drop shows the fort fires again: full, full -
        // 100, full - 200.
        assertEquals("the shell's power", health - 100, battle.playerHealth);
        tickUntil(battle, () -> battle.playerHealth < health - 100);
        assertEquals(health - 200, battle.playerHealth);
    }

    @Test
    public void aFortOutOfLineWithThePlayerFiresAtTheFirstAlignedAlly() throws Exception {
        BattleScreen battle = battle(1, 2); // map 1: a fort four tiles left of the player
        Tank player = battle.currentActor;
        Tank aligned = null;
        Tank other = null;
        for (int i = 0; i < battle.units.length; ++i) {
            if (battle.units[i].aiType == 0) {
                if (aligned == null) {
                    aligned = battle.units[i];
                } else if (other == null) {
                    other = battle.units[i];
                }
            }
        }
        // Both tanks become allies; only aligned takes the player's place, and the player moves
        // down half a tile, so the fort's row holds the ally.
        aligned.aiType = other.aiType = 1;
        aligned.x = player.x;
        aligned.y = player.y;
        player.y += GameConfig.tileHeight / 2;
        tickUntil(battle, () -> battle.effectLists[0].size() > 0);
        assertEquals("towards the ally", 2, ((Bullet) battle.effectLists[0].elementAt(0)).direction);
    }

    @Test
    public void aStoppedTankThawsOnlyOnceReleased() throws Exception {
        BattleScreen battle = battle(1, 2);
        // The first unit that is not the player.
        Tank tank = battle.units[battle.currentActor == battle.units[0] ? 1 : 0];
        tank.setStopped(true);
        // A timer of 3 would run out within the five frames, yet the tank stays in state 4 while
        // stopped.
        tank.freezeTimer = 3;
        tick(battle, 5);
        assertEquals("frozen", 4, tank.state);
        tank.setStopped(false);
        tick(battle, 5);
        // Released, the spent timer lets the tank leave state 4 within five frames.
        assertEquals("moving again", 2, tank.state);
        int x = tank.x;
        int y = tank.y;
        tank.nudge(2, 3);
        assertEquals(x + 2, tank.x);
        assertEquals(y + 3, tank.y);
    }

    @Test
    public void aDestroyedBrickWallNoLongerBlocks() throws Exception {
        BattleScreen battle = battle(1, 1); // map 0: bricks two rows above the player
        // The brick is the tower whose x and y equal the cell's column 9 and row 24.
        assertTrue(battle.isBlocked(0, 9, 24));
        Tower brick = null;
        Vector towers = (Vector) get(battle, BattleScreen.class, "towers");
        for (int i = 0; i < towers.size(); ++i) {
            Tower tower = (Tower) towers.elementAt(i);
            if (tower.x == 9 && tower.y == 24) {
                brick = tower;
            }
        }
        int health = brick.health;
        int defense = brick.defense;
        // Defense 10 above the player's damage, so the next two hits must leave health as it was.
        brick.defense = battle.currentActor.damage + 10;
        for (int shot = 0; shot < 2; ++shot) {
            press(FIRE);
            // 25 frames a shot, time for the shell to reach the wall before the next press.
            tick(battle, 25);
        }
        assertEquals("a shot weaker than its defense takes nothing", health, brick.health);
        brick.defense = defense;
        // Up to six shots at the restored defense, stopping once the cell is free.
        for (int shot = 0; shot < 6 && battle.isBlocked(0, 9, 24); ++shot) {
            press(FIRE);
            tick(battle, 25);
        }
        assertFalse(battle.isBlocked(0, 9, 24));
        assertTrue("the next brick stands", battle.isBlocked(0, 10, 24));
    }

    @Test
    public void aDroppedTankLandsPatrolsAndDropsAShellOnThePlayerBelow() throws Exception {
        BattleScreen battle = battle(1, 4); // map 3: a tank dropped at column 10, row 3
        Tank dropped = battle.units[battle.units.length - 1];
        // Row 3 in pixels, offset by the vertical scroll as unit positions are.
        int landing = 3 * GameConfig.tileHeight + GameConfig.scrollY;
        tickUntil(battle, () -> dropped.y == landing);
        int x = dropped.x;
        tick(battle, 5);
        assertEquals(landing, dropped.y);
        assertTrue("it patrols to the left", dropped.x < x);
        tickUntil(battle, () -> battle.effectLists[0].size() > 0);
        // The shell falls when the patrolling tank stands at the player's x.
        assertEquals("over the player", battle.currentActor.x, dropped.x);
        assertEquals("down", 3, ((Bullet) battle.effectLists[0].elementAt(0)).direction);
    }

    /**
     * The player fires from its place until a shot does damage; then the boss is left one shot
     * from its end, and the next shot wins the battle.
     */
    private static void takesDamageAndEnds(BattleScreen battle, IntSupplier health, IntConsumer lastShot) throws Exception {
        // Shielded, so the boss's own fire cannot end the battle first.
        battle.currentActor.shieldOn = true;
        int full = health.getAsInt();
        for (int shot = 0; shot < 30 && health.getAsInt() == full; ++shot) {
            press(FIRE);
            tick(battle, 25);
        }
        assertTrue("damaged", health.getAsInt() < full);
        // Health 1 leaves the boss one shot from its end.
        lastShot.accept(1);
        // Stops once the battle starts switching screens.
        for (int shot = 0; shot < 30 && !GameConfig.switchingScreen; ++shot) {
            press(FIRE);
            tick(battle, 25);
        }
        assertEquals("won: the next level's briefing", 10, GameConfig.nextScreen);
    }

    @Test
    public void theRailwayGunTakesDamageEndsAndGoes() throws Exception {
        BattleScreen battle = battle(3, 8); // map 17, with an escort tank
        Chaser gun = battle.bossUnit;
        battle.currentActor.shieldOn = true;
        // dangerTimer holds the gun's remaining health: lower after a hit, 0 once finished.
        int full = gun.dangerTimer;
        for (int shot = 0; shot < 30 && gun.dangerTimer == full; ++shot) {
            press(FIRE);
            tick(battle, 25);
        }
        assertTrue("damaged", gun.dangerTimer < full);
        gun.dangerTimer = 1;
        for (int shot = 0; shot < 30 && gun.dangerTimer > 0; ++shot) {
            press(FIRE);
            tick(battle, 25);
        }
        // The battle clears bossUnit after the gun goes; its alert sprite must be hidden by then.
        tickUntil(battle, () -> battle.bossUnit == null);
        assertFalse("its alert is over", gun.alertSprite.visible);
    }

    @Test
    public void theGiantTankTakesDamageAndEnds() throws Exception {
        BattleScreen battle = battle(3, 1); // map 10
        // A null gateUnit reads as 0, so the damage loop also ends if the tank is already gone.
        takesDamageAndEnds(battle, () -> battle.gateUnit == null ? 0 : battle.gateUnit.health, h -> battle.gateUnit.health = h);
        assertNull(battle.gateUnit);
    }

    @Test
    public void theGunboatTakesDamageAndEnds() throws Exception {
        BattleScreen battle = battle(1, 6); // map 5
        Boat boat = (Boat) get(battle, BattleScreen.class, "boat");
        // The gunboat has two hit-point entries; the second is zeroed so the first alone decides
        // its end.
        takesDamageAndEnds(battle, () -> boat.hitPoints[0], h -> {
            boat.hitPoints[0] = h;
            boat.hitPoints[1] = 0;
        });
        assertNull("sunk", get(battle, BattleScreen.class, "boat"));
    }

    @Test
    public void aDestroyedPartOfTheBattleshipStopsFiringAndTheOthersFireFasterOnce() throws Exception {
        BattleScreen battle = battle(1, 9); // map 8
        Battleship ship = (Battleship) get(battle, BattleScreen.class, "battleship");
        battle.currentActor.shieldOn = true;
        int bow = ship.cooldowns[0];
        int gun = ship.cooldowns[2];
        // Waits until turret A is active before its part's health is zeroed.
        tickUntil(battle, () -> ship.turretA.active);
        ship.health[1] = 0;
        tick(battle, 300);
        assertFalse(ship.turretA.active);
        // The survivors' cooldowns shrink by 10 exactly once over 300 frames, not once each frame.
        assertEquals(bow - 10, ship.cooldowns[0]);
        assertEquals(gun - 10, ship.cooldowns[2]);
        // A shell aimed at the spot it starts from goes straight to its bombs.
        ship.turretD.fire(48, 198);
        ship.turretD.setTarget(48, 198);
        ship.turretD.update();
        // State 1 is the shell's bombs stage.
        assertEquals(1, ship.turretD.state);
    }

    @Test
    public void theGunboatsLaserLetGoWhileOpeningSweepsLeft() throws Exception {
        BattleScreen battle = battle(1, 6); // map 5
        Boat boat = (Boat) get(battle, BattleScreen.class, "boat");
        battle.currentActor.shieldOn = true;
        boat.setHoldFire(true);
        // Released at the last frame of state 4, while the laser is opening.
        tickUntil(battle, () -> boat.state == 4 && boat.stateTimer == 1);
        boat.setHoldFire(false);
        int x = boat.posX;
        tick(battle, 3);
        // Three frames later the boat has moved left.
        assertTrue(boat.posX < x);
    }

    @Test
    public void theBattleshipTakesDamageAndEnds() throws Exception {
        BattleScreen battle = battle(1, 9); // map 8
        Battleship ship = (Battleship) get(battle, BattleScreen.class, "battleship");
        takesDamageAndEnds(battle, () -> ship.health[2], h -> {
            // Parts 0, 1, 3 and 4 are zeroed, leaving part 2's health to decide the end.
            ship.health[0] = ship.health[1] = ship.health[3] = ship.health[4] = 0;
            ship.health[2] = h;
        });
    }

    @Test
    public void theEmplacementTakesDamageAndEnds() throws Exception {
        BattleScreen battle = battle(1, 5); // map 4
        BombTarget target = (BombTarget) get(battle, BattleScreen.class, "emplacement");
        takesDamageAndEnds(battle, () -> target.health, h -> target.health = h);
    }

    @Test
    public void theBomberTakesHitsAndEnds() throws Exception {
        BattleScreen battle = battle(1, 8); // map 7
        PlaneScene plane = (PlaneScene) get(battle, BattleScreen.class, "bomber");
        // hits is a byte, so the value given is cast.
        takesDamageAndEnds(battle, () -> plane.hits, h -> plane.hits = (byte) h);
    }
}
