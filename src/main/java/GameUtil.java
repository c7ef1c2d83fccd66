/*
 * Collects the static helpers a MIDP game relies on: clipped drawing of image regions, digit and
 * letter strips, seven-segment digits, mirrored and rotated pixel output, alpha overlays,
 * table-driven fixed-point sine and cosine, integer square roots, resource and text loading, text
 * measuring and tagged-field parsing, plus saving and restoring GameConfig state through
 * SaveStore. All state is static and shared; the constructor only sets midlet, which the resource
 * loaders dereference, and the font fields hold nothing until initFont runs. Each save method
 * flattens GameConfig fields into an int array that writeIntBytes packs big-endian, and the
 * matching load method decodes it with bytesToInts and assigns the fields back in the same order.
 * saveLevelData writes only the levels whose bits are set in GameConfig.unsavedSlots.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds no instance state; creating an instance matters only because the constructor replaces the
 * shared midlet.
 */
public final class GameUtil {
    /**
     * Used only through getClass() for resource lookups. resourceLength dereferences it outside
     * its try block, so while it is null resourceLength and loadResource throw
     * NullPointerException, whereas loadTextResource catches that exception and returns null.
     */
    public static Midlet midlet;
    /**
     * One generator shared by every randomInt call, created when the class initialises.
     */
    private static Random random = new Random();
    /**
     * Null, and the three metrics below 0, until initFont runs. Each metric is cast to byte, so a
     * width or height above 127 would wrap to a negative number.
     */
    public static Font font;
    public static byte cjkCharWidth;
    public static byte fontHeight;
    public static byte dotWidth;
    // Sine of 0..90 degrees, scaled to 0..255.
    private static int[] sinTable;

    static {
        // The 91 slots cover 0 through 90 degrees inclusive; slot 0 keeps the array default of 0,
        // and sinFixed mirrors these values into the other three quadrants.
        int[] table = new int[91];
        table[1] = 4;
        table[2] = 8;
        table[3] = 13;
        table[4] = 17;
        table[5] = 22;
        table[6] = 26;
        table[7] = 31;
        table[8] = 35;
        table[9] = 39;
        table[10] = 44;
        table[11] = 48;
        table[12] = 53;
        table[13] = 57;
        table[14] = 61;
        table[15] = 65;
        table[16] = 70;
        table[17] = 74;
        table[18] = 78;
        table[19] = 83;
        table[20] = 87;
        table[21] = 91;
        table[22] = 95;
        table[23] = 99;
        table[24] = 103;
        table[25] = 107;
        table[26] = 111;
        table[27] = 115;
        table[28] = 119;
        table[29] = 123;
        table[30] = 127;
        table[31] = 131;
        table[32] = 135;
        table[33] = 138;
        table[34] = 142;
        table[35] = 146;
        table[36] = 149;
        table[37] = 153;
        table[38] = 156;
        table[39] = 160;
        table[40] = 163;
        table[41] = 167;
        table[42] = 170;
        table[43] = 173;
        table[44] = 177;
        table[45] = 180;
        table[46] = 183;
        table[47] = 186;
        table[48] = 189;
        table[49] = 192;
        table[50] = 195;
        table[51] = 198;
        table[52] = 200;
        table[53] = 203;
        table[54] = 206;
        table[55] = 208;
        table[56] = 211;
        table[57] = 213;
        table[58] = 216;
        table[59] = 218;
        table[60] = 220;
        table[61] = 223;
        table[62] = 225;
        table[63] = 227;
        table[64] = 229;
        table[65] = 231;
        table[66] = 232;
        table[67] = 234;
        table[68] = 236;
        table[69] = 238;
        table[70] = 239;
        table[71] = 241;
        table[72] = 242;
        table[73] = 243;
        table[74] = 245;
        table[75] = 246;
        table[76] = 247;
        table[77] = 248;
        table[78] = 249;
        table[79] = 250;
        table[80] = 251;
        table[81] = 251;
        table[82] = 252;
        table[83] = 253;
        table[84] = 253;
        table[85] = 254;
        table[86] = 254;
        table[87] = 254;
        table[88] = 254;
        table[89] = 254;
        table[90] = 255;
        sinTable = table;
    }

    /**
     * Each construction creates a new Midlet and overwrites the static field, so the resource
     * loaders use the most recent one.
     */
    public GameUtil() {
        midlet = new Midlet();
    }

    public static final void initFont() {
        // Font.getFont(0, 0, 8) asks for the system face, plain style and small size by their MIDP
        // constant values; the metrics below come from whatever font the device returns.
        font = Font.getFont(0, 0, 8);
        // Width of the single escaped character; dotWidth below is measured the same way from a
        // period.
        cjkCharWidth = (byte) font.charWidth('\u623f');
        fontHeight = (byte) font.getHeight();
        dotWidth = (byte) font.charWidth('.');
    }

    // Draws the region (srcX, srcY, width, height) of the image at (x, y), clipped to the current clip.
    public static final void drawImageClipped(Graphics g, Image image, int srcX, int srcY, int width, int height, int x, int y) {
        // Computes the overlap of the destination rectangle (x, y, width, height) with the current
        // clip, one axis at a time, and returns without drawing as soon as either axis has no
        // overlap. A null image only prints a message.
        if (image == null) {
            System.out.println("\u56fe\u7247\u4e3a\u7a7a!!!!");
        } else {
            // Graphics.setClip replaces the clip rather than intersecting it, so the intersection
            // is worked out by hand here and the caller's clip is saved for restoring after the
            // draw.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            int newClipX;
            int newClipWidth;
            // Horizontal pass for a region wider than the clip, where the overlap can be cut on
            // the left, the right or both. Example: clip x 100 width 20 and a region at x 90 width
            // 50 ending at 140, past the clip's right edge 120, take the second case below and
            // keep the whole clip, 100 width 20.
            if (clipWidth < width) {
                // A region ending at or before the clip's left edge cannot show; ending exactly on
                // that edge counts as no overlap because the right bound is exclusive.
                if (x + width < clipX || x + width == clipX) {
                    return;
                }

                // Region starts left of the clip and ends inside it: keep from the clip's left
                // edge to the region's right edge. Example: clip 100 width 20 and a region at x 90
                // width 25 give a new clip at 100 width 15.
                if (x < clipX && x + width > clipX && x + width < clipX + clipWidth) {
                    newClipX = clipX;
                    newClipWidth = x + width - clipX;
                } else if (x < clipX && x + width > clipX && (x + width > clipX + clipWidth || x + width == clipX + clipWidth)) {
                    newClipX = clipX;
                    newClipWidth = clipWidth;
                } else {
                    // Any region starting left of the clip was settled above, so this test only
                    // rejects one starting at or past the clip's right edge. A region starting
                    // inside keeps from x to the clip's right edge, since being wider than the
                    // clip it always runs past that edge.
                    if ((x <= clipX && x != clipX || x >= clipX + clipWidth)) {
                        return;
                    }

                    newClipX = x;
                    newClipWidth = clipX + clipWidth - x;
                }
            } else {
                // Region no wider than the clip; the same left-edge rejection comes first.
                if (x + width < clipX || x + width == clipX) {
                    return;
                }

                // Starting left of the clip, the region cannot also pass the right edge here,
                // because x + width < clipX + width <= clipX + clipWidth, so cutting the left side
                // is enough. Example: clip 0 width 240 and a region at x -10 width 50 give a new
                // clip at 0 width 40.
                if (x < clipX && x + width > clipX) {
                    newClipX = clipX;
                    newClipWidth = x + width - clipX;
                } else if ((x > clipX || x == clipX) && (x + width < clipX + clipWidth || x + width == clipX + clipWidth)) {
                    // Region lies fully inside: the new clip is the region itself.
                    newClipX = x;
                    newClipWidth = width;
                } else {
                    // What remains is a region starting inside the clip and running past its right
                    // edge, which is cut at that edge; one starting at or beyond the edge draws
                    // nothing.
                    if (x >= clipX + clipWidth || x + width <= clipX + clipWidth) {
                        return;
                    }

                    newClipX = x;
                    newClipWidth = clipX + clipWidth - x;
                }
            }

            int newClipY;
            int newClipHeight;
            // Vertical pass, following the same rules with y, height and the clip's top and bottom
            // edges; the horizontal result is only applied once this pass also finds an overlap.
            if (clipHeight < height) {
                if (y + height < clipY || y + height == clipY) {
                    return;
                }

                if (y < clipY && y + height > clipY && y + height < clipY + clipHeight) {
                    newClipY = clipY;
                    newClipHeight = y + height - clipY;
                } else if (y < clipY && y + height > clipY && (y + height > clipY + clipHeight || y + height == clipY + clipHeight)) {
                    newClipY = clipY;
                    newClipHeight = clipHeight;
                } else {
                    if ((y <= clipY && y != clipY) || y >= clipY + clipHeight) {
                        return;
                    }

                    newClipY = y;
                    newClipHeight = clipY + clipHeight - y;
                }
            } else {
                // Region no taller than the clip. The last two cases come in the opposite order to
                // the horizontal pass but split the same way: running past the bottom is cut
                // there, lying fully inside keeps the full height.
                if (y + height < clipY || y + height == clipY) {
                    return;
                }

                if (y < clipY && y + height > clipY) {
                    newClipY = clipY;
                    newClipHeight = y + height - clipY;
                } else if ((y <= clipY && y != clipY) || (y + height >= clipY + clipHeight && y + height != clipY + clipHeight)) {
                    // Regions starting above the clip were settled by the branches before, so only
                    // one starting at or below the clip's bottom edge is rejected here.
                    if (y >= clipY + clipHeight || y + height <= clipY + clipHeight) {
                        return;
                    }

                    newClipY = y;
                    newClipHeight = clipY + clipHeight - y;
                } else {
                    newClipY = y;
                    newClipHeight = height;
                }
            }

            g.setClip(newClipX, newClipY, newClipWidth, newClipHeight);
            // Shifting the whole image by the source origin puts source point (srcX, srcY) at (x,
            // y), and the clip keeps only the width by height area from there; MIDP treats anchor
            // 0 as top-left. Example: srcX 20 and x 50 draw the image from 30, so column 20 lands
            // on 50.
            g.drawImage(image, x - srcX, y - srcY, 0);
            // Puts back the clip saved at the start, so the caller's later drawing is unaffected.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Pads the value to at least two digits and draws the first character shifted left and the
     * second shifted right inside a ring centred on (x, y); further characters are skipped.
     * Example: 7 becomes "07", with 0 drawn 30 pixels left and 7 drawn 30 pixels right, and 123
     * shows only 1 and 2. The value must be non-negative, because a leading minus sign reaches
     * Integer.parseInt and throws NumberFormatException.
     */
    public static final void drawScoreBadge(Graphics g, int x, int y, int value) {
        String text = String.valueOf(value);
        if (text.length() < 2) {
            text = new StringBuffer("0").append(text).toString();
        }

        for (int i = 0; i < text.length(); ++i) {
            if (i == 0) {
                drawDigitSegments(g, x, y, Integer.parseInt(String.valueOf(text.charAt(i))), (byte) 1);
            } else if (i == 1) {
                drawDigitSegments(g, x, y, Integer.parseInt(String.valueOf(text.charAt(i))), (byte) 2);
            }
        }

        // An arc from 0 through 360 degrees is a full ellipse; its 160 by 160 bounding box starts
        // 80 up and left of (x, y), so the ring is centred on that point.
        g.drawArc(x - scaleX(80), y - scaleY(80), scaleX(160), scaleY(160), 0, 360);
    }

    // Draws a digit as seven-segment style rectangles; position 1 and 2 shift it left or right.
    public static final void drawDigitSegments(Graphics g, int x, int y, int digit, byte position) {
        // Position 0 draws the ring and keeps the digit centred, 1 moves it 30 to the left and 2
        // moves it 30 to the right; any other position leaves x as given. Only the shift and the
        // ring go through scaleX and scaleY, while segment sizes are fixed pixels.
        if (position == 0) {
            g.drawArc(x - scaleX(80), y - scaleY(80), scaleX(160), scaleY(160), 0, 360);
        } else if (position == 1) {
            x -= scaleX(30);
        } else if (position == 2) {
            x += scaleX(30);
        }

        // Each digit fills a 45 by 75 box whose top-left is (x - 22, y - 37), built from 15-pixel
        // strokes: a left column at x - 22, a right column at x + 8, and bars at the top (y - 37),
        // middle (y - 7) and bottom (y + 23); half-height columns are 45 tall. A digit outside 0
        // to 9 draws nothing.
        switch (digit) {
            case 0:
                g.fillRect(x - 22, y - 37, 15, 75);
                g.fillRect(x - 22, y - 37, 45, 15);
                g.fillRect(x - 22 + 45 - 15, y - 37, 15, 75);
                g.fillRect(x - 22, y - 37 + 75 - 15, 45, 15);
                return;
            case 1:
                // The one is a single full-height column centred on x, from 7 pixels left of it to
                // 8 right.
                g.fillRect(x - 7, y - 37, 15, 75);
                return;
            case 2:
                g.fillRect(x - 22, y - 37, 45, 15);
                g.fillRect(x - 22 + 45 - 15, y - 37, 15, 45);
                g.fillRect(x - 22, y - 7, 45, 15);
                g.fillRect(x - 22, y - 7, 15, 45);
                g.fillRect(x - 22, y - 37 + 75 - 15, 45, 15);
                return;
            case 3:
                g.fillRect(x - 22, y - 37, 45, 15);
                g.fillRect(x - 22 + 45 - 15, y - 37, 15, 75);
                g.fillRect(x - 22, y - 7, 45, 15);
                g.fillRect(x - 22, y - 37 + 75 - 15, 45, 15);
                return;
            case 4:
                g.fillRect(x - 22, y - 37, 15, 45);
                g.fillRect(x - 22 + 45 - 15, y - 37, 15, 75);
                g.fillRect(x - 22, y - 7, 45, 15);
                return;
            case 5:
                g.fillRect(x - 22, y - 37, 45, 15);
                g.fillRect(x - 22, y - 37, 15, 45);
                g.fillRect(x - 22, y - 7, 45, 15);
                g.fillRect(x - 22 + 45 - 15, y - 7, 15, 45);
                g.fillRect(x - 22, y - 37 + 75 - 15, 45, 15);
                return;
            case 6:
                g.fillRect(x - 22, y - 37, 45, 15);
                g.fillRect(x - 22, y - 37, 15, 75);
                g.fillRect(x - 22, y - 7, 45, 15);
                g.fillRect(x - 22 + 45 - 15, y - 7, 15, 45);
                g.fillRect(x - 22, y - 37 + 75 - 15, 45, 15);
                return;
            case 7:
                g.fillRect(x - 22, y - 37, 45, 15);
                g.fillRect(x - 22 + 45 - 15, y - 37, 15, 75);
                return;
            case 8:
                g.fillRect(x - 22, y - 37, 45, 15);
                g.fillRect(x - 22, y - 37, 15, 75);
                g.fillRect(x - 22 + 45 - 15, y - 37, 15, 75);
                g.fillRect(x - 22, y - 7, 45, 15);
                g.fillRect(x - 22, y - 37 + 75 - 15, 45, 15);
                return;
            case 9:
                g.fillRect(x - 22, y - 37, 45, 15);
                g.fillRect(x - 22, y - 37, 15, 45);
                g.fillRect(x - 22 + 45 - 15, y - 37, 15, 75);
                g.fillRect(x - 22, y - 7, 45, 15);
                g.fillRect(x - 22, y - 37 + 75 - 15, 45, 15);
            default:
                return;
        }
    }

    // Swaps opaque black and opaque white pixels.
    public static final Image invertImage(Image image) {
        // Reads every pixel as an ARGB word, swaps only the two exact opaque black and opaque
        // white words, and builds a new image with alpha processing on, so transparent or coloured
        // pixels pass through unchanged and the passed image is left as it was.
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < pixels.length; ++i) {
            if (pixels[i] == -16777216) {
                pixels[i] = -1;
            } else if (pixels[i] == -1) {
                pixels[i] = -16777216;
            }
        }

        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Turns one column of a string table into count ints. Rows that are missing, too short or hold
     * null in that column leave 0; a cell that is not a decimal int throws NumberFormatException.
     * Example: rows {{"1","5"},{"2"}}, column 1 and count 3 give {5, 0, 0}.
     */
    public static final int[] parseColumn(String[][] rows, int column, int count) {
        int[] values = new int[count];

        for (int i = 0; i < count; ++i) {
            if (i < rows.length && column < rows[i].length && rows[i][column] != null && i < values.length) {
                values[i] = Integer.parseInt(rows[i][column]);
            }
        }

        return values;
    }

    /**
     * Multiplies and divides by the same 240, so the result equals the input whenever the product
     * with 240 fits in an int; scaleY does the same with 320.
     */
    public static final int scaleX(int value) {
        return value * 240 / 240;
    }

    public static final int scaleY(int value) {
        return value * 320 / 320;
    }

    /**
     * The remainder of nextInt() has the sign of nextInt(), and Math.abs folds it into 0 to bound
     * - 1. Example: bound 6 with nextInt() returning -13 gives -1, returned as 1. A bound of 0
     * throws ArithmeticException.
     */
    public static final int randomInt(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    /**
     * Stores the int big-endian, high byte first: 258 at offset 0 gives 0, 0, 1, 2. The buffer
     * needs four bytes from offset onward.
     */
    private static void writeIntBytes(int value, byte[] buffer, int offset) {
        buffer[offset] = (byte) (value >> 24);
        buffer[offset + 1] = (byte) (value >> 16);
        buffer[offset + 2] = (byte) (value >> 8);
        buffer[offset + 3] = (byte) value;
    }

    public static int readIntLE(byte[] bytes) {
        // Little-endian, with bytes[0] as the low byte. The masks drop the sign bits that each
        // sign-extended shift carries in, and the top byte needs no mask because its sign bit is
        // the int's own. Example: {2, 1, 0, 0} gives 258 and {-1, -1, -1, -1} gives -1. At least
        // four bytes are read.
        return bytes[0] & 255 | bytes[1] << 8 & '\uffff' | bytes[2] << 16 & 16777215 | bytes[3] << 24;
    }

    public static int readShortLE(byte[] bytes) {
        // Combines only the two low bytes, giving an unsigned result from 0 to 65535; {-1, 0}
        // gives 255.
        return bytes[0] & 255 | bytes[1] << 8 & '\uffff';
    }

    // Draws a number of at least two digits from a strip of 11 glyphs at y.
    public static final void drawNumber(Graphics g, Image digitImage, int value, int x, int y, byte style) {
        // A null strip draws nothing. The value is padded to two digits, so 5 is drawn as 05, and
        // a negative value throws NumberFormatException at its minus sign.
        if (digitImage != null) {
            String text = String.valueOf(value);
            if (text.length() < 2) {
                text = new StringBuffer("0").append(text).toString();
            }

            int[] digits = new int[text.length()];

            for (int i = 0; i < digits.length; ++i) {
                digits[i] = Integer.parseInt(String.valueOf(text.charAt(i)));
                // Digit d is cut from source x d × imageWidth / 11, and destination x is x + (i ×
                // imageWidth) / 11, multiplied before dividing, so a width not divisible by 11
                // gives uneven steps: a 115-pixel strip places glyphs at offsets 0, 10, 20, 31.
                // Example: a 110-pixel strip and value 5 draw glyph 0 at x and glyph 5, taken from
                // source x 50, at x + 10.
                drawImageClipped(g, digitImage, digits[i] * digitImage.getWidth() / 11, 0, digitImage.getWidth() / 11, digitImage.getHeight(), x + i * digitImage.getWidth() / 11, y);
            }

        }
    }

    /**
     * Like drawNumber but without padding, and the strip is split into glyphCount equal glyphs;
     * digitImage must not be null and a glyphCount of 0 throws ArithmeticException. Example: a
     * 100-pixel strip with glyphCount 10 draws 42 as glyph 4 from source x 40 at x and glyph 2
     * from source x 20 at x + 10.
     */
    public static final void drawNumberScaled(Graphics g, Image digitImage, int value, int x, int y, byte glyphCount) {
        String text = String.valueOf(value);
        int width = digitImage.getWidth();
        int height = digitImage.getHeight();
        int[] digits = new int[text.length()];

        for (int i = 0; i < digits.length; ++i) {
            digits[i] = Integer.parseInt(String.valueOf(text.charAt(i)));
            drawImageClipped(g, digitImage, digits[i] * width / glyphCount, 0, width / glyphCount, height, x + i * width / glyphCount, y);
        }

    }

    /**
     * Counts characters of the decimal string, so a minus sign counts: -12 gives 3 and 0 gives 1.
     */
    public static final int digitCount(int value) {
        String text = String.valueOf(value);
        return text.length();
    }

    /**
     * Finds a resource's size by reading it through to the end one byte at a time, since only a
     * stream is available. A missing resource gives a null stream, whose read throws
     * NullPointerException; the trace is printed and 0 returned. A failure part-way returns the
     * count reached so far.
     */
    private static int resourceLength(String path) {
        InputStream stream = midlet.getClass().getResourceAsStream(path);
        int length = 0;

        try {
            // read() returns -1 only at end of stream, so every other result adds one byte.
            while (stream.read() != -1) {
                ++length;
            }

            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return length;
    }

    public static final byte[] loadResource(String path) {
        // The counting pass uses up its own stream, so the data is read from a second stream
        // opened on the same path.
        byte[] data = new byte[resourceLength(path)];

        try {
            // readFully fills the whole counted length. Any exception is printed and the array is
            // returned anyway, zero where nothing was read; a missing resource yields a
            // zero-length array.
            InputStream stream = midlet.getClass().getResourceAsStream(path);
            new DataInputStream(stream).readFully(data);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    // Reads /picfont/<name>.txt as UTF-8, dropping the first character.
    public static final String loadTextResource(String name) {
        String text = null;
        byte[] data = null;

        try {
            String path = new StringBuffer("/picfont/").append(name).append(".txt").toString();
            InputStream stream = midlet.getClass().getResourceAsStream(path);
            // The length is counted as in loadResource. A missing resource leaves the result null.
            // An empty file returns "", because substring(1) throws after text is already assigned.
            data = new byte[resourceLength(path)];
            new DataInputStream(stream).readFully(data);
            stream.close();
            text = new String(data, "UTF-8");
            // Character 0 is dropped after UTF-8 decoding, so a multi-byte first character is
            // removed whole.
            text = text.substring(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    // Sums character widths, taking the pager's width unit as one full-width character.
    public static int measureText(String text, TextPager pager) {
        // Returns 0 without touching the text when pager is null; otherwise text must not be null.
        // The default font, not the field set by initFont, is used only to classify characters,
        // and the widths added come from the pager's view width.
        if (pager == null) {
            return 0;
        } else {
            Font defaultFont = Font.getDefaultFont();
            // Reference width of one escaped character; any character whose default-font width
            // differs from it is treated as half-width below.
            int fullWidth = defaultFont.charWidth('\u5b57');
            int unit = pager.getViewWidth();
            int total = 0;

            for (int i = 0; i < text.length(); ++i) {
                int charWidth;
                if (text.charAt(i) == '@') {
                    charWidth = unit / 2;
                } else if (text.charAt(i) == '%') {
                    // Shifting left by 3 multiplies by 8, so this adds eight thirteenths of the
                    // unit, truncated.
                    charWidth = (unit << 3) / 13;
                } else if (defaultFont.charWidth(text.charAt(i)) != fullWidth) {
                    charWidth = unit / 2 + 1;
                    if (text.charAt(i) == 8221 || text.charAt(i) == 8220) {
                        charWidth = unit;
                    }
                } else if (text.charAt(i) == 65292 || text.charAt(i) == 12290) {
                    charWidth = unit;
                } else {
                    charWidth = unit;
                }

                total += charWidth;
            }

            return total;
        }
    }

    // Parses "***count***" followed by entries of the form <tag>index<tag>value<terminator>.
    public static String[] parseTaggedFields(String text, String tag, String terminator) {
        // Example with tag "#" and terminator ";": "***2***#0#abc;#1#de;" gives count 2, then
        // fields[0] "abc" and fields[1] "de". Indices that never appear stay null.
        String marker = "***";
        int start = text.indexOf(marker);
        int end = text.indexOf(marker, start + marker.length());
        // The number between the two markers sizes the array; a non-numeric count throws
        // NumberFormatException.
        int count = Integer.parseInt(text.substring(start + marker.length(), end));
        String[] fields = new String[count];

        do {
            // Each search starts tag.length() characters after the previous end: after the closing
            // count marker on the first pass, after the last terminator on later passes.
            start = text.indexOf(tag, end + tag.length());
            end = text.indexOf(tag, start + tag.length());
            // When no further opening tag exists start is -1, nothing is stored, and the loop
            // condition then stops because start is not positive.
            if (start > 0 && end >= start) {
                int index = Integer.parseInt(text.substring(start + tag.length(), end));
                // An index at or above count stores nothing.
                if (index < count) {
                    start = end;
                    // The terminator search starts after the closing tag; a missing terminator
                    // makes end -1, so the value is skipped and the loop ends after this pass.
                    end = text.indexOf(terminator, end + tag.length());
                    if (end < text.length() && start + tag.length() <= end) {
                        fields[index] = text.substring(start + tag.length(), end);
                    }
                }
            }
        } while (end > 0 && start > 0);

        return fields;
    }

    // Draws the image stretched by one-pixel clips: 0 horizontally, 1 vertically, 2 both.
    public static final void tileImage(Graphics g, Image image, int srcX, int srcY, int width, int height, byte direction, int x, int y) {
        // Screen column x + i shows image column width - 1 - i, because the image is placed at x +
        // 2i - width + 1 and clipped to that single column, so direction 0 mirrors the image left
        // to right within width pixels; direction 1 does the same for rows and 2 for both. Example
        // with width 3: i = 0 draws at x - 2 showing column 2, i = 1 at x showing column 1, i = 2
        // at x + 2 showing column 0. Other directions draw nothing, and the clip is restored
        // afterwards.
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int i;
        if (direction == 0) {
            for (i = 0; i < width; ++i) {
                g.setClip(x + i, y, 1, height);
                g.drawImage(image, x + i - width + i + 1, y, 0);
            }
        } else if (direction == 1) {
            for (i = 0; i < height; ++i) {
                g.setClip(x, y + i, width, 1);
                // Shifting i left by 1 doubles it, so row y + i shows image row height - 1 - i.
                g.drawImage(image, x, y + (i << 1) - height + 1, 0);
            }
        } else if (direction == 2) {
            for (i = 0; i < width; ++i) {
                for (int j = 0; j < height; ++j) {
                    g.setClip(x + i, y + j, 1, 1);
                    // One drawImage call per pixel of the width by height area, so this direction
                    // costs the most.
                    g.drawImage(image, x - width + (i << 1) + 1, y - height + (j << 1) + 1, 0);
                }
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // Rotates the source pixels by the given angle into a size x size buffer using 16.16 fixed point.
    public static void drawRotated(Graphics g, int[] src, int[] dst, int size, int x, int y, int srcWidth, int srcHeight, int angle) {
        // Works backwards from each destination pixel to the source point it came from, so every
        // output pixel is written at most once and no holes appear. dst needs size × size entries
        // row by row; pixels whose source point falls outside the source keep whatever dst held
        // before.
        int widthFixed = srcWidth << 16;
        int heightFixed = srcHeight << 16;
        // sinFixed and cosFixed return at most 255; shifting by 8 turns 255 into 65280, just under
        // 1.0 (65536) in 16.16, so the output is scaled up by about 0.4 percent.
        int sin = sinFixed(angle) << 8;
        int cos = cosFixed(angle) << 8;
        int rowOffset = 0;
        int halfHeight = srcHeight / 2;
        int halfWidth = srcWidth / 2;
        int halfWidthFixed = widthFixed / 2;
        int halfHeightFixed = heightFixed / 2;

        for (int row = 0; row < size; ++row) {
            // (u, v) is the source point, relative to the source centre, for column 0 of this row:
            // the destination offset (col - size/2, row - size/2) rotated back by the angle. Each
            // step right adds cos to u and subtracts sin from v.
            int u = -size / 2 * cos + (row - size / 2) * sin;
            int v = size / 2 * sin + (row - size / 2) * cos;

            for (int col = 0; col < size; ++col) {
                // Only points inside the source rectangle, measured from its centre in 16.16, are
                // sampled.
                if (u >= -halfWidthFixed && u < halfWidthFixed && v >= -halfHeightFixed && v < halfHeightFixed) {
                    // Shifting right by 16 keeps the integer part, rounding toward negative
                    // infinity, and adding the half sizes moves the origin back to the source's
                    // top-left: u = -1 in fixed units maps to column halfWidth - 1.
                    int index = ((v >> 16) + halfHeight) * srcWidth + (u >> 16) + halfWidth;
                    // With an odd size the lowest integer row can fall one short: srcHeight 3
                    // gives halfHeight 1, and v at -1.5 shifts to -2, row -1, so near the top-left
                    // the index goes negative and is clamped to 0.
                    dst[rowOffset + col] = src[index > 0 ? index : 0];
                }

                u += cos;
                v -= sin;
            }

            rowOffset += size;
        }

        // Every opaque white word in dst, including ones left from before this call, loses its
        // alpha byte and becomes fully transparent.
        for (int i = 0; i < dst.length; ++i) {
            if (dst[i] == -1) {
                dst[i] &= 16777215;
            }
        }

        // The size by size block is drawn with its top-left at (x, y), with alpha processing on so
        // the transparent pixels let the background show.
        g.drawRGB(dst, 0, size, x, y, size, size, true);
    }

    public static int hypot(int dx, int dy) {
        // Truncates toward zero: (3, 4) gives 5 and (1, 1) gives 1. The sum of squares is int
        // arithmetic, so it overflows once it passes Integer.MAX_VALUE, for example with both
        // arguments 40000.
        return (int) Math.sqrt((dx * dx + dy * dy));
    }

    /**
     * Bit-by-bit square root giving a 16-bit result: each pass tries adding bit to root and keeps
     * it if (root + bit) squared still fits, with value holding the remainder. It gives
     * floor(sqrt(value)) for values from 0 to 2^32 - 1. Example 10: bit 4 rejects 16, bit 2
     * accepts 4 (root 2, remainder 6), bit 1 accepts 5 (root 3, remainder 1), giving 3.
     */
    static int longSqrt(long value) {
        long root = 0L;
        long bit = 32768L;
        long shift = 15L;

        do {
            long currentShift = shift--;
            // Addition binds tighter than the shift, so this is (2 × root + bit) × 2^shift, which
            // equals (root + bit)^2 - root^2 because bit is 2^shift.
            long trial = (root << 1) + bit << (int) currentShift;
            if (value >= trial) {
                root += bit;
                value -= trial;
            }
        } while ((bit >>= 1) > 0L);

        return (int) root;
    }

    // Draws letters from a 13-column glyph sheet; style 1 uses the lower two rows.
    public static void drawText(Graphics g, Image letters, int srcX, int srcY, String text, int x, int y, byte style) {
        // The sheet holds 13 columns by 4 rows of glyphs; style 0 reads rows 0 and 1, a to m and
        // then n to z. Upper- and lower-case letters share a glyph. Each character advances
        // glyphWidth - 1, so neighbours overlap by one pixel, and a non-letter leaves an empty
        // cell of that width. Example: 'p' is letter 15, column 2 of row 1. Styles other than 0
        // and 1 draw nothing.
        int glyphWidth = letters.getWidth() / 13;
        int glyphHeight = letters.getHeight() / 4;
        int i;
        char c;
        if (style == 0) {
            for (i = 0; i < text.length(); ++i) {
                c = text.charAt(i);
                if (c >= 'a' && c <= 'z') {
                    drawImageClipped(g, letters, (c - 97) % 13 * glyphWidth, (c - 97) / 13 * glyphHeight, glyphWidth, glyphHeight, x + i * (glyphWidth - 1), y);
                }

                if (c >= 'A' && c <= 'Z') {
                    drawImageClipped(g, letters, (c - 65) % 13 * glyphWidth, (c - 65) / 13 * glyphHeight, glyphWidth, glyphHeight, x + i * (glyphWidth - 1), y);
                }
            }

        } else if (style == 1) {
            for (i = 0; i < text.length(); ++i) {
                c = text.charAt(i);
                if (c >= 'a' && c <= 'z') {
                    drawImageClipped(g, letters, (c - 97) % 13 * glyphWidth, ((c - 97) / 13 + 2) * glyphHeight, glyphWidth, glyphHeight, x + i * (glyphWidth - 1), y);
                }

                if (c >= 'A' && c <= 'Z') {
                    drawImageClipped(g, letters, (c - 65) % 13 * glyphWidth, ((c - 65) / 13 + 2) * glyphHeight, glyphWidth, glyphHeight, x + i * (glyphWidth - 1), y);
                }
            }

        }
    }

    public static boolean rectsOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
        // Compares the distance between centres with half the summed sizes on each axis, halving
        // with integer division. Rectangles that only touch do not overlap: (0, 0, 10, 10) and
        // (10, 0, 10, 10) have centres 10 apart, not less than 10, while moving the second to x 9
        // makes them overlap.
        return Math.abs(x1 + width1 / 2 - (x2 + width2 / 2)) < (width1 + width2) / 2 && Math.abs(y1 + height1 / 2 - (y2 + height2 / 2)) < (height1 + height2) / 2;
    }

    /**
     * Mode 0 sets bit i for every flag equal to 1, so {1, 0, 1} gives 5; Java shifts an int by i
     * mod 32, so index 32 lands on bit 0 again. Mode 1 returns 1 if any flag is 1, else 0, and any
     * other mode returns 0. Values other than 1 count as unset.
     */
    public static int bitmaskOf(byte[] flags, byte mode) {
        int result = 0;
        int i;
        if (mode == 0) {
            for (i = 0; i < flags.length; ++i) {
                if (flags[i] == 1) {
                    result |= 1 << i;
                }
            }

            return result;
        } else if (mode == 1) {
            for (i = 0; i < flags.length; ++i) {
                if (flags[i] == 1) {
                    result = 1;
                }
            }

            return result;
        } else {
            return result;
        }
    }

    // Returns 1 if set flags lie before split, 2 if at or after it, 3 if both.
    public static int countRuns(byte[] flags, int split) {
        // Example: flags {0, 1, 0, 1} with split 2 give 1 after index 1 and 3 after index 3. Only
        // values equal to 1 count; an empty array or one with no such value returns 0.
        byte state = 0;

        for (int i = 0; i < flags.length; ++i) {
            if (flags[i] == 1) {
                if (i < split) {
                    if (state == 0) {
                        state = 1;
                    } else if (state == 2) {
                        state = 3;
                    }
                } else if (state == 0) {
                    state = 2;
                } else if (state == 1) {
                    state = 3;
                }
            }
        }

        return state;
    }

    /**
     * Digit-by-digit square root in base 4: bit starts at 4^10 and drops by a factor of 4, root is
     * halved each step and value keeps the remainder. It gives floor(sqrt(value)) for 0 to
     * 4194303, below 4^11, and a negative value never passes the test and returns 0. Example: 17
     * accepts only bit 16 and returns 4.
     */
    public static final int integerSqrt(int value) {
        int root = 0;

        for (int bit = 1048576; bit != 0; bit >>= 2) {
            int trial = root + bit;
            root >>= 1;
            if (trial <= value) {
                value -= trial;
                root += bit;
            }
        }

        return root;
    }

    public static final int sinFixed(int angle) {
        // Java's remainder keeps the sign of the dividend, so angles must be non-negative: -30
        // stays -30, reaches the last branch and indexes slot 390, throwing
        // ArrayIndexOutOfBoundsException. Angles of 360 and above wrap, 450 acting as 90.
        int degrees = angle % 360;
        if (degrees >= 0 && degrees <= 90) {
            return sinTable[degrees];
        } else if (degrees > 90 && degrees <= 180) {
            // The second quadrant mirrors the first: 120 reads slot 60 and returns 220.
            return sinTable[180 - degrees];
        } else {
            // The third and fourth quadrants negate: 200 reads slot 20 and returns -87, 300 reads
            // slot 60 and returns -220. Results lie between -255 and 255.
            return degrees > 180 && degrees <= 270 ? -sinTable[degrees - 180] : -sinTable[360 - degrees];
        }
    }

    public static final int cosFixed(int angle) {
        // Uses cos(a) = sin(a + 90): 0 reads sine 90 and gives 255, 180 reads 270 and gives -255.
        // Because 90 is added first, angles down to -90 are accepted here.
        int shifted = (angle + 90) % 360;
        return sinFixed(shifted);
    }

    // Makes opaque white pixels fully transparent.
    public static Image invertWhite(Image image) {
        // A null image returns null. Only the exact opaque white word is changed; masking with
        // 0xFFFFFF clears its alpha byte and keeps the white RGB, and a new image with alpha
        // processing is returned.
        if (image == null) {
            return null;
        } else {
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = new int[width * height];
            image.getRGB(pixels, 0, width, 0, 0, width, height);

            for (int i = 0; i < width * height; ++i) {
                if (pixels[i] == -1) {
                    pixels[i] &= 16777215;
                }
            }

            return Image.createRGBImage(pixels, width, height, true);
        }
    }

    public static int[][] parseGrid(String[][] rows) {
        // The grid is sized from the first row, so rows must be non-empty; longer rows have their
        // extra cells skipped and shorter rows leave trailing zeros. Each copied cell must parse
        // as a decimal int.
        int[][] grid = new int[rows.length][rows[0].length];

        for (int i = 0; i < rows.length; ++i) {
            for (int j = 0; j < rows[i].length; ++j) {
                if (i < grid.length && j < grid[i].length) {
                    grid[i][j] = Integer.parseInt(rows[i][j]);
                }
            }
        }

        return grid;
    }

    // Fills the buffer with black at an alpha that fades out (mode 0) or in (mode 1) by step.
    public static void fillAlpha(Graphics g, int[] buffer, int step, int x, int y, int size, int width, int height, byte mode) {
        // Mode 0 starts at alpha 255 and drops 15 per step, reaching 0 at step 17; mode 1 rises
        // from 0 to 255 at step 17. Other modes keep alpha 0, fully transparent. Past step 17 only
        // the low byte of the alpha survives the shift: step 18 in mode 0 gives -15, drawn as 241.
        int alpha = 0;
        if (mode == 0) {
            alpha = 255 - step * 15;
        } else if (mode == 1) {
            alpha = 0 + step * 15;
        }

        for (int i = 0; i < buffer.length; ++i) {
            // RGB stays 0, so every pixel is black at the chosen alpha.
            buffer[i] = alpha << 24;
        }

        // Drawn at (0, 0) with a scan length of 240 and alpha processing, so buffer must hold at
        // least 240 × (height - 1) + width ints.
        g.drawRGB(buffer, 0, 240, 0, 0, width, height, true);
    }

    /**
     * Builds one 4-pixel-wide, 75-row column of black whose alpha rises by 4 per row, from 0 at
     * the top and capped at 255 from row 64, then repeats it across screen columns 0 to 236 in 60
     * draws starting at row y.
     */
    public static final void drawGradientBar(Graphics g, int left, int top, int y, int width, int height, boolean reverse, int color) {
        int step = 4;
        boolean fadeIn = true;
        byte rows = 75;
        // 75 rows of 4 ints make 300; row r fills indexes 4r to 4r + 3, matching the scan length
        // of 4 used when drawing.
        int[] pixels = new int[rows << 2];

        int alpha;
        int column;
        for (int row = 0; row < rows; ++row) {
            if (fadeIn) {
                alpha = row * step;
                if (alpha > 255) {
                    alpha = 255;
                }

                int pixel = 0 | alpha << 24;
                pixels[row << 2] = pixel;
                pixels[(row << 2) + 1] = pixel;
                pixels[(row << 2) + 2] = pixel;
                pixels[(row << 2) + 3] = pixel;
            } else {
                alpha = 255 - row;
                if (alpha < 0) {
                    alpha = 0;
                }

                int pixel = 0 | alpha << 24;
                pixels[row << 2] = pixel;
                pixels[(row << 2) + 1] = pixel;
                pixels[(row << 2) + 2] = pixel;
                pixels[(row << 2) + 3] = pixel;
            }
        }

        int[] strip = pixels;

        for (column = 0; column < 240; column += 4) {
            int stripWidth = 240 - column;
            if (stripWidth > 4) {
                stripWidth = 4;
            }

            g.drawRGB(strip, 0, 4, column, y, stripWidth, rows, true);
        }

    }

    // Writes every level whose bit is set in unsavedSlots to its record store, then clears the bit.
    public static final void saveLevelData() {
        // Bit `level` selects which record to write, using index `level` in every GameConfig
        // array: bits 0 to 2 are read back by loadGermanyLevel1 to 3, bits 3 to 5 by
        // loadSovietLevel1 to 3, and bit 6 by loadGuDan.
        for (int level = 0; level < 7; ++level) {
            // The test holds when bit `level` of unsavedSlots is set. Each level clears its own bit
            // after writing, so it is written again only once the bit is set again. Bits 7 and
            // above are never examined or cleared.
            if (1 << level == (GameConfig.unsavedSlots & 1 << level)) {
                switch (level) {
                    case 0:
                        try {
                            // The record layout is shared with loadGermanyLevel1: modeScores[0],
                            // slotsAc[0], gridAd[0], gridAe[0], slotLevels[0], buffersAg[0], each a
                            // 4-byte big-endian int. With 10 gridAd[0] and 5 gridAe[0] entries the
                            // array holds 19 ints (76 bytes), and slotLevels lands at index 17.
                            int[] values = new int[2 + GameConfig.gridAd[0].length + GameConfig.gridAe[0].length + 2];
                            values[0] = GameConfig.modeScores[0];
                            values[1] = GameConfig.slotsAc[0];

                            for (int i = 0; i < GameConfig.gridAd[0].length; ++i) {
                                values[i + 2] = GameConfig.gridAd[0][i];
                            }

                            int offset = 2 + GameConfig.gridAd[0].length;

                            int i;
                            for (i = 0; i < GameConfig.gridAe[0].length; ++i) {
                                values[offset + i] = GameConfig.gridAe[0][i];
                            }

                            offset += GameConfig.gridAe[0].length;
                            values[offset] = GameConfig.slotLevels[0];
                            ++offset;
                            values[offset] = GameConfig.buffersAg[0];
                            // Each record is values.length × 4 bytes, with writeIntBytes placing
                            // int i big-endian at offset 4i.
                            byte[] bytes = new byte[values.length << 2];

                            for (i = 0; i < values.length; ++i) {
                                writeIntBytes(values[i], bytes, i << 2);
                            }

                            // Every case opens its store by name, writes the bytes once and closes
                            // it, in that order.
                            SaveStore store = new SaveStore();
                            store.open("TankII_GermanyLevel_1");
                            store.write(bytes);
                            store.close();
                        } catch (Exception e) {
                        }

                        // Only this case is wrapped in try; its catch is empty and the bit is
                        // cleared after it, so a failed write here still clears the bit. In the
                        // other cases the clear follows close() directly and runs only if the
                        // store calls return normally.
                        GameConfig.unsavedSlots &= ~(1 << level);
                        break;
                    case 1: {
                        // Four trailing ints follow: slotLevels[1], buffersAg[1], buffersAh[0],
                        // buffersAi[0], read back in this order by loadGermanyLevel2.
                        int[] values = new int[2 + GameConfig.gridAd[1].length + GameConfig.gridAe[1].length + 4];
                        values[0] = GameConfig.modeScores[1];
                        values[1] = GameConfig.slotsAc[1];

                        int offset;
                        for (offset = 0; offset < GameConfig.gridAd[1].length; ++offset) {
                            values[offset + 2] = GameConfig.gridAd[1][offset];
                        }

                        offset = 2 + GameConfig.gridAd[1].length;

                        int i;
                        for (i = 0; i < GameConfig.gridAe[1].length; ++i) {
                            values[offset + i] = GameConfig.gridAe[1][i];
                        }

                        offset += GameConfig.gridAe[1].length;
                        values[offset] = GameConfig.slotLevels[1];
                        ++offset;
                        values[offset] = GameConfig.buffersAg[1];
                        ++offset;
                        values[offset] = GameConfig.buffersAh[0];
                        ++offset;
                        values[offset] = GameConfig.buffersAi[0];
                        byte[] bytes = new byte[values.length << 2];

                        for (i = 0; i < values.length; ++i) {
                            writeIntBytes(values[i], bytes, i << 2);
                        }

                        SaveStore store = new SaveStore();
                        store.open("TankII_GermanyLevel_2");
                        store.write(bytes);
                        store.close();
                        GameConfig.unsavedSlots &= ~(1 << level);
                        break;
                    }
                    case 2: {
                        // Two trailing ints follow, slotLevels[2] and buffersAg[2], matching
                        // loadGermanyLevel3.
                        int[] values = new int[2 + GameConfig.gridAd[2].length + GameConfig.gridAe[2].length + 2];
                        values[0] = GameConfig.modeScores[2];
                        values[1] = GameConfig.slotsAc[2];

                        int offset;
                        for (offset = 0; offset < GameConfig.gridAd[2].length; ++offset) {
                            values[offset + 2] = GameConfig.gridAd[2][offset];
                        }

                        offset = 2 + GameConfig.gridAd[2].length;

                        int i;
                        for (i = 0; i < GameConfig.gridAe[2].length; ++i) {
                            values[offset + i] = GameConfig.gridAe[2][i];
                        }

                        offset += GameConfig.gridAe[2].length;
                        values[offset] = GameConfig.slotLevels[2];
                        ++offset;
                        values[offset] = GameConfig.buffersAg[2];
                        byte[] bytes = new byte[values.length << 2];

                        for (i = 0; i < values.length; ++i) {
                            writeIntBytes(values[i], bytes, i << 2);
                        }

                        SaveStore store = new SaveStore();
                        store.open("TankII_GermanyLevel_3");
                        store.write(bytes);
                        store.close();
                        GameConfig.unsavedSlots &= ~(1 << level);
                        break;
                    }
                    case 3: {
                        // Only slotLevels[3] follows the grids; loadSovietLevel1 reads the same
                        // layout.
                        int[] values = new int[2 + GameConfig.gridAd[3].length + GameConfig.gridAe[3].length + 1];
                        values[0] = GameConfig.modeScores[3];
                        values[1] = GameConfig.slotsAc[3];

                        int offset;
                        for (offset = 0; offset < GameConfig.gridAd[3].length; ++offset) {
                            values[offset + 2] = GameConfig.gridAd[3][offset];
                        }

                        offset = 2 + GameConfig.gridAd[3].length;

                        int i;
                        for (i = 0; i < GameConfig.gridAe[3].length; ++i) {
                            values[offset + i] = GameConfig.gridAe[3][i];
                        }

                        offset += GameConfig.gridAe[3].length;
                        values[offset] = GameConfig.slotLevels[3];
                        byte[] bytes = new byte[values.length << 2];

                        for (i = 0; i < values.length; ++i) {
                            writeIntBytes(values[i], bytes, i << 2);
                        }

                        SaveStore store = new SaveStore();
                        store.open("TankII_SovietLevel_1");
                        store.write(bytes);
                        store.close();
                        GameConfig.unsavedSlots &= ~(1 << level);
                        break;
                    }
                    case 4: {
                        // Three trailing ints follow: slotLevels[4], buffersAh[1], buffersAi[1],
                        // matching loadSovietLevel2.
                        int[] values = new int[2 + GameConfig.gridAd[4].length + GameConfig.gridAe[4].length + 3];
                        values[0] = GameConfig.modeScores[4];
                        values[1] = GameConfig.slotsAc[4];

                        int offset;
                        for (offset = 0; offset < GameConfig.gridAd[4].length; ++offset) {
                            values[offset + 2] = GameConfig.gridAd[4][offset];
                        }

                        offset = 2 + GameConfig.gridAd[4].length;

                        int i;
                        for (i = 0; i < GameConfig.gridAe[4].length; ++i) {
                            values[offset + i] = GameConfig.gridAe[4][i];
                        }

                        offset += GameConfig.gridAe[4].length;
                        values[offset] = GameConfig.slotLevels[4];
                        ++offset;
                        values[offset] = GameConfig.buffersAh[1];
                        ++offset;
                        values[offset] = GameConfig.buffersAi[1];
                        byte[] bytes = new byte[values.length << 2];

                        for (i = 0; i < values.length; ++i) {
                            writeIntBytes(values[i], bytes, i << 2);
                        }

                        SaveStore store = new SaveStore();
                        store.open("TankII_SovietLevel_2");
                        store.write(bytes);
                        store.close();
                        GameConfig.unsavedSlots &= ~(1 << level);
                        break;
                    }
                    case 5: {
                        // Only slotLevels[5] trails, as loadSovietLevel3 expects.
                        int[] values = new int[2 + GameConfig.gridAd[5].length + GameConfig.gridAe[5].length + 1];
                        values[0] = GameConfig.modeScores[5];
                        values[1] = GameConfig.slotsAc[5];

                        int offset;
                        for (offset = 0; offset < GameConfig.gridAd[5].length; ++offset) {
                            values[offset + 2] = GameConfig.gridAd[5][offset];
                        }

                        offset = 2 + GameConfig.gridAd[5].length;

                        int i;
                        for (i = 0; i < GameConfig.gridAe[5].length; ++i) {
                            values[offset + i] = GameConfig.gridAe[5][i];
                        }

                        offset += GameConfig.gridAe[5].length;
                        values[offset] = GameConfig.slotLevels[5];
                        byte[] bytes = new byte[values.length << 2];

                        for (i = 0; i < values.length; ++i) {
                            writeIntBytes(values[i], bytes, i << 2);
                        }

                        SaveStore store = new SaveStore();
                        store.open("TankII_SovietLevel_3");
                        store.write(bytes);
                        store.close();
                        GameConfig.unsavedSlots &= ~(1 << level);
                        break;
                    }
                    case 6: {
                        // Five trailing ints follow: slotLevels[6], counterAk, indexAn, counterAm,
                        // counterAl, in the order loadGuDan reads them.
                        int[] values = new int[2 + GameConfig.gridAd[6].length + GameConfig.gridAe[6].length + 5];
                        values[0] = GameConfig.modeScores[6];
                        values[1] = GameConfig.slotsAc[6];

                        int offset;
                        for (offset = 0; offset < GameConfig.gridAd[6].length; ++offset) {
                            values[offset + 2] = GameConfig.gridAd[6][offset];
                        }

                        offset = 2 + GameConfig.gridAd[6].length;

                        int i;
                        for (i = 0; i < GameConfig.gridAe[6].length; ++i) {
                            values[offset + i] = GameConfig.gridAe[6][i];
                        }

                        offset += GameConfig.gridAe[6].length;
                        values[offset] = GameConfig.slotLevels[6];
                        ++offset;
                        values[offset] = GameConfig.counterAk;
                        ++offset;
                        values[offset] = GameConfig.indexAn;
                        ++offset;
                        values[offset] = GameConfig.counterAm;
                        ++offset;
                        values[offset] = GameConfig.counterAl;
                        byte[] bytes = new byte[values.length << 2];

                        for (i = 0; i < values.length; ++i) {
                            writeIntBytes(values[i], bytes, i << 2);
                        }

                        SaveStore store = new SaveStore();
                        store.open("TankII_GuDan");
                        store.write(bytes);
                        store.close();
                        GameConfig.unsavedSlots &= ~(1 << level);
                    }
                }
            }
        }

    }

    /**
     * Spreads slotLevels into the per-mode fields: modeOneLevels from index 0, modeThreeLevels
     * from index 3 and modeTwoLevel from index 6. It reads slotLevels as they stand, so slot
     * levels loaded afterwards are not reflected until it runs again.
     */
    public static final void narrowLevelFlags() {
        int i;
        for (i = 0; i < GameConfig.modeOneLevels.length; ++i) {
            // Narrowing to byte wraps slotLevels values outside -128..127. modeOneLevels reads slotLevels
            // from index 0 and modeThreeLevels from index 3, so modeThreeLevels.length + 3 must not exceed
            // slotLevels.length.
            GameConfig.modeOneLevels[i] = (byte) GameConfig.slotLevels[i];
        }

        for (i = 0; i < GameConfig.modeThreeLevels.length; ++i) {
            GameConfig.modeThreeLevels[i] = (byte) GameConfig.slotLevels[i + 3];
        }

        // Assigned without a byte cast, unlike the two arrays above.
        GameConfig.modeTwoLevel = GameConfig.slotLevels[6];
    }

    public static final void loadGermanyLevel1() {
        SaveStore store = new SaveStore();
        store.open("TankII_GermanyLevel_1");
        // Closing before decoding means the store is closed even when decoding throws.
        byte[] data = store.read();
        store.close();
        // A null read leaves every field untouched. Otherwise the ints are taken in the order
        // saveLevelData wrote them, and the record must hold as many ints as the current array
        // lengths need or ArrayIndexOutOfBoundsException follows. gridAd and gridAe entries are
        // cast to byte, so a saved 200 comes back as -56, while modeScores, slotsAc, slotLevels
        // and buffersAg keep the full int.
        if (data != null) {
            int[] values = bytesToInts(data);
            GameConfig.modeScores[0] = values[0];
            GameConfig.slotsAc[0] = values[1];

            int offset;
            for (offset = 0; offset < GameConfig.gridAd[0].length; ++offset) {
                GameConfig.gridAd[0][offset] = (byte) values[offset + 2];
            }

            offset = 2 + GameConfig.gridAd[0].length;

            for (int i = 0; i < GameConfig.gridAe[0].length; ++i) {
                GameConfig.gridAe[0][i] = (byte) values[offset + i];
            }

            offset += GameConfig.gridAe[0].length;
            GameConfig.slotLevels[0] = values[offset];
            ++offset;
            GameConfig.buffersAg[0] = values[offset];
        }
    }

    public static final void loadGermanyLevel2() {
        SaveStore store = new SaveStore();
        store.open("TankII_GermanyLevel_2");
        byte[] data = store.read();
        store.close();
        // The same length and narrowing rules apply, with three trailing values after slotLevels[1].
        if (data != null) {
            int[] values = bytesToInts(data);
            GameConfig.modeScores[1] = values[0];
            GameConfig.slotsAc[1] = values[1];

            int offset;
            for (offset = 0; offset < GameConfig.gridAd[1].length; ++offset) {
                GameConfig.gridAd[1][offset] = (byte) values[offset + 2];
            }

            offset = 2 + GameConfig.gridAd[1].length;

            for (int i = 0; i < GameConfig.gridAe[1].length; ++i) {
                GameConfig.gridAe[1][i] = (byte) values[offset + i];
            }

            offset += GameConfig.gridAe[1].length;
            GameConfig.slotLevels[1] = values[offset];
            ++offset;
            GameConfig.buffersAg[1] = values[offset];
            ++offset;
            GameConfig.buffersAh[0] = values[offset];
            ++offset;
            GameConfig.buffersAi[0] = values[offset];
        }
    }

    /**
     * Restores slot 2 from the record case 2 of saveLevelData writes, following the same pattern
     * as loadGermanyLevel1.
     */
    public static final void loadGermanyLevel3() {
        SaveStore store = new SaveStore();
        store.open("TankII_GermanyLevel_3");
        byte[] data = store.read();
        store.close();
        if (data != null) {
            int[] values = bytesToInts(data);
            GameConfig.modeScores[2] = values[0];
            GameConfig.slotsAc[2] = values[1];

            int offset;
            for (offset = 0; offset < GameConfig.gridAd[2].length; ++offset) {
                GameConfig.gridAd[2][offset] = (byte) values[offset + 2];
            }

            offset = 2 + GameConfig.gridAd[2].length;

            for (int i = 0; i < GameConfig.gridAe[2].length; ++i) {
                GameConfig.gridAe[2][i] = (byte) values[offset + i];
            }

            offset += GameConfig.gridAe[2].length;
            GameConfig.slotLevels[2] = values[offset];
            ++offset;
            GameConfig.buffersAg[2] = values[offset];
        }
    }

    /**
     * Restores slot 3; the layout ends with slotLevels[3], so any extra ints in a longer record
     * are left unread.
     */
    public static final void loadSovietLevel1() {
        SaveStore store = new SaveStore();
        store.open("TankII_SovietLevel_1");
        byte[] data = store.read();
        store.close();
        if (data != null) {
            int[] values = bytesToInts(data);
            GameConfig.modeScores[3] = values[0];
            GameConfig.slotsAc[3] = values[1];

            int offset;
            for (offset = 0; offset < GameConfig.gridAd[3].length; ++offset) {
                GameConfig.gridAd[3][offset] = (byte) values[offset + 2];
            }

            offset = 2 + GameConfig.gridAd[3].length;

            for (int i = 0; i < GameConfig.gridAe[3].length; ++i) {
                GameConfig.gridAe[3][i] = (byte) values[offset + i];
            }

            offset += GameConfig.gridAe[3].length;
            GameConfig.slotLevels[3] = values[offset];
        }
    }

    /**
     * Restores slot 4; buffersAh[1] and buffersAi[1] follow slotLevels[4] in the order case 4 of
     * saveLevelData wrote them.
     */
    public static final void loadSovietLevel2() {
        SaveStore store = new SaveStore();
        store.open("TankII_SovietLevel_2");
        byte[] data = store.read();
        store.close();
        if (data != null) {
            int[] values = bytesToInts(data);
            GameConfig.modeScores[4] = values[0];
            GameConfig.slotsAc[4] = values[1];

            int offset;
            for (offset = 0; offset < GameConfig.gridAd[4].length; ++offset) {
                GameConfig.gridAd[4][offset] = (byte) values[offset + 2];
            }

            offset = 2 + GameConfig.gridAd[4].length;

            for (int i = 0; i < GameConfig.gridAe[4].length; ++i) {
                GameConfig.gridAe[4][i] = (byte) values[offset + i];
            }

            offset += GameConfig.gridAe[4].length;
            GameConfig.slotLevels[4] = values[offset];
            ++offset;
            GameConfig.buffersAh[1] = values[offset];
            ++offset;
            GameConfig.buffersAi[1] = values[offset];
        }
    }

    /**
     * Restores slot 5, whose record ends after slotLevels[5].
     */
    public static final void loadSovietLevel3() {
        SaveStore store = new SaveStore();
        store.open("TankII_SovietLevel_3");
        byte[] data = store.read();
        store.close();
        if (data != null) {
            int[] values = bytesToInts(data);
            GameConfig.modeScores[5] = values[0];
            GameConfig.slotsAc[5] = values[1];

            int offset;
            for (offset = 0; offset < GameConfig.gridAd[5].length; ++offset) {
                GameConfig.gridAd[5][offset] = (byte) values[offset + 2];
            }

            offset = 2 + GameConfig.gridAd[5].length;

            for (int i = 0; i < GameConfig.gridAe[5].length; ++i) {
                GameConfig.gridAe[5][i] = (byte) values[offset + i];
            }

            offset += GameConfig.gridAe[5].length;
            GameConfig.slotLevels[5] = values[offset];
        }
    }

    /**
     * writeUTF stores a two-byte length followed by modified UTF-8, which loadUserId reads back
     * with readUTF. Only IOException is caught: a string whose encoding passes 65535 bytes throws
     * UTFDataFormatException, which is printed, and nothing is written.
     */
    public static final void saveUserId() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeUTF(GameConfig.userId);
            // The whole encoded string is written as a single record.
            byte[] data = stream.toByteArray();
            SaveStore store = new SaveStore();
            store.open("TankII_UserID");
            store.write(data);
            store.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * A null read leaves userId unchanged.
     */
    public static final void loadUserId() {
        SaveStore store = new SaveStore();
        store.open("TankII_UserID");
        byte[] data = store.read();
        store.close();
        if (data != null) {
            try {
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(stream);
                // Malformed or truncated data throws inside readUTF and is swallowed, leaving
                // userId as it was.
                GameConfig.userId = in.readUTF();
            } catch (Exception e) {
            }
        }
    }

    public static final void loadGuDan() {
        SaveStore store = new SaveStore();
        store.open("TankII_GuDan");
        byte[] data = store.read();
        store.close();
        // A null read leaves slot 6 untouched; the four values after slotLevels[6] are assigned
        // without a cast, unlike the grid entries.
        if (data != null) {
            int[] values = bytesToInts(data);
            GameConfig.modeScores[6] = values[0];
            GameConfig.slotsAc[6] = values[1];

            int offset;
            for (offset = 0; offset < GameConfig.gridAd[6].length; ++offset) {
                GameConfig.gridAd[6][offset] = (byte) values[offset + 2];
            }

            offset = 2 + GameConfig.gridAd[6].length;

            for (int i = 0; i < GameConfig.gridAe[6].length; ++i) {
                GameConfig.gridAe[6][i] = (byte) values[offset + i];
            }

            offset += GameConfig.gridAe[6].length;
            GameConfig.slotLevels[6] = values[offset];
            ++offset;
            GameConfig.counterAk = values[offset];
            ++offset;
            GameConfig.indexAn = values[offset];
            ++offset;
            GameConfig.counterAm = values[offset];
            ++offset;
            GameConfig.counterAl = values[offset];
        }
    }

    public static final void saveGame() {
        // The layout is shared with loadGame: progressToSave, unsavedSlots, flagAq as 0/1, activeFaction,
        // factionSlots, stateAj, tableAu, tableAv, tableAw, tableAx, stateA. The 5 + 1 covers the six
        // single values. Saving unsavedSlots keeps pending level-save bits across a restart.
        int[] values = new int[5 + GameConfig.factionSlots.length + 1 + GameConfig.tableAu.length + GameConfig.tableAv.length + GameConfig.tableAw.length + GameConfig.tableAx.length];
        // Prints stateA to standard output before saving; loadGame prints the restored value the
        // same way.
        System.out.println(new StringBuffer("save_SMS_STATE:").append(GameConfig.stateA).toString());
        values[0] = GameConfig.progressToSave;
        values[1] = GameConfig.unsavedSlots;
        // The boolean flagAq is stored as 1 for true and 0 for false.
        if (GameConfig.flagAq) {
            values[2] = 1;
        } else {
            values[2] = 0;
        }

        values[3] = GameConfig.activeFaction;

        int i;
        for (i = 0; i < GameConfig.factionSlots.length; ++i) {
            values[i + 4] = GameConfig.factionSlots[i];
        }

        int offset = 4 + GameConfig.factionSlots.length;
        values[offset] = GameConfig.stateAj;
        ++offset;

        for (i = 0; i < GameConfig.tableAu.length; ++i) {
            values[offset + i] = GameConfig.tableAu[i];
        }

        offset += GameConfig.tableAu.length;

        for (i = 0; i < GameConfig.tableAv.length; ++i) {
            values[offset + i] = GameConfig.tableAv[i];
        }

        offset += GameConfig.tableAv.length;

        for (i = 0; i < GameConfig.tableAw.length; ++i) {
            values[offset + i] = GameConfig.tableAw[i];
        }

        offset += GameConfig.tableAw.length;

        for (i = 0; i < GameConfig.tableAx.length; ++i) {
            values[offset + i] = GameConfig.tableAx[i];
        }

        offset += GameConfig.tableAx.length;
        values[offset] = GameConfig.stateA;
        // Each int becomes four big-endian bytes, the same packing the level records use.
        byte[] bytes = new byte[values.length << 2];

        for (i = 0; i < values.length; ++i) {
            writeIntBytes(values[i], bytes, i << 2);
        }

        SaveStore store = new SaveStore();
        store.open("TankII_Game");
        store.write(bytes);
        store.close();
    }

    public static final void loadGame() {
        SaveStore store = new SaveStore();
        store.open("TankII_Game");
        byte[] data = store.read();
        store.close();
        if (data != null) {
            // A null read leaves every field as it was. Fields are restored in exactly the order
            // saveGame wrote them, so the table lengths must match those at save time or every
            // later field reads from the wrong offset.
            int[] values = bytesToInts(data);
            GameConfig.progressToSave = values[0];
            GameConfig.unsavedSlots = values[1];
            // Any stored value other than 1 reads as false.
            if (values[2] == 1) {
                GameConfig.flagAq = true;
            } else {
                GameConfig.flagAq = false;
            }

            // Byte fields are narrowed on load, while progressToSave and unsavedSlots keep their full int
            // range.
            GameConfig.activeFaction = (byte) values[3];

            int i;
            for (i = 0; i < GameConfig.factionSlots.length; ++i) {
                GameConfig.factionSlots[i] = (byte) values[i + 4];
            }

            int offset = 4 + GameConfig.factionSlots.length;
            GameConfig.stateAj = (byte) values[offset];
            ++offset;

            for (i = 0; i < GameConfig.tableAu.length; ++i) {
                GameConfig.tableAu[i] = (byte) values[offset + i];
            }

            offset += GameConfig.tableAu.length;

            for (i = 0; i < GameConfig.tableAv.length; ++i) {
                GameConfig.tableAv[i] = (byte) values[offset + i];
            }

            offset += GameConfig.tableAv.length;

            for (i = 0; i < GameConfig.tableAw.length; ++i) {
                GameConfig.tableAw[i] = (byte) values[offset + i];
            }

            offset += GameConfig.tableAw.length;

            for (i = 0; i < GameConfig.tableAx.length; ++i) {
                GameConfig.tableAx[i] = (byte) values[offset + i];
            }

            offset += GameConfig.tableAx.length;
            GameConfig.stateA = (byte) values[offset];
            System.out.println(new StringBuffer("read_SMS_STATE:").append(GameConfig.stateA).toString());
        }
    }

    // Decodes big-endian ints written by writeIntBytes.
    private static int[] bytesToInts(byte[] data) {
        // Shifting the length right by 2 divides it by 4, dropping up to three trailing bytes that
        // do not form a whole int.
        int[] values = new int[data.length >> 2];
        byte[] word = new byte[4];

        for (int i = 0; i < values.length; ++i) {
            // The four bytes are copied in reverse so that readIntLE, which expects the low byte
            // first, sees them in its order. Example: 0, 0, 1, 2 become {2, 1, 0, 0}, read as 258,
            // undoing writeIntBytes.
            word[3] = data[i << 2];
            word[2] = data[(i << 2) + 1];
            word[1] = data[(i << 2) + 2];
            word[0] = data[(i << 2) + 3];
            values[i] = readIntLE(word);
        }

        return values;
    }
}
