/*
 * Runs the lose screen after a round: a black curtain of vertical bars shrinks away over the
 * background and wreath, a random failure line is shown, and a key release then reveals a two-row
 * choice that leads to one of two screens. onEnter must run before update or render, since it
 * loads the images, text pager and bar array they read. The byte phase links the methods: update
 * animates the bars in phase 0 and moves to 1 when the last bar is gone, keyReleased moves 1 to 2,
 * and phase 2 turns on the menu, its arrow animation and its keys. dispose drops the loaded
 * resources.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FailScreen extends AudioScene {
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Highlighted menu row, kept in 0..1 by keyReleased; 0 is the top row and 1 the bottom.
     */
    private int selected;
    /**
     * Curtain state: bar count, column width, stagger per bar, shrink rate, and a frame counter
     * that update advances only while phase is 0.
     */
    private int barCount, barWidth, stepSize, speed, tick;
    /**
     * 0 means the curtain is shrinking, 1 means waiting for a key release, 2 means the menu is
     * shown; onEnter resets it to 0.
     */
    private byte phase = 0;
    /**
     * Fill width of each curtain column; despite the name it is passed as the width argument of
     * fillRect.
     */
    private int[] barHeights;
    /**
     * Arrow inset that cycles from 5 down to 0 in phase 2; the left arrow is drawn this many
     * pixels right of its base and the right arrow this many pixels left.
     */
    private int arrowOffset;
    private Image failBackground, wreath, failWordsImage, arrowImage;
    private String[] failWords;
    private TableParser wordTable;
    private SpriteFont font;
    private TextPager textRenderer;
    /**
     * Characters per text row and the unscaled top of the text block, both chosen from the word
     * length in onEnter.
     */
    private byte textColumns;
    private int textY;
    /**
     * Menu row boxes: buttonA is the narrow one and buttonB the wide one, and render swaps which
     * sits on the top row to mark the selection.
     */
    private Rect buttonA, buttonB;
    private Image bottomButton;
    /**
     * True from a confirm key press until the next release; it switches the corner button to its
     * pressed frame.
     */
    private boolean buttonPressed;

    /**
     * Fixes the logical screen at 240 by 320 and clears the menu music flag before asking the
     * screen to update audio, so menu music stops when this scene is built.
     */
    public FailScreen(MainScreen screen) {
        super(screen);
        this.screenWidth = 240;
        this.screenHeight = 320;
        GameConfig.menuMusicOn = false;
        screen.updateAudio();
    }

    public final void onEnter() {
        try {
            // Each image is loaded only while still null, so an onEnter after dispose reloads what
            // dispose cleared.
            if (this.failBackground == null) {
                this.failBackground = Image.createImage("/png/Game/FailBG.png");
            }

            if (this.wreath == null) {
                this.wreath = Image.createImage("/png/Game/Wreath.png");
            }

            if (this.failWordsImage == null) {
                this.failWordsImage = Image.createImage("/png/Game/GameFailWords.png");
            }

            if (this.bottomButton == null) {
                this.bottomButton = Image.createImage("/png/Game/Bottom_button.png");
            }

            if (this.arrowImage == null) {
                this.arrowImage = Image.createImage("/png/VMenuAnimation/AssembleArrow.png");
            }

            // The table is parsed once, only column 0 of each row is kept, and the parser is
            // released right away; failWords then holds one line per row.
            this.wordTable = new TableParser();
            byte[] data = GameUtil.loadResource("/custom/failWord.dbs");
            byte[] scratch = new byte[1];
            String[][] words = this.wordTable.parseTable(data, scratch);
            this.failWords = new String[this.wordTable.getRowCount()];

            for (int i = 0; i < this.failWords.length; ++i) {
                this.failWords[i] = words[i][0];
            }

            this.wordTable.release();
            this.wordTable = null;
            this.font = new SpriteFont();
            this.font.loadGlyphs("/picfont/fail.tbl", "/picfont/fail.png", 16, 4);
            this.textRenderer = new TextPager(this.font);
            this.textRenderer.setMode((byte) 1);
            String word = null;
            // gameMode must be 1, 2 or 3. 1 picks an index from randomInt(3), 3 from the same call
            // shifted by 3, and 2 from randomInt(6). Any other value leaves word null, and the
            // length check below throws outside the IOException catch.
            if (GameConfig.gameMode == 1) {
                byte idx = (byte) GameUtil.randomInt(3);
                word = this.failWords[idx];
            } else if (GameConfig.gameMode == 3) {
                byte idx = (byte) (GameUtil.randomInt(3) + 3);
                word = this.failWords[idx];
            } else if (GameConfig.gameMode == 2) {
                byte idx = (byte) GameUtil.randomInt(6);
                word = this.failWords[idx];
            }

            // Short lines use a fixed 10-column box; longer ones use half their length as columns
            // and start 11 units higher. Example: a 14-character word gives 7 columns and a box 91
            // pixels wide, which render draws at x = (240 - 91) / 2 = 74.
            if (word.length() <= 10) {
                this.textColumns = 10;
                this.textY = 253;
            } else {
                this.textColumns = (byte) (word.length() / 2);
                this.textY = 242;
            }

            // The leading gap is set on the class, not on this pager, so it is raised only around
            // this setText call and put back to 2 for other users.
            TextPager.setLeadingGap(10);
            this.textRenderer.setText(word, 0, 0, this.textColumns * 13, 320, 13, 13);
            TextPager.setLeadingGap(2);
            this.buttonA = new Rect();
            this.buttonB = new Rect();
            // Both boxes are centred on the 240-pixel width with x = (240 - width) / 2, and their
            // y values match the row positions that render uses.
            this.buttonA.width = GameUtil.scaleX(90);
            this.buttonA.height = GameUtil.scaleY(24);
            this.buttonA.x = (240 - this.buttonA.width) / 2;
            this.buttonA.y = GameUtil.scaleY(268);
            this.buttonB.width = GameUtil.scaleX(110);
            this.buttonB.height = GameUtil.scaleY(24);
            this.buttonB.x = (240 - this.buttonB.width) / 2;
            this.buttonB.y = GameUtil.scaleY(238);
            // music is created only when soundOn is set; dispose checks for null to cover the case
            // where it is not.
            if (GameConfig.soundOn) {
                this.music = new SoundEffect(10, "audio/midi", -1, GameConfig.volumeLevel * 20);
                this.music.play();
            }
        } catch (IOException ex) {
            IOException e = ex;
            e.printStackTrace();
        }

        // Curtain of vertical bars that shrinks away before the menu appears
        this.selected = 0;
        this.barCount = 15;
        // Ceiling of 240 / 15, so the bars cover the full width; here 240 divides evenly and each
        // column is 16 pixels.
        this.barWidth = this.screenWidth % this.barCount == 0 ? this.screenWidth / this.barCount : this.screenWidth / this.barCount + 1;
        this.stepSize = 1;
        this.speed = 1;
        this.barHeights = new int[this.barCount];

        // Every bar starts as wide as its column, so the first frame is fully black.
        for (int i = 0; i < this.barHeights.length; ++i) {
            this.barHeights[i] = this.barWidth;
        }

        this.phase = 0;
    }

    public final void render(Graphics graphics) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the image's top-left corner.
        graphics.drawImage(this.failBackground, 0, 0, 20);
        graphics.drawImage(this.wreath, 91, 119, 20);
        // The failure line shows in phases 0 and 1; in phase 2 the menu takes its place. It is
        // centred with the same columns times 13 width that setText was given.
        if (this.phase != 2) {
            this.textRenderer.paintScrolled(graphics, (240 - this.textColumns * 13) / 2, GameUtil.scaleY(this.textY));
        }

        graphics.setColor(0);
        // The curtain is drawn over the background and text only in phase 0; phase 1 adds nothing
        // beyond the text.
        if (this.phase == 0) {
            for (int i = 0; i < this.barHeights.length; ++i) {
                graphics.fillRect(i * this.barWidth, 0, this.barHeights[i], this.screenHeight);
            }
        } else if (this.phase == 2) {
            // failWordsImage is read as a 2 by 2 grid: its rows give the top and bottom labels,
            // the right column is used for the selected row and the left column for the other. The
            // wide buttonB box marks the selected row, and the arrows sit inside it.
            if (this.selected == 0) {
                graphics.setColor(202905616);
                graphics.fillRect(this.buttonB.x, GameUtil.scaleY(238), this.buttonB.width, this.buttonB.height);
                graphics.fillRect(this.buttonA.x, GameUtil.scaleY(268), this.buttonA.width, this.buttonA.height);
                graphics.setColor(8552564);
                graphics.drawRect(this.buttonB.x, GameUtil.scaleY(238), this.buttonB.width - 1, this.buttonB.height - 1);
                graphics.drawRect(this.buttonA.x, GameUtil.scaleY(268), this.buttonA.width - 1, this.buttonA.height - 1);
                GameUtil.drawImageClipped(graphics, this.failWordsImage,
                this.failWordsImage.getWidth() / 2, 0, this.failWordsImage.getWidth() / 2, this.failWordsImage.getHeight() / 2,
                (this.screenWidth - this.failWordsImage.getWidth() / 2) / 2, GameUtil.scaleY(243));
                GameUtil.drawImageClipped(graphics, this.failWordsImage,
                0, this.failWordsImage.getHeight() / 2, this.failWordsImage.getWidth() / 2, this.failWordsImage.getHeight() / 2,
                (this.screenWidth - this.failWordsImage.getWidth() / 2) / 2, GameUtil.scaleY(273));
                // The arrow strip has two halves: the right half is drawn near the left edge of
                // the wide box and the left half near its right edge, each 10 pixels in, pushed
                // toward the centre by arrowOffset and centred vertically in the row.
                GameUtil.drawImageClipped(graphics, this.arrowImage,
                this.arrowImage.getWidth() / 2, 0, this.arrowImage.getWidth() / 2,
                this.arrowImage.getHeight(), this.buttonB.x + 10 + this.arrowOffset, GameUtil.scaleY(238) + (this.buttonA.height - 1 - this.arrowImage.getHeight()) / 2);
                GameUtil.drawImageClipped(graphics, this.arrowImage,
                0, 0, this.arrowImage.getWidth() / 2,
                this.arrowImage.getHeight(),
                (this.buttonB.x + (this.buttonB.width - 1) - 10 - this.arrowImage.getWidth() / 2) - this.arrowOffset,
                GameUtil.scaleY(238) + (this.buttonA.height - 1 - this.arrowImage.getHeight()) / 2);
            } else if (selected == 1) {
                // Same as the case above with the rows swapped: the narrow box goes on top, the
                // wide box and arrows move to the bottom row, and the label cells switch columns.
                graphics.setColor(202905616);
                graphics.fillRect(this.buttonA.x, GameUtil.scaleY(238), this.buttonA.width, this.buttonA.height);
                // Both boxes are scaleY(24) tall, so using buttonA.height for the wide box gives
                // the same size.
                graphics.fillRect(this.buttonB.x, GameUtil.scaleY(268), this.buttonB.width, this.buttonA.height);
                graphics.setColor(8552564);
                graphics.drawRect(this.buttonA.x, GameUtil.scaleY(238), this.buttonA.width - 1, this.buttonA.height - 1);
                graphics.drawRect(this.buttonB.x, GameUtil.scaleY(268), this.buttonB.width - 1, this.buttonA.height - 1);
                GameUtil.drawImageClipped(graphics, this.failWordsImage,
                0, 0, this.failWordsImage.getWidth() / 2, this.failWordsImage.getHeight() / 2,
                (this.screenWidth - this.failWordsImage.getWidth() / 2) / 2, GameUtil.scaleY(243));
                GameUtil.drawImageClipped(graphics, this.failWordsImage,
                this.failWordsImage.getWidth() / 2, this.failWordsImage.getHeight() / 2, this.failWordsImage.getWidth() / 2, this.failWordsImage.getHeight() / 2,
                (this.screenWidth - this.failWordsImage.getWidth() / 2) / 2, GameUtil.scaleY(273));
                GameUtil.drawImageClipped(graphics, this.arrowImage,
                this.arrowImage.getWidth() / 2, 0, this.arrowImage.getWidth() / 2,
                this.arrowImage.getHeight(), this.buttonB.x + 10 + this.arrowOffset, GameUtil.scaleY(268) + (this.buttonA.height - 1 - this.arrowImage.getHeight()) / 2);
                GameUtil.drawImageClipped(graphics, this.arrowImage,
                0, 0, this.arrowImage.getWidth() / 2,
                this.arrowImage.getHeight(),
                (this.buttonB.x + (this.buttonB.width - 1) - 10 - this.arrowImage.getWidth() / 2) - this.arrowOffset,
                GameUtil.scaleY(268) + (this.buttonA.height - 1 - this.arrowImage.getHeight()) / 2);
            }

            // The corner button sheet is read as six equal frames: frame 0 is shown normally, and
            // frame 2, which starts a third of the way across, is shown while a confirm key is
            // held.
            if (!this.buttonPressed) {
                GameUtil.drawImageClipped(graphics, this.bottomButton, 0, 0, this.bottomButton.getWidth() / 6, this.bottomButton.getHeight(), GameUtil.scaleX(11), 320 - GameUtil.scaleY(11) - this.bottomButton.getHeight());
            } else {
                GameUtil.drawImageClipped(graphics, this.bottomButton, this.bottomButton.getWidth() / 3, 0, this.bottomButton.getWidth() / 6, this.bottomButton.getHeight(), GameUtil.scaleX(11), 320 - GameUtil.scaleY(11) - this.bottomButton.getHeight());
            }
        }

    }

    /**
     * Only the confirm keys (-6, -5, and 53 for the 5 key) light the corner button; the action
     * itself waits for keyReleased.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
            this.buttonPressed = true;
        }

    }

    public final void keyReleased(int keyCode) {
        // A release in phase 1 only advances to the menu, so the same release cannot also move or
        // confirm the selection. Releases in phase 0 only clear buttonPressed.
        if (this.phase == 1) {
            this.phase = 2;
        } else if (this.phase == 2) {
            // -1 and 50 (the 2 key) move the selection up, and -2 and 56 (the 8 key) move it down;
            // both clamp to 0..1 instead of wrapping.
            if (keyCode != -1 && keyCode != 50) {
                if (keyCode == -2 || keyCode == 56) {
                    ++this.selected;
                    if (this.selected > 1) {
                        this.selected = 1;
                    }
                }
            } else {
                --this.selected;
                if (this.selected < 0) {
                    this.selected = 0;
                }
            }

            // Confirm acts on the selection as already updated above; row 0 asks for screen 10,
            // and row 1 asks for screen 3 and records 11 as the origin. The switch is requested
            // through GameConfig flags rather than done here.
            if (keyCode == -5 || keyCode == 53 || keyCode == -6) {
                if (this.selected == 0) {
                    this.game.overlayEnabled = true;
                    GameConfig.nextScreen = 10;
                    GameConfig.switchingScreen = true;
                } else if (this.selected == 1) {
                    this.game.overlayEnabled = true;
                    GameConfig.nextScreen = 3;
                    GameConfig.switchingScreen = true;
                    GameConfig.menuEnteredFrom = 11;
                }
            }
        }

        // Cleared on every release, whatever the phase or key, so the pressed frame never sticks.
        this.buttonPressed = false;
    }

    public final void update() {
        if (this.phase == 0) {
            for (int i = 0; i < this.barHeights.length; ++i) {
                // Bar i starts its extra shrink only once tick reaches i * stepSize, then loses
                // (tick - i * stepSize) * speed more each frame. The curtain therefore peels from
                // left to right and speeds up, and every bar also loses 1 per frame.
                if (i <= this.tick / this.stepSize) {
                    this.barHeights[i] -= (this.tick - i * this.stepSize) * this.speed;
                }

                --this.barHeights[i];
            }

            // The last bar starts shrinking latest, so once it is negative the curtain is gone.
            // With width 16 and step and speed 1, it loses 1 per frame for ticks 0 to 14 (down to
            // 1), then 2 at tick 15, reaching -1 on the 16th update.
            if (this.barHeights[this.barHeights.length - 1] < 0) {
                // tick is reset here but incremented just below, so it is 1 on leaving phase 0;
                // only phase 0 reads it.
                this.phase = 1;
                this.tick = 0;
            }

            ++this.tick;
        } else if (this.phase == 2) {
            // Counts 5 down to 0 and wraps to 5, so the arrows slide outward one pixel per frame
            // and snap back inward every sixth frame.
            --this.arrowOffset;
            if (this.arrowOffset < 0) {
                this.arrowOffset = 5;
            }
        }

    }

    public final void renderOverlay(Graphics graphics) {
    }

    /**
     * Drops references so images, text and sound can be reclaimed; onEnter rebuilds what it needs
     * on the next entry.
     */
    public final void dispose() {
        this.barHeights = null;
        if (this.music != null) {
            this.music.close();
            this.music = null;
        }

        this.failBackground = null;
        this.wreath = null;
        this.failWordsImage = null;
        // Each line is nulled before the array itself is dropped.
        if (this.failWords != null) {
            for (int i = 0; i < this.failWords.length; ++i) {
                this.failWords[i] = null;
            }

            this.failWords = null;
        }

        // onEnter already releases and nulls the parser, so this runs only if loading stopped
        // after the parser was created.
        if (this.wordTable != null) {
            this.wordTable.release();
            this.wordTable = null;
        }

        if (this.textRenderer != null) {
            this.textRenderer.release();
            this.textRenderer = null;
        }

        if (this.font != null) {
            this.font.releaseImages();
            this.font = null;
        }

        this.buttonA = null;
        this.buttonB = null;
        this.bottomButton = null;
    }
}
