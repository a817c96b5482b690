/*
 * Runnable that only calls AdManager.showSuccessAd with the activity given at construction.
 */
package com.meldavio.joy.block.lib;

import android.app.Activity;

class SuccessAdTask implements Runnable {
	private final Activity activity;

	SuccessAdTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		AdManager.showSuccessAd(activity);
	}
}
