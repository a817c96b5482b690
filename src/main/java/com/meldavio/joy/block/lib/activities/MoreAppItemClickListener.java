/*
 * Opens the store or download for a tapped more-apps item. The position is taken modulo the item
 * count, so a gallery that repeats its items still maps each tap to a real ad. With 5 items,
 * position 12 gives index 2, which is logged as "img[2]".
 */
package com.meldavio.joy.block.lib.activities;

import android.view.View;
import android.widget.AdapterView;

import com.meldavio.joy.block.lib.ApplicationListener;
import com.meldavio.joy.block.lib.ads.AppAdInfo;
import com.umeng.analytics.MobclickAgent;

class MoreAppItemClickListener implements AdapterView.OnItemClickListener {
	final MoreAppsListActivity activity;

	MoreAppItemClickListener(MoreAppsListActivity a) {
		this.activity = a;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		int size = activity.galleryItems.size();
		AppAdInfo ad = (AppAdInfo) activity.galleryItems.get(position % size);
		if (ad != null) {
			ApplicationListener app = (ApplicationListener) activity.getApplication();
			MobclickAgent.onEvent(activity, "more_event", app.getEventParams(new StringBuilder("img[").append(position % size).append("]").toString(), ad));
			app.openStoreOrDownload(activity, ad);
		}
	}
}
