/*
 * Loads one native ad for a placement and shows it as a centered interstitial dialog. loadAd must
 * report onLoadSuccess before showDialog is called: it inflates the layout and fills the views,
 * and only a successful big-image load sets bigImage, which showDialog uses to size the content. A
 * failed request, an empty result, an ad whose type is not "plaque" or a missing or failed big
 * image goes to AdLoadCallback.onLoadFailed. showDialog builds a new non-cancelable dialog on each
 * call and registers the root view with the ad for show and click reporting. Only the close button
 * dismisses the dialog.
 */
package com.ad.sigmob;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qapp.appunion.sdk.DisplayUtil;
import com.qapp.appunion.sdk.ImageLoader;
import com.qapp.appunion.sdk.R;
import com.qapp.appunion.sdk.newapi.NativeAdData;
import com.qapp.appunion.sdk.newapi.NativeAdLoader;

import java.util.List;

public class NativePlaqueAd {

    /**
     * Set only when the big image loads successfully; its aspect ratio gives the dialog's content
     * height.
     */
    private Bitmap bigImage;
    private Dialog dialog;
    /**
     * 屏幕宽高中较小的值
     */
    private int dialogSize;
    private NativeAdData nativeAd;
    private Context context;
    private String placementId;

    // Interstitial
    private ImageView closeView, bigImageView, logoView, iconView;
    private TextView titleView, descView;
    private FrameLayout mediaContainer;
    private RelativeLayout rootView, plaqueContainer;
    private LinearLayout headLayout;

    /**
     * 广告加载结果回调
     */
    public interface AdLoadCallback {
        /**
         * 加载成功
         */
        void onLoadSuccess();

        /**
         * 加载失败
         */
        void onLoadFailed(String msg);
    }

    /**
     * 插屏广告监听
     */
    public interface PlaqueAdListener {
        /**
         * 广告展示
         */
        void onAdShow();

        /**
         * 广告点击
         */
        void onAdClick();

        /**
         * 广告关闭
         */
        void onAdClose();
    }


    private NativePlaqueAd() {
    }

    public NativePlaqueAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /**
     * Back presses and outside taps do not close this dialog. The window has no background, wraps
     * its content and is centered, with sticky immersive flags that hide the navigation bar.
     */
    private void initDialog(Context context) {
        dialog = new Dialog(context, R.style.APINativeDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams lParams = window.getAttributes();
            if (lParams != null) {
                lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lParams.gravity = Gravity.CENTER;
                lParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            window.setAttributes(lParams);
        }
    }

    /**
     * 展示插屏
     */
    public void showDialog(Activity activity, final PlaqueAdListener listener) {

        // 计算插屏的宽高
        WindowManager manager = activity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        // Takes the smaller of the screen width and height so the dialog also fits in landscape.
        dialogSize = outMetrics.widthPixels;
        if (dialogSize > outMetrics.heightPixels) {
            dialogSize = outMetrics.heightPixels;
        }
        // Content height is the image height scaled to 90% of dialogSize plus 54 dp. Java
        // evaluates left to right, so with dialogSize 1080 and a 1280×720 image the width is
        // 1080*9/10 = 972, the image height 972*720/1280 = 546 in integer math, and 54 dp in
        // pixels is added.
        int bigImageHeight =
                dialogSize * 9 / 10 * bigImage.getHeight() / bigImage.getWidth()
                        + DisplayUtil.dp2px(context, 54f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                dialogSize * 9 / 10,
                bigImageHeight);
        // A new dialog is created on every call, bound to the showing activity, not to the context
        // given to the constructor.
        initDialog(activity);
        // The root view inflated by loadAd becomes the content, so showDialog depends on a
        // completed load and fails if rootView or bigImage is still null.
        dialog.getWindow().setContentView(rootView, layoutParams);

        // 设置关闭按钮点击事件
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the dialog first, then reports the close to the caller.
                dialog.cancel();
                listener.onAdClose();
            }
        });

        // 设置广告展示和点击上报
        nativeAd.registerView(rootView, new NativeAdLoader.AdInteractionListener() {
            @Override
            public void onClick() {// 广告点击
                listener.onAdClick();
            }

            @Override
            public void onShow() {// 广告展示
                listener.onAdShow();
            }
        });

        // The dialog is shown only after the close handler and the ad's interaction listener are
        // in place, so the first show and any click are reported.
        dialog.show();
    }

    /**
     * 加载广告
     */
    public void loadAd(final AdLoadCallback callback) {
        // Requests a single ad; only the first entry of the result is used.
        new NativeAdLoader(context, placementId).loadAds(1, new NativeAdLoader.LoadListener() {
            @Override
            public void onLoaded(List<NativeAdData> list) {
                if (list != null && list.size() > 0 && list.get(0) != null) {
                    nativeAd = list.get(0);
                    // Only ads of type "plaque" are bound into this layout; any other type fails
                    // the load.
                    if (nativeAd.getAdType().equals("plaque")){
                        rootView = (RelativeLayout) LayoutInflater.from(context)
                                .inflate(R.layout.vigame_native_plaque_layout, null);

                        plaqueContainer = rootView.findViewById(R.id.rl_plaque_container);
                        headLayout = rootView.findViewById(R.id.plaque_linear_head);
                        iconView = rootView.findViewById(R.id.img_icon);
                        titleView = rootView.findViewById(R.id.tv_tittle);
                        descView = rootView.findViewById(R.id.tv_desc);
                        mediaContainer = rootView.findViewById(R.id.media_container);
                        bigImageView = rootView.findViewById(R.id.img_big);
                        logoView = rootView.findViewById(R.id.img_logo);
                        closeView = rootView.findViewById(R.id.img_close);

                        // 请求广告Icon图片
                        if (nativeAd.getIconUrl() != null) {
                            ImageLoader imageLoader = new ImageLoader(context);
                            imageLoader.load(nativeAd.getIconUrl(), new ImageLoader.Callback() {
                                @Override
                                public void onFailed() {
                                    iconView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoaded(Bitmap bitmap) {
                                    if (bitmap != null) {
                                        iconView.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        } else {
                            iconView.setVisibility(View.GONE);
                        }

                        // 请求广告大图
                        if (nativeAd.getImageList() != null && nativeAd.getImageList().size() > 0
                                && nativeAd.getImageList().get(0) != null) {
                            // The big image decides the load result: onLoadSuccess fires only once
                            // it arrives, and both a failed load and a null bitmap report failure.
                            ImageLoader imageLoader = new ImageLoader(context);
                            imageLoader.load(nativeAd.getImageList().get(0), new ImageLoader.Callback() {
                                @Override
                                public void onFailed() {
                                    callback.onLoadFailed("Get picture failed");
                                }

                                @Override
                                public void onLoaded(Bitmap bitmap) {
                                    if (bitmap != null) {
                                        bigImageView.setImageBitmap(bitmap);
                                        bigImage = bitmap;
                                        callback.onLoadSuccess();
                                    } else {
                                        callback.onLoadFailed("Get picture failed");
                                    }
                                }
                            });
                        } else {
                            // With no usable image URL the load fails, but the title, description,
                            // logo and media views below are still filled.
                            callback.onLoadFailed("Picture url is null");
                        }

                        // 请求广告Title
                        if (!TextUtils.isEmpty(nativeAd.getTitle())) {
                            titleView.setText(nativeAd.getTitle());
                        } else {
                            titleView.setVisibility(View.GONE);
                        }

                        // 请求广告描述
                        if (!TextUtils.isEmpty(nativeAd.getDesc())) {
                            descView.setText(nativeAd.getDesc());
                        } else {
                            descView.setVisibility(View.GONE);
                        }

                        // 展示广商Logo
                         logoView.setImageBitmap(nativeAd.getAdLogo());

                        // 展示广告视频
                        if (nativeAd.getMediaView() != null) {
                            // When the ad supplies a media view, it is added to the container
                            // above the layout's other content there.
                            mediaContainer.addView(nativeAd.getMediaView());
                        }
                    } else {
                        callback.onLoadFailed("PlacementId is not plaque type");
                    }
                } else {
                    callback.onLoadFailed("Interstitial return empty");
                }
            }

            @Override
            public void onFailed(String msg) {
                callback.onLoadFailed(msg);
            }
        });
    }
}
