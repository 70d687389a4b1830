/*
 * A static holder only: every user of the class shares the same array.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// 物品图标表的缓存，下标为物品类别（id / 100）
public final class Card {
	public static Image[] cache;
}
