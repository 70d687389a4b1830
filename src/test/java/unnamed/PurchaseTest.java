package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The shop's paid packs and the story's paid unlock ask the billing stand-in, which answers
 * unpaid: refused, nothing given. Only the test's approveNextPurchase() makes one answer paid: then /tt's contents
 * are given and recorded in the purchase lists that SaveManager.saveSms stores and loadSms gives back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
	/**
	 * The tests run in name order and share one game. The shop cursor set here and each test's
	 * purchases carry into the next, so b relies on a leaving allEntries empty.
	 */
	@BeforeClass
	public static void startGame() throws Exception {
		GameDriver.startNewGame(false);
		GameDriver.call("GameMenu", "openShop");
		// Three UPs wrap round from the first item.
		for (int i = 0; i < 3; i++)
			GameDriver.press(GameDriver.UP); // from the first item up round to 欢乐大礼包一
	}

	private static String[] message() {
		return (String[]) GameDriver.get("GameMenu", "messageLines");
	}

	@Test
	public void a_anUnpaidPackIsRefusedAndGivesNothing() throws Exception {
		int gold = GameDriver.num("GameMenu", "player.gold");
		int potions = ShopTest.count(0);
		GameDriver.press(GameDriver.FIRE);
		assertArrayEquals(new String[] {"购买失败"}, message());
		assertEquals(potions, ShopTest.count(0));
		assertEquals(gold, GameDriver.num("GameMenu", "player.gold"));
		assertTrue(((Vector) GameDriver.get("GameMenu", "allEntries")).isEmpty());
		// State 25 is where the refusal leaves the shop.
		assertEquals(25, GameDriver.num("GameMenu", "state"));
	}

	@Test
	public void b_aPaidPackIsGivenRecordedAndStored() throws Exception {
		int potions = ShopTest.count(0), revives = ShopTest.count(7);
		// The approval covers one purchase only, as the end of this test shows.
		GameDriver.call("PaymentService", "approveNextPurchase");
		GameDriver.press(GameDriver.FIRE);
		assertArrayEquals(new String[] {"购买成功"}, message());
		assertEquals(potions + 3, ShopTest.count(0));
		assertEquals(revives + 1, ShopTest.count(7));
		// One entry per unit given, by item id: 3 of item 0, 2 of item 3 and 1 of item 7.
		assertEquals(java.util.Arrays.asList("0", "0", "0", "3", "3", "7"), GameDriver.get("GameMenu", "allEntries"));
		// the store gives the purchase back, as to a hero continued from an older save
		Object fresh = GameDriver.call("PlayerHero", "create");
		// loadSms on a new hero must give back exactly the 3 potions bought.
		GameDriver.call("SaveManager", "loadSms", fresh);
		Object item = GameDriver.invoke(fresh, "findItem", 0);
		assertEquals(3, ((Number) GameDriver.field(item, "count")).intValue());
		// the approval was for one purchase only
		GameDriver.press(GameDriver.FIRE);
		assertArrayEquals(new String[] {"购买失败"}, message());
		assertEquals(potions + 3, ShopTest.count(0));
	}

	@Test
	public void c_theGoldPackAndTheStoryAreOpenedOnlyByAPayment() throws Exception {
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.DOWN); // 20000金钱
		int gold = GameDriver.num("GameMenu", "player.gold");
		GameDriver.call("PaymentService", "approveNextPurchase");
		GameDriver.press(GameDriver.FIRE);
		assertEquals(gold + 20000, GameDriver.num("GameMenu", "player.gold"));
		// The 20000 is also kept in pendingCountA.
		assertEquals(20000, GameDriver.num("GameMenu", "pendingCountA"));
		GameDriver.press(GameDriver.RIGHT_SOFT);

		// SMS_SEND_EVENT (code 50): the story's 开启剧情
		assertFalse((Boolean) GameDriver.call("PurchaseOffers", "canOpenStory", 2));
		assertEquals(0, GameDriver.num("GameMenu", "active"));
		GameDriver.call("PaymentService", "approveNextPurchase");
		assertTrue((Boolean) GameDriver.call("PurchaseOffers", "canOpenStory", 2));
		assertEquals(1, GameDriver.num("GameMenu", "active"));
		assertEquals(7, GameDriver.num("GameMenu", "state"));
	}
}
