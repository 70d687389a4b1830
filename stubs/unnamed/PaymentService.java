package unnamed;

import javax.microedition.midlet.MIDlet;

/*
 * Stand-in for the SMS billing SDK that PurchaseOffers calls (and for the state of the ad
 * download AdLoadTask keeps in it). No SMS is ever sent: every purchase answers unpaid.
 * Only a test's own call to approveNextPurchase() makes the next answer paid, once.
 */
public final class PaymentService {
	// 广告下载的状态（AdLoadTask 读写）
	public static boolean done;
	public static boolean pending;
	public static String payload;
	public static int errorCode;

	private static boolean approveNext;

	public static synchronized boolean queryPayment(MIDlet midlet, String appId, String description, int price,
			int zero, String gameName, String itemCode) {
		boolean paid = approveNext;
		approveNext = false;
		return paid;
	}

	// 只供测试调用
	public static synchronized void approveNextPurchase() {
		approveNext = true;
	}
}
