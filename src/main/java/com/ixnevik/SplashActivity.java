/*
 * Shows the splash layout and, after SPLASH_TIME, starts HomeScreen. It then finishes itself so
 * that Back does not return to the splash.
 */
package com.ixnevik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * The launcher: shows the app's name, then opens HomeScreen.
 */
public class SplashActivity extends Activity {

	/**
	 * Delay in milliseconds, here 1.5 seconds.
	 */
	private static final int SPLASH_TIME = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(SplashActivity.this, HomeScreen.class);
				startActivity(intent);
				finish();
			}
		}, SPLASH_TIME);
	}
}
