/*
 * Plays a fixed 240x320 intro as a scene. onEnter loads the images, tank sprites, map table and
 * sounds. After that, update moves a phase counter (currentPlane, 0 to 10) on by one step per
 * call, and render draws whatever that phase shows. Even phases below 10 run a clockwise wipe over
 * four pre-drawn quadrant images. The odd phases scroll a world map with labels, show flag banners
 * while tank sprites drive across and three of them drop by parachute, then fade and slide a logo
 * in before phase 10 holds a title screen. update and render share the counters, map offsets and
 * tank arrays, so render only shows what the last update left. keyPressed lets '#' jump to the
 * title and lets any key on the title request the next screen; dispose drops what onEnter built.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The sounds array used below comes from AudioScene; this class fills it in initTankSound and
 * closes it in dispose.
 */
public final class TankIntroScreen extends AudioScene {

    /**
     * Logical screen size. The constructor fixes it at 240x320, and the layout here is either
     * computed from it or hard-coded for that size.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Fade driver for phase 9. It is started but left inactive in onEnter and switched active
     * after 15 updates of that phase; its finished flag gates the logo slide.
     */
    private PlaneTransition fader = null;
    /**
     * Alive only inside onEnter: the table is parsed, the parser released and this field cleared
     * before onEnter returns.
     */
    private TableParser csvLoader;
    /**
     * Passed to GameUtil.drawDigitSegments whenever the quadrant images are drawn. It starts at 5
     * and drops by one at the end of each wipe, so the wipes of phases 0, 2, 4, 6 and 8 draw with
     * 5, 4, 3, 2 and 1. After the last wipe it wraps back to 5.
     */
    private byte decayWeight = 5;
    /**
     * Degrees of the white wipe arc drawn from the screen centre. It steps by 30 per update and
     * returns to 0 whenever a quadrant flips at 90.
     */
    private int sweepAngle = 0;
    /**
     * Quadrant being swept, used as 90 * airplaneIndex for the arc's start angle: 1 top right, 0
     * bottom right, 3 bottom left, 2 top left.
     */
    private byte airplaneIndex = 1;
    /**
     * Intro phase, 0 to 10. Even values below 10 are wipes. Phase 1 scrolls the map; 3, 5 and 7
     * each show one banner with its tanks; 9 shows everything plus the fade and logo slide; 10 is
     * the title screen waiting for a key.
     */
    private byte currentPlane = 0;
    /**
     * Set when the last quadrant of a wipe flips. The next update consumes it, rebuilds the
     * quadrants and moves to the following phase.
     */
    private boolean canReload = false;

    /**
     * Horizontal offset added to the map's drawing x. The map phases step it and reset it to 0
     * when they end.
     */
    private int secondaryX = 0;
    /**
     * Vertical map offset, added to every map y in render. Only phase 1 changes it, by
     * (screenHeight - mapHeight) / 120 per update.
     */
    private int primaryX = 0;
    /**
     * How far the logo has slid down in phase 9. The logo is drawn at y = logoOffsetY -
     * logoHeight, and the value is clamped to 320 when the slide ends.
     */
    private int logoOffsetY = 0;
    /**
     * Step added to logoOffsetY each update, itself raised by 10 after every step, so the slide
     * speeds up: 8, 18, 28 and so on.
     */
    private int logoSpeed = 0;

    /**
     * Updates spent in the current phase. It is reset to 0 on each phase change and serves as the
     * phase timer; in phase 10 it is a 17-step blink cycle.
     */
    private int frameCounter = 0;
    /**
     * Free-running 0 to 9 cycle advanced by every update. render shows the corner mark while it is
     * below 6, which gives 6 updates on and 4 off.
     */
    private int idleTimer = 0;

    /**
     * Scratch array of screenWidth * screenHeight (76,800) ints handed to GameUtil.fillAlpha for
     * the phase 1 fades.
     */
    private int[] pixelBuffer;
    /**
     * Rows parsed from MapInformation.dbs. Column 3 of row i is the city label drawn at cityXY[i].
     */
    private String[][] dataSource;
    /**
     * Packed map positions from column 4 of the table, read as x = v / 1000 and y = v % 1000, with
     * y measured up from the map's bottom edge. A 0 entry draws no label for that row.
     */
    private int[] cityXY;
    /**
     * Same packing, taken from column 2. A non-zero entry draws the rings image at that spot.
     */
    private int[] airportXY;
    /**
     * Country labels drawn on the map; entry i is placed by sourceEnemy[i].
     */
    private String[] areaNames;
    /**
     * Packed label positions for areaNames, read as x = v / 1000 and y = v % 1000 up from the map
     * bottom. For example, 213374 puts the label at map x 213, 374 pixels above the bottom.
     */
    private int[] sourceEnemy;
    /**
     * Drop state of each parachute tank (slots 0 to 2): -1 before phase 5, 0 falling under the
     * chute, 1 tank down while the chute keeps sinking, 2 chute gone and tank driving right.
     */
    private int[] paraFlag;
    /**
     * Per parachute tank, the number of updates spent in the current drop state; reset to 0 on
     * each state change.
     */
    private int[] tankStateT;
    /**
     * Per parachute tank, the update count past which it stops falling. It also sets the starting
     * height: the start y is the landing y minus three times this value, matching the 3 pixels
     * dropped per update.
     */
    private int[] paraSpriteID;
    /**
     * Per parachute tank, the landing spot packed as x * 1000 + y. The chute and ground images are
     * placed from it too.
     */
    private int[] BananaFlag;
    /**
     * Per parachute tank, the pixels the chute has moved down since the drop began: +3 per falling
     * update, +2 per update in state 1, then reset to 0.
     */
    private int[] tankRenderY;
    /**
     * Fade level for phase 1. 0 means no fade; values 1 to 17 step up by one per update and go to
     * fillAlpha with 17 as the top level.
     */
    private int bitmapFlag = 0;

    /**
     * Passed unchanged to TableParser.parseTable together with the map table; its 11 entries are
     * interpreted by the parser.
     */
    private final byte[] claimedCount = new byte[]{0, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1};

    /**
     * Four half-screen mutable images that tile the screen during a wipe. Each is drawn by
     * drawAirplaneSprite with the layout for its corner and replaced by GameUtil.invertImage when
     * the sweep reaches it.
     */
    private Image topLeftQuarter;
    private Image topRightQuarter;
    private Image bottomLeftQuarter;
    private Image bottomRightQuarter;
    /**
     * Letter sheet for GameUtil.drawText. render sizes one glyph as a thirteenth of the sheet's
     * width and a quarter of its height, the same 13 and 4 passed to drawText.
     */
    private Image spriteSheetFont;
    /**
     * World map image. Its size sets the scroll steps, and its height is the base from which every
     * label y is measured.
     */
    private Image imageDot;
    /**
     * Drawn at the bottom right as a blinking corner mark. Its height, doubled, is also the height
     * of the black bars at the screen edges.
     */
    private Image imageBuffer;
    private Image skipButtonIcon;
    private Image logo;
    private Image coverTitleImage;
    private Image imageTheme;
    /**
     * Banner strip built in onEnter from the TopBG tile; drawn across the top in phases 3, 5, 7
     * and 9. bannerGraphics is the Graphics used to build it.
     */
    private Image bitmapTemp;
    private Graphics bannerGraphics;

    /**
     * The tile that bitmapTemp repeats.
     */
    private Image version;
    /**
     * Loaded from GERMANY_flag.png; shown in phases 3 and 9.
     */
    private Image textureAA;
    private Image sovietFlag;
    private Image alliedFlag;
    /**
     * Three name strips stacked in one image, each a third of its height. Strip 0 goes under
     * textureAA, strip 1 under alliedFlag and strip 2 under sovietFlag.
     */
    private Image coverName;
    private Image lightning;
    private Image coverBerlin;

    /**
     * Tank images, each loaded only while its field is still null. Several field names differ from
     * their files: panther holds Scherman.png, pz4 holds Su_85.png and sd85 holds T_34.png.
     */
    private Image mathilda;
    private Image t28;
    private Image panther;
    private Image pz4;
    private Image sd85;
    private Image stalin;
    private Image perzfIV;
    private Image stalke;
    private Image pantherTank;
    private Image tiger;
    private Image sturmtiger;
    private Image mice;

    /**
     * tex holds Parachute.png, drawn above falling tanks. title holds shadow.png, drawn at landing
     * spots while the tanks fall.
     */
    private Image tex;
    private Image title;

    /**
     * Twelve tank slots, each a pair of sprites built from the same .sprite file. Slots 0 to 2
     * parachute in phase 7, slots 3 to 5 enter from the right in phases 5 and 9, and slots 6 to 11
     * enter from the left in phases 3 and 9.
     */
    private Sprite2[] primaryPlanes;
    private Sprite2[] shadowPlanes;
    /**
     * Graphics of whichever quadrant image drawAirplaneSprite is currently filling; overwritten on
     * each call.
     */
    private Graphics canvasGraphics;
    /**
     * Title artwork sprite, painted and animated in phase 10.
     */
    private Sprite2 introUIComponents;

    /**
     * Only fixes the logical size; all resources are created in onEnter.
     */
    public TankIntroScreen(MainScreen owner) {
        super(owner);

        screenWidth = 240;
        screenHeight = 320;
    }

    /**
     * Builds all scene state in order. Images come first, because the banner, the tank sprites and
     * the quadrant drawing read them. Then come the tank data and sprites, the quadrants, the map
     * table, the title sprite, the labels, the fader and finally the sounds if enabled.
     * currentPlane is not reset here; it keeps its field value, which starts at 0.
     */
    public final void onEnter() {
        int i;

        // Created blank and mutable, because drawAirplaneSprite needs getGraphics, which MIDP
        // allows only on mutable images.
        topLeftQuarter = Image.createImage(screenWidth / 2, screenHeight / 2);
        topRightQuarter = Image.createImage(screenWidth / 2, screenHeight / 2);
        bottomLeftQuarter = Image.createImage(screenWidth / 2, screenHeight / 2);
        bottomRightQuarter = Image.createImage(screenWidth / 2, screenHeight / 2);
        // On IOException the stack trace is printed and the remaining loads in this block are
        // skipped, leaving those fields null.
        try {
            skipButtonIcon = Image.createImage("/png/Game/AnyKeyOver.png");
            imageTheme = Image.createImage("/png/Game/rings.png");
            spriteSheetFont = Image.createImage("/png/Game/LettersBase.png");
            imageDot = Image.createImage("/png/Game/WorldMap.png");
            imageBuffer = Image.createImage("/png/Game/Overleap.png");
            logo = Image.createImage("/png/Game/CoverBG.png");
            coverTitleImage = Image.createImage("/spritex/CoverTittle.png");
            tex = Image.createImage("/png/Game/Parachute.png");
            title = Image.createImage("/png/Game/shadow.png");
            version = Image.createImage("/png/Game/TopBG.png");
            textureAA = Image.createImage("/png/Game/GERMANY_flag.png");
            sovietFlag = Image.createImage("/png/Game/SOVIET_flag.png");
            alliedFlag = Image.createImage("/png/Game/ALLIED_flag.png");
            coverName = Image.createImage("/png/Game/CoverName.png");
            lightning = Image.createImage("/png/Game/Lightning.png");
            coverBerlin = Image.createImage("/png/Game/Cover_Berlin.png");
            if (mathilda == null) {
                mathilda = Image.createImage("/spritex/tank/Mathilda.png");
            }
            if (panther == null) {
                panther = Image.createImage("/spritex/tank/Scherman.png");
            }
            if (pz4 == null) {
                pz4 = Image.createImage("/spritex/tank/Su_85.png");
            }
            if (sd85 == null) {
                sd85 = Image.createImage("/spritex/tank/T_34.png");
            }
            if (stalin == null) {
                stalin = Image.createImage("/spritex/tank/Stalin.png");
            }
            if (t28 == null) {
                t28 = Image.createImage("/spritex/tank/T_28.png");
            }
            if (perzfIV == null) {
                perzfIV = Image.createImage("/spritex/tank/Perzf_IV.png");
            }
            if (stalke == null) {
                stalke = Image.createImage("/spritex/tank/Stalke.png");
            }
            if (pantherTank == null) {
                pantherTank = Image.createImage("/spritex/tank/Panther.png");
            }
            if (tiger == null) {
                tiger = Image.createImage("/spritex/tank/Tiger.png");
            }
            if (sturmtiger == null) {
                sturmtiger = Image.createImage("/spritex/tank/Sturmtiger.png");
            }
            if (mice == null) {
                mice = Image.createImage("/spritex/tank/Mice.png");
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // top banner: the background tile repeated 60 times
        bitmapTemp = Image.createImage(version.getWidth() * 60, version.getHeight());
        bannerGraphics = bitmapTemp.getGraphics();
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, used by every drawImage in this class so x
        // and y name the image's top-left corner; tile i lands at x = i * tileWidth.
        for (i = 0; i < 60; i++) {
            bannerGraphics.drawImage(version, i * version.getWidth(), 0, 20);
        }

        // Three parachute tanks. All five arrays share paraFlag's length, so index i names the
        // same tank in each.
        paraFlag = new int[3];
        paraSpriteID = new int[paraFlag.length];
        tankRenderY = new int[paraFlag.length];
        tankStateT = new int[paraFlag.length];
        BananaFlag = new int[paraFlag.length];

        i = 0;

        // positions are packed as x * 1000 + y
        while (i < paraFlag.length) {
            paraSpriteID[i] = 0;
            paraFlag[i] = -1;
            // Worked example for tank 0: 90103 unpacks to x 90, y 103. With tankStateT 12, its
            // sprites start at y 103 - 36 = 67.
            if (i == 0) {
                tankStateT[i] = 12;
                BananaFlag[i] = 90103;
                i++;
                continue;
            }
            if (i == 1) {
                tankStateT[i] = 9;
                BananaFlag[i] = 10126;
                i++;
                continue;
            }
            if (i != 2) {
                i++;
                continue;
            }
            tankStateT[i] = 15;
            BananaFlag[i] = 105153;
            i++;
        }

        // Each planeMove call puts the shadow sprite at (x, y) and the primary at (x, y) plus the
        // last two arguments. Slot 0, for example, gets its shadow at (90, 67) and its primary at
        // (92, 67).
        primaryPlanes = new Sprite2[12];
        shadowPlanes = new Sprite2[12];
        i = 0;
        while (i < primaryPlanes.length) {
            if (primaryPlanes[i] != null) {
                primaryPlanes[i] = null;
            }
            if (shadowPlanes[i] != null) {
                shadowPlanes[i] = null;
            }
            if (i == 0) {
                primaryPlanes[i] = new Sprite2("/spritex/tank/Mathilda.sprite", mathilda);
                shadowPlanes[i] = new Sprite2("/spritex/tank/Mathilda.sprite", mathilda);
                planeMove(primaryPlanes[i], shadowPlanes[i], (byte) 6, (byte) 2, BananaFlag[i] / 1000, BananaFlag[i] % 1000 - tankStateT[i] * 3, 2, 0);
            } else if (i == 1) {
                primaryPlanes[i] = new Sprite2("/spritex/tank/T_28.sprite", t28);
                shadowPlanes[i] = new Sprite2("/spritex/tank/T_28.sprite", t28);
                planeMove(primaryPlanes[i], shadowPlanes[i], (byte) 6, (byte) 2, BananaFlag[i] / 1000, BananaFlag[i] % 1000 - tankStateT[i] * 3, -11, 8);
            } else if (i == 2) {
                primaryPlanes[i] = new Sprite2("/spritex/tank/Scherman.sprite", panther);
                shadowPlanes[i] = new Sprite2("/spritex/tank/Scherman.sprite", panther);
                planeMove(primaryPlanes[i], shadowPlanes[i], (byte) 6, (byte) 2, BananaFlag[i] / 1000, BananaFlag[i] % 1000 - tankStateT[i] * 3, 0, 0);
            } else if (i == 3) {
                primaryPlanes[i] = new Sprite2("/spritex/tank/Su_85.sprite", pz4);
                shadowPlanes[i] = new Sprite2("/spritex/tank/Su_85.sprite", pz4);
                // Slots 3 to 5 start just past the right edge (screenWidth + 11 or + 5) and use
                // sequences 4 and 0; the other slots use 6 and 2.
                planeMove(primaryPlanes[i], shadowPlanes[i], (byte) 4, (byte) 0, screenWidth + 11, 77, 0, 7);
            } else if (i == 4) {
                primaryPlanes[i] = new Sprite2("/spritex/tank/T_34.sprite", sd85);
                shadowPlanes[i] = new Sprite2("/spritex/tank/T_34.sprite", sd85);
                planeMove(primaryPlanes[i], shadowPlanes[i], (byte) 4, (byte) 0, screenWidth + 11, 193, -6, -2);
            } else if (i == 5) {
                primaryPlanes[i] = new Sprite2("/spritex/tank/Stalin.sprite", stalin);
                shadowPlanes[i] = new Sprite2("/spritex/tank/Stalin.sprite", stalin);
                planeMove(primaryPlanes[i], shadowPlanes[i], (byte) 4, (byte) 0, screenWidth + 5, 124, -6, -3);
            } else if (i == 6) {
                primaryPlanes[i] = new Sprite2("/spritex/tank/Perzf_IV.sprite", perzfIV);
                shadowPlanes[i] = new Sprite2("/spritex/tank/Perzf_IV.sprite", perzfIV);
                // Slots 6 to 11 start at negative x, left of the screen, so phase 3 can drive them
                // in at 3 pixels per update.
                planeMove(primaryPlanes[i], shadowPlanes[i], (byte) 6, (byte) 2, -43, 100, 0, 0);
            } else if (i == 7) {
                primaryPlanes[i] = new Sprite2("/spritex/tank/Stalke.sprite", stalke);
                shadowPlanes[i] = new Sprite2("/spritex/tank/Stalke.sprite", stalke);
                planeMove(primaryPlanes[i], shadowPlanes[i], (byte) 6, (byte) 2, -23, 120, -10, 6);
            } else if (i == 8) {
                primaryPlanes[i] = new Sprite2("/spritex/tank/Panther.sprite", pantherTank);
                shadowPlanes[i] = new Sprite2("/spritex/tank/Panther.sprite", pantherTank);
                planeMove(primaryPlanes[i], shadowPlanes[i], (byte) 6, (byte) 2, -53, 150, -5, -1);
            } else if (i == 9) {
                primaryPlanes[i] = new Sprite2("/spritex/tank/Tiger.sprite", tiger);
                shadowPlanes[i] = new Sprite2("/spritex/tank/Tiger.sprite", tiger);
                planeMove(primaryPlanes[i], shadowPlanes[i], (byte) 6, (byte) 2, -33, 190, -5, -1);
            } else if (i == 10) {
                primaryPlanes[i] = new Sprite2("/spritex/tank/Sturmtiger.sprite", sturmtiger);
                shadowPlanes[i] = new Sprite2("/spritex/tank/Sturmtiger.sprite", sturmtiger);
                planeMove(primaryPlanes[i], shadowPlanes[i], (byte) 6, (byte) 2, -32, 233, -2, 7);
            } else if (i == 11) {
                primaryPlanes[i] = new Sprite2("/spritex/tank/Mice.sprite", mice);
                shadowPlanes[i] = new Sprite2("/spritex/tank/Mice.sprite", mice);
                planeMove(primaryPlanes[i], shadowPlanes[i], (byte) 6, (byte) 2, -48, 254, -10, 6);
            }
            i++;
        }

        // bottomRightQuarter is the bottom right quarter and gets layout 2, and bottomLeftQuarter is the bottom left and
        // gets layout 3. This must match the positions used in render, because each layout draws
        // its border lines on the edges that meet at the screen centre.
        drawAirplaneSprite(topLeftQuarter, (byte) 0);
        drawAirplaneSprite(topRightQuarter, (byte) 1);
        drawAirplaneSprite(bottomRightQuarter, (byte) 2);
        drawAirplaneSprite(bottomLeftQuarter, (byte) 3);

        // Only the returned rows are kept, in dataSource; the parser is released straight away.
        csvLoader = new TableParser();
        dataSource = csvLoader.parseTable(GameUtil.loadResource("/shell/MapInformation.dbs"), claimedCount);
        csvLoader.release();
        csvLoader = null;

        // render indexes airportXY and dataSource with every i below cityXY.length, so both must
        // be at least that long.
        cityXY = GameUtil.parseColumn(dataSource, 4, 30);
        airportXY = GameUtil.parseColumn(dataSource, 2, 30);

        // One int per screen pixel: 240 * 320.
        pixelBuffer = new int[screenWidth * screenHeight];

        // Placed at (-158, -50) and restarted, so its animation begins from the start when phase
        // 10 advances it.
        introUIComponents = new Sprite2("/spritex/CoverTittle.sprite", coverTitleImage);
        introUIComponents.setPosition(-158, -50);
        introUIComponents.setActive(true);
        introUIComponents.setMirror(1, 0);
        introUIComponents.restart();

        areaNames = new String[]{"POLAND", "GERMANY", "FRANCE", "NORWAY", "SWEDEN", "UNITED", "KINGDOM", "SOVIET",
                "LIBYA", "EGYPT"};
        // One packed position per area name, in the same order.
        sourceEnemy = new int[]{213374, 123371, 46291, 120530, 175496, 18404, 15394, 426484, 229009, 374013};
        // Prepared with start(0, false) but not yet active; phase 9 sets active after 15 updates.
        fader = new PlaneTransition();
        fader.start((byte) 0, false);

        // The slide starts at rest with an 8-pixel first step.
        logoOffsetY = 0;
        logoSpeed = 8;

        // When sound is off, sounds is not filled here, and every later use of sounds checks for
        // null first.
        if (GameConfig.soundOn) {
            initTankSound();
        }
    }

    /**
     * Creates three effects at volume volumeLevel * 20, so level 5 gives 100. Ids 0 and 1 are
     * audio/mpeg with 1 as the third argument; id 2 is audio/midi with -1. Effect 0 plays during
     * wipes, 1 during phases 3 and 5, and 2 from phase 7 or on a skip.
     */
    public final void initTankSound() {
        sounds = new SoundEffect[3];                          // 分配对象空间
        for (int i = 0; i < sounds.length; i++) {
            if (i == 0) {
                sounds[i] = new SoundEffect(0, "audio/mpeg", 1, GameConfig.volumeLevel * 20);                // 创建音效对象
            } else if (i == 1) {
                sounds[i] = new SoundEffect(1, "audio/mpeg", 1, GameConfig.volumeLevel * 20);                // 创建音效对象
            } else if (i == 2) {
                sounds[i] = new SoundEffect(2, "audio/midi", -1, GameConfig.volumeLevel * 20);             // 创建音效对象
            }
        }
    }

    /**
     * Activates a tank pair and sets its sequences and mirroring. The second sprite sits at (x, y)
     * and the first is offset from it by (shadowX, shadowY), so those two arguments move the
     * primary sprite, not the shadow. A null sprite is skipped.
     */
    private static void planeMove(final Sprite2 spPlane, final Sprite2 spShadow, final byte imPlane, final byte imShadow, final int x, final int y, final int shadowX, final int shadowY) {
        if (spPlane != null) {
            spPlane.setActive(true);
            spPlane.setSequence(imPlane);
            spPlane.setMirror(-1, 0);
            spPlane.setPosition(x + shadowX, y + shadowY);
        }

        if (spShadow != null) {
            spShadow.setActive(true);
            spShadow.setSequence(imShadow);
            spShadow.setMirror(-1, 0);
            spShadow.setPosition(x, y);
        }
    }

    /**
     * Paints one tank pair, shadow first so the primary sprite covers it. Returns without drawing
     * if either sprite in the slot is null.
     */
    private void drawTankPair(final Graphics g, final int index) {
        if (shadowPlanes[index] == null || primaryPlanes[index] == null) {
            return;
        }

        if (index < shadowPlanes.length) {
            shadowPlanes[index].paint(g);
        }

        if (index < primaryPlanes.length) {
            primaryPlanes[index].paint(g);
        }
    }

    /**
     * Paints an extra copy of a tank pair shifted by the given offset. Each sprite is moved there
     * and straight back, so the stored positions that update moves are left unchanged; one pair
     * thus shows as two tanks.
     */
    private void drawTankPairAt(final Graphics g, final int index, final int shadowOffsetX, final int shadowOffsetY) {
        if (shadowPlanes[index] == null || primaryPlanes[index] == null) {
            return;
        }

        if (index < shadowPlanes.length) {
            shadowPlanes[index].moveBy(shadowOffsetX, shadowOffsetY);
            shadowPlanes[index].paint(g);
            shadowPlanes[index].moveBy(-shadowOffsetX, -shadowOffsetY);
        }
        if (index < primaryPlanes.length) {
            primaryPlanes[index].moveBy(shadowOffsetX, shadowOffsetY);
            primaryPlanes[index].paint(g);
            primaryPlanes[index].moveBy(-shadowOffsetX, -shadowOffsetY);
        }
    }

    /**
     * Draws the current phase from the state the last update left; it does not change currentPlane
     * or the counters.
     */
    public final void render(final Graphics g) {
        switch (currentPlane) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 8:
                // Wipe phases: each quadrant image is drawn at its own corner, so together they
                // tile the screen.
                if (topLeftQuarter != null) {
                    g.drawImage(topLeftQuarter, 0, 0, 20);
                }
                if (topRightQuarter != null) {
                    g.drawImage(topRightQuarter, screenWidth / 2, 0, 20);
                }
                if (bottomLeftQuarter != null) {
                    g.drawImage(bottomLeftQuarter, 0, screenHeight / 2, 20);
                }
                if (bottomRightQuarter != null) {
                    g.drawImage(bottomRightQuarter, screenWidth / 2, screenHeight / 2, 20);
                }

                g.setColor(0xffffff);
                // White pie from the screen centre, starting at 90 * airplaneIndex degrees and
                // running clockwise (negative arc) by sweepAngle, so it covers the quadrant about
                // to flip. With airplaneIndex 1 and sweepAngle 60, it runs from 12 o'clock 60
                // degrees toward 3 o'clock, inside the top-right quadrant.
                g.fillArc(screenWidth / 2 - 80, screenHeight / 2 - 80, 162, 162, 90 * airplaneIndex, -sweepAngle);
                break;
            case 1:
                // Map scroll: the map is right-aligned to the screen (x = screenWidth - mapWidth),
                // then shifted by secondaryX and primaryX.
                g.drawImage(imageDot, screenWidth - imageDot.getWidth() + secondaryX, 0 + primaryX, 20);

                for (int i = 0; i < sourceEnemy.length && i < areaNames.length; i++) {
                    // Backing rectangle one pixel up and left of the label. Its width is the name
                    // length times (glyph width - 1), plus 2; its height is one glyph plus 2.
                    g.fillRect(sourceEnemy[i] / 1000 - 1 + (screenWidth - imageDot.getWidth() + secondaryX), imageDot.getHeight() - (sourceEnemy[i] % 1000 + 1) + primaryX,
                            areaNames[i].length() * (spriteSheetFont.getWidth() / 13 - 1) + 2, spriteSheetFont.getHeight() / 4 + 2);

                    // Stored y counts up from the map's bottom, so screen y = mapHeight - storedY
                    // + primaryX.
                    GameUtil.drawText(g, spriteSheetFont, 4, 13, areaNames[i], sourceEnemy[i] / 1000 + (screenWidth - imageDot.getWidth() + secondaryX),
                            imageDot.getHeight() - sourceEnemy[i] % 1000 + primaryX, (byte) 0);
                }

                // A row draws its airport ring and city label only where the packed value is
                // non-zero.
                for (int i = 0; i < cityXY.length; i++) {
                    if (airportXY[i] != 0) {
                        g.drawImage(imageTheme, airportXY[i] / 1000 + screenWidth - imageDot.getWidth() + secondaryX,
                                imageDot.getHeight() - airportXY[i] % 1000 + primaryX, 20);
                    }
                    if (cityXY[i] != 0) {
                        GameUtil.drawText(g, spriteSheetFont, 4, 13, dataSource[i][3], cityXY[i] / 1000 + screenWidth - imageDot.getWidth() + secondaryX,
                                imageDot.getHeight() - cityXY[i] % 1000 + primaryX, (byte) 1);
                    }
                }

                // Fade drawn over the map at the current level. Mode 0 covers the fade running
                // from the phase's first updates; mode 1 covers the one started at frame 36. One
                // of the two tests on frameCounter is always true, so exactly one mode applies
                // while bitmapFlag is non-zero.
                if (bitmapFlag > 0 && frameCounter < 29) {
                    GameUtil.fillAlpha(g, pixelBuffer, bitmapFlag, 17, 0, 0, screenWidth, screenHeight, (byte) 0);
                } else if (bitmapFlag > 0 && frameCounter > 28) {
                    GameUtil.fillAlpha(g, pixelBuffer, bitmapFlag, 17, 0, 0, screenWidth, screenHeight, (byte) 1);
                }

                // Black bars twice the corner mark's height cover the top and bottom edges of the
                // map.
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, imageBuffer.getHeight() << 1);
                g.fillRect(0, screenHeight - (imageBuffer.getHeight() << 1), screenWidth, imageBuffer.getHeight() << 1);
                break;
            case 3:
                // German banner phase: the map is left-aligned at x = secondaryX, which update
                // decreases, so the map slides left.
                g.drawImage(imageDot, secondaryX, 0 + primaryX, 20);

                for (int i = 0; i < sourceEnemy.length && i < areaNames.length; i++) {
                    g.fillRect(sourceEnemy[i] / 1000 - 1 + secondaryX, imageDot.getHeight() - (sourceEnemy[i] % 1000 + 1) + primaryX,
                            areaNames[i].length() * (spriteSheetFont.getWidth() / 13 - 1) + 2, spriteSheetFont.getHeight() / 4 + 2);

                    GameUtil.drawText(g, spriteSheetFont, 4, 13, areaNames[i], sourceEnemy[i] / 1000 + secondaryX,
                            imageDot.getHeight() - sourceEnemy[i] % 1000 + primaryX, (byte) 0);
                }

                for (int i = 0; i < cityXY.length; i++) {
                    if (airportXY[i] != 0) {
                        g.drawImage(imageTheme, airportXY[i] / 1000 + secondaryX, imageDot.getHeight() - airportXY[i] % 1000 + primaryX, 20);
                    }

                    if (cityXY[i] != 0) {
                        GameUtil.drawText(g, spriteSheetFont, 4, 13, dataSource[i][3], cityXY[i] / 1000 + secondaryX, imageDot.getHeight() - cityXY[i] % 1000 + primaryX, (byte) 1);
                    }
                }

                // The banner is drawn twice, the second copy starting at the banner's own width.
                g.drawImage(bitmapTemp, 0, 0, 20);
                g.drawImage(bitmapTemp, bitmapTemp.getWidth(), 0, 20);
                // Flag and name strip are stacked with a 2-pixel gap and centred in the banner
                // height: flag y = (bannerH - (flagH + 2 + stripH)) / 2, and the strip y, written
                // as (bannerH + flagH + 2 - stripH) / 2, equals flag y + flagH + 2. The flag's x
                // is 6/10 of 240, i.e. 144.
                g.drawImage(textureAA, screenWidth * 6 / 10, (bitmapTemp.getHeight() - (textureAA.getHeight() + 2 + coverName.getHeight() / 3)) / 2, 20);
                // Strip 0, the top third of coverName, centred under the flag using 6/10 of the
                // name image's width.
                GameUtil.drawImageClipped(g, coverName, 0, 0, coverName.getWidth(), coverName.getHeight() / 3,
                        screenWidth * 6 / 10 + (textureAA.getWidth() - coverName.getWidth() * 6 / 10) / 2,
                        (bitmapTemp.getHeight() + textureAA.getHeight() + 2 - coverName.getHeight() / 3) / 2);
                // Slots 6 to 11, which update drives right 3 pixels per update.
                for (int i = 0; i < 6; i++) {
                    drawTankPair(g, i + 6);
                }
                g.setColor(0x000000);
                // Only a bottom bar here, since the banner covers the top.
                g.fillRect(0, screenHeight - (imageBuffer.getHeight() << 1), screenWidth, imageBuffer.getHeight() << 1);
                break;
            case 5:
                // Soviet banner phase: the map is right-aligned and secondaryX grows, so the map
                // slides right.
                g.drawImage(imageDot, screenWidth - imageDot.getWidth() + secondaryX, 0 + primaryX, 20);

                for (int i = 0; i < sourceEnemy.length && i < areaNames.length; i++) {
                    g.fillRect(sourceEnemy[i] / 1000 - 1 + (screenWidth - imageDot.getWidth() + secondaryX), imageDot.getHeight() - (sourceEnemy[i] % 1000 + 1) + primaryX,
                            areaNames[i].length() * (spriteSheetFont.getWidth() / 13 - 1) + 2, spriteSheetFont.getHeight() / 4 + 2);

                    GameUtil.drawText(g, spriteSheetFont, 4, 13, areaNames[i], sourceEnemy[i] / 1000 + (screenWidth - imageDot.getWidth() + secondaryX),
                            imageDot.getHeight() - sourceEnemy[i] % 1000 + primaryX, (byte) 0);
                }

                for (int i = 0; i < cityXY.length; i++) {
                    if (airportXY[i] != 0) {
                        g.drawImage(imageTheme, airportXY[i] / 1000 + screenWidth - imageDot.getWidth() + secondaryX,
                                imageDot.getHeight() - airportXY[i] % 1000 + primaryX, 20);
                    }

                    if (cityXY[i] != 0) {
                        GameUtil.drawText(g, spriteSheetFont, 4, 13, dataSource[i][3],
                                cityXY[i] / 1000 + (screenWidth - imageDot.getWidth() + secondaryX), imageDot.getHeight() - cityXY[i] % 1000 + primaryX,
                                (byte) 1);
                    }
                }

                g.drawImage(bitmapTemp, 0, 0, 20);
                g.drawImage(bitmapTemp, bitmapTemp.getWidth(), 0, 20);
                g.drawImage(sovietFlag, screenWidth / 10, (bitmapTemp.getHeight() - (sovietFlag.getHeight() + 2 + coverName.getHeight() / 3)) / 2, 20);
                // Strip 2, the bottom third of coverName, placed under the flag at x = screenWidth
                // / 10, i.e. 24.
                GameUtil.drawImageClipped(g, coverName, 0, (coverName.getHeight() << 1) / 3, coverName.getWidth(), coverName.getHeight() / 3,
                        screenWidth / 10 + (sovietFlag.getWidth() - (coverName.getWidth() << 2) / 10) / 2,
                        (bitmapTemp.getHeight() + sovietFlag.getHeight() + 2 - coverName.getHeight() / 3) / 2);
                // Slots 3 to 5 are each drawn twice, in place and as a copy at (-10, 179), (20,
                // 30) or (-20, 25), so six tanks show.
                for (int i = 0; i < 3; i++) {
                    drawTankPair(g, i + 3);
                    if (i == 0) {
                        drawTankPairAt(g, 3, -10, 179);
                    } else if (i == 1) {
                        drawTankPairAt(g, 4, 20, 30);
                    } else {
                        drawTankPairAt(g, 5, -20, 25);
                    }
                }
                g.setColor(0x000000);
                g.fillRect(0, screenHeight - (imageBuffer.getHeight() << 1), screenWidth, imageBuffer.getHeight() << 1);
                break;
            case 7:
                // Allied banner phase: the map sits at secondaryX, which phase 7 never changes, so
                // the map stays still.
                g.drawImage(imageDot, secondaryX, 0 + primaryX, 20);

                for (int i = 0; i < sourceEnemy.length && i < areaNames.length; i++) {
                    g.fillRect(sourceEnemy[i] / 1000 - 1 + secondaryX, imageDot.getHeight() - (sourceEnemy[i] % 1000 + 1) + primaryX,
                            areaNames[i].length() * (spriteSheetFont.getWidth() / 13 - 1) + 2, spriteSheetFont.getHeight() / 4 + 2);

                    GameUtil.drawText(g, spriteSheetFont, 4, 13, areaNames[i], sourceEnemy[i] / 1000 + secondaryX, imageDot.getHeight() - sourceEnemy[i] % 1000 + primaryX, (byte) 0);
                }

                for (int i = 0; i < cityXY.length; i++) {
                    if (airportXY[i] != 0) {
                        g.drawImage(imageTheme, airportXY[i] / 1000 + secondaryX, imageDot.getHeight() - airportXY[i] % 1000 + primaryX, 20);
                    }

                    if (cityXY[i] != 0) {
                        GameUtil.drawText(g, spriteSheetFont, 4, 13, dataSource[i][3], cityXY[i] / 1000 + secondaryX, imageDot.getHeight() - cityXY[i] % 1000 + primaryX, (byte) 1);
                    }
                }

                g.drawImage(bitmapTemp, 0, 0, 20);
                g.drawImage(bitmapTemp, bitmapTemp.getWidth(), 0, 20);
                g.drawImage(alliedFlag, screenWidth * 6 / 10, (bitmapTemp.getHeight() - (alliedFlag.getHeight() + 2 + coverName.getHeight() / 3)) / 2, 20);
                // Strip 1, the middle third of coverName, centred under the flag.
                GameUtil.drawImageClipped(g, coverName, 0, coverName.getHeight() / 3, coverName.getWidth(), coverName.getHeight() / 3,
                        screenWidth * 6 / 10 + (alliedFlag.getWidth() - coverName.getWidth()) / 2,
                        (bitmapTemp.getHeight() + alliedFlag.getHeight() + 2 - coverName.getHeight() / 3) / 2);
                // Each parachute slot also gets a copy at (-20, 70), (5, 50) or (-40, 60). Its
                // chute and ground image are drawn at the same offset, so the copy matches the
                // original.
                for (int i = 0; i < 3; i++) {
                    // State 0, falling. Ground images go first so the tank and chute are drawn
                    // over them.
                    if (paraFlag[i] == 0) {
                        if (i == 1) {
                            // Slot 1's ground image sits 5 right and 13 down of its landing value;
                            // the other slots use the value as given.
                            g.drawImage(title, BananaFlag[i] / 1000 + 5, BananaFlag[i] % 1000 + 13, 20);
                        } else {
                            g.drawImage(title, BananaFlag[i] / 1000, BananaFlag[i] % 1000, 20);
                        }

                        // Second ground image, at the copy's offset from the first.
                        if (i == 0) {
                            g.drawImage(title, BananaFlag[i] / 1000 - 20, BananaFlag[i] % 1000 + 70, 20);
                        } else if (i == 1) {
                            g.drawImage(title, BananaFlag[i] / 1000 + 5 + 5, BananaFlag[i] % 1000 + 50 + 13, 20);
                        } else if (i == 2) {
                            g.drawImage(title, BananaFlag[i] / 1000 - 40, BananaFlag[i] % 1000 + 60, 20);
                        }

                        drawTankPair(g, i);
                        if (i == 0) {
                            // The chute follows the tank. The tank started at landingY -
                            // tankStateT * 3 and has since dropped tankRenderY, and the chute is
                            // drawn 22, 13 or 18 pixels above that, shifted left by 12, 6 or 9.
                            g.drawImage(tex, BananaFlag[i] / 1000 - 12, BananaFlag[i] % 1000 - tankStateT[i] * 3 + tankRenderY[i] - 22, 20);
                        } else if (i == 1) {
                            g.drawImage(tex, BananaFlag[i] / 1000 - 6, BananaFlag[i] % 1000 - tankStateT[i] * 3 + tankRenderY[i] - 13, 20);
                        } else if (i == 2) {
                            g.drawImage(tex, BananaFlag[i] / 1000 - 9, BananaFlag[i] % 1000 - tankStateT[i] * 3 + tankRenderY[i] - 18, 20);
                        }

                        if (i == 0) {
                            drawTankPairAt(g, i, -20, 70);
                            g.drawImage(tex, BananaFlag[i] / 1000 - 12 - 20, BananaFlag[i] % 1000 - tankStateT[i] * 3 + tankRenderY[i] - 22 + 70, 20);
                        } else if (i == 1) {
                            drawTankPairAt(g, i, 5, 50);
                            g.drawImage(tex, BananaFlag[i] / 1000 - 6 + 5, BananaFlag[i] % 1000 - tankStateT[i] * 3 + tankRenderY[i] - 13 + 50, 20);
                        } else if (i == 2) {
                            drawTankPairAt(g, i, -40, 60);
                            g.drawImage(tex, BananaFlag[i] / 1000 - 9 - 40, BananaFlag[i] % 1000 - tankStateT[i] * 3 + tankRenderY[i] - 18 + 60, 20);
                        }
                    } else if (paraFlag[i] == 1) {
                        // State 1: ground images are no longer drawn. The tank stays where it is,
                        // while the chute keeps sinking 2 pixels per update through tankRenderY.
                        drawTankPair(g, i);

                        if (i == 0) {
                            g.drawImage(tex, BananaFlag[i] / 1000 - 12, BananaFlag[i] % 1000 - tankStateT[i] * 3 + tankRenderY[i] - 22, 20);
                        } else if (i == 1) {
                            g.drawImage(tex, BananaFlag[i] / 1000 - 6, BananaFlag[i] % 1000 - tankStateT[i] * 3 + tankRenderY[i] - 13, 20);
                        } else if (i == 2) {
                            g.drawImage(tex, BananaFlag[i] / 1000 - 9, BananaFlag[i] % 1000 - tankStateT[i] * 3 + tankRenderY[i] - 18, 20);
                        }

                        if (i == 0) {
                            drawTankPairAt(g, i, -20, 70);
                            g.drawImage(tex, BananaFlag[i] / 1000 - 12 - 20, BananaFlag[i] % 1000 - tankStateT[i] * 3 + tankRenderY[i] - 22 + 70, 20);
                        } else if (i == 1) {
                            drawTankPairAt(g, i, 5, 50);
                            g.drawImage(tex, BananaFlag[i] / 1000 - 6 + 5, BananaFlag[i] % 1000 - tankStateT[i] * 3 + tankRenderY[i] - 13 + 50, 20);
                        } else if (i == 2) {
                            drawTankPairAt(g, i, -40, 60);
                            g.drawImage(tex, BananaFlag[i] / 1000 - 9 - 40, BananaFlag[i] % 1000 - tankStateT[i] * 3 + tankRenderY[i] - 18 + 60, 20);
                        }
                    } else {
                        // State 2, and the initial -1: the tank and its copy only, without a
                        // chute.
                        drawTankPair(g, i);

                        if (i == 0) {
                            drawTankPairAt(g, i, -20, 70);
                        } else if (i == 1) {
                            drawTankPairAt(g, i, 5, 50);
                        } else if (i == 2) {
                            drawTankPairAt(g, i, -40, 60);
                        }
                    }
                }

                g.setColor(0x000000);
                g.fillRect(0, screenHeight - (imageBuffer.getHeight() << 1), screenWidth, imageBuffer.getHeight() << 1);
                break;
            case 9:
                // Final phase: the map is shifted by -62 * mapWidth / 479 pixels (multiplied
                // before the integer division), plus secondaryX.
                g.drawImage(imageDot, -62 * imageDot.getWidth() / 479 + secondaryX, 0 + primaryX, 20);

                for (int i = 0; i < sourceEnemy.length && i < areaNames.length; i++) {
                    g.fillRect(sourceEnemy[i] / 1000 - 1 + (-62 * imageDot.getWidth() / 479 + secondaryX),
                            imageDot.getHeight() - (sourceEnemy[i] % 1000 + 1) + primaryX, areaNames[i].length() * (spriteSheetFont.getWidth() / 13 - 1) + 2,
                            spriteSheetFont.getHeight() / 4 + 2);

                    GameUtil.drawText(g, spriteSheetFont, 4, 13, areaNames[i], sourceEnemy[i] / 1000 + (-62 * imageDot.getWidth() / 479 + secondaryX),
                            imageDot.getHeight() - sourceEnemy[i] % 1000 + primaryX, (byte) 0);
                }

                for (int i = 0; i < cityXY.length; i++) {
                    if (airportXY[i] != 0) {
                        g.drawImage(imageTheme, airportXY[i] / 1000 + -62 * imageDot.getWidth() / 479 + secondaryX,
                                imageDot.getHeight() - airportXY[i] % 1000 + primaryX, 20);
                    }

                    if (cityXY[i] != 0) {
                        GameUtil.drawText(g, spriteSheetFont, 4, 13, dataSource[i][3], cityXY[i] / 1000 + (-62 * imageDot.getWidth() / 479 + secondaryX),
                                imageDot.getHeight() - cityXY[i] % 1000 + primaryX, (byte) 1);
                    }
                }
                // Dark grey vertical line through the map point at x 174, 385 up from the bottom.
                // It breaks for coverBerlin's height, and coverBerlin is drawn in the gap;
                // GameUtil.scaleY(5) lifts the whole mark.
                g.setColor(0x303030);
                g.drawLine(174 + -62 * imageDot.getWidth() / 479 + secondaryX + imageTheme.getWidth() / 2, 0,
                        174 + -62 * imageDot.getWidth() / 479 + secondaryX + imageTheme.getWidth() / 2,
                        imageDot.getHeight() - 385 + primaryX + (imageTheme.getHeight() - coverBerlin.getHeight()) / 2 - GameUtil.scaleY(5));
                g.drawLine(174 + -62 * imageDot.getWidth() / 479 + secondaryX + imageTheme.getWidth() / 2,
                        imageDot.getHeight() - 385 + primaryX + (imageTheme.getHeight() + coverBerlin.getHeight()) / 2 - GameUtil.scaleY(5),
                        174 + -62 * imageDot.getWidth() / 479 + secondaryX + imageTheme.getWidth() / 2, screenHeight);
                g.drawImage(coverBerlin, 174 + -62 * imageDot.getWidth() / 479 + secondaryX + (imageTheme.getWidth() - coverBerlin.getWidth()) / 2,
                        imageDot.getHeight() - 385 + primaryX + (imageTheme.getHeight() - coverBerlin.getHeight()) / 2 - GameUtil.scaleY(5), 20);

                g.drawImage(bitmapTemp, 0, 0, 20);
                g.drawImage(bitmapTemp, bitmapTemp.getWidth(), 0, 20);
                // alliedFlag goes at 7/10 and sovietFlag at 6/10 of the width, sovietFlag drawn
                // second. Both are placed vertically using alliedFlag's height, and strip 1 below
                // is centred on 7/5 of alliedFlag's width.
                g.drawImage(alliedFlag, screenWidth * 7 / 10, (bitmapTemp.getHeight() - (alliedFlag.getHeight() + 2 + coverName.getHeight() / 3)) / 2, 20);
                g.drawImage(sovietFlag, screenWidth * 6 / 10, (bitmapTemp.getHeight() - (alliedFlag.getHeight() + 2 + coverName.getHeight() / 3)) / 2, 20);
                GameUtil.drawImageClipped(g, coverName, 0, coverName.getHeight() / 3, coverName.getWidth(), coverName.getHeight() / 3,
                        screenWidth * 6 / 10 + (alliedFlag.getWidth() * 7 / 5 - coverName.getWidth()) / 2,
                        (bitmapTemp.getHeight() + alliedFlag.getHeight() + 2 - coverName.getHeight() / 3) / 2);
                // textureAA and strip 0 on the left at screenWidth / 10, laid out as in phase 3.
                g.drawImage(textureAA, screenWidth / 10, (bitmapTemp.getHeight() - (textureAA.getHeight() + 2 + coverName.getHeight() / 3)) / 2, 20);
                GameUtil.drawImageClipped(g, coverName, 0, 0, coverName.getWidth(), coverName.getHeight() / 3,
                        screenWidth / 10 + (textureAA.getWidth() - coverName.getWidth() * 6 / 10) / 2,
                        (bitmapTemp.getHeight() + textureAA.getHeight() + 2 - coverName.getHeight() / 3) / 2);
                // Centred horizontally and within the banner height.
                g.drawImage(lightning, (screenWidth - lightning.getWidth()) / 2, (bitmapTemp.getHeight() - lightning.getHeight()) / 2, 20);
                // Both tank groups from phases 3 and 5 keep moving here; leaving phase 7 first
                // shifted them by -80 and +80.
                for (int i = 0; i < 6; i++) {
                    drawTankPair(g, i + 6);
                }

                for (int i = 0; i < 3; i++) {
                    drawTankPair(g, i + 3);
                    if (i == 0) {
                        drawTankPairAt(g, 3, -10, 179);
                    } else if (i == 1) {
                        drawTankPairAt(g, 4, 20, 30);
                    } else {
                        drawTankPairAt(g, 5, -20, 25);
                    }
                }
                g.setColor(0x000000);
                g.fillRect(0, screenHeight - (imageBuffer.getHeight() << 1), screenWidth, imageBuffer.getHeight() << 1);
                // The fader is drawn over the scene. Once it reports finished, the logo slides
                // down from above with its bottom edge at logoOffsetY.
                fader.draw(g);

                if (fader.finished) {
                    g.drawImage(logo, 0, -logo.getHeight() + logoOffsetY, 20);
                }
                break;
            case 10:
                // Title screen: the logo at rest with the title sprite over it.
                g.drawImage(logo, 0, 0, 20);
                introUIComponents.paint(g);

                // In this phase frameCounter runs 0 to 16, so the prompt shows for 8 of every 17
                // updates.
                if (frameCounter < 8) {
                    g.drawImage(skipButtonIcon, (screenWidth - skipButtonIcon.getWidth()) / 2, 260, 20);
                }
                break;
            default:
                break;
        }

        // The corner mark blinks with idleTimer in every phase before the title screen.
        if (idleTimer < 6 && currentPlane < 10) {
            g.drawImage(imageBuffer, screenWidth - imageBuffer.getWidth(),
                    screenHeight - imageBuffer.getHeight() * 3 / 2, 20);
        }
    }

    /**
     * Key code 35 is the MIDP KEY_POUND code for '#'. Before the title screen no other code has
     * any effect.
     */
    public final void keyPressed(final int key) {
        // On the title screen any key, '#' included, asks GameConfig for the change to state 3 with
        // menu 2. The switch below then does nothing, because currentPlane is already 10.
        if (currentPlane == 10) {
            GameConfig.menuEnteredFrom = 2;
            GameConfig.nextScreen = 3;
            GameConfig.switchingScreen = true;
        }

        switch (key) {
            case 35:
                // '#' skips the intro
                if (currentPlane < 10) {
                    // Sound 2 first starts in phase 7. So only a skip from a phase before 7 stops
                    // effects 0 and 1 and starts it; later skips leave the running sound as it is.
                    if (currentPlane < 7 && sounds != null) {
                        sounds[0].stop();
                        sounds[1].stop();
                        sounds[2].play();
                    }
                    // Resets the offsets and frameCounter like a normal phase change, so phase
                    // 10's blink starts from 0.
                    secondaryX = 0;
                    primaryX = 0;
                    frameCounter = 0;
                    currentPlane = 10;
                }
                break;
            default: {
                break;
            }
        }
    }

    /**
     * Paints one quadrant into a mutable half-screen image. It fills black, draws white lines on
     * the two edges that meet the screen centre, and draws the GameUtil.drawDigitSegments figure
     * at the corner nearest the centre, using the current decayWeight. Five white bars go near the
     * quadrant's outer side edge.
     */
    private void drawAirplaneSprite(final Image target, final byte quadrant) {
        // Any exception from getGraphics is swallowed.
        try {
            canvasGraphics = target.getGraphics();
        } catch (Exception e) {
        }

        switch (quadrant) {
            case 0:
                canvasGraphics.setColor(0x000000);
                canvasGraphics.fillRect(0, 0, target.getWidth(), target.getHeight());

                canvasGraphics.setColor(0xffffff);
                // Lines sit at height - 1 and width - 1 so they fall inside the image.
                canvasGraphics.drawLine(0, target.getHeight() - 1, target.getWidth(), target.getHeight() - 1);
                canvasGraphics.drawLine(target.getWidth() - 1, 0, target.getWidth() - 1, target.getHeight());
                // (width, height) is this image's bottom-right corner, which is the screen centre
                // for the top-left quadrant.
                GameUtil.drawDigitSegments(canvasGraphics, target.getWidth(), target.getHeight(), decayWeight, (byte) 0);
                // Five bars at x = scaleX(10), from y = scaleY(18) and every scaleY(30) after.
                // Right-side quadrants use x = width - scaleX(30), and lower quadrants start at
                // scaleY(7).
                for (int i = 0; i < 5; i++) {
                    canvasGraphics.fillRect(GameUtil.scaleX(10), GameUtil.scaleY(18) + i * GameUtil.scaleY(30),
                            GameUtil.scaleX(20), GameUtil.scaleY(15));
                }
                break;
            case 1:
                canvasGraphics.setColor(0x000000);
                canvasGraphics.fillRect(0, 0, target.getWidth(), target.getHeight());

                canvasGraphics.setColor(0xffffff);
                canvasGraphics.drawLine(0, target.getHeight() - 1, target.getWidth(), target.getHeight() - 1);
                canvasGraphics.drawLine(0, 0, 0, target.getHeight());
                GameUtil.drawDigitSegments(canvasGraphics, 0, target.getHeight(), decayWeight, (byte) 0);
                for (int i = 0; i < 5; i++) {
                    canvasGraphics.fillRect(target.getWidth() - GameUtil.scaleX(30), GameUtil.scaleY(18) + i * GameUtil.scaleY(30),
                            GameUtil.scaleX(20), GameUtil.scaleY(15));
                }
                break;
            case 2:
                canvasGraphics.setColor(0x000000);
                canvasGraphics.fillRect(0, 0, target.getWidth(), target.getHeight());

                canvasGraphics.setColor(0xffffff);
                canvasGraphics.drawLine(0, 0, target.getWidth(), 0);
                canvasGraphics.drawLine(0, 0, 0, target.getHeight());
                // (0, 0) is this image's top-left, the screen centre for the bottom-right
                // quadrant.
                GameUtil.drawDigitSegments(canvasGraphics, 0, 0, decayWeight, (byte) 0);

                for (int i = 0; i < 5; i++) {
                    canvasGraphics.fillRect(target.getWidth() - GameUtil.scaleX(30), GameUtil.scaleY(7) + i * GameUtil.scaleY(30),
                            GameUtil.scaleX(20), GameUtil.scaleY(15));
                }
                break;
            case 3:
                canvasGraphics.setColor(0x000000);
                canvasGraphics.fillRect(0, 0, target.getWidth(), target.getHeight());

                canvasGraphics.setColor(0xffffff);
                canvasGraphics.drawLine(0, 0, target.getWidth(), 0);
                canvasGraphics.drawLine(target.getWidth() - 1, 0, target.getWidth() - 1, target.getHeight());

                GameUtil.drawDigitSegments(canvasGraphics, target.getWidth(), 0, decayWeight, (byte) 0);

                for (int i = 0; i < 5; i++) {
                    canvasGraphics.fillRect(GameUtil.scaleX(10), GameUtil.scaleY(7) + i * GameUtil.scaleY(30),
                            GameUtil.scaleX(20), GameUtil.scaleY(15));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Key releases are ignored.
     */
    public final void keyReleased(final int key) {

    }

    /**
     * Moves both sprites of a pair by the same amount so they stay aligned; does nothing unless
     * both exist.
     */
    private static void moveTank(final Sprite2 spPlane, final Sprite2 spShadow, final int dx, final int dy) {
        if (spShadow == null || spPlane == null) {
            return;
        }

        spPlane.moveBy(dx, dy);
        spShadow.moveBy(dx, dy);
    }

    /**
     * Advances the intro by one step. Each phase counts its own updates; when it ends, it resets
     * the offsets and frameCounter and increments currentPlane. idleTimer advances on every call,
     * whatever the phase.
     */
    public final void update() {
        switch (currentPlane) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 8:
                // Leaving a wipe: the flipped quadrants are replaced by fresh mutable images
                // redrawn with the new decayWeight, and the sweep state returns to its start,
                // ready for the next wipe.
                if (canReload) {
                    if (currentPlane == 0) {
                        // Only the first wipe starts phase 1's opening fade.
                        bitmapFlag = 1;
                    }

                    currentPlane++;
                    topLeftQuarter = null;

                    this.topRightQuarter = null;
                    this.bottomLeftQuarter = null;
                    this.bottomRightQuarter = null;
                    // New mutable images are created rather than drawing onto the images the flips
                    // produced.
                    this.topLeftQuarter = Image.createImage(this.screenWidth / 2,
                            this.screenHeight / 2);
                    this.topRightQuarter = Image.createImage(this.screenWidth / 2,
                            this.screenHeight / 2);
                    this.bottomLeftQuarter = Image.createImage(this.screenWidth / 2,
                            this.screenHeight / 2);
                    this.bottomRightQuarter = Image.createImage(this.screenWidth / 2,
                            this.screenHeight / 2);

                    this.drawAirplaneSprite(this.topLeftQuarter, (byte) 0);    //打底
                    this.drawAirplaneSprite(this.topRightQuarter, (byte) 1);    //打底
                    this.drawAirplaneSprite(this.bottomRightQuarter, (byte) 2);    //打底
                    this.drawAirplaneSprite(this.bottomLeftQuarter, (byte) 3);    //打底

                    // Back to the sweep's start: angle 0 on the top-right quadrant.
                    this.sweepAngle = 0;
                    this.airplaneIndex = 1;
                    this.canReload = false;

                    // Effect 0 ends with the wipe, and its looping is turned off.
                    if (sounds != null) {
                        sounds[0].stop();
                        sounds[0].setLooping(false);
                    }
                    break;
                }

                // Keeps sweepAngle between 0 and 359 before the step. Because a flip resets it at
                // 90, it normally reads 30, 60, 90.
                if (sweepAngle < 360 && sweepAngle >= 0) {
                    sweepAngle += 30;
                } else {
                    sweepAngle = 0;
                }

                if (sweepAngle == 90) {
                    // The quadrants flip in a fixed order: index 1 (topRightQuarter, top right), then 0
                    // (bottomRightQuarter, bottom right), then 3 (bottomLeftQuarter, bottom left), then 2 (topLeftQuarter, top
                    // left). The last flip sets canReload, so the next update leaves this wipe
                    // phase. Each quadrant takes three updates (30, 60, 90 degrees), which makes a
                    // whole wipe 12 updates.
                    if (airplaneIndex == 1) {
                        topRightQuarter = GameUtil.invertImage(topRightQuarter);
                        airplaneIndex--;
                        sweepAngle = 0;
                    } else if (airplaneIndex == 2) {
                        topLeftQuarter = GameUtil.invertImage(topLeftQuarter);
                        airplaneIndex--;
                        sweepAngle = 0;
                        // decayWeight changes only here, once per wipe, wrapping from 1 back to 5.
                        if (decayWeight > 1) {
                            decayWeight--;
                        } else {
                            decayWeight = 5;
                        }
                        canReload = true;
                    } else if (airplaneIndex == 3) {
                        bottomLeftQuarter = GameUtil.invertImage(bottomLeftQuarter);
                        airplaneIndex--;
                        sweepAngle = 0;
                    } else if (airplaneIndex == 0) {
                        bottomRightQuarter = GameUtil.invertImage(bottomRightQuarter);
                        airplaneIndex = 3;
                        sweepAngle = 0;
                        // Effect 0 starts at the second flip of each wipe, except in the last
                        // wipe, phase 8.
                        if (currentPlane != 8 && sounds != null) {
                            sounds[0].play();
                        }
                    }
                }
                break;
            case 1:
                // Map scroll. Both offsets step while either axis still has distance left. A
                // 480-pixel-wide map, for example, gives an x step of 240 / 110 = 2 pixels, and
                // integer division drops the remainder.
                frameCounter++;

                if (secondaryX < (imageDot.getWidth() - screenWidth) || primaryX > (screenHeight - imageDot.getHeight())) {
                    secondaryX += (imageDot.getWidth() - screenWidth) / 110;
                    primaryX += (screenHeight - imageDot.getHeight()) / 120;
                } else {
                    secondaryX = 0;
                    primaryX = 0;
                    frameCounter = 0;
                    currentPlane++;
                }

                // bitmapFlag climbs from 1 to 17, one per update. Once it is cleared, the phase
                // ends after frame 52: the second fade starts at frame 36, reaches 17 at frame 52
                // and is cleared at frame 53, which ends the phase.
                if (bitmapFlag > 0 && bitmapFlag < 17) {
                    bitmapFlag++;
                } else {
                    bitmapFlag = 0;
                    if (frameCounter > 52) {
                        secondaryX = 0;
                        primaryX = 0;
                        frameCounter = 0;
                        currentPlane++;
                    }
                }

                // Starts the second fade.
                if (frameCounter == 36) {
                    bitmapFlag = 1;
                }
                break;
            case 3:
                // Effect 1 starts on the phase's first update and stops when the phase ends, after
                // 26 updates.
                if (frameCounter == 0 && sounds != null) {
                    sounds[1].play();
                }

                frameCounter++;
                // The map slides left by (mapWidth - screenWidth) / 72 per update.
                secondaryX -= (imageDot.getWidth() - screenWidth) / 72;

                if (frameCounter > 25) {
                    secondaryX = 0;
                    primaryX = 0;
                    frameCounter = 0;
                    currentPlane++;

                    if (sounds != null) {
                        sounds[1].stop();
                        sounds[1].setLooping(false);
                    }

                }

                // Slots 6 to 11 drive right 3 pixels per update and step their animation, 78
                // pixels over the phase.
                for (int i = 0; i < 6; i++) {
                    if (i + 6 < primaryPlanes.length) {
                        moveTank(primaryPlanes[i + 6], shadowPlanes[i + 6], 3, 0);
                        animateTank(primaryPlanes[i + 6], shadowPlanes[i + 6]);
                    }
                }
                break;
            case 5:
                if (frameCounter == 0 && sounds != null) {
                    sounds[1].play();
                }

                frameCounter++;
                // The mirror of phase 3: the map moves right instead.
                secondaryX += (imageDot.getWidth() - screenWidth) / 72;

                if (frameCounter > 25) {
                    secondaryX = 0;
                    primaryX = 0;
                    frameCounter = 0;
                    currentPlane++;

                    if (sounds != null) {
                        sounds[1].stop();
                        sounds[1].setLooping(false);
                    }
                }

                for (int i = 0; i < 3; i++) {
                    if (i + 3 < primaryPlanes.length) {
                        moveTank(primaryPlanes[i + 3], shadowPlanes[i + 3], -3, 0);
                        animateTank(primaryPlanes[i + 3], shadowPlanes[i + 3]);
                    }
                }

                // Arms the drop: all three slots enter the falling state ready for phase 7. This
                // repeats on every update of the phase.
                for (int i = 0; i < paraFlag.length; i++) {
                    paraFlag[i] = 0;
                }
                break;
            case 7:
                if (frameCounter == 0 && sounds != null) {
                    sounds[2].play();
                }

                // Each slot runs its own state machine. Slot 0, for example, falls for 13 updates
                // (paraSpriteID 1 to 13, leaving once it exceeds 12), spends 6 in state 1 and
                // drives right for the rest of the 26-update phase.
                for (int i = 0; i < paraFlag.length; i++) {
                    if (paraFlag[i] == 0) {
                        paraSpriteID[i]++;
                        // The falling move still happens on the update that switches to state 1,
                        // so a slot falls tankStateT + 1 times.
                        if (paraSpriteID[i] > tankStateT[i]) {
                            paraFlag[i] = 1;
                            paraSpriteID[i] = 0;
                        }
                        if (i < primaryPlanes.length) {
                            moveTank(primaryPlanes[i], shadowPlanes[i], 0, 3);
                            tankRenderY[i] = tankRenderY[i] + 3;
                        }
                    } else if (paraFlag[i] == 1) {
                        paraSpriteID[i]++;
                        tankRenderY[i] = tankRenderY[i] + 2;
                        // After 6 updates in state 1 the chute is gone and tankRenderY is cleared.
                        if (paraSpriteID[i] > 5) {
                            paraFlag[i] = 2;
                            paraSpriteID[i] = 0;
                            tankRenderY[i] = 0;
                        }
                    } else if (paraFlag[i] == 2) {
                        // Driving off, like the banner tanks.
                        if (i < primaryPlanes.length) {
                            moveTank(primaryPlanes[i], shadowPlanes[i], 3, 0);
                            animateTank(primaryPlanes[i], shadowPlanes[i]);
                        }
                    }
                }

                frameCounter++;
                // The phase lasts 26 updates, whatever state each slot is in.
                if (frameCounter > 25) {
                    secondaryX = 0;
                    primaryX = 0;
                    frameCounter = 0;
                    currentPlane++;

                    // Before phase 9, each group is pulled 80 pixels back toward the side it
                    // entered from: slots 6 to 11 left, slots 3 to 5 right.
                    for (int i = 0; i < 6; i++) {
                        if (i + 6 < primaryPlanes.length) {
                            moveTank(primaryPlanes[i + 6], shadowPlanes[i + 6], -80, 0);
                        }
                    }

                    for (int i = 0; i < 3; i++) {
                        if (i + 6 < primaryPlanes.length) {
                            moveTank(primaryPlanes[i + 3], shadowPlanes[i + 3], 80, 0);
                        }
                    }
                }
                break;
            case 9:
                frameCounter++;

                // The fader activates after 15 updates; the logo slide then waits for it to
                // finish.
                if (frameCounter > 15) {
                    fader.active = true;
                }
                fader.update();

                if (fader.finished) {
                    // With steps of 8, 18, 28 and so on, the offset reads 8, 26, 54, 92, 140, 198,
                    // 266, 344. The eighth step passes 320, which clamps the offset and enters the
                    // title phase.
                    logoOffsetY += logoSpeed;
                    logoSpeed += 10;
                    if (logoOffsetY > 320) {
                        secondaryX = 0;
                        primaryX = 0;
                        frameCounter = 0;
                        currentPlane++;
                        logoOffsetY = 320;
                    }
                }

                for (int i = 0; i < 6; i++) {
                    if (i + 6 < primaryPlanes.length) {
                        moveTank(primaryPlanes[i + 6], shadowPlanes[i + 6], 3, 0);
                        animateTank(primaryPlanes[i + 6], shadowPlanes[i + 6]);
                    }
                }

                for (int i = 0; i < 3; i++) {
                    if (i + 3 < primaryPlanes.length) {
                        moveTank(primaryPlanes[i + 3], shadowPlanes[i + 3], -3, 0);
                        animateTank(primaryPlanes[i + 3], shadowPlanes[i + 3]);
                    }
                }
                break;
            case 10:
                // Counts 1 to 16 then wraps to 0, a 17-update cycle for the prompt blink.
                frameCounter++;
                if (frameCounter > 16) {
                    frameCounter = 0;
                }
                // The title sprite steps one frame per update, only while visible.
                if (introUIComponents != null && introUIComponents != null && introUIComponents.visible) {
                    introUIComponents.advance();
                }
                break;
            default:
                break;
        }

        // Cycles 0 to 9 on every update.
        if (idleTimer < 9) {
            idleTimer++;
        } else {
            idleTimer = 0;
        }
    }

    /**
     * Keeps each sprite's animation in step with its visibility. A visible sprite is restarted if
     * stopped and advanced one frame; a hidden one is stopped if still playing. A null sprite is
     * skipped.
     */
    private static void animateTank(final Sprite2 spPlane, final Sprite2 spShadow) {
        if (spPlane != null) {
            if (spPlane.visible) {
                if (!spPlane.playing) {
                    spPlane.restart();
                }
                spPlane.advance();
            } else if (spPlane.playing) {
                spPlane.stop();
            }
        }

        if (spShadow == null) {
            return;
        }
        if (spShadow.visible) {
            if (!spShadow.playing) {
                spShadow.restart();
            }
            spShadow.advance();
            return;
        }

        if (spShadow.playing) {
            spShadow.stop();
        }
    }

    /**
     * This scene draws no overlay.
     */
    public final void renderOverlay(final Graphics g) {
    }

    /**
     * Drops what onEnter built. The fader, sprites and sounds go through their own release or
     * close; tables and images are dropped by clearing references.
     */
    public final void dispose() {
        int i;
        if (fader != null) {
            fader.release();
            fader = null;
        }

        if (csvLoader != null) {
            csvLoader.release();
            csvLoader = null;
        }

        // Each row is cleared cell by cell before the table reference is dropped.
        if (dataSource != null) {
            for (i = 0; i < dataSource.length; i++) {
                if (dataSource[i] != null) {
                    for (int j = 0; j < dataSource[i].length; j++) {
                        dataSource[i][j] = null;
                    }
                    dataSource[i] = null;
                }
            }
            dataSource = null;
        }

        if (areaNames != null) {
            for (i = 0; i < areaNames.length; i++) {
                areaNames[i] = null;
            }
            areaNames = null;
        }

        topLeftQuarter = null;
        topRightQuarter = null;
        bottomLeftQuarter = null;
        bottomRightQuarter = null;
        skipButtonIcon = null;
        spriteSheetFont = null;
        imageDot = null;
        imageBuffer = null;
        logo = null;
        coverTitleImage = null;
        imageTheme = null;
        bitmapTemp = null;
        bannerGraphics = null;
        version = null;
        textureAA = null;
        sovietFlag = null;
        alliedFlag = null;
        coverName = null;
        lightning = null;
        coverBerlin = null;
        mathilda = null;
        t28 = null;
        panther = null;
        pz4 = null;
        sd85 = null;
        stalin = null;
        perzfIV = null;
        stalke = null;
        pantherTank = null;
        tiger = null;
        sturmtiger = null;
        tex = null;
        title = null;
        // Each sprite is released before its slot is cleared.
        if (primaryPlanes != null) {
            for (i = 0; i < primaryPlanes.length; i++) {
                if (primaryPlanes[i] != null) {
                    primaryPlanes[i].release();
                    primaryPlanes[i] = null;
                }
            }
            primaryPlanes = null;
        }
        if (shadowPlanes != null) {
            for (i = 0; i < shadowPlanes.length; i++) {
                if (shadowPlanes[i] != null) {
                    shadowPlanes[i].release();
                    shadowPlanes[i] = null;
                }
            }
            shadowPlanes = null;
        }
        canvasGraphics = null;

        if (introUIComponents != null) {
            introUIComponents.release();
            introUIComponents = null;
        }
        pixelBuffer = null;
        cityXY = null;
        airportXY = null;
        sourceEnemy = null;
        paraFlag = null;
        tankStateT = null;
        paraSpriteID = null;
        BananaFlag = null;
        tankRenderY = null;

        // Each entry is closed and cleared; initTankSound fills all three.
        if (sounds != null) {
            for (i = 0; i < sounds.length; i++) {
                sounds[i].close();
                sounds[i] = null;
            }
            sounds = null;
        }
    }

}
