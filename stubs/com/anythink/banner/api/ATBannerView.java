/*
 * Stand-in for the TopOn (AnyThink) ad SDK: the banner, a solid view with the word Ad. It tells its
 * listener of loads (see StandInAd) and of taps.
 */
package com.anythink.banner.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAd;

public class ATBannerView extends FrameLayout {
    private String mUnitId;
    private ATBannerListener mListener;
    private boolean mLoaded;

    public ATBannerView(Context context) {
        super(context);
        addView(StandInAd.adView(context, 0xFF1565C0));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onBannerClicked(new ATAdInfo(mUnitId));
            }
        });
    }

    public void setUnitId(String unitId) {
        mUnitId = unitId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        AdError error = StandInAd.loadError(getContext(), mUnitId);
        mLoaded = error == null;
        if (mListener == null) return;
        if (mLoaded) mListener.onBannerLoaded(); else mListener.onBannerFailed(error);
    }

    /** Releases the banner: it neither loads nor reports again. */
    public void clean() {
        mListener = null;
        mLoaded = false;
    }
}
