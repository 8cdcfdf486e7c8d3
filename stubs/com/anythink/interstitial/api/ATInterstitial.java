/*
 * Stand-in for the TopOn (AnyThink) ad SDK: the interstitial (see StandInAd). Its listener hears
 * show, then a click on it, then close.
 */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAd;

public class ATInterstitial extends StandInAd {
    private ATInterstitialListener mListener;

    public ATInterstitial(Context context, String unitId) {
        super(context, unitId);
    }

    public void setAdListener(ATInterstitialListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLoad(AdError error) {
        // Runs inside load, so the listener hears before load returns; the real SDK loads over the
        // network and reports later.
        if (error == null) mListener.onInterstitialAdLoaded(); else mListener.onInterstitialAdLoadFail(error);
    }

    public void show(Activity activity) {
        if (!take()) return;
        final ATAdInfo info = new ATAdInfo(mUnitId);
        show(activity, 0xFF2E7D32, new Runnable() {
            @Override
            public void run() {
                mListener.onInterstitialAdClicked(info);
            }
        }, new Runnable() {
            @Override
            public void run() {
                mListener.onInterstitialAdClose(info);
            }
        });
        mListener.onInterstitialAdShow(info);
    }
}
