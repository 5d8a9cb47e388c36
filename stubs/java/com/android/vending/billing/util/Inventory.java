/*
 * Stand-in for the in-app billing helper's inventory: the purchases owned, by SKU. The stand-in
 * store hands out an empty one.
 */
package com.android.vending.billing.util;

import java.util.HashMap;

public class Inventory {

	private final HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
