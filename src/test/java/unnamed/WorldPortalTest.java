package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * On the first map's portal FIRE asks 是否返回村庄 …？; 否 goes back to play, 是 fades out, moves the
 * hero to the village at the exit's destination and fades in; there the closed portal says 关卡未开启.
 */
public class WorldPortalTest {
	@Test
	public void openPortalAsksAndTravelsClosedPortalRefuses() throws Exception {
		GameDriver.startNewGame(false);
		Object hero = GameDriver.get("GameMenu", "player");
		GameDriver.setField(hero, "posX", (short) 560);
		GameDriver.hold(GameDriver.RIGHT, 400);
		GameDriver.press(GameDriver.FIRE);
		// State 29 is the question; 7 is normal play, where 否 (RIGHT_SOFT) returns.
		assertEquals(29, GameDriver.num("GameMenu", "state"));
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals("否", 7, GameDriver.num("GameMenu", "state"));
		assertEquals(1, GameDriver.num("MapManager", "mapId"));

		GameDriver.press(GameDriver.FIRE);
		assertEquals(29, GameDriver.num("GameMenu", "state"));
		GameDriver.press(GameDriver.LEFT_SOFT);
		// State 20 is the fade-out. The arrival counts only once the map is 1001, play has resumed
		// and the fade is no longer active.
		GameDriver.waitFor("the fade out", 5000, () -> GameDriver.num("GameMenu", "state") == 20);
		GameDriver.waitFor("the fade in on the village", 10000, () -> GameDriver.num("MapManager", "mapId") == 1001
				&& GameDriver.num("GameMenu", "state") == 7 && GameDriver.num("FadeEffect", "active") == 0);
		// x 160 is the exit's destination in the village.
		assertEquals(160, GameDriver.num("GameMenu", "player.posX"));

		// the village's portal to the cave is closed
		GameDriver.setField(hero, "posX", (short) 520);
		// On the closed portal FIRE leaves the game in play (state 7) and only shows the message.
		GameDriver.press(GameDriver.FIRE);
		assertEquals(7, GameDriver.num("GameMenu", "state"));
		assertEquals("关卡未开启", GameDriver.message());
	}
}
