/**
 * An item lying in the world, with its id, pixel position and falling speed.
 */
public class Drop
{
    public int item_d=0;
    public int x_d=0;
    public int y_d=0;
    public int vel_d=0;
}
