/*
 * Runs a side-view block game on a MIDP GameCanvas and keeps all of its state in static fields: a
 * 256 by 128 cell world in map, with chest boxes in i_map and light in l_map, plus the player, a
 * 36-slot inventory, 256 floating drops and 32 chests. run calls R, which sets everything up,
 * shows the menu and then loops forever through keys, physics, world update and drawing, pacing
 * frames to at least 30 ms. keyPressed and keyReleased only store key codes in KC and KP for those
 * loops to poll. Worlds come from a seeded generator and can be saved to and loaded from a file
 * under a chosen root.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

public class M extends GameCanvas implements Runnable
{
  public static M T;

  public M()
  {
    // Passing false leaves key events switched on, so keyPressed and keyReleased receive every
    // press the game polls through KC and KP.
    super(false);
    setFullScreenMode(true);
  }

  public void paint(Graphics g)
  {
    g.drawImage(M.I, 0, 0, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * Any exception ends the game loop and this thread, and its stack trace is printed.
   */
  public void run()
  {
    try
    {
      R();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public void keyPressed(int keyCode)
  {
    // Stores the code twice: KC is a one-shot value that each loop reads and clears, while KP
    // stays set until keyReleased, so held keys keep walking, jumping and mining on every frame.
    KC = keyCode;
    KP = keyCode;
  }

  public void keyReleased(int keyCode)
  {
    // Any release clears KP, even if another key is still down, so only the latest press counts as
    // held.
    KP = 0;
  }

  /**
   * Scratch counters shared by the setup loops in R, menu and getroot; only entries 0 and 1 are
   * used.
   */
  public static int[] IC;
  public static Image I;
  public static Graphics G;
  public static Random RNG;
  /**
   * KC is the last pressed key and is cleared by whoever reads it; KP is the key held right now
   * and is 0 after a release.
   */
  public static int KC, KP;
  /**
   * x and y are the pixel position of the player's top-left corner, curx and cury a cell, and camx
   * and camy the camera's top-left pixel. velx is the walking step per frame; vely is the vertical
   * speed, positive meaning up, since phyhandler subtracts it from y.
   */
  public static int x, y, camx, camy, posi, curx, cury, r_ani, n_ani, velx, vely;
  /**
   * jmp, fall and an_pr use -1 for true and 0 for false, as osadki and deb do. keymode picks the
   * screen the keys act on. gamemode 0 uses the 36-slot inventory (drawinv) and 1 the palette
   * (drawinv_c).
   */
  public static int acc, min_vely, jmp, fall, an_pr, key, keymode, gamemode;
  /**
   * seed is the value the current world was built from, nextseed a seed entered in the menu (0
   * means use the clock) and next the generator state.
   */
  public static int seed, nextseed, next;
  /**
   * Each is a [column][row] grid of 256 by 128 cells: map holds block ids with 0 for empty, i_map
   * the chest box of a chest cell and l_map light levels 0..15.
   */
  public static int[][] map, i_map, l_map;
  /**
   * tex holds 96 block tiles of 16 pixels and tex8 their 8-pixel copies for drops; item and item8
   * do the same for 80 item images.
   */
  public static Image[] tex, tex8;
  public static Image[] item, item8;
  public static Image[] light;
  public static Image[] osad;
  public static Image[] back;
  /**
   * plr[facing][part]: facing 0 after walking left and 1 after walking right; part 0 is the body,
   * 1..4 arm frames, 5 the head and 6..9 leg frames, as draw places them.
   */
  public static Image[][] plr;
  public static Image[] gui;
  public static Image[] tue;
  /**
   * invslot is the selected hotbar slot 0..8, invcur the cursor in the open panel and invcur2 a
   * marked slot. invst is the swap state in the inventory and chest panels and the page number in
   * the palette and crafting panels. tab_c is 1 after crafting was opened from block 29.
   */
  public static int invslot, invcur, invcur2, invst, tab_c;
  /**
   * inv has 36 slots, with 0..8 as the hotbar; a drop entry is free while its item_d is 0.
   */
  public static Slot[] inv;
  public static Drop[] drop;
  /**
   * toolus is the mining progress on the cursor cell; toolind is that progress in tenths of the
   * block's hardness and picks a crack frame.
   */
  public static int toolus, toolind;
  /**
   * 32 boxes of 27 slots each; createchest claims a box, and i_map points a chest cell at it.
   */
  public static Slot[][] chest;


  /**
   * font[glyph][col][row] is -1 for a set pixel and 0 otherwise. fs is the pixel size drawfonttext
   * scales by. menu_f is -1 once a game runs, osadki toggles rain, osadki_ani picks its frame 0..7
   * and sd is the chosen root.
   */
  public static int[][][] font;
  public static int fs, menu_f, osadki, osadki_ani;
  public static String sd;

  /**
   * light_type 0 lights everything, 1 blacks out unlit cells and 2 shades cells by level; del1,
   * del2, dt, time and fps are frame timing in milliseconds.
   */
  public static int light_type, del1, del2, dt, time, fps;
  public static int deb;

  // multiplicative generator; the state lives in next
  public static int rand() throws Exception
  {
    // int multiplication wraps, so the state stays a 32-bit value; the multiplier is odd, so the
    // state keeps its parity.
    next *= 1103515245;
    // Dividing by -2 halves the magnitude before Math.abs, so its argument can never be
    // Integer.MIN_VALUE and the result is always 0..2^30; a state of -10, for example, gives
    // abs(5) = 5.
    return Math.abs(next / -2);
  }

  public static void srand(int value) throws Exception
  {
    String message = "srand(";
    message += value;
    message += ')';
    System.out.println(message);
    // Setting next fixes the whole sequence, so the same seed makes genworld build the same world;
    // genworld draws only from rand, never from RNG.
    next = value;
  }

  public static int rnd(int range) throws Exception
  {
    // rand never returns a negative, so the result is 0..range-1 for a positive range; rnd(3), for
    // example, gives 0, 1 or 2.
    return rand() % range;
  }

  // returns hit with a chance of about chance percent, otherwise miss
  public static int rnd_pr(int chance, int hit, int miss) throws Exception
  {
    // rnd(101) is 0..100, so hit comes with odds (chance+1)/101: rnd_pr(50, 1, 0) gives 1 with
    // odds 51/101, and a chance of 1 hits twice in 101.
    return chance >= rnd(101) ? hit : miss;
  }

  public static int rnd_min() throws Exception
  {
    // Gives -1, 0 or 1 with equal odds, one step of the cave walk.
    return rnd(3) - 1;
  }

  /**
   * Carves one cave into the 64 by 64 area of map whose top-left cell is (originX, originY); the
   * final copy has no bounds check, so originX+63 and originY+63 must lie inside the map. -1 marks
   * rock and 0 an opened cell.
   */
  public static void gencave(int originX, int originY) throws Exception
  {
    int[][] cells = new int[64][64];
    int col = 0;
    do
    {
      int row = 0;
      do
      {
        cells[col][row] = -1;
        row++;
      } while (63 >= row);

      col++;
    } while (63 >= col);

    // random walk from the centre until it leaves the area
    int walkX = 31;
    int walkY = 31;
    // A step can leave the walker in place when both deltas are 0, and the walk ends only once a
    // coordinate passes 0..63; the inner test keeps that last step from being written.
    while (walkX >= 0 && walkX <= 63 && walkY >= 0 && walkY <= 63)
    {
      walkX += rnd_min();
      walkY += rnd_min();
      if (walkX >= 0 && walkX <= 63 && walkY >= 0 && walkY <= 63)
      {
        cells[walkX][walkY] = 0;
      }

    }

    // Opens single-cell gaps that have open cells to the left and right. Columns run left to
    // right, so a cell opened here counts as open for its right neighbour; the range 1..62 keeps
    // col-1 and col+1 inside the grid.
    col = 1;
    do
    {
      int row = 1;
      do
      {
        if (cells[col][row] == -1 && cells[col - 1][row] == 0 && cells[col + 1][row] == 0)
        {
          cells[col][row] = 0;
        }

        row++;
      } while (62 >= row);

      col++;
    } while (62 >= col);

    // Only open cells are copied, and rock cells leave map as it was, so the cave cuts into
    // whatever terrain is there.
    col = 0;
    do
    {
      int row = 0;
      do
      {
        if (cells[col][row] == 0)
        {
          map[originX + col][originY + row] = 0;
        }

        row++;
      } while (63 >= row);

      col++;
    } while (63 >= col);

  }

  /**
   * Writes a column of three 75 cells going up from (col, row), then 21 in rows row-3..row-5 of
   * the middle column and in rows row-3 and row-4 on each side. Each write is range-checked, so a
   * shape at the map edge is cut off rather than failing.
   */
  public static void genwood(int col, int row) throws Exception
  {
    if (col >= 0 && col <= 255 && row >= 0 && row <= 127)
    {
      map[col][row] = 75;
    }

    if (col >= 0 && col <= 255 && row - 1 >= 0 && row - 1 <= 127)
    {
      map[col][row - 1] = 75;
    }

    if (col >= 0 && col <= 255 && row - 2 >= 0 && row - 2 <= 127)
    {
      map[col][row - 2] = 75;
    }

    if (col >= 0 && col <= 255 && row - 3 >= 0 && row - 3 <= 127)
    {
      map[col][row - 3] = 21;
    }

    if (col >= 0 && col <= 255 && row - 4 >= 0 && row - 4 <= 127)
    {
      map[col][row - 4] = 21;
    }

    if (col >= 0 && col <= 255 && row - 5 >= 0 && row - 5 <= 127)
    {
      map[col][row - 5] = 21;
    }

    if (col - 1 >= 0 && col - 1 <= 255 && row - 3 >= 0 && row - 3 <= 127)
    {
      map[col - 1][row - 3] = 21;
    }

    if (col - 1 >= 0 && col - 1 <= 255 && row - 4 >= 0 && row - 4 <= 127)
    {
      map[col - 1][row - 4] = 21;
    }

    if (col + 1 >= 0 && col + 1 <= 255 && row - 3 >= 0 && row - 3 <= 127)
    {
      map[col + 1][row - 3] = 21;
    }

    if (col + 1 >= 0 && col + 1 <= 255 && row - 4 >= 0 && row - 4 <= 127)
    {
      map[col + 1][row - 4] = 21;
    }

  }

  /**
   * Writes block 30 into (col, row) and the two cells above it, skipping any cell outside the map.
   */
  public static void gencactus(int col, int row) throws Exception
  {
    if (col >= 0 && col <= 255 && row >= 0 && row <= 127)
    {
      map[col][row] = 30;
    }

    if (col >= 0 && col <= 255 && row - 1 >= 0 && row - 1 <= 127)
    {
      map[col][row - 1] = 30;
    }

    if (col >= 0 && col <= 255 && row - 2 >= 0 && row - 2 <= 127)
    {
      map[col][row - 2] = 30;
    }

  }

  /**
   * Turns block-3 cells inside the (width+1) by (height+1) rectangle starting at (startCol,
   * startRow) into block. rnd(chance+1)-1 is 0 only when rnd returns 1, so each cell converts with
   * odds 1 in chance+1 for a chance of 1 or more. Other cells and cells outside the map stay as
   * they are.
   */
  public static void genrude(int block, int chance, int startCol, int startRow, int width, int height) throws Exception
  {
    for (int dx = 0; width >= dx; dx++)
    {
      for (int dy = 0; height >= dy; dy++)
      {
        if (startCol + dx >= 0 && startCol + dx <= 255 && startRow + dy >= 0 && startRow + dy <= 127
            && map[startCol + dx][startRow + dy] == 3 && rnd(chance + 1) - 1 == 0)
        {
          map[startCol + dx][startRow + dy] = block;
        }

      }

    }

  }

  /**
   * Builds an 8 by 8 room whose top-left cell is (col, row): it clears the inside to 0, sets the
   * outer ring to block 12, then gives up to four cells on floor row row+6 a loot block. Every
   * write checks the map bounds, so a room at the edge is cut off.
   */
  public static void gentreasures(int col, int row) throws Exception
  {
    int dx = 0;
    do
    {
      int dy = 0;
      do
      {
        if (col + dx >= 0 && col + dx <= 255 && row + dy >= 0 && row + dy <= 127)
        {
          map[col + dx][row + dy] = 0;
        }

        dy++;
      } while (7 >= dy);

      dx++;
    } while (7 >= dx);

    // One loop draws all four sides: dx runs along rows row and row+7 and down columns col and
    // col+7.
    dx = 0;
    do
    {
      if (col + dx >= 0 && col + dx <= 255 && row >= 0 && row <= 127)
      {
        map[col + dx][row] = 12;
      }

      if (col + dx >= 0 && col + dx <= 255 && row + 7 >= 0 && row + 7 <= 127)
      {
        map[col + dx][row + 7] = 12;
      }

      if (col >= 0 && col <= 255 && row + dx >= 0 && row + dx <= 127)
      {
        map[col][row + dx] = 12;
      }

      if (col + 7 >= 0 && col + 7 <= 255 && row + dx >= 0 && row + dx <= 127)
      {
        map[col + 7][row + dx] = 12;
      }

      dx++;
    } while (7 >= dx);

    // Columns 1, 3, 4 and 6 each roll on their own with odds 51/101, and a hit places 13, 14 or
    // 15.
    if (col + 1 >= 0 && col + 1 <= 255 && row + 6 >= 0 && row + 6 <= 127 && rnd_pr(50, 1, 0) == 1)
    {
      int loot = 13 + rnd(3);
      map[col + 1][row + 6] = loot;
    }

    if (col + 3 >= 0 && col + 3 <= 255 && row + 6 >= 0 && row + 6 <= 127 && rnd_pr(50, 1, 0) == 1)
    {
      int loot = 13 + rnd(3);
      map[col + 3][row + 6] = loot;
    }

    if (col + 4 >= 0 && col + 4 <= 255 && row + 6 >= 0 && row + 6 <= 127 && rnd_pr(50, 1, 0) == 1)
    {
      int loot = 13 + rnd(3);
      map[col + 4][row + 6] = loot;
    }

    if (col + 6 >= 0 && col + 6 <= 255 && row + 6 >= 0 && row + 6 <= 127 && rnd_pr(50, 1, 0) == 1)
    {
      int loot = 13 + rnd(3);
      map[col + 6][row + 6] = loot;
    }

  }

  // scatters ore patches through the stone, one pass per ore
  public static void genallrudes() throws Exception
  {
    // Each pass walks every column over a band of rows. A hit tries a 3 by 3 patch whose top-left
    // is the current cell and converts each cell still holding block 3 with its own odds. Only
    // block 3 is replaced, so an earlier pass's result is never overwritten and the order of the
    // passes matters.
    int col = 0;
    do
    {
      int row = 112;
      do
      {
        // First pass: rows 112..126; a patch starts with odds 2/101, and each block-3 cell becomes
        // 19 with odds 11/101.
        if (rnd_pr(1, 1, 0) == 1)
        {
          int dx = 0;
          do
          {
            int dy = 0;
            do
            {
              // col += 3 can push col past 255 inside this row loop. The col+dx < 255 test comes
              // first, and && stops before map is read, so no index leaves the array; column 255
              // and rows 126 and 127 are never converted.
              if (col + dx < 255 && row + dy < 126 && map[col + dx][row + dy] == 3)
              {
                map[col + dx][row + dy] = rnd_pr(10, 19, map[col + dx][row + dy]);
              }

              dy++;
            } while (2 >= dy);

            dx++;
          } while (2 >= dx);

          // After a hit the rows below are scanned three columns further right, and the outer
          // col++ then adds one more.
          col += 3;
        }

        row++;
      } while (126 >= row);

      col++;
    } while (255 >= col);

    col = 0;
    do
    {
      int row = 92;
      do
      {
        // Second pass: rows 92..126; a patch starts with odds 4/101, and block 3 becomes 16 with
        // odds 21/101.
        if (rnd_pr(3, 1, 0) == 1)
        {
          int dx = 0;
          do
          {
            int dy = 0;
            do
            {
              if (col + dx < 255 && row + dy < 126 && map[col + dx][row + dy] == 3)
              {
                map[col + dx][row + dy] = rnd_pr(20, 16, map[col + dx][row + dy]);
              }

              dy++;
            } while (2 >= dy);

            dx++;
          } while (2 >= dx);

          col += 3;
        }

        row++;
      } while (126 >= row);

      col++;
    } while (255 >= col);

    col = 0;
    do
    {
      int row = 108;
      do
      {
        // Third pass: rows 108..126; a patch starts with odds 3/101, and block 3 becomes 20 with
        // odds 41/101.
        if (rnd_pr(2, 1, 0) == 1)
        {
          int dx = 0;
          do
          {
            int dy = 0;
            do
            {
              if (col + dx < 255 && row + dy < 126 && map[col + dx][row + dy] == 3)
              {
                map[col + dx][row + dy] = rnd_pr(40, 20, map[col + dx][row + dy]);
              }

              dy++;
            } while (2 >= dy);

            dx++;
          } while (2 >= dx);

          col += 3;
        }

        row++;
      } while (126 >= row);

      col++;
    } while (255 >= col);

    col = 0;
    do
    {
      int row = 60;
      do
      {
        // Fourth pass: rows 60..127; a patch starts with odds 5/101, and block 3 becomes 17 with
        // odds 41/101.
        if (rnd_pr(4, 1, 0) == 1)
        {
          int dx = 0;
          do
          {
            int dy = 0;
            do
            {
              if (col + dx < 255 && row + dy < 126 && map[col + dx][row + dy] == 3)
              {
                map[col + dx][row + dy] = rnd_pr(40, 17, map[col + dx][row + dy]);
              }

              dy++;
            } while (2 >= dy);

            dx++;
          } while (2 >= dx);

          col += 3;
        }

        row++;
      } while (127 >= row);

      col++;
    } while (255 >= col);

    col = 0;
    do
    {
      int row = 0;
      do
      {
        // Fifth pass over every row; a patch starts with odds 7/101, and block 3 becomes 18 with
        // odds 51/101.
        if (rnd_pr(6, 1, 0) == 1)
        {
          int dx = 0;
          do
          {
            int dy = 0;
            do
            {
              if (col + dx < 255 && row + dy < 126 && map[col + dx][row + dy] == 3)
              {
                map[col + dx][row + dy] = rnd_pr(50, 18, map[col + dx][row + dy]);
              }

              dy++;
            } while (2 >= dy);

            dx++;
          } while (2 >= dx);

          col += 3;
        }

        row++;
      } while (127 >= row);

      col++;
    } while (255 >= col);

    col = 0;
    do
    {
      int row = 64;
      do
      {
        if (rnd_pr(2, 1, 0) == 1)
        {
          int dx = 0;
          // Here the patch size is random: each loop test draws a new rnd(5) of 0..4, so dx 0
          // always passes and the patch is 1 to 5 cells wide, with the inner loop doing the same
          // for height. A patch starts with odds 3/101, and block 3 becomes 8 with odds 91/101.
          while (rnd(5) >= dx)
          {
            int dy = 0;
            while (rnd(5) >= dy)
            {
              if (col + dx < 255 && row + dy < 126 && map[col + dx][row + dy] == 3)
              {
                map[col + dx][row + dy] = rnd_pr(90, 8, map[col + dx][row + dy]);
              }

              dy++;
            }

            dx++;
          }

          col += 3;
        }

        row++;
      } while (126 >= row);

      col++;
    } while (255 >= col);

    col = 0;
    do
    {
      int row = 64;
      do
      {
        // Last pass: rows 64..126 with the same random-size patches, started with odds 2/101;
        // block 3 becomes 1 with odds 91/101.
        if (rnd_pr(1, 1, 0) == 1)
        {
          int dx = 0;
          while (rnd(5) >= dx)
          {
            int dy = 0;
            while (rnd(5) >= dy)
            {
              if (col + dx < 255 && row + dy < 126 && map[col + dx][row + dy] == 3)
              {
                map[col + dx][row + dy] = rnd_pr(90, 1, map[col + dx][row + dy]);
              }

              dy++;
            }

            dx++;
          }

          col += 3;
        }

        row++;
      } while (126 >= row);

      col++;
    } while (255 >= col);

  }

  /**
   * Builds a new world in map from the generator state that srand set. It clears the map, lays
   * terrain column by column, adds ores, treasure rooms and caves, floods the air below row 64,
   * places cacti, trees and plants, and finishes the bottom row. The order matters because later
   * steps test blocks that earlier ones wrote.
   */
  public static void genworld() throws Exception
  {
    int col = 0;
    do
    {
      int row = 0;
      do
      {
        map[col][row] = 0;
        row++;
      } while (127 >= row);

      col++;
    } while (255 >= col);

    // height is the surface row; rows grow downward, so height++ lowers the ground.
    int height = 63;
    // 0 = plains, 1 = desert, 2 = snow
    int biome = 0;

    col = 0;
    do
    {
      // A roll of 1..29 lowers the surface one row and 30..59 raises it one; 0 lowers it by 2..4
      // and 99 raises it by 2..4; other rolls keep it. With height 63, roll 0 and rnd(3) giving 1,
      // height becomes 66.
      int roll = rnd(100);
      if (roll > 0 && roll < 30)
      {
        height++;
      }

      if (roll > 29 && roll < 60)
      {
        height--;
      }

      if (roll == 0)
      {
        height += 2 + rnd(3);
      }

      if (roll == 99)
      {
        height -= 2 + rnd(3);
      }

      if (height < 0)
      {
        height = 0;
      }

      if (height > 127)
      {
        height = 127;
      }

      // Roll 65 also picks a new biome, which may be the same one; it applies from this column on.
      if (roll == 65)
      {
        biome = rnd(3);
        String message = "Biome:";
        message += biome;
        System.out.println(message);
      }

      // Fills from the bottom row up to the surface. The first test looks at height, not row, so
      // every filled cell gets block 3 while height is under 124. Rows height..height+3 then take
      // the surface layer, and the top cell the biome's top block. Plains at height 63 give 2 in
      // row 63, 1 in rows 64..66 and 3 in rows 67..127.
      int row = 127;
      while (height <= row)
      {
        if (height + 3 < 127)
        {
          map[col][row] = 3;
        }

        if (height + 3 >= row)
        {
          if (biome == 0 || biome == 2)
          {
            map[col][row] = 1;
          } else if (biome == 1)
          {
            map[col][row] = 7;
          }

        }

        if (row == height)
        {
          if (biome == 0)
          {
            map[col][row] = 2;
          } else if (biome == 1)
          {
            map[col][row] = 7;
          } else if (biome == 2)
          {
            map[col][row] = 48;
          }

        }

        row--;
      }

      col++;
    } while (255 >= col);

    genallrudes();
    // count starts at 1, and each test draws a new rnd(4) of 0..3, so a first room comes with odds
    // 3/4, a second with odds 2/4 and a third with odds 1/4; there are at most three rooms.
    int count = 1;
    while (rnd(4) >= count)
    {
      // The column is -1..254 and the row 63..127; gentreasures skips any cells outside the map.
      gentreasures(rnd(256) - 1, 64 + rnd(65) - 1);
      count++;
    }

    // The four caves sit side by side over columns 0..255 and rows 64..127, which keeps every copy
    // inside the map.
    gencave(0, 64);
    gencave(64, 64);
    gencave(128, 64);
    gencave(192, 64);
    // fill open air below the sea level with water
    col = 0;
    do
    {
      int row = 0;
      do
      {
        // Scans each column from the top. This test runs before the non-empty test, so a top block
        // 2 or 48 below row 65 becomes 1 and ends the column; otherwise the first block ends it,
        // and empty cells below row 64 become 50. A plains surface at row 70 gives 50 in rows
        // 65..69 and 1 in row 70.
        if (row > 65 && (map[col][row] == 2 || map[col][row] == 48))
        {
          map[col][row] = 1;
          break;
        }

        if (map[col][row] != 0)
        {
          break;
        }

        if (row > 64 && map[col][row] == 0)
        {
          map[col][row] = 50;
        }

        row++;
      } while (127 >= row);

      col++;
    } while (255 >= col);

    col = 0;
    do
    {
      int row = 1;
      do
      {
        // rnd(11)-1 is 0 only when rnd returns 1, which gives odds 1/11. A hit grows a cactus only
        // when the cell above is empty; a hit under anything else ends the column's scan, so
        // buried or flooded block 7 never grows one.
        if (map[col][row] == 7 && rnd(11) - 1 == 0)
        {
          if (map[col][row - 1] == 0)
          {
            gencactus(col, row - 1);
          } else
          {
            break;
          }

        }

        row++;
      } while (127 >= row);

      col++;
    } while (255 >= col);

    col = 0;
    do
    {
      int row = 1;
      do
      {
        // Trees follow the same rule on blocks 2 and 48; genwood writes above the hit, so the rest
        // of the scan meets only ground below it.
        if ((map[col][row] == 2 || map[col][row] == 48) && rnd(11) - 1 == 0)
        {
          if (map[col][row - 1] == 0)
          {
            genwood(col, row - 1);
          } else
          {
            break;
          }

        }

        row++;
      } while (127 >= row);

      col++;
    } while (255 >= col);

    col = 0;
    do
    {
      int row = 1;
      do
      {
        // A block-2 cell with air above tries 22 (odds 1/11), then 23 (1/11), 24 (1/21) and 25
        // (1/21); when all four miss, the column's scan stops. Grass under a tree has no air above
        // it and is skipped.
        if (map[col][row] == 2 && map[col][row - 1] == 0)
        {
          if (rnd(11) - 1 == 0)
          {
            map[col][row - 1] = 22;
          } else if (rnd(11) - 1 == 0)
          {
            map[col][row - 1] = 23;
          } else if (rnd(21) - 1 == 0)
          {
            map[col][row - 1] = 24;
          } else if (rnd(21) - 1 == 0)
          {
            map[col][row - 1] = 25;
          } else
          {
            break;
          }

        }

        row++;
      } while (127 >= row);

      col++;
    } while (255 >= col);

    col = 0;
    do
    {
      // Row 127 is set last, after caves and rooms, so nothing leaves the bottom row open.
      map[col][127] = 6;
      col++;
    } while (255 >= col);

  }

  public static int getply() throws Exception
  {
    // Finds the first non-empty cell in column 128 and returns the pixel y two cells above it, so
    // the player's 32-pixel box stands on that block. A first block at row 63 gives (63-2)*16 =
    // 976, covering pixels 976..1007 just above 1008. A column with no block returns 0.
    int result = 0;
    int row = 0;
    do
    {
      if (map[128][row] != 0)
      {
        result = (row - 2) * 16;
        break;
      }

      row++;
    } while (127 >= row);

    return result;
  }

  public static void newworld() throws Exception
  {
    // nextseed 0 means use the clock. nextseed is cleared again afterwards, so the next world uses
    // the clock unless a seed is entered.
    if (nextseed == 0)
    {
      // The cast keeps only the low 32 bits of the millisecond clock.
      seed = (int) System.currentTimeMillis();
    } else
    {
      seed = nextseed;
    }

    nextseed = 0;
    srand(seed);
    genworld();
    // The player starts at pixel x 2052, four pixels into column 128, the column getply reads.
    x = 2048 + 4;
    y = getply();
  }

  public static void proc_fps() throws Exception
  {
    // dt is the time since the previous call; maxfps keeps frames at least 30 ms apart, so fps is
    // at most 33.
    dt = (int) System.currentTimeMillis() - time;
    time = (int) System.currentTimeMillis();
    fps = 1000 / dt;
  }

  // waits until at least 30 ms passed since the last frame
  public static void maxfps() throws Exception
  {
    do
    {
      // Busy-waits rather than sleeping. del1 is the end of the previous wait, so a frame that
      // already took 30 ms passes straight through.
      del2 = (int) System.currentTimeMillis();
    } while (del2 - del1 < 30);

    del1 = (int) System.currentTimeMillis();
  }

  public static void loadtexture() throws Exception
  {
    // Block and item sheets are cut left to right, then down, into 16-pixel tiles, each also
    // scaled to 8 by 8. terrain fills tex 0..95 from its first six rows and items fills item 0..79
    // from five; the outer loop runs on to row 15, but the break stores nothing more.
    Image sheet = Image.createImage("/terrain.png");
    int index = 0;
    int row = 0;
    do
    {
      int col = 0;
      while (15 >= col)
      {
        if (index > 95)
        {
          break;
        }

        Image frame = Lib_canvas.rotate_image_from_image(sheet, col * 16, row * 16, 16, 16, 0);
        tex[index] = frame;
        Image small = Lib_canvas.rotate_image_from_image(sheet, col * 16, row * 16, 16, 16, 0);
        small = Lib_canvas.resize_image(small, 8, 8);
        tex8[index] = small;
        index++;
        col++;
      }

      row++;
    } while (15 >= row);

    sheet = Image.createImage("/items.png");
    index = 0;
    row = 0;
    do
    {
      int col = 0;
      while (15 >= col)
      {
        if (index > 79)
        {
          break;
        }

        Image frame = Lib_canvas.rotate_image_from_image(sheet, col * 16, row * 16, 16, 16, 0);
        item[index] = frame;
        frame = Lib_canvas.rotate_image_from_image(sheet, col * 16, row * 16, 16, 16, 0);
        frame = Lib_canvas.resize_image(frame, 8, 8);
        item8[index] = frame;
        index++;
        col++;
      }

      row++;
    } while (15 >= row);

    sheet = Image.createImage("/back.png");
    Image frame = Lib_canvas.rotate_image_from_image(sheet, 0, 0, 16, 16, 0);
    back[0] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 16, 0, 16, 16, 0);
    back[1] = frame;
    // Facing 0 comes from one set of rows of the sheet and facing 1 from another. Leg frame 9
    // reuses frame 7's image, so walking cycles through legs 6, 7, 8, 7.
    sheet = Image.createImage("/char_ani.png");
    frame = Lib_canvas.rotate_image_from_image(sheet, 0, 13, 12, 12, 0);
    plr[0][0] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 0, 39, 20, 12, 0);
    plr[0][1] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 21, 39, 20, 12, 0);
    plr[0][2] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 42, 39, 20, 12, 0);
    plr[0][3] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 63, 39, 20, 12, 0);
    plr[0][4] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 0, 0, 12, 12, 0);
    plr[0][5] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 0, 52, 12, 12, 0);
    plr[0][6] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 13, 52, 12, 12, 0);
    plr[0][7] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 26, 52, 12, 12, 0);
    plr[0][8] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 13, 52, 12, 12, 0);
    plr[0][9] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 13, 13, 12, 12, 0);
    plr[1][0] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 0, 26, 20, 12, 0);
    plr[1][1] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 21, 26, 20, 12, 0);
    plr[1][2] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 42, 26, 20, 12, 0);
    plr[1][3] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 63, 26, 20, 12, 0);
    plr[1][4] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 13, 0, 12, 12, 0);
    plr[1][5] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 39, 52, 12, 12, 0);
    plr[1][6] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 52, 52, 12, 12, 0);
    plr[1][7] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 65, 52, 12, 12, 0);
    plr[1][8] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 52, 52, 12, 12, 0);
    plr[1][9] = frame;
    // In draw, gui 0 is the cursor frame, 1 the hotbar strip and 3 the mark on a chosen slot, and
    // menu draws buttons from 7 (plain) and 8 (highlighted). tue holds ten crack frames from y 40.
    sheet = Image.createImage("/gui.png");
    frame = Lib_canvas.rotate_image_from_image(sheet, 0, 0, 16, 16, 0);
    gui[0] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 0, 16, 168, 21, 0);
    gui[1] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 16, 0, 16, 16, 0);
    gui[3] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 0, 56, 120, 12, 0);
    gui[6] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 0, 68, 120, 12, 0);
    gui[7] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 0, 80, 120, 12, 0);
    gui[8] = frame;
    index = 0;
    do
    {
      frame = Lib_canvas.rotate_image_from_image(sheet, 16 * index, 40, 16, 16, 0);
      tue[index] = frame;
      index++;
    } while (9 >= index);

    sheet = Image.createImage("/inventory.png");
    frame = Lib_canvas.rotate_image_from_image(sheet, 0, 0, 176, 90, 0);
    gui[2] = frame;
    sheet = Image.createImage("/craft.png");
    frame = Lib_canvas.rotate_image_from_image(sheet, 0, 0, 176, 90, 0);
    gui[4] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 0, 90, 4, 7, 0);
    gui[9] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 4, 90, 10, 10, 0);
    gui[10] = frame;
    sheet = Image.createImage("/creative.png");
    frame = Lib_canvas.rotate_image_from_image(sheet, 0, 0, 176, 100, 0);
    gui[11] = frame;
    frame = Lib_canvas.rotate_image_from_image(sheet, 0, 100, 16, 4, 0);
    gui[12] = frame;
    sheet = Image.createImage("/container.png");
    frame = Lib_canvas.rotate_image_from_image(sheet, 0, 0, 176, 148, 0);
    gui[5] = frame;
    // osad gets the eight frames that osadki_ani steps through; light gets sixteen shades, one per
    // l_map level 0..15.
    sheet = Image.createImage("/rain.png");
    index = 0;
    do
    {
      frame = Lib_canvas.rotate_image_from_image(sheet, 16 * index, 0, 16, 16, 0);
      osad[index] = frame;
      index++;
    } while (7 >= index);

    sheet = Image.createImage("/light.png");
    index = 0;
    do
    {
      frame = Lib_canvas.rotate_image_from_image(sheet, 16 * index, 0, 16, 16, 0);
      light[index] = frame;
      index++;
    } while (15 >= index);

  }

  // reads a 128 character font, 8 bytes per glyph, one byte per pixel row
  public static void loaddrawfont(String path) throws Exception
  {
    InputStream stream = S.r(path);
    int glyph = 0;
    do
    {
      int row = 0;
      do
      {
        int bits = S.rb(stream);
        int col = 0;
        do
        {
          // << binds tighter than &, so this is (bits << col) & 0x80: bit 7 is column 0, bit 6
          // column 1, and so on. Byte 0x41 sets columns 1 and 7. The result is always 0 or 128, so
          // one branch runs.
          int pixel = bits << col & 0x80;
          if (pixel == 0)
          {
            font[glyph][col][row] = 0;
          } else if (pixel == 128)
          {
            font[glyph][col][row] = -1;
          }

          col++;
        } while (7 >= col);

        row++;
      } while (7 >= row);

      glyph++;
    } while (127 >= glyph);

    S.r(stream);
  }

  /**
   * Draws text in G's current colour, each font pixel as an fs by fs square; unset pixels are not
   * drawn, so the background shows through. px and py are in font pixels and each character
   * advances 8, so with fs 1 ten characters take 80 pixels, which callers centre with width/2 -
   * 40.
   */
  public static void drawfonttext(String text, int px, int py) throws Exception
  {
    // Holds one code per character, so text must be at most 256 characters long.
    int[] codes = new int[256];
    int length = text.length();
    int index = 0;
    while (length - 1 >= index)
    {
      // characters outside the font are drawn as '?'
      if (S.gc(text, index) < 127)
      {
        codes[index] = S.gc(text, index);
      } else
      {
        codes[index] = 63;
      }

      int col = 0;
      do
      {
        int row = 0;
        do
        {
          if (font[codes[index]][col][row] == -1)
          {
            G.fillRect((col + px + index * 8) * fs, (row + py) * fs, fs, fs);
          }

          row++;
        } while (7 >= row);

        col++;
      } while (7 >= col);

      index++;
    }

  }

  public static void cleargame() throws Exception
  {
    // Empties the world, light, drops, inventory and chests and zeroes position, camera, cursor,
    // animation and mode before newworld or loadgame fills them. velx, acc, seed, gamemode and the
    // settings keep their values.
    int col = 0;
    do
    {
      int row = 0;
      do
      {
        map[col][row] = 0;
        i_map[col][row] = 0;
        l_map[col][row] = 0;
        // The drop entries are cleared inside the row loop, once per row for each column, which
        // ends the same as a single pass.
        drop[col].item_d = 0;
        drop[col].x_d = 0;
        drop[col].y_d = 0;
        drop[col].vel_d = 0;
        row++;
      } while (127 >= row);

      col++;
    } while (255 >= col);

    int slot = 0;
    do
    {
      inv[slot].item_i = 0;
      inv[slot].sum_i = 0;
      slot++;
    } while (35 >= slot);

    invslot = 0;
    invcur = 0;
    invcur2 = 0;
    invst = 0;
    toolus = 0;
    toolind = 0;
    x = 0;
    y = 0;
    camx = 0;
    camy = 0;
    posi = 0;
    curx = 0;
    cury = 0;
    r_ani = 0;
    vely = 0;
    jmp = 0;
    keymode = 0;
    int box = 0;
    do
    {
      slot = 0;
      do
      {
        chest[box][slot].item_i = 0;
        chest[box][slot].sum_i = 0;
        slot++;
      } while (26 >= slot);

      box++;
    } while (31 >= box);

  }

  public static int readint() throws Exception
  {
    // Java evaluates the | operands left to right, so the four bytes are read in order and the
    // first becomes bits 24..31, matching writeint. Bytes 0, 0, 1, 2 give 258.
    return 0 | (Lib_jsr75i.read_uns_byte() << 24) | (Lib_jsr75i.read_uns_byte() << 16) | (Lib_jsr75i.read_uns_byte() << 8) | Lib_jsr75i.read_uns_byte();
  }

  public static void writeint(int value) throws Exception
  {
    // Highest byte first, each masked to 0..255; a negative value survives the round trip because
    // its sign sits in the first byte.
    Lib_jsr75i.write_byte((value >> 24) & 0xff);
    Lib_jsr75i.write_byte((value >> 16) & 0xff);
    Lib_jsr75i.write_byte((value >> 8) & 0xff);
    Lib_jsr75i.write_byte(value & 0xff);
  }

  // flags use -1 for true and 0 for false
  public static void writebool(int value) throws Exception
  {
    if (value == -1)
    {
      Lib_jsr75i.write_byte(1);
    } else
    {
      Lib_jsr75i.write_byte(0);
    }
  }

  public static int readbool() throws Exception
  {
    int result;
    // Any positive byte reads as -1, so the 1 that writebool stores for true comes back as -1.
    if (Lib_jsr75i.read_byte() > 0)
    {
      result = -1;
    } else
    {
      result = 0;
    }

    return result;
  }

  public static void savegame() throws Exception
  {
    // Writes the game to /sd/world.sav in this order: seed; a map byte then an i_map byte for each
    // column 0..255 and row 0..127; player, camera, cursor, motion and rain fields, with posi and
    // the flags as single bytes and the rest as 4-byte ints; invslot, toolus, 36 inventory slots,
    // 256 drops, 32 chests of 27 slots, and gamemode as a byte. l_map is not saved. loadgame must
    // read this exact sequence.
    String dir = String.valueOf('/');
    dir += M.sd;
    String path = dir + "/world.sav";
    if (Lib_jsr75i.file_exists(path) != 1)
    {
      dir = String.valueOf('/');
      dir += M.sd;
      path = dir + "/world.sav";
      Lib_jsr75i.file_create(path);
    }

    dir = String.valueOf('/');
    dir += M.sd;
    path = dir + "/world.sav";
    // Nothing is written when open_file does not return 1.
    if (Lib_jsr75i.open_file(path) == 1)
    {
      // A write error closes the file before it is passed on, so the save file is not left open.
      try
      {
        writeint(seed);
        int col = 0;
        do
        {
          int row = 0;
          do
          {
            Lib_jsr75i.write_byte(map[col][row]);
            Lib_jsr75i.write_byte(i_map[col][row]);
            row++;
          } while (127 >= row);

          col++;
        } while (255 >= col);

        writeint(x);
        writeint(y);
        writeint(camx);
        writeint(camy);
        Lib_jsr75i.write_byte(posi);
        writeint(curx);
        writeint(cury);
        writeint(r_ani);
        writeint(n_ani);
        writeint(velx);
        writeint(vely);
        writeint(acc);
        writeint(min_vely);
        writebool(jmp);
        writebool(fall);
        writebool(an_pr);
        writebool(osadki);
        writeint(osadki_ani);
        writeint(invslot);
        writeint(toolus);
        int index = 0;
        do
        {
          writeint(inv[index].item_i);
          writeint(inv[index].sum_i);
          index++;
        } while (35 >= index);

        index = 0;
        do
        {
          writeint(drop[index].item_d);
          writeint(drop[index].x_d);
          writeint(drop[index].y_d);
          writeint(drop[index].vel_d);
          index++;
        } while (255 >= index);

        index = 0;
        do
        {
          int slot = 0;
          do
          {
            writeint(chest[index][slot].item_i);
            writeint(chest[index][slot].sum_i);
            slot++;
          } while (26 >= slot);

          index++;
        } while (31 >= index);

        Lib_jsr75i.write_byte(gamemode);
        // flush is inside the try, so a failing flush also closes the file.
        Lib_jsr75i.flush();
      }
      catch(Exception e)
      {
        Lib_jsr75i.close_file(path);
        throw e;
      }

      dir = String.valueOf('/');
      dir += M.sd;
      path = dir + "/world.sav";
      if (Lib_jsr75i.close_file(path) == 1)
      {
        System.out.println("OK");
      }

    }

  }

  public static void loadgame() throws Exception
  {
    // Reads back the savegame layout field for field into state that menu has just cleared with
    // cleargame. When there is no file or the open fails, that cleared state stays.
    String dir = String.valueOf('/');
    dir += M.sd;
    String path = dir + "/world.sav";
    if (Lib_jsr75i.file_exists(path) == 1)
    {
      dir = String.valueOf('/');
      dir += M.sd;
      path = dir + "/world.sav";
      if (Lib_jsr75i.open_file(path) == 1)
      {
        seed = readint();
        int col = 0;
        do
        {
          int row = 0;
          do
          {
            // One read_byte per cell for map and for i_map, matching the single write_byte per
            // cell when saving.
            int value = Lib_jsr75i.read_byte();
            map[col][row] = value;
            value = Lib_jsr75i.read_byte();
            i_map[col][row] = value;
            row++;
          } while (127 >= row);

          col++;
        } while (255 >= col);

        x = readint();
        y = readint();
        camx = readint();
        camy = readint();
        posi = Lib_jsr75i.read_byte();
        curx = readint();
        cury = readint();
        r_ani = readint();
        n_ani = readint();
        velx = readint();
        vely = readint();
        acc = readint();
        min_vely = readint();
        jmp = readbool();
        fall = readbool();
        an_pr = readbool();
        osadki = readbool();
        osadki_ani = readint();
        invslot = readint();
        toolus = readint();
        int index = 0;
        do
        {
          inv[index].item_i = readint();
          inv[index].sum_i = readint();
          index++;
        } while (35 >= index);

        index = 0;
        do
        {
          drop[index].item_d = readint();
          drop[index].x_d = readint();
          drop[index].y_d = readint();
          drop[index].vel_d = readint();
          index++;
        } while (255 >= index);

        index = 0;
        do
        {
          int slot = 0;
          do
          {
            chest[index][slot].item_i = readint();
            chest[index][slot].sum_i = readint();
            slot++;
          } while (26 >= slot);

          index++;
        } while (31 >= index);

        gamemode = Lib_jsr75i.read_byte();
        dir = String.valueOf('/');
        dir += M.sd;
        path = dir + "/world.sav";
        if (Lib_jsr75i.close_file(path) == 1)
        {
          System.out.println("OK");
        }

      }

    }

  }

  public static void drawdeadlogo() throws Exception
  {
    // Shows a centred logo on black for a second, then writes Loading... in white near the bottom.
    // fs is set to 1 here because R leaves it at 0, and squares of size 0 draw nothing. Each
    // repaint followed by serviceRepaints puts the step on screen before the sleep.
    G.setColor(0, 0, 0);
    G.fillRect(0, 0, I.getWidth(), I.getHeight());
    Image logo = Image.createImage("/DeaDLOGO.png");
    G.drawImage(logo, I.getWidth() / 2 - logo.getWidth() / 2, I.getHeight() / 2 - logo.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
    T.repaint();
    T.serviceRepaints();
    Thread.sleep(1000);
    fs = 1;
    G.setColor(255, 255, 255);
    // Ten characters of 8 pixels are 80 wide, so -40 centres them; -8 puts the line in the last 8
    // pixels of the screen.
    drawfonttext("Loading...", I.getWidth() / 2 - 40, I.getHeight() - 8);
    T.repaint();
    T.serviceRepaints();
    Thread.sleep(1);
  }

  // lets the user pick a file system root for the save file
  public static void getroot() throws Exception
  {
    int selected = 0;
    int count = 0;
    String[] roots = new String[16];
    IC[0] = 0;
    do
    {
      roots[IC[0]] = new String();
      IC[0]++;
    } while (15 >= IC[0]);
    // the roots come as one string separated by '|'
    String rest = Lib_jsr75i.get_roots();
    // Each piece ends one character before its '|', and text after the last '|' is not kept:
    // "A:/|B:/|" gives "A:" and "B:". The save path is then "/" + sd + "/world.sav", such as
    // /A:/world.sav.
    while (rest.indexOf(String.valueOf('|')) != -1)
    {
      int separator = rest.indexOf(String.valueOf('|'));
      roots[count] = rest.substring(0, separator - 1);
      rest = rest.substring(separator + 1, rest.length());
      count++;
    }

    // last is the index of the final root; the selection wraps from last to 0 and from 0 to last.
    int last = count - 1;
    while (true)
    {
      G.setColor(0, 0, 0);
      G.fillRect(0, 0, I.getWidth(), I.getHeight());
      G.setColor(255, 255, 255);
      // KC is read and cleared so one press moves the bar once: -1 or key 2 (code 50) goes up, -2
      // or key 8 (56) goes down, and -5 or key 5 (53) confirms.
      int pressed = KC;
      KC = 0;
      if (pressed == -1 || pressed == 50)
      {
        selected--;
      }

      if (pressed == -2 || pressed == 56)
      {
        selected++;
      }

      if (pressed == -5 || pressed == 53)
      {
        break;
      }

      if (selected < 0)
      {
        selected = last;
      }

      if (selected > last)
      {
        selected = 0;
      }

      for (int line = 0; last >= line; line++)
      {
        drawfonttext(roots[line], 0, line * 8);
      }

      // Frames the selected line; each line is 8 pixels high.
      G.drawRect(0, selected * 8, I.getWidth() - 1, 8);
      T.repaint();
      T.serviceRepaints();
      Thread.sleep(1);
    }

    sd = roots[selected];
  }

  public static void newgame() throws Exception
  {
    // Tiles the background with one extra tile each way so that partial tiles at the edges are
    // covered. The message is 19 characters, 152 pixels, hence -76 to centre it. The previous game
    // is then cleared and a new world built.
    Image background = Image.createImage("/background.png");
    int col = 0;
    do
    {
      int row = 0;
      do
      {
        G.drawImage(background, col * 16, row * 16, Graphics.LEFT | Graphics.TOP);
        row++;
      } while (I.getHeight() / 16 >= row);

      col++;
    } while (I.getWidth() / 16 >= col);

    drawfonttext("Generation World...", I.getWidth() / 2 - 76, I.getHeight() / 2 - 4);
    T.repaint();
    T.serviceRepaints();
    Thread.sleep(1);
    cleargame();
    newworld();
  }

  public static void setseed() throws Exception
  {
    // Shows a numeric field prefilled with nextseed, waits for Ok, then stores the parsed number
    // in nextseed, where newworld takes it instead of the clock, and gives the display back to the
    // canvas.
    FW.F = new Form(new String());
    FW.F.setCommandListener(FW.fw);
    Command okCommand = new Command("Ok", Command.OK, 1);
    FW.CD = FW.F;
    FW.CD.addCommand(okCommand);
    String current = "";
    current += nextseed;
    int field = FS.Lj("Enter your seed", current, 11, TextField.NUMERIC);
    // The form is shown once, after its field is added, so that the field has the focus.
    Display.getDisplay(FW.fw).setCurrent(FW.F);
    T.repaint();
    T.serviceRepaints();
    Thread.sleep(100);
    // wait until the user confirms with Ok
    Command pressed;
    // Polls FW.LC and clears it on each read until it equals the Ok command made above; any other
    // value is discarded.
    do
    {
      pressed = FW.LC;
      FW.LC = null;
    } while (pressed != okCommand);

    nextseed = S.parseInt(FS.ja(field));
    Display.getDisplay(FW.fw).setCurrent(T);
    FW.CD = T;
  }

  public static void menu() throws Exception
  {
    // screen: 0 main, 1 new world, 2 about, 3 load, 4 save, 5 options
    int screen = 0;
    // Each pass redraws the background, logo and current screen, reads one key from KC, moves
    // selected and wraps it with the lastItem of the screen drawn on the previous pass, then acts
    // on the confirm key (-5 or key 5).
    int selected = 0;
    int lastItem = 0;
    int worldMode = 0;
    Image[] images = new Image[2];
    // Both entries are replaced straight after, so the 1x1 images are never drawn.
    IC[0] = 0;
    do
    {
      images[IC[0]] = Image.createImage(1, 1);
      IC[0]++;
    } while (1 >= IC[0]);
    images[0] = Image.createImage("/background.png");
    images[1] = Image.createImage("/cavelogo.png");
    fs = 1;
    while (true)
    {
      int col = 0;
      do
      {
        int row = 0;
        do
        {
          G.drawImage(images[0], col * 16, row * 16, Graphics.LEFT | Graphics.TOP);
          row++;
        } while (I.getHeight() / 16 >= row);

        col++;
      } while (I.getWidth() / 16 >= col);

      G.drawImage(images[1], I.getWidth() / 2 - images[1].getWidth() / 2, 0, Graphics.LEFT | Graphics.TOP);
      G.setColor(0, 0, 0);
      // Drawn first in black one pixel down and right, then in white, which gives the label a
      // shadow.
      drawfonttext("ALPHA 14", I.getWidth() / 2 - 32 + 1, 36 + 1);
      G.setColor(255, 255, 255);
      drawfonttext("ALPHA 14", I.getWidth() / 2 - 32, 36);
      int pressed = KC;
      KC = 0;
      if (pressed == -1 || pressed == 50)
      {
        selected--;
      }

      if (pressed == -2 || pressed == 56)
      {
        selected++;
      }

      // once a game runs, key 9 returns to it
      if (menu_f == -1 && pressed == 57)
      {
        return;
      }

      if (selected < 0)
      {
        selected = lastItem;
      }

      if (selected > lastItem)
      {
        selected = 0;
      }

      if (screen == 0)
      {
        lastItem = 5;
        // Buttons are 13 pixels apart (11 plus 2) starting 6 above the middle; the selected one
        // uses gui[8] and the rest gui[7]. Each label x offset is half the text width, 4 pixels
        // per character, plus 2.
        int button = 0;
        do
        {
          if (selected == button)
          {
            G.drawImage(gui[8], I.getWidth() / 2 - 60, I.getHeight() / 2 - 6 + 11 * button + 2 * button, Graphics.LEFT | Graphics.TOP);
          } else
          {
            G.drawImage(gui[7], I.getWidth() / 2 - 60, I.getHeight() / 2 - 6 + 11 * button + 2 * button, Graphics.LEFT | Graphics.TOP);
          }

          button++;
        } while (lastItem >= button);

        G.setColor(255, 255, 255);
        drawfonttext("New Game", I.getWidth() / 2 - 32 + 2, I.getHeight() / 2 - 6 + 11 * 0 + 2 * 0 + 2);
        drawfonttext("Load Game", I.getWidth() / 2 - 36 + 2, I.getHeight() / 2 - 6 + 11 * 1 + 2 * 1 + 2);
        drawfonttext("Save Game", I.getWidth() / 2 - 36 + 2, I.getHeight() / 2 - 6 + 11 * 2 + 2 * 2 + 2);
        drawfonttext("Options", I.getWidth() / 2 - 28 + 2, I.getHeight() / 2 - 6 + 11 * 3 + 2 * 3 + 2);
        drawfonttext("About", I.getWidth() / 2 - 20 + 2, I.getHeight() / 2 - 6 + 11 * 4 + 2 * 4 + 2);
        drawfonttext("Exit", I.getWidth() / 2 - 16 + 2, I.getHeight() / 2 - 6 + 11 * 5 + 2 * 5 + 2);
        if (pressed == -5 || pressed == 53)
        {
          if (selected == 0)
          {
            selected = 0;
            screen = 1;
          }

          if (selected == 1)
          {
            String dir = String.valueOf('/');
            dir += M.sd;
            String path = dir + "/world.sav";
            // Load opens only when the save file exists under the chosen root.
            if (Lib_jsr75i.file_exists(path) == 1)
            {
              screen = 3;
            }

          }

          // Save needs a running game, which menu_f marks.
          if (selected == 2 && menu_f == -1)
          {
            screen = 4;
          }

          if (selected == 3)
          {
            selected = 0;
            screen = 5;
          }

          if (selected == 4)
          {
            selected = 0;
            screen = 2;
          }

          if (selected == 5)
          {
            FW.fw.destroyApp(true);
            Thread.currentThread().join();
            Thread.sleep(1000);
          }

        }

      } else if (screen == 1)
      {
        lastItem = 3;
        int button = 0;
        do
        {
          if (selected == button)
          {
            G.drawImage(gui[8], I.getWidth() / 2 - 60, I.getHeight() / 2 - 6 + 11 * button + 2 * button, Graphics.LEFT | Graphics.TOP);
          } else
          {
            G.drawImage(gui[7], I.getWidth() / 2 - 60, I.getHeight() / 2 - 6 + 11 * button + 2 * button, Graphics.LEFT | Graphics.TOP);
          }

          button++;
        } while (lastItem >= button);

        // worldMode toggles between 0 and 1 and becomes gamemode only on Create World, so Cancel
        // leaves a running game's mode unchanged.
        String label = "GameMode:";
        label += worldMode;
        drawfonttext(label, I.getWidth() / 2 - 40 + 2, I.getHeight() / 2 - 6 + 11 * 0 + 2 * 0 + 2);
        drawfonttext("Seed", I.getWidth() / 2 - 16 + 2, I.getHeight() / 2 - 6 + 11 * 1 + 2 * 1 + 2);
        drawfonttext("Create World", I.getWidth() / 2 - 48 + 2, I.getHeight() / 2 - 6 + 11 * 2 + 2 * 2 + 2);
        drawfonttext("Canel", I.getWidth() / 2 - 20 + 2, I.getHeight() / 2 - 6 + 11 * 3 + 2 * 3 + 2);
        if (pressed == -5 || pressed == 53)
        {
          if (selected == 0)
          {
            if (worldMode == 0)
            {
              worldMode = 1;
            } else
            {
              worldMode = 0;
            }

          } else if (selected == 1)
          {
            // setseed blocks until the user confirms, then this screen carries on.
            setseed();
          } else
          {
            if (selected == 2)
            {
              gamemode = worldMode;
              newgame();
              return;
            }

            if (selected == 3)
            {
              selected = 0;
              screen = 0;
            }

          }

        }

      } else if (screen == 2)
      {
        lastItem = 0;
        // This screen has no list; confirming always goes back, and lastItem 0 keeps selected at 0
        // meanwhile.
        drawfonttext("Programmer:", I.getWidth() / 2 - 44, I.getHeight() / 2 - 6 + 11 * 0 + 2 * 0 + 2);
        drawfonttext("CodeSmith1", I.getWidth() / 2 - 40, I.getHeight() / 2 - 6 + 11 * 1 + 2 * 1 + 2);
        drawfonttext("Painter:", I.getWidth() / 2 - 32, I.getHeight() / 2 - 6 + 11 * 2 + 2 * 2 + 2);
        drawfonttext("ArtMaker42", I.getWidth() / 2 - 40, I.getHeight() / 2 - 6 + 11 * 3 + 2 * 3 + 2);
        drawfonttext("Site:", I.getWidth() / 2 - 20, I.getHeight() / 2 - 6 + 11 * 4 + 2 * 4 + 2);
        drawfonttext("gamesite.example", I.getWidth() / 2 - 64, I.getHeight() / 2 - 6 + 11 * 5 + 2 * 5 + 2);
        G.drawImage(gui[8], I.getWidth() / 2 - 60, I.getHeight() / 2 - 6 + 11 * 6 + 2 * 6, Graphics.LEFT | Graphics.TOP);
        drawfonttext("Back", I.getWidth() / 2 - 16 + 2, I.getHeight() / 2 - 6 + 11 * 6 + 2 * 4 + 6);
        if (pressed == -5 || pressed == 53)
        {
          // Back returns to the main screen with About (item 4) highlighted. lastItem is the main
          // screen's, so the next pass does not wrap the selection back to 0.
          selected = 4;
          lastItem = 5;
          screen = 0;
        }

      } else
      {
        if (screen == 3)
        {
          // Loading and saving run on the pass after the choice, once their message has been drawn
          // and pushed to the screen, and then leave the menu.
          drawfonttext("Loading...", I.getWidth() / 2 - 40, I.getHeight() / 2 - 6 + 11 * 0 + 2 * 0 + 2);
          T.repaint();
          T.serviceRepaints();
          Thread.sleep(1);
          // cleargame runs first, so anything loadgame does not read stays empty rather than
          // holding the old game.
          cleargame();
          loadgame();
          return;
        }

        if (screen == 4)
        {
          drawfonttext("Saving...", I.getWidth() / 2 - 36, I.getHeight() / 2 - 6 + 11 * 0 + 2 * 0 + 2);
          T.repaint();
          T.serviceRepaints();
          Thread.sleep(1);
          savegame();
          return;
        }

        if (screen == 5)
        {
          lastItem = 1;
          int button = 0;
          do
          {
            if (selected == button)
            {
              G.drawImage(gui[8], I.getWidth() / 2 - 60, I.getHeight() / 2 - 6 + 11 * button + 2 * button, Graphics.LEFT | Graphics.TOP);
            } else
            {
              G.drawImage(gui[7], I.getWidth() / 2 - 60, I.getHeight() / 2 - 6 + 11 * button + 2 * button, Graphics.LEFT | Graphics.TOP);
            }

            button++;
          } while (lastItem >= button);

          String label = "Light:";
          label += light_type;
          drawfonttext(label, I.getWidth() / 2 - 24 + 2, I.getHeight() / 2 - 6 + 11 * 0 + 2 * 0 + 2);
          drawfonttext("Back", I.getWidth() / 2 - 16 + 2, I.getHeight() / 2 - 6 + 11 * 1 + 2 * 1 + 2);
          if (pressed == -5 || pressed == 53)
          {
            if (selected == 0)
            {
              // light_type cycles 0, 1, 2, 0.
              light_type++;
              if (light_type > 2)
              {
                light_type = 0;
              }

            } else if (selected == 1)
            {
              // Back lands on Options, item 3 of the main list.
              selected = 3;
              lastItem = 5;
              screen = 0;
            }

          }

        }

      }

      T.repaint();
      T.serviceRepaints();
      Thread.sleep(1);
    }

  }

  // -1 if the player overlaps a solid block
  public static int coll() throws Exception
  {
    int result = 0;
    // Samples the player's 8 by 32 pixel box at its top, y+15 and y+31 on both sides. x 2052 and y
    // 976 give columns 128 and 128 and rows 61, 61 and 62.
    int left = x / 16;
    int top = y / 16;
    int right = (x + 7) / 16;
    int middle = (y + 15) / 16;
    int bottom = (y + 31) / 16;
    // A box that reaches outside the map counts as free, so 0 is returned there.
    if (left >= 0 && right <= 255 && top >= 0 && bottom <= 127)
    {
      // The single | evaluates all six lookups; a get_block(2, id) of 1 is what blocks.
      if (items.get_block(2, map[left][top]) == 1 | items.get_block(2, map[right][top]) == 1
          | items.get_block(2, map[left][middle]) == 1 | items.get_block(2, map[left][bottom]) == 1
          | items.get_block(2, map[right][middle]) == 1 | items.get_block(2, map[right][bottom]) == 1)
      {
        result = -1;
      } else
      {
        result = 0;
      }

    }

    return result;
  }

  public static int drop_coll(int index) throws Exception
  {
    // Same test for a drop's 8 by 8 box, checked at its four corners.
    int result = 0;
    int left = drop[index].x_d / 16;
    int top = drop[index].y_d / 16;
    int right = (drop[index].x_d + 7) / 16;
    int bottom = (drop[index].y_d + 7) / 16;
    if (left >= 0 && right <= 255 && top >= 0 && bottom <= 127)
    {
      if (items.get_block(2, map[left][top]) == 1 | items.get_block(2, map[right][top]) == 1
          | items.get_block(2, map[left][bottom]) == 1 | items.get_block(2, map[right][bottom]) == 1)
      {
        result = -1;
      } else
      {
        result = 0;
      }

    }

    return result;
  }

  public static void createdrop(int block, int x_d, int y_d) throws Exception
  {
    // Spawns the item that block yields, get_block(3, block), in the first free drop entry with no
    // speed. Block 0 spawns nothing, and when all 256 entries are in use the drop is not made.
    if (block > 0)
    {
      int slot = 0;
      do
      {
        if (drop[slot].item_d == 0)
        {
          drop[slot].item_d = items.get_block(3, block);
          drop[slot].x_d = x_d;
          drop[slot].y_d = y_d;
          drop[slot].vel_d = 0;
          return;
        }

        slot++;
      } while (255 >= slot);

    }

  }

  public static void createdrop_c(int item_d, int x_d, int y_d) throws Exception
  {
    // Like createdrop but takes an item id directly, as crafting, chest spilling and throwing
    // need.
    if (item_d > 0)
    {
      int slot = 0;
      do
      {
        if (drop[slot].item_d == 0)
        {
          drop[slot].item_d = item_d;
          drop[slot].x_d = x_d;
          drop[slot].y_d = y_d;
          drop[slot].vel_d = 0;
          return;
        }

        slot++;
      } while (255 >= slot);

    }

  }

  // picks up drops touching the player
  public static void getdrop() throws Exception
  {
    int index = 0;
    do
    {
      // The player's 8 by 32 box must overlap the drop's 8 by 8 box; the & chain runs only once
      // item_d > 0 has passed.
      if (drop[index].item_d > 0 && (x + 8 > drop[index].x_d & x < drop[index].x_d + 8
          & y + 32 > drop[index].y_d & y < drop[index].y_d + 8))
      {
        int slot = 0;
        do
        {
          // A slot accepts the item when it is below the stack limit get_item(2, id) and either
          // holds the same item or is empty. Slots are tried from 0, so the hotbar fills first;
          // with no room the drop stays where it is.
          if (inv[slot].sum_i < items.get_item(2, drop[index].item_d)
              && (inv[slot].item_i == drop[index].item_d | inv[slot].sum_i < 1))
          {
            inv[slot].item_i = drop[index].item_d;
            inv[slot].sum_i = inv[slot].sum_i + 1;
            drop[index].item_d = 0;
            break;
          }

          slot++;
        } while (35 >= slot);

      }

      index++;
    } while (255 >= index);

  }

  public static void destchest(int box) throws Exception
  {
    int slot = 0;
    do
    {
      // Spills each slot as sum_i separate drops at the cursor cell, 4 pixels in. createdrop_c
      // skips item 0, so the count of 1 that createchest leaves in slot 0 of a new box spawns
      // nothing.
      for (int count = 1; chest[box][slot].sum_i >= count; count++)
      {
        createdrop_c(chest[box][slot].item_i, curx * 16 + 4, cury * 16 + 4);
      }

      String message = "Create:";
      message += chest[box][slot].item_i;
      message += " ch:";
      message += chest[box][slot].sum_i;
      System.out.println(message);
      // With every sum_i at 0 the box counts as free for createchest again; item_i stays but is
      // ignored.
      chest[box][slot].sum_i = 0;
      slot++;
    } while (26 >= slot);

  }

  // returns -1 when a chest is placed but no free chest storage is left
  public static int createchest(int col, int row) throws Exception
  {
    int free = 0;
    // Only placing item 28 needs a box; for any other item the method returns 0 and changes
    // nothing.
    if (inv[invslot].item_i == 28)
    {
      int box;
      for (box = 0; 31 >= box; box++)
      {
        free = -1;
        // A box counts as free when its slots 0..26 are all empty.
        for (int slot = 0; 26 >= slot; slot++)
        {
          if (chest[box][slot].sum_i > 0)
          {
            free = 0;
            break;
          }

        }

        // box keeps its value after the loop, so it names the first free box.
        if (free == -1)
        {
          break;
        }

      }

      if (free == -1)
      {
        // The cell records its box, and a count of 1 with item 0 in slot 0 marks the box as taken,
        // so the next search skips it. With boxes 0 and 1 in use and box 2 empty, i_map gets 2.
        i_map[col][row] = box;
        chest[box][0].sum_i = 1;
        return 0;
      }

      return -1;
    }

    return 0;
  }

  public static void setblock(int col, int row) throws Exception
  {
    // The held item must have get_item(0, id) of 0, the cell must be empty and the stack
    // non-empty. createchest is the last test, and && reaches it only when the others pass, so a
    // box is claimed only for a chest that is really placed. The block written is the item id
    // itself.
    if (items.get_item(0, inv[invslot].item_i) == 0 && map[col][row] == 0
        && (inv[invslot].item_i > 0 & inv[invslot].sum_i > 0) && createchest(col, row) != -1)
    {
      int block = inv[invslot].item_i;
      map[col][row] = block;
      inv[invslot].sum_i = inv[invslot].sum_i - 1;
    }

  }

  public static void drawinv() throws Exception
  {
    // Slot (row, col) is drawn at left+8+18*col and top+8+18*row, plus 4 pixels for rows 1..3; row
    // 0 holds slots 0..8, the hotbar.
    int left = I.getWidth() / 2 - gui[2].getWidth() / 2;
    int top = I.getHeight() / 2 - gui[2].getHeight() / 2;
    G.drawImage(gui[2], left, top, Graphics.LEFT | Graphics.TOP);
    int slot = 0;
    int row = 0;
    do
    {
      int col = 0;
      do
      {
        // the hotbar row is separated from the rest by a gap
        int gap;
        if (row > 0)
        {
          gap = 4;
        } else
        {
          gap = 0;
        }

        // A block item shows its terrain tile through get_block(0, id), any other item its image
        // through get_item(1, id); counts are printed only above 1.
        if (inv[slot].sum_i > 0)
        {
          if (items.get_item(0, inv[slot].item_i) == 0)
          {
            G.drawImage(tex[items.get_block(0, inv[slot].item_i)], left + 8 + col * 2 + col * 16,
                top + 8 + row * 2 + row * 16 + gap, Graphics.LEFT | Graphics.TOP);
          } else if (items.get_item(0, inv[slot].item_i) > 0)
          {
            G.drawImage(item[items.get_item(1, inv[slot].item_i)], left + 8 + col * 2 + col * 16,
                top + 8 + row * 2 + row * 16 + gap, Graphics.LEFT | Graphics.TOP);
          }

        }

        if (inv[slot].sum_i > 1)
        {
          G.setColor(255, 255, 255);
          String label = "";
          label += inv[slot].sum_i;
          drawfonttext(label, left + 8 + col * 2 + col * 16, top + 8 + row * 2 + row * 16 + gap + 8);
        }

        slot++;
        col++;
      } while (8 >= col);

      row++;
    } while (3 >= row);

    // invcur / 9 is the row and the remainder the column, so slot 20 is row 2, column 2.
    int cursorRow = invcur / 9;
    int cursorCol = invcur - cursorRow * 9;
    int cursorGap;
    if (cursorRow > 0)
    {
      cursorGap = 4;
    } else
    {
      cursorGap = 0;
    }

    G.drawImage(gui[0], left + 8 + cursorCol * 2 + cursorCol * 16, top + 8 + cursorRow * 2 + cursorRow * 16 + cursorGap, Graphics.LEFT | Graphics.TOP);
    // invst: 1 = first slot chosen, 2 = choosing the second, 3 = swap
    if (invst == 1)
    {
      // The swap runs here in the drawing code, since keyhandler only counts invst up: after the
      // first select the next draw marks invcur and moves invst to 2, and after the second select
      // it swaps and resets invst to 0.
      invcur2 = invcur;
      invst++;
    } else if (invst == 3)
    {
      int swapItem = inv[invcur].item_i;
      inv[invcur].item_i = inv[invcur2].item_i;
      inv[invcur2].item_i = swapItem;
      int swapSum = inv[invcur].sum_i;
      inv[invcur].sum_i = inv[invcur2].sum_i;
      inv[invcur2].sum_i = swapSum;
      invst = 0;
    }

    if (invst > 0)
    {
      // While a slot is marked, gui[3] is drawn over it.
      int markRow = invcur2 / 9;
      int markCol = invcur2 - markRow * 9;
      int markGap;
      if (markRow > 0)
      {
        markGap = 4;
      } else
      {
        markGap = 0;
      }

      G.drawImage(gui[3], left + 8 + markCol * 2 + markCol * 16, top + 8 + markRow * 2 + markRow * 16 + markGap, Graphics.LEFT | Graphics.TOP);
    }

  }

  public static void drawinv_c() throws Exception
  {
    int left = I.getWidth() / 2 - gui[11].getWidth() / 2;
    int top = I.getHeight() / 2 - gui[11].getHeight() / 2;
    G.drawImage(gui[11], left, top, Graphics.LEFT | Graphics.TOP);
    // gui[12] marks the current page under the palette, 18 pixels per page.
    G.drawImage(gui[12], left + 8 + invst * 18, top + 88, Graphics.LEFT | Graphics.TOP);
    int slot = 0;
    do
    {
      // Only hotbar slots 0..8 are shown, in one row at the top.
      if (inv[slot].sum_i > 0)
      {
        if (items.get_item(0, inv[slot].item_i) == 0)
        {
          G.drawImage(tex[items.get_block(0, inv[slot].item_i)], left + 8 + slot * 2 + slot * 16, top + 8, Graphics.LEFT | Graphics.TOP);
        } else if (items.get_item(0, inv[slot].item_i) > 0)
        {
          G.drawImage(item[items.get_item(1, inv[slot].item_i)], left + 8 + slot * 2 + slot * 16, top + 8, Graphics.LEFT | Graphics.TOP);
        }

        if (inv[slot].sum_i > 1)
        {
          G.setColor(255, 255, 255);
          String label = "";
          label += inv[slot].sum_i;
          drawfonttext(label, left + 8 + slot * 2 + slot * 16, top + 8 + 8);
        }

      }

      slot++;
    } while (8 >= slot);

    // palette page invst shows 27 items starting at id invst * 27 + 1
    int id = invst * 27 + 1;
    // Palette row r is drawn at top+30+18*r, which lines up with cursor row r+1 and its 4-pixel
    // gap: row 0 and invcur 9..17 are both at top+30, so invcur 9..35 addresses the 27 palette
    // cells.
    int row = 0;
    do
    {
      int col = 0;
      do
      {
        if (items.get_item(0, id) == 0)
        {
          G.drawImage(tex[items.get_block(0, id)], left + 8 + col * 2 + col * 16,
              top + 8 + row * 2 + row * 16 + 22, Graphics.LEFT | Graphics.TOP);
        } else if (items.get_item(0, id) > 0)
        {
          G.drawImage(item[items.get_item(1, id)], left + 8 + col * 2 + col * 16,
              top + 8 + row * 2 + row * 16 + 22, Graphics.LEFT | Graphics.TOP);
        }

        id++;
        col++;
      } while (8 >= col);

      row++;
    } while (2 >= row);

    int cursorRow = invcur / 9;
    int cursorCol = invcur - cursorRow * 9;
    int cursorGap;
    if (cursorRow > 0)
    {
      cursorGap = 4;
    } else
    {
      cursorGap = 0;
    }

    G.drawImage(gui[0], left + 8 + cursorCol * 2 + cursorCol * 16, top + 8 + cursorRow * 2 + cursorRow * 16 + cursorGap, Graphics.LEFT | Graphics.TOP);
  }

  // shifts the hotbar right and puts a full stack of the chosen item in front
  public static void get_cr_item() throws Exception
  {
    // Copies from the right end down so no slot is copied twice; slot 8's contents are
    // overwritten.
    int slot = 7;
    do
    {
      inv[slot + 1].item_i = inv[slot].item_i;
      inv[slot + 1].sum_i = inv[slot].sum_i;
      slot--;
    } while (0 <= slot);

    // Palette cursor 9..35 maps to id invst*27+1+(invcur-9), so page 1 with invcur 10 gives 29;
    // the stack is filled to that item's limit.
    inv[0].item_i = invst * 27 + 1 + invcur - 9;
    inv[0].sum_i = items.get_item(2, invst * 27 + 1 + invcur - 9);
  }

  /**
   * Draws the 36 inventory slots as drawinv does, above the box of the chest under the cursor,
   * which i_map[curx][cury] selects; the box's 27 slots are in three rows from top+88 with no gap.
   */
  public static void drawchest() throws Exception
  {
    int left = I.getWidth() / 2 - gui[5].getWidth() / 2;
    int top = I.getHeight() / 2 - gui[5].getHeight() / 2;
    G.drawImage(gui[5], left, top, Graphics.LEFT | Graphics.TOP);
    int slot = 0;
    int row = 0;
    do
    {
      int col = 0;
      do
      {
        int gap;
        if (row > 0)
        {
          gap = 4;
        } else
        {
          gap = 0;
        }

        if (inv[slot].sum_i > 0)
        {
          if (items.get_item(0, inv[slot].item_i) == 0)
          {
            G.drawImage(tex[items.get_block(0, inv[slot].item_i)], left + 8 + col * 2 + col * 16,
                top + 8 + row * 2 + row * 16 + gap, Graphics.LEFT | Graphics.TOP);
          } else if (items.get_item(0, inv[slot].item_i) > 0)
          {
            G.drawImage(item[items.get_item(1, inv[slot].item_i)], left + 8 + col * 2 + col * 16,
                top + 8 + row * 2 + row * 16 + gap, Graphics.LEFT | Graphics.TOP);
          }

        }

        if (inv[slot].sum_i > 1)
        {
          G.setColor(255, 255, 255);
          String label = "";
          label += inv[slot].sum_i;
          drawfonttext(label, left + 8 + col * 2 + col * 16, top + 8 + row * 2 + row * 16 + gap + 8);
        }

        slot++;
        col++;
      } while (8 >= col);

      row++;
    } while (3 >= row);

    slot = 0;
    row = 0;
    do
    {
      int col = 0;
      do
      {
        if (chest[i_map[curx][cury]][slot].sum_i > 0)
        {
          if (items.get_item(0, chest[i_map[curx][cury]][slot].item_i) == 0)
          {
            G.drawImage(tex[items.get_block(0, chest[i_map[curx][cury]][slot].item_i)],
                left + 8 + col * 2 + col * 16, top + 88 + row * 2 + row * 16, Graphics.LEFT | Graphics.TOP);
          } else if (items.get_item(0, chest[i_map[curx][cury]][slot].item_i) > 0)
          {
            G.drawImage(item[items.get_item(1, chest[i_map[curx][cury]][slot].item_i)],
                left + 8 + col * 2 + col * 16, top + 88 + row * 2 + row * 16, Graphics.LEFT | Graphics.TOP);
          }

        }

        if (chest[i_map[curx][cury]][slot].sum_i > 1)
        {
          G.setColor(255, 255, 255);
          String label = "";
          label += chest[i_map[curx][cury]][slot].sum_i;
          drawfonttext(label, left + 8 + col * 2 + col * 16, top + 88 + row * 2 + row * 16 + 8);
        }

        slot++;
        col++;
      } while (8 >= col);

      row++;
    } while (2 >= row);

    int cursorRow = invcur / 9;
    int cursorCol = invcur - cursorRow * 9;
    int cursorGap;
    // The 4-pixel gap applies to inventory rows only, never to chest rows.
    if (cursorRow > 0 & invst == 0)
    {
      cursorGap = 4;
    } else
    {
      cursorGap = 0;
    }

    // the cursor is in the inventory while invst is 0, otherwise in the chest
    if (invst == 0)
    {
      G.drawImage(gui[0], left + 8 + cursorCol * 2 + cursorCol * 16, top + 8 + cursorRow * 2 + cursorRow * 16 + cursorGap, Graphics.LEFT | Graphics.TOP);
    } else
    {
      G.drawImage(gui[0], left + 8 + cursorCol * 2 + cursorCol * 16, top + 88 + cursorRow * 2 + cursorRow * 16 + cursorGap, Graphics.LEFT | Graphics.TOP);
    }

    // The first select in the inventory (invst 1) marks invcur2 and moves the cursor into the
    // chest (invst 2), onto one of its 27 slots 0..26. The second select (invst 3) swaps that chest
    // slot with the marked inventory slot.
    if (invst == 1)
    {
      invcur2 = invcur;
      invst++;
      // A cursor in the inventory's last row moves up a row before entering the chest: invcur 30
      // becomes 21, while 0..26 keep their place.
      if (invcur > 26)
      {
        invcur -= 9;
      }

    } else if (invst == 3)
    {
      // The chest slot at invcur and the marked inventory slot invcur2 exchange item and count.
      int swapItem = chest[i_map[curx][cury]][invcur].item_i;
      chest[i_map[curx][cury]][invcur].item_i = inv[invcur2].item_i;
      inv[invcur2].item_i = swapItem;
      int swapSum = chest[i_map[curx][cury]][invcur].sum_i;
      chest[i_map[curx][cury]][invcur].sum_i = inv[invcur2].sum_i;
      inv[invcur2].sum_i = swapSum;
      invst = 0;
    }

    if (invst > 0)
    {
      int markRow = invcur2 / 9;
      int markCol = invcur2 - markRow * 9;
      int markGap;
      if (markRow > 0)
      {
        markGap = 4;
      } else
      {
        markGap = 0;
      }

      G.drawImage(gui[3], left + 8 + markCol * 2 + markCol * 16, top + 8 + markRow * 2 + markRow * 16 + markGap, Graphics.LEFT | Graphics.TOP);
    }

  }

  /**
   * Draws the page invst as 6 columns by 4 rows of recipe results, then for the recipe at invcur
   * its 2 by 2 ingredients with counts, a mark when tab_c is too low, and the result with its
   * count. get_craft kinds follow createcraft: 0 and 1 are ingredient id and count per part, 2 and
   * 3 the result id and count, and 4 the table level needed.
   */
  public static void drawcraft() throws Exception
  {
    int left = I.getWidth() / 2 - gui[4].getWidth() / 2;
    int top = I.getHeight() / 2 - gui[4].getHeight() / 2;
    G.drawImage(gui[4], left, top, Graphics.LEFT | Graphics.TOP);
    // each page shows 24 recipes
    int recipe = invst * 24;
    int row = 0;
    do
    {
      int col = 0;
      do
      {
        // An entry whose result is 0 leaves its cell blank.
        if (items.get_craft(2, recipe, -1) > 0)
        {
          if (items.get_item(0, items.get_craft(2, recipe, -1)) == 0)
          {
            G.drawImage(tex[items.get_block(0, items.get_craft(2, recipe, -1))], left + 18 + col * 2 + col * 16,
                top + 10 + row * 2 + row * 16, Graphics.LEFT | Graphics.TOP);
          } else if (items.get_item(0, items.get_craft(2, recipe, -1)) > 0)
          {
            G.drawImage(item[items.get_item(1, items.get_craft(2, recipe, -1))], left + 18 + col * 2 + col * 16,
                top + 10 + row * 2 + row * 16, Graphics.LEFT | Graphics.TOP);
          }

        }

        recipe++;
        col++;
      } while (5 >= col);

      row++;
    } while (3 >= row);

    int part = 0;
    int base = invst * 24;
    row = 0;
    do
    {
      int col = 0;
      do
      {
        // part runs 0..3 over the 2 by 2 grid, row by row.
        if (items.get_item(0, items.get_craft(0, invcur + base, part)) == 0)
        {
          G.drawImage(tex[items.get_block(0, items.get_craft(0, invcur + base, part))],
              left + 130 + col * 2 + col * 16, top + 10 + row * 2 + row * 16, Graphics.LEFT | Graphics.TOP);
        } else if (items.get_item(0, items.get_craft(0, invcur + base, part)) > 0)
        {
          G.drawImage(item[items.get_item(1, items.get_craft(0, invcur + base, part))],
              left + 130 + col * 2 + col * 16, top + 10 + row * 2 + row * 16, Graphics.LEFT | Graphics.TOP);
        }

        G.setColor(255, 255, 255);
        if (items.get_craft(1, invcur + base, part) > 1)
        {
          String label = "";
          label += items.get_craft(1, invcur + base, part);
          drawfonttext(label, left + 130 + col * 2 + col * 16, top + 10 + row * 2 + row * 16 + 8);
        }

        part++;
        col++;
      } while (1 >= col);

      row++;
    } while (1 >= row);

    // the recipe needs a crafting table
    if (tab_c < items.get_craft(4, invcur + base, -1))
    {
      G.drawImage(gui[10], left + 141, top + 47, Graphics.LEFT | Graphics.TOP);
    }

    if (items.get_item(0, items.get_craft(2, invcur + base, -1)) == 0)
    {
      G.drawImage(tex[items.get_block(0, items.get_craft(2, invcur + base, -1))], left + 139, top + 66, Graphics.LEFT | Graphics.TOP);
    } else if (items.get_item(0, items.get_craft(2, invcur + base, -1)) > 0)
    {
      G.drawImage(item[items.get_item(1, items.get_craft(2, invcur + base, -1))], left + 139, top + 66, Graphics.LEFT | Graphics.TOP);
    }

    if (items.get_craft(3, invcur + base, -1) > 1)
    {
      String label = "";
      label += items.get_craft(3, invcur + base, -1);
      drawfonttext(label, left + 139, top + 66 + 8);
    }

    // Here the cursor has 6 to a row, not 9; gui[9] at left+8 moves 7 pixels down per page.
    int cursorRow = invcur / 6;
    int cursorCol = invcur - cursorRow * 6;
    G.drawImage(gui[9], left + 8, top + 10 + invst * 7, Graphics.LEFT | Graphics.TOP);
    G.drawImage(gui[0], left + 18 + cursorCol * 2 + cursorCol * 16, top + 10 + cursorRow * 2 + cursorRow * 16, Graphics.LEFT | Graphics.TOP);
  }

  public static void createcraft() throws Exception
  {
    // slots[part] ends as the slot chosen for each ingredient, or -1 when none holds enough; parts
    // after the last ingredient keep 0.
    int[] slots = new int[4];
    int ready = 0;
    int base = invst * 24;
    // get_craft(4, ...) is the table value the recipe needs. tab_c is 1 next to a crafting block
    // (29) and 0 otherwise, and crafting needs at least the recipe's value.
    if (tab_c >= items.get_craft(4, invcur + base, -1))
    {
      // find an inventory slot holding enough of each ingredient
      for (int part = 0; 3 >= part && items.get_craft(0, invcur + base, part) > 0; part++)
      {
        for (int slot = 0; 35 >= slot; slot++)
        {
          // A slot qualifies with the same item and at least the needed count. The -1 written
          // after each miss is replaced on a hit, so it remains only when slot 35 also misses.
          if (inv[slot].item_i == items.get_craft(0, invcur + base, part)
              & inv[slot].sum_i >= items.get_craft(1, invcur + base, part))
          {
            slots[part] = slot;
            break;
          }

          slots[part] = -1;
        }

      }

      // All four entries must be above -1; & evaluates every test.
      if (slots[0] > -1 & slots[1] > -1 & slots[2] > -1 & slots[3] > -1)
      {
        ready = -1;
      }

      if (ready == -1)
      {
        for (int count = 1; items.get_craft(3, invcur + base, -1) >= count; count++)
        {
          // The result appears as drops at the player's own position, so getdrop moves them into
          // the inventory on the next frame; a recipe that yields 4 makes 4 drops.
          createdrop_c(items.get_craft(2, invcur + base, -1), x, y);
        }

        int part = 0;
        do
        {
          // Takes each ingredient's count from the slot found for it.
          inv[slots[part]].sum_i = inv[slots[part]].sum_i - items.get_craft(1, invcur + base, part);
          part++;
        } while (3 >= part);

      }

    }

  }

  public static void draw() throws Exception
  {
    // Draws one frame in layers: sky, back walls, back-layer blocks and rain, drops, the player,
    // front-layer blocks with light, the crack frame, the open panel, and last the hotbar, which
    // nothing covers.
    if (osadki == 0)
    {
      G.setColor(111, 191, 255);
    } else
    {
      G.setColor(64, 64, 86);
    }

    G.fillRect(0, 0, I.getWidth(), I.getHeight());
    // Centres the camera on the player's middle, then clamps it to the world's 4096 by 2048
    // pixels, 256 and 128 cells of 16.
    camx = x + 4 - I.getWidth() / 2;
    camy = y + 4 - I.getHeight() / 2;
    if (camx < 0)
    {
      camx = 0;
    }

    if (camx > 4096 - I.getWidth())
    {
      camx = 4096 - I.getWidth();
    }

    if (camy < 0)
    {
      camy = 0;
    }

    if (camy > 2048 - I.getHeight())
    {
      camy = 2048 - I.getHeight();
    }

    // The visible cells include a partial cell at the right and bottom and are clamped to the map.
    int startCol = camx / 16;
    int startRow = camy / 16;
    int endCol = (camx + I.getWidth()) / 16;
    int endRow = (camy + I.getHeight()) / 16;
    if (startCol < 0)
    {
      startCol = 0;
    }

    if (startRow < 0)
    {
      startRow = 0;
    }

    if (endCol > 255)
    {
      endCol = 255;
    }

    if (endRow > 127)
    {
      endRow = 127;
    }

    // background walls, blocks behind the player and rain
    int col = startCol;
    do
    {
      int row = startRow;
      do
      {
        // Rows 65..73 get back[0] and rows 74 and below back[1]; rows up to 64 show the sky
        // colour.
        if (row > 64 & row < 74)
        {
          G.drawImage(back[0], col * 16 - camx, row * 16 - camy, Graphics.LEFT | Graphics.TOP);
        } else if (row >= 74)
        {
          G.drawImage(back[1], col * 16 - camx, row * 16 - camy, Graphics.LEFT | Graphics.TOP);
        }

        // A get_block(6, id) of 0 draws the block in this pass, behind the player; 1 draws it in
        // the second pass, in front.
        if (map[col][row] > 0 && items.get_block(6, map[col][row]) == 0)
        {
          G.drawImage(tex[items.get_block(0, map[col][row])], col * 16 - camx, row * 16 - camy, Graphics.LEFT | Graphics.TOP);
        }

        if ((map[col][row] == 0 & osadki == -1) && row <= 64)
        {
          G.drawImage(osad[osadki_ani], col * 16 - camx, row * 16 - camy, Graphics.LEFT | Graphics.TOP);
        }

        row++;
      } while (endRow >= row);

      col++;
    } while (endCol >= col);

    int index = 0;
    do
    {
      if (drop[index].item_d > 0)
      {
        if (items.get_item(0, drop[index].item_d) == 0)
        {
          G.drawImage(tex8[items.get_block(0, drop[index].item_d)], drop[index].x_d - camx, drop[index].y_d - camy, Graphics.LEFT | Graphics.TOP);
        } else if (items.get_item(0, drop[index].item_d) > 0)
        {
          G.drawImage(item8[items.get_item(1, drop[index].item_d)], drop[index].x_d - camx, drop[index].y_d - camy, Graphics.LEFT | Graphics.TOP);
        }

      }

      index++;
    } while (255 >= index);

    // Head 2 pixels above the box, body at +8, legs at +20 using n_ani, and arm 6 pixels left
    // using r_ani, which is 0 except while mining.
    G.drawImage(plr[posi][5], x - 2 - camx, y - 2 - camy, Graphics.LEFT | Graphics.TOP);
    G.drawImage(plr[posi][0], x - 2 - camx, y + 8 - camy, Graphics.LEFT | Graphics.TOP);
    G.drawImage(plr[posi][6 + n_ani], x - 2 - camx, y + 20 - camy, Graphics.LEFT | Graphics.TOP);
    G.drawImage(plr[posi][1 + r_ani], x - 6 - camx, y + 8 - camy, Graphics.LEFT | Graphics.TOP);
    G.setColor(0, 0, 0);
    // blocks in front of the player and the lighting
    col = startCol;
    do
    {
      int row = startRow;
      do
      {
        if (map[col][row] > 0 && items.get_block(6, map[col][row]) == 1)
        {
          G.drawImage(tex[items.get_block(0, map[col][row])], col * 16 - camx, row * 16 - camy, Graphics.LEFT | Graphics.TOP);
        }

        G.setColor(0, 0, 0);
        // Type 1 paints cells with no light black; type 2 lays light[level] over every visible
        // cell.
        if (light_type == 1)
        {
          if (l_map[col][row] == 0)
          {
            G.fillRect(col * 16 - camx, row * 16 - camy, 16, 16);
          }

        } else if (light_type == 2)
        {
          G.drawImage(light[l_map[col][row]], col * 16 - camx, row * 16 - camy, Graphics.LEFT | Graphics.TOP);
        }

        row++;
      } while (endRow >= row);

      col++;
    } while (endCol >= col);

    // The crack frame shows while a non-empty cell is being mined; toolind is 0..9 here and the
    // clamp keeps it inside tue.
    if (toolus > 0 & toolind < 10 & map[curx][cury] > 0)
    {
      if (toolind > 9)
      {
        toolind = 9;
      }

      G.drawImage(tue[toolind], curx * 16 - camx, cury * 16 - camy, Graphics.LEFT | Graphics.TOP);
    }

    // hudLeft centres the hotbar strip; slot s sits at hudLeft+4+18*s.
    int hudLeft = I.getWidth() / 2 - gui[1].getWidth() / 2;
    if (keymode == 1)
    {
      G.drawImage(gui[0], curx * 16 - camx, cury * 16 - camy, Graphics.LEFT | Graphics.TOP);
    }

    // The panel follows keymode, and gamemode picks the full inventory or the palette.
    if (keymode == 2)
    {
      if (gamemode == 0)
      {
        drawinv();
      } else
      {
        drawinv_c();
      }

    }

    if (keymode == 3)
    {
      drawcraft();
    }

    if (keymode == 4)
    {
      drawchest();
    }

    G.drawImage(gui[1], hudLeft, 0, Graphics.LEFT | Graphics.TOP);
    int slot = 0;
    do
    {
      if (inv[slot].sum_i > 0)
      {
        if (items.get_item(0, inv[slot].item_i) == 0)
        {
          G.drawImage(tex[items.get_block(0, inv[slot].item_i)], slot * 16 + hudLeft + slot * 2 + 4, 1, Graphics.LEFT | Graphics.TOP);
        } else if (items.get_item(0, inv[slot].item_i) > 0)
        {
          G.drawImage(item[items.get_item(1, inv[slot].item_i)], slot * 16 + hudLeft + slot * 2 + 4, 1, Graphics.LEFT | Graphics.TOP);
        }

      }

      if (inv[slot].sum_i > 1)
      {
        G.setColor(255, 255, 255);
        String label = "";
        label += inv[slot].sum_i;
        drawfonttext(label, slot * 16 + hudLeft + slot * 2 + 4, 1 + 8);
      }

      slot++;
    } while (8 >= slot);

    G.drawImage(gui[0], invslot * 16 + hudLeft + invslot * 2 + 4, 1, Graphics.LEFT | Graphics.TOP);
  }

  // clears blocks around (centerCol, centerRow) whose hardness is at most power
  public static void boom(int radius, int power, int centerCol, int centerRow) throws Exception
  {
    // The centre is cleared first, so its own block never drops. Then each cell of the
    // (2*radius+1) square, 9 by 9 for radius 4, that lies inside the map and has get_block(1, id)
    // at most power is cleared and drops its item with odds 31/101; createdrop spawns nothing for
    // block 0.
    map[centerCol][centerRow] = 0;
    for (int col = centerCol - radius; centerCol + radius >= col; col++)
    {
      for (int row = centerRow - radius; centerRow + radius >= row; row++)
      {
        if (col >= 0 && col <= 255 && row >= 0 && row <= 127 && items.get_block(1, map[col][row]) <= power)
        {
          if (rnd_pr(30, 1, 0) == 1)
          {
            createdrop(map[col][row], col * 16 + 4, row * 16 + 4);
          }

          map[col][row] = 0;
        }

      }

    }

  }

  public static void useblock() throws Exception
  {
    // Acts on the cursor cell: an empty cell places the held block, 28 opens the chest panel with
    // the cursor in the inventory, 27 clears a radius-4 area, and 29 opens crafting with tab_c 1.
    if (map[curx][cury] == 0)
    {
      setblock(curx, cury);
    } else if (map[curx][cury] == 28)
    {
      keymode = 4;
      invst = 0;
    } else if (map[curx][cury] == 27)
    {
      boom(4, 100, curx, cury);
    } else if (map[curx][cury] == 29)
    {
      keymode = 3;
      tab_c = 1;
    }

  }

  public static void usetools() throws Exception
  {
    // The cell breaks once toolus, built up on earlier frames, reaches get_block(1, id). It drops
    // its item when the held tool's type get_tool(0) matches get_block(4) and its level
    // get_tool(2) reaches get_block(5), or when get_block(5) is 0 whatever is held; otherwise it
    // just disappears. A chest spills its box first.
    if (toolus >= items.get_block(1, map[curx][cury]) & map[curx][cury] > 0)
    {
      if (items.get_item(0, inv[invslot].item_i) == 1)
      {
        if (items.get_tool(0, inv[invslot].item_i) == items.get_block(4, map[curx][cury]))
        {
          if (items.get_tool(2, inv[invslot].item_i) >= items.get_block(5, map[curx][cury]))
          {
            if (map[curx][cury] == 28)
            {
              destchest(i_map[curx][cury]);
            }

            createdrop(map[curx][cury], curx * 16 + 4, cury * 16 + 4);
          }

        } else if (items.get_block(5, map[curx][cury]) == 0)
        {
          if (map[curx][cury] == 28)
          {
            destchest(i_map[curx][cury]);
          }

          createdrop(map[curx][cury], curx * 16 + 4, cury * 16 + 4);
        }

      } else if (items.get_block(5, map[curx][cury]) == 0)
      {
        if (map[curx][cury] == 28)
        {
          destchest(i_map[curx][cury]);
        }

        createdrop(map[curx][cury], curx * 16 + 4, cury * 16 + 4);
      }

      // Breaking resets progress and, for a held tool, takes 1 from its count.
      map[curx][cury] = 0;
      toolus = 0;
      if (items.get_item(0, inv[invslot].item_i) == 1)
      {
        inv[invslot].sum_i = inv[invslot].sum_i - 1;
      }

    }

    // Progress grows each frame by the tool's get_tool(3) on a matching block, else by 1.
    if (items.get_item(0, inv[invslot].item_i) == 1)
    {
      if (items.get_tool(0, inv[invslot].item_i) == items.get_block(4, map[curx][cury]))
      {
        toolus += items.get_tool(3, inv[invslot].item_i);
      } else
      {
        toolus++;
      }

    } else
    {
      toolus++;
    }

    // toolind is progress in tenths: toolus 3 on a block of 8 gives 300/8 = 37, then 3. Requiring
    // toolus > 0 and at most the hardness keeps the divisor at least 1.
    if (toolus > 0 & toolus <= items.get_block(1, map[curx][cury]))
    {
      toolind = toolus * 100 / items.get_block(1, map[curx][cury]) / 10;
    }

  }

  public static void plr_anim() throws Exception
  {
    // an_pr flips between 0 and -1 on each call (~0 is -1), so n_ani advances on every second step
    // and cycles 0..3.
    if (an_pr == -1)
    {
      n_ani++;
      if (n_ani > 3)
      {
        n_ani = 0;
      }

    }

    an_pr = ~an_pr;
  }

  public static void jmp_ctrl() throws Exception
  {
    // Probes the centre column: y+30 is the bottom pixel row of the box, y+16 the lower body and
    // y+8 the upper body. Standing on 49 gives a jump speed of 5; a body in 50 or 51 gives 4.
    if (map[(x + 4) / 16][(y + 32 - 2) / 16] == 49)
    {
      vely = 5;
    } else
    {
      int block = map[(x + 4) / 16][(y + 32 - 16) / 16];
      if (block == 50 | block == 51)
      {
        vely = 4;
      }

    }

    // With the body in 50 or 51 and a non-blocking cell at y+8, the speed is 7 instead.
    int liquid = map[(x + 4) / 16][(y + 32 - 16) / 16];
    if (items.get_block(2, map[(x + 4) / 16][(y + 32 - 24) / 16]) == 0 & (liquid == 50 | liquid == 51))
    {
      vely = 7;
    }

  }

  public static void phy_ctrl() throws Exception
  {
    // min_vely is the fastest fall: 5 pixels per frame on 49, 4 in 50 or 51, and 16 otherwise;
    // phyhandler stops speeding up there.
    if (map[(x + 4) / 16][(y + 32 - 2) / 16] == 49)
    {
      min_vely = -5;
    } else
    {
      int block = map[(x + 4) / 16][(y + 32 - 16) / 16];
      if (block == 50 | block == 51)
      {
        min_vely = -4;
      } else
      {
        min_vely = -16;
      }

    }

  }

  public static void keyhandler() throws Exception
  {
    // Takes one press from KC per frame; walking, jumping and mining later switch to KP so that
    // held keys repeat.
    int pressed = KC;
    KC = 0;
    key = pressed;
    // Key 0 (code 48) switches between walking and the cursor, and from any panel back to walking;
    // the cursor starts at the player's top cell.
    if (key == 48)
    {
      if (keymode == 0)
      {
        keymode = 1;
      } else
      {
        keymode = 0;
      }

      curx = x / 16;
      cury = y / 16;
    }

    // Key 1 opens the inventory, or crafting when the inventory is open; the page or swap state
    // and the cursor restart, with the palette cursor at 9, its first palette cell.
    if (key == 49)
    {
      if (keymode != 2)
      {
        keymode = 2;
      } else
      {
        keymode = 3;
      }

      invst = 0;
      invcur = 0;
      if (gamemode == 1 & keymode == 2)
      {
        invcur = 9;
      }

    }

    // # and * (35 and 42) step the hotbar selection, stopping at 8 and 0.
    if (key == 35)
    {
      invslot++;
      if (invslot > 8)
      {
        invslot = 8;
      }

    }

    if (key == 42)
    {
      invslot--;
      if (invslot < 0)
      {
        invslot = 0;
      }

    }

    if (key == 55)
    {
      deb = ~deb;
    }

    // Key 9 opens the menu inside this frame; play goes on from here when menu returns.
    if (key == 57)
    {
      menu();
    }

    if (keymode != 1)
    {
      r_ani = 0;
    }

    // keymode: 0 walk, 1 cursor, 2 inventory, 3 crafting, 4 chest
    if (keymode == 0)
    {
      // Holding 5 or -5 with jmp at -1, which the landing sets, starts a jump at 7 pixels per
      // frame. jmp_ctrl runs on every held frame and may replace the speed, so the player keeps
      // rising while in 50 or 51.
      key = KP;
      if (key == -5 | key == 53)
      {
        if (jmp == -1)
        {
          vely = 7;
          jmp = 0;
          fall = -1;
        }

        jmp_ctrl();
      }

      // Left (4 or -3) and right (6 or -4) move by velx and turn the player; a move into a
      // blocking cell is undone in full.
      if (key == -3 | key == 52)
      {
        x -= velx;
        posi = 0;
        plr_anim();
        if (coll() != 0)
        {
          x += velx;
        }

      }

      if (key == -4 | key == 54)
      {
        x += velx;
        posi = 1;
        plr_anim();
        if (coll() != 0)
        {
          x -= velx;
        }

      }

    } else if (keymode == 1)
    {
      // Cursor keys move one cell per press, not while held, and stay inside 0..255 and 0..127.
      if (key == -1 | key == 50)
      {
        cury--;
        if (cury < 0)
        {
          cury = 0;
        }

      }

      if (key == -2 | key == 56)
      {
        cury++;
        if (cury > 127)
        {
          cury = 127;
        }

      }

      if (key == -3 | key == 52)
      {
        curx--;
        if (curx < 0)
        {
          curx = 0;
        }

      }

      if (key == -4 | key == 54)
      {
        curx++;
        if (curx > 255)
        {
          curx = 255;
        }

      }

      if (key == 51)
      {
        useblock();
      }

      // Mining reads the held key: each frame with 5 held adds progress and swings the arm through
      // frames 1..3, and letting go resets progress.
      key = KP;
      if (key == -5 | key == 53)
      {
        usetools();
        r_ani++;
        if (r_ani > 3)
        {
          r_ani = 1;
        }

      } else
      {
        toolus = 0;
        r_ani = 0;
      }

    } else if (keymode == 2)
    {
      if (gamemode == 0)
      {
        // The cursor stays inside 0..35, since a step out of range is undone; left and right cross
        // row ends, so 9 left gives 8.
        if (key == -1 | key == 50)
        {
          invcur -= 9;
          if (invcur < 0)
          {
            invcur += 9;
          }

        }

        if (key == -2 | key == 56)
        {
          invcur += 9;
          if (invcur > 35)
          {
            invcur -= 9;
          }

        }

        if (key == -3 | key == 52)
        {
          invcur--;
          if (invcur < 0)
          {
            invcur++;
          }

        }

        if (key == -4 | key == 54)
        {
          invcur++;
          if (invcur > 35)
          {
            invcur--;
          }

        }

        // Select only counts invst up; drawinv does the marking and swapping.
        if (key == -5 | key == 53)
        {
          invst++;
        }

        // Key 3 throws one item 10 pixels to the side the player faces.
        if (key == 51 && inv[invcur].sum_i > 0)
        {
          if (posi == 0)
          {
            createdrop_c(inv[invcur].item_i, x - 10, y + 4);
            inv[invcur].sum_i = inv[invcur].sum_i - 1;
          } else
          {
            createdrop_c(inv[invcur].item_i, x + 10, y + 4);
            inv[invcur].sum_i = inv[invcur].sum_i - 1;
          }

        }

      } else if (gamemode == 1)
      {
        // startRow is taken before the move so a left or right step off the row can be detected:
        // invcur 9 left becomes 8, whose row 0 differs from 1, so the page goes back one and
        // invcur returns to 9. The cursor stays in rows 1..3 (9..35).
        int startRow = invcur / 9;
        if (key == -1 | key == 50)
        {
          invcur -= 9;
          if (invcur < 9)
          {
            invcur += 9;
          }

        }

        if (key == -2 | key == 56)
        {
          invcur += 9;
          if (invcur > 35)
          {
            invcur -= 9;
          }

        }

        // moving past the row edge turns the palette page instead
        if (key == -3 | key == 52)
        {
          invcur--;
          if (invcur / 9 - startRow != 0)
          {
            invst--;
            invcur++;
          }

        }

        if (key == -4 | key == 54)
        {
          invcur++;
          if (invcur / 9 - startRow != 0)
          {
            invst++;
            invcur--;
          }

        }

        if (key == -5 | key == 53)
        {
          get_cr_item();
        }

        // Key 3 empties the whole inventory in palette mode.
        if (key == 51)
        {
          int slot = 0;
          do
          {
            inv[slot].item_i = 0;
            inv[slot].sum_i = 0;
            slot++;
          } while (35 >= slot);

        }

        if (invst < 0)
        {
          invst = 0;
        }

        if (invst > 8)
        {
          invst = 8;
        }

      }

    }

    // keymode can reach 3 here in the same frame only through key 1, which no crafting action
    // uses.
    if (keymode == 3)
    {
      // Rows hold 6 recipes; stepping above row 0 or below row 3 turns the page instead, within
      // pages 0..9.
      if (key == -1 | key == 50)
      {
        invcur -= 6;
        if (invcur < 0)
        {
          invcur += 6;
          invst--;
          if (invst < 0)
          {
            invst = 0;
          }

        }

      }

      if (key == -2 | key == 56)
      {
        invcur += 6;
        if (invcur > 23)
        {
          invcur -= 6;
          invst++;
          if (invst > 9)
          {
            invst = 9;
          }

        }

      }

      if (key == -3 | key == 52)
      {
        invcur--;
        if (invcur < 0)
        {
          invcur++;
        }

      }

      if (key == -4 | key == 54)
      {
        invcur++;
        if (invcur > 23)
        {
          invcur--;
        }

      }

      if (key == -5 | key == 53)
      {
        createcraft();
      }

      // tab_c drops back to 0 whenever the cursor cell is not block 29.
      if (map[curx][cury] != 29)
      {
        tab_c = 0;
      }

    }

    if (keymode == 4)
    {
      if (key == -1 | key == 50)
      {
        invcur -= 9;
        if (invcur < 0)
        {
          invcur += 9;
        }

      }

      // The cursor range follows the side: 0..35 in the inventory (invst 0) and 0..26 in the
      // chest.
      if (key == -2 | key == 56)
      {
        invcur += 9;
        if (invst == 0)
        {
          if (invcur > 35)
          {
            invcur -= 9;
          }

        } else if (invcur > 26)
        {
          invcur -= 9;
        }

      }

      if (key == -3 | key == 52)
      {
        invcur--;
        if (invcur < 0)
        {
          invcur++;
        }

      }

      if (key == -4 | key == 54)
      {
        invcur++;
        if (invst == 0)
        {
          if (invcur > 35)
          {
            invcur--;
          }

        } else if (invcur > 26)
        {
          invcur--;
        }

      }

      if (key == -5 | key == 53)
      {
        invst++;
      }

    }

  }

  public static void phyhandler() throws Exception
  {
    phy_ctrl();
    // While fall is -1, gravity lowers vely by acc each frame until min_vely is reached, and y
    // moves up by vely.
    if (fall == -1)
    {
      if (vely > min_vely)
      {
        vely -= acc;
      }

      y -= vely;
    }

    if (coll() == -1)
    {
      // push the player out of the block
      while (coll() == -1)
      {
        // While falling (vely < 0) the player is lifted a pixel at a time and may jump again;
        // otherwise, as after hitting a ceiling, it is pushed down and the jump ends, and with
        // vely now 0 every later step also goes down.
        if (vely < 0)
        {
          y--;
          jmp = -1;
          continue;
        }

        y++;
        vely = 0;
        jmp = 0;
      }

      // Any contact ends the vertical speed.
      vely = 0;
    } else
    {
      // With no contact the player falls from the next frame on.
      fall = -1;
    }

    int index = 0;
    do
    {
      // Drops fall the same way with a fixed limit of 16 pixels per frame and stop on contact.
      if (drop[index].item_d != 0)
      {
        if (drop[index].vel_d > -16)
        {
          drop[index].vel_d = drop[index].vel_d - acc;
        }

        drop[index].y_d = drop[index].y_d - drop[index].vel_d;
        if (drop_coll(index) == -1)
        {
          while (drop_coll(index) == -1)
          {
            if (drop[index].vel_d < 0)
            {
              drop[index].y_d = drop[index].y_d - 1;
              continue;
            }

            drop[index].y_d = drop[index].y_d + 1;
          }

          drop[index].vel_d = 0;
        }

      }

      index++;
    } while (255 >= index);

  }

  // spreads light of the given power from a source block: four straight rays, then four diagonal quadrants
  public static void calc_light(int power, int col, int row) throws Exception
  {
    int[] rays = new int[8];
    // The source gains the full power on top of what it has, capped at 15 like every cell below.
    // Light adds up, so cells near two sources get both.
    int level = l_map[col][row] + power;
    l_map[col][row] = level;
    if (l_map[col][row] > 15)
    {
      l_map[col][row] = 15;
    }

    int ray = 0;
    do
    {
      // Straight rays start one weaker than the source.
      rays[ray] = power - 1;
      ray++;
    } while (3 >= ray);

    // At each distance a ray adds its strength to the cell, then loses the cell's get_block(7, id)
    // and one more per step. Where get_block(7) is 0, power 5 gives 4, 3, 2, 1 and 0 at distances
    // 1..5.
    for (int dist = 1; power >= dist; dist++)
    {
      if (col - dist >= 0)
      {
        l_map[col - dist][row] += rays[0];
        rays[0] -= items.get_block(7, map[col - dist][row]);
        if (rays[0] < 0)
        {
          rays[0] = 0;
        }

        if (l_map[col - dist][row] > 15)
        {
          l_map[col - dist][row] = 15;
        }

      }

      if (col + dist <= 255)
      {
        l_map[col + dist][row] += rays[1];
        rays[1] -= items.get_block(7, map[col + dist][row]);
        if (rays[1] < 0)
        {
          rays[1] = 0;
        }

        if (l_map[col + dist][row] > 15)
        {
          l_map[col + dist][row] = 15;
        }

      }

      if (row - dist >= 0)
      {
        l_map[col][row - dist] += rays[2];
        rays[2] -= items.get_block(7, map[col][row - dist]);
        if (rays[2] < 0)
        {
          rays[2] = 0;
        }

        if (l_map[col][row - dist] > 15)
        {
          l_map[col][row - dist] = 15;
        }

      }

      if (row + dist <= 127)
      {
        l_map[col][row + dist] += rays[3];
        rays[3] -= items.get_block(7, map[col][row + dist]);
        if (rays[3] < 0)
        {
          rays[3] = 0;
        }

        if (l_map[col][row + dist] > 15)
        {
          l_map[col][row + dist] = 15;
        }

      }

      ray = 0;
      do
      {
        rays[ray]--;
        if (rays[ray] < 0)
        {
          rays[ray] = 0;
        }

        ray++;
      } while (3 >= ray);

    }

    // Each quadrant works column by column: at distance dist the column starts at power-1-dist and
    // walks away from the source row, losing absorption and one per cell. limit shrinks as step
    // grows, so for power 5 a column gets at most four cells, steps 0..3.
    for (int dist = 1; power >= dist; dist++)
    {
      rays[4] = power - 1 - dist;
      if (rays[4] < 0)
      {
        rays[4] = 0;
      }

      int limit = power + 1;
      for (int step = 0; limit >= step; step++)
      {
        if (col - dist >= 0 && row - step - 1 >= 0)
        {
          l_map[col - dist][row - step - 1] += rays[4];
          rays[4] -= items.get_block(7, map[col - dist][row - step - 1]);
          if (rays[4] < 0)
          {
            rays[4] = 0;
          }

          if (l_map[col - dist][row - step - 1] > 15)
          {
            l_map[col - dist][row - step - 1] = 15;
          }

          limit--;
          rays[4]--;
          if (rays[4] < 0)
          {
            rays[4] = 0;
          }

        }

      }

    }

    for (int dist = 1; power >= dist; dist++)
    {
      rays[5] = power - 1 - dist;
      if (rays[5] < 0)
      {
        rays[5] = 0;
      }

      int limit = power + 1;
      for (int step = 0; limit >= step; step++)
      {
        if (col + dist <= 255 && row - step - 1 >= 0)
        {
          l_map[col + dist][row - step - 1] += rays[5];
          rays[5] -= items.get_block(7, map[col + dist][row - step - 1]);
          if (rays[5] < 0)
          {
            rays[5] = 0;
          }

          if (l_map[col + dist][row - step - 1] > 15)
          {
            l_map[col + dist][row - step - 1] = 15;
          }

          limit--;
          rays[5]--;
          if (rays[5] < 0)
          {
            rays[5] = 0;
          }

        }

      }

    }

    for (int dist = 1; power >= dist; dist++)
    {
      rays[6] = power - 1 - dist;
      if (rays[6] < 0)
      {
        rays[6] = 0;
      }

      int limit = power + 1;
      for (int step = 0; limit >= step; step++)
      {
        if (col - dist >= 0 && row + step + 1 <= 127)
        {
          l_map[col - dist][row + step + 1] += rays[6];
          rays[6] -= items.get_block(7, map[col - dist][row + step + 1]);
          if (rays[6] < 0)
          {
            rays[6] = 0;
          }

          if (l_map[col - dist][row + step + 1] > 15)
          {
            l_map[col - dist][row + step + 1] = 15;
          }

          limit--;
          rays[6]--;
          if (rays[6] < 0)
          {
            rays[6] = 0;
          }

        }

      }

    }

    for (int dist = 1; power >= dist; dist++)
    {
      rays[7] = power - 1 - dist;
      if (rays[7] < 0)
      {
        rays[7] = 0;
      }

      int limit = power + 1;
      for (int step = 0; limit >= step; step++)
      {
        if (col + dist <= 255 && row + step + 1 <= 127)
        {
          l_map[col + dist][row + step + 1] += rays[7];
          rays[7] -= items.get_block(7, map[col + dist][row + step + 1]);
          if (rays[7] < 0)
          {
            rays[7] = 0;
          }

          if (l_map[col + dist][row + step + 1] > 15)
          {
            l_map[col + dist][row + step + 1] = 15;
          }

          limit--;
          rays[7]--;
          if (rays[7] < 0)
          {
            rays[7] = 0;
          }

        }

      }

    }

  }

  // sunlight falls down a column and fades through blocks
  public static void calc_sun(int col, int level) throws Exception
  {
    int brightness = level;
    int row;
    for (row = 0; 127 >= row; row++)
    {
      // Each cell gets the brightness left after the cells above it; at 0 the loop stops, and the
      // rest of the column is set to 0. Starting at 15 through two cells absorbing 3 each leaves 9
      // for the third.
      l_map[col][row] = brightness;
      if (brightness == 0)
      {
        break;
      }

      brightness -= items.get_block(7, map[col][row]);
      if (brightness < 0)
      {
        brightness = 0;
      }

    }

    // Starts at row+1 because row already holds 0; after a full pass past 127 there is nothing
    // left to clear.
    for (int dark = row + 1; 127 >= dark; dark++)
    {
      l_map[col][dark] = 0;
    }

  }

  public static void game() throws Exception
  {
    // Collects drops first, then keeps x inside 0..4086 so the 8-wide box stays within 4094.
    getdrop();
    if (x < 0)
    {
      x = 0;
    }

    if (x + 8 > 4094)
    {
      x = 4086;
    }

    // rarely toggles the rain
    if ((RNG.nextInt() & Integer.MAX_VALUE) % 4096 - 1 == 546)
    {
      // Integer.MAX_VALUE clears the sign bit, so the remainder lies in 0..4095. Only one value in
      // 4096 matches, which is about once every two minutes at 33 frames a second.
      osadki = ~osadki;
    }

    osadki_ani++;
    if (osadki_ani > 7)
    {
      osadki_ani = 0;
    }

    // Sunlight is recomputed for the visible columns plus one on each side.
    if (light_type != 0)
    {
      int startCol = camx / 16 - 1;
      int endCol = (camx + I.getWidth()) / 16 + 1;
      if (startCol < 0)
      {
        startCol = 0;
      }

      if (endCol > 255)
      {
        endCol = 255;
      }

      for (int col = startCol; endCol >= col; col++)
      {
        calc_sun(col, 15);
      }

    }

    // Light sources are scanned 16 cells beyond each screen edge, so sources just off screen still
    // light it. camx and camy here are the values from the previous frame's draw.
    int startCol = camx / 16 - 16;
    int endCol = (camx + I.getWidth()) / 16 + 16;
    int startRow = camy / 16 - 16;
    int endRow = (camy + I.getHeight()) / 16 + 16;
    if (startCol < 0)
    {
      startCol = 0;
    }

    if (endCol > 255)
    {
      endCol = 255;
    }

    if (startRow < 0)
    {
      startRow = 0;
    }

    if (endRow > 127)
    {
      endRow = 127;
    }

    for (int col = startCol; endCol >= col; col++)
    {
      for (int row = startRow; endRow >= row; row++)
      {
        // light_type 0 sets full light instead of running the sources, so draw shows everything.
        if (light_type == 0)
        {
          l_map[col][row] = 15;
        } else if (items.get_block(8, map[col][row]) != 0)
        {
          calc_light(items.get_block(8, map[col][row]), col, row);
        }

      }

    }

  }

  public static void R() throws Exception
  {
    // Sets every static field. Image arrays get 1x1 images and every slot and drop a new object,
    // so no entry is null. Then it loads the font, shows the logo, loads the images, asks for the
    // save root and runs the menu, which returns with a world built or loaded. The logo's text
    // needs the font and the menu's Load needs sd, hence the order.
    RNG = new Random();

    IC = new int[25];
    KC = 0;
    KP = 0;

    x = 0;
    y = 0;

    camx = 0;
    camy = 0;

    posi = 0;
    curx = 0;
    cury = 0;

    r_ani = 0;
    n_ani = 0;

    velx = 0;
    vely = 0;
    acc = 0;

    min_vely = 0;
    jmp = 0;
    fall = 0;

    an_pr = 0;

    key = 0;
    keymode = 0;
    gamemode = 0;
    seed = 0;
    nextseed = 0;

    next = 0;

    map = new int[256][128];
    i_map = new int[256][128];
    l_map = new int[256][128];

    tex = new Image[96];
    IC[0] = 0;
    do
    {
      tex[IC[0]] = Image.createImage(1, 1);
      IC[0]++;
    } while (IC[0] <= 95);
    tex8 = new Image[96];
    IC[0] = 0;
    do
    {
      tex8[IC[0]] = Image.createImage(1, 1);
      IC[0]++;
    } while (IC[0] <= 95);
    item = new Image[80];
    IC[0] = 0;
    do
    {
      item[IC[0]] = Image.createImage(1, 1);
      IC[0]++;
    } while (IC[0] <= 79);
    item8 = new Image[80];
    IC[0] = 0;
    do
    {
      item8[IC[0]] = Image.createImage(1, 1);
      IC[0]++;
    } while (IC[0] <= 79);
    light = new Image[16];
    IC[0] = 0;
    do
    {
      light[IC[0]] = Image.createImage(1, 1);
      IC[0]++;
    } while (IC[0] <= 15);
    osad = new Image[8];
    IC[0] = 0;
    do
    {
      osad[IC[0]] = Image.createImage(1, 1);
      IC[0]++;
    } while (IC[0] <= 7);
    back = new Image[2];
    IC[0] = 0;
    do
    {
      back[IC[0]] = Image.createImage(1, 1);
      IC[0]++;
    } while (IC[0] <= 1);
    plr = new Image[2][10];
    IC[0] = 0;
    do
    {
      IC[1] = 0;
      do
      {
        plr[IC[0]][IC[1]] = Image.createImage(1, 1);
        IC[1]++;
      } while (IC[1] <= 9);
      IC[0]++;
    } while (IC[0] <= 1);
    gui = new Image[13];
    IC[0] = 0;
    do
    {
      gui[IC[0]] = Image.createImage(1, 1);
      IC[0]++;
    } while (IC[0] <= 12);
    tue = new Image[10];
    IC[0] = 0;
    do
    {
      tue[IC[0]] = Image.createImage(1, 1);
      IC[0]++;
    } while (IC[0] <= 9);
    invslot = 0;
    invcur = 0;
    invcur2 = 0;
    invst = 0;
    tab_c = 0;
    inv = new Slot[36];
    IC[0] = 0;
    do
    {
      inv[IC[0]] = new Slot();
      IC[0]++;
    } while (IC[0] <= 35);
    drop = new Drop[256];
    IC[0] = 0;
    do
    {
      drop[IC[0]] = new Drop();
      IC[0]++;
    } while (IC[0] <= 255);
    toolus = 0;
    toolind = 0;
    chest = new Slot[32][27];
    IC[0] = 0;
    do
    {
      IC[1] = 0;
      do
      {
        chest[IC[0]][IC[1]] = new Slot();
        IC[1]++;
      } while (IC[1] <= 26);
      IC[0]++;
    } while (IC[0] <= 31);
    font = new int[128][8][8];
    fs = 0;
    menu_f = 0;
    osadki = 0;
    osadki_ani = 0;
    sd = new String();
    light_type = 0;
    del1 = 0;
    del2 = 0;
    dt = 0;
    time = 0;
    fps = 0;
    deb = 0;

    loaddrawfont("/h8.fnt");
    drawdeadlogo();
    loadtexture();
    getroot();
    menu();
    // From here on, key 9 in the menu returns to the game.
    menu_f = -1;
    // Walking moves 2 pixels per frame, and gravity adds 1 per frame.
    velx = 2;
    acc = 1;
    del1 = (int) System.currentTimeMillis();
    // The item, block, tool and recipe tables are loaded after the first menu and before the loop
    // first reads them.
    items.loadtools();
    items.loaditems();
    items.loadblocks();
    items.loadcraft();
    while (true)
    {
      // Each frame runs timing, keys, physics, world update, drawing and text overlays, then the
      // frame limit and the repaint.
      proc_fps();
      keyhandler();
      phyhandler();
      game();
      draw();
      G.setColor(255, 255, 255);
      drawfonttext("V14.L", 0, I.getHeight() - 8);
      if (deb == -1)
      {
        G.setColor(0, 0, 0);
        // X positions are shown relative to column 128, where new players start.
        drawfonttext("X:" + (x / 16 - 128), 0, 0);
        drawfonttext("Y:" + y / 16, 0, 8);
        drawfonttext("CURX:" + (curx - 128), 0, 16);
        drawfonttext("CURY:" + cury, 0, 24);
        drawfonttext("FPS:" + fps, 0, 32);
        drawfonttext("MODE:" + keymode, 0, 40);
        drawfonttext("SEED:" + seed, 0, 48);
      }
      maxfps();
      T.repaint();
      T.serviceRepaints();
      Thread.sleep(1);
    }
  }
}
