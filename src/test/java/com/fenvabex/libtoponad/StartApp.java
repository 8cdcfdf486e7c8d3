package com.fenvabex.libtoponad;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import wj.utils.WJUtils;

/**
 * The README's start example, run on demand: starts the app as Android would (MyApplication, then
 * GameActivity) under Robolectric, then plays each item of -Dsend in turn. "12=a,b,-1" is a
 * message with its param, "?36" a string that the game asks for; "wait=20" lets 20 seconds pass,
 * "tap" and "close" are a person tapping the ad on screen or its Close button. Prints each answer;
 * the log, with every call_cpp_back event, goes to stdout.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @BeforeClass
    public static void showLog() {
        ShadowLog.stream = System.out;
    }

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        Thread.sleep(500); // the advertising-id lookup that start() begins runs on its own thread
        for (String item : System.getProperty("send", "").trim().split("\\s+")) {
            String[] parts = item.replaceFirst("^\\?", "").split("=", 2);
            String param = parts.length > 1 ? parts[1] : null;
            if (item.isEmpty()) {
                continue;
            } else if (parts[0].equals("wait")) {
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(param)));
            } else if (item.equals("tap") || item.equals("close")) {
                ShadowDialog.getLatestDialog().findViewById(item.equals("tap")
                        ? android.R.id.icon : android.R.id.closeButton).performClick();
            } else if (item.startsWith("?")) {
                System.out.println("ask " + parts[0] + " -> \"" + WJUtils.getRetString(Integer.parseInt(parts[0]), param) + "\"");
            } else {
                System.out.println("message " + item + " -> " + WJUtils.sendMessage(Integer.parseInt(parts[0]), param));
            }
            shadowOf(getMainLooper()).idle();
        }
    }
}
