package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** With no ad server the fetch fails with error code 2 and the game goes on to the menu. */
public class AdDownloadFailureTest {
	@Test
	public void unreachableServerSetsErrorAndGameGoesOn() throws Exception {
		// No ad server is started here, so the fetch has nothing to reach.
		GameDriver.startToMainMenu();
		// done turns 1 on failure as well, so this wait ends.
		GameDriver.waitFor("the ad download to end", 20000, () -> GameDriver.num("PaymentService", "done") == 1);
		assertEquals(2, GameDriver.num("PaymentService", "errorCode"));
		assertNull(GameDriver.get("PaymentService", "payload"));
	}
}
