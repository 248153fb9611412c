// Stand-in for the billing helper's inventory: the purchases owned, by SKU (none without a billing service).
package com.valtalia.bobsworldclock.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
