package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The enchant screen (附魔, GOTO_FUMO_EVENT, code 39) puts the enchants won so far into the
 * current weapon's three slots, and their bonuses then act in play.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnchantTest {
	@BeforeClass
	public static void startGame() throws Exception {
		// One game for all tests; the names fix the order, and b relies on the slots a filled.
		GameDriver.startNewGame(false);
	}

	private static Object weapon(int i) {
		return ((Vector) GameDriver.get("GameMenu", "player.weapons")).elementAt(i);
	}

	private static byte[] slots(int i) {
		return (byte[]) GameDriver.field(weapon(i), "slots");
	}

	@Test
	public void a_keysPutWonEnchantsIntoTheSlots() throws Exception {
		GameDriver.call("GameMenu", "openEnchant"); // what the script's code 39 does
		assertEquals(26, GameDriver.num("GameMenu", "state"));
		int w = GameDriver.num("GameMenu", "player.weaponIndex");
		// a level-1 hero has won 悟性 (9, more experience) and 锋利 (12, more attack)
		assertEquals(9, GameDriver.num("GameMenu", "enchantPick"));
		// DOWN reaches the enchant row, RIGHT moves from 9 to 12, and FIRE puts 12 in slot 0; then
		// DOWN, LEFT and FIRE put 9 in slot 1.
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.RIGHT);
		assertEquals(12, GameDriver.num("GameMenu", "enchantPick"));
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.LEFT);
		GameDriver.press(GameDriver.FIRE);
		assertEquals("锋利", GameDriver.invoke(weapon(w), "getEnchantName", (byte) 0));
		assertEquals("悟性", GameDriver.invoke(weapon(w), "getEnchantName", (byte) 1));
		assertEquals("未附魔", GameDriver.invoke(weapon(w), "getEnchantName", (byte) 2));
		GameDriver.frame();
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(7, GameDriver.num("GameMenu", "state"));
	}

	@Test
	public void b_onlyWonEnchantsAreOfferedAndTheSlotsBonusesAct() throws Exception {
		GameDriver.call("GameMenu", "openEnchant");
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.RIGHT);
		assertEquals("回春 (0) is not won yet", 9, GameDriver.num("GameMenu", "enchantPick"));
		// Once 回春 is won it is offered too, so two more RIGHTs now land on 0.
		GameDriver.call("MapScriptLoader", "unlockEnchant", (byte) 0);
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.RIGHT);
		assertEquals(0, GameDriver.num("GameMenu", "enchantPick"));
		// the weapon row: another weapon, its own slots
		GameDriver.press(GameDriver.UP);
		GameDriver.press(GameDriver.RIGHT);
		int other = GameDriver.num("GameMenu", "enchantWeapon");
		GameDriver.press(GameDriver.UP);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(0, slots(other)[2]);
		GameDriver.press(GameDriver.RIGHT_SOFT);

		// 悟性 in a slot of the weapon in hand: each gain of experience is that much larger
		Object hero = GameDriver.get("GameMenu", "player");
		int exp = GameDriver.num("GameMenu", "player.exp");
		GameDriver.invoke(hero, "addExp", 10);
		// The 10 gained plus 2 from 悟性 on the weapon in hand.
		assertEquals(exp + 10 + 2, GameDriver.num("GameMenu", "player.exp"));
		GameDriver.setField(hero, "weaponIndex", (byte) other);
		GameDriver.invoke(hero, "addExp", 10);
		// After the switch only the plain 10 is added, 22 in total.
		assertEquals("no 悟性 on the other weapon", exp + 22 + 0, GameDriver.num("GameMenu", "player.exp"));
	}
}
