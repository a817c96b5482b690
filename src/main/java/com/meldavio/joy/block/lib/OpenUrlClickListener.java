/*
 * Opens the dialog's link with an ACTION_VIEW intent, so the system picks the app that handles it,
 * such as a store app for a market: link.
 */
package com.meldavio.joy.block.lib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Yes,sure!" of the download dialog: opens the download link.
 */
class OpenUrlClickListener implements DialogInterface.OnClickListener {
	final ApplicationListener app;
	private final String url;
	private final Activity activity;

	OpenUrlClickListener(ApplicationListener app, String url, Activity activity) {
		this.app = app;
		this.url = url;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The flag starts the viewer in a task of its own instead of on top of the game's task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
