// Stand-in for the feed and video ad SDK's loader: serves the ads put into its inventory for a code
// id, and fails for a code id it doesn't know.
package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTAdNative {

    public static final int ERROR_NO_AD = 20001;

    private static final Map<String, List<?>> INVENTORY = new HashMap<>();

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    /** What the SDK serves for codeId from now on: feed ads, full-screen video ads or both. */
    public static void putAds(String codeId, List<?> ads) {
        INVENTORY.put(codeId, ads);
    }

    TTAdNative() {
    }

    /** The ads of the given type served for the slot's code id, or null if it has none. */
    private <T> List<T> serve(AdSlot slot, Class<T> type) {
        List<?> ads = INVENTORY.get(slot.getCodeId());
        if (ads == null) {
            return null;
        }
        List<T> served = new ArrayList<>();
        for (Object ad : ads) {
            if (type.isInstance(ad) && served.size() < slot.getAdCount()) {
                served.add(type.cast(ad));
            }
        }
        return served;
    }

    /**
     * Answers synchronously on the caller's thread from the static inventory, unlike the SDK,
     * which fetches ads over the network and calls back later.
     */
    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        List<TTFeedAd> ads = serve(slot, TTFeedAd.class);
        if (ads == null) {
            listener.onError(ERROR_NO_AD, "No ad for code id " + slot.getCodeId());
        } else {
            listener.onFeedAdLoad(ads);
        }
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        List<TTFullScreenVideoAd> ads = serve(slot, TTFullScreenVideoAd.class);
        if (ads == null || ads.isEmpty()) {
            listener.onError(ERROR_NO_AD, "No ad for code id " + slot.getCodeId());
            return;
        }
        listener.onFullScreenVideoAdLoad(ads.get(0));
        listener.onFullScreenVideoCached();
        listener.onFullScreenVideoCached(ads.get(0));
    }
}
