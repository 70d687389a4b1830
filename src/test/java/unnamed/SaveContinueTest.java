/*
 * Runs one game through GameDriver's reflective access. The hero walks, turns and comes to rest,
 * and its progress is changed directly through fields and methods. saveMain stores it, the MIDlet
 * restarts and continues, and the same fields are read back. Every expected value is taken before
 * the save, so each check after the restart compares with what was stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The script's save (SAVE_GAME, code 48: SaveManager.saveMain(player)), then 继续游戏 in a new
 * start of the MIDlet puts the hero back on the saved map, place and facing, with its level, gold, enchants,
 * deleted behaviours, portals and boss flags.
 */
public class SaveContinueTest {
	@Test
	public void continueInANewStartFindsTheHeroWhereItWasSaved() throws Exception {
		GameDriver.startNewGame(false);
		Object hero = GameDriver.get("GameMenu", "player");
		// Holding RIGHT moves the hero away from its start, and the one LEFT press turns it, so
		// the stored dir is 1 rather than a new game's 2.
		GameDriver.hold(GameDriver.RIGHT, 600);
		GameDriver.press(GameDriver.LEFT);
		// Waiting until the hero stands on posY 288 in state 0 fixes the place that is saved and
		// later compared.
		GameDriver.waitFor("the hero to stand", 3000, () -> GameDriver.num("GameMenu", "player.posY") == 288
				&& GameDriver.num("GameMenu", "player.state") == 0);
		int x = GameDriver.num("GameMenu", "player.posX");
		// A value above 100 shows the walk moved the hero, so the posX check after the restart
		// compares a moved place.
		assertTrue(x > 100);
		assertEquals("turned back (a new game starts with dir 2)", 1, GameDriver.num("GameMenu", "player.dir"));
		// progress: level 5, gold, an enchant won and set, a deleted behaviour, a portal opened, a boss beaten
		GameDriver.invoke(hero, "setLevel", 5, (short) 30);
		GameDriver.invoke(hero, "addGold", 1234);
		GameDriver.call("MapScriptLoader", "unlockEnchant", (byte) 0);
		Object weapon = ((Vector) GameDriver.field(hero, "weapons")).elementAt(1);
		GameDriver.invoke(weapon, "setSlot", (byte) 2, (byte) 0);
		((Vector) GameDriver.get("GameMenu", "deletedEvents")).addElement("1-3");
		Object exit = ((Object[]) GameDriver.field(((Object[]) GameDriver.get("Portal", "zones"))[1], "zoneExits"))[1];
		// The exit's flag is flipped rather than set, so the test works with either starting
		// value; open keeps the value expected back after continuing.
		boolean open = !(Boolean) GameDriver.field(exit, "enabled");
		GameDriver.setField(exit, "enabled", open);
		((byte[]) GameDriver.get("Monster", "defeatedFlags"))[2] = 1;

		int gold = GameDriver.num("GameMenu", "player.gold");
		GameDriver.call("SaveManager", "saveMain", hero);
		GameDriver.restart();
		GameDriver.answerMusicPrompt(GameDriver.RIGHT_SOFT);
		GameDriver.chooseMenuEntry("继续游戏");
		GameDriver.waitFor("play on the saved map", 30000, () -> GameDriver.sceneIs("GameMenu")
				&& GameDriver.num("GameMenu", "state") == 7);
		assertEquals(1, GameDriver.num("MapManager", "mapId"));
		assertEquals(x, GameDriver.num("GameMenu", "player.posX"));
		assertEquals(288, GameDriver.num("GameMenu", "player.posY"));
		assertEquals("facing the saved way", 1, GameDriver.num("GameMenu", "player.dir"));
		assertEquals(1, GameDriver.num("GameMenu", "player.facingLeft"));
		assertEquals(5, GameDriver.num("GameMenu", "player.level"));
		assertEquals(30, GameDriver.num("GameMenu", "player.exp"));
		assertEquals(GameDriver.num("GameMenu", "player.maxHp"), GameDriver.num("GameMenu", "player.hp"));
		assertEquals(gold, GameDriver.num("GameMenu", "player.gold"));
		// Fetched again after the restart so the checks read the continued game's hero and weapon,
		// not the objects held from before the save.
		hero = GameDriver.get("GameMenu", "player");
		weapon = ((Vector) GameDriver.field(hero, "weapons")).elementAt(1);
		assertEquals(0, ((byte[]) GameDriver.field(weapon, "slots"))[2]);
		assertTrue((Boolean) GameDriver.field(((Object[]) GameDriver.get("MapScriptLoader", "enchants"))[0], "unlocked"));
		assertTrue(((Vector) GameDriver.get("GameMenu", "deletedEvents")).contains("1-3"));
		exit = ((Object[]) GameDriver.field(((Object[]) GameDriver.get("Portal", "zones"))[1], "zoneExits"))[1];
		assertEquals(open, GameDriver.field(exit, "enabled"));
		assertEquals(1, ((byte[]) GameDriver.get("Monster", "defeatedFlags"))[2]);
	}
}
