/*
 * Runnable that only calls AdManager.showPauseAd with the activity given at construction.
 */
package com.meldavio.joy.block.lib;

import android.app.Activity;

class PauseAdTask implements Runnable {
	private final Activity activity;

	PauseAdTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		AdManager.showPauseAd(activity);
	}
}
