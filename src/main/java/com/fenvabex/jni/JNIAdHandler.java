package com.fenvabex.jni;

/** Hears the game's requests for an ad at a level (see AdUtils). */
public interface JNIAdHandler {
    void showChartboost(ChartboostLevel level);
}
