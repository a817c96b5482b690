/*
 * Hides the interstitial's progress bar with GONE, so it takes no space, and shows its cancel
 * image instead.
 */
package com.meldavio.joy.block.lib.activities;

import android.view.View;

class ShowCancelRunnable implements Runnable {
	final PortInterstitialActivity activity;

	ShowCancelRunnable(PortInterstitialActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.progressBar.setVisibility(View.GONE);
		activity.cancelImage.setVisibility(View.VISIBLE);
	}
}
