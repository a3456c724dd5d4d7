/**
 * An item's kind, its texture tile and its stack limit, which for a tool is its uses.
 */
public class Item
{
    public int i_type=0;
    public int i_tex=0;
    public int i_max=0;
}
