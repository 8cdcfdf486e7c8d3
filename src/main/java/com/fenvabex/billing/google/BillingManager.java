/*
 * Sells Google Play products through the BillingClient and reports each outcome to the game
 * through WJUtils.call_cpp_back. Every public entry goes through whenReady, which connects first
 * when needed and then runs the work. A purchase looks the id up as an in-app product, then as a
 * subscription, and launches Play's flow; the result comes back to onPurchasesUpdated, which this
 * class receives as the client's listener. Owned product ids are kept in two sets, refilled by
 * queryOwned at construction and on each subscription check. getOwnedEntitlements reads those
 * sets.
 */
package com.fenvabex.billing.google;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.fenvabex.utils.LogUtils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import wj.utils.WJUtils;

/**
 * Google Play purchases over the BillingClient. The game hears a purchase as call_cpp_back(0,
 * productId, IAP_PURCHASED or IAP_FAILED) and a subscription check as call_cpp_back(0, "1" when
 * subscribed else "0", SUBSCRIPTION_STATUS).
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * These are the code argument of call_cpp_back; a failed purchase of "coins" reaches the game
     * as param "coins", code 151.
     */
    public static final int IAP_PURCHASED = 150;
    public static final int IAP_FAILED = 151;
    public static final int SUBSCRIPTION_STATUS = 128;

    private final WJUtils mUtils;
    private final BillingClient mBillingClient;
    /**
     * The insertion order of these sets decides the order of getOwnedEntitlements, and adding an
     * id twice keeps a single entry.
     */
    private final Set<String> mOwnedInApp = new LinkedHashSet<>();
    private final Set<String> mOwnedSubs = new LinkedHashSet<>();
    /**
     * Remembered so a failure can still name the product, since failure results carry no purchase
     * list.
     */
    private String mPurchasingId;

    public BillingManager(WJUtils utils) {
        mUtils = utils;
        // setListener(this) routes every launchBillingFlow result into onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(utils.getActivity()).setListener(this)
                .enablePendingPurchases().build();
        // Seeds both owned sets as soon as the first connection succeeds.
        whenReady(new Runnable() {
            @Override
            public void run() {
                queryOwned(SkuType.INAPP, null);
                queryOwned(SkuType.SUBS, null);
            }
        });
    }

    /** Runs task once the client is connected, connecting first when it is not. */
    private void whenReady(final Runnable task) {
        // An already-connected client runs the task straight away, on the caller's thread, without
        // reconnecting.
        if (mBillingClient.isReady()) {
            task.run();
            return;
        }
        // When setup fails the task is dropped after logging, so a waiting call such as
        // checkSubscriptionStatus sends the game nothing.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingResponseCode.OK) {
                    task.run();
                } else {
                    LogUtils.E("Billing Setup Failed." + result.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing reconnects here; the next whenReady sees isReady false and starts a new
                // connection.
                LogUtils.W("Billing Service Disconnected.");
            }
        });
    }

    private void queryOwned(final String type, final Runnable then) {
        mBillingClient.queryPurchasesAsync(type, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                if (result.getResponseCode() == BillingResponseCode.OK) {
                    // Any type other than SUBS fills the in-app set.
                    Set<String> owned = SkuType.SUBS.equals(type) ? mOwnedSubs : mOwnedInApp;
                    // The set is cleared only on an OK answer, so products no longer owned drop
                    // out, while a failed query keeps the last known set.
                    owned.clear();
                    for (Purchase purchase : purchases) {
                        // Pending purchases are left out until they complete.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            owned.addAll(purchase.getSkus());
                        }
                    }
                }
                // Runs whether or not the query succeeded, so the caller always gets its follow-up
                // once the query answers.
                if (then != null) then.run();
            }
        });
    }

    public void initiatePurchaseFlow(final String productId) {
        // Set before connecting so a failure reported later names this product.
        mPurchasingId = productId;
        whenReady(new Runnable() {
            @Override
            public void run() {
                launchPurchase(productId, SkuType.INAPP);
            }
        });
    }

    /** Looks the product up as in-app, then as a subscription, and starts Play's purchase flow. */
    private void launchPurchase(final String productId, final String type) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(productId)).setType(type).build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                // Trace for an unknown id "coins": no in-app details, so the lookup repeats as
                // SUBS; still none, so the result goes to onPurchasesUpdated with a null list and
                // the game gets "coins" with IAP_FAILED.
                if (details != null && !details.isEmpty()) {
                    BillingFlowParams flow = BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build();
                    BillingResult launched = mBillingClient.launchBillingFlow(mUtils.getActivity(), flow);
                    // A flow that cannot start takes the same failure path as one the player
                    // cancels.
                    if (launched.getResponseCode() != BillingResponseCode.OK) {
                        onPurchasesUpdated(launched, null);
                    }
                } else if (SkuType.INAPP.equals(type)) {
                    // Recurses at most once, because the second call has type SUBS and ends in one
                    // of the other branches.
                    launchPurchase(productId, SkuType.SUBS);
                } else {
                    LogUtils.E("Billing Product Not Found." + productId);
                    onPurchasesUpdated(result, null);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // An OK code with a null list also counts as a failure.
        if (result.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    for (String sku : purchase.getSkus()) {
                        // Each purchased id is recorded and reported separately, whatever its
                        // product type.
                        mOwnedInApp.add(sku);
                        WJUtils.call_cpp_back(0, sku, IAP_PURCHASED);
                    }
                }
            }
        } else {
            LogUtils.D("Billing Purchase Not Paid." + result.getDebugMessage());
            WJUtils.call_cpp_back(0, mPurchasingId, IAP_FAILED);
        }
    }

    public void checkSubscriptionStatus() {
        whenReady(new Runnable() {
            @Override
            public void run() {
                queryOwned(SkuType.SUBS, new Runnable() {
                    @Override
                    public void run() {
                        // "1" when at least one subscription is in the freshly queried set.
                        WJUtils.call_cpp_back(0, mOwnedSubs.isEmpty() ? "0" : "1", SUBSCRIPTION_STATUS);
                    }
                });
            }
        });
    }

    /** The ids of the products that the player owns, comma-separated. */
    public String getOwnedEntitlements() {
        // A copy, so the two fields stay unchanged; in-app ids come first, then subscription ids
        // not already present, and an empty result joins to "".
        Set<String> owned = new LinkedHashSet<>(mOwnedInApp);
        owned.addAll(mOwnedSubs);
        return String.join(",", owned);
    }

    public void destroy() {
        LogUtils.D("Billing Manager Destroy.");
        // Ends the connection; a later whenReady would have to connect again.
        mBillingClient.endConnection();
    }
}
