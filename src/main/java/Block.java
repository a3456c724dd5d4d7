/**
 * Holds nine public int fields, all starting at zero; Copy overwrites each field of this object
 * with the matching value from another Block and returns this, so calls can be chained.
 */
public class Block
{
    public int b_tex=0;
    public int b_hp=0;
    public int b_coll=0;
    public int b_drop=0;
    public int b_tool=0;
    public int b_lvl=0;
    public int b_back=0;
    public int b_tr=0;
    public int b_li=0;

    public Block Copy(Block r)
    {
        this.b_tex=r.b_tex;
        this.b_hp=r.b_hp;
        this.b_coll=r.b_coll;
        this.b_drop=r.b_drop;
        this.b_tool=r.b_tool;
        this.b_lvl=r.b_lvl;  
        this.b_back=r.b_back;
        this.b_tr=r.b_tr;
        this.b_li=r.b_li;
        return this;
    }
}
