/**
 * Runs one enemy as a byte state machine that update() advances once per call, reading the shared
 * scroll offsets and player position from GameConfig. State 0 shifts the body and head with the
 * scroll and, once triggered is set, waits waitDelay calls before entering state 2 and launching
 * the effect at the player. State 1 walks toward targetX and falls back to 0, and state 2 animates
 * the head while the effect runs. After the switch, dangerTimer picks the alert animation, and 80
 * calls after it reaches zero the enemy hides and disarms. dangerTimer, dangerDuration, waitDelay,
 * targetX, speed and direction are only read here, so other code must set them.
 */
public final class Chaser {
	public int posX;
	public int posY;
	public int speed;
	public int dangerTimer;
	public int dangerDuration;
	public int hitCount;
	public int gapWidth;
	public int waitDelay;
	public Sprite2 bodySprite = new Sprite2("/spritex/GuSiTaFu.sprite",
			"/spritex/GuSiTaFu.png");
	public Sprite2 headSprite;
	public boolean enabled;
	public int targetX;
	public byte direction;
	public byte state;
	/**
	 * Counts calls spent in state 0 since triggered. It resets only when the attack starts, so it
	 * keeps climbing while dangerTimer is 0.
	 */
	private int waitCounter;
	public boolean triggered;
	public ChaseBomb effect;
	public Sprite2 alertSprite;
	public int alertCounter;

	public Chaser(BattleScreen battleScreen) {
		bodySprite.setSequence(1);
		bodySprite.setMirror(-1, 0);
		bodySprite.setFrame(0);
		this.headSprite = new Sprite2("/spritex/GuSiTaFu.sprite",
				"/spritex/GuSiTaFu.png");
		this.headSprite.setSequence(0);
		this.headSprite.setMirror(1, 0);
		this.headSprite.setFrame(0);
		this.effect = new ChaseBomb();
		this.effect.load();
		this.alertSprite = new Sprite2("/spritex/BaoZha.sprite", "/spritex/BaoZha.png");
		this.enabled = true;
	}

	public final void update() {
		boolean moved = false;
		switch (this.state) {
		case 0:
			if (GameConfig.scrollDx != 0 || GameConfig.scrollDy != 0) {
				if (this.bodySprite != null && this.bodySprite.visible) {
					this.bodySprite.moveBy(GameConfig.scrollDx,
							GameConfig.scrollDy);
				}
				if (this.headSprite != null && this.headSprite.visible) {
					this.headSprite.moveBy(GameConfig.scrollDx,
							GameConfig.scrollDy);
				}
				this.posX += GameConfig.scrollDx;
				this.posY += GameConfig.scrollDy;
			}
			if (this.triggered) {
				++this.waitCounter;
				// Fires on the waitDelay-th triggered call (waitDelay 30 fires on the 30th), but
				// only while dangerTimer is still positive.
				if (this.waitCounter >= this.waitDelay
						&& this.dangerTimer > 0) {
					this.waitCounter = 0;
					this.state = 2;
					this.headSprite.restart();
					// Aims the effect above the head: a body 64 wide and a head 32 wide give x =
					// posX + 16 + 8 = posX + 24, with y 40 above posY.
					this.effect.setTarget(
							this.posX
									+ (this.bodySprite.getWidth(0) - this.headSprite
											.getWidth(0)) / 2 + 8,
							this.posY - 40);
					this.effect.spawn(GameConfig.playerX,
							GameConfig.playerY, 32, 32);
				}
			}
			break;
		// direction is only read, so whoever enters state 1 must give it the sign toward targetX.
		// Example: posX 90, targetX 100, speed 4, direction 1 gives 94, then 98; the gap of 2 is
		// then within one step, so the state returns to 0.
		case 1:
			// step horizontally toward targetX until within one step
			if (Math.abs(this.targetX - this.posX) > this.speed) {
				this.posX += this.direction * this.speed;
				this.bodySprite.moveBy(this.direction * this.speed, 0);
				this.headSprite.moveBy(this.direction * this.speed, 0);
				this.bodySprite.advance();
				moved = true;
			}

			if (!moved) {
				this.state = 0;
			}
			break;
		case 2:
			if (GameConfig.scrollDx != 0 || GameConfig.scrollDy != 0) {
				if (this.bodySprite != null && this.bodySprite.visible) {
					this.bodySprite.moveBy(GameConfig.scrollDx,
							GameConfig.scrollDy);
				}
				if (this.headSprite != null && this.headSprite.visible) {
					this.headSprite.moveBy(GameConfig.scrollDx,
							GameConfig.scrollDy);
				}
				this.posX += GameConfig.scrollDx;
				this.posY += GameConfig.scrollDy;
			}
			this.headSprite.advance();
			if (this.effect.active) {
				this.effect.update();
			} else {
				// Rewinds the head only when it stopped on its last frame, so the next attack
				// starts from frame 0.
				if (this.headSprite.getFrameIndex() == this.headSprite
						.getFrameCount() - 1) {
					this.headSprite.frameIndex = 0;
				}
				this.state = 0;
			}
		}

		if ((GameConfig.scrollDx != 0 || GameConfig.scrollDy != 0)
				&& this.alertSprite != null && this.alertSprite.visible) {
			this.alertSprite.moveBy(GameConfig.scrollDx, GameConfig.scrollDy);
		}

		// With dangerDuration 200, sequence 4 plays while dangerTimer runs from 100 down to 1. The
		// sequence check makes the placement and restart happen once.
		if (this.dangerTimer > 0 && this.dangerTimer <= this.dangerDuration / 2) {
			if (this.alertSprite != null) {
				if (this.alertSprite.getSequence() != 4) {
					this.alertSprite.setSequence(4);
					this.alertSprite.setMirror(-1, 0);
					this.alertSprite.setFrame(0);
					this.alertSprite.setPosition(
							this.headSprite.getPartX(0, 2) + 21,
							this.headSprite.getPartY(0, 2) - 15);
					this.alertSprite.restart();
					this.alertSprite.setActive(true);
				}

				if (this.alertSprite.visible) {
					this.alertSprite.advance();
				}
				return;
			}
		} else if (this.dangerTimer == 0) {
			if (this.alertSprite != null) {
				if (this.alertSprite.getSequence() != 5) {
					this.alertSprite.setSequence(5);
					this.alertSprite.setMirror(-1, 0);
					this.alertSprite.setFrame(0);
					this.alertSprite.setPosition(
							this.headSprite.getPartX(0, 2) - 8,
							this.headSprite.getPartY(0, 2));
					this.alertSprite.restart();
					this.alertSprite.setActive(true);
				}

				if (this.alertSprite.visible) {
					this.alertSprite.advance();
				}
			}

			// Counts calls after dangerTimer hits 0 and clamps at 80. At that point the head and
			// alert are hidden and triggered is cleared, so state 0 stops counting toward a new
			// attack.
			++this.alertCounter;
			if (this.alertCounter >= 80) {
				this.alertCounter = 80;
				this.alertSprite.visible = false;
				this.headSprite.visible = false;
				this.state = 0;
				this.triggered = false;
			}
			return;
		}

	}
}
