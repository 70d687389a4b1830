package unnamed;

// 地图格子：第 col 列、第 row 行放图块 tile（0 为空）
public final class TileCell {
	public int col;
	public int row;
	/**
	 * A short id, so at most 32767 non-empty tiles.
	 */
	public short tile;
}
