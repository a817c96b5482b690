/*
 * Shows a house interstitial from the "ad_interstitial" remote config, chosen by
 * GameConfig.interstitialStyle. Style 0 picks a full-screen spot. Style 1 picks a banner spot for
 * PortInterstitialActivity on Wi-Fi, or a landscape spot for LandInterstitialActivity otherwise.
 * Style 2 alternates between these by the stored AppSettings index. A started ad advances that
 * index; when no spot is found, AdManager.loadGoogleInterstitial runs instead.
 */
package com.meldavio.joy.block.lib;

import android.app.Activity;
import android.content.Intent;

import com.meldavio.joy.block.lib.activities.AdMainActivity;
import com.meldavio.joy.block.lib.activities.PortInterstitialActivity;
import com.meldavio.joy.block.lib.activities.LandInterstitialActivity;
import com.meldavio.joy.block.lib.logging.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

class InterstitialTask implements Runnable {
	private final Activity activity;

	InterstitialTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Map<String, String> params = AppUtils.parseParams(MobclickAgent.getConfigParams(activity, "ad_interstitial"));

		ApplicationListener listener = (ApplicationListener) activity.getApplicationContext();

		boolean isRich = true;
		int adType = GameConfig.interstitialStyle;
		// mode 2 alternates between the two interstitial kinds
		if (GameConfig.interstitialStyle == 2) {
			// Example: index 5 gives 5 % 2 = 1, the banner or landscape branch, and index 6 gives
			// 0, the full-screen branch. A style other than 0, 1 or 2 matches neither branch, so
			// intent stays null and the Google interstitial is loaded.
			adType = (AppSettings.getCurrIndex() % 2);
		}
		Intent intent = null;
		if (adType == 0) {
			// isRich is fixed at true, so every pick in this task passes false.
			Map<String, String> spot = listener.pickFullScreenAd(activity, params, AppSettings.getCurrIndex(), !isRich);

			if (spot != null && spot.size() > 0) {
				String pname = spot.get("pname");
				String imageUrl = spot.get("img");

				// The remote "duration" is read in seconds and defaults to 10, giving 10000 ms.
				// The other two branches default to 8, giving 8000 ms.
				int duration = (AppUtils.parseIntOr(params.get("duration"), 10)) * 1000;

				intent = AdMainActivity.createIntent(activity, pname, imageUrl, duration);
			}
		} else if (adType == 1) {
			if (AppUtils.isWifiConnected(activity)) {
				Map<String, String> spot = listener.pickBannerAd(activity, params, AppSettings.getCurrIndex(), !isRich);

				if (spot != null && spot.size() > 0) {
					String pname = spot.get("pname");
					String imageUrl = spot.get("img");

					int duration = (AppUtils.parseIntOr(params.get("duration"), 8)) * 1000;

					intent = PortInterstitialActivity.createIntent(activity, pname, imageUrl, duration);
				}
			} else {

				Map<String, String> spot = listener.pickLandscapeAd(activity, params, AppSettings.getCurrIndex(), !isRich);

				if (spot != null && spot.size() > 0) {
					String pname = spot.get("pname");
					String imageUrl = spot.get("img");

					int duration = (AppUtils.parseIntOr(params.get("duration"), 8)) * 1000;

					intent = LandInterstitialActivity.createIntent(activity, pname, imageUrl, duration);
				}
			}
		}

		if (intent != null) {
			activity.startActivity(intent);
			AppSettings.incrementCurrIndex();
		} else {
			AdManager.loadGoogleInterstitial(activity);
		}
	}
}
