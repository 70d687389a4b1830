/*
 * Every test here shares the one game started once in startGame. Map, bag and deletedEvents
 * changes from one test carry into the next, and the branch and phase tests remove the ids they
 * add. Scripts are built from text with lines(), which goes through MapScriptLoader's own parser,
 * and started with run() on the GameMenu instance. Results are read through GameDriver's field
 * access, and waitFor polls state() for the executor to reach a given state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.state;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the script executor rests on, in one running game: one waiting command at a time and the
 * order of the rest; the movie wrapping around a map change, poetry or the big map; branches; deleted and reverted
 * behaviours (an area's behaviour runs once when entered); the task and drama phases loadMapScript selects.
 */
public class ScriptRulesTest {
	@BeforeClass
	public static void startGame() throws Exception {
		GameDriver.startNewGame(false);
	}

	static Object hero() {
		return GameDriver.get("GameMenu", "player");
	}

	static int bag(int id) {
		return ((Number) GameDriver.invoke(hero(), "countItem", id)).intValue();
	}

	/**
	 * Sets the canvas's paused field, then sleeps 100 ms so the game loop has passed its current
	 * frame before the caller goes on.
	 */
	static void pause(boolean stop) throws InterruptedException {
		GameDriver.setField(GameDriver.get("Display", "canvas"), "paused", stop);
		Thread.sleep(100);
	}

	/** Script lines as MapScriptLoader parses them (one Vector of commands per line, movie wrapping added). */
	static Vector lines(String... text) {
		// Each string is one script line. parseEventList appends to this same Vector, so any
		// wrapping commands it adds sit between the lines: one BLACK_POETRY line gives three
		// entries.
		Vector script = new Vector();
		for (String line : text)
			GameDriver.call("MapScriptLoader", "parseEventList", line, script);
		return script;
	}

	/** Starts a script between two frames, as a trigger does. */
	static void run(Vector script) throws InterruptedException {
		// The canvas is paused while startScript installs the script and resumed afterwards, so no
		// frame runs while the script is only half set up.
		pause(true);
		GameDriver.invoke(GameDriver.get("GameMenu", "instance"), "startScript", script, (byte) 0, false, false);
		pause(false);
	}

	/**
	 * Sets Portal's destination and raises travelPending. The first wait sees the fade state 20
	 * begin. The second waits for the new mapId, state 7 and the fade finished, so the caller acts
	 * on a settled map.
	 */
	static void toMap(int map, int x) throws Exception {
		GameDriver.set("Portal", "destMap", (short) map);
		GameDriver.set("Portal", "destX", (short) x);
		GameDriver.set("Portal", "destY", (short) 288);
		GameDriver.setField(GameDriver.get("GameMenu", "instance"), "travelPending", true);
		GameDriver.waitFor("the fade", 5000, () -> state() == 20);
		GameDriver.waitFor("map " + map, 10000, () -> GameDriver.num("MapManager", "mapId") == map && state() == 7
				&& GameDriver.num("FadeEffect", "active") == 0);
	}

	/**
	 * Each group in the actor's behaviours Vector has its id as element 0; a null behaviours field
	 * gives an empty list.
	 */
	static Vector behaviourIds(Object actor) {
		Vector ids = new Vector();
		Vector groups = (Vector) GameDriver.field(actor, "behaviours");
		for (int i = 0; groups != null && i < groups.size(); i++)
			ids.addElement(((Vector) groups.elementAt(i)).elementAt(0));
		return ids;
	}

	@Test
	public void oneCommandWaitsAtATimeAndTheRestRunInOrder() throws Exception {
		// The first line gives item 3, waits one second, then speaks 甲; the second line gives item
		// 0, so both counts are read first.
		int potions = bag(3), pills = bag(0);
		run(lines("@eid=GET_ITEM_EVENT|@itemId=3|@count=1|@eid=GAME_STANDBY_TIME_EVENT|@second=1|@eid=SPEAK_EVENT|@talk=甲|",
				"@eid=GET_ITEM_EVENT|@itemId=0|@count=1|"));
		assertEquals("before the wait", potions + 1, bag(3));
		assertEquals(27, ((Number) GameDriver.get("GameMenu", "instance.waitingCommand.type")).intValue());
		// a completion call for a command that is not the waiting one changes nothing
		GameDriver.invoke(GameDriver.get("GameMenu", "instance"), "enterStage", GameDriver.type("Command")
				.getConstructor(short.class).newInstance((short) 0));
		// The waiting command is unchanged and state stays 10, so the executor is still held by
		// the timed wait.
		assertEquals(27, ((Number) GameDriver.get("GameMenu", "instance.waitingCommand.type")).intValue());
		assertEquals(10, state());
		GameDriver.waitFor("the dialogue after the wait", 3000, () -> state() == 11);
		assertEquals("not before the dialogue ends", pills, bag(0));
		// Closing the dialogue lets the script run to its end at once: item 0 is given and
		// waitingCommand is cleared.
		GameDriver.press(GameDriver.FIRE);
		assertEquals(7, state());
		assertEquals(pills + 1, bag(0));
		assertNull(GameDriver.get("GameMenu", "instance.waitingCommand"));
	}

	@Test
	public void mapChangePoetryAndBigMapAreWrappedInMovieModeWhichEndsWithTheScript() throws Exception {
		Vector poetry = lines("@eid=BLACK_POETRY_EVENT|@speed=1|@str=诗|");
		assertEquals("movie off, the line, movie on", 3, poetry.size());
		Object off = ((Vector) poetry.elementAt(0)).elementAt(0);
		// Both wrapping entries are the same command type, with flag false before the line and
		// true after. GOTO_BIG_MAP gets only the leading one, so its parse has two entries.
		assertEquals(2, ((Number) GameDriver.field(off, "type")).intValue());
		assertFalse((Boolean) GameDriver.field(off, "flag"));
		assertTrue((Boolean) GameDriver.field(((Vector) poetry.elementAt(2)).elementAt(0), "flag"));
		assertEquals("no movie on after the big map", 2, lines("@eid=GOTO_BIG_MAP|").size());

		// movieMode reads 0 once the script has ended, even though the wrap's movie-on entry runs
		// after the poetry, so movie mode ends with the script.
		run(lines("@eid=MOVIE_EVENT|@isOnOff=true|@eid=SPEAK_EVENT|@talk=乙|", "@eid=BLACK_POETRY_EVENT|@speed=1|@str=诗|"));
		assertEquals(1, GameDriver.num("GameMenu", "movieMode"));
		GameDriver.press(GameDriver.FIRE);
		assertEquals(13, state());
		assertEquals("off during the poetry", 0, GameDriver.num("GameMenu", "movieMode"));
		GameDriver.press(GameDriver.FIRE);
		assertEquals("the script ends with the movie off", 7, state());
		assertEquals(0, GameDriver.num("GameMenu", "movieMode"));
	}

	@Test
	public void branchesRunTheBehaviourWithThatIdAndDeletedOnesNever() throws Exception {
		toMap(1, 240);
		int potions = bag(3);
		// The line checks for one of item 7: yes runs behaviour 14, and -1 on no ends the script.
		// The GET_ITEM after the branch is never reached on either path.
		String check = "@eid=IS_HAVE_ITEM|@itemId=7|@count=1|@doYes=14|@doNo=-1|@eid=GET_ITEM_EVENT|@itemId=3|@count=1|";
		run(lines(check));
		assertEquals("no branch: the script ends", 7, state());
		GameDriver.invoke(hero(), "addItem", GameDriver.type("Item").getConstructor(int.class).newInstance(7));
		run(lines(check));
		assertEquals("the elder's behaviour 14", "路上小心。", ((String[]) GameDriver.get("GameMenu", "instance.talkLines"))[0]);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(7, state());
		// potions was read before both runs, so this one comparison covers the no path and the yes
		// path.
		assertEquals("the rest after a branch does not run", potions, bag(3));

		Vector deleted = (Vector) GameDriver.get("GameMenu", "deletedEvents");
		deleted.addElement("14");
		run(lines(check));
		assertEquals("a deleted behaviour never runs", 7, state());
		// With 11 to 14 all deleted the elder has no behaviour left, so FIRE at x 240 starts no
		// dialogue and state stays 7.
		deleted.addElement("11");
		deleted.addElement("12");
		deleted.addElement("13");
		GameDriver.setField(hero(), "posX", (short) 240);
		Thread.sleep(200);
		GameDriver.press(GameDriver.FIRE);
		assertEquals("all the elder's behaviours deleted: FIRE attacks", 7, state());
		// The ids are removed because deletedEvents outlives this test and later tests rely on the
		// elder's behaviours.
		for (String id : new String[] {"11", "12", "13", "14"})
			deleted.removeElement(id);
	}

	@Test
	public void anAreaRunsWhenEnteredOnceDeletedAndAgainWhenReverted() throws Exception {
		toMap(2, 90);
		GameDriver.waitFor("the must-events putting down the map's monsters", 2000,
				() -> ((Vector) GameDriver.get("GameMenu", "monsters")).size() == 3);
		int potions = bag(3);
		// Placing the hero at 620, 200 puts it inside the area. Its behaviour adds 2 of item 3 and
		// enters "201" in deletedEvents.
		GameDriver.setField(hero(), "posX", (short) 620);
		GameDriver.setField(hero(), "posY", (short) 200);
		GameDriver.waitFor("the area's behaviour", 3000, () -> bag(3) == potions + 2);
		assertTrue(((Vector) GameDriver.get("GameMenu", "deletedEvents")).contains("201"));
		Object cave = ((Object[]) GameDriver.field(((Object[]) GameDriver.get("Portal", "zones"))[1], "zoneExits"))[1];
		assertFalse("the supplies leave 妖洞 shut until the guard opens it", (Boolean) GameDriver.field(cave, "enabled"));
		// Leaving to x 400 and coming back re-enters the area, and the sleeps let frames see both
		// places; the count stays at plus 2 because 201 is deleted.
		GameDriver.setField(hero(), "posX", (short) 400);
		Thread.sleep(300);
		GameDriver.setField(hero(), "posX", (short) 620);
		Thread.sleep(500);
		assertEquals("deleted: not again", potions + 2, bag(3));

		// After the revert the map is entered again before the hero moves in. The area then runs a
		// second time, taking the count to plus 4.
		run(lines("@eid=REVERT_EVENT_EVENT|@eId=201|"));
		toMap(2, 90);
		GameDriver.setField(hero(), "posX", (short) 620);
		GameDriver.setField(hero(), "posY", (short) 200);
		GameDriver.waitFor("reverted: again", 3000, () -> bag(3) == potions + 4);
	}

	@Test
	public void aWeaponTakenAndGivenBackIsInHandAndAMonsterLeavesByScript() throws Exception {
		run(lines("@eid=CLOSE_WEAPON_EVENT|@wid=0|@eid=OPEN_WEAPON_EVENT|@wid=0|"));
		// The weapon at weaponIndex must be kind 0, so the weapon given back is also the one in
		// hand.
		Object weapon = ((Vector) GameDriver.field(hero(), "weapons")).elementAt(GameDriver.num("GameMenu", "player.weaponIndex"));
		assertEquals(0, ((Number) GameDriver.field(weapon, "kind")).intValue());
		toMap(2, 90);
		Vector monsters = (Vector) GameDriver.get("GameMenu", "monsters");
		GameDriver.waitFor("the map's monsters", 2000, () -> monsters.size() == 3);
		// Every monster whose roleId is 2 becomes inactive and every other one stays active.
		run(lines("@eid=MONSTER_DISAPPEAR_EVENT|@mId=2|"));
		for (Object monster : monsters)
			assertEquals(!GameDriver.field(monster, "roleId").equals(2), GameDriver.field(monster, "active"));
	}

	@Test
	public void loadMapScriptSelectsTheTaskAndDramaPhases() throws Exception {
		toMap(1001, 160);
		// Paused so no frame runs while sections are parsed and reloaded. The finally block
		// resumes and removes 1131 even when an assertion fails.
		pause(true);
		try {
			String must = "@mustEventStart\r\n@beS\r\n@eid=GET_ITEM_EVENT|@itemId=3|@count=1|\r\n@beE\r\n@mustEventEnd\r\n";
			GameDriver.call("MapScriptLoader", "parseScript", "@propAllStart\r\n@propStart\r\n@id=1\r\n@propEnd\r\n@propAllEnd\r\n" + must);
			GameDriver.call("MapScriptLoader", "parseScript", must);
			// parseScript adds to the existing lists rather than replacing them: the props from
			// the first call stay, and the two parses give two must-events.
			assertEquals("a later section keeps the props", 1, ((Vector) GameDriver.get("GameMenu", "props")).size());
			assertEquals("and adds its must-events", 2, ((Vector) GameDriver.get("GameMenu", "mustEvents")).size());
			GameDriver.call("MapScriptLoader", "loadMapScript");
			Vector npcs = (Vector) GameDriver.get("GameMenu", "npcs");
			// loadMapScript rebuilds npc 2's behaviours from task 102's state. Closed gives 1131
			// only, enabled adds 1132 to 1134, and registered swaps these for 1135 to 1137. Done
			// swaps them for 1138 to 1140, and disabled returns to 1131 alone, which is dropped
			// while deleted.
			assertEquals("[1131]", behaviourIds(npcs.elementAt(2)).toString());
			GameDriver.call("TaskRegistry", "enable", 102);
			GameDriver.call("MapScriptLoader", "loadMapScript");
			assertEquals("open, not accepted", "[1131, 1132, 1133, 1134]", behaviourIds(npcs.elementAt(2)).toString());
			GameDriver.call("TaskRegistry", "register", 102);
			// Registering 102 registers no other task, so 103 is still absent.
			assertNull("a task not taken", GameDriver.call("TaskRegistry", "find", 103));
			GameDriver.call("MapScriptLoader", "loadMapScript");
			assertEquals("accepted", "[1131, 1135, 1136, 1137]", behaviourIds(npcs.elementAt(2)).toString());
			GameDriver.call("TaskRegistry", "markDone", 102);
			GameDriver.call("MapScriptLoader", "loadMapScript");
			assertEquals("finished", "[1131, 1138, 1139, 1140]", behaviourIds(npcs.elementAt(2)).toString());
			GameDriver.call("TaskRegistry", "disable", 102);
			((Vector) GameDriver.get("GameMenu", "deletedEvents")).addElement("1131");
			GameDriver.call("MapScriptLoader", "loadMapScript");
			assertEquals("closed, and the deleted one not loaded", "[]", behaviourIds(npcs.elementAt(2)).toString());

			((Vector) GameDriver.get("GameMenu", "dramaIds")).addElement("1");
			GameDriver.call("MapScriptLoader", "loadMapScript");
			// The same npcs Vector is read again after each load, so loadMapScript refills it in
			// place: drama id "1" adds the drama's elder, 3 to 4, and removing it goes back to 3.
			assertEquals("the drama's elder", 4, npcs.size());
			((Vector) GameDriver.get("GameMenu", "dramaIds")).removeElement("1");
			GameDriver.call("MapScriptLoader", "loadMapScript");
			assertEquals(3, npcs.size());
		} finally {
			((Vector) GameDriver.get("GameMenu", "deletedEvents")).removeElement("1131");
			pause(false);
		}
	}
}
