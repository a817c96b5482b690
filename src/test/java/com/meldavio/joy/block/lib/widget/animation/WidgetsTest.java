/*
 * Checks how ad images are shown. An animated GIF from the image cache plays its frames in an
 * AnimationView. A still PNG becomes the background of a plain ImageView. UrlImageView gets its
 * drawable only after the requested download service runs against a local TestFiles server. The ad
 * screens are AdMainActivity instances built by Robolectric from createIntent.
 */
package com.meldavio.joy.block.lib.widget.animation;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meldavio.joy.block.lib.AppTestCase;
import com.meldavio.joy.block.lib.TestFiles;
import com.meldavio.joy.block.lib.activities.AdMainActivity;
import com.meldavio.joy.block.lib.widget.UrlImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WidgetsTest extends AppTestCase {

	/**
	 * Installs the Play Store, then builds the ad screen for com.example.alpha from an intent made
	 * by a plain caller activity with the given image URL.
	 */
	private Activity showAd(String image) throws Exception {
		installPlayStore();
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		return Robolectric.buildActivity(AdMainActivity.class,
				AdMainActivity.createIntent(caller, "com.example.alpha", image, 0)).setup().get();
	}

	/**
	 * The ad view is looked up as the first child of the content frame's first child, so this
	 * depends on AdMainActivity's layout.
	 */
	private static View adView(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void gifAdImagePlaysItsFrames() throws Exception {
		String url = "http://ads.test/images/moving_one.gif";
		cacheImage(url, TestFiles.gif());
		Activity activity = showAd(url);
		try {
			AnimationView view = (AnimationView) adView(activity);
			// The test waits first for any frame, then for one whose top-left pixel differs; the
			// red and blue frames make that pixel change.
			await("a first frame", () -> view.currentFrame != null);
			int first = view.currentFrame.getPixel(0, 0);
			await("the next frame", () -> view.currentFrame.getPixel(0, 0) != first);
		} finally {
			// Finishes the activity even when a wait fails.
			activity.finish();
		}
	}

	@Test
	public void stillAdImageIsShownPlain() throws Exception {
		String url = "http://ads.test/images/still_one.png";
		cacheImage(url, TestFiles.png());
		View view = adView(showAd(url));
		assertTrue(view instanceof ImageView);
		assertNotNull(((BitmapDrawable) view.getBackground()).getBitmap());
	}

	@Test
	public void urlImageViewShowsTheImageOnceDownloaded() throws Exception {
		try (TestFiles.Server server = new TestFiles.Server()) {
			server.files.put("/icons/fresh_ic.png", TestFiles.png());
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			UrlImageView view = new UrlImageView(activity);
			view.setImageUrl(activity, server.url("/icons/fresh_ic.png"));
			// No drawable yet shows the image is not set until the requested service has run.
			assertNull(view.getDrawable());
			startRequestedService();
			await("the downloaded image", () -> view.getDrawable() != null);
			Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
			// A non-zero width shows the served bytes decoded into a real bitmap.
			assertNotEquals(0, bitmap.getWidth());
		}
	}
}
