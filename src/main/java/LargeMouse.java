/*
 * Drives a boss built from four sprites that are placed, moved and painted as one, plus pools of
 * bullet patterns and, on level 1, a ChaseBomb effect aimed at the player. setup must run first,
 * because every other method reaches sprites, pattern arrays or timers it creates. To place the
 * boss, showDanger parks it beyond the top or bottom edge and picks a vertical target, and
 * moveTowardTarget then steps it each call until it returns false. update, gated by game.active2,
 * launches attacks only in phase 2, only advances projectiles already in flight in other phases,
 * and does nothing in phase 4. paint and paintBullets draw the result, and reset clears
 * projectiles and timers.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LargeMouse {
    public int xPos;
    public int yPos;
    /**
     * Loaded in setup. They stay null if loading throws, since that exception is discarded.
     */
    public Image arrowImage, dangerImage;
    public Sprite2 idleSprite;
    public Sprite2 runSprite;
    public Sprite2 attackSprite;
    public Sprite2 hitSprite;
    /**
     * Read by paint and update. Phase 2 is the only one that starts attacks, and phase 4 freezes
     * everything in update.
     */
    public byte phase;
    public byte subState = 0;
    /**
     * Each pool holds two patterns: shot pools use mode 3 and mine pools mode 1, all with
     * frameInterval 1.
     */
    public BulletPattern[] frontShots = new BulletPattern[2];
    public BulletPattern[] backShots = new BulletPattern[2];
	public BulletPattern[] frontMines = new BulletPattern[2];
	public BulletPattern[] backMines = new BulletPattern[2];
	public BulletPattern bigBomb;
	public ChaseBomb effect;
	/**
	 * Alternates between 0 and 1 each time a big-bomb cycle ends, choosing between the two firing
	 * offsets.
	 */
	private byte attackMode;
	public int health;
	private int maxHealth;
	public int points;
	/**
	 * Vertical pixels moved per moveTowardTarget call.
	 */
	private int moveStep;
    public byte facing = 0, dangerSide;
    public int frameIndex;
    /**
     * While 0, the next phase-2 update may fire the big bomb. It becomes 1 after that check and
     * stays there until the attack mode toggles.
     */
    private int pauseTimer;
    public boolean dangerShown;
    private int targetX, targetY;
    /**
     * Set by setPosition. lastY is also advanced by moveTowardTarget and is the base that
     * setTarget compares against.
     */
    public int lastX, lastY;
    private byte moveDir;
    public boolean visible;
    /**
     * Parallel arrays of length 6. update reads only slot 2 (big-bomb mode switch) and slot 5
     * (chase effect).
     */
    public int[] cooldowns;
    public int[] timers;
    public int phaseHealth,
    	unusedCount;
    /**
     * deadTicks counts showDanger calls made with health at or below 0, and is compared to
     * phaseThreshold to choose the target height.
     */
    public byte phaseThreshold, deadTicks;
    public int cycle;
    public Sprite2 dangerSprite;
	/**
	 * Set from difficulty in setup. It stays 0 for any difficulty outside 1 to 3.
	 */
	private int spawnDelayBase;
	public int spawnRange, level;
	BattleScreen game;
	public LargeMouse(BattleScreen game) {
		this.game = game;
	}

    /**
     * Builds the four body sprites from sequences 0 to 3 of one sheet, then the danger sprite,
     * images and pools, and sets stats by level and spawn values by difficulty. A level other than
     * 0 or 1 leaves health and maxHealth at 0 and effect null.
     */
    public final void setup(byte levelIndex, byte difficulty) {
    	level = levelIndex;
        this.attackSprite = new Sprite2("/spritex/largeMice.sprite", "/spritex/largeMice.png");
        this.attackSprite.setSequence(2);
        this.attackSprite.setActive(true);
        this.hitSprite = new Sprite2("/spritex/largeMice.sprite", "/spritex/largeMice.png");
        this.hitSprite.setSequence(3);
        this.hitSprite.setActive(true);
        this.idleSprite = new Sprite2("/spritex/largeMice.sprite", "/spritex/largeMice.png");
        this.idleSprite.setSequence(0);
        this.idleSprite.setActive(true);

        this.runSprite = new Sprite2("/spritex/largeMice.sprite", "/spritex/largeMice.png");
        this.runSprite.setSequence(1);
        this.runSprite.setActive(true);
        
        this.dangerSprite = new Sprite2("/spritex/BaoZha.sprite", "/spritex/BaoZha.png");
        try {
        	arrowImage = Image.createImage("/png/Game/arrowhead.png");
        	dangerImage = Image.createImage("/png/Game/danger.png");
        	} catch (Exception ignored) {
        	}

        int i;
        for(i = 0; i < this.frontShots.length; ++i) {
            this.frontShots[i] = new BulletPattern();
            this.frontShots[i].mode = 3;
            this.frontShots[i].frameInterval = 1;
        }

        for(i = 0; i < this.backShots.length; ++i) {
            this.backShots[i] = new BulletPattern();
            this.backShots[i].mode = 3;
            this.backShots[i].frameInterval = 1;
        }

		for (i = 0; i < this.frontMines.length; ++i) {
			this.frontMines[i] = new BulletPattern();
			this.frontMines[i].mode = 1;
			this.frontMines[i].frameInterval = 1;
		}

		for (i = 0; i < this.backMines.length; ++i) {
			this.backMines[i] = new BulletPattern();
			this.backMines[i].mode = 1;
			this.backMines[i].frameInterval = 1;
		}

		this.bigBomb = new BulletPattern();
		// Integer halving: tileWidth 16 gives 8, and 15 gives 7.
		moveStep = GameConfig.tileWidth / 2;

		if (this.level == 0) {
			maxHealth = 4000;
			health = 4000;
			points = 100;
			// Level 0 gives 4000 / 5 = 800. Level 1 below gives 6000 / 10 = 600.
			phaseHealth = maxHealth / 5;
			phaseThreshold = 3;
		} else if (this.level == 1) {
			maxHealth = 6000;
			health = 6000;
			points = 250;
			phaseHealth = maxHealth / 10;
			phaseThreshold = 5;
			// Only level 1 creates the chase effect; update, reset and paintEffect skip it while
			// it is null.
			effect = new ChaseBomb();
			effect.load();
		}

		cooldowns = new int[6];
		timers = new int[6];
		cooldowns[0] = 40;
		cooldowns[1] = 40;
		cooldowns[2] = 40;
		cooldowns[3] = 40;

		cooldowns[4] = 40;

		// With cooldown 100, phase 2 spawns the effect when timers[5] reaches 5 and again at 101,
		// where the count restarts from 0, so each 101-call cycle holds two spawns.
		cooldowns[5] = 100;

		if (difficulty == 1) {
			spawnDelayBase = 10;
			spawnRange = 150;
		} else if (difficulty == 2) {
			spawnDelayBase = 20;
			spawnRange = 250;
		} else if (difficulty == 3) {
			spawnDelayBase = 30;
			spawnRange = 350;
		}

    }

	/**
	 * Adds GameUtil.randomInt(10) to the base set by difficulty, so difficulty 2 yields 20 plus
	 * that draw.
	 */
	public final int getSpawnDelay() {
		return spawnDelayBase + GameUtil.randomInt(10);
	}

	/**
	 * moveDir becomes 1, -1 or 0 as targetY is greater than, less than or equal to lastY. targetX
	 * is only stored.
	 */
	public final void setTarget(int x, int y) {
		targetX = x;
		targetY = y;
		if (targetY - lastY > 0) {
			moveDir = 1;
		} else if (targetY - lastY < 0) {
			moveDir = -1;
		} else if (targetY - lastY == 0) {
			moveDir = 0;
		}
	}

	public final boolean moveTowardTarget() {
		// Steps only while moveDir still points at the target, so the last step can pass it by
		// less than moveStep. Example: lastY -100, target 0, moveStep 8: 13 calls return true and
		// end at lastY 4, and the 14th returns false. A moveDir of 0 returns false at once.
		if ((moveDir <= 0 || targetY - lastY <= 0)
				&& (moveDir >= 0 || targetY - lastY >= 0)) {
			return false;
		} else {
			lastY += moveDir * moveStep;
			yPos += moveDir * moveStep;
			moveBy(0, moveDir * moveStep);
			// moveBy covers only the four body sprites, so the danger sprite is shifted here
			// separately.
			dangerSprite.moveBy(0, moveDir * moveStep);
			return true;
		}
	}

    public static byte randomDirection() {
        return (byte) GameUtil.randomInt(4);
    }

    /**
     * Also resets lastX and lastY, so later setTarget calls measure from here. Each visible sprite
     * sits at a fixed offset: (10, 20) puts the idle sprite at (17, 108) and the run sprite at
     * (62, 125). Hidden sprites keep their old positions.
     */
    public final void setPosition(int x, int y) {
        lastX = x;
        lastY = y;
        xPos = x;
        yPos = y;
        if(this.attackSprite.visible) {
            this.attackSprite.setPosition(x, y);
        }

        if(this.hitSprite.visible) {
            this.hitSprite.setPosition(x + 13, y - 10);
        }

        if(this.idleSprite.visible) {
            this.idleSprite.setPosition(x + 7, y + 88);
        }

        if(this.runSprite.visible) {
            this.runSprite.setPosition(x + 52, y + 105);
        }
        
        this.visible = true;
    }

    public final void paint(Graphics g) {
    	
    	switch(this.phase) {
    	case 0:
    		if(dangerShown) {
    			// blink the warning arrow in the corner the boss enters from
    			if(frameIndex % 6 != 0) {
    				switch(dangerSide) {
    				case 0:
    					// Top cases draw the upper-left quarter of the arrow image centred in a
    					// 120-pixel column (left for 0, right for 1), with the danger image 3
    					// pixels below it. An arrow 40 wide gives a 20-wide quarter at x = (120 -
    					// 20) / 2 = 50.
    					GameUtil.drawImageClipped(g, arrowImage, 0, 0, arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, (120 - arrowImage.getWidth() / 2) / 2, 10);
    					g.drawImage(dangerImage, (120 - dangerImage.getWidth()) / 2, 10 + arrowImage.getHeight() / 2 + 3, 0);
    					break;
    				case 1:
    					GameUtil.drawImageClipped(g, arrowImage, 0, 0, arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, 120 + (120 - arrowImage.getWidth() / 2) / 2, 10);
    					g.drawImage(dangerImage, 120 + (120 - dangerImage.getWidth()) / 2, 10 + arrowImage.getHeight() / 2 + 3, 0);
    					break;
    				case 2:
    					GameUtil.drawImageClipped(g, arrowImage, arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, (120 - arrowImage.getWidth() / 2) / 2, 320 - 2 * GameConfig.tileHeight - 10 - arrowImage.getHeight() / 2);
    					g.drawImage(dangerImage, (120 - dangerImage.getWidth()) / 2, 320 - 2 * GameConfig.tileHeight - 10 - dangerImage.getHeight() - arrowImage.getHeight() / 2, 0);
    					break;
    				case 3:
    					GameUtil.drawImageClipped(g, arrowImage, arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, arrowImage.getWidth() / 2, arrowImage.getHeight() / 2, 120 + (120 - arrowImage.getWidth() / 2) / 2, 320 - 2 * GameConfig.tileHeight -  10 - arrowImage.getHeight() / 2);
    					g.drawImage(dangerImage, 120 + (120 - dangerImage.getWidth()) / 2,  320 - 2 * GameConfig.tileHeight -  10 - dangerImage.getHeight() - arrowImage.getHeight() / 2, 0);
    					break;
    				}
    			}
    		} else {
    			paintSprites(g);
    		}
    		break;
    	case 1:
    		paintSprites(g);
    		break;
    	case 2:
    		paintSprites(g);
    		break;
    	case 3:
    		paintSprites(g);
    		break;
    	case 4:
    		paintSprites(g);
    		break;
    	}
    	
    	// Drawn after the phase branch, so the danger sprite shows over the body and even during
    	// the warning.
    	if (dangerSprite != null && dangerSprite.visible) {
    		dangerSprite.paint(g);
    	}
    }

    /**
     * The draw order sets stacking: mines first, then shots, then the big bomb on top.
     */
    public final void paintBullets(Graphics g) {
    	if (this.frontMines != null) {
    		for (int i = 0; i < this.frontMines.length; ++i) {
    			if (this.frontMines[i] != null && this.frontMines[i].active) {
    				this.frontMines[i].paint(g);
    			}
    		}
    	}

    	if (this.backMines != null) {
    		for (int i = 0; i < this.backMines.length; ++i) {
    			if (this.backMines[i] != null && this.backMines[i].active) {
    				this.backMines[i].paint(g);
    			}
    		}
    	}

        if(frontShots != null) {
            for(int i = 0; i < this.frontShots.length; ++i) {
                if(this.frontShots[i].active) {
                    this.frontShots[i].paint(g);
                }
            }
        }

        if(backShots != null) {
            for(int i = 0; i < this.backShots.length; ++i) {
                if(this.backShots[i].active) {
                    this.backShots[i].paint(g);
                }
            }
        }
        
		if (this.bigBomb != null && this.bigBomb.active) {
			this.bigBomb.paint(g);
		}

    }

	public final void paintEffect(Graphics g) {
		if (this.effect != null && this.effect.active) {
			this.effect.render(g);
		}
	}

    /**
     * Runs only while game.active2 is set. Outside phase 4, once health is positive and at most
     * half of maxHealth (level 0: 1 to 2000), it switches the danger sprite to sequence 3 at part
     * (6, 0) of the attack sprite, shifted 3 pixels left. The sequence check makes that setup
     * happen once, while advancing runs on every active call while the sprite is visible.
     */
    public final void updateDangerIcon() {
    	if (game.active2) {
    	
    		if (phase != 4 && health > 0 && health <= maxHealth / 2 && this.dangerSprite != null) {
    			if (this.dangerSprite.getSequence() != 3) {
    			this.dangerSprite.setSequence(3);
    			this.dangerSprite.setMirror(-1, 0);
    			this.dangerSprite.setFrame(0);
    			this.dangerSprite.setPosition(this.attackSprite.getPartX(6, 0) - 3, this.attackSprite.getPartY(6, 0));
    			this.dangerSprite.restart();
    			this.dangerSprite.setActive(true);
    			}

    			
    		}
    	if (this.dangerSprite.visible) {
    		this.dangerSprite.advance();
    	}
    	}
    }

    /**
     * The parameter hides the dangerSide field, which this method does not set. Sides 0 and 1
     * start 10 tiles above scrollY, and 2 and 3 start just past the map rows. Sides 0 and 2 sit
     * one tile from the left; 1 and 3 sit one tile plus the sprite width in from the right.
     */
    public final void showDanger(byte dangerSide) {
        // With phaseThreshold 3 (level 0), the first two calls after death still target the view
        // top and the third targets the vertical centre. Later calls set no target and keep the
        // previous one.
        if (health <= 0) {
        	deadTicks++;
        } 
        
        if(dangerSide == 0) {
            this.setPosition(1 * GameConfig.tileWidth + GameConfig.scrollX, -10 * GameConfig.tileHeight + GameConfig.scrollY);
        	if (deadTicks < phaseThreshold) {
        		setTarget(1 * GameConfig.tileWidth + GameConfig.scrollX, GameConfig.scrollY);
        	} else if (deadTicks == phaseThreshold) {
        		// The centre is (mapRows * tileHeight - sprite height) / 2 below scrollY.
        		setTarget(1 * GameConfig.tileWidth + GameConfig.scrollX,(GameConfig.mapRows * GameConfig.tileHeight - attackSprite.getHeight(0)) / 2 + GameConfig.scrollY);
        	}
        	// The danger sprite follows part (6, 0) here without the 3-pixel shift that
        	// updateDangerIcon applies.
        	if (dangerSprite != null)
        		dangerSprite.setPosition(attackSprite.getPartX(6, 0),
        				attackSprite.getPartY(6, 0));
        } else if(dangerSide == 1) {
            this.setPosition(GameConfig.mapColumns * GameConfig.tileWidth - attackSprite.getWidth(0) - 1 * GameConfig.tileWidth + GameConfig.scrollX
                , -10 * GameConfig.tileHeight + GameConfig.scrollY);
        	if (deadTicks < phaseThreshold) {
        		setTarget((GameConfig.mapColumns - 1) * GameConfig.tileWidth + GameConfig.scrollX, GameConfig.scrollY);
        	} else if (deadTicks == phaseThreshold) {
        		setTarget((GameConfig.mapColumns - 1) * GameConfig.tileWidth + GameConfig.scrollX, (GameConfig.mapRows * GameConfig.tileHeight - attackSprite.getHeight(0)) / 2 + GameConfig.scrollY);
        	}
        	if (dangerSprite != null)
        		dangerSprite.setPosition(attackSprite.getPartX(6, 0),
        				attackSprite.getPartY(6, 0));
        } else if(dangerSide == 2) {
            this.setPosition(1 * GameConfig.tileWidth + GameConfig.scrollX, GameConfig.mapRows * GameConfig.tileHeight + GameConfig.scrollY);
        	if (deadTicks < phaseThreshold) {
        		setTarget(1 * GameConfig.tileWidth + GameConfig.scrollX, GameConfig.scrollY);
        	} else if (deadTicks == phaseThreshold) {
        		setTarget(1 * GameConfig.tileWidth + GameConfig.scrollX, (GameConfig.mapRows * GameConfig.tileHeight - attackSprite.getHeight(0)) / 2 + GameConfig.scrollY);
        	}
        	if (dangerSprite != null)
        		dangerSprite.setPosition(attackSprite.getPartX(6, 0),
        				attackSprite.getPartY(6, 0));
        } else if(dangerSide == 3) {
            this.setPosition(GameConfig.mapColumns * GameConfig.tileWidth - attackSprite.getWidth(0) - 1 * GameConfig.tileWidth + GameConfig.scrollX
                , GameConfig.mapRows * GameConfig.tileHeight + GameConfig.scrollY);
        	if (deadTicks < phaseThreshold) {
        		setTarget((GameConfig.mapColumns - 1) * GameConfig.tileWidth + GameConfig.scrollX, GameConfig.scrollY);
        	} else if (deadTicks == phaseThreshold) {
        		setTarget((GameConfig.mapColumns - 1) * GameConfig.tileWidth + GameConfig.scrollX, (GameConfig.mapRows * GameConfig.tileHeight - attackSprite.getHeight(0)) / 2 + GameConfig.scrollY);
        	}
        	if (dangerSprite != null)
        		dangerSprite.setPosition(attackSprite.getPartX(6, 0),
        				attackSprite.getPartY(6, 0));
        }
    }

    /**
     * Leaves cooldowns, pauseTimer, attackMode and positions untouched. It needs setup first,
     * since timers is created there.
     */
    public final void reset() {
        if(frontShots != null) {
            for(int i = 0; i < this.frontShots.length; ++i) {
                this.frontShots[i].deactivateAll();
            }
        }

        if(backShots != null) {
            for(int i = 0; i < this.backShots.length; ++i) {
                this.backShots[i].deactivateAll();
            }
        }
        
        if (this.frontMines != null) {
        	for (int i = 0; i < this.frontMines.length; ++i) {
        		this.frontMines[i].deactivateAll();
        	}
        }

        if (this.backMines != null) {
        	for (int i = 0; i < this.backMines.length; ++i) {
        		this.backMines[i].deactivateAll();
        	}
        }

		if (this.bigBomb != null) {
			this.bigBomb.deactivateAll();
		}
		
        if (effect != null) {
        effect.active = false;
        }
		for (int i = 0; i < this.timers.length; ++i) {
			this.timers[i] = 0;
		}
        frameIndex = 0;
    }

    /**
     * Nothing runs unless game.active2 is set.
     */
    public final void update() {
    	if (game.active2) {
    switch(this.phase) {
    case 2:
	if (this.effect != null) {
		++this.timers[5];
		if (this.timers[5] == 5) {
			this.effect.setTarget(this.xPos + attackSprite.getWidth(0) / 2, this.yPos);
			this.effect.spawn(GameConfig.playerX, GameConfig.playerY, 32, 32);
		} else if (this.timers[5] > this.cooldowns[5]) {
			this.effect.setTarget(this.xPos + attackSprite.getWidth(0) / 2, this.yPos);
			this.effect.spawn(GameConfig.playerX, GameConfig.playerY, 32, 32);
			this.timers[5] = 0;
		}

		if (this.effect.active) {
			this.effect.update();
		}
	}
	// Fires at most once per attack-mode switch. pauseTimer rises to 1 even when the bomb was
	// still active, and only the toggle below puts it back to 0.
	if (this.pauseTimer == 0) {
		if (!this.bigBomb.active) {
			if (this.attackMode == 0) {
				// Mode 0 launches 52 pixels right of xPos toward a point 60 below the launch. Mode
				// 1 uses x offset 60 and drops 100.
				this.bigBomb.fire(this.xPos + 52, this.yPos + 125);
				this.bigBomb.initArc(this.xPos + 52, this.yPos + 185, 0, 0, 360, 9, 1, GameConfig.tileWidth * 3 / 4);
				this.bigBomb.setTarget(this.xPos + 52, this.yPos + 185);
				this.bigBomb.revealedColumns = 0;
				this.bigBomb.state = 0;
				this.runSprite.setMirror(1, 0);
				this.runSprite.restart();
				
		}  else if (this.attackMode == 1) {
				this.bigBomb.fire(this.xPos + 60, this.yPos + 125);
				this.bigBomb.initArc(this.xPos + 60, this.yPos + 225, 0, 0, 360, 9, 1, GameConfig.tileWidth * 3 / 4);
				this.bigBomb.setTarget(this.xPos + 60, this.yPos + 225);
				this.bigBomb.revealedColumns = 0;
				this.bigBomb.state = 0;
				this.runSprite.setMirror(1, 0);
				this.runSprite.restart();
			}
    	}
		++this.pauseTimer;
    	}
	
	// timers[2] counts every phase-2 call, but the toggle waits for the bomb to finish. With
	// cooldown 40 and the bomb inactive, the 40th call toggles the mode and the next call fires.
	++this.timers[2];
	if (this.timers[2] >= this.cooldowns[2] && !this.bigBomb.active) {
		this.pauseTimer = 0;
		this.timers[2] = 0;
		if (this.attackMode == 0) {
			this.attackMode = 1;
		} else {
			this.attackMode = 0;
		}
	}
	if (this.bigBomb.active) {
		this.bigBomb.update();
		// A pattern whose state reads -1 after its update is retired. Each pool below uses the
		// same test.
		if (bigBomb.state == -1) {
			this.bigBomb.active = false;
		}
	}
	// While playing is false, the frame is put back to 0 after each advance.
	if (this.runSprite.visible) {
		this.runSprite.advance();
		if (!this.runSprite.playing) {
		this.runSprite.setFrame(0);
		}
	}
	int i;
	for (i = 0; i < this.frontMines.length; ++i) {
		if (this.frontMines[i].active) {
			this.frontMines[i].update();
			if (frontMines[i].state == -1) {
				this.frontMines[i].active = false;
			}
		}
	}

	for (i = 0; i < this.backMines.length; ++i) {
		if (this.backMines[i].active) {
			this.backMines[i].update();
	if (backMines[i].state == -1) {
		this.backMines[i].active = false;
	}
	}
	}

    	for(i = 0; i < this.backShots.length; ++i) {
    		if(this.backShots[i].active) {
    			this.backShots[i].update();
    			if (backShots[i].state == -1) {
    				this.backShots[i].active = false;
    			}
    		}
    	}
    	

    	
    	for(i = 0; i < this.frontShots.length; ++i) {
    		if(this.frontShots[i].active) {
    			this.frontShots[i].update();
    	if (frontShots[i].state == -1) {
    		this.frontShots[i].active = false;
    	}
    	}
    	}
        break;
    // Phase 4 runs nothing, so projectiles and the effect hold still.
    case 4:
    	break;
    default:
		// Other phases start no attacks, but keep moving and retiring whatever is already active.
		if (this.effect != null && this.effect.active) {
			this.effect.update();
    	}
    	
    	if (this.bigBomb != null && this.bigBomb.active) {
    		this.bigBomb.update();
    		if (bigBomb.state == -1) {
    			this.bigBomb.active = false;
    		}
    	}
        if(this.runSprite != null && this.runSprite.visible) {
            this.runSprite.advance();
            if(!this.runSprite.playing) {
                this.runSprite.setFrame(0);
            }
        }
        
        if (this.frontMines != null) {
		for (i = 0; i < this.frontMines.length; ++i) {
			if (this.frontMines[i].active) {
				this.frontMines[i].update();
				if (frontMines[i].state == -1) {
				this.frontMines[i].active = false;
				}
			}
		}
        }
		if (this.backMines != null) {
		for (i = 0; i < this.backMines.length; ++i) {
			if (this.backMines[i].active) {
				this.backMines[i].update();
				if (backMines[i].state == -1) {
				this.backMines[i].active = false;
				}
			}
		}
        }

    	if(this.backShots != null) {
    		for(i = 0; i < this.backShots.length; ++i) {
    			if(this.backShots[i].active) {
    				this.backShots[i].update();
    				if (backShots[i].state == -1) {
    				this.backShots[i].active = false;
    				}
    			}
    		}
    	}
    	
    	if(frontShots != null) {
    		for(i = 0; i < this.frontShots.length; ++i) {
    			if(this.frontShots[i].active) {
    				this.frontShots[i].update();
    				if (frontShots[i].state == -1) {
    				this.frontShots[i].active = false;
        	}
        }
    	}
    	}
    }
    }
    }

    /**
     * Moves only visible sprites; the danger sprite is not included.
     */
    public final void moveBy(int dx, int dy) {
        if(this.attackSprite.visible) {
            this.attackSprite.moveBy(dx, dy);
        }

        if(this.hitSprite.visible) {
            this.hitSprite.moveBy(dx, dy);
        }

        if(this.idleSprite.visible) {
            this.idleSprite.moveBy(dx, dy);
        }

        if(this.runSprite.visible) {
            this.runSprite.moveBy(dx, dy);
        }
    }

    /**
     * Painted in this order, so the run sprite lands on top of the others.
     */
    private void paintSprites(Graphics g) {
    	if(this.attackSprite.visible) {
    		this.attackSprite.paint(g);
    	}
    	
    	if(this.hitSprite.visible) {
    		this.hitSprite.paint(g);
    	}
    	
    	if(this.idleSprite.visible) {
    		this.idleSprite.paint(g);
    	}
    	
    	if(this.runSprite.visible) {
    		this.runSprite.paint(g);
    	}
    }
}
