/*
 * Moves an owning Tank through a scripted pattern on the tile grid and drops a bullet above the
 * player. In state 0, update steps the owner vertically to its target. In state 1 it waits for
 * stage.active2 and sets a horizontal leg, and in state 2 it patrols that leg until the owner
 * stands in the player's column above the player. Each step moves x/y, the owner's coordinates and
 * both owner sprites together, and scrolling shifts them all along with the target. Callers set
 * owner, stepSize, the target and state 0; states -1 and 3 only scroll.
 */
import javax.microedition.lcdui.Image;

public final class GridMover {
    public int x;
    public int y;
    public int width;
    public int height;
    public int spanX;
    public int spanY;
    public int bulletX;
    public byte stepSize;
    public int anchorX;
    public int bulletY;
    public int anchorY;
    public int limit;
    public Tank owner;
    private int targetX;
    private int targetY;
    private byte dirX;
    private byte dirY;
    public byte state = (byte) -1;
    private byte mode;
    /**
     * Patrol direction for mode 1 legs: -1 heads toward smaller x, 1 toward larger x. It decides
     * which side of targetX ends the leg.
     */
    private byte dirMode;
    public byte facing;
    public int phase;
    public int[] cellSizes = {4, 4, 4, 4, 4, 4};
    public int[][] cellPoints = {{5, 13}, {5, 21}, {11, 13}, {11, 21}, {17, 13}, {17, 21}};
    public byte[] stepTable = new byte[]{0, 0, (byte) 1, (byte) 3, (byte) 2, (byte) 2};
    BattleScreen stage;

    public GridMover(BattleScreen stage) {
        new Rect();
        new Rect();
        this.stage = stage;
    }

    /**
     * dirX and dirY get the sign of target minus position; e.g. x 100 with targetX 64 gives dirX
     * -1. dirMode is left alone, so a mode 1 leg moves only if dirMode points toward the target.
     */
    public final void setTarget(int targetX, int targetY, byte mode) {
        this.targetX = targetX;
        this.targetY = targetY;
        if (this.targetX - this.x > 0) this.dirX = 1;
        else if (this.targetX - this.x < 0) this.dirX = -1;
        else if (this.targetX - this.x == 0) this.dirX = 0;
        if (this.targetY - this.y > 0) this.dirY = 1;
        else if (this.targetY - this.y < 0) this.dirY = -1;
        else if (this.targetY - this.y == 0) this.dirY = 0;
        this.mode = mode;
    }

    /**
     * Returns false once the leg is done. Mode 0 stops only when y equals targetY exactly, so that
     * distance must be a multiple of stepSize. Mode 1 stops once x reaches or passes targetX in
     * the dirMode direction. The owner's sprites and x/y move in step with x/y.
     */
    private boolean stepToward() {
        if (this.mode == 0) {
            if (Math.abs(this.targetY - this.y) == 0) return false;
            this.y += this.dirY * this.stepSize;
            this.owner.bodySprite.moveBy(0, this.dirY * this.stepSize);
            this.owner.turretSprite.moveBy(0, this.dirY * this.stepSize);
            this.owner.y += this.dirY * this.stepSize;
            return true;
        }
        if (this.mode == 1) {
            if (this.dirMode == -1) {
                if (this.targetX - this.x < 0) {
                    this.x += this.dirX * this.stepSize;
                    this.owner.bodySprite.moveBy(this.dirX * this.stepSize, 0);
                    this.owner.turretSprite.moveBy(this.dirX * this.stepSize, 0);
                    this.owner.x += this.dirX * this.stepSize;
                    return true;
                }
            } else if (this.dirMode == 1) {
                if (this.targetX - this.x > 0) {
                    this.x += this.dirX * this.stepSize;
                    this.owner.bodySprite.moveBy(this.dirX * this.stepSize, 0);
                    this.owner.turretSprite.moveBy(this.dirX * this.stepSize, 0);
                    this.owner.x += this.dirX * this.stepSize;
                    return true;
                }
            }
        }
        return false;
    }

    public final void update() {
        // Target and position shift together with the scroll, so the end of the leg stays at the
        // same place on the map.
        if (GameConfig.scrollDx != 0 || GameConfig.scrollDy != 0) {
            this.targetX += GameConfig.scrollDx;
            this.targetY += GameConfig.scrollDy;
            this.x += GameConfig.scrollDx;
            this.y += GameConfig.scrollDy;
            this.owner.bodySprite.moveBy(GameConfig.scrollDx, GameConfig.scrollDy);
            this.owner.turretSprite.moveBy(GameConfig.scrollDx, GameConfig.scrollDy);
            this.owner.x += GameConfig.scrollDx;
            this.owner.y += GameConfig.scrollDy;
        }
        switch (this.state) {
            case 0:
                // After the vertical leg ends, the first patrol leg is the one for dirMode -1.
                if (!stepToward()) {
                    this.state = (byte) 1;
                    this.dirMode = (byte) -1;
                }
                break;
            case 1:
                if (this.stage.active2) {
                    byte dirCase = this.dirMode;
                    // With dirMode 1 the leg ends 16 tileWidth-wide columns from scrollX; with dirMode
                    // -1 it ends 6 columns from scrollX.
                    if (dirCase == 1) {
                        setTarget(GameConfig.scrollX + (GameConfig.tileWidth * 16), GameConfig.scrollY + (GameConfig.tileHeight * 3), (byte) 1);
                        this.owner.direction = (byte) 2;
                        this.owner.setDirection((byte) 2);
                    } else if (dirCase == -1) {
                        setTarget(GameConfig.scrollX + (GameConfig.tileWidth * 6), GameConfig.scrollY + (GameConfig.tileHeight * 3), (byte) 1);
                        this.owner.direction = (byte) 0;
                        this.owner.setDirection((byte) 0);
                    }
                    this.state = (byte) 2;
                }
                break;
            case 2:
                // Grid cells come from abs(scrollX) plus a position, divided by the cell size
                // tileWidth or tileHeight.
                int col = (Math.abs(GameConfig.scrollX) + this.owner.x) / GameConfig.tileWidth;
                int row = (Math.abs(GameConfig.scrollY) + this.owner.y) / GameConfig.tileHeight;
                int endCol = (Math.abs(GameConfig.scrollX) + GameConfig.playerX) / GameConfig.tileWidth;
                int endRow = (Math.abs(GameConfig.scrollY) + GameConfig.playerY) / GameConfig.tileHeight;
                // Drop a bullet once aligned on the same grid column above the target
                if (row < endRow && col == endCol && (Math.abs(GameConfig.scrollX) + GameConfig.playerX) % GameConfig.tileWidth == 0 && (Math.abs(GameConfig.scrollX) + this.owner.x) % GameConfig.tileWidth == 0) {
                    // Both positions on the map must be exact tile multiples; e.g. tileWidth 16,
                    // scrollX -32 and owner.x 48 give 80, which is column 5 with no remainder.
                    this.owner.direction = (byte) 3;
                    this.owner.setDirection((byte) 3);
                    int count = BattleScreen.countTrailing(this.stage.effectLists);
                    Bullet bullet;
                    int slot;
                    if (this.stage.effectLists[count] != null) {
                        // A new 29-pixel bullet is appended to the chosen list. Its sheet is
                        // picked from bullet.level as it stands after construction.
                        bullet = new Bullet(this.bulletX, this.bulletY, 29, 29, GameConfig.tileWidth * 3 / 4, 0, false, false);
                        if (bullet.level == 1) {
                            bullet.sheet = BattleScreen.bulletImage2;
                        } else if (bullet.level == 2) {
                            bullet.sheet = BattleScreen.background2;
                        } else if (bullet.level == 3) {
                            bullet.sheet = BattleScreen.iconC;
                        } else if (bullet.level == 4) {
                            bullet.sheet = BattleScreen.coinImage;
                        } else if (bullet.level == 5) {
                            bullet.sheet = BattleScreen.imgBrightE;
                        } else if (bullet.level == 6) {
                            bullet.sheet = BattleScreen.heartImage;
                        }
                        bullet.flag = true;
                        slot = count;
                        this.stage.effectLists[slot].addElement(bullet);
                    }
                    slot = count;
                    if (this.stage.effectLists[slot] != null && (this.stage.effectLists[slot] == null || this.stage.effectLists[slot].size() != 0)) {
                        // The newest bullet in the list is launched centered under the mover:
                        // width 45 gives x + 8, and y starts just below the mover's bottom edge.
                        int bulletDrawX = this.x + ((this.width - 29) / 2);
                        int bulletDrawY = this.y + this.height;
                        bullet = (Bullet) this.stage.effectLists[slot].elementAt(this.stage.effectLists[slot].size() - 1);
                        bullet.start(bulletDrawX, bulletDrawY, (byte) 3, 240, 320);
                        bullet.active = true;
                    }
                    // State 3 has no case, so after one drop the mover no longer patrols.
                    this.state = (byte) 3;
                } else if (!stepToward()) {
                    // At the end of a leg it returns to state 1, which targets the opposite end
                    // once stage.active2 holds.
                    this.state = (byte) 1;
                    // Reverse the horizontal patrol direction
                    if (this.dirMode == -1) {
                        this.dirMode = (byte) 1;
                    } else {
                        this.dirMode = (byte) -1;
                    }
                }
                break;
        }
    }
}
