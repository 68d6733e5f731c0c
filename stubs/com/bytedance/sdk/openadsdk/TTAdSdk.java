// Stand-in for the feed and video ad SDK's entry point.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {

    private static final TTAdManager MANAGER = new TTAdManager();

    /**
     * Only logs the app id, unlike the SDK, whose init starts the SDK up.
     */
    public static void init(Context context, TTAdConfig config) {
        Log.i("TTAdSdk", "init appId=" + config.getAppId());
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
