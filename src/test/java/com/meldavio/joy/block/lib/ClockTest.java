/*
 * Checks ad behaviour that depends on the time since install, moving Robolectric's clock instead
 * of waiting, while the Config makes the app's own classes read that clock. Each test sets online
 * parameters, opens the launcher and calls AdManager, then asserts what lands in a plain
 * LinearLayout used as the ad area or what a fill-ad call returns.
 */
package com.meldavio.joy.block.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.inmobi.monetization.IMBanner;
import com.meldavio.joy.block.game.GameActivity;
import com.meldavio.joy.block.lib.logging.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs that wait for time since install; the app's clock is Robolectric's. */
@Config(instrumentedPackages = "com.meldavio.joy.block.lib")
public class ClockTest extends AppTestCase {

	@Test
	public void googleBannerComesAfterTheDelayIsRebuiltForANewUnitAndGoesWithTheLauncher() {
		// The Google services package is installed before the restart so that the restarted app
		// sees it; restartApp keeps the settings.
		installPackage("com.google.android.gms");
		restartApp();
		onlineParams("ad_config", "{adb_delay=60}", "ad_pubids", "{gadb=banner-1}");
		ActivityController<GameActivity> launcher = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity game = launcher.get();
		LinearLayout area = new LinearLayout(game);
		AdManager.showGoogleBanner(game, area);
		// With adb_delay=60, the first call at install time adds nothing.
		assertEquals(0, area.getChildCount());

		// 61 s is past the 60 s delay, so the banner appears; a second call with the same unit
		// keeps that one AdView instead of adding another.
		idleFor(Duration.ofSeconds(61));
		AdManager.showGoogleBanner(game, area);
		AdView banner = (AdView) area.getChildAt(0);
		assertEquals("banner-1", banner.getAdUnitId());
		AdManager.showGoogleBanner(game, area);
		assertEquals(1, area.getChildCount());
		assertSame(banner, area.getChildAt(0));

		onlineParams("ad_config", "{adb_delay=60}", "ad_pubids", "{gadb=banner-2}");
		// The new unit id only counts once the config update is announced; the next call then
		// replaces the banner with a new AdView.
		MobclickAgent.updateOnlineConfig(app);
		AdManager.showGoogleBanner(game, area);
		AdView rebuilt = (AdView) area.getChildAt(0);
		assertNotSame(banner, rebuilt);
		assertEquals("banner-2", rebuilt.getAdUnitId());

		// Destroying the launcher takes the banner out of the area.
		launcher.pause().stop().destroy();
		assertEquals(0, area.getChildCount());
	}

	@Test
	public void bannerDelayZeroIsNeverNegativeAtOnceAndInMobiServesWithoutGoogle() {
		// A delay of 0 keeps the banner off even two days later, while -1 shows it at once; with
		// no Google package installed, an InMobi banner serves.
		onlineParams("ad_config", "{adb_delay=0}", "ad_pubids", "{imid=im-key}");
		GameActivity game = launch();
		LinearLayout area = new LinearLayout(game);
		idleFor(Duration.ofDays(2));
		AdManager.showGoogleBanner(game, area);
		assertEquals(0, area.getChildCount());

		onlineParams("ad_config", "{adb_delay=-1}", "ad_pubids", "{imid=im-key}");
		MobclickAgent.updateOnlineConfig(app);
		AdManager.showGoogleBanner(game, area);
		assertTrue(area.getChildAt(0) instanceof IMBanner);
	}

	@Test
	public void fillAdLimitsGrowWithTheDaysSinceInstall() throws Exception {
		installPlayStore();
		// nocount=2 with two recorded "no" choices blocks the fill ad on install day; a day later
		// the same two choices no longer block it.
		onlineParams("ad_fill", "{pname=com.example.alpha}{nocount=2}");
		GameActivity game = launch();
		AppUtils.recordAdChoice(app, "com.example.alpha", "no");
		AppUtils.recordAdChoice(app, "com.example.alpha", "no");
		assertFalse(AdManager.showFillAd(game));
		idleFor(Duration.ofDays(1));
		assertTrue(AdManager.showFillAd(game));
	}
}
