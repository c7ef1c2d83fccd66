/*
 * Wraps text to a pixel width using SpriteFont measurements, then splits the lines into pages that
 * fit a height. Scroll mode 0 reveals a page character by character: advanceChar steps through it,
 * and handleKey completes the page, turns to the next one, or sets finished. Scroll mode 1 shows a
 * window of lines starting at scrollOffset, moved with keys -1 and -2, through paintScrolled or
 * paintCentered. setText must run before any painting, since it builds lines and the page
 * counters.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextPager {
    private int x;
    private int y;
    private String text;
    private String[] lines;
    private int width;
    private int height;
    private int linesPerPage;
    private int linesOnPage;
    private int pageCount;
    private int leading;
    private int lineStep;
    private int scrollOffset;
    private int pageIndex;
    private int lineIndex;
    private int charIndex;
    private byte scrollMode;
    private byte displayMode;
    private boolean finished;
    private static char[] newlineChars = {13, 10};
    private static String newline;
    private SpriteFont renderer;
    private static int leadingGap;

    static {
        byte[] buf = new byte[4];
        buf[0] = (byte) newlineChars[0];
        buf[2] = (byte) newlineChars[1];
        // newline is the two-character CR LF sequence; setText keeps it at the end of the line it
        // closes.
        newline = new String(newlineChars);
        leadingGap = 2;
    }

    public TextPager(SpriteFont renderer) {
        this.displayMode = 0;
        this.scrollMode = 0;
        this.text = null;
        this.lines = null;
        this.width = 0;
        this.height = 0;
        this.linesPerPage = 0;
        this.linesOnPage = 0;
        this.pageCount = 0;
        this.leading = 0;
        this.lineStep = 0;
        this.scrollOffset = 0;
        this.pageIndex = 0;
        this.lineIndex = 0;
        this.charIndex = 0;
        this.finished = false;
        this.renderer = renderer;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * A null text is ignored and the previous state is kept. lineStep is leading plus the shared
     * gap, and linesPerPage is height divided by it: height 100, leading 12 and gap 2 give 14, so
     * 7 lines. With zero lines per page, nothing further is set and paint and advanceChar return
     * early.
     */
    public final void setText(String text, int x, int y, int width, int height, int d1, int leading) {
        if (text == null) {
            return;
        }
        this.text = text;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.leading = leading;
        this.lineStep = this.leading + leadingGap;
        this.linesPerPage = this.height / this.lineStep;
        if (this.linesPerPage > 0) {
            if (this.linesPerPage > 0 && this.text != null) {
                String str = this.text;
                SpriteFont fontRender = this.renderer;
                int lineWidth = this.width;
                String[] results = null;
                if (str != null) {
                    Vector tempVec = new Vector();
                    int offset = 0;
                    // Each pass takes the longest prefix from offset that fits the width, so the
                    // loop ends once offset reaches the text length.
                    while (offset < str.length()) {
                        String line;
                        // '^' draws the next character from the alt sheet, so a trailing '^' is
                        // left for the next line, with its character, unless it ends the text
                        if ((line = breakLine(str, fontRender, lineWidth, offset, str.length())).charAt(line.length() - 1) == '^' && offset + line.length() < str.length()) {
                            line = line.substring(0, line.length() - 1);
                        }
                        int readLen;
                        int breakPos;
                        // Cuts the line just after the first CR LF. For "ab\r\ncd" that fits in
                        // full, breakPos is 2 and readLen is 4, giving "ab\r\n" and then "cd".
                        if (-1 != (breakPos = line.indexOf(newline))) {
                            readLen = breakPos + newline.length();
                        } else {
                            readLen = line.length();
                        }
                        // line is a prefix of str starting at offset, so taking readLen characters
                        // from str gives the same text.
                        tempVec.addElement(str.substring(offset, offset + readLen));
                        offset += readLen;
                    }
                    if (tempVec.isEmpty()) {
                        // An empty text is one empty line, so the page always has a line 0.
                        tempVec.addElement(str);
                    }
                    String[] temp = new String[tempVec.size()];
                    for (int i = 0; i < temp.length; i++) {
                        temp[i] = (String)tempVec.elementAt(i);
                    }
                    tempVec.removeAllElements();
                    results = temp;
                }
                this.lines = results;
            }
            if (this.lines != null) {
                // Ceiling division: 15 lines at 7 per page give 2 + 1 = 3 pages.
                this.pageCount = this.lines.length / this.linesPerPage + (this.lines.length % this.linesPerPage > 0 ? 1 : 0);
            }
            this.scrollOffset = 0;
            this.pageIndex = 0;
            this.lineIndex = 0;
            this.charIndex = 0;
            this.finished = false;
            // The first page shows 7 lines when there are 15, but only 4 when there are 4 in
            // total.
            this.linesOnPage = Math.min(this.linesPerPage, this.lines.length - this.pageIndex * this.linesPerPage);
        }
    }

    /**
     * Scroll mode 0 starts a page in typewriter display and 1 shows whole lines. Other values
     * change scrollMode but keep displayMode, and handleKey then ignores keys.
     */
    public final void setMode(byte mode) {
        this.scrollMode = mode;
        switch (mode) {
            case 0:
                this.displayMode = 0;
                break;
            case 1:
                this.displayMode = 1;
                break;
            default:
                break;
        }
    }

    /**
     * Static, so the new gap applies to every pager the next time setText runs.
     */
    public static void setLeadingGap(int gap) {
        leadingGap = gap;
    }

    /**
     * Reveals one more character of the current line. At its last index it moves to the next line,
     * and after the page's last line it switches to full display. For "abc", charIndex goes 0, 1,
     * 2, showing "", "a", "ab"; then the line is drawn whole as an earlier line.
     */
    public final void advanceChar() {
        if (this.linesPerPage <= 0) {
            return;
        }
        if (this.lines == null) {
            return;
        }
        switch (this.displayMode) {
            case 0:
                if (this.charIndex < this.lines[this.pageIndex * this.linesPerPage + this.lineIndex].length() - 1) {
                    this.charIndex++;
                } else if (this.charIndex == this.lines[this.pageIndex * this.linesPerPage + this.lineIndex].length() - 1) {
                    this.charIndex = 0;
                    if (this.lineIndex < this.linesOnPage - 1) {
                        this.lineIndex++;
                    } else if (this.lineIndex == this.linesOnPage - 1) {
                        this.displayMode = 1;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Typewriter display draws earlier lines whole and the current line up to charIndex. The last
     * drawText argument is true only for a page's first line. After finished, nothing is drawn.
     */
    public final void paint(Graphics g) {
        if (this.linesPerPage <= 0) {
            return;
        }
        if (this.finished) {
            return;
        }
        Graphics g2 = null;
        switch (this.displayMode) {
            case 0:
                g2 = g;
                int i = 0;
                while (i <= this.lineIndex) {
                    if (i != this.lineIndex) {
                        this.renderer.drawText(g2, this.lines[this.pageIndex * this.linesPerPage + i], this.x, this.y + this.lineStep * i, i == 0);
                        ++i;
                    } else {
                        String str = this.lines[this.pageIndex * this.linesPerPage + this.lineIndex].substring(0, this.charIndex);
                        this.renderer.drawText(g2, str, this.x, this.y + this.lineStep * i, this.lineIndex == 0);
                        ++i;
                    }
                }
                break;
            case 1:
                g2 = g;
                for (i = 0; i < this.linesOnPage; ++i) {
                    this.renderer.drawText(g2, this.lines[this.pageIndex * this.linesPerPage + i], this.x, this.y + this.lineStep * i, i == 0);
                }
            default:
                break;
        }
    }

    /**
     * Total height of all lines, not just one page; it is 0 before setText.
     */
    public final int getTotalHeight() {
        int h = 0;
        if (this.lines != null) {
            h = this.lines.length * this.lineStep;
        }
        return h;
    }

    /**
     * Measures the whole stored line, including any CR LF kept at its end; index counts from the
     * start of the text, not the page.
     */
    public final int getLineWidth(int index) {
        int w = 0;
        if (this.lines != null) {
            w = this.renderer.measureWidth(this.lines[index]);
        }
        return w;
    }

    /**
     * Uses the given origin instead of the stored x and y, and stops early when the window runs
     * past the last line.
     */
    public final void paintScrolled(Graphics g, int startX, int startY) {
        for (int i = 0; i < this.linesPerPage; ++i) {
            if (this.scrollOffset + i >= this.lines.length) {
                break;
            }
            if (this.renderer != null) {
                this.renderer.drawTextSimple(g, this.lines[this.scrollOffset + i], startX, startY + this.lineStep * i);
            }
        }
    }

    public final void paintCentered(Graphics g, int startX, int startY) {
        for (int i = 0; i < this.linesPerPage; ++i) {
            if (this.scrollOffset + i >= this.lines.length) {
                break;
            }
            if (this.renderer != null) {
                // Centres each line in width: width 200 and a 120-pixel line give startX + 40.
                this.renderer.drawTextSimple(g, this.lines[this.scrollOffset + i], startX + (this.width - this.getLineWidth(this.scrollOffset + i)) / 2, startY + this.lineStep * i);
            }
        }
    }

    public final int getViewWidth() {
        return this.renderer.getCellWidth();
    }

    public final int getViewHeight() {
        return this.renderer.getCellHeight();
    }

    public final void resetScroll() {
        this.scrollOffset = 0;
    }

    /**
     * In scroll mode 0, any key either finishes revealing the page or moves to the next one; on
     * the last page it sets finished. In scroll mode 1, -1 scrolls up, stopping at 0, and -2
     * scrolls down, stopping at lines.length - linesPerPage: 10 lines at 7 per page allow offsets
     * 0 to 3.
     */
    public final void handleKey(int key) {
        if (this.scrollMode == 0) {
            if (this.linesPerPage <= 0) {
                return;
            }
            switch (this.displayMode) {
                case 0:
                    this.displayMode = 1;
                    break;
                case 1:
                    if (this.pageIndex == this.pageCount - 1) {
                        this.finished = true;
                        break;
                    }
                    if (this.pageIndex >= this.pageCount - 1) break;
                    ++this.pageIndex;
                    this.lineIndex = 0;
                    this.charIndex = 0;
                    this.linesOnPage = Math.min(this.linesPerPage, this.lines.length - this.pageIndex * this.linesPerPage);
                    this.displayMode = 0;
                    break;
                default:
                    break;
            }
        } else if (this.scrollMode == 1) {
            if (key == -1) {
                --this.scrollOffset;
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
            } else if (key == -2) {
                if (this.lines.length <= this.linesPerPage) {
                    return;
                }
                ++this.scrollOffset;
                if (this.scrollOffset > this.lines.length - this.linesPerPage) {
                    this.scrollOffset = this.lines.length - this.linesPerPage;
                }
            }
        }
    }

    // binary search for the longest prefix of src[start, end) that fits in maxWidth
    private static String breakLine(String src, SpriteFont font, int maxWidth, int start, int end) {
        if (end <= start) {
            return null;
        }
        // Fast path: the whole range fits, so no search is needed.
        if (font.measureWidth(src.substring(start, end)) <= maxWidth) {
            return src.substring(start, end);
        }
        int left = start;
        int right = end - 1;
        int middle = 0;
        int leftWidth = 0;
        int rightWidth = 0;
        // Searches for middle where the prefix to middle fits and one more character does not.
        // With 6-pixel characters, maxWidth 20 and start 0, the middles are 4, then 1, 2, 3,
        // returning 3 characters, 18 pixels wide.
        while (left <= right) {
            middle = (left + right) / 2;
            leftWidth = font.measureWidth(src.substring(start, middle));
            rightWidth = font.measureWidth(src.substring(start, middle + 1));
            if (leftWidth <= maxWidth && rightWidth > maxWidth) {
                return src.substring(start, middle);
            }
            // An exact fit keeps the extra character, since it reaches maxWidth without passing
            // it.
            if (rightWidth == maxWidth) {
                return src.substring(start, middle + 1);
            }
            if (rightWidth < maxWidth) {
                left = middle + 1;
            } else {
                right = middle - 1;
            }
        }
        return null;
    }

    /**
     * Frees the font's images and drops the renderer, text and lines; the renderer null check
     * makes a second call harmless.
     */
    public final void release() {
        if (this.renderer != null) {
            this.renderer.releaseImages();
            this.renderer = null;
        }
        this.text = null;
        this.lines = null;
    }
}
