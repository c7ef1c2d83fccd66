/*
 * Abstract scene contract driven by GameCanvas. Each tick runs preUpdate then update, or free
 * while a prompt shows; paint calls render and renderOverlay, and key, pause and resume events are
 * forwarded here.
 */
import javax.microedition.lcdui.Graphics;

// 游戏场景抽象基类（所有场景继承此类）
public abstract class Scene {

    MainScreen game = null; // 主屏幕引用

    public Scene(MainScreen game) {
        this.game = game;
    }

    public abstract void render(Graphics g);    // 渲染场景内容
    public abstract void renderOverlay(Graphics g); // 渲染叠加层
    public abstract void update();               // 更新逻辑
    public abstract void keyPressed(int keyCode);   // 按键按下
    public abstract void keyReleased(int keyCode);  // 按键释放

    public void preUpdate() {}  // 每帧更新前调用
    public void free() {}   // 提示窗口显示时每帧调用

    public abstract void onPause2();   // 暂停回调
    public abstract void onResume2();  // 恢复回调
}
