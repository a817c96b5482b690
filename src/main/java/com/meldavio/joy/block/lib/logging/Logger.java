/*
 * Sends messages to the Android log only while AppSettings reports debug mode. Each call rereads
 * that setting into debugEnabled, so assigning the flag directly has no effect.
 */
package com.meldavio.joy.block.lib.logging;

import android.util.Log;

import com.meldavio.joy.block.lib.AppSettings;

public class Logger {
	
	public static boolean debugEnabled = false;

	public static void debug(String message) {
		debugEnabled = AppSettings.isDebugMode();
		if (debugEnabled) {
			Log.d("com.droidgame.marketing", message);
		}
	}
	
	public static void debugWithTag(String tag, String message) {
		debugEnabled = AppSettings.isDebugMode();
		if (debugEnabled) {
			Log.d(tag, message);
		}
	}

	public static void info(String message) {
		debugEnabled = AppSettings.isDebugMode();
		if (debugEnabled) {
			Log.d("com.droidgame.marketing", message);
		}
	}
}
