package unnamed;

/**
 * AnimSlot - 动画槽管理器
 * 通过 id 查找并懒加载 SpriteAnim。
 */
public final class AnimSlot
{
    /** 槽位 ID，默认为 -1 */
    public int id = -1;
    /** 动画路径 */
    public String path;
    /** 动画缓存实例 */
    public SpriteAnim anim;

    /** 全局槽位数组 */
    public static AnimSlot[] slots;

    /**
     * Parses the file the first time the class is used. A malformed id fails class initialisation.
     */
    static
    {
        loadSlots();
    }

    /**
     * 载入 /provide/animSlot.txt：@count=N，然后 N 行 @slot|@id=|@path=<ani 路径>|
     * （机关 Trap 与地图摆设 SpawnType.animId 用的动画）
     */
    public static void loadSlots()
    {
        String[] lines = Draw.readRecords(Draw.readText("/provide/animSlot.txt"), "@count", "@slot");
        slots = new AnimSlot[lines.length];
        for (int i = 0; i < lines.length; i++)
        {
            String line = lines[i];
            slots[i] = new AnimSlot();
            // A non-numeric @id throws NumberFormatException.
            slots[i].id = Integer.parseInt(Draw.extractValue(line, "@id", "|"));
            slots[i].path = Draw.extractValue(line, "@path", "|");
        }
    }

    /**
     * 根据 id 查找 SpriteAnim，未加载时自动加载
     * @param animId 槽位 ID
     * @return 匹配的 SpriteAnim，无匹配则返回 null
     */
    public static SpriteAnim findAnim(int animId)
    {
        int len = slots.length;
        for (int i = 0; i < len; i++)
        {
            // The first slot with a matching id wins, so later duplicates are never returned.
            if (animId == slots[i].id)
            {
                // 懒加载
                if (slots[i].anim == null)
                {
                    // Loaded once and cached in the slot. Later calls return the same instance.
                    slots[i].anim = new SpriteAnim(slots[i].path);
                }
                return slots[i].anim;
            }
        }
        return null;
    }
}
