/*
 * Application subclass that, at process start, records whether the Play Store and Google Play
 * services are present, copies the ad settings held by MobclickAgent's online parameters into the
 * static GameConfig fields, loads a locally saved ad list, and queues background jobs on the
 * AdDispatcher. setAds fills the in-memory ad list (cachedAds with its package index
 * adsByPackage). That list is read by the weighted picker and by the three pick*Ad methods, and
 * those three share the static rotationIndex for their fallback rotation. The pick methods return
 * a package/image pair only when the image bitmap is already in BitmapCache; otherwise they queue
 * a download and return an empty map, so a later call can succeed. Activities register themselves
 * so applyOnlineConfig can pass new configuration to those that implement ConfigureListener.
 */
package com.meldavio.joy.block.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.meldavio.joy.block.lib.ads.AdConfigParser;
import com.meldavio.joy.block.lib.ads.AppAdInfo;
import com.meldavio.joy.block.lib.core.Action;
import com.meldavio.joy.block.lib.core.AdDispatcher;
import com.meldavio.joy.block.lib.core.AdNotifier;
import com.meldavio.joy.block.lib.core.FunctionService;
import com.meldavio.joy.block.lib.logging.AdStatus;
import com.meldavio.joy.block.lib.logging.AppUtils;
import com.meldavio.joy.block.lib.logging.BitmapCache;
import com.meldavio.joy.block.lib.logging.ConfigureListener;
import com.meldavio.joy.block.lib.logging.IoUtils;
import com.meldavio.joy.block.lib.logging.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

public class ApplicationListener extends Application {

	/**
	 * Built first in onCreate, before the static AppSettings calls that follow; applyOnlineConfig
	 * reads the stored data version through it.
	 */
	public AppSettings settings;

	/**
	 * Created lazily by getDispatcher; every background job in this class goes through its
	 * enqueue: country lookup, status report, image downloads and data downloads.
	 */
	private AdDispatcher dispatcher;

	/**
	 * Created lazily by getNotifier and not otherwise used in this class.
	 */
	private AdNotifier notifier;

	/**
	 * Snapshot of whether Google Play services reported success at startup. It is taken before
	 * overrideConfigParams may clear GameConfig.googleAdsEnabled, so getEventParams reports what
	 * the device offers rather than the ad switch.
	 */
	private boolean playServicesAvailable = false;

	// used for store ads data
	private List<AppAdInfo> cachedAds = new ArrayList<AppAdInfo>();

	/**
	 * Second list from the ad data file, filled by setSelfAds. Like cachedAds it never holds this
	 * app's own package, and it is guarded by locking on itself.
	 */
	private List<AppAdInfo> selfAds = new ArrayList<AppAdInfo>();

	/**
	 * Package-name index over cachedAds, guarded by the cachedAds lock. setAds rebuilds it and
	 * getAdByPackage fills it lazily. Placeholders created by getAdByPackage appear here but not
	 * in cachedAds, and the next setAds drops them.
	 */
	private Map<String, AppAdInfo> adsByPackage = new HashMap<String, AppAdInfo>();

	// store play store package
	public static String playStorePackage = "com.android.vending";

	/**
	 * Open activities keyed by their class's simple name, so at most one instance per activity
	 * class is tracked; applyOnlineConfig walks it while holding its lock.
	 */
	private Map<String, Activity> openActivities = new Hashtable<String, Activity>();

	// cache values
	public Properties cacheValues = new Properties();

	/**
	 * Shared cursor for the fallback rotation in pickBannerAd, pickFullScreenAd and
	 * pickLandscapeAd. Because it is static, all three advance the same position, and setAds
	 * resets it to 0 under the cachedAds lock.
	 */
	private static int rotationIndex = 0;

	/**
	 * Startup order matters: the Play Store status is stored before any ad can open a store link,
	 * and the online-config listener is installed before updateOnlineConfig is requested, so a
	 * refreshed configuration reaches that listener.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		settings = new AppSettings(getApplicationContext());
		AppSettings.setGpStatus(getStoreStatus());// Play Store status
		// A status of 0 is ConnectionResult.SUCCESS; any other value leaves googleAdsEnabled at
		// whatever GameConfig already holds.
		int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (playServicesStatus == 0) {
			GameConfig.googleAdsEnabled = true;// Google Play services available
		}
		playServicesAvailable = GameConfig.googleAdsEnabled;
		// The app's own package is looked up only for its version name; a failed lookup stores the
		// literal fallback string instead of null.
		PackageInfo packageInfo = this
				.findPackageInfo(getPackageName());
		GameConfig.appVersion = (packageInfo == null ? "unkonwn"
				: packageInfo.versionName);
		MobclickAgent.setOnlineConfigureListener(new OnlineConfigListener(this));
		Logger.debug("gp_status:" + AppSettings.getGpStatus());// debug
		MobclickAgent.updateOnlineConfig(this);
		// These read the parameters as MobclickAgent holds them right now rather than waiting for
		// the update above. overrideConfigParams runs first, so the image prefetch it ends with
		// uses the imagesBaseUrl in effect before loadConfigFromFile applies the "ds" parameter.
		overrideConfigParams();
		loadConfigFromFile();
		// The country lookup is queued only while no country name is stored, so it normally runs
		// once; the status report below is queued on every start.
		if (TextUtils.isEmpty(AppSettings.getCountryName())) {// if
																// country
																// name is
																// unknown,fetch
																// it then
			Action msg = new Action();
			msg.type = Action.ACTION_COUNTRY_LOOKUP;
			this.getDispatcher().enqueue(msg);
		}
		Action msg = new Action();
		msg.type = Action.ACTION_STATUS_REPORT;
		this.getDispatcher().enqueue(msg);
	}

	/**
	 * Reads four MobclickAgent parameter groups (ad_config, ad_pubids, ad_opt, sdk_config), turns
	 * each into a key map with AppUtils.parseParams, and copies the values into GameConfig. Each
	 * parse call gets the field's current value as its fallback, so a missing key keeps the
	 * previous setting. It runs at startup and again from applyOnlineConfig, and it ends by
	 * prefetching interstitial and fill images for the new values.
	 */
	final void overrideConfigParams() {
		Logger.debugWithTag("Ads.Config", "******************overrideConfigParams******************");
		String ad_config_value = MobclickAgent.getConfigParams(this, "ad_config");
		Map<String, String> ad_config_map = AppUtils
				.parseParams(ad_config_value);
		GameConfig.adSuccessCount = AppUtils.parseIntOr(ad_config_map
				.get("success_count"), GameConfig.adSuccessCount);
		GameConfig.adPauseCount = AppUtils.parseIntOr(ad_config_map
				.get("pause_count"), GameConfig.adPauseCount);
		GameConfig.adFailCount = AppUtils.parseIntOr(ad_config_map
				.get("fail_count"), GameConfig.adFailCount);
		GameConfig.adQuit = AppUtils.parseIntOr(ad_config_map
				.get("quit"), GameConfig.adQuit);
		GameConfig.adMsgInterval = AppUtils.parseIntOr(ad_config_map
				.get("msg_interval"), GameConfig.adMsgInterval);
		GameConfig.adMsgDelay = AppUtils.parseIntOr(ad_config_map
				.get("msg_delay"), GameConfig.adMsgDelay);
		GameConfig.adbDelay = AppUtils.parseIntOr(ad_config_map
				.get("adb_delay"), GameConfig.adbDelay);
		GameConfig.adLaunchInterval = AppUtils.parseIntOr(ad_config_map
				.get("launch_interval"), GameConfig.adLaunchInterval);	
		Logger.debugWithTag("Ads.Config", "Constants.AD_SUCCESS_COUNT_CONFIG:" + GameConfig.adSuccessCount);
		Logger.debugWithTag("Ads.Config", "Constants.AD_PAUSE_COUNT_CONFIG:" + GameConfig.adPauseCount);
		Logger.debugWithTag("Ads.Config", "Constants.AD_FAIL_COUNT_CONFIG:" + GameConfig.adFailCount);
		Logger.debugWithTag("Ads.Config", "Constants.AD_QUIT_CONFIG:" + GameConfig.adQuit);
		Logger.debugWithTag("Ads.Config", "Constants.AD_MSG_INTERVAL_CONFIG:" + GameConfig.adMsgInterval);
		Logger.debugWithTag("Ads.Config", "Constants.AD_MSG_DELAY_CONFIG:" + GameConfig.adMsgDelay);
		Logger.debugWithTag("Ads.Config", "Constants.AD_ADB_DELAY_CONFIG:" + GameConfig.adbDelay);
		Logger.debugWithTag("Ads.Config", "Constants.AD_LAUNCH_INTERVAL_CONFIG:" + GameConfig.adLaunchInterval);
		String ad_pubids_value = MobclickAgent.getConfigParams(this, "ad_pubids");
		Map<String, String> ad_pubids_map = AppUtils.parseParams(ad_pubids_value);
		GameConfig.bannerAdUnitId = AppUtils.defaultIfBlank(ad_pubids_map.get("gadb"),
				GameConfig.bannerAdUnitId);
		GameConfig.interstitialAdUnitId = AppUtils.defaultIfBlank(ad_pubids_map
				.get("gadi"), GameConfig.interstitialAdUnitId);
		GameConfig.inmobiAppId = AppUtils.defaultIfBlank(ad_pubids_map.get("imid"),
				GameConfig.inmobiAppId);// imid ads
		Logger.debugWithTag("Ads.Config", "Constants.PUB_ADMOB_BANNER_ID:" + GameConfig.bannerAdUnitId);
		Logger.debugWithTag("Ads.Config", "Constants.PUB_ADMOB_INERSTITIAL_ID:" + GameConfig.interstitialAdUnitId);
		Logger.debugWithTag("Ads.Config", "Constants.PUB_INMOBI_APP_ID:" + GameConfig.inmobiAppId);
		String ad_opt_value = MobclickAgent.getConfigParams(this, "ad_opt");
		Map<String, String> ad_opt_map = AppUtils.parseParams(ad_opt_value);
		// ad_keys is split on commas into trimmed parts. Unlike the other keys, it is given no
		// previous value to fall back on.
		GameConfig.adKeywords = AppUtils.splitTrimmed(ad_opt_map.get("ad_keys"),
				",", true);
		GameConfig.sendLocation = AppUtils.parseBoolean(ad_opt_map.get("location"),
				GameConfig.sendLocation);
		Logger.debugWithTag("Ads.Config", "Constants.AD_OPT_KEYWORDS_CONFIG:" + Arrays.toString(GameConfig.adKeywords));
		Logger.debugWithTag("Ads.Config", "Constants.AD_OPT_LOCATION_CONFIG:" + GameConfig.sendLocation);
		GameConfig.admob = AppUtils.parseIntOr(ad_opt_map.get("admob"),
				GameConfig.admob);
		GameConfig.inmobi = AppUtils.parseIntOr(ad_opt_map.get("inmobi"),
				GameConfig.inmobi);
		// An admob value of zero or less turns Google ads off. Nothing in this class sets
		// googleAdsEnabled back to true after onCreate, so a later configuration with a positive
		// admob does not turn them on again within the same process.
		if(GameConfig.admob <= 0){
			GameConfig.googleAdsEnabled = false;
			Logger.debugWithTag("Ads.Config", "Constants.AD_OPT_ADMOB_CONFIG value is " + GameConfig.admob+",use inmobi ad platform");
		}
		Logger.debugWithTag("Ads.Config", "Constants.AD_OPT_ADMOB_CONFIG:" + GameConfig.admob);
		Logger.debugWithTag("Ads.Config", "Constants.AD_OPT_INMOBI_CONFIG:" + GameConfig.inmobi);
		GameConfig.rate = AppUtils.parseBoolean(ad_opt_map.get("rate"),
				GameConfig.rate);
		GameConfig.adsEnabled = AppUtils.parseBoolean(ad_opt_map.get("ads"),
				GameConfig.adsEnabled);
		GameConfig.adAlpha = AppUtils.parseFloatOr(ad_opt_map
				.get("ad_alpha"), GameConfig.adAlpha);
		// Negative alpha values are made positive, e.g. -0.5 becomes 0.5.
		GameConfig.adAlpha = Math
		.abs(GameConfig.adAlpha);
	
		Logger.debugWithTag("Ads.Config", "Constants.AD_OPT_RATE_CONFIG:" + GameConfig.rate);
		Logger.debugWithTag("Ads.Config", "Constants.AD_OPT_ADS_CONFIG:" + GameConfig.adsEnabled);
		Logger.debugWithTag("Ads.Config", "Constants.AD_OPT_ADS_ALPHA:" + GameConfig.adAlpha);
		String sdk_config_value = MobclickAgent.getConfigParams(this, "sdk_config");
		Map<String, String> sdk_config_map = AppUtils.parseParams(sdk_config_value);
		GameConfig.debugFeature = AppUtils.parseBoolean(sdk_config_map
				.get("debug"), GameConfig.debugFeature);
		GameConfig.tpEnabled = AppUtils.parseBoolean(sdk_config_map
				.get("tp_enable"), GameConfig.tpEnabled);
		GameConfig.pushEnable = AppUtils.parseIntOr(sdk_config_map
				.get("adp_enable"), GameConfig.pushEnable);
		GameConfig.bannerEnable = AppUtils.parseIntOr(sdk_config_map.get("adb_enable"),
				GameConfig.bannerEnable);
		GameConfig.adOptEnabled = AppUtils.parseBoolean(sdk_config_map.get("ad_opt"),
				GameConfig.adOptEnabled);
		GameConfig.interstitialStyle =AppUtils.parseIntOr(sdk_config_map
				.get("iad_style"), GameConfig.interstitialStyle);
		// Folds any integer into 0..2. The remainder is taken first, so 7 gives 1 and -4 gives
		// abs(-1) = 1. loadInterstitialImages treats 2 as alternating by counter.
		GameConfig.interstitialStyle = Math
					.abs(GameConfig.interstitialStyle % 3);
		GameConfig.quitAdStyle= AppUtils.parseIntOr(sdk_config_map.get("qad_style"),
				GameConfig.quitAdStyle);
		GameConfig.fillAdStyle= AppUtils.parseIntOr(sdk_config_map.get("fad_style"),
				GameConfig.fillAdStyle);
		Logger.debugWithTag("Ads.Config", "Constants.FEATURE_DEBUG_CONFIG:" + GameConfig.debugFeature);
		Logger.debugWithTag("Ads.Config", "Constants.FEATURE_TP_ENABLE_CONFIG:" + GameConfig.tpEnabled);
		Logger.debugWithTag("Ads.Config", "Constants.FEATURE_PUSH_ENABLE_CONFIG:" + GameConfig.pushEnable);
		Logger.debugWithTag("Ads.Config", "Constants.FEATURE_BANNER_ENABLE_CONFIG:" + GameConfig.bannerEnable);
		Logger.debugWithTag("Ads.Config", "Constants.FEATURE_AD_OPT_CONFIG:" + GameConfig.adOptEnabled);
		Logger.debugWithTag("Ads.Config", "Constants.FEATURE_IAD_STYLE_CONFIG:" + GameConfig.interstitialStyle);
		Logger.debugWithTag("Ads.Config", "Constants.FEATURE_QAD_STYLE_CONFIG:" + GameConfig.quitAdStyle);
		Logger.debugWithTag("Ads.Config", "Constants.FEATURE_FAD_STYLE_CONFIG:" + GameConfig.fillAdStyle);

		Logger.debugWithTag("Ads.Config", "Constants.SYSTEM_GOOGLE_PLAY_SERVICE_SUCCESS:" + GameConfig.googleAdsEnabled);
		Logger.debugWithTag("Ads.Config", "Constants.AD_DS:" + GameConfig.dataSourceUrl);
		Logger.debugWithTag("Ads.Config", "Constants.AD_IMAGES_DIR:" + GameConfig.imagesBaseUrl);
		Logger.debugWithTag("Ads.Config", "Constants.AD_APPS_DIR:" + GameConfig.appsBaseUrl);
		//fetch ad  image
		this.loadInterstitialImages();
		this.loadFillImages();
	}

	private void loadConfigFromFile() {
		try {
			// configure image source root url
			String ds_params = MobclickAgent.getConfigParams(this, "ds");
			if (ds_params != null && ds_params.startsWith("http://")) {
				GameConfig.dataSourceUrl = ds_params;
				int idx = ds_params.lastIndexOf('/');
				if (idx > 0) {
					ds_params = ds_params.substring(0, idx);
				}
				idx = ds_params.lastIndexOf('/');
				if (idx > 0) {
					ds_params = ds_params.substring(0, idx);
				}
				GameConfig.imagesBaseUrl = ds_params + "/images";
				GameConfig.appsBaseUrl = ds_params + "/apps";
			}
			File filesDir = getFilesDir();
			File dataFile = new File(filesDir, GameConfig.adDataFile);
			// The file's bytes are read in full and the stream is closed before parsing; the
			// parsed list items go to setAds and the tp items to setSelfAds. Any failure is only
			// printed, and startup continues.
			if (dataFile.exists()) {// if exists!
				Logger.debug(GameConfig.adDataFile + " file exists!");
				FileInputStream in = new FileInputStream(dataFile);
				if (in != null) {
					byte[] input = IoUtils.readAllBytes(in);
					AdConfigParser parser = new AdConfigParser(input);
					IoUtils.closeQuietly(in);
					parser.loadConfig();
					this.setAds(parser.getListItems());
					this.setSelfAds(parser.getTpItems());
				}
			} else {
				Logger.debug(GameConfig.adDataFile + " file not exists!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// load interstitial image
	private void loadInterstitialImages() {
		// Prefetches the images named in the comma-separated "img" list of the "ad_interstitial"
		// parameter, so later picks find them in BitmapCache. Orientation 0 selects the
		// full-screen variant (_fsport/_fsland) and 1 the normal one (_port/_land). Style 2
		// alternates by AppSettings.getCurrIndex() % 2, so an even counter gives 0.
		boolean mCacheForNet = GameConfig.adsEnabled;
		int orientation = GameConfig.interstitialStyle;
		if (GameConfig.interstitialStyle == 2) {// detectOrientation by counter
			orientation = AppSettings.getCurrIndex() % 2;
		}
		String ad_interstitial_params = MobclickAgent.getConfigParams(this, "ad_interstitial");
		Map<String, String> ad_interstitial_params_map = AppUtils
				.parseParams(ad_interstitial_params);
		String s_img = ad_interstitial_params_map.get("img");
		String[] img_arr = AppUtils.splitTrimmed(s_img, ",", true);
		if (img_arr != null && img_arr.length > 0) {
			for (int i = 0; i < img_arr.length; i++) {
				String img_url = img_arr[i];
				if (TextUtils.isEmpty(img_url))
					img_url = null;
				if (!TextUtils.isEmpty(img_url)
						&& !img_url.startsWith("http://")) {
					if (img_url.indexOf("_ic.png") >= 0) {
						if (GameConfig.portraitLayout) {// portrait layout
							if (orientation == 0) {// port
								img_url = img_url.replace("_ic.png", "_fsport.png");
							} else {
								img_url = img_url.replace("_ic.png", "_port.png");
							}
						} else {// landscape
							if (orientation == 0) {// port
								img_url = img_url.replace("_ic.png", "_fsland.png");
							} else {
								img_url = img_url.replace("_ic.png", "_land.png");
							}
						}
						img_url = GameConfig.imagesBaseUrl + "/" + img_url;
					} else if (img_url.equalsIgnoreCase("lcl.png")) {
						img_url = null;
					} else {
						img_url = GameConfig.imagesBaseUrl + "/" + img_url;
					}
				}// end if---detect online image
				if (!TextUtils.isEmpty(img_url)) {// fetch online
					if (img_url.startsWith("http://")) {
						Bitmap hit = BitmapCache.getCachedBitmap(BitmapCache
								.md5Hash(img_url));
						if (hit == null) {
							if (AppUtils.isPortrait(this)
									&& mCacheForNet) {// cache net
								if (FunctionService.isUrlAllowed(img_url)) {
									Action msg = AdDispatcher
											.createMessageFor(img_url);
									this.getDispatcher().enqueue(msg);
								}
							}
						}
					} // end if----detect valid url!
				} // end if----has img to show
			}
		} // end if---loop load img!
	}

	// load fill image
	private void loadFillImages() {
		// Same prefetch as loadInterstitialImages, for the "ad_fill" parameter, but orientation is
		// fillAdStyle % 2 with no counter mode. 0 picks the full-screen variant, and any other
		// remainder, including -1 from a negative style, picks _port/_land.
		boolean mCacheForNet = GameConfig.adsEnabled;
		int orientation = GameConfig.fillAdStyle%2;;
		String ad_fill_params = MobclickAgent.getConfigParams(this, "ad_fill");
		Map<String, String> ad_fill_params_map = AppUtils.parseParams(ad_fill_params);
		String s_img = ad_fill_params_map.get("img");
		String[] img_arr = AppUtils.splitTrimmed(s_img, ",", true);
		if (img_arr != null && img_arr.length > 0) {
			for (int i = 0; i < img_arr.length; i++) {
				String img_url = img_arr[i];
				if (TextUtils.isEmpty(img_url))
					img_url = null;
				if (!TextUtils.isEmpty(img_url)&& !img_url.startsWith("http://")) {
					if (img_url.indexOf("_ic.png") >= 0) {
						if (GameConfig.portraitLayout) {// portrait layout
								if (orientation == 0) {// port
									img_url = img_url.replace("_ic.png","_fsport.png");
								} else {
									img_url = img_url.replace("_ic.png","_port.png");
								}
							} else {// landscape
								if (orientation == 0) {// port
									img_url = img_url.replace("_ic.png","_fsland.png");
								} else {
									img_url = img_url.replace("_ic.png","_land.png");
								}
							}
						img_url = GameConfig.imagesBaseUrl + "/" + img_url;
					} else if (img_url.equalsIgnoreCase("lcl.png")) {
						img_url = null;
					} else {
						img_url = GameConfig.imagesBaseUrl + "/" + img_url;
					}
				}// end if---detect online image
				if (!TextUtils.isEmpty(img_url)) {// fetch net img
					if (img_url.startsWith("http://")) {
						Bitmap hit = BitmapCache.getCachedBitmap(BitmapCache.md5Hash(img_url));
						if (hit == null) {
							if (AppUtils.isPortrait(this)&& mCacheForNet) {// cache net
								if (FunctionService.isUrlAllowed(img_url)) {
									Action msg = AdDispatcher.createMessageFor(img_url);
									this.getDispatcher().enqueue(msg);
								}
							}
						}
					} 
				} // end if,handle img is not blank!
			}
		} // end if---loop load img!
	}

	/**
	 * True when the package manager knows the package; used throughout to skip advertising apps
	 * the user already has.
	 */
	public boolean isInstalled(String appId) {
		PackageInfo pi = this.findPackageInfo(appId);
		if (pi == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns null instead of throwing when the package is not installed; flags 0 requests no
	 * extra package details.
	 */
	public PackageInfo findPackageInfo(String appId) {
		PackageManager pm = null;
		try {
			pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(appId, 0);
			return pi;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	// event parameters for the given action and app
	public HashMap<String, String> getEventParams(String action, AppAdInfo app) {
		// Builds the analytics key map. DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1
		// gives indices 0..6 into GameConfig.dayNames; e.g. Wednesday is 4 and reads dayNames[3].
		// "pname" is added only for a non-null app, and "action" only when it is non-empty.
		HashMap<String, String> params = new HashMap<String, String>();
		PackageInfo packageInfo = this.findPackageInfo(getPackageName());
		params.put("version", packageInfo == null ? "unknown" : packageInfo.versionName);
		params.put("sdk", GameConfig.sdkVersion);
		params.put("gps", "" + playServicesAvailable);
		params.put("google", AppSettings.getGpStatus());
		Calendar calendar = Calendar.getInstance();
		int dayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		params.put("day", GameConfig.dayNames[dayIndex]);
		params.put("hour", String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
		if (app != null) {
			params.put("pname", app.packageName == null ? "unknown" : app.packageName);
		}
		if (!TextUtils.isEmpty(action)) {
			params.put("action", action);
		}
		return params;
	}

	// pick weighted ad from this.cachedAds
	public AppAdInfo pickWeightedAd() {
		// Chooses among cached ads whose packages are not installed, each with probability
		// proportional to its weight. Candidates are collected from the end of cachedAds, so
		// availables is in reverse order. Example: weights 2, 3 and 5 sum to 10; a draw of 6.2
		// passes running totals 2 and 5 and stops at 10, returning the third. With no candidates
		// the loop never runs, idx stays -1, and null is returned.
		AppAdInfo result = null;
		int idx = -1;
		List<AppAdInfo> availables = new ArrayList<AppAdInfo>();
		for (int i = cachedAds.size() - 1; i >= 0; i--) {
			AppAdInfo _item = cachedAds.get(i);
			if (!this.isInstalled(_item.packageName)) {
				availables.add(_item);// not install apps
			}
		}
		double weight = 0;
		for (int i = 0; i < availables.size(); i++) {
			AppAdInfo item = availables.get(i);
			weight += item.weight;
		}
		Logger.debug("sum weight===" + weight);
		double pick = (new Random()).nextDouble() * weight; // pick a random
															// number between
															// 0 and the sum
		weight = 0;
		for (AppAdInfo item : availables) {
			idx += 1;
			weight += item.weight;
			// Because of >=, a draw landing exactly on a boundary goes to the earlier item. A
			// total weight of zero makes the draw 0, which selects the first candidate.
			if (weight >= pick) {
				break;
			}
		}
		Logger.debug("r:" + pick + ",index:" + idx);
		if (idx >= 0 && idx < availables.size()) {
			result = availables.get(idx);
		}
		return result;
	}

	/**
	 * Shows a two-button prompt on the given activity. The decline handler sits on the positive
	 * button and the URL opener on the negative one. Any exception while building or showing the
	 * dialog returns null.
	 */
	protected AlertDialog showDownloadDialog(final Activity activity,
			final String downloadUrl) {

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("Want to download a FREE app?");
			builder.setPositiveButton("No,thanks!",
					new DismissClickListener(this));
			builder.setNegativeButton("Yes,sure!", new OpenUrlClickListener(
					this, downloadUrl, activity));
			builder.setCancelable(false);
			builder.create();
			return builder.show();
		} catch (Exception e) {
			// ignore error
			return null;
		}
	}

	public void openStoreOrDownload(Activity ui, AppAdInfo app) {
		try {
			if (app == null || app.linkUrl == null)
				return;
			boolean flag = false;
			if (app.downloadEnabled == false) {
				// if user has google play store,try to open it first!
				String gStoreStatus = AppSettings.getGpStatus();
				if (AdStatus.isActive(gStoreStatus)) {
					if (app.linkUrl.startsWith("market://details?id=") ||
							app.linkUrl.startsWith("market://search?q=")) {
						Intent lauchIntent = new Intent(Intent.ACTION_VIEW,	Uri.parse(app.linkUrl));
						// open the link in the play store app
						PackageManager pm = getPackageManager();
						// Setting the Play Store's launch component on the intent sends the market
						// link to that app instead of letting the system choose a handler.
						ComponentName cn = pm.getLaunchIntentForPackage(
								ApplicationListener.playStorePackage)
								.getComponent();
						lauchIntent.setComponent(cn);
						lauchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ui.startActivity(lauchIntent);
						flag = true;
					}
				}
				if (!flag) {// safe fallback,open url
					String s = "https://play.google.com/store/apps/details"
							+ "?id=" + app.packageName;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(s));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ui.startActivity(intent);
				}

			} else {
				if (!TextUtils.isEmpty(app.downloadUrl)) {
					if (app.downloadUrl.startsWith("http://")) {
						if (AppSettings.isChineseLocale()) {// open directly
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse(app.downloadUrl));
							intent
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ui.startActivity(intent);
						} else {// show download dialog
							showDownloadDialog(ui, app.downloadUrl);
						}
					}
				}
			}// end else,download os apk file
		} catch (Exception e) {
			// ignore error
		}
	}

	/**
	 * Opens the developer's store listing. When the Play Store status is ACTIVE, the https URL is
	 * pinned to the Play Store's launch component; otherwise the system resolves it to whatever
	 * handler it picks.
	 */
	public void openDeveloperPage(Activity activity) {
		try {
			String url = "https://play.google.com/store/apps/developer?id="
					+ GameConfig.developerName;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			String gStoreStatus = AppSettings.getGpStatus();
			if (AdStatus.isActive(gStoreStatus)) {
				// open the page in the play store app
				PackageManager pm = this.getPackageManager();
				ComponentName cn = pm.getLaunchIntentForPackage(
						ApplicationListener.playStorePackage).getComponent();
				intent.setComponent(cn);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (Exception e) {
			// ignore error
		}
	}

	/**
	 * Returns NONE when the Play Store package is absent, ACTIVE as soon as one installed package
	 * names the Play Store as its installer, and UNUSED when none does. The scan walks every
	 * installed package, and a failure for one package is ignored while the scan continues.
	 */
	public String getStoreStatus() {
		if (isInstalled(ApplicationListener.playStorePackage)) {// play store installed
			// check whether any installed app came from the play store
			PackageManager pm = this.getPackageManager();
			List<PackageInfo> apps = pm.getInstalledPackages(0);
			String installer_pkg;
			for (int i = 0; i < apps.size(); i++) {
				PackageInfo pkg = apps.get(i);
				try {
					installer_pkg = pm.getInstallerPackageName(pkg.packageName);
					if (ApplicationListener.playStorePackage
							.equals(installer_pkg)) {
						return AdStatus.ACTIVE.toString();
					}
				} catch (Exception ex) {
				}
			}
			return AdStatus.UNUSED.toString();
		}
		return AdStatus.NONE.toString();
	}

	/**
	 * Replaces the ad list and rebuilds the package index under the cachedAds lock, dropping
	 * entries for this app's own package. If two entries share a package name, both stay in the
	 * list and the later one wins in the index.
	 */
	public void setAds(List<AppAdInfo> ads) {
		String pkgName = this.getPackageName();
		synchronized (cachedAds) {
			rotationIndex = 0;// a shorter list would leave the index past its end
			this.cachedAds.clear();
			this.adsByPackage.clear();
			for (AppAdInfo ad : ads) {
				if (!pkgName.equals(ad.packageName)) {// discard self
					cachedAds.add(ad);
					adsByPackage.put(ad.packageName, ad);
				}
			}
		}
	}

	/**
	 * Same own-package filtering as setAds, for the second list and under the selfAds lock; this
	 * list has no index.
	 */
	public void setSelfAds(List<AppAdInfo> ads) {
		String pkgName = this.getPackageName();
		synchronized (selfAds) {
			this.selfAds.clear();
			for (AppAdInfo ad : ads) {
				if (!pkgName.equals(ad.packageName)) {// discard self
					selfAds.add(ad);
				}
			}
		}
	}

	/**
	 * Returns the live list itself rather than a copy; the lock is held only while the reference
	 * is read.
	 */
	public List<AppAdInfo> getAds() {
		synchronized (cachedAds) {
			return cachedAds;
		}
	}

	public List<AppAdInfo> getSelfAds() {
		synchronized (selfAds) {
			return selfAds;
		}
	}

	/**
	 * Created on the first call and reused afterwards.
	 */
	public AdNotifier getNotifier() {
		if (notifier == null) {
			this.notifier = new AdNotifier(this);
		}
		return notifier;
	}

	// get core support
	public AdDispatcher getDispatcher() {
		// Created on the first call and then reused, so every enqueue in this class feeds the same
		// dispatcher.
		if (dispatcher == null) {
			dispatcher = new AdDispatcher(this);
		}
		return dispatcher;
	}

	// get app ad by package name,create it if necessary
	public AppAdInfo getAdByPackage(String pname, boolean createIfNecessary) {
		AppAdInfo result;
		synchronized (cachedAds) {
			result = this.adsByPackage.get(pname);// from
																// exists
																// cache
			if (result == null && this.cachedAds != null
					&& this.cachedAds.size() > 0) {
				for (AppAdInfo _item : this.cachedAds) {
					if (_item.packageName.equals(pname)) {
						adsByPackage.put(pname, _item);
						result = _item;
						break;
					}
				}// end foreach
			}
		}// end sync
		if (result == null && createIfNecessary) {
			result = new AppAdInfo();
			result.packageName = pname;
			result.iconUrl = null;
			result.adImageUrl = null;
			result.description = "Classic free game,play it now!";
			result.appName = pname;
			result.downloadUrl = null;// no download url!
			result.versionCode = 100;// defaultVersion
			result.linkUrl = "market://details?id=" + pname;
			result.category = "Casual";
			adsByPackage.put(pname, result);
		}// end if,createIfNecessary
		return result;
	}// end method for getting ad by package name

	/**
	 * Only the first activity of each class is kept; another instance of the same class is ignored
	 * until the first is unregistered.
	 */
	public void registerActivity(Activity ui) {
		synchronized (this.openActivities) {
			String tag = ui.getClass().getSimpleName();
			if (!this.openActivities.containsKey(tag)) {
				this.openActivities.put(tag, ui);
			}
		}
	}

	/**
	 * Removes by class simple name, so unregistering any instance of a class removes whichever
	 * instance was stored for it.
	 */
	public void unregisterActivity(Activity ui) {
		synchronized (this.openActivities) {
			String tag = ui.getClass().getSimpleName();
			this.openActivities.remove(tag);
		}
	}

	/**
	 * Re-runs overrideConfigParams for the new values, then handles the "ds" data source and the
	 * "dv" version. A data download is queued only when all of these hold: dv is non-blank and not
	 * "0", it differs from the locally stored version, the ds URL ends in json or zip (all lower
	 * or all upper case), and ads are enabled. Finally, every registered activity implementing
	 * ConfigureListener receives the raw params.
	 */
	void applyOnlineConfig(JSONObject params) {
		this.overrideConfigParams();
		String dataSource = MobclickAgent.getConfigParams(this, "ds");
		String dataVersion = MobclickAgent.getConfigParams(this, "dv");
		if (dataSource != null && dataSource.startsWith("http://")) {// set
																	// data
																	// source
			GameConfig.dataSourceUrl = dataSource;
			if (dataVersion != null && dataVersion.trim().length() > 0
					&& !dataVersion.trim().equals("0")) {
				String localVersion = this.settings.getDataVersion();
				Logger.debug("cur:" + dataVersion + ",local:"
						+ localVersion);
				if (!localVersion.equals(dataVersion)) {
					if ((dataSource.endsWith("json")
							|| dataSource.endsWith("zip")
							|| dataSource.endsWith("JSON")
							|| dataSource.endsWith("ZIP"))) {
						if (GameConfig.adsEnabled) {// download data resource
							Action msg = AdDispatcher.createDataMessage(
									dataSource, dataVersion);
							this.getDispatcher().enqueue(msg);
						}
					}
				}
			}// end if,new version
			int idx = dataSource.lastIndexOf('/');
			if (idx > 0) {
				dataSource = dataSource.substring(0, idx);
			}
			idx = dataSource.lastIndexOf('/');
			if (idx > 0) {
				dataSource = dataSource.substring(0, idx);
			}
			GameConfig.imagesBaseUrl = dataSource + "/images";
			GameConfig.appsBaseUrl = dataSource + "/apps";
		}
		// The lock is held while notifying, so a register or unregister call from another thread
		// waits until every listener has run.
		synchronized (this.openActivities) {// update activity onlineConfig!
			Set<Map.Entry<String, Activity>> entrys = openActivities
					.entrySet();
			Activity ui;
			for (Map.Entry<String, Activity> val : entrys) {
				ui = val.getValue();
				Logger.debug(ui + " onlineConfigureChanged method call");
				if (ui instanceof ConfigureListener) {
					ConfigureListener _item = (ConfigureListener) ui;
					_item.configureChanged(params);
				}
			}// end foreach
		}// end sync
	}

	/*
	 * Picks a package name and an image (portrait) to display for the banner
	 * position. Returns a map with the keys "pname" and "img".
	 */
	public Map<String, String> pickBannerAd(Activity activity,
			Map<String, String> ads, int switchIndex, boolean fallback) 
	{
		// First tries the configured candidates. filterPackageNames returns the eligible packages
		// in config order, and switchIndex modulo their count selects one; e.g. 3 candidates and
		// switchIndex 7 give which = 1, the second. Its image is the "img" entry at the package's
		// original position, with "_ic.png" turned into "_port.png".
		AppAdInfo fallbackApp = null;
		Map<String, String> result = new HashMap<String, String>();
		boolean mCacheForNet = GameConfig.adsEnabled;
		Map<String, Integer> filterPnames = this.filterPackageNames(ads);
		boolean shouldEnd = false;
		if (filterPnames != null && filterPnames.size() > 0) {
			// A negative switchIndex gives a negative remainder that matches no entry, which
			// leaves pname null, so this branch adds nothing.
			int which = switchIndex % filterPnames.size();
			int _index = -1;
			int imgIndex = 0;
			String pname = null;
			for (Entry<String, Integer> entry : filterPnames.entrySet()) {
				_index++;
				if (_index == which) {// this is the one
					pname = entry.getKey();
					imgIndex = entry.getValue();
					Logger.debugWithTag("Ads.FullScreen", "which index is " + which + ",pname is " + pname + ",img is "+ imgIndex);
					break;
				}// end if
			}// end foreach
			String[] imgs = AppUtils.splitTrimmed(ads.get("img"), ",", true);
			String img_url = null;
			if (imgs != null && imgs.length > imgIndex) {
				img_url = imgs[imgIndex];
			}// end if
			if (TextUtils.isEmpty(img_url))
				img_url = null;
			if (!TextUtils.isEmpty(img_url) && !img_url.startsWith("http://")) {
				if (img_url.indexOf("_ic.png") >= 0) {
					img_url = img_url.replace("_ic.png", "_port.png");
					img_url = GameConfig.imagesBaseUrl + "/" + img_url;
				} else {
					img_url = GameConfig.imagesBaseUrl + "/" + img_url;
				}// end if,detect image
			}// end if---detect online image
			// A result is produced only when the bitmap is already cached. On a miss, a download
			// is queued if ads are enabled and the URL is allowed, and the method falls through to
			// the fallback or returns empty, so a later call with the same index can succeed.
			if (!TextUtils.isEmpty(img_url)) {// fetch online
				if (img_url.startsWith("http://")) {
					Bitmap hit = BitmapCache.getCachedBitmap(BitmapCache
							.md5Hash(img_url));
					if (hit == null) {
						if (mCacheForNet) {// cache net
							if (FunctionService.isUrlAllowed(img_url)) {
								Action msg = AdDispatcher
										.createMessageFor(img_url);
								this.getDispatcher().enqueue(msg);
							}
						}
					} else {
						shouldEnd = true;
					}// end else,downlaod finished!
				} // end if----detect valid url!
			} // end if----has img to show
			if (shouldEnd && pname != null && img_url != null) {
				result.put("pname", pname);
				result.put("img", img_url);
			}// end if----determine make up json
		}// end if---picking data from specified config files!
		// The fallback takes the next cachedAds entry in the rotation. rotationIndex advances even
		// when that app turns out to be installed, in which case this call returns empty.
		if (!shouldEnd && fallback) {// next loop strategy
			synchronized (cachedAds) {
				if (this.cachedAds != null && cachedAds.size() > 0
						&& rotationIndex < this.cachedAds.size()) {
					fallbackApp = cachedAds.get(rotationIndex
							% cachedAds.size());
					rotationIndex = (rotationIndex + 1) % cachedAds.size();
				}
			}
			if (fallbackApp != null
					&& !isInstalled(fallbackApp.packageName)) {// if not
																// installed
				String img_url = (fallbackApp.iconUrl);
				String pname = fallbackApp.packageName;
				int mIndex = img_url != null ? img_url
						.lastIndexOf("_ic.png") : -1;
				if (mIndex > 0) {
					img_url = img_url.replace("_ic.png", "_port.png");
				}// end if
				if (!TextUtils.isEmpty(img_url)) {// fetch online
					if (img_url.startsWith("http://")) {
						Bitmap hit = BitmapCache.getCachedBitmap(BitmapCache
								.md5Hash(img_url));
						if (hit == null) {
							if (mCacheForNet) {// cache net
								if (FunctionService.isUrlAllowed(img_url)) {
									Action msg = AdDispatcher
											.createMessageFor(img_url);
									this.getDispatcher().enqueue(msg);
								}
							}
						} else {
							shouldEnd = true;
						}// end else,downlaod finished!
					} // end if----detect valid url!
				} // end if----has img to show
				if (shouldEnd && pname != null && img_url != null) {
					result.put("pname", pname);
					result.put("img", img_url);
				}// end if----determine make up json
			}// end if---picking data from device cache!
		}// end if
		return result;
	}

	/*
	 * Picks a package name and an image to display for the full screen
	 * position, matching the activity's orientation. Returns a map with the
	 * keys "pname" and "img".
	 */
	public Map<String, String> pickFullScreenAd(Activity activity,
			Map<String, String> ads, int switchIndex, boolean fallback) {
		// Same selection as pickBannerAd, but images take the full-screen variant that matches the
		// activity's orientation: _fsport in portrait, _fsland otherwise.
		AppAdInfo fallbackApp = null;
		Map<String, String> result = new HashMap<String, String>();
		boolean mCacheForNet = GameConfig.adsEnabled;
		Map<String, Integer> filterPnames = this.filterPackageNames(ads);
		boolean shouldEnd = false;
		if (filterPnames != null && filterPnames.size() > 0) {
			int which = switchIndex % filterPnames.size();
			int _index = -1;
			int imgIndex = 0;
			String pname = null;
			for (Entry<String, Integer> entry : filterPnames.entrySet()) {
				_index++;
				if (_index == which) {// this is the one
					pname = entry.getKey();
					imgIndex = entry.getValue();
					Logger.debugWithTag("Ads.FullScreen", "which index is " + which + ",pname is " + pname + ",img is " + imgIndex);
					break;
				}// end if
			}// end foreach
			String[] imgs = AppUtils.splitTrimmed(ads.get("img"), ",", true);
			String img_url = null;
			if (imgs != null && imgs.length > imgIndex) {
				img_url = imgs[imgIndex];
			}// end if
			if (TextUtils.isEmpty(img_url))
				img_url = null;
			if (!TextUtils.isEmpty(img_url) && !img_url.startsWith("http://")) {
				if (img_url.indexOf("_ic.png") >= 0) {
					if(AppUtils.isPortrait(activity)){
						img_url = img_url.replace("_ic.png", "_fsport.png");
					}else{
						img_url = img_url.replace("_ic.png", "_fsland.png");
					}					
					img_url = GameConfig.imagesBaseUrl + "/" + img_url;
				} else if (img_url.equalsIgnoreCase("lcl.png")) {
					mCacheForNet = false;
				} else {
					img_url = GameConfig.imagesBaseUrl + "/" + img_url;
				}// end if,detect image
			}// end if---detect online image
			if (!TextUtils.isEmpty(img_url)) {// fetch online
				if (img_url.startsWith("http://")) {
					Bitmap hit = BitmapCache.getCachedBitmap(BitmapCache
							.md5Hash(img_url));
					if (hit == null) {
						if (mCacheForNet) {// cache net
							if (FunctionService.isUrlAllowed(img_url)) {
								Action msg = AdDispatcher
										.createMessageFor(img_url);
								this.getDispatcher().enqueue(msg);
							}
						}
					} else {
						shouldEnd = true;
					}// end else,downlaod finished!
				} // end if----detect valid url!
			} // end if----has img to show
			// In portrait, a miss is replaced by an entry of GameConfig.adImageIds chosen by
			// switchIndex modulo the array length and converted to a string, and the call counts
			// as finished. So, in portrait with any eligible candidate, the fallback never runs,
			// and if pname is null the result stays empty.
			if (!shouldEnd && AppUtils.isPortrait(activity)) {// system
																	// fill!
				img_url = GameConfig.adImageIds[switchIndex
						% GameConfig.adImageIds.length]
						+ "";
				shouldEnd = true;
			}
			if (shouldEnd && pname != null && img_url != null) {
				result.put("pname", pname);
				result.put("img", img_url);
			}// end if----determine make up json
		}// end if---picking data from specified config files!
		if (!shouldEnd && fallback) {// next loop strategy
			synchronized (cachedAds) {
				if (this.cachedAds != null && cachedAds.size() > 0
						&& rotationIndex < this.cachedAds.size()) {
					fallbackApp = cachedAds.get(rotationIndex
							% cachedAds.size());
					rotationIndex = (rotationIndex + 1) % cachedAds.size();
				}
			}
			if (fallbackApp != null
					&& !isInstalled(fallbackApp.packageName)) {// if not
																// installed
				String img_url = (fallbackApp.iconUrl);
				String pname = fallbackApp.packageName;
				// A null icon becomes "lcl.png", which is never fetched; unlike in the banner
				// variant, "_ic.png" is replaced wherever it occurs.
				if (img_url != null) {
					if(AppUtils.isPortrait(activity)){//portrait
						img_url = img_url.replace("_ic.png", "_fsport.png");
					}else{
						img_url = img_url.replace("_ic.png", "_fsland.png");
					}
				} else {
					img_url = "lcl.png";
				}
				if (!TextUtils.isEmpty(img_url)) {// fetch online
					if (img_url.startsWith("http://")) {
						Bitmap hit = BitmapCache.getCachedBitmap(BitmapCache
								.md5Hash(img_url));
						if (hit == null) {
							if (mCacheForNet) {// cache net
								if (FunctionService.isUrlAllowed(img_url)) {
									Action msg = AdDispatcher
											.createMessageFor(img_url);
									this.getDispatcher().enqueue(msg);
								}
							}
						} else {
							shouldEnd = true;
						}// end else,downlaod finished!
					} // end if----detect valid url!
				} // end if----has img to show
				// Same portrait substitution as above, so in portrait any uninstalled fallback app
				// yields a result.
				if (!shouldEnd && AppUtils.isPortrait(activity)) {// system
																		// fill!
					img_url = GameConfig.adImageIds[switchIndex
							% GameConfig.adImageIds.length]
							+ "";
					shouldEnd = true;
				}// end if!
				if (shouldEnd && pname != null && img_url != null) {
					result.put("pname", pname);
					result.put("img", img_url);
				}// end if----determine make up json
			}// end if---picking data from device cache!
		}// end if
		return result;
	}

	/*
	 * Picks a package name and an image (landscape) to display. Returns a map
	 * with the keys "pname" and "img".
	 */
	public Map<String, String> pickLandscapeAd(Activity activity,
			Map<String, String> ads, int switchIndex, boolean fallback) {
		// Same selection as pickBannerAd, with "_land.png" images. "lcl.png" gets no special case
		// here: it is prefixed with imagesBaseUrl like any other name and treated as a remote
		// file.
		AppAdInfo fallbackApp = null;
		Map<String, String> result = new HashMap<String, String>();
		boolean mCacheForNet = GameConfig.adsEnabled;
		Map<String, Integer> filterPnames = this.filterPackageNames(ads);
		boolean shouldEnd = false;
		if (filterPnames != null && filterPnames.size() > 0) {
			int which = switchIndex % filterPnames.size();
			int _index = -1;
			int imgIndex = 0;
			String pname = null;
			for (Entry<String, Integer> entry : filterPnames.entrySet()) {
				_index++;
				if (_index == which) {// this is the one
					pname = entry.getKey();
					imgIndex = entry.getValue();
					Logger.debugWithTag("Ads.FullScreen", "which index is " + which + ",pname is " + pname + ",img is " + imgIndex);
					break;
				}// end if
			}// end foreach
			String[] imgs = AppUtils.splitTrimmed(ads.get("img"), ",", true);
			String img_url = null;
			if (imgs != null && imgs.length > imgIndex) {
				img_url = imgs[imgIndex];
			}// end if
			if (TextUtils.isEmpty(img_url))
				img_url = null;
			if (!TextUtils.isEmpty(img_url) && !img_url.startsWith("http://")) {
				if (img_url.indexOf("_ic.png") >= 0) {// set ratio
					img_url = img_url.replace("_ic.png", "_land.png");
					img_url = GameConfig.imagesBaseUrl + "/" + img_url;
				} else {
					img_url = GameConfig.imagesBaseUrl + "/" + img_url;
				}// end if,detect image
			}// end if---detect online image
			if (!TextUtils.isEmpty(img_url)) {// fetch online
				if (img_url.startsWith("http://")) {
					Bitmap hit = BitmapCache.getCachedBitmap(BitmapCache
							.md5Hash(img_url));
					if (hit == null) {
						if (mCacheForNet) {// cache net
							if (FunctionService.isUrlAllowed(img_url)) {
								Action msg = AdDispatcher
										.createMessageFor(img_url);
								this.getDispatcher().enqueue(msg);
							}
						}
					} else {
						shouldEnd = true;
					}// end else,downlaod finished!
				} // end if----detect valid url!
			} // end if----has img to show

			if (shouldEnd && pname != null && img_url != null) {
				result.put("pname", pname);
				result.put("img", img_url);
			}// end if----determine make up json
		}// end if---picking data from specified config files!
		// Same rotation as in pickBannerAd, sharing rotationIndex with the other two pick methods.
		if (!shouldEnd && fallback) {// next loop strategy
			synchronized (cachedAds) {
				if (this.cachedAds != null && cachedAds.size() > 0
						&& rotationIndex < this.cachedAds.size()) {
					fallbackApp = cachedAds.get(rotationIndex
							% cachedAds.size());
					rotationIndex = (rotationIndex + 1) % cachedAds.size();
				}
			}
			if (fallbackApp != null
					&& !isInstalled(fallbackApp.packageName)) {// if not
																// installed
				String img_url = (fallbackApp.iconUrl);
				String pname = fallbackApp.packageName;
				int mIndex = img_url != null ? img_url
						.lastIndexOf("_ic.png") : -1;
				if (mIndex > 0) {
					img_url = img_url.replace("_ic.png", "_land.png");
				}// end if
				if (!TextUtils.isEmpty(img_url)) {// fetch online
					if (img_url.startsWith("http://")) {
						Bitmap hit = BitmapCache.getCachedBitmap(BitmapCache
								.md5Hash(img_url));
						if (hit == null) {
							if (mCacheForNet) {// cache net
								if (FunctionService.isUrlAllowed(img_url)) {
									Action msg = AdDispatcher
											.createMessageFor(img_url);
									this.getDispatcher().enqueue(msg);
								}
							}
						} else {
							shouldEnd = true;
						}// end else,downlaod finished!
					} // end if----detect valid url!
				} // end if----has img to show
				if (shouldEnd && pname != null && img_url != null) {
					result.put("pname", pname);
					result.put("img", img_url);
				}// end if----determine make up json
			}// end if---picking data from device cache!
		}// end if
		return result;
	}

	// keeps the package names from "pname" that are not installed and pass
	// the filter and count rules; value is the index into the img array
	public Map<String, Integer> filterPackageNames(Map<String, String> ads) 
	{
		// Walks the comma-separated "pname" list and keeps a package only if three checks pass: it
		// is not installed, no package under its 1-based "filter" key (filter1 for the first name)
		// is installed, and the count rule allows it. The LinkedHashMap keeps config order, which
		// the pick methods rely on when they take switchIndex modulo the size. Each value is the
		// package's position in "pname", used to index "img"; a repeated package keeps its first
		// iteration position but takes the later index.
		Properties props = AppUtils.loadProperties(this);// cache status
		String[] pnames = AppUtils.splitTrimmed(ads.get("pname"), ",", true);
		boolean execute = true;
		Logger.debugWithTag("Ads.FullScreen", "current app cache values:" + props);
		Map<String,Integer> result = new java.util.LinkedHashMap<String, Integer>();
		if(pnames!=null&&pnames.length>0)
		 {
			for(int i =0 ;i<pnames.length;i++)
			{
				String pname = pnames[i];
				if (TextUtils.isEmpty(pname))
					continue;
				//loop filter a packagename
				execute =true;
				// An installed package is never offered, whatever its filters or counts.
				if (isInstalled(pname)) {
					execute =false;
				}//check self
				else {// pname not install
					String filter = ads.get("filter"+(i+1));
					if (TextUtils.isEmpty(filter) == false) {
						String[] arr_filterPnames = AppUtils.splitTrimmed(filter, ",",	 true);
						for(int j =0 ;j<arr_filterPnames.length;j++){
							String _pname = arr_filterPnames[j];
							if(TextUtils.isEmpty(_pname))continue;
							if (isInstalled(_pname)) {
								execute =false;
								break;
							}// filter installed
						}// end foreach
					}//filter config
					if(execute){
						// Defaults are execount 0, nocount 5 and sumcount 12. An execount of 0
						// rejects every candidate, a negative one accepts it without counting, and
						// a positive one checks the stored counts.
						int execount = AppUtils.parseIntOr(ads.get("execount"),0);
						int nocount = AppUtils.parseIntOr(ads.get("nocount"),5);
						int sumcount = AppUtils.parseIntOr(ads.get("sumcount"),12);
						if (execount > 0) {// with execute check rule!
							// The stored value for the package holds "yes,no,skip" counts from
							// AppUtils.loadProperties, and missing fields count as 0. Example with
							// execount 2: "1,4,3" gives yes 1 < 2, no 4 < 5 and total 8 < 12, so
							// the package stays. "1,5,0" is rejected because no reaches nocount.
							String cache_string = props.getProperty(pname);// yes,no,skip counts
							String[] cache_results = AppUtils.splitTrimmed(cache_string,",", true);
							int yesCount = 0;
							int noCount = 0;
							int skipCount = 0;
							if (cache_results != null&& cache_results.length > 0) {
								yesCount = AppUtils.parseIntOr(cache_results[0], 0);
							}
							if (cache_results != null&& cache_results.length > 1) {
								noCount = AppUtils.parseIntOr(cache_results[1], 0);
							}
							if (cache_results != null&& cache_results.length > 2) {
								skipCount = AppUtils.parseIntOr(cache_results[2], 0);
							}
							int totalCount = yesCount + noCount + skipCount;
							
							if (yesCount >= execount) {
								Logger.debugWithTag("Ads.FullScreen", "yesCount:" + yesCount+ ">=" + execount);
								execute = false;
							} else if (noCount >= nocount) {
								Logger.debugWithTag("Ads.FullScreen", "noCount:"+ noCount + ">=" + nocount);
								execute = false;
							} else if (totalCount >= sumcount) {
								Logger.debugWithTag("Ads.FullScreen", "total:" + totalCount + ">=" + sumcount);
								execute = false;
							}
						}// end if,older
						else if(execount>=0){
							execute =false;//not allow rule!
						}
					}//end if,doublecheck
				}// end else,pname not install!
				if(execute){
					result.put(pname, i);
				}
			}//end foreach item loop!
		}//end if
		Logger.debugWithTag("Ads.FullScreen", "filterPackageNames execute return value "+result);
		return result;
	}
}
