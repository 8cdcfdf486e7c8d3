/*
 * Stand-in for the TopOn (AnyThink) ad SDK: the rewarded video (see StandInAd). Its listener hears
 * play start; after VIDEO_MILLIS play end and the reward; then close. Closed sooner, it gives no
 * reward.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAd;

public class ATRewardVideoAd extends StandInAd {
    /**
     * Every ad plays this fixed time here; a real rewarded video lasts as long as its own clip.
     */
    static final long VIDEO_MILLIS = 15000;

    private ATRewardVideoListener mListener;

    public ATRewardVideoAd(Context context, String unitId) {
        super(context, unitId);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLoad(AdError error) {
        // Heard within load here, not later as after a real network load.
        if (error == null) mListener.onRewardedVideoAdLoaded(); else mListener.onRewardedVideoAdFailed(error);
    }

    public void show(Activity activity) {
        if (!take()) return;
        final ATAdInfo info = new ATAdInfo(mUnitId);
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable played = new Runnable() {
            @Override
            public void run() {
                mListener.onRewardedVideoAdPlayEnd(info);
                mListener.onReward(info);
            }
        };
        show(activity, 0xFF6A1B9A, new Runnable() {
            @Override
            public void run() {
                mListener.onRewardedVideoAdPlayClicked(info);
            }
        }, new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(played);
                mListener.onRewardedVideoAdClosed(info);
            }
        });
        mListener.onRewardedVideoAdPlayStart(info);
        handler.postDelayed(played, VIDEO_MILLIS);
    }
}
