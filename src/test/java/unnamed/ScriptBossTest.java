package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.state;

import java.util.Vector;

import org.junit.Test;

/**
 * The cave. The must-events when the map is entered (the boss appears; first battle: the way out closes,
 * the camera goes to the boss while the ground quakes and an animation plays, comes back, and the boss fights);
 * the boss's after-battle list when it dies: its loot, the drop, the task's boss beaten, 骨龙 appearing and its scripted
 * attack, a black screen, the hero gone, the map change to the village with its scene id, the guard placed, the
 * hero back, a skill opened, the task finished and closed, the guard walking back and turning, the save and the
 * end of the chapter back in the main menu.
 */
public class ScriptBossTest {

	static String talkName() {
		return (String) GameDriver.get("GameMenu", "instance.talkName");
	}

	static boolean exitOpen(int zone, int exit) {
		Object z = ((Object[]) GameDriver.get("Portal", "zones"))[zone];
		return (Boolean) GameDriver.field(((Object[]) GameDriver.field(z, "zoneExits"))[exit], "enabled");
	}

	/**
	 * The hero is put at the portal's x and given 200 ms to be seen there. Then FIRE uses the
	 * portal and LEFT_SOFT confirms. The wait ends once the map has changed and the fade is over.
	 */
	static void travel(int portalX, int toMap) throws Exception {
		GameDriver.setField(GameDriver.get("GameMenu", "player"), "posX", (short) portalX);
		Thread.sleep(200);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.LEFT_SOFT);
		GameDriver.waitFor("map " + toMap, 10000, () -> GameDriver.num("MapManager", "mapId") == toMap
				&& GameDriver.num("FadeEffect", "active") == 0);
	}

	@Test
	public void theFirstBattleOpensAndTheBossDeathEndsTheChapter() throws Exception {
		GameDriver.startNewGame(false);
		// The village exit to the cave and task 5 are opened first. The after-battle list finishes
		// task 5, as checked below.
		GameDriver.call("Portal", "enableExit", (short) 1001, (short) 1);
		GameDriver.call("TaskRegistry", "enable", 5);
		GameDriver.call("TaskRegistry", "register", 5);
		// The cave (map 3) is reached through map 1001.
		travel(600, 1001);
		GameDriver.waitFor("play", 5000, () -> state() == 7);
		travel(520, 3);

		// the first battle's entrance
		GameDriver.waitFor("the camera going to the boss", 5000, () -> state() == 15);
		assertFalse("the way out closed", exitOpen(3, 0));
		assertEquals(1, GameDriver.num("GameMenu", "movieMode"));
		GameDriver.waitFor("the animation", 5000, () -> GameDriver.get("GameMenu", "instance.movieAnim") != null);
		assertTrue("the quake", GameDriver.num("MapManager", "shaking") == 1);
		int cameraAtBoss = GameDriver.num("MapManager", "cameraX");
		assertEquals(450 - 120, cameraAtBoss);
		GameDriver.waitFor("the fight", 10000, () -> state() == 7);
		assertFalse(GameDriver.num("MapManager", "shaking") == 1);
		Object boss = ((Vector) GameDriver.get("GameMenu", "monsters")).elementAt(0);
		assertTrue((Boolean) GameDriver.field(boss, "engaged"));

		// the boss dies: its after-battle list
		Object fighter = GameDriver.get("GameMenu", "player");
		// With this hp and the boss's attack at 1, the hero outlasts the fight.
		GameDriver.setField(fighter, "hp", 99999);
		GameDriver.setField(boss, "attack", 1);
		GameDriver.waitFor("the boss to die", 15000, () -> {
			// Attacks are made only in play (state 7): the hero is set 30 left of the boss and
			// FIRE strikes. State 11 means the after-battle dialogue has begun.
			if (state() == 7) {
				GameDriver.setField(fighter, "posX", (short) (((Number) GameDriver.field(boss, "posX")).intValue() - 30));
				GameDriver.press(GameDriver.FIRE);
			}
			return state() == 11;
		});
		assertEquals("骷髅王", talkName());
		assertTrue("its loot on the ground", ((Vector) GameDriver.get("GameMenu", "items")).size() > 5);
		assertNotNull(GameDriver.get("GameMenu", "instance.talkHead"));
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("骨龙", 5000, () -> state() == 11);
		assertEquals("骨龙", talkName());
		// The drop is one item 18.
		assertEquals(1, ((Number) GameDriver.invoke(fighter, "countItem", 18)).intValue());
		assertEquals("the task's boss beaten", 1, ((int[]) GameDriver.get("PlayerHero", "taskProgress"))[1]);
		assertTrue("the way out open again", exitOpen(3, 0));
		Object dragon = ((Vector) GameDriver.get("GameMenu", "monsters")).elementAt(1);
		assertEquals(11, ((Number) GameDriver.field(dragon, "roleId")).intValue());

		// its scripted attack, then the hero falls
		GameDriver.press(GameDriver.FIRE);
		// Right after FIRE the scripted attack runs (state 10), with the dragon engaged until it
		// ends.
		assertEquals(10, state());
		assertTrue((Boolean) GameDriver.field(dragon, "engaged"));
		GameDriver.waitFor("the attack to end", 10000, () -> state() == 11);
		assertFalse((Boolean) GameDriver.field(dragon, "engaged"));
		assertEquals("少年", talkName());
		GameDriver.press(GameDriver.FIRE);

		// black, the map change to the village, the guard beside the hero
		GameDriver.waitFor("the village", 10000, () -> state() == 11 && GameDriver.num("MapManager", "mapId") == 1001);
		assertEquals(0, GameDriver.num("Portal", "mode"));
		assertEquals(1, GameDriver.num("GameMenu", "instance.blackScreen"));
		Object hero = GameDriver.get("GameMenu", "player");
		assertFalse("the hero not shown yet", (Boolean) GameDriver.field(hero, "active"));
		// The guard is the third NPC. He starts at 640 and walks to 720 before the end.
		Object guard = ((Vector) GameDriver.get("GameMenu", "npcs")).elementAt(2);
		assertEquals(640, ((Number) GameDriver.field(guard, "posX")).intValue());
		GameDriver.press(GameDriver.FIRE);
		assertTrue((Boolean) GameDriver.field(hero, "active"));
		assertEquals(580, GameDriver.num("GameMenu", "player.posX"));
		assertEquals(0, GameDriver.num("GameMenu", "instance.blackScreen"));
		assertEquals(11, state());
		// These three dialogue steps lead to the skill and the finished task.
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
		assertTrue(((boolean[]) GameDriver.field(hero, "skillUnlocked"))[1]);
		assertTrue((Boolean) GameDriver.field(GameDriver.call("TaskRegistry", "find", 5), "done"));
		assertFalse((Boolean) GameDriver.call("TaskRegistry", "isEnabled", 5));
		GameDriver.press(GameDriver.FIRE);

		// the guard walks back to his post and turns; the game is saved and the chapter ends
		GameDriver.waitFor("the end", 10000, () -> state() == 14);
		assertEquals(720, ((Number) GameDriver.field(guard, "posX")).intValue());
		assertTrue("facing left", (Boolean) GameDriver.field(guard, "facingLeft"));
		assertTrue((Boolean) GameDriver.call("SaveManager", "hasSavedData"));
		// A pixel value of 0 at the corner means black.
		assertEquals("the black end screen", 0, GameDriver.pixel(GameDriver.frame(), 0, 0));
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("the main menu", 15000, () -> GameDriver.sceneIs("MainMenuScene")
				&& state() == 0);
		// Back in the main menu, the player is cleared and movie mode is off.
		assertNull(GameDriver.get("GameMenu", "player"));
		assertEquals(0, GameDriver.num("GameMenu", "movieMode"));
	}
}
