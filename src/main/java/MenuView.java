import javax.microedition.lcdui.Graphics;

public final class MenuView extends Scene {

	public MenuView(MainScreen midlet) {
		super(midlet);
        // The game object must be a `GameCanvas`. With `menuEnteredFrom` 2, `gateCode` starts at 12, so the
        // 13th `free()` takes it below zero.
        if (GameConfig.menuEnteredFrom == 2) {
        	((GameCanvas) midlet).gateCode = 12;
        }
	}

	public final void setUp() {
		 content = new MenuScreen2(game, 3);
		 // With `menuEnteredFrom` 2 the menu content is not loaded here.
		 if (GameConfig.menuEnteredFrom != 2) {
			 content.load();
	     }
	}
	
	public final void render(Graphics g) {
		content.render(g);
	}
	
	public final void keyPressed(int keyCode) {
		content.keyPressed(keyCode);
	}
	
	public final void keyReleased(int keyCode) {
		content.keyReleased(keyCode);
	}
	        
	public final void update() {
		content.update();
	}

	/**
	 * `game.loadingPanel` must be set on entry. Once `gateCode` drops below zero the overlay is turned
	 * on and `loadingPanel` is cleared to null.
	 */
	public final void free() {
        game.loadingPanel.update();
		content.free();
		((GameCanvas) game).gateCode--;
        if (((GameCanvas) game).gateCode < 0) {
        	game.overlayEnabled = true;
        	game.updateOverlay();
        	game.loadingPanel.unload();
        	game.loadingPanel = null;
        }
	}
	
	/**
	 * After this `content` is null, so every other method of this view would fail.
	 */
	public final void dispose() {
		content.releaseResources();
		content = null;
	}
	
	public final void renderOverlay(Graphics g) {
	}
	
	
	public final void onPause2() {
		System.out.println("Menu  Hide");
		content.onPause2();
	}
	
	public final void onResume2() {
		System.out.println("Menu  Show");
		content.onResume2();
	}
	
	private MenuScreen2 content;
}
