/*
 * Coordinates ads and usage analytics for the app's activities through static state that persists
 * for the life of the process and is shared with the listener classes. Each activity calls initSdk
 * from onCreate. When that activity is the launcher, initSdk records the launch, builds the Google
 * and InMobi interstitial loaders and posts their runnables on the shared handler. The lifecycle
 * hooks register activities with the application, forward to the Umeng agent and pause or resume
 * the Google banner; destroying the launcher tears both banners down. The pause and success
 * triggers count their calls, then try a loaded Google interstitial, then an in-house fill ad via
 * showFillAd, then InMobi, reading the flags that the listeners write.
 */
package com.meldavio.joy.block.lib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMInterstitial;
import com.meldavio.joy.block.game.R;
import com.meldavio.joy.block.lib.activities.AdMainActivity;
import com.meldavio.joy.block.lib.activities.LandInterstitialActivity;
import com.meldavio.joy.block.lib.activities.MoreAppsListActivity;
import com.meldavio.joy.block.lib.activities.PortInterstitialActivity;
import com.meldavio.joy.block.lib.logging.AdStatus;
import com.meldavio.joy.block.lib.logging.AppUtils;
import com.meldavio.joy.block.lib.logging.Logger;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Every member is static, so banners, counters and loaded flags carry over between activities and
 * reset only when the process restarts.
 */
@SuppressWarnings({"NullableProblems", "CanBeFinal"})
public class AdManager {
    // Counts showPauseAd calls since the process started. An ad is attempted only when the count
    // is a multiple of GameConfig.adPauseCount.
    private static int pauseCount = 0;
    // Counts showSuccessAd calls since the process started. An ad is attempted only when the count
    // is a multiple of GameConfig.adSuccessCount.
    private static int successCount = 0;
    private static int loadCount = 0;
    // Set to GameConfig.appStartCount - 1 when the launcher starts, and raised by one each time
    // showFillAd actually starts an activity. It is passed to the app's pick methods.
    static int launchCount = 0;
    // The one Google banner shared by every activity. showGoogleBanner moves it between
    // containers, and it is destroyed and nulled when its unit id no longer matches the config or
    // when the launcher activity is destroyed.
    static AdView bannerAd;
    // Reused across launches; initGoogleInterstitial replaces it only when
    // GameConfig.interstitialAdUnitId differs from its unit id.
    static InterstitialAd interstitialAd;// 谷歌全屏
    // Written by whichever banner was created most recently, from the reflective setAlpha lookup.
    public static boolean alphaSupported = false; //是否支持设置透明度
    // The show paths require both this flag and isLoaded() on the current object.
    // initGoogleInterstitial clears it when it swaps in a new ad object.
    static boolean interstitialLoaded = false; // 谷歌全屏广告加载标志

    //随机数,用于产生随机的预加载间隔
    static final Random random = new Random();
    // Created with the looper of the thread that first loads this class. The show and preload
    // runnables and the InMobi retries are all posted to it.
    static final Handler handler = new Handler();
    //广告展示线程
    static Runnable showAdRunnable = null;
    // Set in initAdLoaders. It is re-posted by the show paths when InMobi has nothing loaded, and
    // by InmobiInterstitialListener after a failed load or a dismissal.
    static Runnable preloadRunnable = null;
    //广告加载重试次数
    static int adRetryCount = 0;
    //备用方案计数
    private static int alternateCount = 0;

    // Created only once, and only when GameConfig.inmobiAppId is non-empty. Every caller checks it
    // for null.
    static IMInterstitial inmobiInterstitial;
    // Created on the first showInmobiBanner call and then reused, moving between containers the
    // same way bannerAd does.
    private static IMBanner inmobiBanner;
    //是否加载成功
    static boolean inmobiLoaded = false;
    //Inmobi全屏广告当前状态
    static int inmobiStatus = 0; // 0:shown 1:left application 2:loaded 3:fail 4:dismissed

    /**
     * 初始化统计SDK和广告
     *
     * @param activity 广告所处的activity
     */
    public static void initSdk(Activity activity) {
        // The cast requires the Application subclass to be ApplicationListener; any other class
        // throws ClassCastException here before any setup runs.
        ApplicationListener app = (ApplicationListener) activity.getApplication();
        // 注册当前活动
        app.registerActivity(activity);
        // 调试模式
        boolean debugEnabled = AppSettings.isDebugMode();
        // 友盟SDK
        MobclickAgent.setDebugMode(debugEnabled);
        // The logger's debug output follows the same setting as the analytics SDK.
        Logger.debugEnabled = debugEnabled;
        // 会话时长设置为60秒
        MobclickAgent.setSessionContinueMillis(30 * 1000 * 2);
        // 更新配置
        MobclickAgent.updateOnlineConfig(activity);
        Logger.debug(activity + " onCreate method call");
        // 判断是否为主要的活动
        try {
            // Only the activity matching the package's launch intent sets up ads; other activities
            // go straight to the InMobi initialization below. If getLaunchIntentForPackage returns
            // null, the call on launcherIntent throws and the catch swallows it.
            String packName = activity.getPackageName();
            PackageManager pm = activity.getPackageManager();
            Intent launcherIntent = pm.getLaunchIntentForPackage(packName);
            if (activity.getComponentName().equals(launcherIntent.getComponent())) {
                // The launch is recorded before getLaunchCount, so appStartCount includes this
                // launch. On the third launch appStartCount is 3 and launchCount is 2.
                app.settings.recordLaunch();
                // 初始化Ad内容
                initAdLoaders(activity);
                // 展示广告
                if (showAdRunnable != null) {
                    // Posted rather than run directly, so the Google task runs in a later message
                    // on the handler's looper, not inside onCreate.
                    handler.post(showAdRunnable);
                }
                // 预加载广告
                if (preloadRunnable != null) {
                    handler.post(preloadRunnable);
                }

                // appStartCount feeds showStartAd, which returns early while it is 1 or less.
                GameConfig.appStartCount = app.settings.getLaunchCount();
                launchCount = GameConfig.appStartCount - 1;

                app.getNotifier().scheduleLaunchAd(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs for every activity, not just the launcher. A null or empty id skips InMobi, and
        // initInmobiInterstitial also skips creating the interstitial in that case.
        if (!TextUtils.isEmpty(GameConfig.inmobiAppId)) {
            InMobi.initialize(activity, GameConfig.inmobiAppId);
        }
    }

    /**
     * 显示启动也就是安装广告
     *
     * @param activity  The Activity.
     * @param showDelay 展示延迟,小于等于0时表示立刻展示.
     */
    public static void showStartAd(Activity activity, int showDelay) {
        // On the first launch after install, recordLaunch makes appStartCount 1, so no start
        // interstitial is shown.
        if (GameConfig.appStartCount <= 1) {
            Logger.debug("app start count is " + GameConfig.appStartCount
                    + ",is install now,so return launcherApp");
            return;
        }
        Logger.debug("app start count is " + GameConfig.appStartCount
                + ",so show ad style " + GameConfig.interstitialStyle);
        InterstitialTask task = new InterstitialTask(activity);
        // With a positive delay, the task is wrapped in UiThreadTask and posted on the shared
        // handler. Otherwise runOnUiThread runs it at once when the caller is already on the UI
        // thread, and queues it when not.
        if (showDelay > 0)
            handler.postDelayed(new UiThreadTask(activity, task), showDelay);
        else
            activity.runOnUiThread(task);
    }


    // Places the shared InMobi banner in adContainer, creating it on first use. The size code is
    // read from the screen only at creation, so a later rotation keeps the original size.
    public static void showInmobiBanner(Activity activity, LinearLayout adContainer) {
        if (adContainer == null) return ;
        boolean needInit = false;
        if (inmobiBanner == null) {
            inmobiBanner = new IMBanner(activity, GameConfig.inmobiAppId,
                    getBannerSize(activity));
            // 支持透明度,就再加透明度
            try {
                // getMethod throws, rather than returning null, when setAlpha is missing, so that
                // case lands in the catch and marks alpha as unsupported. Alpha is applied only
                // when adAlpha is below 1.
                Class<?> cls = inmobiBanner.getClass();
                Method method = cls.getMethod("setAlpha", float.class);
                if (method != null) {
                    if (GameConfig.adAlpha < 1f) {
                        float alpha = GameConfig.adAlpha;
                        method.invoke(inmobiBanner, alpha);
                    }
                    alphaSupported = true;
                }
            } catch (Throwable e) {
                alphaSupported = false;
            }
        }
        // 是否需要重新添加
        ViewParent pt = inmobiBanner.getParent();
        // A parentless banner is added. One already in this container stays as it is. One in
        // another ViewGroup is detached by clearing that whole container, which also drops the
        // container's other children, and then re-added. With any other kind of parent, nothing is
        // added.
        if (pt == null) {
            needInit = true;
        } else {
            if (pt == adContainer) {
                needInit = false;
                Logger.debug("imbanner is in this adContainer..." +
                        adContainer);
            } else {
                boolean remove = false;
                if (pt instanceof ViewGroup) {
                    // 之前的移出掉
                    remove = true;
                    ((ViewGroup) pt).removeAllViews();
                }
                Logger.debug("imbanner now add to new adContainer..." +
                        adContainer);
                needInit = remove;
            }
        }

        if (needInit) {
            // The target container is cleared first, so the banner ends up as its only child.
            adContainer.removeAllViews();
            // 设置水平居中的布局参数
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            params.gravity = Gravity.CENTER_HORIZONTAL;
            inmobiBanner.setLayoutParams(params);

            // 广告的刷新间隔为45秒
            inmobiBanner.setRefreshInterval(45);
            // 加载广告

            inmobiBanner.loadBanner();

            adContainer.addView(inmobiBanner);
        }
    }


    /**
     * Activity恢复时调用
     *
     * @param activity activity
     */

    public static void onActivityResume(Activity activity) {
        Logger.debug(activity + " onResume method call");

        // Pairs with unregisterActivity in onActivityPause and onActivityDestroy; initSdk also
        // registers the activity at creation.
        ApplicationListener app = (ApplicationListener) activity.getApplication();
        app.registerActivity(activity);
        MobclickAgent.onResume(activity);
        // Only the Google banner is resumed here; the InMobi banner gets no pause or resume calls
        // in these hooks.
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    /**
     * 显示谷歌广告
     *
     * @param activity 活动
     */
    public static void showGoogleBanner(Activity activity, LinearLayout adContainer) {
        // GameConfig.adbDelay is in seconds since install. Positive: wait that long; 3600 shows
        // banners only after one hour. Negative: always show. Zero: never show.
        long time = AppSettings.getInstallTime();
        // 根据安装时长判断是否可以展示广告
        boolean idleEnabled = false;
        if (GameConfig.adbDelay > 0) {
            // 1000 * adbDelay is int arithmetic, so adbDelay must stay at or below 2147483 for
            // the product not to overflow.
            idleEnabled = (System.currentTimeMillis() - time) > 1000 * GameConfig.adbDelay;
        } else if (GameConfig.adbDelay < 0) {
            idleEnabled = true;
        }
        if (!idleEnabled) {
            return;
        }
        // With googleAdsEnabled false, the Google path is skipped entirely and the InMobi banner is
        // used instead, but only when an app key exists.
        if (!GameConfig.googleAdsEnabled) {
            if (!TextUtils.isEmpty(GameConfig.inmobiAppId))
                showInmobiBanner(activity, adContainer);
            return;
        }
        // The container is checked only after the InMobi branch, because showInmobiBanner does its
        // own null check.
        if (adContainer == null) {
            return;
        }
        boolean needInit = false;
        // The first call creates the banner. Later calls rebuild it only when
        // GameConfig.bannerAdUnitId no longer matches the banner's unit id.
        if (bannerAd == null) {
            // 创建广告
            createGoogleBanner(activity);
        } else {
            // 谷歌广告标示
            String adUnitId = bannerAd.getAdUnitId();
            if (!GameConfig.bannerAdUnitId.equals(adUnitId)) {
                Logger.debugWithTag("Ads.Banner", "ad unit id is not same,config id:" + GameConfig.bannerAdUnitId
                        + ",init id:" + adUnitId);
                // A rebuild happens only when the old banner has a ViewGroup parent; a detached
                // banner with a stale id is kept and reused as it is.
                ViewParent parent = bannerAd.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeAllViews();
                    bannerAd.destroy();
                    bannerAd = null;
                    createGoogleBanner(activity);
                }
            }
        }
        // bannerAd is non-null here on every path above, because each destroy is followed at once
        // by createGoogleBanner.
        Logger.debugWithTag("Ads.Banner", "ad unit id " + bannerAd.getAdUnitId());
        ViewParent pt = bannerAd.getParent();
        if (pt == null) {
            needInit = true;
        } else {
            if (pt == adContainer) {
                needInit = false;
                Logger.debugWithTag("Ads.Banner", "ad is in this adContainer..." +
                        adContainer);
            } else {
                boolean remove = false;
                if (pt instanceof ViewGroup) {
                    // 之前的移出掉
                    remove = true;
                    ((ViewGroup) pt).removeAllViews();
                }
                Logger.debugWithTag("Ads.Banner", "ad now add to new adContainer..." +
                        adContainer);
                needInit = remove;
            }
        }
        // 需要重新添加
        if (needInit) {
            // Each re-attach issues a fresh loadAd, so moving the banner to another container
            // requests a new ad, while finding it already in this container does not.
            adContainer.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // The banner request carries no location or keywords, unlike the one in
            // loadGoogleInterstitial.
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            AdRequest adRequest = adRequestBuilder.build();
            adContainer.addView(bannerAd, params);
            bannerAd.loadAd(adRequest);
        }
    }


    /**
     * Activity停止时调用
     *
     * @param activity activity
     */
    public static void onActivityPause(Activity activity) {
        Logger.debug(activity + " onPause method call");
        ApplicationListener app = (ApplicationListener) activity.getApplication();
        // Unregisters whichever activity is pausing; onActivityResume registers it again.
        app.unregisterActivity(activity);
        MobclickAgent.onPause(activity);
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    /**
     * Activity销毁时调用
     *
     * @param activity activity
     */

    public static void onActivityDestroy(Activity activity) {
        Logger.debug(activity + " onDestroy method call");
        ApplicationListener app = (ApplicationListener) activity.getApplication();
        app.unregisterActivity(activity);
        String packName = activity.getPackageName();
        PackageManager pm = activity.getPackageManager();
        Intent launcherIntent = pm.getLaunchIntentForPackage(packName);
        // 如果恰好是退出时,就要移除广告
        if (activity.getComponentName().equals(launcherIntent.getComponent())) {
            Logger.debug("app exit,so ad destroy");
            // 谷歌广告
            if (bannerAd != null) {
                ViewParent pt = bannerAd.getParent();
                if (pt instanceof ViewGroup) {
                    ((ViewGroup) pt).removeView(bannerAd);
                }
                // Nulling after destroy makes the next showGoogleBanner build a fresh banner
                // instead of reusing a destroyed one.
                bannerAd.destroy();
                bannerAd = null;
            }

            if (inmobiBanner != null) {
                ViewParent pt = inmobiBanner.getParent();
                if (pt instanceof ViewGroup) {
                    ((ViewGroup) pt).removeView(inmobiBanner);
                }
                inmobiBanner.destroy();
                inmobiBanner = null;
            }

            if (showAdRunnable != null) {
                // The pending runnables are removed, but the interstitial objects, their listeners
                // and the loaded flags stay in the static fields.
                handler.removeCallbacks(showAdRunnable);
            }

            if (preloadRunnable != null) {
                handler.removeCallbacks(preloadRunnable);
            }
        }
    }

    /**
     * 获取banner尺寸常量
     *
     * @param activity The activity instance
     * @return The Inmobi banner size code.
     */
    public static Integer getBannerSize(Activity activity) {
        // Returns the code of the largest InMobi size whose dp width and height, multiplied by the
        // screen density, fit the screen in pixels.
        WindowManager w = (WindowManager) activity
                .getSystemService(Activity.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        double mWidthPixels = metrics.widthPixels;
        double mHeightPixels = metrics.heightPixels;

        // Inmobi 横幅尺寸代码及其宽高(dp),从大到小
        int count = 3;
        int[][] array = new int[count][3];
        int a = 0;
        array[a][0] = 11;
        array[a][1] = 728;
        array[a][2] = 90;
        a++;
        array[a][0] = 12;
        array[a][1] = 468;
        array[a][2] = 60;
        a++;
        array[a][0] = 15;
        array[a][1] = 320;
        array[a][2] = 50;
        // Entries run from largest to smallest, and the first fit wins. Example: at density 2.0 on
        // a 720x1280 px screen, 728*2=1456 and 468*2=936 exceed 720, while 320*2=640 and 50*2=100
        // fit, so 15 is returned.
        for (int i = 0, l = array.length; i < l; i++) {
            if (array[i][1] * (double) metrics.density <= mWidthPixels
                    && array[i][2] * (double) metrics.density <= mHeightPixels) {
                return array[i][0];
            }
        }
        // Used when nothing fits, such as a screen narrower than 320dp; it is the same code as the
        // smallest entry.
        return 15;
    }


    /**
     * 显示成功Ad
     *
     * @param activity Activity.
     */
    public static void showSuccessAd(Activity activity) {
        // An adSuccessCount of zero or less turns success ads off. With adSuccessCount 3, an ad is
        // attempted on calls 3, 6, 9 and so on.
        if (GameConfig.adSuccessCount > 0) {
            // 自增,当成功次数表示成功一次
            successCount++;
            Logger.debugWithTag("Ads.InterstitialAd", "Success Ad Call,Config is " + GameConfig.adSuccessCount
                    + ", current success count " + successCount);
            if (successCount % GameConfig.adSuccessCount == 0) {
                // 优先展示谷歌全屏广告
                boolean showed = false;
                // 已加载，谷歌全屏
                if (GameConfig.googleAdsEnabled && interstitialLoaded && interstitialAd != null && interstitialAd.isLoaded()) {
                    long st = System.currentTimeMillis();
                    // The timing measures only how long show() blocks the caller, not how long the
                    // ad stays on screen.
                    interstitialAd.show();
                    long duration = System.currentTimeMillis() - st;
                    double sec = duration / 1000.0;
                    Logger.debugWithTag("Ads.InterstitialAd", "success ad use time:" + sec + " seconds");

                    Logger.debugWithTag("Ads.InterstitialAd", "Google InterstitialAd ready loaded,so success ad is success...");
                    // 谷歌全屏广告加载完毕
                    showed = true;
                }
                if (!showed) {
                    // alternateCount is shared with showPauseAd, so the fill ad is tried on every
                    // other fallback across both triggers: at counts 0, 2 and 4 it is tried, while
                    // odd counts go straight to InMobi.
                    if (alternateCount % 2 == 0) {
                        // 展示广告
                        showed = showFillAd(activity);
                    }
                    // +++++++++++ Inmobi Code ++++++++
                    if (!showed && inmobiInterstitial != null) {
                        // 加载结束
                        if (inmobiLoaded) {
                            // Shows the preloaded InMobi ad; the listener clears inmobiLoaded once
                            // the screen appears.
                            inmobiInterstitial.show();
                        } else if (inmobiStatus == 0) {
                            // Removing first stops a second copy from queuing behind a delayed
                            // retry already pending.
                            handler.removeCallbacks(preloadRunnable);
                            handler.post(preloadRunnable);
                        }
                    }
                    // Incremented only when Google did not show, so Google successes do not shift
                    // the alternation.
                    alternateCount++;
                }
            }
        }
    }

    public static void showInterstitial(Activity activity) {
        // Hands SuccessAdTask to the UI thread, so callers may be on any thread.
        activity.runOnUiThread(new SuccessAdTask(activity));
    }
    /**
     * 显示暂停Ad
     *
     * @param activity Activity.
     */
    public static void showPauseAd(Activity activity) {
        // An adPauseCount of zero or less turns pause ads off. Otherwise only every adPauseCount-th
        // call continues; with adPauseCount 2 that is calls 2, 4, 6.
        if (GameConfig.adPauseCount <= 0) {
            //不显示
            return;
        }
        //自增
        pauseCount++;
        Logger.debugWithTag("Ads.InterstitialAd", "Pause Ad Call,Config is " + GameConfig.adPauseCount
                + ", current pause count " + pauseCount);
        if ((pauseCount % GameConfig.adPauseCount) != 0) {
            return;
        }
        // 优先展示谷歌全屏广告
        boolean showed = false;
        // 已加载，谷歌全屏
        if (GameConfig.googleAdsEnabled && interstitialLoaded && interstitialAd != null && interstitialAd.isLoaded()) {
            long st = System.currentTimeMillis();
            interstitialAd.show();
            long duration = System.currentTimeMillis() - st;
            double sec = duration / 1000.0;
            Logger.debugWithTag("Ads.InterstitialAd", "pause ad use time:" + sec + " seconds");
            Logger.debugWithTag("Ads.InterstitialAd", "Google InterstitialAd ready loaded,so pause ad is success...");
            // 谷歌全屏广告加载完毕
            showed = true;
        }
        if (!showed) {
            if (alternateCount % 2 == 0) {
                // 展示广告
                showed = showFillAd(activity);
            }
            // +++++++++++ Inmobi Code ++++++++
            if (!showed && inmobiInterstitial != null) {
                // 加载结束
                if (inmobiLoaded) {
                    inmobiInterstitial.show();
                } else if (inmobiStatus == 0) {
                    handler.removeCallbacks(preloadRunnable);
                    handler.post(preloadRunnable);
                }
            }
            alternateCount++;
        }
    }



    /**
     * 显示互推广告
     *
     * @param activity The Activity
     */
    public static void showFullscreenAd(Activity activity) {
        // Hands PauseAdTask to the UI thread.
        activity.runOnUiThread(new PauseAdTask(activity));
    }

    /**
     * 展示填充广告
     *
     * @param activity 这个活动显示
     * @return 是否显示成功
     */
    public static boolean showFillAd(Activity activity) {
        // Always true in this method; it is passed to every pick method and every createIntent
        // call.
        boolean isPauseCall = true;
        Intent intent = null;

        // An even fillAdStyle picks the full-screen game ad, and an odd one picks an image ad by
        // orientation. A negative odd fillAdStyle gives -1 in Java, matching neither branch, so
        // nothing is shown.
        int callFlag = GameConfig.fillAdStyle % 2;
        //广告状态开关
        String code =MobclickAgent.getConfigParams(activity, "ad_fill");
        //应用扩展
        ApplicationListener app = (ApplicationListener) activity.getApplicationContext();
        Map<String, String> attrs = AppUtils.parseParams(code);
        // The remote per-day counts are multiplied by getDaysSinceFirstLaunch. With the fallback
        // of 3 and an index of 5, execount, nocount and sumcount all become 15; an index of 0
        // makes all three 0.
        int index = AppUtils.getDaysSinceFirstLaunch();
        // 默认值为每天次数
        int exec = AppUtils.parseIntOr(attrs.get("execount"), 3) * index;
        int no = AppUtils.parseIntOr(attrs.get("nocount"), 3) * index;
        int total = AppUtils.parseIntOr(attrs.get("sumcount"), 3) * index;
        // 保证规则
        attrs.put("execount", String.valueOf(exec));
        attrs.put("nocount", String.valueOf(no));
        attrs.put("sumcount", String.valueOf(total));
        if (callFlag == 0) {
            // 模式0展示全屏游戏广告
            Map<String, String> values = app.pickFullScreenAd(activity, attrs, launchCount, isPauseCall);
            // 展示游戏
            if (values != null && values.size() > 0) {
                intent = AdMainActivity.createIntent(activity,
                        values.get("pname"),
                        values.get("img"),
                        0,
                        isPauseCall);
            }
        } else if (callFlag == 1) {
            if (AppUtils.isPortrait(activity)) {
                // 图片广告
                Map<String, String> values = app.pickBannerAd(activity, attrs, launchCount, isPauseCall);
                if (values != null && values.size() > 0) {
                    intent = PortInterstitialActivity.createIntent(activity,
                            values.get("pname"),
                            values.get("img"),
                            8,
                            isPauseCall);
                }
            } else {
                Map<String, String> values = app.pickLandscapeAd(activity, attrs, launchCount, isPauseCall);
                if (values != null && values.size() > 0) {
                    intent = LandInterstitialActivity.createIntent(activity,
                            values.get("pname"),
                            values.get("img"),
                            0,
                            isPauseCall);
                }
            }
        }
        // A null or empty map from a pick method, or a callFlag outside 0 and 1, leaves intent
        // null. The method then returns false, and the show paths fall through to InMobi.
        if (intent != null) {
            activity.startActivity(intent);
            // Incremented only when an activity is actually started, so the pick methods see
            // appStartCount - 1 plus the number of fill ads started in this process.
            launchCount++;
            return true;
        } else {
            return false;
        }
    }


    /**
     * 展示已加载的全屏广告,否则加载一个谷歌全屏广告并在加载完成后展示
     *
     * @param activity The Activity
     */
    public static void loadGoogleInterstitial(Activity activity) {
        // 已加载，谷歌全屏
        boolean ready = false;
        // Show order is a loaded Google ad, then a loaded InMobi ad. A fresh Google load follows
        // only if neither showed and googleAdsEnabled is true.
        if (GameConfig.googleAdsEnabled && interstitialLoaded && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            ready = true;
        }

        if (!ready && inmobiInterstitial != null && inmobiLoaded) {
            inmobiInterstitial.show();
            ready = true;
        }


        if (ready || !GameConfig.googleAdsEnabled) {
            return;
        }
        // Each call builds a new InterstitialAd, separate from the shared interstitialAd.
        // InterstitialAdListener shows it as soon as it loads, and no field keeps it.
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId(GameConfig.interstitialAdUnitId);
        ad.setAdListener(new InterstitialAdListener(ad));
        // Create ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Location is attached only when both flags are set and a last known location exists.
        if (GameConfig.adOptEnabled && GameConfig.sendLocation) {
            Location location = AppUtils.getLastLocation(activity);
            if (location != null) {
                adRequestBuilder.setLocation(location);
            }
        }

        // Keywords are added only when adOptEnabled is set and the list is non-null.
        if (GameConfig.adOptEnabled && GameConfig.adKeywords != null) {
            String[] strings = GameConfig.adKeywords;
            for (String str : strings) {
                adRequestBuilder.addKeyword(str);
            }
        }
        AdRequest adRequest = adRequestBuilder.build();
        // Begin loading the interstitial.
        ad.loadAd(adRequest);
    }


    /**
     * 显示对话框广告
     *
     * @param activity Activity.
     */
    public static void showDialogAd(Activity activity) {
        // rate chooses between the two tasks. Both run on the UI thread.
        if (GameConfig.rate) {
            // Either task runs through runOnUiThread, so callers may be on any thread.
            activity.runOnUiThread(new AdFillTask(activity));
        } else {
            activity.runOnUiThread(new StoreLinkTask(activity));
        }
    }

    /**
     * 分享应用
     *
     * @param activity The activity
     */
    public static void shareApp(Activity activity) {
        // Any exception, such as no app handling ACTION_SEND, is swallowed and the call simply
        // does nothing.
        try {
            Intent localIntent = new Intent(Intent.ACTION_SEND);
            localIntent.setType("text/plain");
            String name = activity.getString(R.string.app_name);
            localIntent.putExtra(Intent.EXTRA_TEXT, "I have been playing " + name
                    + " and i think you might like it.Check it out from your Android"
                    + " phone: https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            localIntent.putExtra(Intent.EXTRA_SUBJECT,
                    "The Android game," + name + ",has been recommended for you");
            activity.startActivity(Intent.createChooser(localIntent, "Share game..."));
        } catch (Exception localException) {
            //Skip
        }
    }

    /**
     * 打开更多游戏
     */
    public static void openMoreApps(Activity activity) {
        // First try to open list directly.
        try {
            ApplicationListener app = (ApplicationListener) activity.getApplication();
            // A non-empty ad list opens the in-app list. Otherwise the Play Store page of one
            // random uninstalled package is opened.
            if (app.getAds() != null && app.getAds().size() > 0) {
                activity.startActivity(new Intent(activity, MoreAppsListActivity.class));
            } else {
                List<String> names = new ArrayList<>();
                // Candidates are the comma-separated pname values from ad_interstitial plus the
                // ad_msg keys, minus installed packages. A package listed in both sources appears
                // twice, which doubles its chance.
                String code = MobclickAgent.getConfigParams(activity, "ad_interstitial");
                Map<String, String> attrs = AppUtils.parseParams(code);
                String strings = attrs.get("pname");
                String[] packageNames = AppUtils.splitTrimmed(strings, ",", true);
                if (packageNames != null && packageNames.length > 0) {
                    for (String name : packageNames) {
                        if (!app.isInstalled(name)) {
                            names.add(name);
                        }
                    }
                }

                code = MobclickAgent.getConfigParams(app, "ad_msg");
                attrs = AppUtils.parseParams(code);
                for (Map.Entry<String, String> entry : attrs.entrySet()) {
                    String name = entry.getKey();
                    // Only keys that contain a dot count as package names; other ad_msg keys are
                    // ignored.
                    if (name.indexOf('.') >= 0 && !app.isInstalled(name)) {
                        names.add(name);
                    }
                }
                if (names.size() > 0) {
                    // Pick a random app that is not installed.
                    final int which = new Random().nextInt(names.size());
                    final String name = names.get(which);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + name));
                    Logger.debug("which is " + which + ",name is " + name);
                    // When the stored store status is active, the intent is pinned to the Play
                    // Store's launcher component. If the store is not installed,
                    // getLaunchIntentForPackage returns null and the outer catch ends the method
                    // without opening anything.
                    if (AdStatus.isActive(AppSettings.getGpStatus())) {
                        ComponentName componentName = activity.getPackageManager().getLaunchIntentForPackage(ApplicationListener.playStorePackage).getComponent();
                        intent.setComponent(componentName);
                    }
                    // NEW_TASK starts the store in its own task, apart from the game's.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    MobclickAgent.onEvent(activity, "more_event",
                            app.getEventParams("list[-1]", app.getAdByPackage(name, true)));
                } else {
                    // With no candidates, falls back to the developer page.
                    app.openDeveloperPage(activity);
                }
            }
        } catch (Exception e) {
            //Ignore.
        }
    }

    /**
     * 在UI线程展示兜底广告
     *
     * @param activity Activity.
     */
    public static void showLaunchAd(Activity activity) {
        // Hands FallbackAdTask to the UI thread.
        activity.runOnUiThread(new FallbackAdTask(activity));
    }

    // Builds bannerAd with a smart banner size and the configured unit id. Attaching and loading
    // happen later, in showGoogleBanner.
    private static void createGoogleBanner(Activity activity) {
        // 新建广告
        bannerAd = new AdView(activity);
        bannerAd.setAdUnitId(GameConfig.bannerAdUnitId);
        bannerAd.setAdSize(AdSize.SMART_BANNER);
        bannerAd.setAdListener(new BannerAdListener());

        // 支持透明度,就再加透明度
        try {
            Class<?> cls = bannerAd.getClass();
            // Same reflective check as for the InMobi banner: a missing setAlpha throws into the
            // catch, and alpha is applied only below 1.
            Method method = cls.getMethod("setAlpha", float.class);
            if (method != null) {
                if (GameConfig.adAlpha < 1f) {
                    float alpha = GameConfig.adAlpha;
                    method.invoke(bannerAd, alpha);
                }
                alphaSupported = true;
            }
        } catch (Throwable e) {
            alphaSupported = false;
        }
    }


    // The Google interstitial and showAdRunnable exist only when googleAdsEnabled is true. InMobi
    // is always attempted and skips itself without a key. preloadRunnable is replaced on every call.
    private static void initAdLoaders(Activity activity) {
        if (GameConfig.googleAdsEnabled) {
            // 初始化广告
            // Google Code
            initGoogleInterstitial(activity);

            // 展示广告线程
            showAdRunnable = new AdmobRequestTask(activity);
        }
        // Inmobi Code
        initInmobiInterstitial(activity);
        // 预加载广告
        preloadRunnable = new InmobiPreloadTask();
    }

    // The first creation resets adRetryCount and uses AdmobInterstitialListener. A replacement
    // after a unit-id change clears interstitialLoaded, keeps adRetryCount and uses
    // AdmobInterstitialSimpleListener instead.
    private static void initGoogleInterstitial(Activity activity) {
        if (interstitialAd == null) {
            adRetryCount = 0;
            // Create an InterstitialAd object.
            interstitialAd = new InterstitialAd(activity);
            // Set the adUnitId for the interstitial.
            interstitialAd.setAdUnitId(GameConfig.interstitialAdUnitId);
            interstitialAd.setAdListener(new AdmobInterstitialListener(activity));
        } else {
            String adUnitId = interstitialAd.getAdUnitId();
            // When the id matches, the existing object and its loaded state are kept.
            if (!GameConfig.interstitialAdUnitId.equals(adUnitId)) {
                Logger.debugWithTag("Ads.InterstitialAd", "ad unit id is not same,config id:" + GameConfig.interstitialAdUnitId
                        + ",init id:" + adUnitId);
                interstitialLoaded = false;
                // Create an InterstitialAd object.
                interstitialAd = new InterstitialAd(activity);
                // Set the adUnitId for the interstitial.
                interstitialAd.setAdUnitId(GameConfig.interstitialAdUnitId);
                interstitialAd.setAdListener(new AdmobInterstitialSimpleListener(activity));
            }
        }
    }

    private static void initInmobiInterstitial(Activity activity) {
        // The listener keeps the activity passed here and uses it for connectivity checks on every
        // later retry.
        if (inmobiInterstitial == null && !TextUtils.isEmpty(GameConfig.inmobiAppId)) {
            inmobiInterstitial = new IMInterstitial(activity, GameConfig.inmobiAppId);
            // You can set app id's
            inmobiInterstitial.setAppId(GameConfig.inmobiAppId);
            // We now set the listener to receive callbacks.
            inmobiInterstitial.setIMInterstitialListener(new InmobiInterstitialListener(activity));
        }
    }
}
