package com.meldavio.joy.block.lib.activities;

import android.view.View;

/**
 * A second ad-view target that reports exactly like AdViewClickListener: "adview" with true.
 */
class AdViewSecondClickListener implements View.OnClickListener {
	final PortInterstitialActivity activity;

	AdViewSecondClickListener(PortInterstitialActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.reportAndFinish("adview", true);
	}
}
