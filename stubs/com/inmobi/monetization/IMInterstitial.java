// Stand-in for InMobi's IMInterstitial (the SDK is not served here). There is no ad server: a
// loaded ad is blank, and showing it opens and dismisses it at once.
package com.inmobi.monetization;

import android.app.Activity;

public class IMInterstitial {
	private String appId;
	private IMInterstitialListener listener;

	public IMInterstitial(Activity activity, String appId) {
		this.appId = appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setIMInterstitialListener(IMInterstitialListener listener) {
		this.listener = listener;
	}

	public void loadInterstitial() {
		if (listener != null) {
			listener.onInterstitialLoaded(this);
		}
	}

	public void show() {
		if (listener != null) {
			listener.onShowInterstitialScreen(this);
			listener.onDismissInterstitialScreen(this);
		}
	}
}
