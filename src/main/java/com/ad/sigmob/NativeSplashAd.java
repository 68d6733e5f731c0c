/*
 * Shows a full-screen splash built from a native feed ad. It starts either on its own through
 * startSplash, or inside a given container through showInContainer with an ad and bitmap already
 * loaded. initView inflates and attaches the layout and starts a hidden countdown. On the
 * startSplash path the slot is loaded, the first ad's first image is fetched, and renderSplash
 * fills the views and registers the layout for show and click callbacks. Load or image errors,
 * countdown end and skip taps all go through notifyResult, which reports or tracks the outcome and
 * then calls release.
 */
package com.ad.sigmob;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.libAD.HeadlineNativeAD.TTCountDownView;
import com.libAD.adapter.HeadlineAdapter;
import com.vimedia.ad.common.ADContainer;
import com.vimedia.ad.common.ADParam;
import com.vimedia.ad.common.SDKManager;
import com.vimedia.core.common.img.PictureLoader;
import com.vimedia.core.common.ui.UIConmentUtil;
import com.vimedia.core.kinetic.config.ConfigVigame;
import com.vimedia.mediation.ad.headline.R;

import java.util.List;

public class NativeSplashAd {

    /**
     * Set by the constructor, so the most recently constructed object is the one getInstance
     * returns.
     */
    private static NativeSplashAd instance;
    private TTCountDownView countDownView = null;
    private String codeId;
    /**
     * Only showInContainer sets it and release clears it; while it is null, show, click and
     * failure events are tracked through ADParam.splashTrack with codeId instead.
     */
    private ADParam adParam = null;
    /**
     * True from a successful start until release; a tap on the countdown passes this value to
     * notifyResult as the result.
     */
    public boolean active = false;
    /**
     * Becomes true only when the SDK reports the ad as shown, not when the views are filled.
     */
    public boolean showing = false;
    /**
     * Non-null while a splash is attached, so initView refuses to start another one until release
     * clears it.
     */
    private RelativeLayout rootLayout;
    /**
     * Screen orientation captured in initView; it picks both the slot's accepted image size and
     * the layout used in renderSplash.
     */
    private boolean portrait;
    private RelativeLayout splashBgLayout;
    private ImageView adPictureImage;
    private ImageView adLogoImage;
    private ImageView landscapeImage;
    private ImageView verticalImage;
    private ImageView checkImmediatelyImage;
    private ImageView appIconImage;
    private TextView appNameText;

    public NativeSplashAd() {
        instance = this;
    }

    /**
     * Creates the shared object on first use; the constructor itself stores it into instance.
     */
    public static NativeSplashAd getInstance() {
        if (instance == null) {
            new NativeSplashAd();
        }
        return instance;
    }

    /**
     * Container path: the ad and its bitmap are already loaded, so no SDK load happens. If a
     * splash still holds rootLayout, initView returns false and this request is failed and closed
     * at once.
     */
    void showInContainer(final ADContainer adContainer, TTNativeAd ad, ADParam adParam, Bitmap bitmap) {
        if (initView(adContainer.getActivity(), adContainer)) {
            showing = false;
            active = true;
            this.adParam = adParam;
            renderSplash(adContainer.getActivity(), ad, bitmap);
        } else {
            adParam.openFail("", "init ui failed");
            adParam.setStatusClosed();
        }
    }

    /**
     * Standalone path into the current activity's "splash" layout. Empty ids fail through
     * validateIds, which already releases the view; otherwise the SDK is initialised with appId
     * before the feed load starts.
     */
    public void startSplash(String codeId, String appId, String appExtra) {
        Log.i("SHLog", "头条开屏");
        if (initView(SDKManager.getInstance().getCurrentActivity(), null)) {
            showing = false;
            active = true;
            Log.i(HeadlineAdapter.TAG, "HeadlineNativeSplash appId=" + appId + " codeId=" + codeId);
            if (!validateIds(codeId, appId)) {
                if (adParam != null) {
                    adParam.openFail("", "AppId or code is empty");
                    adParam.setStatusClosed();
                }
            } else {
                SdkInitializer.getInstance().init(appId);
                loadSplashAd(SDKManager.getInstance().getCurrentActivity(), codeId);
            }
        }
    }

    /**
     * Detaches the layout and nulls rootLayout, which lets the next initView build a new one. It
     * also makes late image or render callbacks return without doing anything, and drops adParam so
     * that late results and later splashes report nothing to a request that is already closed.
     */
    public void release() {
        active = false;
        adParam = null;
        UIConmentUtil.removeView(rootLayout);
        rootLayout = null;
        showing = false;
    }

    /**
     * Returns false without touching anything while an earlier splash still holds rootLayout. The
     * countdown is started here while kept invisible, together with the logo and picture, until
     * renderSplash reveals them.
     */
    private boolean initView(Activity activity, ADContainer container) {
        if (rootLayout != null) {
            return false;
        }

        portrait = UIConmentUtil.isScreenPortrait(activity);
        rootLayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.tt_native_splash, null);
        if (container != null) {
            container.addADView(rootLayout, "splash");
        } else {
            // The splash covers the whole "splash" layout.
            SDKManager.getInstance().getLayout("splash").addView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        splashBgLayout = rootLayout.findViewById(R.id.tt_native_splash_bg);
        // The app's own splash view sits behind the ad as a placeholder until renderSplash hides
        // splashBgLayout.
        View splashView = ConfigVigame.getInstance().createSplashView(SDKManager.getInstance().getCurrentActivity(), false);
        Log.i(HeadlineAdapter.TAG, "rootContanier = " + (rootLayout == null) + "--+view1 = " + (splashView == null));
        splashBgLayout.addView(splashView);

        adPictureImage = rootLayout.findViewById(R.id.iv_ad_picture);
        adLogoImage = rootLayout.findViewById(R.id.iv_ad_logo);
        countDownView = rootLayout.findViewById(R.id.countDownView);

        landscapeImage = rootLayout.findViewById(R.id.img_landscape_big);
        verticalImage = rootLayout.findViewById(R.id.img_vertical_big);
        checkImmediatelyImage = rootLayout.findViewById(R.id.img_check_immediately);
        appIconImage = rootLayout.findViewById(R.id.img_app_icon);
        appNameText = rootLayout.findViewById(R.id.tv_app_name);
        countDownView.setCountDownTimerListener(new TTCountDownView.CountDownTimerListener() {
            public void onStart() {
                Log.d(HeadlineAdapter.TAG, "HeadlineNativeSplash Start time Count");
            }

            public void onFinish() {
                Log.d(HeadlineAdapter.TAG, "HeadlineNativeSplash Countdown time finish");
                // Reaching the end of the countdown is reported as a successful open.
                notifyResult(true);
            }
        });
        setClickListener();
        countDownView.startCountDown();
        countDownView.bringToFront();
        countDownView.setVisibility(View.INVISIBLE);
        adLogoImage.setVisibility(View.INVISIBLE);
        adPictureImage.setVisibility(View.INVISIBLE);
        return true;
    }

    /**
     * 验证参数
     */
    private boolean validateIds(String codeId, String appId) {
        // A null or empty value in either id fails the splash via notifyResult(false), which also
        // releases the view before the caller sees false.
        if (codeId == null || codeId.length() == 0 || appId == null || appId.length() == 0) {
            notifyResult(false);
            return false;
        }
        return true;
    }


    /**
     * 加载开屏广告
     */
    private void loadSplashAd(Activity activity, final String codeId) {
        AdSlot adSlot;
        // Accepted image size follows the screen, 1080x1920 in portrait and 1920x1080 in
        // landscape, and one ad is requested.
        if (portrait) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setAdCount(1)
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1920, 1080)
                    .setAdCount(1)
                    .build();
        }
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);

        // Kept so that events tracked without an adParam can name the code id.
        this.codeId = codeId;
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            public void onError(int code, String message) {
                Log.e(HeadlineAdapter.TAG, "HeadlineNativeSplash load natvie splash Ad error.Msg=" + message);
                notifyResult(false);
            }

            public void onFeedAdLoad(List<TTFeedAd> list) {
                ADParam.splashTrack("headline", ADParam.EVENTStatus.LOADDATA, codeId);
                // A null or empty list, or a null first entry, fails the splash; otherwise only
                // the first ad is used.
                if (list == null || list.isEmpty() || list.get(0) == null) {
                    Log.e(HeadlineAdapter.TAG, "HeadlineNativeSplash Ad data is null");
                    notifyResult(false);
                    return;
                } else {
                    Log.i(HeadlineAdapter.TAG, "HeadlineNativeSplash natvie splash Ad load success");
                    final TTNativeAd ttNativeAd = list.get(0);
                    // The image is fetched only when the first image entry has a URL, and LOADSUCC
                    // is tracked only on the path without an adParam.
                    if (ttNativeAd.getImageList() != null && ttNativeAd.getImageList().size() > 0 && ttNativeAd.getImageList().get(0).getImageUrl() != null) {
                        loadSplashImage(activity, ttNativeAd);
                        if (adParam == null) {
                            ADParam.splashTrack("headline", ADParam.EVENTStatus.LOADSUCC, codeId);
                        }
                    }
                }
            }
        });
    }


    /**
     * 加载开屏图片
     */
    private void loadSplashImage(Activity context, final TTNativeAd splashNativeAd) {
        Log.i(HeadlineAdapter.TAG, "HeadlineNativeSplash 开始加载图片");
        String imgUrl = splashNativeAd.getImageList().get(0).getImageUrl();
        // A downloaded bitmap goes straight to renderSplash, while a failed download fails the
        // whole splash.
        PictureLoader.getInstance().getPictureBitmap(context, imgUrl, new PictureLoader.PictureBitmapListener() {
            @Override
            public void onLoadSuccess(String url, final Bitmap bitmap) {
                //添加渲染
                renderSplash(context, splashNativeAd, bitmap);
                Log.i(HeadlineAdapter.TAG, "HeadlineNativeSplash 加载图片成功");
            }

            @Override
            public void onLoadFail(String error, String url) {
                Log.e(HeadlineAdapter.TAG, "HeadlineNativeSplash Ad picture is null");
                notifyResult(false);
            }
        });
    }

    /**
     * 渲染广告界面
     */
    private void renderSplash(Activity context, final TTNativeAd splashNativeAd, Bitmap bitmap) {
        // Returns when the splash was already released, so a late image result does not touch
        // detached views.
        if (rootLayout == null) {
            return;
        }
        countDownView.startCountDown();
        countDownView.bringToFront();

        // A landscape screen, or a portrait screen with a taller-than-wide bitmap, uses the large
        // image view as is. A wide or square bitmap on a portrait screen is centred at 90% of the
        // screen width with the app icon and name: on a 1080 px screen the width is 972, and a
        // 1280x720 bitmap gets height 972*720/1280 = 546.
        if (!portrait || bitmap.getHeight() > bitmap.getWidth()) {
            landscapeImage.setImageBitmap(bitmap);
        } else {
            // The background drawable is looked up by name at run time; getIdentifier yields 0
            // when no such drawable exists, which clears the background.
            rootLayout.setBackgroundResource(context.getResources().getIdentifier("vigame_splash_bg", "drawable", context.getPackageName()));
            WindowManager wm = context.getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int displayWidth = dm.widthPixels;
            displayWidth = displayWidth * 9 / 10;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(displayWidth, displayWidth * bitmap.getHeight() / bitmap.getWidth());
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            verticalImage.setLayoutParams(layoutParams);
            verticalImage.setImageBitmap(bitmap);
            checkImmediatelyImage.setVisibility(View.VISIBLE);
            appIconImage.setImageBitmap(getAppIconBitmap(context));
            appNameText.setText(getAppName(context));
        }
        // Hides the placeholder splash view and reveals the ad picture, logo and countdown.
        splashBgLayout.setVisibility(View.INVISIBLE);
        adLogoImage.setVisibility(View.VISIBLE);
        adPictureImage.setVisibility(View.VISIBLE);
        countDownView.setVisibility(View.VISIBLE);
        // The whole layout serves as both container and clickable view. The callbacks read the
        // adParam field when they fire, so after release they fall back to splashTrack.
        splashNativeAd.registerViewForInteraction(rootLayout, rootLayout, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                handleClick(adParam);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                handleClick(adParam);
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                showAd(adParam);
                Log.i(HeadlineAdapter.TAG, "HeadlineNativeSplash 展示成功");
            }
        });
    }

    /**
     * 获取应用名称
     */
    private String getAppName(Activity activity) {
        // Label from the app's own ApplicationInfo, shown beside the icon in the portrait
        // wide-image layout.
        PackageManager pm = null;
        ApplicationInfo applicationInfo = null;
        try {
            pm = activity.getPackageManager();
            applicationInfo = pm.getApplicationInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return pm.getApplicationLabel(applicationInfo).toString();
    }

    /**
     * 获取应用icon
     */
    private Bitmap getAppIconBitmap(Activity activity) {
        // Reads this app's own icon for the portrait wide-image layout.
        PackageManager pm = null;
        ApplicationInfo applicationInfo = null;
        try {
            pm = activity.getPackageManager();
            applicationInfo = pm.getApplicationInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        Drawable iconDrawable = pm.getApplicationIcon(applicationInfo);
        // An icon that is not a BitmapDrawable (adaptive, vector, layer) is drawn onto a new
        // ARGB_8888 bitmap at its intrinsic size. A BitmapDrawable gives its bitmap directly.
        if (!(iconDrawable instanceof BitmapDrawable)) {
            int width = iconDrawable.getIntrinsicWidth();// 拿到icon的width
            int height = iconDrawable.getIntrinsicHeight();// 拿到icon的height
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);// 创建bitmap
            Canvas canvas = new Canvas(bitmap);// 创建一个以bitmap为底版的Canvas
            iconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());// 设置Canvas的范围
            iconDrawable.draw(canvas);// 把drawable画到bitmap上
            return bitmap;
        } else {
            return ((BitmapDrawable) iconDrawable).getBitmap();
        }
    }

    /**
     * 开屏广告处理点击跳过
     */
    private void setClickListener() {
        // Tapping the countdown skips the splash, and the skip counts as success while active is
        // true.
        countDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyResult(active);
            }
        });
    }

    /**
     * Marks the splash as displayed once the SDK confirms the show, then reports it or tracks
     * SHOW.
     */
    private void showAd(ADParam adParam) {
        Log.d(HeadlineAdapter.TAG, "HeadlineNativeSplash showAD");
        active = true;
        showing = true;
        if (adParam != null) {
            adParam.onADShow();
        } else {
            ADParam.splashTrack("headline", ADParam.EVENTStatus.SHOW, codeId);
        }
    }

    /**
     * Ends the splash in every case by calling release. With an adParam, it reports open success
     * or failure and then closed. Without one, LOADFAIL is tracked when the result is a failure.
     */
    private void notifyResult(boolean result) {
        if (adParam != null) {
            if (result) {
                adParam.openSuccess();
            } else {
                adParam.openFail("", "");
            }
            adParam.setStatusClosed();
        } else if (!result) {
            ADParam.splashTrack("headline", ADParam.EVENTStatus.LOADFAIL, codeId);
        }
        // release runs last so the adParam reads above happen before the field is cleared.
        release();
    }

    /**
     * The click goes to adParam when one is held; otherwise it is tracked as CLICKED with codeId.
     */
    private void handleClick(ADParam adParam) {
        Log.d(HeadlineAdapter.TAG, "HeadlineNativeSplash clickedAD");
        if (adParam != null) {
            adParam.onClicked();
        } else {
            ADParam.splashTrack("headline", ADParam.EVENTStatus.CLICKED, codeId);
        }
    }
}
