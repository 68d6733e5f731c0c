/*
 * Builds a native banner view and fills it with the first ad returned by a one-ad request. The
 * constructor inflates the banner layout and caches its child views. loadAd then requests the ad
 * and rejects an empty result or an ad whose type is not "banner". It loads the icon when a URL is
 * present and binds the logo, title, description and close button. The caller receives the banner
 * root through onAdLoaded, followed by shown and closed events, and a close releases every cached
 * view through clearViews.
 */
package com.ad.sigmob;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qapp.appunion.sdk.ImageLoader;
import com.qapp.appunion.sdk.R;
import com.qapp.appunion.sdk.newapi.NativeAdData;
import com.qapp.appunion.sdk.newapi.NativeAdManager;

import java.util.List;

public class BannerAdView {

    /**
     * The placement requested by each loadAd call; it is set once, by the public constructor.
     */
    private String placementId;
    /**
     * The root of the inflated layout. It is handed to the listener in onAdLoaded and registered
     * with the ad, and it is null after clearViews.
     */
    FrameLayout bannerView;
    private BannerAdView() {
    }

    Context context;
    ImageView iconView;
    TextView  titleView, descView, ctaView;
    ImageView logoView, closeView;
    public BannerAdView(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent leaves the root unattached, so the caller decides where it
        // goes; the close handler later removes it from whatever parent it has then.
        bannerView = (FrameLayout) inflater.inflate(R.layout.vigame_native_banner_layout, null);
        iconView = bannerView.findViewById(R.id.img_icon);
        titleView = bannerView.findViewById(R.id.tv_tittle);
        descView = bannerView.findViewById(R.id.tv_desc);
        ctaView = bannerView.findViewById(R.id.tv_btn);
        logoView = bannerView.findViewById(R.id.img_logo);
        closeView = bannerView.findViewById(R.id.img_close);
    }

    /**
     * Drops the references to the banner root and to every cached child view. It is called only
     * from the close handler, after the root has been detached.
     */
    final void clearViews() {
        bannerView = null;
        iconView = null;
        titleView = null;
        descView = null;
        ctaView = null;
        logoView = null;
        closeView = null;
    }

    /**
     * Each call creates its own NativeAdManager and asks for exactly one ad. Every outcome,
     * failures included, is reported through the given listener, so it must not be null.
     */
    public void loadAd(final BannerAdListener listener) {
        NativeAdManager adManager = new NativeAdManager(context, placementId);
        adManager.loadAd(1, new NativeAdManager.LoadListener() {
            @Override
            public void onAdLoaded(List<NativeAdData> list) {
                // A null list, an empty list or a null first entry is reported as an empty result,
                // separately from the type check below.
                if (list == null || list.size() <= 0 || list.get(0) == null) {
                    listener.onAdFailed("Banner return empty");
                    return;
                }

                final NativeAdData ad = list.get(0);
                // A placement whose first ad is not of type "banner" is reported as a failure and
                // is never bound.
                if (ad == null || !ad.getAdType().equals("banner")) {
                    listener.onAdFailed("PlacementId is not banner type");
                    return;
                }

                // With an icon URL, onAdLoaded fires from the image callback; without one, it
                // fires at once. The root is delivered in every case, and the icon view is hidden
                // when loading fails or yields a null bitmap.
                if (ad.getIconUrl() != null) {
                    ImageLoader imageLoader = new ImageLoader(context);
                    imageLoader.loadImage(ad.getIconUrl(), new ImageLoader.Listener() {
                        @Override
                        public void onFailed() {
                            iconView.setVisibility(View.GONE);
                            listener.onAdLoaded(bannerView);
                        }

                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            if (bitmap != null) {
                                iconView.setImageBitmap(bitmap);
                            }else {
                                iconView.setVisibility(View.GONE);
                            }
                            listener.onAdLoaded(bannerView);
                        }
                    });
                }else {
                    listener.onAdLoaded(bannerView);
                }

                logoView.setImageBitmap(ad.getLogo());
                // Closing detaches the banner from any parent, reports onAdClosed, marks the ad
                // closed, then clears all view references in that order.
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // remove view
                        if (bannerView != null && bannerView.getParent() != null) {
                            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                        }

                        // This reports a close made with the close button; closes that the ad
                        // itself raises reach the listener through the interaction callbacks
                        // below.
                        listener.onAdClosed();
                        ad.setClosed(true);

                        // clear views
                        clearViews();
                    }
                });
                // The call-to-action view is always hidden. A null title or description becomes an
                // empty string, so the layout's placeholder text is replaced.
                ctaView.setVisibility(View.GONE);
                titleView.setText(ad.getTitle() !=  null ? ad.getTitle() : "");
                descView.setText(ad.getDesc() !=  null ? ad.getDesc() : "");

                // Impressions, and closes that the ad itself reports, are forwarded to the listener
                // through the ad's own interaction callbacks.
                ad.registerView(bannerView, new NativeAdManager.InteractionListener() {
                    @Override
                    public void onAdClosed() {
                        listener.onAdClosed();
                    }

                    @Override
                    public void onAdShown() {
                        listener.onAdShown();
                    }
                });
            }

            @Override
            public void onAdFailed(String message) {
                listener.onAdFailed(message);
            }
        });
    }

    /**
     * Receives the results of loadAd. onAdLoaded carries the banner root, onAdFailed carries a
     * message, and onAdShown and onAdClosed follow later from the ad or the close button.
     */
    public interface BannerAdListener {
        void onAdShown();
        void onAdLoaded(View containerView);
        void onAdFailed(String message);
        void onAdClosed();
        void onAdClicked();
    }
}
