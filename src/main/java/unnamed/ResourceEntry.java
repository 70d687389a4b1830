package unnamed;

public final class ResourceEntry {
    public static ResourceEntry[] table;
    public int id = -1;
    public String path;
    public SpriteAnim cachedSprite;

    public static SpriteAnim findSprite(int resId) {
        int count = table.length;
        for (int i = 0; i < count; ++i) {
            if (resId != table[i].id) continue;
            if (table[i].cachedSprite == null) {
                table[i].cachedSprite = new SpriteAnim(table[i].path);
            }
            return table[i].cachedSprite;
        }
        return null;
    }
}
