/* Stand-in for Google Play Billing: a product that can be bought (see BillingClient). */
package com.android.billingclient.api;

public class SkuDetails {
    SkuDetails() {
    }
}
