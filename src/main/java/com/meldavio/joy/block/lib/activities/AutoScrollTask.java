/*
 * Timer tick that posts message 1 to the activity's handler, so the scroll runs in the handler,
 * not on the timer thread.
 */
package com.meldavio.joy.block.lib.activities;

import java.util.TimerTask;

class AutoScrollTask extends TimerTask {

	final MoreAppsListActivity activity;


	AutoScrollTask(MoreAppsListActivity a) {
		this.activity = a;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(1);
	}
}
