/*
 * Drives the ad shown at launch: each test sets online params for an ad on com.example.alpha with
 * a cached PNG, launches twice and inspects the activity the second launch started. Before each
 * test the Play Store is installed and the image cached. The iad_style value in sdk_config chooses
 * which ad screen opens. The params give duration=4, which reaches the intent as 4000.
 */
package com.meldavio.joy.block.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.meldavio.joy.block.lib.activities.AdMainActivity;
import com.meldavio.joy.block.lib.activities.LandInterstitialActivity;
import com.meldavio.joy.block.lib.activities.PortInterstitialActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;

public class StartAdTest extends AppTestCase {
	static final String IMAGE = "http://ads.test/images/alpha_start.png";

	@Before
	public void cachedInterstitial() throws Exception {
		installPlayStore();
		cacheImage(IMAGE, TestFiles.png());
	}

	/**
	 * Asserts that the first launch opens nothing, then returns whatever the second launch
	 * started, or null if it started nothing. Each launch idles five seconds so delayed ad work
	 * can run before startedActivity is read.
	 */
	private Intent startAdOfSecondLaunch(String style) {
		onlineParams("ad_interstitial", "{pname=com.example.alpha}{img=" + IMAGE + "}{execount=5}{duration=4}",
				"sdk_config", "{iad_style=" + style + "}");
		launch();
		idleFor(Duration.ofSeconds(5));
		assertNull("no start ad on the first launch", startedActivity());
		launch();
		idleFor(Duration.ofSeconds(5));
		return startedActivity();
	}

	@Test
	public void secondLaunchOpensTheFullScreenAd() throws Exception {
		Intent intent = startAdOfSecondLaunch("0");
		assertEquals(AdMainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("com.example.alpha", intent.getStringExtra("pname"));
		assertEquals(IMAGE, intent.getStringExtra("img"));
		assertEquals(4000, intent.getIntExtra("duration", 0));
		// Showing the ad moved the current index to 1.
		assertEquals(1, AppSettings.getCurrIndex());
	}

	@Test
	public void styleOneOpensThePortraitScreenOnWifiElseTheLandscapeOne() throws Exception {
		setWifi(true);
		// The same style gives the landscape screen on a third launch once wifi is off.
		assertEquals(PortInterstitialActivity.class.getName(), startAdOfSecondLaunch("1").getComponent().getClassName());
		setWifi(false);
		launch();
		idleFor(Duration.ofSeconds(5));
		assertEquals(LandInterstitialActivity.class.getName(), startedActivity().getComponent().getClassName());
	}

	@Test
	public void styleTwoAlternatesByTheCurrentIndex() throws Exception {
		assertEquals(AdMainActivity.class.getName(), startAdOfSecondLaunch("2").getComponent().getClassName());
		launch();
		idleFor(Duration.ofSeconds(5));
		assertEquals(LandInterstitialActivity.class.getName(), startedActivity().getComponent().getClassName());
		// Style 2 went from the full-screen ad at index 1 to the landscape one as the index
		// reached 2.
		assertEquals(2, AppSettings.getCurrIndex());
	}

	@Test
	public void withNothingPickedTheGoogleInterstitialLoadsAndShows() throws Exception {
		installPackage("com.google.android.gms");
		installPackage("com.example.alpha");
		// The app is restarted after installing both packages so that it starts with them present;
		// with com.example.alpha installed nothing is picked, and debug mode lets the Google
		// interstitial callbacks show up in the log.
		restartApp();
		AppSettings.setDebugMode(true);
		assertNull(startAdOfSecondLaunch("0"));
		assertTrue(logs("Ads.InterstitialAd").contains("Google InterstitialAd onAdOpened..."));
	}
}
