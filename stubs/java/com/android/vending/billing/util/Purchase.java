/*
 * Stand-in for the in-app billing helper's purchase record.
 */
package com.android.vending.billing.util;

public class Purchase {

	private int purchaseState;

	public int getPurchaseState() {
		return purchaseState;
	}
}
