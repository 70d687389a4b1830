package unnamed;

/**
 * NpcInfo - 怪物动画缓存类
 * 存储 id、路径和动画。
 */
public final class NpcInfo
{
    /** ID */
    public int id;

    /** 路径 */
    public String path;

    /** 动画 */
    public SpriteAnim anim;
}
