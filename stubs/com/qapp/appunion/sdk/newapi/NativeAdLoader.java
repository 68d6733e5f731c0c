// Stand-in for the ad network's native ad loader: serves the ads put into its inventory for a
// placement id, and fails for a placement it doesn't know.
package com.qapp.appunion.sdk.newapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdLoader {

    private static final Map<String, List<NativeAdData>> INVENTORY = new HashMap<>();

    private final Context context;
    private final String placementId;

    public interface LoadListener {
        void onLoaded(List<NativeAdData> list);

        void onFailed(String msg);
    }

    public interface AdInteractionListener {
        void onClick();

        void onShow();
    }

    public interface DownloadListener {
        void onProgress(int progress, String url);

        void onStart(String url);

        void onFailed(String error, String url);

        /** The APK was already on disk. */
        void onFinished(String url);

        /** The APK was downloaded now. */
        void onCompleted(String path, String url);
    }

    /** What the network serves for placementId from now on. */
    public static void putAds(String placementId, List<NativeAdData> ads) {
        INVENTORY.put(placementId, ads);
    }

    public NativeAdLoader(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void loadAds(int count, LoadListener listener) {
        List<NativeAdData> ads = INVENTORY.get(placementId);
        if (ads == null) {
            listener.onFailed("No ad for placement " + placementId);
            return;
        }
        List<NativeAdData> served = new ArrayList<>(ads.subList(0, Math.min(count, ads.size())));
        for (NativeAdData ad : served) {
            if (ad != null) {
                ad.context = context.getApplicationContext();
            }
        }
        listener.onLoaded(served);
    }
}
