/*
 * Animated loading screen: a tank sprite plays above a centred loading label with red lines at
 * both sides and a cropped banner below, and a row of dots on each side grows to three and resets.
 * load must run before render and update, since it creates the images and sprite they use, and
 * unload releases them. The input and pause callbacks do nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingPanel extends Scene {
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Number of dots drawn on each side of the label, cycling 0 to 3.
     */
    private byte animFrame = 0;
    /**
     * Runs from 0 to 9 and wraps, pacing the dot animation.
     */
    private int tickCounter = 0;
    private Sprite2 sprite = null;
    private Image tankImage = null;
    private Image loadWordsImage = null;
    private Image pointImage = null;
    private Image redLineImage = null;
    private Image loadWordsBanner = null;

    public LoadingPanel(MainScreen screen) {
        super(screen);
        this.screenWidth = 240;
        this.screenHeight = 320;
    }

    public final void load() {
        try {
            this.tankImage = Image.createImage("/spritex/SoundSetTank.png");
            this.loadWordsImage = Image.createImage("/png/VMenuAnimation/RankingList_loadwords.png");
            this.pointImage = Image.createImage("/png/VMenuAnimation/RankingList_point.png");
            this.redLineImage = Image.createImage("/png/VMenuAnimation/RankingList_redline.png");
            this.loadWordsBanner = Image.createImage("/png/VMenuAnimation/LoadWords.png");
        } catch (Exception ex) {
            System.out.println("getImage()");
        }

        this.animFrame = 0;
        this.sprite = new Sprite2("/spritex/SoundSetTank.sprite", this.tankImage);
        // Centred using half the tank image width and its full height, then shifted 20 pixels up
        // and left.
        this.sprite.setPosition((this.screenWidth - this.tankImage.getWidth() / 2) / 2 - 20, (this.screenHeight - this.tankImage.getHeight()) / 2 - 20);
        this.sprite.setActive(true);
        this.sprite.setMirror(-1, 0);
    }

    public final void render(Graphics graphics) {
        if (this.sprite.visible) {
            this.sprite.paint(graphics);
        }

        // Only the top-left part of the banner is drawn, 6/7 of its width and a third of its
        // height. It is centred horizontally with its top at 5/7 of the screen height, y = 228.
        GameUtil.drawImageClipped(graphics, this.loadWordsBanner, 0, 0, this.loadWordsBanner.getWidth() * 6 / 7, this.loadWordsBanner.getHeight() / 3, (this.screenWidth - this.loadWordsBanner.getWidth() * 6 / 7) / 2, this.screenHeight * 5 / 7);
        // The red lines and the label each sit one of their own heights below the vertical centre
        // (y 160); the lines hug the left and right screen edges.
        graphics.drawImage(this.redLineImage, 0, this.screenHeight / 2 + this.redLineImage.getHeight(), 20);
        graphics.drawImage(this.redLineImage, this.screenWidth - this.redLineImage.getWidth(), this.screenHeight / 2 + this.redLineImage.getHeight(), 20);
        graphics.drawImage(this.loadWordsImage, (this.screenWidth - this.loadWordsImage.getWidth()) / 2, this.screenHeight / 2 + this.loadWordsImage.getHeight(), 20);

        // Dots grow outwards on both sides of the loading label
        for (int i = 0; i < this.animFrame; ++i) {
            // Dot i sits (i + 1) ninths of the label width outside the label: leftward from its
            // left edge on one side, rightward from its right edge on the other.
            graphics.drawImage(this.pointImage, (this.screenWidth - this.loadWordsImage.getWidth()) / 2 - (i + 1) * this.loadWordsImage.getWidth() / 9, this.screenHeight / 2 + this.loadWordsImage.getHeight() + (this.loadWordsImage.getHeight() - this.pointImage.getWidth()) / 2, 20);
            graphics.drawImage(this.pointImage, (this.screenWidth - this.loadWordsImage.getWidth()) / 2 + this.loadWordsImage.getWidth() - this.pointImage.getWidth() + (i + 1) * this.loadWordsImage.getWidth() / 9, this.screenHeight / 2 + this.loadWordsImage.getHeight() + (this.loadWordsImage.getHeight() - this.pointImage.getWidth()) / 2, 20);
        }

    }

    public final void keyPressed(int keyCode) {
    }

    public final void keyReleased(int keyCode) {
    }

    public final void update() {
        ++this.tickCounter;
        // tickCounter runs 1..9 and then 0, so each 10-update cycle hits multiples of 3 at 3, 6, 9
        // and 0; the dots step four times per cycle, twice in a row at 9 and 0.
        if (this.tickCounter > 9) {
            this.tickCounter = 0;
        }

        if (this.tickCounter % 3 == 0) {
            if (this.animFrame < 3) {
                ++this.animFrame;
            } else {
                this.animFrame = 0;
            }
        }

        // A visible sprite is restarted if it has stopped and then advanced a frame; a hidden one
        // is only stopped, so it is restarted once it is visible again.
        if (this.sprite != null) {
            if (this.sprite.visible) {
                if (!this.sprite.playing) {
                    this.sprite.restart();
                }

                this.sprite.advance();
            } else if (this.sprite.playing) {
                this.sprite.stop();
            }
        }

    }

    /**
     * Drops the images and releases the sprite; load must run again before the panel is drawn.
     */
    public final void unload() {
        this.tankImage = null;
        this.loadWordsImage = null;
        this.pointImage = null;
        this.redLineImage = null;
        this.loadWordsBanner = null;
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }

    }

    public final void renderOverlay(Graphics graphics) {
    }

    public final void onPause2() {
    }

    public final void onResume2() {
    }
}
