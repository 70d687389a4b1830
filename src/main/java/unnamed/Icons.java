/*
 * Holds one item category: its items and whether each item takes its own bag entry. iconSheet
 * grows the shared Card.cache array to fit the requested group, then fills that slot from
 * /ui/icon<group>.png.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// 一类物品：items 为该类的物品，iconSheet 取该类 16×16 的图标表
public final class Icons {
	public Item[] items;
	// true：每件物品单独占一项（bagLists[0]），false：同种叠加（bagLists[1]）
	public boolean perEntry;

	public static Image iconSheet(int group) {
		if (group < 0)
			return null;
		// The cache is grown to exactly group + 1 and the old sheets are copied over. For example,
		// length 2 and group 4 gives length 5, with slots 0-1 kept.
		if (Card.cache == null || group >= Card.cache.length) {
			Image[] sheets = new Image[group + 1];
			if (Card.cache != null)
				System.arraycopy(Card.cache, 0, sheets, 0, Card.cache.length);
			Card.cache = sheets;
		}
		Card.cache[group] = Draw.loadImage(Card.cache[group], "/ui/icon" + group + ".png");
		return Card.cache[group];
	}
}
