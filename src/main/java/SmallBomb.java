/*
 * A bomb box sized from one image shared by all instances and loaded once, with an effect sprite;
 * update rewinds that sprite to frame 0 of sequence 0 at the current x and y and clears spent.
 */
import javax.microedition.lcdui.Image;

public final class SmallBomb extends Rect {
    public boolean spent;
    public byte    state;
    public  Sprite2     sprite;                               //动画
    public static Image  bombImage;                            //小炸弹的图片

    public SmallBomb(){
    	try{
            // Any load failure is swallowed, leaving the fields set after it at their defaults.
            if (bombImage == null) bombImage = Image.createImage("/png/Game/smallBomb.png");
    		sprite= new Sprite2("/spritex/bulletBZ.sprite", "/spritex/bulletBZ.png");
            width  = bombImage.getWidth();                       //宽
            height = bombImage.getHeight();                      //高
    	}catch(Exception e){
    		
    	}
    }

    //设置位置
    public final void setPosition(int atX,int atY){
    	x = atX;
		y = atY;
    }

    //移动位置
    public final void move(int deltaX,int deltaY){
		x += deltaX;
        y += deltaY;
    }

    //重置动画
    public final void update(){
    	sprite.setSequence(0);
    	sprite.setMirror(1, 0);
    	sprite.setFrame(0);
        sprite.setPosition(x, y);
        sprite.restart();
        sprite.setActive(true);
        spent = false;
    }
}
