package unnamed;

/**
 * Route - 怪物类型缓存类
 * 存储怪物编号、动画编号和掉落物品类型阵列。
 */
public final class Route
{
    /** 怪物编号 */
    public int id;

    /** 动画编号 */
    public int aniId;

    /** 掉落物品类型数组 */
    public int[] itemTypes;
}
