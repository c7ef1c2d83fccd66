/*
 * Startup splash driven by a frame counter. It first shows an optional UC logo on white, then a
 * game logo whose top part appears from under a black overlay and whose two lower halves slide in
 * from the edges and meet in the middle. load() must run first to fetch images and set the
 * counter; update() advances it once per tick and ends the scene after introFrames + holdFrames;
 * render() chooses what to draw from the counter alone. A key press skips the UC logo or, once the
 * game logo shows, the rest of the intro.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen
  extends Scene
{

  private int introFrames;

  private int holdFrames;

  private int frame;

  private Image logoPart1 = null;

  private Image logoPart2 = null;

  private Image logoPart3 = null;

  private Image ucLogo = null;

  private int part1Width;

  private int part1Height;

  private int part2Width;

  private int part2Height;

  private int part3Width;

  private int[] fadePixels;

  private boolean fadeEnabled = true;

  private boolean showUcLogo;

  public LogoScreen(
    MainScreen state, boolean bShowUcLogo)
  {
    super(state);
    showUcLogo = bShowUcLogo;
  }

  public final void load() {
    // load sprites & image rgb and so on
    introFrames = 18;
    // The scene ends when frame reaches 18 + 30 = 48, about 30 updates after the slide-in
    // finishes.
    holdFrames = 30;
	// frames -24 to -1 show the UC logo, so without it the game logo starts at once
	frame = showUcLogo ? -25 : 0;
	try{
    	if (showUcLogo) ucLogo = Image.createImage("/png/Logo/UC.png");
        // a partial logo part 1
    	logoPart1 = Image.createImage("/png/Logo/logo_part1.png");
        // a partial logo part 2
        logoPart2 = Image.createImage("/png/Logo/logo_part2.png");
        // a partial logo part 3
        logoPart3 = Image.createImage("/png/Logo/logo_part3.png");
	} catch (Exception e){}
       part1Width = logoPart1.getWidth();
       part1Height = logoPart1.getHeight();
        part2Width = logoPart2.getWidth();
        part2Height = logoPart2.getHeight();
        part3Width = logoPart3.getWidth();
        logoPart3.getHeight();
        // for the fade effect
        if (fadeEnabled) {
          // One ARGB value per pixel of logo part 1, starting as opaque black, so drawRGB with
          // alpha processing at first hides that part completely.
          fadePixels = new int[part1Width * part1Height];
          for (int i = 0; i < fadePixels.length; i++) {
        	  fadePixels[i] = 0/*0x00000000*/ | 0xFF000000;
          }
        }
  }

  // draws the current frame of the logo intro
  public final void render(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    
    if(frame >-25 && frame < 0){
        g.setColor(0xFFFFFF);
        g.fillRect(0,0,240,320);
        g.drawImage(ucLogo, (240 - ucLogo.getWidth()) / 2, (320 - ucLogo.getHeight()) / 2,
          0 | 0x14);
   
    }
    
    if (frame > 0) {
        // Part 1 is lifted by half of part 2's height so the whole logo is centred; e.g. heights
        // 100 and 40 give y = 110 - 20 = 90.
        g.drawImage(logoPart1, (240 - part1Width) / 2-0, (320 - part1Height) / 2-part2Height/2,
          0);
        }
    if (frame > 0 && frame < 12 && fadeEnabled) {
      g.drawRGB(fadePixels, 0, part1Width, (240 - part1Width) / 2,
        (320 - part1Height) / 2 - part2Height / 2, part1Width, part1Height, true);
    } else {
      // Frames 12 and 13 slide the lower halves in from the edges (part 2 first 10 pixels on
      // screen, then half on screen); frames 14 to 18 join them at x 120, odd frames 2 pixels
      // apart each way as a shake; after frame 18 they rest together.
      if (frame >= 12 && frame < 14) {
          if (frame == 12){
        g.drawImage(logoPart2, -part2Width + 10, (320 - part1Height) / 2 - part2Height/2 + part1Height,
                   0);
        g.drawImage(logoPart3, 230, (320 - part1Height)/ 2 - part2Height/2+ part1Height, 0);}
          else {
            g.drawImage(logoPart2, -part2Width / 2, (320 
                 - part1Height) / 2 - part2Height/2 + part1Height, 0);
            g.drawImage(logoPart3, 240 - part3Width / 2, (320 
                 - part1Height) / 2 - part2Height/2 + part1Height, 0);
          }
        } else if (frame >= 14 && frame <= 18) {

          if (frame % 2 == 0) {

            g.drawImage(logoPart2, 120
                - part2Width, (320 - part1Height) / 2 - part2Height/2 + part1Height, 0);
            g.drawImage(logoPart3, 120, (320 - part1Height)/ 2 - part2Height/2+ part1Height, 0);

          } else {
            g.drawImage(logoPart2, 120 - part2Width - 2, (320 
                - part1Height) / 2 - part2Height/2 + part1Height, 0);
            g.drawImage(logoPart3, 120 + 2, (320 
                - part1Height) / 2 - part2Height/2 + part1Height, 0);
          }
        } else if (frame > introFrames) {

          g.drawImage(logoPart2, 120 - part2Width, (320- part1Height) / 2 - part2Height/2+ part1Height,
              0);
          g.drawImage(logoPart3, 120, (320 - part1Height) / 2 - part2Height/2 + part1Height,
              0);
        }
    }
  
  }

  public final void update() {
	
	frame++;
	
	
	// Once the limit is reached the switch request is set again on every update while the scene
	// keeps being updated.
	if (frame >= introFrames + holdFrames) {
      // noted all has been done
      this.game.overlayEnabled = true;
      GameConfig.nextScreen = 1;
      GameConfig.switchingScreen = true;
    } else if (frame >= 0 && frame <12 && fadeEnabled) {
      for (int i = 0; i < fadePixels.length; i++) {
        // Subtracts a fixed constant from every overlay pixel on each of these 12 updates,
        // changing the overlay drawn over part 1 during frames 1 to 11.
        fadePixels[i] = fadePixels[i] - 352321536;
      }
    }
  }

  public final void keyPressed(int key) {
	  // At frame 0 neither branch applies, so a key press there does nothing.
	  if(frame >-25 && frame < 0)
     frame = 0;
	  else if(frame > 0){
	      this.game.overlayEnabled = true;
	      GameConfig.nextScreen = 1;
	      GameConfig.switchingScreen = true;
	  }
  }

  public final void keyReleased(int key) {

  }

  public final void renderOverlay(Graphics g) {
  }

  public final void release() {
	if (logoPart1 != null) {
		logoPart1 = null;
		
	}
	if (logoPart2 != null) {
		logoPart2 = null;
		
	}
	if (logoPart3 != null) {
		logoPart3 = null;
		
	}
	if (fadePixels != null) {
		fadePixels = null;
		
	}
	frame = 0;
  }

  public final void onPause2() {
  }

  public final void onResume2() {
  }

}
