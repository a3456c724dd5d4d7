import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the game: it builds the canvas M.T with its off-screen image and runs it
 * on its own thread.
 */
public class FW extends MIDlet implements CommandListener
{
  public static FW fw;
  public static Form F;
  public static Displayable CD;
  /**
   * The last command pressed. M.setseed waits for it on the game thread, so it is volatile.
   */
  public static volatile Command LC;

  public void startApp()
  {
    // startApp runs again after a pause; the game is created only once.
    if (M.T == null)
    {
      fw = this;
      M.T = new M();
      M.I = Image.createImage(M.T.getWidth(), M.T.getHeight());
      M.G = M.I.getGraphics();
      Display.getDisplay(this).setCurrent(M.T);
      CD = M.T;
      new Thread(M.T).start();
    }
  }

  public void pauseApp()
  {}

  public void destroyApp(boolean unconditional)
  {
    notifyDestroyed();
  }

  public void commandAction(Command c, Displayable d)
  {
    LC = c;
  }
}
