/*
 * Weapon whose kind indexes fixed name tables and which holds three enchantment slots. setSlot
 * stores an enchantment id and counts the use in MapScriptLoader.useCounts. The sum methods each
 * add MapScriptLoader.getValue for the slots whose id falls in their group of three: 0-2, 3-5,
 * 6-8, 9-11 or 12-14.
 */
package unnamed;

public final class Weapon {
	private static String[] skillNames = {
		"追风刺",
		"炎之力",
		"雷之力"
	};
	private static String[] weaponNames = {
		"风魔刃",
		"炎龙剑",
		"雷剑"
	};

	public byte kind;
	/**
	 * -1 is the empty value for a slot.
	 */
	public byte[] slots = {
		-1,
		-1,
		-1
	};

	public Weapon(byte kind) {
		this.kind = kind;
	}

	/**
	 * kind must be 0 to 2 to index the three names.
	 */
	public final String getItemName() {
		return weaponNames[kind];
	}

	/**
	 * An id outside the useCounts range, such as -1, is stored but not counted.
	 */
	public final void setSlot(byte slot, byte enchant) {
		slots[slot] = enchant;
		if (enchant >= 0 && enchant < MapScriptLoader.useCounts.length) {
			MapScriptLoader.useCounts[enchant]++;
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
		// A null name from MapScriptLoader gives the fixed "not enchanted" label.
		String desc = MapScriptLoader.getName(slots[index]);

		if (desc == null)
			return "未附魔";

		return desc;
	}

	// sum bonus values of the slots holding skills 0 to 2
	public final int sumRegenBonus() {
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

	/**
	 * Uses the same scheme for ids 3 to 5. A repeated id counts once per slot, so slots {3, 3, -1}
	 * add getValue(3) twice.
	 */
	public final int sumSkillBonus() {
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

	/**
	 * Sums the values of slots holding ids 6 to 8.
	 */
	public final int sumGoldBonus() {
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

	/**
	 * Sums the values of slots holding ids 9 to 11.
	 */
	public final int sumExpBonus() {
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

	/**
	 * Sums the values of slots holding ids 12 to 14.
	 */
	public final int sumAttackBonus() {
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
