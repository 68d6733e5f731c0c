/*
 * Loads and plays full-screen video ads, keeping each loaded ad in adCache under its request id
 * between loadAd and showAd. loadAd builds a slot from the current display size and orientation.
 * It reports data loaded when the ad object arrives and load success once its video is cached.
 * showAd looks up the ad by the same id, attaches show, click and close callbacks, and plays it in
 * the container's activity; closing reports open success and closed and drops the cache entry.
 */
package com.ad.sigmob;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.libAD.adapter.HeadlineAdapter;
import com.vimedia.ad.common.ADContainer;
import com.vimedia.ad.common.ADParam;
import com.vimedia.ad.common.SDKManager;
import com.vimedia.core.common.utils.DeviceUtil;
import com.vimedia.core.common.utils.Size;

public class PlaqueVideoAd {
    /**
     * Keyed by adParam.getId(); a second load under the same id replaces the earlier ad.
     */
    private SparseArray<TTFullScreenVideoAd> adCache = new SparseArray<>();

    private int screenWidth;
    private int screenHeight;


    /**
     * 获取屏幕宽高
     */
    public void updateDisplaySize(Activity activity) {
        // Size comes from the application context, and it becomes the accepted image size of the
        // next slot built in loadAd.
        Size size = DeviceUtil.getDisplaySize(SDKManager.getInstance().getApplication());
        screenWidth = size.getWidth();
        screenHeight = size.getHeight();
    }

    public void loadAd(final ADParam adParam) {
        updateDisplaySize(SDKManager.getInstance().getCurrentActivity());
        Log.i(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  NativeInterstitial    adParam.getId:" + adParam.getId());
        int orientation = SDKManager.getInstance().getApplication().getResources().getConfiguration().orientation;
        // Image size follows the current display size and the video direction its orientation
        // (1 portrait, 2 landscape); the other slot values are fixed regardless of the request.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adParam.getCode()) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(screenWidth, screenHeight)
                .setExpressViewAcceptedSize(500, 500) //期望模板广告view的size
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(orientation) //期望视频的播放方向
                .build();
        TTAdSdk.getAdManager().createAdNative(SDKManager.getInstance().getApplication()).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  errorCode" + code + "loadVideo : " + "onError" + message);
                // Load failure is passed on with the SDK error code turned into a string.
                adParam.setStatusLoadFail(String.valueOf(code), message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // The ad is stored for showAd here, but load success waits for the cached callback
                // that carries an ad argument.
                adParam.onDataLoaded();
                Log.e(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  loadInterstitial : " + "onIsReady");
                adCache.put(adParam.getId(), ad);
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Log.e(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  loadInterstitial : " + "onFullScreenVideoCached 有参数");
                adParam.setStatusLoadSuccess();
            }
        });

    }

    public void showAd(final ADParam adParam, final ADContainer adContainer) {
        // Without a cached ad, or without a container and activity, nothing is played and the
        // request only gets a log line.
        TTFullScreenVideoAd ad = adCache.get(adParam.getId());
        if (ad != null) {
            if (adContainer != null && adContainer.getActivity() != null) {
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        adParam.onADShow();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        // A tap on the video bar shows a short download toast before the click is
                        // reported.
                        Toast.makeText(SDKManager.getInstance().getApplication(), "开始下载...", Toast.LENGTH_SHORT).show();
                        adParam.onClicked();
                    }

                    @Override
                    public void onAdClose() {
                        Log.e(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  onAdClose");
                        // Closing counts as a successful open; the cache entry is removed so the
                        // same ad object is not found again for this id.
                        adParam.openSuccess();
                        adParam.setStatusClosed();
                        adCache.remove(adParam.getId());
                    }

                    @Override
                    public void onVideoComplete() {
                        //视频播放完毕
                        Log.e(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  onVideoComplete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  onSkippedVideo");
                    }
                });
                ad.showFullScreenVideoAd(adContainer.getActivity());
            } else {
                Log.d(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  adContainer is null or activity is null");
            }
        } else {
            Log.d(HeadlineAdapter.TAG, "HeadlinePlaqueVideo  openPlaqueVideo : TTFullScreenVideoAd == null  请先加载广告");
        }
    }

    public void release(ADParam param) {

    }

}
