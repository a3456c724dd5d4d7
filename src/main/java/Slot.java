/**
 * An inventory or chest slot, holding an item id and the amount held.
 */
public class Slot
{
    public int item_i=0;
    public int sum_i=0;
}
