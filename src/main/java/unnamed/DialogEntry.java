/*
 * Dialogue command holding one line of text, its speaker (as a Role and an id) and whether the
 * speaker turns toward the hero; it registers as command code 0.
 */
package unnamed;

public final class DialogEntry extends Command {
	public String text;
	public Role speaker;
	public int speakerId;
	public boolean turnToHero;

	public DialogEntry(short code, String text, Role speaker, int speakerId, boolean turnToHero) {
		super((short)0);
		this.text = text;
		this.speaker = speaker;
		this.speakerId = speakerId;
		this.turnToHero = turnToHero;
	}
}
