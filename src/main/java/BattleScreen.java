import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The battle of state 4. The constructor loads the map of the mode's stage, /map/<id>.map, read
 * with RecordParser: record 'g' is the ground layer and 'w' the wall layer (tile ids, row-major, 0
 * for none; a wall blocks), and 'o' the objects (column, row, id) with id / 16 the side (0 player,
 * 1 enemy, 2 ally) and id % 16 the row of TANK_MODELS and TANK_STATS, and 's' the set pieces
 * (column, row, id) that placeSetPieces reads. Header flags A and B are the tile size, and its
 * values the first tile id of each sheet /map/tile<n>.png.
 */
public final class BattleScreen extends AudioScene {
    // Shell sheets for Bullet.level 1 to 6 (four 29x29 cells, one per direction).
    public static Image bulletImage2, background2, iconC, coinImage, imgBrightE, heartImage;

    private static final String[] TANK_MODELS = new String[]{"Panther", "Tiger", "Perzf_IV", "Sturmtiger", "Mice", "Stalke", "T_34", "T_28", "Stalin", "Su_85", "Mathilda", "Scherman"};
    /**
     * Per model: health, speed, reload ticks, range in pixels, damage, armor and the honour points
     * the player earns for destroying it.
     */
    private static final int[][] TANK_STATS = new int[][]{
            {600, 2, 15, 128, 100, 3, 30}, {800, 2, 18, 144, 120, 4, 40}, {400, 2, 12, 112, 80, 2, 20},
            {700, 2, 25, 96, 200, 4, 40}, {1200, 2, 25, 144, 150, 6, 60}, {300, 4, 10, 96, 60, 1, 10},
            {500, 2, 12, 128, 100, 3, 30}, {300, 2, 12, 96, 60, 1, 10}, {800, 2, 20, 144, 150, 5, 50},
            {400, 2, 15, 128, 120, 2, 20}, {400, 2, 15, 96, 60, 4, 20}, {500, 2, 12, 112, 80, 3, 30}};

    /**
     * Per Tower type 0 to 9: health, defense, width and height in pixels, and for the three forts
     * the power and range of their shells.
     */
    private static final int[][] TOWER_STATS = new int[][]{
            {1500, 20, 64, 64, 0, 0}, {1500, 20, 64, 64, 0, 0}, {300, 0, 16, 16, 0, 0}, {900, 0, 32, 48, 0, 0},
            {900, 0, 32, 48, 0, 0}, {600, 10, 32, 32, 100, 112}, {800, 20, 32, 32, 150, 128},
            {1000, 30, 32, 32, 200, 144}, {300, 0, 16, 16, 0, 0}, {300, 0, 16, 16, 0, 0}};
    /**
     * The shop's item types a battle can use: 1 shield, 2 freeze, 3 rockets, 4 fire support.
     */
    private static final byte[] ITEMS = new byte[]{1, 2, 3, 4};

    public boolean started, active2, autoFire, shiftedView;
    public int playerHealth, playerMaxHealth;
    public Tank currentActor;
    public Tower headquarters;
    public Tank[] units;
    public TileMap backLayer, midLayer, effectLayer, frontLayer;
    public Vector[] effectLists;
    public Tower obstacleOne, obstacleTwo;
    public Chaser bossUnit;
    public LargeMouse gateUnit;
    // Two (sheet, source column, source row) tiles that TileMap edges with a shadow; -1 is none.
    public int cursorX = -1, mapHeight = -1, cameraX = -1, bonus = -1, areaIndex = -1, cameraZ = -1;
    /**
     * 2 once the shop has closed: the next tick uses GameConfig.purchasedItem.
     */
    public int mode;

    private int shieldTimer, pulseTimer;

    private int[] walls;
    private int[] firstIds;
    private Image[] sheets;
    private Image[] tankImages = new Image[TANK_MODELS.length];
    private Image wreckImage, holeImage;
    private byte[] maps;
    private boolean won;
    /**
     * Ticks left before the state changes once the battle is decided, while the mission music
     * plays.
     */
    private int endTimer = 0;
    private Vector towers = new Vector();
    private Vector movers = new Vector();
    private Vector blasts = new Vector();
    private Vector hitNumbers = new Vector();
    private Boat boat;
    private Battleship battleship;
    private BombTarget emplacement;
    private PlaneScene bomber;
    private Sprite pickup;
    private CloudEffect clouds;
    /**
     * How hard the bosses are, 1 to 3.
     */
    private byte difficulty;
    private boolean bossFight;
    /**
     * Bombs and volleys of the bosses in the air at the last tick: one more is a launch, heard as
     * RocketFire or FireSupport.
     */
    private int rockets, volleys;

    public BattleScreen(MainScreen game) {
        super(game);
        game.overlayEnabled = false;
        game.updateOverlay();
        // The battle loads at once, so the loading panel made for this state is never shown.
        if (game.loadingPanel != null) {
            game.loadingPanel.unload();
            game.loadingPanel = null;
        }

        // The mode's stage is the level of the briefing, levelNumber, counted from 1. Mode 2 plays the
        // maps of mode 1.
        byte stage = (byte) (GameConfig.levelNumber - 1);
        if (GameConfig.gameMode == 3) {
            GameConfig.modeThreeStage = stage;
            this.maps = GameConfig.modeThreeMaps;
        } else {
            GameConfig.modeOneStage = GameConfig.modeTwoStage = stage;
            this.maps = GameConfig.modeOneMaps;
        }
        int mapId = this.maps[stage];
        RecordParser parser = new RecordParser();
        int[][] records = parser.parseRecords(GameUtil.loadResource("/map/" + mapId + ".map"));
        GameConfig.mapColumns = parser.getFirstCount();
        GameConfig.mapRows = parser.getSecondCount();
        GameConfig.tileWidth = parser.getTileWidth();
        GameConfig.tileHeight = parser.getTileHeight();
        int[] ground = null;
        int[] objects = null;
        int[] pieces = null;
        for (int i = 0; i < records.length; ++i) {
            if ("g".equals(parser.getStringAt(i))) {
                ground = records[i];
            } else if ("w".equals(parser.getStringAt(i))) {
                this.walls = records[i];
            } else if ("o".equals(parser.getStringAt(i))) {
                objects = records[i];
            } else if ("s".equals(parser.getStringAt(i))) {
                pieces = records[i];
            }
        }

        this.firstIds = new int[parser.getTilesetCount()];
        this.sheets = new Image[this.firstIds.length];
        try {
            for (int i = 0; i < this.sheets.length; ++i) {
                this.firstIds[i] = parser.getValueAt(i);
                this.sheets[i] = Image.createImage("/map/tile" + i + ".png");
            }
            this.wreckImage = Image.createImage("/png/Game/Wreck.png");
            this.holeImage = Image.createImage("/png/Game/Hole.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The view starts with the player's tile 6 columns from the left and 9 rows from the
        // top, or as close as the map edges allow.
        for (int i = 0; i < objects.length; i += 3) {
            if (objects[i + 2] / 16 == 0) {
                GameConfig.scrollX = -Math.max(0, Math.min(objects[i] - 6, GameConfig.mapColumns - 240 / GameConfig.tileWidth)) * GameConfig.tileWidth;
                GameConfig.scrollY = -Math.max(0, Math.min(objects[i + 1] - 9, GameConfig.mapRows - 288 / GameConfig.tileHeight)) * GameConfig.tileHeight;
            }
        }
        GameConfig.scrollDx = 0;
        GameConfig.scrollDy = 0;
        this.backLayer = new TileMap(this, 0, 0, GameConfig.tileWidth, GameConfig.mapColumns, GameConfig.mapRows, this.sheets, ground);
        this.backLayer.setLayers(new int[0], this.walls);
        this.backLayer.scrollTo(-GameConfig.scrollX, -GameConfig.scrollY, GameConfig.tileWidth);
        this.effectLists = new Vector[]{new Vector()};

        this.units = new Tank[objects.length / 3];
        for (int i = 0; i < this.units.length; ++i) {
            int side = objects[i * 3 + 2] / 16;
            this.units[i] = this.createTank(side == 0 ? -1 : side - 1, objects[i * 3 + 2] % 16, objects[i * 3], objects[i * 3 + 1]);
            if (side == 0) {
                this.currentActor = this.units[i];
                this.playerHealth = this.playerMaxHealth = this.currentActor.health;
            }
        }

        this.placeSetPieces(pieces);
        if (GameConfig.soundOn) {
            this.music = new SoundEffect(this.bossFight ? 23 : 22, "audio/midi", -1, GameConfig.volumeLevel * 20);
            this.music.play();
            // TankFire, TankBomb, the mission music once decided, RocketFire, FireSupport, FreezeFire.
            this.sounds = new SoundEffect[]{new SoundEffect(13, "audio/mpeg", 1, GameConfig.volumeLevel * 20), new SoundEffect(16, "audio/mpeg", 1, GameConfig.volumeLevel * 20), null,
                    new SoundEffect(14, "audio/mpeg", 1, GameConfig.volumeLevel * 20), new SoundEffect(17, "audio/mpeg", 1, GameConfig.volumeLevel * 20), new SoundEffect(15, "audio/mpeg", 1, GameConfig.volumeLevel * 20)};
        }
        this.started = true;
        this.active2 = true;
    }

    /**
     * aiType -1 is the player, 0 an enemy and 1 an ally. Tanks of one model share its image.
     */
    private Tank createTank(int aiType, int model, int col, int row) {
        int[] stats = TANK_STATS[model];
        try {
            if (this.tankImages[model] == null) {
                this.tankImages[model] = Image.createImage("/spritex/tank/" + TANK_MODELS[model] + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Tank tank = new Tank(this, GameConfig.mapColumns, GameConfig.mapRows, (byte) GameConfig.tileWidth);
        tank.loadSprites("/spritex/tank/" + TANK_MODELS[model] + ".sprite", this.tankImages[model]);
        tank.setStats(col, row, stats[0], (byte) stats[1], stats[2], stats[3], stats[4], stats[5], model, 0);
        tank.placeAt(aiType, col, row, GameConfig.scrollX, GameConfig.scrollY);
        tank.setDirection(aiType == 0 ? (byte) 3 : (byte) 1);
        tank.active = true;
        return tank;
    }

    /**
     * The list among lists with the fewest shells, where the next shell is queued.
     */
    public static int countTrailing(Vector[] lists) {
        int best = 0;
        for (int i = 1; i < lists.length; ++i) {
            if (lists[i] != null && (lists[best] == null || lists[i].size() < lists[best].size())) {
                best = i;
            }
        }
        return best;
    }

    /**
     * Position of itemType among the items of this level from index from on, or -1.
     */
    public int lookup(byte itemType, int from) {
        for (int i = from; i < ITEMS.length; ++i) {
            if (ITEMS[i] == itemType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Map cells outside the map block every unit, as do the cells of the wall layer.
     */
    public boolean isBlocked(int unitType, int col, int row) {
        return col < 0 || row < 0 || col >= GameConfig.mapColumns || row >= GameConfig.mapRows || this.walls[row * GameConfig.mapColumns + col] != 0;
    }

    /**
     * The sheet holding tile id, or -1 for id 0 (no tile).
     */
    public int rowOf(int id) {
        for (int i = this.firstIds.length - 1; i >= 0; --i) {
            if (id >= this.firstIds[i] && id > 0) {
                return i;
            }
        }
        return -1;
    }

    public int columnOf(int sheet, int id) {
        return id - this.firstIds[sheet];
    }

    /**
     * Axis 0 gives the cell's source column in the sheet and axis 1 its source row.
     */
    public int tileCoord(int sheet, int cell, int axis) {
        int perRow = this.sheets[sheet].getWidth() / GameConfig.tileWidth;
        return axis == 0 ? cell % perRow : cell / perRow;
    }

    /**
     * Called after each step of the player. The layers have scrolled already and nothing else
     * follows the view.
     */
    public void refreshView() {
    }

    public void update() {
        if (this.mode == 2) {
            // Back from the shop. The shop leaves its last purchase in purchasedItem, so it is
            // cleared once used; 0 (its honour pack) is no battle item.
            this.mode = 0;
            this.onResume2();
            this.useItem(GameConfig.purchasedItem);
            GameConfig.purchasedItem = 0;
        }
        if (this.shieldTimer > 0 && --this.shieldTimer == 0) {
            this.currentActor.shieldOn = false;
        }
        if (this.pulseTimer > 0 && --this.pulseTimer == 0) {
            this.currentActor.freezing = false;
        }
        GameConfig.scrollDx = 0;
        GameConfig.scrollDy = 0;
        // The player goes first, because its scroll is what the other tanks follow this tick.
        if (!this.currentActor.dead) {
            this.currentActor.tick();
            this.currentActor.scrollEffects();
        }
        for (int i = 0; i < this.units.length; ++i) {
            if (this.units[i] != this.currentActor && !this.carried(this.units[i])) {
                this.units[i].updateAi();
            }
        }
        for (int i = 0; i < this.units.length; ++i) {
            if (this.units[i].fireHit) {
                this.fire(this.units[i]);
            }
        }

        int enemies = this.removeDead() + this.updateSetPieces();
        if (this.endTimer > 0) {
            if (--this.endTimer == 0) {
                this.leave();
            }
        } else if (this.currentActor.dead || (this.headquarters != null && this.headquarters.finished)) {
            this.end(false);
        } else if (enemies == 0) {
            this.end(true);
        }
    }

    /**
     * The shot hits the nearest tank of the other side in front of the shooter, up to its range
     * and two tiles wide. The player loses nothing while its shield is on.
     */
    private void fire(Tank shooter) {
        shooter.fireHit = false;
        this.playSound(0);
        int size = GameConfig.tileWidth << 1;
        int x = shooter.x;
        int y = shooter.y;
        int width = size;
        int height = size;
        switch (shooter.direction) {
            case 0:
                x -= shooter.range;
                width = shooter.range;
                break;
            case 1:
                y -= shooter.range;
                height = shooter.range;
                break;
            case 2:
                x += size;
                width = shooter.range;
                break;
            case 3:
                y += size;
                height = shooter.range;
        }

        Tank target = null;
        for (int i = 0; i < this.units.length; ++i) {
            Tank tank = this.units[i];
            if (!tank.dying && !tank.dead && (tank.aiType == 0) != (shooter.aiType == 0) && tank.overlaps(x, y, width, height)
                    && (target == null || Math.abs(tank.x - shooter.x) + Math.abs(tank.y - shooter.y) < Math.abs(target.x - shooter.x) + Math.abs(target.y - shooter.y))) {
                target = tank;
            }
        }
        if (target == null) {
            this.hitSetPiece(shooter, x, y, width, height);
            return;
        }

        this.hurt(target, shooter.damage, shooter == this.currentActor);
    }

    /**
     * Drops the computer-controlled tanks that have sunk or retired and counts the enemies left.
     */
    private int removeDead() {
        int enemies = 0;
        int count = 0;
        for (int i = 0; i < this.units.length; ++i) {
            Tank tank = this.units[i];
            if (tank != this.currentActor && (tank.dead || (tank.bulletDone && !tank.active))) {
                tank.dispose();
                continue;
            }
            if (tank.aiType == 0) {
                ++enemies;
            }
            this.units[count++] = tank;
        }
        if (count < this.units.length) {
            Tank[] left = new Tank[count];
            System.arraycopy(this.units, 0, left, 0, count);
            this.units = left;
        }
        return enemies;
    }

    /**
     * The mission music of the player's side replaces the battle music until the state changes.
     */
    private void end(boolean won) {
        this.won = won;
        this.endTimer = 30;
        if (this.music != null) {
            this.music.close();
            this.music = null;
        }
        if (this.sounds != null) {
            this.sounds[2] = new SoundEffect((GameConfig.gameMode == 3 ? 20 : 18) + (won ? 1 : 0), "audio/midi", 1, GameConfig.volumeLevel * 20);
            this.sounds[2].play();
        }
    }

    /**
     * Lost: 15. Won in mode 2: 17. Won a campaign level: the next level's briefing 10, saved at
     * the next briefing, or 16 after the campaign's last level.
     */
    private void leave() {
        byte target = 15;
        if (this.won && GameConfig.gameMode == 2) {
            target = 17;
        } else if (this.won) {
            target = 16;
            if (GameConfig.levelNumber < this.maps.length) {
                target = 10;
                ++GameConfig.levelNumber;
                GameConfig.mapAdvancing = true;
                // The slot's level and honour, slots 0 to 2 for mode 1 and 3 to 5 for mode 3.
                int slot = GameConfig.gameMode == 3 ? GameConfig.modeThreeSlot + 3 : GameConfig.modeOneSlot;
                GameConfig.slotLevels[slot] = GameConfig.levelNumber;
                GameConfig.modeScores[slot] = GameConfig.honorPoints;
                GameUtil.narrowLevelFlags();
                GameConfig.progressToSave = 1;
                GameConfig.unsavedSlots |= 1 << slot;
            }
        }
        if (target == 15) {
            // A lost battle first offers the honour pack (SMS prompt mode 3), which leads on to 15.
            this.game.openModeMenu((byte) 3);
            this.game.showModeMenu();
            return;
        }
        this.game.overlayEnabled = target == 10 || target == 17;
        GameConfig.nextScreen = target;
        GameConfig.switchingScreen = true;
    }

    /**
     * Item 1 turns the player's shield on for 300 ticks. Item 2 shows the player's freeze pulse
     * for 25 ticks and freezes every enemy tank for 150. Rockets (3) hit every enemy tank on
     * screen and fire support (4) every one on the map, each with the player's shell damage.
     */
    private void useItem(byte type) {
        // Rockets, fire support and freeze sound as the bosses' rockets and volleys do.
        if (type >= 2 && type <= 4) {
            this.playSound(type == 2 ? 5 : type);
        }
        if (type == 1) {
            this.currentActor.shieldOn = true;
            this.shieldTimer = 300;
        } else if (type == 2) {
            this.currentActor.freezing = true;
            this.pulseTimer = 25;
        }
        for (int i = 0; i < this.units.length; ++i) {
            Tank tank = this.units[i];
            if (tank.aiType != 0 || tank.dying || tank.dead) {
                continue;
            }
            if (type == 2 && tank.state != 3) {
                tank.frame = 0;
                tank.freezeTimer = 150;
                tank.setState((byte) 4);
            } else if (type == 4 || (type == 3 && tank.overlaps(0, 0, 240, 288))) {
                tank.health -= this.currentActor.damage;
                if (tank.health <= 0) {
                    GameConfig.honorPoints += TANK_STATS[tank.terrainType][6];
                    tank.dying = true;
                    tank.kill(true);
                    this.playSound(1);
                }
            }
        }
    }

    private void playSound(int index) {
        if (this.sounds != null) {
            this.sounds[index].play();
        }
    }

    /**
     * Creates what record 's' of the map places, (column, row, id) with id / 16 the kind and id %
     * 16 its argument: 0 a Tower of that type, 1 an enemy tank of that model dropped from the air,
     * 2 the railway gun, 3 the giant tank of that level (it enters at the top left), 4 the
     * gunboat and 5 the battleship of that level, placed by their first gun and second gun boat,
     * 6 the emplacement (argument / 4 rockets, % 4 its level), 7 the bomber of that level, 8 a
     * repair pickup and 9 clouds. The bosses are as hard as the stage is far into the campaign.
     */
    private void placeSetPieces(int[] pieces) {
        this.difficulty = (byte) (1 + (GameConfig.levelNumber - 1) * 3 / this.maps.length);
        try {
            bulletImage2 = Image.createImage("/png/Game/Shell1.png");
            background2 = Image.createImage("/png/Game/Shell2.png");
            iconC = Image.createImage("/png/Game/Shell3.png");
            coinImage = Image.createImage("/png/Game/Shell4.png");
            imgBrightE = Image.createImage("/png/Game/Shell5.png");
            heartImage = Image.createImage("/png/Game/Shell6.png");
            for (int i = 0; i < pieces.length; i += 3) {
                int arg = pieces[i + 2] % 16;
                int x = pieces[i] * GameConfig.tileWidth + GameConfig.scrollX;
                int y = pieces[i + 1] * GameConfig.tileHeight + GameConfig.scrollY;
                switch (pieces[i + 2] / 16) {
                    case 0:
                        this.placeTower(arg, pieces[i], pieces[i + 1]);
                        break;
                    case 1:
                        this.dropTank(arg, pieces[i], pieces[i + 1]);
                        break;
                    case 2: {
                        // The railway gun rolls in from the left edge and fires while its health,
                        // dangerTimer, lasts.
                        Chaser gun = new Chaser(this);
                        gun.posX = -gun.bodySprite.getWidth(0);
                        gun.posY = y;
                        gun.bodySprite.setPosition(gun.posX, y);
                        gun.bodySprite.setActive(true);
                        gun.headSprite.setPosition(gun.posX + (gun.bodySprite.getWidth(0) - gun.headSprite.getWidth(0)) / 2, y);
                        gun.headSprite.setActive(true);
                        gun.targetX = x;
                        gun.direction = 1;
                        gun.speed = 4;
                        gun.state = 1;
                        gun.waitDelay = 60 - 10 * this.difficulty;
                        gun.dangerTimer = gun.dangerDuration = 1000 * this.difficulty;
                        gun.triggered = true;
                        this.bossUnit = gun;
                        break;
                    }
                    case 3:
                        this.gateUnit = new LargeMouse(this);
                        this.gateUnit.setup((byte) arg, this.difficulty);
                        this.gateUnit.showDanger((byte) 0);
                        this.gateUnit.dangerShown = true;
                        break;
                    case 4:
                        // Both ships sail in from the left.
                        this.boat = new Boat();
                        this.boat.init(x - this.boat.offsets[1][1] - 240, y, (byte) arg);
                        this.boat.targetX = x - this.boat.offsets[1][1];
                        this.boat.direction = 1;
                        this.boat.state = 0;
                        break;
                    case 5:
                        this.battleship = new Battleship();
                        this.battleship.setup(x - this.battleship.anchorOffsets[2][0] - 240, y, (byte) arg);
                        this.battleship.targetX = x - this.battleship.anchorOffsets[2][0];
                        this.battleship.direction = 1;
                        this.battleship.startRequested = true;
                        break;
                    case 6:
                        this.emplacement = new BombTarget(this);
                        this.emplacement.init(x, y, (byte) (arg / 4), arg % 4);
                        this.emplacement.firing = true;
                        break;
                    case 7:
                        this.bomber = new PlaneScene(this, x, y);
                        this.bomber.init(x, y, (byte) arg, this.difficulty);
                        this.bomber.missiles = new ChaseBomb[this.bomber.maxMissiles];
                        for (int j = 0; j < this.bomber.missiles.length; ++j) {
                            this.bomber.missiles[j] = new ChaseBomb();
                            this.bomber.missiles[j].load();
                        }
                        this.bomber.rebuildBuffer((byte) 0);
                        break;
                    case 8:
                        this.pickup = new Sprite();
                        this.pickup.setup(2 * GameConfig.tileWidth, 2 * GameConfig.tileHeight, x, y, (byte) 0, Image.createImage("/png/Game/Parachute.png"));
                        this.pickup.setActive(true);
                        break;
                    case 9:
                        this.clouds = new CloudEffect(240, 288);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.bossFight = this.bossUnit != null || this.gateUnit != null || this.boat != null || this.battleship != null || this.emplacement != null || this.bomber != null;
    }

    /**
     * Relics are the obstacles of mode 1's map 9, a fountain or tree of life is the headquarters,
     * and a fort gets its gun. The map blocks the cells under a tower until it is destroyed.
     */
    private void placeTower(int type, int col, int row) {
        int[] stats = TOWER_STATS[type];
        Tower tower = new Tower();
        tower.setStats(stats[0], stats[1], (byte) type, (byte) 1);
        tower.setPosition(col, row, stats[2], stats[3]);
        if (stats[4] > 0) {
            tower.startFireEffect(this, stats[4], stats[5], type);
        }
        if (type == 3 || type == 4) {
            this.headquarters = tower;
        } else if (type <= 1 && this.obstacleOne == null) {
            this.obstacleOne = tower;
        } else if (type <= 1) {
            this.obstacleTwo = tower;
        }
        this.towers.addElement(tower);
    }

    /**
     * The tank comes down from six rows above its place, patrols its row and drops a shell on the
     * player below it, and then fights like the other tanks.
     */
    private void dropTank(int model, int col, int row) {
        Tank tank = this.createTank(0, model, col, row);
        int lift = 6 * GameConfig.tileHeight;
        tank.y -= lift;
        tank.bodySprite.moveBy(0, -lift);
        tank.turretSprite.moveBy(0, -lift);
        GridMover mover = new GridMover(this);
        mover.owner = tank;
        mover.x = tank.x;
        mover.y = tank.y;
        mover.width = 2 * GameConfig.tileWidth;
        mover.height = 2 * GameConfig.tileHeight;
        mover.stepSize = 4;
        mover.bulletX = TANK_STATS[model][4];
        mover.bulletY = TANK_STATS[model][3];
        mover.setTarget(mover.x, mover.y + lift, (byte) 0);
        mover.state = 0;
        this.movers.addElement(mover);
        Tank[] more = new Tank[this.units.length + 1];
        System.arraycopy(this.units, 0, more, 0, this.units.length);
        more[this.units.length] = tank;
        this.units = more;
    }

    /**
     * A tank is carried while its mover has not yet dropped its shell, unless it is sinking.
     */
    private boolean carried(Tank tank) {
        for (int i = 0; i < this.movers.size(); ++i) {
            GridMover mover = (GridMover) this.movers.elementAt(i);
            if (mover.owner == tank && mover.state != 3 && !tank.dying) {
                return true;
            }
        }
        return false;
    }

    /**
     * One tick of the set pieces after the tanks: tower guns and destroyed towers, dropped tanks,
     * bosses and their fire, shells, effects and the pickup. Returns the bosses still fighting.
     */
    private int updateSetPieces() {
        int bosses = 0;
        int rocketsBefore = this.rockets;
        int volleysBefore = this.volleys;
        this.rockets = 0;
        this.volleys = 0;
        for (int i = this.towers.size() - 1; i >= 0; --i) {
            Tower tower = (Tower) this.towers.elementAt(i);
            if (tower.fireEffect != null && tower.health > 0) {
                tower.fireEffect.update();
            }
            if (tower.dirty) {
                // A destroyed tower blows up and frees its cells.
                Rect cells = tower.bounds;
                for (int r = cells.y / GameConfig.tileHeight; r * GameConfig.tileHeight < cells.y + cells.height; ++r) {
                    for (int c = cells.x / GameConfig.tileWidth; c * GameConfig.tileWidth < cells.x + cells.width; ++c) {
                        this.walls[r * GameConfig.mapColumns + c] = 0;
                    }
                }
                this.backLayer.scrollTo(-GameConfig.scrollX, -GameConfig.scrollY, 1);
                this.blast(cells.x + GameConfig.scrollX, cells.y + GameConfig.scrollY, cells.width, cells.height);
                this.towers.removeElementAt(i);
            }
        }
        for (int i = this.movers.size() - 1; i >= 0; --i) {
            GridMover mover = (GridMover) this.movers.elementAt(i);
            if (mover.state == 3 || mover.owner.dying || mover.owner.dead) {
                this.movers.removeElementAt(i);
            } else {
                mover.update();
            }
        }

        Chaser gun = this.bossUnit;
        if (gun != null) {
            gun.update();
            this.bomb(gun.effect, 50 + 100 * this.difficulty);
            if (gun.dangerTimer > 0) {
                ++bosses;
            } else if (!gun.headSprite.visible) {
                this.bossUnit = null;
            }
        }
        LargeMouse mouse = this.gateUnit;
        if (mouse != null) {
            // Its warning blinks, it drives in, and it fights until its health is gone.
            if (mouse.phase == 0 && ++mouse.frameIndex > 30) {
                mouse.dangerShown = false;
                mouse.phase = 1;
            } else if (mouse.phase == 1 && !mouse.moveTowardTarget()) {
                mouse.phase = 2;
            }
            mouse.update();
            mouse.updateDangerIcon();
            this.bomb(mouse.effect, mouse.spawnRange);
            this.shells(mouse.bigBomb, mouse.getSpawnDelay());
            if (mouse.health > 0) {
                ++bosses;
            } else {
                GameConfig.honorPoints += mouse.points;
                this.blast(mouse.attackSprite.getX(0), mouse.attackSprite.getY(0), mouse.attackSprite.getWidth(0), mouse.attackSprite.getHeight(0));
                this.gateUnit = null;
            }
        }
        if (this.boat != null) {
            this.boat.update();
            this.shells(this.boat.shells[0], this.boat.randomDelay((byte) 0));
            this.shells(this.boat.shells[1], this.boat.randomDelay((byte) 1));
            if (this.boat.phase != 2) {
                ++bosses;
            } else {
                this.boat.dispose();
                this.boat = null;
            }
        }
        Battleship ship = this.battleship;
        if (ship != null) {
            ship.update();
            this.bomb(ship.missiles, ship.rollDamage((byte) 0));
            BulletPattern[] turrets = new BulletPattern[]{ship.turretA, ship.turretB, ship.turretC, ship.turretD};
            boolean fighting = false;
            boolean sunk = true;
            for (int i = 0; i < 5; ++i) {
                if (i < 4) {
                    this.shells(turrets[i], ship.rollDamage((byte) (i + 1)));
                }
                fighting |= ship.health[i] > 0;
                sunk &= ship.health[i] <= 0 && ship.bulletSprites[i] == null;
            }
            if (fighting) {
                ++bosses;
            }
            if (sunk) {
                this.battleship = null;
            }
        }
        BombTarget target = this.emplacement;
        if (target != null) {
            target.update();
            for (int i = 0; i < 2; ++i) {
                this.shells(target.shells == null ? null : target.shells[i], target.rollDamage());
                this.bomb(target.rockets == null ? null : target.rockets[i], target.range);
            }
            if (!target.mainSprite.visible) {
                target.release();
                this.emplacement = null;
            } else if (target.health > 0) {
                ++bosses;
            }
        }
        PlaneScene plane = this.bomber;
        if (plane != null) {
            plane.scroll(GameConfig.scrollDx, GameConfig.scrollDy);
            // The bomber launches its missiles at the player one after another.
            if (plane.hits > 0 && ++plane.counter >= plane.threshold / plane.maxMissiles) {
                plane.counter = 0;
                for (int i = 0; i < plane.missiles.length; ++i) {
                    if (!plane.missiles[i].active) {
                        plane.missiles[i].setTarget(plane.x + plane.width / 2, plane.y + plane.height);
                        plane.missiles[i].spawn(GameConfig.playerX, GameConfig.playerY, 32, 32);
                        break;
                    }
                }
            }
            for (int i = 0; i < plane.missiles.length; ++i) {
                if (plane.missiles[i].active) {
                    plane.missiles[i].update();
                }
                this.bomb(plane.missiles[i], plane.limits[0]);
            }
            if (plane.state == 4) {
                plane.blastA.advance();
                if (!plane.blastA.playing) {
                    plane.state = 5;
                }
            }
            if (plane.hits > 0) {
                ++bosses;
            } else if (plane.state == 5) {
                this.bomber = null;
            }
        }

        for (int i = 0; i < this.effectLists.length; ++i) {
            Vector list = this.effectLists[i];
            for (int j = list.size() - 1; j >= 0; --j) {
                Bullet shell = (Bullet) list.elementAt(j);
                shell.update();
                Tank tank = shell.active ? this.struck(shell.owner.x, shell.owner.y, shell.owner.width, shell.owner.height) : null;
                if (tank != null) {
                    this.hurt(tank, shell.type, false);
                    shell.explode();
                }
                if (!shell.active && shell.sprite.playing) {
                    shell.sprite.advance();
                } else if (!shell.active) {
                    list.removeElementAt(j);
                }
            }
        }
        for (int i = this.blasts.size() - 1; i >= 0; --i) {
            Effect blast = (Effect) this.blasts.elementAt(i);
            blast.update();
            if (blast.finished) {
                this.blasts.removeElementAt(i);
            }
        }
        for (int i = this.hitNumbers.size() - 1; i >= 0; --i) {
            HitEffect number = (HitEffect) this.hitNumbers.elementAt(i);
            number.update();
            if (number.finished) {
                this.hitNumbers.removeElementAt(i);
            }
        }
        if (this.pickup != null) {
            // The pickup repairs the player.
            this.pickup.update();
            if (this.pickup.checkCollision(this.currentActor.x, this.currentActor.y, 2 * GameConfig.tileWidth, 2 * GameConfig.tileHeight)) {
                this.playerHealth = this.playerMaxHealth;
                this.pickup = null;
            } else if (this.pickup.finished) {
                this.pickup = null;
            }
        }
        if (this.clouds != null) {
            this.clouds.update();
        }
        if (this.rockets > rocketsBefore) {
            this.playSound(3);
        }
        if (this.volleys > volleysBefore) {
            this.playSound(4);
        }
        return bosses;
    }

    /**
     * A bomb that goes off hurts the player or ally under it.
     */
    private void bomb(ChaseBomb bomb, int damage) {
        if (bomb == null) {
            return;
        }
        if (bomb.active) {
            ++this.rockets;
        }
        if (bomb.hit) {
            bomb.hit = false;
            Tank tank = this.struck(bomb.posX, bomb.posY, bomb.width, bomb.height);
            if (tank != null) {
                this.hurt(tank, damage, false);
            }
        }
    }

    /**
     * A released bomb of the volley that reaches the player or an ally goes off there.
     */
    private void shells(BulletPattern volley, int damage) {
        if (volley == null || !volley.active) {
            return;
        }
        ++this.volleys;
        for (int c = 0; volley.state == 1 && c < volley.grid.length; ++c) {
            for (int r = 0; r < volley.grid[c].length; ++r) {
                SmallBomb bomb = volley.grid[c][r];
                Tank tank = bomb.spent ? this.struck(bomb.x, bomb.y, bomb.width, bomb.height) : null;
                if (tank != null) {
                    bomb.update();
                    bomb.state = 1;
                    this.hurt(tank, damage, false);
                }
            }
        }
    }

    /**
     * The player or ally, not sinking, that the area touches.
     */
    private Tank struck(int x, int y, int width, int height) {
        for (int i = 0; i < this.units.length; ++i) {
            Tank tank = this.units[i];
            if (tank.aiType != 0 && !tank.dying && !tank.dead && tank.overlaps(x, y, width, height)) {
                return tank;
            }
        }
        return null;
    }

    /**
     * The player loses nothing while its shield is on; a tank the player destroys earns its
     * honour points.
     */
    private void hurt(Tank tank, int damage, boolean byPlayer) {
        int left;
        if (tank == this.currentActor) {
            if (!tank.shieldOn) {
                this.playerHealth -= damage;
            }
            left = this.playerHealth;
        } else {
            tank.health -= damage;
            left = tank.health;
        }
        this.showHit(tank.x, tank.y, damage);
        if (left <= 0) {
            if (byPlayer) {
                GameConfig.honorPoints += TANK_STATS[tank.terrainType][6];
            }
            tank.dying = true;
            tank.kill(true);
            this.playSound(1);
        }
    }

    /**
     * A shot that found no tank hits the first tower in its area, and a shot of the player's side
     * the boss part there. Forts are the enemy's and the headquarters the player's.
     */
    private void hitSetPiece(Tank shooter, int x, int y, int width, int height) {
        boolean enemy = shooter.aiType == 0;
        int damage = shooter.damage;
        for (int i = 0; i < this.towers.size(); ++i) {
            Tower tower = (Tower) this.towers.elementAt(i);
            boolean own = enemy ? tower.fireEffect != null : tower == this.headquarters;
            int tx = tower.bounds.x + GameConfig.scrollX;
            int ty = tower.bounds.y + GameConfig.scrollY;
            if (!own && tower.health > 0 && GameUtil.rectsOverlap(tx, ty, tower.bounds.width, tower.bounds.height, x, y, width, height)) {
                tower.takeDamage(damage);
                this.showHit(tx, ty, tower.lastDamage);
                return;
            }
        }
        if (enemy) {
            return;
        }
        Chaser gun = this.bossUnit;
        if (gun != null && gun.dangerTimer > 0 && covers(gun.bodySprite, x, y, width, height)) {
            gun.dangerTimer = Math.max(gun.dangerTimer - damage, 0);
            this.showHit(gun.posX, gun.posY, damage);
            return;
        }
        LargeMouse mouse = this.gateUnit;
        if (mouse != null && mouse.phase == 2 && covers(mouse.attackSprite, x, y, width, height)) {
            mouse.health -= damage;
            this.showHit(mouse.xPos, mouse.yPos, damage);
            return;
        }
        for (int i = 0; this.boat != null && i < 2; ++i) {
            // A gun's armor is taken off each hit.
            Sprite2 part = i == 0 ? this.boat.gunSprite1 : this.boat.gunSprite2;
            if (this.boat.hitPoints[i] > 0 && covers(part, x, y, width, height)) {
                this.boat.hitPoints[i] -= Math.max(damage - this.boat.armor[i], 0);
                this.showHit(part.posX, part.posY, Math.max(damage - this.boat.armor[i], 0));
                return;
            }
        }
        Battleship ship = this.battleship;
        Sprite2[] parts = ship == null ? new Sprite2[0] : new Sprite2[]{ship.bowBoat, ship.gunBoatOne, ship.gunBoatTwo, ship.gunBoatThree, ship.gunBoatFour};
        for (int i = 0; i < parts.length; ++i) {
            if (ship.health[i] > 0 && covers(parts[i], x, y, width, height)) {
                ship.health[i] -= damage;
                this.showHit(parts[i].posX, parts[i].posY, damage);
                return;
            }
        }
        BombTarget target = this.emplacement;
        if (target != null && target.health > 0 && covers(target.mainSprite, x, y, width, height)) {
            target.health -= damage;
            this.showHit(target.mainSprite.posX, target.mainSprite.posY, damage);
            return;
        }
        PlaneScene plane = this.bomber;
        if (plane != null && plane.hits > 0 && GameUtil.rectsOverlap(plane.x, plane.y, plane.width, plane.height, x, y, width, height)) {
            // The bomber takes a number of hits, and each one flashes it.
            plane.flashFrames = 2;
            if (--plane.hits == 0) {
                plane.blastA.setSequence(1);
                plane.blastA.setMirror(1, 0);
                plane.blastA.setPosition(plane.x + (plane.width - plane.blastA.getWidth(0)) / 2, plane.y + (plane.height - plane.blastA.getHeight(0)) / 2);
                plane.blastA.setActive(true);
                plane.blastA.restart();
                plane.state = 4;
            }
        }
    }

    private static boolean covers(Sprite2 part, int x, int y, int width, int height) {
        return part != null && part.visible && GameUtil.rectsOverlap(part.getX(part.frameIndex), part.getY(part.frameIndex), part.getWidth(part.frameIndex), part.getHeight(part.frameIndex), x, y, width, height);
    }

    /**
     * The damage rises from where it was done.
     */
    private void showHit(int x, int y, int damage) {
        HitEffect number = new HitEffect();
        number.loops = true;
        number.start(x, y, GameConfig.tileWidth, damage, 0, (byte) 0, false, -1, -1, (byte) 0);
        this.hitNumbers.addElement(number);
    }

    private void blast(int x, int y, int width, int height) {
        Effect blast = new Effect();
        blast.x = x;
        blast.y = y;
        blast.width = width;
        blast.height = height;
        blast.anim = new Sprite2("/spritex/BaoZha.sprite", "/spritex/BaoZha.png");
        blast.visible = true;
        this.blasts.addElement(blast);
    }

    /**
     * Layer 1 is drawn under the tanks, layer 0 over them.
     */
    private void paintTowers(Graphics g, byte layer) {
        for (int i = 0; i < this.towers.size(); ++i) {
            Tower tower = (Tower) this.towers.elementAt(i);
            tower.paint(g, layer);
            if (layer == 0 && tower == this.headquarters) {
                tower.paintHealthBar(g);
            }
        }
    }

    private void paintSetPieces(Graphics g) {
        this.paintTowers(g, (byte) 0);
        if (this.bossUnit != null) {
            this.bossUnit.bodySprite.paint(g);
            this.bossUnit.headSprite.paint(g);
            this.bossUnit.alertSprite.paint(g);
            this.bossUnit.effect.render(g);
        }
        if (this.gateUnit != null) {
            this.gateUnit.paint(g);
            this.gateUnit.paintBullets(g);
            this.gateUnit.paintEffect(g);
        }
        if (this.boat != null) {
            this.boat.drawBoat(g);
            this.boat.drawShells(g);
            this.boat.drawLaser(g);
            this.boat.drawEffects(g);
        }
        Battleship ship = this.battleship;
        if (ship != null) {
            Sprite2[] parts = new Sprite2[]{ship.leftBoat, ship.bowBoat, ship.gunBoatOne, ship.gunBoatTwo, ship.gunBoatThree, ship.gunBoatFour,
                    ship.bulletSprites[0], ship.bulletSprites[1], ship.bulletSprites[2], ship.bulletSprites[3], ship.bulletSprites[4],
                    ship.explosionSprites[0], ship.explosionSprites[1], ship.explosionSprites[2], ship.explosionSprites[3]};
            for (int i = 0; i < parts.length; ++i) {
                if (parts[i] != null) {
                    parts[i].paint(g);
                }
            }
            ship.turretA.paint(g);
            ship.turretB.paint(g);
            ship.turretC.paint(g);
            ship.turretD.paint(g);
            ship.missiles.render(g);
        }
        if (this.emplacement != null) {
            this.emplacement.paint(g);
            this.emplacement.paintShells(g);
            this.emplacement.paintRocket(g, 0);
            this.emplacement.paintRocket(g, 1);
        }
        if (this.bomber != null) {
            this.bomber.paint(g);
            for (int i = 0; i < this.bomber.missiles.length; ++i) {
                this.bomber.missiles[i].render(g);
            }
        }
        for (int i = 0; i < this.effectLists.length; ++i) {
            for (int j = 0; j < this.effectLists[i].size(); ++j) {
                ((Bullet) this.effectLists[i].elementAt(j)).draw(g);
            }
        }
        for (int i = 0; i < this.blasts.size(); ++i) {
            ((Effect) this.blasts.elementAt(i)).anim.paint(g);
        }
        for (int i = 0; i < this.hitNumbers.size(); ++i) {
            ((HitEffect) this.hitNumbers.elementAt(i)).draw(g, null, null, null);
        }
        if (this.pickup != null && this.pickup.active) {
            g.drawImage(this.pickup.image, this.pickup.x, this.pickup.y, 0);
        }
        if (this.clouds != null) {
            this.clouds.paint(g);
        }
    }

    private void releaseSetPieces() {
        for (int i = 0; i < this.towers.size(); ++i) {
            ((Tower) this.towers.elementAt(i)).release();
        }
        this.towers.removeAllElements();
        this.movers.removeAllElements();
        if (this.boat != null) {
            this.boat.dispose();
        }
        if (this.emplacement != null) {
            this.emplacement.release();
        }
        this.boat = null;
        this.emplacement = null;
        this.battleship = null;
        this.bomber = null;
        this.bossUnit = null;
        this.gateUnit = null;
        this.headquarters = this.obstacleOne = this.obstacleTwo = null;
        HitEffect.releaseImages();
        bulletImage2 = background2 = iconC = coinImage = imgBrightE = heartImage = null;
    }

    public void render(Graphics g) {
        this.backLayer.paint(g, 240, 288);
        this.paintTowers(g, (byte) 1);
        for (int i = 0; i < this.units.length; ++i) {
            Tank tank = this.units[i];
            if (!tank.dead) {
                tank.drawDeath(g, this.wreckImage, this.holeImage);
                tank.draw(g);
                tank.drawFreeze(g);
                tank.drawExplosion(g);
                tank.drawShield(g);
                if (!tank.dying) {
                    tank.drawHealthBar(g);
                }
            }
        }
        this.paintSetPieces(g);

        // HUD in the strip below the map: the player's health bar and the honour points.
        g.setColor(0);
        g.fillRect(0, 288, 240, 32);
        g.setColor(16777215);
        g.drawRect(4, 299, 101, 9);
        g.setColor(2593791);
        g.fillRect(5, 300, Math.max(this.playerHealth, 0) * 100 / this.playerMaxHealth, 8);
        g.setColor(16777215);
        g.drawString(String.valueOf(GameConfig.honorPoints), 236, 296, Graphics.TOP | Graphics.RIGHT);
    }

    public void keyPressed(int keyCode) {
        if (keyCode == -7 || keyCode == -11) {
            // The right soft key opens the shop over the battle, which waits until it closes.
            this.onPause2();
            this.game.openStartMenu();
            this.game.showStartMenu();
            return;
        }
        this.currentActor.setKey(keyCode);
    }

    public void keyReleased(int keyCode) {
        this.currentActor.setKeyRelease(keyCode);
    }

    public void dispose() {
        this.releaseSetPieces();
        for (int i = 0; i < this.units.length; ++i) {
            this.units[i].dispose();
        }
        this.units = null;
        this.currentActor = null;
        this.backLayer.dispose();
        this.backLayer = null;
        this.effectLists = null;
        if (this.music != null) {
            this.music.close();
            this.music = null;
        }
        if (this.sounds != null) {
            for (int i = 0; i < this.sounds.length; ++i) {
                if (this.sounds[i] != null) {
                    this.sounds[i].close();
                }
            }
            this.sounds = null;
        }
        this.sheets = null;
        this.tankImages = null;
        this.wreckImage = null;
        this.holeImage = null;
        this.walls = null;
    }
}
