/*
 * A click passes the choice "yes" with the flag true to the interstitial's reportAndFinish.
 */
package com.meldavio.joy.block.lib.activities;

import android.view.View;

class YesClickListener implements View.OnClickListener {
	final PortInterstitialActivity activity;

	YesClickListener(PortInterstitialActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.reportAndFinish("yes", true);
	}
}
