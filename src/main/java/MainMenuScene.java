/*
 * Wraps a MenuScreen2 built with 8: it loads the menu in load, forwards drawing, input, updates,
 * overlay and pause events to it, and releases it in unload. free does nothing, so this scene does
 * no per-frame gate or effect-layer work.
 */
import javax.microedition.lcdui.Graphics;

public final class MainMenuScene extends Scene {
    private MenuScreen2 menu;

    public MainMenuScene(MainScreen screen) {
        super(screen);
    }

    public final void load() {
        this.menu = new MenuScreen2(this.game, 8);
        this.menu.load();
    }

    public final void render(Graphics graphics) {
        this.menu.render(graphics);
    }

    public final void keyPressed(int keyCode) {
        this.menu.keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        this.menu.keyReleased(keyCode);
    }

    public final void update() {
        this.menu.update();
    }

    public final void unload() {
        this.menu.releaseResources();
        this.menu = null;
    }

    public final void renderOverlay(Graphics graphics) {
        this.menu.renderOverlay(graphics);
    }

    public final void free() {
    }

    /**
     * Pause and resume log a line and pass the event on, so load must have created the menu first.
     */
    public final void onPause2() {
        System.out.println("Menu  Hide");
        this.menu.onPause2();
    }

    public final void onResume2() {
        System.out.println("Menu  Show");
        this.menu.onResume2();
    }
}
