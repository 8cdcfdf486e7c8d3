/*
 * Replacement for OpenUDID, which no registry here serves: one stable id for this device, the
 * device's ANDROID_ID (a random one where it has none), kept in the app's preferences. sync runs
 * first; until then getOpenUDID answers null.
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.SecureRandom;

public class OpenUDID_manager {
    private static String sOpenUDID;

    public static void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        String id = prefs.getString("openudid", null);
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null) id = Long.toHexString(new SecureRandom().nextLong());
            prefs.edit().putString("openudid", id).commit();
        }
        sOpenUDID = id;
    }

    public static String getOpenUDID() {
        return sOpenUDID;
    }
}
