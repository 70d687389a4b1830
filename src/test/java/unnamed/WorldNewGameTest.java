package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** 开始游戏 → story → the world loads and the hero stands on the first map with its music. */
public class WorldNewGameTest {
	@Test
	public void newGameStandsTheHeroOnTheFirstMap() throws Exception {
		GameDriver.startNewGame(true);
		assertEquals(1, GameDriver.num("MapManager", "mapId"));
		Object hero = GameDriver.get("GameMenu", "player");
		// The camera follows the hero object itself.
		assertSame(hero, GameDriver.get("GameMenu", "camera"));
		assertEquals(1, GameDriver.num("GameMenu", "player.level"));
		assertEquals(GameDriver.num("GameMenu", "player.maxHp"), GameDriver.num("GameMenu", "player.hp"));
		// the map table's start, on the ground, with the map's NPC and the field music
		assertEquals(60, GameDriver.num("GameMenu", "player.posX"));
		GameDriver.waitFor("the hero on the ground", 2000, () -> GameDriver.num("GameMenu", "player.posY") == 288
				&& GameDriver.num("GameMenu", "player.state") == 0);
		Vector npcs = (Vector) GameDriver.get("GameMenu", "npcs");
		assertEquals(1, npcs.size());
		assertEquals(1, ((Number) GameDriver.field(npcs.elementAt(0), "roleId")).intValue());
		assertEquals(2, GameDriver.num("BgmPlayer", "currentTrack"));
		// the screen shows the hero's blue and the HUD's red HP bar
		Image shot = GameDriver.frame();
		int[] px = new int[1];
		// World x 60 minus cameraX gives the hero's screen x. y 260 lies inside his body, above
		// the ground at 288.
		shot.getRGB(px, 0, 1, 60 - GameDriver.num("MapManager", "cameraX"), 260, 1, 1);
		// The mask drops the alpha byte before comparing colours.
		assertEquals(0x2040C0, px[0] & 0xFFFFFF);
		// The point (42, 5) lies on the HUD's HP bar.
		shot.getRGB(px, 0, 1, 42, 5, 1, 1);
		assertEquals(0xE02020, px[0] & 0xFFFFFF);
		assertTrue(GameDriver.num("GameMenu", "player.rideActive") == 1);
	}
}
