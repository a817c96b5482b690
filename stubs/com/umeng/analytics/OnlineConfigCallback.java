// Stand-in listener type of the Umeng analytics SDK (not served here): it receives the online
// parameters that MobclickAgent holds.
package com.umeng.analytics;

import org.json.JSONObject;

public interface OnlineConfigCallback {
	void onConfigReceived(JSONObject params);
}
