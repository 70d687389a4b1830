package unnamed;

import java.util.Vector;

public final class ItemEntity extends Command {
	public int index;
	public byte kind;
	public Vector entries;
	public Vector extras;
	public Rect details;

	public ItemEntity(short code, int i, short px, short py, short pw, short ph, byte kind) {
		super((short)1);
		this.index = -1;
		this.enabled = true;
		this.index = i;
		this.details = new Rect();
		this.details.x = px;
		this.details.y = py;
		this.details.width = pw;
		this.details.height = ph;
		this.kind = kind;
	}
}
