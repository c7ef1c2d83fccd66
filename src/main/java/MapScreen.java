/*
 * Shows a world-map screen between levels. onEnter loads the images, the map-information and
 * synopsis tables and the text pagers, centres the map on the current level's marker and starts an
 * opening transition. update drives a phase value: 0 waits for that transition, 1 is interactive,
 * and 2 runs a closing transition before switching screens. While GameConfig.mapAdvancing is set,
 * update scrolls the map from the previous level's marker to the current one. render draws the
 * title band, the clipped map with country names and per-level markers, the synopsis strip and two
 * soft-button images, and renderOverlay draws the transition on top.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen extends AudioScene {

    /**
     * Serves both the opening transition started in onEnter and the closing one started in
     * keyReleased; keyReleased creates a new one if this is null.
     */
    private PlaneTransition transition;
    /**
     * 0 while the opening transition runs, 1 once it has finished, 2 after a confirm key starts
     * the closing transition.
     */
    private byte phase = 0;
    /**
     * Set by keyPressed only while it is 0, so only the first key held is recorded; keyReleased
     * sets it back to 0.
     */
    private byte pressedButton = 0; // 1=确认/左软键, 2=右软键
    private int screenWidth = 0, screenHeight = 0;
    /**
     * update cycles this from 0 to 9, and render draws the REC image only for 0 to 4, so the image
     * shows for five frames out of every ten.
     */
    private int animFrame = 0;
    private int introTicks = 0; // 闪烁计数（0~20），达到20后blinkOn恒为true
    private boolean blinkOn = false; // 战斗标记当前是否显示

    // ---- 地图和信息窗口矩形 ----
    private Rect mapView, infoView; // mapView=带边框的地图显示区，infoView=底部情报文字区域

    // ---- 地图滚动 ----
    private int mapOffsetX = 0, mapOffsetY = 0;   // 当前地图偏移（像素）
    private int targetOffsetX = 0, targetOffsetY = 0; // 目标偏移（移动时用）
    /**
     * travelDistance is recomputed every moving frame; totalDx and totalDy are the absolute
     * per-axis distances fixed in onEnter, which movedX and movedY are compared against.
     */
    private int travelDistance = 0, totalDx = 0, totalDy = 0;
    private int movedX = 0, movedY = 0;
    private int scrollSpeed = 5; // 平滑移动速度（像素/帧）
    private int stepX = 0, stepY = 0; // 本帧移动量（带符号）
    private int pageCols = 0, pageRows = 0; // 标题背景平铺列数/行数
    private int scrollMargin = 0; // 标题栏顶部Y坐标

    // ---- 地图核心数据 ----
    // mapInfoRows: 地图信息表（MapInformation.dbs）按行按列的文本
    private String[][] mapInfoRows;
    // synopsisTable: 同上，但用于任务简介文本（Synopsis.dbs）
    private String[][] synopsisTable;
    // 各地图标记坐标（x*1000+y，0=无）
    private String[] countryNames;
    private int[] countryPositions;
    /**
     * Coded as x*1000+y. During a move it first holds the previous level's position to set the
     * start offsets, then the current level's, so the battle icon is drawn at the destination.
     */
    private int markerPos;
    private int[] ringPositions, labelPositions;
    private int[] nazi1Positions, nazi2Positions, nazi3Positions;
    private int[] sovietPositions, alliedPositions;

    /**
     * render subtracts this from the text's start y, so the synopsis moves up one pixel per frame.
     */
    private int synopsisScroll; // 底部简介滚动偏移，帧自增

    // ---- 文本页对象 ----
    private TextPager mapTitleText;   // 标题行
    private TextPager mapNameText;    // 地图名称
    private TextPager synopsisText; // 简介滚动文本

    // ---- 图片字体 ----
    private SpriteFont picFont; // 简介用图片字体

    // ---- 资源对象 ----
    private TableParser dataLoader;
    /**
     * Passed to TableParser.parseTable together with MapInformation.dbs.
     */
    private final byte[] mapInfoMask = {0, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1}; // 解析地图信息表时的列筛选掩码
    private final byte[] synopsisMask = {0}; // 同上，用于简介表

    // ---- Image ----
    private Image shadowImage, mapImage, radioBgImage, titleBgImage;
    private Image mapRecImage, sovietIcon, battleIcon, alliedIcon, naziIcon;
    private Image lettersImage, ringsImage, bottomButtonImage;

    /**
     * Layout uses a fixed 240 by 320 screen, and GameUtil scales the other coordinates.
     */
    public MapScreen(final MainScreen owner) {
        // Coordinates are laid out for a 240 by 320 screen.
        super(owner);
        this.screenWidth = 240;
        this.screenHeight = 320;
        GameConfig.menuMusicOn = false;
        owner.updateAudio();
    }

    public final void onEnter() {
        try {
            // Each image is loaded only when its field is null, so a repeat onEnter without
            // dispose reuses the images already held.
            if (this.bottomButtonImage == null) {
                this.bottomButtonImage = Image.createImage("/png/Game/Bottom_button.png");
            }
            if (this.shadowImage == null) {
                this.shadowImage = Image.createImage("/png/Game/Shandow.png");
            }
            if (this.mapImage == null) {
                this.mapImage = Image.createImage("/png/Game/WorldMap.png");
            }
            if (this.radioBgImage == null) {
                this.radioBgImage = Image.createImage("/png/VMenuAnimation/RadioBG.png");
            }
            if (this.titleBgImage == null) {
                this.titleBgImage = Image.createImage("/png/VMenuAnimation/TittleBG2.png");
            }
            if (this.mapRecImage == null) {
                this.mapRecImage = Image.createImage("/png/Game/Map_REC.png");
            }
            if (this.sovietIcon == null) {
                this.sovietIcon = Image.createImage("/png/Game/Map_soviet.png");
            }
            if (this.battleIcon == null) {
                this.battleIcon = Image.createImage("/png/Game/Map_battle.png");
            }
            if (this.alliedIcon == null) {
                this.alliedIcon = Image.createImage("/png/Game/Map_allied.png");
            }
            if (this.naziIcon == null) {
                this.naziIcon = Image.createImage("/png/Game/Map_nazi.png");
            }
            if (this.lettersImage == null) {
                this.lettersImage = Image.createImage("/png/Game/LettersBase.png");
            }
            if (this.ringsImage == null) {
                this.ringsImage = Image.createImage("/png/Game/rings.png");
            }

        } catch (IOException ex) {
            final IOException caught = ex;
            ex.printStackTrace();
        }

        // 计算地图显示窗口位置
        this.mapView = new Rect();
        // The map window is the shadow image shrunk by 2 pixels per side; render draws the shadow
        // at mapView.x-2 and mapView.y-2 so both share the same centre.
        this.mapView.width = shadowImage.getWidth() - 4;
        this.mapView.height = shadowImage.getHeight() - 4;
        this.mapView.y = GameUtil.scaleY(70);
        // Centred horizontally on the 240-pixel screen, e.g. a 200-wide window gets x 20.
        this.mapView.x = (this.screenWidth - this.mapView.width) / 2;

        // 计算标题背景平铺行列
        this.pageCols = titleBgImage.getWidth() * 126 / 194 % radioBgImage.getWidth() == 0 ? titleBgImage.getWidth() * 126 / 194 / radioBgImage.getWidth() : titleBgImage.getWidth() * 126 / 194 / radioBgImage.getWidth() + 1;
        // Uses half the tile height because render draws only the top half of radioBgImage per
        // tile, stepping rows by that half height.
        this.pageRows = titleBgImage.getHeight() * 15 / 37 % (radioBgImage.getHeight() / 2) == 0 ? titleBgImage.getHeight() * 15 / 37 / (radioBgImage.getHeight() / 2) : titleBgImage.getHeight() * 15 / 37 / (radioBgImage.getHeight() / 2) + 1;
        this.scrollMargin = GameUtil.scaleY(30);
        this.synopsisScroll = 0;

        // 计算底部情报文字窗口
        this.infoView = new Rect();
        this.infoView.width = GameUtil.scaleX(240);
        this.infoView.height = GameUtil.scaleY(40);
        this.infoView.x = 0;
        this.infoView.y = GameUtil.scaleY(240);

        // ---- 读取地图信息表 ----
        if (this.dataLoader != null) {
            this.mapInfoRows = this.dataLoader.parseTable(GameUtil.loadResource("/shell/MapInformation.dbs"), this.mapInfoMask);
            this.dataLoader.release();
            this.dataLoader = null;
        } else {
            this.dataLoader = new TableParser();
            this.mapInfoRows = this.dataLoader.parseTable(GameUtil.loadResource("/shell/MapInformation.dbs"), this.mapInfoMask);
            this.dataLoader.release();
            this.dataLoader = null;
        }

        // The same pattern for the synopsis table, read with a single-entry mask.
        if (this.dataLoader != null) {
            this.synopsisTable = this.dataLoader.parseTable(GameUtil.loadResource("/shell/Synopsis.dbs"), this.synopsisMask);
            this.dataLoader.release();
            this.dataLoader = null;
        } else {
            this.dataLoader = new TableParser();
            this.synopsisTable = this.dataLoader.parseTable(GameUtil.loadResource("/shell/Synopsis.dbs"), this.synopsisMask);
            this.dataLoader.release();
            this.dataLoader = null;
        }

        // 加载图片字体
        this.picFont = new SpriteFont();
        this.picFont.loadGlyphs("/picfont/Synopsis.tbl",
                "/picfont/Synopsis.png", 16, 39);
        this.synopsisText = new TextPager(this.picFont);
        this.synopsisText.setMode((byte) 1);
        // levelNumber is the 1-based level number. Each text is set only when its row exists.
        if (GameConfig.levelNumber > 0 && GameConfig.levelNumber - 1 < this.synopsisTable.length) {
            this.synopsisText.setText(this.synopsisTable[GameConfig.levelNumber - 1][0], 0, 0, GameUtil.scaleX(170), GameUtil.scaleY(320), 13, 13);
        }

        this.mapTitleText = new TextPager(this.picFont);
        this.mapTitleText.setMode((byte) 1);
        if (GameConfig.levelNumber > 0 && GameConfig.levelNumber - 1 < this.mapInfoRows.length) {
            // Column 0 of the level's row holds the title text, and column 5 holds the map name
            // used below.
            this.mapTitleText.setText(this.mapInfoRows[GameConfig.levelNumber - 1][0], 0, 0, GameUtil.scaleX(240), GameUtil.scaleY(320), 13, 13);
        }

        this.mapNameText = new TextPager(this.picFont);
        this.mapNameText.setMode((byte) 1);
        if (GameConfig.levelNumber > 0 && GameConfig.levelNumber - 1 < this.mapInfoRows.length) {
            this.mapNameText.setText(this.mapInfoRows[GameConfig.levelNumber - 1][5], 0, 0, GameUtil.scaleX(240), GameUtil.scaleY(320), 13, 13);
        }

        // ---- 恢复上次地图状态 ----
        // mapAdvancing 为真时地图从上一关位置平滑移动到当前关
        if (GameConfig.levelNumber < 2 && GameConfig.mapAdvancing) {
            GameConfig.mapAdvancing = false;
        }
        final boolean moving = GameConfig.mapAdvancing;

        if (!moving) {
            // 非移动状态：以当前关卡位置为中心
            if (GameConfig.levelNumber < this.mapInfoRows.length + 1 && GameConfig.levelNumber > 0 && this.mapInfoRows[GameConfig.levelNumber - 1][1] != null) {
                this.markerPos = Integer.parseInt(this.mapInfoRows[GameConfig.levelNumber - 1][1]);
            }
        } else if (GameConfig.levelNumber - 1 < this.mapInfoRows.length + 1 && GameConfig.levelNumber - 1 > 0 && this.mapInfoRows[GameConfig.levelNumber - 1 - 1][1] != null) {
            // 移动状态：先以上一关位置为起点
            this.markerPos = Integer.parseInt(this.mapInfoRows[GameConfig.levelNumber - 1 - 1][1]);
        }

        // 设置地图X偏移，让markerPos在窗口中心
        // markerPos格式: x*1000+y，y从地图底部算起
        this.mapOffsetX = this.mapView.width / 2 - this.markerPos / 1000;
        if (this.mapOffsetX > 0) {
            this.mapOffsetX = 0;
        } else if (this.mapOffsetX < -(this.mapImage.getWidth() - this.mapView.width)) {
            this.mapOffsetX = -(this.mapImage.getWidth() - this.mapView.width);
        }
        // Marker y counts from the map's bottom, so it is turned into a top-based row first. E.g.
        // window height 150, map height 400, marker y 100: 75-(400-100) = -225, inside the range 0
        // to -250, so it stays.
        this.mapOffsetY = this.mapView.height / 2 - (this.mapImage.getHeight() - this.markerPos % 1000);
        if (this.mapOffsetY > 0) {
            this.mapOffsetY = 0;
        } else if (this.mapOffsetY < -(this.mapImage.getHeight() - this.mapView.height)) {
            this.mapOffsetY = -(this.mapImage.getHeight() - this.mapView.height);
        }
        // The destination offsets use the same centring and clamping, now with the current level's
        // marker.
        if (moving) {
            if (GameConfig.levelNumber < this.mapInfoRows.length + 1 && GameConfig.levelNumber > 0 && this.mapInfoRows[GameConfig.levelNumber - 1][1] != null) {
                this.markerPos = Integer.parseInt(this.mapInfoRows[GameConfig.levelNumber - 1][1]);
            }
            this.targetOffsetX = this.mapView.width / 2 - this.markerPos / 1000;
            if (this.targetOffsetX > 0) {
                this.targetOffsetX = 0;
            } else if (this.targetOffsetX < -(this.mapImage.getWidth() - this.mapView.width)) {
                this.targetOffsetX = -(this.mapImage.getWidth() - this.mapView.width);
            }
            this.targetOffsetY = this.mapView.height / 2 - (this.mapImage.getHeight() - this.markerPos % 1000);
            if (this.targetOffsetY > 0) {
                this.targetOffsetY = 0;
            } else if (this.targetOffsetY < -(this.mapImage.getHeight() - this.mapView.height)) {
                this.targetOffsetY = -(this.mapImage.getHeight() - this.mapView.height);
            }
            // The per-axis distances update compares movedX and movedY against before snapping
            // each axis to its target.
            this.totalDx = Math.abs(this.targetOffsetX - this.mapOffsetX);
            this.totalDy = Math.abs(this.targetOffsetY - this.mapOffsetY);
        }
        // Each column becomes one position per level row, coded as x*1000+y with 0 meaning none.
        // render reads indices below levelNumber.
        this.ringPositions = GameUtil.parseColumn(this.mapInfoRows, 2, GameConfig.levelNumber);
        this.labelPositions = GameUtil.parseColumn(this.mapInfoRows, 4, GameConfig.levelNumber);
        this.nazi1Positions = GameUtil.parseColumn(this.mapInfoRows, 6, GameConfig.levelNumber);
        this.nazi2Positions = GameUtil.parseColumn(this.mapInfoRows, 7, GameConfig.levelNumber);
        this.nazi3Positions = GameUtil.parseColumn(this.mapInfoRows, 8, GameConfig.levelNumber);
        this.sovietPositions = GameUtil.parseColumn(this.mapInfoRows, 9, GameConfig.levelNumber);
        this.alliedPositions = GameUtil.parseColumn(this.mapInfoRows, 10, GameConfig.levelNumber);
        // countryNames and countryPositions are parallel arrays; render stops at the shorter one.
        this.countryNames = new String[]{"POLAND", "GERMANY", "FRANCE", "NORWAY", "SWEDEN", "UNITED", "KINGDOM", "SOVIET", "LIBYA", "EGYPT"};
        this.countryPositions = new int[]{213374, 123371, 46291, 120530, 175496, 18404, 15394, 426484, 229009, 374013};
        // Faction 1 stores modeOneSlot in slot 0 and faction 3 stores modeThreeSlot in slot 1. Other gameMode
        // values change neither.
        if (GameConfig.gameMode == 1) {
            GameConfig.activeFaction = 1;
            GameConfig.factionSlots[0] = GameConfig.modeOneSlot;
        } else if (GameConfig.gameMode == 3) {
            GameConfig.activeFaction = 3;
            GameConfig.factionSlots[1] = GameConfig.modeThreeSlot;
        }
        // Level data and the game are saved only when progressToSave is non-zero.
        if (GameConfig.progressToSave != 0) {
            GameUtil.saveLevelData();
            GameUtil.saveGame();
        }
        // A new SoundEffect is made only when soundOn is set and none is held, so re-entering keeps
        // an existing one.
        if (GameConfig.soundOn && super.music == null) {
            // Volume is volumeLevel times 20, e.g. level 3 gives 60.
            super.music = new SoundEffect(5, "audio/mpeg", -1, GameConfig.volumeLevel * 20);
        }
        // phase 0 makes update run this transition until it reports finished.
        this.transition = new PlaneTransition();
        this.transition.start((byte) 1, true);
        this.transition.active = true;
        this.phase = 0;
    }

    public final void render(final Graphics graphics) {
        final int titleY = this.scrollMargin;
        final Graphics titleGfx = graphics;
        // The tile area is placed inside the title image by fractions of its size: x at 34/194 of
        // its width, y at 16/37 of its height (<< 4 multiplies by 16). E.g. a 37-high title puts
        // the area 16 pixels below titleY.
        final int tileX = (this.screenWidth - this.titleBgImage.getWidth()) / 2 + this.titleBgImage.getWidth() * 34 / 194;
        final int tileY = titleY + (this.titleBgImage.getHeight() << 4) / 37;
        final int tileWidth = this.titleBgImage.getWidth() * 126 / 194;
        final int tileHeight = this.titleBgImage.getHeight() * 15 / 37;
        int rows = this.pageRows;
        int cols = this.pageCols;
        final int halfDivisor = 2;
        final int areaY = tileY;
        final int areaX = tileX;
        final Graphics tileGfx = titleGfx;
        final Graphics clipGfx = tileGfx;
        // The caller's clip is saved and restored at 294, so only the tiles are confined to the
        // tile area.
        final int clipX = tileGfx.getClipX();
        final int clipY = clipGfx.getClipY();
        final int clipWidth = clipGfx.getClipWidth();
        final int clipHeight = clipGfx.getClipHeight();
        clipGfx.setClip(areaX, areaY, tileWidth, tileHeight);
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < cols; ++col) {
                // Each tile draws the top half of radioBgImage; tiles past the area edge are cut
                // off by the clip.
                GameUtil.drawImageClipped(clipGfx, this.radioBgImage, 0, 0, this.radioBgImage.getWidth(), this.radioBgImage.getHeight() / halfDivisor, areaX + col * this.radioBgImage.getWidth(), areaY + row * this.radioBgImage.getHeight() / halfDivisor);
            }
        }
        clipGfx.setClip(clipX, clipY, clipWidth, clipHeight);
        // Drawn after the tiles so the title image lies over them; anchor 20 is Graphics.TOP |
        // Graphics.LEFT.
        titleGfx.drawImage(this.titleBgImage, (this.screenWidth - this.titleBgImage.getWidth()) / 2, titleY, 20);
        // The title text is hidden while the map is moving, and it is centred by the width that
        // measureText gives for the same row's column 0.
        if (!GameConfig.mapAdvancing && GameConfig.levelNumber > 0 && GameConfig.levelNumber - 1 < this.mapInfoRows.length) {
            this.mapTitleText.paintScrolled(titleGfx, (this.screenWidth - GameUtil.measureText(this.mapInfoRows[GameConfig.levelNumber - 1][0], this.mapTitleText)) / 2, titleY + this.titleBgImage.getHeight() - GameUtil.scaleY(20));
        }
        final Graphics mapGfx = graphics;
        // These saved values are restored at 354, after the map and synopsis drawing, both of
        // which change the clip.
        final int clipX2 = mapGfx.getClipX();
        final int clipY2 = mapGfx.getClipY();
        final int clipWidth2 = mapGfx.getClipWidth();
        final int clipHeight2 = mapGfx.getClipHeight();
        // Clipping to the map window keeps the large map image and every marker inside it.
        mapGfx.setClip(this.mapView.x, this.mapView.y, this.mapView.width, this.mapView.height);
        // The offsets are 0 or negative, so the map image slides left and up behind the window.
        graphics.drawImage(this.mapImage, this.mapOffsetX + this.mapView.x, this.mapOffsetY + this.mapView.y, 20);
        graphics.setColor(3748896);
        int country = 0;
        while (country < this.countryPositions.length && country < this.countryNames.length) {
            // A filled box behind each name: one pixel left of and above the text, as wide as the
            // name's character count times (glyph cell width - 1) plus 2, where the cell width is
            // lettersImage width / 13, the same 13 passed to drawText.
            graphics.fillRect(this.countryPositions[country] / 1000 - 1 + this.mapOffsetX + this.mapView.x, this.mapImage.getHeight() - (this.countryPositions[country] % 1000 + 1) + this.mapOffsetY + this.mapView.y, this.countryNames[country].length() * (this.lettersImage.getWidth() / 13 - 1) + 2, this.lettersImage.getHeight() / 4 + 2);
            GameUtil.drawText(graphics, this.lettersImage, 4, 13, this.countryNames[country], this.countryPositions[country] / 1000 + this.mapOffsetX + this.mapView.x, this.mapImage.getHeight() - this.countryPositions[country] % 1000 + this.mapOffsetY + this.mapView.y, (byte) 0);
            ++country;
        }
        // Walks the rows of completed and current levels, from 0 or, above level 30, from 30. A 0
        // position means the row has no marker of that kind, so it is skipped.
        for (int index = (GameConfig.levelNumber > 30) ? 30 : 0; index < GameConfig.levelNumber; ++index) {
            if (this.ringPositions[index] != 0) {
                graphics.drawImage(this.ringsImage, this.ringPositions[index] / 1000 + this.mapOffsetX + this.mapView.x, this.mapImage.getHeight() - this.ringPositions[index] % 1000 + this.mapOffsetY + this.mapView.y, 20);
            }
            if (this.nazi1Positions[index] != 0) {
                graphics.drawImage(this.naziIcon, this.nazi1Positions[index] / 1000 + this.mapOffsetX + this.mapView.x, this.mapImage.getHeight() - this.nazi1Positions[index] % 1000 + this.mapOffsetY + this.mapView.y, 20);
            }
            if (this.nazi2Positions[index] != 0) {
                graphics.drawImage(this.naziIcon, this.nazi2Positions[index] / 1000 + this.mapOffsetX + this.mapView.x, this.mapImage.getHeight() - this.nazi2Positions[index] % 1000 + this.mapOffsetY + this.mapView.y, 20);
            }
            if (this.nazi3Positions[index] != 0) {
                graphics.drawImage(this.naziIcon, this.nazi3Positions[index] / 1000 + this.mapOffsetX + this.mapView.x, this.mapImage.getHeight() - this.nazi3Positions[index] % 1000 + this.mapOffsetY + this.mapView.y, 20);
            }
            if (this.sovietPositions[index] != 0) {
                graphics.drawImage(this.sovietIcon, this.sovietPositions[index] / 1000 + this.mapOffsetX + this.mapView.x, this.mapImage.getHeight() - this.sovietPositions[index] % 1000 + this.mapOffsetY + this.mapView.y, 20);
            }
            if (this.alliedPositions[index] != 0) {
                graphics.drawImage(this.alliedIcon, this.alliedPositions[index] / 1000 + this.mapOffsetX + this.mapView.x, this.mapImage.getHeight() - this.alliedPositions[index] % 1000 + this.mapOffsetY + this.mapView.y, 20);
            }
        }
        // Labels are drawn in a second pass so their text lies over every icon; the label text
        // comes from column 3 of the same row.
        for (int index = (GameConfig.levelNumber > 30) ? 30 : 0; index < GameConfig.levelNumber; ++index) {
            if (this.labelPositions[index] != 0) {
                GameUtil.drawText(graphics, this.lettersImage, 4, 13, this.mapInfoRows[index][3], this.labelPositions[index] / 1000 + this.mapOffsetX + this.mapView.x, this.mapImage.getHeight() - this.labelPositions[index] % 1000 + this.mapOffsetY + this.mapView.y, (byte) 1);
            }
        }
        // The battle icon follows blinkOn from update and is skipped when no marker position was
        // read.
        if (this.blinkOn && this.markerPos != 0) {
            graphics.drawImage(this.battleIcon, this.markerPos / 1000 + this.mapOffsetX + this.mapView.x, this.mapImage.getHeight() - this.markerPos % 1000 + this.mapOffsetY + this.mapView.y, 20);
        }
        graphics.setColor(3748896);
        // The map-name box at the window's top-left is shown only when the map is not moving, and
        // the name is centred within its scaled 50-pixel width.
        if (!GameConfig.mapAdvancing) {
            graphics.fillRect(this.mapView.x + GameUtil.scaleX(15), this.mapView.y + GameUtil.scaleY(15), GameUtil.scaleX(50), GameUtil.scaleY(17));
            if (GameConfig.levelNumber > 0 && GameConfig.levelNumber - 1 < this.mapInfoRows.length) {
                this.mapNameText.paintScrolled(graphics, this.mapView.x + GameUtil.scaleX(15) + (GameUtil.scaleX(50) - GameUtil.measureText(this.mapInfoRows[GameConfig.levelNumber - 1][5], this.mapNameText)) / 2, this.mapView.y + GameUtil.scaleY(17));
            }
        }
        // Drawn while the clip is still the map window.
        graphics.drawImage(this.shadowImage, this.mapView.x - 2, this.mapView.y - 2, 20);
        if (this.animFrame < 5) {
            graphics.drawImage(this.mapRecImage, this.mapView.x + this.shadowImage.getWidth() - (this.mapRecImage.getWidth() + 18), this.mapView.y + 15, 20);
        }
        // This clip is the same strip as infoView. The synopsis starts at its bottom edge,
        // scaleY(280), and rises as synopsisScroll grows.
        graphics.setClip(0, GameUtil.scaleY(240), this.screenWidth, GameUtil.scaleY(40));
        this.synopsisText.paintScrolled(graphics, (this.screenWidth - GameUtil.scaleX(170)) / 2, GameUtil.scaleY(280) - this.synopsisScroll);
        graphics.setClip(clipX2, clipY2, clipWidth2, clipHeight2);
        if (this.bottomButtonImage != null) {
            // bottomButtonImage is a strip of six equal frames. The left button uses frame 0, or
            // frame 2 while pressedButton is 1; it is inset by width/12 and raised 9/5 of the
            // image height above the screen bottom.
            if (this.pressedButton == 1) {
                GameUtil.drawImageClipped(graphics, this.bottomButtonImage, this.bottomButtonImage.getWidth() * 2 / 6, 0, this.bottomButtonImage.getWidth() / 6, this.bottomButtonImage.getHeight(), this.bottomButtonImage.getWidth() / 12, this.screenHeight - this.bottomButtonImage.getHeight() * 9 / 5);
            } else {
                GameUtil.drawImageClipped(graphics, this.bottomButtonImage, 0, 0, this.bottomButtonImage.getWidth() / 6, this.bottomButtonImage.getHeight(), this.bottomButtonImage.getWidth() / 12, this.screenHeight - this.bottomButtonImage.getHeight() * 9 / 5);
            }
        }
        if (this.bottomButtonImage != null) {
            // The right button uses frame 1, or frame 3 while pressedButton is 2, mirrored to the
            // same inset from the right edge.
            if (this.pressedButton == 2) {
                GameUtil.drawImageClipped(graphics, this.bottomButtonImage, this.bottomButtonImage.getWidth() * 3 / 6, 0, this.bottomButtonImage.getWidth() / 6, this.bottomButtonImage.getHeight(), this.screenWidth - (this.bottomButtonImage.getWidth() / 6 + this.bottomButtonImage.getWidth() / 12), this.screenHeight - this.bottomButtonImage.getHeight() * 9 / 5);
            } else {
                GameUtil.drawImageClipped(graphics, this.bottomButtonImage, this.bottomButtonImage.getWidth() / 6, 0, this.bottomButtonImage.getWidth() / 6, this.bottomButtonImage.getHeight(), this.screenWidth - (this.bottomButtonImage.getWidth() / 6 + this.bottomButtonImage.getWidth() / 12), this.screenHeight - this.bottomButtonImage.getHeight() * 9 / 5);
            }
        }
        graphics.setColor(16776960);
        // At the top-left this shows the modeOneLevels or modeThreeLevels entry for the current
        // slot, and an empty string in other modes.
        String s = "";
        if (GameConfig.gameMode == 1) {
            s = new StringBuffer().append(GameConfig.modeOneLevels[GameConfig.modeOneSlot]).toString();
        } else if (GameConfig.gameMode == 3) {
            s = new StringBuffer().append(GameConfig.modeThreeLevels[GameConfig.modeThreeSlot]).toString();
        }
        graphics.drawString(new StringBuffer().append(s).toString(), 1, 1, 0);
    }

    public final void keyPressed(final int keyCode) {
        // Each key records a button number only when none is recorded yet; render shows a pressed
        // state only for 1 and 2.
        switch (keyCode) {
            case -5:
            case -6:
            case 53: {
                if (this.pressedButton == 0) {
                    this.pressedButton = 1;
                    return;
                }
                break;
            }
            case -7:
            case -11: {
                if (this.pressedButton == 0) {
                    this.pressedButton = 2;
                    return;
                }
                break;
            }
            case -3: {
                if (this.pressedButton == 0) {
                    this.pressedButton = 3;
                    return;
                }
                break;
            }
            case -1: {
                if (this.pressedButton == 0) {
                    this.pressedButton = 5;
                    return;
                }
                break;
            }
            case -2: {
                if (this.pressedButton == 0) {
                    this.pressedButton = 6;
                    return;
                }
                break;
            }
            case -4: {
                if (this.pressedButton == 0) {
                    this.pressedButton = 4;
                    break;
                }
                break;
            }
        }
    }

    public final void keyReleased(final int keyCode) {
        // Releases act only in phase 1, so keys during either transition only clear pressedButton.
        if (this.phase == 1) {
            // Confirm is ignored while the map is still moving; it stops the music, starts the
            // closing transition and enters phase 2, and update switches screens once it finishes.
            if (!GameConfig.mapAdvancing && (keyCode == -5 || keyCode == -6 || keyCode == 53)) {
                if (super.music != null) {
                    super.music.stop();
                    super.music = null;
                }
                if (this.transition != null) {
                    // Reuses the opening transition object when it is still held.
                    this.transition.start((byte) 2, true);
                    this.transition.active = true;
                } else {
                    this.transition = new PlaneTransition();
                    this.transition.start((byte) 2, true);
                    this.transition.active = true;
                }
                this.phase = 2;
            }
            // The right soft key switches to screen 9 at once, with no closing transition, and is
            // accepted even while the map is moving.
            if (keyCode == -7 || keyCode == -11) {
                this.game.overlayEnabled = true;
                GameConfig.nextScreen = 9;
                GameConfig.switchingScreen = true;
                if (super.music != null) {
                    super.music.stop();
                    super.music = null;
                }
            }
        }
        // Cleared on every release, in any phase, so the next keyPressed can record a button
        // again.
        this.pressedButton = 0;
    }

    public final void update() {
        switch (this.phase) {
            // Only the transition runs until it finishes; then phase 1 starts on the next frame.
            case 0: {
                this.transition.update();
                if (this.transition.finished) {
                    this.phase = 1;
                    return;
                }
                break;
            }
            case 2:
            case 1: {
                // While the map is moving, blinking, synopsis scrolling and the closing transition
                // all wait, and only the scroll code below runs.
                if (!GameConfig.mapAdvancing) {
                    ++this.animFrame;
                    if (this.animFrame > 9) {
                        this.animFrame = 0;
                    }
                    if (this.introTicks < 20) {
                        // Gives a blink pattern over the first 20 ticks: shown for ticks 0-3,
                        // hidden 4-8, shown 9-15, hidden 16-19, then shown from then on.
                        if (this.introTicks != 4 && this.introTicks != 5 && this.introTicks != 6 && this.introTicks != 7 && this.introTicks != 8 && this.introTicks != 16 && this.introTicks != 17 && this.introTicks != 18 && this.introTicks != 19) {
                            this.blinkOn = true;
                        } else {
                            this.blinkOn = false;
                        }
                        ++this.introTicks;
                    } else {
                        this.blinkOn = true;
                    }
                    if (this.synopsisText != null && this.infoView != null) {
                        ++this.synopsisScroll;
                        // Wraps once the text has passed fully above the strip. E.g. a 40-high
                        // strip and a 100-high text reset the scroll after 141.
                        if (this.synopsisScroll > this.infoView.height + this.synopsisText.getTotalHeight()) {
                            this.synopsisScroll = 0;
                        }
                    }
                    // In phase 2 the screen switch to 4 happens on the frame the closing
                    // transition finishes.
                    if (this.phase == 2) {
                        this.transition.update();
                        if (this.transition.finished) {
                            this.game.overlayEnabled = false;
                            GameConfig.nextScreen = 4;
                            GameConfig.switchingScreen = true;
                            GameConfig.menuMusicOn = false;
                            this.game.updateAudio();
                        }
                    } else if (super.music != null && !super.music.isPlaying()) {
                        super.music.play();
                    }
                    return;
                }
                // The straight-line distance left to the target, used to split the speed between
                // the axes.
                this.travelDistance = GameUtil.integerSqrt((this.targetOffsetX - this.mapOffsetX) * (this.targetOffsetX - this.mapOffsetX) + (this.targetOffsetY - this.mapOffsetY) * (this.targetOffsetY - this.mapOffsetY));
                if (this.targetOffsetX - this.mapOffsetX != 0) {
                    // The step keeps the move on a straight line in 16-bit fixed point. E.g. dx
                    // -30 and dy 40 give distance 50, stepX = 5*-30*65536/50 >> 16 = -3 and stepY
                    // = 4.
                    this.stepX = (this.scrollSpeed * (this.targetOffsetX - this.mapOffsetX) << 16) / this.travelDistance >> 16; // 按比例计算步进（16位定点）
                }
                if (this.targetOffsetY - this.mapOffsetY != 0) {
                    this.stepY = (this.scrollSpeed * (this.targetOffsetY - this.mapOffsetY) << 16) / this.travelDistance >> 16;
                }
                // Each axis moves until its accumulated travel reaches its total and then sits on
                // its target.
                if (this.travelDistance > 0) {
                    if (this.movedX < this.totalDx) {
                        this.mapOffsetX += this.stepX;
                        this.movedX += Math.abs(this.stepX);
                    } else {
                        this.mapOffsetX = this.targetOffsetX;
                    }
                    if (this.movedY < this.totalDy) {
                        this.mapOffsetY += this.stepY;
                        this.movedY += Math.abs(this.stepY);
                    } else {
                        this.mapOffsetY = this.targetOffsetY;
                    }
                    // This returns before clearing mapAdvancing. The frame after both axes snap sees a
                    // distance of zero and ends the move there.
                    return;
                }
                // Reached when the remaining distance is 0; the move ends here and the normal
                // phase-1 behaviour resumes next frame.
                this.mapOffsetX = this.targetOffsetX;
                this.mapOffsetY = this.targetOffsetY;
                GameConfig.mapAdvancing = false;
                break;
            }
        }
    }

    /**
     * Releases the objects that have release methods, stops the music and drops every loaded image
     * and table, so onEnter reloads them all.
     */
    public final void dispose() {
        if (this.transition != null) {
            this.transition.release();
            this.transition = null;
        }
        this.infoView = (this.mapView = null);
        this.synopsisTable = (this.mapInfoRows = null);
        this.nazi2Positions = (this.nazi1Positions = (this.ringPositions = (this.labelPositions = null)));
        this.alliedPositions = (this.sovietPositions = (this.nazi3Positions = null));
        this.countryPositions = null;
        this.countryNames = null;
        if (this.mapTitleText != null) {
            this.mapTitleText.release();
            this.mapTitleText = null;
        }
        if (this.mapNameText != null) {
            this.mapNameText.release();
            this.mapNameText = null;
        }
        if (this.synopsisText != null) {
            this.synopsisText.release();
            this.synopsisText = null;
        }
        if (this.picFont != null) {
            this.picFont.releaseImages();
            this.picFont = null;
        }
        // onEnter already releases the loader after each parse, so this normally finds it null.
        if (this.dataLoader != null) {
            this.dataLoader.release();
            this.dataLoader = null;
        }
        if (super.music != null) {
            super.music.stop();
            super.music = null;
        }
        this.bottomButtonImage = (this.ringsImage = (this.lettersImage = (this.naziIcon = null)));
        this.alliedIcon = (this.battleIcon = (this.sovietIcon = (this.mapRecImage = null)));
        this.titleBgImage = (this.radioBgImage = (this.mapImage = (this.shadowImage = null)));
    }

    public final void renderOverlay(final Graphics graphics) {
        // The transition is drawn over the screen only during phases 0 and 2, when it is running.
        if (this.phase != 0 && this.phase != 2) {
            return;
        }
        this.transition.draw(graphics);
    }
}
