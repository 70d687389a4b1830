package unnamed;

// 地图动画层上的一个摆设：位置与 SpawnType 编号
public final class SpawnEntry {
	/**
	 * Stored as short, so positions run from -32768 to 32767.
	 */
	public short x;
	public short y;
	public short type;
}
