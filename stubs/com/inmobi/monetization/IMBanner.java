// Stand-in for InMobi's IMBanner (the SDK is not served here). There is no ad server: the banner is
// a blank view.
package com.inmobi.monetization;

import android.app.Activity;
import android.view.View;

public class IMBanner extends View {
	private final String appId;
	private final int adSize;
	private int refreshInterval;

	public IMBanner(Activity activity, String appId, int adSize) {
		super(activity);
		this.appId = appId;
		this.adSize = adSize;
	}

	public void setRefreshInterval(int seconds) {
		refreshInterval = seconds;
	}

	public void loadBanner() {
	}

	public void destroy() {
	}
}
