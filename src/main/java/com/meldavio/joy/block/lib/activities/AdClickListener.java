/*
 * Handles taps on the landscape ad image by passing "adview" with the click flag to
 * reportAndFinish.
 */
package com.meldavio.joy.block.lib.activities;

import android.view.View;

class AdClickListener implements View.OnClickListener {
	final LandInterstitialActivity activity;

	AdClickListener(LandInterstitialActivity a) {
		this.activity = a;
	}

	public void onClick(View v) {
		activity.reportAndFinish("adview", true);
	}

}
