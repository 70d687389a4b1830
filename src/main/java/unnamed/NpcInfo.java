package unnamed;

/**
 * NpcInfo - NPC 信息缓存类
 * 存储 id、名称和动画。
 */
public final class NpcInfo
{
    /** ID */
    public int id;

    /** 名称 */
    public String name;

    /** 动画 */
    public SpriteAnim anim;
}
