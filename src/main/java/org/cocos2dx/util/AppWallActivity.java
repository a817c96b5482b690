/*
 * This activity's whole screen is a single WebView, which loads a fixed app-wall page as soon as
 * the activity is created.
 */
package org.cocos2dx.util;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class AppWallActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(AppWallActivity.this);
		setContentView(webView);
		webView.loadUrl("http://ad.leadboltads.net/show_app_wall?section_id=YOUR_SECTION_ID");
	}
	
}
