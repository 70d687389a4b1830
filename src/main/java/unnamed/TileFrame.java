/*
 * Plain record of one tile's sheet, source region and flip flags.
 */
package unnamed;

// 一种图块：在图片 sheet 上的区域与翻转
public final class TileFrame {
	public short id;
	public byte sheet;
	public int srcX;
	public int srcY;
	public int width;
	public int height;
	public byte flipX;
	public byte flipY;
}
