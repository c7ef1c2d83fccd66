import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BottomButtonScreen extends AudioScene {
    private int screenWidth = 0;
    private int screenHeight = 0;
    private byte state = 0;
    private byte pressedKey = 0;
    private boolean savedGameFlag = false;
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
        this.savedGameFlag = GameState.paused;
        GameState.paused = true;
        GameState.applyPaused();
        this.state = mode;
        this.layout = new Rect();
        this.layout.width = GameUtil.scaleX(200);
        this.layout.height = GameUtil.scaleY(220);
        this.layout.x = GameUtil.scaleX(20);
        this.layout.y = GameUtil.scaleX(57);
        switch(this.state) {
        case 0:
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
            if (GameConfig.activationState == 0) {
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
                    GameConfig.purchaseState = 1;
                    this.applyResult();
                }
            }
        }

        this.pressedKey = 0;
    }

    public final void dispose() {
    }

    private void applyResult() {
        GameState.paused = this.savedGameFlag;
        GameState.applyPaused();
        GameState.refresh();
        switch(this.pendingEvent) {
        case 9:
            if (GameConfig.activationState == 0) {
                GameState.paused = true;
                GameConfig.nextScreen = 9;
                GameConfig.screenChanged = true;
            }
            break;
        case 15:
            GameState.paused = false;
            GameConfig.nextScreen = 15;
            GameConfig.screenChanged = true;
            GameConfig.gameRunning = false;
        }

    }

    // Applies the effect of a confirmed purchase of the given kind
    private static void applyBonus(byte bonusType) {
        switch(bonusType) {
        case 0:
            GameConfig.activationState = 1;
            break;
        case 1:
            GameConfig.activationState = 1;
            GameUtil.saveGame();
            break;
        case 3:
            GameConfig.bonusGranted = true;
            if (GameConfig.activationState == 1) {
                GameConfig.money += 50000;
                if (GameConfig.gameMode == 1) {
                    GameConfig.slotMoney[GameConfig.modeOneSlot] += 50000;
                } else if (GameConfig.gameMode == 3) {
                    GameConfig.slotMoney[GameConfig.modeThreeSlot + 3] += 50000;
                }
            }
        }

    }
}
