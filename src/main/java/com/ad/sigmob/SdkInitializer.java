/*
 * Keeps one process-wide instance that starts TTAdSdk with the host's Application and the given
 * app id the first time init runs. Both methods are synchronized, so concurrent first calls create
 * one instance and initialise only once.
 */
package com.ad.sigmob;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.vimedia.ad.common.SDKManager;

/**
 * Initialises the feed and video ad SDK with the app id, once per process.
 */
public class SdkInitializer {

    private static SdkInitializer instance;
    private boolean initialized = false;

    public static synchronized SdkInitializer getInstance() {
        if (instance == null) {
            instance = new SdkInitializer();
        }
        return instance;
    }

    /**
     * Later calls do nothing, whatever app id they pass.
     */
    public synchronized void init(String appId) {
        if (initialized) {
            return;
        }
        TTAdSdk.init(SDKManager.getInstance().getApplication(), new TTAdConfig.Builder().appId(appId).build());
        // The flag is set only after TTAdSdk.init returns, so a call that throws leaves it false
        // and the next call tries again.
        initialized = true;
    }
}
