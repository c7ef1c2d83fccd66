/*
 * Runs one bullet pattern in two phases: in state 0 a shot sprite flies toward a target point, and
 * in state 1 a grid of SmallBomb objects spreads out from an origin. initArc or initLine places
 * the bombs and sets their per-tick motion, fire and setTarget start the shot, then update runs
 * once per tick and paint once per frame. Bombs go out a row or a column at a time, move along
 * their column's angle or along a shared line velocity, and drop out when they leave the 240x320
 * area. When no bomb is still in flight, the pattern turns itself off and resets its counters so
 * it can be used again.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Instances are reused: the bomb grid and the shot sprite are built on first use and kept until
 * release.
 */
public final class BulletPattern { //模式pattern
    /**
     * Centre, angular span and radius used by initArc; originX and originY are also the line start
     * for initLine.
     */
    private int originX, originY, angleStart, angleEnd, radius;
    /**
     * Indexed [column][row]. The first initArc or initLine call sizes it and later calls reuse it,
     * so they must not pass larger cols or rows.
     */
    public SmallBomb[][] grid;
    private Sprite2 sprite;
    /**
     * speed is the pixels an arc bomb travels per tick; step is the angle between adjacent
     * columns, in the same units as angleStart.
     */
    private int speed, step;
    /**
     * 0 while the shot flies, 1 while bombs move, and -1 once the pattern has finished, a value no
     * case in update or paint handles.
     */
    public byte state;
    public int counter;
    /**
     * The next row or column goes out once tickCounter exceeds this value, so the default of 1
     * releases one every 2 ticks.
     */
    public byte frameInterval = 1;
    private byte tickCounter;
    /**
     * Number of bomb groups released so far. It counts rows when the grid has several rows, and
     * columns in mode 2 with a single row.
     */
    public int revealedColumns;
    /**
     * Recomputed on each bomb tick as the number of bombs that are not in flight.
     */
    private int activeCount;
    public boolean active;
    /**
     * shotX and shotY track the flying shot; targetX and targetY are its destination, or the line
     * end in initLine.
     */
    private int shotX, shotY, targetX, targetY;
    /**
     * Sign of the remaining distance on each axis: -1, 0 or 1.
     */
    private byte dirX, dirY;
    /**
     * Per-tick movement used by the shot and, in mode 1, by every bomb.
     */
    private int stepX, stepY;
    /**
     * Chooses layout and motion: modes 0 and 3 fan the bombs out along the arc, mode 1 moves them
     * together along a line, and mode 2 releases arc columns one at a time. Only mode 0 draws and
     * flies the shot.
     */
    public int mode;
    
    public final void initArc(int cx, int cy, int r, int degStart, int degEnd, int cols, int rows, int spd) {
        this.originX = cx;
        this.originY = cy;
        this.angleStart = degStart;
        this.angleEnd = degEnd;
        this.speed = spd;
        this.radius = r;
        // Mode 0 divides the span by cols, so the last column stops one step short of angleEnd;
        // modes 2 and 3 divide by cols - 1 to put columns on both ends. For 0 to 180 with 6
        // columns, mode 0 gives a step of 30 (angles 0..150) and mode 3 gives 36 (angles 0..180).
        if (mode == 0) {
            this.step = (this.angleEnd - this.angleStart) / cols;
        } else if (mode == 3 || mode == 2) {
            this.step = (this.angleEnd - this.angleStart) / (cols - 1);
        }
        if (this.grid == null) {
            this.grid = new SmallBomb[cols][rows];
            for (int col = 0; col < cols; col++) {
                for (int _r = 0; _r < rows; _r++) {
                    this.grid[col][_r] = new SmallBomb();
                }
            }
        }
        for (int col = 0; col < cols; col++) {
            for (int _r = 0; _r < rows; _r++) {
                // Every row of a column starts at the same point on the circle. (r * (c << 8)) >>
                // 16 equals r * c / 256, so a radius of 40 with a cosFixed result of 128 gives an
                // offset of 20. Y is subtracted so that a positive sine points up the screen.
                this.grid[col][_r].setPosition(
                    this.originX + (this.radius * (GameUtil.cosFixed(this.angleStart + col * this.step) << 8) >> 16),
                    this.originY - (this.radius * (GameUtil.sinFixed(this.angleStart + col * this.step) << 8) >> 16)
                );
                // Bomb state 0 means paint draws the bomb with the shared static image rather than
                // its own sprite.
                this.grid[col][_r].state = 0;
            }
        }
        this.active = true;
    }
    
    public final void initLine(int ox, int oy, int tx, int ty, int spd, int cols, int rows) {
        this.originX = ox;
        this.originY = oy;
        this.targetX = tx;
        this.targetY = ty;
        this.speed = spd;
        if (this.grid == null) {
            this.grid = new SmallBomb[cols][rows];
            for (int col = 0; col < cols; col++) {
                for (int _r = 0; _r < rows; _r++) {
                    this.grid[col][_r] = new SmallBomb();
                }
            }
        }
        for (int col = 0; col < cols; col++) {
            for (int _r = 0; _r < rows; _r++) {
                // Even columns start 12 pixels left of the origin and odd columns 1 pixel right,
                // which gives two side-by-side lanes.
                this.grid[col][_r].setPosition(this.originX - ((col % 2 == 0) ? 12 : -1), this.originY);
                this.grid[col][_r].state = 0;
            }
        }
        if (this.targetX - this.originX > 0) {
            this.dirX = 1;
        } else if (this.targetX - this.originX < 0) {
            this.dirX = -1;
        } else if (this.targetX - this.originX == 0) {
            this.dirX = 0;
        }
        if (this.targetY - this.originY > 0) {
            this.dirY = 1;
        } else if (this.targetY - this.originY < 0) {
            this.dirY = -1;
        } else if (this.targetY - this.originY == 0) {
            this.dirY = 0;
        }
        // Scales the direction to length speed as (|dx| * speed * 10000 / distance) / 10000, with
        // the sign taken from dirX. For dx 30, dy 40 and speed 5 this is 1,500,000 / 50 = 30000,
        // then 3, and stepY comes out as 4. Math.max keeps the divisor at least 1, so a target
        // equal to the origin yields 0 instead of a division by zero.
        this.stepX = this.dirX * Math.abs(this.targetX - this.originX) * this.speed * 10000
                     / Math.max(1, GameUtil.longSqrt((long) ((this.targetX - this.originX) * (this.targetX - this.originX) + (this.targetY - this.originY) * (this.targetY - this.originY)))) / 10000;
        this.stepY = this.dirY * Math.abs(this.targetY - this.originY) * this.speed * 10000
                     / Math.max(1, GameUtil.longSqrt((long) ((this.targetX - this.originX) * (this.targetX - this.originX) + (this.targetY - this.originY) * (this.targetY - this.originY)))) / 10000;
        this.active = true;
    }
    
    public final void fire(int sx, int sy) {
        if (this.sprite == null) {
            // Built only on the first fire and reused for later shots. Mode-0 paint and update
            // read this sprite, so fire must run before them.
            this.sprite = new Sprite2("/spritex/Shot.sprite", "/spritex/Shot.png");
            this.sprite.setSequence(0);
            this.sprite.setMirror(-1, 0);
            this.sprite.setFrame(0);
        }
        this.shotX = sx;
        this.shotY = sy;
        this.sprite.setPosition(this.shotX, this.shotY);
        this.sprite.setActive(true);
        this.sprite.restart();
        // Returns to the shot phase even if a previous run ended with state -1.
        this.state = 0;
        this.active = true;
    }
    
    /**
     * Must follow fire, because direction and step are measured from the current shot position.
     */
    public final void setTarget(int tx, int ty) {
        this.targetX = tx;
        this.targetY = ty;
        if (this.targetX - this.shotX > 0) {
            this.dirX = 1;
        } else if (this.targetX - this.shotX < 0) {
            this.dirX = -1;
        } else if (this.targetX - this.shotX == 0) {
            this.dirX = 0;
        }
        if (this.targetY - this.shotY > 0) {
            this.dirY = 1;
        } else if (this.targetY - this.shotY < 0) {
            this.dirY = -1;
        } else if (this.targetY - this.shotY == 0) {
            this.dirY = 0;
        }
        // Uses the same scaling as initLine with a fixed speed of 12. For dx -60 and dy 80
        // (distance 100), integer division gives stepX -7 and stepY 9.
        this.stepX = this.dirX * Math.abs(this.targetX - this.shotX) * 12 * 10000
                     / Math.max(1, GameUtil.longSqrt((long) ((this.targetX - this.shotX) * (this.targetX - this.shotX) + (this.targetY - this.shotY) * (this.targetY - this.shotY)))) / 10000;
        this.stepY = this.dirY * Math.abs(this.targetY - this.shotY) * 12 * 10000
                     / Math.max(1, GameUtil.longSqrt((long) ((this.targetX - this.shotX) * (this.targetX - this.shotX) + (this.targetY - this.shotY) * (this.targetY - this.shotY)))) / 10000;
    }
    
    public final void paint(Graphics g) {
        if (!this.active) return;
        switch (this.state) {
            case 0:
                // Only mode 0 shows the shot, and the sprite is read without a null check, so fire
                // must already have run.
                if (this.mode == 0 && this.sprite.visible) {
                    this.sprite.paint(g);
                }
                break;
            case 1:
                for (int c = 0; c < this.grid.length; c++) {
                    for (int r = 0; r < this.grid[c].length; r++) {
                        if (this.grid[c][r] != null) {
                            SmallBomb bomb = this.grid[c][r];
                            switch (bomb.state) {
                                case 0:
                                    // Bombs not yet released, or already off-screen, have spent
                                    // set to false and are not drawn.
                                    if (bomb.spent) {
                                        g.drawImage(SmallBomb.bombImage, bomb.x, bomb.y, 0);
                                    }
                                    break;
                                case 1:
                                    // The animation advances once per paint, not once per update,
                                    // and the sprite hides itself on its last frame, so it plays
                                    // only once.
                                    if (bomb.sprite != null && bomb.sprite.visible) {
                                        bomb.sprite.paint(g);
                                        bomb.sprite.advance();
                                        if (bomb.sprite.getFrameIndex() == bomb.sprite.getFrameCount() - 1) {
                                            bomb.sprite.visible = false;
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                }
                break;
        }
    }

    // Fixed-point projection of speed along the angle, x component
    private static int projectX(int speed, int angle) {
        // With speed 6 and a cosFixed result of 128: 6 * 32768 >> 16 = 3 pixels.
        return (speed * (GameUtil.cosFixed(angle) << 8)) >> 16;
    }
    
    // Fixed-point projection of speed along the angle, y component (screen y points down)
    private static int projectY(int speed, int angle) {
        // The sine is negated so that a positive value moves the bomb up.
        return (speed * (-(GameUtil.sinFixed(angle) << 8))) >> 16;
    }
    
    private static boolean isOffScreen(int x, int y, int w, int h, int screenW, int screenH) {
        // True once the box lies wholly left of or above 0, or its top-left corner passes x 240 or
        // y 320.
        return x + w < 0 || x > 240 || y + h < 0 || y > 320;
    }
    
    /**
     * Clears every bomb's in-flight flag, so the bombs stop moving and drawing, and the next bomb
     * tick counts them among the finished ones.
     */
    public final void deactivateAll() {
        if (this.grid == null) return;
        for (int col = 0; col < this.grid.length; col++) {
            for (int _r = 0; _r < this.grid[col].length; _r++) {
                if (this.grid[col][_r] != null) {
                    this.grid[col][_r].spent = false;
                }
            }
        }
    }
    
    public final void update() {
        switch (this.state) {
            case 0:
                // Moves the shot by the global scroll offset so it keeps its place as the view
                // scrolls.
                if (GameConfig.scrollDx != 0 || GameConfig.scrollDy != 0) {
                    if (this.sprite != null) {
                        this.sprite.moveBy(GameConfig.scrollDx, GameConfig.scrollDy);
                    }
                }
                if (this.mode == 0) {
                    boolean moved = false;
                    // An axis keeps moving while the shot is on or before the target in that
                    // direction, so the shot can overshoot by up to one step; an axis whose dir is
                    // 0 never moves. Going from x 100 to 110 with a step of 3, it moves at 100,
                    // 103, 106 and 109, then stops at 112.
                    if (this.dirX == -1 && this.targetX - this.shotX <= 0 || this.dirX == 1 && this.targetX - this.shotX >= 0) {
                        moved = true;
                        // A step that rounded down to 0 is raised to ±1, so a slanted shot still
                        // reaches its target on both axes.
                        if (this.stepX == 0) {
                            this.stepX = this.dirX;
                        }
                        this.shotX += this.stepX;
                        this.sprite.moveBy(this.stepX, 0);
                        this.sprite.advance();
                    }
                    if (this.dirY == -1 && this.targetY - this.shotY <= 0 || this.dirY == 1 && this.targetY - this.shotY >= 0) {
                        moved = true;
                        if (this.stepY == 0) {
                            this.stepY = this.dirY;
                        }
                        this.shotY += this.stepY;
                        this.sprite.moveBy(0, this.stepY);
                        this.sprite.advance();
                    }
                    // When neither axis moved, the shot has arrived: it is hidden and the pattern
                    // enters the bomb phase.
                    if (!moved) {
                        if (this.sprite != null) {
                            this.sprite.setActive(false);
                        }
                        this.state++;
                        this.counter = 0;
                    }
                } else if (this.mode == 1) {
                    // Mode 1 only clears counter here; this method never moves mode 1 out of state
                    // 0.
                    this.counter = 0;
                }
                break;
            case 1:
                if (GameConfig.scrollDx != 0 || GameConfig.scrollDy != 0) {
                    if (this.grid != null) {
                        for (int c = 0; c < this.grid.length; c++) {
                            for (int r = 0; r < this.grid[c].length; r++) {
                                // Bombs shift with the scroll too, including those not yet
                                // released.
                                this.grid[c][r].move(GameConfig.scrollDx, GameConfig.scrollDy);
                            }
                        }
                    }
                }
                // With more than one row, rows are released one by one across all columns.
                // Otherwise mode 2 releases whole columns in turn, and the other modes release
                // every bomb at once.
                if (this.grid[0].length > 1) {
                    if (this.revealedColumns < this.grid[0].length) {
                        // The first row goes out on the first bomb tick, without waiting for
                        // tickCounter.
                        if (this.revealedColumns == 0) {
                            for (int c = 0; c < this.grid.length; c++) {
                                this.grid[c][this.revealedColumns].spent = true;
                            }
                            this.revealedColumns++;
                        }
                        for (int c = 0; c < this.grid.length; c++) {
                            for (int _c = 0; _c < this.revealedColumns; _c++) {
                                if (this.grid[c][_c].spent) {
                                    // Modes 0 and 3 send each column along its own angle; mode 1
                                    // moves every bomb by the shared line step.
                                    if (this.mode == 0 || this.mode == 3) {
                                        int moveX = projectX(this.speed, this.angleStart + c * this.step);
                                        int moveY = projectY(this.speed, this.angleStart + c * this.step);
                                        this.grid[c][_c].move(moveX, moveY);
                                    } else if (this.mode == 1) {
                                        this.grid[c][_c].move(this.stepX, this.stepY);
                                    }
                                    if (isOffScreen(this.grid[c][_c].x, this.grid[c][_c].y, this.grid[c][_c].width, this.grid[c][_c].height, 240, 320)) {
                                        // Leaving the screen takes a bomb out of flight for the
                                        // rest of the run, since each row is released only once.
                                        this.grid[c][_c].spent = false;
                                    }
                                }
                            }
                        }
                        this.tickCounter++;
                        // Once tickCounter passes frameInterval, the next row goes out and the
                        // count starts again from 0.
                        if (this.tickCounter > this.frameInterval) {
                            for (int c = 0; c < this.grid.length; c++) {
                                this.grid[c][this.revealedColumns].spent = true;
                            }
                            this.tickCounter = 0;
                            this.revealedColumns++;
                        }
                    } else {
                        // All rows are out, so only the bombs still in flight keep moving.
                        for (int c = 0; c < this.grid.length; c++) {
                            for (int _c = 0; _c < this.grid[0].length; _c++) {
                                if (this.grid[c][_c].spent) {
                                    if (this.mode == 0 || this.mode == 3) {
                                        int moveX = projectX(this.speed, this.angleStart + c * this.step);
                                        int moveY = projectY(this.speed, this.angleStart + c * this.step);
                                        this.grid[c][_c].move(moveX, moveY);
                                    } else if (this.mode == 1) {
                                        this.grid[c][_c].move(this.stepX, this.stepY);
                                    }
                                    if (isOffScreen(this.grid[c][_c].x, this.grid[c][_c].y, this.grid[c][_c].width, this.grid[c][_c].height, 240, 320)) {
                                        this.grid[c][_c].spent = false;
                                    }
                                }
                            }
                        }
                    }
                } else if (this.mode == 2) {
                    // Mode 2 with one row releases column after column, so the arc sweeps from
                    // angleStart toward angleEnd.
                    if (this.revealedColumns < this.grid.length) {
                        if (this.revealedColumns == 0) {
                            for (int c = 0; c < this.grid[this.revealedColumns].length; c++) {
                                this.grid[this.revealedColumns][c].spent = true;
                            }
                            this.revealedColumns++;
                        }
                        for (int _c = 0; _c < this.revealedColumns; _c++) {
                            for (int c = 0; c < this.grid[_c].length; c++) {
                                if (this.grid[_c][c].spent) {
                                    int moveX = projectX(this.speed, this.angleStart + _c * this.step);
                                    int moveY = projectY(this.speed, this.angleStart + _c * this.step);
                                    this.grid[_c][c].move(moveX, moveY);
                                    if (isOffScreen(this.grid[_c][c].x, this.grid[_c][c].y, this.grid[_c][c].width, this.grid[_c][c].height, 240, 320)) {
                                        this.grid[_c][c].spent = false;
                                    }
                                }
                            }
                        }
                        this.tickCounter++;
                        if (this.tickCounter > this.frameInterval) {
                            for (int c = 0; c < this.grid[this.revealedColumns].length; c++) {
                                this.grid[this.revealedColumns][c].spent = true;
                            }
                            this.tickCounter = 0;
                            this.revealedColumns++;
                        }
                    } else {
                        for (int _c = 0; _c < this.grid.length; _c++) {
                            for (int c = 0; c < this.grid[0].length; c++) {
                                if (this.grid[_c][c].spent) {
                                    int moveX = projectX(this.speed, this.angleStart + _c * this.step);
                                    int moveY = projectY(this.speed, this.angleStart + _c * this.step);
                                    this.grid[_c][c].move(moveX, moveY);
                                    if (isOffScreen(this.grid[_c][c].x, this.grid[_c][c].y, this.grid[_c][c].width, this.grid[_c][c].height, 240, 320)) {
                                        this.grid[_c][c].spent = false;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // counter records that the one-time release of every bomb has already
                    // happened.
                    if (this.counter == 0) {
                        for (int c = 0; c < this.grid.length; c++) {
                            for (int _c = 0; _c < this.grid[c].length; _c++) {
                                this.grid[c][_c].spent = true;
                            }
                        }
                        this.counter++;
                    }
                    for (int c = 0; c < this.grid.length; c++) {
                        for (int _c = 0; _c < this.grid[c].length; _c++) {
                            if (this.grid[c][_c].spent) {
                                if (this.mode == 0 || this.mode == 3) {
                                    int moveX = projectX(this.speed, this.angleStart + c * this.step);
                                    int moveY = projectY(this.speed, this.angleStart + c * this.step);
                                    this.grid[c][_c].move(moveX, moveY);
                                } else if (this.mode == 1) {
                                    this.grid[c][_c].move(this.stepX, this.stepY);
                                }
                                if (isOffScreen(this.grid[c][_c].x, this.grid[c][_c].y, this.grid[c][_c].width, this.grid[c][_c].height, 240, 320)) {
                                    this.grid[c][_c].spent = false;
                                }
                            }
                        }
                    }
                }
                // Counts the bombs not in flight, including any not yet released.
                this.activeCount = 0;
                for (int c = 0; c < this.grid.length; c++) {
                    for (int _c = 0; _c < this.grid[c].length; _c++) {
                        if (!this.grid[c][_c].spent) {
                            this.activeCount++;
                        }
                    }
                }
                // every bomb has left the screen: the pattern is finished
                if (this.activeCount == this.grid.length * this.grid[0].length) {
                    // state -1 matches no case in update, and active set to false stops paint. The
                    // counters return to 0 for the next init.
                    this.active = false;
                    this.state = -1;
                    this.counter = 0;
                    this.activeCount = 0;
                    this.revealedColumns = 0;
                    this.tickCounter = 0;
                }
                break;
        }
    }
    
    /**
     * Frees each bomb's sprite and the shot sprite and drops the grid, so the next initArc or
     * initLine allocates a fresh grid of the size it is given.
     */
    public final void release() {
        if (this.grid != null) {
            for (int col = 0; col < this.grid.length; col++) {
                for (int _r = 0; _r < this.grid[col].length; _r++) {
                    if (this.grid[col][_r] != null) {
                        if (this.grid[col][_r].sprite != null) {
                            this.grid[col][_r].sprite.release();
                            this.grid[col][_r].sprite = null;
                        }
                        this.grid[col][_r] = null;
                    }
                }
            }
            this.grid = null;
        }
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }
    }
}
