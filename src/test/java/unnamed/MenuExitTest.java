/*
 * Drives the exit confirm from the main menu with music on. The first visit is declined with 否,
 * which must restore state 0 and start track 0 again. The second visit is reopened with FIRE and
 * accepted with 是, and the test then waits until the current MIDlet is no longer the game and its
 * static instance is cleared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** 退出游戏: the confirm 确认退出 (state 100); 否 returns to the menu with its music, 是 ends the MIDlet. */
public class MenuExitTest {
	@Test
	public void noReturnsToTheMenuWithMusicAndYesEndsTheMidlet() throws Exception {
		GameDriver.start();
		GameDriver.answerMusicPrompt(GameDriver.LEFT_SOFT); // 是：开启音乐
		// The static BgmPlayer.instance is captured once, so the later checks of its player field
		// look at the same object while the track is stopped and started again.
		Object bgm = GameDriver.get("BgmPlayer", "instance");

		GameDriver.chooseMenuEntry("退出游戏");
		assertEquals(100, GameDriver.num("GameMenu", "state"));
		assertNull("the music stops under the confirm", GameDriver.field(bgm, "player"));
		GameDriver.press(GameDriver.RIGHT_SOFT); // 否
		assertEquals(0, GameDriver.num("GameMenu", "state"));
		assertNotNull("the menu music plays again", GameDriver.field(bgm, "player"));
		assertEquals(0, GameDriver.num("BgmPlayer", "currentTrack"));

		// FIRE on the entry that is still selected reopens the confirm without walking the menu a
		// second time.
		GameDriver.press(GameDriver.FIRE);
		assertEquals(100, GameDriver.num("GameMenu", "state"));
		GameDriver.press(GameDriver.LEFT_SOFT); // 是
		GameDriver.waitFor("the MIDlet to end", 5000,
				() -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("ahu.fm.midlet.GameMidlet"));
		assertNull(GameDriver.get("ahu.fm.midlet.GameMidlet", "instance"));
	}
}
