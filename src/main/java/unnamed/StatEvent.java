/*
 * Script command for a camera move to (destX, destY) at the given speed, with values stored
 * unchanged.
 */
package unnamed;

// FOCUS_MOVE_EVENT（4）：镜头以 speed 移到 (destX, destY)，-1 表示该方向不动
public final class StatEvent extends Command {
	public short speed;
	public short destX;
	public short destY;

	public StatEvent(short type, short speed, short destX, short destY) {
		super(type);
		this.speed = speed;
		this.destX = destX;
		this.destY = destY;
	}
}
