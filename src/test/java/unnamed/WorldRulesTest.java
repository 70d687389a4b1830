/*
 * Checks world rules on one game started once, with the hero kept in a static field. Several
 * helpers support the tests: pause() stops the canvas's updates so that reflective edits and
 * direct calls fall between frames, place() sets the hero's position, and toMap() changes map the
 * way a portal does. Others build a game object by argument count, spawn a drop, or land a hit on
 * the hero. There is no fixed method order, so the level-up and skill tests run on whichever map
 * an earlier test left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the world rests on, run on the game's own classes in one running game: collision against
 * the map's rects, damage and hit boxes, drops and pick-up, level-up, revive, a pitfall.
 */
public class WorldRulesTest {
	/**
	 * Read again after each map change in toMap, so later field reads follow the current
	 * GameMenu.player.
	 */
	static Object hero;

	@BeforeClass
	public static void startGame() throws Exception {
		GameDriver.startNewGame(false);
		hero = GameDriver.get("GameMenu", "player");
	}

	/** Travels as a portal does (the game's own map change), the hero at (x, 288). */
	static void toMap(int map, int x) throws Exception {
		// The map change runs in the game loop, so updates must be running before travelPending is
		// set.
		pause(false);
		GameDriver.set("Portal", "destMap", (short) map);
		GameDriver.set("Portal", "destX", (short) x);
		GameDriver.set("Portal", "destY", (short) 288);
		// With Portal's destination fields filled in, this flag makes the loop do the same map
		// change a portal would.
		GameDriver.setField(GameDriver.get("GameMenu", "instance"), "travelPending", true);
		GameDriver.waitFor("the fade in", 5000, () -> GameDriver.num("GameMenu", "state") == 20);
		GameDriver.waitFor("map " + map, 10000, () -> GameDriver.num("MapManager", "mapId") == map
				&& GameDriver.num("GameMenu", "state") == 7 && GameDriver.num("FadeEffect", "active") == 0);
		hero = GameDriver.get("GameMenu", "player");
	}

	/** Stops (or restarts) the game loop's updates, so that the test's calls don't race with a frame. */
	static void pause(boolean stop) throws InterruptedException {
		// Works by setting the canvas's paused field; while it is true, frames do not update the
		// world.
		GameDriver.setField(GameDriver.get("Display", "canvas"), "paused", stop);
		if (stop)
			Thread.sleep(100); // a frame under way ends
	}

	/** Puts the hero at (x, y) between two frames. */
	static void place(int x, int y) throws InterruptedException {
		pause(true);
		GameDriver.setField(hero, "posX", (short) x);
		GameDriver.setField(hero, "posY", (short) y);
		pause(false);
	}

	static int heroNum(String name) {
		return ((Number) GameDriver.field(hero, name)).intValue();
	}

	/**
	 * Takes the first public constructor whose parameter count matches. Types are not compared, so
	 * arguments of the wrong type make newInstance throw IllegalArgumentException.
	 */
	static Object newObject(String type, Object... args) throws Exception {
		for (java.lang.reflect.Constructor<?> c : GameDriver.type(type).getConstructors())
			if (c.getParameterCount() == args.length)
				return c.newInstance(args);
		throw new NoSuchMethodException(type);
	}

	/**
	 * Calls the static addItem with the id passed twice and the drop on the ground line at 288. A
	 * nonzero coin adds a coin item besides the drop, as the pick-up test shows.
	 */
	static void addDrop(int id, int x, int coin) throws Exception {
		GameDriver.type("GameMenu").getMethod("addItem", int.class, int.class, short.class, short.class, short.class)
				.invoke(null, id, id, (short) x, (short) 288, (short) coin);
	}

	static int bag(int id) {
		return ((Number) GameDriver.invoke(hero, "countItem", id)).intValue();
	}

	/**
	 * Clears invincibility, stun and state so the hit is not ignored. It passes the hero's own box
	 * as both boxes, so they always overlap, with a null attacker.
	 */
	static void hitHero(int damage) {
		GameDriver.setField(hero, "invincibleTimer", (short) 0);
		GameDriver.setField(hero, "stunTimer", (byte) 0);
		GameDriver.setField(hero, "state", (byte) 0);
		Object box = GameDriver.invoke(hero, "getBox");
		GameDriver.invoke(hero, "checkHitAttack", null, box, box, damage, (byte) 10);
	}

	@Test
	public void heroStandsOnGroundPlatformAndSlopeDropsThroughAndIsBlockedByTheProp() throws Exception {
		toMap(2, 90);
		// the map's monsters would knock the hero about: the collision rules alone here
		GameDriver.waitFor("the map's monsters", 3000, () -> ((java.util.Vector) GameDriver.get("GameMenu", "monsters")).size() == 3);
		((java.util.Vector) GameDriver.get("GameMenu", "monsters")).removeAllElements();
		// Dropped from y 150 above x 220, the hero lands on the platform at y 192.
		place(220, 150);
		GameDriver.waitFor("landing on the drop-through platform", 3000, () -> heroNum("posY") == 192 && heroNum("state") == 0);
		// hold DOWN to crouch, press it again to drop
		GameDriver.display().keyPressed(GameDriver.DOWN);
		GameDriver.waitFor("crouching", 2000, () -> heroNum("state") == 1);
		GameDriver.display().keyPressed(GameDriver.DOWN);
		Thread.sleep(200);
		GameDriver.display().keyReleased(GameDriver.DOWN);
		GameDriver.waitFor("dropping through to the ground", 3000, () -> heroNum("posY") == 288 && heroNum("state") == 0);
		place(496, 200);
		GameDriver.waitFor("landing on the slope", 3000, () -> heroNum("posY") > 200 && heroNum("state") == 0);
		// Dropped at x 496, the hero lands on the slope at y 276, below the ledge's 256 and above
		// the ground's 288.
		assertEquals("halfway up the slope", 276, heroNum("posY"));
		place(420, 288);
		GameDriver.display().keyPressed(GameDriver.RIGHT);
		// Walking right from x 420 climbs the slope until the hero is past x 560 and standing at y
		// 256.
		GameDriver.waitFor("walking up the slope onto the ledge", 5000, () -> heroNum("posX") > 560 && heroNum("posY") == 256);
		GameDriver.display().keyReleased(GameDriver.RIGHT);
		// the box on the platform blocks the way
		place(220, 150);
		GameDriver.waitFor("landing on the platform", 3000, () -> heroNum("posY") == 192 && heroNum("state") == 0);
		GameDriver.hold(GameDriver.RIGHT, 800);
		// The hero must stop right of 230 and no further than 248, which is 16 short of 264.
		assertTrue("stopped at the box", heroNum("posX") <= 264 - 16 && heroNum("posX") > 230);
		assertEquals(192, heroNum("posY"));
	}

	@Test
	public void hitsNeedOverlappingBoxesAndCostDamageLessDefence() throws Exception {
		toMap(1001, 160);
		Object monster = GameDriver.invoke("GameMenu", "addMonster", 2, 1, (short) 700, (short) 288, (short) 1);
		GameDriver.waitFor("the monster's entrance", 3000, () -> !(Boolean) GameDriver.field(monster, "introducing"));
		pause(true);
		try {
			GameDriver.setField(hero, "hp", heroNum("maxHp"));
			// With critRate at -1 and critical false, no critical hit can change the 50 - armor
			// sum.
			GameDriver.setField(hero, "critRate", -1);
			GameDriver.setField(hero, "critical", false);
			Object body = GameDriver.invoke(monster, "getBounds");
			// The monster's gold field is what the hits below reduce.
			int hp = ((Number) GameDriver.field(monster, "gold")).intValue();
			int armor = ((Number) GameDriver.field(monster, "armor")).intValue();
			Object far = newObject("Rect", 0, 0, 10, 10);
			// The rect (0, 0, 10, 10) does not overlap the monster's bounds, so this hit costs
			// nothing.
			GameDriver.invoke(monster, "takeDamage", hero, far, body, 50, (byte) 5, false);
			assertEquals("no overlap, no damage", hp, ((Number) GameDriver.field(monster, "gold")).intValue());
			GameDriver.invoke(monster, "takeDamage", hero, body, body, 50, (byte) 5, false);
			// For example, with armor 5 a 50-point hit takes 45.
			assertEquals(hp - (50 - armor), ((Number) GameDriver.field(monster, "gold")).intValue());
			// The monster is now in state 3, and the identical hit that follows takes nothing.
			assertEquals(3, ((Number) GameDriver.field(monster, "state")).intValue());
			GameDriver.invoke(monster, "takeDamage", hero, body, body, 50, (byte) 5, false);
			assertEquals("stunned: no second hit", hp - (50 - armor), ((Number) GameDriver.field(monster, "gold")).intValue());

			int heroHp = heroNum("hp");
			int defense = heroNum("defense");
			hitHero(50);
			// The hero's own loss is damage less defence: with defence 8, a hit of 50 costs 42.
			assertEquals(heroHp - (50 - defense), heroNum("hp"));
			assertEquals(3, heroNum("state"));
			GameDriver.setField(hero, "state", (byte) 0);
			GameDriver.invoke(hero, "checkHitAttack", null, GameDriver.invoke(hero, "getBox"), GameDriver.invoke(hero, "getBox"), 50, (byte) 10);
			assertEquals("still stunned", heroHp - (50 - defense), heroNum("hp"));
			// hitHero clears the stun, so this hit lands. The assert expects 5 damage to cost
			// exactly 1 HP, the floor a weak hit still takes.
			hitHero(5);
			assertEquals("at least 1", heroHp - (50 - defense) - 1, heroNum("hp"));
		} finally {
			pause(false);
		}
	}

	@Test
	public void dropsArePickedUpByTheHeroAndByTheMount() throws Exception {
		toMap(1001, 160);
		pause(true);
		int gold = heroNum("gold");
		int potions = bag(3);
		int pills = bag(0);
		// The drop lands at the hero's own x with 10 coin, so it is picked up at once.
		addDrop(3, 160, 10);
		Vector items = (Vector) GameDriver.get("GameMenu", "items");
		assertEquals("the item and a coin", 2, items.size());
		// The coin is the second element, with id 11, after the id-3 item.
		assertEquals(11, ((Number) GameDriver.field(items.elementAt(1), "id")).intValue());
		pause(false);
		GameDriver.waitFor("the hero picking both up", 3000, items::isEmpty);
		assertEquals(gold + 10, heroNum("gold"));
		assertEquals(potions + 1, bag(3));

		// far from the hero: the mount flies there and fetches it
		addDrop(0, 400, 0);
		// A coin of 0 adds no coin item, so only the pill is on the ground.
		assertEquals(1, items.size());
		GameDriver.waitFor("the mount fetching it", 5000, items::isEmpty);
		assertEquals(pills + 1, bag(0));
		// The hero stays within 20 pixels of x 160, so the mount, not the hero, carried the pill
		// from x 400.
		assertTrue(Math.abs(heroNum("posX") - 160) < 20);
	}

	@Test
	public void enoughExperienceLevelsUpWithThePopup() throws Exception {
		pause(true);
		try {
			int level = heroNum("level");
			int maxHp = heroNum("maxHp");
			int attack = heroNum("attack");
			// Adds one point more than the exp still needed to reach nextExp, which crosses the
			// threshold.
			GameDriver.invoke(hero, "addExp", heroNum("nextExp") - heroNum("exp") + 1);
			assertEquals(level + 1, heroNum("level"));
			assertEquals(maxHp + 30, heroNum("maxHp"));
			assertEquals(heroNum("maxHp"), heroNum("hp"));
			// The popup holds the new level, the old and new maxHp, and attack at the value read
			// before addExp; each level adds 30 max HP and refills HP.
			int[] popup = (int[]) GameDriver.get("GameMenu", "popupValues");
			assertEquals(level + 1, popup[0]);
			assertEquals(maxHp, popup[1]);
			assertEquals(maxHp + 30, popup[2]);
			assertEquals(attack, popup[3]);
			assertTrue(GameDriver.num("GameMenu", "popupTimer") > 0);
		} finally {
			pause(false);
		}
	}

	@Test
	public void aSkillCastsOnExactlyItsCostAndARefusedOneCostsNothing() throws Exception {
		pause(true);
		try {
			// Items 3 and 4 are emptied from the bag before the MP check.
			GameDriver.invoke(hero, "removeItem", 3, bag(3));
			GameDriver.invoke(hero, "removeItem", 4, bag(4));
			GameDriver.setField(hero, "mp", 5);
			// Skill 1 costs 10 MP: with 5 it is refused and MP stays 5, with exactly 10 it casts.
			assertFalse((Boolean) GameDriver.invoke(hero, "consumeMagic", (byte) 1));
			assertEquals("refused: nothing spent", 5, heroNum("mp"));
			GameDriver.setField(hero, "mp", 10);
			assertTrue((Boolean) GameDriver.invoke(hero, "consumeMagic", (byte) 1));
		} finally {
			// Refills MP and resumes the loop even on a failed assert, so other tests in the same
			// game start neither drained nor paused.
			GameDriver.setField(hero, "mp", heroNum("maxMp"));
			pause(false);
		}
	}

	@Test
	public void reviveByPotionPastThePrologueFreeInItAndByAPaidOffer() throws Exception {
		// Map 55 is past the prologue, so revival there needs a revive potion (id 7). The one
		// added is used up, leaving the count where it began.
		toMap(55, 380);
		pause(true);
		int revives = bag(7);
		GameDriver.invoke(hero, "addItem", newObject("Item", 7));
		hitHero(9999);
		pause(false);
		assertEquals("the potion revived", heroNum("maxHp"), heroNum("hp"));
		assertEquals("使用 复活丹", GameDriver.get("GameMenu", "instance.title"));
		assertEquals(revives, bag(7));

		// On map 1 a fatal hit revives the hero to full HP for free.
		toMap(1, 60);
		hitHero(9999);
		assertEquals("free in the prologue", heroNum("maxHp"), heroNum("hp"));

		toMap(55, 380);
		// Every revive potion is taken away, so the fatal hit brings up the paid offer in state
		// 21.
		GameDriver.invoke(hero, "removeItem", 7, revives);
		int potions = bag(0);
		hitHero(9999);
		GameDriver.waitFor("the revive offer", 3000, () -> GameDriver.num("GameMenu", "state") == 21);
		// Approving the next purchase makes LEFT_SOFT succeed. The gifts add four of item 7 to a
		// bag just emptied of them, two of item 0, and six ids in allTasks.
		GameDriver.call("PaymentService", "approveNextPurchase");
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(7, GameDriver.num("GameMenu", "state"));
		assertEquals(heroNum("maxHp"), heroNum("hp"));
		assertFalse((Boolean) GameDriver.field(hero, "dead"));
		assertEquals(4, bag(7));
		assertEquals(potions + 2, bag(0));
		assertEquals("the gifts /tt lists, recorded", java.util.Arrays.asList("7", "7", "7", "7", "0", "0"),
				GameDriver.get("GameMenu", "allTasks"));
	}

	@Test
	public void aPitfallHurtsTheHeroWhoStepsOnIt() throws Exception {
		toMap(1, 60);
		int hp = heroNum("hp");
		// The pitfall on map 1 lies at x 300, on the ground line.
		place(300, 288);
		GameDriver.waitFor("the pitfall to hurt", 3000, () -> heroNum("hp") < hp);
	}
}
