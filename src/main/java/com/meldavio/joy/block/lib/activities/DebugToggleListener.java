package com.meldavio.joy.block.lib.activities;

import android.view.View;

import com.meldavio.joy.block.lib.AppSettings;
import com.meldavio.joy.block.lib.GameConfig;

class DebugToggleListener implements View.OnClickListener {

	final MoreAppsListActivity activity;

	private int clickCount;

	DebugToggleListener(MoreAppsListActivity a) {
		this.activity = a;
		clickCount = 0;
	}

	public void onClick(View v) {
		// clickCount is never reset, so clicks 10, 20, 30 and so on each flip the mode, but only
		// while debugFeature.
		clickCount++;
		// every tenth click flips the debug mode
		if ((clickCount % 10 == 0)&& (GameConfig.debugFeature)) {
			AppSettings.setDebugMode(!AppSettings.isDebugMode());
		}
	}
}
