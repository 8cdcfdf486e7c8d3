/*
 * Manages one TopOn rewarded video for an activity, following the same create, load and show flow
 * as the interstitial. onCreate builds the ad object only for a valid id. showRewardVideo plays
 * the ad when the SDK reports it ready, and otherwise requests a load. The listener tracks
 * rewardVideoIsLoaded and sends events with type "3" to native code: play start 54, reward 53 and
 * close 55. A close starts the next load.
 */
package com.fenvabex.libtoponad.ads;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

public class TopOnRewardVideoAd {
    private ATRewardVideoAd atRewardVideoAd;
    private Activity mActivity;
    private boolean rewardVideoIsLoaded;

    public boolean isRewardVideoIsLoaded() {
        return rewardVideoIsLoaded;
    }

    public TopOnRewardVideoAd(Activity activity) {
        mActivity = activity;
    }

    public void onCreate(String rewardVideoId) {
        // An invalid id leaves atRewardVideoAd null, so loadRewardVideo does nothing and
        // showRewardVideo returns false.
        if (!TopOnValidAdId.topOnValidAdId.isValidAdUnitId(rewardVideoId)) {
            LogUtils.W("Check Manifest Reward Video Id.");
            return;
        }
        atRewardVideoAd = new ATRewardVideoAd(mActivity, rewardVideoId);
        atRewardVideoAd.setAdListener(rewardVideoListener);
    }

    private ATRewardVideoListener rewardVideoListener = new ATRewardVideoListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            LogUtils.D("TopOn Reward Video OnRewardedVideoAdLoaded.");
            rewardVideoIsLoaded = true;
        }

        @Override
        public void onRewardedVideoAdFailed(AdError adError) {
            LogUtils.D("TopOn Reward Video OnRewardedVideoAdFailed." + adError.printStackTrace());
            // A failure is logged at debug level and triggers no retry. A reload happens only
            // through showRewardVideo's fallback or after a close.
            rewardVideoIsLoaded = false;
        }

        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
            LogUtils.D("TopOn Reward Video OnRewardedVideoAdPlayStart." + entity.toString());
            WJUtils.call_cpp_back(0, "3", 54);
        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError,ATAdInfo entity) {
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo entity) {
            LogUtils.D("TopOn Reward Video OnRewardedVideoAdClosed." + entity.toString());
            // The shown video is used up, so the flag is cleared and a reload starts right away.
            WJUtils.call_cpp_back(0, "3", 55);
            rewardVideoIsLoaded = false;
            loadRewardVideo();
        }

        @Override
        public void onReward(ATAdInfo entity) {
            LogUtils.D("TopOn Reward Video OnReward." + entity.toString());
            // The reward has its own code, 53, separate from close (55), so native code can grant
            // it without relying on the close event.
            WJUtils.call_cpp_back(0, "3", 53);
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {

        }
    };

    public void loadRewardVideo() {
        if (atRewardVideoAd != null) atRewardVideoAd.load();
    }

    public boolean showRewardVideo() {
        // Readiness is taken from the SDK's isAdReady rather than the local flag. A false return
        // means no video played and a load was requested.
        if (atRewardVideoAd != null && atRewardVideoAd.isAdReady()) {
            atRewardVideoAd.show(mActivity);
            return true;
        } else {
            loadRewardVideo();
            return false;
        }
    }
}
