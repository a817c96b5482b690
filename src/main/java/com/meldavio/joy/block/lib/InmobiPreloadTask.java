/*
 * Asks the shared AdManager.inmobiInterstitial to load after logging the running thread's name. It
 * skips the load when that object is null or when AdManager.inmobiLoaded is already true.
 */
package com.meldavio.joy.block.lib;

import com.meldavio.joy.block.lib.logging.Logger;

class InmobiPreloadTask implements Runnable {
	@Override
	public void run() {
		Logger.debugWithTag("Ads.RequestThread", Thread.currentThread().getName() + "-Inmobi");
		if (AdManager.inmobiInterstitial != null && !AdManager.inmobiLoaded) {
			Logger.debugWithTag("Ads.Inmobi", "preloadAd inmobiInterstitialAd ");
			AdManager.inmobiInterstitial.loadInterstitial();
		}
	}
}
