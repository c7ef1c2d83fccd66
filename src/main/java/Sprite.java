/*
 * Holds a sprite's position and box. While active, it moves by the global scroll delta and runs a
 * two-stage timer. It also tests its box for overlap with other boxes. setup places the sprite and
 * resets its animation stage, and update acts only after setActive(true).
 */
import javax.microedition.lcdui.Image;

public final class Sprite {
   public int x = 0;
   public int y = 0;
   private int width = 0;
   private int height = 0;
   public byte direction = 0;
   public Image image = null;
   public byte animState = 0;
   public boolean waiting = false;
   public int timer = 0;
   public boolean active = false;  //活动进行中
   public boolean collided = false;
   public boolean visible = false;
   public boolean finished = false;
   
   public Sprite() {}

  /**
   * 设置精灵
   * @param w 宽度
   * @param h 高度
   */
   public final void setup(int w, int h, int x, int y, byte d, Image img) {
      this.width = w;
      this.height = h;
      this.x = x;
      this.y = y;
      direction = d;
      image = img;
      this.animState = 0;
      this.waiting = false;
   }

   public final void setActive(boolean active) {
      this.active = active;
   }

   public final void update() {
      if(!this.active){
    	  return;
      }
      if (GameConfig.scrollDx != 0 || GameConfig.scrollDy != 0) {
         this.x += GameConfig.scrollDx;
         this.y += GameConfig.scrollDy;
      }
      
      // Stage 0 lasts 15 updates, because timer passes 14 on the 15th. Stage 1 then counts 480
      // updates, pausing while waiting is true, and afterwards marks the sprite finished and
      // inactive.
      switch(this.animState) {
      case 0:
         ++this.timer;
         if(this.timer > 14) {
            ++this.animState;
            this.timer = 0;
         }
         break;
      case 1:
         if(!this.waiting) {
            ++this.timer;
            if(this.timer >= 480) {
               this.finished = true;
               this.timer = 0;
               this.active = false;
            }
         }
      }
   }

   public final boolean checkCollision(int x, int y, int width, int height) {
      // Only positions on the 16-px grid relative to scrollX and scrollY are tested; any other
      // position returns false.
      if((x - GameConfig.scrollX) % 16 != 0 || (y - GameConfig.scrollY) % 16 != 0) {
    	  return false;
      }
      
      // Overlap is a centre-distance test on each axis using <=, so touching boxes collide. For
      // example, boxes at x 0 and x 16, both 16 wide, have centres 16 apart, which equals
      // (16+16)/2. collided is set here and never cleared by this class.
      int i1 = Math.abs(this.x + this.width / 2 - (x + width / 2));
      boolean b = false;
      if(i1 <= (this.width + width) / 2 && Math.abs(this.y + this.height / 2 - (y + height / 2)) <= (this.height + height) / 2) {
         this.collided = true;
         b = true;
      }

      return b;
   }

   public final byte getTileDistance(byte b) {
      byte b1 = 0;
      if(b == 0) {
         // Absolute values are summed, which loses the sign, then divided by 16: scrollX −32 with
         // x 40 gives 4. The byte cast wraps sums of 2048 or more, and codes other than 0 and 1
         // give 0.
         b1 = (byte)((Math.abs(GameConfig.scrollX) + Math.abs(this.x)) / 16);
      } else if(b == 1) {
         b1 = (byte)((Math.abs(GameConfig.scrollY) + Math.abs(this.y)) / 16);
      }

      return b1;
   }
}
