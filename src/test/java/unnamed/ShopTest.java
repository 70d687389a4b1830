/*
 * Opens the shop screen straight through GameMenu.openShop and checks one purchase paid from the
 * hero's gold into the bag, then one refused for too little gold. Both tests share a single game
 * started once and run in name order, so the second test begins with the 70 gold the first one
 * leaves.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The shop (SHOP_EVENT, code 16) sells the item table's priced items for gold. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
	@BeforeClass
	public static void startGame() throws Exception {
		GameDriver.startNewGame(false);
	}

	/**
	 * Looks the item up with the hero's findItem; an item the bag does not hold counts as 0.
	 */
	static int count(int itemId) {
		Object item = GameDriver.invoke(GameDriver.get("GameMenu", "player"), "findItem", itemId);
		return item == null ? 0 : ((Number) GameDriver.field(item, "count")).intValue();
	}

	@Test
	public void a_buyingAPotionForGold() throws Exception {
		GameDriver.setField(GameDriver.get("GameMenu", "player"), "gold", 120);
		GameDriver.call("GameMenu", "openShop"); // what the script's code 16 does
		assertEquals(25, GameDriver.num("GameMenu", "state"));
		int potions = count(0);
		GameDriver.press(GameDriver.FIRE); // 小还丹, 50
		// 120 gold less the potion's price of 50 leaves 70.
		assertEquals(70, GameDriver.num("GameMenu", "player.gold"));
		assertEquals(potions + 1, count(0));
		assertArrayEquals(new String[] {"购买成功"}, (String[]) GameDriver.get("GameMenu", "messageLines"));
		GameDriver.frame();
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(7, GameDriver.num("GameMenu", "state"));
	}

	@Test
	public void b_tooLittleGoldBuysNothing() throws Exception {
		GameDriver.call("GameMenu", "openShop");
		GameDriver.press(GameDriver.DOWN); // 中还丹, 150
		int potions = count(1);
		// LEFT_SOFT tries to buy the 150-gold item now selected, so 70 gold is too little: gold
		// and count stay as they were and the shop stays open in state 25.
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(70, GameDriver.num("GameMenu", "player.gold"));
		assertEquals(potions, count(1));
		assertArrayEquals(new String[] {"金钱不足"}, (String[]) GameDriver.get("GameMenu", "messageLines"));
		assertEquals(25, GameDriver.num("GameMenu", "state"));
	}
}
