package unnamed;

// 地图动画层摆设的种类：动画编号（AnimSlot）与播放的序列、帧。
// 由 /provide/spawnType.txt 载入（第一次用到时自动载入）：
// @count=N 之后 N 行 @st|@id=|@animId=|@offsetX=<序列>|@offsetY=<帧>|
public final class SpawnType {
	public static SpawnType[] types;
	public int id;
	public int animId;
	public int offsetX;
	public int offsetY;

	static {
		loadTypes();
	}

	public static void loadTypes() {
		String str = Draw.readText("/provide/spawnType.txt");
		String con = Draw.extractValue(str, "@count", "\r\n");
		if (con == null || con.equals("")) {
			types = new SpawnType[0];
			return;
		}
		int len = Integer.parseInt(con);
		types = new SpawnType[len];
		for (int i = 0, last = 0, cur = 0; i < len; i++) {
			cur = str.indexOf("@st|", last);
			last = str.indexOf("\r\n", cur);
			String line = str.substring(cur + 1, last);
			types[i] = new SpawnType();
			types[i].id = Integer.parseInt(Draw.extractValue(line, "@id", "|"));
			types[i].animId = Integer.parseInt(Draw.extractValue(line, "@animId", "|"));
			types[i].offsetX = Integer.parseInt(Draw.extractValue(line, "@offsetX", "|"));
			types[i].offsetY = Integer.parseInt(Draw.extractValue(line, "@offsetY", "|"));
		}
	}
}
