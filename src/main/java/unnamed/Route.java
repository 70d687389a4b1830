package unnamed;

/**
 * Route - 路线缓存类
 * 存储起始索引、终点索引和路线点阵列。
 */
public final class Route
{
    /** 起始索引 */
    public int start;

    /** 结束索引 */
    public int end;

    /** 路线点坐标数组 */
    public int[] points;
}
