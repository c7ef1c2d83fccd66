import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start: the MIDlet from the logo through the sound question and the intro to the main menu, and saves read back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // one game a JVM: the restart comes last
public class StartTest extends MidpHost {

    private static final int FIRE = -5, POUND = 35;

    @Test
    public void keysLeadFromTheLogoThroughSoundAndIntroToTheMainMenu() throws Exception {
        startGame();
        assertEquals(0, GameConfig.nextScreen);
        assertTrue(scene() instanceof LogoScreen);
        waitFor(() -> {
            press(FIRE); // a key once the game logo shows
            return GameConfig.nextScreen == 1;
        });
        waitIdle();
        assertTrue(scene() instanceof SoundSetScreen);
        press(FIRE); // sound on
        waitFor(() -> GameConfig.nextScreen == 2);
        waitIdle();
        assertTrue(GameConfig.soundOn);
        assertEquals(2, GameConfig.volumeLevel);
        assertTrue(scene() instanceof TankIntroScreen);
        waitFor(() -> {
            press(POUND); // skips the film, then any key on the title
            return GameConfig.nextScreen == 3;
        });
        waitIdle();
        assertTrue(scene() instanceof MenuView);
        assertTrue("the menu music is on", GameConfig.menuMusicOn);
        assertNotNull("MainMusic plays", get(game, MainScreen.class, "audioPlayer"));
    }

    @Test
    public void savedGameAndUserIdAreLoadedAtTheNextStart() throws Exception {
        if (game == null) {
            startGame();
        }
        GameConfig.userId = "4711";
        GameUtil.saveUserId();
        GameConfig.progressToSave = 1;
        GameConfig.activeFaction = 3;
        GameConfig.slotLevels[4] = 6;
        GameConfig.unsavedSlots = 1 << 4;
        midlet.destroyApp(true); // what Midlet.exit does before it ends
        GameConfig.userId = "0";
        GameConfig.progressToSave = 0;
        GameConfig.activeFaction = 0;
        GameConfig.slotLevels[4] = 0;
        GameConfig.modeThreeLevels[1] = 0;

        new MainScreen(new Midlet());
        assertEquals("4711", GameConfig.userId);
        assertEquals(1, GameConfig.progressToSave);
        assertEquals(3, GameConfig.activeFaction);
        assertEquals("the Soviet slot 2 level, as the briefing shows it", 6, GameConfig.modeThreeLevels[1]);
    }
}
