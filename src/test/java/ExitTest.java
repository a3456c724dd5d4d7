import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import org.microemu.app.Headless;

/**
 * Exit ends the game and closes the emulator, which runs here in a process of its own.
 */
public class ExitTest
{
  @Test
  public void exitClosesTheEmulator() throws Exception
  {
    File home = new File(System.getProperty("user.home"), "exit");
    Process emulator = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), "-Djava.awt.headless=true", "-Duser.home=" + home, "ExitTest")
        .inheritIO().start();
    assertTrue(emulator.waitFor(120, TimeUnit.SECONDS));
    assertEquals(0, emulator.exitValue());
  }

  // as the start command, without a window: pick a root, then Up wraps to Exit
  public static void main(String[] args) throws Exception
  {
    Headless.main(new String[] {"--appclassloader", "system", "--quit", "--impl", "org.microemu.cldc.file.FileSystem", "FW"});
    Game.waitIn("getroot");
    Game.key(Game.SELECT);
    Game.waitIn("menu");
    Game.keys(Game.UP, Game.SELECT);
    Thread.sleep(60000);
    System.exit(1);
  }
}
