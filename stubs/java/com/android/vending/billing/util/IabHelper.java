/*
 * Stand-in for the in-app billing helper of Google Play, which can't be had here. There is no
 * store behind it: setup succeeds and the inventory it answers holds no purchase, so a restore
 * finds the item not owned.
 */
package com.android.vending.billing.util;

import android.content.Context;
import android.util.Log;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;

	/** Set by the purchase flow when the store says the item is already owned. */
	public static boolean isAlreadyPurchesd = false;
	/** Set by the purchase flow when the user backs out of the store's dialog. */
	public static boolean isInAppDialogClose = false;

	private static final String[] RESPONSE_DESCRIPTIONS = { "0:OK", "1:User Canceled", "2:Unknown", "3:Billing Unavailable",
			"4:Item unavailable", "5:Developer Error", "6:Error", "7:Item Already Owned", "8:Item not owned" };

	private boolean debugLogging = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		log("Billing service connected.");
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		log("Querying owned items.");
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
	}

	public static String getResponseDesc(int code) {
		if (code < 0 || code >= RESPONSE_DESCRIPTIONS.length) {
			return code + ":Unknown";
		}
		return RESPONSE_DESCRIPTIONS[code];
	}

	private void log(String msg) {
		if (debugLogging) {
			Log.d("IabHelper", msg);
		}
	}
}
