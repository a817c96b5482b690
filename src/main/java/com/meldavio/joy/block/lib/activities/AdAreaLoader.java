/*
 * Runnable that, when run, finds the ad_area layout in the more-apps activity and hands it to
 * AdManager to show a banner.
 */
package com.meldavio.joy.block.lib.activities;

import android.widget.LinearLayout;

import com.meldavio.joy.block.game.R;
import com.meldavio.joy.block.lib.AdManager;

class AdAreaLoader implements Runnable {

	final MoreAppsListActivity activity;
	AdAreaLoader(MoreAppsListActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		LinearLayout container = (LinearLayout) activity.findViewById(R.id.ad_area);
		AdManager.showGoogleBanner(activity, container);
	}
}
