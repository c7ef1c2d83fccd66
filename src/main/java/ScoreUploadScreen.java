/*
 * Shows a two-mode score upload scene. load picks one of three portrait layouts at random, loads
 * the images and fonts, and precomputes tile counts for the banner and the keyboard panel. render
 * draws either the framed score banner with its prompt, or the name-entry keyboard with its tool
 * buttons. keyPressed stores one pending action per key and keyReleased applies it, editing a name
 * of at most eight characters that is written to GameConfig with the score before a scene change
 * is requested. load must run before render, and release drops everything load created.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Score upload scene with two modes. Mode 0 shows the score and asks whether to upload it. Mode 1
 * is a name-entry keyboard with a 6x6 character grid and three tool buttons in column 6.
 * Submitting hands the name and score to GameConfig and switches scene.
 */
public final class ScoreUploadScreen extends Scene {
   /**
    * 0 is the score prompt and 1 the name-entry keyboard; confirm in mode 0 sets 1, back in mode 1
    * sets 0, and load leaves the value as it was.
    */
   private byte mode = 0;
   /**
    * Pending key action: 0 none, 1 confirm, 2 back, 3 and 4 decrement and increment the column, 5
    * and 6 decrement and increment the row. keyPressed sets it only from 0, every keyReleased
    * clears it, and render reads it to show pressed buttons.
    */
   private byte keyAction = 0;
   /**
    * 0, 1 or 2, drawn in load; picks the portrait set render draws, and makes the banner 220 wide
    * for 2 and 213 wide otherwise.
    */
   private int variant;
   /**
    * Set by the constructor; all centring and the tube mirror point use these two values.
    */
   private int screenWidth = 0;
   private int screenHeight = 0;
   /**
    * Slices of the Template image, as fixed fractions of its size: the width is cut in ninetieths
    * and the height in thirty-sixths. For a 90x36 image, corners are 11x11, the border tile is
    * 68x5 taken from (11,1), and the side tile is 5x14 taken from (1,11).
    */
   private int cornerWidth;
   private int cornerHeight;
   private int tileWidth;
   private int borderHeight;
   private int edgeX;
   private int edgeY;
   private int sideWidth;
   private int sideHeight;
   private int sideX;
   private int sideY;
   /**
    * Keyboard panel size and the frame tile counts derived for it; drawPanel reads these counts,
    * so they hold only for this size.
    */
   private int panelWidth;
   private int panelHeight;
   private int panelCols;
   private int panelRows;
   /**
    * Edge tile counts for the mode 0 banner, rounded up so the tiles cover the whole target size;
    * the clip in render trims the overhang.
    */
   private int topTileCount;
   private int sideTileCount;
   /**
    * Board-background nine-patch insets and the number of centre tiles needed to cover the panel.
    */
   private int innerInsetX;
   private int innerInsetY;
   private int innerCols;
   private int innerRows;
   /**
    * Tiles of the top half of RadioBG needed to cover the banner backdrop.
    */
   private int backgroundCols;
   private int backgroundRows;
   /**
    * Bottom edge of the title bar in mode 1: the bar height plus scaleY(47), so the bar's top sits
    * at scaleY(47).
    */
   private int titleOffset = 0;
   private int panelTargetWidth = 0;
   private int panelTargetHeight = 0;
   /**
    * Copied from GameConfig.honorPoints in load, shown in the banner and handed on as the upload
    * points.
    */
   private int score = 0;
   private String scorePrefix = "荣誉值：";
   private String uploadPrompt = "是否上传积分？";
   /**
    * Keyboard cursor: columns 0 to 5 are the character grid and column 6 the tool buttons. Rows
    * run 0 to 5, and in column 6 rows 2k and 2k+1 both pick tool button k.
    */
   private byte selectedColumn = 0;
   private byte selectedRow = 0;
   /**
    * Cycles 0 to 8 while mode is 1; render draws the larger selection frame on values 1 to 6.
    */
   private byte frameCounter = 0;
   /**
    * Code of the last confirmed key: 0-25 letters, 26-35 digits, 36-38 tool buttons.
    */
   private byte selectedCode = 0;
   /**
    * Typed name, kept at no more than 8 characters by keyReleased.
    */
   private String nameInput = "";
   /**
    * Chooses the glyph sheet drawn on the keys, and whether letters are appended from 'A' or from
    * 'a'.
    */
   private boolean uppercase = false;
   private Image frameImage;
   private Image backgroundImage;
   private Image wordsImage;
   private Image backdropImage;
   private Image guderianPortrait;
   private Image rommelPortrait;
   private Image mansteinPortrait;
   private Image katukovPortrait;
   private Image vatutinPortrait;
   private Image zhukovPortrait;
   private Image knispelPortrait;
   private Image bottomButtonImage;
   private Image tubeImage;
   private Image radioCheckedImage;
   private Image titleBarImage;
   private Image titleFrameImage;
   private Image boardBackgroundImage;
   private Image buckleImage;
   private Image checkTableImage;
   private Image smallPanelImage;
   private Image bigPanelImage;
   private Image uploadTitleImage;
   private Image toolButtonReleasedImage;
   private Image toolButtonPressedImage;
   private Image lettersButtonImage;
   private Image lowerCaseImage;
   private Image upperCaseImage;
   private Image uploadFrameImage;
   private Image uploadNameImage;
   /**
    * Fonts and pagers for the typed name and for the score and prompt texts; release frees each
    * through its own release method.
    */
   private SpriteFont nameFont;
   private TextPager nameText;
   private SpriteFont scoreFont;
   private TextPager scoreText;
   private TextPager promptText;

   /**
    * Screen size is set to fixed values of 240 by 320 here, while the positions used elsewhere go
    * through GameUtil.scaleX and scaleY.
    */
   public ScoreUploadScreen(MainScreen game) {
      super(game);
      this.screenWidth = 240;
      this.screenHeight = 320;
   }

   /**
    * Builds everything render needs. Only images that are still null are loaded, so a second call
    * reuses them until release clears them. mode, the cursor and the case flag are not reset, so
    * they keep their values between visits on the same object.
    */
   public final void load() {
      // nextInt() % 3 lies in -2..2, and Math.abs folds it to 0, 1 or 2; for example -5 % 3 is -2,
      // which gives variant 2.
      this.variant = Math.abs(new Random().nextInt() % 3);
      // Banner size for mode 0; variant 2 is wider, matching the width render chooses for the same
      // variant.
      int targetWidth = GameUtil.scaleX(this.variant == 2 ? 220 : 213);
      int targetHeight = GameUtil.scaleY(27);

      try {
         if(this.frameImage == null) {
            this.frameImage = Image.createImage("/png/VMenuAnimation/Template.png");
         }

         if(this.backgroundImage == null) {
            this.backgroundImage = Image.createImage("/png/VMenuAnimation/RadioBG.png");
         }

         if(this.wordsImage == null) {
            this.wordsImage = Image.createImage("/png/Game/ChallengeWords.png");
         }

         // Variants 0 and 1 each load the three portraits render draws for them; variant 2 loads
         // all seven because render draws all of them.
         if(this.variant == 0) {
            if(this.guderianPortrait == null) {
               this.guderianPortrait = Image.createImage("/png/Game/Guderian.png");
            }

            if(this.rommelPortrait == null) {
               this.rommelPortrait = Image.createImage("/png/Game/Rommel.png");
            }

            if(this.mansteinPortrait == null) {
               this.mansteinPortrait = Image.createImage("/png/Game/Manstein.png");
            }
         } else if(this.variant == 1) {
            if(this.katukovPortrait == null) {
               this.katukovPortrait = Image.createImage("/png/Game/Katukov.png");
            }

            if(this.vatutinPortrait == null) {
               this.vatutinPortrait = Image.createImage("/png/Game/Vatutin.png");
            }

            if(this.zhukovPortrait == null) {
               this.zhukovPortrait = Image.createImage("/png/Game/Zhukov.png");
            }
         } else if(this.variant == 2) {
            if(this.guderianPortrait == null) {
               this.guderianPortrait = Image.createImage("/png/Game/Guderian.png");
            }

            if(this.rommelPortrait == null) {
               this.rommelPortrait = Image.createImage("/png/Game/Rommel.png");
            }

            if(this.mansteinPortrait == null) {
               this.mansteinPortrait = Image.createImage("/png/Game/Manstein.png");
            }

            if(this.katukovPortrait == null) {
               this.katukovPortrait = Image.createImage("/png/Game/Katukov.png");
            }

            if(this.vatutinPortrait == null) {
               this.vatutinPortrait = Image.createImage("/png/Game/Vatutin.png");
            }

            if(this.zhukovPortrait == null) {
               this.zhukovPortrait = Image.createImage("/png/Game/Zhukov.png");
            }

            if(this.knispelPortrait == null) {
               this.knispelPortrait = Image.createImage("/png/Game/Knispel.png");
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      // Slice sizes come from fixed fractions of the template, so a template of any size works as
      // long as its layout keeps those proportions.
      this.cornerWidth = this.frameImage.getWidth() * 11 / 90;
      this.cornerHeight = this.frameImage.getHeight() * 11 / 36;
      this.edgeX = this.frameImage.getWidth() * 11 / 90;
      this.edgeY = this.frameImage.getHeight() / 36;
      this.tileWidth = this.frameImage.getWidth() * 68 / 90;
      this.borderHeight = this.frameImage.getHeight() * 5 / 36;
      this.sideWidth = this.frameImage.getWidth() * 5 / 90;
      this.sideHeight = this.frameImage.getHeight() * 14 / 36;
      this.sideX = this.frameImage.getWidth() / 90;
      this.sideY = this.frameImage.getHeight() * 11 / 36;
      this.panelTargetWidth = targetWidth;
      this.panelTargetHeight = targetHeight;
      // Ceiling division: a 213-wide target with 68-wide tiles gives 3 remainder 9, so 4 tiles,
      // and render clips the last one.
      if(this.panelTargetWidth % this.tileWidth == 0) {
         this.topTileCount = this.panelTargetWidth / this.tileWidth;
      } else {
         this.topTileCount = this.panelTargetWidth / this.tileWidth + 1;
      }

      // Side strips are counted the same way in sideHeight units; a 27-high banner with 14-high
      // strips needs 2.
      if(this.panelTargetHeight % this.sideHeight == 0) {
         this.sideTileCount = this.panelTargetHeight / this.sideHeight;
      } else {
         this.sideTileCount = this.panelTargetHeight / this.sideHeight + 1;
      }

      if(this.panelTargetWidth % this.backgroundImage.getWidth() == 0) {
         this.backgroundCols = this.panelTargetWidth / this.backgroundImage.getWidth();
      } else {
         this.backgroundCols = this.panelTargetWidth / this.backgroundImage.getWidth() + 1;
      }

      // Only the top half of RadioBG is drawn per tile, so rows are counted in half-heights; a
      // 40-high image gives 20-pixel rows, and ceil(27/20) gives 2 rows.
      if(this.panelTargetHeight % (this.backgroundImage.getHeight() / 2) == 0) {
         this.backgroundRows = this.panelTargetHeight / (this.backgroundImage.getHeight() / 2);
      } else {
         this.backgroundRows = this.panelTargetHeight / (this.backgroundImage.getHeight() / 2) + 1;
      }

      // The banner backdrop is painted once into an offscreen image, so render draws a single
      // image each frame; the result of GameUtil.invertWhite then replaces it.
      this.backdropImage = Image.createImage(targetWidth, targetHeight);
      Graphics g = this.backdropImage.getGraphics();
      this.paintTiledBackdrop(g, 0, 0, targetWidth, targetHeight, this.backgroundRows, this.backgroundCols, (byte)2);
      this.backdropImage = GameUtil.invertWhite(this.backdropImage);
      // release drops these texts, so they are set again for a screen that is loaded again.
      this.scorePrefix = "荣誉值：";
      this.uploadPrompt = "是否上传积分？";
      this.nameInput = "";
      // The score is read once per load, and render and the upload both use this copy.
      this.score = GameConfig.honorPoints;
      this.scoreFont = new SpriteFont();
      this.scoreFont.loadGlyphs("/picfont/upload.tbl", "/picfont/upload.png", 16, 3);
      this.scoreText = new TextPager(this.scoreFont);
      this.scoreText.setMode((byte)1);
      // The score line is the prefix joined with the number, and render measures the same
      // concatenation to centre it.
      this.scoreText.setText(this.scorePrefix + this.score, 0, 0, GameUtil.scaleX(240), GameUtil.scaleX(320), 13, 13);
      this.promptText = new TextPager(this.scoreFont);
      this.promptText.setMode((byte)1);
      this.promptText.setText(this.uploadPrompt, 0, 0, GameUtil.scaleX(240), GameUtil.scaleX(320), 13, 13);
      // The name uses its own glyph set; nameText starts with no text and is given the name each
      // time a key edits it.
      this.nameFont = new SpriteFont();
      this.nameFont.loadGlyphs("/picfont/UploadName.tbl", "/picfont/UploadName.png", 16, 4);
      this.nameText = new TextPager(this.nameFont);
      this.nameText.setMode((byte)1);

      try {
         if(this.bottomButtonImage == null) {
             this.bottomButtonImage = Image.createImage("/png/Game/Bottom_button.png");
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      try {
         if(this.tubeImage == null) {
             this.tubeImage = Image.createImage("/png/VMenuAnimation/Tube.png");
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      // Gap above the title bar in mode 1; titleOffset adds the bar height to it.
      int titleGap = GameUtil.scaleY(47);

      try {
         if(this.radioCheckedImage == null) {
            this.radioCheckedImage = Image.createImage("/png/VMenuAnimation/RadioChecked.png");
         }

         if(this.titleBarImage == null) {
            this.titleBarImage = Image.createImage("/png/VMenuAnimation/TittleBG.png");
         }

         this.titleOffset = this.titleBarImage.getHeight() + titleGap;
      } catch (IOException e) {
         e.printStackTrace();
      }

      // Keyboard panel size; render passes the same scaled 183x184 to drawPanel, which relies on
      // the counts computed from it here.
      int panelW = GameUtil.scaleX(183);
      int panelH = GameUtil.scaleY(184);

      try {
         if(this.frameImage == null) {
            this.frameImage = Image.createImage("/png/VMenuAnimation/Template.png");
         }

         if(this.boardBackgroundImage == null) {
            this.boardBackgroundImage = Image.createImage("/png/VMenuAnimation/BoardBG.png");
         }

         if(this.buckleImage == null) {
            this.buckleImage = Image.createImage("/png/VMenuAnimation/Buckle.png");
         }

         this.cornerWidth = this.frameImage.getWidth() * 11 / 90;
         this.cornerHeight = this.frameImage.getHeight() * 11 / 36;
         this.edgeX = this.frameImage.getWidth() * 11 / 90;
         this.edgeY = this.frameImage.getHeight() / 36;
         this.tileWidth = this.frameImage.getWidth() * 68 / 90;
         this.borderHeight = this.frameImage.getHeight() * 5 / 36;
         this.sideWidth = this.frameImage.getWidth() * 5 / 90;
         this.sideHeight = this.frameImage.getHeight() * 14 / 36;
         this.sideX = this.frameImage.getWidth() / 90;
         this.sideY = this.frameImage.getHeight() * 11 / 36;
         this.panelWidth = panelW;
         this.panelHeight = panelH;
         if(this.panelWidth % this.tileWidth == 0) {
            this.panelCols = this.panelWidth / this.tileWidth;
         } else {
            this.panelCols = this.panelWidth / this.tileWidth + 1;
         }

         if(this.panelHeight % this.sideHeight == 0) {
            this.panelRows = this.panelHeight / this.sideHeight;
         } else {
            this.panelRows = this.panelHeight / this.sideHeight + 1;
         }

         // Insets are 42/172 of the board background's width and 42/129 of its height. A 172x129
         // image gives 42-pixel borders and an 88x45 centre, so a 183x184 panel needs ceil(183/88)
         // = 3 columns and ceil(184/45) = 5 rows.
         this.innerInsetX = this.boardBackgroundImage.getWidth() * 42 / 172;
         this.innerInsetY = this.boardBackgroundImage.getHeight() * 42 / 129;
         if(this.panelWidth % (this.boardBackgroundImage.getWidth() - 2 * this.innerInsetX) == 0) {
            this.innerCols = this.panelWidth / (this.boardBackgroundImage.getWidth() - 2 * this.innerInsetX);
         } else {
            this.innerCols = this.panelWidth / (this.boardBackgroundImage.getWidth() - 2 * this.innerInsetX) + 1;
         }

         if(this.panelHeight % (this.boardBackgroundImage.getHeight() - 2 * this.innerInsetY) == 0) {
            this.innerRows = this.panelHeight / (this.boardBackgroundImage.getHeight() - 2 * this.innerInsetY);
         } else {
            this.innerRows = this.panelHeight / (this.boardBackgroundImage.getHeight() - 2 * this.innerInsetY) + 1;
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      try {
         if(this.checkTableImage == null) {
            this.checkTableImage = Image.createImage("/png/VMenuAnimation/CheckTable.png");
         }

         if(this.smallPanelImage == null) {
            this.smallPanelImage = Image.createImage("/png/VMenuAnimation/SmallPanel.png");
         }

         if(this.bigPanelImage == null) {
            this.bigPanelImage = Image.createImage("/png/VMenuAnimation/BigPanel.png");
         }

         if(this.uploadTitleImage == null) {
            this.uploadTitleImage = Image.createImage("/png/VMenuAnimation/UploadTittle.png");
         }

         if(this.toolButtonReleasedImage == null) {
            this.toolButtonReleasedImage = Image.createImage("/png/VMenuAnimation/ToolButtonR.png");
         }

         if(this.toolButtonPressedImage == null) {
            this.toolButtonPressedImage = Image.createImage("/png/VMenuAnimation/ToolButtonP.png");
         }

         if(this.lettersButtonImage == null) {
            this.lettersButtonImage = Image.createImage("/png/VMenuAnimation/LettersButton.png");
         }

         if(this.lowerCaseImage == null) {
            this.lowerCaseImage = Image.createImage("/png/VMenuAnimation/LowerCase.png");
         }

         if(this.upperCaseImage == null) {
            this.upperCaseImage = Image.createImage("/png/VMenuAnimation/UpperCase.png");
         }

         if(this.uploadFrameImage == null) {
            this.uploadFrameImage = Image.createImage("/png/VMenuAnimation/UploadFrame.png");
         }

         if(this.uploadNameImage == null) {
            this.uploadNameImage = Image.createImage("/png/VMenuAnimation/UploadName.png");
         }

         // Loaded last; render checks this image for null before drawing the title frame.
         if(this.titleFrameImage == null) {
            this.titleFrameImage = Image.createImage("/png/VMenuAnimation/Tittle.png");
            return;
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Tiles the top half of RadioBG from (0,0) across a width by height clip, rows times cols, and
    * then restores the caller's clip. load calls it on the offscreen backdrop's own Graphics, so
    * the tiling starts at that image's corner.
    */
   private void paintTiledBackdrop(Graphics g, int originX, int originY, int width, int height, int rows, int cols, byte dirtyMode) {
      int oldClipX = g.getClipX();
      int oldClipY = g.getClipY();
      int oldClipW = g.getClipWidth();
      int oldClipH = g.getClipHeight();
      g.setClip(0, 0, width, height);

      for(int row = 0; row < rows; ++row) {
         for(int col = 0; col < cols; ++col) {
             // Each tile takes the top half of the image, and rows step by half its height so the
             // tiles join without gaps.
             GameUtil.drawImageClipped(g, this.backgroundImage, 0, 0, this.backgroundImage.getWidth(), this.backgroundImage.getHeight() / 2, 0 + col * this.backgroundImage.getWidth(), 0 + row * this.backgroundImage.getHeight() / 2);
         }
      }

      g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
   }

   /**
    * Draws one column of tube segments at x, mirrored about the screen's vertical middle and
    * clipped to the band that starts at y and is height tall. The loop runs ceil(160 / tube
    * height) times: with 30-pixel segments that is 6, and on a 320-high screen the upward run
    * starts at 130 and the downward run at 160.
    */
   private void drawTubes(Graphics g, int x, int y, int height) {
      int oldClipX = g.getClipX();
      int oldClipY = g.getClipY();
      int oldClipW = g.getClipWidth();
      int oldClipH = g.getClipHeight();
      g.setClip(0, y, this.screenWidth, height);

      // tube segments grow up and down from the vertical centre of the screen
      for(int row = 0; row < (160 % this.tubeImage.getHeight() == 0 ? 160 / this.tubeImage.getHeight() : 160 / this.tubeImage.getHeight() + 1); ++row) {
         // Upward segments end at the middle (rounded up for an odd height) and stack toward the
         // top, one segment height at a time.
         g.drawImage(this.tubeImage, x, -(row + 1) * this.tubeImage.getHeight() + (this.screenHeight % 2 == 0 ? this.screenHeight / 2 : this.screenHeight / 2 + 1), 20);
         // Downward segments start at screenHeight minus that rounded-up middle and stack toward
         // the bottom.
         g.drawImage(this.tubeImage, x, row * this.tubeImage.getHeight() + this.screenHeight - (this.screenHeight % 2 == 0 ? this.screenHeight / 2 : this.screenHeight / 2 + 1), 20);
      }

      g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
   }

   /**
    * Draws a one-pixel outline of a box from CheckTable slices. The top and bottom rows are tiled
    * in scaleX(8)-wide pieces taken from x = scaleX(8), and the first and last pieces add end
    * slices and one-pixel side columns. It draws nothing when the image is missing, and it
    * restores the caller's clip.
    */
   private void drawCheckStrip(Graphics g, int x, int y, int width, int height, byte orientation) {
      if(this.checkTableImage == null) {
         return;
      }

      int oldClipX = g.getClipX();
      int oldClipY = g.getClipY();
      int oldClipW = g.getClipWidth();
      int oldClipH = g.getClipHeight();
      int count;
      // Ceiling count of pieces: if scaleX(8) is 8, a 166-wide box gives 20 remainder 6, so 21
      // pieces.
      if(width % GameUtil.scaleX(8) == 0) {
         count = width / GameUtil.scaleX(8);
      } else {
         count = width / GameUtil.scaleX(8) + 1;
      }

      g.setClip(x, y, width, height);

      for(int index = 0; index < count; ++index) {
          GameUtil.drawImageClipped(g, this.checkTableImage, GameUtil.scaleX(8), 0, GameUtil.scaleX(8), GameUtil.scaleY(1), x + index * GameUtil.scaleX(8), y);
          GameUtil.drawImageClipped(g, this.checkTableImage, GameUtil.scaleX(8), 0, GameUtil.scaleX(8), GameUtil.scaleY(1), x + index * GameUtil.scaleX(8), y + height - 1);
         // The first piece adds the left-end slices and the left edge column. The last piece
         // places the right-end ones from the box's right edge, so they line up with it however
         // far the tiles overflow.
         if(index == 0) {
             GameUtil.drawImageClipped(g, this.checkTableImage, 0, 0, GameUtil.scaleX(8), GameUtil.scaleY(1), x, y);
             GameUtil.drawImageClipped(g, this.checkTableImage, 0, 0, GameUtil.scaleX(8), GameUtil.scaleY(1), x, y + height - 1);
             GameUtil.drawImageClipped(g, this.checkTableImage, 0, 0, GameUtil.scaleX(1), height, x, y);
             GameUtil.drawImageClipped(g, this.checkTableImage, 0, 0, GameUtil.scaleX(1), GameUtil.scaleY(3), x, y + height - GameUtil.scaleY(3));
         } else if(index == count - 1) {
             GameUtil.drawImageClipped(g, this.checkTableImage, this.checkTableImage.getWidth() - GameUtil.scaleX(8), 0, GameUtil.scaleX(8), GameUtil.scaleY(1), x + width - GameUtil.scaleX(8), y);
             GameUtil.drawImageClipped(g, this.checkTableImage, this.checkTableImage.getWidth() - GameUtil.scaleX(8), 0, GameUtil.scaleX(8), GameUtil.scaleY(1), x + width - GameUtil.scaleX(8), y + height - 1);
             GameUtil.drawImageClipped(g, this.checkTableImage, 0, 0, GameUtil.scaleX(1), height, x + width - 1, y);
             GameUtil.drawImageClipped(g, this.checkTableImage, 0, 0, GameUtil.scaleX(1), GameUtil.scaleY(3), x + width - 1, y + height - GameUtil.scaleY(3));
         }
      }

      g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
   }

   /**
    * Draws the current mode's scene, with the bottom buttons last so they sit on top. load must
    * have run: most images and the pagers are used directly, and only titleFrameImage and
    * bottomButtonImage are checked for null here.
    */
   public final void render(Graphics g) {
      if(this.mode == 0) {
         if(this.variant == 0) {
            // Anchor 20 is TOP | LEFT, and each portrait's bottom sits on scaleY(147), just below
            // the banner top at scaleY(146). Guderian is centred, Rommel overlaps it by two fifths
            // of Rommel's width and Manstein by a third of its own; both are drawn after Guderian.
            g.drawImage(this.guderianPortrait, (this.screenWidth - this.guderianPortrait.getWidth()) / 2, GameUtil.scaleY(147) - this.guderianPortrait.getHeight(), 20);
            g.drawImage(this.rommelPortrait, (this.screenWidth - this.guderianPortrait.getWidth()) / 2 - this.rommelPortrait.getWidth() * 3 / 5, GameUtil.scaleY(147) - this.rommelPortrait.getHeight(), 20);
            g.drawImage(this.mansteinPortrait, (this.screenWidth + this.guderianPortrait.getWidth()) / 2 - this.mansteinPortrait.getWidth() / 3, GameUtil.scaleY(147) - this.mansteinPortrait.getHeight(), 20);
         } else if(this.variant == 1) {
            // Katukov overlaps the centred Vatutin by three fifths of its width and Zhukov by nine
            // sixteenths of its own; Vatutin is drawn last, so it covers both.
            g.drawImage(this.katukovPortrait, (this.screenWidth - this.vatutinPortrait.getWidth()) / 2 - (this.katukovPortrait.getWidth() << 1) / 5, GameUtil.scaleY(147) - this.katukovPortrait.getHeight(), 20);
            g.drawImage(this.zhukovPortrait, (this.screenWidth + this.vatutinPortrait.getWidth()) / 2 - this.zhukovPortrait.getWidth() * 9 / 16, GameUtil.scaleY(147) - this.zhukovPortrait.getHeight(), 20);
            g.drawImage(this.vatutinPortrait, (this.screenWidth - this.vatutinPortrait.getWidth()) / 2, GameUtil.scaleY(147) - this.vatutinPortrait.getHeight(), 20);
         } else if(this.variant == 2) {
             // Seven portraits drawn back to front, with only the left four fifths of Rommel
             // shown; Vatutin, centred and drawn last, ends up on top.
             GameUtil.drawImageClipped(g, this.rommelPortrait, 0, 0, (this.rommelPortrait.getWidth() << 2) / 5, this.rommelPortrait.getHeight(), GameUtil.scaleX(250) - this.rommelPortrait.getWidth(), GameUtil.scaleY(147) - this.rommelPortrait.getHeight());
            g.drawImage(this.katukovPortrait, GameUtil.scaleX(13), GameUtil.scaleY(147) - this.katukovPortrait.getHeight(), 20);
            g.drawImage(this.mansteinPortrait, GameUtil.scaleX(225) - this.mansteinPortrait.getWidth(), GameUtil.scaleY(147) - this.mansteinPortrait.getHeight(), 20);
            g.drawImage(this.knispelPortrait, GameUtil.scaleX(35), GameUtil.scaleY(147) - this.knispelPortrait.getHeight(), 20);
             GameUtil.tileImage(g, this.guderianPortrait, 0, 0, this.guderianPortrait.getWidth(), this.guderianPortrait.getHeight(), (byte) 0, GameUtil.scaleX(190) - this.guderianPortrait.getWidth(), GameUtil.scaleY(147) - this.zhukovPortrait.getHeight());
            g.drawImage(this.zhukovPortrait, GameUtil.scaleX(50), GameUtil.scaleY(147) - this.zhukovPortrait.getHeight(), 20);
            g.drawImage(this.vatutinPortrait, (this.screenWidth - this.vatutinPortrait.getWidth()) / 2, GameUtil.scaleY(147) - this.vatutinPortrait.getHeight(), 20);
         }

         // Banner box: centred, placed at scaleY(146) and scaleY(27) high, with its width chosen
         // by variant as in load.
         int x = (this.screenWidth - (this.variant == 2 ? GameUtil.scaleX(220) : GameUtil.scaleX(213))) / 2;
         int y = GameUtil.scaleY(146);
         int w = this.variant == 2 ? GameUtil.scaleX(220) : GameUtil.scaleX(213);
         int h = GameUtil.scaleY(27);
         int oldClipX = g.getClipX();
         int oldClipY = g.getClipY();
         int oldClipW = g.getClipWidth();
         int oldClipH = g.getClipHeight();
         // The backdrop is clipped one pixel inside the box; the clip then widens to the full box
         // for the frame pieces.
         g.setClip(x + 1, y + 1, w - 2, h - 2);
         g.drawImage(this.backdropImage, x, y, 20);
         g.setClip(x, y, w, h);

         int index;
         // Edge tiles go first and the four corners last, so the corners cover the ends of the
         // tiles.
         for(index = 0; index < this.topTileCount; ++index) {
             GameUtil.drawImageClipped(g, this.frameImage, this.edgeX, this.edgeY, this.tileWidth, this.borderHeight, x + index * this.tileWidth, y + this.edgeY);
             GameUtil.drawImageClipped(g, this.frameImage, this.edgeX, this.edgeY, this.tileWidth, this.borderHeight, x + index * this.tileWidth, y + h - (this.borderHeight + this.edgeY));
         }

         for(index = 0; index < this.sideTileCount; ++index) {
             GameUtil.drawImageClipped(g, this.frameImage, this.sideX, this.sideY, this.sideWidth, this.sideHeight, x + this.sideX, y + index * this.sideHeight);
             GameUtil.drawImageClipped(g, this.frameImage, this.sideX, this.sideY, this.sideWidth, this.sideHeight, x + w - (this.sideX + this.sideWidth), y + index * this.sideHeight);
         }

         GameUtil.drawImageClipped(g, this.frameImage, 0, 0, this.cornerWidth, this.cornerHeight, x, y);
         GameUtil.drawImageClipped(g, this.frameImage, this.frameImage.getWidth() - this.cornerWidth, 0, this.cornerWidth, this.cornerHeight, x + w - this.cornerWidth, y);
         GameUtil.drawImageClipped(g, this.frameImage, 0, this.frameImage.getHeight() - this.cornerHeight, this.cornerWidth, this.cornerHeight, x, y + h - this.cornerHeight);
         GameUtil.drawImageClipped(g, this.frameImage, this.frameImage.getWidth() - this.cornerWidth, this.frameImage.getHeight() - this.cornerHeight, this.cornerWidth, this.cornerHeight, x + w - this.cornerWidth, y + h - this.cornerHeight);
         g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
          // The source region starts at the image centre, spans 4/10 of its width and half its
          // height, and is centred in the banner both ways.
          GameUtil.drawImageClipped(g, this.wordsImage, this.wordsImage.getWidth() / 2, this.wordsImage.getHeight() / 2, (this.wordsImage.getWidth() << 2) / 10, this.wordsImage.getHeight() / 2, (this.screenWidth - (this.wordsImage.getWidth() << 2) / 10) / 2, GameUtil.scaleY(146) + (GameUtil.scaleY(27) - this.wordsImage.getHeight() / 2) / 2);
         // Texts are centred by subtracting their measured width from the screen width; the prompt
         // is measured with scoreText, which uses the same font.
         this.scoreText.paintScrolled(g, (this.screenWidth - GameUtil.measureText(this.scorePrefix + this.score, this.scoreText)) / 2, GameUtil.scaleY(183));
         this.promptText.paintScrolled(g, (this.screenWidth - GameUtil.measureText(this.uploadPrompt, this.scoreText)) / 2, GameUtil.scaleY(203));
      } else if(this.mode == 1) {
         // Two tube columns, each clipped to the band from scaleY(32) to scaleY(312).
         this.drawTubes(g, GameUtil.scaleX(48), GameUtil.scaleY(32), GameUtil.scaleY(280));
         this.drawTubes(g, GameUtil.scaleX(185), GameUtil.scaleY(32), GameUtil.scaleY(280));
         // The radio image is centred on the title bar and bottom-aligned with it; it is drawn
         // before the bar, so the bar paints over it.
         g.drawImage(this.radioCheckedImage, (this.screenWidth - this.titleBarImage.getWidth()) / 2 + (this.titleBarImage.getWidth() - this.radioCheckedImage.getWidth()) / 2, -this.titleBarImage.getHeight() + this.titleOffset + (this.titleBarImage.getHeight() - this.radioCheckedImage.getHeight()), 20);
         g.drawImage(this.titleBarImage, (this.screenWidth - this.titleBarImage.getWidth()) / 2, -this.titleBarImage.getHeight() + this.titleOffset, 20);
         if(this.titleFrameImage != null) {
            this.titleFrameImage.getWidth();
             // Draws the last fifth of the title frame strip, centred across the bar and centred
             // down a band that starts 16/37 of the way down the bar and is 15/37 of its height.
             GameUtil.drawImageClipped(g, this.titleFrameImage, 0, (this.titleFrameImage.getHeight() << 2) / 5, this.titleFrameImage.getWidth(), this.titleFrameImage.getHeight() / 5, (this.screenWidth - this.titleBarImage.getWidth()) / 2 + (this.titleBarImage.getWidth() - this.titleFrameImage.getWidth()) / 2, -this.titleBarImage.getHeight() + this.titleOffset + (this.titleBarImage.getHeight() << 4) / 37 + (this.titleBarImage.getHeight() * 15 / 37 - this.titleFrameImage.getHeight() / 5) / 2);
         }

         // The size must match the 183x184 used in load, because drawPanel reads the tile counts
         // computed there.
         this.drawPanel(g, (this.screenWidth - GameUtil.scaleX(183)) / 2, GameUtil.scaleY(90), GameUtil.scaleX(183), GameUtil.scaleY(184), (byte)0);
         g.setColor(41, 40, 41);
         g.fillRect(GameUtil.scaleX(36), GameUtil.scaleY(99), GameUtil.scaleX(166), GameUtil.scaleY(23));
         this.drawCheckStrip(g, GameUtil.scaleX(36), GameUtil.scaleY(99), GameUtil.scaleX(166), GameUtil.scaleY(23), (byte)1);
         g.drawImage(this.uploadTitleImage, GameUtil.scaleX(50), GameUtil.scaleY(99) + (GameUtil.scaleY(23) - this.uploadTitleImage.getHeight()) / 2, 20);
         // Field surround drawn as a BigPanel nine-patch; the field itself spans x from scaleX(51)
         // to scaleX(187).
         drawNinePatch(g, this.bigPanelImage, GameUtil.scaleX(36), GameUtil.scaleY(126), GameUtil.scaleX(166), GameUtil.scaleY(25));
         int fieldX = GameUtil.scaleX(51);
         int fieldY = GameUtil.scaleY(130);
         int fieldW = GameUtil.scaleX(136);
         int fieldH = GameUtil.scaleY(16);
         // A fill one pixel larger than the field's own fill leaves a one-pixel line along the
         // field's right and bottom edges.
         g.setColor(5656906);
         g.fillRect(fieldX, fieldY, fieldW + 1, fieldH + 1);
         g.setColor(1841686);
         g.fillRect(fieldX, fieldY, fieldW, fieldH);
         // The name is right-aligned. Its left x is the field's right edge, minus its measured
         // width, minus a third of the pager's view width, so each new character pushes the text
         // to the left.
         this.nameText.paintScrolled(g, GameUtil.scaleX(187) - GameUtil.measureText(this.nameInput, this.nameText) - this.nameText.getViewWidth() / 3, GameUtil.scaleY(130) + (GameUtil.scaleY(16) - this.nameText.getViewHeight()) / 2);

         int row;
         int col;
         for(row = 0; row < 6; ++row) {
            // Six bars stacked with a one-pixel overlap. The first three rows also draw one tool
            // button each, two bar rows apart, each using the matching third of the button sheet.
            drawHorizontalBar(g, this.smallPanelImage, GameUtil.scaleX(36), GameUtil.scaleY(152) + row * (this.smallPanelImage.getHeight() - 1), GameUtil.scaleX(139));
            if(row < 3) {
               // A tool button shows as pressed while confirm is held and the cursor is in column
               // 6 on either of that button's two rows.
               if(this.keyAction == 1 && this.selectedRow / 2 == row && this.selectedColumn == 6) {
                   GameUtil.drawImageClipped(g, this.toolButtonPressedImage, 0, this.toolButtonPressedImage.getHeight() * row / 3, this.toolButtonPressedImage.getWidth(), this.toolButtonPressedImage.getHeight() / 3, GameUtil.scaleX(175), GameUtil.scaleY(153) + (row << 1) * (this.smallPanelImage.getHeight() - 1));
               } else {
                   GameUtil.drawImageClipped(g, this.toolButtonReleasedImage, 0, this.toolButtonReleasedImage.getHeight() * row / 3, this.toolButtonReleasedImage.getWidth(), this.toolButtonReleasedImage.getHeight() / 3, GameUtil.scaleX(175), GameUtil.scaleY(153) + (row << 1) * (this.smallPanelImage.getHeight() - 1));
               }
            }
         }

         // Cell (row, col) sits at a pitch of button width + 1 across and half the button height +
         // 6 down. The top half of LettersButton is the normal face and the bottom half the
         // pressed one. The glyph is cell (col, row) of a 6x6 sheet centred on the key, which
         // matches the code row * 6 + col that keyReleased computes.
         for(row = 0; row < 6; ++row) {
            for(col = 0; col < 6; ++col) {
               if(this.keyAction == 1 && row == this.selectedRow && col == this.selectedColumn) {
                   GameUtil.drawImageClipped(g, this.lettersButtonImage, 0, this.lettersButtonImage.getHeight() / 2, this.lettersButtonImage.getWidth(), this.lettersButtonImage.getHeight() / 2, GameUtil.scaleX(46) + col * (this.lettersButtonImage.getWidth() + 1), GameUtil.scaleY(156) + row * (this.lettersButtonImage.getHeight() / 2 + 6));
               } else {
                   GameUtil.drawImageClipped(g, this.lettersButtonImage, 0, 0, this.lettersButtonImage.getWidth(), this.lettersButtonImage.getHeight() / 2, GameUtil.scaleX(46) + col * (this.lettersButtonImage.getWidth() + 1), GameUtil.scaleY(156) + row * (this.lettersButtonImage.getHeight() / 2 + 6));
               }

               if(!this.uppercase) {
                   GameUtil.drawImageClipped(g, this.lowerCaseImage, col * this.lowerCaseImage.getWidth() / 6, row * this.lowerCaseImage.getHeight() / 6, this.lowerCaseImage.getWidth() / 6, this.lowerCaseImage.getHeight() / 6, GameUtil.scaleX(46) + col * (this.lettersButtonImage.getWidth() + 1) + (this.lettersButtonImage.getWidth() - this.lowerCaseImage.getWidth() / 6) / 2, GameUtil.scaleY(156) + row * (this.lettersButtonImage.getHeight() / 2 + 6) + (this.lettersButtonImage.getHeight() / 2 - this.lowerCaseImage.getHeight() / 6) / 2);
               } else {
                   GameUtil.drawImageClipped(g, this.upperCaseImage, col * this.upperCaseImage.getWidth() / 6, row * this.upperCaseImage.getHeight() / 6, this.upperCaseImage.getWidth() / 6, this.upperCaseImage.getHeight() / 6, GameUtil.scaleX(46) + col * (this.lettersButtonImage.getWidth() + 1) + (this.lettersButtonImage.getWidth() - this.upperCaseImage.getWidth() / 6) / 2, GameUtil.scaleY(156) + row * (this.lettersButtonImage.getHeight() / 2 + 6) + (this.lettersButtonImage.getHeight() / 2 - this.upperCaseImage.getHeight() / 6) / 2);
               }
            }
         }

         // the selection frame pulses by growing one pixel on most frames
         if(this.selectedColumn < 6) {
            // With frameCounter cycling 0 to 8, values 1 to 6 give the larger frame and 0, 7 and 8
            // the smaller one, so the frame is large for six of every nine updates.
            if(this.frameCounter % 7 != 0 && this.frameCounter % 8 != 0) {
               drawFrameCorners(g, this.uploadFrameImage, GameUtil.scaleX(46) + this.selectedColumn * (this.lettersButtonImage.getWidth() + 1) + this.lettersButtonImage.getWidth() / 2, GameUtil.scaleY(156) + this.selectedRow * (this.lettersButtonImage.getHeight() / 2 + 6) + this.lettersButtonImage.getHeight() / 4, this.lettersButtonImage.getWidth() / 2 + 1, this.lettersButtonImage.getHeight() / 4 + 1);
            } else {
               drawFrameCorners(g, this.uploadFrameImage, GameUtil.scaleX(46) + this.selectedColumn * (this.lettersButtonImage.getWidth() + 1) + this.lettersButtonImage.getWidth() / 2, GameUtil.scaleY(156) + this.selectedRow * (this.lettersButtonImage.getHeight() / 2 + 6) + this.lettersButtonImage.getHeight() / 4, this.lettersButtonImage.getWidth() / 2, this.lettersButtonImage.getHeight() / 4);
            }
         } else if(this.frameCounter % 7 != 0 && this.frameCounter % 8 != 0) {
            // In column 6 the frame surrounds tool button selectedRow / 2, so rows 2 and 3 both
            // land on the middle button.
            drawFrameCorners(g, this.uploadFrameImage, GameUtil.scaleX(175) + this.toolButtonReleasedImage.getWidth() / 2, GameUtil.scaleY(153) + (this.selectedRow / 2 << 1) * (this.smallPanelImage.getHeight() - 1) + this.toolButtonReleasedImage.getHeight() / 6, this.toolButtonReleasedImage.getWidth() / 2 + 1, this.toolButtonReleasedImage.getHeight() / 6 + 1);
         } else {
            drawFrameCorners(g, this.uploadFrameImage, GameUtil.scaleX(175) + this.toolButtonReleasedImage.getWidth() / 2, GameUtil.scaleY(153) + (this.selectedRow / 2 << 1) * (this.smallPanelImage.getHeight() - 1) + this.toolButtonReleasedImage.getHeight() / 6, this.toolButtonReleasedImage.getWidth() / 2, this.toolButtonReleasedImage.getHeight() / 6);
         }
      }

      // The bottom button sheet holds six equal frames across. The left button uses frame 0, or
      // frame 2 while confirm is held, in mode 0 only. The right button uses frame 1, or frame 3
      // while back is held, in both modes. Each sits half a frame in from its screen edge and 9/5
      // of the sheet height above the bottom.
      if(this.mode == 0 && this.bottomButtonImage != null) {
         if(this.keyAction == 1) {
             GameUtil.drawImageClipped(g, this.bottomButtonImage, (this.bottomButtonImage.getWidth() << 1) / 6, 0, this.bottomButtonImage.getWidth() / 6, this.bottomButtonImage.getHeight(), this.bottomButtonImage.getWidth() / 12, this.screenHeight - this.bottomButtonImage.getHeight() * 9 / 5);
         } else {
             GameUtil.drawImageClipped(g, this.bottomButtonImage, 0, 0, this.bottomButtonImage.getWidth() / 6, this.bottomButtonImage.getHeight(), this.bottomButtonImage.getWidth() / 12, this.screenHeight - this.bottomButtonImage.getHeight() * 9 / 5);
         }
      }

      if((this.mode == 0 || this.mode == 1) && this.bottomButtonImage != null) {
         if(this.keyAction == 2) {
             GameUtil.drawImageClipped(g, this.bottomButtonImage, this.bottomButtonImage.getWidth() * 3 / 6, 0, this.bottomButtonImage.getWidth() / 6, this.bottomButtonImage.getHeight(), this.screenWidth - (this.bottomButtonImage.getWidth() / 6 + this.bottomButtonImage.getWidth() / 12), this.screenHeight - this.bottomButtonImage.getHeight() * 9 / 5);
         } else {
             GameUtil.drawImageClipped(g, this.bottomButtonImage, this.bottomButtonImage.getWidth() / 6, 0, this.bottomButtonImage.getWidth() / 6, this.bottomButtonImage.getHeight(), this.screenWidth - (this.bottomButtonImage.getWidth() / 6 + this.bottomButtonImage.getWidth() / 12), this.screenHeight - this.bottomButtonImage.getHeight() * 9 / 5);
         }
      }

   }

   /**
    * Draws the four quadrants of image at the corners of a box centred on (centerX, centerY) with
    * the given half sizes. A 10x10 image centred at (100,50) with halves 20 and 8 puts its
    * quadrants at (80,42), (115,42), (80,53) and (115,53).
    */
   private static void drawFrameCorners(Graphics g, Image image, int centerX, int centerY, int halfWidth, int halfHeight) {
      GameUtil.drawImageClipped(g, image, 0, 0, image.getWidth() / 2, image.getHeight() / 2, centerX - halfWidth, centerY - halfHeight);
      GameUtil.drawImageClipped(g, image, image.getWidth() / 2, 0, image.getWidth() / 2, image.getHeight() / 2, centerX + halfWidth - image.getWidth() / 2, centerY - halfHeight);
      GameUtil.drawImageClipped(g, image, 0, image.getHeight() / 2, image.getWidth() / 2, image.getHeight() / 2, centerX - halfWidth, centerY + halfHeight - image.getHeight() / 2);
      GameUtil.drawImageClipped(g, image, image.getWidth() / 2, image.getHeight() / 2, image.getWidth() / 2, image.getHeight() / 2, centerX + halfWidth - image.getWidth() / 2, centerY + halfHeight - image.getHeight() / 2);
   }

   /**
    * Covers a box with image by tiling: the outer 5 pixels on each side are the border and the
    * rest is the tiled centre. Counts are ceilings: a 30x30 image over 166x25 gives 20-pixel
    * tiles, 9 columns and 2 rows. The right and bottom borders and the corners are placed from the
    * box's far edge rather than from the tile grid, and the clip hides tile overflow. The image
    * must be wider and taller than 10 pixels, since the centre size is a divisor.
    */
   private static void drawNinePatch(Graphics g, Image image, int x, int y, int width, int height) {
      if(image == null) {
         return;
      }

      int oldClipX = g.getClipX();
      int oldClipY = g.getClipY();
      int oldClipW = g.getClipWidth();
      int oldClipH = g.getClipHeight();
      int cols;
      if(width % (image.getWidth() - 10) == 0) {
         cols = width / (image.getWidth() - 10);
      } else {
         cols = width / (image.getWidth() - 10) + 1;
      }

      int rows;
      if(height % (image.getHeight() - 10) == 0) {
         rows = height / (image.getHeight() - 10);
      } else {
         rows = height / (image.getHeight() - 10) + 1;
      }

      g.setClip(x, y, width, height);

      for(int row = 0; row < rows; ++row) {
         for(int col = 0; col < cols; ++col) {
             GameUtil.drawImageClipped(g, image, 5, 5, image.getWidth() - 10, image.getHeight() - 10, x + col * (image.getWidth() - 10), y + row * (image.getHeight() - 10));
            if(col == 0) {
                GameUtil.drawImageClipped(g, image, 0, 5, 5, image.getHeight() - 10, x + col * (image.getWidth() - 10), y + row * (image.getHeight() - 10));
            }

            if(col == cols - 1) {
                GameUtil.drawImageClipped(g, image, image.getWidth() - 5, 5, 5, image.getHeight() - 10, x + width - 5, y + row * (image.getHeight() - 10));
            }

            if(row == 0) {
                GameUtil.drawImageClipped(g, image, 5, 0, image.getWidth() - 10, 5, x + col * (image.getWidth() - 10), y + row * (image.getHeight() - 10));
            }

            if(row == rows - 1) {
                GameUtil.drawImageClipped(g, image, 5, image.getHeight() - 5, image.getWidth() - 10, 5, x + col * (image.getWidth() - 10), y + height - 5);
            }

            if(col == 0 && row == 0) {
                GameUtil.drawImageClipped(g, image, 0, 0, 5, 5, x, y);
            }

            if(col == 0 && row == rows - 1) {
                GameUtil.drawImageClipped(g, image, 0, image.getHeight() - 5, 5, 5, x, y + height - 5);
            }

            if(col == cols - 1 && row == 0) {
                GameUtil.drawImageClipped(g, image, image.getWidth() - 5, 0, 5, 5, x + width - 5, y);
            }

            if(col == cols - 1 && row == rows - 1) {
                GameUtil.drawImageClipped(g, image, image.getWidth() - 5, image.getHeight() - 5, 5, 5, x + width - 5, y + height - 5);
            }
         }
      }

      g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
   }

   /**
    * Draws a bar of the image's height across width. The caps are 5/110 of the image width and the
    * middle is tiled a ceiling number of times: a 110-wide image has 5-pixel caps and a 100-pixel
    * middle, so a 139-wide bar needs 2 tiles. The right cap is placed from the bar's right end.
    */
   private static void drawHorizontalBar(Graphics g, Image image, int x, int y, int width) {
      int oldClipX = g.getClipX();
      int oldClipY = g.getClipY();
      int oldClipW = g.getClipWidth();
      int oldClipH = g.getClipHeight();
      int capWidth = image.getWidth() * 5 / 110;
      int count;
      if(width % (image.getWidth() - capWidth * 2) == 0) {
         count = width / (image.getWidth() - capWidth * 2);
      } else {
         count = width / (image.getWidth() - capWidth * 2) + 1;
      }

      g.setClip(x, y, width, image.getHeight());

      for(int index = 0; index < count; ++index) {
          GameUtil.drawImageClipped(g, image, capWidth, 0, image.getWidth() - capWidth * 2, image.getHeight(), x + index * (image.getWidth() - capWidth * 2), y);
         if(index == 0) {
             GameUtil.drawImageClipped(g, image, 0, 0, capWidth, image.getHeight(), x, y);
         } else if(index == count - 1) {
             GameUtil.drawImageClipped(g, image, image.getWidth() - capWidth, 0, capWidth, image.getHeight(), x + width - capWidth, y);
         }
      }

      g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
   }

   /**
    * Draws a framed panel. Style 0 fills it with the board background as a nine-patch built from
    * the inner insets; any other style fills the inside of the frame with black, and a missing
    * board background forces the black fill. The frame then goes on top, using the same template
    * slices as the banner. Tile counts come from load for the 183x184 panel, so other sizes need
    * those counts recomputed. Nothing is drawn without the template image.
    */
   private void drawPanel(Graphics g, int x, int y, int width, int height, byte panelStyle) {
      if(this.boardBackgroundImage == null) {
         panelStyle = 1;
      }

      if(this.frameImage == null) {
         return;
      }

      int oldClipX = g.getClipX();
      int oldClipY = g.getClipY();
      int oldClipW = g.getClipWidth();
      int oldClipH = g.getClipHeight();
      g.setClip(x, y, width, height);
      int row;
      int col;
      if(panelStyle == 0) {
         // The background is clipped one pixel inside the box, and the clip returns to the full
         // box before the frame is drawn.
         g.setClip(x + 1, y + 1, width - 2, height - 2);

         for(row = 0; row < this.innerRows; ++row) {
            for(col = 0; col < this.innerCols; ++col) {
                GameUtil.drawImageClipped(g, this.boardBackgroundImage, this.innerInsetX, this.innerInsetY, this.boardBackgroundImage.getWidth() - 2 * this.innerInsetX, this.boardBackgroundImage.getHeight() - 2 * this.innerInsetY, x + col * (this.boardBackgroundImage.getWidth() - 2 * this.innerInsetX), y + row * (this.boardBackgroundImage.getHeight() - 2 * this.innerInsetY));
               if(row == 0) {
                   GameUtil.drawImageClipped(g, this.boardBackgroundImage, this.innerInsetX, 0, this.boardBackgroundImage.getWidth() - 2 * this.innerInsetX, this.innerInsetY, x + col * (this.boardBackgroundImage.getWidth() - 2 * this.innerInsetX), y);
               } else if(row == this.innerRows - 1) {
                   GameUtil.drawImageClipped(g, this.boardBackgroundImage, this.innerInsetX, this.boardBackgroundImage.getHeight() - this.innerInsetY, this.boardBackgroundImage.getWidth() - 2 * this.innerInsetX, this.innerInsetY, x + col * (this.boardBackgroundImage.getWidth() - 2 * this.innerInsetX), y + height - this.innerInsetY);
               }

               if(col == 0) {
                   GameUtil.drawImageClipped(g, this.boardBackgroundImage, 0, this.innerInsetY, this.innerInsetX, this.boardBackgroundImage.getHeight() - 2 * this.innerInsetY, x, y + row * (this.boardBackgroundImage.getHeight() - 2 * this.innerInsetY));
               } else if(col == this.innerCols - 1) {
                   GameUtil.drawImageClipped(g, this.boardBackgroundImage, this.boardBackgroundImage.getWidth() - this.innerInsetX, this.innerInsetY, this.innerInsetX, this.boardBackgroundImage.getHeight() - 2 * this.innerInsetY, x + width - this.innerInsetX, y + row * (this.boardBackgroundImage.getHeight() - 2 * this.innerInsetY));
               }

               if(row == 0 && col == 0) {
                   GameUtil.drawImageClipped(g, this.boardBackgroundImage, 0, 0, this.innerInsetX, this.innerInsetY, x, y);
               } else if(row == 0 && col == this.innerCols - 1) {
                   GameUtil.drawImageClipped(g, this.boardBackgroundImage, this.boardBackgroundImage.getWidth() - this.innerInsetX, 0, this.innerInsetX, this.innerInsetY, x + width - this.innerInsetX, y);
               } else if(row == this.innerRows - 1 && col == 0) {
                   GameUtil.drawImageClipped(g, this.boardBackgroundImage, 0, this.boardBackgroundImage.getHeight() - this.innerInsetY, this.innerInsetX, this.innerInsetY, x, y + height - this.innerInsetY);
               } else if(row == this.innerRows - 1 && col == this.innerCols - 1) {
                   GameUtil.drawImageClipped(g, this.boardBackgroundImage, this.boardBackgroundImage.getWidth() - this.innerInsetX, this.boardBackgroundImage.getHeight() - this.innerInsetY, this.innerInsetX, this.innerInsetY, x + width - this.innerInsetX, y + height - this.innerInsetY);
               }
            }
         }

         g.setClip(x, y, width, height);
      } else {
         // The black fill covers only the area inside the side strips and the top and bottom
         // borders.
         g.setColor(0);
         g.fillRect(x + this.sideWidth + this.sideX, y + this.borderHeight + this.edgeY, width - 2 * (this.sideWidth + this.sideX), height - 2 * (this.borderHeight + this.edgeY));
      }

      // Frame edges use panelCols and panelRows, and the corners come last to cover the ends of
      // the edge tiles.
      for(row = 0; row < this.panelCols; ++row) {
          GameUtil.drawImageClipped(g, this.frameImage, this.edgeX, this.edgeY, this.tileWidth, this.borderHeight, x + row * this.tileWidth, y + this.edgeY);
          GameUtil.drawImageClipped(g, this.frameImage, this.edgeX, this.edgeY, this.tileWidth, this.borderHeight, x + row * this.tileWidth, y + height - (this.borderHeight + this.edgeY));
      }

      for(row = 0; row < this.panelRows; ++row) {
          GameUtil.drawImageClipped(g, this.frameImage, this.sideX, this.sideY, this.sideWidth, this.sideHeight, x + this.sideX, y + row * this.sideHeight);
          GameUtil.drawImageClipped(g, this.frameImage, this.sideX, this.sideY, this.sideWidth, this.sideHeight, x + width - (this.sideX + this.sideWidth), y + row * this.sideHeight);
      }

      GameUtil.drawImageClipped(g, this.frameImage, 0, 0, this.cornerWidth, this.cornerHeight, x, y);
      GameUtil.drawImageClipped(g, this.frameImage, this.frameImage.getWidth() - this.cornerWidth, 0, this.cornerWidth, this.cornerHeight, x + width - this.cornerWidth, y);
      GameUtil.drawImageClipped(g, this.frameImage, 0, this.frameImage.getHeight() - this.cornerHeight, this.cornerWidth, this.cornerHeight, x, y + height - this.cornerHeight);
      GameUtil.drawImageClipped(g, this.frameImage, this.frameImage.getWidth() - this.cornerWidth, this.frameImage.getHeight() - this.cornerHeight, this.cornerWidth, this.cornerHeight, x + width - this.cornerWidth, y + height - this.cornerHeight);
      g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
   }

   // remembers the pressed key as an action; it is applied when the key is released
   public final void keyPressed(int keyCode) {
      // Each branch sets an action only when none is pending, so while one key is held a second
      // press is ignored until keyReleased clears the action. Codes not listed leave the action
      // unchanged.
      switch(keyCode) {
      case -7:
      case -11:
         if(this.keyAction == 0) {
            this.keyAction = 2;
         }
         break;
      case -6:
      case -5:
      case 53:
         if(this.keyAction == 0) {
            this.keyAction = 1;
         }
         break;
      case -4:
         if(this.keyAction == 0) {
            this.keyAction = 4;
         }
         break;
      case -3:
         if(this.keyAction == 0) {
            this.keyAction = 3;
         }
         break;
      case -2:
         if(this.keyAction == 0) {
            this.keyAction = 6;
         }
         break;
      case -1:
         if(this.keyAction == 0) {
            this.keyAction = 5;
         }
      }

   }

   /**
    * In mode 0, confirm enters name entry and back sets overlayEnabled and selects scene 9. In mode 1,
    * back returns to mode 0, confirm presses the selected key, and arrows move the selection.
    */
   public final void keyReleased(int keyCode) {
      // An action takes effect only if the released key maps to the same action keyPressed stored;
      // releasing any key clears the pending action at the end, even when nothing took effect.
      if(this.mode == 0) {
         switch(keyCode) {
         case -7:
         case -11:
            if(this.keyAction == 2) {
               // Back from the prompt only requests the change: overlayEnabled is set, nextScreen
               // names scene 9, and switchingScreen flags it.
               this.game.overlayEnabled = true;
               GameConfig.nextScreen = 9;
               GameConfig.switchingScreen = true;
            }
            break;
         case -6:
         case -5:
         case 53:
            if(this.keyAction == 1) {
               this.mode = 1;
            }
         }
      } else if(this.mode == 1) {
         String current;
         switch(keyCode) {
         case -7:
         case -11:
            if(this.keyAction == 2) {
               this.mode = 0;
            }
            break;
         case -6:
         case -5:
         case 53:
            if(this.keyAction == 1) {
               // codes 0-25 are letters, 26-35 digits, 36-38 the delete, case and upload buttons
               if(this.selectedColumn < 6) {
                  // The code is row * 6 + column: row 2, column 3 gives 15 ('p' or 'P'); row 4,
                  // column 2 gives 26 (digit 0); row 5, column 5 gives 35 (digit 9).
                  this.selectedCode = (byte)(this.selectedRow * 7 + this.selectedColumn - this.selectedRow);
               } else if(this.selectedRow / 2 == 0) {
                  this.selectedCode = 36;
               } else if(this.selectedRow / 2 == 1) {
                  this.selectedCode = 37;
               } else if(this.selectedRow / 2 == 2) {
                  this.selectedCode = 38;
               }

               // Letters and digits are appended only while the name is shorter than 8, so a ninth
               // character key changes nothing.
               if(this.selectedCode >= 0 && this.selectedCode < 26) {
                  if(this.nameInput.length() < 8) {
                     int charCode;
                     String text;
                     StringBuffer builder;
                     if(this.uppercase) {
                        current = this.nameInput;
                        // Codes 0-25 map to 'A'-'Z' by adding 65; for example 2 gives 'C'.
                        charCode = this.selectedCode + 65;
                        builder = new StringBuffer(String.valueOf(current));
                        this.nameInput = builder.append((char)charCode).toString();
                     } else {
                        text = this.nameInput;
                        // Lower case adds 97 instead, so 2 gives 'c'.
                        charCode = this.selectedCode + 97;
                        builder = new StringBuffer(String.valueOf(text));
                        this.nameInput = builder.append((char)charCode).toString();
                     }

                     // nameText is refreshed after each edit, because render measures nameInput
                     // with it to right-align the field.
                     this.nameText.setText(this.nameInput, 0, 0, GameUtil.scaleX(240), GameUtil.scaleX(320), 13, 13);
                     break;
                  }
               } else if(this.selectedCode > 25 && this.selectedCode < 36) {
                  if(this.nameInput.length() < 8) {
                     current = this.nameInput;
                     StringBuffer buffer = new StringBuffer(String.valueOf(current));
                     // Appending the int code - 26 adds its decimal digit; for example code 29
                     // appends "3".
                     this.nameInput = buffer.append(this.selectedCode - 26).toString();
                     this.nameText.setText(this.nameInput, 0, 0, GameUtil.scaleX(240), GameUtil.scaleX(320), 13, 13);
                     break;
                  }
               } else if(this.selectedCode == 36) {
                  // Delete on an empty name leaves it empty but still refreshes the pager.
                  if(this.nameInput.length() > 0) {
                     this.nameInput = this.nameInput.substring(0, this.nameInput.length() - 1);
                  }

                  this.nameText.setText(this.nameInput, 0, 0, GameUtil.scaleX(240), GameUtil.scaleX(320), 13, 13);
                  break;
               } else {
                  if(this.selectedCode == 37) {
                     // The case key only flips the flag, which render and the next letter then
                     // read.
                     this.uppercase = !this.uppercase;
                     break;
                  }

                  // Upload needs a non-empty name; with an empty name the key does nothing.
                  if(this.selectedCode == 38 && this.nameInput.length() > 0) {
                     // Name, score and upload mode are passed through GameConfig before the scene
                     // change is flagged.
                     GameConfig.uploadName = this.nameInput;
                     GameConfig.uploadPoints = this.score;
                     GameConfig.uploadMode = 1;
                     // Unlike the back path from mode 0, which sets overlayEnabled, the upload
                     // clears it before flagging scene 13.
                     this.game.overlayEnabled = false;
                     GameConfig.nextScreen = 13;
                     GameConfig.switchingScreen = true;
                     break;
                  }
               }
            }
            break;
         case -4:
            if(this.keyAction == 4) {
               // The column wraps through 0 to 6, the last being the tool column, so moving past 6
               // returns to 0.
               ++this.selectedColumn;
               if(this.selectedColumn > 6) {
                  this.selectedColumn = 0;
               }
               break;
            }
            break;
         case -3:
            if(this.keyAction == 3) {
               // Moving left from 0 jumps to the tool column, 6.
               --this.selectedColumn;
               if(this.selectedColumn < 0) {
                  this.selectedColumn = 6;
               }
               break;
            }
            break;
         case -2:
            if(this.keyAction == 6) {
               // In column 6 a down move steps two rows and snaps to an even row, so the cursor
               // lands on 0, 2 or 4: from 1 it reaches 3 and drops back to 2, and from 4 it
               // reaches 6 and wraps to 0. In other columns it steps one row and wraps from 5 to
               // 0.
               ++this.selectedRow;
               if(this.selectedColumn == 6) {
                  ++this.selectedRow;
                  if(this.selectedRow % 2 != 0) {
                     --this.selectedRow;
                  }
               }

               if(this.selectedRow > 5) {
                  this.selectedRow = 0;
               }
            }
            break;
         case -1:
            if(this.keyAction == 5) {
               // In column 6 an up move steps two rows and snaps to an odd row: from 4 it reaches
               // 2 and rises to 3. From 1 it reaches -1, which stays because -1 % 2 is -1 in Java,
               // and wraps to 5. Rows 2k and 2k+1 both select tool button k, so the snap only
               // changes which grid row is kept.
               --this.selectedRow;
               if(this.selectedColumn == 6) {
                  --this.selectedRow;
                  if(this.selectedRow % 2 == 0) {
                     ++this.selectedRow;
                  }
               }

               if(this.selectedRow < 0) {
                  this.selectedRow = 5;
               }
            }
         }
      }

      // Cleared on every release, so releasing a different key also cancels a pending action.
      this.keyAction = 0;
   }

   /**
    * Advances the pulse counter only in mode 1, cycling 0 to 8; in mode 0 it keeps its last value.
    */
   public final void update() {
      if(this.mode == 1) {
         ++this.frameCounter;
         if(this.frameCounter > 8) {
            this.frameCounter = 0;
         }
      }

   }

   /**
    * Empty, so pausing and resuming leave all of the scene's state as it is.
    */
   public final void onPause2() {
   }

   public final void renderOverlay(Graphics g) {
   }

   public final void onResume2() {
   }

   /**
    * Drops every image, text and font so they can be reclaimed; load recreates them. The fonts and
    * pagers are released through their own release calls before being nulled. render must not run
    * again until load has.
    */
   public final void release() {
      this.scorePrefix = null;
      this.uploadPrompt = null;
      this.nameInput = null;
      this.frameImage = null;
      this.backgroundImage = null;
      this.wordsImage = null;
      this.backdropImage = null;
      this.guderianPortrait = null;
      this.rommelPortrait = null;
      this.mansteinPortrait = null;
      this.katukovPortrait = null;
      this.vatutinPortrait = null;
      this.zhukovPortrait = null;
      this.knispelPortrait = null;
      this.bottomButtonImage = null;
      this.tubeImage = null;
      this.radioCheckedImage = null;
      this.titleBarImage = null;
      this.titleFrameImage = null;
      this.boardBackgroundImage = null;
      this.buckleImage = null;
      this.checkTableImage = null;
      this.smallPanelImage = null;
      this.bigPanelImage = null;
      this.uploadTitleImage = null;
      this.toolButtonReleasedImage = null;
      this.toolButtonPressedImage = null;
      this.lettersButtonImage = null;
      this.lowerCaseImage = null;
      this.upperCaseImage = null;
      this.uploadFrameImage = null;
      this.uploadNameImage = null;
      // The null checks make a second release, or a release before load, skip the fonts and
      // pagers.
      if(this.nameFont != null) {
         this.nameFont.releaseImages();
         this.nameFont = null;
      }

      if(this.nameText != null) {
         this.nameText.release();
         this.nameText = null;
      }

      if(this.scoreFont != null) {
         this.scoreFont.releaseImages();
         this.scoreFont = null;
      }

      if(this.scoreText != null) {
         this.scoreText.release();
         this.scoreText = null;
      }

      if(this.promptText != null) {
         this.promptText.release();
         this.promptText = null;
      }

   }

}
