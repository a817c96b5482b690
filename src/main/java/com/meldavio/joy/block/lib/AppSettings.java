/*
 * Keeps the app's ad state in one private preferences file named ad_settings, and copies the cache
 * folder and display size into static fields. The constructor must run first, because it opens the
 * store into a static field that every other method reads; before that, every method but
 * isDebugMode fails with a NullPointerException. The constructor also stamps the install time, and
 * only on the first run. Counters are read and rewritten through apply, which updates the
 * in-memory values at once and writes the file in the background.
 */
package com.meldavio.joy.block.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * The app's stored settings, kept in its SharedPreferences, and the device values the ad screens
 * read. The Application makes one at start; the static methods read and write the same store.
 */
public class AppSettings {
	private static final String INSTALL_TIME = "install_time";
	private static final String GP_STATUS = "gp_status";
	private static final String COUNTRY_NAME = "country_name";
	private static final String LOCATION = "location";
	private static final String CURR_INDEX = "curr_index";
	private static final String LAST_LAUNCH_TIME = "last_launch_time";
	private static final String LAST_MSG_TIME = "last_msg_time";
	private static final String MSG_COUNT = "msg_count";
	private static final String DEBUG_MODE = "debug_mode";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String DEVICE_VERSION = "device_version";

	// where downloaded ad images are kept
	public static String cacheDir;
	/**
	 * Stays 1 until the constructor reads the real display density.
	 */
	public static float density = 1f;
	public static int screenWidth;
	public static int screenHeight;

	private static SharedPreferences prefs;

	public AppSettings(Context context) {
		prefs = context.getSharedPreferences("ad_settings", Context.MODE_PRIVATE);
		// Only a missing key is filled, so later starts keep the first install time.
		if (!prefs.contains(INSTALL_TIME)) {
			prefs.edit().putLong(INSTALL_TIME, System.currentTimeMillis()).apply();
		}
		cacheDir = context.getCacheDir().getAbsolutePath();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	public static String getGpStatus() {
		return prefs.getString(GP_STATUS, null);
	}

	public static void setGpStatus(String status) {
		prefs.edit().putString(GP_STATUS, status).apply();
	}

	public static String getCountryName() {
		return prefs.getString(COUNTRY_NAME, null);
	}

	public static void setCountryName(String name) {
		prefs.edit().putString(COUNTRY_NAME, name).apply();
	}

	public static void setLocation(String location) {
		prefs.edit().putString(LOCATION, location).apply();
	}

	public static int getCurrIndex() {
		return prefs.getInt(CURR_INDEX, 0);
	}

	/**
	 * The read and the write happen as one step under the class lock, so two callers can't both
	 * read 4 and both write 5.
	 */
	public static synchronized void incrementCurrIndex() {
		prefs.edit().putInt(CURR_INDEX, getCurrIndex() + 1).apply();
	}

	public static long getInstallTime() {
		// Falls back to the current time only if the constructor never stamped the key.
		return prefs.getLong(INSTALL_TIME, System.currentTimeMillis());
	}

	public static long getLastLaunchTime() {
		return prefs.getLong(LAST_LAUNCH_TIME, 0L);
	}

	public static void setLastLaunchTime(long time) {
		prefs.edit().putLong(LAST_LAUNCH_TIME, time).apply();
	}

	public static long getLastMsgTime() {
		return prefs.getLong(LAST_MSG_TIME, 0L);
	}

	public static void setLastMsgTime(long time) {
		prefs.edit().putLong(LAST_MSG_TIME, time).apply();
	}

	public static int getMsgCount() {
		return prefs.getInt(MSG_COUNT, 0);
	}

	public static void setMsgCount(int count) {
		prefs.edit().putInt(MSG_COUNT, count).apply();
	}

	// Logger asks on every call, also before the Application has made its settings.
	public static boolean isDebugMode() {
		// Without the store this answers false rather than throwing.
		return prefs != null && prefs.getBoolean(DEBUG_MODE, false);
	}

	public static void setDebugMode(boolean debug) {
		prefs.edit().putBoolean(DEBUG_MODE, debug).apply();
	}

	public static boolean isChineseLocale() {
		// Only the language is compared, so zh_CN and zh_TW both count.
		return Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
	}

	// animated (GIF) ad images are played
	public static boolean isFlashFeature() {
		return true;
	}

	/**
	 * Synchronized on this instance, so two threads counting launches through the same AppSettings
	 * don't lose a count.
	 */
	public synchronized void recordLaunch() {
		prefs.edit().putInt(LAUNCH_COUNT, getLaunchCount() + 1).apply();
	}

	public int getLaunchCount() {
		return prefs.getInt(LAUNCH_COUNT, 0);
	}

	// the ad data version last downloaded
	public String getDataVersion() {
		return prefs.getString(DEVICE_VERSION, "");
	}

	public void setDataVersion(String version) {
		prefs.edit().putString(DEVICE_VERSION, version).apply();
	}
}
