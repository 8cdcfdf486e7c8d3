/*
 * The launcher Activity, which hands its lifecycle to an LBGoogleFamilyUtils built in onCreate and
 * takes the game's events through callCppBack. utils is created and started before any other
 * callback uses it. Events are only logged, in the "call_cpp_back … param= … code=" form that
 * GameBridgeTest parses.
 */
package com.fenvabex.libtoponad;

import android.app.Activity;
import android.os.Bundle;

import com.fenvabex.utils.LBGoogleFamilyUtils;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtilsInterface;

/** The launcher Activity: the game's part of the bridge. */
public class GameActivity extends Activity implements WJUtilsInterface {
    private LBGoogleFamilyUtils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils = new LBGoogleFamilyUtils();
        utils.start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        utils.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        utils.onResume();
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy, so the utils release their work while the Activity is
        // still intact.
        utils.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean isUnity() {
        return true;
    }

    @Override
    public void callCppBack(int type, String param, int code) {
        LogUtils.D("call_cpp_back type=" + type + " param=" + param + " code=" + code);
    }
}
