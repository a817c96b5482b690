/*
 * Delayed check that closes the ad as "auto" only while the activity's tag is null or empty.
 */
package com.meldavio.joy.block.lib.activities;

import android.text.TextUtils;

class AdTimeoutTask implements Runnable {
	final AdMainActivity activity;

	AdTimeoutTask(AdMainActivity a) {
		this.activity = a;
	}

	public void run() {
		if (TextUtils.isEmpty(activity.tag))
			activity.closeAd("auto", false);
	}

}
