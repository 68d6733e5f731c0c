// Stand-in for one ad served by the ad network: its texts and URLs, show and click reporting for a
// registered view, closing, and downloading its APK through ApkDownloadManager.
package com.qapp.appunion.sdk.newapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class NativeAdData {

    private static final String TAG = "NativeAdData";

    private final String adType;
    private final String title;
    private final String desc;
    private final String iconUrl;
    private final List<String> imageList;
    private final String downloadUrl;
    private final List<String> clickTrackUrls;
    private Bitmap adLogo;
    private NativeAdLoader.DownloadListener downloadListener;
    /** Set by NativeAdLoader when it serves the ad. */
    Context context;

    public NativeAdData(String adType, String title, String desc, String iconUrl, String imageUrl,
                        String downloadUrl, List<String> clickTrackUrls) {
        this.adType = adType;
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.imageList = imageUrl == null ? Collections.<String>emptyList() : Collections.singletonList(imageUrl);
        this.downloadUrl = downloadUrl;
        this.clickTrackUrls = clickTrackUrls;
    }

    public String getAdType() {
        return adType;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public List<String> getClickTrackUrls() {
        return clickTrackUrls;
    }

    /** The network's logo: a plain blue placeholder. */
    public Bitmap getAdLogo() {
        if (adLogo == null) {
            adLogo = Bitmap.createBitmap(48, 16, Bitmap.Config.ARGB_8888);
            adLogo.eraseColor(0xFF1565C0);
        }
        return adLogo;
    }

    public Bitmap getLogo() {
        return getAdLogo();
    }

    /** No video ads here. */
    public View getMediaView() {
        return null;
    }

    /** Reports onShow once the view is in a window and onClick on each tap on it. */
    public void registerView(View view, final NativeAdLoader.AdInteractionListener listener) {
        view.setOnClickListener(v -> listener.onClick());
        whenShown(view, listener::onShow);
    }

    /** Runs action once view is in a window: now if it is already. */
    public static void whenShown(View view, final Runnable action) {
        if (view.isAttachedToWindow()) {
            action.run();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                action.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void registerView(View view, final NativeAdManager.InteractionListener listener) {
        registerView(view, new NativeAdLoader.AdInteractionListener() {
            @Override
            public void onClick() {
            }

            @Override
            public void onShow() {
                listener.onAdShown();
            }
        });
    }

    /** The host closed the ad and reports the close itself; the stand-in keeps no state for it. */
    public void setClosed(boolean closed) {
    }

    public void reportShow() {
        Log.i(TAG, "show " + title);
    }

    public void reportClick() {
        Log.i(TAG, "click " + title);
    }

    public void reportTrackUrls(List<String> urls) {
        Log.i(TAG, "track " + urls);
    }

    public void setDownloadListener(NativeAdLoader.DownloadListener listener) {
        downloadListener = listener;
    }

    public void startDownload() {
        ApkDownloadManager.getInstance().download(context, downloadUrl, 1, new ApkDownloadManager.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                if (downloadListener != null) {
                    downloadListener.onProgress(progress, downloadUrl);
                }
            }

            @Override
            public void onDownloaded(String path) {
                if (downloadListener != null) {
                    downloadListener.onFinished(downloadUrl);
                }
            }

            @Override
            public void onCompleted(String path, ApkDownloadManager.DownloadTask task) {
                if (downloadListener != null) {
                    downloadListener.onCompleted(path, downloadUrl);
                }
            }

            @Override
            public void onStart(String url) {
                if (downloadListener != null) {
                    downloadListener.onStart(url);
                }
            }

            @Override
            public void onFailed(String message) {
                if (downloadListener != null) {
                    downloadListener.onFailed(message, downloadUrl);
                }
            }
        });
    }
}
