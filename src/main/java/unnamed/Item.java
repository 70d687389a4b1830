/*
 * An item definition that also serves as a bag entry. The category is fixed from the id when the
 * item is built. applyEffect reads the table definition for the effect amount, and consume removes
 * one unit through the hero.
 */
package unnamed;

// 物品：既是物品表（ItemTable）中的定义，也是背包里的一项（count 为数量）。
// 物品编号除以 100 即所属类别。
public final class Item {
	public int id;
	public int count = 1;
	public String name;
	// 药品的回复量，武器的攻击力
	public int value;
	public int category;
	// 可使用、可作为掉落
	public boolean visible;
	// 在该类 16×16 图标表中的格子
	public int icon;
	// 掉在地上时的图标格子
	public int sprite;
	// 商店的价格（金钱），0 为不卖
	public int price;

	public Item(int id) {
		this.id = id;
		this.category = id / 100;
	}

	// 0-2 回复体力，3-4 回复法力，7 复活（体力回满）
	public static void applyEffect(Item item, PlayerHero hero) {
		// The amount comes from the table definition, not from the bag entry passed in. An id
		// missing from the table gives 0.
		Item def = ItemTable.get(item.id);
		int amount = def != null ? def.value : 0;
		switch (item.id) {
			case 0:
			case 1:
			case 2:
				hero.hp += amount;
				// Capped at maxHp. For example, hp 90, max 100 and amount 30 gives 120, which is
				// clipped to 100.
				hero.hp = hero.hp > hero.maxHp ? hero.maxHp : hero.hp;
				break;
			case 3:
			case 4:
				hero.mp += amount;
				hero.mp = hero.mp > hero.maxMp ? hero.maxMp : hero.mp;
				break;
			case 7:
				// Revival ignores the table value and refills hp fully.
				hero.hp = hero.maxHp;
				break;
			default:
				break;
		}
	}

	// 用掉一件
	public static void consume(PlayerHero hero, Item item) {
		hero.removeItem(item.id, 1);
	}
}
