// Stand-in for a full-screen video ad: it "plays" as a plain dialog with a download bar and a close
// button, tagged "bar" and "close".
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TTFullScreenVideoAd {

    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a plain dialog and reports onAdShow at once, unlike the SDK, which plays the video in
     * its own activity. onVideoComplete and onSkippedVideo are never reported here.
     */
    public void showFullScreenVideoAd(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView close = new TextView(activity);
        close.setTag("close");
        close.setText("关闭");
        close.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onAdClose();
        });
        TextView bar = new TextView(activity);
        bar.setTag("bar");
        bar.setText("下载");
        bar.setOnClickListener(v -> listener.onAdVideoBarClick());
        layout.addView(close);
        layout.addView(bar);
        dialog.setContentView(layout);
        dialog.show();
        listener.onAdShow();
    }
}
