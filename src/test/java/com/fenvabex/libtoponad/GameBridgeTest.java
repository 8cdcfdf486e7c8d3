/*
 * Robolectric tests that drive the game bridge as the game would: start() builds GameActivity
 * through its lifecycle, send and ask go through WJUtils.sendMessage and getRetString, and
 * events() reads back what callCppBack logged. Private fields are reached by reflection to pin
 * randomness, move the cooldown clock and reset static state. The main looper is idled after each
 * step so posted UI work has run before assertions.
 */
package com.fenvabex.libtoponad;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.billingclient.api.BillingClient;
import com.fenvabex.jni.AdUtils;
import com.fenvabex.libtoponad.ads.TopOnBannerAd;
import com.fenvabex.libtoponad.ads.TopOnInterstitialAd;
import com.fenvabex.utils.LBGoogleFamilyUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import wj.utils.WJUtils;

/** The game's jobs, through GameActivity and MyApplication as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    private ActivityController<GameActivity> controller;
    private LBGoogleFamilyUtils utils;

    @Before
    public void clearListeners() throws Exception {
        // AdUtils's listeners are static and outlive the app of an earlier test.
        ((List<?>) field(AdUtils.class, "sListeners").get(null)).clear();
    }

    /**
     * setup() runs create, start and resume; the idle then runs work those steps posted.
     */
    private void start() throws Exception {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        utils = (LBGoogleFamilyUtils) field(GameActivity.class, "utils").get(controller.get());
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void finish() {
        // Skipped when a test has already destroyed the Activity itself.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Makes the interstitial take the cross-promotion branch, or the TopOn one. */
    private void promote(final boolean promote) throws Exception {
        // Only nextInt(int) is overridden, so each call through it returns 0 when promoting and 1
        // otherwise.
        field(LBGoogleFamilyUtils.class, "mRandom").set(utils, new Random() {
            @Override
            public int nextInt(int bound) {
                return promote ? 0 : 1;
            }
        });
    }

    private boolean send(int code, String param) {
        boolean answer = WJUtils.sendMessage(code, param);
        // Runs anything the handler posted, so the effects are visible when the caller asserts.
        shadowOf(getMainLooper()).idle();
        return answer;
    }

    private static String ask(int code) {
        return WJUtils.getRetString(code, null);
    }

    /** The call_cpp_back events that the game got, as "param:code". */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("call_cpp_back")) {
                // "call_cpp_back type=0 param=coins code=151" becomes "coins:151"; a null param
                // gives "null".
                events.add(item.msg.replaceAll(".*param=(.*) code=(\\d+)", "$1:$2"));
            }
        }
        return events;
    }

    /**
     * Matches a substring of any log message, whatever its tag or level.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    private static void tap(int id) {
        // Acts on the most recently created dialog, so each tap reaches the dialog the last step
        // opened.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private ViewGroup bannerContainer() {
        // Assumes the banner's container is the first child added to the ad layout.
        return (ViewGroup) utils.getAbsLayout().getChildAt(0);
    }

    private int bannerRule() {
        // A nonzero ALIGN_PARENT_TOP rule reads as top; anything else is reported as bottom.
        return ((RelativeLayout.LayoutParams) bannerContainer().getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP] != 0
                ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM;
    }

    @Test
    public void startLoadsEveryAdAndAnswersChannelAndFlags() throws Exception {
        start();
        // Logged by BaseApplication only when the process name equals the package name.
        assertTrue(logged("MyApplication Create In Main Process."));
        assertEquals("1", ask(118));
        assertEquals("1", ask(52));
        assertTrue(send(19, "more"));
        assertFalse(send(20, null));
        assertEquals("googleplay", ask(78));
        assertEquals("googleplay", ask(126));
        assertEquals("N", ask(136));
    }

    /**
     * Replaces the manifest's application class with the plain Application, so the app's
     * main-process setup never runs.
     */
    @Test
    @Config(application = Application.class)
    public void withoutTheAdSdkNothingShowsAndTheBannerRetriesSixTimes() throws Exception {
        start();
        assertEquals("0", ask(118));
        assertFalse(send(19, "more"));
        send(12, "a,b,-1");
        assertEquals("N", ask(36));
        send(51, null);
        assertTrue(events().isEmpty());
        // Ten minutes of simulated time lets every delayed banner retry run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(10));
        int failures = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("TopOn Banner OnBannerFailed")) failures++;
        }
        // One first failure plus six retries gives 7.
        assertEquals(7, failures);
    }

    @Test
    public void bannerShowsTopOrBottomHidesAndIsRemoved() throws Exception {
        start();
        send(12, "a,b,-1");
        assertEquals("Y", ask(36));
        assertEquals("Y", ask(57));
        assertEquals(RelativeLayout.ALIGN_PARENT_TOP, bannerRule());
        send(12, "a,b,0");
        assertEquals(RelativeLayout.ALIGN_PARENT_BOTTOM, bannerRule());
        bannerContainer().getChildAt(0).performClick();
        send(13, null);
        assertEquals("N", ask(36));
        send(35, null);
        assertEquals(0, utils.getAbsLayout().getChildCount());
        // Two show requests each give an event, then the click, then one each for hide and
        // removal.
        assertEquals(List.of("1:153", "1:153", "1:122", "1:154", "1:154"), events());
    }

    @Test
    public void bannerSizeFollowsTheSevenInchRule() throws Exception {
        start();
        assertEquals("{320,50}", ask(102));
        // Widening the screen to 600 dp changes the reported banner size from {320,50} to
        // {600,90}.
        RuntimeEnvironment.setQualifiers("w600dp-h1024dp");
        assertEquals("{600,90}", ask(102));
    }

    @Test
    public void interstitialShowsClosesReloadsAndCoolsDown() throws Exception {
        start();
        promote(false);
        send(31, null);
        tap(android.R.id.icon);
        tap(android.R.id.closeButton);
        assertEquals("1", ask(118));
        send(135, null);
        assertEquals(List.of("2:119", "2:122", "2:120"), events());
        // The cooldown runs on the wall clock: the last show is moved 45 s back.
        Field last = field(LBGoogleFamilyUtils.class, "mLastInterstitialTime");
        // 45000 ms is subtracted from the recorded time, and the new show event after it shows the
        // cooldown has passed.
        last.set(utils, (long) last.get(utils) - 45000L);
        AdUtils.showAd("LEVEL_RESUME");
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("2:119", "2:122", "2:120", "2:119"), events());
    }

    @Test
    public void rewardedVideoStartsRewardsAndCloses() throws Exception {
        start();
        send(51, null);
        // Twenty simulated seconds let the delayed steps of the rewarded video run before the
        // close tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        tap(android.R.id.closeButton);
        assertEquals(List.of("3:54", "3:53", "3:55"), events());
        assertEquals("1", ask(52));
    }

    @Test
    public void crossPromotionHidesTheBannerAndReplaysItsLastRequestOnClose() throws Exception {
        start();
        promote(true);
        send(12, "a,b,-1");
        send(31, null);
        // The banner shown before the promotion is hidden while it is up.
        assertEquals("N", ask(36));
        send(12, "a,b,0");
        // A request made during the promotion is held rather than shown.
        assertEquals("N", ask(36));
        tap(android.R.id.closeButton);
        assertEquals("Y", ask(36));
        // The held request with position 0 replays on close, so the banner comes back at the
        // bottom.
        assertEquals(RelativeLayout.ALIGN_PARENT_BOTTOM, bannerRule());
        assertEquals(List.of("1:153", "2:119", "1:154", "2:120", "1:153"), events());
    }

    @Test
    public void crossPromotionRestoresTheBannerTheGameHadOnClose() throws Exception {
        start();
        promote(true);
        send(12, "a,b,-1");
        send(31, null);
        tap(android.R.id.closeButton);
        assertEquals("Y", ask(36));
        // With no request during the promotion, the earlier top position is restored.
        assertEquals(RelativeLayout.ALIGN_PARENT_TOP, bannerRule());
    }

    @Test
    public void crossPromotionTapOpensTheStorePageAndCloses() throws Exception {
        start();
        promote(true);
        send(31, null);
        tap(android.R.id.icon);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.puzzle",
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
        // Tapping the image also dismissed the dialog, so the bridge set click-to-close.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("2:119", "1:154", "2:122", "2:120"), events());
    }

    @Test
    public void purchaseEndsUnpaid() throws Exception {
        start();
        send(WJUtils._ACTION_IAP_PURCHASE, "coins");
        assertEquals(List.of("coins:151"), events());
    }

    @Test
    public void subscriptionStatusAndOwnedEntitlements() throws Exception {
        start();
        send(128, null);
        assertEquals("", ask(149));
        // Marks "vip" as an owned subscription; the finally block resets it so later tests see no
        // subscription.
        BillingClient.setOwnedForTest("vip", BillingClient.SkuType.SUBS, true);
        try {
            send(128, null);
            assertEquals("vip", ask(149));
        } finally {
            BillingClient.setOwnedForTest("vip", BillingClient.SkuType.SUBS, false);
        }
        // The first check found no subscription and sent "0", the second sent "1".
        assertEquals(List.of("0:128", "1:128"), events());
    }

    /** Asks 105 until the lookup that start() began has answered. */
    private static String advertisingId() throws Exception {
        // Polls up to 100 times, 50 ms apart, about five seconds, because the lookup runs off the
        // UI thread.
        for (int i = 0; i < 100 && ask(105).isEmpty(); i++) Thread.sleep(50);
        return ask(105);
    }

    @Test
    public void advertisingIdComesFromGooglePlayServices() throws Exception {
        // The field is static, so it is cleared first to make this start() perform a fresh lookup.
        field(LBGoogleFamilyUtils.class, "mAdvertisingId").set(null, null);
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Registers a Play services package so the lookup takes its Play services path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        start();
        String udid = ask(112);
        assertFalse(udid.isEmpty());
        String id = advertisingId();
        // The id must be neither empty nor the OpenUDID fallback.
        assertFalse(id.isEmpty() || id.equals(udid));
    }

    @Test
    public void advertisingIdFallsBackToTheOpenUdid() throws Exception {
        field(LBGoogleFamilyUtils.class, "mAdvertisingId").set(null, null);
        start();
        // Without Play services installed the answer falls back to the OpenUDID value.
        assertEquals(ask(112), advertisingId());
    }

    @Test
    public void destroyReleasesTheBannerAndUnregistersBilling() throws Exception {
        start();
        send(12, "a,b,-1");
        controller.pause().stop().destroy();
        // A click after destroy adds no event, so the banner's listener was released.
        bannerContainer().getChildAt(0).performClick();
        assertEquals(List.of("1:153"), events());
        assertTrue(logged("Billing Manager Destroy."));
    }

    @Test
    public void adsWithAMissingIdAreNeverCreated() throws Exception {
        start();
        RelativeLayout layout = new RelativeLayout(controller.get());
        TopOnBannerAd banner = new TopOnBannerAd(controller.get(), layout, true);
        // A whitespace-only id fails isValidAdUnitId because its trimmed form is empty.
        banner.onCreate(" ");
        banner.loadBanner();
        banner.showBanner("a,b,-1");
        assertEquals(0, layout.getChildCount());
        TopOnInterstitialAd interstitial = new TopOnInterstitialAd(controller.get());
        // A null id is rejected too, so showInter has nothing to show.
        interstitial.onCreate(null);
        assertFalse(interstitial.showInter());
        assertTrue(logged("Check Manifest Banner Id.") && logged("Check Manifest Interstitial Id."));
    }
}
