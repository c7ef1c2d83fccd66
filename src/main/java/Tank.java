/*
 * Simulates one tank on a tiled, scrolling battlefield. It is either the player-driven unit
 * (aiType -1) or a computer-driven one (aiType 0 or 1). Each frame the owner calls tick for the
 * player or updateAi for the others. Both drive an integer state machine that steps the tank along
 * its facing, asks world.isBlocked about terrain, tests overlap against world.units, and advances
 * sprite animations. The position lives in x/y in screen space; centerX/centerY and hitbox hold
 * the same top-left corner in map space, found by adding the absolute GameConfig scroll. The
 * player path scrolls the map layers itself once the tank reaches the middle of the 240 by 320
 * view, and the draw methods only paint what the update methods positioned. loadSprites must run
 * before placeAt, setDirection or any update, since body and turret sprites are used without null
 * checks.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tank extends Rect {
   /**
    * Footprint of the tank in pixels, 32 by 32. It is used for sprite centring, every collision
    * box and the leading-edge arithmetic in the movement methods.
    */
   public int width2;
   public int height2;
   /**
    * Pixels covered by one movement step along the facing. It also scales the AI turn odds, so
    * faster tanks reach turn thresholds after fewer steps.
    */
   public byte speed;
   /**
    * Facing as traced through tryMoveForward: 0 lowers x (left), 1 lowers y (up), 2 raises x, 3
    * raises y. It stays -1 until setDirection runs, and the turn helpers do nothing while it is
    * negative.
    */
   public byte direction;
   /**
    * Last direction the player path snapped to. tick compares it with the queued key's direction
    * to tell a new turn from continued travel.
    */
   private byte prevDirection;
   /**
    * State codes as used below: 0 waiting, 1 about to pause, 2 moving, 3 bullet animation ending
    * in deactivation, 4 frozen, 5 blocked on this step, 6 timed pause, 7 waiting after tryMoveBy
    * was blocked, -2 finished.
    */
   public byte state;
   /**
    * While true, a frozen AI tank holds its freezeTimer in updateFrozen. The player's inline
    * freeze countdown in tick does not look at it.
    */
   private boolean stopped;
   public boolean active;
   private int[] steps;
   /**
    * Stored by setStats and fed back unchanged by refreshStats.
    */
   public int tileX;
   public int tileY;
   /**
    * Current hit points. The health bar width is health * barWidth / maxHealth, so maxHealth must
    * be positive before drawHealthBar runs.
    */
   public int health;
   private int maxHealth;
   /**
    * Full pixel width of the health bar, derived in setStats from maxHealth.
    */
   private int barWidth;
   /**
    * Number of extra tickMoveTimer calls before the tank is loaded again; see tickMoveTimer for
    * the count.
    */
   public int reloadTime;
   public int range;
   public int damage;
   private Pair images;
   /**
    * Map size in tiles and tile edge in pixels. placeAt uses them to turn tile positions into
    * pixels, and movePlayer uses them for its right and bottom scroll limits.
    */
   private int mapCols;
   private int mapRows;
   private byte tileSize;
   /**
    * -1 marks the player tank (shield and pulse sprites, no health bar). 0 and 1 select the two AI
    * behaviours in updateAi.
    */
   public int aiType;
   /**
    * Passed to world.isBlocked, so which tiles stop this tank depends on it. Values 7, 8, 10 and
    * 11 also pick the alternate freeze sprite sequences.
    */
   public int terrainType;
   public int waitTime;
   private int armor;
   /**
    * Selects the firing roll in act: -1 uses the current delay as the percent chance, -3 uses 100,
    * and any other value skips the roll.
    */
   public byte pendingCommand;
   public Sprite2 bodySprite;
   public Sprite2 turretSprite;
   private Sprite2 fireSprite;
   private Sprite2 bulletSprite;
   /**
    * Zero means the current state has not yet done its one-time setup. Each handler does that
    * setup when it sees 0 and then increments it, so writing 0 is how callers restart a state's
    * animation.
    */
   public int frame;
   /**
    * Zero means the damage fire sequence must be started. updateDamageStage sets it back to 0 only
    * when the damage stage changes, so each stage starts its sequence once.
    */
   private int blinkTimer;
   /**
    * Zero until updateFireAnim has chosen and placed the muzzle explosion for the current shot.
    * rollResume and the fire key reset it for each new shot.
    */
   public int fireFrame;
   /**
    * 0 above 60 percent health, 1 from 30 to 60 percent, 2 below 30 percent; draw paints the fire
    * sprite only when it is not 0.
    */
   private int damageStage;
   /**
    * Death sequence: kill(true) on a dying tank sets deathAnim. The update loops then slide the
    * sprites down until deathTimer reaches exactly 96, and finally set dead and clear both flags.
    */
   public boolean dying;
   public boolean deathAnim;
   public boolean dead;
   /**
    * Must hit 96 exactly. The AI adds 6 and the player adds 4, and both divide 96: 16 and 24
    * frames.
    */
   private int deathTimer;
   private Sprite2 freezeSprite;
   private Sprite2 godSprite;
   public Sprite2 pulseSprite;
   public boolean shieldOn;
   /**
    * While true, the pulse sprite is placed and drawn ahead of the tank (except in states 3 and
    * 4), and updateFireAnim skips the muzzle animation.
    */
   public boolean freezing;
   private byte lastFreezeDir;
   private Sprite2 explosionSprite;
   /**
    * firing is raised by rollResume or the fire key, and updateFireAnim clears it when the
    * explosion reaches its last frame. fireHit is raised three frames before that end.
    */
   public boolean firing;
   public boolean fireHit;
   /**
    * Health bar fill colours: colorOne for aiType 1, colorTwo for aiType 0.
    */
   private int colorOne;
   private int colorTwo;
   /**
    * Screen position of the hole image in drawDeath. setDirection sets it 96 pixels below the
    * body, where the death slide ends, and the slide shifts it with the scroll delta.
    */
   private int drawX;
   private int drawY;
   /**
    * Set once the bullet animation ends or state -2 is processed. From then on updateDamageStage
    * no longer starts or moves the damage fire.
    */
   public boolean bulletDone;
   public int shotCount;
   public boolean inited;
   /**
    * Updates left in state 4. At zero or below, the tank returns to state 2 (moving).
    */
   public int freezeTimer;
   public int lastInput;
   public boolean flagOne;
   public boolean flagTwo;
   /**
    * Steps taken since the AI last changed course. The turn formulas divide by an expression that
    * grows with it, so long straight runs make a turn more likely.
    */
   private int moveCounter;
   /**
    * Player's queue of held direction keys, four slots packed from index 0. Each slot's count
    * holds 1 to 4 (later mapped by toDirIndex) and active marks it in use; the highest active slot
    * is the most recent key and decides the direction.
    */
   public StateFlag[] pathNodes;
   /**
    * Per-direction amount subtracted from turn odds. A blocked direction gains 8 and the others
    * lose 4; every successful step clears all four.
    */
   private int[] turnPenalty;
   /**
    * baseDelay is the percent chance per act call that a loaded tank fires. After a pause it is
    * doubled into delay (66), and a shot puts delay back to 33.
    */
   private int baseDelay;
   private int delay;
   /**
    * Counts reload progress in tickMoveTimer and goes back to 0 when the tank becomes loaded.
    */
   private int moveTicks;
   /**
    * True once reloaded. rollResume fires only while it is set and clears it, which restarts the
    * reload.
    */
   private boolean readyToAct;
   /**
    * Timed pause in state 6: burstIndex counts up to burstTarget (5 plus a random draw), and
    * burstLevel counts extensions, each less likely than the last.
    */
   private int burstIndex;
   private int burstTarget;
   private int burstLevel;
   private BattleScreen world;
   /**
    * Map-space top-left corner (x plus the absolute scroll), recomputed at the start of each
    * update and moved by the snapping in the turn helpers.
    */
   private int centerX;
   private int centerY;
   /**
    * Map-space collision box of this tank, created lazily on the first update. The movement
    * methods move it to the proposed position before testing overlaps, and other tanks read it in
    * their own overlap tests.
    */
   private Rect hitbox;
   /**
    * Tank-sized box that hitsPlayer shifts one speed step ahead of centerX/centerY. Only the
    * four-argument constructor creates it.
    */
   private Rect probeBox;
   /**
    * Turret recoil after a shot: updateFireAnim sets turning, then updateTurn applies one
    * turnTable entry per call for three calls and resets.
    */
   private boolean turning;
   private int turnStep;
   private byte[] turnTable;
   private byte offsetX;
   private byte offsetY;
   private int ageTicks;
   private int targetX;
   private int targetY;
   private int secondTargetX;
   private int secondTargetY;
   /**
    * -99 means nothing pending. setKey and setKeyRelease store a key code here, and tick consumes
    * each once and resets it to -99.
    */
   private int pendingKey;
   private int pendingKeyRelease;
   private Rect healthBox;
   /**
    * Screen-space step of the last movePlayer move: negative speed for left or up, positive for
    * right or down.
    */
   private int stepX;
   private int stepY;
   /**
    * Index of the last active pathNodes slot, or -1 when no direction key is held; movePlayer
    * stops at a tile boundary when it is -1.
    */
   private int queueIndex;
   /**
    * Time of the last movement setup; tick's state 2 moves at most once every 40 milliseconds of
    * wall-clock time.
    */
   private long lastTick;
   /**
    * Per-key mailbox: flag 1 means pressed, 2 released, 0 handled. Slots 0 to 3 carry queue codes
    * 1 to 4, which toDirIndex turns into directions 0 (left), 1 (up), 2 (right) and 3 (down).
    */
   private byte[] inputFlags;
   private int[] inputDirs;

   /**
    * Sets up defaults and loads the three effect sprites. It leaves world, pathNodes and probeBox
    * null and does not set the inherited width and height, so the movement, input and collision
    * methods need the four-argument constructor.
    */
   public Tank(int mapCols, int mapRows, byte tileSize) {
      this.width2 = 32;
      this.height2 = 32;
      this.direction = -1;
      this.prevDirection = -1;
      this.state = -1;
      this.stopped = false;
      this.steps = new int[]{1, 2, 3, 4};
      this.pendingCommand = -1;
      this.lastFreezeDir = -1;
      this.colorOne = 2593791;
      this.colorTwo = 14638151;
      this.moveCounter = 0;
      this.pathNodes = null;
      this.turnPenalty = new int[4];
      this.baseDelay = 33;
      this.delay = this.baseDelay;
      this.moveTicks = 0;
      this.readyToAct = false;
      this.burstIndex = 0;
      this.burstTarget = 0;
      this.burstLevel = 0;
      this.world = null;
      this.centerX = 0;
      this.centerY = 0;
      this.hitbox = null;
      this.probeBox = null;
      this.turning = false;
      this.turnStep = 0;
      // Recoil offsets applied one per updateTurn call: 3, then 1, then 0 pixels.
      this.turnTable = new byte[]{3, 1, 0};
      this.offsetX = 0;
      this.offsetY = 0;
      this.targetX = -1;
      this.targetY = -1;
      this.secondTargetX = -1;
      this.secondTargetY = -1;
      this.pendingKey = -99;
      this.pendingKeyRelease = -99;
      this.healthBox = new Rect();
      this.stepX = 0;
      this.stepY = 0;
      this.queueIndex = -1;
      this.inputFlags = new byte[4];
      this.inputDirs = new int[4];
      this.mapCols = mapCols;
      this.mapRows = mapRows;
      this.tileSize = tileSize;
      // Each tank loads its own muzzle-smoke, bullet and explosion sprites from these resource
      // paths.
      this.fireSprite = new Sprite2("/spritex/tankFire.sprite", "/spritex/tankFire.png");
      this.bulletSprite = new Sprite2("/spritex/Bullet.sprite", "/spritex/Bullet.png");
      this.explosionSprite = new Sprite2("/spritex/fire.sprite", "/spritex/fire.png");
      this.state = 0;
      this.inited = false;
   }

   /**
    * Full constructor for a tank inside a battle. It does everything the short constructor does,
    * plus keeping the world reference, the inherited Rect size, the key queue and the probe box.
    */
   public Tank(BattleScreen world, int mapCols, int mapRows, byte tileSize) {
      this.width2 = 32;
      this.height2 = 32;
      this.direction = -1;
      this.prevDirection = -1;
      this.state = -1;
      this.stopped = false;
      this.steps = new int[]{1, 2, 3, 4};
      this.pendingCommand = -1;
      this.lastFreezeDir = -1;
      this.colorOne = 2593791;
      this.colorTwo = 14638151;
      this.moveCounter = 0;
      this.pathNodes = null;
      this.turnPenalty = new int[4];
      this.baseDelay = 33;
      this.delay = this.baseDelay;
      this.moveTicks = 0;
      this.readyToAct = false;
      this.burstIndex = 0;
      this.burstTarget = 0;
      this.burstLevel = 0;
      this.world = null;
      this.centerX = 0;
      this.centerY = 0;
      this.hitbox = null;
      this.probeBox = null;
      this.turning = false;
      this.turnStep = 0;
      this.turnTable = new byte[]{3, 1, 0};
      this.offsetX = 0;
      this.offsetY = 0;
      this.targetX = -1;
      this.targetY = -1;
      this.secondTargetX = -1;
      this.secondTargetY = -1;
      this.pendingKey = -99;
      this.pendingKeyRelease = -99;
      this.healthBox = new Rect();
      this.stepX = 0;
      this.stepY = 0;
      this.queueIndex = -1;
      this.inputFlags = new byte[4];
      this.inputDirs = new int[4];
      this.world = world;
      // Copies the footprint into the inherited Rect fields, because the turn helpers pass this
      // tank itself to Rect.intersects.
      this.width = this.width2;
      this.height = this.height2;
      this.mapCols = mapCols;
      this.mapRows = mapRows;
      this.tileSize = tileSize;
      this.fireSprite = new Sprite2("/spritex/tankFire.sprite", "/spritex/tankFire.png");
      this.bulletSprite = new Sprite2("/spritex/Bullet.sprite", "/spritex/Bullet.png");
      this.explosionSprite = new Sprite2("/spritex/fire.sprite", "/spritex/fire.png");
      this.state = 0;
      this.inited = false;
      // pathNodes was just set to null above, so the four queue slots are always created here.
      if(this.pathNodes == null) {
         this.pathNodes = new StateFlag[4];

         for(int i = 0; i < this.pathNodes.length; ++i) {
            this.pathNodes[i] = new StateFlag();
         }
      }

      // Sized like the tank; hitsPlayer overwrites its position before every use.
      this.probeBox = new Rect();
      this.probeBox.x = this.x + Math.abs(GameConfig.scrollX);
      this.probeBox.y = this.y + Math.abs(GameConfig.scrollY);
      this.probeBox.width = this.width2;
      this.probeBox.height = this.height2;
   }

   /**
    * Re-applies the current stats through setStats. As a side effect this makes the current health
    * the new maximum and recomputes the bar width.
    */
   public final void refreshStats() {
      this.setStats(this.tileX, this.tileY, this.health, this.speed, this.reloadTime, this.range, this.damage, this.armor, this.terrainType, this.waitTime);
   }

   /**
    * Stores all combat stats and resets maxHealth to the given health. The bar is maxHealth/8 wide
    * unless that reaches 100, in which case maxHealth/16 is used: health 400 gives 50, health 1000
    * gives 125 and so 62.
    */
   public final void setStats(int tileX, int tileY, int health, byte speed, int reloadTime, int range, int damage, int armor, int terrainType, int waitTime) {
      this.tileX = tileX;
      this.tileY = tileY;
      this.health = health;
      this.range = range;
      this.reloadTime = reloadTime;
      this.damage = damage;
      this.speed = speed;
      this.terrainType = terrainType;
      this.waitTime = waitTime;
      this.armor = armor;
      this.maxHealth = health;
      this.barWidth = this.maxHealth / 8;
      if(this.barWidth >= 100) {
         this.barWidth = this.maxHealth / 16;
      }

   }

   /**
    * Turns a tile position into screen pixels: col * tileSize - |offsetCol|, e.g. col 5 with
    * 16-pixel tiles and offsetCol -32 gives x 48. It lazily creates the player-only shield and
    * pulse sprites and the freeze sprite, which scrollEffects and applyScroll later dereference.
    */
   public final void placeAt(int aiType, int col, int row, int offsetCol, int offsetRow) {
      this.aiType = aiType;
      this.x = col * this.tileSize - Math.abs(offsetCol);
      this.y = row * this.tileSize - Math.abs(offsetRow);
      if(this.aiType == -1) {
         if(this.godSprite == null) {
            this.godSprite = new Sprite2("/spritex/God.sprite", "/spritex/God.png");
         }

         if(this.pulseSprite == null) {
            this.pulseSprite = new Sprite2("/spritex/Pulse.sprite", "/spritex/Pulse.png");
         }
      }

      if(this.freezeSprite == null) {
         this.freezeSprite = new Sprite2("/spritex/Freezing.sprite", "/spritex/Freezing.png");
      }

      // A tank already marked dying is lifted 96 pixels so the 96-pixel death slide ends on its
      // tile.
      if(this.dying) {
         this.y -= 96;
      }

      // Requires loadSprites to have run first.
      this.bodySprite.setActive(true);
      this.turretSprite.setActive(true);
   }

   public final void nudge(int dx, int dy) {
      this.x += dx;
      this.y += dy;
   }

   public final void setState(byte state) {
      this.state = state;
   }

   public final void setStopped(boolean stopped) {
      this.stopped = stopped;
   }

   /**
    * Sets the active flag. Activating a tank that is already dying starts the death slide in the
    * update loops.
    */
   public final void kill(boolean killed) {
      this.active = killed;
      if(this.active && this.dying) {
         this.deathAnim = true;
      }

   }

   /**
    * Body and turret are two sprites built from the same source; setDirection tells them apart by
    * sequence (0 to 3 for the body, 4 to 7 for the turret).
    */
   public final void loadSprites(String path, Image image) {
      this.bodySprite = new Sprite2(path, image);
      this.turretSprite = new Sprite2(path, image);
   }

   public final void drawExplosion(Graphics g) {
      if(this.explosionSprite != null && this.explosionSprite.visible) {
         this.explosionSprite.paint(g);
      }

   }

   public final void drawShield(Graphics g) {
      if(this.shieldOn && this.godSprite != null && this.godSprite.visible) {
         this.godSprite.paint(g);
      }

   }

   /**
    * Paints nothing during the death slide, which drawDeath handles. In state 4 the freeze sprite
    * replaces the tank; otherwise it paints body, recoil-shifted turret, damage fire and, in state
    * 3 only, the bullet.
    */
   public final void draw(Graphics g) {
      if(!this.dying || !this.deathAnim) {
         if(this.state != 4) {
            if(this.bodySprite != null && this.bodySprite.visible) {
               this.bodySprite.paint(g);
            }

            if(this.turretSprite != null && this.turretSprite.visible) {
               this.turretSprite.paint(g, this.turretSprite.posX + this.offsetX, this.turretSprite.posY + this.offsetY);
            }

            if(this.fireSprite != null && this.damageStage != 0 && this.fireSprite.visible) {
               this.fireSprite.paint(g);
            }

            if(this.state == 3 && this.bulletSprite != null && this.bulletSprite.visible) {
               this.bulletSprite.paint(g);
            }
         } else if(this.freezeSprite != null && this.freezeSprite.visible) {
            this.freezeSprite.paint(g);
         }

         // Target points are in map space; subtracting the absolute scroll converts them to screen
         // space before drawing a 16-pixel outline.
         if(this.targetX != -1 && this.targetY != -1) {
            g.setColor(16776960);
            g.drawRect(this.targetX - Math.abs(GameConfig.scrollX), this.targetY - Math.abs(GameConfig.scrollY), 16, 16);
         }

         if(this.secondTargetX != -1 && this.secondTargetY != -1) {
            g.setColor(16776960);
            g.drawRect(this.secondTargetX - Math.abs(GameConfig.scrollX), this.secondTargetY - Math.abs(GameConfig.scrollY), 16, 16);
         }

      }
   }

   /**
    * Paints the pulse effect only while freezing and only outside the bullet and frozen states.
    */
   public final void drawFreeze(Graphics g) {
      if(this.state != 4 && this.state != 3) {
         if(this.freezing) {
            if(this.pulseSprite != null && this.pulseSprite.visible) {
               this.pulseSprite.paint(g);
            }

         }
      }
   }

   /**
    * Paints the hole at drawX/drawY, the sliding sprites, then the wreck image centred
    * horizontally with its bottom at three quarters of the tank height. A 20 by 10 wreck lands at
    * x + 6, y + 14.
    */
   public final void drawDeath(Graphics g, Image wreck, Image hole) {
      if(this.dying && this.deathAnim) {
         g.drawImage(hole, this.drawX, this.drawY, 0);
         if(this.bodySprite != null && this.bodySprite.visible) {
            this.bodySprite.paint(g);
         }

         if(this.turretSprite != null && this.turretSprite.visible) {
            this.turretSprite.paint(g);
         }

         g.drawImage(wreck, this.x + (this.width2 - wreck.getWidth()) / 2, this.y + this.height2 * 3 / 4 - wreck.getHeight(), 0);
      }

   }

   /**
    * Skipped for the player. The bar sits 4 pixels above the tank, lifted by a further 13 when
    * facing up and 6 otherwise. The fill is health * barWidth / maxHealth, multiplied first so it
    * keeps precision: 150 of 400 health with a 50-pixel bar fills 18 pixels.
    */
   public final void drawHealthBar(Graphics g) {
      if(this.aiType != -1) {
         int lift = 0;
         int color = 0;
         if(this.aiType == 0) {
            color = this.colorTwo;
         } else if(this.aiType == 1) {
            color = this.colorOne;
         }

         switch(this.direction) {
         case 0:
         case 2:
            lift = 6;
            break;
         case 1:
            lift = 13;
            break;
         case 3:
            lift = 6;
         }

         this.healthBox.x = this.x + (this.width2 - this.barWidth) / 2;
         this.healthBox.y = this.y - lift - 4;
         this.healthBox.width = this.health * this.barWidth / this.maxHealth;
         this.healthBox.height = 4;
         g.setColor(0);
         // Dark background across the full bar width, then the coloured fill, then a white frame
         // one pixel wider on each side.
         g.fillRect(this.healthBox.x, this.healthBox.y, this.barWidth, this.healthBox.height);
         g.setColor(color);
         g.fillRect(this.healthBox.x, this.healthBox.y, this.healthBox.width, this.healthBox.height);
         g.setColor(16777215);
         g.drawRect(this.healthBox.x - 1, this.healthBox.y, this.barWidth + 2, this.healthBox.height);
      }
   }

   /**
    * Keeps the player's effect sprites fixed on the map by moving them with this frame's scroll
    * delta. It needs placeAt(-1, ...) to have created the shield and pulse sprites.
    */
   public final void scrollEffects() {
      if(this.aiType == -1) {
         this.godSprite.moveBy(GameConfig.scrollDx, GameConfig.scrollDy);
         this.freezeSprite.moveBy(GameConfig.scrollDx, GameConfig.scrollDy);
         this.bulletSprite.moveBy(GameConfig.scrollDx, GameConfig.scrollDy);
         this.explosionSprite.moveBy(GameConfig.scrollDx, GameConfig.scrollDy);
         this.fireSprite.moveBy(GameConfig.scrollDx, GameConfig.scrollDy);
         this.pulseSprite.moveBy(GameConfig.scrollDx, GameConfig.scrollDy);
      }

   }

   /**
    * For tanks that do not scroll the view themselves: moves screen position and sprites by the
    * frame's scroll delta so the tank stays at the same map position. The freeze sprite must
    * already exist, which placeAt ensures.
    */
   public final void applyScroll() {
      if(GameConfig.scrollDx != 0 || GameConfig.scrollDy != 0) {
         this.bodySprite.moveBy(GameConfig.scrollDx, GameConfig.scrollDy);
         this.turretSprite.moveBy(GameConfig.scrollDx, GameConfig.scrollDy);
         this.freezeSprite.moveBy(GameConfig.scrollDx, GameConfig.scrollDy);
         this.bulletSprite.moveBy(GameConfig.scrollDx, GameConfig.scrollDy);
         this.explosionSprite.moveBy(GameConfig.scrollDx, GameConfig.scrollDy);
         this.x += GameConfig.scrollDx;
         this.y += GameConfig.scrollDy;
      }

   }

   /**
    * Per-frame update for computer tanks. Scroll compensation comes first so the map-space centre
    * is computed from the shifted screen position; then either the death slide runs or the state
    * machine for the tank's aiType does, and muzzle and damage effects follow.
    */
   public final void updateAi() {
      this.applyScroll();
      this.centerX = this.x + Math.abs(GameConfig.scrollX);
      this.centerY = this.y + Math.abs(GameConfig.scrollY);
      if(this.hitbox == null) {
         this.hitbox = new Rect(this.centerX, this.centerY, this.width2, this.height2);
      }

      // The death slide moves 6 pixels per frame and returns before any AI or effect update, so
      // nothing else moves during those 16 frames.
      if(this.dying && this.deathAnim) {
         if(this.deathTimer == 96) {
            this.deathAnim = false;
            this.dead = true;
            this.dying = false;
            return;
         }

         this.y += 6;
         this.deathTimer += 6;
         this.bodySprite.moveBy(0, 6);
         this.turretSprite.moveBy(0, 6);
         if(GameConfig.scrollDx != 0 || GameConfig.scrollDy != 0) {
            this.drawX += GameConfig.scrollDx;
            this.drawY += GameConfig.scrollDy;
         }

         return;
      }

      ++this.ageTicks;
      switch(this.aiType) {
      case 0:
         // aiType 0 also turns toward the controlled unit or the headquarters when lined up with
         // it; aiType 1 below only turns at random.
         switch(this.state) {
         case -2:
            this.bulletDone = true;
            this.active = false;
            break;
         // Waits for the battle to start, then goes to the timed pause (state 6) before its first
         // move.
         case 0:
            if(this.hitbox != null) {
               this.hitbox.x = this.x + Math.abs(GameConfig.scrollX);
               this.hitbox.y = this.y + Math.abs(GameConfig.scrollY);
            }

            if(this.world.started) {
               this.state = 6;
            }
            break;
         case 1:
            this.state = 6;
            break;
         // Moving state. Each frame it advances animations, may turn toward a lined-up target, may
         // turn or pause based on the corridor score, and otherwise takes one step.
         case 2: {
            if(this.hitbox != null) {
               this.hitbox.x = this.x + Math.abs(GameConfig.scrollX);
               this.hitbox.y = this.y + Math.abs(GameConfig.scrollY);
            }

            if(this.hitbox == null) {
               this.hitbox = new Rect(this.centerX, this.centerY, this.width2, this.height2);
            } else {
               this.hitbox.x = this.centerX;
               this.hitbox.y = this.centerY;
               this.hitbox.width = this.width2;
               this.hitbox.height = this.height2;
            }

            this.updateBody();
            // Higher stages lower the chase threshold and raise both the turn and pause odds by 3
            // or 10 points per stage level.
            byte stage = 0;
            switch(GameConfig.gameMode) {
            case 1:
               stage = GameConfig.modeOneStage;
               break;
            case 2:
               stage = GameConfig.modeTwoStage;
               break;
            case 3:
               stage = GameConfig.modeThreeStage;
            }

            ++this.moveCounter;
            // chaseRoll is drawn with bound 192/tileHeight + 6, which is 18 for 16-pixel tiles;
            // turnRoll has bound 10.
            int chaseRoll = GameUtil.randomInt(192 / GameConfig.tileHeight + 6);
            int turnRoll = GameUtil.randomInt(10);
            decide: {
               // turn toward the controlled unit when it is lined up with this tank
               if(this.world.currentActor != null) {
                  // Within one tile of the target's column, so only a vertical turn can face it.
                  // dy > 0 means the target is above, so direction 1 is tried.
                  if(Math.abs(this.centerX - this.world.currentActor.centerX) < GameConfig.tileWidth) {
                     int dy = this.centerY - this.world.currentActor.centerY;
                     if(this.direction != 1 && dy > 0) {
                        // need grows by one per tile of distance, e.g. 64 pixels away on 16-pixel
                        // tiles at stage 1 gives 4 - 3 + 5 = 6. limit falls as moveCounter grows:
                        // with speed 2 after 64 steps it is 100/(64*2/8 + 1) + 3 = 8.
                        int need = dy / GameConfig.tileHeight - stage * 3 + 5;
                        int limit = 100 / (this.moveCounter * this.speed / (GameConfig.tileHeight / 2) + 1) + stage * 3;
                        if(chaseRoll >= need && turnRoll > limit) {
                           this.moveCounter = 0;
                           this.tryDirection((byte)1);
                           break decide;
                        }
                     } else if(this.direction != 3 && dy < 0) {
                        int need = -dy / GameConfig.tileHeight - stage * 3 + 5;
                        int limit = 100 / (this.moveCounter * this.speed / (GameConfig.tileHeight / 2) + 1) + stage * 3;
                        if(chaseRoll >= need && turnRoll > limit) {
                           this.moveCounter = 0;
                           this.tryDirection((byte)3);
                           break decide;
                        }
                     }
                  } else if(Math.abs(this.centerY - this.world.currentActor.centerY) < GameConfig.tileHeight) {
                     int dx = this.centerX - this.world.currentActor.centerX;
                     if(this.direction != 0 && dx > 0) {
                        int need = dx / GameConfig.tileWidth - stage * 3 + 5;
                        int limit = 100 / (this.moveCounter * this.speed / (GameConfig.tileWidth / 2) + 1) + stage * 3;
                        if(chaseRoll >= need && turnRoll > limit) {
                           this.moveCounter = 0;
                           this.tryDirection((byte)0);
                           break decide;
                        }
                     } else if(this.direction != 2 && dx < 0) {
                        int need = -dx / GameConfig.tileWidth - stage * 3 + 5;
                        int limit = 100 / (this.moveCounter * this.speed / (GameConfig.tileWidth / 2) + 1) + stage * 3;
                        if(chaseRoll >= need && turnRoll > limit) {
                           this.moveCounter = 0;
                           this.tryDirection((byte)2);
                           break decide;
                        }
                     }
                  }
               }

               // The same lined-up test against the headquarters, using its pixelX/pixelY. It runs
               // only when no turn toward the controlled unit was taken.
               if(this.world.headquarters != null) {
                  if(Math.abs(this.centerX - this.world.headquarters.pixelX) < GameConfig.tileWidth) {
                     int dy = this.centerY - this.world.headquarters.pixelY;
                     if(this.direction != 1 && dy > 0) {
                        int need = dy / GameConfig.tileHeight - stage * 3 + 5;
                        int limit = 100 / (this.moveCounter * this.speed / (GameConfig.tileHeight / 2) + 1) + stage * 3;
                        if(chaseRoll >= need && turnRoll > limit) {
                           this.moveCounter = 0;
                           this.tryDirection((byte)1);
                           break decide;
                        }
                     } else if(this.direction != 3 && dy < 0) {
                        int need = -dy / GameConfig.tileHeight - stage * 3 + 5;
                        int limit = 100 / (this.moveCounter * this.speed / (GameConfig.tileHeight / 2) + 1) + stage * 3;
                        if(chaseRoll >= need && turnRoll > limit) {
                           this.moveCounter = 0;
                           this.tryDirection((byte)3);
                           break decide;
                        }
                     }
                  } else if(Math.abs(this.centerY - this.world.headquarters.pixelY) < GameConfig.tileHeight) {
                     int dx = this.centerX - this.world.headquarters.pixelX;
                     if(this.direction != 0 && dx > 0) {
                        int need = dx / GameConfig.tileWidth - stage * 3 + 5;
                        int limit = 100 / (this.moveCounter * this.speed / (GameConfig.tileWidth / 2) + 1) + stage * 3;
                        if(chaseRoll >= need && turnRoll > limit) {
                           this.moveCounter = 0;
                           this.tryDirection((byte)0);
                           break decide;
                        }
                     } else if(this.direction != 2 && dx < 0) {
                        int need = -dx / GameConfig.tileWidth - stage * 3 + 5;
                        int limit = 100 / (this.moveCounter * this.speed / (GameConfig.tileWidth / 2) + 1) + stage * 3;
                        if(chaseRoll >= need && turnRoll > limit) {
                           this.moveCounter = 0;
                           this.tryDirection((byte)2);
                           break decide;
                        }
                     }
                  }
               }

               // Corridor score starts at 30 and moves by 10 for each side of the lane across the
               // direction of travel. The col/row below round the centre to the nearest tile:
               // centerX 40 gives column 2 and 41 gives column 3 on 16-pixel tiles.
               int score = 30;
               int col = this.centerX / GameConfig.tileWidth + ((this.centerX + GameConfig.tileWidth) % GameConfig.tileWidth > GameConfig.tileWidth / 2 ? 1 : 0);
               int row = this.centerY / GameConfig.tileHeight + ((this.centerY + GameConfig.tileHeight) % GameConfig.tileHeight > GameConfig.tileHeight / 2 ? 1 : 0);
               switch(this.direction) {
               case 0:
               case 2:
                  // Moving horizontally it checks the row above (row - 1) and the row below the
                  // two-row body (row + 2). Here the lower side adds 10 unless both of its cells
                  // are blocked. These checks use terrain class 100, not this tank's terrainType.
                  if(!this.world.isBlocked(100, col, row - 1) && !this.world.isBlocked(100, col + 1, row - 1)) {
                     score += 10;
                  } else {
                     score -= 10;
                  }

                  if(this.world.isBlocked(100, col, row + 2) && this.world.isBlocked(100, col + 1, row + 2)) {
                     score -= 10;
                     break;
                  }

                  score += 10;
                  break;
               case 1:
               case 3:
                  if(!this.world.isBlocked(100, col - 1, row) && !this.world.isBlocked(100, col - 1, row + 1)) {
                     score += 10;
                  } else {
                     score -= 10;
                  }

                  if(!this.world.isBlocked(100, col + 2, row) && !this.world.isBlocked(100, col + 2, row + 1)) {
                     score += 10;
                     break;
                  }

                  score -= 10;
               }

               int roll = GameUtil.randomInt(2000);
               // The left side grows as moveCounter grows, because the 2000/(...+50) term shrinks
               // from 40 toward 0, and with stage * 10. It is compared against roll/10 + 100.
               if(score - 2000 / (this.moveCounter * this.moveCounter * this.speed / GameConfig.tileWidth * GameConfig.tileHeight * this.speed / GameConfig.tileHeight + 50) + stage * 10 > roll / 10 + 100) {
                  // When randomInt(5) is at least 2 the tank turns; otherwise it pauses in state 6
                  // with a doubled fire chance.
                  if(GameUtil.randomInt(5) >= 2) {
                     this.moveCounter = 0;
                     this.turnAtIntersection();
                  } else {
                     this.delay = this.baseDelay << 1;
                     this.moveCounter = 0;
                     this.state = 6;
                     this.burstLevel = 0;
                     this.burstIndex = 0;
                     this.burstTarget = GameUtil.randomInt(10) + 5;
                     this.frame = 0;
                  }
               } else {
                  // No turn this frame, so it tries one step. tryMoveForward leaves state 5 when
                  // blocked, and both branches below move the tank out of state 5 in the same
                  // frame.
                  this.tryMoveForward();
                  if(this.state == 5) {
                     this.moveCounter = 0;
                     if(GameUtil.randomInt(5) > 3) {
                        this.delay = this.baseDelay << 1;
                        this.state = 6;
                        this.burstLevel = 0;
                        this.burstIndex = 0;
                        this.burstTarget = GameUtil.randomInt(10) + 5;
                        this.frame = 0;

                        for(int i = 0; i < 4; ++i) {
                           this.turnPenalty[i] = 0;
                        }
                     } else {
                        // Blocked while facing left, the penalties become [8, -4, -4, -4]: left is
                        // 8 points less likely and the other directions 4 points more likely in
                        // the next weighted turn.
                        for(int i = 0; i < 4; ++i) {
                           if(i == this.direction) {
                              this.turnPenalty[this.direction] += 8;
                           } else {
                              this.turnPenalty[i] -= 4;
                           }
                        }

                        this.turnAtIntersection();
                        // turnAtIntersection never changes state, so the blocked state is replaced
                        // here to keep moving.
                        this.state = 2;
                     }
                  }
               }
            }

            // Reload and the fire roll run every moving frame, so tanks fire while driving.
            this.act();
            break;
         }
         // Bullet animation; it ends by deactivating the tank (see updateShooting).
         case 3:
            this.updateShooting();
            break;
         case 4:
            if(this.hitbox != null) {
               this.hitbox.x = this.x + Math.abs(GameConfig.scrollX);
               this.hitbox.y = this.y + Math.abs(GameConfig.scrollY);
            }

            this.updateFrozen();
            break;
         // Only keeps the hitbox in sync; nothing in this branch leaves state 5.
         case 5:
            if(this.hitbox != null) {
               this.hitbox.x = this.x + Math.abs(GameConfig.scrollX);
               this.hitbox.y = this.y + Math.abs(GameConfig.scrollY);
            }
            break;
         // Timed pause: burst counts down or returns to moving, while act keeps reloading and may
         // fire.
         case 6:
            if(this.hitbox != null) {
               this.hitbox.x = this.x + Math.abs(GameConfig.scrollX);
               this.hitbox.y = this.y + Math.abs(GameConfig.scrollY);
            }

            this.burst();
            this.act();
            break;
         // Waits with a chance to double the fire odds each frame, but only once the battle has
         // started.
         case 7:
            if(this.hitbox != null) {
               this.hitbox.x = this.x + Math.abs(GameConfig.scrollX);
               this.hitbox.y = this.y + Math.abs(GameConfig.scrollY);
            }

            if(this.world.started) {
               this.idle();
               this.act();
            }
         }
         break;
      // aiType 1 differs from aiType 0: state 0 only reloads and fires instead of entering the
      // pause, and moving tanks choose turns at random with lower thresholds.
      case 1:
         switch(this.state) {
         case -2:
            this.bulletDone = true;
            this.active = false;
            break;
         case 0:
            if(this.hitbox != null) {
               this.hitbox.x = this.x + Math.abs(GameConfig.scrollX);
               this.hitbox.y = this.y + Math.abs(GameConfig.scrollY);
            }

            if(this.world.started) {
               this.act();
            }
            break;
         case 1:
            if(this.hitbox != null) {
               this.hitbox.x = this.x + Math.abs(GameConfig.scrollX);
               this.hitbox.y = this.y + Math.abs(GameConfig.scrollY);
            }

            this.state = 6;
            break;
         case 2: {
            this.updateBody();
            byte stage = 0;
            switch(GameConfig.gameMode) {
            case 1:
               stage = GameConfig.modeOneStage;
               break;
            case 2:
               stage = GameConfig.modeTwoStage;
               break;
            case 3:
               stage = GameConfig.modeThreeStage;
            }

            ++this.moveCounter;
            // Same corridor score as aiType 0, but here each side adds 10 only when both of its
            // cells are open and subtracts 10 otherwise.
            int score = 30;
            int col = this.centerX / GameConfig.tileWidth + ((this.centerX + GameConfig.tileWidth) % GameConfig.tileWidth > GameConfig.tileWidth / 2 ? 1 : 0);
            int row = this.centerY / GameConfig.tileHeight + ((this.centerY + GameConfig.tileHeight) % GameConfig.tileHeight > GameConfig.tileHeight / 2 ? 1 : 0);
            switch(this.direction) {
            case 0:
            case 2:
               if(!this.world.isBlocked(100, col, row - 1) && !this.world.isBlocked(100, col + 1, row - 1)) {
                  score += 10;
               } else {
                  score -= 10;
               }

               if(!this.world.isBlocked(100, col, row + 2) && !this.world.isBlocked(100, col + 1, row + 2)) {
                  score += 10;
                  break;
               }

               score -= 10;
               break;
            case 1:
            case 3:
               if(!this.world.isBlocked(100, col - 1, row) && !this.world.isBlocked(100, col - 1, row + 1)) {
                  score += 10;
               } else {
                  score -= 10;
               }

               if(!this.world.isBlocked(100, col + 2, row) && !this.world.isBlocked(100, col + 2, row + 1)) {
                  score += 10;
                  break;
               }

               score -= 10;
            }

            int roll = GameUtil.randomInt(2000);
            // No +100 offset on the right side, and the moveCounter term divides by tileHeight
            // twice. With moveCounter 4, speed 2 and 16-pixel tiles, 4*4*2/16*2/16 evaluates left
            // to right to 0, so the term is 2000/50 = 40 and a corridor score of 50 at stage 1
            // gives 50 - 40 + 10 = 20, compared against roll/10.
            if(score - 2000 / (this.moveCounter * this.moveCounter * this.speed / GameConfig.tileHeight * this.speed / GameConfig.tileHeight + 50) + stage * 10 > roll / 10) {
               this.moveCounter = 0;
               if(GameUtil.randomInt(5) >= 2) {
                  this.turnRandomly();
               } else {
                  this.state = 6;
                  this.burstLevel = 0;
                  this.burstIndex = 0;
                  this.burstTarget = GameUtil.randomInt(10) + 5;
                  this.frame = 0;
               }
            } else {
               this.tryMoveForward();
               if(this.state == 5) {
                  this.moveCounter = 0;
                  // When randomInt(5) exceeds 2 the tank pauses with cleared penalties; otherwise
                  // it penalises the blocked direction and turns at random.
                  if(GameUtil.randomInt(5) > 2) {
                     this.delay = this.baseDelay << 1;
                     this.state = 6;
                     this.burstLevel = 0;
                     this.burstIndex = 0;
                     this.burstTarget = GameUtil.randomInt(10) + 5;
                     this.frame = 0;

                     for(int i = 0; i < 4; ++i) {
                        this.turnPenalty[i] = 0;
                     }
                  } else {
                     for(int i = 0; i < 4; ++i) {
                        if(i == this.direction) {
                           this.turnPenalty[this.direction] += 8;
                        } else {
                           this.turnPenalty[i] -= 4;
                        }
                     }

                     this.turnRandomly();
                     this.state = 2;
                  }
               }
            }

            this.act();
            break;
         }
         case 3:
            this.updateShooting();
            break;
         case 4:
            if(this.hitbox != null) {
               this.hitbox.x = this.x + Math.abs(GameConfig.scrollX);
               this.hitbox.y = this.y + Math.abs(GameConfig.scrollY);
            }

            this.updateFrozen();
            break;
         case 5:
            if(this.hitbox != null) {
               this.hitbox.x = this.x + Math.abs(GameConfig.scrollX);
               this.hitbox.y = this.y + Math.abs(GameConfig.scrollY);
            }
            break;
         case 6:
            if(this.hitbox != null) {
               this.hitbox.x = this.x + Math.abs(GameConfig.scrollX);
               this.hitbox.y = this.y + Math.abs(GameConfig.scrollY);
            }

            this.burst();
            this.act();
            break;
         case 7:
            if(this.hitbox != null) {
               this.hitbox.x = this.x + Math.abs(GameConfig.scrollX);
               this.hitbox.y = this.y + Math.abs(GameConfig.scrollY);
            }

            if(this.world.started) {
               this.idle();
               this.act();
            }
         }
      }

      // Runs after either AI branch. The death slide returned earlier, so it is skipped during
      // that slide. AI tanks show damage fire from their own health, unlike the player in tick.
      this.updateFireAnim();
      if(this.state != 3) {
         this.updateDamageStage(this.health, this.maxHealth);
      }

   }

   /**
    * Drives the muzzle explosion for one shot. On the shot's first frame it starts turret recoil,
    * picks a sequence per direction (0→1, 1→0, 2→3, 3→2) and places the sprite just past the
    * muzzle edge. It then advances one frame per call until the end.
    */
   private void updateFireAnim() {
      if(this.firing && !this.freezing) {
         this.turning = true;
         if(this.explosionSprite != null) {
            if(this.fireFrame == 0) {
               switch(this.direction) {
               case 0:
                  this.explosionSprite.setSequence(1);
                  break;
               case 1:
                  this.explosionSprite.setSequence(0);
                  break;
               case 2:
                  this.explosionSprite.setSequence(3);
                  break;
               case 3:
                  this.explosionSprite.setSequence(2);
               }

               this.explosionSprite.setMirror(1, 0);
               this.explosionSprite.restart();
               this.explosionSprite.setActive(true);
               switch(this.direction) {
               case 0:
                  // Facing left, the explosion's right edge overlaps the tank by 5 pixels and it
                  // is centred vertically. The other directions mirror this, with a 5- or 6-pixel
                  // overlap.
                  this.explosionSprite.setPosition(this.x - this.explosionSprite.getWidth(0) + 5, this.y + (this.height2 - this.explosionSprite.getHeight(0)) / 2);
                  break;
               case 1:
                  this.explosionSprite.setPosition(this.x + (this.width2 - this.explosionSprite.getWidth(0)) / 2, this.y - this.explosionSprite.getHeight(0) + 6);
                  break;
               case 2:
                  this.explosionSprite.setPosition(this.x + this.width2 - 5, this.y + (this.height2 - this.explosionSprite.getHeight(0)) / 2);
                  break;
               case 3:
                  this.explosionSprite.setPosition(this.x + (this.width2 - this.explosionSprite.getWidth(0)) / 2, this.y + this.height2 - 6);
               }

               ++this.fireFrame;
            }

            // Three frames before the end fireHit is raised; on the last frame the sprite is
            // hidden, rewound and firing ends.
            if(this.explosionSprite.getFrameIndex() == this.explosionSprite.getFrameCount() - 3) {
               this.fireHit = true;
            } else if(this.explosionSprite.getFrameIndex() == this.explosionSprite.getFrameCount() - 1) {
               this.explosionSprite.setActive(false);
               this.firing = false;
               this.explosionSprite.setFrame(0);
            }

            if(this.explosionSprite.visible) {
               this.explosionSprite.advance();
            }
         }
      }

      // For the player, a visible pulse effect cancels any running muzzle explosion in the same
      // frame.
      if(this.aiType == -1 && this.pulseSprite != null && this.pulseSprite.visible && this.explosionSprite != null && this.explosionSprite.visible) {
         this.explosionSprite.setActive(false);
         this.firing = false;
         this.explosionSprite.setFrame(0);
      }

   }

   /**
    * Applies turret recoil. Facing left or up the offset goes 3, 1, 0 across three calls; facing
    * right or down each entry is subtracted in turn, giving -3, -4, -4. The fourth call clears
    * everything.
    */
   private void updateTurn() {
      if(this.turning) {
         if(this.turnStep < 3) {
            switch(this.direction) {
            case 0:
               this.offsetY = 0;
               this.offsetX = this.turnTable[this.turnStep];
               break;
            case 1:
               this.offsetY = this.turnTable[this.turnStep];
               this.offsetX = 0;
               break;
            case 2:
               this.offsetY = 0;
               this.offsetX -= this.turnTable[this.turnStep];
               break;
            case 3:
               this.offsetY -= this.turnTable[this.turnStep];
               this.offsetX = 0;
            }

            ++this.turnStep;
         } else {
            this.turning = false;
            this.offsetX = 0;
            this.offsetY = 0;
            this.turnStep = 0;
         }
      } else {
         this.offsetX = 0;
         this.offsetY = 0;
      }

   }

   /**
    * Advances recoil, restarts the body and turret animations once per state entry (frame 0), and
    * then advances both on every call.
    */
   private void updateBody() {
      this.updateTurn();
      if(this.frame == 0) {
         this.bodySprite.setMirror(-1, 0);
         this.bodySprite.restart();
         this.turretSprite.setMirror(-1, 0);
         this.turretSprite.restart();
         ++this.frame;
      }

      this.bodySprite.advance();
      this.turretSprite.advance();
   }

   /**
    * On entry, snaps the map-space corner to the nearest tile boundary (centerX 40 stays 32 on
    * 16-pixel tiles, 41 becomes 48) and shows the freeze sprite. It then counts freezeTimer down
    * unless stopped. Adding scrollX converts back to screen space because movePlayer keeps scrollX
    * between -(mapCols*tileSize - 240) and 0.
    */
   private void updateFrozen() {
      if(this.frame == 0) {
         if(this.centerX % GameConfig.tileWidth <= GameConfig.tileWidth / 2) {
            this.centerX = this.centerX / GameConfig.tileWidth * GameConfig.tileWidth;
            this.x = this.centerX + GameConfig.scrollX;
         } else {
            this.centerX = (this.centerX / GameConfig.tileWidth + 1) * GameConfig.tileWidth;
            this.x = this.centerX + GameConfig.scrollX;
         }

         if(this.centerY % GameConfig.tileWidth <= GameConfig.tileWidth / 2) {
            this.centerY = this.centerY / GameConfig.tileWidth * GameConfig.tileWidth;
            this.y = this.centerY + GameConfig.scrollY;
         } else {
            this.centerY = (this.centerY / GameConfig.tileWidth + 1) * GameConfig.tileWidth;
            this.y = this.centerY + GameConfig.scrollY;
         }

         int sequence = 0;
         int frameIndex = 0;
         // Terrain classes 7, 8, 10 and 11 use freeze sequences 1 and 2; all others use sequence 0
         // with the frame chosen by direction.
         if(this.terrainType != 7 && this.terrainType != 8 && this.terrainType != 10 && this.terrainType != 11) {
            if(this.direction == 0) {
               sequence = 0;
               frameIndex = 1;
            } else if(this.direction == 1) {
               sequence = 0;
               frameIndex = 0;
            } else if(this.direction == 2) {
               sequence = 0;
               frameIndex = 3;
            } else if(this.direction == 3) {
               sequence = 0;
               frameIndex = 2;
            }
         } else if(this.direction == 0) {
            sequence = 2;
            frameIndex = 1;
         } else if(this.direction == 1) {
            sequence = 2;
            frameIndex = 0;
         } else if(this.direction == 2) {
            sequence = 1;
            frameIndex = 3;
         } else if(this.direction == 3) {
            sequence = 2;
            frameIndex = 2;
         }

         this.freezeSprite.setSequence(sequence);
         this.freezeSprite.setFrame(frameIndex);
         // The freeze sprite can be larger than the tank. Facing left it is shifted left so its
         // right edge meets the tank's right edge; facing up it is shifted up so the bottoms line
         // up.
         if(this.direction == 0) {
            this.freezeSprite.setPosition(this.x - (this.freezeSprite.getWidth(frameIndex) - this.width2), this.y);
         } else if(this.direction == 1) {
            this.freezeSprite.setPosition(this.x, this.y - (this.freezeSprite.getHeight(0) - this.height2));
         } else {
            this.freezeSprite.setPosition(this.x, this.y);
         }

         this.freezeSprite.setActive(true);
         ++this.frame;
      }

      if(!this.stopped) {
         --this.freezeTimer;
         if(this.freezeTimer <= 0) {
            this.state = 2;
         }
      }

   }

   /**
    * Hides body and turret and plays the bullet sprite once, placed horizontally centred with its
    * bottom on the tank's bottom for every direction. On the last frame the tank is marked done
    * and inactive.
    */
   private void updateShooting() {
      if(this.frame == 0) {
         this.bodySprite.setActive(false);
         this.turretSprite.setActive(false);
         this.bulletSprite.setSequence(0);
         this.bulletSprite.setMirror(1, 0);
         if(this.direction == 0) {
            this.bulletSprite.setPosition(this.x + (this.width2 - this.bulletSprite.getWidth(0)) / 2, this.y + this.height2 - this.bulletSprite.getHeight(0));
         } else if(this.direction == 1) {
            this.bulletSprite.setPosition(this.x + (this.width2 - this.bulletSprite.getWidth(0)) / 2, this.y + this.height2 - this.bulletSprite.getHeight(0));
         } else if(this.direction == 2) {
            this.bulletSprite.setPosition(this.x + (this.width2 - this.bulletSprite.getWidth(0)) / 2, this.y + this.height2 - this.bulletSprite.getHeight(0));
         } else if(this.direction == 3) {
            this.bulletSprite.setPosition(this.x + (this.width2 - this.bulletSprite.getWidth(0)) / 2, this.y + this.height2 - this.bulletSprite.getHeight(0));
         }

         this.bulletSprite.restart();
         this.bulletSprite.setActive(true);
         ++this.frame;
      }

      if(this.bulletSprite.visible) {
         if(this.bulletSprite.getFrameIndex() == this.bulletSprite.getFrameCount() - 1) {
            this.bulletSprite.setActive(false);
            this.bulletDone = true;
            this.active = false;
         }

         this.bulletSprite.advance();
      }

   }

   /**
    * Proposes one speed step in map space and commits it only if the leading edge stays on the
    * map, no blocked tile, unit or special obstacle is hit. Any failure sets state 5 and moves
    * nothing.
    */
   private void tryMoveForward() {
      int nextX = this.x + Math.abs(GameConfig.scrollX);
      int nextY = this.y + Math.abs(GameConfig.scrollY);
      // edgeX/edgeY track the leading edge: the top-left corner for left and up moves, plus the
      // footprint for right and down moves.
      int edgeX = this.x + Math.abs(GameConfig.scrollX);
      int edgeY = this.y + Math.abs(GameConfig.scrollY);
      int dx = 0;
      int dy = 0;
      switch(this.direction) {
      case 0:
         nextX -= this.speed;
         edgeX = nextX;
         dx = -this.speed;
         break;
      case 1:
         nextY -= this.speed;
         edgeY = nextY;
         dy = -this.speed;
         break;
      case 2:
         nextX += this.speed;
         edgeX = nextX + this.width2;
         dx = this.speed;
         break;
      case 3:
         nextY += this.speed;
         edgeY = nextY + this.height2;
         dy = this.speed;
      }

      // Uses <=, so a leading edge exactly on the far map border still passes here.
      if(edgeX >= 0 && edgeX <= GameConfig.mapColumns * GameConfig.tileWidth && edgeY >= 0 && edgeY <= GameConfig.mapRows * GameConfig.tileHeight) {
         int col = edgeX / GameConfig.tileWidth;
         int row = edgeY / GameConfig.tileHeight;
         if(this.direction != 1 && this.direction != 3) {
            if(this.direction == 0 || this.direction == 2) {
               // A horizontal move checks the two tile rows covered when nextY sits on a row
               // boundary and three rows when it straddles one. For example, nextY 35 on 16-pixel
               // tiles checks rows 2, 3 and 4 in column edgeX/tileWidth.
               if(nextY % GameConfig.tileHeight == 0) {
                  if(this.world.isBlocked(this.terrainType, col, nextY / GameConfig.tileHeight + 1) || this.world.isBlocked(this.terrainType, col, nextY / GameConfig.tileHeight)) {
                     this.state = 5;
                     return;
                  }
               } else if(this.world.isBlocked(this.terrainType, col, nextY / GameConfig.tileHeight + 2) || this.world.isBlocked(this.terrainType, col, nextY / GameConfig.tileHeight + 1) || this.world.isBlocked(this.terrainType, col, nextY / GameConfig.tileWidth)) {
                  this.state = 5;
                  return;
               }
            }
         } else if(nextX % GameConfig.tileWidth == 0) {
            if(this.world.isBlocked(this.terrainType, nextX / GameConfig.tileWidth, row) || this.world.isBlocked(this.terrainType, nextX / GameConfig.tileWidth + 1, row)) {
               this.state = 5;
               return;
            }
         } else if(this.world.isBlocked(this.terrainType, nextX / GameConfig.tileWidth + 2, row) || this.world.isBlocked(this.terrainType, nextX / GameConfig.tileWidth + 1, row) || this.world.isBlocked(this.terrainType, nextX / GameConfig.tileHeight, row)) {
            this.state = 5;
            return;
         }

         // The hitbox is moved to the proposed spot first, so the unit scan below tests the
         // position being entered.
         if(this.hitbox != null) {
            this.hitbox.x = nextX;
            this.hitbox.y = nextY;
            this.hitbox.width = this.width2;
            this.hitbox.height = this.height2;
         }

         if(this.world.units != null) {
            for(int i = 0; i < this.world.units.length; ++i) {
               // A unit blocks when the hitbox meets its hitbox, or meets a tank-sized box at its
               // map corner; this covers units whose hitbox does not exist yet.
               if(this.world.units[i] != null && this.world.units[i] != this && (Rect.intersects(this.hitbox, this.world.units[i].hitbox) || Rect.intersects(this.hitbox, new Rect(this.world.units[i].centerX, this.world.units[i].centerY, this.width2, this.height2)))) {
                  this.state = 5;
                  return;
               }
            }
         }

         if(this.hitsPlayer()) {
            this.state = 5;
            return;
         }

         // Commits the step: screen position is map position minus the absolute scroll, the
         // sprites move by the same delta, and all turn penalties are cleared.
         this.x = nextX - Math.abs(GameConfig.scrollX);
         this.y = nextY - Math.abs(GameConfig.scrollY);
         this.bodySprite.moveBy(dx, dy);
         this.turretSprite.moveBy(dx, dy);

         for(int i = 0; i < 4; ++i) {
            this.turnPenalty[i] = 0;
         }

         return;
      }

      // Leading edge off the map counts as blocked.
      this.state = 5;
   }

   /**
    * Player movement for one step. It proposes the move like tryMoveForward, stops on tile
    * boundaries when no key is held, and on success either moves the tank on screen or scrolls the
    * map. It then checks whether a target point has been reached. Every stop clears the key queue
    * and both targets, except the unit-overlap stop, which only returns to state 0.
    */
   private void movePlayer() {
      int nextX = this.x + Math.abs(GameConfig.scrollX);
      int nextY = this.y + Math.abs(GameConfig.scrollY);
      int edgeX = this.x + Math.abs(GameConfig.scrollX);
      int edgeY = this.y + Math.abs(GameConfig.scrollY);
      switch(this.direction) {
      case 0:
         nextX -= this.speed;
         edgeX = nextX;
         break;
      case 1:
         nextY -= this.speed;
         edgeY = nextY;
         break;
      case 2:
         nextX += this.speed;
         edgeX = nextX + this.width2;
         break;
      case 3:
         nextY += this.speed;
         edgeY = nextY + this.height2;
      }

      // Uses < here, so unlike tryMoveForward a leading edge exactly on the far border is off the
      // map.
      if(edgeX >= 0 && edgeX < GameConfig.mapColumns * GameConfig.tileWidth && edgeY >= 0 && edgeY < GameConfig.mapRows * GameConfig.tileHeight) {
         // with no key held the tank stops on the next tile boundary
         if(this.queueIndex == -1) {
            switch(this.direction) {
            case 0:
               // Moving left with 16-pixel tiles and speed 4, centerX 36 sits 4 pixels into its
               // tile, which is not more than speed, so the tank stops before crossing the
               // boundary.
               if(this.centerX - this.centerX / GameConfig.tileWidth * GameConfig.tileWidth <= this.speed) {
                  this.state = 5;
                  this.clearInputs();
                  this.targetX = -1;
                  this.targetY = -1;
                  this.secondTargetX = -1;
                  this.secondTargetY = -1;
                  return;
               }
               break;
            case 1:
               if(this.centerY - this.centerY / GameConfig.tileHeight * GameConfig.tileHeight <= this.speed) {
                  this.state = 5;
                  this.clearInputs();
                  this.targetX = -1;
                  this.targetY = -1;
                  this.secondTargetX = -1;
                  this.secondTargetY = -1;
                  return;
               }
               break;
            case 2:
               // Moving right, it stops when this step's leading edge crossed a tile boundary:
               // edgeX 67 with speed 4 gives 67/16 - 63/16 = 4 - 3 = 1.
               if(edgeX / GameConfig.tileWidth - (edgeX - this.speed) / GameConfig.tileWidth == 1) {
                  this.state = 5;
                  this.clearInputs();
                  this.targetX = -1;
                  this.targetY = -1;
                  this.secondTargetX = -1;
                  this.secondTargetY = -1;
                  return;
               }
               break;
            case 3:
               if(edgeY / GameConfig.tileHeight - (edgeY - this.speed) / GameConfig.tileHeight == 1) {
                  this.state = 5;
                  this.clearInputs();
                  this.targetX = -1;
                  this.targetY = -1;
                  this.secondTargetX = -1;
                  this.secondTargetY = -1;
                  return;
               }
            }
         }

         // Moving right or down with the edge exactly on a boundary, the tile just inside is
         // checked: edgeX 64 gives column 3, not 4.
         int col = this.direction == 2 && edgeX % GameConfig.tileWidth == 0 ? edgeX / GameConfig.tileWidth - 1 : edgeX / GameConfig.tileWidth;
         int row = this.direction == 3 && edgeY % GameConfig.tileHeight == 0 ? edgeY / GameConfig.tileHeight - 1 : edgeY / GameConfig.tileHeight;
         if(this.direction != 1 && this.direction != 3) {
            if(this.direction == 0 || this.direction == 2) {
               if(nextY % GameConfig.tileHeight == 0) {
                  if(this.world.isBlocked(this.terrainType, col, nextY / GameConfig.tileHeight + 1) || this.world.isBlocked(this.terrainType, col, nextY / GameConfig.tileHeight)) {
                     this.state = 5;
                     this.clearInputs();
                     this.targetX = -1;
                     this.targetY = -1;
                     this.secondTargetX = -1;
                     this.secondTargetY = -1;
                     return;
                  }
               } else if(this.world.isBlocked(this.terrainType, col, nextY / GameConfig.tileHeight + 2) || this.world.isBlocked(this.terrainType, col, nextY / GameConfig.tileHeight + 1) || this.world.isBlocked(this.terrainType, col, nextY / GameConfig.tileWidth)) {
                  this.state = 5;
                  this.clearInputs();
                  this.targetX = -1;
                  this.targetY = -1;
                  this.secondTargetX = -1;
                  this.secondTargetY = -1;
                  return;
               }
            }
         } else if(nextX % GameConfig.tileWidth == 0) {
            if(this.world.isBlocked(this.terrainType, nextX / GameConfig.tileWidth, row) || this.world.isBlocked(this.terrainType, nextX / GameConfig.tileWidth + 1, row)) {
               this.state = 5;
               this.clearInputs();
               this.targetX = -1;
               this.targetY = -1;
               this.secondTargetX = -1;
               this.secondTargetY = -1;
               return;
            }
         } else if(this.world.isBlocked(this.terrainType, nextX / GameConfig.tileWidth + 2, row) || this.world.isBlocked(this.terrainType, nextX / GameConfig.tileWidth + 1, row) || this.world.isBlocked(this.terrainType, nextX / GameConfig.tileHeight, row)) {
            this.state = 5;
            this.clearInputs();
            this.targetX = -1;
            this.targetY = -1;
            this.secondTargetX = -1;
            this.secondTargetY = -1;
            return;
         }

         if(this.hitbox != null) {
            this.hitbox.x = nextX;
            this.hitbox.y = nextY;
            this.hitbox.width = this.width2;
            this.hitbox.height = this.height2;
         }

         if(this.world.units != null) {
            for(int i = 0; i < this.world.units.length; ++i) {
               // Dying units are ignored here. Touching a live unit returns to waiting (state 0)
               // with the hitbox restored, but leaves the held keys queued so the next frame can
               // try again.
               if(this.world.units[i] != null && this.world.units[i] != this && !this.world.units[i].dying && (Rect.intersects(this.hitbox, this.world.units[i].hitbox) || Rect.intersects(this.hitbox, new Rect(this.world.units[i].centerX, this.world.units[i].centerY, this.width2, this.height2)))) {
                  this.state = 0;
                  if(this.hitbox != null) {
                     this.hitbox.x = this.x + Math.abs(GameConfig.scrollX);
                     this.hitbox.y = this.y + Math.abs(GameConfig.scrollY);
                  }

                  return;
               }
            }
         }

         if(this.hitsPlayer()) {
            if(this.hitbox != null) {
               this.hitbox.x = this.x + Math.abs(GameConfig.scrollX);
               this.hitbox.y = this.y + Math.abs(GameConfig.scrollY);
            }

            this.state = 0;
            this.clearInputs();
            this.targetX = -1;
            this.targetY = -1;
            this.secondTargetX = -1;
            this.secondTargetY = -1;
            return;
         }

         // boxX/boxY bring the proposed box back to screen space; scrollX and scrollY are never
         // positive within this class, so adding them subtracts the scroll.
         int boxX = this.hitbox.x + GameConfig.scrollX;
         int boxY = this.hitbox.y + GameConfig.scrollY;
         // move the tank on screen while it is off center, otherwise scroll the map
         switch(this.direction) {
         case 0:
            this.stepX = -this.speed;
            this.stepY = 0;
            // Moving left, the tank itself moves while it is right of the centre column ((240 -
            // 32)/2 = 104) by more than a step. Otherwise the map scrolls while scrollX can rise
            // by a step without passing 0; otherwise the tank moves toward the screen edge while
            // at least a step away.
            if(this.x >= (240 - this.width2) / 2 + Math.abs(this.stepX)) {
               this.x += this.stepX;
               boxX += this.stepX;
               this.bodySprite.moveBy(this.stepX, this.stepY);
               this.turretSprite.moveBy(this.stepX, this.stepY);
               if(this.pulseSprite != null && this.pulseSprite.visible) {
                  this.pulseSprite.moveBy(this.stepX, 0);
               }
            } else if(GameConfig.scrollX <= -Math.abs(this.stepX)) {
               // Scrolling raises scrollX and scrollDx by the step. Other tanks read scrollDx in
               // applyScroll to stay put on the map, and every layer is shifted by the same
               // amount.
               GameConfig.scrollX -= this.stepX;
               GameConfig.scrollDx -= this.stepX;
               if(this.world.backLayer != null) {
                  this.world.backLayer.scrollBy(this.stepX, 0);
               }

               if(this.world.midLayer != null) {
                  this.world.midLayer.scrollBy(this.stepX, 0);
               }

               if(this.world.effectLayer != null) {
                  this.world.effectLayer.scrollBy(this.stepX, 0);
                  this.world.effectLayer.buildTint();
               }

               if(this.world.frontLayer != null) {
                  this.world.frontLayer.scrollBy(this.stepX, 0);
               }
            } else if(this.x >= Math.abs(this.stepX)) {
               this.x += this.stepX;
               boxX += this.stepX;
               this.bodySprite.moveBy(this.stepX, this.stepY);
               this.turretSprite.moveBy(this.stepX, this.stepY);
               if(this.pulseSprite != null && this.pulseSprite.visible) {
                  this.pulseSprite.moveBy(this.stepX, 0);
               }
            }

            // These checks switch GameConfig.hintVisible by screen region: moving left shows it
            // inside x <= 176, y <= 63 unless dismissed; moving up or right hides it further right
            // in the top band; moving down shows it right of 176 below 63.
            if(this.x <= 176 && this.y <= 63 && !GameConfig.hintDismissed) {
               GameConfig.hintVisible = true;
            }
            break;
         case 1:
            this.stepX = 0;
            this.stepY = -this.speed;
            // The vertical centre line is (320 - 32)/2 = 144, or 213 when world.shiftedView is
            // set.
            if(this.y >= (this.world.shiftedView ? 213 + Math.abs(this.stepY) : (320 - this.height2) / 2 + Math.abs(this.stepY))) {
               this.y += this.stepY;
               boxY += this.stepY;
               this.bodySprite.moveBy(this.stepX, this.stepY);
               this.turretSprite.moveBy(this.stepX, this.stepY);
               if(this.pulseSprite != null && this.pulseSprite.visible) {
                  this.pulseSprite.moveBy(0, this.stepY);
               }
            } else if(GameConfig.scrollY + Math.abs(this.stepY) <= 0) {
               GameConfig.scrollY -= this.stepY;
               GameConfig.scrollDy -= this.stepY;
               if(this.world.backLayer != null) {
                  this.world.backLayer.scrollBy(0, this.stepY);
               }

               if(this.world.midLayer != null) {
                  this.world.midLayer.scrollBy(0, this.stepY);
               }

               if(this.world.effectLayer != null) {
                  this.world.effectLayer.scrollBy(0, this.stepY);
                  this.world.effectLayer.buildTint();
               }

               if(this.world.frontLayer != null) {
                  this.world.frontLayer.scrollBy(0, this.stepY);
               }
            } else if(this.y >= Math.abs(this.stepY)) {
               this.y += this.stepY;
               boxY += this.stepY;
               this.bodySprite.moveBy(this.stepX, this.stepY);
               this.turretSprite.moveBy(this.stepX, this.stepY);
               if(this.pulseSprite != null && this.pulseSprite.visible) {
                  this.pulseSprite.moveBy(0, this.stepY);
               }
            }

            if(this.x > 176 && this.y <= 63) {
               GameConfig.hintVisible = false;
            }
            break;
         case 2:
            this.stepX = this.speed;
            this.stepY = 0;
            if(this.x <= (240 - this.width2) / 2 - Math.abs(this.stepX)) {
               this.x += this.stepX;
               boxX += this.stepX;
               this.bodySprite.moveBy(this.stepX, this.stepY);
               this.turretSprite.moveBy(this.stepX, this.stepY);
               if(this.pulseSprite != null && this.pulseSprite.visible) {
                  this.pulseSprite.moveBy(this.stepX, 0);
               }
            } else if(GameConfig.scrollX >= -(this.mapCols * this.tileSize - 240) + Math.abs(this.stepX)) {
               GameConfig.scrollX -= this.stepX;
               GameConfig.scrollDx -= this.stepX;
               if(this.world.backLayer != null) {
                  this.world.backLayer.scrollBy(this.stepX, 0);
               }

               if(this.world.midLayer != null) {
                  this.world.midLayer.scrollBy(this.stepX, 0);
               }

               if(this.world.effectLayer != null) {
                  this.world.effectLayer.scrollBy(this.stepX, 0);
                  this.world.effectLayer.buildTint();
               }

               if(this.world.frontLayer != null) {
                  this.world.frontLayer.scrollBy(this.stepX, 0);
               }
            } else if(this.x <= 240 - this.width2 - Math.abs(this.stepX)) {
               this.x += this.stepX;
               boxX += this.stepX;
               this.bodySprite.moveBy(this.stepX, this.stepY);
               this.turretSprite.moveBy(this.stepX, this.stepY);
               if(this.pulseSprite != null && this.pulseSprite.visible) {
                  this.pulseSprite.moveBy(this.stepX, 0);
               }
            }

            if(this.x >= 176 && this.y <= 63) {
               GameConfig.hintVisible = false;
            }
            break;
         case 3:
            this.stepX = 0;
            this.stepY = this.speed;
            if(this.y <= (this.world.shiftedView ? 213 - Math.abs(this.stepY) : (320 - this.height2) / 2 - Math.abs(this.stepY))) {
               this.y += this.stepY;
               boxY += this.stepY;
               this.bodySprite.moveBy(this.stepX, this.stepY);
               this.turretSprite.moveBy(this.stepX, this.stepY);
               if(this.pulseSprite != null && this.pulseSprite.visible) {
                  this.pulseSprite.moveBy(0, this.stepY);
               }
            } else if(GameConfig.scrollY > -(this.mapRows * this.tileSize - 288)) {
               GameConfig.scrollY -= this.stepY;
               GameConfig.scrollDy -= this.stepY;
               if(this.world.backLayer != null) {
                  this.world.backLayer.scrollBy(0, this.stepY);
               }

               if(this.world.midLayer != null) {
                  this.world.midLayer.scrollBy(0, this.stepY);
               }

               if(this.world.effectLayer != null) {
                  this.world.effectLayer.scrollBy(0, this.stepY);
                  this.world.effectLayer.buildTint();
               }

               if(this.world.frontLayer != null) {
                  this.world.frontLayer.scrollBy(0, this.stepY);
               }
            } else if(this.y <= 320 - Math.abs(this.stepY) - this.height2 - 32) {
               this.y += this.stepY;
               boxY += this.stepY;
               this.bodySprite.moveBy(this.stepX, this.stepY);
               this.turretSprite.moveBy(this.stepX, this.stepY);
               if(this.pulseSprite != null && this.pulseSprite.visible) {
                  this.pulseSprite.moveBy(0, this.stepY);
               }
            }

            if(this.x > 176 && this.y > 63 && !GameConfig.hintDismissed) {
               GameConfig.hintVisible = true;
            }
         }

         // The hitbox goes back to map space; the view is refreshed after each committed step, and
         // the map-space corner is recomputed from the new screen position and scroll.
         if(this.hitbox != null) {
            this.hitbox.x = boxX + Math.abs(GameConfig.scrollX);
            this.hitbox.y = boxY + Math.abs(GameConfig.scrollY);
         }

         this.world.refreshView();
         this.centerX = this.x + Math.abs(GameConfig.scrollX);
         this.centerY = this.y + Math.abs(GameConfig.scrollY);
         // Target arrival is measured at the near edge when moving left or up and at the far edge
         // (corner plus two tiles) when moving right or down. If a second target exists, a key is
         // queued to head toward it; otherwise the keys are released so the tank stops.
         switch(this.direction) {
         case 0:
            if(this.targetX != -1 && this.centerX <= this.targetX) {
               if(this.secondTargetY != -1) {
                  int diff = this.secondTargetY - this.targetY;
                  this.clearInputs();
                  this.targetX = -1;
                  this.targetY = -1;
                  // Travelling horizontally, a second target further down (diff > 0) queues key
                  // -2, which tick maps to moving down; otherwise -1 for up. Vertical travel uses
                  // -4 (right) or -3 (left) the same way. setKey ignores these before the battle
                  // starts.
                  if(diff > 0) {
                     this.setKey(-2);
                     return;
                  }

                  this.setKey(-1);
                  return;
               }

               System.out.println("\u5e94\u8be5\u8981\u505c\u6b62\u4e86 Left");
               this.clearInputs();
               this.targetX = -1;
               this.targetY = -1;
               return;
            }
            break;
         case 1:
            if(this.targetY != -1 && this.centerY <= this.targetY) {
               if(this.secondTargetX != -1) {
                  int diff = this.secondTargetX - this.targetX;
                  this.clearInputs();
                  this.targetX = -1;
                  this.targetY = -1;
                  if(diff > 0) {
                     this.setKey(-4);
                     return;
                  }

                  this.setKey(-3);
                  return;
               }

               System.out.println("\u5e94\u8be5\u8981\u505c\u6b62\u4e86 Up");
               this.clearInputs();
               this.targetX = -1;
               this.targetY = -1;
               return;
            }
            break;
         case 2:
            if(this.targetX != -1 && this.centerX + (this.tileSize << 1) >= this.targetX) {
               if(this.secondTargetY != -1) {
                  int diff = this.secondTargetY - this.targetY;
                  this.clearInputs();
                  this.targetX = -1;
                  this.targetY = -1;
                  if(diff > 0) {
                     this.setKey(-2);
                     return;
                  }

                  this.setKey(-1);
                  return;
               }

               this.clearInputs();
               this.targetX = -1;
               this.targetY = -1;
               return;
            }
            break;
         case 3:
            if(this.targetY != -1 && this.centerY + (this.tileSize << 1) >= this.targetY) {
               if(this.secondTargetX != -1) {
                  int diff = this.secondTargetX - this.targetX;
                  this.clearInputs();
                  this.targetX = -1;
                  this.targetY = -1;
                  if(diff > 0) {
                     this.setKey(-4);
                     return;
                  }

                  this.setKey(-3);
                  return;
               }

               System.out.println("\u5e94\u8be5\u8981\u505c\u6b62\u4e86 Down");
               this.clearInputs();
               this.targetX = -1;
               this.targetY = -1;
               return;
            }
         }

         // Reaching the second target with the same edge rules releases all keys and clears it.
         switch(this.direction) {
         case 0:
            if(this.secondTargetX != -1) {
               System.out.println("\u5e94\u8be5\u8981\u505c\u6b62\u4e86 Left");
               if(this.centerX <= this.secondTargetX) {
                  this.clearInputs();
                  this.secondTargetX = -1;
                  this.secondTargetY = -1;
                  return;
               }
            }
            break;
         case 1:
            if(this.secondTargetY != -1 && this.centerY <= this.secondTargetY) {
               this.clearInputs();
               this.secondTargetX = -1;
               this.secondTargetY = -1;
               return;
            }
            break;
         case 2:
            if(this.secondTargetX != -1) {
               System.out.println("\u5e94\u8be5\u8981\u505c\u6b62\u4e86 Right");
               if(this.centerX + (this.tileSize << 1) >= this.secondTargetX) {
                  this.clearInputs();
                  this.secondTargetX = -1;
                  this.secondTargetY = -1;
                  return;
               }
            }
            break;
         case 3:
            if(this.secondTargetY != -1 && this.centerY + (this.tileSize << 1) >= this.secondTargetY) {
               System.out.println("\u5e94\u8be5\u8981\u505c\u6b62\u4e86 Down");
               this.clearInputs();
               this.secondTargetX = -1;
               this.secondTargetY = -1;
               return;
            }
         }

         return;
      }

      // Leading edge off the map: stop and clear keys and targets.
      this.state = 5;
      this.clearInputs();
      this.targetX = -1;
      this.targetY = -1;
      this.secondTargetX = -1;
      this.secondTargetY = -1;
   }

   /**
    * Picks a random new facing: clockwise ((d+1)%4), reverse ((d+2)%4) or counter-clockwise
    * ((d+3)%4). With a roll bound of 90 and no penalties, clockwise wins below 30 and reverse
    * below 60; a penalty of 8 on clockwise narrows it to below 22. The cross axis then snaps to
    * the nearest tile line, and the turn is undone if the snapped spot overlaps a unit or a
    * blocked tile.
    */
   private void turnRandomly() {
      if(this.direction < 0) {
         return;
      }

      int oldCenterX = this.centerX;
      int oldCenterY = this.centerY;
      int oldX = this.x;
      int oldY = this.y;
      byte oldDirection = this.direction;
      this.moveCounter = 0;
      byte[] options = new byte[4];
      options[1] = 1;
      options[2] = 2;
      options[3] = 3;
      options[this.direction] = -1;
      byte right = (byte)((1 + this.direction) % 4);
      byte back = (byte)((2 + this.direction) % 4);
      byte left = (byte)((3 + this.direction) % 4);
      int roll = GameUtil.randomInt(90);
      if(roll < 30 - this.turnPenalty[right]) {
         this.direction = right;
      } else if(roll < 60 - this.turnPenalty[back]) {
         this.direction = back;
      } else {
         this.direction = left;
      }

      // Horizontal travel snaps y and vertical travel snaps x, so the tank enters its new lane
      // aligned with the tile grid.
      switch(this.direction) {
      case 0:
      case 2:
         if(this.centerY % GameConfig.tileWidth <= GameConfig.tileWidth / 2) {
            this.centerY = this.centerY / GameConfig.tileWidth * GameConfig.tileWidth;
            this.y = this.centerY + GameConfig.scrollY;
         } else {
            this.centerY = (this.centerY / GameConfig.tileWidth + 1) * GameConfig.tileWidth;
            this.y = this.centerY + GameConfig.scrollY;
         }
         break;
      case 1:
      case 3:
         if(this.centerX % GameConfig.tileWidth <= GameConfig.tileWidth / 2) {
            this.centerX = this.centerX / GameConfig.tileWidth * GameConfig.tileWidth;
            this.x = this.centerX + GameConfig.scrollX;
         } else {
            this.centerX = (this.centerX / GameConfig.tileWidth + 1) * GameConfig.tileWidth;
            this.x = this.centerX + GameConfig.scrollX;
         }
      }

      if(this.world.units != null) {
         for(int i = 0; i < this.world.units.length; ++i) {
            if(this.world.units[i] != null && this.world.units[i] != this && Rect.intersects(this, this.world.units[i])) {
               this.x = oldX;
               this.y = oldY;
               this.centerX = oldCenterX;
               this.centerY = oldCenterY;
               this.direction = oldDirection;
               return;
            }
         }
      }

      if(this.world.isBlocked(this.terrainType, this.centerX / GameConfig.tileWidth, this.centerY / GameConfig.tileHeight)) {
         this.x = oldX;
         this.y = oldY;
         this.centerX = oldCenterX;
         this.centerY = oldCenterY;
         this.direction = oldDirection;
         return;
      }

      // On success setDirection re-places both sprites for the new facing, and frame 0 makes the
      // next update restart their animations.
      this.setDirection(this.direction);
      this.frame = 0;
   }

   /**
    * Weighted turn that favours facing the headquarters, or the controlled unit when there is no
    * headquarters. The vertical direction toward the target goes to first with 42 percent; the
    * horizontal one goes to third and lowers secondChance to 53; the remaining options fill the
    * free slots in ascending or descending order, picked at random. Snapping and rollback work as
    * in turnRandomly, with the special-obstacle probe added.
    */
   private void turnAtIntersection() {
      if(this.direction < 0) {
         return;
      }

      int oldCenterX = this.centerX;
      int oldCenterY = this.centerY;
      int oldX = this.x;
      int oldY = this.y;
      byte oldDirection = this.direction;
      this.moveCounter = 0;
      int firstChance = 35;
      int secondChance = 60;
      byte first = -1;
      byte second = -1;
      byte third = -1;
      byte[] options = new byte[4];
      options[1] = 1;
      options[2] = 2;
      options[3] = 3;
      options[this.direction] = -1;
      // prefer the directions that lead toward the target
      if(this.world.headquarters != null) {
         int dx = this.centerX - this.world.headquarters.pixelX;
         int dy = this.centerY - this.world.headquarters.pixelY;
         if(dy > 0) {
            if(this.direction != 1) {
               first = 1;
               firstChance += 7;
               options[1] = -1;
            }
         } else if(this.direction != 3) {
            first = 3;
            firstChance += 7;
            options[3] = -1;
         }

         if(dx > 0) {
            if(this.direction != 0) {
               third = 0;
               secondChance -= 7;
               options[0] = -1;
            }
         } else if(this.direction != 2) {
            third = 2;
            secondChance -= 7;
            options[2] = -1;
         }
      } else if(this.world.currentActor != null) {
         int dx = this.centerX - this.world.currentActor.centerX;
         int dy = this.centerY - this.world.currentActor.centerY;
         if(dy > 0) {
            if(this.direction != 1) {
               first = 1;
               firstChance += 7;
               options[1] = -1;
            }
         } else if(this.direction != 3) {
            first = 3;
            firstChance += 7;
            options[3] = -1;
         }

         if(dx > 0) {
            if(this.direction != 0) {
               third = 0;
               secondChance -= 7;
               options[0] = -1;
            }
         } else if(this.direction != 2) {
            third = 2;
            secondChance -= 7;
            options[2] = -1;
         }
      }

      if(GameUtil.randomInt(2) == 0) {
         for(int i = 0; i < 4; ++i) {
            if(options[i] != -1) {
               if(first == -1) {
                  first = options[i];
               } else if(third == -1) {
                  third = options[i];
               } else if(second == -1) {
                  second = options[i];
               }
            }
         }
      } else {
         for(int i = 3; i >= 0; --i) {
            if(options[i] != -1) {
               if(first == -1) {
                  first = options[i];
               } else if(third == -1) {
                  third = options[i];
               } else if(second == -1) {
                  second = options[i];
               }
            }
         }
      }

      // Facing left with the headquarters below and to the right, first is 3 (down), third is 2
      // (right) and second is the leftover 1 (up). Down wins for rolls below 42, up below 53, and
      // right otherwise, each threshold lowered by that direction's penalty.
      int roll = GameUtil.randomInt(90);
      if(roll < firstChance - this.turnPenalty[first]) {
         this.direction = first;
      } else if(roll < secondChance - this.turnPenalty[second]) {
         this.direction = second;
      } else {
         this.direction = third;
      }

      switch(this.direction) {
      case 0:
      case 2:
         if(this.centerY % GameConfig.tileWidth <= GameConfig.tileWidth / 2) {
            this.centerY = this.centerY / GameConfig.tileWidth * GameConfig.tileWidth;
            this.y = this.centerY + GameConfig.scrollY;
         } else {
            this.centerY = (this.centerY / GameConfig.tileWidth + 1) * GameConfig.tileWidth;
            this.y = this.centerY + GameConfig.scrollY;
         }
         break;
      case 1:
      case 3:
         if(this.centerX % GameConfig.tileWidth <= GameConfig.tileWidth / 2) {
            this.centerX = this.centerX / GameConfig.tileWidth * GameConfig.tileWidth;
            this.x = this.centerX + GameConfig.scrollX;
         } else {
            this.centerX = (this.centerX / GameConfig.tileWidth + 1) * GameConfig.tileWidth;
            this.x = this.centerX + GameConfig.scrollX;
         }
      }

      if(this.world.units != null) {
         for(int i = 0; i < this.world.units.length; ++i) {
            if(this.world.units[i] != null && this.world.units[i] != this && Rect.intersects(this, this.world.units[i])) {
               this.x = oldX;
               this.y = oldY;
               this.centerX = oldCenterX;
               this.centerY = oldCenterY;
               this.direction = oldDirection;
               return;
            }
         }
      }

      if(this.world.isBlocked(this.terrainType, this.centerX / GameConfig.tileWidth, this.centerY / GameConfig.tileHeight)) {
         this.x = oldX;
         this.y = oldY;
         this.centerX = oldCenterX;
         this.centerY = oldCenterY;
         this.direction = oldDirection;
         return;
      }

      if(this.hitsPlayer()) {
         this.x = oldX;
         this.y = oldY;
         this.centerX = oldCenterX;
         this.centerY = oldCenterY;
         this.direction = oldDirection;
         return;
      }

      this.setDirection(this.direction);
      this.frame = 0;
   }

   /**
    * Tests whether the box one speed step ahead overlaps a special obstacle for the current mode
    * and map. Mode 1 map 9 checks box 2 of two obstacles; mode 3 map 17 checks a boss part; mode 3
    * maps 10 and 27 check a gate attack part grown by 8 pixels each side. Every other mode and map
    * returns false.
    */
   private boolean hitsPlayer() {
      switch(this.direction) {
      case 0:
         this.probeBox.x = this.centerX - this.speed;
         this.probeBox.y = this.centerY;
         break;
      case 1:
         this.probeBox.x = this.centerX;
         this.probeBox.y = this.centerY - this.speed;
         break;
      case 2:
         this.probeBox.x = this.centerX + this.speed;
         this.probeBox.y = this.centerY;
         break;
      case 3:
         this.probeBox.x = this.centerX;
         this.probeBox.y = this.centerY + this.speed;
      }

      if(GameConfig.gameMode == 1) {
         if(GameConfig.modeOneMaps[GameConfig.modeOneStage] == 9) {
            // The probe is in map space and the obstacle boxes are compared in screen space, so
            // the scroll is added to the probe first.
            if(this.world.obstacleOne != null && this.world.obstacleOne.sprite.visible && GameUtil.rectsOverlap(this.world.obstacleOne.sprite.getBoxX(2), this.world.obstacleOne.sprite.getBoxY(2), this.world.obstacleOne.sprite.getBoxWidth(2), this.world.obstacleOne.sprite.getBoxHeight(2), this.probeBox.x + GameConfig.scrollX, this.probeBox.y + GameConfig.scrollY, this.probeBox.width, this.probeBox.height)) {
               return true;
            }

            if(this.world.obstacleTwo != null && this.world.obstacleTwo.sprite.visible && GameUtil.rectsOverlap(this.world.obstacleTwo.sprite.getBoxX(2), this.world.obstacleTwo.sprite.getBoxY(2), this.world.obstacleTwo.sprite.getBoxWidth(2), this.world.obstacleTwo.sprite.getBoxHeight(2), this.probeBox.x + GameConfig.scrollX, this.probeBox.y + GameConfig.scrollY, this.probeBox.width, this.probeBox.height)) {
               return true;
            }
         }
      } else if(GameConfig.gameMode == 3) {
         if(GameConfig.modeThreeMaps[GameConfig.modeThreeStage] != 10 && GameConfig.modeThreeMaps[GameConfig.modeThreeStage] != 27) {
            if(GameConfig.modeThreeMaps[GameConfig.modeThreeStage] == 17 && this.world.bossUnit != null && GameUtil.rectsOverlap(this.world.bossUnit.bodySprite.getPartX(3, 0), this.world.bossUnit.bodySprite.getPartY(3, 0), this.world.bossUnit.bodySprite.getPartWidth(3, 0), this.world.bossUnit.bodySprite.getPartHeight(3, 0), this.probeBox.x + GameConfig.scrollX, this.probeBox.y + GameConfig.scrollY, this.probeBox.width, this.probeBox.height)) {
               return true;
            }
         } else if(this.world.gateUnit != null && GameUtil.rectsOverlap(this.world.gateUnit.attackSprite.getPartX(6, 0) - 8, this.world.gateUnit.attackSprite.getPartY(6, 0) - 8, this.world.gateUnit.attackSprite.getPartWidth(6, 0) + 16, this.world.gateUnit.attackSprite.getPartHeight(6, 0) + 16, this.probeBox.x + GameConfig.scrollX, this.probeBox.y + GameConfig.scrollY, this.probeBox.width, this.probeBox.height)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Tries one caller-chosen facing using the same snap, unit, tile and obstacle checks as the
    * turn helpers. Any failure restores the old position and facing; unlike the turn helpers it
    * leaves moveCounter to the caller.
    */
   private void tryDirection(byte newDirection) {
      if(this.direction < 0) {
         return;
      }

      int oldCenterX = this.centerX;
      int oldCenterY = this.centerY;
      int oldX = this.x;
      int oldY = this.y;
      byte oldDirection = this.direction;
      switch(newDirection) {
      case 0:
      case 2:
         if(this.centerY % GameConfig.tileWidth <= GameConfig.tileWidth / 2) {
            this.centerY = this.centerY / GameConfig.tileWidth * GameConfig.tileWidth;
            this.y = this.centerY + GameConfig.scrollY;
         } else {
            this.centerY = (this.centerY / GameConfig.tileWidth + 1) * GameConfig.tileWidth;
            this.y = this.centerY + GameConfig.scrollY;
         }
         break;
      case 1:
      case 3:
         if(this.centerX % GameConfig.tileWidth <= GameConfig.tileWidth / 2) {
            this.centerX = this.centerX / GameConfig.tileWidth * GameConfig.tileWidth;
            this.x = this.centerX + GameConfig.scrollX;
         } else {
            this.centerX = (this.centerX / GameConfig.tileWidth + 1) * GameConfig.tileWidth;
            this.x = this.centerX + GameConfig.scrollX;
         }
      }

      if(this.world.units != null) {
         for(int i = 0; i < this.world.units.length; ++i) {
            if(this.world.units[i] != null && this.world.units[i] != this && Rect.intersects(this, this.world.units[i])) {
               this.x = oldX;
               this.y = oldY;
               this.centerX = oldCenterX;
               this.centerY = oldCenterY;
               this.direction = oldDirection;
               return;
            }
         }
      }

      if(this.world.isBlocked(this.terrainType, this.centerX / GameConfig.tileWidth, this.centerY / GameConfig.tileHeight)) {
         this.x = oldX;
         this.y = oldY;
         this.centerX = oldCenterX;
         this.centerY = oldCenterY;
         this.direction = oldDirection;
         return;
      }

      if(this.hitsPlayer()) {
         this.x = oldX;
         this.y = oldY;
         this.centerX = oldCenterX;
         this.centerY = oldCenterY;
         this.direction = oldDirection;
         return;
      }

      this.setDirection(newDirection);
      this.frame = 0;
   }

   /**
    * Advances recoil, then doubles the fire chance with odds of 50 - min(50, (3 * burstLevel)^2)
    * percent: 50 at level 0, 14 at level 2, 0 from level 3.
    */
   private void idle() {
      this.updateTurn();
      if(GameUtil.randomInt(100) < 50 - (this.burstLevel * 3 * (this.burstLevel * 3) > 50?50:this.burstLevel * 3 * (this.burstLevel * 3))) {
         this.delay = this.baseDelay << 1;
      }

   }

   /**
    * Counts the pause frame by frame. Once burstTarget is reached it may extend with the same
    * falling odds (50, 41, 14, then 0 percent by level), drawing a new 5 to 14 frame target.
    * Otherwise it clears the counters and returns to moving with frame 0; a zero target returns at
    * once.
    */
   private void burst() {
      this.updateTurn();
      if(this.burstTarget > 0) {
         if(this.burstIndex < this.burstTarget) {
            ++this.burstIndex;
            return;
         }

         if(GameUtil.randomInt(100) < 50 - (this.burstLevel * 3 * (this.burstLevel * 3) > 50?50:this.burstLevel * 3 * (this.burstLevel * 3))) {
            ++this.burstLevel;
            this.burstIndex = 0;
            this.burstTarget = GameUtil.randomInt(10) + 5;
            this.delay = this.baseDelay << 1;
            return;
         }

         this.burstIndex = 0;
         this.burstTarget = 0;
         this.burstLevel = 0;
      }

      this.state = 2;
      this.frame = 0;
   }

   private void shiftBossSprites() {
      // With world.autoFire set, the player fires as soon as reloaded, because the chance of 100
      // always passes.
      if(this.world.autoFire) {
         this.rollResume(100);
      }

   }

   /**
    * One reload tick, then a fire roll whose odds depend on pendingCommand.
    */
   private void act() {
      this.tickMoveTimer();
      if(this.pendingCommand == -1) {
         this.rollResume(this.delay);
      } else if(this.pendingCommand == -3) {
         this.rollResume(100);
      }

   }

   /**
    * Fires only when loaded and the roll beats the chance. It restarts the reload and the muzzle
    * animation and puts the odds back to baseDelay.
    */
   private void rollResume(int chance) {
      if(this.readyToAct && GameUtil.randomInt(100) < chance) {
         this.delay = this.baseDelay;
         this.readyToAct = false;
         this.firing = true;
         this.fireFrame = 0;
      }

   }

   /**
    * Loading takes reloadTime + 1 calls: with reloadTime 3, calls one to three raise moveTicks to
    * 3, and the fourth sets readyToAct. With reloadTime 0, the first call loads.
    */
   private void tickMoveTimer() {
      if(!this.readyToAct) {
         if(this.moveTicks < this.reloadTime) {
            ++this.moveTicks;
            return;
         }

         this.readyToAct = true;
         this.moveTicks = 0;
      }

   }

   /**
    * Per-frame update for the player tank. It applies the pending press and release, folds them
    * into the held-key queue and picks queueIndex. Then it runs the death slide or the state
    * machine, and finally updates shield, pulse, muzzle and damage effects.
    */
   public final void tick() {
      if(this.pendingKey != -99) {
         // Direction and fire keys are ignored while frozen or sliding; the toggle keys below
         // still apply.
         if(this.state != 4 && !this.deathAnim) {
            switch(this.pendingKey) {
            case -6:
            case -5:
            case 53:
               // The fire key starts the muzzle animation only when the tank is loaded.
               if(this.readyToAct) {
                  this.firing = true;
                  this.fireFrame = 0;
               }
               break;
            case -4:
            case 54:
               this.inputFlags[2] = 1;
               this.inputDirs[2] = 3;
               break;
            case -3:
            case 52:
               this.inputFlags[0] = 1;
               this.inputDirs[0] = 1;
               break;
            case -2:
            case 56:
               this.inputFlags[3] = 1;
               this.inputDirs[3] = 4;
               break;
            case -1:
            case 50:
               this.inputFlags[1] = 1;
               this.inputDirs[1] = 2;
            }
         }

         // Key 48 toggles between frozen and waiting, 51 toggles the bullet state (restarting its
         // animation), and 57 toggles the shield.
         if(this.pendingKey == 48) {
            if(this.state != 4) {
               this.state = 4;
            } else {
               this.state = 0;
            }
         } else if(this.pendingKey == 51) {
            this.frame = 0;
            if(this.state != 3) {
               this.state = 3;
            } else {
               this.state = 0;
            }
         } else if(this.pendingKey == 57) {
            this.shieldOn = !this.shieldOn;
         }

         this.pendingKey = -99;
      }

      if(this.pendingKeyRelease != -99) {
         switch(this.pendingKeyRelease) {
         case -4:
         case 54:
            this.inputFlags[2] = 2;
            this.inputDirs[2] = 3;
            break;
         case -3:
         case 52:
            this.inputFlags[0] = 2;
            this.inputDirs[0] = 1;
            break;
         case -2:
         case 56:
            this.inputFlags[3] = 2;
            this.inputDirs[3] = 4;
            break;
         case -1:
         case 50:
            this.inputFlags[1] = 2;
            this.inputDirs[1] = 2;
         }

         this.pendingKeyRelease = -99;
      }

      // pressed keys are queued, released keys are removed and the queue is compacted
      for(int i = 0; i < this.inputFlags.length; ++i) {
         if(this.inputFlags[i] == 1) {
            this.inputFlags[i] = 0;
            int dir = this.inputDirs[i];
            if(dir != 0) {
               // Scans for the first slot that is free or already holds this code. A free slot is
               // filled and the scan stops; a matching slot also stops it, so a key is never
               // queued twice. Pressing code 4 on [1, 3, -, -] fills slot 2.
               for(int node = 0; node < this.pathNodes.length && (!this.pathNodes[node].active || this.pathNodes[node].count != dir); ++node) {
                  if(!this.pathNodes[node].active) {
                     this.pathNodes[node].count = dir;
                     this.pathNodes[node].active = true;
                     break;
                  }
               }
            }
         } else if(this.inputFlags[i] == 2) {
            this.inputFlags[i] = 0;
            int dir = this.inputDirs[i];
            if(dir != 0) {
               // Clears the matching slot and shifts every following active slot down by one to
               // keep the queue packed. The --node re-examines the same index, which now holds the
               // shifted slot.
               for(int node = 0; node < this.pathNodes.length; ++node) {
                  if(this.pathNodes[node].active && this.pathNodes[node].count == dir) {
                     this.pathNodes[node].active = false;
                     this.pathNodes[node].count = 0;
                     if(node < this.pathNodes.length - 1) {
                        for(int next = node + 1; next < this.pathNodes.length && this.pathNodes[next].active; ++next) {
                           this.pathNodes[next - 1].count = this.pathNodes[next].count;
                           this.pathNodes[next - 1].active = true;
                           this.pathNodes[next].active = false;
                           this.pathNodes[next].count = 0;
                        }

                        --node;
                     }
                  }
               }
            }
         }
      }

      // The highest active slot is the newest key still held, so releasing it hands control back
      // to the key pressed before it.
      int last = -1;
      if(this.pathNodes != null) {
         for(int node = this.pathNodes.length - 1; node >= 0; --node) {
            if(this.pathNodes[node].active) {
               last = node;
               break;
            }
         }
      }

      this.queueIndex = last;
      this.centerX = this.x + Math.abs(GameConfig.scrollX);
      this.centerY = this.y + Math.abs(GameConfig.scrollY);
      if(this.hitbox == null) {
         this.hitbox = new Rect(this.centerX, this.centerY, this.width2, this.height2);
      }

      // Publishes the player's screen position in GameConfig every frame.
      GameConfig.playerX = this.x;
      GameConfig.playerY = this.y;
      // Player death slide: 4 pixels per frame for 24 frames, skipping all input-driven movement.
      if(this.dying && this.deathAnim) {
         if(this.deathTimer == 96) {
            this.deathAnim = false;
            this.dead = true;
            this.dying = false;
            return;
         }

         this.y += 4;
         this.deathTimer += 4;
         this.bodySprite.moveBy(0, 4);
         this.turretSprite.moveBy(0, 4);
         if(GameConfig.scrollDx != 0 || GameConfig.scrollDy != 0) {
            this.drawX += GameConfig.scrollDx;
            this.drawY += GameConfig.scrollDy;
         }

         return;
      }

      switch(this.state) {
      // Waiting. A held key whose direction differs from the last one snaps and turns the tank but
      // stays in state 0 for this frame; the next frame finds the same direction and starts moving
      // in state 2.
      case 0:
         if(this.hitbox != null) {
            this.hitbox.x = this.x + Math.abs(GameConfig.scrollX);
            this.hitbox.y = this.y + Math.abs(GameConfig.scrollY);
         }

         if(this.probeBox != null) {
            this.probeBox.x = this.x + Math.abs(GameConfig.scrollX);
            this.probeBox.y = this.y + Math.abs(GameConfig.scrollY);
         }

         this.updateTurn();
         if(this.queueIndex != -1) {
            this.direction = toDirIndex((byte)this.pathNodes[this.queueIndex].count);
            if(this.prevDirection != this.direction) {
               this.snapAndMove(this.direction, true);
               this.prevDirection = this.direction;
               this.frame = 0;
               this.lastTick = System.currentTimeMillis();
            } else {
               this.state = 2;
               this.frame = 0;
               this.lastTick = System.currentTimeMillis();
            }
         }

         this.tickMoveTimer();
         this.shiftBossSprites();
         break;
      case 2:
         // Movement is throttled to one step per 40 milliseconds of wall-clock time. With no key
         // held, movePlayer runs until it stops on a tile boundary; the tank then snaps, waits and
         // drops the queue.
         if(System.currentTimeMillis() - this.lastTick > 40L) {
            if(this.queueIndex == -1) {
               this.movePlayer();
               if(this.state == 5) {
                  this.snapAndMove(this.direction, true);
                  this.state = 0;
                  this.clearInputs();
                  this.targetX = -1;
                  this.targetY = -1;
                  this.secondTargetX = -1;
                  this.secondTargetY = -1;
                  if(this.hitbox != null) {
                     this.hitbox.x = this.x + Math.abs(GameConfig.scrollX);
                     this.hitbox.y = this.y + Math.abs(GameConfig.scrollY);
                  }
               }
            } else {
               // A different queued direction while moving snaps to the grid and turns, then waits
               // one frame before moving on.
               this.direction = toDirIndex((byte)this.pathNodes[this.queueIndex].count);
               if(this.direction != this.prevDirection) {
                  this.snapAndMove(this.direction, true);
                  this.state = 0;
                  this.prevDirection = this.direction;
               } else {
                  this.movePlayer();
                  if(this.state == 5) {
                     this.snapAndMove(this.direction, true);
                     this.state = 0;
                     this.clearInputs();
                     this.targetX = -1;
                     this.targetY = -1;
                     this.secondTargetX = -1;
                     this.secondTargetY = -1;
                     if(this.hitbox != null) {
                        this.hitbox.x = this.x + Math.abs(GameConfig.scrollX);
                        this.hitbox.y = this.y + Math.abs(GameConfig.scrollY);
                     }
                  }
               }
            }

            // Body and turret animations advance only on frames that took a movement step.
            this.updateBody();
         }

         this.tickMoveTimer();
         this.shiftBossSprites();
         break;
      // Same bullet animation as updateShooting, inline for the player.
      case 3:
         if(this.hitbox != null) {
            this.hitbox.x = this.x + Math.abs(GameConfig.scrollX);
            this.hitbox.y = this.y + Math.abs(GameConfig.scrollY);
         }

         if(this.frame == 0) {
            this.bodySprite.setActive(false);
            this.turretSprite.setActive(false);
            this.bulletSprite.setSequence(0);
            this.bulletSprite.setMirror(1, 0);
            if(this.direction == 0) {
               this.bulletSprite.setPosition(this.x + (this.width2 - this.bulletSprite.getWidth(0)) / 2, this.y + this.height2 - this.bulletSprite.getHeight(0));
            } else if(this.direction == 1) {
               this.bulletSprite.setPosition(this.x + (this.width2 - this.bulletSprite.getWidth(0)) / 2, this.y + this.height2 - this.bulletSprite.getHeight(0));
            } else if(this.direction == 2) {
               this.bulletSprite.setPosition(this.x + (this.width2 - this.bulletSprite.getWidth(0)) / 2, this.y + this.height2 - this.bulletSprite.getHeight(0));
            } else if(this.direction == 3) {
               this.bulletSprite.setPosition(this.x + (this.width2 - this.bulletSprite.getWidth(0)) / 2, this.y + this.height2 - this.bulletSprite.getHeight(0));
            }

            this.bulletSprite.restart();
            this.bulletSprite.setActive(true);
            ++this.frame;
         }

         if(this.bulletSprite.visible) {
            if(this.bulletSprite.getFrameIndex() == this.bulletSprite.getFrameCount() - 1) {
               this.bulletSprite.setActive(false);
               this.bulletDone = true;
               this.active = false;
            }

            this.bulletSprite.advance();
         }
         break;
      // Same freeze setup as updateFrozen, but without snapping to the grid, and the countdown
      // ignores stopped.
      case 4:
         if(this.hitbox != null) {
            this.hitbox.x = this.x + Math.abs(GameConfig.scrollX);
            this.hitbox.y = this.y + Math.abs(GameConfig.scrollY);
         }

         if(this.frame == 0) {
            int sequence = 0;
            int frameIndex = 0;
            if(this.terrainType != 7 && this.terrainType != 8 && this.terrainType != 10 && this.terrainType != 11) {
               if(this.direction == 0) {
                  sequence = 0;
                  frameIndex = 1;
               } else if(this.direction == 1) {
                  sequence = 0;
                  frameIndex = 0;
               } else if(this.direction == 2) {
                  sequence = 0;
                  frameIndex = 3;
               } else if(this.direction == 3) {
                  sequence = 0;
                  frameIndex = 2;
               }
            } else if(this.direction == 0) {
               sequence = 2;
               frameIndex = 1;
            } else if(this.direction == 1) {
               sequence = 2;
               frameIndex = 0;
            } else if(this.direction == 2) {
               sequence = 1;
               frameIndex = 3;
            } else if(this.direction == 3) {
               sequence = 2;
               frameIndex = 2;
            }

            this.freezeSprite.setSequence(sequence);
            this.freezeSprite.setFrame(frameIndex);
            if(this.direction == 0) {
               this.freezeSprite.setPosition(this.x - (this.freezeSprite.getWidth(frameIndex) - this.width2), this.y);
            } else if(this.direction == 1) {
               this.freezeSprite.setPosition(this.x, this.y - (this.freezeSprite.getHeight(frameIndex) - this.height2));
            } else {
               this.freezeSprite.setPosition(this.x, this.y);
            }

            this.freezeSprite.setActive(true);
            ++this.frame;
         }

         --this.freezeTimer;
         if(this.freezeTimer <= 0) {
            this.state = 2;
         }
      }

      // While the shield is on, it is re-placed, restarted and advanced every frame. Facing left
      // or right it uses sequence 0 with a mirror setting per side; facing up or down it uses
      // sequence 1, placed 2 pixels above centre.
      if(this.shieldOn) {
         if(this.direction == 0) {
            this.godSprite.setSequence(0);
            this.godSprite.setMirror(-1, 0);
            this.godSprite.setPosition(this.x + (this.width2 - this.godSprite.getWidth(0)) / 2, this.y + (this.height2 - this.godSprite.getHeight(0)) / 2 + 1);
         } else if(this.direction == 2) {
            this.godSprite.setSequence(0);
            this.godSprite.setMirror(-1, 1);
            this.godSprite.setPosition(this.x + (this.width2 - this.godSprite.getWidth(0)) / 2, this.y + (this.height2 - this.godSprite.getHeight(0)) / 2 + 1);
         } else if(this.direction == 1 || this.direction == 3) {
            this.godSprite.setSequence(1);
            this.godSprite.setMirror(-1, 0);
            byte mode = GameConfig.gameMode;
            this.godSprite.setPosition(this.x + (this.width2 - this.godSprite.getWidth(0)) / 2, this.y + (this.height2 - this.godSprite.getHeight(0)) / 2 - 2);
         }

         this.godSprite.restart();
         this.godSprite.setActive(true);
         this.godSprite.advance();
      }

      // The pulse effect sits 9 or 10 pixels beyond the facing edge, or 5 pixels below when facing
      // down. It is restarted only when the direction changes and simply advances otherwise;
      // switching freezing off hides it and resets lastFreezeDir so the next use restarts it.
      if(this.freezing) {
         if(this.lastFreezeDir != this.direction) {
            if(this.direction == 0) {
               this.pulseSprite.setSequence(0);
               this.pulseSprite.setMirror(-1, 0);
               this.pulseSprite.setPosition(this.x - this.pulseSprite.getWidth(0) - 9, this.y + (this.height2 - this.pulseSprite.getHeight(0)) / 2);
            } else if(this.direction == 2) {
               this.pulseSprite.setSequence(2);
               this.pulseSprite.setMirror(-1, 0);
               this.pulseSprite.setPosition(this.x + this.width2 + 9, this.y + (this.height2 - this.pulseSprite.getHeight(0)) / 2);
            } else if(this.direction == 1) {
               this.pulseSprite.setSequence(1);
               this.pulseSprite.setMirror(-1, 0);
               this.pulseSprite.setPosition(this.x + (this.width2 - this.pulseSprite.getWidth(0)) / 2, this.y - this.pulseSprite.getHeight(0) - 10);
            } else if(this.direction == 3) {
               this.pulseSprite.setSequence(3);
               this.pulseSprite.setMirror(-1, 0);
               this.pulseSprite.setPosition(this.x + (this.width2 - this.pulseSprite.getWidth(0)) / 2, this.y + this.height2 + 5);
            }

            this.pulseSprite.restart();
            this.pulseSprite.setActive(true);
            this.lastFreezeDir = this.direction;
         } else if(this.pulseSprite.visible) {
            this.pulseSprite.advance();
         }
      } else {
         this.lastFreezeDir = -1;
         if(this.pulseSprite != null) {
            this.pulseSprite.setActive(false);
         }
      }

      this.updateFireAnim();
      switch(this.direction) {
      case 0:
         new Rect(this.x - this.range, this.y, this.range, this.tileSize << 1);
         break;
      case 1:
         new Rect(this.x, this.y - this.range, this.tileSize << 1, this.range);
         break;
      case 2:
         new Rect(this.x + (this.tileSize << 1), this.y, this.range, this.tileSize << 1);
         break;
      case 3:
         new Rect(this.x, this.y + (this.tileSize << 1), this.tileSize << 1, this.range);
      }

      // The player's damage fire follows the world's player health, not this tank's health field.
      if(this.state != 3) {
         this.updateDamageStage(this.world.playerHealth, this.world.playerMaxHealth);
      }

   }

   /**
    * Picks the damage stage from current against max: with max 400, above 240 is stage 0, 120 to
    * 240 stage 1, below 120 stage 2. Entering a new stage resets blinkTimer so its fire sequence
    * starts once. The visible fire is then positioned near the upper part of the body for the
    * facing and advanced.
    */
   private void updateDamageStage(int current, int max) {
      if(current > max * 6 / 10) {
         this.damageStage = 0;
      } else if(current >= max * 3 / 10) {
         if(this.damageStage != 1) {
            this.blinkTimer = 0;
         }
         this.damageStage = 1;
      } else {
         if(this.damageStage != 2) {
            this.blinkTimer = 0;
         }
         this.damageStage = 2;
      }

      if(!this.bulletDone) {
         if(this.damageStage == 1) {
            if(this.blinkTimer == 0) {
               this.fireSprite.setSequence(0);
               this.fireSprite.setMirror(-1, 0);
               this.fireSprite.restart();
               this.fireSprite.setActive(true);
               ++this.blinkTimer;
            }
         } else if(this.damageStage == 2 && this.blinkTimer == 0) {
            this.fireSprite.setSequence(1);
            this.fireSprite.setMirror(-1, 0);
            this.fireSprite.restart();
            this.fireSprite.setActive(true);
            ++this.blinkTimer;
         }

         if(this.fireSprite.visible) {
            switch(this.direction) {
            case 0:
               this.fireSprite.setPosition(this.x + (this.width2 << 1) / 3 - 5, this.y + this.height2 / 3 - this.fireSprite.getHeight(0) + 6);
               break;
            case 1:
               this.fireSprite.setPosition(this.x + (this.width2 - this.fireSprite.getWidth(0)) / 2, this.y + (this.height2 << 1) / 3 - this.fireSprite.getHeight(0) + 4);
               break;
            case 2:
               this.fireSprite.setPosition(this.x, this.y + this.height2 / 3 - this.fireSprite.getHeight(0) + 6);
               break;
            case 3:
               this.fireSprite.setPosition(this.x + (this.width2 - this.fireSprite.getWidth(0)) / 2, this.y + this.height2 / 3 - this.fireSprite.getHeight(0));
            }

            this.fireSprite.advance();
         }

      }
   }

   /**
    * Snaps toward a new facing before the player turns. The cross axis rounds to the nearest tile
    * line, while the travel axis is pulled back only when it is in the half of the tile behind the
    * new facing (left: first half rounds down, right: second half rounds up). Position is restored
    * when it would overlap a unit, a blocked tile or a special obstacle, but setDirection still
    * applies newDirection at the end.
    */
   private void snapAndMove(byte newDirection, boolean force) {
      if(this.direction < 0) {
         return;
      }

      int oldCenterX = this.centerX;
      int oldCenterY = this.centerY;
      int oldX = this.x;
      int oldY = this.y;
      byte oldDirection = this.direction;
      switch(newDirection) {
      case 0:
         if(this.centerY % GameConfig.tileWidth <= GameConfig.tileWidth / 2) {
            this.centerY = this.centerY / GameConfig.tileWidth * GameConfig.tileWidth;
            this.y = this.centerY + GameConfig.scrollY;
         } else {
            this.centerY = (this.centerY / GameConfig.tileWidth + 1) * GameConfig.tileWidth;
            this.y = this.centerY + GameConfig.scrollY;
         }

         if(this.centerX % GameConfig.tileWidth <= GameConfig.tileWidth / 2) {
            this.centerX = this.centerX / GameConfig.tileWidth * GameConfig.tileWidth;
            this.x = this.centerX + GameConfig.scrollX;
         }
         break;
      case 1:
         if(this.centerX % GameConfig.tileWidth <= GameConfig.tileWidth / 2) {
            this.centerX = this.centerX / GameConfig.tileWidth * GameConfig.tileWidth;
            this.x = this.centerX + GameConfig.scrollX;
         } else {
            this.centerX = (this.centerX / GameConfig.tileWidth + 1) * GameConfig.tileWidth;
            this.x = this.centerX + GameConfig.scrollX;
         }

         if(this.centerY % GameConfig.tileWidth <= GameConfig.tileWidth / 2) {
            this.centerY = this.centerY / GameConfig.tileWidth * GameConfig.tileWidth;
            this.y = this.centerY + GameConfig.scrollY;
         }
         break;
      case 2:
         if(this.centerY % GameConfig.tileWidth <= GameConfig.tileWidth / 2) {
            this.centerY = this.centerY / GameConfig.tileWidth * GameConfig.tileWidth;
            this.y = this.centerY + GameConfig.scrollY;
         } else {
            this.centerY = (this.centerY / GameConfig.tileWidth + 1) * GameConfig.tileWidth;
            this.y = this.centerY + GameConfig.scrollY;
         }

         if(this.centerX % GameConfig.tileWidth >= GameConfig.tileWidth / 2) {
            this.centerX = (this.centerX / GameConfig.tileWidth + 1) * GameConfig.tileWidth;
            this.x = this.centerX + GameConfig.scrollX;
         }
         break;
      case 3:
         if(this.centerX % GameConfig.tileWidth <= GameConfig.tileWidth / 2) {
            this.centerX = this.centerX / GameConfig.tileWidth * GameConfig.tileWidth;
            this.x = this.centerX + GameConfig.scrollX;
         } else {
            this.centerX = (this.centerX / GameConfig.tileWidth + 1) * GameConfig.tileWidth;
            this.x = this.centerX + GameConfig.scrollX;
         }

         if(this.centerY % GameConfig.tileWidth >= GameConfig.tileWidth / 2) {
            this.centerY = (this.centerY / GameConfig.tileWidth + 1) * GameConfig.tileWidth;
            this.y = this.centerY + GameConfig.scrollY;
         }
      }

      if(this.world.units != null) {
         for(int i = 0; i < this.world.units.length; ++i) {
            if(this.world.units[i] != null && this.world.units[i] != this && Rect.intersects(this, this.world.units[i])) {
               this.x = oldX;
               this.y = oldY;
               this.centerX = oldCenterX;
               this.centerY = oldCenterY;
               this.direction = oldDirection;
            }
         }
      }

      if(this.world.isBlocked(this.terrainType, this.centerX / GameConfig.tileWidth, this.centerY / GameConfig.tileHeight)) {
         this.x = oldX;
         this.y = oldY;
         this.centerX = oldCenterX;
         this.centerY = oldCenterY;
         this.direction = oldDirection;
      }

      if(this.hitsPlayer()) {
         this.x = oldX;
         this.y = oldY;
         this.centerX = oldCenterX;
         this.centerY = oldCenterY;
         this.direction = oldDirection;
      }

      this.setDirection(newDirection);
      this.frame = 0;
   }

   /**
    * Centre-distance overlap test against a box in the same coordinates as x/y. With x 0 (32 wide)
    * and another box at 30, 16 wide, the centres are 16 and 38: 22 < 24, so the x axes overlap.
    * Halves round down, and strict < means boxes that only touch do not overlap.
    */
   public final boolean overlaps(int otherX, int otherY, int otherWidth, int otherHeight) {
      int ownX = 0;
      int ownY = 0;
      switch(this.direction) {
      case 0:
         ownX = this.x;
         ownY = this.y;
         break;
      case 1:
         ownX = this.x;
         ownY = this.y;
         break;
      case 2:
         ownX = this.x;
         ownY = this.y;
         break;
      case 3:
         ownX = this.x;
         ownY = this.y;
      }

      return Math.abs(ownX + this.width2 / 2 - (otherX + otherWidth / 2)) < (this.width2 + otherWidth) / 2 && Math.abs(ownY + this.height2 / 2 - (otherY + otherHeight / 2)) < (this.height2 + otherHeight) / 2;
   }

   /**
    * Presses are ignored before the battle starts; otherwise tick processes the key on its next
    * call.
    */
   public final void setKey(int key) {
      if(this.world.started) {
         this.pendingKey = key;
      }

   }

   /**
    * Marks the release in the mailbox at once and also stores it for tick, which writes the same
    * flags again; either way the queue drops the key on the next tick.
    */
   public final void setKeyRelease(int key) {
      this.pendingKeyRelease = key;
      switch(this.pendingKeyRelease) {
      case -4:
      case 54:
         this.inputFlags[2] = 2;
         this.inputDirs[2] = 3;
         break;
      case -3:
      case 52:
         this.inputFlags[0] = 2;
         this.inputDirs[0] = 1;
         break;
      case -2:
      case 56:
         this.inputFlags[3] = 2;
         this.inputDirs[3] = 4;
         break;
      case -1:
      case 50:
         this.inputFlags[1] = 2;
         this.inputDirs[1] = 2;
      }

   }

   /**
    * Sets the facing and the matching sequences (body 0 to 3, turret 4 to 7). It centres the body
    * in the 32 by 32 footprint, 3 pixels lower when horizontal and 1 pixel higher when facing
    * down. The turret is offset by the difference between the two sprites' frame-0 anchor values.
    */
   public final void setDirection(byte direction) {
      this.direction = direction;
      int bodySequence = 0;
      int turretSequence = 0;
      switch(this.direction) {
      case 0:
         bodySequence = 0;
         turretSequence = 4;
         break;
      case 1:
         bodySequence = 1;
         turretSequence = 5;
         break;
      case 2:
         bodySequence = 2;
         turretSequence = 6;
         break;
      case 3:
         bodySequence = 3;
         turretSequence = 7;
      }

      this.bodySprite.setSequence(bodySequence);
      this.turretSprite.setSequence(turretSequence);
      int bodyX = this.x + (this.width2 - this.bodySprite.getWidth(0)) / 2;
      int bodyY = this.y + (this.height2 - this.bodySprite.getHeight(0)) / 2;
      if(this.direction != 0 && this.direction != 2) {
         if(this.direction == 3) {
            --bodyY;
         }
      } else {
         bodyY += 3;
      }

      this.drawX = bodyX;
      // The death hole is placed 96 pixels below the body, matching the total death slide
      // distance.
      this.drawY = bodyY + 96;
      this.bodySprite.setPosition(bodyX, bodyY);
      this.turretSprite.setPosition(bodyX + this.turretSprite.getAnchorX(0) - this.bodySprite.getAnchorX(0), bodyY + this.turretSprite.getAnchorY(0) - this.bodySprite.getAnchorY(0));
   }

   /**
    * Moves the tank down by speed in map space, keeping x, with the same edge, tile and unit
    * checks as tryMoveForward. Any failure puts the tank in state 7 instead of 5.
    */
   public final void tryMoveBy(int amount) {
      if(this.frame == 0) {
         this.bodySprite.setMirror(-1, 0);
         this.turretSprite.setMirror(-1, 0);
         this.bodySprite.restart();
         this.turretSprite.restart();
         ++this.frame;
      }

      int posX = this.x + Math.abs(GameConfig.scrollX);
      int posY = this.y + Math.abs(GameConfig.scrollY);
      int edgeX = this.x + Math.abs(GameConfig.scrollX);
      Math.abs(GameConfig.scrollY);
      int nextY = posY + this.speed;
      int edgeY = nextY + this.height2;
      byte fall = this.speed;
      if(edgeX >= 0 && edgeX <= GameConfig.mapColumns * GameConfig.tileWidth && edgeY >= 0 && edgeY <= GameConfig.mapRows * GameConfig.tileHeight) {
         int col = edgeX / GameConfig.tileWidth;
         int row = edgeY / GameConfig.tileHeight;
         if(this.direction != 1 && this.direction != 3) {
            if(this.direction == 0 || this.direction == 2) {
               if(nextY % GameConfig.tileHeight == 0) {
                  if(this.world.isBlocked(this.terrainType, col, nextY / GameConfig.tileHeight + 1) || this.world.isBlocked(this.terrainType, col, nextY / GameConfig.tileHeight)) {
                     this.state = 7;
                     return;
                  }
               } else if(this.world.isBlocked(this.terrainType, col, nextY / GameConfig.tileHeight + 2) || this.world.isBlocked(this.terrainType, col, nextY / GameConfig.tileHeight + 1) || this.world.isBlocked(this.terrainType, col, nextY / GameConfig.tileWidth)) {
                  this.state = 7;
                  return;
               }
            }
         } else if(posX % GameConfig.tileWidth == 0) {
            if(this.world.isBlocked(this.terrainType, posX / GameConfig.tileWidth, row) || this.world.isBlocked(this.terrainType, posX / GameConfig.tileWidth + 1, row)) {
               this.state = 7;
               return;
            }
         } else if(this.world.isBlocked(this.terrainType, posX / GameConfig.tileWidth + 2, row) || this.world.isBlocked(this.terrainType, posX / GameConfig.tileWidth + 1, row) || this.world.isBlocked(this.terrainType, posX / GameConfig.tileHeight, row)) {
            this.state = 7;
            return;
         }

         if(this.hitbox == null) {
            this.hitbox = new Rect(posX, nextY, this.width2, this.height2);
         } else {
            this.hitbox.x = posX;
            this.hitbox.y = nextY;
            this.hitbox.width = this.width2;
            this.hitbox.height = this.height2;
         }

         if(this.world.units != null) {
            for(int i = 0; i < this.world.units.length; ++i) {
               if(this.world.units[i] != null && this.world.units[i] != this && (Rect.intersects(this.hitbox, this.world.units[i].hitbox) || Rect.intersects(this.hitbox, new Rect(this.world.units[i].centerX, this.world.units[i].centerY, this.width2, this.height2)))) {
                  this.state = 7;
                  if(this.hitbox != null) {
                     this.hitbox.x = this.x + Math.abs(GameConfig.scrollX);
                     this.hitbox.y = this.y + Math.abs(GameConfig.scrollY);
                  }

                  return;
               }
            }
         }

         this.x = posX - Math.abs(GameConfig.scrollX);
         this.y = nextY - Math.abs(GameConfig.scrollY);
         this.bodySprite.moveBy(0, fall);
         this.turretSprite.moveBy(0, fall);

         for(int i = 0; i < 4; ++i) {
            this.turnPenalty[i] = 0;
         }

         return;
      }

      this.state = 7;
   }

   /**
    * Maps queue codes 1 to 4 to directions 0 to 3; any other code maps to 0 (left).
    */
   private static byte toDirIndex(byte key) {
      int index = 0;
      if(key == 1) {
         index = 0;
      } else if(key == 2) {
         index = 1;
      } else if(key == 3) {
         index = 2;
      } else if(key == 4) {
         index = 3;
      }

      return (byte)index;
   }

   /**
    * Tile column (axis 0) or row (axis 1) of the map-space top-left corner, e.g. x 40 with scrollX
    * -200 and 16-pixel tiles gives 15. Other axis values give 0, and the byte cast wraps indices
    * above 127.
    */
   public final byte tileCoord(byte axis) {
      byte coord = 0;
      if(axis == 0) {
         coord = (byte)((Math.abs(GameConfig.scrollX) + this.x) / this.tileSize);
      } else if(axis == 1) {
         coord = (byte)((Math.abs(GameConfig.scrollY) + this.y) / this.tileSize);
      }

      return coord;
   }

   /**
    * Releases every sprite and drops all references. Afterwards the update and draw methods can no
    * longer run, since they dereference these fields.
    */
   public final void dispose() {
      if(this.bodySprite != null) {
         this.bodySprite.release();
         this.bodySprite = null;
      }

      if(this.turretSprite != null) {
         this.turretSprite.release();
         this.turretSprite = null;
      }

      if(this.fireSprite != null) {
         this.fireSprite.release();
         this.fireSprite = null;
      }

      if(this.bulletSprite != null) {
         this.bulletSprite.release();
         this.bulletSprite = null;
      }

      if(this.freezeSprite != null) {
         this.freezeSprite.release();
         this.freezeSprite = null;
      }

      if(this.godSprite != null) {
         this.godSprite.release();
         this.godSprite = null;
      }

      if(this.pulseSprite != null) {
         this.pulseSprite.release();
         this.pulseSprite = null;
      }

      if(this.explosionSprite != null) {
         this.explosionSprite.release();
         this.explosionSprite = null;
      }

      if(this.steps != null) {
         this.steps = null;
      }

      if(this.images != null) {
         Pair pair;
         if((pair = this.images).first != null) {
            pair.first = null;
         }

         if(pair.second != null) {
            pair.second = null;
         }

         this.images = null;
      }

      if(this.turnPenalty != null) {
         this.turnPenalty = null;
      }

      if(this.world != null) {
         this.world = null;
      }

      if(this.hitbox != null) {
         this.hitbox = null;
      }

      if(this.turnTable != null) {
         this.turnTable = null;
      }

      if(this.pathNodes != null) {
         for(int i = 0; i < this.pathNodes.length; ++i) {
            if(this.pathNodes[i] != null) {
               this.pathNodes[i] = null;
            }
         }

         this.pathNodes = null;
      }

      this.inputDirs = null;
      this.inputFlags = null;
      if(this.probeBox != null) {
         this.probeBox = null;
      }

   }

   /**
    * Marks all four keys released and empties the queue so movement stops at the next boundary.
    * The release flags find no active slot on the next tick and are simply cleared.
    */
   private void clearInputs() {
      for(int i = 0; i < 4; ++i) {
         this.inputFlags[i] = 2;
         this.inputDirs[i] = i + 1;
      }

      for(int i = 0; i < 4; ++i) {
         this.pathNodes[i].active = false;
         this.pathNodes[i].count = 0;
      }

   }
}
