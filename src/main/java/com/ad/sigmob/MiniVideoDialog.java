/*
 * Shows a dialog for one native ad's app download: a bar with icon, title, description and a
 * progress bar, above a grid of related ads from MiniDialogAdapter. onCreate runs initView and
 * sizes the window when the dialog is first shown, and bindData needs the views it creates.
 * bindData either finds an already complete APK for the ad's download URL or attaches a download
 * listener that updates the progress views on the UI thread. The listener and the bar's click
 * handler share apkUrl and appPackage. A non-empty apkUrl means the APK is ready, so a tap opens
 * or installs the app; otherwise a tap only restarts a failed download.
 */
package com.ad.sigmob;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qapp.appunion.sdk.ApkManager;
import com.qapp.appunion.sdk.DensityUtil;
import com.qapp.appunion.sdk.ImageLoader;
import com.qapp.appunion.sdk.R;
import com.qapp.appunion.sdk.newapi.NativeAdData;
import com.qapp.appunion.sdk.newapi.NativeAdLoader;
import com.vimedia.core.common.utils.ApkUtil;
import com.vimedia.core.common.utils.LogUtil;

import java.io.File;
import java.util.List;

public class MiniVideoDialog extends Dialog {

    String packageName;
    LayoutInflater inflater;
    RelativeLayout barLayout;
    GridView gridView;

    ImageView closeButton;
    ImageView iconView;
    TextView titleView;
    TextView subtitleView;
    ProgressBar progressBar;
    TextView progressText;
    /**
     * Download URL of an APK known to be fully downloaded; null or empty means not ready, which
     * sends bar taps to the retry branch instead.
     */
    String apkUrl = "";
    /**
     * Package name read from the downloaded APK, used to choose between opening the installed app
     * and installing the file.
     */
    String appPackage = "";
    MiniDialogAdapter adapter;
    List<NativeAdData> dataList;
    /**
     * Guards initView so the layout is inflated and listeners are attached only once per dialog
     * instance.
     */
    boolean initialized = false;
    /**
     * Ad whose download the bar tracks; the listener callbacks compare their URL against this
     * field's current download URL.
     */
    NativeAdData nativeData;

    public MiniVideoDialog(Activity activity, int themeResId) {
        super(activity,themeResId);
    }


    /**
     * Inflates the layout found by name in the host app's package through getIdentifier, binds the
     * views and resets progress to 0%, then attaches the close and bar click handlers.
     */
    void initView() {
        if (initialized) {
            return;
        }

        Context context = getContext();
        initialized = true;
        packageName = context.getPackageName();
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        int layoutId = context.getResources()
                .getIdentifier("mini_dialog", "layout", packageName);
        View rootView = inflater.inflate(layoutId, null);

        closeButton = rootView.findViewById(R.id.mini_dialog_close);
        iconView = rootView.findViewById(R.id.mini_dialog_icon);
        titleView = rootView.findViewById(R.id.mini_dialog_title);
        subtitleView = rootView.findViewById(R.id.mini_dialog_subtitle);
        barLayout = rootView.findViewById(R.id.mini_dialog_bar_layout);
        progressBar = rootView.findViewById(R.id.mini_dialog_pb);
        progressText = rootView.findViewById(R.id.mini_dialog_pb_txt);
        gridView = rootView.findViewById(R.id.mini_dialog_grid);

        progressBar.setProgress(0);
        progressText.setText("0%");

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiniVideoDialog.this.dismiss();
            }
        });
        barLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting defers the work until after the current click dispatch, so it reads
                // apkUrl and the label on the UI thread after any pending posted progress updates.
                barLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i("MiniVideoDialog", "apkUrl->" + apkUrl + ",mNativeData:" + nativeData);
                        if (!TextUtils.isEmpty(apkUrl)) {
                            File file = ApkManager.getApkFile(getContext(), apkUrl);
                            // The APK is resolved again from apkUrl; with no file nothing happens,
                            // otherwise an installed package is opened and a missing one triggers
                            // installation.
                            if (file != null) {
                                if (ApkManager.isAppInstalled(getContext(), appPackage)) {
                                    ApkManager.openApp(getContext(), appPackage);
                                } else {
                                    ApkUtil.installApk(getContext(), file);
                                }
                            }
                        } else if (nativeData != null) {
                            // 下载失败时点击重新下载
                            String btnTxt = progressText.getText().toString();
                            // A retry happens only when onFailed has put the failure label on the
                            // progress text; taps while the text shows a percentage are ignored,
                            // so a running download is not restarted.
                            if (!TextUtils.isEmpty(btnTxt) && btnTxt.equals("下载失败")) {
                                nativeData.startDownload();
                            }
                        }
                    }
                });
            }
        });

        setContentView(rootView);
        // Clears the window's default background so only the inflated layout is drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }

    /**
     * Sizes the window to a fraction of the screen width with wrap-content height, e.g. 1080 px ×
     * 0.9 = 972 px, and marks it not focusable.
     */
    void setDialogWidth(float percent) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        double width = getContext().getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;    
        layoutParams.width = (int) (width * percent);

        window.setAttributes(layoutParams);
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    /**
     * With isCached true the stored ad and list are kept and only the grid adapter gets the new
     * list; otherwise both fields are replaced.
     */
    public void bindData(NativeAdData nativeData, List<NativeAdData> dataList, boolean isCached) {
        adapter = new MiniDialogAdapter(getContext(), dataList);
        gridView.setAdapter(adapter);

        if (!isCached) {
            this.nativeData = nativeData;
            this.dataList = dataList;
        }
        // Resets readiness so a bar tap cannot act on the previous ad's APK before this ad's state
        // is known.
        apkUrl = null;
        adapter.notifyDataSetChanged();

        LogUtil.i("MiniVideoDialog", "dataList->" + this.dataList.size());
        LogUtil.i("MiniVideoDialog", "apkUrl->" + this.nativeData.getDownloadUrl());
        titleView.setText(this.nativeData.getTitle());
        subtitleView.setText(this.nativeData.getDesc());
        progressBar.setProgress(0);
        progressText.setText("0%");

        if (!TextUtils.isEmpty(this.nativeData.getIconUrl())) {
            ImageLoader imageLoader = new ImageLoader(getContext());
            imageLoader.load(this.nativeData.getIconUrl(), new ImageLoader.Callback() {
                @Override
                public void onFailed() {
                }

                @Override
                public void onLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        // Rounds the icon's corners with a 6 dp radius converted to pixels for the
                        // current density.
                        iconView.setImageBitmap(BitmapUtils.toRoundCorner(bitmap, DensityUtil.dp2px(getContext(), 6f)));
                    }
                }
            });
        }

        File apkFile = ApkManager.getApkFile(getContext(), this.nativeData.getDownloadUrl());

        // A file that exists and passes the completeness check is treated as finished: the bar
        // goes to 100% and shows open or install, and installation starts at once if the app is
        // missing.
        if (apkFile != null && apkFile.exists() && ApkManager.isApkComplete(getContext(), apkFile.getPath())) {
            appPackage = ApkManager.getApkPackageName(getContext(), apkFile);
            apkUrl = this.nativeData.getDownloadUrl();
            progressBar.setProgress(100);
            if (ApkManager.isAppInstalled(getContext(), appPackage)) {
                progressText.setText("打开");
            } else {
                progressText.setText("安装");
                ApkUtil.installApk(getContext(), apkFile);
            }
        }else {
            // Without a complete file, progress comes only from these callbacks; the listener is
            // replaced on the ad each time bindData runs.
            this.nativeData.setDownloadListener(new NativeAdLoader.DownloadListener() {
                @Override
                public void onProgress(int progress, String url) {
                    // Callbacks for any other URL are ignored, so downloads of other ads cannot
                    // move this bar.
                    if (!TextUtils.isEmpty(url) && url.equals(MiniVideoDialog.this.nativeData.getDownloadUrl())) {
                        LogUtil.i("MiniVideoDialog", "progress->" + progress);
                        // Widget updates are posted to the view so they run on the UI thread,
                        // whatever thread calls back.
                        progressText.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(progress);
                                progressText.setText(progress + "%");
                            }
                        });
                    }
                }

                @Override
                public void onStart(String url) {
                }

                @Override
                public void onFailed(String error, String url) {
                    LogUtil.i("MiniVideoDialog", "errorMsg->" + error);
                    if (!TextUtils.isEmpty(url) && url.equals(MiniVideoDialog.this.nativeData.getDownloadUrl())) {
                        progressText.post(new Runnable() {
                            @Override
                            public void run() {
                                progressText.setText("下载失败");
                            }
                        });
                    }
                }

                @Override
                public void onFinished(String url) {
                    if (!TextUtils.isEmpty(url) && url.equals(MiniVideoDialog.this.nativeData.getDownloadUrl())) {
                        progressText.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(100);
                                // Reads the package name from the finished file so the label can
                                // say open or install; apkUrl is set last, which is what makes the
                                // bar actionable.
                                appPackage = ApkManager.getApkPackageName(getContext(), ApkManager.getApkFile(getContext(), url));
                                if (ApkManager.isAppInstalled(getContext(), appPackage)) {
                                    progressText.setText("打开");
                                } else {
                                    progressText.setText("安装");
                                }
                                apkUrl = nativeData.getDownloadUrl();
                            }
                        });
                    }
                }

                @Override
                public void onCompleted(String error, String url) {
                    if (!TextUtils.isEmpty(url) && url.equals(MiniVideoDialog.this.nativeData.getDownloadUrl())) {
                        progressText.post(new Runnable() {
                            @Override
                            public void run() {
                                // Same handling as onFinished: full bar, package lookup, label
                                // choice, then readiness via apkUrl.
                                progressBar.setProgress(100);
                                appPackage = ApkManager.getApkPackageName(getContext(), ApkManager.getApkFile(getContext(), url));
                                if (ApkManager.isAppInstalled(getContext(), appPackage)) {
                                    progressText.setText("打开");
                                } else {
                                    progressText.setText("安装");
                                }
                                apkUrl = MiniVideoDialog.this.nativeData.getDownloadUrl();
                            }
                        });
                    }
                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Sets the dialog to 90% of screen width; tapping outside dismisses it.
        setDialogWidth(0.9f);
        setCanceledOnTouchOutside(true);
    }
}
