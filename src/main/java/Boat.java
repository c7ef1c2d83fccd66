/*
 * Runs a boss boat made of several sprites that all hang off one anchor at posX/posY. init sets
 * health, armor and fire delays for the level and places each part at its offsets row. update runs
 * one tick of a state machine: approach, dive and drop shells from the two guns, wait, climb, then
 * either dive again or sweep a laser between the map edges while holdFire is set. A damage pass
 * then burns or removes each gun by its hit points, and losing both guns starts a final explosion.
 * The draw methods only paint, and dispose releases everything, after which the object can't be
 * used.
 */
import javax.microedition.lcdui.Graphics;

public final class Boat
{
  public int posX;
  public int posY;
  /**
   * Horizontal approach speed in pixels per tick; dives, climbs and laser sweeps use half of it, 6
   * / 2 = 3.
   */
  private int moveStep = 6;
  private Sprite2 hullSprite;
  private Sprite2 hullPartSprite;
  public Sprite2 gunSprite1;
  public Sprite2 gunSprite2;
  private Sprite2 cabinSprite;
  public Sprite2 laserSprite;
  private boolean shellLeftPending;
  private boolean shellRightPending;
  private boolean goingLeft;
  private boolean goingRight;
  private byte[] indexBytesA = { 0, 1, 2 };
  private byte[] indexBytesB = { 1, 3 };
  /**
   * State machine step: -1 idle (update only applies scrolling and shells), 0 approach targetX, 1
   * dive, 2 wait at the bottom, 3 climb, 4 laser, 5 final explosion.
   */
  public byte state = -1;
  /**
   * Rows 0 to 3 are {sequence, dx, dy} for the hull part, gun 1, gun 2 and the cabin, relative to
   * posX/posY; row 4 is the {dx, dy} of the laser origin, which the left and right limits also
   * use.
   */
  public int[][] offsets = { { 0, 170, 15 }, { 2, 118, 95 }, { 3, 263, 94 }, { 11, 161, 124 }, { 200, 57 } };
  /**
   * Sub-step counter reused by states 3 and 4: in state 3 it counts ticks spent at the top, and in
   * state 4 it selects laser step 0 to 4.
   */
  public int stateTimer;
  /**
   * Death progress: 0 while any gun stands, 1 once the final explosion starts, 2 when that
   * explosion, in mode 3, reaches frame 7.
   */
  public byte phase = 0;
  private boolean holdFire = false;
  private int fullHealth;
  /**
   * Per-gun health: index 0 pairs with gunSprite1 and offsets[1], index 1 with gunSprite2 and
   * offsets[2]. Below fullHealth / 2 a gun burns, and at zero or less it is destroyed.
   */
  public int[] hitPoints = new int[2];
  public int[] armor = new int[2];
  public int[] fireDelay = new int[3];
  public int targetX;
  public int unusedCounter;
  /**
   * Multiplied by moveStep in state 0, so it must be -1 or +1 pointing from posX toward targetX
   * for the approach to close in.
   */
  public byte direction;
  /**
   * Counted up in state 2 while the cabin shows frame 0, capped at 101; both this and rightTimer
   * must pass 100 before the climb starts.
   */
  public int leftTimer;
  public int rightTimer;
  public boolean leftDone;
  public boolean rightDone;
  public int[] pattern = { 1, 1, 5, 5 };
  /**
   * One shell pattern per gun, with the same index as hitPoints; a slot becomes null once its gun
   * is destroyed, so every use checks for null.
   */
  public BulletPattern[] shells = new BulletPattern[2];
  public int unusedValue;
  public boolean unusedFlag;
  /**
   * Index i is the burning effect on gun i; index 0 also plays the final explosion.
   */
  private Sprite2[] explosions = new Sprite2[2];
  /**
   * Index i plays the one-shot blast of destroyed gun i; bulletFired[i] keeps the blast from
   * restarting.
   */
  private Sprite2[] bullets = new Sprite2[2];
  private boolean[] bulletFired = new boolean[2];

  /**
   * Level 1 to 3 picks health, armor and fire delays. Any other level leaves hit points at zero,
   * so the first damage pass treats both guns as destroyed. All sprites are created here, so init
   * must run before update or any draw call.
   */
  public final void init(int x, int y, byte level)
  {
    this.posX = x;
    this.posY = y;
    if (level == 1)
    {
      this.fullHealth = 800;
      this.hitPoints[0] = 800;
      this.hitPoints[1] = 800;
      this.armor[0] = 100;
      this.armor[1] = 100;
      this.fireDelay[0] = 10;
      this.fireDelay[1] = 10;
      this.fireDelay[2] = 25;
    }
    else if (level == 2)
    {
      this.fullHealth = 1000;
      this.hitPoints[0] = 1000;
      this.hitPoints[1] = 1000;
      this.armor[0] = 120;
      this.armor[1] = 120;
      this.fireDelay[0] = 20;
      this.fireDelay[1] = 20;
      this.fireDelay[2] = 35;
    }
    else if (level == 3)
    {
      this.fullHealth = 1500;
      this.hitPoints[0] = 1500;
      this.hitPoints[1] = 1500;
      this.armor[0] = 150;
      this.armor[1] = 150;
      this.fireDelay[0] = 30;
      this.fireDelay[1] = 30;
      this.fireDelay[2] = 45;
    }
    this.hullSprite = new Sprite2("/spritex/Boat.sprite", "/spritex/Boat.png");
    this.hullSprite.setSequence(1);
    this.hullSprite.setPosition(this.posX, this.posY);
    this.hullSprite.setActive(true);
    this.hullPartSprite = new Sprite2("/spritex/Boat.sprite", "/spritex/Boat.png");
    // Each part sits at the anchor plus its offsets row; for example, gun 1 goes to (posX + 118,
    // posY + 95) and the hull part to (posX + 170, posY + 15).
    this.hullPartSprite.setSequence(this.offsets[0][0]);
    this.hullPartSprite.setPosition(this.posX + this.offsets[0][1], this.posY + this.offsets[0][2]);
    this.hullPartSprite.setActive(true);

    this.gunSprite1 = new Sprite2("/spritex/Boat.sprite", "/spritex/Boat.png");
    this.gunSprite1.setSequence(this.offsets[1][0]);
    this.gunSprite1.setPosition(this.posX + this.offsets[1][1], this.posY + this.offsets[1][2]);
    this.gunSprite1.setActive(true);
    this.gunSprite1.layer = 29;
    this.gunSprite2 = new Sprite2("/spritex/Boat.sprite", "/spritex/Boat.png");
    this.gunSprite2.setSequence(this.offsets[2][0]);
    this.gunSprite2.setPosition(this.posX + this.offsets[2][1], this.posY + this.offsets[2][2]);
    this.gunSprite2.setActive(true);
    this.gunSprite2.layer = 29;
    this.cabinSprite = new Sprite2("/spritex/Boat.sprite", "/spritex/Boat.png");
    this.cabinSprite.setSequence(this.offsets[3][0]);
    this.cabinSprite.setPosition(this.posX + this.offsets[3][1], this.posY + this.offsets[3][2]);
    // The cabin starts on its last frame; state 2 counts its timers only while the cabin shows
    // frame 0.
    this.cabinSprite.setFrame(this.cabinSprite.getFrameCount() - 1);
    this.cabinSprite.setActive(true);
    this.laserSprite = new Sprite2("/spritex/Laser.sprite", "/spritex/Laser.png");
    for (int i = 0; i < this.shells.length; i++)
    {
      this.shells[i] = new BulletPattern();
      this.shells[i].mode = 3;
    }
    for (int i = 0; i < this.explosions.length; i++) {
      this.explosions[i] = new Sprite2("/spritex/BaoZha.sprite", "/spritex/BaoZha.png");
    }
    for (int i = 0; i < this.bullets.length; i++) {
      this.bullets[i] = new Sprite2("/spritex/Bullet.sprite", "/spritex/Bullet.png");
    }
  }

  /**
   * Returns fireDelay[index] plus GameUtil.randomInt(10) cast to byte, with index 0 to 2; for
   * example, level 2 with index 2 gives 35 plus the random part.
   */
  public final int randomDelay(byte index)
  {
    byte b = (byte)GameUtil.randomInt(10);
    return this.fireDelay[index] + b;
  }

  public final void drawEffects(Graphics g)
  {
    // These effects are drawn by a call separate from drawBoat, so the caller's order decides
    // whether they appear over the hull.
    for (int i = 0; i < 2; i++)
    {
      if ((this.explosions[i] != null) && (this.explosions[i].visible)) {
        this.explosions[i].paint(g);
      }
      if ((this.bullets[i] != null) && (this.bullets[i].visible)) {
        this.bullets[i].paint(g);
      }
    }
  }

  public final void drawShells(Graphics g)
  {
    if (this.shells != null)
    {
      if ((this.shells[0] != null) && (this.shells[0].active)) {
        this.shells[0].paint(g);
      }
      if ((this.shells[1] != null) && (this.shells[1].active)) {
        this.shells[1].paint(g);
      }
    }
  }

  public final void drawLaser(Graphics g)
  {
    if ((this.laserSprite != null) && (this.laserSprite.visible)) {
      this.laserSprite.paint(g);
    }
  }

  /**
   * Shifts the hull parts, effects and blasts by the same delta, skipping null or hidden ones.
   * Effects started later are placed from posX/posY, so every call must be matched by the same
   * change to posX/posY. The laser is moved separately.
   */
  private void moveSprites(int dx, int dy)
  {
    if ((this.hullSprite != null) && (this.hullSprite.visible)) {
      this.hullSprite.moveBy(dx, dy);
    }
    if ((this.hullPartSprite != null) && (this.hullPartSprite.visible)) {
      this.hullPartSprite.moveBy(dx, dy);
    }
    if ((this.gunSprite1 != null) && (this.gunSprite1.visible)) {
      this.gunSprite1.moveBy(dx, dy);
    }
    if ((this.gunSprite2 != null) && (this.gunSprite2.visible)) {
      this.gunSprite2.moveBy(dx, dy);
    }
    if ((this.cabinSprite != null) && (this.cabinSprite.visible)) {
      this.cabinSprite.moveBy(dx, dy);
    }
    for (int i = 0; i < this.explosions.length; i++) {
      if ((this.explosions[i] != null) && (this.explosions[i].visible)) {
        this.explosions[i].moveBy(dx, dy);
      }
    }
    for (int i = 0; i < this.bullets.length; i++) {
      if ((this.bullets[i] != null) && (this.bullets[i].visible)) {
        this.bullets[i].moveBy(dx, dy);
      }
    }
  }

  // 0: top, 1: bottom, 2: left edge, 3: right edge
  private boolean isAtLimit(int side)
  {
    // Limits add the absolute scroll offset to the boat position, so they are tested in map space.
    // The vertical ones use posY directly; the horizontal ones use the laser origin posX + 200
    // with a 22 px margin either side.
    switch (side)
    {
    case 0:
      if (Math.abs(GameConfig.scrollY) + this.posY <= -16) {
        return true;
      }
      break;
    case 1:
      if (Math.abs(GameConfig.scrollY) + this.posY >= 14) {
        return true;
      }
      break;
    case 2:
      // Example: met once abs(scrollX) + posX + 178 <= 48, that is, at -130 or less.
      if (Math.abs(GameConfig.scrollX) + this.posX + this.offsets[4][0] - 22 <= 48) {
        return true;
      }
      break;
    case 3:
      // Example: with 20 columns of 16 px the map is 320 wide, so the limit is met once
      // abs(scrollX) + posX + 222 >= 272, that is, at 50 or more.
      if (Math.abs(GameConfig.scrollX) + this.posX + this.offsets[4][0] + 22 >= GameConfig.mapColumns * GameConfig.tileWidth - 48) {
        return true;
      }
      break;
    }
    return false;
  }

  /**
   * Paints hull, hull part, guns and cabin in that order, so later parts cover earlier ones; a
   * destroyed gun is null and skipped.
   */
  public final void drawBoat(Graphics g)
  {
    if ((this.hullSprite != null) && (this.hullSprite.visible)) {
      this.hullSprite.paint(g);
    }
    if ((this.hullPartSprite != null) && (this.hullPartSprite.visible)) {
      this.hullPartSprite.paint(g);
    }
    if ((this.gunSprite1 != null) && (this.gunSprite1.visible)) {
      this.gunSprite1.paint(g);
    }
    if ((this.gunSprite2 != null) && (this.gunSprite2.visible)) {
      this.gunSprite2.paint(g);
    }
    if ((this.cabinSprite != null) && (this.cabinSprite.visible)) {
      this.cabinSprite.paint(g);
    }
  }

  /**
   * Applies the GameConfig.scrollDx/scrollDy shift to the position and parts before the state logic,
   * so limit tests see the shifted position. The laser is not part of moveSprites and gets the
   * shift separately in state 4.
   */
  public final void update()
  {
    if ((GameConfig.scrollDx != 0) || (GameConfig.scrollDy != 0))
    {
      moveSprites(GameConfig.scrollDx, GameConfig.scrollDy);
      this.posX += GameConfig.scrollDx;
      this.posY += GameConfig.scrollDy;
    }
    switch (this.state)
    {
    case 0:
    {
      boolean moved;
      // The approach ends once within moveStep of targetX. Example: posX 100, targetX 130,
      // direction +1 moves to 106, 112, 118, 124 and stops there with 6 left.
      if (Math.abs(this.targetX - this.posX) > this.moveStep)
      {
        this.posX += this.direction * this.moveStep;
        moveSprites(this.direction * this.moveStep, 0);
        moved = true;
      }
      else
      {
        moved = false;
      }
      if (!moved) {
        this.state = 1;
      }
      break;
    }
    case 1:
      // Each descending tick re-arms both shells, so at the bottom a gun fires only if the boat
      // moved down at least once since it last fired. The boat descends 3 px per tick until
      // abs(scrollY) + posY reaches 14.
      if (!isAtLimit(1))
      {
        this.shellLeftPending = true;
        this.shellRightPending = true;
        this.posY += this.moveStep / 2;
        moveSprites(0, this.moveStep / 2);
      }
      else
      {
        // Turn the cabin and replay its animation; state 2 waits for it to come back to frame 0.
        this.cabinSprite.setMirror(1, 1);
        this.cabinSprite.restart();
        this.state = 2;
        if (this.shells != null)
        {
          // A shell launches only from a gun that still exists and is visible, 8 px in from the
          // gun's offset position; clearing the pending flag stops a second launch before the next
          // dive.
          if ((this.shellLeftPending) && (this.gunSprite1 != null) && (this.gunSprite1.visible) && (this.shells[0] != null))
          {
            this.shells[0].initArc(this.posX + this.offsets[1][1] + 8, this.posY + this.offsets[1][2] + 8, 5, 240, 300, 3, 5, GameConfig.tileWidth * 3 / 4);
            this.shells[0].state = 1;
            // Resets the pattern's progress so a reused shell starts its arc from the beginning.
            this.shells[0].counter = 0;
            this.shells[0].revealedColumns = 0;
            this.shellLeftPending = false;
          }
          if ((this.shellRightPending) && (this.gunSprite2 != null) && (this.gunSprite2.visible) && (this.shells[1] != null))
          {
            this.shells[1].initArc(this.posX + this.offsets[2][1] + 8, this.posY + this.offsets[2][2] + 8, 5, 240, 300, 3, 5, GameConfig.tileWidth * 3 / 4);
            this.shells[1].state = 1;
            this.shells[1].counter = 0;
            this.shells[1].revealedColumns = 0;
            this.shellRightPending = false;
          }
        }
      }
      break;
    case 2:
      if (this.cabinSprite != null)
      {
        if (this.cabinSprite.visible) {
          this.cabinSprite.advance();
        }
        // The timers count only while the cabin shows frame 0, one per tick up to 101. The climb
        // begins once both exceed 100, which takes 101 such ticks when neither side is done.
        if (this.cabinSprite.getFrameIndex() == 0)
        {
          if ((!this.leftDone) && (this.leftTimer <= 100)) {
            this.leftTimer += 1;
          }
          if ((!this.rightDone) && (this.rightTimer <= 100)) {
            this.rightTimer += 1;
          }
          if ((this.leftTimer > 100) && (this.rightTimer > 100))
          {
            this.state = 3;
            this.leftTimer = 0;
            this.rightTimer = 0;
            this.stateTimer = 0;
            this.leftDone = false;
            this.leftDone = false;
          }
        }
      }
      break;
    case 3:
      if (this.cabinSprite != null)
      {
        // The first tick of the climb turns the cabin back and replays it; stateTimer becomes 1,
        // so this runs once.
        if (this.stateTimer == 0)
        {
          this.cabinSprite.setMirror(1, 0);
          this.cabinSprite.restart();
          this.stateTimer += 1;
        }
        // The boat waits for the cabin animation to stop, then rises 3 px per tick until
        // abs(scrollY) + posY is -16 or less.
        if (!this.cabinSprite.playing) {
          if (!isAtLimit(0))
          {
            this.posY -= this.moveStep / 2;
            moveSprites(0, -(this.moveStep / 2));
          }
          else
          {
            this.stateTimer += 1;
            // stateTimer was already 1, so the boat holds at the top for 24 ticks; then holdFire
            // chooses between the laser and another dive.
            if (this.stateTimer >= 25)
            {
              if (this.holdFire)
              {
                this.state = 4;
                this.stateTimer = 0;
              }
              else
              {
                this.state = 1;
                this.stateTimer = 0;
                this.leftTimer = 0;
                this.rightTimer = 0;
                this.leftDone = false;
                this.leftDone = false;
              }
            }
          }
        }
        if (this.cabinSprite.visible) {
          this.cabinSprite.advance();
        }
      }
      break;
    case 4:
      if ((this.laserSprite != null) && (this.laserSprite.visible)) {
        this.laserSprite.moveBy(GameConfig.scrollDx, GameConfig.scrollDy);
      }
      // Step 0 places sequence 0 at the laser origin, 5 px left of and 6 px below offsets[4],
      // which is (posX + 195, posY + 63).
      if (this.stateTimer == 0)
      {
        this.laserSprite.setSequence(0);
        this.laserSprite.setMirror(1, 0);
        this.laserSprite.setFrame(0);
        this.laserSprite.setPosition(this.posX + this.offsets[4][0] - 5, this.posY + this.offsets[4][1] + 6);
        this.laserSprite.restart();
        this.laserSprite.setActive(true);
        this.stateTimer += 1;
      }
      if (this.stateTimer == 1)
      {
        if (this.laserSprite.visible)
        {
          this.laserSprite.advance();
          // Each opening sequence hands over at its last frame, and the getSequence check stops a
          // repeated switch. Sequences 1 and 2 are centred on posX + 200 using the width of frame
          // 0.
          if ((this.laserSprite.getFrameIndex() == this.laserSprite.getFrameCount() - 1) && (this.laserSprite.getSequence() != 1))
          {
            this.laserSprite.setSequence(1);
            this.laserSprite.setMirror(1, 0);
            this.laserSprite.setFrame(0);
            this.laserSprite.setPosition(this.posX + this.offsets[4][0] - this.laserSprite.getWidth(0) / 2, this.posY + this.offsets[4][1]);
            this.laserSprite.restart();
            this.laserSprite.setActive(true);
            this.stateTimer += 1;
          }
        }
      }
      else if (this.stateTimer == 2)
      {
        if (this.laserSprite.visible)
        {
          this.laserSprite.advance();
          if ((this.laserSprite.getFrameIndex() == this.laserSprite.getFrameCount() - 1) && (this.laserSprite.getSequence() != 2))
          {
            this.laserSprite.setSequence(2);
            this.laserSprite.setMirror(-1, 0);
            this.laserSprite.setFrame(0);
            this.laserSprite.setPosition(this.posX + this.offsets[4][0] - this.laserSprite.getWidth(0) / 2, this.posY + this.offsets[4][1]);
            this.laserSprite.restart();
            this.laserSprite.setActive(true);
            // After the full opening, the sweep always starts leftwards.
            this.goingLeft = true;
            this.stateTimer += 1;
          }
        }
      }
      else if (this.stateTimer == 3)
      {
        // sweep the laser from edge to edge
        if (this.goingLeft)
        {
          // The boat and the laser move together at 3 px per tick. Reaching a side limit reverses
          // the sweep, so it bounces between the edges for as long as holdFire stays set.
          this.posX -= this.moveStep / 2;
          moveSprites(-(this.moveStep / 2), 0);
          this.laserSprite.moveBy(-(this.moveStep / 2), 0);
          if (isAtLimit(2))
          {
            this.goingLeft = false;
            this.goingRight = true;
          }
        }
        else if (this.goingRight)
        {
          this.posX += this.moveStep / 2;
          moveSprites(this.moveStep / 2, 0);
          this.laserSprite.moveBy(this.moveStep / 2, 0);
          if (isAtLimit(3))
          {
            this.goingRight = false;
            this.goingLeft = true;
          }
        }
        if ((this.laserSprite != null) && (this.laserSprite.visible)) {
          this.laserSprite.advance();
        }
        // Once holdFire is cleared, the laser switches once to sequence 3. The sweep keeps moving
        // until abs(scrollX) + posX equals exactly -42, which moves to the closing step.
        if (!this.holdFire)
        {
          if (this.laserSprite.getSequence() != 3)
          {
            this.laserSprite.setSequence(3);
            this.laserSprite.setMirror(1, 0);
            this.laserSprite.setFrame(0);
            this.laserSprite.setPosition(this.posX + this.offsets[4][0] - this.laserSprite.getWidth(0) / 2, this.posY + this.offsets[4][1]);
            this.laserSprite.restart();
            this.laserSprite.setActive(true);
          }
          if (Math.abs(GameConfig.scrollX) + this.posX == -42) {
            this.stateTimer += 1;
          }
        }
      }
      // Closing step: play sequence 3 to its last frame, then dive again through state 1.
      if ((this.stateTimer == 4) && (this.laserSprite.visible))
      {
        this.laserSprite.advance();
        if (this.laserSprite.getFrameIndex() == this.laserSprite.getFrameCount() - 1) {
          this.state = 1;
        }
      }
      // Releasing fire during the opening sequences skips straight to the sweep step, leftwards
      // unless a sweep is already going right.
      if ((!this.holdFire) && ((this.stateTimer == 1) || (this.stateTimer == 2))) {
        this.stateTimer = 3;
        this.goingLeft = !this.goingRight;
      }
      break;
    case 5:
      // State 5 only plays the final explosion; the damage pass below watches its frame to reach
      // phase 2.
      if ((this.explosions[0] != null) && (this.explosions[0].visible)) {
        this.explosions[0].advance();
      }
      break;
    }
    // Shells keep flying in every state. One whose state turns -1 is switched off but kept in its
    // slot for the next launch.
    if (this.shells != null)
    {
      if ((this.shells[0] != null) && (this.shells[0].active))
      {
        this.shells[0].update();
        if (this.shells[0].state == -1) {
          this.shells[0].active = false;
        }
      }
      if ((this.shells[1] != null) && (this.shells[1].active))
      {
        this.shells[1].update();
        if (this.shells[1].state == -1) {
          this.shells[1].active = false;
        }
      }
    }
    // The damage pass runs in every state except -1 and 0, so guns can't burn or be destroyed
    // during the approach.
    if (this.state != 0)
    {
      if (this.state != -1) {
        if (this.phase == 0)
        {
          for (int i = 0; i < this.hitPoints.length; i++) {
            // Example: at level 1 fullHealth is 800, so a gun with 1 to 399 hit points burns.
            if ((this.hitPoints[i] > 0) && (this.hitPoints[i] < this.fullHealth / 2))
            {
              // damaged gun: keep it burning
              if (this.explosions[i].getSequence() != 6)
              {
                this.explosions[i].setSequence(6);
                this.explosions[i].setMirror(-1, 0);
                // The flame sits 8 px right of the gun's offset position.
                this.explosions[i].setPosition(this.posX + this.offsets[(i + 1)][1] + 4 + 4, this.posY + this.offsets[(i + 1)][2]);
                this.explosions[i].setFrame(0);
                this.explosions[i].restart();
                this.explosions[i].setActive(true);
              }
              if ((this.explosions[i] != null) && (this.explosions[i].visible)) {
                this.explosions[i].advance();
              }
            }
            else if ((this.hitPoints[i] <= 0) && (this.bullets[i] != null))
            {
              // destroyed gun: play the blast once, then remove the gun and its shells
              if (!this.bulletFired[i])
              {
                this.explosions[i].visible = false;
                this.bullets[i].setSequence(0);
                this.bullets[i].setMirror(1, 0);
                this.bullets[i].setPosition(this.posX + this.offsets[(i + 1)][1] + 4 - 8, this.posY + this.offsets[(i + 1)][2] - 12);
                this.bullets[i].setFrame(0);
                this.bullets[i].restart();
                this.bullets[i].setActive(true);
                this.bulletFired[i] = true;
              }
              // At the blast's last frame, the gun sprite and its shell are released and nulled,
              // which also stops state 1 from firing from that gun.
              if (this.bullets[i].getFrameIndex() == this.bullets[i].getFrameCount() - 1)
              {
                this.bullets[i].visible = false;
                if (i == 0)
                {
                  if (this.gunSprite1 != null)
                  {
                    this.gunSprite1.release();
                    this.gunSprite1 = null;
                  }
                  if (this.shells[0] != null)
                  {
                    this.shells[0].release();
                    this.shells[0] = null;
                  }
                }
                else if (i == 1)
                {
                  if (this.gunSprite2 != null)
                  {
                    this.gunSprite2.release();
                    this.gunSprite2 = null;
                  }
                  if (this.shells[1] != null)
                  {
                    this.shells[1].release();
                    this.shells[1] = null;
                  }
                }
              }
              if (this.bullets[i].visible) {
                this.bullets[i].advance();
              }
            }
          }
          // With both guns down and removed, switch to state 5 and start the large explosion at
          // (posX + 100, posY + 45). Setting phase 1 keeps this block from running again.
          if ((this.hitPoints[0] <= 0) && (this.hitPoints[1] <= 0) && (this.gunSprite1 == null) && (this.gunSprite2 == null))
          {
            this.state = 5;
            if (this.explosions[0].getSequence() != 1)
            {
              this.explosions[0].setSequence(1);
              this.explosions[0].setMirror(4, 0);
              this.explosions[0].setPosition(this.posX + 100, this.posY + 45);
              this.explosions[0].setFrame(0);
              this.explosions[0].restart();
              this.explosions[0].setActive(true);
            }
            this.phase = 1;
          }
        }
        else if ((this.phase == 1) && (this.explosions[0].mode == 3) && (this.explosions[0].getFrameIndex() == 7))
        {
          this.phase = 2;
        }
      }
    }
  }

  /**
   * Read in state 3 to choose the laser over another dive, and in state 4 to keep the sweep going
   * or close it.
   */
  public final void setHoldFire(boolean hold)
  {
    if (hold)
    {
      this.holdFire = true;
      return;
    }
    this.holdFire = false;
  }

  /**
   * Releases every sprite and shell and nulls all arrays. update and drawEffects dereference those
   * arrays, so neither may be called afterwards.
   */
  public final void dispose()
  {
    if (this.hullSprite != null)
    {
      this.hullSprite.release();
      this.hullSprite = null;
    }
    if (this.hullPartSprite != null)
    {
      this.hullPartSprite.release();
      this.hullPartSprite = null;
    }
    if (this.gunSprite1 != null)
    {
      this.gunSprite1.release();
      this.gunSprite1 = null;
    }
    if (this.gunSprite2 != null)
    {
      this.gunSprite2.release();
      this.gunSprite2 = null;
    }
    if (this.cabinSprite != null)
    {
      this.cabinSprite.release();
      this.cabinSprite = null;
    }
    if (this.laserSprite != null)
    {
      this.laserSprite.release();
      this.laserSprite = null;
    }
    if (this.indexBytesA != null) {
      this.indexBytesA = null;
    }
    if (this.indexBytesB != null) {
      this.indexBytesB = null;
    }
    if (this.offsets != null) {
      this.offsets = null;
    }
    if (this.hitPoints != null) {
      this.hitPoints = null;
    }
    if (this.armor != null) {
      this.armor = null;
    }
    if (this.fireDelay != null) {
      this.fireDelay = null;
    }
    if (this.pattern != null) {
      this.pattern = null;
    }
    if (this.shells != null)
    {
      for (int i = 0; i < this.shells.length; i++) {
        if (this.shells[i] != null)
        {
          this.shells[i].release();
          this.shells[i] = null;
        }
      }
      this.shells = null;
    }
    if (this.explosions != null)
    {
      for (int i = 0; i < this.explosions.length; i++) {
        if (this.explosions[i] != null)
        {
          this.explosions[i].release();
          this.explosions[i] = null;
        }
      }
      this.explosions = null;
    }
    if (this.bullets != null)
    {
      for (int i = 0; i < this.bullets.length; i++) {
        if (this.bullets[i] != null)
        {
          this.bullets[i].release();
          this.bullets[i] = null;
        }
      }
      this.bullets = null;
    }
  }
}
