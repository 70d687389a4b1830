package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** 更多游戏: shown only while /tt's @url is set; it hands that address to the host's platformRequest. */
public class MenuMoreGamesTest {
	private static String selected() {
		String[] entries = (String[]) GameDriver.get("MainMenuScene", "instance.menuItems");
		return entries[GameDriver.num("MainMenuScene", "instance.selectedIndex")];
	}

	@Test
	public void moreGamesOpensTheUrlThroughTheHostAndEndsTheGame() throws Exception {
		// MicroEmulator answers platformRequest with an info message naming the address
		List<String> messages = new CopyOnWriteArrayList<>();
		// Registered before the start so the host's message is not missed.
		Message.addListener((level, title, text, error) -> messages.add(text));
		GameDriver.startToMainMenu();
		assertEquals("http://127.0.0.1/more", GameDriver.get("PurchaseOffers", "purchaseUrl"));

		// without an address the entry is skipped both ways
		GameDriver.set("Display", "moreGamesVisible", false);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.DOWN);
		assertEquals("小游戏", selected());
		GameDriver.press(GameDriver.UP);
		assertEquals("继续游戏", selected());
		GameDriver.set("Display", "moreGamesVisible", true);

		GameDriver.press(GameDriver.DOWN);
		assertEquals("更多游戏", selected());
		GameDriver.press(GameDriver.FIRE);
		GameDriver.waitFor("the host to get the address", 5000,
				() -> messages.stream().anyMatch(m -> m.endsWith(": http://127.0.0.1/more")));
		GameDriver.waitFor("the MIDlet to end", 5000,
				() -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("ahu.fm.midlet.GameMidlet"));
		// exiting is a boolean, read here as 1.
		assertTrue(GameDriver.num("Display", "exiting") == 1);
	}
}
