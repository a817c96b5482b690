/*
 * Handles Google interstitial events by updating the shared AdManager.interstitialLoaded and
 * adRetryCount and by rescheduling AdManager.showAdRunnable on AdManager.handler. Only onAdLoaded
 * sets interstitialLoaded; every other event clears it. Every event except a load failure resets
 * the retry count. Close and failure both remove any pending showAdRunnable before posting a new
 * one, so at most one delayed reload of that runnable waits at a time.
 */
package com.meldavio.joy.block.lib;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.meldavio.joy.block.lib.logging.AppUtils;
import com.meldavio.joy.block.lib.logging.Logger;

class AdmobInterstitialListener extends AdListener {
	private final Activity activity;

	AdmobInterstitialListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdClosed() {
		super.onAdClosed();
		AdManager.interstitialLoaded = false;
		AdManager.adRetryCount = 0;
		Logger.debugWithTag("Ads.InterstitialAd", "Google InterstitialAd onAdClosed...");

		// nextInt(5) yields 0 to 4, so the online delay is 6 to 10 seconds; offline it is a flat
		// 30 seconds.
		int delay = (AdManager.random.nextInt(5) + 6);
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
		AdManager.adRetryCount++;
		Logger.debugWithTag("Ads.InterstitialAd", "Google InterstitialAd onAdFailedToLoad,already fail " + AdManager.adRetryCount + " times");

		// Caps the backoff term at 12. The first failure gives 1, so the online delay is 6 to 8
		// seconds and the offline one 31. After 20 failures the count stays at 12, giving 17 to 19
		// seconds online and 42 offline.
		if (AdManager.adRetryCount > 12) {
			AdManager.adRetryCount = 12;
		}

		int delay = ((AdManager.random.nextInt(3) + 5) + AdManager.adRetryCount);
		Logger.debugWithTag("Ads.InterstitialAd", "Preload ad for next request after " + delay + " seconds!");
		AdManager.handler.removeCallbacks(AdManager.showAdRunnable);
		if (AppUtils.isOnline(activity)) {
			AdManager.handler.postDelayed(AdManager.showAdRunnable, delay * 1000);
		} else {
			AdManager.handler.postDelayed(AdManager.showAdRunnable, (30 + AdManager.adRetryCount) * 1000);
		}
	}

	@Override
	public void onAdLeftApplication() {
		super.onAdLeftApplication();
		AdManager.interstitialLoaded = false;
		AdManager.adRetryCount = 0;
		Logger.debugWithTag("Ads.InterstitialAd", "Google InterstitialAd onAdLeftApplication...");
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		AdManager.interstitialLoaded = true;
		AdManager.adRetryCount = 0;
		Logger.debugWithTag("Ads.InterstitialAd", "Google InterstitialAd onAdLoaded..." + AdManager.interstitialAd.getAdUnitId());
	}

	@Override
	public void onAdOpened() {
		super.onAdOpened();
		AdManager.interstitialLoaded = false;
		AdManager.adRetryCount = 0;
		Logger.debugWithTag("Ads.InterstitialAd", "Google InterstitialAd onAdOpened...");
	}
}
