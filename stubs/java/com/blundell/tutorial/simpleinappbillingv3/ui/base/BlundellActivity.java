/*
 * Stand-in for the billing tutorial's base activity, which no registry serves: a toast helper and
 * the way to the purchase screen, answered here by the unpaid PurchasePassportActivity.
 */
package com.blundell.tutorial.simpleinappbillingv3.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.blundell.tutorial.simpleinappbillingv3.ui.PurchasePassportActivity;

public class BlundellActivity extends Activity {

	/** The request code the screens check in onActivityResult. */
	public static final int PURCHASE_REQUEST_CODE = 2012;

	protected void popToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected Navigator navigate() {
		return new Navigator(this);
	}

	public static class Navigator {

		private final Activity activity;

		public Navigator(Activity activity) {
			this.activity = activity;
		}

		public void toPurchasePassportActivityForResult() {
			activity.startActivityForResult(new Intent(activity, PurchasePassportActivity.class), PURCHASE_REQUEST_CODE);
		}
	}
}
