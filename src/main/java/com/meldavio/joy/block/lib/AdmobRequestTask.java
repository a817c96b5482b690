/*
 * Builds a Google AdRequest and loads it into the shared AdManager.interstitialAd, but only while
 * AdManager.interstitialLoaded is false, so an ad already loaded is not requested again.
 * GameConfig flags decide whether the last known location and keywords are attached.
 */
package com.meldavio.joy.block.lib;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.ads.AdRequest;
import com.meldavio.joy.block.lib.logging.AppUtils;
import com.meldavio.joy.block.lib.logging.Logger;

class AdmobRequestTask implements Runnable {
	private final Activity activity;

	AdmobRequestTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Logger.debugWithTag("Ads.RequestThread", Thread.currentThread().getName() + "-Admob");
		if (!AdManager.interstitialLoaded) {
			AdRequest.Builder builder = new AdRequest.Builder();

			// Location needs both sendLocation and adOptEnabled. A null location leaves the
			// request without one.
			if (GameConfig.sendLocation && GameConfig.adOptEnabled) {
				Location location = AppUtils.getLastLocation(activity);
				if (location != null) builder.setLocation(location);
			}

			// Keywords are added only under sendLocation, and only when the list is non-null.
			if (GameConfig.sendLocation && GameConfig.adKeywords != null) {
				for (String keyword : GameConfig.adKeywords) {
					builder.addKeyword(keyword);
				}
			}

			AdRequest request = builder.build();
			Logger.debugWithTag("Ads.InterstitialAd", "keywords:" + request.getKeywords());
			Logger.debugWithTag("Ads.InterstitialAd", "location:" + request.getLocation());
			AdManager.interstitialAd.loadAd(request);
		}
	}
}
