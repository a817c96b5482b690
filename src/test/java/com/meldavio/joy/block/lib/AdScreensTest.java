/*
 * Each test shows an ad screen, acts on it, then checks two things: the per-package choice counts
 * in the stored properties and the action of the last recorded event. The image is cached
 * beforehand and a plain activity starts each screen. The counts build up within one test: a no
 * gives 0,1,0, a later yes gives 1,1,0 and a back gives 1,1,1.
 */
package com.meldavio.joy.block.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meldavio.joy.block.game.R;
import com.meldavio.joy.block.lib.activities.AdMainActivity;
import com.meldavio.joy.block.lib.activities.LandInterstitialActivity;
import com.meldavio.joy.block.lib.activities.PortInterstitialActivity;
import com.meldavio.joy.block.lib.logging.AppUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AdScreensTest extends AppTestCase {
	static final String PNAME = "com.example.alpha";
	static final String IMAGE = "http://ads.test/images/alpha_screen.png";
	private Activity caller;

	@Before
	public void cachedAd() throws Exception {
		installPlayStore();
		cacheImage(IMAGE, TestFiles.png());
		caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private String choices() {
		return AppUtils.loadProperties(app).getProperty(PNAME);
	}

	/**
	 * The action value of the most recent event with that id.
	 */
	private String lastEvent(String eventId) {
		return (String) events(eventId).get(events(eventId).size() - 1).get("action");
	}

	private AdMainActivity fullScreen(String image, int duration, boolean fill) {
		return Robolectric.buildActivity(AdMainActivity.class,
				AdMainActivity.createIntent(caller, PNAME, image, duration, fill)).setup().get();
	}

	/**
	 * Only an ACTION_UP is sent, passed straight to the activity's onTouchEvent.
	 */
	private static void tap(Activity activity, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void fullScreenAdRecordsEachWayItCloses() {
		int height = caller.getResources().getDisplayMetrics().heightPixels;
		AdMainActivity ad = fullScreen(IMAGE, 0, false);
		// On an 800 px high screen this taps y = 100, scaled for any other height; the screen
		// treats it as no, while the tap at height * 400 / 800 below counts as yes.
		tap(ad, 10, height * 100 / 800);
		assertTrue(ad.isFinishing());
		assertEquals("0,1,0", choices());
		assertEquals("no", lastEvent("full_event"));
		startedActivity();

		ad = fullScreen(IMAGE, 0, true);
		tap(ad, 10, height * 400 / 800);
		assertEquals("1,1,0", choices());
		assertEquals("yes", lastEvent("fill_event"));
		assertEquals("market://details?id=" + PNAME, startedActivity().getDataString());

		back(fullScreen(IMAGE, 0, false));
		assertEquals("1,1,1", choices());
		assertEquals("back", lastEvent("full_event"));

		// A 3000 ms duration closes the screen by itself after 3 s, recorded as auto, and leaves
		// the counts unchanged.
		ad = fullScreen(IMAGE, 3000, false);
		idleFor(Duration.ofSeconds(3));
		assertTrue(ad.isFinishing());
		assertEquals("auto", lastEvent("full_event"));
		assertEquals("1,1,1", choices());
	}

	@Test
	public void numericImagePathShowsTheLocalDrawable() {
		// A numeric image path is taken as a drawable id and set as the view's background instead
		// of being loaded as a url.
		AdMainActivity ad = fullScreen(String.valueOf(R.drawable.adcommon_full_b), 0, false);
		ViewGroup content = ad.findViewById(android.R.id.content);
		View view = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(R.drawable.adcommon_full_b, shadowOf(view.getBackground()).getCreatedFromResId());
	}

	private PortInterstitialActivity portrait(boolean fill) {
		return Robolectric.buildActivity(PortInterstitialActivity.class,
				PortInterstitialActivity.createIntent(caller, PNAME, IMAGE, 2000, fill)).setup().get();
	}

	@Test
	public void portraitScreenRecordsDownloadCancelAndBack() {
		PortInterstitialActivity ad = portrait(false);
		// View id 102 is the download button; a click counts as yes and opens the store page for
		// the package.
		ad.findViewById(102).performClick();
		assertEquals("1,0,0", choices());
		assertEquals("yes", lastEvent("iad_event"));
		assertEquals("market://details?id=" + PNAME, startedActivity().getDataString());

		ad = portrait(true);
		// The cancel image is the third child beside the download button and stays hidden until
		// the 2000 ms duration has passed.
		View cancel = ((ViewGroup) ad.findViewById(102).getParent()).getChildAt(2);
		assertEquals(View.GONE, cancel.getVisibility());
		idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, cancel.getVisibility());
		cancel.performClick();
		assertEquals("1,1,0", choices());
		assertEquals("no", lastEvent("fill_event"));

		back(portrait(false));
		assertEquals("1,1,1", choices());
		assertEquals("back", lastEvent("iad_event"));
	}

	private LandInterstitialActivity landscape() {
		return Robolectric.buildActivity(LandInterstitialActivity.class,
				LandInterstitialActivity.createIntent(caller, PNAME, IMAGE, 0)).setup().get();
	}

	@Test
	public void landscapeScreenRecordsCloseTapAndBack() {
		LandInterstitialActivity ad = landscape();
		// The close control is the second child beside the ad view with id 122.
		View close = ((ViewGroup) ad.findViewById(122).getParent()).getChildAt(1);
		close.performClick();
		assertEquals("0,1,0", choices());
		assertEquals("no", lastEvent("iad_event"));

		// Tapping the ad view itself counts as yes but is recorded as adview.
		landscape().findViewById(122).performClick();
		assertEquals("1,1,0", choices());
		assertEquals("adview", lastEvent("iad_event"));
		assertEquals("market://details?id=" + PNAME, startedActivity().getDataString());

		back(landscape());
		assertEquals("1,1,1", choices());
	}
}
