// Stand-in for the host library's device facts: the display size in pixels.
package com.vimedia.core.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceUtil {

    public static Size getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }
}
