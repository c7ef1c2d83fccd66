/*
 * Drives one falling-bomb hazard through three states. First a warning marker of four jittering
 * arrows and a danger sign around a 32x32 box, then a shadow travelling across the playfield, then
 * an explosion sprite whose frame 8 sets hit and whose last frame sets finished. The warning
 * countdown advances inside render, while shadow movement and the explosion advance in update, so
 * both must run every frame. load must precede render and update, and setTarget must precede the
 * end of the warning. The three images are static and shared by every instance; the sprite belongs
 * to one instance and is freed by release.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 追落炸弹系统——包含静态资源和实例状态
public final class ChaseBomb {

    private Sprite2 chaseSprite;       // 追落动画精灵

    private static Image arrowImage;   // 警告箭头图片
    private static Image shadowImage;  // 阴影图片
    private static Image dangerImage;  // 危险标志图片

    public int posX;
    public int posY;
    public int width;
    public int height;

    /**
     * Each of these adds up the absolute steps taken since the shadow started moving. Once one
     * reaches its prevDist counterpart, that axis snaps to the box centre.
     */
    private int travelX;               // X方向已移动距离
    private int travelY;               // Y方向已移动距离
    private int prevDistX;             // 开始追踪时到目标的X距离
    private int prevDistY;             // 开始追踪时到目标的Y距离

    /**
     * The target is where the shadow starts; curX/curY is the shadow's live top-left, which moves
     * from there toward the box.
     */
    private int targetX;               // 目标X
    private int targetY;               // 目标Y
    private int curX;
    private int curY;
    private int stepX;                 // X方向步进
    private int stepY;                 // Y方向步进

    public byte state = -1;            // 状态: 0=预警飞行, 1=追踪落下, 2=命中动画
    public boolean active;             // 是否激活
    public boolean finished;           // 是否已完成
    public boolean hit;                // 是否命中

    /**
     * frameCount counts warning steps and doubles as the arrow jitter phase; animTick counts
     * render calls and wraps after 100.
     */
    private int frameCount;            // 帧计数器
    private int shakeOffset;           // 箭头抖动偏移量
    private int animTick;

    public final void load() {
        // 加载追落动画精灵
        this.chaseSprite = new Sprite2("/spritex/ZhuiLuo.sprite", "/spritex/ZhuiLuo.png");
        this.chaseSprite.setSequence(1);
        this.chaseSprite.setMirror(1, 0);
        try {
            // Because the images are static, only the first successful load reads them. A failed
            // read leaves that one null, and the next load tries it again.
            if (arrowImage == null) {
                arrowImage = Image.createImage("/png/Game/arrowhead.png");
            }
            if (shadowImage == null) {
                shadowImage = Image.createImage("/png/Game/shadow.png");
            }
            if (dangerImage == null) {
                dangerImage = Image.createImage("/png/Game/danger.png");
            }
        } catch (Exception e) {
            System.out.println("图片加载错误_ZhuiLuoBomb.java");
        }
    }

    public final void setTarget(int targetX, int targetY) {
        // 设置追踪目标
        this.targetX = targetX;
        this.targetY = targetY;
        this.curX = targetX;
        this.curY = targetY;
    }

    public final void spawn(int x, int y, int unused1, int unused2) {
        // 在指定位置生成追落炸弹预警
        this.posX = x;
        this.posY = y;
        // The box is always 32 by 32, with its top-left at the given point.
        this.width = 32;
        this.height = 32;
        this.state = 0;  // 从预警状态开始
        this.active = true;
    }

    private void moveBy(int dx, int dy) {
        // 偏移当前位置
        this.curX += dx;
        this.curY += dy;
    }

    public final void render(Graphics g) {
        if (!this.active) return;

        switch (state) {
            case 0: {
                // 预警阶段——闪烁箭头提示即将有炸弹降落
                if (this.frameCount % 2 == 0) {
                    this.shakeOffset = 0;
                } else {
                    this.shakeOffset = 8;
                }
                // 上箭头
                GameUtil.drawImageClipped(g, arrowImage,
                    arrowImage.getWidth() / 2, arrowImage.getHeight() / 2,
                    arrowImage.getWidth() / 2, arrowImage.getHeight() / 2,
                    this.posX + (this.width - arrowImage.getWidth() / 2) / 2,
                    this.posY - arrowImage.getHeight() / 2 + this.shakeOffset + 5);
                // 左箭头
                GameUtil.drawImageClipped(g, arrowImage,
                    arrowImage.getWidth() / 2, 0,
                    arrowImage.getWidth() / 2, arrowImage.getHeight() / 2,
                    this.posX - arrowImage.getWidth() / 2 + this.shakeOffset + 8,
                    this.posY + (this.height - arrowImage.getHeight() / 2) / 2);
                // 下箭头
                GameUtil.drawImageClipped(g, arrowImage,
                    0, 0,
                    arrowImage.getWidth() / 2, arrowImage.getHeight() / 2,
                    this.posX + (this.width - arrowImage.getWidth() / 2) / 2,
                    this.posY + this.height - this.shakeOffset - 8);
                // 右箭头
                GameUtil.drawImageClipped(g, arrowImage,
                    0, arrowImage.getHeight() / 2,
                    arrowImage.getWidth() / 2, arrowImage.getHeight() / 2,
                    this.posX + this.width - this.shakeOffset - 8,
                    this.posY + (this.height - arrowImage.getHeight() / 2) / 2);
                // 危险标志
                g.drawImage(dangerImage,
                    this.posX + (this.width - dangerImage.getWidth()) / 2,
                    this.posY - dangerImage.getHeight() - 4, 0);

                // The warning timer lives in render. frameCount rises on every second call, so a
                // fresh instance leaves state 0 on its 22nd render, when frameCount reaches 11.
                this.animTick++;
                if (this.animTick % 2 == 0) {
                    this.frameCount++;
                }
                if (this.frameCount > 10) {
                    // 预警结束，开始追踪
                    this.frameCount = 0;
                    // prevDist uses the box position after any scrolling during the warning, but
                    // the target as setTarget left it.
                    this.prevDistX = Math.abs(this.posX - this.targetX);
                    this.prevDistY = Math.abs(this.posY - this.targetY);
                    this.travelX = 0;
                    this.travelY = 0;
                    this.state++;  // 进入追踪状态
                }
                if (this.animTick > 100) {
                    this.animTick = 0;
                }
                return;
            }
            case 1:
                // 追踪阶段——炸弹下落时显示阴影
                drawShadow(g);
                return;
            case 2:
                // 命中阶段——阴影+爆炸动画
                drawShadow(g);
                if (this.chaseSprite.visible) {
                    this.chaseSprite.paint(g);
                }
                break;
            default:
                return;
        }
    }

    private void drawShadow(Graphics g) {
        // 绘制当前位置的阴影
        g.drawImage(shadowImage, this.curX, this.curY, 0);
    }

    public final void update() {
        switch (state) {
            case 0:
                // 预警阶段——屏幕滚动时跟随移动
                if (GameConfig.scrollDx != 0 || GameConfig.scrollDy != 0) {
                    this.posX += GameConfig.scrollDx;
                    this.posY += GameConfig.scrollDy;
                }
                return;

            case 1: {
                // 追踪阶段——炸弹向目标下落
                if (GameConfig.scrollDx != 0 || GameConfig.scrollDy != 0) {
                    this.posX += GameConfig.scrollDx;
                    this.posY += GameConfig.scrollDy;
                    this.curX += GameConfig.scrollDx;
                    this.curY += GameConfig.scrollDy;
                }
                // 计算每帧步进
                int distance = GameUtil.longSqrt((long)
                    ((this.posX - this.curX) * (this.posX - this.curX)
                    + (this.posY - this.curY) * (this.posY - this.curY)));
                // Each axis step is its share of a 16 px move toward the box corner:
                // (|d|<<4)*10000/distance/10000 floors to 16*|d|/distance. With offsets 30 and 40
                // and a distance of 50, that gives 9 and 12 px. When distance is 0, the previous
                // step values are reused.
                if (distance != 0) {
                    this.stepX = sign(this.posX, this.curX)
                        * ((Math.abs(this.posX - this.curX) << 4) * 10000 / distance / 10000);
                    this.stepY = sign(this.posY, this.curY)
                        * ((Math.abs(this.posY - this.curY) << 4) * 10000 / distance / 10000);
                }
                this.travelX += Math.abs(this.stepX);
                this.travelY += Math.abs(this.stepY);

                // 检查是否到达目标
                int shadowCenterX = this.posX + (this.width - shadowImage.getWidth()) / 2;
                int shadowCenterY = this.posY + (this.height - shadowImage.getHeight()) / 2;
                int px = this.curX;
                int py = this.curY;
                int tx = shadowCenterX;
                int ty = shadowCenterY;
                boolean reached;
                if (px == tx && py == ty) {
                    System.out.println("true");
                    reached = true;
                } else {
                    System.out.println(new StringBuffer("x:").append(px).toString());
                    System.out.println(new StringBuffer("y:").append(py).toString());
                    System.out.println(new StringBuffer("x2:").append(tx).toString());
                    System.out.println(new StringBuffer("y2:").append(ty).toString());
                    System.out.println("false");
                    reached = false;
                }
                if (!reached) {
                    // 未到达，继续移动
                    moveBy(this.stepX, this.stepY);
                    // Stepping alone rarely lands on that exact point, so each axis snaps to it
                    // once its travelled total reaches the distance measured when the warning
                    // ended. For example, prevDistX 100 with 9 px steps snaps X on the 12th
                    // update, at 108.
                    if (this.travelX >= this.prevDistX) {
                        this.curX = this.posX + (this.width - shadowImage.getWidth()) / 2;
                    }
                    if (this.travelY >= this.prevDistY) {
                        this.curY = this.posY + (this.height - shadowImage.getHeight()) / 2;
                    }
                    return;
                }
                // 到达目标——触发命中动画
                if (GameConfig.bombOvershoot) {
                    moveBy(this.stepX, this.stepY);
                    this.chaseSprite.setPosition(
                        this.posX + (this.width - this.chaseSprite.getWidth(5)) / 2 + this.stepX,
                        this.posY + this.height / 2
                            - Math.abs(this.chaseSprite.getFrameTop(0) - this.chaseSprite.getFrameBottom(8))
                            + this.stepY);
                    this.chaseSprite.restart();
                    this.chaseSprite.setActive(true);
                    GameConfig.bombOvershoot = false;
                    this.state++;
                    return;
                }
                // 在原位播放命中动画
                this.chaseSprite.setPosition(
                    this.posX + (this.width - this.chaseSprite.getWidth(5)) / 2,
                    this.posY + this.height / 2
                        - Math.abs(this.chaseSprite.getFrameTop(0) - this.chaseSprite.getFrameBottom(8)));
                this.chaseSprite.restart();
                this.chaseSprite.setActive(true);
                this.state++;
                return;
            }
            case 2:
                // 命中动画播放
                if (GameConfig.scrollDx != 0 || GameConfig.scrollDy != 0) {
                    this.posX += GameConfig.scrollDx;
                    this.posY += GameConfig.scrollDy;
                    this.curX += GameConfig.scrollDx;
                    this.curY += GameConfig.scrollDy;
                    this.chaseSprite.moveBy(GameConfig.scrollDx, GameConfig.scrollDy);
                }
                this.chaseSprite.advance();
                // hit is raised on sprite frame 8, and nothing in this class clears it, so callers
                // see it from that frame onward.
                if (this.chaseSprite.getFrameIndex() == 8) {
                    this.hit = true;
                }
                // On the last frame the sprite rewinds to frame 0 and the bomb deactivates, so
                // render draws nothing more.
                if (this.chaseSprite.getFrameIndex() == this.chaseSprite.getFrameCount() - 1) {
                    this.chaseSprite.frameIndex = 0;
                    this.chaseSprite.setActive(false);
                    this.active = false;
                    this.finished = true;
                }
                break;
            default:
                return;
        }
    }

    /**
     * Returns the sign of a - b as -1, 0 or 1; for example, sign(5, 9) is -4/4 = -1.
     */
    private static int sign(int a, int b) {
        if (a != b) {
            return (a - b) / Math.abs(a - b);
        }
        return 0;
    }

    /**
     * Only the per-instance sprite is freed; the static images stay for other bombs.
     */
    public final void release() {
        if (this.chaseSprite != null) {
            this.chaseSprite.release();
            this.chaseSprite = null;
        }
    }
}
