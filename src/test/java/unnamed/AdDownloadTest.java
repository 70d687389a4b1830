package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** At the start the game fetches the ad that /ad names from the ad-server stand-in. */
public class AdDownloadTest {
	private AdServer server;

	@After
	public void stopServer() {
		// Stops the server even when the test fails, so a later test finds no server running.
		if (server != null)
			server.stop();
	}

	@Test
	public void adArrivesInPayload() throws Exception {
		// The server must be up before start(), because the game fetches the ad at launch.
		server = new AdServer("新版本上线");
		GameDriver.start();
		GameDriver.waitFor("the ad download", 20000, () -> GameDriver.num("PaymentService", "done") == 1);
		assertEquals("新版本上线", GameDriver.get("PaymentService", "payload"));
		assertEquals(0, GameDriver.num("PaymentService", "errorCode"));
	}
}
