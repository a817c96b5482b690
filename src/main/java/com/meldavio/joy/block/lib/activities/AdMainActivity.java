/*
 * Shows one full-screen ad image and closes it on back press, on a tap or after a timeout. A
 * caller builds the launch intent with createIntent, which returns null when the device is offline
 * or the ad status is not active. onCreate reads the extras, looks up the ad info by package name
 * and shows either an animated GIF from the cache directory or a static image. It then maps every
 * later touch from device pixels onto a 480x800 reference grid. Each exit path goes through
 * closeAd, which logs an analytics event, records the choice, may open the store page and finishes
 * the activity.
 */
package com.meldavio.joy.block.lib.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meldavio.joy.block.game.R;
import com.meldavio.joy.block.lib.AdManager;
import com.meldavio.joy.block.lib.AppSettings;
import com.meldavio.joy.block.lib.ApplicationListener;
import com.meldavio.joy.block.lib.ads.AppAdInfo;
import com.meldavio.joy.block.lib.logging.AdStatus;
import com.meldavio.joy.block.lib.logging.AppUtils;
import com.meldavio.joy.block.lib.logging.BitmapCache;
import com.meldavio.joy.block.lib.logging.Logger;
import com.meldavio.joy.block.lib.widget.animation.AnimationView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;

/**
 * 显示全屏广告的窗口
 *
 */
public class AdMainActivity extends Activity {
	private View adView;
	private String packageName;
	private int duration;
	private String adImagePath;
	private AppAdInfo adInfo = null;

	/**
	 * Tap region in 480x800 reference coordinates: the top strip, 150 units high, across the full
	 * reference width.
	 */
	private Rect closeArea = new Rect(0, 0, 480, 150);
	/**
	 * Ratio of device width to 480, set in onCreate; for example, a 720-pixel-wide screen gives
	 * 1.5.
	 */
	private float scaleX;
	private float scaleY;

	/**
	 * Carried in the "full" extra; in this class it is only logged and cleared.
	 */
	private boolean fullScreen = false;
	private boolean fillScreen = false;
	private boolean portrait = true;

	String tag;

	/**
	 * Same as the five-argument form with fill set to false.
	 */
	public static Intent createIntent(Activity context, String pname, String imgUrl, int timeout) {
		return createIntent(context, pname, imgUrl, timeout, false);
	}

	/**
	 * Callers must handle a null result, which means the ad should not be shown. The extras
	 * written here are the keys that readIntentExtras reads back.
	 */
	public static Intent createIntent(Activity context, String pname, String imgUrl, int timeout,
			boolean fill) {
		Intent intent = null;

		// 判断是否在线以及是否允许启动Activity
		if (!AppUtils.isOnline(context) || !AdStatus.isActive(AppSettings.getGpStatus())) {
			return null;
		}

		intent = new Intent();
		intent.putExtra("pname", pname);
		intent.putExtra("img", imgUrl);
		intent.putExtra("duration", timeout);
		intent.putExtra("full", AppUtils.isFullscreen(context));
		intent.putExtra("fill", fill);
		intent.putExtra("port", AppUtils.isPortrait(context));
		intent.setClass(context, AdMainActivity.class);
		return intent;
	}

	/**
	 * Defaults when an extra is missing: duration 8000 ms, portrait true, full and fill false.
	 * With no intent at all, duration keeps its field default of 0, so no auto-close is scheduled.
	 */
	public void readIntentExtras() {
		Intent intent = this.getIntent();
		if (intent != null) {
			packageName = intent.getStringExtra("pname");
			adImagePath = intent.getStringExtra("img");
			duration = intent.getIntExtra("duration", 8000);
			fullScreen = getIntent().getBooleanExtra("full", false);
			portrait = getIntent().getBooleanExtra("port", true);
			fillScreen = getIntent().getBooleanExtra("fill", false);
		}
		StringBuilder sb = new StringBuilder();
		sb.append("{").append("pname=").append(packageName).append(",");
		sb.append("adImg=").append(adImagePath).append(",");
		sb.append("duration=").append(duration).append(",");
		sb.append("isFull=").append(fullScreen).append(",");
		sb.append("isFill=").append(fillScreen).append(",");
		sb.append("isPort=").append(portrait);
		sb.append("}");
		Logger.debugWithTag("Ads.FullScreen", sb.toString());
	}

	/**
	 * The tag is passed to the analytics event and to recordAdChoice. When adInfo is null the
	 * method returns without finishing, so the activity stays open.
	 */
	public void closeAd(String tag, boolean isStartActivity) {
		// 没有广告信息时直接返回
		if (adInfo == null) {
			return;
		}

		ApplicationListener appListener = (ApplicationListener) this.getApplicationContext();
		// The analytics event name depends on how the ad was launched: "fill_event" for fill mode,
		// otherwise "full_event".
		if (fillScreen) {
			MobclickAgent.onEvent(this, "fill_event",
					appListener.getEventParams(tag, adInfo));
		} else {
			MobclickAgent.onEvent(this, "full_event",
					appListener.getEventParams(tag, adInfo));
		}

		// The choice is recorded before the store is opened and before finish() ends the activity.
		AppUtils.recordAdChoice(appListener, adInfo.packageName, tag);
		if (isStartActivity) {
			appListener.openStoreOrDownload(this, adInfo);
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		readIntentExtras();

		if (portrait) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Must run before setContentView further down, because the platform rejects window
		// features requested after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		adInfo = ((ApplicationListener) this.getApplication()).getAdByPackage(packageName, true);

		RelativeLayout mainLayout = new RelativeLayout(this);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		// The GIF path is used only when the path ends in ".gif" (in any case) and the flash
		// feature is on. The file is read from the cache directory under the MD5 hash of the image
		// path.
		if (adImagePath != null && adImagePath.toLowerCase().endsWith(".gif")
				&& AppSettings.isFlashFeature()) {
			String md5File = BitmapCache.md5Hash(adImagePath);
			AnimationView animationView = new AnimationView(this);
			String imageFile = AppSettings.cacheDir + File.separator + md5File;

			try {
				FileInputStream fis = new FileInputStream(imageFile);
				animationView.setGifImage(fis);
				adView = animationView;

				RelativeLayout.LayoutParams lpGif = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lpGif.addRule(RelativeLayout.CENTER_IN_PARENT);
				mainLayout.addView(adView, lpGif);

				// Only on screens wider than 480 does the centered, wrap-content GIF get a
				// background drawable.
				if(AppSettings.screenWidth > 480) {
					mainLayout.setBackgroundResource(R.drawable.adcommon_more_listbg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				adView = null;
			}

		}


		if (adView == null) {
			adView = new ImageView(this);
			RelativeLayout.LayoutParams lpBackground = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			mainLayout.addView(adView, lpBackground);

			// For http URLs the bitmap comes from BitmapCache under the same MD5 key.
			if (adImagePath != null && adImagePath.startsWith("http://")) {
				Bitmap bp = BitmapCache.getCachedBitmap(BitmapCache.md5Hash(adImagePath));
				adView.setBackgroundDrawable(new BitmapDrawable(bp));
			} else {
				// 如果不是以http开头那么就默认为本地内部设置的ad图片
				int drawableId = R.drawable.adcommon_full_b;
				// Any other path is parsed as a drawable resource id. A null or non-numeric path
				// makes parseInt throw, and the default adcommon_full_b resource is kept.
				try {
					drawableId = Integer.parseInt(adImagePath);
				} catch (Exception e) {

				}
				adView.setBackgroundResource(drawableId);
			}
		}// end of if(adView==null)

		this.setContentView(mainLayout);

		// These scale factors convert touch positions back to the 480x800 grid that closeArea is
		// defined on.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		scaleX = dm.widthPixels / 480.0f;
		scaleY = dm.heightPixels / 800.0f;

		// A duration of zero or less disables auto-close; otherwise AdTimeoutTask is posted to run
		// after that many milliseconds.
		if (duration > 0) {
			// 如果有自动关闭时间
			new Handler().postDelayed(new AdTimeoutTask(this), duration);
		}

		AdManager.initSdk(this);
	}

	@Override
	public void onDestroy() {
		adInfo = null;
		packageName = null;
		adImagePath = null;
		fullScreen = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back closes the ad with tag "back" without opening the store, and the key is consumed.
		case KeyEvent.KEYCODE_BACK: {
			closeAd("back", false);
			result = true;
			break;
		}
		default:{
			result = super.onKeyDown(keyCode, event);
		}
		}

		return result;
	}

	@Override
	public void onPause() {
		AdManager.onActivityPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		AdManager.onActivityResume(this);

		// 隐藏状态栏，使得广告填充全屏
		try {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e) {
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Example: on a 720x1280 screen, a tap at (600, 200) maps to (400, 125), which lies inside
		// closeArea.
		int x = (int) (event.getX() / scaleX);
		int y = (int) (event.getY() / scaleY);
		// Only ACTION_UP acts. The method returns true for every event so that the whole gesture
		// stays with this activity.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Logger.debugWithTag("Ads.FullScreen","x:" + x + ",y:"+ y+ ",click close position " + closeArea.contains(x, y) );
			// A tap inside the close strip dismisses the ad with tag "no". Any other tap uses tag
			// "yes" and opens the store or download for the ad.
			if (closeArea.contains(x, y)) {
				// 点击的是关闭区域
				closeAd("no", false);
			} else {// 点击广告
				closeAd("yes", true);
			}

		}
		return true;
	}
}
