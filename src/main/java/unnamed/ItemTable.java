/*
 * Builds the static item and category tables once, in the class initializer, from one text file.
 * Category membership is found by scanning every item whose id / 100 matches the category id. get
 * and getIcons are the lookups the rest of the game uses.
 */
package unnamed;

// 物品表：由 /provide/item.txt 载入（第一次用到时自动载入）。
// @count=N 之后 N 行 @item|@id=|@name=|@value=|@icon=|@sprite=|@show=true/false|@price=（商店的价格，0 为不卖）|
// @catCount=M 之后 M 行 @cat|@id=|@perEntry=true/false|，类别的物品即编号除以 100 等于该类的物品。
public final class ItemTable {
	public static Item[] items;
	public static Icons[] categories;

	static {
		loadItems();
	}

	public static void loadItems() {
		String str = Draw.readText("/provide/item.txt");
		String[] lines = Draw.readRecords(str, "@count", "@item");
		items = new Item[lines.length];
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			// The Item constructor sets category = id / 100 from the parsed id.
			Item it = new Item(Integer.parseInt(Draw.extractValue(line, "@id", "|")));
			it.name = Draw.extractValue(line, "@name", "|");
			it.value = Integer.parseInt(Draw.extractValue(line, "@value", "|"));
			it.icon = Integer.parseInt(Draw.extractValue(line, "@icon", "|"));
			it.sprite = Integer.parseInt(Draw.extractValue(line, "@sprite", "|"));
			it.visible = Draw.extractValue(line, "@show", "|").equals("true");
			it.price = Integer.parseInt(Draw.extractValue(line, "@price", "|"));
			items[i] = it;
		}
		lines = Draw.readRecords(str, "@catCount", "@cat");
		int len = lines.length;
		categories = new Icons[len];
		for (int i = 0; i < len; i++) {
			String line = lines[i];
			int id = Integer.parseInt(Draw.extractValue(line, "@id", "|"));
			Icons cat = new Icons();
			cat.perEntry = Draw.extractValue(line, "@perEntry", "|").equals("true");
			// Two passes, counting and then filling, size the array exactly. For example, items
			// 101, 102 and 205 give category 1 two items, in file order.
			int n = 0;
			for (int k = 0; k < items.length; k++) {
				if (items[k].id / 100 == id) {
					n++;
				}
			}
			cat.items = new Item[n];
			n = 0;
			for (int k = 0; k < items.length; k++) {
				if (items[k].id / 100 == id) {
					cat.items[n++] = items[k];
				}
			}
			// A category is stored at the index of its own id, not at its line position. An id
			// outside 0..len-1 is dropped, and its slot stays null.
			if (id >= 0 && id < len) {
				categories[id] = cat;
			}
		}
	}

	/**
	 * Linear search that returns the first item with a matching id, or null.
	 */
	public static Item get(int id) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].id == id) {
				return items[i];
			}
		}
		return null;
	}

	// 掉落组：即物品类别
	public static Icons getIcons(int group) {
		// Any out-of-range group falls back to category 0, which is null if no @cat line had id 0.
		if (group < 0 || group >= categories.length) {
			group = 0;
		}
		return categories[group];
	}
}
