/*
 * Models one destructible map structure, such as a relic, brick, fountain, tree, fort or wall,
 * chosen by its type code, with health, defense and per-layer drawing. Callers set stats with
 * setStats and then call setPosition. setPosition derives pixel and hit bounds and lazily loads
 * the images and sprites for the type; the images are static and shared by every Tower. paint is
 * called once per layer and picks an animation from the ratio of health to maxHealth. When a
 * destruction animation reaches a chosen frame, paint sets finished and dirty, and nothing in this
 * class clears them. takeDamage lowers health, and release drops sprite references.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tower extends Rect
{
	/**
	 * paint and setPosition test these codes; any other value matches no case and draws nothing in
	 * the switch.
	 */
	private static final byte TOWER_TYPE_RELIC = 0;
	private static final byte TOWER_TYPE_RELIC2 = 1;
	private static final byte TOWER_TYPE_BRICK = 2;
	private static final byte TOWER_TYPE_FOUNTAIN_OF_LIFE = 3;
	private static final byte TOWER_TYPE_TREE_OF_LIFE = 4;
	private static final byte TOWER_TYPE_FORT = 5;
	private static final byte TOWER_TYPE_FORT2 = 6;
	private static final byte TOWER_TYPE_FORT3 = 7;
	private static final byte TOWER_TYPE_WALL = 8;
	private static final byte TOWER_TYPE_BRICK2 = 9;

	/**
	 * Only handed to the HintArrow built by startFireEffect.
	 */
	private byte spriteScale;
	private Rect healthBar;
	
	/**
	 * Hit box in pixels, derived by setPosition from the 16-pixel tileSize.
	 */
	public Rect bounds;
	
	/**
	 * Copied from health in setPosition, so setStats must run before setPosition; paint divides by
	 * it.
	 */
	public int maxHealth;
	public int health;
	public int defense;
	/**
	 * Holds the damage left after defense for the latest hit.
	 */
	public int lastDamage;
	
	/**
	 * Fixed at 16. It is used for bounds and for drawing, while pixelX and pixelY use the
	 * GameConfig tile sizes instead.
	 */
	private byte tileSize;
	
	public byte type;
	public boolean enabled;
	public boolean finished;
	
	/**
	 * Set together with finished whenever a destruction animation or a brick reaches its end.
	 */
	public boolean dirty;
	
	/**
	 * Created by startFireEffect, and drawn only for the fort types on layer 0.
	 */
	public HintArrow fireEffect;
	
	/**
	 * Created only for fountain, tree and fort types. It plays the animation shown once dead is
	 * true.
	 */
	private Sprite2 bulletSprite;
	Sprite2 sprite;
	
	/**
	 * 障碍
	 */
	private static Image badBarrierImage;
	/**
	 * 古迹
	 */
	private static Image houseRelicImage;
	/**
	 * 黄色砖
	 */
	private static Image yellowBrickImage;
	/**
	 * 红色砖
	 */
	private static Image redBrickImage;
	/**
	 * 蓝色砖
	 */
	private static Image blueBrickImage;
	
	/**
	 * Persists between paints and changes only when per falls in a range that assigns it. For
	 * example, a fort above 5000 keeps its previous value.
	 */
	private boolean dead;
	
	/**
	 * Full width of the health bar in pixels, fixed in setPosition from the starting health.
	 */
	private int barlen;
	private int barColor = 0x2793FF;
	
	/**
	 * 0, 1 and 2 select the red, blue and yellow brick images; any other value draws nothing.
	 */
	public byte brickType;

	int pixelX = 0;
	int pixelY = 0;

	public Tower()
	{
		// -100 matches no type code, so until setStats runs, paint falls to the default case.
		type = -100;
		tileSize = 16;
		bounds = new Rect();
	}
	
	public final void setStats(int health, int defense,byte type ,byte spriteScale)
	{
		this.health 			= 	health ;
		this.defense 			= 	defense ;
		this.type 	 			= 	type ;
		this.spriteScale 		= 	spriteScale ;
	}
	
	public final void startFireEffect(BattleScreen screen, int dmg, int msk, int colorIndex)
	{
		// The effect receives a snapshot of the current health and defense.
		fireEffect = new HintArrow(screen, health, defense, dmg, msk, type, spriteScale);
		// Screen position is the scroll offset plus the tower's pixel bounds.
		fireEffect.x = GameConfig.scrollX + bounds.x;
		fireEffect.y = GameConfig.scrollY + bounds.y;
		fireEffect.width = bounds.width;
		fireEffect.height = bounds.height;
		if (fireEffect.sprite == null)
		{
			fireEffect.sprite = new Sprite2("/spritex/fire.sprite", "/spritex/fire.png");
		}
		fireEffect.ownerId = colorIndex;
	}
	
	public final void setPosition(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		// For x=3, bounds.x is 3*16=48, while pixelX uses GameConfig.tileWidth.
		pixelX = this.x * GameConfig.tileWidth;
		pixelY = this.y * GameConfig.tileHeight;
		bounds.x = this.x * tileSize;
		bounds.width = this.width;
		// Relics, fountains and any other type get bounds one tile lower and one tile shorter;
		// forts, bricks, the wall and the tree keep the full rectangle. For y=2 and height=64, a
		// relic gets bounds.y=48 with height 48, and a fort gets bounds.y=32 with height 64.
		if (((type != TOWER_TYPE_BRICK) && (type != TOWER_TYPE_BRICK2)) && ((type != TOWER_TYPE_WALL) && (type != TOWER_TYPE_TREE_OF_LIFE)))
		{
			if ((type == TOWER_TYPE_FORT) || (type == TOWER_TYPE_FORT2) || (type == TOWER_TYPE_FORT3))
			{
				bounds.y = (this.y * tileSize);
				bounds.height = this.height;
			}
			else
			{
				bounds.y = (this.y * tileSize + tileSize);
				bounds.height = (this.height - tileSize);
			}
		}
		else
		{
			bounds.y = (this.y * tileSize);
			bounds.height = this.height;
		}
		maxHealth = health;
		if ((type == TOWER_TYPE_RELIC) || (type == TOWER_TYPE_RELIC2))
		{
			try
			{
				// Each image loads once and is shared by all towers; a failed load only prints a
				// stack trace and leaves it null.
				if (houseRelicImage == null)
				{
					houseRelicImage = Image.createImage("/png/Game/houseRelic.png");
				}
				sprite = new Sprite2("/spritex/BaoZha.sprite", "/spritex/BaoZha.png");
			}
			catch (Exception localException)
			{
				localException.printStackTrace();
			}
		}
		else if (type == TOWER_TYPE_BRICK)
		{
			try
			{
				if (yellowBrickImage == null)
				{
					yellowBrickImage = Image.createImage("/png/Game/yellowBrick.png");
				}
				if (redBrickImage == null)
				{
					redBrickImage = Image.createImage("/png/Game/redBrick.png");
				}
				if (blueBrickImage == null)
				{
					blueBrickImage = Image.createImage("/png/Game/blueBrick.png");
				}
			}
			catch (Exception localException)
			{
				localException.printStackTrace();
			}
		}
		else if ((type == TOWER_TYPE_FOUNTAIN_OF_LIFE) || (type == TOWER_TYPE_TREE_OF_LIFE) || (type == TOWER_TYPE_FORT) || (type == TOWER_TYPE_FORT2) || (type == TOWER_TYPE_FORT3))
		{
			if ((type == TOWER_TYPE_FOUNTAIN_OF_LIFE) || (type == TOWER_TYPE_TREE_OF_LIFE))
			{
				// Health 900 gives a 30-pixel bar. Above 1000 the divisor becomes 150, so health
				// 3000 gives 20 pixels instead of 100.
				barlen = (health / 30);
				if (health > 1000)
				{
					System.out.println(new StringBuffer("Blood=").append(health).toString());
					barlen = (health / 150);
				}
				healthBar = new Rect();
			}
			bulletSprite = new Sprite2("/spritex/Bullet.sprite", "/spritex/Bullet.png");
			sprite = new Sprite2("/spritex/BaoZha.sprite", "/spritex/BaoZha.png");
		}
		else if (type == TOWER_TYPE_WALL)
		{
			// Load failures here are ignored silently, and paint then skips the wall because its
			// image is null.
			try
			{
				if (badBarrierImage == null)
				{
					badBarrierImage = Image.createImage("/png/Game/badBarrier.png");
				}
			}
			catch (Exception localException) {}
		}
	}
	
	public final void paint(Graphics graphics, byte layer)
	{
		int seq = 0;
		int dir = 0;
		int per = 0;		
		if (type != TOWER_TYPE_BRICK)
		{
			// per is health in hundredths of a percent, so health 40 of 120 gives 3333. It stays
			// within int range only while health is at most 214748. Bricks leave per at 0 and
			// decide by health directly.
			per = 10000 * health / maxHealth;
		}
		switch (type)
		{
		case TOWER_TYPE_RELIC:
			if (layer == 0)
			{
				// Zero health plays sequence 8 unmirrored, and thirds of health map to 15, 14 and
				// 13. At exactly full health no branch matches, so seq stays 0.
				if (per <= 0)
				{
					seq = 8;
					dir = 1;
				}
				else if ((per > 0) && (per <= 3333))
				{
					seq = 15;
					dir = -1;
				}
				else if ((per > 3333) && (per <= 6666))
				{
					seq = 14;
					dir = -1;
				}
				else if ((per > 6666) && (per < 10000))
				{
					seq = 13;
					dir = -1;
				}
				// The sequence is restarted only when it changes, so the same animation keeps
				// playing across frames instead of resetting every paint.
				if (sprite.getSequence() != seq)
				{
					sprite.setSequence(seq);
					sprite.setMirror(dir, 0);
					sprite.setActive(true);
					sprite.restart();
				}
			}
			else if ((layer == 1) && (houseRelicImage != null))
			{
				int imgWidth = houseRelicImage.getWidth();
				int imgHeight = houseRelicImage.getHeight();
				// Aligns the image's bottom edge with four tiles below the tower's row.
				graphics.drawImage(houseRelicImage, GameConfig.scrollX + x * tileSize, GameConfig.scrollY + (y + 4) * tileSize - imgHeight, 0);
			}
			break;
		case TOWER_TYPE_RELIC2:
			if (layer == 0)
			{
				if (per <= 0)
				{
					seq = 8; 
					dir = 1;
				}
				else if ((per > 0) && (per <= 3333))
				{
					seq = 18;
					dir = -1;
				}
				else if ((per > 3333) && (per <= 6666))
				{
					seq = 17;
					dir = -1;
				}
				else if ((per > 6666) && (per < 10000))
				{
					seq = 16;
					dir = -1;
				}
				if (sprite.getSequence() != seq)
				{
					sprite.setSequence(seq);
					sprite.setMirror(dir, 0);
					sprite.setActive(true);
					sprite.restart();
				}
			}
			else if ((layer == 1) && (houseRelicImage != null))
			{
				int imgWidth = houseRelicImage.getWidth();
				int imgHeight = houseRelicImage.getHeight();
				graphics.drawImage(houseRelicImage, GameConfig.scrollX + x * tileSize, GameConfig.scrollY + (y + 4) * tileSize - imgHeight, 0);
			}
			break;
		case TOWER_TYPE_FOUNTAIN_OF_LIFE:
			if (layer == 0)
			{
				// Fountains use halves: sequence 10 for 50% or less and 11 above that. Full health
				// matches nothing and leaves dead as it was.
				if (per <= 0)
				{
					seq = 0;
					dir = 1;
					dead = true;
				}
				else if ((per > 0) && (per <= 5000))
				{
					seq = 10; 
					dir = -1;
					dead = false;
				}
				else if ((per > 5000) && (per < 10000))
				{
					seq = 11;
					dir = -1;
					dead = false;
				}
				// Once dead, the destruction animation plays on bulletSprite instead of sprite.
				if (dead)
				{
					bulletSprite.setSequence(seq);
					bulletSprite.setMirror(dir, 0);
					bulletSprite.setActive(true);
					bulletSprite.restart();
				}
				else
				{
					if (sprite.getSequence() != seq)
					{
						sprite.setSequence(seq);
						sprite.setMirror(dir, 0);
						sprite.setActive(true);
						sprite.restart();
					}
				}
			}
			break;
		case TOWER_TYPE_TREE_OF_LIFE:
			if (layer == 0)
			{
				// The tree has no branch above 6666, so a lightly damaged or full tree gets seq 0
				// with dead unchanged.
				if (per <= 0)
				{
					seq = 0;
					dir = 1;
					dead = true;
				}
				else if ((per > 0) && (per <= 3333))
				{
					seq = 10;
					dir = -1;
					dead = false;
				}
				else if ((per > 3333) && (per <= 6666))
				{
					seq = 9;
					dir = -1;
					dead = false;
				}
				if (dead)
				{
					bulletSprite.setSequence(seq);
					bulletSprite.setMirror(dir, 0);
					bulletSprite.setActive(true);
					bulletSprite.restart();
				}
				else
				{
					if (sprite.getSequence() != seq)
					{
						sprite.setSequence(seq);
						sprite.setMirror(dir, 0);
						sprite.setActive(true);
						sprite.restart();
					}
				}
			}
			break;
		case TOWER_TYPE_FORT:
		case TOWER_TYPE_FORT2:
		case TOWER_TYPE_FORT3:
			if (layer == 0)
			{
				// Forts change only at zero and at 50% or below; above 50% seq stays 0.
				if (per <= 0)
				{
					seq = 0;
					dir = 1;
					dead = true;
				}
				else if ((per > 0) && (per <= 5000))
				{
					seq = 12;
					dir = -1;
					dead = false;
				}
				if (dead)
				{
					bulletSprite.setSequence(seq);
					bulletSprite.setMirror(dir, 0);
					bulletSprite.setActive(true);
					bulletSprite.restart();
				}
				else
				{
					if (sprite.getSequence() != seq)
					{
						sprite.setSequence(seq);
						sprite.setMirror(dir, 0);
						sprite.setActive(true);
						sprite.restart();
					}
				}
				if (this.fireEffect != null)
				{
					// 开火特效只在状态1时绘制
					if ((fireEffect.state == 1) && (fireEffect.sprite != null) && (fireEffect.sprite.visible))
					{
						fireEffect.sprite.paint(graphics);
					}
				}
			}
			break;
		case TOWER_TYPE_BRICK:
			// A destroyed brick is marked only once. A brick at full health is not drawn by this
			// method at all.
			if (health <= 0)
			{
				if (finished == false)
				{
					finished = true;
					dirty = true;
				}
			}
			else if ((health > 0) && (health < maxHealth))
			{
				if (layer == 0)
				{
					// A damaged brick is drawn in two passes: the top half on layer 0 at one tile
					// above y, and the bottom half on layer 1 directly below it. For a 32-pixel
					// image, rows 0 to 15 go at (y-1)*16 and rows 16 to 31 go 16 pixels lower.
					if (brickType == 0)
					{
						if (redBrickImage != null)
						{
							int w = redBrickImage.getWidth();
							int h = redBrickImage.getHeight();
							GameUtil.drawImageClipped(graphics, redBrickImage, 0, 0, w, h / 2, GameConfig.scrollX + x * tileSize, GameConfig.scrollY + (y - 1) * tileSize);
						}
					}
					else if (brickType == 1)
					{
						if (blueBrickImage != null)
						{
							int w = blueBrickImage.getWidth();
							int h = blueBrickImage.getHeight();
							GameUtil.drawImageClipped(graphics, blueBrickImage, 0, 0, w, h / 2, GameConfig.scrollX + x * tileSize, GameConfig.scrollY + (y - 1) * tileSize);
						}
					}
					else if (brickType == 2)
					{
						if (yellowBrickImage != null)
						{
							int w = yellowBrickImage.getWidth();
							int h = yellowBrickImage.getHeight();
							GameUtil.drawImageClipped(graphics, yellowBrickImage, 0, 0, w, h / 2, GameConfig.scrollX + x * tileSize, GameConfig.scrollY + (y - 1) * tileSize);
						}
					}
				}
				else if (layer == 1)
				{
					if (brickType == 0)
					{
						if (redBrickImage != null)
						{
							int w = redBrickImage.getWidth();
							int h = redBrickImage.getHeight();
							GameUtil.drawImageClipped(graphics, redBrickImage, 0, h / 2, w, h / 2, GameConfig.scrollX + x * tileSize, GameConfig.scrollY + (y - 1) * tileSize + h / 2);
						}
					}
					else if (brickType == 1)
					{
						if (blueBrickImage != null)
						{
							int w = blueBrickImage.getWidth();
							int h = blueBrickImage.getHeight();
							GameUtil.drawImageClipped(graphics, blueBrickImage, 0, h / 2, w, h / 2, GameConfig.scrollX + x * tileSize, GameConfig.scrollY + (y - 1) * tileSize + h / 2);
						}
					}
					else if (brickType == 2)
					{
						if (yellowBrickImage != null)
						{
							int w = yellowBrickImage.getWidth();
							int h = yellowBrickImage.getHeight();
							GameUtil.drawImageClipped(graphics, yellowBrickImage, 0, h / 2, w, h / 2, GameConfig.scrollX + x * tileSize, GameConfig.scrollY + (y - 1) * tileSize + h / 2);
						}
					}
				}
			}
			break;
		case TOWER_TYPE_BRICK2:
			// This type only marks itself finished when its health reaches zero and never draws.
			if ((health <= 0) && (finished == false))
			{
				finished = true;
				dirty = true;
			}
			break;
		case TOWER_TYPE_WALL:
			if ((layer == 1) && (badBarrierImage != null))
			{
				int w = badBarrierImage.getWidth();
				int h = badBarrierImage.getHeight();
				graphics.drawImage(badBarrierImage, GameConfig.scrollX + x * tileSize, GameConfig.scrollY + y * tileSize, 0);
			}
			break;
		default:
			break;
		}
		// The living animation runs on sprite and the dead one on bulletSprite; only one of them
		// is drawn per paint.
		if (dead == false)
		{
			if ((sprite != null) && (sprite.visible))
			{
				int xbx = 0;
				int xby = 0;
				if ((type == TOWER_TYPE_RELIC) || (type == TOWER_TYPE_RELIC2))
				{
					// A relic is nudged only for its zero-health sequence 8. Fountains, trees and
					// forts always get their fixed offsets.
					if (seq == 8)
					{
						xbx = -3;
						xby = 15;
					}
				}
				else if ((type == TOWER_TYPE_FOUNTAIN_OF_LIFE) || (type == TOWER_TYPE_TREE_OF_LIFE))
				{
					xbx = 3;
					xby = 11;
				}
				else if ((type == TOWER_TYPE_FORT) || (type == TOWER_TYPE_FORT2) || (type == TOWER_TYPE_FORT3))
				{
					xbx = 5;
					xby = 8;
				}
				// The sprite's bottom sits at the tower's top pixel plus height, raised by xby.
				sprite.setPosition(GameConfig.scrollX + x * tileSize + xbx, GameConfig.scrollY + y * tileSize + height - sprite.getHeight(0) - xby);
				if (sprite.playMode == 1)
				{
					// In play mode 1 a relic counts as finished at frame 3, and any sprite is
					// switched off on its last frame.
					if ((type == TOWER_TYPE_RELIC) || (type == TOWER_TYPE_RELIC2))
					{
						if (sprite.getFrameIndex() == 3)
						{
							finished = true;
							dirty = true;
						}
					}
					// Hiding the sprite on the last frame lets it end, and then it stays hidden.
					if (sprite.getFrameIndex() == sprite.getFrameCount() - 1)
					{
						sprite.setActive(false);
					}
				}
				// Each paint draws the current frame and then steps it, and the sprite switches
				// off once it stops playing.
				sprite.paint(graphics);
				sprite.advance();
				if (!sprite.playing)
				{
					sprite.setActive(false);
				}
			}
		}
		else if ((bulletSprite != null) && (bulletSprite.visible))
		{
			if ((type == TOWER_TYPE_FOUNTAIN_OF_LIFE) || (type == TOWER_TYPE_TREE_OF_LIFE))
			{
				// Centered horizontally within width, with fountains and trees raised 4 pixels
				// above the bottom.
				bulletSprite.setPosition(GameConfig.scrollX + x * tileSize + (width - bulletSprite.getWidth(0)) / 2, GameConfig.scrollY + y * tileSize + height - bulletSprite.getHeight(0) - 4);
			}
			else if ((type == TOWER_TYPE_FORT) || (type == TOWER_TYPE_FORT2) || (type == TOWER_TYPE_FORT3))
			{
				bulletSprite.setPosition(GameConfig.scrollX + x * tileSize + (width - bulletSprite.getWidth(0)) / 2, GameConfig.scrollY + y * tileSize + height - bulletSprite.getHeight(0));
			}
			if ((type == TOWER_TYPE_FOUNTAIN_OF_LIFE) || (type == TOWER_TYPE_TREE_OF_LIFE))
			{
				// Fountains and trees finish at frame 1 of the destruction animation, and forts at
				// frame 2.
				if (bulletSprite.getFrameIndex() == 1)
				{
					finished = true;
					dirty = true;
				}
			}
			else if ((type == TOWER_TYPE_FORT) || (type == TOWER_TYPE_FORT2) || (type == TOWER_TYPE_FORT3))
			{
				if (bulletSprite.getFrameIndex() == 2)
				{
					finished = true;
					dirty = true;
				}
			}
			if (bulletSprite.getFrameIndex() == bulletSprite.getFrameCount() - 1)
			{
				bulletSprite.setActive(false);
			}
			bulletSprite.paint(graphics);
			bulletSprite.advance();
			if (!bulletSprite.playing)
			{
				bulletSprite.setActive(false);
			}
		}
	}
	
	public final byte getGridCoord(byte colRow)
	{
		byte gridCoord = 0;
		// colRow 0 gives the column and 1 gives the row; any other value gives 0. The byte cast
		// wraps values above 127, so 130 becomes -126.
		if (colRow == 0)
		{
			gridCoord = (byte) x;
		}
		else if (colRow == 1)
		{
			gridCoord = (byte) y;
		}
		return gridCoord;
	}

	public final void paintHealthBar(Graphics graphics)
	{
		// healthBar is created only for fountain and tree types, so only those may call this.
		if (health <= 0)
		{
			return;
		}
		// Health 450 of 900 with a 30-pixel bar fills 15 pixels.
		healthBar.width = (health * barlen / maxHealth);
		healthBar.height = 4;
		// The bar is centered over the tower's width and sits 22 pixels above its top row.
		healthBar.x = (GameConfig.scrollX + x * tileSize + (width - barlen) / 2);
		healthBar.y = (GameConfig.scrollY + y * tileSize - 22);
		// Draws a black full-length backing, then the colored fill, then a white outline, and
		// leaves the graphics color set to red for the caller.
		graphics.setColor(0);
		graphics.fillRect(healthBar.x, healthBar.y, barlen, healthBar.height);
		graphics.setColor(barColor);
		graphics.fillRect(healthBar.x, healthBar.y, healthBar.width, healthBar.height);
		graphics.setColor(0xFFFFFF);
		graphics.drawRect(healthBar.x, healthBar.y, barlen, healthBar.height);
		graphics.setColor(0xFF0000);
	}

	public final void takeDamage(int damage)
	{
		// Defense is subtracted from each hit, e.g. 50 damage against 20 defense removes 30. A hit
		// weaker than defense removes nothing.
		damage = Math.max(damage - defense, 0);

		// lastDamage records the reduced amount, not the raw hit.
		this.lastDamage = damage;
		this.health -= damage;

		// The clamp keeps health at zero or above, so per in paint bottoms out at 0.
		if (this.health < 0)
		{
			this.health = 0;
		}
	}

	public final void release()
	{
		// After this call, paint and paintHealthBar must not be called for types that use these
		// objects.
		healthBar = null;
		if (sprite != null)
		{
			sprite.release();
			sprite = null;
		}
		if (bulletSprite != null)
		{
			bulletSprite.release();
			bulletSprite = null;
		}
		if (fireEffect != null)
		{
			if (fireEffect.sprite != null)
			{
				fireEffect.sprite.release();
				fireEffect.sprite = null;
			}
			if (fireEffect.level != null)
			{
				fireEffect.level = null;
			}
			fireEffect = null;
		}
	}
}
