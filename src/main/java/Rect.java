/**
 * Plain mutable axis-aligned rectangle with an overlap test. The test first checks whether nine
 * sample points of each rectangle fall inside the other, then falls back to a strict comparison of
 * the edges.
 */
public class  Rect {
  public int x = 0;
  public  int y = 0;
  public  int width = 0;
  public  int height = 0;

  public Rect() {}

  public Rect(int x, int y, int width, int height) {
     this.x = x;
     this.y = y;
     this.width = width;
     this.height = height;
  }
  
  /**
   * 判断点是否在切片内部（不含边界）
   * x 切片左边界，x + width 切片右边界，y 切片上边界，y + height 切片下边界
   */      
  private static boolean containsPoint(Rect rect, int x, int y) {
     boolean b = false;
     if(rect == null) {
        return b;
     } else {
        // All comparisons are strict, so a point lying on any edge counts as outside.
        if(x > rect.x && x < rect.x + rect.width && y > rect.y && y < rect.y + rect.height) {
           b = true;
        }

        return b;
     }
  }

  /**
   * 检查2个切片是否碰撞
   * @param rect 切片
   * @param rect1 切片
   * @return  碰撞返回true
   */
  public static boolean intersects(Rect rect, Rect rect1) {
	  boolean b = false;
      if(rect != null && rect1 != null) {
         int i1 = 0;

         //检查rect1的九个采样点是否落在rect内
         for(i1 = 0; i1 < 3; ++i1) {
            for(int i = 0; i < 3; ++i) {
               // The samples are the corners, edge midpoints and centre. Integer halving means a
               // 5-wide rectangle is sampled at x, x+2 and x+4, one pixel short of its far edge.
               if(containsPoint(rect, rect1.x + rect1.width / 2 * i1, rect1.y + rect1.height / 2 * i)) {
                  b = true;
                  return b;
               }
            }
         }

         for(i1 = 0; i1 < 3; ++i1) {
            for(int i = 0; i < 3; ++i) {
               if(containsPoint(rect1, rect.x + rect.width / 2 * i1, rect.y + rect.height / 2 * i)) {
                  b = true;
                  return b;
               }
            }
         }

         //两个切片十字交叉时互不含采样点，按边界判断
         b = rect.x < rect1.x + rect1.width && rect1.x < rect.x + rect.width && rect.y < rect1.y + rect1.height && rect1.y < rect.y + rect.height;
         // Rectangles that only touch, such as (0,0,10,10) and (10,0,10,10), give 10 < 10, which
         // is false, so they do not intersect.
         return b;
      } else {
         return b;
      }
   }
}
