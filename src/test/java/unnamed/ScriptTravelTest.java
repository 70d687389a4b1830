package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.state;
import static unnamed.GameDriver.talk;
import static unnamed.GameDriver.choose;

import java.util.Vector;

import org.junit.Test;

/**
 * Once the opening is over (its behaviour deleted) the elder's next behaviour offers the big map: declined,
 * then opened, it lists the village and its open exits and travels to the one chosen; there the 军师 saves the game
 * and loads it back.
 */
public class ScriptTravelTest {

	@Test
	public void theElderOpensTheBigMapAndTheAdvisorSavesAndLoads() throws Exception {
		GameDriver.startNewGame(false);
		((Vector) GameDriver.get("GameMenu", "deletedEvents")).addElement("11"); // the opening is over
		// With 11 deleted, option 1 of the elder is his farewell line.
		choose(240, 1);
		assertEquals("路上小心。", talk());
		assertEquals(7, GameDriver.talkThrough());

		choose(240, 0);
		assertEquals("the big map", 17, state());
		assertEquals(0, GameDriver.num("GameMenu", "movieMode"));
		assertEquals("the village and its two open exits", 2, ((Vector) GameDriver.get("GameMenu", "instance.places")).size());
		// Two DOWNs then FIRE travel to map 55, where the hero arrives at x 380.
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("the advisor's house", 10000, () -> GameDriver.num("MapManager", "mapId") == 55 && state() == 7
				&& GameDriver.num("FadeEffect", "active") == 0);
		assertEquals(380, GameDriver.num("GameMenu", "player.posX"));

		choose(250, 0);
		assertEquals("已经记下了。", talk());
		assertEquals(7, GameDriver.talkThrough());
		assertTrue((Boolean) GameDriver.call("SaveManager", "hasSavedData"));
		Object saved = GameDriver.get("GameMenu", "player");
		int gold = GameDriver.num("GameMenu", "player.gold");
		// Gold is added after the save, so the load must bring back the earlier amount on a new
		// hero object.
		GameDriver.invoke(saved, "addGold", 500);

		choose(250, 1);
		GameDriver.waitFor("the fade out", 3000, () -> state() == 20);
		GameDriver.waitFor("the loaded game", 10000, () -> state() == 7 && GameDriver.num("FadeEffect", "active") == 0);
		assertNotSame(saved, GameDriver.get("GameMenu", "player"));
		assertEquals(55, GameDriver.num("MapManager", "mapId"));
		// The load puts the hero back at x 250, where he saved, not the arrival x 380.
		assertEquals(250, GameDriver.num("GameMenu", "player.posX"));
		assertEquals(gold, GameDriver.num("GameMenu", "player.gold"));
	}
}
