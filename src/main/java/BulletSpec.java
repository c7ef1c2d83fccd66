/**
 * Holds the parameters of one bullet pattern: a grid size with rows kept between 1 and 8 and cols
 * capped at 8, plus an origin, a velocity, a kind byte and a delay. It marks itself ready once
 * configure has filled these in.
 */
public final class BulletSpec {
    public int cols, rows;
    public int originX = 0, originY = 0, velocityX = 0, velocityY = 0;
    public boolean ready;
    public byte kind;
    public int delay;
    
    public final void configure(int cols, int rows, int ox, int oy, int vx, int vy, byte kind, int delay) {
        this.cols = cols;
        this.rows = rows;
        if (this.rows <= 0) this.rows = 1;
        if (this.cols >= 8) this.cols = 8;
        if (this.rows >= 8) this.rows = 8;
        this.velocityX = vx;
        this.velocityY = vy;
        this.originX = ox;
        this.originY = oy;
        this.kind = kind;
        this.delay = delay; //延迟
        this.ready = true;
    }
}
