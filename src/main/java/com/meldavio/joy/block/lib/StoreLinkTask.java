/*
 * Opens this app's Play Store details page through an ACTION_VIEW intent. When
 * AppSettings.getGpStatus() names AdStatus.ACTIVE, the intent is pinned to the launch component of
 * ApplicationListener.playStorePackage. Any exception is swallowed and nothing opens; this
 * includes a status string that is no AdStatus name and a store package with no launch intent.
 */
package com.meldavio.joy.block.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.meldavio.joy.block.lib.logging.AdStatus;

class StoreLinkTask implements Runnable {
	private final Activity activity;

	StoreLinkTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
					+ activity.getPackageName()));
			AdStatus status = AdStatus.valueOf(AppSettings.getGpStatus());
			if (AdStatus.ACTIVE == status) {
				intent.setComponent(activity.getPackageManager()
						.getLaunchIntentForPackage(ApplicationListener.playStorePackage).getComponent());
			}
			// NEW_TASK starts the store page in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			activity.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
