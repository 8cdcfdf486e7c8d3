package wj.utils;

import android.app.Application;

import com.fenvabex.utils.LogUtils;

/**
 * Runs onCreateOnlyInMainProcess only in the app's main process, not in the processes that SDKs
 * start for their own services.
 */
public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        if (getPackageName().equals(getProcessName())) {
            onCreateOnlyInMainProcess();
        }
    }

    public void onCreateOnlyInMainProcess() {
        LogUtils.D(getClass().getSimpleName() + " Create In Main Process.");
    }
}
