/*
 * Draws a scrolling three-layer tile map through an off-screen buffer used as a wrap-around ring.
 * scrollTo fills it for a position, and scrollBy then redraws at most one entering tile column and
 * row per call into the slots the leaving ones held. paint stitches the buffer's up to four
 * wrapped pieces onto the screen. Cells are looked up through mapData into the tile images, the
 * middle layer only while GameConfig.showMiddleLayer is set, and static helpers close streams and
 * connections quietly.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
    private BattleScreen  mapData          = null;                                                   // 地图数据
    private int     tileSize         = 0;                                                      // 图块尺寸
    /**
     * Two tiles: the buffer reaches this far past the screen, and scrollBy draws a new column or
     * row only once the scroll passes the origin by more than this.
     */
    private int     margin            = 0;                                                      // 缓存缓冲
    private int     bufWidth     = 0;                                                      // 缓存缓冲
    private int    bufHeight    = 0;                                                      // 缓存缓冲
    private int    screenWidth  = 0;                                                      // 屏幕大小
    private int    screenHeight = 0;                                                      // 屏幕大小
    private Image    buffer           = null;                                                   // 图像缓存
    private Graphics bufGraphics      = null;                                                   // 图像缓存的画笔
    private int tileCount            = 0;                                                      // 可用图块数量
    private int mapCols              = 0;
    private int mapRows              = 0;

    private int maxScrollX           = 0;                                                      // 地图最大偏移量(像素)X
    private int maxScrollY           = 0;                                                      // 地图最大偏移量(像素)Y
    private int scrollX = 0;                                                      // 目前地图偏移量(像素)X
    private int scrollY = 0;                                                      // 目前地图偏移量(像素)Y
    /**
     * Pixel position, always a multiple of tileSize, of the first map column in the buffer; modulo
     * bufWidth it is that column's slot in the buffer.
     */
    private int     tileOriginX      = 0;                                                      // 当前缓冲缓冲偏移量
    private  int    tileOriginY      = 0;                                                      // 当前缓冲缓冲偏移量

    private int  visibleCols     = 0;                                                      // 缓存宽度内图块列数
    private int  visibleRows     = 0;                                                      // 缓存高度内图块行数
    private Image[] tiles            = null;                                                   // 图片源
    private int[]  layer0       = null;                                                   // 地图层
    private int[]  layer1       = null;                                                   // 地图层
    private int[]  layer2       = null;                                                   // 地图层
    public  boolean  shaded           = false;
    private Image   tint           = null;

    /**
     * stageId is the tile size in pixels and width and height the map size in tiles; grid becomes
     * layer0, indexed row * width + column. stageId must be positive or the rounding loops below
     * never end.
     */
    public TileMap(BattleScreen mapData, int bonus, int areaId, int stageId, int width, int height, Image[] tiles, int[] grid) {
        this.tint           = null;
        this.tiles          = null;
        this.mapData        = mapData;
        this.screenWidth    = 240;
        this.screenHeight   = 288;
        this.tileSize       = stageId;
        this.margin         = this.tileSize << 1;

        int i                = 0;
        // Rounds the screen width up to whole tiles; with 16-pixel tiles i ends at 240, so
        // bufWidth is the smaller of 272 and width * 16.
        for (i = 0; i < this.screenWidth; i += this.tileSize);
        this.bufWidth = this.margin + i > width * stageId ? width * stageId : this.margin + i;
        for (i = 0; i < this.screenHeight; i += this.tileSize);
        this.bufHeight = this.margin + i > height * stageId ? height * stageId : this.margin + i;
        this.visibleCols = this.bufWidth / this.tileSize > width ? width : this.bufWidth / this.tileSize;
        this.visibleRows = this.bufHeight / this.tileSize > height ? height : this.bufHeight / this.tileSize;
        this.buffer                = Image.createImage(this.bufWidth, this.bufHeight);
        this.bufGraphics         = this.buffer.getGraphics();
        this.tiles            = tiles;
        this.layer0            = grid;
        this.mapCols              = width;
        this.mapRows              = height;
        this.maxScrollX               = this.mapCols * stageId - this.bufWidth;
        this.maxScrollY              = this.mapRows * stageId - this.bufHeight;

        // Counts whole tile cells over all images, e.g. a 64x32 image with 16-pixel tiles adds 8
        // and one smaller than a tile adds 0.
        for (i = 0; i < this.tiles.length; i++) {
            int n   = this.tileCount;
            Image im = this.tiles[i];
            int tw  = stageId;
            int th = stageId;

            this.tileCount  = n + ((im.getWidth() >= tw && im.getHeight() >= th)
                                                           ? (im.getWidth() / tw) * (im.getHeight() / th) : 0);
        }
    }

    public final void setLayer(int[] grid) {
        this.layer0 = grid;
    }

    /**
     * An empty array keeps the current middle or top layer; both share layer0's row * mapCols +
     * column indexing.
     */
    public final void setLayers(int[] layer1, int[] layer2) {
        if (layer1.length != 0) {
            this.layer1 = layer1;
        }

        if (layer2.length != 0) {
            this.layer2 = layer2;
        }
    }

    public final void dispose() {
        if (this.tiles != null) {
            for (int i = 0; i < this.tiles.length; i++) {
                if (this.tiles[i] != null) {
                    this.tiles[i] = null;
                }
            }
            this.tiles = null;
        }

        if (bufGraphics != null) {
            this.bufGraphics = null;
        }

        if (this.buffer != null) {
            this.buffer = null;
        }

        if (this.layer0 != null) {
            this.layer0 = null;
        }

        if (this.layer1 != null) {
            this.layer1 = null;
        }

        if (this.layer2 != null) {
            this.layer2 = null;
        }
    }

    /**
     * Does nothing unless shaded; scrollTo calls it after refilling the buffer, and paint shows
     * tint instead of buffer while shaded and tint is non-null.
     */
    public final void buildTint() {

        if (shaded) {
            int[] cc = { 0xFF000000, 0xFFFFFFFF };
            tint = PlaneScene.tintImage(this.buffer, 0, cc, 0xFFFFFF, 1);
        }
    }

    /**
     * Repaints the buffer from map tile (0,0), then scrolls pixelX and pixelY tiles in 16-pixel
     * steps so scrollBy brings in what lies beyond. The step count is tileSize * count / 16:
     * 16-pixel tiles with pixelX 3 give three steps, but 24-pixel tiles with pixelX 1 give one, 16
     * pixels.
     */
    public final void drawTiles(int pixelX, int pixelY) {
        int i  = 0;
        int j     = 0;
        int k  = 0;

        int yOffset = 0;

        for (i = 0; i < this.visibleRows; i++) {
            for (j = 0; j < this.visibleCols; j++) {
                this.drawTile(this.layer0, i, j, j * this.tileSize, i * this.tileSize);
                if (GameConfig.showMiddleLayer) {
                    this.drawTile(this.layer1, i, j, j * this.tileSize, i * this.tileSize);
                }
                this.drawTile(this.layer2, i, j, j * this.tileSize, i * this.tileSize);
            }
        }

        /* 绘制X轴偏移量 */
        yOffset = this.tileSize * pixelX;
        k = 0;

        while (k < yOffset / 16) {
            this.scrollBy(16, 0);
            k++;
        }

        yOffset = this.tileSize * pixelY;
        k = 0;

        while (k < yOffset / 16) {
            this.scrollBy(0, 16);
            k++;
        }
    }

    /**
     * Moves end pixels as end / step scrollBy calls, direction 0 up, 1 down, 2 left, 3 right; a
     * remainder is dropped, e.g. end 10 with step 4 moves 8, and step 0 throws
     * ArithmeticException.
     */
    private void slide(byte direction, int end, int step) {
        int i = 0;
        switch (direction) {
            case 0 :
            // 上
                i = 0;

                while (i < end / step) {
                    this.scrollBy(0, -step);
                    i++;
                }

                break;

            case 1 :
            // 下
                i = 0;

                while (i < end / step) {
                    this.scrollBy(0, step);
                    i++;
                }

                break;

            case 2 :
            // 左
                i = 0;

                while (i < end / step) {
                    this.scrollBy(-step, 0);
                    i++;
                }

                break;

            case 3 :
            // 右
                i = 0;

                while (i < end / step) {
                    this.scrollBy(step, 0);
                    i++;
                }

                break;
        }
    }

    /**
     * Draws one cell of a layer, grid[r * mapCols + c], into the buffer at (xPixel, yPixel), using
     * mapData to pick the tile image and its source cell; a null layer draws nothing.
     */
    private void drawTile(int[] grid, int r, int c, int xPixel, int yPixel) {
        if (grid == null) {
            return;
        }

        int tile;
        // rowOf values -1 and -2 mean no tile: the cell is filled black when shaded and otherwise
        // left unchanged.
        if ((tile = this.mapData.rowOf(grid[r * this.mapCols + c])) == -1 || tile == -2) {
            if (this.shaded) {
                this.bufGraphics.setColor(0);
                this.bufGraphics.fillRect(xPixel, yPixel, this.tileSize, this.tileSize);
            }
            return;
        }

        int  col = mapData.columnOf(tile, grid[r * this.mapCols + c]);
        int  srcRow    = this.mapData.tileCoord(tile, col, 0);
        int  srcCol    = this.mapData.tileCoord(tile, col, 1);

        // When the tile and its two source coordinates match either of two triples held in
        // mapData, a grey strip 3 pixels wide is drawn right of the cell and one 2 pixels high
        // below it, before the tile.
        if ( ( this.mapData.cursorX == tile && this.mapData.mapHeight == srcRow && this.mapData.cameraX == srcCol )
                || ( this.mapData.bonus == tile && this.mapData.areaIndex == srcRow && this.mapData.cameraZ == srcCol ) ) {

            this.bufGraphics.setColor(0x626562);
            this.bufGraphics.fillRect(this.tileSize + xPixel, yPixel, 3, this.tileSize);
            this.bufGraphics.fillRect(xPixel, this.tileSize + yPixel, this.tileSize + 3, 2);

        }

        GameUtil.drawImageClipped(this.bufGraphics, this.tiles[tile], srcRow * this.tileSize, srcCol * this.tileSize,
        		this.tileSize, this.tileSize, xPixel, yPixel);
    }

    /**
     * The window starts at the scroll position modulo the buffer size; col and row are what fits
     * before the buffer's right and bottom edges, and the other pieces come from its wrapped
     * start. E.g. bufWidth 272: scrollX 100 gives offsetX 100, col 172 and a 68-wide piece at x
     * 172; scrollX 300 gives col 244, clipped to 240, and partWidth -4, which drawPart skips.
     */
    public final void paint(Graphics g, int width, int height) {
        int offsetX   = this.scrollX % this.bufWidth;
        int offsetY   = this.scrollY % this.bufHeight;
        int col       = this.bufWidth - offsetX;
        int row       = this.bufHeight - offsetY;
        int partWidth = this.screenWidth - col;
        int i         = this.screenHeight - row;

        this.drawPart(g, (this.shaded && tint != null) ? tint : this.buffer, offsetX, offsetY, col, row, 0, 0, 0, 0);
        this.drawPart(g, (this.shaded && tint != null) ? tint : this.buffer, 0, offsetY, partWidth, row, 0, col, 0, 0);
        this.drawPart(g, (this.shaded && tint != null) ? tint : this.buffer, offsetX, 0, col, i, 0, 0, row, 0);
        this.drawPart(g, (this.shaded && tint != null) ? tint : this.buffer, 0, 0, partWidth, i, 0, col, row, 0);
    }

    /**
     * Rebuilds the buffer for pixel position (i, j): whole tiles through drawTiles, the rest by
     * sliding down and right in step increments, e.g. i 100 with 16-pixel tiles gives 6 tiles and
     * 4 pixels. Scroll and origins are zeroed first since drawTiles repaints from tile (0,0).
     */
    public final void scrollTo(int i, int j, int step) {
        int pixelX = i / this.tileSize;
        int pixelY = j / this.tileSize;
        int foot = i - pixelX * this.tileSize;
        int lineIdx = j - pixelY * this.tileSize;

        this.scrollX               = 0;
        this.scrollY             = 0;
        this.tileOriginX         = 0;
        this.tileOriginY         = 0;

        this.drawTiles(pixelX, pixelY);
        this.slide((byte) 1, lineIdx, step);
        this.slide((byte) 3, foot, step);
        buildTint();
    }

    /**
     * A move that would make either coordinate negative is ignored on both axes. Each call redraws
     * at most one tile column and one row, so the buffer only stays whole while moves stay within
     * one tile per axis.
     */
    public final void scrollBy(int dx, int dy) {
        int newScrollX = this.scrollX + dx;
        int newScrollY = this.scrollY + dy;

        if (newScrollX < 0 || newScrollY < 0) {
            return;
        }

        if (newScrollX > this.maxScrollX) {
            this.scrollX = this.maxScrollX;
        }

        if (newScrollY > this.maxScrollY) {
            this.scrollY = this.maxScrollY;
        }

        this.scrollX    = newScrollX;
        this.scrollY  = newScrollY;
        // E.g. tileSize 16, bufWidth 272, tileOriginX 0: scrollX 48 passes 32, so map column 17 is
        // drawn at buffer x 0, which the screen window now wraps onto, and the origin moves to 16.
        if (newScrollX > this.tileOriginX + this.margin) {
            int newOriginX;
            if ((newOriginX = (this.tileOriginX + this.bufWidth) / this.tileSize) < this.mapCols) {
                this.drawRow(newOriginX, this.offsetTileY(), this.remainingRows(), this.pixelOffsetX(), this.pixelOffsetY());
                this.tileOriginX        += this.tileSize;
            }
        }

        // Scrolling back past the origin moves it one tile left and redraws the column now at the
        // origin into its slot.
        if (newScrollX < this.tileOriginX) {
            this.tileOriginX            -= this.tileSize;
            this.drawRow(this.offsetTileX(), this.offsetTileY(), this.remainingRows(), this.pixelOffsetX(), this.pixelOffsetY());
        }

        if (newScrollY > this.tileOriginY + this.margin) {
            int newOriginY;
            if ((newOriginY = (this.tileOriginY + this.bufHeight) / this.tileSize) < this.mapRows) {
                this.drawColumn(this.offsetTileX(), newOriginY, this.remainingCols(), this.pixelOffsetX(), this.pixelOffsetY());
                this.tileOriginY          += this.tileSize;
            }
        }

        if (newScrollY < this.tileOriginY) {
            this.tileOriginY          -= this.tileSize;
            this.drawColumn(this.offsetTileX(), this.offsetTileY(), this.remainingCols(), this.pixelOffsetX(), this.pixelOffsetY());
        }
    }

    /**
     * Skips empty or negative pieces and clips to the screen size; drawRegion gets transform 0 and
     * anchor 0, which MIDP treats as no transform and top-left.
     */
    private void drawPart(Graphics g, Image img, int srcX, int srcY, int width, int height, int transform, int destX, int destY, int anchor) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // 剪切
        if (width > this.screenWidth) {
            width = this.screenWidth;
        }

        if (height > this.screenHeight) {
            height = this.screenHeight;
        }
        // 绘制
        g.drawRegion(img, srcX, srcY, width, height, 0, destX, destY, 0);
    }

    /**
     * Draws map column col at buffer x dx for visibleRows rows from startRow: the first count go
     * down from dy to the buffer's bottom edge, the rest wrap to y 0. E.g. tileSize 16, bufHeight
     * 320, tileOriginY 64: dy 64 and count 16 put rows 4-19 at y 64-304 and rows 20-23 at y 0-48.
     */
    private void drawRow(int col, int startRow, int count, int dx, int dy) {
        int rowOffset;
        for (rowOffset = 0; rowOffset < count; rowOffset++) {
            drawTile(layer0, startRow + rowOffset, col, dx, dy + rowOffset * this.tileSize);

            if (GameConfig.showMiddleLayer) {
                drawTile(layer1, startRow + rowOffset, col, dx, dy + rowOffset * this.tileSize);
            }

            drawTile(layer2, startRow + rowOffset, col, dx, dy + rowOffset * this.tileSize);
        }

        for (rowOffset = count; rowOffset < this.visibleRows; rowOffset++) {
            drawTile(layer0, startRow + rowOffset, col, dx, (rowOffset - count) * this.tileSize);

            if (GameConfig.showMiddleLayer) {
                drawTile(layer1, startRow + rowOffset, col, dx, (rowOffset - count) * this.tileSize);
            }

            drawTile(layer2, startRow + rowOffset, col, dx, (rowOffset - count) * this.tileSize);
        }
    }

    private void drawColumn(int startCol, int row, int count, int dx, int dy) {
        int colOffset;
        for (colOffset = 0; colOffset < count; colOffset++) {
            drawTile(layer0, row, startCol + colOffset, dx + colOffset * this.tileSize, dy);

            if (GameConfig.showMiddleLayer) {
                drawTile(layer1, row, startCol + colOffset, dx + colOffset * this.tileSize, dy);
            }

            drawTile(layer2, row, startCol + colOffset, dx + colOffset * this.tileSize, dy);
        }

        for (colOffset = count; colOffset < this.visibleCols; colOffset++) {
            drawTile(layer0, row, startCol + colOffset, (colOffset - count) * this.tileSize, dy);

            if (GameConfig.showMiddleLayer) {
                drawTile(layer1, row, startCol + colOffset, (colOffset - count) * this.tileSize, dy);
            }

            drawTile(layer2, row, startCol + colOffset, (colOffset - count) * this.tileSize, dy);
        }
    }

    private int offsetTileX() {
        return this.tileOriginX / this.tileSize;
    }

    private int offsetTileY() {
        return this.tileOriginY / this.tileSize;
    }

    private int pixelOffsetX() {
        return this.tileOriginX % this.bufWidth;
    }

    private int pixelOffsetY() {
        return this.tileOriginY % this.bufHeight;
    }

    /**
     * Tile slots from the origin's buffer slot down to the buffer's bottom edge, the count drawRow
     * places before wrapping.
     */
    private int remainingRows() {
        return (this.bufHeight - this.tileOriginY % this.bufHeight) / this.tileSize;
    }

    private int remainingCols() {
        return (this.bufWidth - this.tileOriginX % this.bufWidth) / this.tileSize;
    }
    /**
     * Leaves every field at its default, so tileSize is 0 and there is no buffer; drawing and
     * scrolling need the other constructor.
     */
    public TileMap(){
    }


    /**
     * Ignores null and swallows any exception from close.
     */
    public static void closeConnection(Connection cn) {
        if (cn != null) {
            try {
                Connection conn = cn;
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception exp) {}
        }
    }

    /**
     * Ignores null and swallows an IOException from close; closeOutput does the same for output
     * streams.
     */
    public static void closeInput(InputStream cn) {
        try {
            if (cn != null) {
                cn.close();
            }
        } catch (IOException iOE) {

        }
    }

    public static void closeOutput(OutputStream cn) {
        try {
            if (cn != null) {
                cn.close();
            }
        } catch (IOException iOE) {

        }
    }

}
