/**
 * A tool's type, level and per-frame mining speed, stored under item ids 134..145.
 */
public class Tool
{
    public int t_type=0;
    public int t_lvl=0;
    public int t_speed=0;
}
