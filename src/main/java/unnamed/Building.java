package unnamed;

// 地上的掉落物（金币、物品），放在 GameMenu.items 里；坐骑会飞向最近的一个。
public final class Building {
	// 还在地上、可拾取
	public boolean active;
	/**
	 * Top-left of the 16×16 icon; dropItem puts it 8 px left of and 16 px above the drop point.
	 */
	public short x;
	public short y;
	// 拾取范围（相对 x,y 的位置与大小）
	public Rect bounds;
	// 物品编号（金币为 GameMenu.COIN）、图标格子、金币的面值
	public int id;
	public int sprite;
	public int value;
}
