/*
 * Runs a shop screen: onEnter loads an item table, images and text and works out step sizes, then
 * update drives a state machine that slides the title, a board and two tube columns in, waits for
 * input, and plays them back out before handing control to the game. render draws everything from
 * shared animation fields (scrollY, titleY, tubeOffset, sliderX, bounce offsets) and advances only
 * the description marquee. keyPressed stores the pressed key in selectedPane and keyReleased acts
 * on it, both only while state and phase are -1. A purchase deducts honour points in GameConfig,
 * records the item type and return code there, and starts the exit animation.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Uses the inherited game field for updateAudio, closeStartMenu and battleScreen; all shop data
 * lives in the fields below and is rebuilt on each onEnter.
 */
public final class ShopScene extends AudioScene
{
    /**
     * Set to 240 and 320 in the constructor; centring, tube travel and board sliding are computed
     * against these, while asset positions go through GameUtil.scaleX and scaleY.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Key held since the last press: 0 none, 5 up, 6 down, 3 left, 4 right, 1 fire, 2 back.
     * keyPressed sets it only from 0, keyReleased acts on it and then clears it, and render reads
     * 1 and 2 to draw pressed button frames.
     */
    private byte selectedPane = 0;


    /**
     * Frame counts per animation stage: [0] title and board in, [1] tubes in, [2] buckles in, [3]
     * buckles out, [4] tubes out, [5] title and board out. Step sizes in onEnter are distances
     * divided by these counts.
     */
    private byte[] speeds;
    /**
     * Shared frame counter; each stage resets it to 0 when it hands over to the next, and in the
     * interactive state it drives the seven-frame bounce.
     */
    private int frame = 0;
    /**
     * Progress marker set by the advance helpers: 0 after onEnter, 2 when the tubes are in, -1
     * while interactive, 5 when the tubes are out, 6 when closing. Input is accepted only while
     * this and state are both -1.
     */
    private byte phase = -2;
    /**
     * Number of tube images stacked in each column, enough to cover 160 pixels.
     */
    private int tubeCount;
    /**
     * How far the tube columns have slid in, from 0 up to 160 (five steps of tubeStepA); top
     * images end at this y and bottom images start at screenHeight minus it.
     */
    private int tubeOffset;
    private int tubeStepA;
    private int tubeStepB;
    /**
     * titleY 0 keeps the title bar just above the screen; titleBg height plus titleOffset puts its
     * top edge at titleOffset.
     */
    private int titleOffset;
    private int titleY;
    private int titleStepIn;
    private int titleStepOut;

    // Frames the "not enough" tip has been shown; negative when hidden
    private int tipTimer = -1;

    // --- Shop table ---
    private TableParser loader;
    /**
     * One row per shop item: column 0 name, column 1 price as decimal text, column 2 description.
     */
    private String[][] itemData;
    /**
     * Passed unchanged to TableParser.parseTable with the table bytes.
     */
    private final byte[] flags;

    // --- Items ---
    private byte[] itemTypes;
    /**
     * One glyph sheet shared by every name and description pager.
     */
    private SpriteFont fontSheet;
    /**
     * Parallel to itemData, one pager each for the name and for the description or lockedText.
     */
    private TextPager[] nameSprites;
    private TextPager[] descSprites;

    /**
     * Artwork loaded in onEnter only when still null, so a second onEnter reuses images from the
     * first.
     */
    private Image assembleBoard;
    private Image bigMedals;
    private Image littleMedals;
    private Image medalLogo;
    private Image shopWords;
    private Image checkTable;

    // --- Prices & state ---
    private int[] prices;
    /**
     * True for rows whose item type battleScreen cannot find, and for row 0 while stateA is 0;
     * fire does nothing on these rows and render draws the lower half of the can sprite for them.
     */
    private boolean[] locked;

    // --- Board geometry ---
    private int cornerW;
    /**
     * Template slices and board size, computed once in onEnter and read only by render to tile the
     * board frame.
     */
    private int cornerH;
    private int edgeW;
    private int edgeH;
    private int edgeSrcX;
    private int edgeSrcY;
    private int padW;
    private int padH;
    private int padSrcX;
    private int padSrcY;
    private int boardTop;
    private int panelWidth;
    private int panelHeight;
    private int colCount;
    private int rowCount;
    private int innerInsetW;
    private int innerInsetH;
    private int innerColCount;
    private int innerRowCount;


    // --- Board animation ---
    private byte state;
    /**
     * Same array object as speeds, assigned in onEnter, so the two names always hold the same
     * values.
     */
    private byte[] boardSpeeds;
    private Image boardTemplate;
    private Image boardBg;
    private Image tube;
    /**
     * Per-frame board scroll steps for sliding in (slotCount + 2) and out (slotStep).
     */
    private int slotCount;
    private int slotStep;
    private Image buckle;
    /**
     * Horizontal shift of the buckle quarters inside drawBuckles; ends at buckle width / 2 minus
     * tube width after the slide-in and 0 after the slide-out.
     */
    private int sliderX;
    private int sliderStepB;
    private int sliderStepA;
    /**
     * 0 or 1; flips direction when sliderX passes buckle width / 2, and render passes it to
     * drawBuckles where 0 clips the buckles and 1 draws them unclipped.
     */
    private byte sliderDir;
    /**
     * How far the board has risen from the bottom; the board top sits at screenHeight - scrollY,
     * so 0 keeps it just below the screen.
     */
    private int scrollY;

    // --- Sound ---
    private boolean savedSound;

    // --- Selection ---
    private byte bounceX;
    /**
     * Bounce offsets for the selection corners and page arrows, running 1, 3, 5, 3, 1, 0 over the
     * seven-frame cycle in update.
     */
    private byte bounceY;
    /**
     * Marquee offset for descriptions wider than the panel; advanced by render, not update, and
     * reset to 0 when the selection moves.
     */
    private int nameScroll;
    /**
     * Text shown in place of the description of a locked row.
     */
    private String lockedText;
    /**
     * selectedRow is the visible row 0 to 2 and pageStart the item index in the top row; the
     * chosen item is selectedRow + pageStart.
     */
    private byte selectedRow;
    private byte pageStart;

    // --- Images ---
    private Image bottomButton;
    private Image notEnoughSprite;
    private Image arrowSprite;
    private Image nameFrame;
    private Image canSprite;
    private Image rightButton;
    private Image propSheet;
    private Image numberSheet;
    private Image synopsisFrame;
    private Image radioCheck;
    private Image titleBg;
    private Image radioChecked;
    private byte titleState;
    /**
     * x and size are fixed in onEnter; render recomputes y each frame so the item list follows
     * scrollY.
     */
    private Rect panel;
    /**
     * Created in onEnter and run on every update; fire on item 0 configures it.
     */
    private PendingAction messageBox;

    /**
     * state -2 keeps update idle until onEnter has loaded everything.
     */
    public ShopScene(MainScreen main)
    {
        super(main);
        tubeCount = 0;
        tubeOffset = 0;
        tubeStepA = 0;
        tubeStepB = 0;
        titleOffset = 0;
        titleY = 0;
        titleStepIn = 0;
        titleStepOut = 0;
        titleState = 0;
        slotCount = 0;
        slotStep = 0;
        sliderX = 0;
        sliderStepB = 0;
        sliderStepA = 0;
        sliderDir = 0;
        savedSound = false;
        bounceX = 0;
        bounceY = 0;
        nameScroll = 0;
        lockedText = "本关不支持这个道具。";
        selectedRow = 0;
        pageStart = 0;
        messageBox = null;
        // Item type of each shop row, used for the battleScreen lookup, the icon cell and
        // GameConfig.purchasedItem.
        itemTypes = new byte[] {
            0, 11, 12, 2, 8, 1, 5, 9, 7, 10, 3, 6, 4
        };
        flags = new byte[] {
            0, 1, 0, 1
        };


        // Fixed layout size; onEnter and render centre against these rather than the canvas size.
        this.screenWidth = 240;
        this.screenHeight = 320;
        this.state = -2;
    }

    /**
     * Must finish before the first update or render: render uses titleBg, tube, buckle, shopWords
     * and other images without null checks, and the step sizes below divide by their sizes.
     */
    public final void onEnter()
    {
        // Menu music is forced on for the shop; the previous value is put back when the exit finishes.
        this.savedSound = GameConfig.menuMusicOn;
        GameConfig.menuMusicOn = true;
        this.game.updateAudio();

        // Stage lengths in frames; see the speeds field for which stage reads which entry.
        this.speeds = new byte[] {
            6, 5, 4, 3, 4, 5
        };
        this.messageBox = new PendingAction();


        // Load shop table (Shop.dbs resource)
        this.loader = new TableParser();
        // The loader is released and dropped straight after parsing, so only the String table is
        // kept.
        byte[] tableData = GameUtil.loadResource("/shell/Shop.dbs");
        this.itemData = this.loader.parseTable(tableData, this.flags);
        this.loader.release();
        this.loader = null;

        // Parse prices (second column)
        this.prices = new int[this.itemData.length];
        this.locked = new boolean[this.itemData.length];
        for (int i = 0; i < this.itemData.length; i++)
        {
            // Integer.parseInt throws NumberFormatException if a price cell is not a plain decimal
            // integer, which aborts onEnter.
            this.prices[i] = Integer.parseInt(this.itemData[i][1]);
        }

        this.fontSheet = new SpriteFont();
        this.fontSheet.loadGlyphs("/smspng/picfont/shopping.tbl",
                                  "/smspng/picfont/shopping.png",
                                  16, 13);
        // descSprites takes its length from nameSprites, so both arrays always match
        // itemData.length.
        this.nameSprites = new TextPager[this.itemData.length];
        this.descSprites = new TextPager[this.nameSprites.length];
        for (int i = 0; i < this.descSprites.length; i++)
        {
            this.nameSprites[i] = new TextPager(this.fontSheet);
            this.nameSprites[i].setMode((byte) 1);
            this.descSprites[i] = new TextPager(this.fontSheet);
            this.descSprites[i].setMode((byte) 1);
            // Always true once itemData is non-null, since i is bounded by the arrays built from
            // it.
            if (this.itemData != null && i < this.itemData.length)
            {
                // Names are laid out inside a scaled 240 by 320 box; descriptions below use a
                // 480-wide box so long text stays on one line for the marquee.
                this.nameSprites[i].setText(this.itemData[i][0], 0, 0,
                                            GameUtil.scaleX(240), GameUtil.scaleY(320),
                                            13, 13);
                // A type battleScreen can't find (lookup gives -1) is locked: lockedText replaces its
                // description and fire ignores it.
                if (this.game.battleScreen.lookup(this.itemTypes[i], 0) == -1)
                {
                    locked[i] = true;
                    this.descSprites[i].setText(this.lockedText, 0, 0,
                                                GameUtil.scaleX(480), GameUtil.scaleY(320),
                                                13, 13);
                }
                else
                {
                    locked[i] = false;
                    this.descSprites[i].setText(this.itemData[i][2], 0, 0,
                                                GameUtil.scaleX(480), GameUtil.scaleY(320),
                                                13, 13);
                }
                // Row 0 is also locked while stateA (the SMS activation) is 0.
                if (GameConfig.stateA == 0 && i == 0)
                {
                    locked[i] = true;
                    this.descSprites[i].setText(this.lockedText, 0, 0,
                                                GameUtil.scaleX(480), GameUtil.scaleY(320),
                                                13, 13);
                }
            }
        }

        try
        {
            // Each image is loaded only while its field is null, so images from an earlier visit
            // are kept; on IOException the stack trace is printed and the field stays null.
            if (this.bottomButton == null)
            {
                this.bottomButton = Image.createImage("/png/Game/Bottom_button.png");
            }
        }
        catch (IOException ioex)
        {
            ioex.printStackTrace();
        }

        try
        {
            if (this.tube == null)
            {
                this.tube = Image.createImage("/png/VMenuAnimation/Tube.png");
            }
            // Ceiling of 160 / tube height: with a 50-pixel tube, 160 / 50 is 3 remainder 10,
            // giving 4 images per column.
            this.tubeCount = 160 % this.tube.getHeight() == 0
                             ? 160 / this.tube.getHeight()
                             : 160 / this.tube.getHeight() + 1;
            // Ceiling of half the screen height over speeds[1]: 320 / 2 = 160 and 160 % 5 == 0, so
            // tubeStepA is 32 and five steps cover exactly 160.
            if ((this.screenHeight % 2 == 0
                    ? this.screenHeight / 2
                    : this.screenHeight / 2 + 1) % this.speeds[1] == 0)
            {
                this.tubeStepA = (this.screenHeight % 2 == 0
                                  ? this.screenHeight / 2
                                  : this.screenHeight / 2 + 1) / this.speeds[1];
            }
            else
            {
                this.tubeStepA = (this.screenHeight % 2 == 0
                                  ? this.screenHeight / 2
                                  : this.screenHeight / 2 + 1) / this.speeds[1] + 1;
            }
            // Same ceiling with speeds[4]: 160 / 4 = 40 with no remainder, so tubeStepB is 40.
            if ((this.screenHeight % 2 == 0
                    ? this.screenHeight / 2
                    : this.screenHeight / 2 + 1) % this.speeds[4] == 0)
            {
                this.tubeStepB = (this.screenHeight % 2 == 0
                                  ? this.screenHeight / 2
                                  : this.screenHeight / 2 + 1) / this.speeds[4];
            }
            else
            {
                this.tubeStepB = (this.screenHeight % 2 == 0
                                  ? this.screenHeight / 2
                                  : this.screenHeight / 2 + 1) / this.speeds[4] + 1;
            }
            // Tubes start fully outside the clip window each time the shop opens.
            this.tubeOffset = 0;
        }
        catch (IOException ioex)
        {
            ioex.printStackTrace();
        }


        int titleTop;
        // Final top edge of the title bar once titleY reaches titleBg height plus this value.
        titleTop = GameUtil.scaleY(49);
        try
        {
            if (this.radioChecked == null)
            {
                this.radioChecked = Image.createImage("/png/VMenuAnimation/RadioChecked.png");
            }
            if (this.titleBg == null)
            {
                this.titleBg = Image.createImage("/png/VMenuAnimation/TittleBG.png");
            }
            this.titleOffset = titleTop;
            this.titleY = 0;
            // Floor division, so six steps can fall up to five pixels short; the first branch of
            // advanceTitle clamps if titleY ever reaches the target.
            this.titleStepIn = (this.titleBg.getHeight() + this.titleOffset) / this.speeds[0];
            // Ceiling division, so five steps always lift the title at least fully back off the
            // screen.
            this.titleStepOut = (this.titleBg.getHeight() + this.titleOffset)
                                % this.speeds[5] == 0
                                ? (this.titleBg.getHeight() + this.titleOffset)
                                / this.speeds[5]
                                : (this.titleBg.getHeight() + this.titleOffset)
                                / this.speeds[5] + 1;
        }
        catch (IOException e2)
        {
            e2.printStackTrace();
        }


        try
        {
            if (this.buckle == null)
            {
                // Buckle and tube are loaded again only if the earlier blocks left them null.
                this.buckle = Image.createImage("/png/VMenuAnimation/Buckle.png");
            }
            if (this.tube == null)
            {
                this.tube = Image.createImage("/png/VMenuAnimation/Tube.png");
            }
            if (this.radioCheck == null)
            {
                this.radioCheck = Image.createImage("/png/VMenuAnimation/RadioCheck.png");
            }
            this.titleState = 2;
        }
        catch (IOException ioex)
        {
            ioex.printStackTrace();
        }

        try
        {
            if (shopWords == null)
            {
                shopWords = Image.createImage("/smspng/ShopWords.png");
            }
            if (checkTable == null)
            {
                checkTable = Image.createImage("/png/VMenuAnimation/CheckTable.png");
            }
            if (medalLogo == null)
            {
                medalLogo = Image.createImage("/png/VMenuAnimation/MedalLogo.png");
            }
            if (assembleBoard == null)
            {
                assembleBoard = Image.createImage("/png/VMenuAnimation/AssembleLBoard.png");
            }
            if (synopsisFrame == null)
            {
                synopsisFrame = Image.createImage("/png/VMenuAnimation/SynopsisFrame.png");
            }
            if (nameFrame == null)
            {
                nameFrame = Image.createImage("/smspng/NameFrame.png");
            }
            if (rightButton == null)
            {
                rightButton = Image.createImage("/smspng/RightButton.png");
            }
            if (propSheet == null)
            {
                propSheet = Image.createImage("/png/Game/GameUI_Prop.png");
            }
            if (bigMedals == null)
            {
                bigMedals = Image.createImage("/smspng/BigMedals.png");
            }
            if (littleMedals == null)
            {
                littleMedals = Image.createImage("/smspng/LittleMedals.png");
            }
            if (numberSheet == null)
            {
                numberSheet = Image.createImage("/smspng/Number.png");
            }
            if (arrowSprite == null)
            {
                arrowSprite = Image.createImage("/smspng/Arrow.png");
            }
            if (canSprite == null)
            {
                canSprite = Image.createImage("/smspng/Can.png");
            }
            if (notEnoughSprite == null)
            {
                notEnoughSprite = Image.createImage("/smspng/NotEnough.png");
            }
        }
        catch (IOException ioex)
        {
            ioex.printStackTrace();
        }
        byte[] speedValues;
        int bw;
        int bh;
        int topY;
        speedValues = this.speeds;
        // Board top and size in layout pixels, scaled like the other art.
        topY = GameUtil.scaleY(42);
        bw = GameUtil.scaleX(182);
        bh = GameUtil.scaleY(194);

        try
        {
            if (this.boardTemplate == null)
            {
                this.boardTemplate = Image.createImage("/png/VMenuAnimation/Template.png");
            }


            if (this.boardBg == null)
            {
                this.boardBg = Image.createImage("/png/VMenuAnimation/BoardBG.png");
            }
            if (this.buckle == null)
            {
                this.buckle = Image.createImage("/png/VMenuAnimation/Buckle.png");
            }
            // The template is cut into 90 horizontal and 36 vertical units: corner pieces, a
            // horizontal edge strip at edgeSrcX/edgeSrcY, and a vertical pad strip at
            // padSrcX/padSrcY, all sized from the template dimensions.
            this.cornerW = this.boardTemplate.getWidth() * 11 / 90;
            this.cornerH = this.boardTemplate.getHeight() * 11 / 36;
            this.edgeSrcX = this.boardTemplate.getWidth() * 11 / 90;
            this.edgeSrcY = this.boardTemplate.getHeight() / 36;
            this.edgeW = this.boardTemplate.getWidth() * 68 / 90;
            this.edgeH = this.boardTemplate.getHeight() * 5 / 36;
            this.padW = this.boardTemplate.getWidth() * 5 / 90;
            this.padH = this.boardTemplate.getHeight() * 14 / 36;
            this.padSrcX = this.boardTemplate.getWidth() / 90;
            this.padSrcY = this.boardTemplate.getHeight() * 11 / 36;
            this.panelWidth = bw;
            this.panelHeight = bh;
            this.boardTop = topY;
            // Ceiling counts so the tiled edges and pads always reach past the board size; the
            // board clip in render trims the overhang.
            this.colCount = this.panelWidth % this.edgeW == 0
                            ? this.panelWidth / this.edgeW
                            : this.panelWidth / this.edgeW + 1;
            this.rowCount = this.panelHeight % this.padH == 0
                            ? this.panelHeight / this.padH
                            : this.panelHeight / this.padH + 1;
            // Shares the array rather than copying it, so later changes to speeds would also show
            // here.
            this.boardSpeeds = speedValues;
            if (this.boardBg != null)
            {
                // Inset of 42 units per side out of 172 by 129 for the nine-slice background; the
                // middle part between the insets is the repeating tile.
                this.innerInsetW = this.boardBg.getWidth() * 42 / 172;
                this.innerInsetH = this.boardBg.getHeight() * 42 / 129;
                // Ceiling of board size over the middle tile size, so the last column and row may
                // overhang and are clipped.
                this.innerColCount = this.panelWidth
                                     % (this.boardBg.getWidth() - 2 * this.innerInsetW)
                                     == 0
                                     ? this.panelWidth
                                     / (this.boardBg.getWidth() - 2 * this.innerInsetW)
                                     : this.panelWidth
                                     / (this.boardBg.getWidth() - 2 * this.innerInsetW) + 1;
                this.innerRowCount = this.panelHeight
                                     % (this.boardBg.getHeight() - 2 * this.innerInsetH)
                                     == 0
                                     ? this.panelHeight
                                     / (this.boardBg.getHeight() - 2 * this.innerInsetH)
                                     : this.panelHeight
                                     / (this.boardBg.getHeight() - 2 * this.innerInsetH) + 1;
            }
            // Target scroll T = boardTop + panelHeight - buckle height / 4; the slide-in adds
            // slotCount + 2 = T/5 + 4 on five updates, about T + 20 (for T = 220: 5 × 48 = 240),
            // then advanceBoard snaps to T.
            this.slotCount = (this.boardTop + this.panelHeight - this.buckle.getHeight() / 4)
                             / (this.boardSpeeds[0] - 1) + 2;
            // Slide-out step T/5 + 1, subtracted on four updates before advanceBoard snaps scrollY
            // to 0 (for T = 220: 4 × 45 = 180, then 0).
            this.slotStep = (this.boardTop + this.panelHeight - this.buckle.getHeight() / 4)
                            / this.boardSpeeds[5] + 1;
            this.sliderX = 0;
            // Distance the buckles travel, tube width plus half a buckle, split over speeds[2]
            // frames in and speeds[3] frames out.
            this.sliderStepA = (this.tube.getWidth() + this.buckle.getWidth() / 2)
                               / this.boardSpeeds[2];
            this.sliderStepB = (this.tube.getWidth() + this.buckle.getWidth() / 2)
                               / this.boardSpeeds[3];
            this.sliderDir = 0;
            // state stays idle here and is only moved to 0 at the end of onEnter, after the panel
            // rectangle exists.
            this.state = -2;
            this.scrollY = 0;
        }
        catch (final IOException ioex)
        {
            ioex.printStackTrace();
        }

        // 170 by 140 list area centred horizontally; y follows scrollY and is recomputed in
        // render.
        panel = new Rect();
        this.panel.x = (this.screenWidth - GameUtil.scaleX(170)) / 2;
        this.panel.y = this.screenHeight - this.scrollY + GameUtil.scaleY(33);
        this.panel.width = GameUtil.scaleX(170);
        this.panel.height = GameUtil.scaleY(140);
        this.frame = 0;
        // Starts the enter sequence on the next update, beginning in state 0.
        this.phase = 0;
        this.state = 0;
    }

    /**
     * Scrolls the board for state 0 (in) or 5 (out); update increments frame before calling, so
     * with speeds[0] = 6 the slide-in moves on frames 1 to 5 and snaps on frame 6, moving state to
     * 1.
     */
    private void advanceBoard(final byte kind)
    {
        if (kind == 0)
        {
            if (this.frame < this.boardSpeeds[0])
            {
                this.scrollY += this.slotCount + 2;
            }
            else
            {
                // Snaps away the overshoot from the oversized step so the board rests exactly at
                // T.
                if (this.scrollY != this.boardTop + this.panelHeight
                        - this.buckle.getHeight()
                        / 4)
                {
                    this.scrollY = this.boardTop + this.panelHeight
                                   - this.buckle.getHeight()
                                   / 4;
                }
                this.frame = 0;
                this.state = 1;
            }
        }
        else if (kind == 5)
        {
            // With speeds[5] = 5 the slide-out moves on frames 1 to 4; on frame 5 scrollY is
            // forced to 0 and state becomes 6, which case 5 of update turns into phase 6.
            if (this.frame < this.boardSpeeds[5])
            {
                this.scrollY -= this.slotStep;
            }
            else
            {
                this.scrollY = 0;
                this.frame = 0;
                this.state = 6;
            }
        }
    }


    /**
     * Slides the tube columns for state 1 (in) or 4 (out) and reports completion through phase,
     * which update checks right after.
     */
    private void advanceTube(final byte kind)
    {
        if (kind == 1)
        {
            // Frames 1 to 5 each add 32 (tubeStepA), so tubeOffset reaches 160; frame 6 sets phase
            // 2.
            if (this.frame < this.speeds[1] + 1)
            {
                this.tubeOffset += this.tubeStepA;
            }
            else
            {
                this.frame = 0;
                this.phase = 2;
            }
        }
        else if (kind == 4)
        {
            // Here frame is read before update increments it, so frames 0 to 4 each subtract 40,
            // taking 160 to -40; the reset to 0 on frame 5 stops the tubes from drawing beyond
            // their resting place.
            if (this.frame < this.speeds[4] + 1)
            {
                this.tubeOffset -= this.tubeStepB;
            }
            else
            {
                this.frame = 0;
                this.tubeOffset = 0;
                this.phase = 5;
            }
        }
    }


    /**
     * Draws from back to front: tubes and buckles, the board, the title, the honour bar, three
     * item rows, the selection corners, the description strip and the bottom buttons. Only
     * nameScroll is changed here; everything else comes from the fields update moves.
     */
    public final void render(final Graphics g)
    {

        /************ 绘制卡带 ********************/

        drawTubes(g, GameUtil.scaleX(48), GameUtil.scaleY(32), GameUtil.scaleY(280));
        // Two columns, at scaled x 48 and 185, each clipped to a band from scaled y 32 that is 280
        // high.
        drawTubes(g, GameUtil.scaleX(185), GameUtil.scaleY(32), GameUtil.scaleY(280));
        // First buckle pair along the top edge of the board, so it rises with scrollY.
        this.drawBuckles(g, GameUtil.scaleX(48), GameUtil.scaleX(185),
                         this.screenHeight - this.buckle.getHeight() / 2
                         - scrollY, this.sliderX, this.sliderDir, false);
        // Extra buckle quarters fixed just outside each tube column, drawn without the slider
        // offset or clipping.
        GameUtil.drawImageClipped(g, this.buckle, this.buckle.getWidth() / 2, 0,
                                  this.buckle.getWidth() / 2,
                                  this.buckle.getHeight() / 2,
                                  GameUtil.scaleX(48) - this.tube.getWidth() / 2 - GameUtil.scaleX(4), this.screenHeight
                                  - this.buckle.getHeight() / 4 - scrollY);
        GameUtil.drawImageClipped(g, this.buckle, 0, this.buckle.getHeight() / 2,
                                  this.buckle.getWidth() / 2,
                                  this.buckle.getHeight() / 2,
                                  GameUtil.scaleX(185) + this.tube.getWidth() * 3 / 2 - this.buckle.getWidth()
                                  / 2 + GameUtil.scaleX(4),
                                  this.screenHeight - this.buckle.getHeight() / 4
                                  - this.scrollY - 1);
        // Second buckle pair along the bottom edge of the board, panelHeight below the first.
        this.drawBuckles(g, GameUtil.scaleX(48), GameUtil.scaleX(185),
                         this.screenHeight + this.panelHeight
                         - this.buckle.getHeight()
                         / 2 - scrollY,
                         this.sliderX, this.sliderDir, false);
        GameUtil.drawImageClipped(g, this.buckle, this.buckle.getWidth() / 2, 0,
                                  this.buckle.getWidth() / 2,
                                  this.buckle.getHeight() / 2,
                                  GameUtil.scaleX(48) - this.tube.getWidth() / 2 - GameUtil.scaleX(4),
                                  this.screenHeight + this.panelHeight
                                  - this.buckle.getHeight() / 4 - scrollY);
        GameUtil.drawImageClipped(g, this.buckle, 0, this.buckle.getHeight() / 2,
                                  this.buckle.getWidth() / 2,
                                  this.buckle.getHeight() / 2,
                                  GameUtil.scaleX(185) + this.tube.getWidth() * 3 / 2
                                  - this.buckle.getWidth()
                                  / 2 + GameUtil.scaleX(4),
                                  this.screenHeight + this.panelHeight
                                  - this.buckle.getHeight() / 4 - scrollY);

        /************ 绘制卡带 ********************/

        /************ 绘制背景板 ********************/
        int panelX;
        int panelY;
        int pw;
        int ph;
        // Board top is screenHeight - scrollY, so the board slides up from below as scrollY grows.
        panelX = (this.screenWidth - this.panelWidth) / 2;
        panelY = this.screenHeight - scrollY;
        pw = this.panelWidth;
        ph = this.panelHeight;

        final int bx = panelX;
        final int by = panelY;
        final int bw = pw;
        final int bh = ph;
        boolean solid;
        // Without the background image a black rectangle is drawn inside the frame instead of the
        // tiled fill.
        solid = this.boardBg == null;
        if (this.boardTemplate != null)
        {
            final int origClipX = g.getClipX();
            final int origClipY = g.getClipY();
            final int origClipW = g.getClipWidth();
            final int origClipH = g.getClipHeight();
            // The whole board is clipped to its rectangle so overhanging tiles from the ceiling
            // counts are cut off.
            g.setClip(bx, by, bw, bh);
            if (!solid)
            {
                // The fill is clipped one pixel inside the board so the frame drawn afterwards
                // covers its border.
                g.setClip(bx + 1, by + 1, bw - 2, bh - 2);
                for (int m = 0; m < this.innerRowCount; ++m)
                {
                    for (int n = 0; n < this.innerColCount; ++n)
                    {
                        // Middle tile of the nine-slice at each cell; edge and corner pieces below
                        // are drawn over the first and last rows and columns.
                        GameUtil.drawImageClipped(g, this.boardBg, this.innerInsetW,
                                                  this.innerInsetH,
                                                  this.boardBg.getWidth() - 2
                                                  * this.innerInsetW,
                                                  this.boardBg.getHeight() - 2
                                                  * this.innerInsetH,
                                                  bx
                                                  + n
                                                  * (this.boardBg.getWidth() - 2
                                                     * this.innerInsetW),
                                                  by
                                                  + m
                                                  * (this.boardBg.getHeight() - 2
                                                     * this.innerInsetH));
                        // Top edge strip along the first row, bottom edge strip at the board
                        // bottom on the last row.
                        if (m == 0)
                        {
                            GameUtil.drawImageClipped(g, this.boardBg, this.innerInsetW,
                                                      0,
                                                      this.boardBg.getWidth() - 2
                                                      * this.innerInsetW,
                                                      this.innerInsetH,
                                                      bx
                                                      + n
                                                      * (this.boardBg.getWidth() - 2
                                                         * this.innerInsetW),
                                                      by);
                        }
                        else if (m == this.innerRowCount - 1)
                        {
                            GameUtil.drawImageClipped(g, this.boardBg, this.innerInsetW,
                                                      this.boardBg.getHeight()
                                                      - this.innerInsetH,
                                                      this.boardBg.getWidth() - 2
                                                      * this.innerInsetW,
                                                      this.innerInsetH,
                                                      bx
                                                      + n
                                                      * (this.boardBg.getWidth() - 2
                                                         * this.innerInsetW),
                                                      by + bh - this.innerInsetH);
                        }
                        // Left and right edge strips for each row, on the first and last column.
                        if (n == 0)
                        {
                            GameUtil.drawImageClipped(g, this.boardBg, 0,
                                                      this.innerInsetH,
                                                      this.innerInsetW,
                                                      this.boardBg.getHeight() - 2
                                                      * this.innerInsetH,
                                                      bx,
                                                      by
                                                      + m
                                                      * (this.boardBg.getHeight() - 2
                                                         * this.innerInsetH));
                        }
                        else if (n == this.innerColCount - 1)
                        {
                            GameUtil.drawImageClipped(g, this.boardBg,
                                                      this.boardBg.getWidth()
                                                      - this.innerInsetW,
                                                      this.innerInsetH,
                                                      this.innerInsetW,
                                                      this.boardBg.getHeight() - 2
                                                      * this.innerInsetH,
                                                      bx + bw - this.innerInsetW,
                                                      by
                                                      + m
                                                      * (this.boardBg.getHeight() - 2
                                                         * this.innerInsetH));
                        }
                        // Corners are drawn last in each cell so they sit over the edge strips.
                        if (m == 0 && n == 0)
                        {
                            GameUtil.drawImageClipped(g, this.boardBg, 0, 0,
                                                      this.innerInsetW,
                                                      this.innerInsetH, bx, by);
                        }
                        else if (m == 0 && n == this.innerColCount - 1)
                        {
                            GameUtil.drawImageClipped(g, this.boardBg,
                                                      this.boardBg.getWidth()
                                                      - this.innerInsetW, 0,
                                                      this.innerInsetW,
                                                      this.innerInsetH,
                                                      bx + bw - this.innerInsetW, by);
                        }
                        else if (m == this.innerRowCount - 1 && n == 0)
                        {
                            GameUtil.drawImageClipped(g, this.boardBg, 0,
                                                      this.boardBg.getHeight()
                                                      - this.innerInsetH,
                                                      this.innerInsetW,
                                                      this.innerInsetH, bx,
                                                      by + bh
                                                      - this.innerInsetH);
                        }
                        else if (m == this.innerRowCount - 1
                                 && n == this.innerColCount - 1)
                        {
                            GameUtil.drawImageClipped(g, this.boardBg,
                                                      this.boardBg.getWidth()
                                                      - this.innerInsetW,
                                                      this.boardBg.getHeight()
                                                      - this.innerInsetH,
                                                      this.innerInsetW,
                                                      this.innerInsetH,
                                                      bx + bw - this.innerInsetW,
                                                      by + bh - this.innerInsetH);
                        }
                    }
                }
                // Restores the board clip for the frame, undoing the one-pixel inset.
                g.setClip(bx, by, bw, bh);
            }
            else
            {
                // Fills only the area inside the template edges and pads.
                g.setColor(0);
                g.fillRect(bx + this.padW + this.padSrcX, by + this.edgeH + this.edgeSrcY,
                           bw - 2 * (this.padW + this.padSrcX),
                           bh - 2 * (this.edgeH + this.edgeSrcY));
            }
            // Top and bottom frame edges tiled across colCount pieces, both from the same template
            // slice.
            for (int m = 0; m < this.colCount; ++m)
            {
                GameUtil.drawImageClipped(g, this.boardTemplate, this.edgeSrcX, this.edgeSrcY,
                                          this.edgeW,
                                          this.edgeH,
                                          bx + m * this.edgeW,
                                          by + this.edgeSrcY);
                GameUtil.drawImageClipped(g, this.boardTemplate, this.edgeSrcX, this.edgeSrcY,
                                          this.edgeW,
                                          this.edgeH,
                                          bx + m * this.edgeW,
                                          by + bh - (this.edgeH + this.edgeSrcY));
            }
            // Left and right pads tiled down rowCount pieces, each offset padSrcX in from the
            // board side.
            for (int m = 0; m < this.rowCount; ++m)
            {
                GameUtil.drawImageClipped(g, this.boardTemplate, this.padSrcX,
                                          this.padSrcY, this.padW,
                                          this.padH,
                                          bx + this.padSrcX,
                                          by + m * this.padH);
                GameUtil.drawImageClipped(g, this.boardTemplate, this.padSrcX,
                                          this.padSrcY, this.padW,
                                          this.padH,
                                          bx + bw - (this.padSrcX + this.padW),
                                          by + m * this.padH);
            }
            // Four template corners drawn over the ends of the edges and pads.
            GameUtil.drawImageClipped(g, this.boardTemplate, 0, 0,
                                      this.cornerW,
                                      this.cornerH,
                                      bx,
                                      by);
            GameUtil.drawImageClipped(g, this.boardTemplate, this.boardTemplate.getWidth()
                                      - this.cornerW, 0,
                                      this.cornerW,
                                      this.cornerH, bx + bw - this.cornerW, by);
            GameUtil.drawImageClipped(g, this.boardTemplate, 0,
                                      this.boardTemplate.getHeight() - this.cornerH,
                                      this.cornerW, this.cornerH,
                                      bx,
                                      by + bh - this.cornerH);
            GameUtil.drawImageClipped(g, this.boardTemplate, this.boardTemplate.getWidth()
                                      - this.cornerW, this.boardTemplate.getHeight()
                                      - this.cornerH, this.cornerW, this.cornerH,
                                      bx + bw - this.cornerW,
                                      by + bh - this.cornerH);
            // Restores the caller's clip so later drawing is not confined to the board.
            g.setClip(origClipX, origClipY, origClipW, origClipH);
        }
        /************ 绘制背景板 ********************/


        /************ 绘制标题栏 ********************/

        g.drawImage(this.radioChecked, (this.screenWidth - this.titleBg.getWidth())
                    / 2
                    + (this.titleBg.getWidth() - this.radioChecked.getWidth())
                    / 2,
                    -this.titleBg.getHeight() + this.titleY
                    + (this.titleBg.getHeight()
                       - this.radioChecked.getHeight()), 20);

        // Title bar hangs above the screen until titleY grows; radioChecked, drawn just before it,
        // sits in the bar's lower part.
        g.drawImage(this.titleBg, (this.screenWidth - this.titleBg.getWidth()) / 2,
                    -this.titleBg.getHeight() + this.titleY, 20);

        // shop WORD

        if (this.shopWords != null)
        {
            // Upper half of shopWords is the title; its lower half is reused as the label in the
            // honour bar.
            final int titleX;
            final int titleY;
            final int titleW;
            final int titleH;
            titleW = this.shopWords.getWidth();
            titleH = this.shopWords.getHeight();
            titleX = (this.screenWidth - this.titleBg.getWidth()) / 2
                     + (this.titleBg.getWidth() - this.shopWords.getWidth()) / 2;
            // Centres the half-height word inside the band from 16/37 to 31/37 of the title bar
            // height.
            titleY = -this.titleBg.getHeight() + this.titleY
                     + (this.titleBg.getHeight() << 4) / 37
                     + (this.titleBg.getHeight() * 15
                        / 37
                        - this.shopWords.getHeight()
                        / 2) / 2;
            GameUtil.drawImageClipped(g, this.shopWords, 0, 0
                                      / 2,
                                      this.shopWords.getWidth(),
                                      this.shopWords.getHeight()
                                      / 2,
                                      titleX, titleY);
        }
        /************ 绘制标题栏 ********************/

        /************ 绘制勋章收藏蓝色条 ********************/
        g.setColor(2565927);
        // Honour bar just below the board top, 170 wide and 20 high, moving with scrollY.
        g.fillRect((this.screenWidth - GameUtil.scaleX(170)) / 2,
                   this.screenHeight - scrollY + GameUtil.scaleY(10),
                   GameUtil.scaleX(170), GameUtil.scaleY(20));
        drawFrameBorder(g, (this.screenWidth - GameUtil.scaleX(170)) / 2,
                        this.screenHeight - scrollY + GameUtil.scaleY(10),
                        GameUtil.scaleX(170),
                        GameUtil.scaleY(22),
                        (byte) 1);
        g.drawImage(this.medalLogo, (this.screenWidth - GameUtil.scaleX(170)) / 2 + 4,
                    this.screenHeight - scrollY + GameUtil.scaleY(10)
                    + (GameUtil.scaleY(22)
                       - this.medalLogo.getHeight()) / 2, 20);
        // Inset counter field for the honour total; a one-pixel larger rectangle in the first
        // colour shows as a right and bottom edge.
        final int frameX = (this.screenWidth - GameUtil.scaleX(170)) / 2 + 24;
        final int frameY = this.screenHeight - scrollY + GameUtil.scaleY(13);
        final int frameW = GameUtil.scaleX(140);
        final int frameH = GameUtil.scaleY(15);
        g.setColor(5656906);
        g.fillRect(frameX, frameY, frameW + 1, frameH + 1);
        g.setColor(1841686);
        g.fillRect(frameX, frameY, frameW, frameH);
        // Lower half of shopWords as the label for the honour total.
        GameUtil.drawImageClipped(g, this.shopWords, 0, this.shopWords.getHeight() / 2,
                                  this.shopWords.getWidth(),
                                  this.shopWords.getHeight() / 2,
                                  (this.screenWidth - GameUtil.scaleX(170)) / 2 + 28,
                                  this.screenHeight - scrollY + GameUtil.scaleY(14));
        // Centres the honour total in the counter, taking one digit as a tenth of the number sheet
        // width times the digit count from GameUtil.digitCount.
        GameUtil.drawNumberScaled(g, this.numberSheet,
                                  GameConfig.honorPoints,
                                  (this.screenWidth - GameUtil.scaleX(170)) / 2
                                  + 28
                                  + (GameUtil.scaleX(140)
                                     + this.shopWords.getWidth()
                                     - 4 - GameUtil.digitCount(GameConfig.honorPoints)
                                     * this.numberSheet.getWidth()
                                     / 10) / 2,
                                  this.screenHeight - scrollY + GameUtil.scaleY(17),
                                  (byte) 10);

        /************ 绘制勋章收藏蓝色条 ********************/

        /************ 绘制详情绿色框 ********************/
        drawFrameBorder(g, (this.screenWidth - GameUtil.scaleX(170)) / 2,
                        this.screenHeight - scrollY + GameUtil.scaleY(31),
                        GameUtil.scaleX(170),
                        GameUtil.scaleY(142),
                        (byte) 1);
        /************ 绘制详情绿色框 ********************/

        this.panel.y = this.screenHeight - scrollY + GameUtil.scaleY(33);
        // Three visible rows, scaled 41 apart from panel.y + 8; row i shows item i + pageStart.
        for (int i = 0; i < 3; ++i)
        {
            int sx;
            int sy;
            sx = this.panel.x;
            sy = this.panel.y + GameUtil.scaleY(8) + i * GameUtil.scaleY(41);

            final int ix = sx;
            final int iy = sy;
            if (this.assembleBoard != null)
            {
                // Left and right 20-pixel slices of assembleBoard joined into a 40-wide icon cell
                // whatever the image width.
                GameUtil.drawImageClipped(g, this.assembleBoard, 0, 0,
                                          GameUtil.scaleX(20),
                                          this.assembleBoard.getHeight(),
                                          ix,
                                          iy);
                GameUtil.drawImageClipped(g, this.assembleBoard, this.assembleBoard.getWidth()
                                          - GameUtil.scaleX(20), 0, GameUtil.scaleX(20),
                                          this.assembleBoard.getHeight(),
                                          ix + GameUtil.scaleX(20), iy);
            }

            // Rows past the end of itemTypes keep the empty cell without an icon.
            if (i + this.pageStart < this.itemTypes.length)
            {
                // Centres one cell of the 5 by 3 prop sheet inside the 40 by 40 cell, plus one
                // pixel.
                sx = this.panel.x + (GameUtil.scaleX(40) - this.propSheet.getWidth() / 5)
                     / 2 + 1;
                sy = this.panel.y + GameUtil.scaleY(8) + i * GameUtil.scaleY(41)
                     + (GameUtil.scaleY(40) - this.propSheet.getHeight()
                        / 3) / 2 + 1;
                final byte slotType;
                slotType = this.itemTypes[i + this.pageStart];
                int iconX = sx;
                final int iconY = sy;

                final byte iType = slotType;
                if (this.propSheet != null && this.bigMedals != null)
                {
                    int spriteCol = 0;
                    int spriteRow = 0;

                    // Type to sheet cell: types 1–5 are row 0 columns 0–4; 6, 7, 8, 9 are row 1
                    // columns 0, 2, 3, 4; 10–12 are row 2 columns 0–2. Any other type keeps cell
                    // (0, 0).
                    if (iType == 1)
                    {
                        spriteCol = 0;
                        spriteRow = 0;
                    }
                    else if (iType == 2)
                    {
                        spriteCol = 1;
                        spriteRow = 0;
                    }
                    else if (iType == 3)
                    {
                        spriteCol = 2;
                        spriteRow = 0;
                    }
                    else if (iType == 4)
                    {
                        spriteCol = 3;
                        spriteRow = 0;
                    }
                    else if (iType == 5)
                    {
                        spriteCol = 4;
                        spriteRow = 0;
                    }
                    else if (iType == 6)
                    {
                        spriteCol = 0;
                        spriteRow = 1;
                    }
                    else if (iType == 7)
                    {
                        spriteCol = 2;
                        spriteRow = 1;
                    }
                    else if (iType == 8)
                    {
                        spriteCol = 3;
                        spriteRow = 1;
                    }
                    else if (iType == 9)
                    {
                        spriteCol = 4;
                        spriteRow = 1;
                    }
                    else if (iType == 10)
                    {
                        spriteCol = 0;
                        spriteRow = 2;
                    }
                    else if (iType == 11)
                    {
                        spriteCol = 1;
                        spriteRow = 2;
                    }
                    else if (iType == 12)
                    {
                        spriteCol = 2;
                        spriteRow = 2;
                    }

                    int sheetHeight;
                    int sheetWidth;
                    sheetWidth = this.propSheet.getWidth();
                    sheetHeight = this.propSheet.getHeight();

                    // Type 0 shows the bigMedals image instead of a prop cell.
                    if (iType == 0)
                    {
                        g.drawImage(this.bigMedals, iconX, iconY, 20);
                    }
                    else
                    {
                        GameUtil.drawImageClipped(g, this.propSheet, spriteCol * sheetWidth / 5,
                                                  spriteRow * sheetHeight / 3,
                                                  sheetWidth / 5, sheetHeight / 3, iconX, iconY);
                    }
                }
            }
            // Name frame to the right of the icon cell, with the name centred in it by the width
            // of its first line.
            g.drawImage(this.nameFrame, this.panel.x + GameUtil.scaleX(40),
                        this.panel.y + GameUtil.scaleY(9) + i * GameUtil.scaleY(41), 20);

            if (i + this.pageStart < this.descSprites.length)
            {
                this.nameSprites[i + this.pageStart].paintScrolled(g,
                        this.panel.x + GameUtil.scaleX(40)
                        + (this.nameFrame.getWidth()
                           - this.nameSprites[i + this.pageStart].getLineWidth(0))
                        / 2,
                        this.panel.y + GameUtil.scaleY(15) + i * GameUtil.scaleY(41));
            }

            // Item 0 gets the middle column of rightButton and no price; every other row gets the
            // right-hand column, a small medal and its price.
            if (this.pageStart == 0 && i == 0)
            {
                GameUtil.drawImageClipped(g, this.rightButton, this.rightButton.getWidth()
                                          / 3, this.rightButton.getHeight() / 2,
                                          this.rightButton.getWidth() / 3,
                                          this.rightButton.getHeight() / 2,
                                          this.panel.x + GameUtil.scaleX(42) + this.nameFrame.getWidth(),
                                          this.panel.y + GameUtil.scaleY(9) + i * GameUtil.scaleY(41));
            }
            else
            {
                GameUtil.drawImageClipped(g, this.rightButton,
                                          (this.rightButton.getWidth() << 1) / 3,
                                          this.rightButton.getHeight() / 2,
                                          this.rightButton.getWidth() / 3,
                                          this.rightButton.getHeight() / 2,
                                          this.panel.x + GameUtil.scaleX(42) + this.nameFrame.getWidth(),
                                          this.panel.y + GameUtil.scaleY(9) + i * GameUtil.scaleY(41));
                // Small medal at the bottom of the name frame, with the price to its right and
                // centred on it vertically.
                g.drawImage(this.littleMedals, this.panel.x + GameUtil.scaleX(50),
                            this.panel.y + GameUtil.scaleY(6) + i * GameUtil.scaleY(41)
                            + this.nameFrame.getHeight()
                            - this.littleMedals.getHeight(), 20);

                if (i + this.pageStart < this.prices.length)
                {
                    GameUtil.drawNumberScaled(g, this.numberSheet,
                                              this.prices[i + this.pageStart],
                                              this.panel.x + this.littleMedals.getWidth()
                                              + GameUtil.scaleX(55),
                                              this.panel.y + GameUtil.scaleY(6)
                                              + i * GameUtil.scaleY(41)
                                              + this.nameFrame.getHeight()
                                              - this.littleMedals.getHeight()
                                              + (this.littleMedals.getHeight()
                                                 - this.numberSheet.getHeight())
                                              / 2, (byte) 10);
                }

                // Locked rows show the lower half of the can sprite; continue skips the upper-half
                // draw below.
                if (locked[i + this.pageStart])
                {
                    GameUtil.drawImageClipped(g, this.canSprite, 0, this.canSprite.getHeight()
                                              / 2,
                                              this.canSprite.getWidth(),
                                              this.canSprite.getHeight()
                                              / 2,
                                              this.panel.x + GameUtil.scaleX(40)
                                              + (this.nameFrame.getWidth() * 3 / 2
                                                 - this.canSprite.getWidth())
                                              / 2,
                                              this.panel.y + GameUtil.scaleY(6)
                                              + i * GameUtil.scaleY(41)
                                              + this.nameFrame.getHeight()
                                              - this.littleMedals.getHeight()
                                              + (this.littleMedals.getHeight()
                                                 - this.canSprite.getHeight()
                                                 / 2) / 2);
                    continue;
                }
            }

            // Unlocked rows, and item 0, show the upper half of the can sprite.
            GameUtil.drawImageClipped(g, this.canSprite, 0, 0,
                                      this.canSprite.getWidth(),
                                      this.canSprite.getHeight()
                                      / 2,
                                      this.panel.x + GameUtil.scaleX(40)
                                      + (this.nameFrame.getWidth() * 3 / 2
                                         - this.canSprite.getWidth())
                                      / 2,
                                      this.panel.y + GameUtil.scaleY(6)
                                      + i * GameUtil.scaleY(41)
                                      + this.nameFrame.getHeight()
                                      - this.littleMedals.getHeight()
                                      + (this.littleMedals.getHeight()
                                         - this.canSprite.getHeight() / 2)
                                      / 2);
        }

        int sx = this.panel.x;
        // Selection corners frame the selected row's 40 by 40 icon cell.
        int sy = this.panel.y + GameUtil.scaleY(8) + this.selectedRow * GameUtil.scaleY(41);

        if (this.synopsisFrame != null)
        {
            // Each quarter of synopsisFrame is placed at one corner and pulled inward by bounceX
            // and bounceY, so the corners pulse with the bounce cycle.
            GameUtil.drawImageClipped(g, this.synopsisFrame, 0, 0,
                                      this.synopsisFrame.getWidth() / 2,
                                      this.synopsisFrame.getHeight() / 2,
                                      sx + this.bounceX, sy + this.bounceY);
            GameUtil.drawImageClipped(g, this.synopsisFrame, this.synopsisFrame.getWidth()
                                      / 2, 0, this.synopsisFrame.getWidth()
                                      / 2, this.synopsisFrame.getHeight() / 2,
                                      sx
                                      + (GameUtil.scaleX(40)
                                         - this.synopsisFrame.getWidth() / 2)
                                      - this.bounceX, sy + this.bounceY);
            GameUtil.drawImageClipped(g, this.synopsisFrame, 0,
                                      this.synopsisFrame.getHeight() / 2,
                                      this.synopsisFrame.getWidth() / 2,
                                      this.synopsisFrame.getHeight() / 2,
                                      sx + this.bounceX,
                                      sy
                                      + (GameUtil.scaleX(40)
                                         - this.synopsisFrame.getHeight() / 2)
                                      - this.bounceY);
            GameUtil.drawImageClipped(g, this.synopsisFrame, this.synopsisFrame.getWidth()
                                      / 2, this.synopsisFrame.getHeight() / 2,
                                      this.synopsisFrame.getWidth() / 2,
                                      this.synopsisFrame.getHeight() / 2,
                                      sx
                                      + (GameUtil.scaleX(40)
                                         - this.synopsisFrame.getWidth() / 2)
                                      - this.bounceX,
                                      sy
                                      + (GameUtil.scaleX(40)
                                         - this.synopsisFrame.getHeight() / 2)
                                      - this.bounceY);
        }

        // The selected row's button is redrawn over the one from the loop: lower half while fire
        // is held (selectedPane 1), upper half otherwise, in the same column choice as the loop.
        if (this.pageStart == 0 && this.selectedRow == 0)
        {
            if (this.selectedPane == 1)
            {
                GameUtil.drawImageClipped(g, this.rightButton, this.rightButton.getWidth()
                                          / 3, this.rightButton.getHeight() / 2,
                                          this.rightButton.getWidth() / 3,
                                          this.rightButton.getHeight() / 2,
                                          this.panel.x + GameUtil.scaleX(42) + this.nameFrame.getWidth(),
                                          this.panel.y + GameUtil.scaleY(9) + selectedRow * GameUtil.scaleY(41));
            }
            else
            {
                GameUtil.drawImageClipped(g, this.rightButton, this.rightButton.getWidth()
                                          / 3, 0,
                                          this.rightButton.getWidth() / 3,
                                          this.rightButton.getHeight() / 2,
                                          this.panel.x + GameUtil.scaleX(42) + this.nameFrame.getWidth(),
                                          this.panel.y + GameUtil.scaleY(9) + selectedRow * GameUtil.scaleY(41));
            }
        }
        else if (this.selectedPane == 1)
        {
            GameUtil.drawImageClipped(g, this.rightButton,
                                      (this.rightButton.getWidth() << 1) / 3,
                                      this.rightButton.getHeight() / 2,
                                      this.rightButton.getWidth() / 3,
                                      this.rightButton.getHeight() / 2,
                                      this.panel.x + GameUtil.scaleX(42) + this.nameFrame.getWidth(),
                                      this.panel.y + GameUtil.scaleY(9) + this.selectedRow * GameUtil.scaleY(41));
        }
        else
        {
            GameUtil.drawImageClipped(g, this.rightButton,
                                      (this.rightButton.getWidth() << 1) / 3, 0,
                                      this.rightButton.getWidth() / 3,
                                      this.rightButton.getHeight() / 2,
                                      this.panel.x + GameUtil.scaleX(42) + this.nameFrame.getWidth(),
                                      this.panel.y + GameUtil.scaleY(9) + this.selectedRow * GameUtil.scaleY(41));
        }

        /*** 绘制描述 */
        if (this.tipTimer < 0)
        {
            // While tipTimer is negative, the selected description is shown in a strip 15 high
            // just under the list, clipped so scrolled text stays inside.
            int origClipX;
            int origClipY;
            int origClipW;
            int origClipH;
            int tw;
            origClipX = g.getClipX();
            origClipY = g.getClipY();
            origClipW = g.getClipWidth();
            origClipH = g.getClipHeight();
            g.setClip(this.panel.x, this.panel.y + this.panel.height,
                      this.panel.width,
                      GameUtil.scaleY(15));
            if (this.selectedRow + this.pageStart < this.descSprites.length)
            {
                tw = this.descSprites[this.selectedRow + this.pageStart].getLineWidth(0);
                // Text that fits is centred; wider text runs as a marquee.
                if (tw <= this.panel.width)
                {
                    this.descSprites[this.selectedRow + this.pageStart].paintScrolled(g,
                            this.panel.x + (this.panel.width - tw) / 2,
                            this.panel.y + this.panel.height + 2);
                }
                else
                {
                    // nameScroll grows by 2 per render and the text is drawn at panel.x + width/3
                    // - nameScroll. Once the text has left on the left it wraps: for width 170,
                    // (-340)/3 = -113, so the text restarts at panel.x + 56 + 113 = panel.x + 169,
                    // the right edge.
                    if (this.nameScroll > this.panel.width / 3 + tw)
                    {
                        this.nameScroll = (-this.panel.width << 1) / 3;
                    }
                    else
                    {
                        ++this.nameScroll;
                        ++this.nameScroll;
                    }
                    this.descSprites[this.selectedRow + this.pageStart].paintScrolled(g,
                            this.panel.x + this.panel.width / 3
                            - this.nameScroll,
                            this.panel.y + this.panel.height + 2);
                }
            }
            g.setClip(origClipX, origClipY, origClipW, origClipH);
        }
        else
        {
            // While tipTimer is 0 or more the notEnough image replaces the description, for about
            // 31 updates in the interactive state.
            g.drawImage(this.notEnoughSprite,
                        this.panel.x + (this.panel.width - this.notEnoughSprite.getWidth())
                        / 2,
                        this.panel.y + this.panel.height + 2, 20);
        }
        /*** 绘制描述 */

        /*** 绘制底栏 */


        if (this.pageStart > 0)
        {
            // Up arrow from the upper half of the arrow sprite when earlier items exist; it moves
            // up with bounceY.
            GameUtil.drawImageClipped(g, this.arrowSprite, 0, 0,
                                      this.arrowSprite.getWidth(),
                                      this.arrowSprite.getHeight()
                                      / 2,
                                      this.panel.x + (this.panel.width - this.arrowSprite.getWidth())
                                      / 2,
                                      this.panel.y + 2 - this.bounceY);
        }
        // Down arrow while pageStart is below 10, which is itemTypes.length - 3; it moves down
        // with bounceY.
        if (this.pageStart < 10)
        {
            GameUtil.drawImageClipped(g, this.arrowSprite, 0,
                                      this.arrowSprite.getHeight() / 2,
                                      this.arrowSprite.getWidth(),
                                      this.arrowSprite.getHeight()
                                      / 2,
                                      this.panel.x + (this.panel.width - this.arrowSprite.getWidth())
                                      / 2,
                                      this.panel.y + this.panel.height
                                      - this.arrowSprite.getHeight()
                                      / 2 - 4 + this.bounceY);
        }
        // bottomButton is cut into six frames: left button uses frame 0, or frame 2 while fire is
        // held; right button uses frame 1, or frame 3 while back is held.
        if (this.bottomButton != null)
        {
            if (this.selectedPane == 1)
            {
                GameUtil.drawImageClipped(g, this.bottomButton,
                                          (this.bottomButton.getWidth() << 1) / 6, 0,
                                          this.bottomButton.getWidth() / 6,
                                          this.bottomButton.getHeight(),
                                          this.bottomButton.getWidth() / 12,
                                          this.screenHeight - this.bottomButton.getHeight()
                                          * 9 / 5);
            }
            else
            {
                GameUtil.drawImageClipped(g, this.bottomButton, 0, 0,
                                          this.bottomButton.getWidth() / 6,
                                          this.bottomButton.getHeight(),
                                          this.bottomButton.getWidth() / 12,
                                          this.screenHeight - this.bottomButton.getHeight()
                                          * 9 / 5);
            }

            if (this.selectedPane == 2)
            {
                GameUtil.drawImageClipped(g, this.bottomButton,
                                          this.bottomButton.getWidth() * 3 / 6, 0,
                                          this.bottomButton.getWidth() / 6,
                                          this.bottomButton.getHeight(),
                                          this.screenWidth
                                          - (this.bottomButton.getWidth() / 6
                                             + this.bottomButton.getWidth()
                                             / 12),
                                          this.screenHeight - this.bottomButton.getHeight()
                                          * 9 / 5);
            }
            else
            {
                GameUtil.drawImageClipped(g, this.bottomButton,
                                          this.bottomButton.getWidth() / 6, 0,
                                          this.bottomButton.getWidth() / 6,
                                          this.bottomButton.getHeight(),
                                          this.screenWidth
                                          - (this.bottomButton.getWidth() / 6
                                             + this.bottomButton.getWidth()
                                             / 12),
                                          this.screenHeight - this.bottomButton.getHeight()
                                          * 9 / 5);
            }
        }
        /*** 绘制底栏 */

    }

    /**
     * Draws a thin one-pixel border from checkTable around a rectangle: top and bottom rows tiled
     * in scaled 8-pixel pieces, with left and right lines. Returns without drawing if checkTable
     * is null.
     */
    private void drawFrameBorder(final Graphics g, final int x, final int y, final int w,
                                 final int h,
                                 final byte type)
    {
        if (this.checkTable == null)
        {
            return;
        }
        final int origClipX;
        final int origClipY;
        final int origClipW;
        final int origClipH;
        int colCount;
        origClipX = g.getClipX();
        origClipY = g.getClipY();
        origClipW = g.getClipWidth();
        origClipH = g.getClipHeight();
        // Ceiling count of 8-pixel pieces: if scaleX(8) is 8 and w is 170, 170 / 8 is 21 remainder
        // 2, giving 22.
        colCount = w % GameUtil.scaleX(8) == 0
                   ? w
                   / GameUtil.scaleX(8)
                   : w / GameUtil.scaleX(8) + 1;
        // Clipped one pixel in from each side, so the ends of the top and bottom rows and the x
        // and x + w - 1 columns are cut off.
        g.setClip(x + 1, y, w - 2, h);
        for (int m = 0; m < colCount; ++m)
        {
            GameUtil.drawImageClipped(g, this.checkTable, GameUtil.scaleX(8), 0,
                                      GameUtil.scaleX(8),
                                      GameUtil.scaleY(1),
                                      x + m * GameUtil.scaleX(8), y);
            GameUtil.drawImageClipped(g, this.checkTable, GameUtil.scaleX(8), 0,
                                      GameUtil.scaleX(8),
                                      GameUtil.scaleY(1),
                                      x + m * GameUtil.scaleX(8), y + h - 1);
            // The first piece takes the left end of the strip and the last takes the right end;
            // middle pieces reuse the slice at scaled x 8.
            if (m == 0)
            {
                GameUtil.drawImageClipped(g, this.checkTable, 0, 0,
                                          GameUtil.scaleX(8),
                                          GameUtil.scaleY(1),
                                          x,
                                          y);
                GameUtil.drawImageClipped(g, this.checkTable, 0, 0,
                                          GameUtil.scaleX(8),
                                          GameUtil.scaleY(1),
                                          x,
                                          y + h - 1);
                GameUtil.drawImageClipped(g, this.checkTable, 0, 0,
                                          GameUtil.scaleX(1),
                                          h,
                                          x,
                                          y);
                GameUtil.drawImageClipped(g,
                                          this.checkTable,
                                          0,
                                          0,
                                          GameUtil.scaleX(1),
                                          GameUtil.scaleY(3),
                                          x, y + h - GameUtil.scaleY(3));
            }
            else if (m == colCount - 1)
            {
                GameUtil.drawImageClipped(g, this.checkTable,
                                          this.checkTable.getWidth()
                                          - GameUtil.scaleX(8), 0,
                                          GameUtil.scaleX(8),
                                          GameUtil.scaleY(1),
                                          x + w - GameUtil.scaleX(8),
                                          y);
                GameUtil.drawImageClipped(g, this.checkTable,
                                          this.checkTable.getWidth()
                                          - GameUtil.scaleX(8), 0,
                                          GameUtil.scaleX(8),
                                          GameUtil.scaleY(1),
                                          x + w - GameUtil.scaleX(8),
                                          y + h - 1);
                GameUtil.drawImageClipped(g, this.checkTable, 0, 0,
                                          GameUtil.scaleX(1),
                                          h,
                                          x + w - 1,
                                          y);
                GameUtil.drawImageClipped(g,
                                          this.checkTable,
                                          0,
                                          0,
                                          GameUtil.scaleX(1),
                                          GameUtil.scaleY(3),
                                          x + w - 1, y + h - GameUtil.scaleY(3));
            }
        }
        // Restores the caller's clip.
        g.setClip(origClipX, origClipY, origClipW, origClipH);
    }

    /**
     * Draws one tube column as two stacks clipped to the band y..y+h: one ending at tubeOffset
     * from above and one starting at screenHeight - tubeOffset from below, so they meet at 160
     * when tubeOffset is 160.
     */
    private void drawTubes(final Graphics g, final int x, final int y, final int h)
    {
        final int origClipX;
        final int origClipY;
        final int origClipW;
        final int origClipH;
        origClipX = g.getClipX();
        origClipY = g.getClipY();
        origClipW = g.getClipWidth();
        origClipH = g.getClipHeight();
        // Only the vertical band is limited; the clip spans the full width of the layout.
        g.setClip(0, y, this.screenWidth, h);
        for (int i = 0; i < this.tubeCount; ++i)
        {
            // Image i of the upper stack ends (i) tube heights above tubeOffset, so the stack
            // grows upward from the sliding edge.
            g.drawImage(this.tube, x, -(i + 1) * this.tube.getHeight() + this.tubeOffset, 20);
            g.drawImage(this.tube, x,
                        this.screenHeight + i * this.tube.getHeight()
                        - this.tubeOffset,
                        20);
        }
        g.setClip(origClipX, origClipY, origClipW, origClipH);
    }

    /**
     * Draws the top-left buckle quarter beside a left tube and the bottom-right quarter beside a
     * right tube, shifted outward by offset; -1 for either x skips that side.
     */
    private void drawBuckles(final Graphics g, final int leftX, final int rightX,
                             final int y,
                             final int offset,
                             final byte animState, final boolean flag)
    {
        if (this.buckle == null)
        {
            return;
        }
        if (this.radioChecked == null)
        {
            return;
        }
        // animState 0 clips each quarter to a window just outside its tube: at offset 0 the
        // quarter lies wholly outside the window and is hidden, and as offset grows to half the
        // buckle width it slides fully into view.
        if (animState == 0)
        {
            final int origClipX;
            final int origClipY;
            final int origClipW;
            final int origClipH;
            origClipX = g.getClipX();
            origClipY = g.getClipY();
            origClipW = g.getClipWidth();
            origClipH = g.getClipHeight();
            if (leftX != -1)
            {
                // Left window spans one buckle width ending at leftX, with the height of
                // radioChecked.
                g.setClip(leftX - this.buckle.getWidth(), y,
                          this.buckle.getWidth(),
                          this.radioChecked.getHeight());
                GameUtil.drawImageClipped(g, this.buckle, 0, 0,
                                          this.buckle.getWidth() / 2,
                                          this.buckle.getHeight()
                                          / 2,
                                          leftX - offset,
                                          y
                                          + (this.radioChecked.getHeight()
                                             - this.buckle.getWidth()
                                             / 2 + 6) / 2);
            }
            if (rightX != -1)
            {
                // Right window starts at the tube's right edge, one buckle width wide.
                g.setClip(rightX + this.tube.getWidth(), y, this.buckle.getWidth(),
                          this.radioChecked.getHeight());
                GameUtil.drawImageClipped(g, this.buckle, this.buckle.getWidth() / 2,
                                          this.buckle.getHeight() / 2,
                                          this.buckle.getWidth() / 2,
                                          this.buckle.getHeight() / 2,
                                          rightX + this.tube.getWidth()
                                          - this.buckle.getWidth() / 2 + offset,
                                          y
                                          + (this.radioChecked.getHeight()
                                             - this.buckle.getWidth()
                                             / 2 + 4) / 2);
            }
            g.setClip(origClipX, origClipY, origClipW, origClipH);
        }
        else if (animState == 1)
        {
            // animState 1 draws the same quarters at the same places without clipping, so they
            // also show over the tube.
            if (leftX != -1)
            {
                GameUtil.drawImageClipped(g,
                                          this.buckle,
                                          0,
                                          0,
                                          this.buckle.getWidth() / 2,
                                          this.buckle.getHeight()
                                          / 2,
                                          leftX
                                          - offset,
                                          y
                                          + (this.radioChecked.getHeight()
                                             - this.buckle.getWidth()
                                             / 2 + 6) / 2);
            }
            if (rightX != -1)
            {
                GameUtil.drawImageClipped(g,
                                          this.buckle,
                                          this.buckle.getWidth() / 2,
                                          this.buckle.getHeight() / 2,
                                          this.buckle.getWidth() / 2,
                                          this.buckle.getHeight()
                                          / 2,
                                          rightX + this.tube.getWidth()
                                          - this.buckle.getWidth() / 2 + offset,
                                          y
                                          + (this.radioChecked.getHeight()
                                             - this.buckle.getWidth()
                                             / 2 + 4) / 2);
            }
        }
    }

    /**
     * Only records the key; the action happens in keyReleased. 50, 56, 52, 54 and 53 are the MIDP
     * KEY_NUM2, 8, 4, 6 and 5 codes, paired with negative device codes for the same directions and
     * fire.
     */
    public final void keyPressed(final int keyCode)
    {
        // Ignored during every animation stage; only the interactive state with phase -1 takes
        // keys.
        if (this.phase == -1 && this.state == -1)
        {
            switch (keyCode)
            {
                // A second key pressed before the first is released is ignored, because each case
                // sets selectedPane only from 0.
                case -1:
                case 50:
                    if (this.selectedPane == 0)
                    {
                        this.selectedPane = 5;
                        return;
                    }
                    break;
                case -2:
                case 56:
                    if (this.selectedPane == 0)
                    {
                        this.selectedPane = 6;
                        return;
                    }
                    break;
                case -3:
                case 52:
                    if (this.selectedPane == 0)
                    {
                        this.selectedPane = 3;
                        return;
                    }
                    break;
                case -4:
                case 54:
                    if (this.selectedPane == 0)
                    {
                        this.selectedPane = 4;
                    }
                    break;
                case -5:
                case -6:
                case 53:
                    if (this.selectedPane == 0)
                    {
                        this.selectedPane = 1;
                        return;
                    }
                    break;
                // -7 and -11 both select the back button, pane 2.
                case -7:
                case -11:

                    if (this.selectedPane == 0)
                    {
                        this.selectedPane = 2;
                        return;
                    }

                    break;
            }
        }
    }

    /**
     * Acts only if the released key matches the pane stored on press; left and right have no
     * action here and are only cleared by the reset at the end.
     */
    public final void keyReleased(final int keyCode)
    {
        if (this.phase == -1 && this.state == -1)
        {
            switch (keyCode)
            {
                case -1:
                case 50:
                    // Moving up from visible row 0 scrolls the page up instead; at item 0 both
                    // stay 0 and the tip and marquee are left as they were.
                    if (this.selectedPane == 5)
                    {
                        --this.selectedRow;
                        if (this.selectedRow < 0)
                        {
                            this.selectedRow = 0;
                            --this.pageStart;
                            if (this.pageStart < 0)
                            {
                                this.pageStart = 0;
                                break;
                            }
                            // Moving the selection hides the tip and restarts the marquee for the
                            // new description.
                            this.tipTimer = -1;
                            this.nameScroll = 0;
                            break;
                        }
                        else
                        {
                            this.tipTimer = -1;
                            this.nameScroll = 0;
                            break;
                        }
                    }
                    break;
                case -2:
                case 56:
                    if (this.selectedPane == 6)
                    {
                        ++this.selectedRow;
                        // Moving down from visible row 2 scrolls the page; pageStart is clamped to
                        // itemData.length - 3, for 13 rows at most 10, so the last page shows the
                        // last three items.
                        if (this.selectedRow > 2)
                        {
                            this.selectedRow = 2;
                            ++this.pageStart;
                            if (this.pageStart > this.itemData.length - 3)
                            {
                                this.pageStart = (byte) (this.itemData.length - 3);
                                break;
                            }
                            this.tipTimer = -1;
                            this.nameScroll = 0;
                            break;
                        }
                        else
                        {
                            this.tipTimer = -1;
                            this.nameScroll = 0;
                            break;
                        }
                    }
                    break;
                case -5:
                case -6:
                case 53:
                    if (this.selectedPane == 1)
                    {
                        // Item 0 ignores price and lock state and configures the message box
                        // instead; its text, code strings and numbers are passed unchanged and
                        // handled by PendingAction when update calls execute.
                        if (this.selectedRow + this.pageStart == 0)
                        {
                            if (this.messageBox != null)
                            {
                                this.messageBox.configure(GameUtil.midlet,
                                                          GameUtil.midlet.canvas,
                                                          "只需花费2元，即可获得100000荣誉值，十余种超级武器由你装配！",
                                                          "202", "05", "01", "01",
                                                          20, (byte) -1, (byte) -1,
                                                          (byte) 2);
                            }
                        }
                        else if (this.selectedRow + this.pageStart
                                 < this.locked.length
                                 && !this.locked[this.selectedRow + this.pageStart])
                        {
                            // Locked items and indexes past locked.length do nothing; otherwise a
                            // price above the current honour points starts the tip timer.
                            if (GameConfig.honorPoints < this.prices[this.selectedRow + this.pageStart])
                            {
                                this.tipTimer = 0;

                            }
                            else
                            {
                                // The purchase is recorded in GameConfig with return code 2 and
                                // the item type, then state 3 starts the exit animation, which
                                // ends by closing the shop.
                                GameConfig.honorPoints -= this.prices[this.selectedRow + this.pageStart];
                                GameConfig.returnCode = 2;
                                GameConfig.purchasedItem = this.itemTypes[this.selectedRow + this.pageStart];
                                state = 3;
                                this.frame = 0;
                            }
                        }
                    }
                    break;
                case -7:
                case -11:
                    // Back leaves without buying, with the same return code 2 and exit animation.
                    if (this.selectedPane == 2)
                    {
                        this.state = 3;
                        this.frame = 0;
                        GameConfig.returnCode = 2;
                    }
                    break;
            }
        }
        // Runs on every release, even when nothing matched, so the next press can register.
        this.selectedPane = 0;
    }

    /**
     * Advances the state machine once per call. State runs -2 (idle before onEnter), 0 (title and
     * board in), 1 (tubes in), 2 (buckles in), -1 (interactive), 3 (buckles out), 4 (tubes out), 5
     * (title and board out), 6 (close); phase is set by the helpers and checked to move on.
     */
    public final void update()
    {

        // The message box runs on every update, whatever the state.
        if (this.messageBox != null)
            this.messageBox.execute();

        // Idle until onEnter has replaced the constructor's -2.
        if (state != -2)
        {
            switch (this.state)
            {
                // advanceTitle sees frame before the increment and advanceBoard after it;
                // advanceBoard resets frame and moves to state 1 on the sixth update, so the title
                // is stepped six times and the board five.
                case 0:
                    this.advanceTitle((byte) 0);
                    ++this.frame;
                    this.advanceBoard((byte) 0);
                    break;
                // Waits for advanceTube to set phase 2, then resets frame for the buckle stage.
                case 1:
                    ++this.frame;
                    this.advanceTube((byte) 1);
                    if (this.phase == 2)
                    {
                        frame = 0;
                        state = 2;
                    }
                    break;
                // With speeds[2] = 4 the buckles move on four updates; then sliderX is set to its
                // resting value, sliderDir to 1 (unclipped buckles) and state and phase to -1,
                // which enables input.
                case 2:
                    if (this.frame >= boardSpeeds[2])
                    {
                        if (this.sliderX != this.buckle.getWidth() / 2 - this.tube.getWidth())
                        {
                            this.sliderX = this.buckle.getWidth() / 2 - this.tube.getWidth();
                        }
                        this.sliderDir = 1;
                        this.frame = 0;
                        state = -1;
                        phase = -1;
                    }
                    else
                    {
                        ++this.frame;
                        switch (this.sliderDir)
                        {
                            case 0:
                                // Moving out: past half a buckle width the excess is mirrored
                                // back. If half the width is 20 and sliderX reaches 26, it becomes
                                // 26 - 12 = 14 and the direction flips.
                                this.sliderX += this.sliderStepA;
                                if (this.sliderX > this.buckle.getWidth() / 2)
                                {
                                    this.sliderDir = 1;
                                    this.sliderX -= 2 * (this.sliderX - this.buckle.getWidth()
                                                         / 2);
                                    return;
                                }
                                return;
                            case 1:
                                this.sliderX -= this.sliderStepA;
                                // Moving back: stops at half the buckle width minus the tube
                                // width.
                                if (this.sliderX < this.buckle.getWidth() / 2 - this.tube.getWidth())
                                {
                                    this.sliderX = this.buckle.getWidth() / 2 - this.tube.getWidth();
                                    return;
                                }
                                return;
                        }
                        return;
                    }
                    break;
                // Interactive state: counts the tip and runs the bounce. frame 1 adds 1, frames
                // 2–3 add 2, frames 4–5 subtract 2, frame 6 subtracts 1, and frame 7 resets to 0,
                // so the offsets run 1, 3, 5, 3, 1, 0.
                case -1:
                    ++frame;
                    // The tip shown after a failed purchase stays for tipTimer 0 to 30 and is
                    // hidden once it passes 30.
                    if (tipTimer >= 0)
                    {
                        ++tipTimer;
                        if (tipTimer > 30)
                        {
                            tipTimer = -1;
                        }
                    }
                    if (frame < 2)
                    {
                        ++bounceX;
                        ++bounceY;
                    }
                    else if (frame < 4)
                    {
                        bounceX += 2;
                        bounceY += 2;
                    }
                    else if (frame < 6)
                    {
                        bounceX -= 2;
                        bounceY -= 2;
                    }
                    else if (frame < 7)
                    {
                        --bounceX;
                        --bounceY;
                    }
                    else
                    {
                        frame = 0;
                        bounceX = 0;
                        bounceY = 0;
                    }
                    break;
                // Buckles out in speeds[3] = 3 updates, starting with sliderDir 1 left by state 2;
                // then sliderX is forced to 0 and the tubes retract in state 4.
                case 3:
                    if (this.frame >= this.boardSpeeds[3])
                    {
                        if (this.sliderX != 0)
                        {
                            this.sliderX = 0;
                        }
                        this.frame = 0;
                        this.state = 4;
                    }
                    else
                    {
                        ++this.frame;
                        switch (this.sliderDir)
                        {
                            case 1:
                                // Mirrors at half the buckle width as in state 2 and switches to
                                // sliderDir 0, which makes drawBuckles clip the buckles again.
                                this.sliderX += this.sliderStepB;
                                if (this.sliderX > this.buckle.getWidth() / 2)
                                {
                                    this.sliderDir = 0;
                                    this.sliderX -= 2 * (this.sliderX - this.buckle.getWidth()
                                                         / 2);
                                    return;
                                }
                                return;
                            case 0:
                                // Moving in: stops at 0, where the clipped buckles are hidden.
                                this.sliderX -= this.sliderStepB;
                                if (this.sliderX < 0)
                                {
                                    this.sliderX = 0;
                                    return;
                                }
                                return;
                        }
                        return;
                    }
                    break;
                // advanceTube reads frame before the increment here; once it sets phase 5 the
                // title and board leave in state 5.
                case 4:
                    this.advanceTube((byte) 4);
                    ++this.frame;
                    if (this.phase == 5)
                    {
                        this.frame = 0;
                        this.state = 5;
                    }

                    break;
                // advanceTitle subtracts on frames 0 to 4 and sets phase 6 when frame reaches 5;
                // advanceBoard subtracts on frames 1 to 4 and sets state 6 on frame 5, on the same
                // update.
                case 5:
                    this.advanceTitle((byte) 5);
                    ++this.frame;
                    this.advanceBoard((byte) 5);
                    if (this.state == 6)
                    {
                        this.frame = 0;
                        this.phase = 6;
                    }
                    break;
                // Reached once state is 6. While phase is 6 this runs on each update: the sound
                // setting saved in onEnter is put back, music restarts, the shop is closed and
                // battleScreen.mode is set to 2.
                default:
                    if (this.phase == 6)
                    {
                        GameConfig.menuMusicOn = this.savedSound;
                        this.game.updateAudio();
                        this.game.closeStartMenu();
                        this.game.battleScreen.mode = 2;
                    }
                    break;
            }
        }
    }

    /**
     * Moves the title bar for state 0 (down into view) or 5 (back up), using the same frame
     * counter as advanceBoard, which is called right after it in update.
     */
    private void advanceTitle(final byte kind)
    {
        if (kind == 0)
        {
            if (frame < speeds[0])
            {
                // Clamps if titleY ever reaches the target; otherwise the bar moves down one
                // titleStepIn per call.
                if (titleY >= titleBg.getHeight() + titleOffset)
                {
                    titleY = titleBg.getHeight() + titleOffset;
                }
                else
                {
                    titleY += titleStepIn;
                }
            }
            else
            {
                if (titleY != titleBg.getHeight() + titleOffset)
                {
                    titleY = titleBg.getHeight() + titleOffset;
                }
                this.frame = 0;
                this.phase = 1;
            }
        }
        else if (kind == 5)
        {
            // Five calls of titleStepOut lift the bar at least its full travel; then titleY is set
            // to 0 and phase to 6.
            if (frame < speeds[5])
            {
                titleY -= titleStepOut;
            }
            else
            {
                frame = 0;
                titleY = 0;
                phase = 6;
            }
        }
    }

    /**
     * Releases nothing; loaded images and pagers stay referenced by the fields.
     */
    public final void dispose()
    {
    }

    /**
     * The shop draws nothing over the scene after render.
     */
    public final void renderOverlay(final Graphics g)
    {
    }
}
