/*
 * Thin scene wrapper that forwards drawing, input, updates and pause/resume to a MenuScreen2 view
 * created in start() and released in stop().
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Scene {

	private MenuScreen2 menuView;

	public MenuScreen(MainScreen state) {
		super(state);
	}

	/**
	 * Must run before any other call, since every forwarding method uses menuView without a null
	 * check; stop() clears it again.
	 */
	public final void start() {
		// start menu
		menuView = new MenuScreen2(this.game, 6);
		menuView.load();
	}

	/** Paint current state */
	public final void render(Graphics g) {
		//paint screen
		menuView.render(g);
	}
	
	public final void renderOverlay(Graphics g) {
		
	}

	public final void keyPressed(int key) {
		menuView.keyPressed(key);
	}

	public final void keyReleased(int key) {
		menuView.keyReleased(key);
	}

	public final void update() {
		menuView.update();
	}

	public final void stop() {
		// called when switching to a new screen
		menuView.releaseResources();
		menuView = null;
	}

	public final void onPause2() {
		System.out.println("Menu  Hide");
		menuView.onPause2();
	}

	public final void onResume2() {
		System.out.println("Menu  Show");
		menuView.onResume2();
	}
}
