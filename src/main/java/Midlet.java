/*
 * Builds the game screen on first start and shows the existing screen again on later starts, saves
 * level and game data when the app is destroyed, and gives other code vibrate and exit helpers.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Midlet
  extends MIDlet
{
  public MainScreen canvas = null;
  private Display display = null;

  public Midlet()
  {
    this.display = Display.getDisplay(this);
  }

  protected void startApp()
  {
    // After a pause the display still holds a screen, so a new MainScreen is built only when none
    // is current.
    Displayable d = this.display.getCurrent();
    if (d == null)
    {
      this.canvas = new MainScreen(this);
      this.display.setCurrent(this.canvas);
    }
    else
    {
      this.display.setCurrent(d);
    }
  }

  public final void vibrate()
  {
    try
    {
      this.display.vibrate(200);
    }
    catch (Exception localException) {}
  }

  protected void destroyApp(boolean unconditional)
  {
    // Saves only once the screen exists and GameConfig.progressToSave is non-zero.
    if ((this.canvas != null) && (GameConfig.progressToSave != 0))
    {
      GameUtil.saveLevelData();
      GameUtil.saveGame();
    }
  }

  protected void pauseApp() {}

  public final void exit()
  {
    try
    {
      // destroyApp runs first so progress is saved before notifyDestroyed ends the MIDlet;
      // exceptions from either call are swallowed.
      destroyApp(false);
      notifyDestroyed();
    }
    catch (Exception localException) {}
  }
}
