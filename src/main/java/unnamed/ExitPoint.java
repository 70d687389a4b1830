package unnamed;

/**
 * One exit from portal.txt. Portal reads the open state from its zones copy, not from this object.
 */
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

    /** 目标X坐标 */
    public short destX;

    /** 到达后的朝向 */
    public byte destDir;

    /** 目标Y坐标 */
    public short destY;

    /** 目标地图 */
    public short destMap;

    /** 出口碰撞盒 */
    public Rect box;
}
