/*
 * Close-button handler for the landscape ad; it reports "no" through reportAndFinish without
 * opening the store.
 */
package com.meldavio.joy.block.lib.activities;

import android.view.View;

class NoClickListener implements View.OnClickListener {
	final LandInterstitialActivity activity;

	NoClickListener(LandInterstitialActivity a) {
		this.activity = a;
	}

	public void onClick(View v) {
		activity.reportAndFinish("no", false);
	}

}
