/*
 * Listens to one Google interstitial built by AdManager.loadGoogleInterstitial and shows that same
 * ad as soon as it loads; its other callbacks only log. It holds its own ad rather than
 * AdManager.interstitialAd, so it leaves interstitialLoaded untouched.
 */
package com.meldavio.joy.block.lib;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.meldavio.joy.block.lib.logging.Logger;

@SuppressWarnings("NullableProblems")
class InterstitialAdListener extends AdListener {
    private final InterstitialAd ad;

    InterstitialAdListener(InterstitialAd ad) {
        this.ad = ad;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        Logger.debugWithTag("Ads.InterstitialAd","tmp onAdClosed");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        Logger.debugWithTag("Ads.InterstitialAd","tmp onAdFailedToLoad");
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        Logger.debugWithTag("Ads.InterstitialAd","tmp onAdLeftApplication");
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        Logger.debugWithTag("Ads.InterstitialAd","tmp onAdLoaded");
        // Checks isLoaded() again before calling show() on the held ad.
        if(ad.isLoaded()) {
            ad.show();
        }
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        Logger.debugWithTag("Ads.InterstitialAd","tmp onAdOpened");
    }
}
