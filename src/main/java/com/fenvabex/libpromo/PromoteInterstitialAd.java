/*
 * Shows a full-screen dialog for one app from two parallel string arrays and opens that app's
 * store page when its image is tapped. loadAd picks the next app in round-robin order, isLoaded
 * tells whether one is picked, and show builds and displays the dialog, then clears the pick so
 * each load gives one show. The listener hears onShown after the dialog appears, onClick on a tap
 * and onClose on any dismissal. The two arrays are read once and indexed by the same position, so
 * they must list apps in the same order.
 */
package com.fenvabex.libpromo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvabex.libtoponad.R;

/**
 * A full-screen interstitial that promotes one of the apps listed in res/values/promote.xml, in
 * turn. A tap opens the app's store page.
 */
public class PromoteInterstitialAd {
    private final Activity mActivity;
    private final String[] mNames;
    private final String[] mPackages;
    /**
     * Cycles through 0 .. mPackages.length - 1.
     */
    private int mNext = 0;
    /** The app that the next show promotes, or -1 when none is loaded. */
    private int mLoaded = -1;
    /**
     * When true, a tap on the image also dismisses the dialog.
     */
    private boolean mClickClose;
    private IPromoteAdListener mListener;

    public PromoteInterstitialAd(Activity activity) {
        mActivity = activity;
        mNames = activity.getResources().getStringArray(R.array.promote_app_names);
        mPackages = activity.getResources().getStringArray(R.array.promote_app_packages);
    }

    public void loadAd() {
        // With no apps configured nothing loads, so isLoaded stays false and show returns at once.
        if (mPackages.length == 0) return;
        mLoaded = mNext;
        // With three apps and mNext at 2, mLoaded becomes 2 and mNext wraps to 0.
        mNext = (mNext + 1) % mPackages.length;
    }

    public void setClickClose(boolean clickClose) {
        mClickClose = clickClose;
    }

    public void setPromoteAdListener(IPromoteAdListener listener) {
        mListener = listener;
    }

    public boolean isLoaded() {
        return mLoaded >= 0;
    }

    public void show() {
        if (!isLoaded()) return;
        // Captured so the click handler still opens this app after mLoaded is reset below.
        final String packageName = mPackages[mLoaded];
        final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(mActivity);
        image.setId(android.R.id.icon);
        image.setImageResource(R.drawable.promote_placeholder);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                if (mListener != null) mListener.onClick();
                // Dismissing runs the dismiss listener, so onClick is heard before onClose.
                if (mClickClose) dialog.dismiss();
            }
        });
        TextView name = new TextView(mActivity);
        name.setText(mNames[mLoaded]);
        name.setTextColor(Color.WHITE);
        name.setTextSize(24);
        name.setGravity(Gravity.CENTER);
        Button close = new Button(mActivity);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Height 0 with weight 1 gives the image all space left above the name and the button.
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(name);
        layout.addView(close);
        dialog.setContentView(layout);
        // Set on the dialog rather than the close button, so closing by button and closing by
        // image tap both report onClose once.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mListener != null) mListener.onClose();
            }
        });
        // Cleared before showing, so a second show without a new loadAd does nothing.
        mLoaded = -1;
        dialog.show();
        if (mListener != null) mListener.onShown();
    }
}
