/*
 * Draws text from bitmap glyph sheets. A character map string gives each character's cell index,
 * read row by row. The cell is cut from a single sheet, from a stack of sheets, or from an
 * alternate sheet. One of the load methods must run first to set the maps, images and cell sizes,
 * and each method reloads a map or image only when it is missing or its path changed. The draw
 * methods advance x by a width per character, chosen from the default font and the marker
 * characters, and measureWidth sums those widths without drawing.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteFont {
   /**
    * A character's position in this string is its glyph index: index / columns gives the cell row,
    * and index % columns gives the cell column.
    */
   private String charMap = null;  //字符映射表
   private String altCharMap = null;  //备用字符映射表
   private String charMapPath = null;
   private String altCharMapPath = null;
   private String imagePath = null;
   private String altImagePath = null;
   private Image image = null;
   /**
    * Stacked sheets used in place of one tall image. rowHeights holds how many glyph rows each
    * sheet contributes, so glyph rows continue from one sheet into the next.
    */
   private Image[] imageRows = null;
   private int[] rowHeights;
   private Image altImage = null;
   private Image backupImage = null;
   private int cellWidth = 0;  //单个字符X方向宽度
   private int altCellWidth = 0;  //备用字符宽度
   private int cellHeight = 0;  //单个字符Y方向高度
   private int altCellHeight = 0;
   private int pad = 0;
   private int columns = 0;
   private int altColumns = 0;
   private int rows = 0;
   private int altRows = 0;
   /**
    * Set by a '^' and cleared after the next character is drawn, so it lasts for one character.
    * Because it is a field, a string ending in '^' leaves it set for the next draw call.
    */
   private boolean altMode = false;
   private boolean flag = false;

  /**
   * 加载字符
   * @param path 字符列表文件
   * @param img 载入的图片
   * @param pad 未使用
   * @param rows 行数
   */
   public final void loadSheet(String path, Image img, int pad, int rows) {
      // The column count is fixed at 16 here, while rows comes from the caller; both divide the
      // sheet into cells.
      this.columns = 16;
      this.rows = rows;
      if(path == null) {
         return;
      }
      if(img == null) {
         return;
      }else{
         // charMap == null is tested first, so the path comparison runs only after a map has
         // loaded. A failed load leaves charMap null, and the load is retried on the next call.
         if(this.charMap == null || !this.charMapPath.equals(path)) {
            this.charMapPath = path;
            this.loadCharMap();  //这里根据map把在里面的字符换算成charMap并保存
         }
         // An image that is already set is kept, so a different img passed in a later call is
         // ignored while image is non-null.
         if(image == null){
        	 this.image = img;  //把img加载到image上
         }
         this.cellWidth = this.image.getWidth() / this.columns;
         this.cellHeight = this.image.getHeight() / this.rows;
      }
   }

   public final void loadSheets(String charMapPath, String altCharMapPath, Image[] imgRows, String altImgPath, int columns, int rows, int altColumns, int altRows) {
      // Stacked sheets always use 13×13 cells, and the column count comes from the first sheet's
      // width.
      this.cellWidth = 13;
      this.cellHeight = 13;
      if(altCharMapPath != null) {
         this.altColumns = altColumns;
         this.altRows = altRows;
      }

      if(charMapPath == null) {
         return;
      } else if(imgRows == null) {
         return;
      } else {
         if(this.charMap == null || !this.charMapPath.equals(charMapPath)) {
            this.charMapPath = charMapPath;
            this.loadCharMap();
         }

         if(altCharMapPath != null && (this.altCharMap == null || !this.altCharMapPath.equals(charMapPath))) {
            this.altCharMapPath = altCharMapPath;
            this.loadAltCharMap();
         }

         // As with image in loadSheet, the first sheet array is kept on later calls. rowHeights
         // and columns below are still recomputed from the imgRows argument.
         if(this.imageRows == null) {
            this.imageRows = imgRows;
         }

         if(altImgPath != null && (this.altImage == null || !altImgPath.equals(this.altImagePath))) { //2个地址不一样
            this.altImagePath = altImgPath;
            this.loadAltImage();
         }

         // For example, sheets 130 and 65 px tall give rowHeights {10, 5}, and a first sheet 208
         // px wide gives 16 columns.
         this.rowHeights = new int[imgRows.length];

         for(int i = 0; i < this.rowHeights.length; ++i) {
            this.rowHeights[i] = imgRows[i].getHeight() / cellHeight;  //每张图片的字符行数
         }
         this.columns = imgRows[0].getWidth() / cellWidth;  //每行字符数

         // Alternate cell sizes are set only when both alternate dimensions are positive and the
         // alternate image has loaded; otherwise the previous values stay.
         if(altColumns > 0 && altRows > 0 && altImage != null) {
            this.altCellWidth = altImage.getWidth() / this.altColumns;
            this.altCellHeight = altImage.getHeight() / this.altRows;
         }

      }
   }

   public final void loadAll(String charMapPath, String altCharMapPath, String imgPath, String altImgPath, int columns, int rows, int altColumns, int altRows) {
      // The dimensions are stored before the null checks, so a call with a missing path still
      // changes columns and rows while loading nothing.
      this.columns = columns;
      this.rows = rows;
      this.altColumns = altColumns;
      this.altRows = altRows;

      if(charMapPath == null) {
         return;
      } else if(imgPath == null) {
         return;
      }else if(altCharMapPath == null) {
         return;
      } else if(altImgPath == null) {
         return;
      } else {
         if(this.charMap == null || !this.charMapPath.equals(charMapPath)) { //2个路径不一样
            this.charMapPath = charMapPath;
            this.loadCharMap();
         }

         if(this.altCharMap == null || !this.altCharMapPath.equals(charMapPath)) {
            this.altCharMapPath = altCharMapPath;
            this.loadAltCharMap();
         }

         if(this.image == null || !imgPath.equals(this.imagePath)) {
            this.imagePath = imgPath;
            this.loadImage();
         }

         if(this.altImage == null || !altImgPath.equals(this.altImagePath)) {
            this.altImagePath = altImgPath;
            this.loadAltImage();
         }

         // A sheet that failed to load leaves its cell size as it was, as in loadSheets.
         if(this.image != null) {
            // Division by columns, rows, altColumns or altRows throws ArithmeticException if that
            // value is zero.
            this.cellWidth = this.image.getWidth() / this.columns;
            this.cellHeight = this.image.getHeight() / this.rows;
         }
         if(this.altImage != null) {
            this.altCellWidth = this.altImage.getWidth() / this.altColumns;
            this.altCellHeight = this.altImage.getHeight() / this.altRows;
         }
      }
   }

   public final void loadGlyphs(String path, String imgPath, int columns, int rows) {
      this.columns = columns;
      this.rows = rows;
      if(path == null) {
         return;
      } else if(imgPath == null) {
         return;
      } else {
         if(this.charMap == null || !this.charMapPath.equals(path)) {
            this.charMapPath = path;
            this.loadCharMap();
         }

         // Unlike loadSheet, this loads the image from imgPath and reloads it whenever the path
         // changes.
         if(this.image == null || !imgPath.equals(this.imagePath)) {
            this.imagePath = imgPath;
            this.loadImage();
         }

         if(this.image != null) {
            this.cellWidth = this.image.getWidth() / this.columns;
            this.cellHeight = this.image.getHeight() / this.rows;
         }
      }
   }

   public final int getCellWidth() {
      return this.cellWidth;
   }

   public final int getCellHeight() {
      return this.cellHeight;
   }

  /**
   * 打印字符
   * @param text 字符
   * @param x X坐标
   * @param y Y坐标
   */
   public final void drawText(Graphics g, String text, int x, int y, boolean resetAltMode) {
       // Nothing is drawn without text, a character map and at least one of image or imageRows.
       // When imageRows is set, ordinary characters come from it rather than from image.
       if(text == null) {
    	   return;
       }else if (this.charMap == null){
    	   return;
       }else if(this.image != null || this.imageRows != null) {
          int step = this.cellWidth;
          int cellH = this.cellHeight;
          int altCellWidth = this.altCellWidth;
          int altCellHeight = this.altCellHeight;
          Font f = Font.getDefaultFont();
          // The default font's width for a CJK ideograph is the reference; any character of
          // another width is treated as narrow.
          int asiiWidth = f.charWidth('字');  //汉字宽度

          int accStep = 0;
          int textLen = text.length();
          int stepX = 0;
          int offsetX = 0;
          int curOffset = 0;
          int c = 0;
          int imgRow = 0;
          int accumulated = 0;
          if(resetAltMode) {
             this.altMode = false;
          }

          for(int i = 0; i < textLen; ++i) {
             // When the alternate resources are missing, a '^' sets no new width. It therefore
             // advances by the previous character's step and is looked up in the main map.
             if(text.charAt(i) == '^') {
                if(this.altCharMap != null && this.altImage != null) {
                   if(!this.altMode) {  //进入备用字符模式
                      this.altMode = true;
                      continue;
                   }

                   int accW = this.altMode?altCellWidth:step;
                   accStep = accW / 2;  //一半长度
                }

             } else if(text.charAt(i) == '@') {  //半形
                stepX = this.altMode ? altCellWidth : step;
                accStep = stepX / 2;
             } else if(text.charAt(i) == '\u0025') {  // '%'
                stepX = this.altMode ? altCellWidth : step;
                // '%' advances 8/13 of a cell, for example 8 px for a 13 px cell.
                accStep = (stepX << 3) / 13;
             } else {
                  if(f.charWidth(text.charAt(i)) != asiiWidth) {
                      // Narrow characters take half a cell plus one (7 px for a 13 px cell), while
                      // curly double quotes take a full cell. The fullwidth comma and ideographic
                      // full stop also take a full cell, the same as the default branch.
                      accStep = (this.altMode ? altCellWidth : step) / 2 + 1;
                      if(text.charAt(i) == '\u201d' || text.charAt(i) == '\u201c') {
                            accStep = this.altMode?altCellWidth:step;
                      }
                  }else if(text.charAt(i) == '\uff0c' || text.charAt(i) == '\u3002') {
                      accStep = this.altMode?altCellWidth:step;
                  }else{
                     stepX = this.altMode ? altCellWidth : step;
                     accStep = stepX;
                  }
             }

             if(this.altMode) {
                imgRow = this.altCharMap.indexOf(text.charAt(i));
             } else {
                imgRow = this.charMap.indexOf(text.charAt(i));
             }

             // A character missing from the map draws nothing but still advances x by its width.
             if(imgRow >= 0) {//获取画图像
                if(this.imageRows != null && !this.altMode) {
                   c = imgRow / this.columns;
                   int imgIndex = 0;
                   int[] tmpH = this.rowHeights;
                   // Finds the sheet by subtracting each sheet's row count until the remaining row
                   // fits. A row past all sheets leaves imgIndex equal to the sheet count.
                   int rowSum = c;
                   accumulated = 0;

                   int row;
                   //找出字符所在的图片
                   for(curOffset = 0; curOffset < tmpH.length; ++curOffset) {
                      row = tmpH[curOffset];
                      if(rowSum < row) {
                         break;
                      }

                      rowSum -= tmpH[curOffset];
                      ++imgIndex;
                   }

                   row = imgIndex;
                   tmpH = this.rowHeights;
                   rowSum = imgIndex;
                   accumulated = 0;

                   //前面图片的总行数
                   for(c = 0; c < rowSum; ++c) {
                	   accumulated += tmpH[c];
                   }

                   int y2 = accumulated;
                   // Skips drawing when the glyph row lies past the last sheet.
                   if(row >= 0 && row < this.imageRows.length && y2 >= 0) { //有数据的画出
                      // Example with rowHeights {10, 5}, 16 columns and 13 px cells: index 170 is
                      // glyph row 10, which falls in sheet 1 after 10 earlier rows, so the source
                      // is x 130, y 0. The source width is accStep, so narrow characters show only
                      // the left part of their cell.
                      g.drawRegion(this.imageRows[row], this.cellWidth * (imgRow % this.columns), this.cellHeight * (imgRow / this.columns - y2), accStep, this.cellHeight, 0, x+offsetX, y, 20);
                   }
                } else if(this.altMode) {
                   g.drawRegion(this.altImage, this.altCellWidth * (imgRow % this.altColumns), this.altCellHeight * (imgRow / this.altColumns), accStep, this.altCellHeight, 0, x + offsetX, y, 20);
                } else if(this.image != null) {
                   g.drawRegion(this.image, this.cellWidth * (imgRow % this.columns), this.cellHeight * (imgRow / this.columns), accStep, this.cellHeight, 0, x + offsetX, y, 20);
                }
             }
             // Clearing here, after one character, is what limits '^' to a single character. The
             // continue above skips this step for the '^' itself.
             this.altMode = false;
             offsetX += accStep;
          }
       }
   }

   /**
    * Uses the same width and '^' rules as drawText, but draws only from the single image and
    * returns early without it. There is no option to clear altMode first.
    */
   public final void drawTextSimple(Graphics g, String text, int x, int y) {
      if(text == null) {
         return;
      } else if(this.charMap == null) {
         return;
      } else if(this.image == null) {
         return;
      } else {
         int cellW = this.cellWidth;
         int cellH = this.cellHeight;
         int altCellW = this.altCellWidth;
         int altCellH = this.altCellHeight;
         Font f = Font.getDefaultFont();
         int sz = f.charWidth('\u5b57');
         int currW = 0;
         int textLen = text.length();
         int stepX = 0;
         int offsetX = 0;
         int c = 0;
         int imgRow = 0;
         int accumulated = 0;

         for(int i = 0; i < textLen; ++i) {
            if(text.charAt(i) == '^') {
               if(this.altCharMap != null && this.altImage != null) {
                  if(!this.altMode) {
                     this.altMode = true;
                     continue;
                  }

                  stepX = this.altMode ? altCellW : cellW;
                  currW = stepX / 2;
               }
            } else if(text.charAt(i) == '@') {
               stepX = this.altMode ? altCellW : cellW;
               currW = stepX / 2;
            } else if(text.charAt(i) == '\u0025') {
               stepX = this.altMode ? altCellW : cellW;
               currW = (stepX << 3) / 13;
            } else if(f.charWidth(text.charAt(i)) != sz) {
               currW = (this.altMode ? altCellW : cellW) / 2 + 1;
               if(text.charAt(i) == '\u201d' || text.charAt(i) == '\u201c') {
                  currW = this.altMode ? altCellW : cellW;
               }
            } else if(text.charAt(i) == '\uff0c' || text.charAt(i) == '\u3002') { //中文逗号、句号
               currW = this.altMode ? altCellW : cellW;
            } else {
               stepX = this.altMode ? altCellW : cellW;
               currW = stepX;
            }

            if(this.altMode) {
               imgRow = this.altCharMap.indexOf(text.charAt(i));
            } else {
               imgRow = this.charMap.indexOf(text.charAt(i));
            }

            if(imgRow >= 0) {
               g.drawRegion(this.altMode ? this.altImage : this.image, (this.altMode ? altCellW : cellW) * (imgRow % (this.altMode ? this.altColumns : this.columns)), (this.altMode ? altCellH : cellH) * (imgRow / (this.altMode ? this.altColumns : this.columns)), currW, this.altMode ? altCellH : cellH, 0, x + offsetX, y, 20);
            }

            this.altMode = false;
            offsetX += currW;
         }

      }
   }

   /**
    * 文本宽占用
    * @param text 文本
    * @return 宽度
    */
   public final int measureWidth(String text) {
      // Uses only the main cell width, so characters after a '^' are measured as main-sheet cells,
      // and '^' itself adds nothing. For example, with 13 px cells, "@%" measures 6 + 8 = 14.
      if(text == null) {
         return 0;
      } else {
          Font f = Font.getDefaultFont();
          int sz = f.charWidth('\u5b57');
          int currW = 0;
          int accStep = 0;
          int textLen = text.length();
          int step = this.cellWidth;
          for(int i = 0; i < textLen; ++i) {
             if(text.charAt(i) == '@') {
                accStep = step / 2;
             } else if(text.charAt(i) == '%') {
                accStep = (step << 3) / 13;
             } else if(text.charAt(i) == '^') {
                accStep = 0;
             } else if(f.charWidth(text.charAt(i)) != sz) {
                accStep = step / 2 + 1;  //单个字母
                if(text.charAt(i) == '\u201d' || text.charAt(i) == '\u201c') {
                    //中文引号
                   accStep = step;
                }
             } else if(text.charAt(i) == '，' || text.charAt(i) == '。') { //中文标点
                accStep = step;
             } else {
                accStep = step;
             }
             currW += accStep;
          }

          return currW;
      }
   }

   private void loadAltCharMap() {
      if(altCharMapPath == null) {
         return;
      }
      
      // getResourceAsStream returns null for a missing resource. The NullPointerException that
      // follows is caught below, and altCharMap keeps its previous value.
      InputStream bis = this.getClass().getResourceAsStream(altCharMapPath);
      try {
    	 int len = bis.available();
         byte[] strBytes = new byte[len];
         bis.read(strBytes);
         StringBuffer sb = new StringBuffer("");
         int i = 0;
         while(i < strBytes.length) {
            sb.append((char)(strBytes[i++] & 255 | strBytes[i++] << 8 & '\uff00'));
         }
         bis.close();
         this.altCharMap = sb.toString();
      } catch (Exception e) {
         System.out.println("e2=="+e.getMessage());
      }
   }

   private void loadCharMap() {
      if(charMapPath == null) {
         return;
      }
      
      InputStream bis = this.getClass().getResourceAsStream(charMapPath);
      try {
    	  int len = bis.available();
         byte[] strBytes = new byte[len];
         bis.read(strBytes);
         StringBuffer sb = new StringBuffer("");
         int i = 0;
         while(i < strBytes.length) {
            sb.append((char)(strBytes[i++] & 255 | strBytes[i++] << 8 & '\uff00'));  //小端双字节组成一个字符
         }
         bis.close();
         this.charMap = sb.toString();
      } catch (Exception e) {
         System.out.println("e=="+e.getMessage());
      }
   }

   private void loadAltImage() {
      try {
         // On IOException, altImage keeps its previous value, which is null on the first load. The
         // callers' null checks then skip sizing from it.
         this.altImage = Image.createImage(altImagePath);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * 加载图片
    */
   private void loadImage() {
	   try {
           this.image = Image.createImage(this.imagePath);
       } catch (IOException e) {
           e.printStackTrace();
       }
   }

   public final void releaseImages() {
      // Only image is dropped, while imageRows, altImage and the maps stay. drawText can therefore
      // still draw from imageRows, but drawTextSimple returns early until a loader sets image
      // again.
      this.image = null;
      this.backupImage = null;
   }
}
