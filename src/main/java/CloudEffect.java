/*
 * Drifts up to three copies of a cloud image left to right across the screen: update moves and
 * spawns them, and paint draws them shifted by the GameConfig offsets. A slot is free while its
 * m_PosX and m_PosY hold -1024, which both update and paint test. A static helper opens a
 * connection for a URL, sending a GET or a form-encoded POST and resending when the response
 * Content-Type is not accepted; it rethrows any failure without declaring it.
 */
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CloudEffect
{
    private int m_ScreenWidth = 0;
    private int m_ScreenHeight = 0;
    private int m_ImageWidth = 0, m_ImageHeight = 0;
    private Image m_Img;
    private int[] m_PosX;
    private int[] m_PosY;
    /**
     * Counts update calls since the last spawn and stops at 100; a spawn is tried only once it is
     * above 50.
     */
    private int m_RestartTime = 0;

    public CloudEffect(int screenWidth, int screenHeight)
    {
        m_ScreenWidth = screenWidth;
        m_ScreenHeight = screenHeight;

        // 加载素材
        try
        {
            // If loading fails the exception is only logged, m_Img stays null and both image sizes
            // stay 0.
            m_Img = Image.createImage("/png/Game/Cloud.png");
            m_ImageWidth = m_Img.getWidth();
            m_ImageHeight = m_Img.getHeight();

        } catch (Exception e)
        {
            System.out.println("========VCloud===========getImgError========");
        }

        //分配位置数组
        m_PosX = new int[3];
        m_PosY = new int[m_PosX.length];
        //初始物品
        for (int i = 0; i < m_PosX.length; i++)
        {
            // -1024 marks a free slot; update and paint skip any slot whose x holds it.
            m_PosX[i] = -1024;
            m_PosY[i] = -1024;
        }
    }

    public final void update()
    {
        //更新物品位置
        for (int i = 0; i < m_PosX.length; i++)
        {
            if (m_PosX[i] != -1024)
            {
                // An active cloud moves one pixel right per update.
                m_PosX[i]++;
                // The slot is freed once the left edge passes the screen width, e.g. width 240
                // frees it when x reaches 241.
                if (m_PosX[i] > m_ScreenWidth)
                {
                    m_PosX[i] = -1024;
                }
            }
        }

        //生成新物品
        if (m_RestartTime < 100)
        {
            m_RestartTime++;
        }
        // A spawn resets the counter to 0, so 51 more updates pass before the next spawn is tried.
        if (m_RestartTime > 50)
        {
            // A new cloud starts with its right edge at x 0, just off the left side of the screen.
            int baseX = -m_ImageWidth;
            int baseY = 0;
            boolean isOverlap = false;
            for (int i = 0; i < m_PosX.length; i++)
            {
                if (m_PosX[i] == -1024)
                {
                    // Each free slot gets a 30-in-100 roll per eligible update, so several slots
                    // may fill in one call; the overlap check below also sees clouds placed
                    // earlier in the same loop.
                    if (GameUtil.randomInt(100) < 30)
                    {
                        baseY = GameUtil.randomInt(m_ScreenHeight - m_ImageHeight);
                        isOverlap = false;
                        //检查与已有物品的接触
                        for (int j = 0; j < m_PosX.length; j++)
                        {
                            if (m_PosX[j] != -1024)
                            {
                                if (GameUtil.rectsOverlap(baseX, baseY, m_ImageWidth, m_ImageHeight, m_PosX[j], m_PosY[j], m_ImageWidth, m_ImageHeight) == true)
                                {
                                    isOverlap = true;
                                    break;
                                }
                            }
                        }
                        // An overlapping candidate is dropped and the slot stays free for a later
                        // update; only a successful placement resets the timer.
                        if (isOverlap == false)
                        {
                            m_PosX[i] = baseX;
                            m_PosY[i] = baseY;
                            m_RestartTime = 0;
                        }
                    }
                }
            }
        }
    }

    public final void paint(Graphics g)
    {
        for (int i = 0; i < m_PosX.length; i++)
        {
            if (m_PosX[i] != -1024)
            {
                g.drawImage(m_Img, m_PosX[i] + GameConfig.offsetX, m_PosY[i] + GameConfig.offsetY, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Leaves the image and the position arrays unset, so update and paint need the two-argument
     * constructor; the static openConnection needs neither.
     */
    public CloudEffect()
    {
    }

    /**
     * 公用的网络接口
     */
    public static HttpConnection openConnection(String url, String data)
    {
        try
        {
            HttpConnection c = null;

            // At most five attempts: a response whose Content-Type contains none of text/html,
            // application/octet-stream or image/png is closed through TileMap.closeConnection and
            // the request is sent again.
            int max = 5;
            boolean needReturn = false;
            //内容类型不符时关闭连接并重试
            while (needReturn == false && max > 0)
            {
                Connection sms = new XConnection();
                // URLs beginning with sms get an XConnection instead of Connector.open; either way
                // the object is then used as an HttpConnection.
                c = (HttpConnection) (url.startsWith("sms") ? sms : Connector.open(url));

                // Null data means a plain GET; otherwise the data is sent as a form-encoded POST
                // body in UTF-8.
                if (data == null)
                {
                    c.setRequestMethod(HttpConnection.GET);
                }
                else
                {
                    c.setRequestMethod(HttpConnection.POST);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    c.setRequestProperty("Content-Length", String.valueOf(data.length()));

                    OutputStream out = ((OutputConnection) c).openOutputStream();
                    out.write(data.getBytes("UTF-8"));
                    out.close();
                }

                String s = c.getHeaderField("Content-Type");
                if (-1 == s.indexOf("text/html") &&
                        -1 == s.indexOf("application/octet-stream") &&
                        -1 == s.indexOf("image/png"))
                {
                    max--;
                    TileMap.closeConnection(c);
                    continue;
                }
                needReturn = true;
            }

            return c;
        }
        catch (Throwable t)
        {
            // Any Throwable, checked or not, leaves unchanged through rethrow, so callers get the
            // original exception without a throws clause.
            throw rethrow(t);
        }
    }

    //不声明受检异常地向上抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased at runtime, so a checked exception escapes
        // undeclared; the RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
