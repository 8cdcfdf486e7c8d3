/*
 * Manages one TopOn banner inside a frame that starts hidden and sits in a RelativeLayout the
 * caller provides. Calls are expected in this order: construct, then onCreate with a valid unit
 * id, which builds the view and its container, then loadBanner, then showBanner or hideBanner.
 * removeBanner detaches and clears everything, and onDestory cancels pending retries. The listener
 * sets banIsLoaded, and after a failure it schedules reloads with growing delays. When isUnity is
 * set, show and hide also report their state through WJUtils.call_cpp_back, while clicks are
 * reported either way.
 */
package com.fenvabex.libtoponad.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

public class TopOnBannerAd {
    private FrameLayout mBannerViewContainer;
    private ATBannerView atBannerView;
    private Activity mActivity;
    private RelativeLayout mParentContainer;
    /**
     * isUnity decides whether show and hide send native callbacks. banIsLoaded is set only by a
     * successful load and is cleared on failure, close and removal.
     */
    private boolean isUnity, banIsLoaded;
    private Handler retryHandler;

    public boolean isBanIsLoaded() {
        return banIsLoaded;
    }

    public TopOnBannerAd(Activity activity, RelativeLayout parentContainer, boolean isUnity) {
        mActivity = activity;
        mParentContainer = parentContainer;
        this.isUnity = isUnity;
        retryHandler = new Handler();
    }

    public void onCreate(String bannerId) {
        // An invalid id leaves atBannerView and the container null, so loading and showing do
        // nothing and banIsReady returns false.
        if (!TopOnValidAdId.topOnValidAdId.isValidAdUnitId(bannerId)) {
            LogUtils.W("Check Manifest Banner Id.");
            return;
        }
        atBannerView = new ATBannerView(mActivity);
        atBannerView.setUnitId(bannerId);
        atBannerView.setBannerAdListener(topOnGenBanListener);
        initBannerContainer();
    }

    private ATBannerListener topOnGenBanListener = new ATBannerListener() {
        @Override
        public void onBannerLoaded() {
            LogUtils.D("TopOn Banner OnBannerLoaded.");
            banIsLoaded = true;
        }

        @Override
        public void onBannerFailed(AdError adError) {
            LogUtils.E("TopOn Banner OnBannerFailed." + adError.printStackTrace());
            banIsLoaded = false;
            // Every failure schedules one delayed reload through retryLoad until the step limit is
            // reached.
            retryLoad();
        }

        @Override
        public void onBannerClicked(ATAdInfo entity) {
            LogUtils.D("TopOn Banner OnBannerClicked." + entity.toString());
            WJUtils.call_cpp_back(0, "1", 122);
        }

        @Override
        public void onBannerShow(ATAdInfo entity) {
            LogUtils.D("TopOn Banner OnBannerShow.");
        }

        @Override
        public void onBannerClose(ATAdInfo entity) {
            LogUtils.D("TopOn Banner OnBannerClose." + entity.toString());
            // Because the flag is cleared, a later showBanner keeps the banner hidden until
            // another load succeeds.
            banIsLoaded = false;
            hideBanner();
        }

        @Override
        public void onBannerAutoRefreshed(ATAdInfo entity) {
            LogUtils.D("TopOn Banner OnBannerAutoRefreshed.");
        }

        @Override
        public void onBannerAutoRefreshFail(AdError adError) {

        }
    };

    private void initBannerContainer() {
        // Once a container exists this returns early, so the parent never gets a second frame.
        if (mBannerViewContainer != null) return;
        mBannerViewContainer = new FrameLayout(mActivity);
        // The height is the width divided by 6.4. For example, a width of 1080 px gives 1080 / 6.4
        // = 168.75, truncated to 168 px.
        int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        //banner宽度:高度 = 320 : 50 w:h = 6.4
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, (int)(screenWidth / 6.4f));
        layoutParams.gravity = Gravity.CENTER;
        mBannerViewContainer.addView(atBannerView, layoutParams);
        // The frame stays hidden until showBanner finds that a load has succeeded.
        mBannerViewContainer.setVisibility(View.GONE);
        if (mBannerViewContainer.getParent() == null) {
            mParentContainer.addView(mBannerViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void loadBanner() {
        if (atBannerView != null) atBannerView.loadAd();
    }

    public void showBanner(String str) {
        // str must hold at least three comma-separated fields, and only the third one is read
        // here.
        if (str == null || mBannerViewContainer == null || atBannerView == null) return;
        LogUtils.D("TopOn Show Banner.");
        String[] strings = str.split(",");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // "-1" pins the banner to the top, anything else to the bottom.
        layoutParams.addRule("-1".equals(strings[2]) ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBannerViewContainer.setLayoutParams(layoutParams);
        // Visibility follows the loaded flag. Unity callers get code 153 when the banner is shown
        // and 154 when it is kept hidden.
        if (banIsLoaded) {
            if (isUnity) WJUtils.call_cpp_back(0, "1", 153);
            mBannerViewContainer.setVisibility(View.VISIBLE);
        } else {
            if (isUnity) WJUtils.call_cpp_back(0, "1", 154);
            mBannerViewContainer.setVisibility(View.GONE);
        }
    }

    public void hideBanner() {
        LogUtils.D("TopOn Hide Banner.");
        // Code 154 is sent even when no container exists.
        if (isUnity) WJUtils.call_cpp_back(0, "1", 154);
        if (mBannerViewContainer != null) {
            mBannerViewContainer.setVisibility(View.GONE);
        }
    }

    public void removeBanner() {
        if (mBannerViewContainer != null) {
            hideBanner();
            // Detaching the frame and nulling both fields means a new onCreate is needed before
            // this banner can be used again.
            mParentContainer.removeView(mBannerViewContainer);
            if (atBannerView != null) atBannerView.clean();
            atBannerView = null;
            mBannerViewContainer = null;
            banIsLoaded = false;
        }
    }

    /**
     * The banner counts as ready only when it is loaded and currently visible, not merely loaded.
     */
    public boolean banIsReady() {
        return mBannerViewContainer != null && mBannerViewContainer.getVisibility() == View.VISIBLE && banIsLoaded;
    }

    /**
     * Holds the current retry step. The delay before the next load is this step times 5000 ms.
     */
    private int retryLoad = 1;

    private void retryLoad() {
        // Example: retries 1 to 6 wait 5, 10, 15, 20, 25 and 30 seconds. The seventh consecutive
        // failure resets the step to 1 and schedules nothing more.
        if (retryLoad > 6) {
            retryLoad = 1;
            return;
        }
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        }, retryLoad * 5000);
        retryLoad++;
    }

    public void onDestory() {
        // Drops every pending retry so that no load runs after destruction. Unlike removeBanner,
        // this leaves the container attached to the parent.
        retryHandler.removeCallbacksAndMessages(null);
        if (atBannerView != null) atBannerView.clean();
        atBannerView = null;
    }
}
