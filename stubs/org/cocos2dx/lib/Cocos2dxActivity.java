// Stand-in for the cocos2d-x engine's Cocos2dxActivity (the engine is not served here): a plain
// Activity that keeps the application context for the engine's static helpers. It renders nothing.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Context appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}
}
