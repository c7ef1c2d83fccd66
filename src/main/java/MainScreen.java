/*
 * Runs the game's screen state machine on top of GameCanvas. The constructor restores saved data
 * and asks for state 0. setSuspended then reads GameConfig.nextScreen, releases the screen built
 * for previousState, builds the screen for the new state and clears GameConfig.switchingScreen.
 * drawLayer, syncState and drawOverlay add the optional MenuBackground, the shared LoadingPanel
 * and the LoadingAnimation on top of whichever scene the base class holds. The two pop-up menus
 * follow their own order: open builds one, show puts it on screen, and close restores the earlier
 * scene and disposes it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that owns one screen object per game state (GameConfig.nextScreen 0 to 17, with no
 * screen for 11) and swaps them in setSuspended. It also owns the optional overlay, audio and the
 * two pop-up menus.
 */
public final class MainScreen extends GameCanvas
{
    /**
     * State whose screen is currently built; -1 matches no case in setSuspended, so the first
     * switch has nothing to release.
     */
    private int previousState = -1;

    /**
     * Built lazily in setSuspended once super.gateOpen is true; drawOverlay draws it only while
     * the state is 5.
     */
    public LoadingAnimation effectLayer = null;

    /**
     * Menu music player, created and closed by updateAudio according to the sound flags.
     */
    public SoundEffect audioPlayer = null;

    private LogoScreen introScreen = null;

    private MenuView menuScreen = null;
    private ItemMenuScene optionsScreen = null;
    private MenuScreen helpScreen = null;
    private MenuScreenNarrow scoreScreen = null;
    /**
     * Present only while overlayEnabled was true at the last updateOverlay call; drawLayer and
     * syncState forward to it when it exists.
     */
    private MenuBackground overlay = null;
    private SoundSetScreen splashScreen = null;
    private TankIntroScreen loadingScreen = null;
    private MainMenuScene levelScreen = null;
    private MenuScreenMedium pauseScreen = null;
    private MapScreen resultScreen = null;
    private RankingScreen exitScreen = null;
    private MenuScreenWide creditsScreen = null;
    public BattleScreen battleScreen = null;
    private FailScreen settingsScreen = null;
    private ScoreUploadScreen shopScreen = null;
    private WinScene gameScreen = null;
    private MenuScreen2 dialogScreen = null;
    private ShopScene startMenu = null;
    private BottomButtonScreen modeMenu = null;

    /**
     * Drawn by drawOverlay in states 3 and 4 only, although it stays allocated after leaving them.
     */
    public LoadingPanel loadingPanel = null;
    public boolean overlayEnabled = false;

    public MainScreen(Midlet midlet)
    {
        super(midlet);
        // The midlet reference is stored before any of the load calls below run.
        GameUtil.midlet = midlet;
        // Saved progress is read back once, before the first screen.
        GameUtil.loadUserId();
        GameUtil.loadGame();
        GameUtil.loadGermanyLevel1();
        GameUtil.loadGermanyLevel2();
        GameUtil.loadGermanyLevel3();
        GameUtil.loadSovietLevel1();
        GameUtil.loadSovietLevel2();
        GameUtil.loadSovietLevel3();
        GameUtil.loadGuDan();
        GameUtil.narrowLevelFlags();
        // State 0 and the switching flag are set before the thread starts, so both are already in
        // place when it begins running.
        GameConfig.nextScreen = 0;
        GameConfig.switchingScreen = true;
        super.startThread();
    }

    public void drawLayer(Graphics g, byte layerId)
    {
        // The base layer is drawn first, so the overlay paints over it for the same layerId.
        super.drawLayer(g, layerId);
        if (this.overlay != null)
        {
            this.overlay.draw(g, layerId);
        }
    }

    public void openStartMenu()
    {
        // Only builds and initialises the menu; showStartMenu must be called to put it on screen.
        this.startMenu = new ShopScene(this);
        this.startMenu.onEnter();
    }

    public void showStartMenu()
    {
        if (this.startMenu != null)
        {
            // Pop-up menus pass false to setScene, whereas state screens in setSuspended pass
            // true; does nothing if openStartMenu has not run.
            super.setScene(this.startMenu, false);
        }
    }

    public void closeStartMenu()
    {
        // The previous scene is restored before disposing, so the disposed menu is never left as
        // the active scene.
        super.restoreScene();
        if (this.startMenu != null)
        {
            this.startMenu.dispose();
            this.startMenu = null;
        }
    }

    public void openModeMenu(byte modeId)
    {
        this.modeMenu = new BottomButtonScreen(this);
        // modeId is passed straight to the new screen's setup.
        this.modeMenu.setup(modeId);
    }

    public void showModeMenu()
    {
        if (this.modeMenu != null)
        {
            super.setScene(this.modeMenu, false);
        }
    }

    public void closeModeMenu()
    {
        super.restoreScene();
        if (this.modeMenu != null)
        {
            this.modeMenu.dispose();
            this.modeMenu = null;
        }
    }

    public void syncState()
    {
        // Base state sync runs before the overlay updates, matching the draw order in drawLayer.
        super.syncState();
        if (this.overlay != null)
        {
            this.overlay.update();
        }
    }

    public void drawOverlay(Graphics g)
    {
        // Only states 3 and 4 (loadingPanel) and 5 (effectLayer) draw anything; states 0 to 2 fall
        // to default and, like 6 to 17, draw nothing. A missing object is skipped silently.
        switch (GameConfig.nextScreen)
        {
            case 3:
                if (this.loadingPanel != null)
                {
                    this.loadingPanel.render(g);
                }
                break;
            case 4:
                if (this.loadingPanel != null)
                {
                    this.loadingPanel.render(g);
                    return;
                }
                break;
            case 5:
                if (this.effectLayer != null)
                {
                    this.effectLayer.draw(g);
                    return;
                }
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            default:
                return;
        }
    }

    public void updateAudio()
    {
        // Music needs both the menu-music and the master sound flag; turning either off closes the
        // player and drops it.
        if (GameConfig.menuMusicOn && GameConfig.soundOn)
        {
            if (this.audioPlayer == null)
            {
                // Volume is volumeLevel times 20, so a level of 5 gives 100 and a level of 0 gives
                // 0.
                this.audioPlayer = new SoundEffect(3, "audio/midi", -1, GameConfig.volumeLevel * 20);
            }
            if (this.audioPlayer != null)
            {
                this.audioPlayer.play();
            }
        }
        else if (this.audioPlayer != null)
        {
            this.audioPlayer.close();
            this.audioPlayer = null;
        }
    }

    /**
     * Called at the start of every setSuspended, so a change to overlayEnabled normally takes
     * effect on the next screen switch.
     */
    public void updateOverlay()
    {
        if (this.overlayEnabled)
        {
            if (this.overlay == null)
            {
                this.overlay = new MenuBackground();
            }
        }
        else if (this.overlay != null)
        {
            this.overlay.release();
            this.overlay = null;
        }
    }

    /**
     * Both switches dispatch on state numbers 0 to 17 with no case for 11. A state of 11, or any
     * value outside that range, releases the old screen but builds nothing new. Each state pairs a
     * create call with its own release call (load/unload, start/stop or end, onEnter/dispose, and
     * so on), and both must be kept in step when a screen type changes.
     */
    public void setSuspended(boolean flag)
    {
        // Despite its name, oldState holds the state being entered, read once at entry so the
        // whole switch sees one value.
        byte oldState = GameConfig.nextScreen;
        updateOverlay();
        // release the screen of the previous state
        switch (this.previousState)
        {
            case 0:
                if (this.introScreen != null)
                {
                    this.introScreen.release();
                    this.introScreen = null;
                }
                break;
            case 1:
                if (this.splashScreen != null)
                {
                    this.splashScreen.releaseResources();
                    this.splashScreen = null;
                }
                break;
            case 2:
                if (this.loadingScreen != null)
                {
                    this.loadingScreen.dispose();
                    this.loadingScreen = null;
                }
                break;
            case 3:
                if (this.menuScreen != null)
                {
                    this.menuScreen.dispose();
                    this.menuScreen = null;
                }
                break;
            case 4:
                if (this.battleScreen != null)
                {
                    this.battleScreen.dispose();
                    this.battleScreen = null;
                }
                break;
            case 5:
                if (this.optionsScreen != null)
                {
                    this.optionsScreen.unload();
                    this.optionsScreen = null;
                }
                break;
            case 6:
                if (this.helpScreen != null)
                {
                    this.helpScreen.stop();
                    this.helpScreen = null;
                }
                break;
            case 7:
                if (this.scoreScreen != null)
                {
                    this.scoreScreen.end();
                    this.scoreScreen = null;
                }
                break;
            case 8:
                if (this.levelScreen != null)
                {
                    this.levelScreen.unload();
                    this.levelScreen = null;
                }
                break;
            case 9:
                if (this.pauseScreen != null)
                {
                    this.pauseScreen.end();
                    this.pauseScreen = null;
                }
                break;
            case 10:
                if (this.resultScreen != null)
                {
                    this.resultScreen.dispose();
                    this.resultScreen = null;
                }
                break;
            case 12:
                if (this.dialogScreen != null)
                {
                    this.dialogScreen.releaseResources();
                    this.dialogScreen = null;
                }
                break;
            case 13:
                if (this.exitScreen != null)
                {
                    this.exitScreen.release();
                    this.exitScreen = null;
                }
                break;
            case 14:
                if (this.creditsScreen != null)
                {
                    this.creditsScreen.end();
                    this.creditsScreen = null;
                }
                break;
            case 15:
                if (this.settingsScreen != null)
                {
                    this.settingsScreen.dispose();
                    this.settingsScreen = null;
                }
                break;
            case 16:
                if (this.gameScreen != null)
                {
                    this.gameScreen.dispose();
                    this.gameScreen = null;
                }
                break;
            case 17:
                if (this.shopScreen != null)
                {
                    this.shopScreen.release();
                    this.shopScreen = null;
                }
                break;
        }
        // previousState is updated before building, so the next call releases the screen built
        // below.
        this.previousState = oldState;
        // The loading animation is created once, the first time a switch happens with gateOpen
        // set, and is then reused by every later state 5.
        if (super.gateOpen && this.effectLayer == null)
        {
            this.effectLayer = new LoadingAnimation();
            this.effectLayer.load();
        }
        // create and show the screen of the new state
        switch (oldState)
        {
            case 0:
                if (this.introScreen == null)
                {
                    this.introScreen = new LogoScreen(this, true);
                    this.introScreen.load();
                    super.setScene(this.introScreen, true);
                }
                break;
            case 1:
                if (this.splashScreen == null)
                {
                    this.splashScreen = new SoundSetScreen(this);
                    this.splashScreen.loadImages();
                    super.setScene(this.splashScreen, true);
                }
                break;
            case 2:
                if (this.loadingScreen == null)
                {
                    this.loadingScreen = new TankIntroScreen(this);
                    this.loadingScreen.onEnter();
                    super.setScene(this.loadingScreen, true);
                }
                break;
            // Example: moving from 3 to 4 disposes menuScreen above, keeps loadingPanel and builds
            // battleScreen; moving on to 5 then disposes battleScreen, and drawOverlay switches to
            // effectLayer.
            case 3:
                // loadingPanel is shared by states 3 and 4 and is never released above, so it survives
                // moves between them and is drawn by drawOverlay in both.
                if (this.loadingPanel == null)
                {
                    this.loadingPanel = new LoadingPanel(this);
                    this.loadingPanel.load();
                }
                if (this.menuScreen == null)
                {
                    this.menuScreen = new MenuView(this);
                    this.menuScreen.setUp();
                    super.setScene(this.menuScreen, true);
                }
                break;
            case 4:
                if (this.loadingPanel == null)
                {
                    this.loadingPanel = new LoadingPanel(this);
                    this.loadingPanel.load();
                }
                // Unlike the other states, BattleScreen gets no separate set-up call here before
                // setScene.
                if (this.battleScreen == null)
                {
                    this.battleScreen = new BattleScreen(this);
                    super.setScene(this.battleScreen, true);
                }
                break;
            case 5:
                if (this.optionsScreen == null)
                {
                    this.optionsScreen = new ItemMenuScene(this);
                    this.optionsScreen.load();
                    super.setScene(this.optionsScreen, true);
                }
                break;
            case 6:
                if (this.helpScreen == null)
                {
                    this.helpScreen = new MenuScreen(this);
                    this.helpScreen.start();
                    super.setScene(this.helpScreen, true);
                }
                break;
            case 7:
                if (this.scoreScreen == null)
                {
                    this.scoreScreen = new MenuScreenNarrow(this);
                    this.scoreScreen.start();
                    super.setScene(this.scoreScreen, true);
                }
                break;
            case 8:
                if (this.levelScreen == null)
                {
                    this.levelScreen = new MainMenuScene(this);
                    this.levelScreen.load();
                    super.setScene(this.levelScreen, true);
                }
                break;
            case 9:
                if (this.pauseScreen == null)
                {
                    this.pauseScreen = new MenuScreenMedium(this);
                    this.pauseScreen.start();
                    super.setScene(this.pauseScreen, true);
                }
                break;
            case 10:
                if (this.resultScreen == null)
                {
                    this.resultScreen = new MapScreen(this);
                    this.resultScreen.onEnter();
                    super.setScene(this.resultScreen, true);
                }
                break;
            case 12:
                if (this.dialogScreen == null)
                {
                    // The dialog screen is given its own state number, 12, as a constructor
                    // argument.
                    this.dialogScreen = new MenuScreen2(this, 12);
                    this.dialogScreen.load();
                    super.setScene(this.dialogScreen, true);
                }
                break;
            case 13:
                if (this.exitScreen == null)
                {
                    this.exitScreen = new RankingScreen(this);
                    this.exitScreen.init();
                    super.setScene(this.exitScreen, true);
                }
                break;
            case 14:
                if (this.creditsScreen == null)
                {
                    this.creditsScreen = new MenuScreenWide(this);
                    this.creditsScreen.start();
                    super.setScene(this.creditsScreen, true);
                }
                break;
            case 15:
                if (this.settingsScreen == null)
                {
                    this.settingsScreen = new FailScreen(this);
                    this.settingsScreen.onEnter();
                    super.setScene(this.settingsScreen, true);
                }
                break;
            case 16:
                if (this.gameScreen == null)
                {
                    this.gameScreen = new WinScene(this);
                    this.gameScreen.onEnter();
                    super.setScene(this.gameScreen, true);
                }
                break;
            case 17:
                if (this.shopScreen == null)
                {
                    this.shopScreen = new ScoreUploadScreen(this);
                    this.shopScreen.load();
                    super.setScene(this.shopScreen, true);
                }
                break;
        }
        // The flag is cleared only after the old screen is released and the new one is set up,
        // including when no case matched.
        GameConfig.switchingScreen = false;
    }
}
