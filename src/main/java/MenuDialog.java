/*
 * Draws a character dialog box: a speaker portrait, a frame tiled from slices of one template
 * image, the speaker's name, and the paged chat text inside a two-piece text frame. setup must run
 * first; it loads the images, builds the fonts and the TextPagers, and measures the frame. show
 * then picks the portrait and name from a mode code and positions the box. On each frame,
 * nextFrame advances the text and a blink counter, scrollBy passes keys to the text pager, and
 * paint draws everything. release drops all images and pagers, after which setup loads them again.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuDialog
{
    private int m_ScreenWidth = 0;
    private TextPager m_ChatContent;
    private SpriteFont m_ChatFont;
    private TextPager m_ChatName;
    private SpriteFont m_NameFont;
    /**
     * Cycles 0 to 9 in nextFrame; paint shows the skip hint while it is below 6.
     */
    private int m_AnimFrame = 0;
    private Image m_Overleap;
    private Image m_Knispel;
    private Image m_Rommel;
    private Image m_Manstein;
    private Image m_Guderian;
    private Image m_Katukov;
    private Image m_Vatutin;
    private Image m_Zhukov;
    private Image m_BlackShadow;
    private Image m_Template;
    private Image m_Portrait;
    private Image m_ChatBg;
    private byte m_AlignType;
    private byte m_ChatState;
    /**
     * 1 puts the portrait at the right edge of the box, 0 at the left; paint sets it again on
     * every call from m_ChatState.
     */
    private byte m_Flip;
    /**
     * Sizes of the template slices, the tile counts and the box size, all filled in by setup from
     * the template size and the destination rectangle.
     */
    private int m_CornerSrcW, m_CornerSrcH, m_EdgeSrcW, m_EdgeSrcH;
    private int m_spanW, m_spanH;
    private int m_sideW, m_sideH, m_sideWW, m_sideHH;
    private int m_TileWCount, m_TileHCount;
    private int m_DrawW, m_DrawH;
    private Rect m_DrawRect;
    private Rect m_DrawText;

    public MenuDialog()
    {
        m_ScreenWidth = 320;
    }

    public final void setup(String chatText, String chatFontDef, Image[] chatFontImgs, int chatHorizontalSpacing, int chatVerticalSpacing, String chatNameText, String chatNameFontDef, int chatNameHorizontalSpacing, int chatNameVerticalSpacing, Rect dstRect)
    {
        try
        {
            // Each image is loaded only while its field is null, so repeated setup calls reuse
            // what is already loaded; an IOException stops the remaining loads and leaves those
            // fields null.
            if (m_Template == null)
            {
                m_Template = Image.createImage("/png/VMenuAnimation/Template.png");
            }
            if (m_ChatBg == null)
            {
                m_ChatBg = Image.createImage("/png/Game/DialogFrame.png");
            }
            if(m_Knispel==null){
                m_Knispel = Image.createImage("/png/Game/Knispel.png");
            }
            if(m_Rommel==null){
                m_Rommel = Image.createImage("/png/Game/Rommel.png");
            }
            if(m_Manstein==null){
                m_Manstein = Image.createImage("/png/Game/Manstein.png");
            }
            if(m_Guderian==null){
                m_Guderian = Image.createImage("/png/Game/Guderian.png");
            }
            if(m_Katukov==null){
                m_Katukov = Image.createImage("/png/Game/Katukov.png");
            }
            if(m_Vatutin==null){
                m_Vatutin = Image.createImage("/png/Game/Vatutin.png");
            }
            if(m_Zhukov==null){
                m_Zhukov = Image.createImage("/png/Game/Zhukov.png");
            }
            if(m_BlackShadow==null){
                m_BlackShadow = Image.createImage("/png/Game/BlackShadow.png");
            }
            // The skip hint is loaded only when GameConfig.skipMode is non-zero; otherwise
            // m_Overleap stays null and paint never draws it.
            if (GameConfig.skipMode != 0)
            {
                if (m_Overleap == null)
                {
                    m_Overleap = Image.createImage("/png/Game/Overleap.png");
                }
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        //定义聊天用的格式
        m_ChatFont = new SpriteFont();
        //字体
        if (chatFontDef != null)
        {
            // With a glyph definition, chat and name text go into one font when both name text and
            // name font are given, else only the chat text; with sheet images instead, loadSheets
            // is used; with neither, the font is created but nothing is loaded.
            if (chatNameText != null && chatNameFontDef != null)
            {
                m_ChatFont.loadAll(chatText, chatNameText, chatFontDef, chatNameFontDef, 16, chatVerticalSpacing, 16, chatNameVerticalSpacing);
            }
            else
            {
                m_ChatFont.loadGlyphs(chatText, chatFontDef, 16, chatVerticalSpacing);
            }
        }
        else if (chatFontImgs != null)
        {
            m_ChatFont.loadSheets(chatText, chatNameText,
                    chatFontImgs, chatNameFontDef,
                    13, 13,
                    16, chatNameVerticalSpacing);
        }
        m_ChatContent = new TextPager(m_ChatFont);
        //名字栏的格式
        m_NameFont = new SpriteFont();
        m_NameFont.loadGlyphs("/picfont/names.tbl", "/picfont/names.png", 16, 3);
        m_ChatName = new TextPager(m_NameFont);
        // The name pager uses mode 1, while show sets the chat pager to mode 0.
        m_ChatName.setMode((byte) 1);

        // The template is cut on a grid of 90 by 36 units: corners are 11 by 11 units, the top and
        // bottom edge slice starts at (11, 1) and spans 68 by 5, and the side slice starts at (1,
        // 11) and spans 5 by 14. A 180 by 72 template gives 22 by 22 corners, an edge slice at
        // (22, 2) of 136 by 10, and a side slice at (2, 22) of 10 by 28.
        m_CornerSrcW = m_Template.getWidth() * 11 / 90;
        m_CornerSrcH = m_Template.getHeight() * 11 / 36;
        m_EdgeSrcW = m_Template.getWidth() * 11 / 90;
        m_EdgeSrcH = m_Template.getHeight() / 36;
        m_spanW = m_Template.getWidth() * 68 / 90;
        m_spanH = m_Template.getHeight() * 5 / 36;
        m_sideW = m_Template.getWidth() * 5 / 90;
        m_sideH = m_Template.getHeight() * 14 / 36;
        m_sideWW = m_Template.getWidth() / 90;
        m_sideHH = m_Template.getHeight() * 11 / 36;

        // The caller's Rect is kept by reference, so when show moves m_DrawRect.y it also moves
        // the caller's object.
        m_DrawRect = dstRect;
        m_DrawW = m_DrawRect.width;
        m_DrawH = m_DrawRect.height;

        m_DrawText = new Rect();
        m_DrawText.width = GameUtil.scaleX(201);
        m_DrawText.height = GameUtil.scaleY(35);
        // The text area is 201 scaled units wide and sits 27 scaled units below the box top; its x
        // is computed from the box width alone, centring a 200-unit span.
        m_DrawText.x = (dstRect.width - GameUtil.scaleX(200)) / 2;
        m_DrawText.y = m_DrawRect.y + GameUtil.scaleY(27);
        //计算拼接四边框时的贴图个数
        m_TileWCount = (m_DrawW % m_spanW) == 0 ? (m_DrawW / m_spanW) : (m_DrawW / m_spanW + 1);
        m_TileHCount = (m_DrawH % m_sideH) == 0 ? (m_DrawH / m_sideH) : (m_DrawH / m_sideH + 1);
    }

    public final boolean isDone()
    {
        // Valid only after setup, which creates m_ChatContent.
        return m_ChatContent.isFinished();
    }

    public final void show(byte chatMode, byte alignType, String chatText, int dialogX, int dialogY)
    {
        //聊天的模式
        m_ChatState = chatMode;
        //文字内容
        String chatName = null;
        // Codes 0 to 6 have their own portraits; 7, 8 and 10 to 13 share the black silhouette. Any
        // other code, 9 included, leaves the previous portrait in place and passes a null name.
        switch (m_ChatState)
        {
            case 0:
                m_Portrait = m_Vatutin;
                chatName = "瓦图京";
                break;
            case 1:
                m_Portrait = m_Katukov;
                chatName = "卡图科夫";
                break;
            case 2:
                m_Portrait = m_Knispel;
                chatName = "肯斯佩尔";
                break;
            case 3:
                m_Portrait = m_Guderian;
                chatName = "古德里安";
                break;
            case 4:
                m_Portrait = m_Rommel;
                chatName = "隆美尔";
                break;
            case 5:
                m_Portrait = m_Manstein;
                chatName = "曼施坦因";
                break;
            case 6:
                m_Portrait = m_Zhukov;
                chatName = "朱可夫";
                break;
            case 7:
                m_Portrait = m_BlackShadow;
                chatName = "帝国元首";
                break;
            case 8:
                m_Portrait = m_BlackShadow;
                chatName = "保卢斯";
                break;            
            case 10:
                m_Portrait = m_BlackShadow;
                chatName = "魏特曼";
                break;
            case 11:
                m_Portrait = m_BlackShadow;
                chatName = "萨莫金";
                break;
            case 12:
                m_Portrait = m_BlackShadow;
                chatName = "拉夫里年科";
                break;
            case 13:
                m_Portrait = m_BlackShadow;
                chatName = "所有人";
                break;
        }
        //图片显示的顺序
        if (alignType == 1)
        {
            // Align 1 puts the box top at y 162; align 0 puts its bottom at 320, the value held in
            // m_ScreenWidth. Other values keep the previous position and alignment. The text area
            // moves with the box, staying 27 scaled units below its top.
            m_AlignType = 1;
            m_DrawRect.y = 162;
            m_DrawText.y = m_DrawRect.y + GameUtil.scaleY(27);
        }
        else if (alignType == 0)
        {
            m_AlignType = 0;
            m_DrawRect.y = m_ScreenWidth - m_DrawRect.height;
            m_DrawText.y = m_DrawRect.y + GameUtil.scaleY(27);
        }
        m_ChatContent.setMode((byte) 0);
        m_ChatContent.setText(chatText, m_DrawText.x, m_DrawText.y, m_DrawText.width, m_DrawText.height, 13, 13);
        // The name sits 13 pixels left of and 16 above the chat text and uses the same width and
        // height.
        m_ChatName.setText(chatName, m_DrawText.x - 13, m_DrawText.y - 16, m_DrawText.width, m_DrawText.height, 13, 13);
    }

    public final void paint(Graphics g)
    {
        // Any exception, for example from painting before setup, is swallowed, so that frame is
        // left partly drawn.
        try
        {
            // Speaker codes 1 and 2 are drawn at the right side of the box.
            if(m_ChatState ==1 || m_ChatState ==2){
                m_Flip = 1;
            }else{
                 m_Flip = 0;
            }
            if (m_DrawRect != null)
            {
                //绘制人物半身照
                if(m_Portrait !=null){
                    if(m_AlignType == 1){
                        // The portrait stands on the box, with its bottom row one pixel over the
                        // top edge, and is inset one pixel from the left or right edge according
                        // to m_Flip. For align 0 the y is worked out from 320 minus the box
                        // height, which matches m_DrawRect.y as show sets it.
                        g.drawImage(m_Portrait,(m_Flip == 0) ?m_DrawRect.x+1:(m_DrawRect.x + m_DrawRect.width - m_Portrait.getWidth()-1), m_DrawRect.y - m_Portrait.getHeight()+1, Graphics.LEFT | Graphics.TOP);
                    }else if(m_AlignType == 0){
                        g.drawImage(m_Portrait, (m_Flip == 0) ?m_DrawRect.x+1:(m_DrawRect.x + m_DrawRect.width - m_Portrait.getWidth()-1), m_ScreenWidth-m_DrawRect.height - m_Portrait.getHeight()+1, Graphics.LEFT | Graphics.TOP);
                    }
                }
                //设置遮罩区
                int backupx = g.getClipX();
                // The old clip is saved so it can be restored after the frame, whose rounded-up
                // tile counts draw past the box edges and must be cut off there.
                int backupy = g.getClipY();
                int backupw = g.getClipWidth();
                int backuph = g.getClipHeight();
                g.setClip(m_DrawRect.x, m_DrawRect.y, m_DrawRect.width, m_DrawRect.height);

                //绘制对话框背景
                g.setColor(0);
                // The black fill covers only the interior: it is inset on the left and right by
                // the side slice plus its offset, and on the top and bottom by the edge slice plus
                // its offset.
                g.fillRect(m_DrawRect.x + m_sideW + m_sideWW, m_DrawRect.y + m_spanH + m_EdgeSrcH, m_DrawRect.width - 2 * (m_sideW + m_sideWW), m_DrawRect.height - 2 * (m_spanH + m_EdgeSrcH));
                //上下侧边
                for (int i = 0; i < m_TileWCount; i++)
                {
                    // Edges come first, then sides, then corners, so the corners are painted last
                    // and cover the ends of the tiled strips.
                    GameUtil.drawImageClipped(g, m_Template, m_EdgeSrcW, m_EdgeSrcH, m_spanW, m_spanH, m_DrawRect.x + i * m_spanW, m_DrawRect.y + m_EdgeSrcH);
                    GameUtil.drawImageClipped(g, m_Template, m_EdgeSrcW, m_EdgeSrcH, m_spanW, m_spanH, m_DrawRect.x + i * m_spanW, m_DrawRect.y + m_DrawRect.height - (m_spanH + m_EdgeSrcH));
                }
                //左右侧边
                for (int i = 0; i < m_TileHCount; i++)
                {
                    GameUtil.drawImageClipped(g, m_Template, m_sideWW, m_sideHH, m_sideW, m_sideH, m_DrawRect.x + m_sideWW, m_DrawRect.y + i * m_sideH);
                    GameUtil.drawImageClipped(g, m_Template, m_sideWW, m_sideHH, m_sideW, m_sideH, m_DrawRect.x + m_DrawRect.width - (m_sideWW + m_sideW), m_DrawRect.y + i * m_sideH);
                }
                //四个角
                GameUtil.drawImageClipped(g, m_Template, 0, 0, m_CornerSrcW, m_CornerSrcH, m_DrawRect.x, m_DrawRect.y);
                GameUtil.drawImageClipped(g, m_Template, m_Template.getWidth() - m_CornerSrcW, 0, m_CornerSrcW, m_CornerSrcH, m_DrawRect.x + m_DrawRect.width - m_CornerSrcW, m_DrawRect.y);
                GameUtil.drawImageClipped(g, m_Template, 0, m_Template.getHeight() - m_CornerSrcH, m_CornerSrcW, m_CornerSrcH, m_DrawRect.x, m_DrawRect.y + m_DrawRect.height - m_CornerSrcH);
                GameUtil.drawImageClipped(g, m_Template, m_Template.getWidth() - m_CornerSrcW, m_Template.getHeight() - m_CornerSrcH, m_CornerSrcW, m_CornerSrcH, m_DrawRect.x + m_DrawRect.width - m_CornerSrcW, m_DrawRect.y + m_DrawRect.height - m_CornerSrcH);
                // The clip is restored before the hint and text, which are drawn outside the box
                // clip.
                g.setClip(backupx, backupy, backupw, backuph);

                if (m_Overleap != null)
                {
                    // With nextFrame cycling 0 to 9, the hint shows for six frames out of every
                    // ten, which makes it blink.
                    if (m_AnimFrame < 6)
                    {
                        g.drawImage(m_Overleap, m_DrawRect.x + m_DrawRect.width - m_Overleap.getWidth() - GameUtil.scaleX(10), m_DrawRect.y + GameUtil.scaleY(9), Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
            //绘制名字
            m_ChatName.paint(g);
            //绘制文字
            m_ChatContent.paint(g);
            //绘制文字框
            GameUtil.drawImageClipped(g, m_ChatBg, 0, 0, m_ChatBg.getWidth() / 2, m_ChatBg.getHeight(), m_DrawText.x - GameUtil.scaleX(5), m_DrawText.y - GameUtil.scaleY(1));
            // The text frame image is split in half: the left half goes at the top-left of the
            // text area and the right half at its bottom-right, each 5 by 1 scaled units outward,
            // so one image frames the area. Both halves are drawn after the name and text, so they
            // lie over them.
            GameUtil.drawImageClipped(g, m_ChatBg, m_ChatBg.getWidth() / 2, 0, m_ChatBg.getWidth() / 2, m_ChatBg.getHeight(), m_DrawText.x + m_DrawText.width + GameUtil.scaleX(5) - m_ChatBg.getWidth() / 2, m_DrawText.y + m_DrawText.height + GameUtil.scaleY(1) - m_ChatBg.getHeight());
        } catch (Exception e)
        {
        }
    }

    public final void scrollBy(int keyCode)
    {
        if (m_ChatContent != null)
        {
            // Does nothing before setup or after release.
            m_ChatContent.handleKey(keyCode);
        }
    }

    public final void nextFrame()
    {
        if (m_ChatContent != null)
        {
            // Moves the chat pager on by one step per frame, then steps the 0 to 9 blink counter
            // that paint uses.
            m_ChatContent.advanceChar();
        }        
        if (m_AnimFrame < 9)
        {
            m_AnimFrame++;
        }        
        else
        {
            m_AnimFrame = 0;
        }
    }

    public final void release()
    {
        // After release every lazily loaded image is null again, so the next setup loads them all.
        m_Overleap = null;
        m_Knispel = null;
        m_Rommel = null;
        m_Manstein = null;
        m_Guderian = null;
        m_Katukov = null;
        m_Vatutin = null;
        m_Zhukov = null;
        m_BlackShadow = null;
        m_Template = null;
        m_Portrait = null;
        m_ChatBg = null;
        m_DrawRect = null;
        m_DrawText = null;
        
        if (m_ChatContent != null)
        {
            m_ChatContent.release();
            m_ChatContent = null;
        }
        if (m_ChatFont != null)
        {
            m_ChatFont.releaseImages();
            m_ChatFont = null;
        }
        if (m_ChatName != null)
        {
            m_ChatName.release();
            m_ChatName = null;
        }
        if (m_NameFont != null)
        {
            m_NameFont.releaseImages();
            m_NameFont = null;
        }
    }
}
