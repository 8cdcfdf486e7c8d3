/*
 * Manages one TopOn interstitial for an activity. onCreate builds the ad object when the id is
 * valid, loadInterstitial requests an ad, and showInter displays it if the SDK reports it ready.
 * The listener keeps interIsLoaded up to date. It also forwards click (122), show (119) and close
 * (120) events, with type "2", to native code through WJUtils.call_cpp_back. Closing an ad starts
 * the next load.
 */
package com.fenvabex.libtoponad.ads;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

public class TopOnInterstitialAd {
    private ATInterstitial atInterstitial;
    private Activity mActivity;
    private boolean interIsLoaded;

    public boolean isInterIsLoaded() {
        return interIsLoaded;
    }

    public TopOnInterstitialAd(Activity activity) {
        mActivity = activity;
    }

    public void onCreate(String interstitialId) {
        // An invalid id leaves atInterstitial null, so loadInterstitial does nothing and showInter
        // always returns false.
        if (!TopOnValidAdId.topOnValidAdId.isValidAdUnitId(interstitialId)) {
            LogUtils.W("Check Manifest Interstitial Id.");
            return;
        }
        atInterstitial = new ATInterstitial(mActivity, interstitialId);
        atInterstitial.setAdListener(interstitialListener);
    }

    private ATInterstitialListener interstitialListener = new ATInterstitialListener() {
        @Override
        public void onInterstitialAdLoaded() {
            LogUtils.D("TopOn Interstitial OnInterstitialAdLoaded.");
            interIsLoaded = true;
        }

        @Override
        public void onInterstitialAdLoadFail(AdError adError) {
            LogUtils.E("TopOn Interstitial OnInterstitialAdLoadFail." + adError.printStackTrace());
            // A failure triggers no retry here. The next load comes from showInter's fallback or
            // from a close.
            interIsLoaded = false;
        }

        @Override
        public void onInterstitialAdClicked(ATAdInfo entity) {
            LogUtils.D("TopOn Interstitial OnInterstitialAdClicked." + entity.toString());
            WJUtils.call_cpp_back(0, "2", 122);
        }

        @Override
        public void onInterstitialAdShow(ATAdInfo entity) {
            LogUtils.D("TopOn Interstitial OnInterstitialAdShow." + entity.toString());
            WJUtils.call_cpp_back(0, "2", 119);
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo entity) {
            LogUtils.D("TopOn Interstitial OnInterstitialAdClose." + entity.toString());
            WJUtils.call_cpp_back(0, "2", 120);
            // The ad that was just shown is consumed, so the flag drops and a fresh load begins at
            // once.
            interIsLoaded = false;
            loadInterstitial();
        }

        @Override
        public void onInterstitialAdVideoStart(ATAdInfo entity) {
            LogUtils.D("TopOn Interstitial OnInterstitialAdVideoStart." + entity.toString());
        }

        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo entity) {
        }

        @Override
        public void onInterstitialAdVideoError(AdError adError) {

        }
    };

    public void loadInterstitial() {
        if (atInterstitial != null) atInterstitial.load();
    }

    public boolean showInter() {
        // Readiness comes from the SDK's isAdReady, not from interIsLoaded. If the ad is not
        // ready, a load is requested and false is returned so the caller can carry on without an
        // ad.
        if (atInterstitial != null && atInterstitial.isAdReady()) {
            atInterstitial.show(mActivity);
            return true;
        } else {
            loadInterstitial();
            return false;
        }
    }
}
