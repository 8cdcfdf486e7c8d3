/*
 * Places a Google Mobile Ads anchored adaptive banner inside a host RelativeLayout, wrapped in a
 * FrameLayout container whose visibility tracks both the caller's show/hide requests and the load
 * result. The expected order is onCreate, which builds the AdView and container, then loadBanner,
 * with showBanner and hideBanner controlling display. The listener and the show methods share two
 * flags, mBannerIsLoaded and isShowBanner, so the container is made visible only when an ad has
 * loaded and showing was requested, whichever happens last. Failed loads are retried on a Handler
 * with growing delays, and onDestory or removeBanner tear the view down.
 */
package com.fenvabex.libadmob;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenvabex.utils.ActivityUtils;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

public class AdMobAdaptiveBanner {

    private AdView mAdaptiveBanView;
    /**
     * Set true by onAdLoaded, and false on a failed load or in removeBanner.
     */
    private boolean mBannerIsLoaded = false;

    private Activity mActivity;
    private RelativeLayout parentContainer;
    private FrameLayout mBannerViewContainer;
    /**
     * Records the last showBanner or hideBanner call, so a load that finishes later knows whether
     * to reveal the container.
     */
    private boolean isShowBanner = false;

    private AdListener adaptiveBanList = new AdListener() {

        @Override
        public void onAdLoaded() {
            LogUtils.D("AdMob Adaptive Banner Loaded.");
            mBannerIsLoaded = true;
            // Covers a load that finishes after showBanner, when showBanner had left the container
            // INVISIBLE.
            if (isShowBanner) {
                mBannerViewContainer.setVisibility(View.VISIBLE);
                mBannerViewContainer.requestLayout();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            LogUtils.D("AdMob Adaptive Banner Loaded To Failed."+errorCode);
            mBannerIsLoaded = false;
            retryLoad();
        }

        @Override
        public void onAdOpened() {
            LogUtils.D("AdMob Adaptive Banner Opened.");
            // Passes the open event to native code through WJUtils.
            WJUtils.call_cpp_back(0, "1", 122);
        }

        @Override
        public void onAdClicked() {
            LogUtils.D("AdMob Adaptive Banner Clicked.");
        }
    };

    public boolean isShowBanner() {
        return isShowBanner;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so construct this on a thread that has
     * one, such as the main thread.
     */
    public AdMobAdaptiveBanner(Activity activity, RelativeLayout relativeLayout) {
        this.mActivity = activity;
        this.parentContainer = relativeLayout;
        retryHandler = new Handler();
    }

    public void onCreate(String id) {
        // An invalid id leaves mAdaptiveBanView null, which turns loadBanner, showBanner and
        // hideBanner into no-ops.
        if (!AdMobValidAdId.adMobValidAdId.isValidAdUnitId(id)){
            LogUtils.D("AdMob Banner ID Is Error,Not Load.");
            return;
        }
        mAdaptiveBanView = new AdView(mActivity);
        mAdaptiveBanView.setAdUnitId(id);
        mAdaptiveBanView.setAdListener(adaptiveBanList);
        AdSize adSize = getAdSize();
        mAdaptiveBanView.setAdSize(adSize);

        // Must run after the AdView exists, because the container adds it as its child.
        initContainer();
    }

    public void onDestory(){
        // Drops pending retry runnables so none fire after teardown.
        retryHandler.removeCallbacksAndMessages(null);
        if (mAdaptiveBanView != null){
            mAdaptiveBanView.destroy();
            mAdaptiveBanView = null;
        }
    }

    private void initContainer(){
        // The container is built only once per instance.
        if (mBannerViewContainer != null) {
            return;
        }
        mBannerViewContainer = new FrameLayout(mActivity);
        int oritation = ActivityUtils.getScreenOrientation(mActivity);
        if (oritation == Configuration.ORIENTATION_PORTRAIT) {
            mBannerViewContainer.setBackgroundColor(Color.WHITE);
        } else {
            mBannerViewContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.banner_background_color));
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        mBannerViewContainer.addView(mAdaptiveBanView, layoutParams);

        // Starts GONE, taking no space until showBanner lays it out.
        mBannerViewContainer.setVisibility(View.GONE);

        // Guards against adding the container to the host a second time.
        if (mBannerViewContainer.getParent() == null) {
            parentContainer.addView(mBannerViewContainer);
        }
    }

    public void loadBanner() {
        if (mAdaptiveBanView == null){
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdaptiveBanView.loadAd(adRequest);
    }

    public void showBanner(String placement) {
        if (placement == null || mBannerViewContainer == null || mAdaptiveBanView == null){
            return;
        }
        LogUtils.D("AdMob Show Adaptive Banner");
        // third comma-separated field: -1 places the banner at the top, anything else at the bottom
        String[] placementSplit = placement.split(",");
        // The placement must have at least three comma-separated fields with an integer third
        // field, or split or parseInt throws; for example "x,y,-1" docks at the top and "x,y,0" at
        // the bottom.
        int placementPos = Integer.parseInt(placementSplit[2]);

        isShowBanner = true;

        int layout = -1;
        if (placementPos == -1) {
            layout = RelativeLayout.ALIGN_PARENT_TOP;
        } else {
            layout = RelativeLayout.ALIGN_PARENT_BOTTOM;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(layout);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mBannerViewContainer.setLayoutParams(layoutParams);

        // INVISIBLE still reserves the banner's space, while onAdLoaded switches it to VISIBLE
        // later.
        if (mBannerIsLoaded) {
            mBannerViewContainer.setVisibility(View.VISIBLE);
        } else {
            mBannerViewContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void hideBanner(){
        if (mAdaptiveBanView == null){
            return;
        }
        LogUtils.D("AdMob Hide Banner.");
        isShowBanner = false;
        if (mBannerViewContainer != null) {
            mBannerViewContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void removeBanner(){
        if (mBannerViewContainer != null) {
            hideBanner();
            // Retries already posted are not cancelled here, but loadBanner returns early once the
            // view is null.
            parentContainer.removeView(mBannerViewContainer);
            if (mAdaptiveBanView != null) {
                mAdaptiveBanView.destroy();
            }
            mAdaptiveBanView = null;
            mBannerViewContainer = null;
            mBannerIsLoaded = false;
        }
    }

    public boolean bannerIsReady() {
        if (mBannerViewContainer == null) {
            return false;
        }
        // True only when an ad has loaded and the container is currently VISIBLE, so a hidden or
        // still-loading banner reports false.
        if(mBannerIsLoaded && mBannerViewContainer.getVisibility() == View.VISIBLE && mBannerViewContainer != null){
            return true;
        }
        return false;
    }

    private AdSize getAdSize() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, as the adaptive size API expects; for example, 1080 px at density
        // 2.625 gives 411 dp.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adWidth);
    }

    private Handler retryHandler;
    private int retryLoad = 1;
    /**
     * Each failure schedules loadBanner after 5 s times the counter, so delays run 5, 10 up to 50
     * s. The eleventh consecutive failure resets the counter to 1 and stops retrying. Success does
     * not reset the counter.
     */
    private void retryLoad(){
        if (retryLoad > 10){
            retryLoad = 1;
            return;
        }
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        },5000 * retryLoad);
        retryLoad++;
    }
}
