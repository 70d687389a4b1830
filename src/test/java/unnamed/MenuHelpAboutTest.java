/*
 * All tests share one game, started once in @BeforeClass, and their order is not fixed. Each test
 * therefore ends with the right soft key back in state 0. chooseMenuEntry then walks DOWN from
 * wherever the selection was left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** 游戏帮助 and 游戏关于: wrapped texts in a framed panel, UP/DOWN scroll, right soft key back. */
public class MenuHelpAboutTest {
	@BeforeClass
	public static void startGame() throws Exception {
		GameDriver.startToMainMenu();
	}

	private static int top() {
		return GameDriver.num("GameMenu", "textTop");
	}

	@Test
	public void helpShowsTheWrappedTextInAFramedPanelAndScrolls() throws Exception {
		GameDriver.chooseMenuEntry("游戏帮助");
		assertEquals(2, GameDriver.num("GameMenu", "state"));
		String[] lines = (String[]) GameDriver.get("GameMenu", "textLines");
		assertEquals("【操作】", lines[0]);
		Font font = (Font) GameDriver.get("Display", "font");
		int width = GameDriver.num("GameMenu", "panelWidth");
		// Every wrapped line must fit the panel width minus 24 pixels of margin.
		for (String line : lines)
			assertTrue(line, font.stringWidth(line) <= width - 24);
		Image frame = GameDriver.frame();
		// The panel is centred, so a width of 200 gives left = 20; middle is 100 pixels below the
		// panel's top edge.
		int left = (240 - width) / 2, middle = (320 - GameDriver.num("GameMenu", "panelHeight")) / 2 + 100;
		// Eight pixels inside the right edge is panel fill, the left edge pixel is the frame, and
		// the pixel just outside it is menu background, which must differ from the frame.
		assertEquals("the panel", 0xF7C7AB, GameDriver.pixel(frame, left + width - 8, middle));
		assertNotEquals("its frame", 0xF7C7AB, GameDriver.pixel(frame, left, middle));
		assertNotEquals("the menu behind it", GameDriver.pixel(frame, left, middle), GameDriver.pixel(frame, left - 1, middle));
		GameDriver.press(GameDriver.DOWN);
		// One DOWN moves textTop from 0 to 1.
		assertEquals(1, top());
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(0, GameDriver.num("GameMenu", "state"));
	}

	@Test
	public void scrollingStopsAtBothEnds() throws Exception {
		GameDriver.chooseMenuEntry("游戏帮助");
		// last is the highest textTop allowed: with 30 lines and 10 visible, it is 20.
		int last = ((String[]) GameDriver.get("GameMenu", "textLines")).length - (int) GameDriver.call("GameMenu", "visibleLines");
		assertTrue("the help is longer than the panel", last > 0);
		GameDriver.press(GameDriver.UP);
		assertEquals(0, top());
		// Two presses past last show that DOWN clamps there instead of running past the end.
		for (int i = 0; i < last + 2; i++)
			GameDriver.press(GameDriver.DOWN);
		assertEquals(last, top());
		GameDriver.press(GameDriver.UP);
		assertEquals(last - 1, top());
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(0, GameDriver.num("GameMenu", "state"));
	}

	@Test
	public void aboutShowsItsTextAndRightSoftKeyGoesBack() throws Exception {
		GameDriver.chooseMenuEntry("游戏关于");
		assertEquals(3, GameDriver.num("GameMenu", "state"));
		assertEquals("暗影神剑", ((String[]) GameDriver.get("GameMenu", "textLines"))[0]);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(0, GameDriver.num("GameMenu", "state"));
		// Leaving About clears textLines.
		assertNull(GameDriver.get("GameMenu", "textLines"));
	}
}
