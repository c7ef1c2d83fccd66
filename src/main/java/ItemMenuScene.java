/*
 * Hosts a MenuScreen2 built with 5 and forwards loading, drawing, input, updates, overlay and
 * pause events to it. It also drives a 16-step gate on the GameCanvas from free, counting gateCode
 * down while the effect layer reports state -1 and tearing the layer down on state 6.
 */
import javax.microedition.lcdui.Graphics;

public final class ItemMenuScene extends Scene {
    private MenuScreen2 menu;

    public ItemMenuScene(MainScreen screen) {
        super(screen);
        // gateCode starts at 16 steps, and free counts it down to report progress.
        int stepCount = 16;
        ((GameCanvas) screen).gateCode = stepCount;
    }

    public final void load() {
        this.menu = new MenuScreen2(this.game, 5);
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
        if (this.game.effectLayer != null) {
            this.game.effectLayer.update();
            int code = this.game.effectLayer.state;
            if (code == -1) {
                this.menu.free();
                --((GameCanvas) this.game).gateCode;
                // Progress is the share of the 16 steps done, in whole percent: after the first
                // step gateCode is 15 and progress is 100 * 1 / 16 = 6; at gateCode 0 it reaches
                // 100.
                this.game.effectLayer.progress = 100 * (16 - ((GameCanvas) this.game).gateCode) / 16;
            } else {
                int code2 = this.game.effectLayer.state;
                // State 6 ends the gate: gateCode becomes -1 and the layer is dropped, so later
                // calls skip this block.
                if (code2 == 6) {
                    ((GameCanvas) this.game).gateCode = -1;
                    this.game.effectLayer.release();
                    this.game.effectLayer = null;
                    this.menu.phase = 0;
                    ((GameCanvas) this.game).gateOpen = false;
                }
            }
        }

    }

    public final void onPause2() {
        System.out.println("Menu  Hide");
        this.menu.onPause2();
    }

    public final void onResume2() {
        System.out.println("Menu  Show");
        this.menu.onResume2();
    }
}
