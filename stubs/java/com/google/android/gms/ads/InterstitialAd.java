/*
 * Stand-in for the Play services interstitial ad, which no registry serves. There is no ad
 * network: loadAd marks the ad loaded and tells the listener on the main thread, and show closes
 * it at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	/** No ad network is asked, so the unit is not kept. */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * The listener is told after the caller's current work on the main thread, so one set right
	 * after loadAd still hears it.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (loaded && adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		if (adListener != null) {
			adListener.onAdClosed();
		}
	}
}
