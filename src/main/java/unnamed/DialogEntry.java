package unnamed;

public final class DialogEntry extends Command {
	public String label;
	public Role target;
	public int amount;
	public boolean flagged;

	public DialogEntry(short code, String label, Role target, int amount, boolean defaultId) {
		super((short)0);
		this.label = label;
		this.target = target;
		this.amount = amount;
		this.flagged = defaultId;
	}
}
