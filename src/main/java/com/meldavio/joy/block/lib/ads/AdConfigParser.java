/*
 * Turns a downloaded JSON configuration into two lists of AppAdInfo: banner entries from the "tp"
 * array and list entries from the "list" array. The constructor only stores the bytes; loadConfig
 * does the parsing and must be called before the getters return anything. loadConfig first sets
 * the featured title and derives the apps and images base URLs from GameConfig.dataSourceUrl,
 * writing them to GameConfig. It does this before parsing because both array parsers prefix those
 * URLs onto relative file names. Entries that fail isValidForBanner or isCompleteForList are
 * dropped.
 */
package com.meldavio.joy.block.lib.ads;

import android.text.TextUtils;

import com.meldavio.joy.block.lib.GameConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigParser {
	/**
	 * Filled by parseListArray and returned by reference from getListItems; it is empty until
	 * loadConfig runs.
	 */
	private List listItems;
	private List tpItems;
	private byte[] data;
	// Base URL of App download path
	private String appsBaseUrl;
	// Base URL of images download path
	private String imagesBaseUrl;

	public AdConfigParser(byte[] data) {
		this.data = data;

		listItems = new ArrayList();
		tpItems = new ArrayList();
	}

	/**
	 * A JSONException skips only its own element. A non-object element throws ClassCastException,
	 * which is caught in loadConfig, and the remaining entries are not parsed.
	 */
	private void parseTpArray(JSONArray jarr) {
		if (jarr == null || jarr.length() <= 0) {
			return;
		}

		for (int i = 0; i < jarr.length(); i++) {

			try {
				JSONObject jo = (JSONObject) jarr.get(i);
				AppAdInfo ai = new AppAdInfo();
				ai.linkUrl = getString(jo, "url", "");
				ai.adImageUrl = getString(jo, "adimg", "");

				ai.downloadUrl = getString(jo, "dlink", "");

				if (TextUtils.isEmpty(ai.packageName)
						&& ai.linkUrl != null
						&& ai.linkUrl.startsWith("market://details?id=")) {
					ai.packageName = ai.linkUrl.substring("market://details?id=".length());
				}

				// Without a "dlink", the APK name is derived from the image name: "foo_tp.png"
				// becomes "foo.apk", appended to appsBaseUrl.
				if (!TextUtils.isEmpty(appsBaseUrl) && appsBaseUrl.startsWith("http://")) {
					if (!TextUtils.isEmpty(ai.downloadUrl)) {
						ai.downloadUrl = appsBaseUrl + "/" + ai.downloadUrl;
					} else {
						String apkName = ai.adImageUrl.replace("_tp.png", ".apk");
						ai.downloadUrl = appsBaseUrl + "/" + apkName;
					}
				}// end of "if(!TextUtils.isEmpty(appsBaseUrl))"

				// This block is gated on appsBaseUrl but prefixes imagesBaseUrl; loadConfig sets
				// both together. Since iconUrl is never read here, it is always derived:
				// "foo_tp.png" becomes "foo_ic.png". This must run before adImageUrl is prefixed
				// below, so that the replace sees the bare file name.
				if (!TextUtils.isEmpty(appsBaseUrl) && appsBaseUrl.startsWith("http://")) {
					if (!TextUtils.isEmpty(ai.iconUrl)) {
						ai.iconUrl = imagesBaseUrl + "/" + ai.iconUrl;
					} else {
						String itemIconUrl = ai.adImageUrl.replace("_tp.png", "_ic.png");
						ai.iconUrl = imagesBaseUrl + "/" + itemIconUrl;
					}
				}// end of "if(!TextUtils.isEmpty(appsBaseUrl))"
				

				if (!TextUtils.isEmpty(imagesBaseUrl) && imagesBaseUrl.startsWith("http://") && !TextUtils.isEmpty(ai.adImageUrl)) {
					ai.adImageUrl = imagesBaseUrl + "/" + ai.adImageUrl;
				}
				if (ai.isValidForBanner()) {
					tpItems.add(ai);
				}
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}// end of for

	}

	private void parseListArray(JSONArray jarr) {

		if (jarr == null || jarr.length() <= 0) {
			return;
		}

		for (int i = 0; i < jarr.length(); i++) {

			try {
				JSONObject jo = (JSONObject) jarr.get(i);
				AppAdInfo ai = new AppAdInfo();
				ai.iconUrl = getString(jo, "icon", "");
				ai.appName = getString(jo, "name", "");
				ai.description = getString(jo, "desc", "");
				ai.packageName = getString(jo, "pname", "");
				ai.linkUrl = getString(jo, "url", "");
				// Defaults used when a field is absent, empty or non-positive: version 100,
				// category "Casual", download off, weight 10.
				ai.versionCode = getInt(jo, "version", 100);
				ai.category = getString(jo, "category", "Casual");
				ai.downloadEnabled = getBoolean(jo, "download", false);
				ai.weight = getInt(jo, "weight", 10);

				if (TextUtils.isEmpty(ai.packageName)
						&& ai.linkUrl != null
						&& ai.linkUrl.startsWith("market://details?id=")) {
					ai.packageName = ai.linkUrl.substring("market://details?id=".length());
				}

				// downloadUrl is never read from list JSON, so it is always derived from the icon
				// name: "foo_ic.png" becomes "foo.apk" under appsBaseUrl.
				if (!TextUtils.isEmpty(appsBaseUrl) && appsBaseUrl.startsWith("http://")) {
					if (!TextUtils.isEmpty(ai.downloadUrl)) {
						ai.downloadUrl = appsBaseUrl + "/" + ai.downloadUrl;
					} else {
						String apkName = ai.iconUrl.replace("_ic.png", ".apk");
						ai.downloadUrl = appsBaseUrl + "/" + apkName;
					}
				}// end of "if(!TextUtils.isEmpty(appsBaseUrl))"

				if (!TextUtils.isEmpty(imagesBaseUrl) && imagesBaseUrl.startsWith("http://")) {
					if (!TextUtils.isEmpty(ai.iconUrl)) {
						ai.iconUrl = imagesBaseUrl + "/" + ai.iconUrl;
					} else {
						// With no icon field, the icon name falls back to the package name plus
						// "_ic.png".
						ai.iconUrl = imagesBaseUrl + "/" + ai.packageName + "_ic.png";
					}
				}// end of "if(!TextUtils.isEmpty(imagesBaseUrl))"

				if (ai.isCompleteForList()) {

					listItems.add(ai);

				}

			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
	}


	/**
	 * Returns the default when the field is absent, empty or not a string; the failed cast is
	 * swallowed by the generic catch.
	 */
	public String getString(JSONObject jo, String field, String defaultValue) {
		String result = defaultValue;
		if (jo == null || !jo.has(field)) {
			return result;
		}
		try {
			result = (String) jo.get(field);
			if (TextUtils.isEmpty(result)) {
				result = defaultValue;
			}
		} catch (JSONException je) {

		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * After trimming, only "1", "on" or "true" (case-sensitive) give true. Any other present value
	 * gives false, and the default applies only when the field is absent.
	 */
	public boolean getBoolean(JSONObject jo, String field, boolean defaultValue) {
		boolean result = defaultValue;
		if (jo == null || !jo.has(field)) {
			return result;
		}
		try {
			String value = jo.get(field).toString().trim();
			if ("1".equals(value) || "on".equals(value) || "true".equals(value)) {
				result = true;
			} else {
				result = false;
			}
		} catch (JSONException je) {

		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Values that cannot be parsed (for example "3.5") or are not positive (for example "0") fall
	 * back to the default.
	 */
	public int getInt(JSONObject jo, String field, int defaultValue) {
		int result = defaultValue;
		if (jo == null || !jo.has(field)) {
			return result;
		}
		try {

			result = Integer.parseInt(jo.get(field).toString().trim());
			if (result <= 0) {
				result = defaultValue;
			}

		} catch (JSONException je) {

		} catch (Exception e) {

		}
		return result;
	}

	public List getListItems() {
		return listItems;
	}

	public List getTpItems() {
		return tpItems;
	}

	public void loadConfig() {
		try {
			// The bytes are decoded with the platform default charset.
			String content = new String(this.data);

			JSONObject jsonObject = new JSONObject(content);
			GameConfig.featuredTitle = getString(jsonObject, "title", GameConfig.featuredTitle);
			
			// The last two path segments are removed: a source ending ".../x/y/z.json" gives
			// master ".../x", then "/apps" and "/images" are appended. When dataSourceUrl is empty
			// the base URLs stay unset, and the parsers add no prefixes.
			if (!TextUtils.isEmpty(GameConfig.dataSourceUrl)) {
				// 去掉配置地址的最后两级路径，得到服务器根地址
				String master = GameConfig.dataSourceUrl;
				int pos = master.lastIndexOf('/');
				if (pos > 0) {
					master = master.substring(0, pos);
				}

				pos = master.lastIndexOf('/');
				if (pos > 0) {
					master = master.substring(0, pos);
				}
				
				GameConfig.appsBaseUrl = master + "/apps";
				appsBaseUrl = GameConfig.appsBaseUrl;
				
				GameConfig.imagesBaseUrl = master + "/images";
				imagesBaseUrl = GameConfig.imagesBaseUrl;
			}


			if (jsonObject.has("tp")) {
				JSONArray ads = jsonObject.getJSONArray("tp");
				parseTpArray(ads);
			}

			if (jsonObject.has("list")) {
				JSONArray ads = jsonObject.getJSONArray("list");
				parseListArray(ads);
			}

		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
