/*
 * Starts the game with music on through the prompt's 是, and both tests share that one run in no
 * fixed order. The first test swaps the player's vc for a proxy that records each setLevel call,
 * so it can see the level the game sends to the playing track. The second test pushes the volume
 * past both ends of 0…5 and checks that volume 0 stops the track and volume 1 starts it again.
 * Each test returns to menu state 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.Test;

/** 游戏设置: the sound panel sets the music volume (0…5) of the playing track. */
public class MenuSettingsTest {
	@BeforeClass
	public static void startWithMusic() throws Exception {
		GameDriver.start();
		GameDriver.answerMusicPrompt(GameDriver.LEFT_SOFT); // 是：音量 3
	}

	/**
	 * The player field of BgmPlayer.instance; the tests expect null whenever no track is playing.
	 */
	private static Object track() {
		return GameDriver.field(GameDriver.get("BgmPlayer", "instance"), "player");
	}

	@Test
	public void rightRaisesTheVolumeOfThePlayingTrackAndRightSoftKeyGoesBack() throws Exception {
		GameDriver.chooseMenuEntry("游戏设置");
		assertEquals(1, GameDriver.num("GameMenu", "state"));
		int before = GameDriver.num("BgmPlayer", "volume");
		// A start strictly between 0 and 5 leaves room for one visible RIGHT step.
		assertTrue(before > 0 && before < 5);
		// the host's VolumeControl does nothing: record what the game sets on the playing track
		List<Integer> levels = new ArrayList<>();
		Object bgm = GameDriver.get("BgmPlayer", "instance");
		// The proxy answers 0 for int-returning methods and null for all others, so any call on it
		// returns without failing.
		GameDriver.setField(bgm, "vc", Proxy.newProxyInstance(VolumeControl.class.getClassLoader(),
				new Class<?>[] {VolumeControl.class}, (proxy, method, args) -> {
					if (method.getName().equals("setLevel"))
						levels.add((Integer) args[0]);
					return method.getReturnType() == int.class ? 0 : null;
				}));
		Object playing = track();
		GameDriver.press(GameDriver.RIGHT);
		assertEquals(before + 1, GameDriver.num("BgmPlayer", "volume"));
		// The game passes volume·20 to setLevel: going from 3 to 4 records exactly one level, 80.
		assertEquals(List.of((before + 1) * 20), levels);
		// Raising the volume changes the level of the running player, not the player itself.
		assertEquals("the same track goes on", playing, track());
		assertEquals(1, GameDriver.num("BgmPlayer", "enabled"));
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(0, GameDriver.num("GameMenu", "state"));
		int selected = GameDriver.num("MainMenuScene", "instance.selectedIndex");
		GameDriver.press(GameDriver.DOWN);
		// One DOWN moving the selection by one shows that the menu takes keys again after the
		// panel closes.
		assertEquals(selected + 1, GameDriver.num("MainMenuScene", "instance.selectedIndex"));
	}

	@Test
	public void volumeStaysWithinZeroToFiveAndTheMusicFollowsIt() throws Exception {
		GameDriver.chooseMenuEntry("游戏设置");
		// Seven presses are two more than the five steps, so the value must clamp at 5; the LEFT
		// loop below clamps the same way at 0.
		for (int i = 0; i < 7; i++)
			GameDriver.press(GameDriver.RIGHT);
		assertEquals(5, GameDriver.num("BgmPlayer", "volume"));
		for (int i = 0; i < 7; i++)
			GameDriver.press(GameDriver.LEFT);
		assertEquals(0, GameDriver.num("BgmPlayer", "volume"));
		// Dropping to 0 also clears enabled, and raising to 1 sets it again.
		assertEquals(0, GameDriver.num("BgmPlayer", "enabled"));
		assertNull("volume 0 stops the track", track());
		GameDriver.press(GameDriver.RIGHT);
		assertEquals(1, GameDriver.num("BgmPlayer", "volume"));
		assertEquals(1, GameDriver.num("BgmPlayer", "enabled"));
		assertNotNull("volume 1 starts the menu track again", track());
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(0, GameDriver.num("GameMenu", "state"));
	}
}
