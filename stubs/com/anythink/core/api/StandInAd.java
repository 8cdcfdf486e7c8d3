/*
 * Stand-in for the TopOn (AnyThink) ad SDK: what its ad formats share. A load succeeds once
 * ATSDK.init has run for the app, and fails as the SDK would before that; a loaded full-screen ad
 * shows once, as a plain placeholder with the word Ad and a Close button.
 */
package com.anythink.core.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class StandInAd {
    static final String TAG = "ATSDK-StandIn";
    static Context sAppContext;
    static boolean sNetworkLog;

    protected final Context mContext;
    protected final String mUnitId;
    private boolean mReady;

    protected StandInAd(Context context, String unitId) {
        mContext = context;
        mUnitId = unitId;
    }

    /** Tells the listener of a load: error is null when the ad loaded. */
    protected abstract void onLoad(AdError error);

    public void load() {
        AdError error = loadError(mContext, mUnitId);
        mReady = error == null;
        onLoad(error);
    }

    public boolean isAdReady() {
        return mReady;
    }

    /** Uses up the loaded ad: false when there is none to show. */
    protected boolean take() {
        boolean ready = mReady;
        mReady = false;
        return ready;
    }

    /** The error of a load in this context, or null when it loads. */
    public static AdError loadError(Context context, String unitId) {
        if (sNetworkLog) Log.d(TAG, "load " + unitId);
        return context.getApplicationContext() == sAppContext ? null
                : new AdError("2001", "SDK not initialized: call ATSDK.init first");
    }

    /** A solid view with the word Ad; android.R.id.icon. */
    public static TextView adView(Context context, int color) {
        TextView ad = new TextView(context);
        ad.setId(android.R.id.icon);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(color);
        return ad;
    }

    /** Puts up the ad full-screen; a tap on it runs onClick, its Close button (closeButton) onClose. */
    public static void show(Activity activity, int color, final Runnable onClick, final Runnable onClose) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView ad = adView(activity, color);
        ad.setTextSize(48);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        Button close = new Button(activity);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onClose.run();
            }
        });
        dialog.show();
    }
}
