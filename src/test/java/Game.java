import java.io.File;

import org.microemu.app.Headless;

/**
 * Starts the game once, as MicroEmulator starts it but without a window, and presses its keys.
 * The storage roots root1 and root2 are folders that start() makes under user.home.
 */
public class Game
{
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;
  public static File fs = new File(System.getProperty("user.home"), ".microemulator/filesystem");

  public static void start() throws Exception
  {
    if (M.T == null)
    {
      new File(fs, "root1").mkdirs();
      new File(fs, "root2").mkdirs();
      new File(fs, "root2/world.sav").delete();
      Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "FW"});
    }
  }

  // the thread that runs M.R
  public static Thread thread()
  {
    for (Thread t : Thread.getAllStackTraces().keySet())
    {
      for (StackTraceElement e : t.getStackTrace())
      {
        if (e.getClassName().equals("M") && e.getMethodName().equals("run"))
        {
          return t;
        }
      }
    }
    return null;
  }

  // whether the game thread is inside M's method, such as "menu" or "getroot"
  public static boolean in(String method)
  {
    Thread t = thread();
    for (StackTraceElement e : t == null ? new StackTraceElement[0] : t.getStackTrace())
    {
      if (e.getClassName().equals("M") && e.getMethodName().equals(method))
      {
        return true;
      }
    }
    return false;
  }

  public static void waitIn(String method) throws Exception
  {
    for (int i = 0; i < 3000 && !in(method); i++)
    {
      Thread.sleep(10);
    }
    if (!in(method))
    {
      throw new AssertionError("the game is not in " + method);
    }
  }

  // one press, held until the game has read it
  public static void key(int code) throws Exception
  {
    M.T.keyPressed(code);
    for (int i = 0; i < 1000 && M.KC != 0; i++)
    {
      Thread.sleep(5);
    }
    M.T.keyReleased(code);
    Thread.sleep(40);
  }

  public static void keys(int... codes) throws Exception
  {
    for (int code : codes)
    {
      key(code);
    }
  }

  // waits until n more frames of the game loop have begun
  public static void frames(int n) throws Exception
  {
    for (int i = 0; i < n; i++)
    {
      int time = M.time;
      for (int wait = 0; M.time == time; wait++)
      {
        if (wait > 10000)
        {
          throw new AssertionError("the game loop stands still");
        }
        Thread.sleep(1);
      }
    }
  }

  public static void hold(int code, int n) throws Exception
  {
    M.T.keyPressed(code);
    frames(n);
    M.T.keyReleased(code);
    frames(2);
  }

  // the colour of one pixel of the game's off-screen image
  public static int pixel(int x, int y)
  {
    int[] rgb = new int[1];
    M.I.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xffffff;
  }

  // the menu runs over the game and stops its loop
  public static void pause() throws Exception
  {
    if (!in("menu"))
    {
      key(57);
      waitIn("menu");
    }
  }

  public static void resume() throws Exception
  {
    key(57);
    frames(2);
  }

  /**
   * Pauses and lays a flat world: air down to row 59, dirt from row 60, bedrock at the bottom,
   * with the player standing at column 128 and everything else cleared by M.cleargame.
   */
  public static void arena() throws Exception
  {
    pause();
    M.cleargame();
    for (int col = 0; col < 256; col++)
    {
      for (int row = 60; row < 128; row++)
      {
        M.map[col][row] = row == 127 ? 6 : 1;
      }
    }
    M.x = 128 * 16 + 4;
    M.y = 58 * 16;
    M.gamemode = 0;
    M.light_type = 0;
  }
}
