package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.state;
import static unnamed.GameDriver.talk;
import static unnamed.GameDriver.message;

import java.util.Vector;

import org.junit.Test;

/**
 * The village's script. An area's behaviour when the hero enters it (the first task's phase: the camera
 * shows the village and comes back, the task is finished); an NPC's @auto behaviour when the hero comes to the
 * guard (a task opened, the behaviour deleted, the script refreshed into the task's phase); the guard's choice and
 * its branches, the task accepted with its intro, the kill-count check both ways, the reward (portal opened, a
 * behaviour reverted, a drama opened, the elder coming into the village), and the story's three mini-games.
 */
public class ScriptVillageTest {

	/** Stands the hero at x and presses FIRE. */
	static void fireAt(int x) throws Exception {
		GameDriver.setField(GameDriver.get("GameMenu", "player"), "posX", (short) x);
		// The 200 ms sleep lets frames pick up the new position before FIRE.
		Thread.sleep(200);
		GameDriver.press(GameDriver.FIRE);
	}

	static boolean task(String method, int id) {
		return (Boolean) GameDriver.call("TaskRegistry", method, id);
	}

	/** The story's mini-game (code 105) at the NPC at x: it runs, opens its card, and a win goes back to the talk. */
	static void playStoryMiniGame(int x, int card) throws Exception {
		GameDriver.choose(x, 0);
		assertEquals("the mini-game", 4, state());
		// Cards count from 1: card 2 is unlocked[1].
		assertTrue("card " + card + " opened", ((boolean[]) GameDriver.get("GameScene", "unlocked"))[card - 1]);
		Object canvas = GameDriver.get("Display", "canvas");
		// Paused so exitToMenu does not run in the middle of a frame.
		GameDriver.setField(canvas, "paused", true);
		Thread.sleep(100);
		GameDriver.call("GameScene", "exitToMenu"); // as when the game is won
		GameDriver.setField(canvas, "paused", false);
		assertEquals(11, state());
		// After the mini-game the hero stands where he did before it.
		assertEquals(x, GameDriver.num("GameMenu", "player.posX"));
		assertEquals(7, GameDriver.talkThrough());
	}

	@Test
	public void theVillageWelcomesTheGuardGivesAQuestAndRewardsIt() throws Exception {
		GameDriver.startNewGame(false);
		// Registering task 1 puts the village's area script in the first task's phase.
		GameDriver.call("TaskRegistry", "register", 1); // the elder gave the first task
		GameDriver.setField(GameDriver.get("GameMenu", "player"), "posX", (short) 560);
		GameDriver.hold(GameDriver.RIGHT, 400);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.LEFT_SOFT);

		// arriving in the area at the village's entrance
		GameDriver.waitFor("the village's welcome", 10000, () -> state() == 11);
		assertEquals(1001, GameDriver.num("MapManager", "mapId"));
		assertEquals("这就是青石村吧。", talk());
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("the camera at the merchant", 5000, () -> state() == 11);
		assertEquals("商人", GameDriver.get("GameMenu", "instance.talkName"));
		// The camera sits 120 left of the merchant at x 420, giving 300 and putting him mid-screen
		// on the 240-wide display.
		assertEquals(420 - 120, GameDriver.num("MapManager", "cameraX"));
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("the camera at the smith", 5000, () -> state() == 11);
		assertEquals("铁匠", GameDriver.get("GameMenu", "instance.talkName"));
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("the camera back", 5000, () -> state() == 7);
		assertEquals("完成任务：初入村庄", message());
		assertTrue(((Vector) GameDriver.get("GameMenu", "deletedEvents")).contains("1111"));
		assertTrue(GameDriver.num("MapManager", "cameraX") < 100);

		// the guard calls out by himself
		GameDriver.setField(GameDriver.get("GameMenu", "player"), "posX", (short) 700);
		// The guard's @auto behaviour runs on reaching x 700, with no key pressed.
		GameDriver.waitFor("the guard", 3000, () -> state() == 11);
		assertTrue(talk().startsWith("站住"));
		assertEquals(7, GameDriver.talkThrough());
		assertTrue(task("isEnabled", 102));
		// Enabled but not registered: the task is offered, not yet taken.
		assertFalse(task("contains", 102));

		// his task's offer: refused, then accepted
		fireAt(700);
		// talkThrough stops at state 12, where DOWN then FIRE picks the second answer.
		assertEquals(12, GameDriver.talkThrough());
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		assertEquals("哼，胆小鬼。", talk());
		assertEquals(7, GameDriver.talkThrough());
		fireAt(700);
		assertEquals(12, GameDriver.talkThrough());
		GameDriver.press(GameDriver.FIRE);
		assertEquals("the task's intro", "任务：卫兵的烦恼。", talk());
		assertEquals(7, GameDriver.talkThrough());
		assertTrue(task("contains", 102));

		// the kill count: not yet, then three 骷髅兵 killed
		fireAt(700);
		assertEquals("还不够，再去野外除掉几只骷髅兵吧。", talk());
		assertEquals(7, GameDriver.talkThrough());
		((int[]) GameDriver.get("PlayerHero", "killCounts"))[2] = 3;
		// killCounts[2] at 3 meets the guard's kill-count check.
		fireAt(700);
		assertTrue(talk().startsWith("三只骷髅兵"));
		assertEquals(7, GameDriver.talkThrough());
		assertTrue(GameDriver.call("TaskRegistry", "find", 102) != null
				&& (Boolean) GameDriver.field(GameDriver.call("TaskRegistry", "find", 102), "done"));
		Object hero = GameDriver.get("GameMenu", "player");
		assertEquals(3, ((Number) GameDriver.invoke(hero, "countItem", 0)).intValue());
		Object cave = ((Object[]) GameDriver.field(((Object[]) GameDriver.get("Portal", "zones"))[1], "zoneExits"))[1];
		assertTrue("the cave opened", (Boolean) GameDriver.field(cave, "enabled"));
		assertTrue(task("contains", 5));
		assertFalse(((Vector) GameDriver.get("GameMenu", "deletedEvents")).contains("201"));
		assertTrue(((Vector) GameDriver.get("GameMenu", "dramaIds")).contains("1"));

		// the drama brought the elder into the village
		Vector npcs = (Vector) GameDriver.get("GameMenu", "npcs");
		// Drama 1 from the reward adds the elder as a fourth NPC.
		assertEquals(4, npcs.size());
		fireAt(290);
		assertEquals("村长", GameDriver.get("GameMenu", "instance.talkName"));
		assertEquals(7, GameDriver.talkThrough());
		assertEquals(1, ((Number) GameDriver.invoke(hero, "countItem", 7)).intValue());
		// then his catching game, and once it is played his paddle game
		playStoryMiniGame(290, 2);
		playStoryMiniGame(290, 3);

		// the finished task's phase: the guard's game of rock-paper-scissors
		playStoryMiniGame(700, 1);
	}
}
