/*
 * Base event record: GameMenu.run switches on its numeric type.
 */
package unnamed;

// 脚本事件的基类，type 为事件编号
public class Command {
	public short type;
	public boolean enabled;

	public Command(short type) {
		this.type = type;
	}
}
