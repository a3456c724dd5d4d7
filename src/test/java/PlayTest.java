import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Walking, light, hotbar, mining, drops, placing, inventory, creative, crafting and chests in a
 * flat world that Game.arena lays, through the keys of the running game, and the rules they rest
 * on through M's own methods while the menu holds the game.
 */
public class PlayTest
{
  @BeforeClass
  public static void startGame() throws Exception
  {
    Game.start();
    if (M.menu_f == 0)
    {
      StartTest.newWorld(0, "1");
    }
  }

  @After
  public void pauseGame() throws Exception
  {
    Game.pause();
  }

  static void give(int slot, int item, int sum)
  {
    M.inv[slot].item_i = item;
    M.inv[slot].sum_i = sum;
  }

  // the number of drops of an item lying in the world
  static int drops(int item)
  {
    int count = 0;
    for (int i = 0; i < 256; i++)
    {
      count += M.drop[i].item_d == item ? 1 : 0;
    }
    return count;
  }

  @Test
  public void walkIntoAWallJumpUnderTwoTilesAndFall() throws Exception
  {
    Game.arena();
    M.map[130][59] = 3;
    Game.resume();
    Game.hold(Game.RIGHT, 20);
    // positions are read with the game held, never halfway through a frame's push-out
    Game.pause();
    // the wall's left edge is pixel 2080 and the player is 8 pixels wide
    assertEquals(2072, M.x);
    assertEquals(M.x + 4 - M.I.getWidth() / 2, M.camx);
    Game.resume();
    M.T.keyPressed(Game.SELECT);
    int top = M.y;
    for (int i = 0; i < 600; i++)
    {
      top = Math.min(top, M.y);
      Thread.sleep(1);
    }
    M.T.keyReleased(Game.SELECT);
    Game.frames(20);
    Game.pause();
    assertTrue(58 * 16 - top > 16 && 58 * 16 - top < 32);
    assertEquals(58 * 16, M.y);
    // a pit opens under the player, who falls to its floor
    M.map[129][60] = 0;
    M.map[129][61] = 0;
    Game.resume();
    Game.frames(20);
    Game.pause();
    assertEquals(60 * 16, M.y);
  }

  @Test
  public void laddersAndLiquidsSetClimbSwimAndFallSpeeds() throws Exception
  {
    Game.arena();
    M.map[128][59] = 49;
    M.jmp_ctrl();
    M.phy_ctrl();
    assertEquals(5, M.vely);
    assertEquals(-5, M.min_vely);
    // in water under a solid block the swim speed is 4, under air the player jumps out at 7
    M.map[128][59] = 50;
    M.map[128][58] = 3;
    M.jmp_ctrl();
    M.phy_ctrl();
    assertEquals(4, M.vely);
    assertEquals(-4, M.min_vely);
    M.map[128][59] = 51;
    M.map[128][58] = 0;
    M.jmp_ctrl();
    assertEquals(7, M.vely);
    M.map[128][59] = 0;
    M.phy_ctrl();
    assertEquals(-16, M.min_vely);
  }

  @Test
  public void sunAndTorchLightFollowTheOptionAndRainSwitches() throws Exception
  {
    Game.arena();
    M.map[128][80] = 26;
    M.light_type = 1;
    Game.resume();
    Game.frames(3);
    Game.pause();
    // the sun lights the air, fades through the dirt and leaves the deep rows dark
    assertEquals(15, M.l_map[128][59]);
    assertEquals(12, M.l_map[128][61]);
    assertEquals(0, M.l_map[128][70]);
    assertEquals(12, M.l_map[128][80]);
    assertTrue(M.l_map[127][80] > 0);
    M.light_type = 0;
    Game.resume();
    Game.frames(3);
    assertEquals(15, M.l_map[128][70]);
    // a roll of 546 out of 4096 switches the rain
    Game.pause();
    Random rng = M.RNG;
    M.RNG = new Random()
    {
      public int nextInt()
      {
        return 547;
      }
    };
    int rain = M.osadki;
    M.game();
    M.RNG = rng;
    assertEquals(~rain, M.osadki);
  }

  @Test
  public void hotbarSlotsAndOverlay() throws Exception
  {
    Game.arena();
    Game.resume();
    for (int i = 0; i < 10; i++)
    {
      Game.key(35);
    }
    assertEquals(8, M.invslot);
    Game.keys(42, 55);
    assertEquals(7, M.invslot);
    assertEquals(-1, M.deb);
    Game.key(55);
    assertEquals(0, M.deb);
  }

  @Test
  public void mineDirtByHandThenPickUpTheDrop() throws Exception
  {
    Game.arena();
    Game.resume();
    // cursor mode starts on the player's head; the dirt under the feet is two rows down
    Game.keys(48, Game.DOWN, Game.DOWN);
    Game.hold(Game.SELECT, 10);
    assertEquals(1, M.map[128][60]);
    // releasing the key drops the progress, and dirt takes 21 frames by hand
    Game.hold(Game.SELECT, 15);
    assertEquals(1, M.map[128][60]);
    M.T.keyPressed(Game.SELECT);
    Game.frames(10);
    assertTrue(M.toolind > 0 && M.toolind < 10);
    Game.hold(Game.SELECT, 15);
    assertEquals(0, M.map[128][60]);
    // the player falls into the hole onto the drop and takes it
    Game.frames(20);
    assertEquals(1, M.inv[0].item_i);
    assertEquals(1, M.inv[0].sum_i);
    assertEquals(0, drops(1));
  }

  // breaks block at the cursor with item in hand and gives the item it drops, or 0
  static int mine(int block, int item) throws Exception
  {
    M.cleargame();
    M.map[128][60] = block;
    M.curx = 128;
    M.cury = 60;
    give(0, item, 10);
    M.toolus = items.get_block(1, block);
    M.usetools();
    assertEquals(0, M.map[128][60]);
    return M.drop[0].item_d;
  }

  @Test
  public void toolTypeAndLevelDecideTheDropAndEachBlockUsesTheTool() throws Exception
  {
    Game.pause();
    assertEquals(0, mine(3, 0));
    assertEquals(4, mine(3, 134));
    assertEquals(9, M.inv[0].sum_i);
    // a shovel is the wrong tool for stone, a pickaxe still digs dirt that needs no level
    assertEquals(0, mine(3, 136));
    assertEquals(1, mine(1, 134));
    assertEquals(9, M.inv[0].sum_i);
    // iron ore needs a stone pickaxe
    assertEquals(0, mine(17, 134));
    assertEquals(130, mine(17, 137));
    assertEquals(75, mine(75, 0));
    // a fitting tool adds its speed per frame, anything else 1
    mine(3, 140);
    M.map[128][60] = 3;
    M.toolus = 0;
    M.usetools();
    assertEquals(5, M.toolus);
    give(0, 0, 0);
    M.toolus = 0;
    M.usetools();
    assertEquals(1, M.toolus);
  }

  @Test
  public void dropsRestOnBlocksAndStackUpToTheLimit() throws Exception
  {
    Game.arena();
    M.createdrop_c(129, 2100, 900);
    Game.resume();
    Game.frames(20);
    Game.pause();
    assertEquals(60 * 16 - 8, M.drop[0].y_d);
    assertEquals(0, M.drop[0].vel_d);
    give(0, 1, 63);
    M.createdrop_c(1, M.x, M.y);
    M.createdrop_c(1, M.x, M.y);
    M.getdrop();
    assertEquals(64, M.inv[0].sum_i);
    assertEquals(1, M.inv[1].item_i);
    assertEquals(1, M.inv[1].sum_i);
  }

  @Test
  public void placeABlockOpenTableAndChestAndSetOffTnt() throws Exception
  {
    Game.arena();
    give(0, 4, 5);
    M.map[126][58] = 29;
    M.map[126][59] = 28;
    M.map[131][59] = 27;
    Game.resume();
    Game.keys(48, Game.RIGHT, 51);
    assertEquals(4, M.map[129][58]);
    assertEquals(4, M.inv[0].sum_i);
    Game.keys(Game.LEFT, Game.LEFT, Game.LEFT, 51);
    assertEquals(3, M.keymode);
    assertEquals(1, M.tab_c);
    // 0 closes the panel, and 0 again puts the cursor back on the player
    Game.keys(48, 48, Game.LEFT, Game.LEFT, Game.DOWN, 51);
    assertEquals(4, M.keymode);
    Game.keys(48, 48, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.DOWN, 51);
    assertEquals(0, M.map[131][59]);
    assertEquals(0, M.map[131][63]);
    assertEquals(0, M.map[127][59]);
    assertEquals(28, M.map[126][59]);
  }

  @Test
  public void tntSparesBedrock() throws Exception
  {
    Game.arena();
    M.boom(4, 100, 128, 125);
    assertEquals(0, M.map[128][124]);
    assertEquals(0, M.map[132][121]);
    assertEquals(6, M.map[128][127]);
    assertEquals(1, M.map[128][120]);
  }

  @Test
  public void inventorySwapsTwoSlotsAndThrowsOne() throws Exception
  {
    Game.arena();
    give(0, 1, 5);
    give(1, 4, 3);
    Game.resume();
    Game.keys(49, Game.SELECT, Game.RIGHT, Game.SELECT);
    Game.frames(2);
    assertEquals(4, M.inv[0].item_i);
    assertEquals(3, M.inv[0].sum_i);
    assertEquals(1, M.inv[1].item_i);
    assertEquals(5, M.inv[1].sum_i);
    Game.key(51);
    assertEquals(4, M.inv[1].sum_i);
    assertEquals(1, drops(1));
  }

  @Test
  public void creativePaletteGivesFullStacksAndEmpties() throws Exception
  {
    Game.arena();
    M.gamemode = 1;
    Game.resume();
    Game.keys(49, Game.SELECT);
    assertEquals(1, M.inv[0].item_i);
    assertEquals(64, M.inv[0].sum_i);
    // Right past the row's end turns the page; page 1 starts at id 28
    for (int i = 0; i < 9; i++)
    {
      Game.key(Game.RIGHT);
    }
    assertEquals(1, M.invst);
    for (int i = 0; i < 7; i++)
    {
      Game.key(Game.LEFT);
    }
    Game.key(Game.SELECT);
    assertEquals(29, M.inv[0].item_i);
    assertEquals(64, M.inv[0].sum_i);
    assertEquals(1, M.inv[1].item_i);
    Game.key(51);
    assertEquals(0, M.inv[0].sum_i);
    assertEquals(0, M.inv[1].sum_i);
  }

  @Test
  public void craftPlanksAwayFromTheTableButNoChest() throws Exception
  {
    Game.arena();
    give(0, 75, 2);
    give(1, 5, 8);
    Game.resume();
    Game.keys(49, 49, Game.SELECT);
    Game.frames(2);
    assertEquals(3, M.keymode);
    assertEquals(1, M.inv[0].sum_i);
    assertEquals(12, M.inv[1].sum_i);
    // the chest needs a crafting table
    Game.keys(Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.SELECT);
    Game.frames(2);
    assertEquals(12, M.inv[1].sum_i);
    assertEquals(0, drops(28));
  }

  // crafts recipe r with the given table value, then picks the results up
  static void craft(int r, int table) throws Exception
  {
    M.invst = r / 24;
    M.invcur = r % 24;
    M.tab_c = table;
    M.createcraft();
    M.getdrop();
  }

  // how many of an item the inventory holds
  static int held(int item)
  {
    int sum = 0;
    for (int slot = 0; slot < 36; slot++)
    {
      sum += M.inv[slot].item_i == item ? M.inv[slot].sum_i : 0;
    }
    return sum;
  }

  @Test
  public void recipesNeedEveryIngredientAndTheirTable() throws Exception
  {
    Game.arena();
    give(0, 129, 1);
    craft(4, 0);
    assertEquals(1, held(129));
    give(1, 128, 1);
    craft(4, 0);
    assertEquals(0, held(129) + held(128));
    assertEquals(4, held(26));
    // at a table: recipes that need one, and those that need none
    give(3, 5, 9);
    craft(3, 1);
    assertEquals(1, held(5));
    assertEquals(1, held(28));
    craft(2, 1);
    assertEquals(1, held(5));
    assertEquals(0, held(29));
    give(3, 5, 5);
    craft(1, 1);
    assertEquals(3, held(5));
    assertEquals(4, held(128));
    // a wood pickaxe comes as one stack of its uses
    craft(11, 1);
    assertEquals(0, held(5));
    assertEquals(2, held(128));
    assertEquals(items.get_item(2, 134), held(134));
  }

  @Test
  public void chestTakesItemsAndSpillsThemWhenBroken() throws Exception
  {
    Game.arena();
    give(0, 28, 1);
    give(1, 4, 10);
    give(28, 1, 7);
    Game.resume();
    Game.keys(48, Game.RIGHT, 51);
    assertEquals(28, M.map[129][58]);
    int box = M.i_map[129][58];
    assertEquals(1, M.chest[box][0].sum_i);
    Game.keys(51, Game.RIGHT, Game.SELECT, Game.SELECT);
    Game.frames(2);
    assertEquals(4, M.chest[box][1].item_i);
    assertEquals(10, M.chest[box][1].sum_i);
    assertEquals(0, M.inv[1].sum_i);
    // from the inventory's bottom row the cursor lands in the chest's bottom row
    Game.keys(Game.DOWN, Game.DOWN, Game.DOWN, Game.SELECT, Game.SELECT);
    Game.frames(2);
    assertEquals(7, M.chest[box][19].sum_i);
    assertEquals(0, M.inv[28].sum_i);
    Game.keys(48, 48, Game.RIGHT);
    Game.hold(Game.SELECT, 45);
    assertEquals(0, M.map[129][58]);
    assertEquals(10, drops(4));
    assertEquals(1, drops(28));
    for (int slot = 0; slot < 27; slot++)
    {
      assertEquals(0, M.chest[box][slot].sum_i);
    }
  }

  @Test
  public void chestsTakeAFreeBoxAndNoneWhenAllAreFull() throws Exception
  {
    Game.arena();
    M.chest[0][0].sum_i = 1;
    M.chest[0][26].item_i = 4;
    M.chest[0][26].sum_i = 5;
    M.curx = 129;
    M.cury = 58;
    M.destchest(0);
    assertEquals(0, M.chest[0][26].sum_i);
    assertEquals(5, drops(4));
    give(0, 28, 40);
    for (int box = 0; box < 32; box++)
    {
      M.setblock(box, 50);
      assertEquals(box, M.i_map[box][50]);
    }
    M.setblock(40, 50);
    assertEquals(0, M.map[40][50]);
    assertEquals(8, M.inv[0].sum_i);
  }
}
