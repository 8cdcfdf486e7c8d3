package com.fenvabex.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class DeviceUtils {
    /** Reads the advertising id from Google Play services; blocks, so call it off the UI thread. */
    public static String getDeviceIdByGooglePlay(Context context) throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}
