/*
 * Stand-in for the store's purchase screen. No store is behind it: it always answers unpaid.
 */
package com.blundell.tutorial.simpleinappbillingv3.ui;

import android.app.Activity;
import android.os.Bundle;

public class PurchasePassportActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
