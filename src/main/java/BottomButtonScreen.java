/*
 * Shows a confirm-or-cancel prompt over the game, with one line of text from a table and two
 * buttons along the bottom. setup(mode) saves the game's overlay flag and turns it on, then builds
 * the layout box, font, text and button image. setup must run before render, because render needs
 * fontDrawer and layout. keyPressed latches one button in pressedKey, and keyReleased acts only
 * when the matching key is released. A confirm starts billing through applyBonus in modes 0, 1 and
 * 3, and both keys end in applyResult, which restores the overlay and may request another screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BottomButtonScreen extends AudioScene {
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Holds the mode given to setup; render, keyPressed and keyReleased branch on it for values 0
     * to 3.
     */
    private byte state = 0;
    /**
     * Latched key, 0 when none is latched: 1 is the left (confirm) button and 2 the right (cancel)
     * button. Values 3 to 6 latch too, but keyReleased never acts on them.
     */
    private byte pressedKey = 0;
    /**
     * Overlay flag as it was before setup forced it on; applyResult puts it back.
     */
    private boolean savedGameFlag = false;
    /**
     * Screen that applyResult may switch to, chosen in setup.
     */
    private byte pendingEvent = -1;
    private SpriteFont tileSet;
    private TextPager fontDrawer;
    private String[][] dbRows;
    private TableParser dbReader;
    private Rect layout;
    private final byte[] scratch = new byte[2];
    private Image buttonImage;

    public BottomButtonScreen(MainScreen mainScreen) {
        super(mainScreen);
        this.screenWidth = 240;
        this.screenHeight = 320;
    }

    /**
     * Loads the button strip only once, so repeated setups reuse the same image. If loading fails
     * the field stays null and drawButtons draws nothing.
     */
    private void loadButtonImage() {
        try {
            if (this.buttonImage == null) {
                this.buttonImage = Image.createImage("/png/Game/Bottom_button.png");
                return;
            }
        } catch (IOException e) {
            IOException error = e;
            e.printStackTrace();
        }

    }

    public final void setup(byte mode) {
        this.savedGameFlag = this.game.overlayEnabled;
        this.game.overlayEnabled = true;
        this.game.updateOverlay();
        this.state = mode;
        // The activation prompts (modes 0 to 2) lead to 9 while the game stays unactivated; the
        // honour offer (mode 3) comes when a battle is lost and leads on to 15.
        this.pendingEvent = mode == 3 ? (byte) 15 : (byte) 9;
        // Text box of 200 by 220 reference units at (20, 57), passed through GameUtil scaling.
        this.layout = new Rect();
        this.layout.width = GameUtil.scaleX(200);
        this.layout.height = GameUtil.scaleY(220);
        this.layout.x = GameUtil.scaleX(20);
        this.layout.y = GameUtil.scaleX(57);
        switch(this.state) {
        case 0:
            this.dbReader = new TableParser();
            // The table is parsed once and the reader is released straight away; only the rows are
            // kept. Modes 0 and 1 show row 0, mode 2 row 3, and mode 3 row 1 or 2.
            this.dbRows = this.dbReader.parseTable(GameUtil.loadResource("/shell/SMS.dbs"), this.scratch);
            this.dbReader.release();
            this.dbReader = null;
            this.tileSet = new SpriteFont();
            // Modes 0 and 1 use the verification glyph set; modes 2 and 3 use the shopping set
            // with 13 instead of 6 as the last argument.
            this.tileSet.loadGlyphs("/smspng/picfont/Verification.tbl", "/smspng/picfont/Verification.png", 16, 6);
            this.fontDrawer = new TextPager(this.tileSet);
            this.fontDrawer.setMode((byte)1);
            this.fontDrawer.setText(this.dbRows[0][0], 0, 0, this.layout.width, this.layout.height, 13, 13);
            this.loadButtonImage();
            break;
        case 1:
            this.dbReader = new TableParser();
            this.dbRows = this.dbReader.parseTable(GameUtil.loadResource("/shell/SMS.dbs"), this.scratch);
            this.dbReader.release();
            this.dbReader = null;
            this.tileSet = new SpriteFont();
            this.tileSet.loadGlyphs("/smspng/picfont/Verification.tbl", "/smspng/picfont/Verification.png", 16, 6);
            this.fontDrawer = new TextPager(this.tileSet);
            this.fontDrawer.setMode((byte)1);
            this.fontDrawer.setText(this.dbRows[0][0], 0, 0, this.layout.width, this.layout.height, 13, 13);
            this.loadButtonImage();
            break;
        case 2:
            this.dbReader = new TableParser();
            this.dbRows = this.dbReader.parseTable(GameUtil.loadResource("/shell/SMS.dbs"), this.scratch);
            this.dbReader.release();
            this.dbReader = null;
            this.tileSet = new SpriteFont();
            this.tileSet.loadGlyphs("/smspng/picfont/shopping.tbl", "/smspng/picfont/shopping.png", 16, 13);
            this.fontDrawer = new TextPager(this.tileSet);
            this.fontDrawer.setMode((byte)1);
            this.fontDrawer.setText(this.dbRows[3][0], 0, 0, this.layout.width, this.layout.height, 13, 13);
            this.loadButtonImage();
            break;
        case 3:
            this.dbReader = new TableParser();
            this.dbRows = this.dbReader.parseTable(GameUtil.loadResource("/shell/SMS.dbs"), this.scratch);
            this.dbReader.release();
            this.dbReader = null;
            this.tileSet = new SpriteFont();
            this.tileSet.loadGlyphs("/smspng/picfont/shopping.tbl", "/smspng/picfont/shopping.png", 16, 13);
            this.fontDrawer = new TextPager(this.tileSet);
            this.fontDrawer.setMode((byte)1);
            // Picks row 1 when GameConfig.stateA is 0 and row 2 otherwise; applyBonus bills the
            // matching row.
            if (GameConfig.stateA == 0) {
                this.fontDrawer.setText(this.dbRows[1][0], 0, 0, this.layout.width, this.layout.height, 13, 13);
            } else {
                this.fontDrawer.setText(this.dbRows[2][0], 0, 0, this.layout.width, this.layout.height, 13, 13);
            }

            this.loadButtonImage();
        }

    }

    public final void renderOverlay(Graphics graphics) {
    }

    public final void update() {
    }

    public final void render(Graphics graphics) {
        switch(this.state) {
        case 0:
            // Centres the text block vertically in the box: y = layout.y + (layout.height -
            // totalHeight) / 2. With unscaled numbers and a text 100 tall, that is 57 + (220 -
            // 100) / 2 = 117. Text taller than the box starts above layout.y.
            this.fontDrawer.paintScrolled(graphics, this.layout.x, this.layout.y + (this.layout.height - this.fontDrawer.getTotalHeight()) / 2);
            this.drawButtons(graphics);
            break;
        case 1:
            this.fontDrawer.paintScrolled(graphics, this.layout.x, this.layout.y + (this.layout.height - this.fontDrawer.getTotalHeight()) / 2);
            this.drawButtons(graphics);
            break;
        case 2:
            this.fontDrawer.paintScrolled(graphics, this.layout.x, this.layout.y + (this.layout.height - this.fontDrawer.getTotalHeight()) / 2);
            this.drawButtons(graphics);
            break;
        case 3:
            this.fontDrawer.paintScrolled(graphics, this.layout.x, this.layout.y + (this.layout.height - this.fontDrawer.getTotalHeight()) / 2);
            this.drawButtons(graphics);
        }

    }

    /**
     * Treats the button image as six cells, each a sixth of its width. The left button uses cell
     * 0, or cell 2 while pressedKey is 1, and sits at w / 12. The right button uses cell 1, or
     * cell 3 while pressedKey is 2, and sits at screenWidth - (w / 6 + w / 12). For a 120 by 30
     * strip, cells are 20 wide: left at x 10, right at 210, both at y = 320 - 30 * 9 / 5 = 266.
     */
    private void drawButtons(Graphics graphics) {
        if (this.buttonImage != null) {
            int srcX;
            if (this.pressedKey == 1) {
                srcX = (this.buttonImage.getWidth() << 1) / 6;
                int srcWidth = this.buttonImage.getWidth() / 6;
                int srcHeight = this.buttonImage.getHeight();
                int destX = this.buttonImage.getWidth() / 12;
                int destY = this.screenHeight - this.buttonImage.getHeight() * 9 / 5;
                GameUtil.drawImageClipped(graphics, this.buttonImage, srcX, 0, srcWidth, srcHeight, destX, destY);
            } else {
                srcX = this.buttonImage.getWidth() / 6;
                GameUtil.drawImageClipped(graphics, this.buttonImage, 0, 0, srcX, this.buttonImage.getHeight(), this.buttonImage.getWidth() / 12, this.screenHeight - this.buttonImage.getHeight() * 9 / 5);
            }

            if (this.pressedKey == 2) {
                srcX = this.buttonImage.getWidth() * 3 / 6;
                GameUtil.drawImageClipped(graphics, this.buttonImage, srcX, 0, this.buttonImage.getWidth() / 6, this.buttonImage.getHeight(), this.screenWidth - (this.buttonImage.getWidth() / 6 + this.buttonImage.getWidth() / 12), this.screenHeight - this.buttonImage.getHeight() * 9 / 5);
            } else {
                srcX = this.buttonImage.getWidth() / 6;
                GameUtil.drawImageClipped(graphics, this.buttonImage, srcX, 0, srcX, this.buttonImage.getHeight(), this.screenWidth - (this.buttonImage.getWidth() / 6 + this.buttonImage.getWidth() / 12), this.screenHeight - this.buttonImage.getHeight() * 9 / 5);
            }

        }
    }

    /**
     * All four modes handle presses the same way. A key latches only when nothing is latched, so
     * while one key is held any other press is ignored until a release clears it. 50, 52, 53, 54
     * and 56 are the MIDP keypad codes for 2, 4, 5, 6 and 8.
     */
    public final void keyPressed(int keyCode) {
        switch(this.state) {
        case 0:
        case 1:
        case 2:
        case 3:
            switch(keyCode) {
            case -11:
            case -7:
                if (this.pressedKey == 0) {
                    this.pressedKey = 2;
                }
                break;
            case -6:
            case -5:
            case 53:
                if (this.pressedKey == 0) {
                    this.pressedKey = 1;
                }
                break;
            case -4:
            case 54:
                if (this.pressedKey == 0) {
                    this.pressedKey = 4;
                }
                break;
            case -3:
            case 52:
                if (this.pressedKey == 0) {
                    this.pressedKey = 3;
                }
                break;
            case -2:
            case 56:
                if (this.pressedKey == 0) {
                    this.pressedKey = 6;
                }
                break;
            case -1:
            case 50:
                if (this.pressedKey == 0) {
                    this.pressedKey = 5;
                }
            }
        }

    }

    /**
     * Each mode acts only when the released key matches the latched button. Pressing confirm and
     * releasing a different key does nothing but clear the latch.
     */
    public final void keyReleased(int keyCode) {
        switch(this.state) {
        case 0:
            switch(keyCode) {
            case -11:
            case -7:
                if (this.pressedKey == 2) {
                    this.applyResult();
                }
                break;
            case -6:
            case -5:
            case 53:
                if (this.pressedKey == 1) {
                    // Billing is started before applyResult closes the prompt; the number passed
                    // tells applyBonus which mode confirmed.
                    applyBonus((byte)0);
                    this.applyResult();
                }
            }
            break;
        case 1:
            switch(keyCode) {
            case -11:
            case -7:
                if (this.pressedKey == 2) {
                    this.applyResult();
                }
                break;
            case -6:
            case -5:
            case 53:
                if (this.pressedKey == 1) {
                    applyBonus((byte)1);
                    this.applyResult();
                }
            }
            break;
        case 2:
            switch(keyCode) {
            case -11:
            case -7:
                if (this.pressedKey == 2) {
                    this.applyResult();
                }
                break;
            case -6:
            case -5:
            case 53:
                if (this.pressedKey == 1) {
                    // Mode 2 only logs on confirm and bills nothing before closing.
                    System.out.println("buy！！");
                    this.applyResult();
                }
            }
            break;
        case 3:
            switch(keyCode) {
            case -11:
            case -7:
                if (this.pressedKey == 2) {
                    this.applyResult();
                }
                break;
            case -6:
            case -5:
            case 53:
                if (this.pressedKey == 1) {
                    applyBonus((byte)3);
                    // Mode 3 sets purchaseState to 1 as soon as confirm is released, before
                    // applyResult switches to screen 15.
                    GameConfig.purchaseState = 1;
                    this.applyResult();
                }
            }
        }

        // Every release clears the latch, whichever key it was and whether or not anything was
        // applied.
        this.pressedKey = 0;
    }

    public final void dispose() {
    }

    /**
     * Restores the overlay flag and closes the menu before acting on pendingEvent. For 9 it
     * switches only while GameConfig.stateA is still 0; otherwise play resumes in place. For 15 it
     * always switches, with the overlay off and gameRunning cleared.
     */
    private void applyResult() {
        this.game.overlayEnabled = this.savedGameFlag;
        this.game.updateOverlay();
        this.game.closeModeMenu();
        switch(this.pendingEvent) {
        case 9:
            if (GameConfig.stateA == 0) {
                this.game.overlayEnabled = true;
                GameConfig.nextScreen = 9;
                GameConfig.switchingScreen = true;
            }
            break;
        case 15:
            this.game.overlayEnabled = false;
            GameConfig.nextScreen = 15;
            GameConfig.switchingScreen = true;
            GameConfig.gameRunning = false;
        }

    }

    // Bills the purchase of the given kind (the prompt's text); PendingAction grants it only
    // when the operator answers paid
    private void applyBonus(byte bonusType) {
        PendingAction purchase = new PendingAction();
        // The row is 1 + stateA in mode 3 (stateA 1 gives row 2) and row 0 in the other modes, so
        // the text billed is the text shown.
        purchase.configure(GameUtil.midlet, GameUtil.midlet.canvas, this.dbRows[bonusType == 3 ? 1 + GameConfig.stateA : 0][0], "202", "05", "01", "01", 20, (byte) -1, (byte) -1, bonusType);
        purchase.execute();
    }
}
