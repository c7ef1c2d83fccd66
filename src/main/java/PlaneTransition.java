/*
 * Plays a 30-frame transition in which a plane image slides vertically over a fixed 240×320
 * screen, with a black fill following it. start picks the variant and the step per frame, update
 * advances the shared offset, and draw paints the variant chosen by state. start and reset both
 * leave active false, so the caller must set active before update or draw do anything. finished
 * turns true after the last frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 转场动画--飞机图片随偏移在屏幕上移动
 */
public final class PlaneTransition {
   private int screenWidth = 0;
   private int screenHeight = 0;
   private int frameCounter = 0;
   private int totalFrames = 0;
   private int stepSize = 0;
   private int currentOffset = 0;
   private byte state = 0;  //状态
   public boolean active = false;
   public boolean finished = false;
   private SoundEffect soundPlayer = null;  //效果音
   private Image planeImage;  //飞机图片

   public PlaneTransition() {
      this.screenWidth = 240;
      this.screenHeight = 320;

      try {
    	  // If loading fails, planeImage stays null, yet start, update and draw all read its size.
    	  planeImage = Image.createImage("/png/Game/Plane.png");
      } catch (Exception e) {
         System.out.println("========VPlane===========getImgError========");
      }

   }

   public final void reset(byte flag) {
      this.frameCounter = 0;
      this.currentOffset = 0;
      this.active = false;
      this.finished = false;
      this.state = 3;
   }

   /**
    * 开始动画
    * @param type 动画类型：不同类型在draw中有相应的判断
    */
   public final void start(byte type, boolean sound) {
      this.frameCounter = 0;
      this.totalFrames = 30;
      this.currentOffset = 0;
      if(this.totalFrames != 0) {
    	  // The step is the ceiling of (screen height + image height) / totalFrames, so the plane
    	  // covers the whole distance in time. For example, a 50 px image gives 370 / 30 = 12
    	  // remainder 10, rounded up to 13.
    	  stepSize = (this.screenHeight + this.planeImage.getHeight())%this.totalFrames == 0 ? 
    			  (this.screenHeight + this.planeImage.getHeight()) / this.totalFrames : (this.screenHeight + this.planeImage.getHeight()) / this.totalFrames + 1;
      }

      this.active = false;
      this.finished = false;
      this.state = type;
      if(GameConfig.soundOn && sound) {
         if(this.soundPlayer == null) {
            this.soundPlayer = new SoundEffect(4, "audio/mpeg", 1, GameConfig.volumeLevel * 20);
         }

         if(this.soundPlayer != null) {
            this.soundPlayer.play();  //播放音效
         }
      }

   }

   public final void update() {
      if(!this.finished && this.active) {
         ++this.frameCounter;  //帧增加
         this.currentOffset += this.stepSize;  //累加偏移
         // Using > makes the 31st update the last one. The offset is then raised to at least the
         // full travel distance, which leaves the plane entirely above the screen.
         if(this.frameCounter > this.totalFrames) {
            if(this.soundPlayer != null) {
               this.soundPlayer.stop();
               this.soundPlayer.setLooping(false);
            }

            if(this.currentOffset < this.screenHeight + this.planeImage.getHeight()) {
               this.currentOffset = this.screenHeight + this.planeImage.getHeight();
            }

            this.finished = true;
         }

      }
   }

   public final void draw(Graphics g) {
      if(this.active) {
         switch(this.state) {
         case 0:
            g.setColor(0);  //黑色
            // Anchor 20 is TOP|LEFT, so the plane's top sits at screenHeight − offset and rises as
            // the offset grows. The black fill starts 90 px below that top.
            g.fillRect(0, this.screenHeight - this.currentOffset + 90, this.screenWidth, this.screenHeight + this.planeImage.getHeight());
            g.drawImage(this.planeImage, (this.screenWidth - this.planeImage.getWidth()) / 2, this.screenHeight - this.currentOffset, 20);
            break;
         case 1:
            g.setColor(0);
            if(this.screenHeight - this.currentOffset + 90 > 0) {
               g.fillRect(0, 0, this.screenWidth, this.screenHeight - this.currentOffset + 90);
            }

            g.drawImage(this.planeImage, (this.screenWidth - this.planeImage.getWidth()) / 2, this.screenHeight - this.currentOffset, 20);
            break;
         case 2:
            g.setColor(0);
            // Variant 2 runs downward instead: the fill grows from the top to 90 px above the
            // offset, and GameUtil.tileImage receives offset − image height as the plane's y.
            g.fillRect(0, 0, this.screenWidth, this.currentOffset - 90);
            GameUtil.tileImage(g, this.planeImage, 0, 0, this.planeImage.getWidth(), this.planeImage.getHeight(), (byte)1, (this.screenWidth - this.planeImage.getWidth()) / 2, this.currentOffset - this.planeImage.getHeight());
            break;
         case 3:
            g.setColor(0);
            if(this.screenHeight - this.currentOffset + 90 > 0) {
               g.fillRect(0, this.screenHeight - this.currentOffset + 90, this.screenWidth, this.screenHeight);
            } else {
               g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            }

            g.drawImage(this.planeImage, (this.screenWidth - this.planeImage.getWidth()) / 2, this.screenHeight - this.currentOffset, 20);
         }

      }
   }

   public final void release() {
      this.planeImage = null;
      if(this.soundPlayer != null) {
         this.soundPlayer.close();
         this.soundPlayer = null;
      }

   }
}
