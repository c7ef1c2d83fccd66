/*
 * Drives MenuScreen2's pages through one running game: GameConfig fields are set as a saved game
 * would leave them, a state is entered through MidpHost.enter, keys are pressed, and the test
 * waits for GameConfig.nextScreen to reach the state the page asks for. All tests share one game
 * and one GameConfig, so each sets the fields it relies on rather than trusting the previous test.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menu pages (MenuScreen2) through the running game: keys go to the canvas, and each test
 * waits for the state switch the page asks for.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the exit comes last
public class MenuScreen2Test extends MidpHost {

    private static final int FIRE = -5, BACK = -7, DOWN = -2;

    @BeforeClass
    public static void startTheGame() throws Exception {
        startGame();
    }

    @Test
    public void menuFromTheIntroLoadsInStagesThenANewCampaignLeadsThroughTheDialogToTheBriefing() throws Exception {
        // No saved game yet; slot index 1 of the Soviet campaign holds level 4 and the score at
        // index 4 is 70, the values the assertions below expect the chosen slot to bring in.
        GameConfig.progressToSave = 0;
        GameConfig.modeThreeLevels[1] = 4;
        GameConfig.modeScores[4] = 70;
        GameConfig.menuEnteredFrom = 2;
        enter(3);
        waitFor(() -> game.loadingPanel == null); // the loading panel is dropped after the 13 steps
        assertTrue(game.overlayEnabled);
        assertTrue("menu music on", GameConfig.menuMusicOn);

        press(FIRE); // New game
        waitFor(() -> GameConfig.nextScreen == 8);
        // Waiting until the switch is over keeps the next keys from reaching the page being left.
        waitIdle();
        press(DOWN); // Soviet Union
        press(FIRE);
        press(DOWN); // slot 2
        press(FIRE);
        waitFor(() -> GameConfig.nextScreen == 12);
        assertEquals(3, GameConfig.gameMode);
        assertEquals(1, GameConfig.modeThreeSlot);
        assertEquals("the slot's level", 4, GameConfig.levelNumber);
        assertEquals("the slot's honour", 70, GameConfig.honorPoints);
        assertTrue("the game is now saved", GameConfig.progressToSave != 0);
        assertFalse("the dialog is full-screen", game.overlayEnabled);
        // The right soft key skips the story dialog, if the mission has one.
        waitFor(() -> {
            if (GameConfig.nextScreen == 12 && !GameConfig.switchingScreen) {
                press(BACK);
            }
            return GameConfig.nextScreen == 10;
        });
        assertTrue(GameConfig.resumeRequested);
        assertEquals(4, GameConfig.subState);
        assertTrue(game.overlayEnabled);
    }

    @Test
    public void continueGoesOnFromTheSavedCampaignAndLevel() throws Exception {
        // Faction 1 with its first slot set to 2, and level 5 stored for that slot, are what
        // Continue must read back.
        GameConfig.progressToSave = 1;
        GameConfig.activeFaction = 1;
        GameConfig.factionSlots[0] = 2;
        GameConfig.modeOneLevels[2] = 5;
        GameConfig.menuEnteredFrom = 11;
        enter(3);
        press(FIRE); // Continue
        waitFor(() -> GameConfig.nextScreen == 10);
        assertEquals(1, GameConfig.gameMode);
        assertEquals(2, GameConfig.modeOneSlot);
        assertEquals(5, GameConfig.levelNumber);
    }

    @Test
    public void theItemMenuOpensBehindTheLoaderAndClosesTheGate() throws Exception {
        // The second item of the state 9 page is Equipment, reached with one DOWN.
        enter(9);
        press(DOWN); // Equipment
        press(FIRE);
        waitFor(() -> GameConfig.nextScreen == 5);
        waitIdle();
        assertNull("the loader is released once it has opened again", game.effectLayer);
        // BACK from the item menu must return to the page it was opened from.
        press(BACK);
        waitFor(() -> GameConfig.nextScreen == 9);
    }

    @Test
    public void theRankingListGoesBackToTheMainMenuWhichAsksForTheListAgain() throws Exception {
        GameConfig.progressToSave = 0;
        enter(14);
        press(DOWN);
        press(BACK);
        waitFor(() -> GameConfig.nextScreen == 3);
        waitIdle();
        assertTrue(game.overlayEnabled);
        System.setProperty("score.server", "http://127.0.0.1:1"); // nothing listens there
        // uploadMode starts at 1 so the check below shows that choosing Ranking sets it to 0.
        GameConfig.uploadMode = 1;
        press(DOWN); // Ranking
        press(FIRE);
        // These assertions run right after the key press, on the state the menu has just asked
        // for.
        assertEquals(13, GameConfig.nextScreen);
        assertEquals("download, not upload", 0, GameConfig.uploadMode);
        assertFalse(game.overlayEnabled);
    }

    @Test
    public void theSovietWinSceneMakesNoMusicWithTheSoundOff() throws Exception {
        GameConfig.soundOn = false;
        GameConfig.gameMode = 3;
        enter(16);
        // Index 1 of the scene's sounds stays null when sound is off.
        assertNull(((SoundEffect[]) get(scene(), AudioScene.class, "sounds"))[1]);
    }

    @Test
    public void whenTheMainMenusExitIsChosenTheGameIsSavedAndTheMidletEnds() throws Exception {
        // The values written here are the ones the exit must save.
        GameConfig.progressToSave = 1;
        GameConfig.activeFaction = 3;
        GameConfig.menuEnteredFrom = 11;
        enter(3);
        for (int i = 0; i < 5; i++) {
            press(DOWN); // Exit, the last of six items
        }
        press(FIRE);
        // The host takes the screen back from the ended MIDlet, which pauses the game's loop.
        waitFor(() -> (Boolean) get(game, GameCanvas.class, "paused"));
        // activeFaction is cleared before loading, so reading 3 back can only come from what was
        // saved.
        GameConfig.activeFaction = 0;
        GameUtil.loadGame();
        assertEquals("Midlet.exit saved the game before it ended", 3, GameConfig.activeFaction);
    }
}
