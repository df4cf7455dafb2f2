// Stand-in for the maker's utility SDK logger (com.snail.utilsdk.LogUtils). The code names the same
// logger LogUtil, DebugLog and SdkLog too; those are subclasses of this one. Logging is on when the
// "isLog" switch is (SwitchUtil), and goes to android.util.Log.
package com.snail.utilsdk;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "utilsdk";

    public static boolean isEnabled() {
        return SwitchUtil.isEnabled("isLog");
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String... msgs) {
        StringBuilder sb = new StringBuilder();
        for (String msg : msgs) {
            sb.append(msg);
        }
        Log.d(tag, sb.toString());
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
