/*
 * A table of sprite resources, filled once when the class is first used. findSprite searches the
 * table by id and builds each SpriteAnim only on first request. It then caches the sprite on the
 * entry, so every actor with the same id shares one instance.
 */
package unnamed;

public final class ResourceEntry {
    public static ResourceEntry[] table;
    public int id = -1;
    public String path;
    public SpriteAnim cachedSprite;

    static {
        loadTable();
    }

    // 载入 /provide/resource.txt：@count=N，然后 N 行 @res|@id=|@path=<ani 路径>|（陷阱 Actor 用的动画）
    public static void loadTable() {
        String[] lines = Draw.readRecords(Draw.readText("/provide/resource.txt"), "@count", "@res");
        table = new ResourceEntry[lines.length];
        for (int i = 0; i < lines.length; ++i) {
            String line = lines[i];
            table[i] = new ResourceEntry();
            // Integer.parseInt throws NumberFormatException if an @id value is not numeric, which
            // stops the table from loading.
            table[i].id = Integer.parseInt(Draw.extractValue(line, "@id", "|"));
            table[i].path = Draw.extractValue(line, "@path", "|");
        }
    }

    /**
     * With duplicate ids the first entry wins; an unknown id returns null.
     */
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
