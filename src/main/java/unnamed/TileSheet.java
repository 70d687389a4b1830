/*
 * Map image record: index and PNG path, with image left null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// 地图图块所在的图片
public final class TileSheet {
	public byte index;
	public String path;
	public Image image;
}
