/*
 * Stand-in for Google Play Billing's BillingClient, which no registry here serves. It takes no
 * payment and answers unpaid: every product can be looked up as in-app, a purchase flow ends
 * USER_CANCELED, and nothing is owned unless a test's own call to setOwnedForTest owns it.
 * Results come on the main thread, as the real client gives them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_DISCONNECTED = -1;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final Map<String, String> sOwnedForTest = new HashMap<>();

    /** For tests only: makes productId of type owned, or no longer owned. */
    public static void setOwnedForTest(String productId, String type, boolean owned) {
        if (owned) sOwnedForTest.put(productId, type); else sOwnedForTest.remove(productId);
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This build makes no check, and the context given to newBuilder is ignored; the real
         * build throws IllegalArgumentException when no listener was set or enablePendingPurchases
         * was not called.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public boolean isReady() {
        return mReady;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                // Setup always succeeds here and onBillingServiceDisconnected is never called; the
                // real client reports an error code when the billing service can't be reached and
                // calls that method when the connection drops.
                mReady = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        mReady = false;
    }

    private BillingResult ready() {
        return mReady ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult result = ready();
        final List<SkuDetails> details = new ArrayList<>();
        if (mReady && SkuType.INAPP.equals(params.type)) {
            for (String sku : params.skus) details.add(new SkuDetails());
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (mReady) {
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED,
                            "stand-in: no payment is taken"), null);
                }
            });
        }
        return ready();
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final BillingResult result = ready();
        final List<Purchase> purchases = new ArrayList<>();
        for (Map.Entry<String, String> owned : sOwnedForTest.entrySet()) {
            if (mReady && owned.getValue().equals(skuType)) purchases.add(new Purchase(owned.getKey()));
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, purchases);
            }
        });
    }
}
