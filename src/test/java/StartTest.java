import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Start, root list, menu, options, new world and the menu over the game, in the order a player
 * meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest
{
  public static final int HIGHLIGHT = 0x466ec8, BACKGROUND = 0x504132;

  @BeforeClass
  public static void startGame() throws Exception
  {
    Game.start();
  }

  // white pixels inside text line n of the root list, left of the selection frame's right edge
  static int whites(int line) throws Exception
  {
    int count = 0;
    for (int y = line * 8 + 1; y < line * 8 + 8; y++)
    {
      for (int x = 1; x < M.I.getWidth() - 1; x++)
      {
        count += Game.pixel(x, y) == 0xffffff ? 1 : 0;
      }
    }
    return count;
  }

  // the colour of menu button n, left of its label, once it is the expected one or after a second
  static int button(int n, int expected) throws Exception
  {
    int rgb = 0;
    for (int i = 0; i < 100 && rgb != expected; i++)
    {
      Thread.sleep(10);
      rgb = Game.pixel(M.I.getWidth() / 2 - 58, M.I.getHeight() / 2 - 6 + 13 * n + 1);
    }
    return rgb;
  }

  @Test
  public void step1_startShowsTheRootList() throws Exception
  {
    Game.waitIn("getroot");
    Thread.sleep(100);
    // the font and textures are loaded before the list: gui[1] is the 168x21 hotbar
    assertEquals(168, M.gui[1].getWidth());
    assertEquals("", M.sd);
    assertTrue(whites(0) > 0);
    assertTrue(whites(1) > 0);
    assertEquals(0, whites(2));
  }

  @Test
  public void step2_selectingARootOpensTheMenu() throws Exception
  {
    String second = Lib_jsr75i.get_roots().split("\\|")[1];
    Game.keys(Game.DOWN, Game.SELECT);
    Game.waitIn("menu");
    assertEquals(second.substring(0, second.length() - 1), M.sd);
  }

  @Test
  public void step3_menuWrapsAboutReturnsAndOptionsCycleLight() throws Exception
  {
    // Load Game without a save and Save Game before a game stay in the menu
    Game.keys(Game.DOWN, Game.SELECT, Game.DOWN, Game.SELECT);
    assertTrue(Game.in("menu"));
    assertFalse(new File(Game.fs, M.sd + "/world.sav").exists());
    // from Save Game, Up three times wraps past New Game to Exit
    Game.keys(Game.UP, Game.UP, Game.UP);
    assertEquals(HIGHLIGHT, button(5, HIGHLIGHT));
    // About shows its Back button below the six menu rows, and Back returns to About
    Game.keys(Game.UP, Game.SELECT);
    assertEquals(HIGHLIGHT, button(6, HIGHLIGHT));
    Game.key(Game.SELECT);
    assertEquals(BACKGROUND, button(6, BACKGROUND));
    assertEquals(HIGHLIGHT, button(4, HIGHLIGHT));
    // Options: Light cycles 0, 1, 2 and back to 0
    Game.keys(Game.UP, Game.SELECT);
    int[] seen = new int[3];
    for (int i = 0; i < 3; i++)
    {
      Game.key(Game.SELECT);
      seen[i] = M.light_type;
    }
    assertEquals("[1, 2, 0]", java.util.Arrays.toString(seen));
    // Back returns to Options; Down twice more and once past Exit wraps to New Game
    Game.keys(Game.DOWN, Game.SELECT, Game.DOWN, Game.DOWN, Game.DOWN);
    assertEquals(HIGHLIGHT, button(0, HIGHLIGHT));
  }

  // from the main menu: New Game, GameMode toggled n times, the seed typed in the form, Create
  static void newWorld(int toggles, String seed) throws Exception
  {
    Game.key(Game.SELECT);
    for (int i = 0; i < toggles; i++)
    {
      Game.key(Game.SELECT);
    }
    FW.F = null;
    Game.keys(Game.DOWN, Game.SELECT);
    Game.waitIn("setseed");
    for (int wait = 0; wait < 1000 && (FW.F == null || FW.F.size() == 0); wait++)
    {
      Thread.sleep(5);
    }
    ((TextField) FW.F.get(0)).setString(seed);
    // the emulator's soft key hands the form's Ok command to its listener
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    commands.setAccessible(true);
    FW.fw.commandAction((Command) ((Vector) commands.invoke(FW.F)).elementAt(0), FW.F);
    Game.waitIn("menu");
    Game.keys(Game.DOWN, Game.SELECT);
    Game.frames(2);
  }

  @Test
  public void step4_aSeedAlwaysGivesTheSameWorld() throws Exception
  {
    newWorld(1, "1234");
    assertEquals(1234, M.seed);
    assertEquals(1, M.gamemode);
    int[][] first = new int[256][];
    for (int col = 0; col < 256; col++)
    {
      first[col] = M.map[col].clone();
      assertEquals(6, M.map[col][127]);
    }
    // the player stands on the surface of column 128, read with the game held
    Game.pause();
    int surface = 0;
    while (M.map[128][surface] == 0)
    {
      surface++;
    }
    assertEquals(2052, M.x);
    assertEquals((surface - 2) * 16, M.y);
    newWorld(2, "1234");
    assertEquals(0, M.gamemode);
    assertTrue(java.util.Arrays.deepEquals(first, M.map));
    // an empty seed takes the clock
    Game.pause();
    int before = (int) System.currentTimeMillis();
    newWorld(0, "");
    assertTrue(M.seed - before >= 0 && (int) System.currentTimeMillis() - M.seed >= 0);
  }

  @Test
  public void step5_nineOpensTheMenuOverTheGameAndReturns() throws Exception
  {
    Game.key(57);
    Game.waitIn("menu");
    int time = M.time;
    Thread.sleep(200);
    assertEquals(time, M.time);
    Game.key(57);
    Game.frames(2);
    assertFalse(Game.in("menu"));
  }
}
