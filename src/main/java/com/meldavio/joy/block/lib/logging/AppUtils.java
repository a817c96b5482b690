/*
 * Static helpers for the ad code. They parse strings leniently into numbers, booleans, token
 * arrays and {name=value} maps, and check the device for root, connectivity, orientation,
 * fullscreen and title bar height. They also compare calendar days and count days since install.
 * They keep a shared last-known location, which is reverse-geocoded into AppSettings. They keep
 * per-package ad choice counts in a Properties file in the files dir: recordAdChoice writes it,
 * reading the old counts through splitTrimmed and parseIntOr, and loadProperties reads it back.
 */
package com.meldavio.joy.block.lib.logging;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.meldavio.joy.block.lib.ApplicationListener;
import com.meldavio.joy.block.lib.AppSettings;
import com.meldavio.joy.block.lib.GameConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public abstract class AppUtils {

	/**
	 * Given a string value, return the associated float, or the default value
	 * if unable to parse.
	 */
	public static float parseFloatOr(String value, float defaultValue) {
		float floatVal = defaultValue;
		try {
			// Only non-blank text is parsed, after trimming: " 2.5 " gives 2.5, while "2,5" throws
			// and the catch restores the default.
			if (value != null && value.trim().length() > 0) {
				value = value.trim();
				floatVal = Float.parseFloat(value);
			}

		} catch (Exception e) {
			floatVal = defaultValue;

		}

		return floatVal;
	}
	
	/**
	 * Convert dp to pixels.
	 */
	public static int dpToPx(Context context, float pixel) {
		// The context is only null-checked, since the density comes from AppSettings: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.0, which truncates to 5 px.
		if (context != null) {
			return (int) (pixel * AppSettings.density + 0.5);
		} else {
			return (int) pixel;
		}
	}

	/**
	 * Given a string value, return the associated int, or the default value
	 * if unable to parse.
	 */
	public static int parseIntOr(String value, int defaultValue) {
		int intVal = defaultValue;
		try {
			if (value != null && value.trim().length() > 0) {
				value = value.trim();
				// parseInt rejects decimals and values beyond the int range, so "3.5" or
				// "3000000000" fall back to the default.
				intVal = Integer.parseInt(value);
			}

		} catch (Exception e) {

			intVal = defaultValue;

		}

		return intVal;
	}

	/**
	 * Given a string, return a trimmed value of the string or a default if the
	 * string argument is null or zero length after trimming.
	 */
	public static String defaultIfBlank(String value, String defaultValue) {
		String trimmed = null;
		if (value != null && value.trim().length() > 0)
			trimmed = value.trim();
		else
			trimmed = defaultValue;
		return trimmed;
	}

	/**
	 * 
	 * Parses string values into key-value pairs. Assumes
	 * {name1=value1}{name2=value2} ..., and returns a Map.
	 * 
	 * @param value
	 *            input string
	 * @return a Map
	 */
	public static Map parseParams(String value) {
		Map result = new LinkedHashMap();
		// Null or blank input gives an empty map, never null.
		if (value == null || "".equals(value.trim()))
			return result;

		String trimmed = value.trim();
		String nvString = null;
		int openIndex = -1;
		int closeIndex = -1;
		// Each pass reads the first {...} and then drops everything through its '}', so text
		// between pairs is ignored: "{w=320} x {h= 50 }" yields w=320 and h=50.
		do {
			openIndex = trimmed.indexOf('{');
			if (openIndex < 0)
				break;
			closeIndex = trimmed.indexOf('}');
			if (closeIndex <= 0)
				break;
			nvString = trimmed.substring(openIndex + 1, closeIndex);

			// Pairs with no '=', or with nothing before it, are skipped. Only the first '='
			// splits, so {a=b=c} maps a to "b=c".
			if (nvString != null && nvString.indexOf("=") > 0) {
				int equalIndex = nvString.indexOf("=");
				String nameStr = nvString.substring(0, equalIndex).trim();
				String valueStr = nvString.substring(equalIndex + 1).trim();
				result.put(nameStr, valueStr);
			}

			trimmed = trimmed.substring(closeIndex + 1);

		} while (true);

		return result;
	}

	/**
	 * Adds one to the counter for actionStr in this package's "yes,no,back" entry of the choices
	 * file, and creates the file on first use. "auto" and unknown actions change no stored count
	 * but still rewrite the entry. Exceptions are printed and swallowed.
	 */
	public static void recordAdChoice(ApplicationListener applicationListener, String packageId, String actionStr) {
		
		try {
			File cacheDirFile = applicationListener.getFilesDir();
			File configFile = new File(cacheDirFile, GameConfig.adChoicesFile);
			
			if(configFile.exists()) {
				FileInputStream configFis = new FileInputStream(configFile);
				if (configFis != null) {
					Properties configProperties = new Properties();
					configProperties.load(configFis);
					IoUtils.closeQuietly(configFis);

					Logger.debug("before write "+ GameConfig.adChoicesFile +" values " + configProperties);
					
					// 0: yes, 1:no, 2:back, 3:auto
					int[] counts = new int[] { 0, 0, 0, 0 };
					
					// A package with no entry gives null, which splitTrimmed turns into an empty
					// array, so all counts start at zero; fields that fail to parse also read as
					// zero.
					String startValue = configProperties.getProperty(packageId);
					
					String[] startValueArray = splitTrimmed(startValue, ",", true);
					
					if(startValueArray != null && startValueArray.length > 0) {
						counts[0] = parseIntOr(startValueArray[0], 0);
					}
					
					if(startValueArray != null && startValueArray.length > 1) {
						counts[1] = parseIntOr(startValueArray[1], 0);
					}
					
					if(startValueArray != null && startValueArray.length > 2) {
						counts[2] = parseIntOr(startValueArray[2], 0);
					}
					
					//Auto is counted but never saved
					if("yes".equalsIgnoreCase(actionStr)) {
						counts[0]++;
					} else if("no".equalsIgnoreCase(actionStr)) {
						counts[1]++;
					} else if("back".equalsIgnoreCase(actionStr)) {
						counts[2]++;
					} else if("auto".equalsIgnoreCase(actionStr)) {
						counts[3]++;
					}
					
					// Only three counts are stored: "2,0,1" with the action "no" becomes "2,1,1".
					String updateStr = counts[0] + "," + counts[1] + "," + counts[2];
					configProperties.setProperty(packageId, updateStr);
					
					// Truncates and rewrites the whole file, every package's entry included, not
					// just this one.
					FileOutputStream fos = new FileOutputStream(configFile, false);
					configProperties.store(fos, "");
					
					IoUtils.closeQuietly(fos);
					// Keeps the listener's cached Properties matching what was just written.
					applicationListener.cacheValues = configProperties;
				}
			} else {
				Logger.debug(GameConfig.adChoicesFile + " file not exists!");
				// On first use the file is created private to the app and holds one key=value line
				// that Properties.load reads back.
				FileOutputStream fos = applicationListener.openFileOutput(GameConfig.adChoicesFile, Context.MODE_PRIVATE);
				int yesCount = 0;
				int noCount = 0;
				int backCount = 0;
				
				if("yes".equalsIgnoreCase(actionStr)) {
					yesCount++;
				} else if("no".equalsIgnoreCase(actionStr)) {
					noCount++;
				} else if("back".equalsIgnoreCase(actionStr)) {
					backCount++;
				} else if("auto".equalsIgnoreCase(actionStr)) {
					
				}
				// A first "yes" for id p writes "p=1,0,0"; a first "auto" writes "p=0,0,0".
				byte[] contents = (packageId + "=" + yesCount + "," + noCount + "," + backCount).getBytes();
				
				StreamCopier.copyStream(new ByteArrayInputStream(contents), fos);

				IoUtils.closeQuietly(fos);

			}
			
		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	
	}
	
	/**
	 * True if a file named su exists in any listed directory; only its existence is checked, and
	 * nothing is run.
	 */
	public static boolean isRooted(){    
	    String[] paths = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };    
	    for (String path : paths) {
	        if (new File(path + "su").exists()) {
	            return true;
	        }  
	    }  
	    return false;
	}
	
	private static DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	
	/**
	 * Both times are formatted as yyyyMMdd in the default zone and parsed back to local midnights.
	 * Any time on a later calendar day therefore counts, even one minute past midnight. The same
	 * day, an earlier day or any exception gives false.
	 */
	public static boolean isNewDay(long lastExecuteTime) {
		boolean delta = false;
		try {
			String lastExecuteDay = dateFormat.format(new Date(lastExecuteTime));
			String currentDay = dateFormat.format(new Date());
			long lastExecuteDayLong = dateFormat.parse(lastExecuteDay).getTime();
			long currentDayLong = dateFormat.parse(currentDay).getTime();
			// Local midnights may be 23 hours apart when the clocks spring forward.
			if(currentDayLong > lastExecuteDayLong) {
				delta = true;
			}
		
			Logger.debug("lastExecuteDay:" + lastExecuteDay + ",currentDay:" + currentDay +",reset count:" + delta);
		} catch (Exception ex) {
			
		}
		return delta;
	}
	
	public static boolean isFullscreen(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}
	
	/**
	 * Returns true at the first network in the CONNECTED state; a null array from the manager
	 * means offline.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfoz = cm.getAllNetworkInfo();  
		
		if(netInfoz != null) {
			for (NetworkInfo netInfo : netInfoz){  
				if (netInfo.getState() == NetworkInfo.State.CONNECTED){  
					return true;  
				}  
			}
		}
		return false;  
	}
	
	/**
	 * 
	 * Convert a nonempty string value to boolean, or return a default if the
	 * argument is null or zero length after trimming. String values [1, true,
	 * on] are considered "true" (case-insensitive).
	 */
	public static boolean parseBoolean(String value, boolean defaultValue) {
		// Only the blank check trims, and matching uses the raw value, so " true" gives false. Any
		// other non-blank text, such as "yes", also gives false rather than the default.
		boolean result = false;
		if (value != null && value.trim().length() > 0) {
			if ("on".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value)
					|| "true".equalsIgnoreCase(value))
				result = true;
			else
				result = false;

		} else
			result = defaultValue;

		return result;
	}

	/**
	 * Splits at each occurrence of splitStr. Null input gives an empty array. Otherwise at least
	 * one token comes back and empty tokens are kept: "a,,b" gives [a, "", b], and "a," gives [a,
	 * ""].
	 */
	public static String[] splitTrimmed(final String strVal, final String splitStr,
			final boolean doTrim) {
		List<String> result = null;

		result = new ArrayList<String>(); 
		if (strVal != null) {
			String value = doTrim ? strVal.trim() : strVal;
			for(;;) {
				int splitIndex = value.indexOf(splitStr);
				if(splitIndex < 0) {
					result.add(doTrim ? value.trim() : value);
					break;
				}
				
				String token = value.substring(0, splitIndex);
				
				if(doTrim) {
					token = token.trim();
				}
				
				result.add(token);
				value = value.substring(splitIndex + 1);
			}

		}

		return result.toArray(new String[0]);
	}
	
	/**
	 * Counts whole 24-hour periods since install plus one, so the first day is day 1: 50 hours
	 * after install gives 2 + 1 = 3. A negative install time leaves 1.
	 */
	public static int getDaysSinceFirstLaunch() {
		int delta = 1;
		long installTime = AppSettings.getInstallTime();
		if(installTime >= 0) {
			long currentTime = System.currentTimeMillis();
			delta = (int) ((currentTime - installTime) / (24 * 3600 * 1000)) + 1;
		}
		return delta;
	}
	
	public static boolean isPortrait(Context context){
		return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}
	
	public static boolean isWifiConnected (Context context){
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo conneInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return conneInfo.getState() == NetworkInfo.State.CONNECTED;
	}

	/**
	 * The visible frame's top is the status bar height. Subtracting it from the content view's top
	 * leaves the title bar, e.g. 75 - 25 = 50 px, and abs keeps the result non-negative.
	 */
	public static int getTitleBarHeight(Activity activity) {

		Rect rect = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		
		int titleBarHeight = contentViewTop - statusBarHeight;
		
		return Math.abs(titleBarHeight);
	}
	
	/**
	 * recordLocationAddress overwrites this with each new fix. Once it is set, getLastLocation
	 * returns it without querying again.
	 */
	private static Location lastLocation;
	
	/**
	 * Prefers the GPS fix when fine location is granted, else the network fix when coarse location
	 * is granted. The permissions are checked first because getLastKnownLocation throws
	 * SecurityException without them. Geocoding runs only while AppSettings has no country name,
	 * so once a country is stored, later calls only refresh lastLocation.
	 */
	public static void recordLocationAddress(Context context) {
		StringBuilder locationBuilder = new StringBuilder();
		
		if(context != null) {
			LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			
			Location location = null;
			
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			
			if(pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", packageName) == PackageManager.PERMISSION_GRANTED) {
				location = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				
				if(location != null) {
					Logger.debug("get location from gps:" + location.getLatitude() + "," + location.getLongitude());
				}
			}
			
			if(location == null) {
				if(pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION", packageName) == PackageManager.PERMISSION_GRANTED) {
					location = mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				
					if(location != null) {
						Logger.debug("get location from network:" + location.getLatitude() + "," + location.getLongitude());
					}
				}
			}
			
			if(location != null) {
				lastLocation = location;
				boolean countryNameEmpty = TextUtils.isEmpty(AppSettings.getCountryName());
				
				if(countryNameEmpty) {
					Geocoder gc = new Geocoder(context, Locale.US);
					
					try {
						List<Address> list = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						if(list != null && list.size() > 0) {
							Address address = list.get(0);
							
							String countryName = address.getCountryName();
							
							if(!TextUtils.isEmpty(countryName)) {
								Logger.debug("countryName:" + countryName);
								AppSettings.setCountryName(countryName);
							}
							
							int maxAddressLineIndex = address.getMaxAddressLineIndex();
							
							if(maxAddressLineIndex >= 0) {
								for(int i = 0; i <= maxAddressLineIndex; i++) {
									if(i > 0) {
										locationBuilder.append(" ");
									}
									
									locationBuilder.append(address.getAddressLine(i));
								}
							}
							
							if(locationBuilder.length() > 0) {
								AppSettings.setLocation(locationBuilder.toString());
							}
						}
					} catch (IOException io) {
						io.printStackTrace();
					}
				}
			}	
		}
	}
	
	/**
	 * A cached fix or a null context returns the cache as it is, which may be null. Otherwise GPS
	 * and then network are queried as in recordLocationAddress, without geocoding. A null result
	 * stays uncached, so the next call queries again.
	 */
	public static Location getLastLocation(Context context) {
		
		if(context == null || lastLocation != null) {
			return lastLocation;
		}
		
		LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		if(pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", packageName) == PackageManager.PERMISSION_GRANTED) {
			lastLocation = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		
			if(lastLocation != null) {
				Logger.debug("get location from gps:" + lastLocation.getLatitude() + "," + lastLocation.getLongitude());
			}
		}
		
		if(lastLocation == null) {
			if(pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION", packageName) == PackageManager.PERMISSION_GRANTED) {
				lastLocation = mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if(lastLocation != null) {
					Logger.debug("get location from network:" + lastLocation.getLatitude() + "," + lastLocation.getLongitude());
				}
			}
		}
		return lastLocation;
		
	}
	
	/**
	 * Reads the file recordAdChoice writes; a missing or unreadable file gives empty Properties,
	 * never null.
	 */
	public static Properties loadProperties(Context context) {
		Properties configProperties = new Properties();
		
		try {
			File cacheDirFile = context.getFilesDir();
			File configFile = new File(cacheDirFile, GameConfig.adChoicesFile);
			
			if(configFile.exists()) {
				FileInputStream configFis = new FileInputStream(configFile);
				if (configFis != null) {
					configProperties.load(configFis);
					IoUtils.closeQuietly(configFis);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return configProperties;
	}
}
