package unnamed;

public final class ExitPoint
{
    /** 出口种类 */
    public byte kind;

    public String label;

    /** 出口启用/禁用标志（false 时拒绝进入） */
    public boolean enabled;

    /** 出口X坐标 */
    public short x;

    /** 出口Y坐标 */
    public short y;

    /** 出口半径 */
    public short radius;

    /** 出口方向 */
    public byte direction;

    /** 传送X偏移 */
    public short offsetX;

    /** 传送Y偏移 */
    public short offsetY;

    /** 出口碰撞盒 */
    public Rect box;
}
