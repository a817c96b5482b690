/*
 * Logs each Google banner lifecycle callback under the Ads.Banner tag after calling the base
 * AdListener, without changing any state.
 */
package com.meldavio.joy.block.lib;

import com.google.android.gms.ads.AdListener;
import com.meldavio.joy.block.lib.logging.Logger;

class BannerAdListener extends AdListener {
    @Override
    public void onAdClosed() {
        super.onAdClosed();
        Logger.debugWithTag("Ads.Banner","Google Banner onAdClosed...");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        Logger.debugWithTag("Ads.Banner","Google Banner onAdFailedToLoad...");
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        Logger.debugWithTag("Ads.Banner","Google Banner onAdLeftApplication...");
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // Reads the static AdManager.bannerAd, so the logged id belongs to the current shared
        // banner.
        Logger.debugWithTag("Ads.Banner","Google Banner onAdLoaded,ad unit id:"+ AdManager.bannerAd.getAdUnitId());
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        Logger.debugWithTag("Ads.Banner","Google Banner onAdOpened...");
    }
}
