/*
 * Checks the game's GzipInflater against gzip streams built with java.util.zip, SaveStore's single
 * record across reopenings, and TextPager's line breaking and page finishing with a SpriteFont.
 * MidpHost.start runs once before the tests so that Image and the record store work as on a
 * device, but no game is started here.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** GzipInflater, SaveStore and TextPager on the data the game gives them. */
public class CoreFormatsTest {

    @BeforeClass
    public static void host() {
        MidpHost.start();
    }

    /**
     * The anonymous subclass sets the protected Deflater in an instance initializer, which runs
     * after the GZIPOutputStream constructor and before any data is written, so the chosen level
     * covers the whole body.
     */
    private static byte[] gzip(byte[] data, int level) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out) {
            { def.setLevel(level); }
        };
        gz.write(data);
        gz.close();
        return out.toByteArray();
    }

    @Test
    public void gzipMembersInflateToTheOriginalBytes() throws Exception {
        byte[] text = new byte[5000];
        for (int i = 0; i < text.length; i++) {
            text[i] = (byte) "tank battle map ".charAt(i % 16);
        }
        byte[] noise = new byte[3000];
        new Random(7).nextBytes(noise);
        // level 0 gives stored blocks, repeated text dynamic Huffman blocks, short text fixed ones
        assertArrayEquals(noise, GzipInflater.inflate(gzip(noise, Deflater.NO_COMPRESSION)));
        assertArrayEquals(text, GzipInflater.inflate(gzip(text, Deflater.BEST_COMPRESSION)));
        assertArrayEquals("ab".getBytes(), GzipInflater.inflate(gzip("ab".getBytes(), 9)));
        // Empty input still makes a complete gzip member, and inflating it must give a zero-length
        // array, not null or an error.
        assertEquals(0, GzipInflater.inflate(gzip(new byte[0], 9)).length);
    }

    @Test
    public void gzipHeaderWithFileNameIsSkipped() throws Exception {
        byte[] body = "level data".getBytes();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // nowrap true gives raw deflate data with no zlib header or checksum, so the gzip header
        // and trailer can be written by hand around it.
        DeflaterOutputStream d = new DeflaterOutputStream(raw, new Deflater(9, true));
        d.write(body);
        d.close();
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(body);
        ByteArrayOutputStream g = new ByteArrayOutputStream();
        // Magic 1f 8b, method 8 for deflate, flag 8 for FNAME, then four mtime bytes, XFL and OS:
        // ten bytes, after which a zero-terminated file name must follow.
        g.write(new byte[] {0x1f, (byte) 0x8b, 8, 8, 0, 0, 0, 0, 0, 0});
        g.write("map.bin\0".getBytes());
        g.write(raw.toByteArray());
        long c = crc.getValue();
        int n = body.length;
        // The trailer is the CRC32 and then the input length, each as four little-endian bytes,
        // low byte first.
        g.write(new byte[] {(byte) c, (byte) (c >> 8), (byte) (c >> 16), (byte) (c >> 24),
                (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
        assertArrayEquals(body, GzipInflater.inflate(g.toByteArray()));
    }

    @Test
    public void saveStoreKeepsOneRecordThatIsOverwritten() {
        SaveStore s = new SaveStore();
        s.open("CoreFormatsTest_store");
        assertNull(s.read());
        s.close();
        // open is called again with no close between writes; the final read returns only the
        // second array, so each write replaces the one record rather than adding another.
        s.open("CoreFormatsTest_store");
        s.write(new byte[] {1, 2, 3});
        s.open("CoreFormatsTest_store");
        s.write(new byte[] {9, 8});
        s.open("CoreFormatsTest_store");
        assertArrayEquals(new byte[] {9, 8}, s.read());
    }

    @Test
    public void textPagerBreaksAtTheWidthAndAtCrLf() {
        SpriteFont font = new SpriteFont();
        // 16 columns of 13-px cells: a full-width character is 13 px wide, an ASCII one 7
        font.loadSheet("/picfont/fail.tbl", Image.createImage(208, 13), 0, 1);
        TextPager pager = new TextPager(font);
        pager.setText("aaaaaaaaaa\r\nbb", 0, 0, 35, 100, 0, 12);
        // 10 letters at 7 px in 35 px: 5 a line; the CR LF then ends the third line
        assertEquals(4 * 14, pager.getTotalHeight());
        assertEquals(35, pager.getLineWidth(0));
        assertEquals(14, pager.getLineWidth(3));
    }

    @Test
    public void textPagerTypesAnEmptyTextAndFinishesIt() {
        SpriteFont font = new SpriteFont();
        font.loadSheet("/picfont/fail.tbl", Image.createImage(208, 13), 0, 1);
        TextPager pager = new TextPager(font);
        pager.setText("", 0, 0, 35, 100, 0, 12); // typewriter mode, as a new pager starts
        // An empty text must survive a paint and a typed character without throwing before the
        // keys finish it.
        pager.paint(Image.createImage(40, 40).getGraphics());
        pager.advanceChar();
        pager.handleKey(-5); // shows the whole page
        pager.handleKey(-5); // leaves the last page
        assertTrue(pager.isFinished());
    }
}
