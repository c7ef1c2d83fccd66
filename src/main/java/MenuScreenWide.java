/*
 * Hosts a MenuScreen2 built with 14 as a Scene, forwarding keys, update and render to it, and
 * logging a line on pause and resume.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreenWide extends Scene
{
  private MenuScreen2 menu;

  public MenuScreenWide(MainScreen main)
  {
    super(main);
  }

  public final void start()
  {
    // The menu exists only between start and end; every other call dereferences it, so start must
    // run first.
    this.menu = new MenuScreen2(this.game, 14);
    this.menu.load();
  }

  public final void render(Graphics g)
  {
    this.menu.render(g);
  }

  public final void keyPressed(int keyCode)
  {
    this.menu.keyPressed(keyCode);
  }

  public final void keyReleased(int keyCode)
  {
    this.menu.keyReleased(keyCode);
  }

  public final void update()
  {
    this.menu.update();
  }

  public final void end()
  {
    this.menu.releaseResources();
    this.menu = null;
  }

  public final void renderOverlay(Graphics g)
  {
  }

  public final void onPause2()
  {
    System.out.println("Menu  Hide");
    this.menu.onPause2();
  }

  public final void onResume2()
  {
    System.out.println("Menu  Show");
    this.menu.onResume2();
  }
}
