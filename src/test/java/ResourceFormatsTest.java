/*
 * Checks that the game's bundled resources read the way its screens read them: table files parsed
 * by TableParser with one type byte per column, .act palettes merged into PNG font sheets by
 * BombTarget.buildPng, and glyph tables that let SpriteFont cut a cell for each character of the
 * texts drawn with that font. Resources come from the classpath through read, and table wraps each
 * parse with a check on every row's width. Tests share no state beyond the emulator started once
 * before them.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The shipped tables, palettes and picture fonts, read by TableParser, BombTarget and SpriteFont. */
public class ResourceFormatsTest {

    /**
     * Column types for MapInformation.dbs, one for each of its 11 columns; the map test parses
     * exactly the columns typed 1 as integers.
     */
    private static final byte[] MAP_TYPES = {0, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1};

    @BeforeClass
    public static void host() {
        // Image, Graphics and the game's loaders need the emulator's MIDP classes in this JVM;
        // start does nothing if the emulator already runs.
        MidpHost.start();
    }

    private static byte[] read(String path) throws Exception {
        InputStream in = ResourceFormatsTest.class.getResourceAsStream(path);
        // A missing resource fails here with its path as the message, instead of a
        // NullPointerException inside the loop.
        assertNotNull(path, in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at end of stream; the loop would also stop on 0, which read gives only
        // for an empty buffer.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Parses with the column types the screen passes, and checks every row has cols cells. */
    private static String[][] table(String path, byte[] types, int cols) throws Exception {
        String[][] rows = new TableParser().parseTable(read(path), types);
        assertNotNull(path, rows);
        // A row split into more or fewer cells than the screen indexes would fail here, before any
        // cell is read.
        for (int i = 0; i < rows.length; i++) {
            assertEquals(path, cols, rows[i].length);
        }
        return rows;
    }

    /**
     * Copies column col from row from onward; from 1 on SMS.dbs leaves out row 0, which is drawn
     * with a different font.
     */
    private static String[] column(String[][] rows, int col, int from) {
        String[] out = new String[rows.length - from];
        for (int i = from; i < rows.length; i++) {
            out[i - from] = rows[i][col];
        }
        return out;
    }

    @Test
    public void eachTableGivesTheRowsAndColumnsItsScreenReads() throws Exception {
        // One row a level number: MapScreen reads row levelNumber - 1 in either campaign.
        int levels = Math.max(GameConfig.modeOneMaps.length, GameConfig.modeThreeMaps.length);
        String[][] map = table("/shell/MapInformation.dbs", MAP_TYPES, 11);
        assertEquals(levels, map.length);
        for (int i = 0; i < levels; i++) {
            // Columns 0 and 5 are the texts later drawn with the Synopsis font, so neither may be
            // empty.
            assertTrue(map[i][0].length() > 0 && map[i][5].length() > 0);
            // MapScreen centres on column 1 and parses every position column.
            assertTrue(Integer.parseInt(map[i][1]) > 0);
            for (int col = 2; col < 11; col++) {
                if (MAP_TYPES[col] == 1) {
                    // The value is discarded; a NumberFormatException is the failure.
                    Integer.parseInt(map[i][col]);
                }
            }
        }
        assertEquals(levels, table("/shell/Synopsis.dbs", new byte[]{0}, 1).length);
        // new byte[1] is a single column of type 0.
        assertTrue(table("/custom/failWord.dbs", new byte[1], 1).length >= 6);
        assertTrue(table("/shell/SMS.dbs", new byte[2], 2).length >= 4);
        String[][] credits = table("/shell/Producer.dbs", new byte[2], 2);
        assertTrue(credits.length >= 1);
        for (int i = 0; i < credits.length; i++) {
            Integer.parseInt(credits[i][1]);
        }
        String[][] shop = table("/shell/Shop.dbs", new byte[]{0, 1, 0, 1}, 4);
        assertEquals(13, shop.length);
        for (int i = 0; i < shop.length; i++) {
            // Column 1 must parse as a non-negative integer and column 0 must not be empty.
            assertTrue(Integer.parseInt(shop[i][1]) >= 0 && shop[i][0].length() > 0);
        }
    }

    @Test
    public void actPalettesRecolourTheirFontSheets() throws Exception {
        String[][] pairs = {{"/picfont/upload.png", "/picfont/upload.act"}, {"/picfont/upload.png", "/picfont/missionWord.act"},
                {"/picfont/Producer.png", "/picfont/Producer2.act"}, {"/picfont/Producer.png", "/picfont/Producer3.act"}};
        for (int p = 0; p < pairs.length; p++) {
            byte[] png = read(pairs[p][0]);
            byte[] act = read(pairs[p][1]);
            Image sheet = BombTarget.buildPng(png, act);
            // 208 pixels is 16 cells of 13, the columns and cell width assertMapped loads these
            // sheets with.
            assertEquals(208, sheet.getWidth());
            // buildPng wrote the .act colours over the sheet's PLTE entries.
            String bytes = new String(png, "ISO-8859-1");
            int plte = bytes.indexOf("PLTE");
            assertEquals(new String(act, 0, 6, "ISO-8859-1"), bytes.substring(plte + 4, plte + 10));
        }
    }

    /** Counts the glyph cuts drawText makes and whether each lies inside its sheet. */
    private static class Cuts extends Graphics {
        int count;
        boolean inside = true;

        /**
         * Only drawRegion is overridden, so only cuts from a sheet are counted.
         */
        public void drawRegion(Image src, int x, int y, int w, int h, int transform, int dx, int dy, int anchor) {
            count++;
            // Once any cut passes a sheet edge, inside stays false, since &= never sets it back.
            inside &= x >= 0 && y >= 0 && x + w <= src.getWidth() && y + h <= src.getHeight();
        }
    }

    /**
     * Loads a 16-column sheet of rows rows and requires each character, drawn alone, to make
     * exactly one cut lying inside the sheet; the failure message names the character.
     */
    private static void assertMapped(String font, int rows, String[] texts) {
        SpriteFont sheet = new SpriteFont();
        sheet.loadGlyphs(font + ".tbl", font + ".png", 16, rows);
        assertEquals(font, 13, sheet.getCellWidth());
        assertEquals(font, 13, sheet.getCellHeight());
        for (int t = 0; t < texts.length; t++) {
            for (int i = 0; i < texts[t].length(); i++) {
                Cuts g = new Cuts();
                // One character a call, so a count above 1 or of 0 points at that character.
                sheet.drawText(g, texts[t].substring(i, i + 1), 0, 0, true);
                assertTrue(font + " lacks '" + texts[t].charAt(i) + "'", g.count == 1 && g.inside);
            }
        }
    }

    private static String text(String name) throws Exception {
        // as GameUtil.loadTextResource: UTF-8, first character dropped
        return new String(read("/picfont/" + name + ".txt"), "UTF-8").substring(1);
    }

    @Test
    public void fontsMapEveryCharacterOfTheTextsDrawnWithThem() throws Exception {
        // The texts checked are the tables' own cells, parsed as in the first test.
        String[][] map = table("/shell/MapInformation.dbs", MAP_TYPES, 11);
        String[][] sms = table("/shell/SMS.dbs", new byte[2], 2);
        String[][] shop = table("/shell/Shop.dbs", new byte[]{0, 1, 0, 1}, 4);
        assertMapped("/picfont/Synopsis", 39, column(map, 0, 0));
        assertMapped("/picfont/Synopsis", 39, column(map, 5, 0));
        assertMapped("/picfont/Synopsis", 39, column(table("/shell/Synopsis.dbs", new byte[]{0}, 1), 0, 0));
        assertMapped("/picfont/Synopsis", 39, new String[]{text("Help"), text("About")});
        assertMapped("/picfont/fail", 4, column(table("/custom/failWord.dbs", new byte[1], 1), 0, 0));
        assertMapped("/picfont/Producer", 7, column(table("/shell/Producer.dbs", new byte[2], 2), 0, 0));
        // Row 0 of SMS.dbs uses the Verification font; the shopping font is checked against the
        // rest.
        assertMapped("/smspng/picfont/Verification", 6, new String[]{sms[0][0]});
        assertMapped("/smspng/picfont/shopping", 13, column(sms, 0, 1));
        assertMapped("/smspng/picfont/shopping", 13, column(shop, 0, 0));
        assertMapped("/smspng/picfont/shopping", 13, column(shop, 2, 0));
        // Texts the code itself draws with a picture font (ShopScene, WinScene, MenuDialog,
        // ScoreUploadScreen, RankingScreen).
        assertMapped("/smspng/picfont/shopping", 13, new String[]{"本关不支持这个道具。"});
        assertMapped("/picfont/Win", 4, new String[]{"戎马半生，因为信仰，我杀死了自己的老师，自己的朋友，与世界为敌。",
                "曲终人散，为了赎罪，我击毁了自己的指挥部，也击毁了自己的信仰。", "我不过是战争的棋子，而战争不过是政治的棋子。",
                "与其说是战争毁灭了我们，不如说是我们在战争中得到了新生。"});
        assertMapped("/picfont/names", 3, new String[]{"瓦图京", "卡图科夫", "肯斯佩尔", "古德里安", "隆美尔", "曼施坦因", "朱可夫",
                "帝国元首", "保卢斯", "魏特曼", "萨莫金", "拉夫里年科", "所有人"});
        assertMapped("/picfont/upload", 3, new String[]{"荣誉值：0123456789", "是否上传积分？", "...上传中 请稍后...", "上传成功！",
                "当前排名：", "按确定键查看排行榜"});
        assertMapped("/picfont/UploadName", 4, new String[]{"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"});
    }

    @Test
    public void aWallTowerLoadsItsPicture() throws Exception {
        Tower wall = new Tower();
        wall.setStats(100, 0, (byte) 8, (byte) 1);
        wall.setPosition(0, 0, 16, 16);
        // get with a null owner reads the static field; the test expects these two calls on a wall
        // to have filled it.
        assertNotNull(MidpHost.get(null, Tower.class, "badBarrierImage"));
    }
}
