package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.state;
import static unnamed.GameDriver.message;

import java.util.Vector;

import org.junit.Test;

/**
 * An NPC's behaviour started with FIRE — the 村长's opening on the first map: black screen and movie mode,
 * dialogue with the speaker's name and head, the black poetry, the walk and 必杀 tutorials, a skill sealed and one
 * opened, the broken weapon taken, the first task accepted with its intro, and the 村长 walking off with the camera
 * on him; the behaviour deletes itself.
 */
public class ScriptOpeningTest {

	@Test
	public void theVillageElderTellsTheOpeningAndTeaches() throws Exception {
		GameDriver.startNewGame(false);
		Object hero = GameDriver.get("GameMenu", "player");
		Object elder = ((Vector) GameDriver.get("GameMenu", "npcs")).elementAt(0);
		// The hero is put beside the 村长, and the 200 ms lets the game see the new place before
		// FIRE starts his behaviour.
		GameDriver.setField(hero, "posX", (short) 240);
		Thread.sleep(200);
		GameDriver.press(GameDriver.FIRE);
		assertEquals("a dialogue", 11, state());
		assertEquals("村长", GameDriver.get("GameMenu", "instance.talkName"));
		assertNotNull("the speaker's head", GameDriver.get("GameMenu", "instance.talkHead"));
		assertEquals(1, GameDriver.num("GameMenu", "movieMode"));
		assertEquals("black screen", 0, GameDriver.pixel(GameDriver.frame(), 120, 100));
		GameDriver.press(GameDriver.FIRE);
		// The first FIRE ends the black screen but keeps the dialogue.
		assertEquals(0, GameDriver.num("GameMenu", "instance.blackScreen"));
		GameDriver.press(GameDriver.FIRE);
		assertEquals("the hero speaks", "少年", GameDriver.get("GameMenu", "instance.talkName"));
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
		// State 13 is the poetry, shown with movie mode off.
		assertEquals("the poetry", 13, state());
		assertEquals("movie mode is off around the poetry", 0, GameDriver.num("GameMenu", "movieMode"));
		assertEquals(0, GameDriver.pixel(GameDriver.frame(), 5, 5));
		GameDriver.press(GameDriver.FIRE);
		assertEquals(11, state());
		assertEquals(1, GameDriver.num("GameMenu", "movieMode"));
		GameDriver.press(GameDriver.FIRE);

		// the walk tutorial: the hero is free until it has walked both ways
		assertEquals(7, state());
		assertFalse("ice sealed", ((boolean[]) GameDriver.field(hero, "skillUnlocked"))[1]);
		assertEquals(1, GameDriver.num("GameMenu", "instance.walkTutorial"));
		// Walking one way only leaves the tutorial in play (state 7). The second way starts the
		// next dialogue.
		GameDriver.hold(GameDriver.LEFT, 800);
		assertEquals(7, state());
		GameDriver.hold(GameDriver.RIGHT, 800);
		assertEquals(11, state());
		GameDriver.press(GameDriver.FIRE);
		assertEquals("必杀技能已开启", message());

		// the 必杀 tutorial
		assertEquals(7, state());
		// The hero has full mp before the 必杀.
		assertEquals(GameDriver.num("GameMenu", "player.maxMp"), GameDriver.num("GameMenu", "player.mp"));
		// The '#' key is pressed only once the hero stands.
		GameDriver.waitFor("the hero to stand", 3000, () -> GameDriver.num("GameMenu", "player.state") == 0);
		GameDriver.press('#');
		GameDriver.waitFor("the 必杀 to end", 10000, () -> state() == 11);
		GameDriver.press(GameDriver.FIRE);
		// After the broken weapon is taken, two weapons are left.
		assertEquals(2, ((Vector) GameDriver.field(hero, "weapons")).size());
		GameDriver.press(GameDriver.FIRE);
		assertEquals("the task's intro", "任务：初入村庄。", ((String[]) GameDriver.get("GameMenu", "instance.talkLines"))[0]);
		assertTrue((Boolean) GameDriver.call("TaskRegistry", "contains", 1));

		// the elder walks off, slowly, the camera on him; then he is gone and the camera is back on the hero
		GameDriver.press(GameDriver.FIRE);
		// While the 村长 walks off, the camera follows him and roles move at speed 4. Afterwards the
		// speed is 9 and the camera is on the hero again.
		assertSame(elder, GameDriver.get("GameMenu", "camera"));
		assertEquals(4, GameDriver.num("Role", "moveSpeed"));
		GameDriver.waitFor("the walk", 10000, () -> state() == 7);
		assertEquals(460, ((Number) GameDriver.field(elder, "posX")).intValue());
		assertFalse((Boolean) GameDriver.field(elder, "active"));
		assertEquals(9, GameDriver.num("Role", "moveSpeed"));
		assertSame(hero, GameDriver.get("GameMenu", "camera"));
		// The behaviour's own id, "11", is added to the deleted events, so it does not start
		// again.
		assertTrue(((Vector) GameDriver.get("GameMenu", "deletedEvents")).contains("11"));
		assertEquals(0, GameDriver.num("GameMenu", "movieMode"));
	}
}
