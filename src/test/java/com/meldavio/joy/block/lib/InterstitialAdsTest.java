/*
 * Tests which interstitial AdManager shows for success, pause, fullscreen and fill calls. Shows
 * are counted by exact log lines under the Google and InMobi tags, and fill ads are seen as
 * started activities. fillAdReady sets up the Play Store, a cached image and counts of one, with
 * Google absent unless a test installs it. RequestSpy shadows the Google request builder so a test
 * can inspect what the app puts in a request.
 */
package com.meldavio.joy.block.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;

import com.meldavio.joy.block.game.GameActivity;
import com.meldavio.joy.block.lib.activities.AdMainActivity;
import com.meldavio.joy.block.lib.activities.LandInterstitialActivity;
import com.meldavio.joy.block.lib.activities.PortInterstitialActivity;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.ads.AdRequest;
import com.umeng.analytics.MobclickAgent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

public class InterstitialAdsTest extends AppTestCase {
	/**
	 * The fill ad image; fillAdReady caches it so no download is needed.
	 */
	static final String IMAGE = "http://ads.test/images/alpha_fill.png";

	@Before
	public void debugLog() {
		// The counts below read the ads' log lines, so debug mode is switched on before each test.
		AppSettings.setDebugMode(true);
	}

	/**
	 * Only exact matches count, so a line with any extra text is ignored.
	 */
	private static int count(String tag, String message) {
		return Collections.frequency(logs(tag), message);
	}

	private static int googleShown() {
		return count("Ads.InterstitialAd", "Google InterstitialAd onAdOpened...");
	}

	private static int inmobiShown() {
		return count("Ads.Inmobi", "inmobi InterstitialAd onShowInterstitialScreen...");
	}

	private void fillAdReady(String extraParams) throws Exception {
		installPlayStore();
		cacheImage(IMAGE, TestFiles.png());
		// success_count=1 and pause_count=1 make each call eligible; the last value lets a test
		// add sdk_config options.
		onlineParams("ad_config", "{success_count=1}{pause_count=1}", "ad_pubids", "{imid=im-key}",
				"ad_fill", "{pname=com.example.alpha}{img=" + IMAGE + "}", "sdk_config", extraParams);
	}

	@Test
	public void everyNthSuccessAndPauseCallShowsTheLoadedGoogleInterstitial() throws Exception {
		installPackage("com.google.android.gms");
		restartApp();
		// With success_count=2, only the second showInterstitial call shows the ad; with
		// pause_count=3, only the third showFullscreenAd call does.
		onlineParams("ad_config", "{success_count=2}{pause_count=3}");
		GameActivity game = launch();
		idle();
		AdManager.showInterstitial(game);
		assertEquals(0, googleShown());
		AdManager.showInterstitial(game);
		assertEquals(1, googleShown());

		idleFor(Duration.ofSeconds(11));
		AdManager.showFullscreenAd(game);
		AdManager.showFullscreenAd(game);
		assertEquals(1, googleShown());
		AdManager.showFullscreenAd(game);
		assertEquals(2, googleShown());
	}

	@Test
	public void withoutGoogleTheFillAdAndInMobiTakeTurns() throws Exception {
		fillAdReady("");
		GameActivity game = launch();
		idle();
		AdManager.showSuccessAd(game);
		// The fill ad opens AdMainActivity with the fill extra set, and InMobi stays unshown.
		Intent fill = startedActivity();
		assertEquals(AdMainActivity.class.getName(), fill.getComponent().getClassName());
		assertTrue(fill.getBooleanExtra("fill", false));
		assertEquals(0, inmobiShown());

		// The next call goes to InMobi and starts no activity, and the one after returns to the
		// fill ad, so the two alternate.
		AdManager.showPauseAd(game);
		assertNull(startedActivity());
		assertEquals(1, inmobiShown());

		AdManager.showSuccessAd(game);
		assertEquals(AdMainActivity.class.getName(), startedActivity().getComponent().getClassName());
	}

	@Test
	public void zeroCountsTurnSuccessAndPauseAdsOff() throws Exception {
		fillAdReady("");
		// Counts of 0 replace the 1s while the fill ad and InMobi stay ready; four rounds of both
		// calls start nothing and show nothing.
		onlineParams("ad_config", "{success_count=0}{pause_count=0}", "ad_pubids", "{imid=im-key}",
				"ad_fill", "{pname=com.example.alpha}{img=" + IMAGE + "}");
		GameActivity game = launch();
		idle();
		for (int i = 0; i < 4; i++) {
			AdManager.showSuccessAd(game);
			AdManager.showPauseAd(game);
		}
		assertNull(startedActivity());
		assertEquals(0, inmobiShown());
	}

	@Test
	public void fillAdStyleChoosesTheScreenAndOnlyAnOpenedScreenCounts() throws Exception {
		// fad_style=2 opens AdMainActivity with a duration of 0, and launchCount rises by one for
		// the opened screen.
		fillAdReady("{fad_style=2}");
		GameActivity game = launch();
		int launches = AdManager.launchCount;
		assertTrue(AdManager.showFillAd(game));
		Intent intent = startedActivity();
		assertEquals(AdMainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("duration", -1));
		assertEquals(launches + 1, AdManager.launchCount);

		// fad_style=1 chooses the screen by orientation: PortInterstitialActivity in portrait, and
		// LandInterstitialActivity after the +land qualifier.
		onlineParams("ad_fill", "{pname=com.example.alpha}{img=" + IMAGE + "}", "sdk_config", "{fad_style=1}");
		GameActivity portrait = launch();
		assertTrue(AdManager.showFillAd(portrait));
		assertEquals(PortInterstitialActivity.class.getName(), startedActivity().getComponent().getClassName());
		RuntimeEnvironment.setQualifiers("+land");
		Activity landscape = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertTrue(AdManager.showFillAd(landscape));
		assertEquals(LandInterstitialActivity.class.getName(), startedActivity().getComponent().getClassName());

		// Offline, showFillAd returns false and launchCount stays the same, so only a screen that
		// actually opens is counted.
		setOffline();
		launches = AdManager.launchCount;
		assertFalse(AdManager.showFillAd(landscape));
		assertEquals(launches, AdManager.launchCount);
	}

	@Test
	public void loadGoogleInterstitialShowsALoadedInMobiAdElseLoadsAGoogleOne() throws Exception {
		fillAdReady("");
		GameActivity game = launch();
		idle();
		// Without Google, this call shows the InMobi ad that is already loaded.
		AdManager.loadGoogleInterstitial(game);
		assertEquals(1, inmobiShown());

		// With Google installed, a plain Activity gets a Google interstitial that logs "tmp
		// onAdOpened", and the InMobi count stays at 1.
		installPackage("com.google.android.gms");
		restartApp();
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		AdManager.loadGoogleInterstitial(other);
		assertEquals(1, count("Ads.InterstitialAd", "tmp onAdOpened"));
		assertEquals(1, inmobiShown());
	}

	/** Keeps the last Google ad request the app builds. */
	@Implements(AdRequest.Builder.class)
	public static class RequestSpy {
		/**
		 * Set on every build and read right after the load call that built it.
		 */
		static AdRequest last;
		@RealObject
		private AdRequest.Builder builder;

		@Implementation
		protected AdRequest build() {
			// Calls the real build through the Direct reflector, so the request is not changed,
			// and keeps the result.
			last = reflector(BuilderReflector.class, builder).build();
			return last;
		}

		@ForType(AdRequest.Builder.class)
		interface BuilderReflector {
			@Direct
			AdRequest build();
		}
	}

	@Test
	@Config(shadows = RequestSpy.class, instrumentedPackages = "com.google.android.gms.ads")
	public void googleRequestCarriesKeywordsAndLocationOnlyWhenTheOptionsSaySo() throws Exception {
		installPackage("com.google.android.gms");
		restartApp();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(48.2);
		location.setLongitude(16.4);
		// A known GPS fix, so that a request's location can be compared with it.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();

		// Each pair is {location, ad_opt}: keywords need ad_opt=1, and the location needs both, so
		// the first request carries neither, the second only keywords, and the third both.
		String[][] options = { { "1", "0" }, { "0", "1" }, { "1", "1" } };
		for (String[] option : options) {
			// "puzzle, blocks" is expected to reach the request as the two keywords puzzle and
			// blocks.
			onlineParams("ad_opt", "{ad_keys=puzzle, blocks}{location=" + option[0] + "}", "sdk_config", "{ad_opt=" + option[1] + "}");
			MobclickAgent.updateOnlineConfig(app);
			AdManager.loadGoogleInterstitial(other);
			boolean targeted = option[1].equals("1");
			assertEquals(targeted ? Arrays.asList("puzzle", "blocks") : Collections.emptyList(), new ArrayList<>(RequestSpy.last.getKeywords()));
			assertEquals(targeted && option[0].equals("1") ? location : null, RequestSpy.last.getLocation());
		}
	}
}
