/*
 * Runnable that only calls AdManager.openMoreApps with the activity given at construction, with no
 * ad pick first.
 */
package com.meldavio.joy.block.lib;

import android.app.Activity;

class FallbackAdTask implements Runnable {
	private final Activity activity;

	FallbackAdTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		AdManager.openMoreApps(activity);
	}
}
