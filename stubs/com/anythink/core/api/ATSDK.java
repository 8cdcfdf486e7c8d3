/*
 * Stand-in for the TopOn (AnyThink) ad SDK, which no registry here serves. It serves no ads: it
 * only lets the app's ad code run. See StandInAd.
 */
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {
    public static void init(Context context, String appId, String appKey) {
        StandInAd.sAppContext = context.getApplicationContext();
        Log.i(StandInAd.TAG, "init app " + appId);
    }

    public static void integrationChecking(Context context) {
        Log.i(StandInAd.TAG, "integration check: stand-in SDK, no ad networks");
    }

    public static void setNetworkLogDebug(boolean debug) {
        StandInAd.sNetworkLog = debug;
    }
}
