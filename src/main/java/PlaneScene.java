/*
 * A BattleScreen-owned scene that draws the Plane.png image with a Luoxuanjiang sprite over it.
 * Depending on state, it also draws snow sprites, explosion patterns, missiles and two BaoZha
 * blasts. init loads the image and every sprite and sets values from level and difficulty, so it
 * has to run before paint, scroll or rebuildBuffer. rebuildBuffer makes a tinted copy of the image
 * that paintLayer overlays while flashFrames is above zero. scroll shifts the scene vertically
 * only while countdown is still positive.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlaneScene {
    public int x;
    public int y;
    BattleScreen owner;
    public Image image;
    public Sprite2 planeSprite;
    public int width;
    public int height;
    public int step;
    public Sprite2 snowSprite;
    public int maxCountdown;
    public int countdown;
    public byte state;
    public byte phase;
    public int sceneId;
    public Sprite2 blastA;
    public Sprite2 blastB;
    public int score;
    public int counter;
    public int level;
    public int flashFrames;
    public byte[] keyCodes;
    public Image buffer;
    public byte maxMissiles;
    public BulletPattern[] explosions;
    public int[][] planeFrames;
    public int[][] bombFrames;
    public Sprite2 snowSpriteB;
    public Sprite2 snowSpriteC;
    public Sprite2 snowSpriteD;
    public int threshold;
    public int touchX;
    public byte direction;
    public int[][] routes;
    public byte mode;
    boolean dirty;
    public int[][] grid;
    public int[][] hitboxes;
    public boolean enabled;
    public byte hits;
    public int[] limits;
    public byte pendingR;
    public Vector pendingA;
    public Vector pendingB;
    public Graphics bufferGraphics;
    public boolean ready;
    public ChaseBomb[] missiles;

    /**
     * Fills fixed tables and empty vectors only; position, size, image and sprites are set later
     * by init.
     */
    public PlaneScene(BattleScreen owner, int x, int y) {
        this.keyCodes = new byte[]{1, 2, 3, 4};
        this.grid = new int[2][2];
        this.hitboxes = new int[][]{new int[]{1, 10}, new int[]{13, 10}};
        this.limits = new int[2];
        this.routes = new int[7][2];
        this.buffer = null;
        this.bufferGraphics = null;
        this.flashFrames = 0;
        this.planeFrames = new int[][]{new int[]{141, 16, 22, 189}, new int[]{93, 53, 48, 60}, new int[]{51, 65, 43, 49}, new int[]{14, 71, 38, 32}, new int[]{163, 53, 48, 60}, new int[]{211, 64, 44, 49}, new int[]{255, 72, 36, 32}, new int[]{112, 176, 29, 23}, new int[]{163, 175, 29, 23}};
        this.bombFrames = new int[][]{new int[]{15, 105, 36, 34}, new int[]{51, 99, 42, 42}, new int[]{93, 99, 46, 59}, new int[]{139, 7, 26, 179}, new int[]{165, 99, 47, 59}, new int[]{211, 99, 43, 49}, new int[]{253, 106, 36, 34}, new int[]{117, 10, 22, 25}, new int[]{165, 10, 23, 25}};
        this.mode = 0;
        this.pendingA = new Vector();
        this.pendingB = new Vector();
        this.owner = owner;
        // Taken from GameConfig at construction; later changes to tileWidth are not seen.
        this.sceneId = GameConfig.tileWidth;
    }
    /**
     * Needs width, height and image from init. Background 0 draws the image once at the origin, 1
     * tiles it over the whole buffer, and any other value leaves the buffer blank before tinting.
     */
    public final void rebuildBuffer(byte background) {
        this.buffer = null;
        this.bufferGraphics = null;
        this.buffer = Image.createImage(this.width, this.height);
        this.bufferGraphics = this.buffer.getGraphics();
        if (this.buffer != null) {
            switch (background) {
                case 0: {
                    this.bufferGraphics.drawImage(this.image, 0, 0, 0);
                    break;
                }
                case 1: {
                    GameUtil.tileImage(this.bufferGraphics, this.image, 0, 0, this.width, this.height, (byte)1, 0, 0);
                    break;
                }
            }
            // Tint mode 0 replaces every pixel that is not opaque white with the given colour,
            // giving a single-colour silhouette; GameUtil.invertWhite then processes that result.
            this.buffer = tintImage(this.buffer, 0, null, 1878982656, 0);
            this.buffer = GameUtil.invertWhite(this.buffer);
        }
    }
    public final void init(int x, int y, byte level, byte difficulty) {
        this.level = level;
        this.x = x;
        this.y = y;
        // A failed load is swallowed here, but the next lines read the size from this.image, so
        // the resource must be present.
        try {
            this.image = Image.createImage("/png/Game/Plane.png");
        }
        catch (Exception ex) {}
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
        // The x argument is overwritten to centre the image on a 240-pixel-wide area: an image 100
        // pixels wide gives x = 70.
        this.x = (240 - this.width) / 2;
        this.step = 12;
        this.planeSprite = new Sprite2("/spritex/Luoxuanjiang.sprite", "/spritex/Luoxuanjiang.png");
        this.planeSprite.setSequence(0);
        this.planeSprite.setMirror(-1, 0);
        // Centres the sprite horizontally over the image using the width of its frame 0, and
        // aligns its top with the image.
        this.planeSprite.setPosition(this.x + (this.width - this.planeSprite.getWidth(0)) / 2, this.y);
        this.planeSprite.setActive(true);
        this.planeSprite.restart();
        // countdown gates behaviour elsewhere: scroll moves things only while it is above 0, and
        // blastB is painted only once it has reached 0 or below.
        this.maxCountdown = 2400;
        this.countdown = 2400;
        // Only levels 1 and 2 are handled; any other level leaves threshold, hits, maxMissiles and
        // enabled at their earlier values (0 and false on a new object).
        if (this.level == 1) {
            this.threshold = 150;
            this.hits = 9;
            this.enabled = true;
            this.maxMissiles = 8;
        } else if (this.level == 2) {
            this.threshold = 200;
            this.hits = 15;
            this.maxMissiles = 4;
            this.enabled = true;
        }
        this.snowSprite = new Sprite2("/spritex/snow.sprite", "/spritex/snow.png");
        this.snowSprite.setSequence(0);
        this.snowSprite.setMirror(1, 0);
        this.snowSpriteB = new Sprite2("/spritex/snow.sprite", "/spritex/snow.png");
        this.snowSpriteB.setSequence(0);
        this.snowSpriteB.setMirror(1, 0);
        this.snowSpriteC = new Sprite2("/spritex/snow.sprite", "/spritex/snow.png");
        this.snowSpriteC.setSequence(0);
        this.snowSpriteC.setMirror(1, 0);
        this.snowSpriteD = new Sprite2("/spritex/snow.sprite", "/spritex/snow.png");
        this.snowSpriteD.setSequence(0);
        this.snowSpriteD.setMirror(1, 0);
        this.explosions = new BulletPattern[2];
        for (int i = 0; i < this.explosions.length; ++i) {
            this.explosions[i] = new BulletPattern();
        }
        this.ready = true;
        this.blastA = new Sprite2("/spritex/BaoZha.sprite", "/spritex/BaoZha.png");
        this.blastB = new Sprite2("/spritex/BaoZha.sprite", "/spritex/BaoZha.png");
        // Difficulties 1 to 3 raise both limits in steps of 100 and 10; any other value keeps the
        // limits at zero from the constructor.
        if (difficulty == 1) {
            this.limits[0] = 150;
            this.limits[1] = 10;
        } else if (difficulty == 2) {
            this.limits[0] = 250;
            this.limits[1] = 20;
        } else if (difficulty == 3) {
            this.limits[0] = 350;
            this.limits[1] = 30;
        }
    }
    /**
     * Only the y argument is used; it is stored in touchX and compared with the scene's y. For
     * example, y = 50 against this.y = 80 gives direction -1, and equal values give 0.
     */
    public final void updateDirection(int x, int y) {
        this.touchX = y;
        if (this.touchX - this.y < 0) {
            this.direction = -1;
        } else if (this.touchX - this.y > 0) {
            this.direction = 1;
        } else if (this.touchX - this.y == 0) {
            this.direction = 0;
        }
    }
    /**
     * state selects what is drawn. State 1 draws only the active missiles, so the missiles array
     * must be assigned before that state is used. State 4 draws explosions first, so the scene
     * layer ends up on top of them.
     */
    public final void paint(Graphics g) {
        switch (this.state) {
            case 0: {
                this.paintLayer(g, (byte)0);
                break;
            }
            case 1: {
                for (int i = 0; i < this.missiles.length; ++i) {
                    if (!this.missiles[i].active) continue;
                    this.missiles[i].render(g);
                }
                break;
            }
            case 2: {
                this.paintLayer(g, (byte)0);
                break;
            }
            case 3: {
                this.paintLayer(g, (byte)1);
                if (this.snowSprite.visible) {
                    this.snowSprite.paint(g);
                }
                if (this.snowSpriteB.visible) {
                    this.snowSpriteB.paint(g);
                }
                if (this.snowSpriteC.visible) {
                    this.snowSpriteC.paint(g);
                }
                if (!this.snowSpriteD.visible) break;
                this.snowSpriteD.paint(g);
                break;
            }
            case 4: {
                for (int i = 0; i < this.explosions.length; ++i) {
                    if (!this.explosions[i].active) continue;
                    this.explosions[i].paint(g);
                }
                this.paintLayer(g, (byte)0);
            }
        }
    }
    /**
     * Layer 0 draws the image once at (x, y); layer 1 tiles it over width by height, offset by x
     * and y. Both then draw the Luoxuanjiang sprite when visible.
     */
    public final void paintLayer(Graphics g, byte layer) {
        switch (layer) {
            case 0: {
                int nW = this.image.getWidth();
                int nH = this.image.getHeight();
                g.drawImage(this.image, this.x, this.y, 0);
                if (this.planeSprite.visible) {
                    this.planeSprite.paint(g);
                }
                break;
            }
            case 1: {
                GameUtil.tileImage(g, this.image, 0, 0, this.width, this.height, (byte)1, this.x, this.y);
                if (this.planeSprite.visible) {
                    this.planeSprite.paint(g);
                }
                break;
            }
        }
        // The flash overlay appears for exactly flashFrames calls, because each paint decrements
        // the count by one.
        if (this.flashFrames > 0 && this.buffer != null) {
            int nW = this.buffer.getWidth();
            int nH = this.buffer.getHeight();
            g.drawImage(this.buffer, this.x, this.y, 0);
            --this.flashFrames;
        }
        if (this.blastA != null && this.blastA.visible) {
            this.blastA.paint(g);
        }
        if (this.countdown <= 0 && this.blastB != null && this.blastB.visible) {
            this.blastB.paint(g);
        }
    }
    /**
     * Only vertical movement is applied; deltaX is ignored. The visible sprites are moved by the
     * same delta so they stay aligned with the image. blastA and blastB are used without null
     * checks, so init must have run first.
     */
    public final void scroll(int deltaX, int deltaY) {
        if (this.countdown > 0) {
            this.x = this.x;
            this.y += deltaY;
            if (this.planeSprite.visible) {
                this.planeSprite.moveBy(0, deltaY);
            }
            if (this.blastA.visible) {
                this.blastA.moveBy(0, deltaY);
            }
            if (this.blastB.visible) {
                this.blastB.moveBy(0, deltaY);
            }
        }
    }

    /**
     * Leaves every field at its default; init builds the rest.
     */
    public PlaneScene() {}

    // mode 0: every pixel that is not opaque white becomes color;
    // mode 1: pixels matching colors (or transparent pixels when colors is null) are masked with color;
    // mode 2: fully transparent pixels become color
    public static Image tintImage(Image image, int option, int[] colors, int color, int mode) {
        if (image == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        // Reads all ARGB pixels into one array, using the image width as the row stride.
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < width * height; i++) {
            if (mode == 0) {
                if (pixels[i] != -1) {
                    pixels[i] = color;
                }
            } else if (mode == 1) {
                if (colors != null) {
                    for (int j = 0; j < colors.length; j++) {
                        if (pixels[i] == colors[j]) {
                            // Bitwise AND keeps only the bits that are set in color, so the alpha
                            // and channel values can only go down, never up.
                            pixels[i] &= color;
                        }
                    }
                    // With a colour list, the transparent-pixel branch below is skipped for this
                    // pixel.
                    continue;
                }
                if (pixels[i] == 0) {
                    pixels[i] &= color;
                }
            } else if (mode == 2 && pixels[i] == 0) {
                pixels[i] = color;
            }
        }
        Image result;
        // processAlpha is true, so the alpha channel of each pixel is kept in the new image.
        return result = Image.createRGBImage(pixels, width, height, true);
    }
}
