/*
 * Map item command registered as command code 1, holding an id, a facing byte and a bounding Rect
 * filled from the given position and size; it starts enabled.
 */
package unnamed;

import java.util.Vector;

public final class ItemEntity extends Command {
	public int id;
	public byte dir;
	public Vector eventGroups;
	public Vector extras;
	public Rect bounds;

	public ItemEntity(short code, int i, short px, short py, short pw, short ph, byte dir) {
		super((short)1);
		this.id = -1;
		this.enabled = true;
		this.id = i;
		this.bounds = new Rect();
		this.bounds.x = px;
		this.bounds.y = py;
		this.bounds.width = pw;
		this.bounds.height = ph;
		this.dir = dir;
	}
}
