/*
 * A click on the ad view passes "adview" and true to the interstitial's reportAndFinish, the same
 * flag as the yes choice.
 */
package com.meldavio.joy.block.lib.activities;

import android.view.View;

class AdViewClickListener implements View.OnClickListener {

	final PortInterstitialActivity activity;

	AdViewClickListener(PortInterstitialActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.reportAndFinish("adview", true);

	}
}
