package com.fenvabex.jni;

/** The places in the game that may ask for an ad. */
public enum ChartboostLevel {
    LEVEL_PICTURE,
    LEVEL_LOADING_OUT_GAME,
    LEVEL_RESUME
}
