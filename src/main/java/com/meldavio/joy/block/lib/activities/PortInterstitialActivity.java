/*
 * Shows a portrait interstitial ad laid out from a 480x800 reference and scaled to the screen. The
 * layout has a background image and an ad view, which is an animated GIF from the cache directory
 * when allowed and otherwise a cached static bitmap. It also has a download button with a pressed
 * state, and a hidden cancel image that shares the top-right corner with a small spinner. onCreate
 * reads the launch extras, then builds the layout once. A handler runs ShowCancelRunnable after
 * the duration extra, and onDestroy removes it.
 */
package com.meldavio.joy.block.lib.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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
import com.meldavio.joy.block.lib.widget.animation.AnimationView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Random;

public class PortInterstitialActivity
  extends Activity
{
  private static Random random = new Random();
  LinearLayout loadingContainer;
  /**
   * Starts hidden, shows bitmaps[3], and shares the top-right spot with loadingContainer.
   */
  ImageView cancelImage;
  ProgressBar progressBar;
  private RelativeLayout rootLayout;
  /**
   * The asset order fixes the bitmap indices: 0 background, 1 download, 2 download pressed, 3
   * cancel.
   */
  private String[] imageNames;
  private Bitmap[] bitmaps;
  private AppAdInfo adInfo;
  /**
   * Delay in ms before the runnable posted on closer runs.
   */
  private int duration;
  private String packageName;
  private String imagePath;
  private boolean fullScreen;
  private boolean fillMode;
  /**
   * Posts the delayed runnable; onDestroy clears its callbacks so a pending one does not run after
   * teardown.
   */
  private Handler closer;
  private ImageView adImage;
  private Button downloadButton;
  private int adOffset;
  private int adWidth;
  private int adHeight;
  private int adPadding;
  private int adTop;
  private int downloadWidth;
  private int downloadHeight;
  private int downloadTop;
  private int unusedGap;
  
  public PortInterstitialActivity()
  {
    this.imageNames = new String[] { "main_bg.tex", "download.tex", "download_click.tex", "cancel.tex" };
    this.fullScreen = false;
    this.fillMode = false;
    
    // sizes are given for a 480x800 reference screen and scaled at layout time
    this.adWidth = 418;
    this.adHeight = 250;
    this.adPadding = 3;
    this.adTop = 202;
    
    this.downloadWidth = 217;
    this.downloadHeight = 116;
    this.downloadTop = 560;
    
    this.adOffset = 202;
    this.unusedGap = 70;
    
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
   * Returns null when the device is offline or the status from AppSettings is not active, so
   * callers must check. The launcher's fullscreen state is carried in the "full" extra.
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
      intent.setClass(launcher, PortInterstitialActivity.class);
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
   * The downloadTop adjustment changes the field itself, so this must run only once per instance.
   * The value is still in 480x800 units and is scaled by vscale further down.
   */
  private void buildLayout()
  {
    // Without fullscreen the title bar height is subtracted; with fullscreen 25 is added. On a
    // 720x1280 fullscreen screen, 560+25=585, and 585 times 1.6 gives a 936px top margin.
    if (!this.fullScreen) {
      this.downloadTop -= AppUtils.getTitleBarHeight(this);
    } else {
      this.downloadTop += 25;
    }
    // Bitmaps and the ad must be ready before the views below use bitmaps[0..3] and before
    // reportAndFinish can use adInfo.
    loadBitmaps();
    this.adInfo = ((ApplicationListener)getApplicationContext()).getAdByPackage(this.packageName, true);
    
    this.rootLayout = new RelativeLayout(this);
    this.rootLayout.setBackgroundDrawable(new BitmapDrawable(this.bitmaps[0]));
    // Kept gone until playEntryAnimation makes it visible.
    this.rootLayout.setVisibility(View.GONE);
    
    // Horizontal and vertical scales from the 480x800 reference; on 720x1280 they are 1.5 and 1.6.
    float hscale = AppSettings.screenWidth / 480.0F;
    float vscale = AppSettings.screenHeight / 800.0F;
    setContentView(this.rootLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT));
    
    boolean isAdViewActive = false;
    // The animated path needs a path ending in .gif, in any case, and the flash feature. The file
    // is read from cacheDir under the md5 hash of imagePath.
    if ((null != this.imagePath) && (this.imagePath.toLowerCase().endsWith(".gif")) && (AppSettings.isFlashFeature()))
    {
      AnimationView adGifView = new AnimationView(this);
      String fileName = BitmapCache.md5Hash(this.imagePath);
      String fullName = AppSettings.cacheDir + File.separator + fileName;
      InputStream gis;
      try
      {
        gis = new FileInputStream(fullName);
        adGifView.setGifImage(gis);
        adGifView.setId(101);
        // Both ad sizes use hscale so the 418:250 shape holds; on 720x1280 the ad is 627x375 with
        // 4px padding.
        int padding = (int)(this.adPadding * hscale);
        adGifView.setPadding(padding, padding, padding, padding);
        adGifView.setBackgroundColor(Color.WHITE);
        
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams((int)(this.adWidth * hscale), (int)(this.adHeight * hscale));
        adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The top margin is adTop scaled by vscale, less 20px on screens 320 wide or narrower;
        // 202*1.6 gives 323 on 720x1280.
        adParams.topMargin = ((int)(this.adTop * vscale - (AppSettings.screenWidth <= 320 ? 20 : 0)));
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.rootLayout.addView(adGifView, adParams);
        
        // Only this branch adds a border, 7px larger than the ad on each side and starting 7px
        // higher.
        RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams((int)(this.adWidth * hscale) + 14, (int)(this.adHeight * hscale) + 14);
        borderParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        borderParams.leftMargin = (adParams.leftMargin - 7);
        borderParams.topMargin = (adParams.topMargin - 7);
        BorderView border = new BorderView(this);
        this.rootLayout.addView(border, borderParams);
        adGifView.setOnClickListener(new AdViewClickListener(this));
        isAdViewActive = true;
      }
      catch (Exception e)
      {
        // Any failure opening or decoding the file leaves isAdViewActive false, so the static
        // image is used.
        e.printStackTrace();
      }
    }
    // fall back to a static image when the animated one is not shown
    if (!isAdViewActive)
    {
      // Uses the same id 101, padding, size and position as the animated view, so either variant
      // fills the same slot.
      this.adImage = new ImageView(this);
      this.adImage.setId(101);
      int padding = (int)(this.adPadding * hscale);
      this.adImage.setPadding(padding, padding, padding, padding);
      this.adImage.setBackgroundColor(Color.WHITE);
      this.adImage.setScaleType(ImageView.ScaleType.FIT_XY);
      
      RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams((int)(this.adWidth * hscale), (int)(this.adHeight * hscale));
      adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      adParams.topMargin = ((int)(this.adTop * vscale - (AppSettings.screenWidth <= 320 ? 20 : 0)));
      adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      // The static bitmap comes from the bitmap cache under the same md5 key as the GIF file.
      Bitmap bitmap = BitmapCache.getCachedBitmap(BitmapCache.md5Hash(this.imagePath));
      this.adImage.setImageBitmap(bitmap);
      this.rootLayout.addView(this.adImage, adParams);
      this.adImage.setOnClickListener(new AdImageClickListener(this));
    }
    this.downloadButton = new Button(this);
    this.downloadButton.setId(102);
    StateListDrawable downloadBackground = new StateListDrawable();
    // The pressed state is added first because the empty state set matches every state and the
    // first match wins.
    downloadBackground.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(this.bitmaps[2]));
    downloadBackground.addState(new int[0], new BitmapDrawable(this.bitmaps[1]));
    this.downloadButton.setBackgroundDrawable(downloadBackground);
    
    RelativeLayout.LayoutParams downloadParams = new RelativeLayout.LayoutParams((int)(this.downloadWidth * hscale), (int)(this.downloadHeight * hscale));
    downloadParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    downloadParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    // On 720x1280 the button is 325x174; screens 320 wide or narrower move it up 5px.
    downloadParams.topMargin = ((int)(this.downloadTop * vscale - (AppSettings.screenWidth <= 320 ? 5 : 0)));
    this.rootLayout.addView(this.downloadButton, downloadParams);
    this.downloadButton.setOnClickListener(new YesClickListener(this));
    
    this.cancelImage = new ImageView(this);
    this.cancelImage.setScaleType(ImageView.ScaleType.FIT_XY);
    this.cancelImage.setImageBitmap(this.bitmaps[3]);
    // Hidden at first; it shares the top-right 30dp spot with the loading spinner.
    this.cancelImage.setVisibility(View.GONE);
    RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(this, 30.0F), AppUtils.dpToPx(this, 30.0F));
    
    ivParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    ivParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    ivParams.topMargin = 5;
    ivParams.rightMargin = 5;
    this.rootLayout.addView(this.cancelImage, ivParams);
    this.cancelImage.setOnClickListener(new CancelClickListener(this));
    
    this.loadingContainer = new LinearLayout(this);
    // loadingContainer reuses ivParams, so it sits exactly where cancelImage is.
    this.rootLayout.addView(this.loadingContainer, ivParams);
    this.progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
    LinearLayout.LayoutParams plParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    plParams.gravity = Gravity.CENTER_VERTICAL;
    plParams.leftMargin = 5;
    this.loadingContainer.addView(this.progressBar, plParams);
    
    playEntryAnimation();
    
    // Runs on this thread's looper after duration ms, which is 8000 when the extra is missing,
    // unless onDestroy removes it first.
    this.closer = new Handler();
    this.closer.postDelayed(new ShowCancelRunnable(this), this.duration);
  }
  
  /**
   * duration gets its 8000 default only when an intent exists; without one it stays 0.
   */
  public void readExtras()
  {
    Intent intent = getIntent();
    if (intent != null)
    {
      this.packageName = intent.getStringExtra("pname");
      this.imagePath = intent.getStringExtra("img");
      this.duration = intent.getIntExtra("duration", 8000);
      this.fullScreen = getIntent().getBooleanExtra("full", false);
      this.fillMode = getIntent().getBooleanExtra("fill", false);
    }
    String args = "pname=" + this.packageName + ",";
    args = args + "adImg=" + this.imagePath + ",";
    args = args + "duration=" + this.duration + ",";
    args = args + "isFill=" + this.fillMode + ",";
    args = args + "isFull=" + this.fullScreen;
    Logger.debugWithTag("Ads.Port", "{" + args + "}");
  }
  
  /**
   * Does nothing when adInfo is null, and the activity then stays open. In fill mode analytics
   * gets "adview" as "yes"; otherwise it gets the raw event. recordAdChoice gets "yes" for
   * "adview" in both modes. Only a click opens the store or download before finishing.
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
  
  /**
   * buildLayout relies on readExtras having already set packageName, imagePath, duration and the
   * flags.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    readExtras();
    buildLayout();
  }
  
  /**
   * Removes pending delayed runnables first, then recycles the asset bitmaps and clears the ad
   * state.
   */
  public void onDestroy()
  {
    this.closer.removeCallbacksAndMessages(null);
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
  
  public final boolean onTouchEvent(MotionEvent event)
  {
    return super.onTouchEvent(event);
  }
  
  /**
   * Over 500 ms, with acceleration, grows the whole layout from 10% to full size around its center
   * while fading it in. The root is made visible right after the animation starts.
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
