/*
 * Posts promotional notifications for other apps and decides when they appear. sendAdMessage
 * queues one delayed action on the application's dispatcher, picked from the remote ad_msg config
 * with the local ad list as fallback, and scheduleLaunchAd posts a LaunchAdTask on a Handler.
 * showMessageNotification and showPackageNotification build and post the notifications; both
 * rate-limit through a persisted last-message time and daily count in AppSettings, which
 * checkPeriod resets. The icon, text and title arrays and the random generator are shared with
 * LaunchAdTask.
 */
package com.meldavio.joy.block.lib.core;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.meldavio.joy.block.lib.GameConfig;
import com.meldavio.joy.block.lib.AppSettings;
import com.meldavio.joy.block.lib.ApplicationListener;
import com.meldavio.joy.block.lib.ads.AppAdInfo;
import com.meldavio.joy.block.lib.logging.AdStatus;
import com.meldavio.joy.block.lib.logging.AppUtils;
import com.meldavio.joy.block.lib.logging.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AdNotifier {
	
	private ApplicationListener app;
	/**
	 * Package-private so LaunchAdTask posts through the same manager.
	 */
	NotificationManager	notificationManager;
	public static final int[] STAR_ICONS	=	{
		android.R.drawable.star_on, 
		android.R.drawable.ic_input_add,
		android.R.drawable.btn_star_big_on,
		android.R.drawable.btn_star,
		android.R.drawable.star_big_on
	};
	public static final String[] NOTIFY_TEXTS = new String[]{
		"Classic Free! -Tap to View",
		"Hot Free! -Tap to Play",
		"Top Free! -Play it Now",
		"Free Game! -Try it Now"
	};
	public static final String[] NOTIFY_TITLES = new String[] {
		"Classic Free!",
		"Hot Free!",
		"Top Free!",
		"Free Game!"
	};
	/**
	 * Shared with LaunchAdTask for picking icons and texts.
	 */
	static Random	random	=	new Random();
	private static int SECONDS_PER_DAY = 60*60*24;
	/**
	 * 86,400,000 ms; used to derive a default interval from a daily count.
	 */
	private static long DAY_MILLIS = SECONDS_PER_DAY*1000L;
	public AdNotifier(ApplicationListener app) {
		this.app			=	app;
		notificationManager	=	(NotificationManager)app.getSystemService(app.NOTIFICATION_SERVICE);
	}
	/**
	 * Only resets state: a new day zeroes the message count, and a clock set back before the last
	 * message clears the last time to -1 so the next elapsed check passes. count and interval only
	 * feed the log.
	 */
	private void checkPeriod(int count,long interval) {
		long lastTime = AppSettings.getLastMsgTime();
		int	msgCount = AppSettings.getMsgCount();
		long current = System.currentTimeMillis();
        if(interval<=0) interval = DAY_MILLIS/count;
        Logger.debugWithTag("Ads.Message",""+(current-lastTime)/1000L+",config count:"+count+",already extcount:"+msgCount+",interval seconds:"+(interval/1000L));
		if( AppUtils.isNewDay(lastTime) ) {
			AppSettings.setMsgCount(0);
			Logger.debug("in next period day,so reset message count value 0");
		}
		else if( current<lastTime ) {
			AppSettings.setLastMsgTime(-1L);
			Logger.debug("why date has wrong?,so reset message count value 0");
		}
	}
	/**
	 * Keeps each package that is not installed and whose comma-separated filter list names no
	 * installed package; values come from all and insertion order follows the array.
	 */
	public Map filterPackages(String[] packages,Map all) {
		Map result =	new LinkedHashMap();
		boolean	qualifies;
		if( packages!=null && packages.length>0 )
		for(int i=0;i<packages.length;i++) {
			String pname	=	packages[i];
			if( TextUtils.isEmpty(pname) ) continue;
			qualifies	=	false;
			// Labelled do-while(false) used as a breakable block: plain break keeps qualifies
			// as last set, break check leaves from inside the filter loop.
			check:
			do {
				if( app.isInstalled(pname) ) break;
				// Filter keys are tied to array position, so the second package reads "filter2";
				// reordering the array changes which filter applies.
				String config	=	(String)all.get("filter"+(i+1));
				// A package with no filter entry qualifies as soon as it is not installed.
				if( TextUtils.isEmpty(config) ) {
					qualifies	=	true;
					break;
				}
				String[]	filters	=	AppUtils.splitTrimmed(config, ",", true);
				for(int k=0;k<filters.length;k++) {
					if( TextUtils.isEmpty(filters[k]) ) continue;
					if( app.isInstalled(filters[k]) ) {
						qualifies	=	false;
						break check;
					}
				}
				qualifies	=	true;
			} while(false);
			if( qualifies ){
				String	val	=	(String)all.get(pname);
				result.put(pname, val);
			}
		}
		Logger.debugWithTag("Ads.Message","filterPackageNames execute return value "+result);
		return result;
	}
	public void scheduleLaunchAd(Activity activity) {
		if( !AppUtils.isOnline(activity) ) return;
		Logger.debugWithTag("Ads.Launch","AD_LAUNCH_INTERVAL_CONFIG:"+GameConfig.adLaunchInterval);
		if( GameConfig.adLaunchInterval==0 ) return;
		//compute >=3 random times
        int	startTimes	=	3+random.nextInt(GameConfig.appStartCount);
        // Each start count adds 8 s of reduction from a 150 s base; startTimes 5 gives 150-40 =
        // 110 s.
        int	unit				=	startTimes*8;
        Logger.debugWithTag("Ads.Launch","start app count:"+GameConfig.appStartCount+",unit:"+unit+",delay:150");
	int	delayTimes	=	150-unit;
	// Below 60 s, reached from startTimes 12 upward, the delay is redrawn as 45 to 59 s instead.
	if( delayTimes<60 ) {
		delayTimes	=	45+random.nextInt(15);
		Logger.debugWithTag("Ads.Launch","reset delay times:"+delayTimes);
	}
	int	delay	=	delayTimes*1000;
        new Handler().postDelayed(new LaunchAdTask(this,activity), delay);
	}
	/**
	 * Queues at most one delayed ad action. Nothing is sent until adMsgDelay (msg_delay) seconds after
	 * install; 0 never sends, and a negative value means no wait.
	 */
	public void sendAdMessage(boolean force) {
		long installTime	=	AppSettings.getInstallTime();
		// With adMsgDelay 600, messages start once more than 600 s have passed since install.
		boolean	firstSent	= GameConfig.adMsgDelay>0?System.currentTimeMillis()-installTime>GameConfig.adMsgDelay*1000:(GameConfig.adMsgDelay==0?false:true);
		if( !firstSent ) return;
		// Keys with a dot are package names with app names as values; other keys carry settings
		// such as count and the filterN lists.
		Map	adParams	=	AppUtils.parseParams(MobclickAgent.getConfigParams(app, "ad_msg"));
		boolean	sent	=	false;
		if( adParams!=null && adParams.size()>0 ) {
			int count = AppUtils.parseIntOr((String)adParams.get("count"), 0);
			if( count>0 ) {
				Map table			=	new HashMap();
				final Map pkgs		=	new LinkedHashMap();//	ONLY PACKAGE PAIRS
				final List list		=	new ArrayList();
				for(Iterator it=adParams.entrySet().iterator();it.hasNext();) {
					Map.Entry entry	=	(Map.Entry)it.next();
					String	k		=	(String)entry.getKey();
					String	v		=	(String)entry.getValue();
					if( k.indexOf('.')>=0 ) {//	KEY WITH A DOT IS AN APP PACKAGE NAME
						pkgs.put(k,v);
						list.add(k);
					} else
						table.put(k, v);
				}
				Logger.debug("parser pnames from ad_msg config "+pkgs);
				// Package names are passed in config iteration order, which sets the filterN index
				// each one uses.
				Map qualified		=	filterPackages((String[])list.toArray(new String[]{}),adParams);
				if( qualified!=null && qualified.size()>0 ) {
					Set keyset	=	qualified.keySet();
					String[] keyarr	=	(String[])keyset.toArray(new String[]{});
					int	limit	=	keyarr.length;
					// Every qualifying package has equal odds.
					int which	=	random.nextInt(limit);
					String pname	=	keyarr[which];
					String name	=	(String)qualified.get(pname);
					Logger.debugWithTag("Ads.Message","random pname is "+pname+",name "+name+",which "+which);
					// The table keeps the non-package settings and gains the market link, package
					// and name that showMessageNotification reads.
					table.put("action", "market://details?id="+pname);
					table.put("pname", pname);
					table.put("name", name);
					Action action	=	new Action();
					action.type		=	Action.TYPE_MESSAGE_AD;
					action.params	=	new Object[]{force,table};
					//random delay in seconds
					int	delay	=	10*(1+random.nextInt(count))+96;
					// Delay is 96 s plus 10 s per random step; with count 3 it is 106, 116 or 126
					// s before conversion to ms.
					delay	=	delay	*	1000;
			        Logger.debugWithTag("Ads.Message","start message ad delay "+delay/1000+" seconds,params:"+table);
					action.time	=	System.currentTimeMillis()+delay;
					app.getDispatcher().enqueue(action);
					sent			=	true;
				}
			} else if( count==0 ) sent	=	true;
		}
		// Fallback uses the local ad list and a weighted pick, queuing only the package name.
		if( !sent ) {
			//SEND DATA LOCAL MESSAGE ACTION ... OTHER MESSAGE AD
			List datalist	=	app.getAds();
			if( datalist!=null&&datalist.size()>0 ) {
				AppAdInfo	info	=	app.pickWeightedAd();
				if( info!=null ) {
					int	limit	=	datalist.size();
					Action action	=	new Action();
					action.type		=	Action.TYPE_DATA_AD;
					action.params	=	new Object[]{force,info.packageName};
					//random delay in seconds
					int	delay	=	12*(1+random.nextInt(limit))+80;
					// Delay is 80 s plus 12 s per step over the list size; two ads give 92 or 104
					// s.
					delay	=	delay	*	1000;
			        Logger.debugWithTag("Ads.Message","data message ad delay "+delay/1000+" seconds");
					action.time	=	System.currentTimeMillis()+delay;
					app.getDispatcher().enqueue(action);
					sent			=	true;
				}
			}
		}
	}
	/**
	 * Posts a local-ad notification unless the package is installed, the last message is within
	 * adMsgInterval, or today's quota is used up. Each check breaks out of the
	 * do-while(false).
	 */
	public void showPackageNotification(boolean force,String dataPackageName) {
		if( !AppUtils.isOnline(app) ) return;
		do {
			if( app.isInstalled(dataPackageName) ) {
				Logger.debugWithTag("Ads.Message","package name:"+dataPackageName+",has install...");
				break;
			}
			AppAdInfo info	=	app.getAdByPackage(dataPackageName,false);				
			if (info != null) {
				Intent intent = null;
				// The store component is only considered for market links and when the stored GP
				// status is active.
				boolean usePlayStore = info.linkUrl!=null&&info.linkUrl.startsWith("market://")?AdStatus.isActive(AppSettings.getGpStatus()):false;
				// Daily quota comes from the timeout, e.g. 28800 s gives 3. A result below 1 (a
				// negative timeout or one over a day) or above 5 becomes 3.
				int dailyQuota	=	SECONDS_PER_DAY/GameConfig.adMsgInterval;
				if( dailyQuota<=0 ) {
					Logger.debugWithTag("Ads.Message","config interval is error,count is "+dailyQuota+",so reset count is "+3);
					dailyQuota	=	3;
				} else if( dailyQuota>5 ) {
					Logger.debugWithTag("Ads.Message","config interval is too mini,count is "+dailyQuota+",so reset count is "+3);
					dailyQuota	=	3;
				}
				// Resets the day's count or a bad last time before the values below are read.
				checkPeriod(dailyQuota,GameConfig.adMsgInterval*1000);
				long lastTime = AppSettings.getLastMsgTime();
				long current = System.currentTimeMillis();
				int	msgCount = AppSettings.getMsgCount();
				// The gap must strictly exceed the interval; with 28800 s the next message comes
				// after eight hours.
				if( (current-lastTime)>GameConfig.adMsgInterval*1000 ) {
					if( msgCount>=dailyQuota ) {
						Logger.debug("this current period[day] is finished...");
						break;
					}
					int iconId = AdNotifier.STAR_ICONS[random.nextInt(AdNotifier.STAR_ICONS.length)];
					String tail	=	AdNotifier.NOTIFY_TITLES[random.nextInt(AdNotifier.NOTIFY_TITLES.length)];
					NotificationCompat.Builder builder = new NotificationCompat.Builder(app)
                        .setSmallIcon(iconId)
                        .setContentTitle(info.appName+" "+tail)
                        .setContentText(info.description);
					builder.setTicker("Free Game of the Day");
					builder.setAutoCancel(true);
					intent = new Intent(Intent.ACTION_VIEW,Uri.parse(info.linkUrl));
					// Only details and search market links are sent to the Play Store launcher's
					// component, when it has one; other links resolve normally.
					Intent storeIntent = app.getPackageManager().getLaunchIntentForPackage(ApplicationListener.playStorePackage);
					if( usePlayStore && storeIntent!=null && (info.linkUrl.startsWith("market://details?id=") || info.linkUrl.startsWith("market://search?q=")) ) {
						intent.setComponent(storeIntent.getComponent());
					}
		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent pendingIntent	=	PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					builder.setContentIntent(pendingIntent);
					Notification notification = builder.build();
                    Calendar cal          = Calendar.getInstance();
                    int hourOfDay       =   cal.get(Calendar.HOUR_OF_DAY);
					// Forced messages always sound, vibrate and light; others only sound from 9:00
					// through 21:59.
					if( force ) {
						notification.defaults	|=	Notification.DEFAULT_SOUND;
						notification.defaults	|=	Notification.DEFAULT_VIBRATE;
						notification.flags		|=	Notification.FLAG_SHOW_LIGHTS;
					} else {
						if( hourOfDay>=9&&hourOfDay<=21 ) {
							notification.defaults	|=	Notification.DEFAULT_SOUND;
						}
					}
					// The id comes from the link, so a later message for the same link replaces
					// the earlier one.
					int id		=	info.linkUrl.hashCode();
					notificationManager.notify(id, notification);
					// Saved only after posting; these two values drive the next interval and quota
					// check.
					AppSettings.setLastMsgTime(current);
					AppSettings.setMsgCount(msgCount+1);
					Map<String,String> dmap	=	app.getEventParams("item", info);
					MobclickAgent.onEvent(app, "msg_event", dmap);
				}
			}
		} while(false);
	}
	/**
	 * Posts a notification from the table built by sendAdMessage, rate-limited by its count and
	 * interval keys.
	 */
	public void showMessageNotification(boolean force,Map table) {
		if( !AppUtils.isOnline(app) ) return;
		boolean	isMarketUrl	=	false;
		Intent intent = null;
		String	link	=	(String)table.get("action");
		isMarketUrl	= (link!=null)&&link.startsWith("market://");
		Logger.debugWithTag("Ads.Message","message execute with params "+table);
		int	count		=	AppUtils.parseIntOr((String)table.get("count"), 0);
		long interval	=	AppUtils.parseIntOr((String)table.get("interval"), 0)*1000;
		// Without an interval the day is split by count; count 4 gives six hours.
		if( interval<=0 ) interval = DAY_MILLIS/count;
		checkPeriod(count,interval);
		long lastTime = AppSettings.getLastMsgTime();
		long current = System.currentTimeMillis();
		int	msgCount = AppSettings.getMsgCount();
		if( (current-lastTime)>interval ) {
			if( msgCount>=count ) {
				String msg	=	"this current period[day] is finished...";
			    Logger.debugWithTag("Ads.Message",msg);
			} else {
				String name	=	(String)table.get("name");
				// The app name plus a random tagline becomes the content text, while the
				// configured title, or the default, is the content title.
				String title=	name+" "+AdNotifier.NOTIFY_TEXTS[random.nextInt(AdNotifier.NOTIFY_TEXTS.length)];
				String text	=	(String)table.get("title");
				int iconId = AdNotifier.STAR_ICONS[random.nextInt(AdNotifier.STAR_ICONS.length)];
				if( TextUtils.isEmpty(text) ) text = "Free Game of the Day";
		        NotificationCompat.Builder builder = new NotificationCompat.Builder(app)
		        .setSmallIcon(iconId)
		        .setContentTitle(text)
		        .setContentText(title);
		        builder.setTicker(text);
		        builder.setAutoCancel(true);
		        intent = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
		        boolean	usePlayStore	=	 isMarketUrl?AdStatus.isActive(AppSettings.getGpStatus()):false;
		        Intent storeIntent = app.getPackageManager().getLaunchIntentForPackage(ApplicationListener.playStorePackage);
		        if( usePlayStore && storeIntent!=null && (link.startsWith("market://details?id=") || link.startsWith("market://search?q=")) ) {
					intent.setComponent(storeIntent.getComponent());
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            PendingIntent pendingIntent	=	PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	            builder.setContentIntent(pendingIntent);
	            Notification notification= builder.build();
	            Calendar cal = Calendar.getInstance();
	            int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
	            // Same daytime window as showPackageNotification, 9:00 through 21:59.
	            boolean inRange	=	hourOfDay>=9&&hourOfDay<=21;
	            if( inRange ) {
	            //in daytime hours, sound is on by default
	            	notification.defaults	|=	Notification.DEFAULT_SOUND;
	            }
				if( force ) {
					notification.defaults	|=	Notification.DEFAULT_SOUND;
					notification.defaults	|=	Notification.DEFAULT_VIBRATE;
					notification.flags		|=	Notification.FLAG_SHOW_LIGHTS;
				} else {
					if( inRange ) {
						// Without force, the sound, vibrate and light keys are read only during
						// the daytime window and default to false.
						boolean	withSound	=	AppUtils.parseBoolean((String)table.get("sound"), false);
						if( withSound )	{
							notification.defaults	|=	Notification.DEFAULT_SOUND;
						}
						boolean	withVibrate	=	AppUtils.parseBoolean((String)table.get("vibrate"), false);
						if( withVibrate ) 	{
							notification.defaults	|=	Notification.DEFAULT_VIBRATE;
						}
						boolean	withLight	=	AppUtils.parseBoolean((String)table.get("light"), false);
						if( withLight || force ) 	{
							notification.flags		|=	Notification.FLAG_SHOW_LIGHTS;
						}
	                }
	            }
		        // Keyed by the link hash, so repeats for one link replace each other.
		        int id		=	link.hashCode();
		        notificationManager.notify(id, notification);
				AppSettings.setLastMsgTime(current);
				AppSettings.setMsgCount(msgCount+1);
				String dataPackageName	=	(String)table.get("pname");
				// The analytics event carries only the package name from the table.
				AppAdInfo	info	=	new AppAdInfo();
				info.packageName	=	dataPackageName;
				Map<String,String> dmap	=	app.getEventParams("msg", info);
				MobclickAgent.onEvent(app, "msg_event", dmap);
			}
		}
	}
}
