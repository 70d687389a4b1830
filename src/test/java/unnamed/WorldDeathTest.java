/*
 * Carries the hero past the prologue with two portal trips, village then map 55, and lets a
 * monster placed beside him take his single HP. The revive offer that follows is accepted with
 * LEFT_SOFT, but no purchase has been approved, so the payment answers unpaid. The game shows a
 * failure message, records no gift in allTasks, and returns to the main menu with no player left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * On a map past the prologue (55, through the village's portals) a monster kills the hero; the
 * revive offer asks with PurchaseOffers' prompt, the billing stand-in answers unpaid, and the game ends in the
 * main menu.
 */
public class WorldDeathTest {
	/**
	 * Puts the hero on the portal at portalX, where FIRE asks (state 29) and LEFT_SOFT says yes.
	 * It then waits for three things: the new map id, play again in state 7, and the fade
	 * finished.
	 */
	static void travel(int portalX, int toMap) throws Exception {
		GameDriver.setField(GameDriver.get("GameMenu", "player"), "posX", (short) portalX);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(29, GameDriver.num("GameMenu", "state"));
		GameDriver.press(GameDriver.LEFT_SOFT);
		GameDriver.waitFor("map " + toMap, 10000, () -> GameDriver.num("MapManager", "mapId") == toMap
				&& GameDriver.num("GameMenu", "state") == 7 && GameDriver.num("FadeEffect", "active") == 0);
	}

	@Test
	public void deathOffersReviveAndUnpaidEndsTheGame() throws Exception {
		GameDriver.startNewGame(false);
		travel(600, 1001);
		travel(880, 55);
		Object hero = GameDriver.get("GameMenu", "player");
		GameDriver.setField(hero, "hp", 1);
		// The monster is placed 40 pixels left of the hero, on the ground line at y 288.
		GameDriver.invoke("GameMenu", "addMonster", 1, 1, (short) (GameDriver.num("GameMenu", "player.posX") - 40),
				(short) 288, (short) 1);
		GameDriver.waitFor("the revive offer", 15000, () -> GameDriver.num("GameMenu", "state") == 21);
		assertEquals(0, GameDriver.num("GameMenu", "player.hp"));
		assertTrue(((String[]) GameDriver.get("PurchaseOffers", "purchasePrompts"))[2].startsWith("人物已死亡"));

		// No approveNextPurchase call comes before this press, so the purchase fails.
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals("购买失败", ((String[]) GameDriver.get("GameMenu", "messageLines"))[0]);
		assertTrue("no gift given or recorded", ((java.util.Vector) GameDriver.get("GameMenu", "allTasks")).isEmpty());
		GameDriver.waitFor("the main menu", 15000, () -> GameDriver.sceneIs("MainMenuScene")
				&& GameDriver.num("GameMenu", "state") == 0);
		assertEquals(null, GameDriver.get("GameMenu", "player"));
	}
}
