/*
 * Mutable box with a position, a size and a map-block type. set and setPos overwrite in place, so
 * one instance can be reused. The type is never set by any constructor.
 */
package unnamed;

// 矩形框：碰撞框、攻击框、地图块（type：1 地面，7 可穿越地面，2/6 斜坡，4/5 墙，3 顶）
public final class Rect {
	public int x;
	public int y;
	public int width;
	public int height;
	public int type;

	public Rect() {
	}

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void setPos(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
