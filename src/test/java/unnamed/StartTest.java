/*
 * Boots the game from the MIDlet and follows it through the splash's music prompt to the main
 * menu. It checks the 240×320 display, music switched on at volume 3, the splash released, eight
 * menu entries and a cursor that wraps at the top.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** GameMidlet → splash → music prompt → main menu with its entries. */
public class StartTest {
	@Test
	public void startReachesMainMenuAndMovesThroughEntries() throws Exception {
		GameDriver.start();
		GameDriver.waitFor("the music prompt", 20000, GameDriver::splashAsking);
		assertEquals(240, GameDriver.num("Display", "width"));
		assertEquals(320, GameDriver.num("Display", "height"));
		GameDriver.press(GameDriver.LEFT_SOFT); // 是：开启音乐
		GameDriver.waitFor("the main menu", 20000, () -> GameDriver.sceneIs("MainMenuScene")
				&& GameDriver.num("GameMenu", "state") == 0);
		assertTrue(GameDriver.num("BgmPlayer", "enabled") == 1);
		assertEquals(3, GameDriver.num("BgmPlayer", "volume"));
		String[] entries = (String[]) GameDriver.get("MainMenuScene", "instance.menuItems");
		assertEquals(8, entries.length);
		assertFalse("the splash was released", GameDriver.get("SplashScene", "instance") != null);
		// The cursor moves are checked only after the title's fade progress reaches 10.
		GameDriver.waitFor("the title to fade in", 10000, () -> GameDriver.num("MainMenuScene", "instance.progress") >= 10);
		int first = GameDriver.num("MainMenuScene", "instance.selectedIndex");
		GameDriver.press(GameDriver.DOWN);
		assertEquals(first + 1, GameDriver.num("MainMenuScene", "instance.selectedIndex"));
		// The last assert only holds if the first index is 0: DOWN goes to 1, one UP goes back to
		// 0, and the second UP wraps to index 7 of the 8 entries.
		GameDriver.press(GameDriver.UP);
		GameDriver.press(GameDriver.UP);
		assertEquals(entries.length - 1, GameDriver.num("MainMenuScene", "instance.selectedIndex"));
	}
}
