/*
 * Extends Scene with a table of sound effects and one background track, and implements the pause
 * and resume callbacks that GameCanvas forwards from hideNotify and showNotify. A pause silences
 * everything and remembers which effects were mid-play, so a resume restarts only those. The
 * remaining render, input and update hooks are empty defaults.
 */
import javax.microedition.lcdui.Graphics;

// 音频场景基类（扩展 Scene，增加音效和背景音乐管理）
public class AudioScene extends Scene {

    protected SoundEffect[] sounds = null; // 音效列表
    private byte[] resumeFlags = null;     // 暂停/恢复标记
    protected SoundEffect music = null;    // 背景音乐
    private long startTime = -1L;
    private int frames = 0;
    private int stage = -1;                // 当前阶段
    private String label = null;

    public AudioScene(MainScreen game) {
        super(game);
    }

    public void unload() {
    }

    @Override
    public void onPause2() {
        System.out.println("中断");
        if (music != null) {
            music.stop();
        }
        if (sounds != null) {
            // The flag array is rebuilt on every pause with one byte per slot; 1 marks an effect
            // that was playing at that moment.
            resumeFlags = new byte[sounds.length];
            for (int i = 0; i < sounds.length; i++) {
                if (sounds[i] != null) {
                    if (sounds[i].isPlaying()) {
                        resumeFlags[i] = 1;
                    }
                    sounds[i].stop();
                }
            }
        }
    }

    @Override
    public void onResume2() {
        System.out.println("恢复");
        if (music != null) {
            music.play();
        }
        // Flags exist only after a pause, so a resume with no prior pause restarts the music but
        // no effects. An effect whose status is already 1 is not played again.
        if (sounds != null && resumeFlags != null) {
            for (int i = 0; i < sounds.length; i++) {
                if (sounds[i] != null && resumeFlags[i] == 1) {
                    if(sounds[i].getStatus()!=1)
                        sounds[i].play();
                }
            }
        }
    }

    /**
     * Final and empty, so subclasses cannot use the per-tick preUpdate hook.
     */
    public final void preUpdate() {
    }

    public final void resetState() {
        this.stage = -1;
        this.label = null;
        this.frames = 0;
    }

    public void onEnter() {}

    public void render(Graphics g) {}

    public void renderOverlay(Graphics g) {}

    public void keyPressed(int keyCode) {}

    public void keyReleased(int keyCode) {}

    public void update() {}

    public void dispose() {}
}
