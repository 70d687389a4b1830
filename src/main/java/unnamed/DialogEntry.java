package unnamed;

public final class DialogEntry extends Command {
	public String label;
	public Actor2 target;
	public int amount;
	public boolean flagged;

	public DialogEntry(short code, String label, Actor2 target, int amount, boolean defaultId) {
		super((short)0);
		this.label = label;
		this.target = target;
		this.amount = amount;
		this.flagged = defaultId;
	}
}
