/*
 * A click passes "no" and false to reportAndFinish, the one listener among these that sends false.
 */
package com.meldavio.joy.block.lib.activities;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final PortInterstitialActivity activity;

	CancelClickListener(PortInterstitialActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.reportAndFinish("no", false);
	}
}
