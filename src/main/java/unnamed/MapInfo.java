/*
 * Parses per-map start data from a text resource into maps when the class is first used. loadMap
 * looks up an id, copies its start position into the static spawnX/spawnY, and swaps the static
 * mapAnim. The new animation is built from mapName, so mapName must be set before the call. An
 * unknown id frees the current animation and reports -1.
 */
package unnamed;

/**
 * MapInfo - 地图信息缓存类
 * 存储地图的 id、宽度、高度、可见性、背景动画、起始位置等。
 */
public final class MapInfo
{
    /** 地图 ID */
    public int id;

    /** 进入地图时的起始X坐标 */
    public short startX;

    /** 进入地图时的起始Y坐标 */
    public short startY;

    /** 是否有背景 */
    public boolean hasBackground;

    /** 地图名称 */
    public static String mapName;

    /** 地图动画 */
    public static SpriteAnim mapAnim;

    /** 滚动位置 */
    public static short scrollX;

    /** 起始X坐标 */
    public static short spawnX;

    /** 起始Y坐标 */
    public static short spawnY;

    /** 地图边界 */
    public static Rect boundary;

    /** 地图层 */
    public static byte layer;

    /**
     * Filled once by the static initializer, in the order the records appear in the file.
     */
    public static MapInfo[] maps;

    public static boolean paused;

    static
    {
        // Runs the first time the class is used, so maps is ready before any loadMap call.
        loadMaps();
    }

    /**
     * 载入 /provide/mapInfo.txt：@count=N，然后 N 行
     * @map|@id=<地图编号>|@startX=|@startY=<进入地图时的起始位置>|@bg=true/false|
     */
    public static void loadMaps()
    {
        String[] lines = Draw.readRecords(Draw.readText("/provide/mapInfo.txt"), "@count", "@map");
        maps = new MapInfo[lines.length];
        for (int i = 0; i < lines.length; i++)
        {
            String line = lines[i];
            maps[i] = new MapInfo();
            maps[i].id = Integer.parseInt(Draw.extractValue(line, "@id", "|"));
            maps[i].startX = Short.parseShort(Draw.extractValue(line, "@startX", "|"));
            maps[i].startY = Short.parseShort(Draw.extractValue(line, "@startY", "|"));
            // Any @bg value other than exactly "true" gives false.
            maps[i].hasBackground = Draw.extractValue(line, "@bg", "|").equals("true");
        }
    }

    /**
     * The search is linear, and the first record with a matching id wins.
     */
    public static int loadMap(int mapId)
    {
        int len = maps.length;
        for (int i = 0; i < len; i++)
        {
            if (maps[i].id == mapId)
            {
                spawnX = maps[i].startX;
                spawnY = maps[i].startY;

                // The previous animation is released before it is replaced, so only one map
                // animation is held at a time.
                SpriteAnim.release(mapAnim);
                mapAnim = new SpriteAnim(mapName);
                // Success returns the id that was asked for, which callers can tell apart from the
                // -1 failure value.
                return mapId;
            }
        }
        //释放当前地图
        SpriteAnim.release(mapAnim);
        // After an unknown id, mapAnim is null, and spawnX/spawnY keep their old values.
        mapAnim = null;
        return -1;
    }
}
