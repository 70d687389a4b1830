/*
 * Timer task that downloads one advertisement payload over the network, using a host and path read
 * from the "/ad" resource. It reports through PaymentService's shared static flags: pending starts
 * the fetch, errorCode records a failure, payload holds the result and done stops further runs.
 */
package unnamed;

import java.io.IOException;
import java.util.TimerTask;

final class AdLoadTask extends TimerTask {
	public final void run() {
		if (PaymentService.done)
			return;

		// When no fetch is pending, the next run marks the task done, so later runs return at
		// once.
		if (!PaymentService.pending)
			PaymentService.done = true;

		// read host and path from the "/ad" resource and fetch it
		if (PaymentService.pending) {
			String adConfig = Draw.readText("/ad");
			int startPos = adConfig.indexOf("//", 0);
			// Searching from startPos+3 steps past the two slashes. The host is the text between
			// them and the next slash, and the path runs from there to the first CRLF or to the
			// end of the text.
			int endPos = adConfig.indexOf("/",startPos+3);
			String adHost = adConfig.substring(startPos+2, endPos);
			String adPath = adConfig.substring(endPos+1, adConfig.indexOf("\r\n", endPos) == -1? adConfig.length() : adConfig.indexOf("\r\n", endPos));

			try {
				PaymentService.payload = GameData.request(adHost, adPath);
			} catch (IOException ioe) {
				// error reading ad from network
				PaymentService.errorCode = 2;
			}
			// Pending is cleared even after an IOException, so the following run sets done.
			PaymentService.pending = false;
		}
	}
}
