// Stand-in for the ad network's native ad manager, the older name of NativeAdLoader.
package com.qapp.appunion.sdk.newapi;

import android.content.Context;

import java.util.List;

public class NativeAdManager {

    private final NativeAdLoader loader;

    public interface LoadListener {
        void onAdLoaded(List<NativeAdData> list);

        void onAdFailed(String message);
    }

    public interface InteractionListener {
        void onAdClosed();

        void onAdShown();
    }

    public NativeAdManager(Context context, String placementId) {
        loader = new NativeAdLoader(context, placementId);
    }

    public void loadAd(int count, final LoadListener listener) {
        loader.loadAds(count, new NativeAdLoader.LoadListener() {
            @Override
            public void onLoaded(List<NativeAdData> list) {
                listener.onAdLoaded(list);
            }

            @Override
            public void onFailed(String msg) {
                listener.onAdFailed(msg);
            }
        });
    }
}
