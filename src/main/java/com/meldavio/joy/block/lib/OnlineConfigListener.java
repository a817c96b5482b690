/*
 * Passes each JSON parameter set that the analytics library delivers straight to
 * ApplicationListener.applyOnlineConfig, which applies it; this class keeps no state of its own.
 */
package com.meldavio.joy.block.lib;

import com.umeng.analytics.OnlineConfigCallback;

import org.json.JSONObject;

/**
 * Hands each online config refresh to the app.
 */
class OnlineConfigListener implements OnlineConfigCallback {
	private final ApplicationListener app;

	OnlineConfigListener(ApplicationListener app) {
		this.app = app;
	}

	@Override
	public void onConfigReceived(JSONObject params) {
		app.applyOnlineConfig(params);
	}
}
