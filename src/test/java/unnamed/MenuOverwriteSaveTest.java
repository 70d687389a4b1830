package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** 开始游戏 with a save: the confirm (state 5) — 返回 goes back, 确定 erases the save; the story's 跳过. */
public class MenuOverwriteSaveTest {
	private static boolean hasSave() {
		return (Boolean) GameDriver.call("SaveManager", "hasSavedData");
	}

	@Test
	public void confirmErasesTheSaveAndTheStoryCanBeSkipped() throws Exception {
		GameDriver.start();
		GameDriver.waitFor("the music prompt", 20000, GameDriver::splashAsking);
		// a save: a record in the game's main store (the host's RMS lives in memory)
		RecordStore store = RecordStore.openRecordStore((String) GameDriver.get("SaveManager", "baseStoreName"), true);
		store.addRecord(new byte[] {1}, 0, 1);
		store.closeRecordStore();
		// The record is written before the prompt is answered, so the main menu already sees a
		// save and 开始游戏 opens the confirm (state 5), not the story.
		GameDriver.answerMusicPrompt(GameDriver.RIGHT_SOFT);

		GameDriver.chooseMenuEntry("开始游戏");
		assertEquals(5, GameDriver.num("GameMenu", "state"));
		GameDriver.press(GameDriver.RIGHT_SOFT); // 返回
		assertEquals(0, GameDriver.num("GameMenu", "state"));
		assertTrue(hasSave());
		// FIRE on the still-selected 开始游戏 asks again: 返回 left the save in place.
		GameDriver.press(GameDriver.FIRE);
		assertEquals(5, GameDriver.num("GameMenu", "state"));
		GameDriver.press(GameDriver.LEFT_SOFT); // 确定
		assertEquals(6, GameDriver.num("GameMenu", "state"));
		assertTrue("the save is erased", !hasSave());

		GameDriver.press(GameDriver.RIGHT_SOFT); // 跳过
		GameDriver.waitFor("the game scene", 5000, () -> GameDriver.num("Display", "nextScene") == 2);
	}
}
