/*
 * Tracks the InMobi interstitial for AdManager by writing the static inmobiLoaded and inmobiStatus
 * fields from its callbacks, which the show paths read to choose between showing and preloading.
 * After a failed load or a dismissal, it schedules AdManager.preloadRunnable on the shared
 * handler: after a few seconds when online, after 30 seconds when offline. The loaded callback
 * sets inmobiLoaded, the interaction callback leaves it alone, and the others clear it.
 */
package com.meldavio.joy.block.lib;

import android.app.Activity;

import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.meldavio.joy.block.lib.logging.AppUtils;
import com.meldavio.joy.block.lib.logging.Logger;

import java.util.Map;

/**
 * The Inmobi interstitial listener.
 */
class InmobiInterstitialListener implements IMInterstitialListener{

    /**
     * Used only to check connectivity when a retry is scheduled.
     */
    private final Activity activity;

    InmobiInterstitialListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onInterstitialInteraction(IMInterstitial imInterstitial, Map map) {
        // 广告交互
    }

    @Override
    public void onInterstitialLoaded(IMInterstitial imInterstitial) {
        AdManager.inmobiLoaded = true;
        Logger.debugWithTag("Ads.Inmobi","inmobi InterstitialAd onInterstitialLoaded...");
        AdManager.inmobiStatus = 2;
    }

    @Override
    public void onInterstitialFailed(IMInterstitial imInterstitial, IMErrorCode imErrorCode) {
        AdManager.inmobiLoaded = false;
        Logger.debugWithTag("Ads.Inmobi","inmobi InterstitialAd onInterstitialFailed...");
        // nextInt(3) gives 0 to 2, so the retry waits 2, 3 or 4 seconds; a draw of 1 gives 3000
        // ms.
        int repeatTime = AdManager.random.nextInt(3) + 2;//取2-4秒之间的随机间隔
        Logger.debugWithTag("Ads.Inmobi","Preload ad for next request after "+repeatTime+" seconds!");
        // Removing first means a new failure replaces any pending retry instead of adding a second
        // one.
        AdManager.handler.removeCallbacks(AdManager.preloadRunnable);
        if(AppUtils.isOnline(activity)){
            AdManager.handler.postDelayed(AdManager.preloadRunnable, repeatTime * 1000);
        }else{
            AdManager.handler.postDelayed(AdManager.preloadRunnable, 30000);
        }
        AdManager.inmobiStatus = 3;
    }

    @Override
    public void onLeaveApplication(IMInterstitial imInterstitial) {
        AdManager.inmobiLoaded = false;
        Logger.debugWithTag("Ads.Inmobi","inmobi InterstitialAd onLeaveApplication...");
        AdManager.inmobiStatus = 1;
    }

    @Override
    public void onShowInterstitialScreen(IMInterstitial imInterstitial) {
        AdManager.inmobiLoaded = false;
        Logger.debugWithTag("Ads.Inmobi","inmobi InterstitialAd onShowInterstitialScreen...");
        // Status 0 lets the next showSuccessAd or showPauseAd queue a preload while nothing is
        // loaded.
        AdManager.inmobiStatus = 0;
    }


    @Override
    public void onDismissInterstitialScreen(IMInterstitial imInterstitial) {
        AdManager.inmobiLoaded = false;
        Logger.debugWithTag("Ads.Inmobi","inmobi InterstitialAd onDismissInterstitialScreen,preload next request");
        // nextInt(2) gives 0 or 1, so the next preload waits 2 or 3 seconds.
        int repeatTime = AdManager.random.nextInt(2) + 2;//取2-3秒之间的随机间隔
        Logger.debugWithTag("Ads.Inmobi","Preload ad for next request after "+repeatTime+" seconds!");
        AdManager.handler.removeCallbacks(AdManager.preloadRunnable);
        if(AppUtils.isOnline(activity)){
            AdManager.handler.postDelayed(AdManager.preloadRunnable, repeatTime * 1000);
        }else{
            AdManager.handler.postDelayed(AdManager.preloadRunnable, 30000);
        }
        AdManager.inmobiStatus = 4;
    }
}
