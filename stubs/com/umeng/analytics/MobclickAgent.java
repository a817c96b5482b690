// Stand-in for the Umeng analytics SDK's MobclickAgent (not served here). There is no analytics
// server: the online parameters it would send are set with setOnlineParams, and each event is kept
// in getEvents().
package com.umeng.analytics;

import android.content.Context;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class MobclickAgent {
	private static final Map<String, String> onlineParams = new ConcurrentHashMap<String, String>();
	private static final List<Map.Entry<String, Map>> events = new CopyOnWriteArrayList<Map.Entry<String, Map>>();
	private static OnlineConfigCallback listener;

	/** What the analytics server would send as online parameters; replaces the ones held. */
	public static void setOnlineParams(Map<String, String> params) {
		onlineParams.clear();
		onlineParams.putAll(params);
	}

	public static String getConfigParams(Context context, String key) {
		return onlineParams.get(key);
	}

	public static void setOnlineConfigureListener(OnlineConfigCallback callback) {
		listener = callback;
	}

	public static void updateOnlineConfig(Context context) {
		if (listener != null) {
			listener.onConfigReceived(new JSONObject(new HashMap<String, String>(onlineParams)));
		}
	}

	public static void onEvent(Context context, String eventId, Map map) {
		events.add(new AbstractMap.SimpleImmutableEntry<String, Map>(eventId, map));
	}

	/** The events sent so far, oldest first: each an event id with its map. */
	public static List<Map.Entry<String, Map>> getEvents() {
		return events;
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
