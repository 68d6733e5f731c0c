// Stand-in for the host library's logger: writes to android.util.Log.
package com.vimedia.core.common.utils;

import android.util.Log;

public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
