package com.fenvabex.jni;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdUtils {
    private static final List<JNIAdHandler> sListeners = new CopyOnWriteArrayList<>();

    public static void addAdJniListener(JNIAdHandler handler) {
        sListeners.add(handler);
    }

    /**
     * The game's entry: asks for an ad at the named ChartboostLevel. Every listener hears it on
     * the UI thread, since showing an ad puts up views.
     */
    public static void showAd(String levelName) {
        final ChartboostLevel level = ChartboostLevel.valueOf(levelName);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (JNIAdHandler handler : sListeners) {
                    handler.showChartboost(level);
                }
            }
        });
    }
}
