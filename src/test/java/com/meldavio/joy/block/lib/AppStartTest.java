/*
 * Checks what app start does. Online parameters override GameConfig, and stored ad data becomes
 * the ad lists. Each launcher start counts a launch and copies the database only once. The launch
 * notification opens the store, or the store's web page when the store has no launcher.
 */
package com.meldavio.joy.block.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meldavio.joy.block.game.GameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppStartTest extends AppTestCase {
	/**
	 * There are three list entries, but only the two with a url become ads; beta has no pname yet
	 * gets its package from the id in its url.
	 */
	static final String DATA = "{\"title\":\"More Fun\",\"list\":["
			+ "{\"icon\":\"alpha_ic.png\",\"name\":\"Alpha\",\"desc\":\"Alpha game\",\"pname\":\"com.example.alpha\",\"url\":\"market://details?id=com.example.alpha\"},"
			+ "{\"icon\":\"beta_ic.png\",\"name\":\"Beta\",\"desc\":\"Beta game\",\"url\":\"market://details?id=com.example.beta\"},"
			+ "{\"name\":\"No link\",\"pname\":\"com.example.nolink\",\"icon\":\"x_ic.png\"}],"
			+ "\"tp\":[{\"url\":\"market://details?id=com.example.beta\",\"adimg\":\"beta_tp.png\"}]}";

	@Test
	public void startAppliesOnlineParametersAndStoredAdData() throws Exception {
		// Values come as {key=value} groups for each parameter. Worked results: msg_delay=-1 stays
		// -1, ad_alpha=-0.5 becomes 0.5, iad_style=4 becomes 1, fad_style=3 stays 3, rate=on
		// counts as true, and admob=0 turns googleAdsEnabled off.
		onlineParams("ad_config", "{success_count=4}{pause_count=5}{fail_count=6}{msg_delay=-1}{adb_delay=10}",
				"ad_pubids", "{gadb=banner-1}{gadi=inter-1}{imid=im-1}",
				"ad_opt", "{ad_keys=puzzle, blocks}{location=1}{admob=0}{rate=on}{ads=0}{ad_alpha=-0.5}",
				"sdk_config", "{debug=true}{tp_enable=0}{adb_enable=0}{ad_opt=1}{iad_style=4}{fad_style=3}");
		// The ad data is written before restartApp so the new start reads it from the files
		// folder.
		FileOutputStream out = app.openFileOutput(GameConfig.adDataFile, Context.MODE_PRIVATE);
		out.write(DATA.getBytes("UTF-8"));
		out.close();

		restartApp();

		assertEquals(4, GameConfig.adSuccessCount);
		assertEquals(5, GameConfig.adPauseCount);
		assertEquals(6, GameConfig.adFailCount);
		assertEquals(-1, GameConfig.adMsgDelay);
		assertEquals(10, GameConfig.adbDelay);
		assertEquals("banner-1", GameConfig.bannerAdUnitId);
		assertEquals("inter-1", GameConfig.interstitialAdUnitId);
		assertEquals("im-1", GameConfig.inmobiAppId);
		assertArrayEquals(new String[] { "puzzle", "blocks" }, GameConfig.adKeywords);
		assertTrue(GameConfig.sendLocation);
		assertEquals(0, GameConfig.admob);
		assertFalse(GameConfig.googleAdsEnabled);
		assertTrue(GameConfig.rate);
		assertFalse(GameConfig.adsEnabled);
		assertEquals(0.5f, GameConfig.adAlpha, 0f);
		assertTrue(GameConfig.debugFeature);
		assertFalse(GameConfig.tpEnabled);
		assertEquals(0, GameConfig.bannerEnable);
		assertTrue(GameConfig.adOptEnabled);
		assertEquals(1, GameConfig.interstitialStyle);
		assertEquals(3, GameConfig.fillAdStyle);

		assertEquals("More Fun", GameConfig.featuredTitle);
		List<com.meldavio.joy.block.lib.ads.AppAdInfo> ads = app.getAds();
		assertEquals(2, ads.size());
		assertEquals("Alpha", ads.get(0).appName);
		assertEquals("com.example.beta", ads.get(1).packageName);
		assertEquals(1, app.getSelfAds().size());
		assertEquals("com.example.beta", app.getSelfAds().get(0).packageName);
	}

	@Test
	public void launcherRecordsLaunchCopiesDatabaseAndPostsLaunchNotification() throws Exception {
		// The installed package is skipped, so the notification names Alpha.
		onlineParams("ad_msg", "{count=1}{com.example.alpha=Alpha}{com.example.installed=Installed}");
		installPackage("com.example.installed");

		ActivityController<GameActivity> first = Robolectric.buildActivity(GameActivity.class).setup();
		assertEquals(1, app.settings.getLaunchCount());
		assertEquals(1, GameConfig.appStartCount);
		File database = app.getDatabasePath("toybricks.sqlite");
		assertTrue(database.exists());
		// A SQLite file begins with the "SQLite format 3" header, so this checks that a real
		// database was copied.
		assertEquals("SQLite format 3", new String(Files.readAllBytes(database.toPath()), "UTF-8").substring(0, 15));

		// 150 s of idle time lets the launch notification fire.
		idleFor(Duration.ofSeconds(150));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notifications = shadowOf(manager).getAllNotifications();
		assertEquals(1, notifications.size());
		Notification notification = notifications.get(0);
		assertEquals("Free Game of the Day", notification.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Alpha "));
		assertEquals(1, events("launch_event").size());

		first.pause().stop().destroy();
		// Overwriting the file shows that the second launch keeps an existing database instead of
		// copying it again, while the launch count still rises to 2.
		Files.write(database.toPath(), "kept".getBytes("UTF-8"));
		Robolectric.buildActivity(GameActivity.class).setup();
		assertEquals(2, app.settings.getLaunchCount());
		assertEquals(2, GameConfig.appStartCount);
		assertEquals("kept", new String(Files.readAllBytes(database.toPath()), "UTF-8"));
	}

	@Test
	public void launchNotificationOpensTheWebPageWhenTheStoreHasNoLauncher() {
		onlineParams("ad_msg", "{count=1}{com.example.alpha=Alpha}");
		// Installing the store and naming it as the installer makes getStoreStatus report ACTIVE.
		installPackage(ApplicationListener.playStorePackage);
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), ApplicationListener.playStorePackage);
		AppSettings.setGpStatus(app.getStoreStatus());
		assertEquals("ACTIVE", AppSettings.getGpStatus());

		launch();
		idleFor(Duration.ofSeconds(150));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("https://play.google.com/store/apps/details?id=com.example.alpha", intent.getDataString());
		// No component means an implicit intent, resolved by whichever app handles the https link.
		assertNull(intent.getComponent());
	}
}
