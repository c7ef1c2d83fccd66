/*
 * Plays a sprite animation at an Effect's rectangle and tests that rectangle against others.
 * Callers set anim and visible; each update scrolls the rectangle, on the first visible update
 * centres and restarts anim, then advances it until the last frame sets finished and clears
 * playing. started is set once and never cleared here, so the setup runs once per instance.
 */
import javax.microedition.lcdui.Image;

/**
 * One-shot animation centred in its rectangle, shifted every update by GameConfig.scrollDx/scrollDy.
 */
public final class Effect extends Rect {
    public int originX;
    public int originY;
    public Image image;
    public boolean playing;
    public boolean finished;
    public boolean visible;
    public Sprite2 anim;
    private boolean started;

    public final void update() {
        if (GameConfig.scrollDx != 0 || GameConfig.scrollDy != 0) {
            this.x += GameConfig.scrollDx;
            this.y += GameConfig.scrollDy;
        }

        if (this.visible && this.anim != null) {
            if (!this.started) {
                this.anim.setSequence(0);
                this.anim.setMirror(1, 0);
                this.anim.setFrame(0);
                // Centring example: a 40-wide rectangle at x 100 with a 24-wide frame puts the
                // sprite at 100 + (40 - 24) / 2 = 108.
                this.anim.setPosition(this.x + (this.width - this.anim.getWidth(0)) / 2, this.y + (this.height - this.anim.getHeight(0)) / 2);
                this.anim.setActive(true);
                this.anim.restart();
                this.started = true;
            }

            if (this.anim.visible) {
                this.anim.advance();
                if (this.anim.getFrameIndex() == this.anim.getFrameCount() - 1) {
                    this.playing = false;
                    this.finished = true;
                }
            }
        }

    }

    /**
     * For direction 0 with scrollX -32 and x 16, the result is (32 + 16) / 16 = 3. Sums of 2048 or
     * more wrap in the byte cast. Other directions return 0.
     */
    public final byte getDirectionDistance(byte direction) {
        byte distance = 0;
        if (direction == 0) {
            distance = (byte)((Math.abs(GameConfig.scrollX) + Math.abs(this.x)) / 16);
        } else if (direction == 1) {
            distance = (byte)((Math.abs(GameConfig.scrollY) + Math.abs(this.y)) / 16);
        }

        return distance;
    }

    public final boolean collidesWith(int otherX, int otherY, int otherWidth, int otherHeight) {
        // Centre distances are compared strictly, so edges that only touch do not collide: 10-wide
        // boxes at x 0 and x 10 have centres 10 apart, and 10 < 10 fails.
        return Math.abs(this.x + this.width / 2 - (otherX + otherWidth / 2)) < (this.width + otherWidth) / 2
                && Math.abs(this.y + this.height / 2 - (otherY + otherHeight / 2)) < (this.height + otherHeight) / 2;
    }
}
