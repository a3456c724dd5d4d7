/**
 * The game's tables of blocks, items, tools and recipes, filled once by M.R.
 * Ids with no entry read as 0 everywhere. Blocks are 1..127 and are placed with the same item id;
 * other items are 128 and up.
 */
public class items
{
  public static Block[] block;
  public static Item[] item;
  public static Tool[] tool;
  public static Recipe[] craft;

  // tool types: 1 pickaxe, 2 axe, 3 shovel; levels: 1 wood, 2 stone, 3 iron, 4 diamond
  public static void loadtools() throws Exception
  {
    tool = new Tool[256];
    int[] speed = {2, 3, 5, 8};
    int level = 1;
    do
    {
      int type = 1;
      do
      {
        // ids 134..145 go pickaxe, axe, shovel for each level
        Tool t = new Tool();
        t.t_type = type;
        t.t_lvl = level;
        t.t_speed = speed[level - 1];
        tool[131 + level * 3 + type - 1] = t;
        type++;
      } while (3 >= type);

      level++;
    } while (4 >= level);

  }

  public static void loaditems() throws Exception
  {
    item = new Item[256];
    // every block is an item of kind 0 that stacks to 64
    int[] blocks = {1, 2, 3, 4, 5, 6, 7, 8, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 48, 49, 50, 51, 75};
    for (int index = 0; blocks.length > index; index++)
    {
      setitem(blocks[index], 0, 0, 64);
    }

    // stick, coal, iron, gold, diamond, redstone
    int id = 128;
    do
    {
      setitem(id, 2, id - 128, 64);
      id++;
    } while (133 >= id);

    // tools: a stack is the tool's uses
    int[] uses = {25, 50, 80, 120};
    id = 134;
    do
    {
      setitem(id, 1, id - 134 + 16, uses[(id - 134) / 3]);
      id++;
    } while (145 >= id);

  }

  public static void loadblocks() throws Exception
  {
    block = new Block[256];
    // id, texture, hardness, solid, drop, tool type, tool level, in front, light lost, light given
    setblock(1, 1, 20, 1, 1, 3, 0, 0, 3, 0); // dirt
    setblock(2, 2, 24, 1, 1, 3, 0, 0, 3, 0); // grass
    setblock(3, 3, 60, 1, 4, 1, 1, 0, 3, 0); // stone, drops cobblestone
    setblock(4, 4, 60, 1, 4, 1, 1, 0, 3, 0); // cobblestone
    setblock(5, 5, 40, 1, 5, 2, 0, 0, 3, 0); // planks
    setblock(6, 6, 2000000000, 1, 0, 0, 0, 0, 3, 0); // bedrock, harder than TNT and any tool
    setblock(7, 7, 20, 1, 7, 3, 0, 0, 3, 0); // sand
    setblock(8, 8, 24, 1, 8, 3, 0, 0, 3, 0); // gravel
    setblock(12, 12, 120, 1, 12, 1, 2, 0, 3, 0); // stone bricks
    setblock(13, 13, 100, 1, 13, 1, 2, 0, 3, 0); // iron block
    setblock(14, 14, 100, 1, 14, 1, 3, 0, 3, 0); // gold block
    setblock(15, 15, 100, 1, 15, 1, 3, 0, 3, 0); // diamond block
    setblock(16, 16, 90, 1, 131, 1, 3, 0, 3, 0); // gold ore
    setblock(17, 17, 90, 1, 130, 1, 2, 0, 3, 0); // iron ore
    setblock(18, 18, 75, 1, 129, 1, 1, 0, 3, 0); // coal ore
    setblock(19, 19, 90, 1, 132, 1, 3, 0, 3, 0); // diamond ore
    setblock(20, 20, 90, 1, 133, 1, 3, 0, 3, 0); // redstone ore
    setblock(21, 21, 6, 1, 0, 0, 0, 0, 1, 0); // leaves
    setblock(22, 22, 1, 0, 0, 0, 0, 0, 0, 0); // tall grass
    setblock(23, 23, 1, 0, 23, 0, 0, 0, 0, 0); // yellow flower
    setblock(24, 24, 1, 0, 24, 0, 0, 0, 0, 0); // red flower
    setblock(25, 25, 1, 0, 25, 0, 0, 0, 0, 0); // mushroom
    setblock(26, 26, 1, 0, 26, 0, 0, 0, 0, 12); // torch
    setblock(27, 27, 10, 1, 27, 0, 0, 0, 3, 0); // TNT
    setblock(28, 28, 40, 1, 28, 2, 0, 0, 3, 0); // chest
    setblock(29, 29, 40, 1, 29, 2, 0, 0, 3, 0); // crafting table
    setblock(30, 30, 10, 1, 30, 0, 0, 0, 3, 0); // cactus
    setblock(48, 48, 24, 1, 1, 3, 0, 0, 3, 0); // snowy grass
    setblock(49, 49, 15, 0, 49, 2, 0, 0, 0, 0); // ladder
    setblock(50, 50, 5, 0, 0, 0, 0, 1, 2, 0); // water
    setblock(51, 51, 5, 0, 0, 0, 0, 1, 2, 12); // lava
    setblock(75, 75, 45, 1, 75, 2, 0, 0, 3, 0); // log
  }

  public static void loadcraft() throws Exception
  {
    craft = new Recipe[240];
    // recipe, result, count, table need, then ingredient and amount for each part
    setcraft(0, 5, 4, 0, new int[] {75, 1}); // planks from a log
    setcraft(1, 128, 4, 0, new int[] {5, 2}); // sticks
    setcraft(2, 29, 1, 0, new int[] {5, 4}); // crafting table
    setcraft(3, 28, 1, 1, new int[] {5, 8}); // chest
    setcraft(4, 26, 4, 0, new int[] {129, 1, 128, 1}); // torches
    setcraft(5, 49, 3, 1, new int[] {128, 7}); // ladders
    setcraft(6, 27, 1, 1, new int[] {7, 4, 129, 5}); // TNT
    setcraft(7, 12, 4, 1, new int[] {4, 4}); // stone bricks
    setcraft(8, 13, 1, 1, new int[] {130, 9}); // iron block
    setcraft(9, 14, 1, 1, new int[] {131, 9}); // gold block
    setcraft(10, 15, 1, 1, new int[] {132, 9}); // diamond block
    // pickaxe, axe and shovel of planks, cobblestone, iron and diamond; each use is one drop
    int[] material = {5, 4, 130, 132};
    int[] amount = {3, 3, 1};
    int id = 134;
    do
    {
      setcraft(id - 123, id, get_item(2, id), 1, new int[] {material[(id - 134) / 3], amount[(id - 134) % 3], 128, 2});
      id++;
    } while (145 >= id);

  }

  public static void setblock(int id, int tex, int hp, int coll, int drop, int tool, int lvl, int back, int tr, int li) throws Exception
  {
    Block b = new Block();
    b.b_tex = tex;
    b.b_hp = hp;
    b.b_coll = coll;
    b.b_drop = drop;
    b.b_tool = tool;
    b.b_lvl = lvl;
    b.b_back = back;
    b.b_tr = tr;
    b.b_li = li;
    block[id] = b;
  }

  public static void setitem(int id, int type, int tex, int max) throws Exception
  {
    Item i = new Item();
    i.i_type = type;
    i.i_tex = tex;
    i.i_max = max;
    item[id] = i;
  }

  public static void setcraft(int r, int res, int num, int tab, int[] parts) throws Exception
  {
    Recipe c = new Recipe();
    c.c_res = res;
    c.c_num = num;
    c.c_tab = tab;
    for (int part = 0; parts.length / 2 > part; part++)
    {
      c.c_item[part] = parts[part * 2];
      c.c_sum[part] = parts[part * 2 + 1];
    }
    craft[r] = c;
  }

  // n picks Block's fields in order: 0 b_tex .. 8 b_li
  public static int get_block(int n, int id) throws Exception
  {
    if (id < 0 || id > 255 || block[id] == null)
    {
      return 0;
    }

    Block b = block[id];
    int[] fields = {b.b_tex, b.b_hp, b.b_coll, b.b_drop, b.b_tool, b.b_lvl, b.b_back, b.b_tr, b.b_li};
    return fields[n];
  }

  // 0 kind (0 block, 1 tool, 2 other), 1 tile in items.png, 2 stack limit (a tool's uses)
  public static int get_item(int n, int id) throws Exception
  {
    if (id < 0 || id > 255 || item[id] == null)
    {
      return 0;
    }

    int[] fields = {item[id].i_type, item[id].i_tex, item[id].i_max};
    return fields[n];
  }

  // 0 tool type, 2 level, 3 progress per frame on a block of that type
  public static int get_tool(int n, int id) throws Exception
  {
    if (id < 0 || id > 255 || tool[id] == null)
    {
      return 0;
    }

    int[] fields = {tool[id].t_type, 0, tool[id].t_lvl, tool[id].t_speed};
    return fields[n];
  }

  // 0 ingredient of part, 1 its amount, 2 result, 3 result count, 4 table need
  public static int get_craft(int n, int r, int part) throws Exception
  {
    if (r < 0 || r > 239 || craft[r] == null)
    {
      return 0;
    }

    Recipe c = craft[r];
    if (n == 0)
    {
      return c.c_item[part];
    } else if (n == 1)
    {
      return c.c_sum[part];
    }

    int[] fields = {0, 0, c.c_res, c.c_num, c.c_tab};
    return fields[n];
  }
}
