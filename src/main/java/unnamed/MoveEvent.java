package unnamed;

// STAGE_CHANGE_EVENT（3）：换到地图 stageId，主角朝向 dir（1 左/上，2 右/下，0 不变）站在 (x, y)
public final class MoveEvent extends Command {
	public short stageId;
	public byte dir;
	public short x;
	public short y;

	/**
	 * The type goes to Command unchanged, and dir is stored without a range check.
	 */
	public MoveEvent(short type, short stageId, byte dir, short x, short y) {
		super(type);
		this.stageId = stageId;
		this.dir = dir;
		this.x = x;
		this.y = y;
	}
}
