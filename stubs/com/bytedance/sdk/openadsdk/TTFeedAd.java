// Stand-in for a feed ad of the feed and video ad SDK.
package com.bytedance.sdk.openadsdk;

public class TTFeedAd extends TTNativeAd {

    public TTFeedAd(TTImage... images) {
        super(images);
    }
}
