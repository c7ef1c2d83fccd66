/*
 * Asks whether to play with sound before moving on to screen 2. loadImages loads the pictures and
 * starts a mirrored tank sprite. update drives the sprite and a three-step blink counter, and
 * render draws the prompt, blinking tip, tank and two bottom buttons. Pressing left or right
 * latches state 1 or 2, and the matching release sets the volume and sound flag and requests
 * screen 2.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoundSetScreen extends Scene {
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * 0 when idle, 1 while the left (sound on) key is held, 2 while the right (sound off) key is
     * held.
     */
    private byte state = 0;
    private Sprite2 tankSprite;
    private Image wordsImage = null;
    private Image tankImage = null;
    private Image buttonImage = null;
    private Image tipImage = null;
    /**
     * Cycles 0, 1, 2; render shows the tip while it is below 2.
     */
    private int frameIndex;
    private int frameCounter;

    public SoundSetScreen(MainScreen mainScreen) {
        super(mainScreen);
        this.screenWidth = 240;
        this.screenHeight = 320;
    }

    public final void renderOverlay(Graphics graphics) {
    }

    /**
     * If one createImage call throws, that image and the ones after it stay null, and the message
     * is printed.
     */
    public final void loadImages() {
        try {
            this.tankImage = Image.createImage("/spritex/SoundSetTank.png");
            this.wordsImage = Image.createImage("/png/Game/SoundSetWords.png");
            this.buttonImage = Image.createImage("/png/Game/Bottom_button.png");
            this.tipImage = Image.createImage("/png/VMenuAnimation/Tip.png");
        } catch (Exception e) {
            System.out.println("getImage()");
        }

        this.frameIndex = 0;
        this.frameCounter = 0;
        this.tankSprite = new Sprite2("/spritex/SoundSetTank.sprite", this.tankImage);
        // Places the sprite using half the tank image's width and its full height. For a 100 by 80
        // image: x = (240 - 50) / 2 - 20 = 75, y = (320 - 80) / 2 - 10 = 110.
        this.tankSprite.setPosition((this.screenWidth - this.tankImage.getWidth() / 2) / 2 - 20, (this.screenHeight - this.tankImage.getHeight()) / 2 - 10);
        this.tankSprite.setActive(true);
        this.tankSprite.setMirror(-1, 0);
    }

    public final void onPause2() {
    }

    public final void onResume2() {
    }

    /**
     * Keeps the sprite playing only while it is visible: it restarts when shown but stopped and
     * stops when hidden.
     */
    public final void update() {
        if (this.tankSprite != null) {
            if (this.tankSprite.visible) {
                if (!this.tankSprite.playing) {
                    this.tankSprite.restart();
                }

                this.tankSprite.advance();
            } else if (this.tankSprite.playing) {
                this.tankSprite.stop();
            }
        }

        // Each blink step lasts five updates, since the counter resets after passing 4, so a full
        // cycle is 15 updates with the tip shown for 10 of them.
        ++this.frameCounter;
        if (this.frameCounter > 4) {
            ++this.frameIndex;
            this.frameCounter = 0;
            if (this.frameIndex > 2) {
                this.frameIndex = 0;
            }
        }

    }

    public final void render(Graphics graphics) {
        int drawX;
        if (this.wordsImage != null) {
            drawX = (this.screenWidth - this.wordsImage.getWidth()) / 2;
            // Centres the words, then drops them three image heights lower. A 20 px tall image
            // lands at (320 - 20) / 2 + 60 = 210, and the tip goes four tip heights below that.
            int drawY = (this.screenHeight - this.wordsImage.getHeight()) / 2 + this.wordsImage.getHeight() * 3;
            graphics.drawImage(this.wordsImage, drawX, drawY, 20);
            // The tip blinks: shown for two of every three frame steps
            if (this.frameIndex < 2) {
                drawX = (this.screenWidth - this.tipImage.getWidth()) / 2;
                drawY = (this.screenHeight - this.wordsImage.getHeight()) / 2 + this.wordsImage.getHeight() * 3 + (this.tipImage.getHeight() << 2);
                graphics.drawImage(this.tipImage, drawX, drawY, 20);
            }
        }

        if (this.tankSprite != null && this.tankSprite.visible) {
            this.tankSprite.paint(graphics);
        }

        // Uses the same six-cell strip layout as the bottom-button prompt, with cell 2 on the left
        // while state is 1 and cell 3 on the right while state is 2.
        if (this.buttonImage != null) {
            if (this.state == 1) {
                drawX = (this.buttonImage.getWidth() << 1) / 6;
                int srcWidth = this.buttonImage.getWidth() / 6;
                int srcHeight = this.buttonImage.getHeight();
                int destX = this.buttonImage.getWidth() / 12;
                int destY = this.screenHeight - this.buttonImage.getHeight() * 9 / 5;
                GameUtil.drawImageClipped(graphics, this.buttonImage, drawX, 0, srcWidth, srcHeight, destX, destY);
            } else {
                drawX = this.buttonImage.getWidth() / 6;
                GameUtil.drawImageClipped(graphics, this.buttonImage, 0, 0, drawX, this.buttonImage.getHeight(), this.buttonImage.getWidth() / 12, this.screenHeight - this.buttonImage.getHeight() * 9 / 5);
            }

            if (this.state == 2) {
                drawX = this.buttonImage.getWidth() * 3 / 6;
                GameUtil.drawImageClipped(graphics, this.buttonImage, drawX, 0, this.buttonImage.getWidth() / 6, this.buttonImage.getHeight(), this.screenWidth - (this.buttonImage.getWidth() / 6 + this.buttonImage.getWidth() / 12), this.screenHeight - this.buttonImage.getHeight() * 9 / 5);
            } else {
                drawX = this.buttonImage.getWidth() / 6;
                GameUtil.drawImageClipped(graphics, this.buttonImage, drawX, 0, drawX, this.buttonImage.getHeight(), this.screenWidth - (this.buttonImage.getWidth() / 6 + this.buttonImage.getWidth() / 12), this.screenHeight - this.buttonImage.getHeight() * 9 / 5);
            }
        }

    }

    /**
     * A press latches only from idle, so a second key held at the same time is ignored.
     */
    public final void keyPressed(int keyCode) {
        switch(keyCode) {
        case -11:
        case -7:
            if (this.state == 0) {
                this.state = 2;
            }
            break;
        case -6:
        case -5:
            if (this.state == 0) {
                this.state = 1;
            }
        }

    }

    /**
     * Only the release of the latched key commits. Left turns sound on at level 2, right turns it
     * off at level 0, and either way the overlay is switched off and screen 2 is requested.
     * Releasing any other key leaves the latch set.
     */
    public final void keyReleased(int keyCode) {
        switch(keyCode) {
        case -11:
        case -7:
            if (this.state == 2) {
                this.state = 0;
                this.game.overlayEnabled = false;
                GameConfig.nextScreen = 2;
                GameConfig.switchingScreen = true;
                GameConfig.volumeLevel = 0;
                GameConfig.soundOn = false;
            }
            break;
        case -6:
        case -5:
            if (this.state == 1) {
                this.state = 0;
                this.game.overlayEnabled = false;
                GameConfig.nextScreen = 2;
                GameConfig.switchingScreen = true;
                GameConfig.volumeLevel = 2;
                GameConfig.soundOn = true;
            }
        }

    }

    /**
     * Drops the image references and releases the sprite so they can be reclaimed; a later render
     * draws only the parts still loaded.
     */
    public final void releaseResources() {
        this.wordsImage = null;
        this.tankImage = null;
        this.buttonImage = null;
        if (this.tankSprite != null) {
            this.tankSprite.release();
            this.tankSprite = null;
        }

    }
}
