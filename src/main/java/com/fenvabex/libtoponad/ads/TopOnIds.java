package com.fenvabex.libtoponad.ads;

/**
 * The TopOn ids of this app's ads. These are development values: a release puts the app id, app
 * key and placement ids of its TopOn account here.
 */
public class TopOnIds {
    public static final String APP_ID = "a00000000000001";
    public static final String APP_KEY = "00000000000000000000000000000001";
    public static final String GEN_BANNER = "b00000000000001";
    public static final String GEN_INTER = "b00000000000002";
    public static final String REWARD_VIDEO = "b00000000000003";
}
