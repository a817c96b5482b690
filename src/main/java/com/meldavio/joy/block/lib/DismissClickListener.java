/*
 * Closes the dialog the button belongs to, whichever button index the click reports, and does
 * nothing else.
 */
package com.meldavio.joy.block.lib;

import android.content.DialogInterface;

/**
 * "No,thanks!" of the download dialog: closes it.
 */
class DismissClickListener implements DialogInterface.OnClickListener {
	final ApplicationListener app;

	DismissClickListener(ApplicationListener app) {
		this.app = app;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
