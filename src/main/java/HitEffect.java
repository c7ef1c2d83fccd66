/*
 * Shows a floating number that rises and then disappears. The number is drawn from an 11-frame
 * strip whose last frame is a prefix. start arms the effect, update moves it with the scroll
 * offset and raises it, and draw paints it while it is active. Type 0 rises once. Type 1 rises and
 * then either ends or shows a second value drawn from one of three strips supplied by the caller.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HitEffect {
    /**
     * Shared by every instance and loaded by the first constructor that finds it null;
     * releaseImages clears both, so a later constructor loads them again.
     */
    private static Image commonHitImage;
    private static Image criticalHitImage;
    private byte hitType;
    private int posX;
    private int posY;
    private boolean active;
    private int sourceX;
    private int spriteX;
    private byte phase;
    private boolean critical;
    private int chainMode;
    private int finishMode;
    private int offsetY;
    private boolean stageTwo;
    /**
     * Type 0 sets this at the end of its rise only when loops is set; type 1 sets it whenever it
     * ends. start clears it but leaves loops unchanged.
     */
    public boolean finished;
    public boolean loops;

    public HitEffect() {
        try {
            if (commonHitImage == null) {
                commonHitImage = Image.createImage("/png/Game/commonHit.png");
            }
            if (criticalHitImage == null) {
                criticalHitImage = Image.createImage("/png/Game/CRIThit.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void clearType(byte type) {
        hitType = 0;
    }

    public final void start(int posX, int posY, int halfWidth, int sourceX, int spriteX,
            byte phase, boolean critical, int chainMode, int finishMode, byte hitType) {
        // Every field is zeroed before the arguments are copied in, so offsetY and stageTwo from
        // an earlier run do not carry over.
        this.hitType = 0;
        this.posX = 0;
        this.posY = 0;
        this.sourceX = 0;
        this.spriteX = 0;
        this.phase = 0;
        this.chainMode = 0;
        this.offsetY = 0;
        this.finishMode = 0;
        this.critical = false;
        this.stageTwo = false;
        this.finished = false;
        this.posX = posX;
        this.posY = posY;
        this.sourceX = sourceX;
        this.spriteX = spriteX;
        this.hitType = hitType;
        this.phase = phase;
        this.critical = critical;
        this.chainMode = chainMode;
        this.finishMode = finishMode;
        this.active = true;
    }

    public final void draw(Graphics g, Image img0, Image img1, Image img2) {
        if (!active) {
            return;
        }
        switch (hitType) {
            case 0:
                // The critical strip is used only when chainMode is -1 and critical is set; any
                // other chainMode shows the common strip.
                if (chainMode == -1) {
                    if (critical) {
                        drawSprite(g, criticalHitImage, sourceX, posX, posY + offsetY);
                    } else {
                        drawSprite(g, commonHitImage, sourceX, posX, posY + offsetY);
                    }
                } else {
                    drawSprite(g, commonHitImage, sourceX, posX, posY + offsetY);
                }
                break;
            case 1:
                if (!stageTwo) {
                    if (chainMode == -1) {
                        if (critical) {
                            drawSprite(g, criticalHitImage, sourceX, posX, posY + offsetY);
                        } else {
                            drawSprite(g, commonHitImage, sourceX, posX, posY + offsetY);
                        }
                    } else {
                        drawSprite(g, commonHitImage, sourceX, posX, posY + offsetY);
                    }
                } else if (phase <= 2) {
                    drawSprite(g, img0, spriteX, posX, posY + offsetY);
                } else if (phase <= 4) {
                    drawSprite(g, img1, spriteX, posX, posY + offsetY);
                } else if (phase > 4) {
                    drawSprite(g, img2, spriteX, posX, posY + offsetY);
                }
                break;
        }
    }

    // The image is a strip of 11 frames; the last frame is drawn as a prefix before the number.
    private static void drawSprite(Graphics g, Image img, int value, int posX, int posY) {
        // For a 110-pixel strip each frame is 10 pixels wide, the prefix is cut from x 100, and
        // the digits start 10 pixels right of posX.
        int i = img.getWidth() / 11;
        GameUtil.drawImageClipped(g, img, i * 10, 0, i, img.getHeight(), posX, posY);
        GameUtil.drawNumberScaled(g, img, value, posX + i, posY, (byte) 11);
    }

    public final void update() {
        if (!active) {
            return;
        }
        // Adding the scroll delta keeps the number in the same place in the world while the view
        // moves.
        if (GameConfig.scrollDx != 0 || GameConfig.scrollDy != 0) {
            posX += GameConfig.scrollDx;
            posY += GameConfig.scrollDy;
        }
        switch (hitType) {
            case 0:
                // At 2 pixels per update, type 0 reaches -12 after 6 updates.
                offsetY -= 2;
                if (offsetY <= -12) {
                    offsetY = 0;
                    active = false;
                    if (loops) {
                        finished = true;
                    }
                }
                break;
            case 1:
                if (!stageTwo) {
                    offsetY -= 2;
                    // Stage one takes 10 updates to reach -20. offsetY then restarts at -6, so
                    // stage two also takes 10 updates to reach -26. A finishMode of -1 skips stage
                    // two.
                    if (offsetY <= -20) {
                        offsetY = -6;
                        if (finishMode == -1) {
                            active = false;
                            finished = true;
                        } else {
                            stageTwo = true;
                        }
                    }
                } else {
                    offsetY -= 2;
                    if (offsetY <= -26) {
                        offsetY = 0;
                        active = false;
                        finished = true;
                    }
                }
                break;
        }
    }

    public static void releaseImages() {
        if (commonHitImage != null) {
            commonHitImage = null;
        }
        if (criticalHitImage != null) {
            criticalHitImage = null;
        }
    }
}
