/*
 * Tests 小游戏 from the main menu: its card menu (GameMenu state 4, GameScene state 0) and the three
 * games, rock-paper-scissors in state 1, catch in state 2 and paddle in state 3. openCardMenu
 * writes the wanted unlock flags through SaveManager.saveSmallGame and blanks them in memory, so
 * the card menu can only show them by reloading the store. It also records item counts from a hero
 * reloaded with loadActor, which the reward tests compare against. Some tests play through real
 * key presses; others pause the canvas, plant state in GameScene's statics and call update
 * themselves.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** 小游戏 from the main menu, its card menu and the three mini-games played to their end. */
public class MiniGameTest {
	@BeforeClass
	public static void startWithMusic() throws Exception {
		GameDriver.start();
		GameDriver.waitFor("the music prompt", 20000, GameDriver::splashAsking);
		GameDriver.press(GameDriver.LEFT_SOFT); // 是：开启音乐，好看出小游戏与主菜单的音乐
		GameDriver.waitFor("the main menu", 20000, () -> GameDriver.sceneIs("MainMenuScene")
				&& GameDriver.num("GameMenu", "state") == 0 && GameDriver.num("MainMenuScene", "instance.progress") >= 10);
	}

	/**
	 * A test that called holdUpdates leaves the canvas paused, so it is unpaused first. Up to four
	 * RIGHT_SOFT presses then back out of a game and the card menu to state 0.
	 */
	@Before
	public void backToMainMenu() throws Exception {
		GameDriver.setField(GameDriver.get("Display", "canvas"), "paused", false);
		for (int i = 0; i < 4 && GameDriver.num("GameMenu", "state") != 0; i++)
			GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(0, GameDriver.num("GameMenu", "state"));
	}

	@Test
	public void lockedGameStaysLockedAndRightSoftKeyLeaves() throws Exception {
		// The second game is locked here, while the first and third are open.
		openCardMenu(true, false, true);
		// The card menu plays track 4; leaving it must bring back track 0.
		assertEquals(4, GameDriver.num("BgmPlayer", "currentTrack"));
		GameDriver.frame();
		GameDriver.press(GameDriver.RIGHT);
		// RIGHT moves from card 0 to card 1, the locked game.
		assertEquals(1, GameDriver.num("GameScene", "menuIndex"));
		GameDriver.press(GameDriver.FIRE);
		// FIRE on a locked card only shows a message, so GameScene stays in its card-menu state 0.
		assertEquals("still the card menu", 0, GameDriver.num("GameScene", "state"));
		assertEquals("游戏尚未开启", ((String[]) GameDriver.get("GameMenu", "messageLines"))[0]);
		GameDriver.frame();
		GameDriver.waitFor("the message to close", 10000, () -> GameDriver.get("GameMenu", "messageLines") == null);
		// After the message closes, one more RIGHT reaches card 2, which is unlocked and opens the
		// paddle game in state 3.
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.FIRE);
		assertEquals("an unlocked game starts", 3, GameDriver.num("GameScene", "state"));
		// Waits for warmup to reach at least 10, the point the test treats as the serve.
		GameDriver.waitFor("the ball to be served", 5000, () -> GameDriver.num("GameScene", "warmup") >= 10);
		// The first RIGHT_SOFT leaves the game for the card menu; the second leaves the card menu.
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(0, GameDriver.num("GameScene", "state"));
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals("back in the main menu", 0, GameDriver.num("GameMenu", "state"));
		assertEquals(0, GameDriver.num("BgmPlayer", "currentTrack"));
	}

	@Test
	public void rockPaperScissorsWonGivesAPotion() throws Exception {
		openCardMenu(true, true, true);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(1, GameDriver.num("GameScene", "state"));
		// levelDone[0] marks a won match and levelDone[1] a lost one. Each FIRE plays a round with
		// the current slot. After a loss, RIGHT_SOFT and FIRE start a fresh match.
		for (int round = 0; !done(0); round++) {
			assertTrue("won a match within 200 rounds", round < 200);
			if (done(1)) { // lost: leave and start again
				GameDriver.press(GameDriver.RIGHT_SOFT);
				GameDriver.press(GameDriver.FIRE);
			}
			GameDriver.press(GameDriver.FIRE);
		}
		int id = GameDriver.num("GameScene", "rewardItem.id");
		assertTrue("reward " + id, id >= 0 && id <= 2);
		// The hero reloaded from the store must hold exactly one more of the reward item than when
		// the card menu opened.
		assertEquals("the reward is in the actor store", before[id] + 1, count(storedHero(), id));
		GameDriver.frame(); // the win screen with the reward's icon
	}

	@Test
	public void rockPaperScissorsRoundRules() throws Exception {
		openCardMenu(true, true, true);
		GameDriver.press(GameDriver.FIRE);
		Set<String> seen = new HashSet<>();
		// mine cycles 0, 1, 2 so each of the player's picks comes up, until all nine pairs of
		// player and opponent pick have been seen.
		for (int round = 0; seen.size() < 9; round++) {
			assertTrue("all nine pairs within 300 rounds", round < 300);
			// A finished match is left and restarted so rounds keep counting.
			if (done(0) || done(1)) {
				GameDriver.press(GameDriver.RIGHT_SOFT);
				GameDriver.press(GameDriver.FIRE);
			}
			int mine = round % 3; // 0 拳头 1 剪刀 2 布
			while (GameDriver.num("GameScene", "slotIndex") != mine)
				GameDriver.press(GameDriver.num("GameScene", "slotIndex") < mine ? GameDriver.RIGHT : GameDriver.LEFT);
			// matchCounts is read again after the round, so a copy keeps the old counts to compare
			// against.
			byte[] before = ((byte[]) GameDriver.get("GameScene", "matchCounts")).clone();
			GameDriver.press(GameDriver.FIRE);
			byte[] after = (byte[]) GameDriver.get("GameScene", "matchCounts");
			// Each pick array marks its choice with a 1 at that index.
			int phone = indexOf((byte[]) GameDriver.get("GameScene", "opponentPick"));
			assertEquals(1, ((byte[]) GameDriver.get("GameScene", "playerPick"))[mine]);
			// rock beats scissors, scissors beat paper, paper beats rock
			int won = (mine + 1) % 3 == phone ? 1 : 0, lost = (phone + 1) % 3 == mine ? 1 : 0;
			String pair = mine + " vs " + phone;
			assertEquals(pair + " won", before[0] + won, after[0]);
			assertEquals(pair + " lost", before[1] + lost, after[1]);
			seen.add(pair);
		}
	}

	@Test
	public void catchGameEndsWithWeightedGold() throws Exception {
		openCardMenu(true, true, true);
		int goldBefore = GameDriver.num("GameMenu", "player.gold");
		GameDriver.press(GameDriver.RIGHT);
		// RIGHT then FIRE opens card 1, the catch game.
		GameDriver.press(GameDriver.FIRE);
		assertEquals(2, GameDriver.num("GameScene", "state"));
		long end = System.currentTimeMillis() + 40000;
		int held = 0;
		while (weighted() < 20 && System.currentTimeMillis() < end) {
			// steer keeps a key held across polls and only changes keys when catchKey answers
			// differently.
			held = steer(held, catchKey());
			Thread.sleep(30);
		}
		// Lets go of any key still held before the game ends.
		steer(held, 0);
		assertTrue("caught goods worth gold", weighted() >= 20);
		// the minute is shortened by moving the game's start time back; the rules stay as they are
		GameDriver.set("GameScene", "startMillis", System.currentTimeMillis() - 61000);
		GameDriver.waitFor("the minute to end", 5000, () -> done(0));
		int bonus = GameDriver.num("GameScene", "bonus");
		// The bonus is the weighted total floored at 0, and it reaches both the live gold and the
		// stored hero's gold.
		assertEquals(Math.max(0, weighted()), bonus);
		assertEquals(goldBefore + bonus, GameDriver.num("GameMenu", "player.gold"));
		assertEquals(goldBefore + bonus, (int) (Integer) GameDriver.field(storedHero(), "gold"));
		GameDriver.frame();
	}

	@Test
	public void catchGameScoresEachKindAndNeverTakesGold() throws Exception {
		openCardMenu(true, true, true);
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.FIRE);
		// With the loop paused, nothing else moves the planted goods or changes the scores while
		// the test steps the game.
		holdUpdates();
		((Vector<?>) GameDriver.get("GameScene", "sprites")).removeAllElements();
		Constructor<?> make = GameDriver.type("Bullet").getConstructor(byte.class);
		for (byte kind = 0; kind < 4; kind++) {
			int scored = ((short[]) GameDriver.get("GameScene", "scores"))[kind];
			Object good = make.newInstance(kind);
			// Each good is set 11 pixels above the hero's bodyBox, so one update must catch it,
			// clear alive and raise that kind's score by one.
			GameDriver.invoke(good, "setPos", (short) GameDriver.num("GameMenu", "player.bodyBox.x"),
					(short) (GameDriver.num("GameMenu", "player.bodyBox.y") - 11));
			GameDriver.invoke(good, "update");
			assertFalse("caught", (Boolean) GameDriver.field(good, "alive"));
			assertEquals(scored + 1, ((short[]) GameDriver.get("GameScene", "scores"))[kind]);
		}
		// 8 + 5 + 1 - 6·6 < 0: the game ends with no gold rather than taking some
		short[] scores = (short[]) GameDriver.get("GameScene", "scores");
		scores[0] = scores[1] = scores[2] = 1;
		scores[3] = 6;
		int gold = GameDriver.num("GameMenu", "player.gold");
		GameDriver.set("GameScene", "startMillis", System.currentTimeMillis() - 61000);
		// The game is paused, so update is called directly; the start time pushed back past a
		// minute makes this update end the game.
		GameDriver.call("GameScene", "update");
		assertTrue(done(0));
		assertEquals(0, GameDriver.num("GameScene", "bonus"));
		assertEquals(gold, GameDriver.num("GameMenu", "player.gold"));
	}

	@Test
	public void paddleGameWonGivesAManaPotion() throws Exception {
		openCardMenu(true, true, true);
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(3, GameDriver.num("GameScene", "state"));
		long end = System.currentTimeMillis() + 150000;
		int held = 0;
		while (!done(0) && System.currentTimeMillis() < end) {
			if (done(1)) { // lost: leave and start again
				GameDriver.press(GameDriver.RIGHT_SOFT);
				GameDriver.press(GameDriver.FIRE);
			}
			// follow the ball with the paddle
			int dx = GameDriver.num("GameScene", "ballX")
					- (GameDriver.num("GameScene", "bottomBarX") + GameDriver.num("GameScene", "bottomBar.width") / 2);
			// A dead zone of ±12 pixels keeps the paddle from shaking around the ball.
			int key = dx < -12 ? GameDriver.LEFT : dx > 12 ? GameDriver.RIGHT : 0;
			held = steer(held, key);
			Thread.sleep(20);
		}
		steer(held, 0);
		assertTrue("won", done(0));
		int id = GameDriver.num("GameScene", "rewardItem.id");
		// The paddle game's reward is item 3 or item 4.
		assertTrue("reward " + id, id == 3 || id == 4);
		assertEquals("the reward is in the actor store", before[id] + 1, count(storedHero(), id));
		GameDriver.frame();
	}

	@Test
	public void paddleZonesSendTheBallBack() throws Exception {
		openCardMenu(true, true, true);
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.RIGHT);
		GameDriver.press(GameDriver.FIRE);
		holdUpdates();
		// part is a fifth of the paddle width: a width of 50 gives 10, so barX + 5 is the middle
		// of the leftmost fifth.
		int barX = GameDriver.num("GameScene", "bottomBarX"), part = GameDriver.num("GameScene", "bottomBar.width") / 5;
		// the outer fifths turn the ball outwards, the middle keeps its way; every zone sends it back up
		assertEquals(-5, bounce(barX + part / 2, 5));
		assertEquals(-5, bounce(barX + part / 2, -5));
		assertEquals(5, bounce(barX + part * 4 + part / 2, -5));
		assertEquals(5, bounce(barX + part * 4 + part / 2, 5));
		// barX + 2·part is where the middle fifth starts, so the ball's horizontal direction is
		// kept there.
		assertEquals(5, bounce(barX + part * 2, 5));
		assertEquals(-5, bounce(barX + part * 2, -5));
	}

	// ---- helpers ----

	// how many of items 0-4 the actor store held when the card menu opened
	private final int[] before = new int[5];

	/** Sets the small-game store to the given games, then chooses 小游戏 in the main menu. */
	private void openCardMenu(boolean... unlocked) throws Exception {
		boolean[] games = (boolean[]) GameDriver.get("GameScene", "unlocked");
		// Copies games.length flags, so the call needs at least as many arguments as there are
		// games.
		System.arraycopy(unlocked, 0, games, 0, games.length);
		GameDriver.call("SaveManager", "saveSmallGame");
		// Blanking the flags after saving means the checks below only pass if the card menu
		// reloads them from the store.
		java.util.Arrays.fill(games, false);
		String[] entries = (String[]) GameDriver.get("MainMenuScene", "instance.menuItems");
		// Presses DOWN until 小游戏 is selected, with no limit on the number of presses.
		while (!entries[GameDriver.num("MainMenuScene", "instance.selectedIndex")].equals("小游戏"))
			GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(4, GameDriver.num("GameMenu", "state"));
		assertEquals(0, GameDriver.num("GameScene", "state"));
		for (int i = 0; i < unlocked.length; i++)
			assertEquals("game " + (i + 1) + " from the store", unlocked[i], ((boolean[]) GameDriver.get("GameScene", "unlocked"))[i]);
		// Snapshot of items 0–4 in the stored hero, taken before any game can add a reward.
		Object stored = storedHero();
		for (int id = 0; id < before.length; id++)
			before[id] = count(stored, id);
	}

	/** A hero loaded from the actor store by the game's own code. */
	private static Object storedHero() {
		// A fresh hero is filled by the game's own loadActor, so the result shows what the store
		// holds, not the live player.
		Object hero = GameDriver.call("PlayerHero", "create");
		GameDriver.call("SaveManager", "loadActor", hero);
		return hero;
	}

	/**
	 * Adds up count over every item with this id across all of the hero's bag vectors.
	 */
	private static int count(Object hero, int id) {
		int n = 0;
		for (Vector<?> bag : (Vector<?>[]) GameDriver.field(hero, "bagLists"))
			for (Object item : bag)
				if ((Integer) GameDriver.field(item, "id") == id)
					n += (Integer) GameDriver.field(item, "count");
		return n;
	}

	private static boolean done(int which) {
		return ((boolean[]) GameDriver.get("GameScene", "levelDone"))[which];
	}

	/**
	 * Answers the index of the first 1, or -1 when nothing is marked.
	 */
	private static int indexOf(byte[] marks) {
		for (int i = 0; i < marks.length; i++)
			if (marks[i] == 1)
				return i;
		return -1;
	}

	private static int weighted() {
		short[] s = (short[]) GameDriver.get("GameScene", "scores");
		byte[] w = (byte[]) GameDriver.get("GameScene", "weights");
		// Kinds 0–2 add score times weight and kind 3 subtracts it, so the total can drop below
		// zero.
		return s[0] * w[0] + s[1] * w[1] + s[2] * w[2] - s[3] * w[3];
	}

	/** LEFT or RIGHT towards the lowest falling good that is not the bad kind (3), or 0. */
	private static int catchKey() {
		Vector<?> goods = (Vector<?>) GameDriver.get("GameScene", "sprites");
		int heroX = GameDriver.num("GameMenu", "player.posX");
		Object best = null;
		for (int i = 0; goods != null && i < goods.size(); i++) {
			Object g = goods.elementAt(i);
			if ((Boolean) GameDriver.field(g, "alive") && ((Number) GameDriver.field(g, "kind")).intValue() != 3
					&& (best == null || ((Number) GameDriver.field(g, "posY")).intValue() > ((Number) GameDriver.field(best, "posY")).intValue()))
				best = g;
		}
		if (best == null)
			return 0;
		// The target is 10 pixels right of the good's posX, with a dead zone of ±8 around the
		// hero's posX.
		int dx = ((Number) GameDriver.field(best, "posX")).intValue() + 10 - heroX;
		return dx < -8 ? GameDriver.LEFT : dx > 8 ? GameDriver.RIGHT : 0;
	}

	/** Stops the game loop's updates (frames still paint) so the test can run GameScene.update itself. */
	private static void holdUpdates() throws InterruptedException {
		// After setting paused, the 200 ms sleep gives the loop time to stop before the test
		// writes game state.
		GameDriver.setField(GameDriver.get("Display", "canvas"), "paused", true);
		Thread.sleep(200);
	}

	/** Puts the ball just over the bottom paddle at x moving down with velX, runs one update, answers the new velX. */
	private static int bounce(int x, int velX) {
		// warmup 10 and moveTicks 0 put the ball straight into play, and angle 45 matches the
		// cosScaled call below.
		GameDriver.set("GameScene", "warmup", (byte) 10);
		GameDriver.set("GameScene", "moveTicks", (byte) 0);
		GameDriver.set("GameScene", "angle", (short) 45);
		// dx is the horizontal step one update makes, so starting at x - dx puts the ball at x
		// after that update.
		int dx = (Integer) GameDriver.call("Draw", "cosScaled", velX, 45) >> 8;
		GameDriver.set("GameScene", "ballX", (short) (x - dx));
		// Two pixels above the paddle and moving down by 5, the ball reaches the paddle in this
		// one update.
		GameDriver.set("GameScene", "ballY", (short) (GameDriver.num("GameScene", "bottomBarY") - 2));
		GameDriver.set("GameScene", "velX", (byte) velX);
		GameDriver.set("GameScene", "velY", (byte) 5);
		GameDriver.call("GameScene", "update");
		assertEquals("sent back up", -5, GameDriver.num("GameScene", "velY"));
		return GameDriver.num("GameScene", "velX");
	}

	/** Lets go of the key held and holds the new one (0: none); returns the key now held. */
	static int steer(int held, int key) {
		// The old key is released before the new one is pressed, and nothing is sent while the key
		// stays the same.
		if (key != held) {
			if (held != 0)
				GameDriver.display().keyReleased(held);
			if (key != 0)
				GameDriver.display().keyPressed(key);
		}
		return key;
	}
}
