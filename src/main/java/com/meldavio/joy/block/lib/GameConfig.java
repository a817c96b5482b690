package com.meldavio.joy.block.lib;

import com.meldavio.joy.block.game.R;

/**
 * The ad settings, with their defaults. The online parameters override them at start and on each
 * online config refresh (see ApplicationListener.overrideConfigParams).
 */
public class GameConfig {
	// ad_config
	public static int gridCols = 3; // success_count: every Nth showSuccessAd call shows an ad, 0 turns it off
	public static int gridRows = 2; // pause_count: every Nth showPauseAd call shows an ad, 0 turns it off
	public static int gridSpan = 3; // fail_count
	public static int trialEnabled = 1; // quit
	public static int cacheTimeoutSeconds = 28800; // msg_interval: seconds between two notifications
	public static int startIndex = 3600; // msg_delay: seconds after install before any notification
	public static int noneIndex = 3600; // adb_delay: seconds after install before banners
	public static int refreshIntervalSeconds = 86400; // launch_interval: seconds between two launch notifications

	// ad_pubids
	public static String bannerAdUnitId = ""; // gadb
	public static String interstitialAdUnitId = ""; // gadi
	public static String appKey = ""; // imid: InMobi app id

	// ad_opt
	public static String[] extraStrings = null; // ad_keys: keywords of the ad requests
	public static boolean adsDisabled = false; // location: send the location with ad requests
	public static int adPosition = 1; // admob: 0 or less turns Google ads off
	public static int adMode = 1; // inmobi
	public static boolean loggingEnabled = false; // rate
	public static boolean cacheEnabled = true; // ads: download ad images and data
	public static float scaleFactor = 1f; // ad_alpha: banner alpha

	// sdk_config
	public static boolean premiumEnabled = false; // debug: ten taps on the more-apps title flip debug mode
	public static boolean offlineEnabled = true; // tp_enable: the more-apps gallery
	public static int soundMuted = 1; // adp_enable
	public static int tutorialShown = 1; // adb_enable
	public static boolean vibrateEnabled = false; // ad_opt: keywords and location in ad requests
	public static int interstitialStyle = 0; // iad_style: 0 full screen, 1 portrait or landscape, 2 alternate
	public static int quitAdStyle = 0; // qad_style
	public static int fillAdStyle = 0; // fad_style: even full screen, odd portrait or landscape

	// Google Play services are available and Google ads are on
	public static boolean debugEnabled = false;
	public static boolean portraitLayout = true;
	// recorded launch count
	public static int counterM = 0;

	// ds and the folders beside it
	public static String dataSourceUrl = "";
	public static String imagesBaseUrl = "";
	public static String appsBaseUrl = "";

	public static String appVersion = "";
	public static String sdkVersion = "1.0";
	public static String developerName = "Meldavio";
	public static String featuredTitle = "Featured Games";
	// file names in the files folder: the ad choice counts and the ad data JSON
	public static String cacheDirName = "ad_choices.properties";
	public static String dataDirName = "ad_data.json";

	public static String[] dayNames = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
			"Friday", "Saturday" };
	// local full-screen ad images
	public static int[] adImageIds = { R.drawable.adcommon_full_b };
}
