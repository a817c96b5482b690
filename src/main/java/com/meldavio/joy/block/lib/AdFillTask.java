/*
 * Launches a full-screen house ad. It asks the application, cast to ApplicationListener, to pick a
 * spot from the "ad_fill" remote config, and retries with the "ad_interstitial" config when
 * nothing comes back. The shared AdManager.launchCount is passed into each pick and rises only
 * when an ad activity is actually started. When neither config yields a spot, control falls back
 * to AdManager.openMoreApps.
 */
package com.meldavio.joy.block.lib;

import android.app.Activity;
import android.content.Intent;

import com.meldavio.joy.block.lib.activities.AdMainActivity;
import com.meldavio.joy.block.lib.logging.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

class AdFillTask implements Runnable {
	private final Activity activity;

	AdFillTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Map<String, String> params = AppUtils.parseParams(MobclickAgent.getConfigParams(activity, "ad_fill"));
		params.put("execount", "-1");
		// The application object must implement ApplicationListener, or this cast throws
		// ClassCastException.
		ApplicationListener listener = (ApplicationListener) activity.getApplicationContext();
		boolean isRich = true;

		Intent intent = null;
		Map<String, String> spot = listener.pickFullScreenAd(activity, params, AdManager.launchCount, isRich);

		// A null or empty map counts as no spot, so intent stays null and the second config is
		// tried.
		if (spot != null && spot.size() > 0) {
			String pname = spot.get("pname");
			String imageUrl = spot.get("img");
			intent = AdMainActivity.createIntent(activity, pname, imageUrl, 0, isRich);
		}

		if (intent == null) {
			params = AppUtils.parseParams(MobclickAgent.getConfigParams(activity, "ad_interstitial"));
			params.put("execount", "-1");

			spot = listener.pickFullScreenAd(activity, params, AdManager.launchCount, isRich);

			if (spot != null && spot.size() > 0) {
				String pname = spot.get("pname");
				String imageUrl = spot.get("img");

				intent = AdMainActivity.createIntent(activity, pname, imageUrl, 0, isRich);
			}
		}

		if (intent != null) {
			activity.startActivity(intent);
			// Counting only after a start means the next pick sees launchCount one higher.
			AdManager.launchCount++;
		} else {
			AdManager.openMoreApps(activity);
		}
	}
}
