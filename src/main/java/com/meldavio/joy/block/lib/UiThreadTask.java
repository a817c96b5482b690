/*
 * Wraps another runnable so that running this one, from any thread, hands the wrapped task to the
 * activity's runOnUiThread. That call runs the task at once when already on the UI thread and
 * posts it otherwise.
 */
package com.meldavio.joy.block.lib;

import android.app.Activity;

class UiThreadTask implements Runnable {
	private final Activity activity;
	private final Runnable task;

	UiThreadTask(Activity activity, Runnable task) {
		this.activity = activity;
		this.task = task;
	}

	@Override
	public void run() {
		activity.runOnUiThread(task);
	}
}
