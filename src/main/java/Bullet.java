/*
 * A projectile that moves in one of four directions by kind pixels per update plus the view's
 * scroll, and explodes once it has travelled its range. The caller sets sheet, calls start, then
 * calls update and draw each frame. update copies the bullet's box into owner, which hits and the
 * explosion placement read. The explosion sprite keeps painting after the bullet goes inactive.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet extends Rect {

	public Image sheet;
	/**
	 * -1 until start; 0 moves left, 1 up, 2 right, 3 down, and any other value fails the range
	 * test on the first update.
	 */
	public byte direction = -1;
	private int startX;
	private int startY;
	private int range;
	public int type;
	public boolean active;
	private boolean animStarted = false;
	private int frameCount = 0;
	private int frameIndex;
	public int delay;
	public Sprite2 sprite;
	public boolean spriteVisible;
	public int kind;
	public boolean bonusA;
	public boolean bonusB;
	public byte level;
	private int[] thresholds = { 0, 150, 230, 300 };
	public byte mode = 1;
	public int areaWidth;
	public int areaHeight;
	public Rect owner = new Rect();
	public int counter;
	public boolean flag;
	public boolean paused;
	public boolean done;

	public Bullet(int type, int range, int width, int height, int kind, int delay, boolean bonusA, boolean bonusB) {
		this.type = type;
		this.range = range;
		this.width = width;
		this.height = height;
		this.bonusA = bonusA;
		this.bonusB = bonusB;
		this.level = levelFor(type);
		this.kind = kind;
		this.delay = delay;
		this.sprite = new Sprite2("/spritex/Bullet.sprite", "/spritex/Bullet.png");
	}

	public final void start(int x, int y, byte direction, int targetX, int targetY) {
		this.x = x;
		this.startX = this.x;
		this.y = y;
		this.startY = this.y;
		this.direction = direction;
		this.active = true;
		this.animStarted = false;
		this.frameCount = 0;
		areaWidth = 240;
		areaHeight = 320;
	}

	/**
	 * Checks the bands of thresholds in order and keeps the last match, so 200 gives 2, 300 gives
	 * 4 rather than 3, and 0 or negatives give 0; bonusA forces 5 and bonusB then forces 6.
	 */
	public final byte levelFor(int value) {
		if (value == 0) {
			return 0;
		}
		byte result = 0;
		for (int i = 0; i < thresholds.length; i++) {
			if (i != thresholds.length - 1) {
				if (value > thresholds[i] && value <= thresholds[i + 1]) {
					result = (byte) (i + 1);
				}
			} else if (value >= thresholds[i]) {
				result = (byte) (i + 1);
			}
		}
		if (bonusA) {
			result = 5;
		}
		if (bonusB) {
			result = 6;
		}
		return result;
	}

	public final void draw(Graphics g) {
		// sheet is read before the active check, so it must be set even while the bullet is
		// inactive.
		int w = sheet.getWidth();
		int h = sheet.getHeight();
		if (active) {
			if (animStarted) {
				switch (direction) {
					case 0 :
						if (bonusB) {
							drawQuadrants(g, (byte) 0);
						} else {
							GameUtil.drawImageClipped(g, sheet, 0, 0, w / 4, h, x, y);
						}
						break;
					case 1 :
						if (bonusB) {
							drawQuadrants(g, (byte) 1);
						} else {
							int regionSize = w / 4;
							GameUtil.drawImageClipped(g, sheet, w / 4, 0, regionSize, h, x, y);
						}
						break;
					case 2 :
						if (bonusB) {
							drawQuadrants(g, (byte) 2);
						} else {
							GameUtil.drawImageClipped(g, sheet, w / 2, 0, w / 4, h, x, y);
						}
						break;
					case 3 :
						if (bonusB) {
							drawQuadrants(g, (byte) 3);
						} else {
							GameUtil.drawImageClipped(g, sheet, (w * 3) / 4, 0, w / 4, h, x, y);
						}
						break;
				}
				if (sprite.visible) {
					sprite.paint(g);
				}
			} else {
				// The first two draw calls after start paint nothing: frameCount reaches 2 on the
				// second, and the sheet is drawn from the third.
				frameCount++;
				if (frameCount > 1) {
					animStarted = true;
				}
			}
		} else if (spriteVisible && sprite.visible) {
			sprite.paint(g);
		}
	}

	/**
	 * With bonusB the direction's column is cut into top and bottom halves shown on alternate
	 * calls; frameIndex wraps from 101 to 0, so 100 and the next 0 both show the top half.
	 */
	private void drawQuadrants(Graphics g, byte offset) {
		int w = sheet.getWidth();
		int h = sheet.getHeight();
		switch (offset) {
			case 0 :
				if (frameIndex % 2 == 0) {
					GameUtil.drawImageClipped(g, sheet, 0, 0, w / 4, h / 2, x, y);
				} else {
					GameUtil.drawImageClipped(g, sheet, 0, h / 2, w / 4, h / 2, x, y);
				}
				break;
			case 1 :
				if (frameIndex % 2 == 0) {
					GameUtil.drawImageClipped(g, sheet, w / 4, 0, w / 4, h / 2, x, y);
				} else {
					int regionW = w / 4;
					int regionH = h / 2;
					GameUtil.drawImageClipped(g, sheet, w / 4, h / 2, regionW, regionH, x, y);
				}
				break;
			case 2 :
				if (frameIndex % 2 == 0) {
					GameUtil.drawImageClipped(g, sheet, w / 2, 0, w / 4, h / 2, x, y);
				} else {
					GameUtil.drawImageClipped(g, sheet, w / 2, h / 2, w / 4, h / 2, x, y);
				}
				break;
			case 3 :
				if (frameIndex % 2 == 0) {
					GameUtil.drawImageClipped(g, sheet, (w * 3) / 4, 0, w / 4, h / 2, x, y);
				} else {
					GameUtil.drawImageClipped(g, sheet, (w * 3) / 4, h / 2, w / 4, h / 2, x, y);
				}
				break;
		}
		frameIndex++;
		if (frameIndex > 100) {
			frameIndex = 0;
		}
	}

	public final void update() {
		if (active) {
			// Moves kind pixels along direction and with the view; owner is the area it covers.
			x += GameConfig.scrollDx + (direction == 0 ? -kind : direction == 2 ? kind : 0);
			y += GameConfig.scrollDy + (direction == 1 ? -kind : direction == 3 ? kind : 0);
			// The start point shifts with the scroll too, so the range test measures only the
			// bullet's own travel.
			startX += GameConfig.scrollDx;
			startY += GameConfig.scrollDy;
			owner.x = x;
			owner.y = y;
			owner.width = width;
			owner.height = height;
			// 是否仍在射程之内
			boolean inside;
			// E.g. direction 0, kind 4, range 40: the tenth update leaves startX - x at 40, which
			// fails the test and explodes.
			if (this.direction == 0) {
				inside = startX - x < range;
			} else if (this.direction == 1) {
				inside = startY - y < range;
			} else if (this.direction == 2) {
				inside = x - startX < range + this.width;
			} else {
				inside = this.direction == 3 && y - startY < range + height;
			}

			if (!inside) {
				explode();
			} else if (this.spriteVisible && this.sprite.getSequence() != 1) {
				this.sprite.setSequence(1);
				this.sprite.setMirror(1, 0);
				this.sprite.setPosition(owner.x + (owner.width - this.sprite.getWidth(0)) / 2, owner.y
						+ (owner.height - this.sprite.getHeight(0)) / 2);
				this.sprite.setActive(true);
				this.sprite.restart();
				active = false;
			}
		}
	}

	/**
	 * Clearing active makes this run at most once per start; the sprite is centred on owner, e.g.
	 * owner width 16 and sprite width 24 give owner.x - 4.
	 */
	public final void explode() {
		if (active) {
			this.sprite.setSequence(1);
			this.sprite.setMirror(1, 0);
			this.sprite.setPosition(owner.x + (owner.width - this.sprite.getWidth(0)) / 2, owner.y
					+ (owner.height - this.sprite.getHeight(0)) / 2);
			this.sprite.setActive(true);
			this.sprite.restart();
			this.spriteVisible = true;
			active = false;
		}
	}

	public final boolean hits(int x, int y, int w, int h) {
		// Compares centres with strict less-than, so boxes that only touch do not hit: owner x 0
		// width 10 against x 10 width 10 gives 10, not below 10.
		boolean overlapX = Math.abs(owner.x + owner.width / 2 - (x + w / 2)) < (owner.width + w) / 2;
		boolean overlapY = Math.abs(owner.y + owner.height / 2 - (y + h / 2)) < (owner.height + h) / 2;
		return overlapX && overlapY;
	}
}
