/*
 * Runs the background FunctionService against a local TestFiles.Server and checks what it stores,
 * caches and posts. Each test sets online parameters, announces them with updateOnlineConfig, then
 * starts the service the app asked for. The worker runs on another thread, so results are polled
 * with await, or with advanceUntil where jobs wait on Robolectric's clock, which the Config makes
 * the app use.
 */
package com.meldavio.joy.block.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.meldavio.joy.block.lib.core.AdDispatcher;
import com.meldavio.joy.block.lib.logging.BitmapCache;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(instrumentedPackages = "com.meldavio.joy.block.lib")
public class FunctionServiceTest extends AppTestCase {

	@Test
	public void refreshBringsInNewAdDataOncePerVersion() throws Exception {
		try (TestFiles.Server server = new TestFiles.Server()) {
			// The zip holds the same data with Alpha renamed Gamma, so a later check can tell
			// which download was stored.
			server.files.put("/ads/data/ads.json", AppStartTest.DATA.getBytes("UTF-8"));
			server.files.put("/ads/data/ads.zip", TestFiles.zip("ads.json", AppStartTest.DATA.replace("Alpha", "Gamma").getBytes("UTF-8")));
			// ds is where the data lives and dv its version; the settings record that version once
			// the data is stored.
			onlineParams("ds", server.url("/ads/data/ads.json"), "dv", "7");
			MobclickAgent.updateOnlineConfig(app);
			startRequestedService();

			// The data yields two ads, one of them also a self ad, and the icon url points at the
			// test server.
			await("ad data stored", () -> "7".equals(app.settings.getDataVersion()));
			assertEquals(2, app.getAds().size());
			assertEquals(server.url("/ads/images/alpha_ic.png"), app.getAds().get(0).iconUrl);
			assertEquals(1, app.getSelfAds().size());
			File saved = new File(app.getFilesDir(), GameConfig.adDataFile);
			assertEquals(AppStartTest.DATA, new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

			// Announcing version 7 again must not fetch the json a second time, as the request
			// count at the end confirms.
			MobclickAgent.updateOnlineConfig(app);
			onlineParams("ds", server.url("/ads/data/ads.zip"), "dv", "8");
			MobclickAgent.updateOnlineConfig(app);
			// Version 8 with a zip url replaces the stored file with the unzipped content.
			await("zipped ad data stored", () -> "8".equals(app.settings.getDataVersion()));
			assertEquals("Gamma", app.getAds().get(0).appName);
			assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("Gamma"));
			// Exactly one request for the json shows that the repeated version 7 update was
			// skipped.
			assertEquals(1, server.requests.stream().filter("/ads/data/ads.json"::equals).count());
		}
	}

	@Test
	public void interstitialImageIsDownloadedIntoTheCache() throws Exception {
		try (TestFiles.Server server = new TestFiles.Server()) {
			String url = server.url("/ads/images/cached_one.png");
			server.files.put("/ads/images/cached_one.png", TestFiles.png());
			// ad_interstitial names an image url; the service is expected to store it in the cache
			// under the md5 of the url, the same name that cacheImage uses.
			onlineParams("ad_interstitial", "{pname=com.example.alpha}{img=" + url + "}");
			MobclickAgent.updateOnlineConfig(app);
			startRequestedService();

			File file = new File(AppSettings.cacheDir, BitmapCache.md5Hash(url));
			await("image stored", file::exists);
			assertNotNull(BitmapCache.getCachedBitmap(BitmapCache.md5Hash(url)));
		}
	}

	@Test
	public void failedDownloadsLeaveNoFileAndTheWorkerGoesOn() throws Exception {
		// Binding port 0 and closing the socket gives a port with nothing listening, so that
		// download is refused rather than missing.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		try (TestFiles.Server server = new TestFiles.Server()) {
			String missing = server.url("/missing_one.png");
			String refused = "http://127.0.0.1:" + closedPort + "/refused_one.png";
			String good = server.url("/good_one.png");
			server.files.put("/good_one.png", TestFiles.png());
			startRequestedService();
			AdDispatcher dispatcher = app.getDispatcher();
			// A missing file, a refused connection and a good url are queued in that order; the
			// good image being stored shows that the worker went on after both failures.
			dispatcher.enqueue(AdDispatcher.createMessageFor(missing));
			dispatcher.enqueue(AdDispatcher.createMessageFor(refused));
			dispatcher.enqueue(AdDispatcher.createMessageFor(good));

			await("the last image stored", () -> new File(AppSettings.cacheDir, BitmapCache.md5Hash(good)).exists());
			// The cache directory must hold only the good image's file, so neither failure leaves
			// a file behind.
			assertEquals(Arrays.asList(BitmapCache.md5Hash(good)), Arrays.asList(new File(AppSettings.cacheDir).list()));
		}
	}

	@Test
	public void statusReportLeadsToOneMessageAdNotification() throws Exception {
		installPackage("com.example.installed");
		// com.example.installed is already installed, and the test expects the notification to
		// name Alpha instead.
		onlineParams("ad_config", "{msg_delay=60}",
				"ad_msg", "{count=2}{interval=60}{com.example.installed=Installed}{com.example.alpha=Alpha}");
		MobclickAgent.updateOnlineConfig(app);
		// The clock passes the 60 s msg_delay before the service starts.
		idleFor(Duration.ofSeconds(61));
		startRequestedService();

		advanceUntil("a notification", () -> !events("msg_event").isEmpty());
		// Ten more minutes, plus time for the worker, must still leave exactly one notification.
		idleFor(Duration.ofMinutes(10));
		Thread.sleep(300);
		assertEquals(1, notifications().size());
		Notification notification = notifications().get(0);
		assertEquals("Free Game of the Day", notification.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Alpha "));
		assertEquals("com.example.alpha", events("msg_event").get(0).get("pname"));
	}

	@Test
	public void withoutMessageAdsADataAdIsPostedForAnAdFromTheList() throws Exception {
		// With no ad_msg parameter, the notification comes from the ad data; Beta is installed,
		// and Alpha is expected in both the title and the text.
		installPackage("com.example.beta");
		try (TestFiles.Server server = new TestFiles.Server()) {
			server.files.put("/ads/data/ads.json", AppStartTest.DATA.getBytes("UTF-8"));
			onlineParams("ad_config", "{msg_delay=60}{msg_interval=60}", "ds", server.url("/ads/data/ads.json"), "dv", "3");
			MobclickAgent.updateOnlineConfig(app);
			idleFor(Duration.ofSeconds(61));
			startRequestedService();

			advanceUntil("a notification", () -> !events("msg_event").isEmpty());
			Notification notification = notifications().get(0);
			assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).startsWith("Alpha "));
			assertEquals("Alpha game", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals("com.example.alpha", events("msg_event").get(0).get("pname"));
		}
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
