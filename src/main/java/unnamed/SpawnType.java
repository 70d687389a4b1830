/*
 * Static table of spawn kinds, each naming an animation plus the sequence and frame to play. The
 * table is filled once from a text file in the class initializer.
 */
package unnamed;

// 地图动画层摆设的种类：动画编号（AnimSlot）与播放的序列、帧。
// 由 /provide/spawnType.txt 载入（第一次用到时自动载入）：
// @count=N 之后 N 行 @st|@id=|@animId=|@offsetX=<序列>|@offsetY=<帧>|
public final class SpawnType {
	/**
	 * Indexed by line order in the file, not by the id field.
	 */
	public static SpawnType[] types;
	public int id;
	public int animId;
	public int seq;
	public int frame;

	static {
		loadTypes();
	}

	public static void loadTypes() {
		String[] lines = Draw.readRecords(Draw.readText("/provide/spawnType.txt"), "@count", "@st");
		types = new SpawnType[lines.length];
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			types[i] = new SpawnType();
			types[i].id = Integer.parseInt(Draw.extractValue(line, "@id", "|"));
			types[i].animId = Integer.parseInt(Draw.extractValue(line, "@animId", "|"));
			// The file's @offsetX key supplies the sequence and @offsetY supplies the frame.
			types[i].seq = Integer.parseInt(Draw.extractValue(line, "@offsetX", "|"));
			types[i].frame = Integer.parseInt(Draw.extractValue(line, "@offsetY", "|"));
		}
	}
}
