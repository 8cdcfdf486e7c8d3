/*
 * Adapts the shared WJUtils base to a Google Play build. It wires banner, interstitial and
 * rewarded-video ad wrappers plus a cross-promotion interstitial, and answers the game's numbered
 * requests through onHandleMessage and onHandleRetStringMessage. Interstitial requests from
 * several message codes and from showChartboost all go through showInterstitial, which applies a
 * 45-second cooldown and sends about one in four shows to the promo ad. While the promo ad is on
 * screen, the banner and more-game view are hidden, and the requests kept in needShowBanner and
 * needShowMoreGame are replayed when it closes. Purchases go through a static BillingManager, and
 * the advertising id is fetched on a background thread with an OpenUDID fallback.
 */
package com.fenvabex.utils;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.fenvabex.billing.google.BillingManager;
import com.fenvabex.jni.AdUtils;
import com.fenvabex.jni.ChartboostLevel;
import com.fenvabex.jni.JNIAdHandler;
import com.fenvabex.libpromo.IPromoteAdListener;
import com.fenvabex.libpromo.PromoteInterstitialAd;
import com.fenvabex.libtoponad.ads.TopOnBannerAd;
import com.fenvabex.libtoponad.ads.TopOnIds;
import com.fenvabex.libtoponad.ads.TopOnInterstitialAd;
import com.fenvabex.libtoponad.ads.TopOnRewardVideoAd;

import java.util.Random;

import org.OpenUDID.OpenUDID_manager;

import wj.utils.WJUtils;
import wj.utils.WJUtilsInterface;

/**
 * 发布平台Google Play商店（家庭计划）
 * 广告使用TopOn的Banner、插屏和激励视频，插屏中按比例穿插交叉推广广告
 */
public class LBGoogleFamilyUtils extends WJUtils implements JNIAdHandler {
    public LBGoogleFamilyUtils() {
        LogUtils.D("Design for Family Program Utils For Google Play");
    }


    /*
     * 启动WJUtils。
     */
    public void start(WJUtilsInterface face) {
        LogUtils.D("Google Family Utils Start.");
        super.start(face);
        // Registers this instance with AdUtils as a JNIAdHandler listener, the interface whose
        // showChartboost is overridden below.
        AdUtils.addAdJniListener(this);
        initAdUnitId();

        // 测试用例
        startTestSuite();

        // The promo interstitial is created after the TopOn wrappers, and showInterstitial
        // dereferences promoteInterstitialAd, so showInterstitial must not run before start.
        initPromoInter();
    }

    private TopOnBannerAd topOnBannerAd;
    private TopOnInterstitialAd topOnInterstitialAd;
    private TopOnRewardVideoAd topOnRewardVideoAd;

    /**
     * Creates each TopOn wrapper with its unit id from TopOnIds and starts loading it at once, so
     * it can be ready on the first request; only the banner also receives the absolute layout and
     * the Unity flag.
     */
    private void initAdUnitId() {
        String topOnAppId = TopOnIds.APP_ID;
        String topOnAppKey = TopOnIds.APP_KEY;
        String topOnBannerId = TopOnIds.GEN_BANNER;
        String topOnInterId = TopOnIds.GEN_INTER;
        String topOnRewardVideo = TopOnIds.REWARD_VIDEO;

        LogUtils.D("TopOn App ID : " + topOnAppId);
        LogUtils.D("TopOn AppKey ID : " + topOnAppKey);
        LogUtils.D("TopOn Banner ID : " + topOnBannerId);
        LogUtils.D("TopOn Interstitial ID : " + topOnInterId);
        LogUtils.D("TopOn Rewarded Video ID : " + topOnRewardVideo);

        topOnBannerAd = new TopOnBannerAd(getActivity(), getAbsLayout(), activityInterface.isUnity());
        topOnBannerAd.onCreate(topOnBannerId);
        topOnBannerAd.loadBanner();


        topOnInterstitialAd = new TopOnInterstitialAd(getActivity());
        topOnInterstitialAd.onCreate(topOnInterId);
        topOnInterstitialAd.loadInterstitial();

        topOnRewardVideoAd = new TopOnRewardVideoAd(getActivity());
        topOnRewardVideoAd.onCreate(topOnRewardVideo);
        topOnRewardVideoAd.loadRewardVideo();
    }

    private PromoteInterstitialAd promoteInterstitialAd;


    private void initPromoInter() {
        promoteInterstitialAd = new PromoteInterstitialAd(getActivity());
        /* 加载插屏广告 */
        promoteInterstitialAd.loadAd();
        /* 设置点击后自动关闭广告 */
        promoteInterstitialAd.setClickClose(true);
        /* 建立监听 */
        promoteInterstitialAd.setPromoteAdListener(cpListener);
    }

    /**
     * True from the promo's onShown until its onClose or onClick; case 12 checks it so that a
     * banner request made during the promo is only recorded, not shown.
     */
    private boolean promoteIsShown = false;

    private IPromoteAdListener cpListener = new IPromoteAdListener() {

        @Override
        public void onShown() {
            promoteIsShown = true;
            // Only Unity builds are told of promo events, through call_cpp_back with a separate
            // code per event: 119 for shown, 120 for closed and 122 for clicked.
            if(activityInterface.isUnity()) {
                call_cpp_back(0, "2", 119);
            }

            Message message = new Message();
            // The same Message is reused: 13 hides the banner and 20 the more-game view. Both clear
            // the game's request, so it is kept here for onClose to restore.
            boolean showBanner = needShowBanner, showMoreGame = needShowMoreGame;
            message.what = 13; LBGoogleFamilyUtils.this.handleMessage(message);
            message.what = 20; LBGoogleFamilyUtils.this.handleMessage(message);
            needShowBanner = showBanner; needShowMoreGame = showMoreGame;
        }

        @Override
        public void onClose() {
            promoteIsShown = false;

            if(activityInterface.isUnity()) {
                call_cpp_back(0, "2",120);
            }

            // Replays the saved banner request with the params from the last case 12. A banner
            // request that arrived while the promo was showing is replayed too, because case 12
            // stored it.
            if (needShowBanner) {
                Message message = new Message();
                message.what = 12;
                Bundle bundle = new Bundle();
                bundle.putString("param", bannerParams);
                message.setData(bundle);
                LBGoogleFamilyUtils.this.handleMessage(message);
            }

            // Does the same for the more-game view, dispatching case 19 with the saved
            // moreGameParams.
            if (needShowMoreGame) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("param", moreGameParams);
                message.setData(bundle);
                message.what = 19;
                LBGoogleFamilyUtils.this.handleMessage(message);
            }
        }

        @Override
        public void onClick() {
            // Clearing the flag here does not replay the saved banner or more-game requests; only
            // onClose dispatches them.
            promoteIsShown = false;
            if(activityInterface.isUnity()) {
                call_cpp_back(0, "2",122);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (topOnBannerAd != null) {
            topOnBannerAd.onDestory();
        }
        super.onDestroy();
    }

    /** 上次显示插屏的时间，用于插屏的冷却判断 */
    private long mLastInterstitialTime = 0;

    /**
     * Example: with the last show at 100000 ms, a call at 130000 ms is 30000 ms later, which is
     * below 45000, so it returns. The initial value of 0 lets the first call pass. Once past the
     * cooldown, isShowPromoInter chooses between the promo and the TopOn ad.
     */
    protected void showInterstitial() {
        long curTime = System.currentTimeMillis();
        if (curTime - mLastInterstitialTime < INTERSTITIAL_INTERVAL) {
            LogUtils.E("Google Family Interstitial In CoolDown.");
            return;
        }

        if (isShowPromoInter()) {

            if (promoteInterstitialAd.isLoaded()) {
                LogUtils.D("Google Family Show Cross Promotion.");
                promoteInterstitialAd.show();
            } else {
                LogUtils.D("Google Family Cross Promotion Isn't Loaded.");
                promoteInterstitialAd.loadAd();
            }

            // On the promo path, the cooldown restarts whether the promo was shown or only asked
            // to reload.
            mLastInterstitialTime = System.currentTimeMillis();
        } else {
            // On the TopOn path, the cooldown restarts only when showInter reports a show, so a
            // call made while the ad is not ready does not start a cooldown.
            if(topOnInterstitialAd.showInter()) {
                LogUtils.D("Google Family Show TopOn Interstitial.");
                mLastInterstitialTime = System.currentTimeMillis();
            } else {
                LogUtils.D("Google Family Interstitial Is Not Ready.");
            }
        }
    }

    private static final long INTERSTITIAL_INTERVAL = 45000L; // ms
    private static final int CROSS_PROMOTION_FILTER = 4;
    private Random mRandom = new Random();
    /**
     * nextInt(400) yields 0 to 399, and 100 of those values are multiples of 4, so the promo is
     * picked with a chance of one in four; for example, 8 picks the promo and 9 does not.
     */
    private boolean isShowPromoInter() {
        int random = mRandom.nextInt(400);
        return (random % CROSS_PROMOTION_FILTER == 0);
    }

    /**
     * Unlike interstitials, rewarded video has no cooldown; when the ad is not ready, the request
     * is only logged.
     */
    protected void showRewardedVideo() {
        if (topOnRewardVideoAd.showRewardVideo()) {
            LogUtils.D("Google Family Show TopOn Rewarded Video Success.");
        } else {
            LogUtils.D("Google Family Rewarded Video Is Not Ready.");
        }
    }

    /**
     * These fields record the game's latest banner and more-game requests with their params, so
     * the requests can be restored after the promo closes.
     */
    private boolean needShowBanner = false;
    private String bannerParams = null;

    private boolean needShowMoreGame = false;
    private String moreGameParams = null;

    /**
     * Each message carries its argument as the "param" string in its Bundle. Handled codes return
     * true, except 19 and 20, which return their own result; any other code goes to the base
     * class.
     */
    protected boolean onHandleMessage(Message msg) {
        int message = msg.what;
        Bundle data =  msg.getData();
        String param = data.getString("param");
        switch (message) {
            // Records the request first so it survives a promo in progress. The banner is shown,
            // and the more-game button hidden, only when the banner has loaded.
            case 12: {
                needShowBanner = true;
                bannerParams = param;
                if (promoteIsShown) {
                    LogUtils.D("Promote Is Showing Not Show Banner.");
                } else {
                    if (topOnBannerAd != null && topOnBannerAd.isBanIsLoaded()) {
                        topOnBannerAd.showBanner(param);
                        hideMoreGameButton();
                    }
                }
                break;
            }
            // Clearing the request means a later onClose will not bring the banner back, although
            // the promo's onShown restores the flag after its own use of this case.
            case 13: {
                needShowBanner = false;
                if (topOnBannerAd != null) {
                    topOnBannerAd.hideBanner();
                }
                break;
            }

            // Only records the request; the result reports whether the banner has loaded, and the
            // view itself is not shown here.
            case 19: {
                needShowMoreGame = true;
                moreGameParams = param;
                if (topOnBannerAd != null && topOnBannerAd.isBanIsLoaded()) {
                    return true;
                } else {
                    return false;
                }
            }

            case 20: {
                needShowMoreGame = false;
                return false;
            }

            case 31: { // show interstitial
                LogUtils.D("Show Interstitial." + param);
                showInterstitial();
                break;
            }
            // Removes the banner rather than hiding it, and also clears the saved request.
            case 35: {
                needShowBanner = false;
                if (topOnBannerAd != null) {
                    topOnBannerAd.removeBanner();
                }
                break;
            }
            case 51: { // show video
                LogUtils.D("Show Video." + param);
                showRewardedVideo();
                break;
            }
            // Codes 41, 42, 22 and 124 are accepted and ignored, and 143 is only logged; all of
            // them return true, so the base class never receives them.
            case 135:
                showInterstitial();
                break;
            case 41:
            case 42:
            case 22:
                break;
            case 143:
                LogUtils.D("Replacement Interstitial." + param);
                break;
            case 124:
                break;
            case 128: { // 询问是否订阅过
                if (mBillingManager != null) {
                    mBillingManager.checkSubscriptionStatus();
                }
                break;
            }
            default:
                return super.onHandleMessage(msg);
        }
        return true;
    }

    /**
     * Returns the string answer to a numbered query. Readiness codes use different encodings:
     * "1"/"0" for 118 and 52, and "Y"/"N" for 36 and 57.
     */
    protected String onHandleRetStringMessage(int message, String param) {
        switch (message) {
            case 136:
                return "N";
            case 112:
                // Unity 获取OpenUDID
                String strUDID = OpenUDID_manager.getOpenUDID();
                // A null id is returned as an empty string.
                if (strUDID == null) {
                    return "";
                } else {
                    return strUDID;
                }
            case 102:
                // Builds "{width,height}" from the screen width and a banner height of 90 on
                // tablets or 50 otherwise, with both values passed through dip2px.
                return "{" + dip2px(getActivity(), getScreenSize().x) + ","
                        + dip2px(getActivity(), isTabletDevice() ? 90.0F : 50.0F) + "}";
            case 118:
                return topOnInterstitialAd.isInterIsLoaded() ? "1" : "0";
            case 36: // AdBanner是否准备好了
                return topOnBannerAd.banIsReady() ? "Y" : "N";
            case 57: // 选项界面的Banner是否准备好了
                return topOnBannerAd.banIsReady() ? "Y" : "N";
            case 52: // AdRewardedVideo是否准备好了
                return topOnRewardVideoAd.isRewardVideoIsLoaded() ? "1" : "0";
            case _ACTION_RETSTR_GP_OWNED_ENTITLEMENT: // 获得OwnedEntitlements
                return mBillingManager != null ? mBillingManager.getOwnedEntitlements() : "";
            case 78: // 店包名
            case 126: // 获得商店的类型
                return getAppFenvabexChannel();
            case 105: // Unity获取GAID
                // Stays empty until the background thread started by fetchAdvertisingId has stored
                // a value.
                return mAdvertisingId == null ? "" : mAdvertisingId;
            default:
                return super.onHandleRetStringMessage(message, param);
        }
    }

    @Override
    public void showChartboost(ChartboostLevel level) {
        // Only these three levels show an interstitial, which is still subject to the cooldown and
        // the promo split; any other level is ignored.
        switch (level){
            case LEVEL_PICTURE:
            case LEVEL_LOADING_OUT_GAME:
            case LEVEL_RESUME:
                showInterstitial();
                break;
            default: break;
        }
    }

    /**
     * Example: 1200x1920 pixels at 240 dpi gives 5 and 8 inches, a diagonal of about 9.4, so the
     * device counts as a tablet. Above JELLY_BEAN the real display metrics are used, which include
     * the system bars.
     */
    private boolean isTabletDevice() {
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        double x = Math.pow((double) dm.widthPixels / dm.densityDpi, 2);
        double y = Math.pow((double) dm.heightPixels / dm.densityDpi, 2);
        double screenInches = Math.sqrt(x + y);
        return screenInches >= 7.0;
    }
/*------------------↓↓↓↓↓ 应用内购买相关 ↓↓↓↓↓-----------------------------------------------------*/
    private static BillingManager mBillingManager = null;

    /**
     * mBillingManager is static, so one manager is shared across instances, and it is created only
     * on the first call.
     */
    public void registerIap() {
        if (mBillingManager == null) {
            mBillingManager = new BillingManager(this);
        }
    }

    /**
     * Purchase requests are dropped while no manager exists.
     */
    protected void requestIap(String iapItem) {
        if (mBillingManager == null) return;
        mBillingManager.initiatePurchaseFlow(iapItem);
    }

    public void unRegisterIap() {
        if (mBillingManager != null)
            mBillingManager.destroy();
    }

    public static final int _ACTION_RETSTR_GP_OWNED_ENTITLEMENT = 149;
/*-------------------↓↓↓↓↓ 获取广告ID相关 ↓↓↓↓↓-----------------------------------------------------*/
    public void extractObbFile() {
        // do nothing
    }

    private static String mAdvertisingId;
    /**
     * Runs the lookup off the calling thread and stores the result in the static mAdvertisingId.
     * If the lookup throws or yields an empty value, the finally block falls back to the OpenUDID
     * id when one exists.
     */
    public void fetchAdvertisingId() {
        Thread thread = new Thread(){
            public void run() {
                try {
                    mAdvertisingId = DeviceUtils.getDeviceIdByGooglePlay(activityObj);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (TextUtils.isEmpty(mAdvertisingId)) {
                        if (OpenUDID_manager.getOpenUDID() != null) { // in case of getting advertising id failed.
                            mAdvertisingId = OpenUDID_manager.getOpenUDID();
                        }
                    }
                }
            }
        };
        thread.start();
    }

    protected String getPlatformMoreGameUrl(){
        return "http://www.moregames.example/MoreGame/get.jsp?devicetype=GooglePlay";
    }

    @Override
    protected void onActivityCreate() {
        // Starts fetching the advertising id as soon as the activity is created, so that query 105
        // can answer later.
        fetchAdvertisingId();
    }

    public String getPlatformName() {
        return "googleplay";
    }

    protected void onActivityResume() {}
    protected void onActivityPause() {}
    protected void onActivityStart() {}
    protected void onActivityStop() {}
    protected boolean canExitGame() {
        return true;
    }


    public String getStoreName(){
        return "google";
    }

    public void registerNotification(){}

    private void startTestSuite() {

    }
}
