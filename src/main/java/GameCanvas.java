/*
 * Runs the game loop on its own thread and routes drawing, input and lifecycle events to whichever
 * Scene is current. Each tick calls syncState, then either the scene's preUpdate and update or,
 * while the prompt gate is open, its free. It then repaints synchronously and sleeps to pace
 * frames. The gate (gateCode from 0 to 998, or gateOpen) and GameConfig.switchingScreen are shared
 * flags that drop key input and reroute painting. A scene registered as root is the fallback that
 * restoreScene returns to.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// 游戏画布——负责主循环、场景管理和渲染调度
public class GameCanvas extends Canvas implements Runnable {

    private Scene currentScene = null; // 当前场景

    private Scene rootScene = null;    // 根场景（恢复点）

    private Thread thread = null;      // 游戏主循环线程

    /**
     * Volatile because hideNotify and showNotify set it from the event thread while run reads it
     * on the loop thread.
     */
    private volatile boolean paused = false;    // 是否暂停

    public int gateCode = -1;          // 提示码

    public boolean gateOpen = false;   // 是否显示提示窗口

    public GameCanvas(Midlet game) {
        setFullScreenMode(true);
        GameUtil.initFont();
    }

    protected void sizeChanged(int w, int h) {
        // 尺寸变化回调（当前为空实现）
    }

    public final void startThread() {
        // 启动主循环线程
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * The current scene is left unchanged if no root was ever set, but a repaint is still
     * requested.
     */
    public final void restoreScene() {
        if (this.rootScene != null) {
            this.currentScene = this.rootScene;
        }
        repaint();
    }

    /**
     * A null scene leaves both current and root untouched; only a non-null scene passed with
     * isRoot replaces the root.
     */
    public final void setScene(Scene scene, boolean isRoot) {
        if (scene != null) {
            this.currentScene = scene;
            if (isRoot) {
                this.rootScene = this.currentScene;
            }
        }
        repaint();
    }

    protected void paint(Graphics g) {
        if (GameConfig.switchingScreen) {
            return;
        }
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);

        drawLayer(g, (byte) 0);
        drawLayer(g, (byte) 1);

        // With the gate open the scene itself is not rendered: the prompt background replaces it
        // beneath layers 2 to 4, and renderOverlay is skipped.
        if ((gateCode >= 0 && gateCode < 999) || gateOpen) {
            drawOverlay(g);                          // 提示窗口背景
            drawLayer(g, (byte) 2);
            drawLayer(g, (byte) 3);
            drawLayer(g, (byte) 4);
            return;
        }

        // 渲染当前场景
        if (currentScene != null) {
            currentScene.render(g);
        }

        drawLayer(g, (byte) 2);
        drawLayer(g, (byte) 3);
        drawLayer(g, (byte) 4);

        // 渲染场景叠加层
        if (currentScene != null) {
            currentScene.renderOverlay(g);
        }
    }

    public void setSuspended(boolean suspended) {
        // 由子类实现
    }

    public void drawLayer(Graphics g, byte layer) {
        // 分层渲染
    }

    public void syncState() {
        // 由子类实现
    }

    public void drawOverlay(Graphics g) {
        // 渲染提示窗口覆盖层
    }

    public void run() {
        Thread currentThread = Thread.currentThread();
        // The loop ends once startThread replaces this.thread, so a second start retires the old
        // loop at its next check.
        while (currentThread == this.thread) {
            if (!this.paused) {
                long frameStart = System.currentTimeMillis();

                // 游戏主循环
                if (GameConfig.switchingScreen) {
                    setSuspended(true);
                }
                if (this.currentScene != null) {
                    if (!GameConfig.switchingScreen) {
                        syncState();
                        // While the gate is open the scene gets free() instead of preUpdate and
                        // update, so its game logic is frozen but it still gets a per-tick call.
                        if ((gateCode >= 0 && gateCode < 999) || gateOpen) {
                            currentScene.free();
                        } else {
                            currentScene.preUpdate();
                            currentScene.update();
                        }
                    }
                    repaint();
                    // serviceRepaints blocks until the pending paint completes, so drawing never
                    // overlaps the next update.
                    serviceRepaints();
                }

                // 控制帧率
                long elapsed = System.currentTimeMillis() - frameStart;
                // Ticks are padded to at least 80 ms, so a 30 ms tick sleeps another 50 ms. A tick
                // of 80 ms or more still sleeps 26 ms.
                if (elapsed < 80) {
                    try {
                        Thread.sleep(80 - elapsed);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                try {
                    Thread.sleep(26);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void keyPressed(int keyCode) {
        if (GameConfig.switchingScreen) return;
        if ((gateCode >= 0 && gateCode < 999) || gateOpen) {
            return;
        }
        if (this.currentScene != null) {
            this.currentScene.keyPressed(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        if (GameConfig.switchingScreen) return;
        if ((gateCode >= 0 && gateCode < 999) || gateOpen) {
            return;
        }
        if (this.currentScene != null) {
            this.currentScene.keyReleased(keyCode);
        }
    }

    protected void keyRepeated(int keyCode) {
        if (GameConfig.switchingScreen) return;
        if ((gateCode >= 0 && gateCode < 999) || gateOpen) {
            return;
        }
    }

    protected void pointerPressed(int x, int y) {
        if (GameConfig.switchingScreen) return;
        if ((gateCode >= 0 && gateCode < 999) || gateOpen) {
            return;
        }
    }

    protected void pointerReleased(int x, int y) {
        if (GameConfig.switchingScreen) return;
        if ((gateCode >= 0 && gateCode < 999) || gateOpen) {
            return;
        }
    }

    protected void pointerDragged(int x, int y) {
        if (GameConfig.switchingScreen) return;
        if ((gateCode >= 0 && gateCode < 999) || gateOpen) {
            return;
        }
    }

    protected void hideNotify() {
        System.out.println("hideNotify");
        // paused is set before onPause2, so no new tick starts while the scene stops its audio.
        this.paused = true;
        if (this.currentScene != null) {
            System.out.println("windows Hide");
            this.currentScene.onPause2();
        }
    }

    protected void showNotify() {
        System.out.println("showNotify");
        this.paused = false;
        if (this.currentScene != null) {
            System.out.println("windows Show");
            this.currentScene.onResume2();
        }
    }
}
