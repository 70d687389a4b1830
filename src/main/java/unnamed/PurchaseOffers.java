/*
 * Handles paid offers. Each canBuy method saves GameMenu.state, switches it to 8, resets Display
 * and sets promptIndex. It then calls queryOffer, which picks an item code for that index and asks
 * PaymentService.queryPayment to charge the price. On acceptance, givePurchase gives the rewards
 * and saves them through SaveManager.saveSms, and afterwards the caller's state is restored.
 * loadConfig fills the names, prices, rewards and purchase URL from the "/tt" resource, so it
 * should run before any purchase.
 */
package unnamed;

import ahu.fm.midlet.GameMidlet;

import java.util.Vector;

public final class PurchaseOffers {
	public static String purchaseUrl;

	/**
	 * Indexed by promptIndex 0 to 4; each canBuy method passes its own entry to queryOffer as the
	 * payment description.
	 */
	public static String[] purchasePrompts = {
		"购买欢乐大礼包一,",
		"购买欢乐大礼包二,",
		"人物已死亡，是否购买复活药水复活？另外将额外赠送4瓶复活药水和2瓶生命药水。",
		"购买20000金钱，并赠送1瓶升级药水。",
		"开启剧情"
	};
	/**
	 * The offer in progress, set right before queryOffer and read both to choose the item code and
	 * to select the reward in givePurchase.
	 */
	private static int promptIndex;
	public static boolean offerAvailable;
	// 各项付费的名字（/tt 的 @c）、价格（@onePrice）与内容（@noID 的物品编号，none 为 null）
	public static String[] productNames;
	public static int[] purchasePrices;
	public static int[][] purchaseRewards;
	// 金钱包给的金钱
	public static final int GOLD_PACK = 20000;

	/**
	 * Returns the result of PaymentService.queryPayment, passing the app id and base store name
	 * along with price and description; only a true result calls givePurchase for the current
	 * promptIndex.
	 */
	private static boolean queryOffer(int price, String description) {
		// item code sent along with the payment request, chosen by the current prompt
		String itemId;
		switch (promptIndex) {
		case 0:
			itemId = "##0323";
			break;
		case 1:
			itemId = "##0423";
			break;
		case 2:
			itemId = "##0223";
			break;
		case 3:
			itemId = "##0623";
			break;
		// Any index outside 0 to 3 lands here, including 4, the story unlock.
		default:
			itemId = "##0123";
		}

		boolean accepted = PaymentService.queryPayment(GameMidlet.instance, Display.appId, description, price, 0, SaveManager.baseStoreName, itemId);
		if (accepted)
			givePurchase(promptIndex);
		return accepted;
	}

	// 付费成功：@noID 列出的物品交给人物，金钱包另给金钱，开启剧情记下标志；都记入付费记录并由 saveSms 存下
	// （人物存档写好后清空，继续游戏时 loadSms 再交给人物）
	private static void givePurchase(int index) {
		// Entry i records the reward ids of offer i. Offer 4 has no list, so the guard index <
		// lists.length gives it no items.
		Vector[] lists = {GameMenu.allEntries, GameMenu.autoSaveItems, GameMenu.allTasks, GameMenu.bulkIds};
		int[] ids = purchaseRewards != null && index < purchaseRewards.length ? purchaseRewards[index] : null;
		// Each id is given to the player as an Item and also recorded as a string. For example,
		// ids {5, 7} for offer 1 add two items and append "5" and "7" to autoSaveItems.
		for (int i = 0; ids != null && index < lists.length && i < ids.length; i++) {
			GameMenu.player.addItem(new Item(ids[i]));
			lists[index].addElement(String.valueOf(ids[i]));
		}
		// The gold pack also adds 20000 gold and adds the same amount to pendingCountA.
		if (index == 3) {
			GameMenu.player.addGold(GOLD_PACK);
			GameMenu.pendingCountA += GOLD_PACK;
		}
		// The OR only ever sets the flag, so once true it stays true here.
		GameMenu.active |= index == 4;
		SaveManager.saveSms();
	}

	public static boolean canBuyGiftPackOne(int price) {
		byte oldState = GameMenu.state;
		// State 8 holds for the whole payment query; restoring oldState afterwards leaves the
		// caller's state unchanged whatever the outcome.
		GameMenu.state = 8;
		boolean purchased = false;
		Display.reset();

		promptIndex = 0;
		if (queryOffer(price, purchasePrompts[0]))
			purchased = true;

		GameMenu.state = oldState;
		return purchased? true : false;
	}

	public static boolean canBuyGiftPackTwo(int price) {
		byte oldState = GameMenu.state;
		GameMenu.state = 8;
		boolean purchased = false;
		Display.reset();

		// Same sequence as canBuyGiftPackOne, using prompt and reward index 1.
		promptIndex = 1;
		if (queryOffer(price, purchasePrompts[1]))
			purchased = true;

		GameMenu.state = oldState;
		return purchased? true : false;
	}

	public static boolean canBuyRevive(int price) {
		byte oldState = GameMenu.state;
		GameMenu.state = 8;
		boolean purchased = false;
		Display.reset();

		// Same sequence with index 2, the revive offer.
		promptIndex = 2;
		if (queryOffer(price, purchasePrompts[2]))
			purchased = true;

		GameMenu.state = oldState;
		return purchased? true : false;
	}

	public static boolean canBuyGoldPack(int price) {
		byte oldState = GameMenu.state;
		GameMenu.state = 8;
		boolean purchased = false;
		Display.reset();

		// Same sequence with index 3, which givePurchase also turns into the gold bonus.
		promptIndex = 3;
		if (queryOffer(price, purchasePrompts[3]))
			purchased = true;

		GameMenu.state = oldState;
		return purchased? true : false;
	}

	public static boolean canOpenStory(int price) {
		byte oldState = GameMenu.state;
		GameMenu.state = 8;
		boolean purchased = false;
		Display.reset();

		// Same sequence with index 4, which sets GameMenu.active on success.
		promptIndex = 4;
		if (queryOffer(price, purchasePrompts[4]))
			purchased = true;

		GameMenu.state = oldState;
		return purchased? true : false;
	}

	public static void loadConfig() {
		String fileData = Draw.readText("/tt");
		int startPos = fileData.indexOf("@s=", 0);
		// Moving to the "=" makes startPos+1 the first character of the value.
		startPos = fileData.indexOf("=", startPos);
		int endPos = fileData.indexOf("\r\n", startPos);
		String itemStr = fileData.substring(startPos+1, endPos);

		Vector temp = new Vector();
		startPos = 0;
		endPos = 0;
		int index = itemStr.indexOf("&&", startPos);
		// split the "@s" value (tokens delimited by "&&")
		while (index != -1) {
			endPos = index;
			temp.addElement(itemStr.substring(startPos, endPos));
			startPos = endPos + 2;
			index = itemStr.indexOf("&&", startPos);
		}
		// the last token remains (no delimiter to match on)
		temp.addElement(itemStr.substring(startPos, itemStr.length()));
		String[] itemIds = new String[temp.size()];
		for (int i = 0; i < itemIds.length; i++) {
			itemIds[i] = (String)temp.elementAt(i);
		}
		temp.removeAllElements();

		startPos = fileData.indexOf("=", fileData.indexOf("@c=", 0));
		itemStr = fileData.substring(startPos+1, fileData.indexOf("\r\n", startPos));

		startPos = 0;
		index = itemStr.indexOf("&&", startPos);
		// split the "@c" value (tokens delimited by "&&")
		while (index != -1) {
			temp.addElement(itemStr.substring(startPos, index));
			startPos = index + 2;
			index = itemStr.indexOf("&&", startPos);
		}
		// the last token remains (no delimiter to match on)
		temp.addElement(itemStr.substring(startPos, itemStr.length()));
		productNames = new String[temp.size()];
		for (int i = 0; i < productNames.length; i++) {
			productNames[i] = (String)temp.elementAt(i);
		}
		temp.removeAllElements();

		startPos = fileData.indexOf("=", fileData.indexOf("@pp=", 0));
		itemStr = fileData.substring(startPos+1, fileData.indexOf("\r\n", startPos));

		startPos = 0;
		index = itemStr.indexOf("&&", startPos);
		// split the "@pp" value (tokens delimited by "&&")
		while (index != -1) {
			temp.addElement(itemStr.substring(startPos, index));
			startPos = index + 2;
			index = itemStr.indexOf("&&", startPos);
		}
		// the last token remains (no delimiter to match on)
		temp.addElement(itemStr.substring(startPos, itemStr.length()));
		String[] productPurchaseUrls = new String[productNames.length];
		for (int i = 0; i < temp.size(); i++) {
			productPurchaseUrls[i] = (String)temp.elementAt(i);
		}
		temp.removeAllElements();

		startPos = fileData.indexOf("=", fileData.indexOf("@onePrice=", 0));
		itemStr = fileData.substring(startPos+1, fileData.indexOf("\r\n", startPos));

		startPos = 0;
		index = itemStr.indexOf("&&", startPos);
		// parse purchase prices (tokens delimited by "&&")
		while (index != -1) {
			temp.addElement(itemStr.substring(startPos, index));
			startPos = index + 2;
			index = itemStr.indexOf("&&", startPos);
		}
		// the last token remains (no delimiter to match on)
		temp.addElement(itemStr.substring(startPos, itemStr.length()));
		// If there are fewer tokens than product names, the trailing prices stay 0; more tokens
		// overflow the array, and a non-numeric token makes parseInt throw.
		purchasePrices = new int[productNames.length];
		for (int i = 0; i < temp.size(); i++) {
			purchasePrices[i] = Integer.parseInt((String)temp.elementAt(i));
		}
		temp.removeAllElements();

		startPos = fileData.indexOf("=", fileData.indexOf("@noID=", 0));
		endPos = fileData.indexOf("\r\n", startPos);
		String tmpStr = fileData.substring(startPos+1, endPos);
		// An empty @noID value leaves purchaseRewards as it was.
		if (tmpStr != null && !tmpStr.equals("")) {
			startPos = 0;
			index = tmpStr.indexOf("&&", startPos);
			// split the "@noID" value (tokens delimited by "&&")
			while (index != -1) {
				temp.addElement(tmpStr.substring(startPos, index));
				startPos = index + 2;
				index = tmpStr.indexOf("&&", startPos);
			}
			// the last token remains (no delimiter to match on)
			temp.addElement(tmpStr.substring(startPos, tmpStr.length()));
			purchaseRewards = new int[productNames.length][];

			for (int i = 0; i < temp.size(); i++) {
				String countStr = (String)temp.elementAt(i);
				// A "none" token leaves that product's reward array null, which givePurchase
				// treats as no items.
				if (countStr.equals("none")) {
					continue;
				}
				else {
					Vector counts = new Vector();
					index = 0;
					startPos = 0;
					// For example, "12,30" becomes {12, 30}, and a token without commas becomes a
					// one-element array.
					int commaIndex = countStr.indexOf(",", startPos);
					// parse the numbers of this token (delimited by ",")
					while (commaIndex != -1) {
						endPos = commaIndex;
						counts.addElement(countStr.substring(startPos, endPos));
						startPos = endPos + 1;
						commaIndex = countStr.indexOf(",", startPos);
					}

					// the last token remains (no delimiter to match on)
					counts.addElement(countStr.substring(startPos, countStr.length()));
					purchaseRewards[i] = new int[counts.size()];
					for (int j = 0; j < purchaseRewards[i].length; j++) {
						String count = (String)counts.elementAt(j);
						purchaseRewards[i][j] = Integer.parseInt(count);
					}
					counts.removeAllElements();
				}
			}

			temp.removeAllElements();
		}

		// enabled unless the url is blank
		Display.moreGamesVisible = true;
		startPos = fileData.indexOf("=", fileData.indexOf("@url=", 0));
		endPos = fileData.indexOf("\r\n", startPos);
		purchaseUrl = fileData.substring(startPos+1, endPos);
		if (purchaseUrl == null || purchaseUrl.equals(""))
			Display.moreGamesVisible = false;

		if ((startPos = fileData.indexOf("control=", 0)) != -1) {
			startPos = fileData.indexOf("=", startPos);
			endPos = fileData.indexOf("\r\n", startPos);
			tmpStr = fileData.substring(startPos+1, endPos);
			boolean control = tmpStr.equals("t")? true : false;
		}
	}
}
