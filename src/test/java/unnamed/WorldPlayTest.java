/*
 * Starts a new game and plays it only through key presses: a walk right, a held jump, the weapon
 * switch and the wind skill. It then spawns a monster beside the hero and keeps pressing FIRE
 * until the monster dies. It checks the HP lost to the monster, the experience gained, and that
 * the dropped coin and item end up in gold and in the bag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * Play on the first map — walk, jump, a skill, the weapon switch, and a fight with a monster
 * that the map script's MONSTER_APPEAR_EVENT puts down (GameMenu.addMonster), its drop picked up.
 */
public class WorldPlayTest {
	@Test
	public void heroWalksJumpsFightsAndPicksUpTheDrop() throws Exception {
		GameDriver.startNewGame(false);
		Object hero = GameDriver.get("GameMenu", "player");
		int x0 = GameDriver.num("GameMenu", "player.posX");
		// Holding RIGHT for 600 ms must carry the hero more than 30 pixels.
		GameDriver.hold(GameDriver.RIGHT, 600);
		assertTrue("walked right", GameDriver.num("GameMenu", "player.posX") > x0 + 30);

		// UP is pressed and released by hand instead of press(), so the key stays held while the
		// hero rises above y 260. Landing means back on the ground at 288 in state 0.
		GameDriver.display().keyPressed(GameDriver.UP);
		GameDriver.waitFor("the jump", 2000, () -> GameDriver.num("GameMenu", "player.posY") < 260);
		GameDriver.display().keyReleased(GameDriver.UP);
		GameDriver.waitFor("the landing", 3000, () -> GameDriver.num("GameMenu", "player.posY") == 288
				&& GameDriver.num("GameMenu", "player.state") == 0);
		assertTrue("the camera followed", GameDriver.num("MapManager", "cameraX") > 0);

		int weapon = GameDriver.num("GameMenu", "player.weaponIndex");
		GameDriver.press('*');
		assertNotEquals(weapon, GameDriver.num("GameMenu", "player.weaponIndex"));
		int mp = GameDriver.num("GameMenu", "player.mp");
		GameDriver.press('7');
		// The wind skill behind '7' must take at least 10 MP.
		assertTrue("the wind skill costs MP", GameDriver.num("GameMenu", "player.mp") <= mp - 10);

		// a monster beside the hero: it fights back, the hero's attacks kill it and it drops loot
		GameDriver.waitFor("the skill to end", 3000, () -> GameDriver.num("GameMenu", "player.state") <= 2);
		// 30 pixels to the hero's right on the ground line, so the two are within reach of each
		// other.
		short x = (short) (GameDriver.num("GameMenu", "player.posX") + 30);
		Object monster = GameDriver.invoke("GameMenu", "addMonster", 1, 1, x, (short) 288, (short) 1);
		int hp = GameDriver.num("GameMenu", "player.hp");
		GameDriver.waitFor("the monster's attack", 10000, () -> GameDriver.num("GameMenu", "player.hp") < hp);
		// FIRE repeats until the monster is inactive or 20 seconds pass; the assert that follows
		// tells the two cases apart.
		long end = System.currentTimeMillis() + 20000;
		while (((Boolean) GameDriver.field(monster, "active")) && System.currentTimeMillis() < end)
			GameDriver.press(GameDriver.FIRE);
		assertEquals("the monster died", false, GameDriver.field(monster, "active"));
		assertTrue("the kill gave experience", GameDriver.num("GameMenu", "player.exp") > 0);
		// Gold is read after the kill but before the pick-up ends, so the rise checked below comes
		// from the coin. An empty items vector means every drop was collected.
		int gold = GameDriver.num("GameMenu", "player.gold");
		GameDriver.waitFor("the drop to be picked up", 5000,
				() -> ((Vector) GameDriver.get("GameMenu", "items")).isEmpty());
		assertTrue("the coin was picked up", GameDriver.num("GameMenu", "player.gold") > gold);
		// The second bag list holds exactly one entry after the pick-up.
		assertEquals(1, ((Vector[]) GameDriver.field(hero, "bagLists"))[1].size());
	}
}
