/*
 * Runs after the delay scheduleLaunchAd chose and, if the launch interval has passed since the
 * last launch ad, promotes one app that is not installed. Candidates come from dotted keys in the
 * remote ad_msg config and from the local ad list. One is picked at random, a notification linking
 * to its store page is posted through the notifier's manager, an analytics event is logged, and
 * the launch time is stored.
 */
package com.meldavio.joy.block.lib.core;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.meldavio.joy.block.lib.GameConfig;
import com.meldavio.joy.block.lib.AppSettings;
import com.meldavio.joy.block.lib.ApplicationListener;
import com.meldavio.joy.block.lib.ads.AppAdInfo;
import com.meldavio.joy.block.lib.logging.AdStatus;
import com.meldavio.joy.block.lib.logging.AppUtils;
import com.meldavio.joy.block.lib.logging.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class LaunchAdTask implements Runnable {
	final AdNotifier	notifier;
	private final Activity activity;
	LaunchAdTask(AdNotifier notifier,Activity activity) {
		this.notifier	=	notifier;
		this.activity	=	activity;
	}
    @Override
    public void run() {
    	// Checked again because the configuration can change during the delay.
    	if( GameConfig.adLaunchInterval==0 ) return;
    	long	lastTime		=		AppSettings.getLastLaunchTime();
    	long current=	System.currentTimeMillis();
		// Time since the last launch ad, compared against the interval below.
		long interval	=	current-lastTime;
    	Logger.debugWithTag("Ads.Launch","lasttime="+lastTime+",current="+current+",interval:"+interval);
		// Only the magnitude of adLaunchInterval counts here; zero disables both here and in
		// scheduleLaunchAd.
		if( interval<Math.abs(GameConfig.adLaunchInterval)*1000 ) return;		
    	ApplicationListener app	=	(ApplicationListener)activity.getApplication();
		//NOT INSTALL,AND PLAY STORE PACKAGED GAME OR APP
		List<String>	plist	=	new ArrayList<String>();
		Map				npmap	=	new LinkedHashMap();
		Map adParams	=	AppUtils.parseParams(MobclickAgent.getConfigParams(app, "ad_msg"));
		for(Iterator it=adParams.entrySet().iterator();it.hasNext();) {
			Map.Entry entry	=	(Map.Entry)it.next();
			String	k		=	(String)entry.getKey();
			// Only dotted keys are package names; settings keys are skipped.
			if( k.indexOf('.')<0 ) continue;
			if( app.isInstalled(k) ) continue;
			plist.add(k);
			npmap.put(k, entry.getValue());
		}
		List datalist	=	app.getAds();
		if( datalist!=null&&datalist.size()>0 ) {
			for(Iterator it=datalist.iterator();it.hasNext();) {
				AppAdInfo info	=	(AppAdInfo)it.next();
				String pname	=	info.packageName;
				String name		=	info.appName;
				if( app.isInstalled(pname) ) continue;
				// A package in both sources is listed twice, doubling its odds, and its local app
				// name replaces the config name.
				plist.add(pname);
				npmap.put(pname,name);
			}
		}
    	//if app not installed status,so start download page
		if( plist.size()==0 ) return;
		// A new Random is used here, not the shared one.
		int index		=	new Random().nextInt(plist.size());
		String	pname	=	plist.get(index);
		String	name	=	(String)npmap.get(pname);
		Logger.debugWithTag("Ads.Launch","which is "+index+",pname is "+pname+",name is "+name);
	
		// The app name plus a random tagline becomes the content text.
		String	text	=	name+" "+AdNotifier.NOTIFY_TEXTS[AdNotifier.random.nextInt(AdNotifier.NOTIFY_TEXTS.length)];
		int iconId	=	AdNotifier.STAR_ICONS[AdNotifier.random.nextInt(AdNotifier.STAR_ICONS.length)];
		NotificationCompat.Builder builder = new NotificationCompat.Builder(app)
	    .setSmallIcon(iconId)
	    .setContentTitle("Free Game of the Day")
	    .setContentText(text);
	    builder.setTicker("Free Game of the Day");
	    builder.setAutoCancel(true);
	    // Creates an Intent for the Activity
		String url	=	"https://play.google.com/store/apps/details?id="+pname;
	    Intent notifyIntent 	=	new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		// The store component is applied whenever the GP status is active, since this URL is
		// always a details page.
		boolean	usePlayStore	=	AdStatus.isActive(AppSettings.getGpStatus());
		// A disabled store has no launch intent; the web link is kept then.
		Intent storeIntent	=	activity.getPackageManager().getLaunchIntentForPackage(ApplicationListener.playStorePackage);
		if( usePlayStore && storeIntent!=null ) {
			notifyIntent.setComponent(storeIntent.getComponent());			
		}       	    		    	
	    // Sets the Activity to start in a new, empty task
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    // Creates the PendingIntent
	    PendingIntent notifyPendingIntent =
	            PendingIntent.getActivity(
	            app,
	            0,
	            notifyIntent,
	            PendingIntent.FLAG_CANCEL_CURRENT
	    );
	    builder.setContentIntent(notifyPendingIntent);
	    Notification notification= builder.build();
		// Keyed by package, so a repeat for the same app replaces its notification.
		int	id	=	pname.hashCode();
		notifier.notificationManager.notify(id, notification);
		
		AppAdInfo	ainfo	=	app.getAdByPackage(pname, true);
		Map<String,String> dmap	=	app.getEventParams(null, ainfo);
		MobclickAgent.onEvent(activity, "launch_event",dmap);

		// Set only after posting, so every early return leaves the last time unchanged and a later
		// run can retry.
		AppSettings.setLastLaunchTime(System.currentTimeMillis());
	}
}
