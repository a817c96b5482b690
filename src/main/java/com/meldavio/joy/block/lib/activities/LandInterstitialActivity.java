/*
 * Shows a landscape interstitial ad. createIntent packs the ad's package, image path and flags
 * into an Intent, and onCreate reads them back and looks up the ad. It then builds a centered ad
 * image with a close button and border on a translucent overlay, and fades and scales it in. Taps
 * on the image, the close button and Back all go through reportAndFinish, which logs the choice to
 * analytics and recordAdChoice, opens the store on a click, and finishes. onDestroy recycles the
 * bitmaps decoded from assets.
 */
package com.meldavio.joy.block.lib.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldavio.joy.block.game.R;
import com.meldavio.joy.block.lib.AdManager;
import com.meldavio.joy.block.lib.AppSettings;
import com.meldavio.joy.block.lib.ApplicationListener;
import com.meldavio.joy.block.lib.ads.AppAdInfo;
import com.meldavio.joy.block.lib.logging.AdStatus;
import com.meldavio.joy.block.lib.logging.AppUtils;
import com.meldavio.joy.block.lib.logging.BitmapCache;
import com.meldavio.joy.block.lib.logging.IoUtils;
import com.meldavio.joy.block.lib.logging.Logger;
import com.meldavio.joy.block.lib.widget.BorderView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Random;

public class LandInterstitialActivity
  extends Activity
{
  private ImageView adImage;
  private ImageView closeImage;
  private static Random random = new Random();
  
  private static DateFormat dateFormat = new SimpleDateFormat("yyMMdd");
  private RelativeLayout rootLayout;
  /**
   * Asset names decoded into bitmaps at the same index; index 0 is the close button image.
   */
  private String[] imageNames = { "close_btn.tex" };
  private Bitmap[] bitmaps;
  private AppAdInfo adInfo;
  private String imagePath;
  private String packageName;
  /**
   * Set from the "full" extra; onResume applies the fullscreen window flag when it is true.
   */
  private boolean fullScreen = false;
  /**
   * Set from the "fill" extra; it selects "fill_event" instead of "iad_event" in reportAndFinish.
   */
  private boolean fillMode = false;
  /**
   * Screen size in pixels with the longer side stored as the width, set in onCreate.
   */
  private float screenWidth;
  private float screenHeight;
  
  public LandInterstitialActivity()
  {
    this.bitmaps = new Bitmap[this.imageNames.length];
    
    this.adInfo = null;
  }
  
  /**
   * Same as the five-argument overload with fill mode off.
   */
  public static Intent createIntent(Activity launcher, String pname, String img, int duration)
  {
    return createIntent(launcher, pname, img, duration, false);
  }
  
  /**
   * Returns null instead of an Intent when the device is offline or the status from AppSettings is
   * not active, so callers must check before starting it. The launcher's fullscreen state is
   * captured here and carried in the "full" extra.
   */
  public static Intent createIntent(Activity launcher, String pname, String img, int duration, boolean isFill)
  {
    Intent intent = null;
    if ((AppUtils.isOnline(launcher)) && (AdStatus.isActive(AppSettings.getGpStatus())))
    {
      intent = new Intent();
      intent.putExtra("pname", pname);
      intent.putExtra("img", img);
      intent.putExtra("duration", duration);
      
      intent.putExtra("full", AppUtils.isFullscreen(launcher));
      intent.putExtra("fill", isFill);
      intent.setClass(launcher, LandInterstitialActivity.class);
    }
    return intent;
  }
  
  /**
   * Decodes each asset in imageNames into bitmaps at the same index, closing each stream after its
   * decode.
   */
  private void loadBitmaps()
  {
    for (int i = 0; i < this.imageNames.length; i++)
    {
      InputStream stream = IoUtils.openAsset(getAssets(), this.imageNames[i]);
      Bitmap bitmap = BitmapFactory.decodeStream(stream);
      this.bitmaps[i] = bitmap;
      IoUtils.closeQuietly(stream);
    }
  }
  
  /**
   * Recycles each loaded bitmap, skipping nulls and ones already recycled.
   */
  private void recycleBitmaps()
  {
    for (int i = 0; i < this.bitmaps.length; i++) {
      if ((this.bitmaps[i] != null) && (!this.bitmaps[i].isRecycled())) {
        this.bitmaps[i].recycle();
      }
    }
  }
  
  /**
   * Copies the launch extras into fields and logs them; without an intent the fields keep their
   * defaults.
   */
  public void readExtras()
  {
    Intent intent = getIntent();
    if (intent != null)
    {
      this.packageName = intent.getStringExtra("pname");
      this.imagePath = intent.getStringExtra("img");
      this.fullScreen = getIntent().getBooleanExtra("full", false);
      this.fillMode = getIntent().getBooleanExtra("fill", false);
    }
    String args = "pname=" + this.packageName + ",";
    args = args + "adImg=" + this.imagePath + ",";
    args = args + "isFull=" + this.fullScreen + ",";
    args = args + "isFill=" + this.fillMode;
    Logger.debug("{" + args + "}");
  }
  
  /**
   * Does nothing when adInfo is null, and the activity then stays open. In fill mode analytics
   * gets "adview" as "yes"; otherwise it gets the raw event. recordAdChoice gets "yes" for
   * "adview" in both modes, so the two count as the same choice there. Only a click opens the
   * store or download.
   */
  public void reportAndFinish(String event, boolean isClick)
  {
    if (this.adInfo != null)
    {
      ApplicationListener app = (ApplicationListener)getApplicationContext();
      if (this.fillMode) {
        MobclickAgent.onEvent(this, "fill_event", app.getEventParams("adview".equalsIgnoreCase(event) ? "yes" : event, this.adInfo));
      } else {
        MobclickAgent.onEvent(this, "iad_event", app.getEventParams(event, this.adInfo));
      }
      String newEvent = event;
      if ("adview".equalsIgnoreCase(newEvent)) {
        newEvent = "yes";
      }
      AppUtils.recordAdChoice(app, this.adInfo.packageName, newEvent);
      if (isClick) {
        app.openStoreOrDownload(this, this.adInfo);
      }
      finish();
    }
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The swap below keeps the sizes landscape even if the metrics still report portrait at this
    // point.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    // readExtras must run first because packageName and imagePath feed the ad lookup and image
    // load below. loadBitmaps must run before bitmaps[0] is set on the close button.
    readExtras();
    
    loadBitmaps();
    
    DisplayMetrics dm = new DisplayMetrics();
    
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    getWindow().setBackgroundDrawableResource(R.color.adcommon_land_fullscreen_transparent);
    
    this.screenWidth = dm.widthPixels;
    this.screenHeight = dm.heightPixels;
    // always treat the longer side as the width (landscape)
    if (this.screenWidth < this.screenHeight)
    {
      float t = this.screenWidth;
      this.screenWidth = this.screenHeight;
      this.screenHeight = t;
    }
    this.adInfo = ((ApplicationListener)getApplicationContext()).getAdByPackage(this.packageName, true);
    
    this.rootLayout = new RelativeLayout(this);
    // Hidden until playEntryAnimation makes it visible, so nothing shows before the animation
    // starts.
    this.rootLayout.setVisibility(View.INVISIBLE);
    
    this.adImage = new ImageView(this);
    this.adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    // Id 122 lets the close button align itself to the ad image's top-right corner.
    this.adImage.setId(122);
    
    this.closeImage = new ImageView(this);
    this.closeImage.setScaleType(ImageView.ScaleType.FIT_XY);
    this.closeImage.setImageBitmap(this.bitmaps[0]);
    
    // The ad takes 750 of every 854 width pixels, has a 750:450 shape, and is centered. On 854x480
    // it is 750 by 450, with 104 and 30 left over, so it sits at x 52, y 15.
    float adWidth = 750.0F * this.screenWidth / 854.0F;
    float adHeight = 450.0F * adWidth / 750.0F;
    float restWidth = this.screenWidth - adWidth;
    float restHeight = this.screenHeight - adHeight;
    float startX = restWidth / 2.0F;
    float startY = restHeight / 2.0F;
    
    // A translucent black backdrop.
    this.rootLayout.setBackgroundColor(0x33000000);
    
    RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams((int)adWidth, (int)adHeight);
    // The close button is a fixed 46dp square inset 5px inside the ad's top-right corner.
    RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(this, 46.0F), AppUtils.dpToPx(this, 46.0F));
    
    closeParams.addRule(RelativeLayout.ALIGN_TOP, 122);
    closeParams.addRule(RelativeLayout.ALIGN_RIGHT, 122);
    closeParams.topMargin = 5;
    closeParams.rightMargin = 5;
    
    // The border is 7px larger than the ad on every side and is added last, so it draws above the
    // ad and close button.
    RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams((int)adWidth + 14, (int)adHeight + 14);
    
    adParams.leftMargin = ((int)startX);
    adParams.topMargin = ((int)startY);
    
    this.rootLayout.addView(this.adImage, adParams);
    this.rootLayout.addView(this.closeImage, closeParams);
    // The close button reports "no" without a click; the ad image reports "adview" as a click.
    this.closeImage.setOnClickListener(new NoClickListener(this));
    
    borderParams.leftMargin = (adParams.leftMargin - 7);
    borderParams.topMargin = (adParams.topMargin - 7);
    BorderView border = new BorderView(this);
    this.rootLayout.addView(border, borderParams);
    
    setContentView(this.rootLayout);
    
    // The ad image comes from the bitmap cache, keyed by the md5 hash of imagePath.
    Bitmap bitmap = BitmapCache.getCachedBitmap(BitmapCache.md5Hash(this.imagePath));
    this.adImage.setImageBitmap(bitmap);
    this.adImage.setOnClickListener(new AdClickListener(this));
    
    playEntryAnimation();
  }
  
  /**
   * Recycles the asset bitmaps, then clears the ad state.
   */
  public void onDestroy()
  {
    recycleBitmaps();
    this.adInfo = null;
    this.packageName = null;
    this.imagePath = null;
    this.fullScreen = false;
    super.onDestroy();
  }
  
  /**
   * Back is consumed and reported as "back"; other keys get the default handling.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      reportAndFinish("back", false);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  public void onPause()
  {
    AdManager.onActivityPause(this);
    super.onPause();
  }
  
  /**
   * The fullscreen flag is reapplied on each resume; any exception while setting it is ignored.
   */
  public void onResume()
  {
    super.onResume();
    AdManager.onActivityResume(this);
    try
    {
      if (this.fullScreen)
      {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
    }
    catch (Exception localException) {}
  }
  
  /**
   * Over 500 ms, with acceleration, grows the whole overlay from 10% to full size around its
   * center while fading it in. The root is made visible right after the animation starts.
   */
  public final void playEntryAnimation()
  {
    AnimationSet aniSet = new AnimationSet(true);
    ScaleAnimation sa = new ScaleAnimation(0.1F, 1.0F, 0.1F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F,
        Animation.RELATIVE_TO_SELF, 0.5F);
    aniSet.addAnimation(new AlphaAnimation(0.0F, 1.0F));
    aniSet.addAnimation(sa);
    aniSet.setStartOffset(0L);
    aniSet.setDuration(500L);
    aniSet.setInterpolator(new AccelerateInterpolator());
    this.rootLayout.startAnimation(aniSet);
    this.rootLayout.setVisibility(View.VISIBLE);
  }
}
