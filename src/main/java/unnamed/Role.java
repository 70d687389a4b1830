/*
 * Base class for entities. It holds position, state and frame, facing, a bottom-based box and a
 * body box. checkBlockV finds the upward push from ground bodies, terrain traps (type 1, seq 0)
 * and the Advisor platform; checkBlockH finds the sideways push from wall bodies and the same
 * traps. Static tables from role.txt and roleAni.txt map a role id to a name and an animation
 * path, and animations load lazily and can be freed. Both tables must be loaded before lookups
 * return anything, and bodyBox must be set before the collision checks.
 */
package unnamed;

import java.util.Vector;

/**
 * Role - 游戏实体基类
 * 使用 Rect 作为碰撞盒，并管理角色信息与角色动画表。
 */
public class Role
{
    /** 构造方法
     * @param kind 实体种类 */
    public Role(byte kind)
    {
        // Kind 0 makes setPos reset the mount and lets calcBlockH pass through one-way walls.
        this.kind = kind;
    }

    // ========================================
    // 激活/禁用控制
    // ========================================

    /**
     * 设置激活状态
     * @param active 是否激活
     */
    public final void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * 设置碰撞盒
     * @param x 相对X偏移
     * @param y 相对Y偏移（底部）
     * @param w 宽度
     * @param h 高度
     */
    public final void setHitBox(int x, int y, int w, int h)
    {
        // 碰撞盒以底部为基准
        this.box.x = x;
        // y is the bottom of the box, so the top is y minus h. Example: y 0 with h 40 stores box.y
        // -40.
        this.box.y = y - h;
        this.box.width = w;
        this.box.height = h;
    }

    // ========================================
    // 边界碰撞检测
    // ========================================

    /**
     * 垂直碰撞检测（地形、陷阱与军师装置）
     * @param target 目标碰撞盒
     * @return 调整后的Y偏移量
     */
    public final int checkBlockV(Rect target)
    {
        // result starts at 0 and keeps the smaller of itself and each offset. Any positive offset
        // is therefore dropped, and the result is the largest upward push, or 0.
        int result = 0;
        int index = MapManager.groundBodies.length;
        for (short i = 0; i < index; i++)
        {
            int offset;
            if ((offset = calcBlockV(target, MapManager.groundBodies[i])) != 0)
            {
                result = result > offset ? offset : result;
            }
        }
        // 检测陷阱碰撞
        if (GameMenu.props != null && GameMenu.props.size() > 0)
        {
            for (int i = 0, size = GameMenu.props.size(); i < size; i++)
            {
                // Every element of GameMenu.props is cast to Trap.
                Trap prop = (Trap) GameMenu.props.elementAt(i);
                // 类型1且序列0的陷阱视为地形
                if (prop.type == 1 && prop.seq == 0)
                {
                    // updateBox receives this role and returns the box used as terrain.
                    Rect propBox = prop.updateBox(this);
                    int offset;
                    if ((offset = calcBlockV(target, propBox)) != 0)
                    {
                        result = result > offset ? offset : result;
                    }
                }
            }
        }

        // 检测 Advisor 碰撞
        if (Advisor.bodyBox != null && GameMenu.guardFlag)
        {
            // The Advisor platform counts only while guardFlag is set and updateBoxes has produced
            // bodyBox.
            int offset;
            if ((offset = calcBlockV(target, Advisor.bodyBox)) != 0)
            {
                result = result > offset ? offset : result;
            }
        }
        return result;
    }

    /**
     * 单个地形的垂直碰撞偏移计算
     * @param target 目标碰撞盒
     * @param block 地形碰撞盒
     * @return Y 偏移量（0=无碰撞，负=向上推，正=向下推）
     */
    private int calcBlockV(Rect target, Rect block)
    {
        int result = 0;
        // 无碰撞时直接返回
        if (!Draw.intersects(target, block))
        {
            return 0;
        }
        // 平台 (type 1) 与 type 7：ignoreWall 为 true 时 type 7 可穿越
        if (block.type == 1 || block.type == 7)
        {
            if (block.type == 7 && ignoreWall)
            {
                // A type 7 block can be passed through while ignoreWall is set; type 1 never can.
                return 0;
            }
            // Example: block.y 200 with a target bottom of 205 gives -5, a push up onto the block.
            result = block.y - (target.y + target.height);
        }
        // 斜面左高右低 (type 2)
        else if (block.type == 2)
        {
            // 自身在斜面左侧或内部时才检测
            if (bodyBox.x + bodyBox.width >= block.x && posX <= block.x + block.width)
            {
                // The span test and the slope height use this role's bodyBox and posX, not target,
                // so bodyBox must be set. Example: block x 0, y 100, w 40, h 20 at posX 10 gives
                // 20*10*256/40>>8 = 5, so the surface is at 100 + 20 - 5 = 115.
                result = block.y - (target.y + target.height) + (block.height - ((block.height * (posX - block.x) << 8) / block.width >> 8));
                // 状态2时至少向上推 1px
                if (state == 2)
                {
                    // In state 2 a zero or positive result becomes -1, so the role is still lifted
                    // 1 px while on the slope.
                    result = result >= 0 ? -1 : result;
                }
            }
            else
            {
                result = block.y - (target.y + target.height);
            }
        }
        // 斜面右高左低 (type 6)
        else if (block.type == 6)
        {
            // 自身在斜面右侧或内部时才检测
            if (posX >= block.x && bodyBox.x <= block.x + block.width)
            {
                // Mirrored slope measured from the right edge: posX at block.x+width gives a
                // surface of block.y+height.
                result = block.y - (target.y + target.height) + (block.height - (((block.x + block.width - posX) * block.height << 8) / block.width >> 8));
                // 状态2时至少向上推 1px
                if (state == 2)
                {
                    result = result >= 0 ? -1 : result;
                }
            }
            else
            {
                result = block.y - (target.y + target.height);
            }
        }
        // Blocks of any other type give 0 even when they overlap.
        return result;
    }

    /**
     * 水平碰撞检测
     * @return 调整后的X偏移量
     */
    public final int checkBlockH()
    {
        // Only wall bodies and terrain traps are tested here, always with this role's bodyBox.
        int result = 0;
        int index = MapManager.wallBodies.length;
        for (short i = 0; i < index; i++)
        {
            int offset;
            if ((offset = calcBlockH(this.bodyBox, MapManager.wallBodies[i])) != 0)
            {
                // A negative offset keeps the smaller value and a positive one the larger, e.g. -3
                // then -7 gives -7. An offset of the opposite sign always replaces the current
                // result.
                result = offset < 0 ? (result > offset ? offset : result) : (result < offset ? offset : result);
            }
        }
        // 检测陷阱碰撞
        if (GameMenu.props == null || GameMenu.props.size() <= 0)
        {
            // With no props, only the walls decide the result.
            return result;
        }
        for (int i = 0, size = GameMenu.props.size(); i < size; i++)
        {
            Trap prop = (Trap) GameMenu.props.elementAt(i);
            // 类型1且序列0的陷阱视为地形
            if (prop.type == 1 && prop.seq == 0)
            {
                // The trap's box is refreshed for this role before it is tested.
                Rect propBox = prop.updateBox(this);
                int offset;
                if ((offset = calcBlockH(bodyBox, propBox)) != 0)
                {
                    result = offset < 0 ? (result > offset ? offset : result) : (result < offset ? offset : result);
                }
            }
        }
        return result;
    }

    /**
     * 单个地形的水平碰撞偏移计算
     * @param target 目标碰撞盒
     * @param block 地形碰撞盒
     * @return X 偏移量（0=无碰撞，>0=向右推，<0=向左推）
     */
    private int calcBlockH(Rect target, Rect block)
    {
        int result = 0;
        // 无碰撞时直接返回
        if (!Draw.intersects(target, block))
        {
            return 0;
        }
        // 右侧障碍 (type 4): 角色从左侧碰撞
        if (block.type == 4)
        {
            // 种类0、非状态3且朝左时忽略
            if ((kind == 0 && state != 3) && dir == 1)
            {
                // A kind-0 role outside state 3 passes a type 4 wall while dir is 1, and blocks
                // otherwise.
                result = 0;
            }
            else
            {
                // Gives a negative push to the left, e.g. block.x 100 with target x 90 and width
                // 20 gives -10.
                result = block.x - (target.x + target.width);
            }
        }
        // 左侧障碍 (type 5): 角色从右侧碰撞
        else if (block.type == 5)
        {
            // 种类0、非状态3且朝右时忽略
            if ((kind == 0 && state != 3) && dir == 2)
            {
                // Same one-way rule for type 5, passed while dir is 2.
                result = 0;
            }
            else
            {
                // Gives a positive push to the right, e.g. block x 50 and width 20 with target.x
                // 60 gives 10.
                result = (block.x + block.width) - target.x;
            }
        }
        return result;
    }

    // ========================================
    // 位置 / 属性
    // ========================================

    /**
     * 设置位置坐标
     * @param x X坐标
     * @param y Y坐标
     */
    public final void setPos(short x, short y)
    {
        this.posX = x;
        this.posY = y;
        // Only kind 0 moves its mount with it.
        if (kind == 0)
        {
            resetMount();
        }
    }

    /**
     * 重置坐骑位置（随机镜像标记并记录坐骑坐标）
     */
    public final void resetMount()
    {
        // The random draw picks between matching and opposite facing. The mount is placed at posX,
        // 65 px above posY.
        mountMirrored = Draw.randomBelow(2) == 0 ? facingLeft : !facingLeft;
        mountX = this.posX;
        mountY = (short) (this.posY - (65));
    }

    /**
     * 设置坐骑坐标与转向
     * @param mountX 坐骑X坐标
     * @param mountY 坐骑Y坐标
     * @param turn 转向：1=右转，2=左转
     */
    public final void setMount(short mountX, short mountY, byte turn)
    {
        this.mountX = mountX;
        this.mountY = mountY;
        // Turn values other than 1 and 2 change the position only.
        if (turn == 1)
        {
            this.mountMirrored = true;
        }
        else if (turn == 2)
        {
            this.mountMirrored = false;
        }
    }

    /**
     * 设置偏移量（空实现）
     * @param x X偏移
     * @param y Y偏移
     */
    public final void setOffset(short x, short y)
    {
    }

    /**
     * 设置朝向
     * @param direction 朝向：1=左，2=右
     */
    public final void setDir(byte direction)
    {
        this.dir = direction;
        // Any dir other than 1 makes the role face right, but dir keeps the value passed in.
        facingLeft = dir == 1;
    }

    /**
     * 设置巡逻范围
     * @param left 向左巡逻的步数
     * @param right 向右巡逻的步数
     */
    public final void setPatrolRange(short left, short right)
    {
        this.patrolLeft = left;
        this.patrolRight = right;
    }

    // ========================================
    // 状态控制
    // ========================================

    /**
     * 设置当前状态
     * @param s 状态枚举值
     */
    public final void setState(byte s)
    {
        // Setting the same state does not restart the animation, and negative values are ignored.
        if (this.state != s && s >= 0)
        {
            state = s;
            frame = 0;
        }
    }

    /**
     * 设置可见性（空实现）
     * @param visible 是否可见
     */
    public final void setVisible(boolean visible)
    {
    }

    // ========================================
    // 朝向控制
    // ========================================

    /**
     * 设置朝向标记
     * @param left 是否朝左
     */
    public final void setFacing(boolean left)
    {
        facingLeft = left;
        // Keeps dir in step with facingLeft: 1 for left, 2 for right.
        dir = facingLeft ? (byte) 1 : (byte) 2;
    }

    /**
     * @return 是否面向左侧
     */
    public final boolean isFacingLeft()
    {
        return facingLeft;
    }

    /**
     * 切换为面向左侧
     */
    public final void turnLeft()
    {
        // Always ends with facingLeft true and dir 1.
        facingLeft = facingLeft ? facingLeft : !facingLeft;
        dir = facingLeft ? (byte) 1 : (byte) 2;
    }

    /**
     * 切换为面向右侧
     */
    public final void turnRight()
    {
        // Always ends with facingLeft false and dir 2.
        facingLeft = facingLeft ? !facingLeft : facingLeft;
        dir = facingLeft ? (byte) 1 : (byte) 2;
    }

    // ========================================
    // 受击框
    // ========================================

    /** 受击框列表 */
    public Vector hitBoxes;
    /** 脚本行为列表 */
    public Vector behaviours;

    /**
     * 设置受击框列表
     * @param boxes 受击框列表
     */
    public final void setHitBoxes(Vector boxes)
    {
        hitBoxes = boxes;
    }

    /**
     * 添加脚本行为
     * @param group 脚本行为
     */
    public final void addBehaviour(Vector group)
    {
        if (behaviours == null)
        {
            // The list is created on first use, so clearBehaviours does nothing before any
            // addBehaviour call.
            behaviours = new Vector();
        }
        behaviours.addElement(group);
    }

    /**
     * 清空脚本行为
     */
    public final void clearBehaviours()
    {
        if (behaviours != null)
        {
            behaviours.removeAllElements();
        }
    }

    // ========================================
    // 公共字段
    // ========================================

    /** 实体种类 */
    public byte kind;

    /** 当前状态 */
    public byte state;

    /** 当前动画帧 */
    public short frame;

    /** 当前X坐标 */
    public short posX;

    /** 当前Y坐标 */
    public short posY;

    /** 碰撞箱矩形（Y 以底部为基准） */
    public Rect box = new Rect();

    /** 是否无视 type 7 地形 */
    public boolean ignoreWall;

    /** 是否活跃 */
    public boolean active;

    /** 当前朝向（1=左/2=右） */
    public byte dir;

    /** 是否面向左侧 */
    public boolean facingLeft;

    /** 目标X坐标（Npc 移动用） */
    public short targetX;

    /** 移动中标记 */
    public boolean moving;

    /** 向左巡逻的步数（setPatrolRange 设置） */
    public short patrolLeft;

    /** 向右巡逻的步数（setPatrolRange 设置） */
    public short patrolRight;

    /** 临时碰撞盒 */
    public Rect tempBox;

    /** 身体碰撞框（用于阻挡检测） */
    public Rect bodyBox;

    /** 受击硬直倒计时 */
    public byte stunTimer;

    /** 受击硬直的总长 */
    public byte stunLength;

    /** 坐骑X坐标 */
    public short mountX;

    /** 坐骑Y坐标 */
    public short mountY;

    /** 坐骑镜像标记 */
    public boolean mountMirrored;

    /** 角色ID，默认为 -1 */
    public int roleId = -1;

    /** 速度基准值 */
    public static byte moveSpeed = 9;

    /** 摩擦系数 */
    public static byte friction = 8;

    /** 怪物的属性等级 */
    public short monsterLevel;

    /** 暴击标记 */
    public boolean critical;

    /** 等级 */
    public int level;

    /** 上次攻击时间 */
    public short lastAttackTime;

    /** 金币 */
    public int gold;

    /** 最大体力、法力、最大法力 */
    public int maxHp, mp, maxMp;

    /** 攻击力 */
    public int attack;

    /** 防御力 */
    public int defense;

    /** 经验值 */
    public int exp;

    /** 暴击伤害 */
    public int critDamage;

    /** 护甲（抵消伤害） */
    public int armor;

    /** 暴击率（百分比） */
    public int critRate;

    /**
     * Null until loadRoleInfos runs; lookups return null until then.
     */
    private static RoleInfo[] roleInfos;
    private static RoleAni[] roleAnis;

    public static void loadRoleInfos()
    {
        String str = Draw.readText("/provide/role.txt");
        int len = Integer.parseInt(Draw.extractValue(str, "@count", "\r\n"));
        roleInfos = new RoleInfo[len];
        for (int i = 0, last = 0, cur = 0; i < len; i++)
        {
            cur = str.indexOf("@role", last);
            last = str.indexOf("\r\n", cur);
            // Starting at cur + 1 drops the leading '@' of the record marker; the field keys keep
            // theirs.
            String role = str.substring(cur + 1, last);
            String data = Draw.extractValue(role, "@id", "|");
            int id = Integer.parseInt(data);
            data = Draw.extractValue(role, "@roleAniId", "|");
            int roleAniId = Integer.parseInt(data);
            data = Draw.extractValue(role, "@name", "|");
            String name = data;
            data = Draw.extractValue(role, "@headPath", "|");
            String headPath = data;
            roleInfos[i] = new RoleInfo();
            roleInfos[i].id = id;
            roleInfos[i].roleAniId = roleAniId;
            roleInfos[i].name = name;
            roleInfos[i].headPath = headPath;
        }
    }

    public static void loadRoleAnis()
    {
        String str = Draw.readText("/provide/roleAni.txt");
        int len = Integer.parseInt(Draw.extractValue(str, "@count", "\r\n"));
        roleAnis = new RoleAni[len];
        for (int i = 0, last = 0, cur = 0; i < len; i++)
        {
            cur = str.indexOf("@ra", last);
            last = str.indexOf("\r\n", cur);
            String roleAni = str.substring(cur + 1, last);
            String data = Draw.extractValue(roleAni, "@id", "|");
            int id = Integer.parseInt(data);
            data = Draw.extractValue(roleAni, "@path", "|");
            String path = data;
            roleAnis[i] = new RoleAni();
            roleAnis[i].id = id;
            roleAnis[i].path = path;
        }
    }

    /**
     * Returns the first record whose id matches. There is no index, so every lookup scans the
     * table.
     */
    public static RoleInfo findRoleInfo(int id)
    {
        if (roleInfos != null && roleInfos.length > 0)
        {
            for (int i = 0; i < roleInfos.length; i++)
            {
                if (roleInfos[i].id == id)
                {
                    return roleInfos[i];
                }
            }
            return null;
        }
        return null;
    }

    public static RoleAni findRoleAni(int id)
    {
        if (roleAnis != null && roleAnis.length > 0)
        {
            for (int i = 0; i < roleAnis.length; i++)
            {
                if (id == roleAnis[i].id)
                {
                    return roleAnis[i];
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Two-step lookup: role id to roleAniId, then to the RoleAni record. Roles that share a
     * roleAniId share one cached animation. A null or empty path leaves anim null.
     */
    public static SpriteAnim getRoleAnim(int id)
    {
        RoleInfo info;
        RoleAni ani;
        if ((info = findRoleInfo(id)) != null && (ani = findRoleAni(info.roleAniId)) != null)
        {
            //懒加载
            if (ani.anim == null && (ani.path != null && !ani.path.equals("")))
            {
                ani.anim = new SpriteAnim(ani.path);
            }
            return ani.anim;
        }
        return null;
    }

    /**
     * Animations are reached through the role list, so a RoleAni no role refers to is not
     * released. Setting anim to null makes getRoleAnim load it again on the next request.
     */
    public static void freeRoleAnims()
    {
        if (roleInfos != null && roleInfos.length > 0)
        {
            for (int i = 0; i < roleInfos.length; i++)
            {
                RoleAni ani;
                if ((ani = findRoleAni(roleInfos[i].roleAniId)) != null)
                {
                    SpriteAnim.release(ani.anim);
                    ani.anim = null;
                }
            }
        }
    }
}
