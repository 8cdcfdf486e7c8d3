package wj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvabex.utils.LogUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.OpenUDID.OpenUDID_manager;

/**
 * The bridge between the game and the platform: the game sends messages by code (sendMessage),
 * asks for strings by code (getRetString), and hears events through call_cpp_back.
 */
public abstract class WJUtils {
    /** The game's purchase request; its param is the product id. */
    public static final int _ACTION_IAP_PURCHASE = 100;

    private static WJUtils sInstance;

    protected WJUtilsInterface activityInterface;
    protected Activity activityObj;
    private RelativeLayout absLayout;

    public void start(WJUtilsInterface face) {
        sInstance = this;
        activityInterface = face;
        activityObj = (Activity) face;
        // Ad views go into this layout, laid over the game's own view.
        absLayout = new RelativeLayout(activityObj);
        activityObj.addContentView(absLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        OpenUDID_manager.sync(activityObj);
        onActivityCreate();
        registerIap();
    }

    public Activity getActivity() {
        return activityObj;
    }

    public RelativeLayout getAbsLayout() {
        return absLayout;
    }

    /** Hands an event to the game. */
    public static void call_cpp_back(int type, String param, int code) {
        if (sInstance != null) {
            sInstance.activityInterface.callCppBack(type, param, code);
        }
    }

    /** The game's entry for a message: runs onHandleMessage on the UI thread and answers it. */
    public static boolean sendMessage(int what, String param) {
        final Message msg = Message.obtain();
        msg.what = what;
        Bundle data = new Bundle();
        data.putString("param", param);
        msg.setData(data);
        return onUiThread(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sInstance.handleMessage(msg);
            }
        });
    }

    /** The game's entry for a string it asks for by code. */
    public static String getRetString(final int what, final String param) {
        return onUiThread(new Callable<String>() {
            @Override
            public String call() {
                return sInstance.onHandleRetStringMessage(what, param);
            }
        });
    }

    private static <T> T onUiThread(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        // Runs at once on the UI thread; from the game's thread it waits for the UI thread.
        sInstance.activityObj.runOnUiThread(task);
        try {
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean handleMessage(Message msg) {
        return onHandleMessage(msg);
    }

    protected boolean onHandleMessage(Message msg) {
        if (msg.what == _ACTION_IAP_PURCHASE) {
            requestIap(msg.getData().getString("param"));
            return true;
        }
        LogUtils.W("Unhandled Message " + msg.what);
        return false;
    }

    protected String onHandleRetStringMessage(int message, String param) {
        LogUtils.W("Unhandled String Message " + message);
        return "";
    }

    protected abstract void onActivityCreate();

    public abstract void registerIap();

    public abstract void unRegisterIap();

    protected abstract void requestIap(String iapItem);

    public void onPause() {
        LogUtils.D("WJUtils Pause.");
    }

    public void onResume() {
        LogUtils.D("WJUtils Resume.");
    }

    public void onDestroy() {
        unRegisterIap();
    }

    /** This layer draws no more-game button of its own, so there is none to hide. */
    public void hideMoreGameButton() {
        LogUtils.D("Hide More Game Button.");
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public Point getScreenSize() {
        Point size = new Point();
        activityObj.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /** The store channel of this build, from the manifest's FENVABEX_CHANNEL meta-data. */
    public String getAppFenvabexChannel() {
        try {
            Bundle metaData = activityObj.getPackageManager().getApplicationInfo(
                    activityObj.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? "" : metaData.getString("FENVABEX_CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
