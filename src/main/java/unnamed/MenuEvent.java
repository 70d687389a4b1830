/*
 * Script command that shows a prompt and its option labels. Choosing option i runs
 * optionEvents[i]. All values are stored as passed in.
 */
package unnamed;

// SELECT_OPERATE_EVENT（5）：提示 hint，两个选项 options，选第 i 项执行行为 optionEvents[i]
public final class MenuEvent extends Command {
	public int selectId;
	public String hint;
	public String[] options;
	public int[] optionEvents;

	public MenuEvent(short type, int selectId, String hint, String[] options, int[] optionEvents) {
		super(type);
		this.selectId = selectId;
		this.hint = hint;
		this.options = options;
		this.optionEvents = optionEvents;
	}
}
