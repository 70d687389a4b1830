package unnamed;

/**
 * RoleAni - 角色动画缓存类
 * 存储角色动画的 id、路径和实例。
 */
public final class RoleAni
{
    /** 动画 ID */
    public int id;

    /** 动画路径 */
    public String path;

    /** 动画实例 */
    public SpriteAnim anim;
}
