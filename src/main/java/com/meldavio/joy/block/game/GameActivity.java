/*
 * Runs the game on the Cocos2d-x activity and ties the ad layer to its lifecycle. Creation copies
 * the SQLite database into place, starts the ad SDK and asks for a start ad 3000 ms later. Resume,
 * pause and destroy are passed on to AdManager.
 */
package com.meldavio.joy.block.game;

import android.os.Bundle;

import com.meldavio.joy.block.lib.AdManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.util.SqliteUtil;

/**
 * The game's launcher.
 */
public class GameActivity extends Cocos2dxActivity {
	// ms before the start ad
	private static final int START_AD_DELAY = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SqliteUtil.copySqlite();
		AdManager.initSdk(this);
		AdManager.showStartAd(this, START_AD_DELAY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdManager.onActivityResume(this);
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroy(this);
		super.onDestroy();
	}
}
