// Stand-in for the Weex SDK's com.taobao.weex.utils.WXLogUtils (0.18 API): logs to android.util.Log.
package com.taobao.weex.utils;

import android.util.Log;

public class WXLogUtils {
    private static final String TAG = "weex";

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
