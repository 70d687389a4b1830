/*
 * The shared game makes test order matter, so name order runs a, b, then c. Tests a and b each
 * leave the main menu usable. Test c leaves the menu for the story, so it has to run last.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Without a save: 继续游戏 says 没有游戏存档 and the menu works again; 开始游戏 goes straight to the story. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuNoSaveTest {
	@BeforeClass
	public static void startGame() throws Exception {
		GameDriver.startToMainMenu();
	}

	private static int selected() {
		return GameDriver.num("MainMenuScene", "instance.selectedIndex");
	}

	@Test
	public void a_continueSaysNoSaveAndTheMenuWorksAgainWhenTheMessageCloses() throws Exception {
		GameDriver.chooseMenuEntry("继续游戏");
		assertArrayEquals(new String[] {"没有游戏存档"}, (String[]) GameDriver.get("GameMenu", "messageLines"));
		// Paints one frame while the message is up, so its drawing code runs at least once.
		GameDriver.frame();
		int at = selected();
		GameDriver.press(GameDriver.DOWN);
		// While the message shows, DOWN must not move the selection.
		assertEquals("the menu is locked under the message", at, selected());
		GameDriver.waitFor("the message to close by itself", 10000, () -> GameDriver.get("GameMenu", "messageLines") == null);
		// When the message times out, continueBlocked has to be cleared as well, or the menu would
		// stay locked.
		assertEquals(0, GameDriver.num("MainMenuScene", "continueBlocked"));
		GameDriver.press(GameDriver.DOWN);
		assertEquals(at + 1, selected());
		// Moves back to the entry it started on before the next test.
		GameDriver.press(GameDriver.UP);
	}

	@Test
	public void b_aKeyClosesTheMessageAndReleasesTheMenu() throws Exception {
		GameDriver.chooseMenuEntry("继续游戏");
		// Choosing 继续游戏 without a save sets continueBlocked to 1 for as long as the message is up.
		assertEquals(1, GameDriver.num("MainMenuScene", "continueBlocked"));
		assertNotNull(GameDriver.get("GameMenu", "messageLines"));
		GameDriver.press(GameDriver.RIGHT_SOFT);
		// Any key, here the right soft key, closes the message at once and clears the block in the
		// same step.
		assertNull(GameDriver.get("GameMenu", "messageLines"));
		assertEquals(0, GameDriver.num("MainMenuScene", "continueBlocked"));
		int at = selected();
		GameDriver.press(GameDriver.UP);
		assertEquals(at - 1, selected());
	}

	@Test
	public void c_startGoesStraightToTheStoryWhichScrollsByItselfIntoTheGame() throws Exception {
		GameDriver.chooseMenuEntry("开始游戏");
		assertEquals(6, GameDriver.num("GameMenu", "state"));
		int first = GameDriver.num("MainMenuScene", "instance.scrollOffset");
		// scrollOffset falls as the text moves up; the wait needs a drop of more than 10 from its
		// first value.
		GameDriver.waitFor("the story to scroll", 5000, () -> GameDriver.num("MainMenuScene", "instance.scrollOffset") < first - 10);
		// jump near the end of the text, then let it run out by itself
		Object menu = GameDriver.get("MainMenuScene", "instance");
		int lines = ((String[]) GameDriver.field(menu, "storyLines")).length;
		// With 40 lines and lineHeight 16 this sets scrollOffset to -39·16 + 20 = -604.
		GameDriver.setField(menu, "scrollOffset", (short) (-(lines - 1) * GameDriver.num("Display", "lineHeight") + 20));
		// nextScene is 1 during the story and turns 2 once the game scene is requested at the end
		// of the text.
		assertEquals(1, GameDriver.num("Display", "nextScene"));
		GameDriver.waitFor("the game scene", 30000, () -> GameDriver.num("Display", "nextScene") == 2);
	}
}
