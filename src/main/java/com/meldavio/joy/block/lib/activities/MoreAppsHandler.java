/*
 * Handles messages for the more-apps screen. Message 1, from the auto-scroll timer, advances the
 * gallery one item and refreshes the navigation dots; other codes are ignored.
 */
package com.meldavio.joy.block.lib.activities;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

class MoreAppsHandler extends Handler {
	final MoreAppsListActivity activity;

	MoreAppsHandler(MoreAppsListActivity a) {
		this.activity = a;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				// scroll the gallery one item to the right
				activity.gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				activity.updateNavigationDots(false);
				break;
		}
	}

}
