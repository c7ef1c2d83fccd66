/*
 * Plays the victory cutscene as a five-state machine stepped by update. The states are a 17-tick
 * fade in, dialogue lines advanced by key release, a sprite animation, a 17-tick fade out, and a
 * scrolling credits roll that the player leaves with a key release. onEnter must run before any
 * drawing, since it loads the images, sprite, dialogue, fonts, sounds and credits table. The
 * sprite and lines depend on GameConfig.gameMode: mode 1 gets three lines and two sound slots, and
 * every other mode gets one line and one slot. dispose closes the sounds and releases the sprite,
 * dialogue font, text boxes and credit items.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 胜利过场动画场景
public final class WinScene extends AudioScene {

    private byte state = 0; // 0=入场淡入, 1=对话展示, 2=动画播放, 3=淡出, 4=制作人名单
    /**
     * keyState records the first key pressed during the credits. keyPressed sets it only while it
     * is 0, and the value 2 switches the bottom button image.
     */
    private byte keyState = 0; // 按键状态

    private int screenWidth  = 0;  // 屏幕宽
    private int screenHeight = 0;  // 屏幕高

    /**
     * phaseTimer steps the fades from 0 to 16, and fxTimer paces mode 3's animation. scrollOffset
     * always equals scrollStep times scrollCount.
     */
    private int phaseTimer = 0;         // 阶段计时器
    private int fxTimer = 0;            // 特效计时器
    private int scrollCount = 0;        // 滚动计数（制作人名单）
    private int scrollStep = 2;         // 每帧滚动步长
    private int scrollOffset = 0;       // 当前滚动偏移

    /**
     * One int per screen pixel (240*320 = 76800), handed to GameUtil.fillAlpha for both fades.
     */
    private int[] pixelBuffer;     // 像素缓冲区
    private Sprite2 sprite;        // 动画精灵
    private Image bgImage = null;       // 背景图
    private Image buttonImage = null;   // 按钮图片
    private Image endImage = null;      // "END" 图片
    private Image producersImage = null; // "制作人" 标题图

    private String[] dialogLines;               // 对话台词
    private int lineIndex = 0;                  // 当前台词索引
    private SpriteFont font;                    // 胜利场景字体
    private TextPager textBox;                  // 文本框
    private TableParser loader;         // 表格解析器
    private String[][] producerData;    // 制作人数据
    private TextPager[] creditItems;            // 制作人名单文本
    private byte[] palette1;
    private byte[] palette2;
    private Image recoloredImage;

    private SpriteFont font1;
    private SpriteFont font2;
    private SpriteFont font3;

    private final byte[] tmpBytes = new byte[2]; // 临时字节

    public WinScene(MainScreen game) {
        super(game);
        // The screen size is fixed at 240 by 320, matching the full-frame fill in
        // GameCanvas.paint.
        this.screenWidth = 240;
        this.screenHeight = 320;
        GameConfig.menuMusicOn = false;
        game.updateAudio();
        // Two slots. With sound on, mode 1 uses slot 0 for the effect cued by sprite frame id 50
        // and slot 1 for the track started after the animation; other modes fill only slot 1.
        this.sounds = new SoundEffect[2];
    }

    public final void onEnter() {
        if (GameConfig.gameMode == 1) {
            // 德国胜利场景资源加载
            try {
                this.bgImage = Image.createImage("/spritex/WinGermany.png");
            } catch (IOException e) { e.printStackTrace(); }

            this.sprite = new Sprite2("/spritex/WinGermany.sprite", this.bgImage);
            this.sprite.setPosition(-120, -209);
            this.sprite.setActive(true);
            this.sprite.setMirror(1, 0);

            this.dialogLines = new String[]{
                "戎马半生，因为信仰，我杀死了自己的老师，自己的朋友，与世界为敌。",
                "曲终人散，为了赎罪，我击毁了自己的指挥部，也击毁了自己的信仰。",
                "我不过是战争的棋子，而战争不过是政治的棋子。"
            };

            // 声音
            if (GameConfig.soundOn) {
                // Slots are filled only when empty and only with sound on, so with sound off every
                // sound call in update and dispose is skipped by its null check. The last argument
                // is volumeLevel times 20; for example, level 3 gives 60.
                if (this.sounds[0] == null) {
                    this.sounds[0] = new SoundEffect(
                        7, "audio/mpeg", 1,
                        GameConfig.volumeLevel * 20);
                }
                if (this.sounds[1] == null) {
                    this.sounds[1] = new SoundEffect(
                        8, "audio/midi", -1,
                        GameConfig.volumeLevel * 20);
                }
            }
        } else {
            // 苏联胜利场景资源加载
            try {
                this.bgImage = Image.createImage("/spritex/WinSoviet.png");
            } catch (IOException e) { e.printStackTrace(); }

            this.sprite = new Sprite2("/spritex/WinSoviet.sprite", this.bgImage);
            this.sprite.setPosition(0, 70);
            this.sprite.setActive(true);
            this.sprite.setMirror(1, 0);

            this.dialogLines = new String[]{
                "与其说是战争毁灭了我们，不如说是我们在战争中得到了新生。"
            };

            // When sound is on, slot 1 is created and started here, so this music runs through the
            // whole scene; slot 0 stays null, so the frame-50 effect never fires on this branch.
            if (GameConfig.soundOn && this.sounds[1] == null) {
                this.sounds[1] = new SoundEffect(
                    9, "audio/midi", -1,
                    GameConfig.volumeLevel * 20);
                this.sounds[1].play(); // 苏联版直接播放
            }
        }

        // 加载通用资源
        try {
            this.buttonImage = Image.createImage("/png/Game/Bottom_button.png");
            this.endImage = Image.createImage("/png/VMenuAnimation/END.png");
            this.producersImage = Image.createImage("/png/VMenuAnimation/Producers.png");
        } catch (IOException e) { e.printStackTrace(); }

        // 对话框初始化
        this.lineIndex = 0;
        this.font = new SpriteFont();
        this.font.loadGlyphs("/picfont/Win.tbl", "/picfont/Win.png", 16, 4);
        this.textBox = new TextPager(this.font);
        this.textBox.setMode((byte) 1);
        this.textBox.setText(this.dialogLines[this.lineIndex],
            0, 0, GameUtil.scaleX(210), GameUtil.scaleY(30),
            13, 13);

        // 像素缓冲区
        this.pixelBuffer = new int[this.screenWidth * this.screenHeight];

        // 解析制作人名单
        this.loader = new TableParser();
        // Each parsed row holds the credit text in column 0 and a font type in column 1; the
        // parser is released right after use.
        this.producerData = this.loader.parseTable(
            GameUtil.loadResource("/shell/Producer.dbs"),
            this.tmpBytes);
        this.loader.release();
        this.loader = null;

        // 加载制作人名单字体
        this.font3 = new SpriteFont();
        this.font3.loadGlyphs("/picfont/Producer.tbl",
            "/picfont/Producer.png", 16, 7);
        this.palette1 = GameUtil.loadResource("/picfont/Producer2.act");
        this.palette2 = GameUtil.loadResource("/picfont/Producer.png");
        this.recoloredImage = BombTarget.buildPng(this.palette2, this.palette1);
        this.font1 = new SpriteFont();
        this.font1.loadSheet("/picfont/Producer.tbl", this.recoloredImage, 16, 7);
        this.palette1 = null; this.palette2 = null; this.recoloredImage = null;

        this.palette1 = GameUtil.loadResource("/picfont/Producer3.act");
        this.palette2 = GameUtil.loadResource("/picfont/Producer.png");
        this.recoloredImage = BombTarget.buildPng(this.palette2, this.palette1);
        this.font2 = new SpriteFont();
        this.font2.loadSheet("/picfont/Producer.tbl", this.recoloredImage, 16, 7);

        int yPos = 0;
        this.creditItems = new TextPager[this.producerData.length];
        for (int i = 0; i < this.creditItems.length; i++) {
            // Column 1 must parse as an integer, or onEnter throws NumberFormatException. Type 2
            // picks font1, type 3 picks font2, and anything else picks font3.
            int fontType = Integer.parseInt(this.producerData[i][1]);
            if (fontType == 2) {
                this.creditItems[i] = new TextPager(this.font1);
            } else if (fontType == 3) {
                this.creditItems[i] = new TextPager(this.font2);
            } else {
                this.creditItems[i] = new TextPager(this.font3);
            }
            this.creditItems[i].setMode((byte) 1);
            this.creditItems[i].setText(this.producerData[i][0],
                0, 0, GameUtil.scaleX(240), GameUtil.scaleY(180),
                13, 13);
        }
    }

    /**
     * Adds 13 px for every row before idx whose font type is 2, stopping at the table's end, so
     * those rows push everything after them down. With types 2, 1, 2, 3 on rows 0 to 3,
     * spacingBefore(4) is 26. An idx equal to the row count gives the total used for END.
     */
    private int spacingBefore(int idx) {
        int sum = 0;
        int offset = 0;
        for (int i = 0; i < idx; i++) {
            if (i < this.producerData.length) {
                int fontType = Integer.parseInt(this.producerData[i][1]);
                if (fontType == 2) {
                    offset += 13;
                }
            }
        }
        return offset;
    }

    public final void render(Graphics g) {
        // During the credits, everything is placed relative to the bottom edge and shifted up by
        // scrollOffset, so it all enters from below and rises 2 px per update.
        if (this.state == 4) {
            // 渲染制作人名单
            g.drawImage(this.producersImage,
                (this.screenWidth - this.producersImage.getWidth()) / 2,
                this.screenHeight - this.scrollOffset,
                Graphics.TOP | Graphics.LEFT);

            for (int i = 0; i < this.creditItems.length; i++) {
                if (this.creditItems[i] != null) {
                    // A row's y is its base plus i times its view height times 3/2, plus
                    // spacingBefore(i), minus scrollOffset. Each base is the title height plus
                    // scaleY(20) plus one screen (rows 0-29), 1.5 screens (rows 30-31) or two
                    // screens (32 onward), leaving half-screen gaps between groups. With a view
                    // height of 16, row 2 sits 48 px plus its spacing below its base.
                    if (i < 30) {
                        // 制作人名单（第1部分）
                        this.creditItems[i].paintCentered(g, 0,
                            this.screenHeight
                            + this.producersImage.getHeight()
                            + GameUtil.scaleY(20)
                            + i * this.creditItems[i].getViewHeight() * 3 / 2
                            + this.spacingBefore(i)
                            - this.scrollOffset);
                    } else if (i < 32) {
                        // 制作人名单（第2部分）
                        this.creditItems[i].paintCentered(g, 0,
                            this.screenHeight * 3 / 2
                            + this.producersImage.getHeight()
                            + GameUtil.scaleY(20)
                            + i * this.creditItems[i].getViewHeight() * 3 / 2
                            + this.spacingBefore(i)
                            - this.scrollOffset);
                    } else if (i > 31) {
                        // 制作人名单（第3部分）
                        this.creditItems[i].paintCentered(g, 0,
                            this.screenHeight * 2
                            + this.producersImage.getHeight()
                            + GameUtil.scaleY(20)
                            + i * this.creditItems[i].getViewHeight() * 3 / 2
                            + this.spacingBefore(i)
                            - this.scrollOffset);
                    }
                }
            }

            // "END" 图片
            g.drawImage(this.endImage,
                (this.screenWidth - this.endImage.getWidth()) / 2,
                this.screenHeight * 5 / 2
                + this.producersImage.getHeight()
                + GameUtil.scaleY(20)
                + this.creditItems.length * this.creditItems[0].getViewHeight() * 3 / 2
                + this.spacingBefore(this.creditItems.length)
                - this.scrollOffset,
                Graphics.TOP | Graphics.LEFT);

            // 底部按钮
            if (this.buttonImage != null) {
                // The button is one sixth of buttonImage's width: the fourth sixth once keyState
                // is 2, the second sixth otherwise. It is drawn w/6 + w/12 from the right edge and
                // 9/5 of its height above the bottom, so a 120 px wide image gives a 20 px slice
                // at x 210.
                if (this.keyState == 2) {
                    GameUtil.drawImageClipped(g, this.buttonImage,
                        this.buttonImage.getWidth() * 3 / 6, 0,
                        this.buttonImage.getWidth() / 6,
                        this.buttonImage.getHeight(),
                        this.screenWidth
                        - (this.buttonImage.getWidth() / 6
                           + this.buttonImage.getWidth() / 12),
                        this.screenHeight - this.buttonImage.getHeight() * 9 / 5);
                } else {
                    GameUtil.drawImageClipped(g, this.buttonImage,
                        this.buttonImage.getWidth() / 6, 0,
                        this.buttonImage.getWidth() / 6,
                        this.buttonImage.getHeight(),
                        this.screenWidth
                        - (this.buttonImage.getWidth() / 6
                           + this.buttonImage.getWidth() / 12),
                        this.screenHeight - this.buttonImage.getHeight() * 9 / 5);
                }
            }
        } else {
            // 胜利场景背景
            g.setColor(16777215);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            // Outside the credits, the sprite is drawn over a white fill, beneath the dialogue bar
            // or fade of the later states.
            if (this.sprite.visible) {
                this.sprite.paint(g);
            }
        }

        // 对话框
        if (this.state == 1) {
            // The dialogue bar covers the bottom 75 px; returning here skips both fade overlays.
            GameUtil.drawGradientBar(g, 0, 0,
                this.screenHeight - 75, 240, 75, true, 4);
            this.textBox.paintScrolled(g,
                (this.screenWidth - GameUtil.scaleX(210)) / 2,
                GameUtil.scaleY(280));
            return;
        }

        // 淡入淡出效果
        if (this.state == 3) {
            // Fade out and fade in pass the same phaseTimer (0 to 16) and 17 to fillAlpha, and
            // differ only in the last argument, 1 versus 0.
            GameUtil.fillAlpha(g, this.pixelBuffer, this.phaseTimer,
                17, 0, 0, this.screenWidth, this.screenHeight, (byte) 1);
            return;
        }

        if (this.state == 0) {
            GameUtil.fillAlpha(g, this.pixelBuffer, this.phaseTimer,
                17, 0, 0, this.screenWidth, this.screenHeight, (byte) 0);
        }
    }

    public final void keyPressed(int keyCode) {
        // Keys are noted only during the credits, and only the first press since keyState was 0
        // counts. 50, 52, 53, 54 and 56 are Canvas.KEY_NUM2, KEY_NUM4, KEY_NUM5, KEY_NUM6 and
        // KEY_NUM8.
        if (this.state == 4) {
            switch (keyCode) {
                case -6:
                case -5:
                case 53:
                    if (this.keyState == 0) {
                        this.keyState = 1;
                    }
                    return;
                case -7:
                case -11:
                    if (this.keyState == 0) {
                        this.keyState = 2;
                    }
                    return;
                case -3:
                case 52:
                    if (this.keyState == 0) {
                        this.keyState = 3;
                    }
                    return;
                case -1:
                case 50:
                    if (this.keyState == 0) {
                        this.keyState = 5;
                    }
                    return;
                case -4:
                case 54:
                    if (this.keyState == 0) {
                        this.keyState = 4;
                    }
                    return;
                case -2:
                case 56:
                    if (this.keyState == 0) {
                        this.keyState = 6;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    public final void keyReleased(int keyCode) {
        // Releasing -5 or -6 advances the dialogue only in state 1. In modes other than 1, the
        // single line ends at once. In mode 1, each release shows the next line, and the release
        // after the third line starts the animation with the sprite restarted.
        if (keyCode == -5 || keyCode == -6) {
            if (this.state == 1) {
                if (GameConfig.gameMode != 1) {
                    this.state = 2; // 跳过对话
                    this.sprite.restart();
                } else {
                    this.lineIndex++;
                    if (this.lineIndex > 2) {
                        this.state = 2;
                        this.sprite.restart();
                        return;
                    }
                    if (this.lineIndex < this.dialogLines.length) {
                        this.textBox.setText(this.dialogLines[this.lineIndex],
                            0, 0, GameUtil.scaleX(210), GameUtil.scaleY(30),
                            13, 13);
                    }
                }
                return;
            }
        } else if ((keyCode == -7 || keyCode == -11) && this.state == 4) {
            // nextScreen and menuEnteredFrom are set before switchingScreen is raised; once the flag is up GameCanvas
            // drops input and stops calling update.
            game.overlayEnabled = true;
            GameConfig.nextScreen = 3;
            GameConfig.menuEnteredFrom = 16;
            GameConfig.switchingScreen = true;
            return;
        }
        return;
    }

    public final void update() {
        // The sprite advances only while it is visible and playing, but the end check below runs
        // either way.
        if (this.state == 2) {
            if (this.sprite != null) {
                if (this.sprite.visible) {
                    // Mode 3 advances the sprite on every fourth update only, a quarter of the
                    // rate other modes use. Those other modes also play slot 0 on each update
                    // where the current frame id is 50.
                    if (GameConfig.gameMode == 3) {
                        this.fxTimer++;
                        if (this.fxTimer % 4 == 0) {
                            if (this.sprite.playing) {
                                this.sprite.advance();
                            }
                        }
                    } else {
                        if (this.sprite.playing) {
                            this.sprite.advance();
                        }
                        if (this.sprite.frameIdAt(this.sprite.frameIndex) == 50) {
                            if (this.sounds[0] != null) {
                                this.sounds[0].play();
                            }
                        }
                    }
                }
                // Reaching the last frame starts the fade out. In mode 1 it also stops slot 0 and
                // starts slot 1, while the other branch's slot 1 has been playing since onEnter.
                if (this.sprite.getFrameIndex() >= this.sprite.getFrameCount() - 1) {
                    this.state = 3;
                    if (GameConfig.gameMode == 1) {
                        if (this.sounds[0] != null) {
                            this.sounds[0].stop();
                        }
                        if (this.sounds[1] != null) {
                            this.sounds[1].play();
                        }
                    }
                }
            }
        } else if (this.state == 3) {
            // Both fades last 17 updates: phaseTimer rises from 1 to 17, and at 17 the state moves
            // on and the timer resets for the next phase.
            this.phaseTimer++;
            if (this.phaseTimer > 16) {
                this.state = 4;
                this.phaseTimer = 0;
            }
        } else if (this.state == 0) {
            this.phaseTimer++;
            if (this.phaseTimer > 16) {
                this.state = 1;
                this.phaseTimer = 0;
            }
        } else if (this.state == 4) {
            // endY repeats the y that render uses for END. The roll stops once END's top is no
            // longer below (320 - endHeight)/2, which centres it vertically. With endY 1000 and a
            // target of 140, that takes 430 updates at 2 px each.
            int endY = this.screenHeight * 5 / 2
                + this.producersImage.getHeight()
                + GameUtil.scaleY(20)
                + this.creditItems.length * this.creditItems[0].getViewHeight() * 3 / 2
                + this.spacingBefore(this.creditItems.length)
                - this.scrollOffset;
            int targetY = (this.screenHeight - this.endImage.getHeight()) / 2;
            if (endY > targetY) {
                this.scrollCount++;
                this.scrollOffset = this.scrollStep * this.scrollCount;
            }
        }
    }

    /**
     * creditItems entries are released without null checks, since onEnter fills every slot of the
     * array it creates.
     */
    public final void dispose() {
        this.pixelBuffer = null;
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }
        this.bgImage = null;
        if (this.dialogLines != null) {
            for (int i = 0; i < this.dialogLines.length; i++) {
                this.dialogLines[i] = null;
            }
            this.dialogLines = null;
        }
        if (this.font != null) {
            this.font.releaseImages();
            this.font = null;
        }
        if (this.textBox != null) {
            this.textBox.release();
            this.textBox = null;
        }
        if (this.sounds[0] != null) {
            this.sounds[0].close();
            this.sounds[0] = null;
        }
        if (this.sounds[1] != null) {
            this.sounds[1].close();
            this.sounds[1] = null;
        }
        if (this.creditItems != null) {
            for (int i = 0; i < this.creditItems.length; i++) {
                this.creditItems[i].release();
                this.creditItems[i] = null;
            }
            this.creditItems = null;
        }
    }

    public final void renderOverlay(Graphics g) {}
}
