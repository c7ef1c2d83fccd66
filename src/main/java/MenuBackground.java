/*
 * Draws the menu backdrop as separate layers chosen by a type code from 0 to 4: a tiled fill,
 * counter-rotating gears with a top ornament, side columns with the top frame, a bottom ornament,
 * and the side and bottom frame. The constructor loads the images and works out tile counts for a
 * fixed 240 by 320 screen. update advances the rotation counter that the gear layer turns into
 * angles. The caller chooses the order of the layers, and release drops every image and buffer.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuBackground {
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int tileRows;
    private int tileCols;
    private int sideTileCount;
    private int tileWidth;
    private int tileHeight;
    private int rotation = 0;
    private int rotationPeriod = 0;
    private Image bgTile;
    private Image topImage;
    private Image sideImage;
    private Image bottomImage;
    private Image centerBottomImage;
    private Image centerTopImage;
    private Image rowImage;
    private Image colImage;
    private Image bigGearImage;
    private Image smallGearImage;
    private int bigGearSize;
    private int smallGearSize;
    /**
     * ARGB copies of the gear images are read once in the constructor; the rotated arrays are
     * square scratch arrays passed alongside them to drawRotated.
     */
    private int[] bigGearPixels;
    private int[] smallGearPixels;
    private int[] bigGearRotated;
    private int[] smallGearRotated;

    /** Loads the gear pixels and the frame images of the menu background. */
    public MenuBackground() {
        screenWidth = 240;
        screenHeight = 320;
        rotationPeriod = 72;
        try {
            bigGearImage = Image.createImage("/png/MenuBG/BigGear.png");
            // Pixels are stored row by row with a scan length equal to the image width. The
            // rotation buffer is a square whose side is GameUtil.hypot of the width and height.
            bigGearPixels = new int[bigGearImage.getWidth() * bigGearImage.getHeight()];
            bigGearImage.getRGB(bigGearPixels, 0, bigGearImage.getWidth(), 0, 0, bigGearImage.getWidth(), bigGearImage.getHeight());
            bigGearSize = GameUtil.hypot(bigGearImage.getWidth(), bigGearImage.getHeight());
            bigGearRotated = new int[bigGearSize * bigGearSize];
            smallGearImage = Image.createImage("/png/MenuBG/SmallGear.png");
            smallGearPixels = new int[smallGearImage.getWidth() * smallGearImage.getHeight()];
            smallGearImage.getRGB(smallGearPixels, 0, smallGearImage.getWidth(), 0, 0, smallGearImage.getWidth(), smallGearImage.getHeight());
            smallGearSize = GameUtil.hypot(smallGearImage.getWidth(), smallGearImage.getHeight());
            smallGearRotated = new int[smallGearSize * smallGearSize];
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            bgTile = Image.createImage("/png/MenuBG/MBG.png");
            topImage = Image.createImage("/png/MenuBG/top.png");
            sideImage = Image.createImage("/png/MenuBG/LeftRight.png");
            bottomImage = Image.createImage("/png/MenuBG/bottom.png");
            centerBottomImage = Image.createImage("/png/MenuBG/center_bottom.png");
            centerTopImage = Image.createImage("/png/MenuBG/center_top.png");
            rowImage = Image.createImage("/png/MenuBG/row.png");
            colImage = Image.createImage("/png/MenuBG/col.png");
            // Counts use ceiling division so a partial tile covers the edge. With a 50-pixel tile,
            // 240 / 50 is 4 with remainder 40, which gives 5 columns.
            tileWidth = bgTile.getWidth();
            tileHeight = bgTile.getHeight();
            if (screenWidth % tileWidth == 0) {
                tileCols = screenWidth / tileWidth;
            } else {
                tileCols = (screenWidth / tileWidth) + 1;
            }
            if (screenHeight % tileHeight == 0) {
                tileRows = screenHeight / tileHeight;
            } else {
                tileRows = (screenHeight / tileHeight) + 1;
            }
            if (screenHeight % colImage.getHeight() == 0) {
                sideTileCount = screenHeight / colImage.getHeight();
            } else {
                sideTileCount = (screenHeight / colImage.getHeight()) + 1;
            }
        } catch (Exception e) {
            System.out.println("========VMenuBG===========getImgError========");
        }
    }

    public final void draw(Graphics g, byte type) {
        try {
            if (type == 0) { // tiled background
                for (int row = 0; row < tileRows; row++) {
                    for (int col = 0; col < tileCols; col++) {
                        g.drawImage(bgTile, col * tileWidth, row * tileHeight, Graphics.LEFT | Graphics.TOP);
                    }
                }
            } else if (type == 1) { // rotating gears and the top center ornament
                // The big gear's angle falls from 360 while the small gears' angle rises from 0,
                // so they turn opposite ways. At rotation 18 of 72 the big gear is drawn at 270
                // degrees and the small gears at 90. The first small gear is offset by 3/59 and
                // 5/59 of the big gear's height.
                GameUtil.drawRotated(g, bigGearPixels, bigGearRotated, bigGearSize,
                        (bigGearImage.getWidth() - bigGearSize) / 2,
                        (bigGearImage.getHeight() - bigGearSize) / 2,
                        bigGearImage.getWidth(), bigGearImage.getHeight(),
                        360 - rotation * 360 / rotationPeriod);
                // small gears turn the opposite way to the big one
                GameUtil.drawRotated(g, smallGearPixels, smallGearRotated, smallGearSize,
                        (smallGearImage.getWidth() - smallGearSize) / 2 + bigGearImage.getHeight() * 3
                        / 59,
                        bigGearImage.getHeight() + (smallGearImage.getHeight() - smallGearSize)
                        / 2 - bigGearImage.getHeight() * 5 / 59, smallGearImage.getWidth(),
                        smallGearImage.getHeight(), rotation * 360 / rotationPeriod);
                // The second small gear sits right of the big gear, pulled 7 pixels in, and is
                // raised by 15/59 of the big gear's height plus half its own buffer.
                GameUtil.drawRotated(g, smallGearPixels, smallGearRotated, smallGearSize,
                        bigGearImage.getWidth() + (smallGearImage.getWidth() - smallGearSize)
                        / 2 - 7,
                        bigGearImage.getHeight() - bigGearImage.getHeight() * 15 / 59
                        - smallGearSize / 2, smallGearImage.getWidth(),
                        smallGearImage.getHeight(), rotation * 360 / rotationPeriod);
                // Centred horizontally, 2 pixels above the middle of the top frame.
                g.drawImage(centerTopImage, (screenWidth - centerTopImage.getWidth()) / 2,
                        topImage.getHeight() / 2 - 2, Graphics.LEFT | Graphics.TOP);
            } else if (type == 2) { // side columns and the top frame
                // The right column is inset one pixel from the edge. The top frame is drawn last
                // so it covers the upper ends of the columns.
                for (int row = 0; row < sideTileCount; row++) {
                    g.drawImage(colImage, 0, row * colImage.getHeight(), Graphics.LEFT | Graphics.TOP);
                    g.drawImage(colImage, screenWidth - colImage.getWidth() - 1, row * colImage.getHeight(),
                            Graphics.LEFT | Graphics.TOP);
                }
                g.drawImage(topImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            } else if (type == 3) { // bottom center ornament
                g.drawImage(centerBottomImage, (screenWidth - centerBottomImage.getWidth()) / 2,
                        screenHeight - centerBottomImage.getHeight(), Graphics.LEFT | Graphics.TOP);
            } else if (type == 4) { // side and bottom frame, split into left and right halves
                // Each frame image is split down the middle: the left half goes at x 0 and the
                // right half flush with the right edge, so the frame fits the screen whatever the
                // image width. The side halves start below the top frame.
                GameUtil.drawImageClipped(g, sideImage, 0, 0, sideImage.getWidth() / 2,
                        sideImage.getHeight(), 0, topImage.getHeight());
                GameUtil.drawImageClipped(g, sideImage, sideImage.getWidth() / 2, 0,
                        sideImage.getWidth() / 2, sideImage.getHeight(),
                        screenWidth - sideImage.getWidth() / 2, topImage.getHeight());
                GameUtil.drawImageClipped(g, bottomImage, 0, 0, bottomImage.getWidth() / 2,
                        bottomImage.getHeight(), 0, screenHeight - bottomImage.getHeight());
                GameUtil.drawImageClipped(g, bottomImage, bottomImage.getWidth() / 2, 0,
                        bottomImage.getWidth() / 2, bottomImage.getHeight(),
                        screenWidth - bottomImage.getWidth() / 2,
                        screenHeight - bottomImage.getHeight());
                // The row strip is drawn once where the left bottom half ends and once where the
                // right half begins.
                g.drawImage(rowImage, bottomImage.getWidth() / 2,
                        screenHeight - rowImage.getHeight(), Graphics.LEFT | Graphics.TOP);
                g.drawImage(rowImage, screenWidth
                        - (bottomImage.getWidth() / 2 + rowImage.getWidth()),
                        screenHeight - rowImage.getHeight(), Graphics.LEFT | Graphics.TOP);
            }
        } catch (Exception e) {
        }
    }

    /**
     * rotation takes 73 values, 0 through 72, before it wraps. At 72 the angles match those at 0,
     * so that pose is held for two frames.
     */
    public final void update() {
        if (rotation < rotationPeriod) {
            rotation++;
        } else {
            rotation = 0;
        }
    }

    /**
     * After this, draw meets null images and its catch ends each layer silently; nothing reloads
     * them.
     */
    public final void release() {
        bigGearImage = null;
        smallGearImage = null;
        bgTile = null;
        topImage = null;
        sideImage = null;
        bottomImage = null;
        centerBottomImage = null;
        centerTopImage = null;
        rowImage = null;
        colImage = null;
        bigGearPixels = null;
        smallGearPixels = null;
        bigGearRotated = null;
        smallGearRotated = null;
    }
}
