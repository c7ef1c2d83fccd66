/*
 * Plays a scripted loading transition and draws a progress readout over it. load() fetches the
 * images and derives every step size from the per-state frame counts in speeds. update(), called
 * once per frame, then walks state through 0 (panel and buckles rise), 1 (tube columns slide
 * together), 2 (outward swing), -1 (hold), 3 (swing back), 4 (tubes slide apart) and 5 (panel
 * sinks) to 6. draw() paints everything from the offsets those phases leave in scrollY,
 * tubeOffset, buckleX and direction. The public tick counts frames within a state and is reset on
 * each change.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingAnimation {
	// 动画状态
	public int state;

	/**
	 * Fixes the layout to a 240x320 screen and zeroes the motion state; images stay null and step
	 * sizes zero until load() runs, which draw() requires.
	 */
	public LoadingAnimation() {
		state = 0;
		this.screenWidth = 240;
		this.screenHeight = 320;
		this.tubeCount = 0;
		this.tubeOffset = 0;
		this.tubeStepUp = 0;
		this.tubeStepDown = 0;
		this.phase = 0;
		this.buckleX = 0;
		this.swingStepRight = 0;
		this.swingStepLeft = 0;
		this.dropStep = 0;
		this.riseStep = 0;
		this.direction = 0;
		tick = 0;
		progress = 0;
	}

	/**
	 * Each image is created only while its field is null, so a second call keeps existing images
	 * and a call after release() reloads them. An IOException is printed and the rest of setup
	 * still runs. Step sizes are rounded so that the frame counts in speeds carry each moving part
	 * its full distance.
	 */
	public final void load() {
		try {
			if (this.loadingTankImage == null) {
				this.loadingTankImage = Image
						.createImage("/png/VMenuAnimation/LoadingTank.png");
			}
			if (this.loadingNumImage == null) {
				this.loadingNumImage = Image
						.createImage("/png/VMenuAnimation/LoadingNum.png");
			}
		} catch (IOException ioe0) {
			ioe0.printStackTrace();
		}

		// speeds[n] is the frame limit read while state is n.
		this.speeds = new byte[] { 6, 5, 4, 3, 4, 5 };

		// 管子
		try {
			// The tube tile count is a ceiling division over 160 pixels: a 48-pixel tile gives
			// 160/48 = 3 remainder 16, so 4 tiles. The two tube steps take half the screen height,
			// rounded up, and divide it by speeds[1] and speeds[4], again rounding up; on the
			// 320-pixel screen that gives 160/5 = 32 and 160/4 = 40.
			if (this.tubeImage == null) {
				this.tubeImage = Image
						.createImage("/png/VMenuAnimation/Tube.png");
			}
			// 计算需要多少个管子
			this.tubeCount = 160 % this.tubeImage.getHeight() == 0 ? (160 / this.tubeImage
					.getHeight())
					: (160 / this.tubeImage.getHeight() + 1);

			// 每次上移量
			this.tubeStepUp = (this.screenHeight % 2 == 0 ? this.screenHeight / 2
					: this.screenHeight / 2 + 1)
					% speeds[1] == 0 ? ((this.screenHeight % 2 == 0 ? this.screenHeight / 2
					: this.screenHeight / 2 + 1) / speeds[1])
					: ((this.screenHeight % 2 == 0 ? this.screenHeight / 2
							: this.screenHeight / 2 + 1) / speeds[1] + 1);

			// 每次下移量
			this.tubeStepDown = (this.screenHeight % 2 == 0 ? this.screenHeight / 2
					: this.screenHeight / 2 + 1)
					% speeds[4] == 0 ? ((this.screenHeight % 2 == 0 ? this.screenHeight / 2
					: this.screenHeight / 2 + 1) / speeds[4])
					: ((this.screenHeight % 2 == 0 ? this.screenHeight / 2
							: this.screenHeight / 2 + 1) / speeds[4] + 1);

			// 初始化偏移量
			this.tubeOffset = 0;
		} catch (IOException ioe1) {
			ioe1.printStackTrace();
		}

		// 扣子
		try {
			if (this.buckleImage == null) {
				this.buckleImage = Image
						.createImage("/png/VMenuAnimation/Buckle.png");
			}
			if (this.tubeImage == null) {
				this.tubeImage = Image
						.createImage("/png/VMenuAnimation/Tube.png");
			}
			this.phase = 2;

		} catch (IOException ioe2) {
			ioe2.printStackTrace();
		}

		// 网格背景
		final byte frameSpeeds[] = this.speeds;
		final int contentTop = GameUtil.scaleY(50);
		final int contentWidth = GameUtil.scaleX(182);
		final int contentHeight = GameUtil.scaleY(194);

		try {
			if (this.templateImage == null) {
				this.templateImage = Image
						.createImage("/png/VMenuAnimation/Template.png");
			}
			if (this.buckleImage == null) {
				this.buckleImage = Image
						.createImage("/png/VMenuAnimation/Buckle.png");
			}

			// The template is sliced by fixed fractions of a 90-by-36 grid; a 180x72 template
			// gives 22x22 corners, a 136x10 top strip taken from (22,2) and a 10x28 side strip
			// taken from (2,22).
			this.cornerWidth = this.templateImage.getWidth() * 11 / 90;
			this.cornerHeight = this.templateImage.getHeight() * 11 / 36;

			this.topTileX = this.templateImage.getWidth() * 11 / 90;
			this.topTileY = this.templateImage.getHeight() / 36;
			this.tileWidth = this.templateImage.getWidth() * 68 / 90;
			this.tileHeight = this.templateImage.getHeight() * 5 / 36;

			this.sideTileWidth = this.templateImage.getWidth() * 5 / 90;
			this.sideTileHeight = this.templateImage.getHeight() * 14 / 36;
			this.sideTileX = this.templateImage.getWidth() / 90;
			this.sideTileY = this.templateImage.getHeight() * 11 / 36;

			// 外框的显示区域(中间空白区域)
			// 计算每个场景显示区域
			this.contentWidth = contentWidth;
			this.contentHeight = contentHeight;
			this.contentTop = contentTop;

			// 计算顶部和底部需要多少横向的贴图
			this.tileCountH = this.contentWidth % this.tileWidth == 0 ? (this.contentWidth / this.tileWidth)
					: (this.contentWidth / this.tileWidth + 1);

			// 计算左边和右边需要多少纵向的贴图
			this.tileCountV = this.contentHeight % this.sideTileHeight == 0 ? (this.contentHeight / this.sideTileHeight)
					: (this.contentHeight / this.sideTileHeight + 1);

			this.frameSpeeds = frameSpeeds;

			// D = contentTop + contentHeight - buckleHeight/4 is where scrollY ends after state 0.
			// The drop step is D divided by one less than frameSpeeds[0], minus 2, so the steps
			// overshoot and moveBuckleVertical then pins scrollY to D: D = 240 gives 46 per frame,
			// six frames reach 276, then scrollY becomes 240.
			this.dropStep = ((this.contentTop + this.contentHeight) - (this.buckleImage
					.getHeight() / 4))
					/ (this.frameSpeeds[0] - 1) - 2;

			// The rise step is D over frameSpeeds[5] plus 1, so D = 240 gives 49. Because state 5
			// begins with tick at 1, it moves four times (196) before scrollY is set to 0.
			this.riseStep = ((this.contentTop + this.contentHeight) - (this.buckleImage
					.getHeight() / 4))
					/ this.frameSpeeds[5] + 1;

			// 扣子挥动
			this.buckleX = 0;
			// Both swings cover the tube width plus half the buckle width, over frameSpeeds[2]
			// frames outward and frameSpeeds[3] frames back: a 20-pixel tube and a 40-pixel buckle
			// give 40/4 = 10 and 40/3 = 13.
			this.swingStepLeft = (this.tubeImage.getWidth() + (this.buckleImage
					.getWidth() / 2))
					/ this.frameSpeeds[2];
			this.swingStepRight = (this.tubeImage.getWidth() + (this.buckleImage
					.getWidth() / 2))
					/ this.frameSpeeds[3];

			// 方向
			this.direction = 0;

			// 扣子偏移y初始值
			this.scrollY = 0;
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// 状态为0开始执行动画效果
		this.state = 0;
	}

	// 每次执行一次画面
	public final void update() {
		// A phase method that changes state sets tick to 0 and returns, and the increment after it
		// makes tick 1, so every later state starts counting at 1. State 0 starts from whatever
		// tick holds, which is 0 for a new object.
		if (this.state == 0) {
			this.moveBuckleVertical((byte) 0);

			this.tick++;
		} else if (this.state == 1) {
			this.moveTubeVertical((byte) 1);

			this.tick++;
		} else if (this.state == 2) {
			this.swingBuckle((byte) 2);

			this.tick++;
		} else if (this.state == -1) {
			// State -1 only counts frames and no method here leaves it, so the swing back begins
			// only when the public state is set to 3. swingBuckle(3) compares tick with its limit,
			// so if tick is not set back to 0 at that point the return swing ends on its first
			// call.
			this.tick++;
		} else if (this.state == 3) {
			this.swingBuckle((byte) 3);

			this.tick++;
		} else if (this.state == 4) {
			this.moveTubeVertical((byte) 4);

			this.tick++;
		} else if (this.state == 5) {
			// Once state 5 sets 6 no branch matches, so later calls neither move anything nor
			// count frames.
			this.moveBuckleVertical((byte) 5);

			this.tick++;
		}
	}

	// 扣子左右摆动
	private void swingBuckle(final byte param) {
		// The outward swing moves buckleX by swingStepLeft on ticks 1 to frameSpeeds[2]-1. It
		// reflects off buckleWidth/2 and clamps at buckleWidth/2 - tubeWidth. At the limit it pins
		// to that lower bound, sets direction 1 and parks in state -1. With step 10 and a 40-pixel
		// buckle the position goes 10, 20, then 30, which reflects to 2 × 20 - 30 = 10.
		if (param == 2) {
			if (this.tick >= this.frameSpeeds[2]) {

				if (this.buckleX != (this.buckleImage.getWidth() / 2 - this.tubeImage
						.getWidth())) {
					this.buckleX = (this.buckleImage.getWidth() / 2 - this.tubeImage
							.getWidth());
				}
				// 方向变向右
				this.direction = 1;

				// 次数要从新开始
				this.tick = 0;
				// 状态
				this.state = -1;
				return;
			}

			if (this.direction == 0) {
				buckleX += this.swingStepLeft;
				if (buckleX > (this.buckleImage.getWidth() / 2)) {
					this.direction = 1;
					this.buckleX = this.buckleX
							- 2
							* (this.buckleX - (this.buckleImage.getWidth() / 2));
				}
			} else if (this.direction == 1) {
				buckleX -= this.swingStepLeft;
				if (buckleX < (this.buckleImage.getWidth() / 2 - this.tubeImage
						.getWidth())) {
					this.buckleX = this.buckleImage.getWidth() / 2
							- this.tubeImage.getWidth();
				}
			}

		} else if (param == 3) {
			// The swing back mirrors this with swingStepRight, reflecting off buckleWidth/2 and
			// clamping at 0; at the limit it pins buckleX to 0 and hands over to state 4.
			if (this.tick >= this.frameSpeeds[3]) {

				if (this.buckleX != 0) {
					this.buckleX = 0;
				}

				// 次数要从新开始
				this.tick = 0;
				// 状态
				this.state = 4;
				return;
			}
			if (this.direction == 1) {
				buckleX += this.swingStepRight;
				if (buckleX > (this.buckleImage.getWidth() / 2)) {
					this.direction = 0;
					this.buckleX = this.buckleX
							- 2
							* (this.buckleX - (this.buckleImage.getWidth() / 2));
				}
			} else if (this.direction == 0) {
				buckleX -= this.swingStepRight;
				if (buckleX < 0) {
					this.buckleX = 0;
				}
			}
		}
	}

	// 扣子
	private void moveBuckleVertical(final byte param) {
		// State 0 adds dropStep until tick reaches frameSpeeds[0], then pins scrollY to D exactly,
		// so rounding in dropStep never shifts the final layout. State 5 subtracts riseStep and
		// always finishes at 0 before setting state 6.
		if (param == 0) {
			if (this.tick < this.frameSpeeds[0]) {
				this.scrollY += this.dropStep;
				return;
			}

			if (this.scrollY != (this.contentTop + this.contentHeight)
					- (this.buckleImage.getHeight() / 4)) {
				this.scrollY = (this.contentTop + this.contentHeight)
						- (this.buckleImage.getHeight() / 4);
			}

			// 次数要从新开始
			this.tick = 0;
			// 状态
			this.state = 1;
			return;
		} else if (param == 5) {
			if (this.tick < this.frameSpeeds[5]) {
				this.scrollY -= this.riseStep;
				return;
			}
			this.scrollY = 0;

			// 次数要从新开始
			this.tick = 0;
			// 状态
			this.state = 6;
			return;
		}
	}

	// 管子
	private void moveTubeVertical(final byte param) {
		// With tick starting at 1, state 1 moves on ticks 1 to speeds[1] and state 4 on ticks 1 to
		// speeds[4]-1. On the 320-pixel screen that is 5 × 32 = 160 in and 4 × 40 = 160 out; the
		// offset is then cleared and state 5 follows.
		if (param == 1) {
			if (this.tick < this.speeds[1] + 1) {
				this.tubeOffset += this.tubeStepUp;
				return;
			}
			// 次数要从新开始
			this.tick = 0;
			// 状态
			this.state = 2;
			return;
		} else if (param == 4) {
			if (this.tick < this.speeds[4] + 1) {
				this.tubeOffset -= this.tubeStepDown;
				return;
			}
			// 次数要从新开始
			this.tick = 0;
			this.tubeOffset = 0;
			// 状态
			this.state = 5;
			return;
		}
	}

	/**
	 * Until load() runs again, update() in any moving state and draw() both dereference the
	 * cleared fields.
	 */
	public final void release() {
		this.speeds = null;
		
		this.frameSpeeds = null;
		
		this.tubeImage = null;
		this.templateImage = null;
		this.buckleImage = null;

		this.loadingTankImage = null;
		this.loadingNumImage = null;
	}

	/**
	 * Draws back to front: tube columns, buckles along the panel's upper and lower edges, the
	 * framed panel, then the tank, the number and the segment bar. Every vertical position is
	 * screenHeight minus scrollY plus an offset, so at scrollY 0 the panel sits just below the
	 * screen and the whole group rises as scrollY grows.
	 */
	public final void draw(final Graphics g) {
		final int LEFT_TUBE_X = GameUtil.scaleX(48);
		final int RIGHT_TUBE_X = GameUtil.scaleX(185);

		final int GROUND_Y = this.screenHeight;
		final int TUBE_POSITION_Y = GameUtil.scaleY(32);
		final int TUBE_HEIGHT = GameUtil.scaleY(280);

		drawTubes(g, LEFT_TUBE_X, TUBE_POSITION_Y, TUBE_HEIGHT);
		drawTubes(g, RIGHT_TUBE_X, TUBE_POSITION_Y, TUBE_HEIGHT);

		final int LEFT_TUBE_BUCKLE_POSITION_Y = GROUND_Y
				- this.buckleImage.getHeight() / 2 - this.scrollY;
		final int RIGHT_TUBE_BUCKLE_POSITION_Y = GROUND_Y + contentHeight
				- this.buckleImage.getHeight() / 2 - this.scrollY;

		drawBuckles(g, LEFT_TUBE_X, RIGHT_TUBE_X, LEFT_TUBE_BUCKLE_POSITION_Y,
				this.buckleX, this.direction, false);

		GameUtil.drawImageClipped(g, this.buckleImage, this.buckleImage.getWidth() / 2, 0,
				this.buckleImage.getWidth() / 2,
				this.buckleImage.getHeight() / 2, LEFT_TUBE_X
						- this.tubeImage.getWidth() / 2 - GameUtil.scaleX(4), GROUND_Y
						- this.buckleImage.getHeight() / 4 - this.scrollY);
		// 剪切右扣子
		GameUtil.drawImageClipped(g, this.buckleImage, 0, this.buckleImage.getHeight() / 2,
				this.buckleImage.getWidth() / 2,
				this.buckleImage.getHeight() / 2, RIGHT_TUBE_X
						+ this.tubeImage.getWidth() * 3 / 2
						- this.buckleImage.getWidth() / 2 + GameUtil.scaleX(4), GROUND_Y
						- this.buckleImage.getHeight() / 4 - this.scrollY - 1);

		drawBuckles(g, LEFT_TUBE_X, RIGHT_TUBE_X,
				(RIGHT_TUBE_BUCKLE_POSITION_Y), this.buckleX, this.direction,
				false);

		GameUtil.drawImageClipped(g, this.buckleImage, this.buckleImage.getWidth() / 2, 0,
				this.buckleImage.getWidth() / 2,
				this.buckleImage.getHeight() / 2, LEFT_TUBE_X
						- this.tubeImage.getWidth() / 2 - GameUtil.scaleX(4), GROUND_Y
						+ this.contentHeight - this.buckleImage.getHeight() / 4
						- this.scrollY);

		// 剪切右扣子
		GameUtil.drawImageClipped(g, this.buckleImage, 0, this.buckleImage.getHeight() / 2,
				this.buckleImage.getWidth() / 2,
				this.buckleImage.getHeight() / 2, RIGHT_TUBE_X
						+ this.tubeImage.getWidth() * 3 / 2
						- this.buckleImage.getWidth() / 2 + GameUtil.scaleX(4), GROUND_Y
						+ this.contentHeight - this.buckleImage.getHeight() / 4
						- this.scrollY);

		final int CONTENT_X = (this.screenWidth - this.contentWidth) / 2;
		final int CONTENT_Y = GROUND_Y - this.scrollY;

		// setClip replaces the caller's clip, so that clip is saved and restored around the panel;
		// the panel clip trims strips that run past the box. The interior is filled black, inset
		// by the strip thickness. The top/bottom and side strips are tiled tileCountH and
		// tileCountV times, and the corners are drawn last over the strip ends.
		if (this.templateImage != null) {
			// 保存当前剪切区域
			int oldClipX = g.getClipX();
			int oldClipY = g.getClipY();
			int oldClipWidth = g.getClipWidth();
			int oldClipHeight = g.getClipHeight();

			// 设置剪切，因为背景区域要重复刷
			g.setClip(CONTENT_X, CONTENT_Y, this.contentWidth,
					this.contentHeight);

			// 背景颜色
			g.setColor(0x000000);

			// 填充剪切区域
			g.fillRect(CONTENT_X + this.sideTileWidth + this.sideTileX,
					CONTENT_Y + this.tileHeight + this.topTileY, this.contentWidth
							- 2 * (this.sideTileWidth + this.sideTileX),
					this.contentHeight - 2 * (this.tileHeight + this.topTileY));

			// 绘制上下边框
			for (int i = 0; i < this.tileCountH; i++) {
				// 绘制顶部
				GameUtil.drawImageClipped(g, this.templateImage, this.topTileX, this.topTileY,
						this.tileWidth, this.tileHeight, CONTENT_X + i
								* this.tileWidth, CONTENT_Y + this.topTileY);

				// 绘制底部
				GameUtil.drawImageClipped(g, this.templateImage, this.topTileX, this.topTileY,
						this.tileWidth, this.tileHeight, CONTENT_X + i
								* this.tileWidth, CONTENT_Y + this.contentHeight
								- (this.tileHeight + this.topTileY));
			}

			// 绘制左右边框
			for (int i = 0; i < this.tileCountV; i++) {
				// 绘制左边
				GameUtil.drawImageClipped(g, this.templateImage, this.sideTileX, this.sideTileY,
						this.sideTileWidth, this.sideTileHeight, CONTENT_X
								+ this.sideTileX, CONTENT_Y + i
								* this.sideTileHeight);

				// 绘制右边
				GameUtil.drawImageClipped(g, this.templateImage, this.sideTileX, this.sideTileY,
						this.sideTileWidth, this.sideTileHeight, CONTENT_X
								+ this.contentWidth
								- (this.sideTileX + this.sideTileWidth),
						CONTENT_Y + i * this.sideTileHeight);
			}

			// 绘制四个角
			// 左上角
			GameUtil.drawImageClipped(g, this.templateImage, 0, 0, this.cornerWidth,
					this.cornerHeight, CONTENT_X, CONTENT_Y);

			// 右上角
			GameUtil.drawImageClipped(g, this.templateImage,
					this.templateImage.getWidth() - this.cornerWidth, 0,
					this.cornerWidth, this.cornerHeight, CONTENT_X
							+ this.contentWidth - this.cornerWidth, CONTENT_Y);

			// 左下角
			GameUtil.drawImageClipped(g, this.templateImage, 0,
					this.templateImage.getHeight() - this.cornerHeight,
					this.cornerWidth, this.cornerHeight, CONTENT_X, CONTENT_Y
							+ this.contentHeight - this.cornerHeight);

			// 右下角
			GameUtil.drawImageClipped(g, this.templateImage,
					this.templateImage.getWidth() - this.cornerWidth,
					this.templateImage.getHeight() - this.cornerHeight,
					this.cornerWidth, this.cornerHeight, CONTENT_X
							+ this.contentWidth - this.cornerWidth,
					CONTENT_Y + this.contentHeight - this.cornerHeight);

			// 恢复剪切区域
			g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
		}

		// Both halves of the tank image go to the same spot: the top half at full width, then the
		// bottom half cut to width × progress / 100. A 100-pixel image at progress 37 therefore
		// shows 37 pixels of the bottom half.
		GameUtil.drawImageClipped(g, this.loadingTankImage, 0, 0,
				this.loadingTankImage.getWidth(),
				this.loadingTankImage.getHeight() / 2, (this.screenWidth - this.loadingTankImage
						.getWidth()) / 2, CONTENT_Y + (this.contentHeight - (this.loadingTankImage.getHeight() << 2) / 3) / 2);
		GameUtil.drawImageClipped(g, this.loadingTankImage, 0,
				this.loadingTankImage.getHeight() / 2,
				this.loadingTankImage.getWidth() * this.progress / 100,
				this.loadingTankImage.getHeight() / 2, (this.screenWidth - this.loadingTankImage
						.getWidth()) / 2, CONTENT_Y
						+ (this.contentHeight - (this.loadingTankImage.getHeight() << 2) / 3) / 2);
		
		// loadingNumImage is treated as 11 equal cells. The digits are centred as if there were
		// digitCount(progress) + 1 cells, and the eleventh cell is drawn at the screen centre plus
		// half the digit run. Progress 37 with 10-pixel cells puts the digits at (240 - 30)/2 =
		// 105 and that cell at (240 + 30 - 10)/2 = 130.
		GameUtil.drawNumber(g, this.loadingNumImage, this.progress, (this.screenWidth - (GameUtil.digitCount(this.progress) + 1)
				* this.loadingNumImage.getWidth() / 11) / 2, CONTENT_Y + (this.contentHeight + this.loadingTankImage.getHeight() / 5) / 2,
				(byte) 11);
		GameUtil.drawImageClipped(g, this.loadingNumImage, this.loadingNumImage.getWidth() * 10 / 11,
				0, this.loadingNumImage.getWidth() / 11,
				this.loadingNumImage.getHeight(),
				(this.screenWidth + (GameUtil.digitCount(this.progress) + 1)
						* this.loadingNumImage.getWidth() / 11 - this.loadingNumImage.getWidth() / 11) / 2, 
				CONTENT_Y + (this.contentHeight + this.loadingTankImage.getHeight() / 5) / 2);

		// Ten 9x4 segments at a 12-pixel pitch make a 120-pixel bar centred on the screen. The
		// first progress/10 segments get the lit colour, so progress 37 lights 3 and only 100 or
		// more lights all ten.
		for (int i = 0; i < 10; i++) {
			if (i < this.progress / 10) {
				g.setColor(0x36E708);
				g.fillRect((this.screenWidth - 120) / 2 + i * 12, CONTENT_Y + (this.contentHeight + this.loadingTankImage.getHeight()) / 2, 9, 4);
			} else {
				g.setColor(0x124D03);
				g.fillRect((this.screenWidth - 120) / 2 + i * 12, CONTENT_Y + (this.contentHeight + this.loadingTankImage.getHeight()) / 2, 9, 4);
			}
		}
	}

	// 绘制管子
	private void drawTubes(final Graphics g, final int position_x,
			final int TUBE_POSITION_Y, final int TUBE_HEIGHT) {
		// 保存当前剪切区域
		int oldClipX = g.getClipX();
		// setClip replaces the caller's clip, so that clip is saved and restored; the band
		// starting at TUBE_POSITION_Y hides tiles outside it. Each iteration adds one tile to the
		// upper column, whose bottom sits tubeOffset pixels below the screen top, and one to the
		// lower column, whose top sits tubeOffset above the screen bottom; anchor 20 is TOP|LEFT.
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();

		// 设置剪切，因为管子要重复刷
		g.setClip(0, TUBE_POSITION_Y, this.screenWidth, TUBE_HEIGHT);

		// 开始循环绘制上部分的管子
		for (int i = 0; i < this.tubeCount; i++) {
			// 每次绘制
			g.drawImage(this.tubeImage, position_x, -(i + 1)
					* this.tubeImage.getHeight() + this.tubeOffset, 20);

			// 开始循环绘制下部的管子
			g.drawImage(this.tubeImage, position_x, this.screenHeight + i
					* this.tubeImage.getHeight() - this.tubeOffset, 20);
		}

		// 恢复剪切区域
		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	// 绘制扣子
	private void drawBuckles(final Graphics g, final int leftTubeX,
			final int rightTubeX, final int bucklePositionY, final int offsetX,
			final byte direction, boolean isNumber) {
		if (this.buckleImage == null) {
			return;
		}

		// With direction 0, each piece is clipped to a window one buckle wide and 27 pixels tall,
		// ending at the left tube's left edge or starting at the right tube's right edge. With
		// direction 1 it is drawn unclipped. A tube x of -1 skips that side.
		if (direction == 0) {
			// 保存当前剪切区域
			int oldClipX = g.getClipX();
			int oldClipY = g.getClipY();
			int oldClipWidth = g.getClipWidth();
			int oldClipHeight = g.getClipHeight();

			// 左管子
			if (leftTubeX != -1) {
				// 剪切
				g.setClip(leftTubeX - this.buckleImage.getWidth(),
						bucklePositionY, this.buckleImage.getWidth(),
						27);
				GameUtil.drawImageClipped(g, this.buckleImage, 0, 0,
						this.buckleImage.getWidth() / 2,
						this.buckleImage.getHeight() / 2, leftTubeX - offsetX,
						bucklePositionY
								+ (27
										- this.buckleImage.getWidth() / 2 + 6)
								/ 2);
			}
			if (rightTubeX != -1) {
				// 右管子
				// 剪切
				g.setClip(rightTubeX + this.tubeImage.getWidth(),
						bucklePositionY, this.buckleImage.getWidth(),
						27);

				GameUtil.drawImageClipped(g, this.buckleImage, this.buckleImage.getWidth() / 2, this.buckleImage
								.getHeight() / 2,
						this.buckleImage.getWidth() / 2,
						this.buckleImage.getHeight() / 2, rightTubeX
								+ this.tubeImage.getWidth()
								- this.buckleImage.getWidth() / 2 + offsetX,
						bucklePositionY
								+ (27
										- this.buckleImage.getWidth() / 2 + 4)
								/ 2);
			}

			// 恢复剪切区域
			g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
		} else if (direction == 1) {

			// 左管子
			if (leftTubeX != -1) {
				// 剪切左扣子
				GameUtil.drawImageClipped(g, this.buckleImage, 0, 0,
						this.buckleImage.getWidth() / 2,
						this.buckleImage.getHeight() / 2, leftTubeX - offsetX,
						bucklePositionY
								+ (27
										- this.buckleImage.getWidth() / 2 + 6)
								/ 2);
			}
			if (rightTubeX != -1) {
				// 右管子
				// 剪切右扣子
				GameUtil.drawImageClipped(g, this.buckleImage, this.buckleImage.getWidth() / 2, this.buckleImage
								.getHeight() / 2,
						this.buckleImage.getWidth() / 2,
						this.buckleImage.getHeight() / 2, rightTubeX
								+ this.tubeImage.getWidth()
								- this.buckleImage.getWidth() / 2 + offsetX,
						bucklePositionY
								+ (27
										- this.buckleImage.getWidth() / 2 + 4)
								/ 2);
			}
		}
	}

	private int screenWidth;
	private int screenHeight;

	private byte speeds[];

	private int tubeCount;
	/**
	 * Pixels each tube column has moved toward the other: 160 after state 1 and 0 again after
	 * state 4.
	 */
	private int tubeOffset;
	private int tubeStepUp;
	private int tubeStepDown;

	private byte phase;
	private int buckleX;
	private int swingStepRight; // 右边移动位置
	private int swingStepLeft; // 左边移动位置
	private int dropStep; // 扣子向下移动的步伐
	private int riseStep; // 扣子向上移动的步伐
	private byte direction;

	private int cornerWidth; // 四个角的宽度
	private int cornerHeight; // 四个角的高度

	private int tileWidth; // 横向重复的宽度
	private int tileHeight; // 横向重复的高度

	private int topTileX; // 顶部水平重复，贴图的起始x坐标
	private int topTileY; // 顶部水平重复，贴图的起始y坐标

	private int sideTileWidth; // 纵向重复的宽度
	private int sideTileHeight; // 纵向重复的高度

	private int sideTileX; // 左边纵向重复，贴图的起始x坐标
	private int sideTileY; // 左边纵向重复，贴图的起始y坐标

	private int tileCountH; // 计算顶部和底部需要多少横向的贴图
	private int tileCountV; // 计算左边和右边需要多少纵向的贴图

	private int contentWidth; // 场景显示区域宽度
	private int contentHeight; // 场景显示区域高度
	private int contentTop; // 顶部y坐标

	private byte frameSpeeds[];

	/**
	 * Lift shared by the buckles and the panel: 0 leaves the panel below the screen, and D from
	 * load() is reached after state 0.
	 */
	private int scrollY; // 偏移

	// 加载动画
	public int tick;
	/**
	 * Read as a percentage by draw(), which scales the tank fill by progress/100 and lights
	 * progress/10 segments; nothing here clamps it.
	 */
	public int progress;

	private Image tubeImage;
	private Image templateImage;
	private Image buckleImage;

	private Image loadingTankImage;
	private Image loadingNumImage;
}
