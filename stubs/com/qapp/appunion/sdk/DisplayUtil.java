// Stand-in for the ad network library's dp to px conversion under its third name.
package com.qapp.appunion.sdk;

import android.content.Context;

public class DisplayUtil {

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dip2px(context, dp);
    }
}
