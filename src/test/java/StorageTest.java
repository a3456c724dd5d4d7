/*
 * Checks that the game state recorded by snapshot() survives a write to storage and a read back.
 * The test edits map tiles, inventory, a drop, a chest and the position, runs three frames, pauses
 * and records a snapshot. It then presses keys to write world.sav, wipes and alters the game,
 * presses keys again to read it back, and compares a fresh snapshot with the recorded one.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Save Game writes the whole game to the chosen root, Load Game brings it back.
 */
public class StorageTest
{
  @BeforeClass
  public static void startGame() throws Exception
  {
    PlayTest.startGame();
  }

  // everything that a save keeps and that stays put while the player stands still
  static String snapshot()
  {
    StringBuilder s = new StringBuilder();
    s.append(M.seed).append(' ').append(M.x).append(' ').append(M.y).append(' ').append(M.gamemode);
    // deepToString covers every cell of both grids, so any changed tile makes the strings differ.
    s.append(Arrays.deepToString(M.map)).append(Arrays.deepToString(M.i_map));
    for (Slot slot : M.inv)
    {
      s.append(slot.item_i).append('x').append(slot.sum_i).append(' ');
    }
    for (Drop drop : M.drop)
    {
      s.append(drop.item_d).append('@').append(drop.x_d).append(',').append(drop.y_d).append(' ');
    }
    for (Slot[] box : M.chest)
    {
      for (Slot slot : box)
      {
        s.append(slot.item_i).append('x').append(slot.sum_i).append(' ');
      }
    }
    return s.toString();
  }

  @Test
  public void saveGameThenLoadGameBringsTheGameBack() throws Exception
  {
    Game.arena();
    M.map[120][60] = 0;
    M.map[121][61] = 17;
    PlayTest.give(0, 134, 20);
    PlayTest.give(5, 4, 33);
    M.createdrop_c(129, 2100, 952);
    M.map[126][59] = 28;
    M.i_map[126][59] = 3;
    M.chest[3][0].sum_i = 1;
    M.chest[3][4].item_i = 130;
    M.chest[3][4].sum_i = 7;
    M.x = 2000;
    Game.resume();
    Game.frames(3);
    Game.pause();
    String saved = snapshot();
    Game.keys(Game.DOWN, Game.DOWN, Game.SELECT);
    Game.frames(2);
    // The exact length fails the test if the saved layout gains or loses even one byte.
    assertEquals(76902, new File(Game.fs, M.sd + "/world.sav").length());
    // mine, move and empty everything, then load
    Game.pause();
    // Wiping the game and changing x and seed means the final comparison can pass only if these
    // values are read back from the file.
    M.cleargame();
    M.x = 100;
    M.seed = 5;
    Game.keys(Game.DOWN, Game.SELECT);
    Game.frames(3);
    Game.pause();
    assertEquals(saved, snapshot());
  }
}
