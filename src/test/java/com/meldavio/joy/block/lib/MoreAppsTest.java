/*
 * Tests the more-apps screen using stored ad data, a cached Alpha icon and a Google banner unit.
 * adData writes the data file and sets the parameters before restartApp, so the app starts with
 * them. open() keeps the controller so that closeScreen can destroy the screen after each test.
 * Taps are checked through more_event analytics events and the store link of the started activity.
 */
package com.meldavio.joy.block.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.meldavio.joy.block.game.R;
import com.meldavio.joy.block.lib.activities.MoreAppsListActivity;
import com.meldavio.joy.block.lib.widget.AutoAdGallery;
import com.umeng.analytics.MobclickAgent;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

public class MoreAppsTest extends AppTestCase {
	/**
	 * Set by open(); closeScreen expects every test to have called it.
	 */
	private ActivityController<MoreAppsListActivity> controller;

	/** The screen, whose gallery timer stops when the test ends. */
	private MoreAppsListActivity open() {
		controller = Robolectric.buildActivity(MoreAppsListActivity.class).setup();
		return controller.get();
	}

	@After
	public void closeScreen() {
		controller.destroy();
	}

	@Before
	public void adData() throws Exception {
		installPackage("com.google.android.gms");
		// The data goes into the file the app reads at start, so the screen has ads without any
		// download.
		FileOutputStream out = app.openFileOutput(GameConfig.adDataFile, Context.MODE_PRIVATE);
		out.write(AppStartTest.DATA.getBytes("UTF-8"));
		out.close();
		// adb_delay=-1 shows the banner at once, and debug=1 is the option the title-tap test
		// depends on.
		onlineParams("ds", "http://ads.test/ads/data/ads.json", "ad_config", "{adb_delay=-1}", "ad_pubids", "{gadb=banner-1}",
				"sdk_config", "{debug=1}");
		restartApp();
		// The Alpha icon is cached so its row can show a drawable.
		cacheImage("http://ads.test/ads/images/alpha_ic.png", TestFiles.png());
	}

	@Test
	public void listShowsTheAdsAndARowTapOpensThatApp() {
		MoreAppsListActivity screen = open();
		ListView list = screen.getListView();
		// Rows exist only after populateItems; names are numbered from 1 in data order.
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		assertEquals("1. Alpha", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("Alpha game", ((TextView) row.findViewById(R.id.desc)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
		assertEquals("2. Beta", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());

		// Position 1 is Beta, so the event action is "list[1]" and the details link carries Beta's
		// package.
		shadowOf(list).performItemClick(1);
		assertEquals("list[1]", events("more_event").get(0).get("action"));
		assertEquals(StoreLinksTest.DETAILS + "com.example.beta", startedActivity().getDataString());
	}

	@Test
	public void galleryOfOwnAdsMovesOnWithItsDotsAndOpensTheTappedAd() throws Exception {
		// tp_enable=1 with a restart shows the gallery; the self ads are then set to two entries,
		// giving two dots.
		onlineParams("ds", "http://ads.test/ads/data/ads.json", "sdk_config", "{tp_enable=1}");
		restartApp();
		app.setSelfAds(java.util.Arrays.asList(app.getAds().get(0), app.getSelfAds().get(0)));
		MoreAppsListActivity screen = open();
		AutoAdGallery gallery = screen.findViewById(R.id.gallery);
		LinearLayout dots = screen.findViewById(R.id.navigation);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(2, dots.getChildCount());
		int start = gallery.getSelectedItemPosition();
		// The timer ticks after 2 s; the gallery then scrolls frame by frame, and idle() would
		// never end as the clock stands still.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Each pass advances the clock 16 ms and runs one task, up to 1000 passes, until the
		// selection moves on by one.
		for (int i = 0; i < 1000 && gallery.getSelectedItemPosition() == start; i++) {
			Thread.sleep(5);
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			looper.runOneTask();
		}
		assertEquals(start + 1, gallery.getSelectedItemPosition());
		// (start + 1) % 2 maps the gallery position onto the two ads, for example position 5 to
		// dot 1, which must be the selected dot while the other stays normal.
		int selected = (start + 1) % 2;
		assertEquals(R.drawable.adcommon_dot_selected, shadowOf(((ImageView) dots.getChildAt(selected)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.adcommon_dot_normal, shadowOf(((ImageView) dots.getChildAt(1 - selected)).getDrawable()).getCreatedFromResId());

		// The event names the ad index, not the gallery position, and the started link points at
		// that ad's package.
		gallery.performItemClick(gallery.getSelectedView(), start + 1, start + 1);
		assertEquals("img[" + selected + "]", events("more_event").get(0).get("action"));
		assertEquals(StoreLinksTest.DETAILS + app.getSelfAds().get(selected).packageName, startedActivity().getDataString());
	}

	@Test
	public void tenTitleTapsFlipDebugModeWhenTheOptionIsOn() {
		MoreAppsListActivity screen = open();
		TextView title = screen.findViewById(R.id.feature_games);
		assertEquals("More Fun", title.getText().toString());
		// Nine taps leave debug mode off, and the tenth turns it on.
		for (int i = 0; i < 9; i++) {
			title.performClick();
		}
		assertFalse(AppSettings.isDebugMode());
		title.performClick();
		assertTrue(AppSettings.isDebugMode());
	}

	@Test
	public void bannerFillsTheAdAreaAndFollowsAConfigChangeWhileShown() {
		// With adb_delay=-1, the banner is in the area as soon as the screen opens.
		LinearLayout area = open().findViewById(R.id.ad_area);
		AdView banner = (AdView) area.getChildAt(0);
		assertEquals("banner-1", banner.getAdUnitId());

		// While the screen is resumed, a config update rebuilds the banner with the new unit.
		onlineParams("ds", "http://ads.test/ads/data/ads.json", "ad_config", "{adb_delay=-1}", "ad_pubids", "{gadb=banner-2}");
		MobclickAgent.updateOnlineConfig(app);
		idle();
		AdView rebuilt = (AdView) area.getChildAt(0);
		assertNotSame(banner, rebuilt);
		assertEquals("banner-2", rebuilt.getAdUnitId());

		// After pause, an update to banner-3 leaves the rebuilt banner in place.
		controller.pause();
		onlineParams("ds", "http://ads.test/ads/data/ads.json", "ad_config", "{adb_delay=-1}", "ad_pubids", "{gadb=banner-3}");
		MobclickAgent.updateOnlineConfig(app);
		idle();
		assertSame(rebuilt, area.getChildAt(0));
	}
}
