// Stand-in for InMobi's SDK entry point (the SDK is not served here): it keeps the app id.
package com.inmobi.commons;

import android.content.Context;

public class InMobi {
	private static String appId;

	public static void initialize(Context context, String id) {
		appId = id;
	}
}
