// Stand-in for the ad network library's dp to px conversion under its other name.
package com.qapp.appunion.sdk;

import android.content.Context;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dip2px(context, dp);
    }
}
