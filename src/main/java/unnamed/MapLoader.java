/*
 * Turns the text of a map file into tile sheets, tile definitions, per-frame tile cells, per-frame
 * spawns and one list of collision rectangles. The caller must call load first to read the text,
 * then parse to fill the public arrays, then finish to drop the text. parse gathers records into
 * Vectors while scanning line by line. Records tagged with an animation frame are then split into
 * one array per frame.
 */
package unnamed;

import java.util.Vector;

/*
 * MapLoader - 读取 /maps/<id>.map（本程序自己的纯文本格式）。
 *
 * 文件为 UTF-8，每行以 CRLF（或 LF）结束；空行和以 # 开头的行忽略。
 * 每行是一个记录：记录名，然后是 |@键=值 的字段（都不可省），行尾的 | 可有可无。
 *
 *   @size|@width=<地图宽，像素>|@height=<地图高，像素>|@originX=<图块网格X偏移>|@originY=<Y偏移>|
 *   @layers|@types=<图层种类，逗号分隔：1 图块层，2 动画摆设层>|
 *   @sheet|@index=<图片编号>|@path=<PNG 路径>|
 *   @tile|@id=<图块编号，1 起>|@sheet=<图片编号>|@x=|@y=|@w=|@h=<在图片上的区域>|@flipX=0/1|@flipY=0/1|
 *   @frames|@tiles=<图块层动画帧数>|@spawns=<摆设层动画帧数>|       （没有这一行时均为 1）
 *   @row|@frame=<动画帧>|@row=<行号>|@tiles=<该行从第 0 列起每格的图块编号，逗号分隔，0 为空>|
 *   @spawn|@frame=<动画帧>|@x=|@y=<脚底位置>|@type=<SpawnType 编号>|
 *   @rect|@x=|@y=|@w=|@h=|@type=<1 地面，7 可下穿地面，2/6 斜坡，4/5 墙，3 顶>|
 *
 * 图块固定为 32×32（MapManager.tileWidth/tileHeight）。
 */
public final class MapLoader {
	public short width;
	public short height;
	private short originX;
	private short originY;
	public byte[] layerTypes;
	public TileSheet[] tileSheets;
	public TileFrame[] tileFrames;
	public TileCell[][] tileCells;
	public SpawnEntry[][] spawnEntries;
	public Rect[][] entries;
	/**
	 * Raw text kept from load until finish. It is only read by parse.
	 */
	private String text;

	public MapLoader() {
	}

	public final void load(String path) {
		this.text = Draw.readText(path);
	}

	public final short originX() {
		return this.originX;
	}

	public final short originY() {
		return this.originY;
	}

	// 字段 key 的整数值（Draw.extractValue 取出 "=" 与下一个 "|" 之间的文本）
	private static int intValue(String fields, String key) {
		return Integer.parseInt(Draw.extractValue(fields, key, "|"));
	}

	/**
	 * An empty string gives an empty array. Each comma-separated piece is trimmed, and an empty
	 * piece reads as 0, so "3,,5" gives [3, 0, 5].
	 */
	private static int[] intList(String v) {
		if (v.equals("")) {
			return new int[0];
		}
		Vector parts = new Vector();
		int start = 0;
		while (true) {
			int comma = v.indexOf(',', start);
			if (comma < 0) {
				parts.addElement(v.substring(start).trim());
				break;
			}
			parts.addElement(v.substring(start, comma).trim());
			start = comma + 1;
		}
		int[] result = new int[parts.size()];
		for (int i = 0; i < result.length; i++) {
			String s = (String) parts.elementAt(i);
			result[i] = s.equals("") ? 0 : Integer.parseInt(s);
		}
		return result;
	}

	public final void parse() {
		this.width = (short) Display.width;
		this.height = (short) Display.height;
		int tileFrameCount = 1;
		int spawnFrameCount = 1;
		Vector sheets = new Vector();
		Vector frames = new Vector();
		Vector cells = new Vector();
		Vector spawns = new Vector();
		Vector rects = new Vector();
		// Reset so that a file with no @layers line leaves no layer types from an earlier parse.
		this.layerTypes = new byte[0];
		// A null text, before load or after finish, parses as an empty map with only the defaults.
		String src = this.text == null ? "" : this.text;
		int pos = 0;
		while (pos < src.length()) {
			int end = src.indexOf('\n', pos);
			if (end < 0) {
				end = src.length();
			}
			// Lines are split on LF, and trim removes the CR of a CRLF line.
			String line = src.substring(pos, end).trim();
			pos = end + 1;
			if (line.length() == 0 || line.charAt(0) == '#') {
				continue;
			}
			// Everything before the first | is the record tag. The fields keep the leading | so
			// that each key's value ends at the next |.
			int bar = line.indexOf('|');
			String tag = bar < 0 ? line : line.substring(0, bar);
			String fields = bar < 0 ? "" : line.substring(bar);
			// Lines with an unknown tag fall through every branch and are ignored.
			if (tag.equals("@size")) {
				this.width = (short) intValue(fields, "@width");
				this.height = (short) intValue(fields, "@height");
				this.originX = (short) intValue(fields, "@originX");
				this.originY = (short) intValue(fields, "@originY");
			} else if (tag.equals("@layers")) {
				int[] types = intList(Draw.extractValue(fields, "@types", "|"));
				this.layerTypes = new byte[types.length];
				for (int i = 0; i < types.length; i++) {
					this.layerTypes[i] = (byte) types[i];
				}
			} else if (tag.equals("@sheet")) {
				TileSheet sheet = new TileSheet();
				sheet.index = (byte) intValue(fields, "@index");
				sheet.path = Draw.extractValue(fields, "@path", "|");
				sheets.addElement(sheet);
			} else if (tag.equals("@tile")) {
				TileFrame frame = new TileFrame();
				frame.id = (short) intValue(fields, "@id");
				frame.sheet = (byte) intValue(fields, "@sheet");
				frame.srcX = intValue(fields, "@x");
				frame.srcY = intValue(fields, "@y");
				frame.width = intValue(fields, "@w");
				frame.height = intValue(fields, "@h");
				frame.flipX = (byte) intValue(fields, "@flipX");
				frame.flipY = (byte) intValue(fields, "@flipY");
				frames.addElement(frame);
			} else if (tag.equals("@frames")) {
				// Only these counts decide how many frame arrays are built. If this line is
				// missing, both stay at 1.
				tileFrameCount = intValue(fields, "@tiles");
				spawnFrameCount = intValue(fields, "@spawns");
			} else if (tag.equals("@row")) {
				int f = intValue(fields, "@frame");
				int row = intValue(fields, "@row");
				int[] tiles = intList(Draw.extractValue(fields, "@tiles", "|"));
				// The column is the position in the list. Zero entries add no cell, but they still
				// move the later columns along.
				for (int col = 0; col < tiles.length; col++) {
					if (tiles[col] == 0) {
						continue;
					}
					TileCell cell = new TileCell();
					cell.col = col;
					cell.row = row;
					cell.tile = (short) tiles[col];
					// Each cell is paired with its frame number so byFrame can sort it later.
					cells.addElement(new Object[] {new Integer(f), cell});
				}
			} else if (tag.equals("@spawn")) {
				SpawnEntry entry = new SpawnEntry();
				entry.x = (short) intValue(fields, "@x");
				entry.y = (short) intValue(fields, "@y");
				entry.type = (short) intValue(fields, "@type");
				spawns.addElement(new Object[] {new Integer(intValue(fields, "@frame")), entry});
			} else if (tag.equals("@rect")) {
				Rect r = new Rect(intValue(fields, "@x"), intValue(fields, "@y"), intValue(fields, "@w"),
						intValue(fields, "@h"));
				r.type = intValue(fields, "@type");
				rects.addElement(r);
			}
		}
		this.tileSheets = new TileSheet[sheets.size()];
		sheets.copyInto(this.tileSheets);
		this.tileFrames = new TileFrame[frames.size()];
		frames.copyInto(this.tileFrames);
		// At least one frame array is always made, even for a count of 0 or less. Cells whose
		// frame is at or beyond the count are never picked up. For example, with @tiles=2, a row
		// with @frame=3 is lost.
		this.tileCells = new TileCell[tileFrameCount < 1 ? 1 : tileFrameCount][];
		for (int f = 0; f < this.tileCells.length; f++) {
			this.tileCells[f] = (TileCell[]) byFrame(cells, f, true);
		}
		this.spawnEntries = new SpawnEntry[spawnFrameCount < 1 ? 1 : spawnFrameCount][];
		for (int f = 0; f < this.spawnEntries.length; f++) {
			this.spawnEntries[f] = (SpawnEntry[]) byFrame(spawns, f, false);
		}
		// Every rectangle goes into the single group entries[0], in file order.
		this.entries = new Rect[1][rects.size()];
		rects.copyInto(this.entries[0]);
	}

	// 取出属于动画帧 f 的记录
	private static Object[] byFrame(Vector list, int f, boolean tiles) {
		int n = 0;
		for (int i = 0; i < list.size(); i++) {
			if (((Integer) ((Object[]) list.elementAt(i))[0]).intValue() == f) {
				n++;
			}
		}
		Object[] result = tiles ? new TileCell[n] : new SpawnEntry[n];
		n = 0;
		for (int i = 0; i < list.size(); i++) {
			Object[] pair = (Object[]) list.elementAt(i);
			if (((Integer) pair[0]).intValue() == f) {
				result[n++] = pair[1];
			}
		}
		return result;
	}

	/**
	 * Frees the text once the arrays are built. After this, parse would yield only the defaults.
	 */
	public final void finish() {
		this.text = null;
	}
}
