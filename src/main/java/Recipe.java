/**
 * A crafting recipe with up to four ingredients and their amounts, the result and count, and
 * whether a table is needed.
 */
public class Recipe
{
    public int[] c_item=new int[4];
    public int[] c_sum=new int[4];
    public int c_res=0;
    public int c_num=0;
    public int c_tab=0;
}
