package unnamed;

public final class Weapon {
	private static String[] skillNames = {
		"追风刺",
		"炎之力",
		"雷之力"
	};
	private static String[] itemNames = {
		"风魔刃",
		"炎龙剑",
		"雷剑"
	};

	public byte kind;
	public byte[] slots = {
		-1,
		-1,
		-1
	};

	public Weapon(byte slot) {
		kind = slot;
	}

	public final String getItemName() {
		return itemNames[kind];
	}

	public final void setSlot(byte slot, byte skill) {
		slots[slot] = skill;
		if (skill >= 0 && skill < MapScriptLoader.useCounts.length) {
			MapScriptLoader.useCounts[skill]++;
		}
	}

	public static String getSkillName(byte which) {
		return skillNames[which];
	}

	public final byte getSlot(byte index) {
		return slots[index];
	}

	// description string of enchantment at provided slot, else special text value for blank slot
	public final String getEnchantName(byte index) {
		String desc = MapScriptLoader.getName(slots[index]);

		if (desc == null)
			return "未附魔";

		return desc;
	}

	// sum bonus values of the slots holding skills 0 to 2
	public final int sumGroup0Bonus() {
		int total = 0;

		for (byte i = 0; i < slots.length; i++) {
			if (slots[i] == 0) {
				total += MapScriptLoader.getValue(slots[i]);
			}
			else if (slots[i] == 1) total += MapScriptLoader.getValue(slots[i]);
			else if (slots[i] == 2) total += MapScriptLoader.getValue(slots[i]);
		}

		return total;
	}

	public final int sumGroup1Bonus() {
		int total = 0;

		for (byte i = 0; i < slots.length; i++) {
			if (slots[i] == 3) {
				total += MapScriptLoader.getValue(slots[i]);
			}
			else if (slots[i] == 4) total += MapScriptLoader.getValue(slots[i]);
			else if (slots[i] == 5) total += MapScriptLoader.getValue(slots[i]);
		}

		return total;
	}

	public final int sumGroup2Bonus() {
		int total = 0;

		for (byte i = 0; i < slots.length; i++) {
			if (slots[i] == 6) {
				total += MapScriptLoader.getValue(slots[i]);
			}
			else if (slots[i] == 7) total += MapScriptLoader.getValue(slots[i]);
			else if (slots[i] == 8) total += MapScriptLoader.getValue(slots[i]);
		}

		return total;
	}

	public final int sumGroup3Bonus() {
		int total = 0;

		for (byte i = 0; i < slots.length; i++) {
			if (slots[i] == 9) {
				total += MapScriptLoader.getValue(slots[i]);
			}
			else if (slots[i] == 10) total += MapScriptLoader.getValue(slots[i]);
			else if (slots[i] == 11) total += MapScriptLoader.getValue(slots[i]);
		}

		return total;
	}

	public final int sumGroup4Bonus() {
		int total = 0;

		for (byte i = 0; i < slots.length; i++) {
			if (slots[i] == 12) {
				total += MapScriptLoader.getValue(slots[i]);
			}
			else if (slots[i] == 13) total += MapScriptLoader.getValue(slots[i]);
			else if (slots[i] == 14) total += MapScriptLoader.getValue(slots[i]);
		}

		return total;
	}
}
