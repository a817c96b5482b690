package com.meldavio.joy.block.lib;

import com.meldavio.joy.block.game.R;

/**
 * The ad settings, with their defaults. The online parameters override them at start and on each
 * online config refresh (see ApplicationListener.overrideConfigParams).
 */
public class GameConfig {
	// ad_config
	public static int adSuccessCount = 3; // success_count: every Nth showSuccessAd call shows an ad, 0 turns it off
	public static int adPauseCount = 2; // pause_count: every Nth showPauseAd call shows an ad, 0 turns it off
	public static int adFailCount = 3; // fail_count
	public static int adQuit = 1; // quit
	public static int adMsgInterval = 28800; // msg_interval: seconds between two notifications
	public static int adMsgDelay = 3600; // msg_delay: seconds after install before any notification
	public static int adbDelay = 3600; // adb_delay: seconds after install before banners
	public static int adLaunchInterval = 86400; // launch_interval: seconds between two launch notifications

	// ad_pubids
	public static String bannerAdUnitId = ""; // gadb
	public static String interstitialAdUnitId = ""; // gadi
	public static String inmobiAppId = ""; // imid: InMobi app id

	// ad_opt
	public static String[] adKeywords = null; // ad_keys: keywords of the ad requests
	public static boolean sendLocation = false; // location: send the location with ad requests
	public static int admob = 1; // admob: 0 or less turns Google ads off
	public static int inmobi = 1; // inmobi
	public static boolean rate = false; // rate
	public static boolean adsEnabled = true; // ads: download ad images and data
	public static float adAlpha = 1f; // ad_alpha: banner alpha

	// sdk_config
	public static boolean debugFeature = false; // debug: ten taps on the more-apps title flip debug mode
	public static boolean tpEnabled = true; // tp_enable: the more-apps gallery
	public static int pushEnable = 1; // adp_enable
	public static int bannerEnable = 1; // adb_enable
	public static boolean adOptEnabled = false; // ad_opt: keywords and location in ad requests
	public static int interstitialStyle = 0; // iad_style: 0 full screen, 1 portrait or landscape, 2 alternate
	public static int quitAdStyle = 0; // qad_style
	public static int fillAdStyle = 0; // fad_style: even full screen, odd portrait or landscape

	// Google Play services are available and Google ads are on
	public static boolean googleAdsEnabled = false;
	public static boolean portraitLayout = true;
	// recorded launch count
	public static int appStartCount = 0;

	// ds and the folders beside it
	public static String dataSourceUrl = "";
	public static String imagesBaseUrl = "";
	public static String appsBaseUrl = "";

	public static String appVersion = "";
	public static String sdkVersion = "1.0";
	public static String developerName = "Meldavio";
	public static String featuredTitle = "Featured Games";
	// file names in the files folder: the ad choice counts and the ad data JSON
	public static String adChoicesFile = "ad_choices.properties";
	public static String adDataFile = "ad_data.json";

	public static String[] dayNames = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
			"Friday", "Saturday" };
	// local full-screen ad images
	public static int[] adImageIds = { R.drawable.adcommon_full_b };
}
