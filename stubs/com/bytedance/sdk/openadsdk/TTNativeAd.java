// Stand-in for a native ad of the feed and video ad SDK: its pictures, and show and click reporting
// for a registered view.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import com.qapp.appunion.sdk.newapi.NativeAdData;

import java.util.Arrays;
import java.util.List;

public class TTNativeAd {

    private final List<TTImage> imageList;

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    public TTNativeAd(TTImage... images) {
        imageList = Arrays.asList(images);
    }

    public List<TTImage> getImageList() {
        return imageList;
    }

    /** Reports onAdShow once container is in a window and onAdClicked on each tap on clickView. */
    public void registerViewForInteraction(ViewGroup container, View clickView, final AdInteractionListener listener) {
        clickView.setOnClickListener(v -> listener.onAdClicked(v, this));
        NativeAdData.whenShown(container, () -> listener.onAdShow(this));
    }
}
