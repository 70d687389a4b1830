package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.state;
import static unnamed.GameDriver.talk;
import static unnamed.GameDriver.message;
import static unnamed.GameDriver.choose;

import java.util.Vector;

import org.junit.Test;

/**
 * The village's smith and merchant. The enchant and shop screens open from the script and the script goes
 * on when they close; the item check both ways, the item taken, the smith gone and back through a black fade and a
 * wait, the weapon given back; the paid story (SMS_SEND) refused, unpaid and paid.
 */
public class ScriptSmithMerchantTest {

	static Object hero() {
		return GameDriver.get("GameMenu", "player");
	}

	/** Option 0 of the NPC at x opens a screen; the right soft key closes it and the script goes on with its line. */
	static void screenThenTalk(int x, int screen, String line) throws Exception {
		choose(x, 0);
		assertEquals(screen, state());
		// The right soft key closes the screen. The script resumes on its own, so the test waits
		// for it rather than pressing again.
		GameDriver.press(GameDriver.RIGHT_SOFT);
		GameDriver.waitFor("the script going on", 2000, () -> state() == 11);
		assertEquals(line, talk());
		// talkThrough returns the state reached once the talk is over.
		assertEquals(7, GameDriver.talkThrough());
	}

	@Test
	public void theSmithEnchantsAndRepairsTheMerchantSellsAndTellsAPaidStory() throws Exception {
		// This test starts its own game. From x 560, walking right and confirming with FIRE and
		// the left soft key reaches map 1001.
		GameDriver.startNewGame(false);
		GameDriver.setField(hero(), "posX", (short) 560);
		GameDriver.hold(GameDriver.RIGHT, 400);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.LEFT_SOFT);
		GameDriver.waitFor("the village", 10000, () -> GameDriver.num("MapManager", "mapId") == 1001 && state() == 7
				&& GameDriver.num("FadeEffect", "active") == 0);

		// 附魔: the enchant screen, and the smith speaks again once it is closed
		screenThenTalk(200, 26, "兵器用得顺手再来。");

		// 修理雷剑 without, then with the 妖骨
		choose(200, 1);
		assertTrue(talk().startsWith("断剑要用妖骨"));
		assertEquals(7, GameDriver.talkThrough());
		// Weapon 2 is taken away and item 18 given so the repair branch runs. The weapon count of
		// three at the end shows a weapon was given back.
		GameDriver.invoke(hero(), "removeWeapon", (byte) 2);
		GameDriver.invoke(hero(), "addItem", GameDriver.type("Item").getConstructor(int.class).newInstance(18));
		choose(200, 1);
		assertTrue(talk().startsWith("妖骨！"));
		GameDriver.press(GameDriver.FIRE);
		assertEquals("失去 妖骨 ×1", message());
		assertEquals(0, ((Number) GameDriver.invoke(hero(), "countItem", 18)).intValue());
		Object smith = ((Vector) GameDriver.get("GameMenu", "npcs")).elementAt(0);
		// Inactive smith, black centre pixel and state 10 must hold in the same check.
		GameDriver.waitFor("the black while the smith is away", 3000, () -> state() == 10
				&& !(Boolean) GameDriver.field(smith, "active") && GameDriver.pixel(GameDriver.frame(), 120, 160) == 0);
		GameDriver.waitFor("the smith back", 5000, () -> state() == 11);
		assertTrue((Boolean) GameDriver.field(smith, "active"));
		assertEquals("雷剑修好了，比以前更锋利！", talk());
		assertEquals(7, GameDriver.talkThrough());
		assertEquals("获得武器 雷剑", message());
		assertEquals(3, ((Vector) GameDriver.field(hero(), "weapons")).size());

		// 买东西: the shop, and the merchant speaks once it is closed
		screenThenTalk(400, 25, "客官慢走！");

		// 听故事: the paid story, refused, then unpaid, then paid; once paid it is open for good
		choose(400, 1);
		assertEquals(12, state());
		assertTrue(talk().startsWith("开启剧情「商人的往事」"));
		// DOWN then FIRE picks the second answer, refusing the payment.
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		assertEquals("那就下次再说吧。", talk());
		assertEquals(7, GameDriver.talkThrough());
		choose(400, 1);
		// FIRE on the first answer tries to pay. Unapproved, the purchase fails and the script
		// goes the refused way.
		GameDriver.press(GameDriver.FIRE);
		assertEquals("购买失败", message());
		assertEquals("那就下次再说吧。", talk());
		assertEquals(7, GameDriver.talkThrough());
		// The approval covers the next purchase only.
		GameDriver.call("PaymentService", "approveNextPurchase");
		choose(400, 1);
		GameDriver.press(GameDriver.FIRE);
		assertTrue(talk().startsWith("那年我在妖洞外"));
		assertEquals(7, GameDriver.talkThrough());
		assertEquals(1, ((Number) GameDriver.invoke(hero(), "countItem", 8)).intValue());
		// Once paid, the story opens without asking to pay again.
		choose(400, 1);
		assertTrue("no second payment", talk().startsWith("那年我在妖洞外"));
		assertEquals(7, GameDriver.talkThrough());
		assertFalse(GameDriver.num("GameMenu", "movieMode") == 1);
	}
}
