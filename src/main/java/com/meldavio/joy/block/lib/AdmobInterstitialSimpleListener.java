/*
 * Handles the same Google interstitial events as the retrying listener but keeps no retry count.
 * It sets or clears AdManager.interstitialLoaded. On close or load failure it replaces any pending
 * AdManager.showAdRunnable post with one after a short random delay, or after 30 seconds when
 * offline.
 */
package com.meldavio.joy.block.lib;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.meldavio.joy.block.lib.logging.AppUtils;
import com.meldavio.joy.block.lib.logging.Logger;

class AdmobInterstitialSimpleListener extends AdListener {
	private final Activity activity;

	AdmobInterstitialSimpleListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdClosed() {
		super.onAdClosed();
		AdManager.interstitialLoaded = false;
		Logger.debugWithTag("Ads.InterstitialAd", "Google InterstitialAd onAdClosed...");

		// nextInt(2) + 2 gives a 2 or 3 second wait after a close.
		int delay = AdManager.random.nextInt(2) + 2;
		Logger.debugWithTag("Ads.InterstitialAd", "Preload ad for next request after " + delay + " seconds!");
		AdManager.handler.removeCallbacks(AdManager.showAdRunnable);
		if (AppUtils.isOnline(activity)) {
			AdManager.handler.postDelayed(AdManager.showAdRunnable, delay * 1000);
		} else {
			AdManager.handler.postDelayed(AdManager.showAdRunnable, 30 * 1000);
		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		AdManager.interstitialLoaded = false;
		Logger.debugWithTag("Ads.InterstitialAd", "Google InterstitialAd onAdFailedToLoad...");

		// Gives 3 to 5 seconds after a failure. The wait does not grow across repeated failures,
		// since no count is kept here.
		int delay = AdManager.random.nextInt(3) + 3;
		Logger.debugWithTag("Ads.InterstitialAd", "Preload ad for next request after " + delay + " seconds!");
		AdManager.handler.removeCallbacks(AdManager.showAdRunnable);
		if (AppUtils.isOnline(activity)) {
			AdManager.handler.postDelayed(AdManager.showAdRunnable, delay * 1000);
		} else {
			AdManager.handler.postDelayed(AdManager.showAdRunnable, 30 * 1000);
		}
	}

	@Override
	public void onAdLeftApplication() {
		super.onAdLeftApplication();
		AdManager.interstitialLoaded = false;
		Logger.debugWithTag("Ads.InterstitialAd", "Google InterstitialAd onAdLeftApplication...");
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		AdManager.interstitialLoaded = true;
		Logger.debugWithTag("Ads.InterstitialAd", "Google InterstitialAd onAdLoaded..." + AdManager.interstitialAd.getAdUnitId());
	}

	@Override
	public void onAdOpened() {
		super.onAdOpened();
		AdManager.interstitialLoaded = false;
		Logger.debugWithTag("Ads.InterstitialAd", "Google InterstitialAd onAdOpened...");
	}
}
