/*
 * Starts the TopOn ad SDK once, in the main process only. It first checks that both the app id and
 * the app key pass the shared ad-id validity check. If either fails, it logs a warning and never
 * initializes the SDK, so every ad unit built later depends on these two values being valid.
 */
package com.fenvabex.libtoponad;

import com.anythink.core.api.ATSDK;
import com.fenvabex.libtoponad.ads.TopOnIds;
import com.fenvabex.libtoponad.ads.TopOnValidAdId;
import com.fenvabex.utils.LogUtils;

import wj.utils.BaseApplication;

public class MyApplication extends BaseApplication {
    @Override
    public void onCreateOnlyInMainProcess() {
        super.onCreateOnlyInMainProcess();
        if (TopOnValidAdId.topOnValidAdId.isValidAdUnitId(TopOnIds.APP_ID)
            && TopOnValidAdId.topOnValidAdId.isValidAdUnitId(TopOnIds.APP_KEY)) {
            ATSDK.init(getApplicationContext(), TopOnIds.APP_ID, TopOnIds.APP_KEY);
            ATSDK.integrationChecking(getApplicationContext());
            ATSDK.setNetworkLogDebug(false);
        } else {
            LogUtils.W("Check Manifest App Id Or App Key.");
        }
    }
}
