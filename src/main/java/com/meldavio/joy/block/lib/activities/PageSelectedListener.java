/*
 * Stores the gallery's selected position in the activity's currentIndex and redraws the navigation
 * dots; clearing the selection changes nothing.
 */
package com.meldavio.joy.block.lib.activities;

import android.view.View;
import android.widget.AdapterView;

class PageSelectedListener implements AdapterView.OnItemSelectedListener {
	final MoreAppsListActivity activity;

	PageSelectedListener(MoreAppsListActivity a) {
		this.activity = a;
	}

	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		activity.currentIndex = position;
		activity.updateNavigationDots(false);
	}

	public void onNothingSelected(AdapterView parent) {
	}
}
