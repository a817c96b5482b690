package com.meldavio.joy.block.lib.activities;

import android.view.View;

/**
 * The static ad image, shown when the GIF view is not. It reports like AdViewClickListener:
 * "adview" with true.
 */
class AdImageClickListener implements View.OnClickListener {
	final PortInterstitialActivity activity;

	AdImageClickListener(PortInterstitialActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.reportAndFinish("adview", true);
	}
}
