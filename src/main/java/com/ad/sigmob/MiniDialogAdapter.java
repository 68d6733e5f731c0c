/*
 * Supplies grid cells for a list of native ads, each showing an icon, a title and a button whose
 * label follows the ad's APK state. The label reads open when a downloaded, valid APK's package is
 * installed, install when the APK exists but its package is not installed, and download otherwise,
 * with a progress bar shown instead while a download runs. A click on the icon or the button
 * reports the click and starts a download through the shared ApkDownloadManager. loadingPositions
 * records which positions have a download in flight, so further clicks on them are ignored until
 * it finishes or fails. Changes made from download callbacks are posted through the progress bar's
 * view rather than applied directly.
 */
package com.ad.sigmob;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qapp.appunion.sdk.ApkUtils;
import com.qapp.appunion.sdk.DensityUtils;
import com.qapp.appunion.sdk.ImageLoader;
import com.qapp.appunion.sdk.R;
import com.qapp.appunion.sdk.newapi.ApkDownloadManager;
import com.qapp.appunion.sdk.newapi.NativeAdData;
import com.vimedia.core.common.utils.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class MiniDialogAdapter extends BaseAdapter {

    Context context;
    List<NativeAdData> ads;
    /**
     * Maps an item position, written as a string, to that item's download URL. An entry exists
     * from a click until the matching download completes or fails.
     */
    HashMap<String, String> loadingPositions;
    public MiniDialogAdapter(Context context,  List<NativeAdData> ads) {
        this.context = context;
        this.ads = ads;
        loadingPositions = new HashMap<>();
    }

    // Chinese characters count as 1, other characters as 0.5
    double getTextWidth(String name) {
        // Each character is tested on its own against the CJK unified ideograph range, and the sum
        // is rounded up. For "ab中" this gives 0.5 + 0.5 + 1 = 2.0; for "abc" it gives 1.5, which
        // is returned as 2.0.
        final int length = name.length();
        double width = 0;
        for(int i=0; i < length; i++) {
            String sub = name.substring(i, i+1);
            if (sub.matches("[\u4e00-\u9fa5]")){
                width ++;
            }
            else {
                width = width + 0.5;
            }
        }
        return Math.ceil(width);
    }
    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView index the list directly.
        return ads == null ? 0 : ads.size();
    }

    @Override
    public Object getItem(int position) {
        return ads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final GridViewHolder viewHolder;
        // A new cell inflates the layout and stores its holder in the tag; a recycled cell reads
        // its holder back from that tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.mini_dialog_grid_item, null);
            viewHolder = new GridViewHolder();
            viewHolder.icon = view.findViewById(R.id.mini_dialog_grid_item_icon);
            viewHolder.name = view.findViewById(R.id.mini_dialog_grid_item_name);
            viewHolder.button = view.findViewById(R.id.mini_dialog_grid_item_btn);
            viewHolder.progressBar = view.findViewById(R.id.mini_dialog_pb);


            view.setTag(viewHolder);
        } else{
            viewHolder= (GridViewHolder) view.getTag();
        }

        final NativeAdData ad = ads.get(position);
        // A show is reported each time a cell is bound, so rebinding the same position while
        // scrolling reports it again.
        ad.reportShow();

        // The states are checked in order: a valid downloaded APK comes first, then a download
        // already running, and otherwise the plain download label.
        File apk = ApkUtils.getApkFile(context, ad.getDownloadUrl());
        if (apk != null && apk.exists() && ApkUtils.isApkValid(context, apk.getPath())) {
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
            viewHolder.button.setVisibility(View.VISIBLE);
            String pkgName = ApkUtils.getPackageName(context, apk);
            // An empty package name counts as not installed, so the label falls back to install.
            if (!TextUtils.isEmpty(pkgName) && ApkUtils.isInstalled(context, pkgName)) {
                viewHolder.button.setText("打开");
            }else {
                viewHolder.button.setText("安装");
            }

        }else if (ApkDownloadManager.getInstance().isDownloading(ad.getDownloadUrl())) {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.button.setVisibility(View.GONE);


            // This attaches to a download started earlier, for example before the cell was
            // rebound. A progress of 100 is treated as completion: it restores the button, frees
            // this position and recomputes the label from the downloaded file.
            ApkDownloadManager.getInstance().addProgressListener(ad.getDownloadUrl(),  new ApkDownloadManager.ProgressListener(){

                @Override
                public void onProgress(final int progress) {

                    if (progress == 100) {
                        viewHolder.progressBar.post(new Runnable() {
                            @Override
                            public void run() {
                                viewHolder.progressBar.setVisibility(View.GONE);
                                viewHolder.button.setVisibility(View.VISIBLE);
                                loadingPositions.remove(String.valueOf(position));
                                File apk = ApkUtils.getApkFile(context, ad.getDownloadUrl());
                                if (apk != null && apk.exists()) {
                                    String pkgName = ApkUtils.getPackageName(context, apk);

                                    if (!TextUtils.isEmpty(pkgName) && ApkUtils.isInstalled(context, pkgName)) {
                                        viewHolder.button.setText("打开");
                                        } else {
                                        viewHolder.button.setText("安装");
                                    }
                                }
                            }
                        });
                    }else {

                        // Any progress value other than 100 only moves the bar.
                        viewHolder.progressBar.post(new Runnable() {
                            @Override
                            public void run() {
                                viewHolder.progressBar.setProgress(progress);
                            }
                        });
                    }
                }
            });
        }else {
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
            viewHolder.button.setVisibility(View.VISIBLE);
            viewHolder.button.setText("下载");
        }

        // The icon and the button run the same steps. A click is dropped when the position is
        // already pending or the ad has no download URL. Otherwise the position is recorded before
        // the download starts, so a second tap during startup is ignored.
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loadingPositions.containsKey(String.valueOf(position))) {
                    return;
                }

                if (TextUtils.isEmpty(ad.getDownloadUrl())) {
                    return;
                }

                loadingPositions.put(String.valueOf(position), ad.getDownloadUrl());

                // Showing the bar in place of the button is posted so that it applies through the
                // view's message queue, like the download callbacks.
                viewHolder.progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.button.setVisibility(View.GONE);
                    }
                });


                startDownload(ad, viewHolder.progressBar,  viewHolder.button, position);
            }
        });

        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loadingPositions.containsKey(String.valueOf(position))) {
                    return;
                }

                if (TextUtils.isEmpty(ad.getDownloadUrl())) {
                    return;
                }

                loadingPositions.put(String.valueOf(position), ad.getDownloadUrl());

                viewHolder.progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.button.setVisibility(View.GONE);
                    }
                });

                startDownload(ad, viewHolder.progressBar,  viewHolder.button, position);
            }
        });

        // Titles whose getTextWidth is at most 5 get 5 ems, and empty or wider titles get 4. For
        // example, "abcdefghij" measures 5.0 and gets 5, while "abcdefghijk" measures 5.5, rounds
        // up to 6 and gets 4.
        if (!TextUtils.isEmpty(ad.getTitle()) && getTextWidth(ad.getTitle()) <= 5) {
            viewHolder.name.setMaxEms(5);
        }else {
            viewHolder.name.setMaxEms(4);
        }
        viewHolder.name.setText(ad.getTitle());

        // Corners are rounded by 6dp. On failure or a null bitmap the cell keeps whatever image it
        // already had, possibly from a recycled item. The tag drops an icon that arrives after the
        // cell was bound to another item.
        viewHolder.icon.setTag(ad.getIconUrl());
        if (!TextUtils.isEmpty(ad.getIconUrl())) {
            ImageLoader imageLoader = new ImageLoader(context);
            imageLoader.loadImage(ad.getIconUrl(), new ImageLoader.Listener() {
                @Override
                public void onFailed() {

                }

                @Override
                public void onLoaded(Bitmap bitmap) {
                    // The bitmap is applied only while the cell's tag still holds this ad's icon
                    // URL.
                    if (bitmap != null && ad.getIconUrl().equals(viewHolder.icon.getTag())) {
                        viewHolder.icon.setImageBitmap(BitmapUtils.toRoundCorner(bitmap, DensityUtils.dip2px(context, 6.0f)));
                    }
                }
            });
        }

        return view;
    }

    /**
     * Reports the click and the ad's click track URLs before the download is requested. Every
     * callback updates the progress bar and status view passed in and frees this position on
     * completion or failure.
     */
    void startDownload(final NativeAdData ad, final ProgressBar progressBar, final TextView statusView, final int position) {
        ad.reportClick();
        ad.reportTrackUrls(ad.getClickTrackUrls());
        ApkDownloadManager.getInstance().download(context, ad.getDownloadUrl(), 1, new ApkDownloadManager.DownloadListener() {
            @Override
            public void onProgress(final int progress) {
                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                    }
                });
            }

            // onDownloaded and onCompleted run the same steps: hide the bar, show the status view,
            // free the position and choose open or install from the downloaded package. If no APK
            // file is found, the label keeps its previous text.
            @Override
            public void onDownloaded(String path) {
                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);
                        loadingPositions.remove(String.valueOf(position));

                        File apk = ApkUtils.getApkFile(context, ad.getDownloadUrl());
                        if (apk != null && apk.exists()) {
                            String pkgName = ApkUtils.getPackageName(context, apk);
                            if (!TextUtils.isEmpty(pkgName) && ApkUtils.isInstalled(context, pkgName)) {
                                statusView.setText("打开");
                            }else {
                                statusView.setText("安装");
                            }
                        }
                    }
                });
            }

            @Override
            public void onCompleted(String path, ApkDownloadManager.DownloadTask task) {
                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);
                        loadingPositions.remove(String.valueOf(position));

                        File apk = ApkUtils.getApkFile(context, ad.getDownloadUrl());
                        if (apk != null && apk.exists()) {
                            String pkgName = ApkUtils.getPackageName(context, apk);
                            if (!TextUtils.isEmpty(pkgName) && ApkUtils.isInstalled(context, pkgName)) {
                                statusView.setText("打开");
                            }else {
                                statusView.setText("安装");
                            }
                        }
                    }
                });
            }

            @Override
            public void onStart(String url) {

            }

            @Override
            public void onFailed(String eMsg) {
                LogUtil.i("MiniVideoDialog", "MiniVideoDialog Adapter->" + eMsg);

                loadingPositions.remove(String.valueOf(position));
                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);
                        loadingPositions.remove(String.valueOf(position));

                        statusView.setText("下载");
                    }
                });
            }
        });
    }
    /**
     * Caches one cell's child views in its tag, so a recycled cell is rebound without searching
     * the view tree again.
     */
    class GridViewHolder {
        ImageView icon;
        TextView  name;
        TextView  button;
        ProgressBar progressBar;
    }
}
