/*
 * Generic command that carries up to one string, five ints and a flag, with one constructor per
 * combination of fields. Fields that a constructor doesn't set keep the Java defaults of 0, null
 * or false. Some constructors pass the given code to Command, and others register under a fixed
 * code.
 */
package unnamed;

public final class Message extends Command {
	public String text;
	public int value;
	public int secondary;
	public int tertiary;
	public int modifier;
	public int slot;
	public boolean flag;

	public Message(short code) {
		super(code);
	}

	public Message(short code, boolean flag) {
		super(code);
		this.flag = flag;
	}

	public Message(short code, String text) {
		// Text-only messages register under fixed command code 49.
		super((short)49);
		this.text = text;
	}

	public Message(short code, int value) {
		super(code);
		this.value = value;
	}

	public Message(short code, int value, int secondary) {
		super(code);
		this.value = value;
		this.secondary = secondary;
	}

	public Message(short code, int value, int secondary, int tertiary) {
		super(code);
		this.value = value;
		this.secondary = secondary;
		this.tertiary = tertiary;
	}

	public Message(short code, int value, int secondary, int tertiary, int modifier, String text) {
		// This form, with four ints plus text, registers under fixed command code 50.
		super((short)50);
		this.value = value;
		this.secondary = secondary;
		this.tertiary = tertiary;
		this.modifier = modifier;
		this.text = text;
	}

	public Message(short code, int value, int secondary, int tertiary, int modifier) {
		super(code);
		this.value = value;
		this.secondary = secondary;
		this.tertiary = tertiary;
		this.modifier = modifier;
	}

	public Message(short code, int value, int secondary, int tertiary, int modifier, int slot) {
		super(code);
		this.value = value;
		this.secondary = secondary;
		this.tertiary = tertiary;
		this.modifier = modifier;
		this.slot = slot;
	}

	public Message(short code, String text, int value) {
		// A text-and-value message registers under fixed command code 8.
		super((short)8);
		this.text = text;
		this.value = value;
	}

	public Message(short code, String text, int value, int secondary, int tertiary) {
		// A text-and-three-ints message registers under fixed command code 44.
		super((short)44);
		this.text = text;
		this.value = value;
		this.secondary = secondary;
		this.tertiary = tertiary;
	}
}
