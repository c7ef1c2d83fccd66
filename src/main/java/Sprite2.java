import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated sprite read from a .sprite file. A frame is a list of image parts drawn at offsets
 * from the top-left position, plus numbered boxes; an action is a sequence of frame ids. Each
 * advance() steps one position through the current action.
 */
public final class Sprite2 {
    private static final short[][] NONE = new short[0][];
    public int posX;
    public int posY;
    public boolean visible = false;
    public boolean playing = true;
    public int frameIndex;       // position in the current action
    public int playMode = -1;    // passes to play; -1 or 0 loops forever
    public int mode;             // passes completed since the last restart or setMirror
    public int layer;            // draw-order tag, read by whoever paints the sprite
    private Image image;
    private short[][] parts = NONE;      // per frame: srcX, srcY, w, h, dx, dy for each part
    private short[][] boxes = NONE;      // per frame: x, y, w, h for each box, relative
    private short[][] actions = NONE;    // per action: frame ids
    private int action;
    private boolean backward;

    public Sprite2(String spritePath, String pngPath) {
        load(spritePath);
        try {
            this.image = Image.createImage(pngPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Sprite2(String spritePath, Image img) {
        load(spritePath);
        this.image = img;
    }

    /**
     * Big-endian: u16 frame count; per frame a u8 part count and the parts (s16 srcX, srcY, w, h,
     * dx, dy), a u8 box count and the boxes (s16 x, y, w, h); then a u16 action count and per
     * action a u16 length and the s16 frame ids. Any error leaves the sprite empty.
     */
    private void load(String path) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            short[][] p = new short[in.readUnsignedShort()][];
            short[][] b = new short[p.length][];
            for (int i = 0; i < p.length; i++) {
                p[i] = readShorts(in, in.readUnsignedByte() * 6);
                b[i] = readShorts(in, in.readUnsignedByte() * 4);
            }
            short[][] a = new short[in.readUnsignedShort()][];
            for (int i = 0; i < a.length; i++) {
                a[i] = readShorts(in, in.readUnsignedShort());
            }
            in.close();
            this.parts = p;
            this.boxes = b;
            this.actions = a;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static short[] readShorts(DataInputStream in, int n) throws IOException {
        short[] s = new short[n];
        for (int i = 0; i < n; i++) {
            s[i] = in.readShort();
        }
        return s;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void moveBy(int dx, int dy) {
        this.posX += dx;
        this.posY += dy;
    }

    public final void setActive(boolean visible) {
        this.visible = visible;
    }

    /** Selects an action from its first position; the current action is left as it is. */
    public final void setSequence(int a) {
        if (a != this.action) {
            this.action = a;
            this.frameIndex = 0;
            this.mode = 0;
        }
    }

    public final int getSequence() {
        return this.action;
    }

    /**
     * Loop mode: loops -1 plays forever, n plays n passes; reverse 1 plays backward. The
     * position and the playing flag are kept.
     */
    public final void setMirror(int loops, int reverse) {
        this.playMode = loops;
        this.backward = reverse != 0;
        this.mode = 0;
    }

    public final void setFrame(int pos) {
        this.frameIndex = pos;
    }

    public final int getFrameIndex() {
        return this.frameIndex;
    }

    public final int getFrameCount() {
        return this.action >= 0 && this.action < this.actions.length ? this.actions[this.action].length : 0;
    }

    /** Frame id at position pos of the current action, or -1. */
    public final int frameIdAt(int pos) {
        if (pos < 0 || pos >= getFrameCount()) {
            return -1;
        }
        int f = this.actions[this.action][pos];
        return f < this.parts.length ? f : -1;
    }

    /** Plays again from the current position: the pass count is cleared, nothing is rewound. */
    public final void restart() {
        this.mode = 0;
        this.playing = true;
    }

    public final void stop() {
        this.playing = false;
    }

    /**
     * One step while playing. After the last pass the sprite stays on the pass's last position
     * and stops playing; otherwise it wraps round.
     */
    public final void advance() {
        int n = getFrameCount();
        if (!this.playing || n == 0) {
            return;
        }
        this.frameIndex += this.backward ? -1 : 1;
        if (this.frameIndex < 0 || this.frameIndex >= n) {
            this.mode++;
            if (this.playMode > 0 && this.mode >= this.playMode) {
                this.playing = false;
                this.frameIndex = this.backward ? 0 : n - 1;
            } else {
                this.frameIndex = this.backward ? n - 1 : 0;
            }
        }
    }

    // Bounds of the frame at position pos, relative: k 0 left, 1 top, 2 right, 3 bottom.
    private int bound(int pos, int k) {
        int f = frameIdAt(pos);
        if (f < 0 || this.parts[f].length == 0) {
            return 0;
        }
        short[] p = this.parts[f];
        int v = k < 2 ? Integer.MAX_VALUE : Integer.MIN_VALUE;
        for (int i = 0; i < p.length; i += 6) {
            int e = p[i + 4 + (k & 1)];
            v = k < 2 ? Math.min(v, e) : Math.max(v, e + p[i + 2 + (k & 1)]);
        }
        return v;
    }

    public final int getWidth(int pos) {
        return bound(pos, 2) - bound(pos, 0);
    }

    public final int getHeight(int pos) {
        return bound(pos, 3) - bound(pos, 1);
    }

    public final int getFrameTop(int pos) {
        return bound(pos, 1);
    }

    public final int getFrameBottom(int pos) {
        return bound(pos, 3);
    }

    public final int getX(int pos) {
        return this.posX + bound(pos, 0);
    }

    public final int getY(int pos) {
        return this.posY + bound(pos, 1);
    }

    // Value k (0 x, 1 y, 2 w, 3 h) of box i in the frame at position pos, relative; 0 if missing.
    private int box(int pos, int i, int k) {
        int f = frameIdAt(pos);
        return f < 0 || i * 4 + k >= this.boxes[f].length ? 0 : this.boxes[f][i * 4 + k];
    }

    public final int getBoxX(int i) {
        return this.posX + box(this.frameIndex, i, 0);
    }

    public final int getBoxY(int i) {
        return this.posY + box(this.frameIndex, i, 1);
    }

    public final int getBoxWidth(int i) {
        return box(this.frameIndex, i, 2);
    }

    public final int getBoxHeight(int i) {
        return box(this.frameIndex, i, 3);
    }

    public final int getPartX(int pos, int i) {
        return this.posX + box(pos, i, 0);
    }

    public final int getPartY(int pos, int i) {
        return this.posY + box(pos, i, 1);
    }

    public final int getPartWidth(int pos, int i) {
        return box(pos, i, 2);
    }

    public final int getPartHeight(int pos, int i) {
        return box(pos, i, 3);
    }

    /** Box i of the current frame, relative to the position. */
    public final int getAnchorX(int i) {
        return box(this.frameIndex, i, 0);
    }

    public final int getAnchorY(int i) {
        return box(this.frameIndex, i, 1);
    }

    public final void paint(Graphics g) {
        paint(g, this.posX, this.posY);
    }

    /** Draws the current frame, if visible, with the sprite's top-left at (x, y). */
    public final void paint(Graphics g, int x, int y) {
        int f = frameIdAt(this.frameIndex);
        if (!this.visible || this.image == null || f < 0) {
            return;
        }
        short[] p = this.parts[f];
        for (int i = 0; i < p.length; i += 6) {
            g.drawRegion(this.image, p[i], p[i + 1], p[i + 2], p[i + 3], 0, x + p[i + 4], y + p[i + 5], Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void release() {
        this.image = null;
        this.parts = NONE;
        this.boxes = NONE;
        this.actions = NONE;
    }
}
