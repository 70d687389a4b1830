package unnamed;

/**
 * RoleInfo - 角色信息缓存类
 * 存储角色的 id、名称、动画 ID 和头像路径。
 */
public final class RoleInfo
{
    /** 信息 ID */
    public int id;
    
    /** 角色名称 */
    public String name;

    /** 动画 ID */
    public int roleAniId;

    /** 头像路径 */
    public String headPath;
}
