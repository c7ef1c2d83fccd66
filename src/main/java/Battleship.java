/**
 * Runs a boss built from six boat sprites: a hull at the origin with no weapon, a bow that
 * launches a ChaseBomb, and four gun boats, each driving a BulletPattern turret. setup must run
 * before update: it loads the sprites, gives every part 1000 health and picks per-level damage and
 * shot ranges. Each frame, update shifts everything by the scroll delta and slides the boss toward
 * targetX. Once startRequested is set, it arms the weapons one by one and re-arms each on its own
 * cooldown. This class sets health only in setup; update reads it to drive smoke, wreck animations
 * and removal of parts.
 */
public final class Battleship {
    public int originX;
    public int originY;
    /**
     * The per-part arrays use index 0 for the bow and indexes 1 to 4 for gun boats one to four,
     * matching anchorOffsets, cooldowns and timers.
     */
    public int[] maxHealth = new int[5];
    public int[] health = new int[5];
    public int[] shots = new int[5];
    /**
     * Base damage per part, set in setup according to level; rollDamage adds a random roll to it.
     */
    public int[] damageTable = new int[5];
    public Sprite2 leftBoat;
    public Sprite2 bowBoat;
    public Sprite2 gunBoatOne;
    public Sprite2 gunBoatTwo;
    public Sprite2 gunBoatThree;
    public Sprite2 gunBoatFour;
    /**
     * bulletSprites[i] holds the wreck animation of part i, started once health[i] drops to zero
     * or below and nulled when it finishes. Slot 0 also shows the bow's half-health effect.
     */
    public Sprite2[] bulletSprites = new Sprite2[5];
    /**
     * explosionSprites[i - 1] is the half-health animation for gun boat i; the bow has no slot
     * here.
     */
    public Sprite2[] explosionSprites = new Sprite2[4];
    /**
     * 0 while sailing to targetX, 1 while fighting; any other value makes update apply scrolling
     * only.
     */
    public byte state;
    public int targetX;
    /**
     * Multiplied by speed on each step, so callers set it to the sign of targetX - originX for the
     * boss to close the distance.
     */
    public byte direction;
    private byte speed = 4;
    public boolean active;
    /**
     * Pixel offsets from the origin to the bow (index 0) and to gun boats one to four; muzzles and
     * damage animations are placed from these as well.
     */
    public int[][] anchorOffsets = {{168, -3}, {82, 70}, {148, 103}, {226, 103}, {273, 68}};
    public ChaseBomb missiles;
    public BulletPattern turretA;
    public BulletPattern turretB;
    public BulletPattern turretC;
    public BulletPattern turretD;
    private byte level;
    /**
     * Frames a weapon waits after going inactive before it re-arms; timers holds the running count
     * for each weapon.
     */
    public int[] cooldowns = new int[5];
    public int[] timers = new int[5];
    /**
     * phaseOne to phaseFive mark the bow missile and turrets A to D as armed. The start sequence
     * sets them, and the death of the matching part clears them.
     */
    private boolean phaseOne;
    private boolean phaseTwo;
    private boolean phaseThree;
    private boolean phaseFour;
    private boolean phaseFive;
    /**
     * Set from outside to begin the start sequence in state 1; update clears it once turret D is
     * armed.
     */
    public boolean startRequested;
    private int phaseTicks;
    private byte shotSpeed;
    private byte shotRangeA;
    private byte shotRangeB;
    private byte shotSpread;
    private byte shotRangeC;
    private byte shotRangeD;
    /**
     * Counts frames of the bow wreck animation; at 60 the bow and its wreck sprite are removed.
     */
    public int sinkTimer;
    /**
     * Fixed points, not shifted by scrolling, where turret D's arc is centered; one is picked at
     * random for each volley.
     */
    public int[][] spawnPoints = {{48, 198}, {112, 198}, {208, 198}};

    public Battleship() {
        this.active = true;
    }

    /**
     * Places every sprite at the origin plus its anchorOffsets entry; e.g. origin (10, 20) puts
     * the bow at (178, 17) and gun boat one at (92, 90). A level other than 1, 2 or 3 leaves
     * damageTable and every shot range at zero.
     */
    public final void setup(int originX, int originY, byte level) {
        this.level = level;
        this.originX = originX;
        this.originY = originY;
        this.leftBoat = new Sprite2("/spritex/Boat.sprite", "/spritex/Boat.png");
        this.leftBoat.setSequence(6);
        this.leftBoat.setMirror(-1, 0);
        this.leftBoat.setFrame(0);
        this.leftBoat.setPosition(this.originX, this.originY);
        this.leftBoat.setActive(true);
        this.bowBoat = new Sprite2("/spritex/Boat.sprite", "/spritex/Boat.png");
        this.bowBoat.setSequence(5);
        this.bowBoat.setMirror(1, 0);
        this.bowBoat.setFrame(0);
        this.bowBoat.setPosition(this.originX + this.anchorOffsets[0][0], this.originY + this.anchorOffsets[0][1]);
        this.bowBoat.setActive(true);
        this.bowBoat.layer = 70;
        // Wreck slot 0 uses the same sheet as the half-health animations, while slots 1 to 4 use
        // the bullet sheet.
        this.bulletSprites[0] = new Sprite2("/spritex/BaoZha.sprite", "/spritex/BaoZha.png");
        this.gunBoatOne = new Sprite2("/spritex/Boat.sprite", "/spritex/Boat.png");
        this.gunBoatOne.setSequence(7);
        this.gunBoatOne.setFrame(0);
        this.gunBoatOne.setPosition(this.originX + this.anchorOffsets[1][0], this.originY + this.anchorOffsets[1][1]);
        this.gunBoatOne.setActive(true);
        this.gunBoatOne.layer = 70;
        this.bulletSprites[1] = new Sprite2("/spritex/Bullet.sprite", "/spritex/Bullet.png");
        this.explosionSprites[0] = new Sprite2("/spritex/BaoZha.sprite", "/spritex/BaoZha.png");
        this.gunBoatTwo = new Sprite2("/spritex/Boat.sprite", "/spritex/Boat.png");
        this.gunBoatTwo.setSequence(9);
        this.gunBoatTwo.setFrame(0);
        this.gunBoatTwo.setPosition(this.originX + this.anchorOffsets[2][0], this.originY + this.anchorOffsets[2][1]);
        this.gunBoatTwo.setActive(true);
        this.gunBoatTwo.layer = 70;
        this.bulletSprites[2] = new Sprite2("/spritex/Bullet.sprite", "/spritex/Bullet.png");
        this.explosionSprites[1] = new Sprite2("/spritex/BaoZha.sprite", "/spritex/BaoZha.png");
        this.gunBoatThree = new Sprite2("/spritex/Boat.sprite", "/spritex/Boat.png");
        this.gunBoatThree.setSequence(10);
        this.gunBoatThree.setFrame(0);
        this.gunBoatThree.setPosition(this.originX + this.anchorOffsets[3][0], this.originY + this.anchorOffsets[3][1]);
        this.gunBoatThree.setActive(true);
        this.gunBoatThree.layer = 70;
        this.bulletSprites[3] = new Sprite2("/spritex/Bullet.sprite", "/spritex/Bullet.png");
        this.explosionSprites[2] = new Sprite2("/spritex/BaoZha.sprite", "/spritex/BaoZha.png");
        this.gunBoatFour = new Sprite2("/spritex/Boat.sprite", "/spritex/Boat.png");
        this.gunBoatFour.setSequence(8);
        this.gunBoatFour.setFrame(0);
        this.gunBoatFour.setPosition(this.originX + this.anchorOffsets[4][0], this.originY + this.anchorOffsets[4][1]);
        this.gunBoatFour.setActive(true);
        this.gunBoatFour.layer = 70;
        this.bulletSprites[4] = new Sprite2("/spritex/Bullet.sprite", "/spritex/Bullet.png");
        this.explosionSprites[3] = new Sprite2("/spritex/BaoZha.sprite", "/spritex/BaoZha.png");
        // Every part starts at 1000 health, so the half-health effect appears once health falls
        // below 500.
        for (int i = 0; i < this.maxHealth.length; i++) {
            this.maxHealth[i] = 1000;
            this.health[i] = 1000;
            this.shots[i] = 40;
        }
        // The bow waits 100 frames between missiles and each gun boat 50. The loss of any part
        // later lowers all five by 10.
        this.cooldowns[0] = 100;
        for (int i = 1; i < 5; i++) {
            this.cooldowns[i] = 50;
        }
        // Higher levels raise the base damage (bow 150, 250, 350; gun boats 10, 20, 30) and the
        // ranges of all four turrets; shotSpeed stays 2 and shotSpread stays 3.
        if (this.level == 1) {
            this.damageTable[0] = 150;
            for (int i = 0; i < 4; i++) {
                this.damageTable[i + 1] = 10;
            }
            this.shotSpeed = 2;
            this.shotRangeA = 3;
            this.shotRangeB = 3;
            this.shotSpread = 3;
            this.shotRangeC = 7;
            this.shotRangeD = 6;
        } else if (this.level == 2) {
            this.damageTable[0] = 250;
            for (int i = 0; i < 4; i++) {
                this.damageTable[i + 1] = 20;
            }
            this.shotSpeed = 2;
            this.shotRangeA = 4;
            this.shotRangeB = 4;
            this.shotSpread = 3;
            this.shotRangeC = 8;
            this.shotRangeD = 7;
        } else if (this.level == 3) {
            this.damageTable[0] = 350;
            for (int i = 0; i < 4; i++) {
                this.damageTable[i + 1] = 30;
            }
            this.shotSpeed = 2;
            this.shotRangeA = 5;
            this.shotRangeB = 5;
            this.shotSpread = 3;
            this.shotRangeC = 9;
            this.shotRangeD = 8;
        }
        this.missiles = new ChaseBomb();
        this.missiles.load();
        // Each turret gets a different BulletPattern mode. Turret A fires lines at the player, B
        // and C fire arcs from their boats, and D fires toward a spawn point with an arc centered
        // there.
        this.turretA = new BulletPattern();
        this.turretA.mode = 1;
        this.turretB = new BulletPattern();
        this.turretB.mode = 3;
        this.turretC = new BulletPattern();
        this.turretC.mode = 2;
        this.turretD = new BulletPattern();
        this.turretD.mode = 0;
    }

    /**
     * Returns the part's base damage plus GameUtil.randomInt(10); e.g. at level 1 the bow gives
     * 150 plus the roll. index must be 0 to 4.
     */
    public final int rollDamage(byte index) {
        byte roll = (byte) GameUtil.randomInt(10);
        return this.damageTable[index] + roll;
    }

    /**
     * Shifts each boat sprite that still exists and is visible. Destroyed boats are nulled, so
     * moves keep working after parts die. The origin is not changed here, and callers update it
     * themselves.
     */
    private void moveBoats(int dx, int dy) {
        if ((this.leftBoat != null) && (this.leftBoat.visible)) this.leftBoat.moveBy(dx, dy);
        if ((this.bowBoat != null) && (this.bowBoat.visible)) this.bowBoat.moveBy(dx, dy);
        if ((this.gunBoatOne != null) && (this.gunBoatOne.visible)) this.gunBoatOne.moveBy(dx, dy);
        if ((this.gunBoatTwo != null) && (this.gunBoatTwo.visible)) this.gunBoatTwo.moveBy(dx, dy);
        if ((this.gunBoatThree != null) && (this.gunBoatThree.visible)) this.gunBoatThree.moveBy(dx, dy);
        if ((this.gunBoatFour != null) && (this.gunBoatFour.visible)) this.gunBoatFour.moveBy(dx, dy);
    }

    /**
     * Called once per frame. Scrolling applies in every state, and the switch then either slides
     * the boss in or runs combat.
     */
    public final void update() {
        // The origin and every remaining boat shift together by GameConfig.scrollDx and scrollDy, so
        // positions derived from origin plus anchorOffsets keep matching the sprites.
        if (GameConfig.scrollDx != 0 || GameConfig.scrollDy != 0) {
            this.originX += GameConfig.scrollDx;
            this.originY += GameConfig.scrollDy;
            moveBoats(GameConfig.scrollDx, GameConfig.scrollDy);
        }
        switch (this.state) {
            case 0:
                {
                    int moved;
                    // Steps by speed until within speed pixels of the target; e.g. originX 100,
                    // targetX 120, direction 1 gives 104, 108, 112, 116, then a gap of 4 is not
                    // above 4 and the slide ends.
                    if (Math.abs(this.targetX - this.originX) > this.speed) {
                        this.originX += this.direction * this.speed;
                        this.moveBoats(this.direction * this.speed, 0);
                        moved = 1;
                    } else moved = 0;
                    // The boss can stop up to speed pixels short of targetX. Combat logic starts
                    // on the next frame.
                    if (moved == 0) this.state = (byte) 1;
                    break;
                }
            case 1:
                {
                    // Start sequence: phaseTicks counts frames while startRequested holds. It arms
                    // the bow missile and turret A at 5, turret B at 15, turret C at 25 and turret
                    // D at 35.
                    if (this.startRequested) {
                        this.phaseTicks += 1;
                        if (this.phaseTicks == 5) {
                            this.phaseOne = true;
                            if (this.bowBoat != null) {
                                // The bow animation restarts from frame 0 with each missile
                                // launch, here and on every re-arm.
                                this.bowBoat.frameIndex = 0;
                                this.bowBoat.restart();
                            }
                            this.phaseTwo = true;
                            if (this.missiles != null) {
                                this.missiles.setTarget(this.originX + this.anchorOffsets[0][0], this.originY + this.anchorOffsets[0][1]);
                                this.missiles.spawn(GameConfig.playerX, GameConfig.playerY, 32, 32);
                            }
                            if (this.turretA != null) {
                                // Turret A's line starts 16 pixels into gun boat one and is aimed
                                // at the player's position at that moment. This first volley
                                // passes 16, while re-arms pass 14.
                                this.turretA.initLine(this.originX + this.anchorOffsets[1][0] + 16, this.originY + this.anchorOffsets[1][1] + 16, GameConfig.playerX, GameConfig.playerY, 16, this.shotSpeed, this.shotRangeA);
                                this.turretA.state = 1;
                                this.turretA.counter = 0;
                            }
                        } else if (this.phaseTicks == 15) {
                            this.phaseThree = true;
                            if (this.turretB != null) {
                                // The last argument, tileWidth * 3 / 4, is the same for every arc,
                                // e.g. 24 for a 32-pixel tile.
                                this.turretB.initArc(this.originX + this.anchorOffsets[2][0] + 8, this.originY + this.anchorOffsets[2][1], 20, 240, 300, this.shotRangeB, this.shotSpread, GameConfig.tileWidth * 3 / 4);
                                this.turretB.state = 1;
                                this.turretB.counter = 0;
                            }
                        } else if (this.phaseTicks == 25) {
                            this.phaseFour = true;
                            if (this.turretC != null) {
                                this.turretC.initArc(this.originX + this.anchorOffsets[3][0] + 8, this.originY + this.anchorOffsets[3][1] + 16, 0, 210, 330, this.shotRangeC, 1, GameConfig.tileWidth * 3 / 4);
                                this.turretC.state = 1;
                                this.turretC.counter = 0;
                            }
                        } else if (this.phaseTicks == 35) {
                            this.phaseFive = true;
                            // Clearing startRequested and phaseTicks ends the sequence; setting
                            // startRequested again would replay it and re-initialise every weapon.
                            this.startRequested = false;
                            this.phaseTicks = 0;
                            if (this.turretD != null) {
                                // GameUtil.randomInt(3) serves as the index into spawnPoints.
                                int spot = GameUtil.randomInt(3);
                                this.turretD.fire(this.originX + this.anchorOffsets[4][0] + 4, this.originY + this.anchorOffsets[4][1] + 16);
                                this.turretD.setTarget(this.spawnPoints[spot][0], this.spawnPoints[spot][1]);
                                this.turretD.initArc(this.spawnPoints[spot][0], this.spawnPoints[spot][1], 0, 0, 360, this.shotRangeD, 1, GameConfig.tileWidth * 3 / 4);
                                // Unlike turrets A to C, turret D is left in state 0 after it is
                                // set up.
                                this.turretD.state = 0;
                            }
                        }
                    }
                    // Every armed weapon follows the same cycle: update while active, otherwise
                    // count timers[k] up to cooldowns[k] and re-arm from the current anchor
                    // positions, so shots follow the scrolled boss.
                    if (this.phaseOne) {
                        if (this.missiles != null) {
                            if (this.missiles.active) {
                                this.missiles.update();
                            } else {
                                this.timers[0] += 1;
                                if (this.timers[0] >= this.cooldowns[0]) {
                                    this.timers[0] = 0;
                                    if (this.bowBoat != null) {
                                        this.bowBoat.frameIndex = 0;
                                        this.bowBoat.restart();
                                    }
                                    this.missiles.setTarget(this.originX + this.anchorOffsets[0][0], this.originY + this.anchorOffsets[0][1]);
                                    this.missiles.spawn(GameConfig.playerX, GameConfig.playerY, 32, 32);
                                }
                            }
                        }
                        // The bow animation advances on every frame while the bow exists, whether
                        // or not a missile is in flight.
                        if (this.bowBoat != null && this.bowBoat.visible) {
                            this.bowBoat.advance();
                        }
                    }
                    if (this.phaseTwo && this.turretA != null) {
                        if (this.turretA.active) {
                            this.turretA.update();
                            // BulletPattern signals a finished volley with state -1. Clearing
                            // active here starts the cooldown count on the next frame.
                            if (this.turretA.state == -1) this.turretA.active = false;
                        } else {
                            this.timers[1] += 1;
                            if (this.timers[1] >= this.cooldowns[1]) {
                                this.timers[1] = 0;
                                if (this.turretA != null) {
                                    this.turretA.initLine(this.originX + this.anchorOffsets[1][0] + 16, this.originY + this.anchorOffsets[1][1] + 16, GameConfig.playerX, GameConfig.playerY, 14, this.shotSpeed, this.shotRangeA);
                                    this.turretA.state = 1;
                                    this.turretA.counter = 0;
                                    this.turretA.revealedColumns = 0;
                                }
                            }
                        }
                    }
                    if (this.phaseThree && this.turretB != null) {
                        if (this.turretB.active) {
                            this.turretB.update();
                            if (this.turretB.state == -1) this.turretB.active = false;
                        } else {
                            this.timers[2] += 1;
                            if (this.timers[2] >= this.cooldowns[2]) {
                                this.timers[2] = 0;
                                if (this.turretB != null) {
                                    this.turretB.initArc(this.originX + this.anchorOffsets[2][0] + 8, this.originY + this.anchorOffsets[2][1], 20, 240, 300, this.shotRangeB, this.shotSpread, GameConfig.tileWidth * 3 / 4);
                                    this.turretB.state = 1;
                                    this.turretB.counter = 0;
                                    this.turretB.revealedColumns = 0;
                                }
                            }
                        }
                    }
                    if (this.phaseFour && this.turretC != null) {
                        if (this.turretC.active) {
                            this.turretC.update();
                            if (this.turretC.state == -1) this.turretC.active = false;
                        } else {
                            this.timers[3] += 1;
                            if (this.timers[3] >= this.cooldowns[3]) {
                                this.timers[3] = 0;
                                if (this.turretC != null) {
                                    this.turretC.initArc(this.originX + this.anchorOffsets[3][0] + 8, this.originY + this.anchorOffsets[3][1] + 16, 0, 210, 330, this.shotRangeC, 1, GameConfig.tileWidth * 3 / 4);
                                    this.turretC.state = 1;
                                    this.turretC.counter = 0;
                                    this.turretC.revealedColumns = 0;
                                }
                            }
                        }
                    }
                    if (this.phaseFive && this.turretD != null) {
                        if (this.turretD.active) {
                            this.turretD.update();
                            if (this.turretD.state == -1) this.turretD.active = false;
                        } else {
                            this.timers[4] += 1;
                            if (this.timers[4] >= this.cooldowns[4]) {
                                this.timers[4] = 0;
                                int spot = GameUtil.randomInt(3);
                                this.turretD.fire(this.originX + this.anchorOffsets[4][0] + 4, this.originY + this.anchorOffsets[4][1] + 16);
                                this.turretD.setTarget(this.spawnPoints[spot][0], this.spawnPoints[spot][1]);
                                this.turretD.initArc(this.spawnPoints[spot][0], this.spawnPoints[spot][1], 0, 0, 360, this.shotRangeD, 1, GameConfig.tileWidth * 3 / 4);
                                this.turretD.revealedColumns = 0;
                                this.turretD.state = 0;
                            }
                        }
                    }
                    // A destroyed part stops firing and the remaining parts fire faster
                    // A weapon still flagged active after its part's health reaches zero or below
                    // is switched off here for good, its phase ends so it is not re-armed, and every
                    // cooldown drops by 10 frames once (bow 100 to 90, gun boats 50 to 40).
                    if (this.missiles != null && this.missiles.active && this.health[0] <= 0) {
                        // The check requires the weapon to be active, so a part killed during its
                        // cooldown is caught the next time it re-arms. Each loss lowers all five
                        // cooldowns together.
                        for (int i = 0; i < this.cooldowns.length; i++) this.cooldowns[i] -= 10;
                        this.missiles.active = false;
                        this.phaseOne = false;
                    }
                    if (this.turretA != null && this.turretA.active && this.health[1] <= 0) {
                        for (int i = 0; i < this.cooldowns.length; i++) this.cooldowns[i] -= 10;
                        this.turretA.active = false;
                        this.phaseTwo = false;
                    }
                    if (this.turretB != null && this.turretB.active && this.health[2] <= 0) {
                        for (int i = 0; i < this.cooldowns.length; i++) this.cooldowns[i] -= 10;
                        this.turretB.active = false;
                        this.phaseThree = false;
                    }
                    if (this.turretC != null && this.turretC.active && this.health[3] <= 0) {
                        for (int i = 0; i < this.cooldowns.length; i++) this.cooldowns[i] -= 10;
                        this.turretC.active = false;
                        this.phaseFour = false;
                    }
                    if (this.turretD != null && this.turretD.active && this.health[4] <= 0) {
                        for (int i = 0; i < this.cooldowns.length; i++) this.cooldowns[i] -= 10;
                        this.turretD.active = false;
                        this.phaseFive = false;
                    }
                    // Damage visuals for each part. At zero health or below, the wreck animation
                    // in bulletSprites[i] starts. From 1 to maxHealth/2 - 1, smoke starts:
                    // bulletSprites[0] for the bow, explosionSprites[i - 1] for a gun boat. Parts
                    // whose wreck slot is null are skipped.
                    for (int i = 0; i < 5; i++) {
                        if (this.bulletSprites[i] != null) {
                            if (this.health[i] <= 0) {
                                if (i == 0) {
                                    // The sequence check starts the bow wreck only once, and it
                                    // replaces the half-health sequence 4 on the same sprite.
                                    if (this.bulletSprites[i].getSequence() != 5) {
                                        this.bulletSprites[i].setSequence(5);
                                        this.bulletSprites[i].setMirror(-1, 0);
                                        this.bulletSprites[i].setFrame(0);
                                        // Placed from the bow sprite's current position, 10 pixels
                                        // to its left.
                                        this.bulletSprites[i].setPosition(this.bowBoat.getX(0) - 10, this.bowBoat.getY(0));
                                        this.bulletSprites[i].restart();
                                        this.bulletSprites[i].setActive(true);
                                    }
                                } else {
                                    // A gun boat wreck is gated on visibility rather than
                                    // sequence, so it starts once and is not restarted while it
                                    // plays.
                                    if (!this.bulletSprites[i].visible) {
                                        this.bulletSprites[i].setSequence(0);
                                        this.bulletSprites[i].setMirror(1, 0);
                                        this.bulletSprites[i].setFrame(0);
                                        int offX = 0, offY = 0;
                                        if (i == 1) {
                                            // Centers the sprite on its gun boat; e.g. a 48-wide
                                            // boat and a 32-wide sprite give offX = 8.
                                            offX = (this.gunBoatOne.getWidth(0) - this.bulletSprites[i].getWidth(0)) / 2;
                                            offY = (this.gunBoatOne.getHeight(0) - this.bulletSprites[i].getHeight(0)) / 2;
                                        } else if (i == 2) {
                                            offX = (this.gunBoatTwo.getWidth(0) - this.bulletSprites[i].getWidth(0)) / 2;
                                            offY = (this.gunBoatTwo.getHeight(0) - this.bulletSprites[i].getHeight(0)) / 2;
                                        } else if (i == 3) {
                                            offX = (this.gunBoatThree.getWidth(0) - this.bulletSprites[i].getWidth(0)) / 2;
                                            offY = (this.gunBoatThree.getHeight(0) - this.bulletSprites[i].getHeight(0)) / 2;
                                        } else if (i == 4) {
                                            offX = (this.gunBoatFour.getWidth(0) - this.bulletSprites[i].getWidth(0)) / 2;
                                            offY = (this.gunBoatFour.getHeight(0) - this.bulletSprites[i].getHeight(0)) / 2;
                                        }
                                        this.bulletSprites[i].setPosition(this.originX + this.anchorOffsets[i][0] + offX, this.originY + this.anchorOffsets[i][1] + offY);
                                        this.bulletSprites[i].restart();
                                        this.bulletSprites[i].setActive(true);
                                    }
                                }
                            } else if (this.health[i] > 0 && this.health[i] < this.maxHealth[i] / 2) {
                                if (i == 0) {
                                    // Sequence 4 on the bow's slot is the half-health effect,
                                    // drawn 17 pixels right of and 4 pixels below the bow sprite.
                                    if (this.bulletSprites[i].getSequence() != 4) {
                                        this.bulletSprites[i].setSequence(4);
                                        this.bulletSprites[i].setMirror(-1, 0);
                                        this.bulletSprites[i].setFrame(0);
                                        this.bulletSprites[i].setPosition(this.bowBoat.getX(0) + 17, this.bowBoat.getY(0) + 4);
                                        this.bulletSprites[i].restart();
                                        this.bulletSprites[i].setActive(true);
                                    }
                                } else {
                                    // The sequence check starts smoke only once for each gun boat.
                                    if (this.explosionSprites[i - 1].getSequence() != 6) {
                                        this.explosionSprites[i - 1].setSequence(6);
                                        this.explosionSprites[i - 1].setMirror(-1, 0);
                                        this.explosionSprites[i - 1].setFrame(0);
                                        int offX = 0, offY = 0;
                                        if (i == 1) {
                                            offX = (this.gunBoatOne.getWidth(0) - this.explosionSprites[i - 1].getWidth(0)) / 2;
                                            offY = (this.gunBoatOne.getHeight(0) - this.explosionSprites[i - 1].getHeight(0)) / 2;
                                        } else if (i == 2) {
                                            offX = (this.gunBoatTwo.getWidth(0) - this.explosionSprites[i - 1].getWidth(0)) / 2;
                                            offY = (this.gunBoatTwo.getHeight(0) - this.explosionSprites[i - 1].getHeight(0)) / 2;
                                        } else if (i == 3) {
                                            offX = (this.gunBoatThree.getWidth(0) - this.explosionSprites[i - 1].getWidth(0)) / 2;
                                            offY = (this.gunBoatThree.getHeight(0) - this.explosionSprites[i - 1].getHeight(0)) / 2;
                                        } else if (i == 4) {
                                            offX = (this.gunBoatFour.getWidth(0) - this.explosionSprites[i - 1].getWidth(0)) / 2;
                                            offY = (this.gunBoatFour.getHeight(0) - this.explosionSprites[i - 1].getHeight(0)) / 2;
                                        }
                                        this.explosionSprites[i - 1].setPosition(this.originX + this.anchorOffsets[i][0] + offX, this.originY + this.anchorOffsets[i][1] + offY);
                                        this.explosionSprites[i - 1].restart();
                                        this.explosionSprites[i - 1].setActive(true);
                                    }
                                }
                            }
                            // Only visible sprites animate, and removal happens only at zero
                            // health or below.
                            if (this.bulletSprites[i].visible) {
                                this.bulletSprites[i].advance();
                                if (this.health[i] <= 0) {
                                    if (i == 0) {
                                        // The bow sinks for 60 frames. Then its wreck slot and
                                        // bowBoat are nulled, which stops this loop from handling
                                        // index 0 again.
                                        this.sinkTimer += 1;
                                        if (this.sinkTimer >= 60) {
                                            this.sinkTimer = 60;
                                            this.bulletSprites[i].visible = false;
                                            this.bulletSprites[i] = null;
                                            this.bowBoat.visible = false;
                                            this.bowBoat = null;
                                        }
                                    } else {
                                        // At wreck frame 1 the gun boat itself is hidden and
                                        // nulled, so moveBoats stops moving it while the wreck
                                        // keeps playing.
                                        if (this.bulletSprites[i].getFrameIndex() == 1) {
                                            if (i == 1) {
                                                this.gunBoatOne.visible = false;
                                                this.gunBoatOne = null;
                                            } else if (i == 2) {
                                                this.gunBoatTwo.visible = false;
                                                this.gunBoatTwo = null;
                                            } else if (i == 3) {
                                                this.gunBoatThree.visible = false;
                                                this.gunBoatThree = null;
                                            } else if (i == 4) {
                                                this.gunBoatFour.visible = false;
                                                this.gunBoatFour = null;
                                            }
                                        }
                                        // On the last wreck frame both the wreck and the smoke
                                        // slot are dropped, ending all processing for that part. A
                                        // boat that went straight from above half health to zero
                                        // never showed smoke, but its slot is still nulled.
                                        if (this.bulletSprites[i].getFrameIndex() == this.bulletSprites[i].getFrameCount() - 1) {
                                            this.bulletSprites[i].visible = false;
                                            this.bulletSprites[i] = null;
                                            this.explosionSprites[i - 1].visible = false;
                                            this.explosionSprites[i - 1] = null;
                                        }
                                    }
                                }
                            }
                            // Smoke keeps animating while visible, even after the wreck starts,
                            // until the wreck finishes.
                            if (i > 0 && this.explosionSprites[i - 1] != null && this.explosionSprites[i - 1].visible) {
                                this.explosionSprites[i - 1].advance();
                            }
                        }
                    }
                    break;
                }
            default:
                break;
        }
    }
}
