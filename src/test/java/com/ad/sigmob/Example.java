/*
 * Drives every ad class end to end under Robolectric, prints what each one reports, and supplies
 * the shared helpers the other tests import. run() calls the jobs in order on one Activity. Each
 * job first puts ads under its own placement ids, built by ad() from pictures written by png() and
 * packages built by apk() in one temp folder, and then loads, shows and taps the ad views. The ad
 * classes answer through Recorder, through ADParam or through the log. Because pictures and
 * downloads finish on other threads, await() and step() pump the main looper until the expected
 * state appears.
 */
package com.ad.sigmob;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.libAD.HeadlineNativeAD.TTCountDownView;
import com.qapp.appunion.sdk.R;
import com.qapp.appunion.sdk.newapi.NativeAdData;
import com.qapp.appunion.sdk.newapi.NativeAdLoader;
import com.vimedia.ad.common.ADContainer;
import com.vimedia.ad.common.ADParam;
import com.vimedia.ad.common.SDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * The start: does the host app's part under Robolectric and runs each job, printing what came
 * back. It starts an Activity and hands it to the host stand-in, writes PNG pictures and APKs to a
 * temp folder, puts ads using them into the stand-in networks' inventories, then runs the jobs.
 * Run it with {@code mvn -q test -Dtest=Example}; the tests reuse its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Created on first use and kept for the whole JVM, so every png() and apk() call in every test
     * writes into the same folder, and a file with a name used earlier is overwritten.
     */
    private static File dir;

    @Test
    public void run() throws Exception {
        // All jobs share this one Activity and its content view, so banners added by banners()
        // stay attached while the later jobs run.
        Activity activity = startHost();
        banners(activity);
        plaque(activity);
        downloadDialog(activity);
        splash(activity);
        video(activity);
    }

    static void banners(Activity activity) throws Exception {
        System.out.println("== banner");
        NativeAdLoader.putAds("banner-1", List.of(ad("banner", "Fruit Match", png("icon-1", 64, 64), null, null)));
        NativeAdLoader.putAds("banner-2", List.of(ad("banner", "Road Rush", png("icon-2", 64, 64), null, null)));
        // banner-3 holds a plaque-type ad, so it is expected to fail and is printed with its
        // events instead of being attached.
        NativeAdLoader.putAds("banner-3", List.of(ad("plaque", "Sky Tower", null, null, null)));
        ViewGroup content = activity.findViewById(android.R.id.content);
        Recorder first = null;
        for (String placementId : List.of("banner-1", "banner-2", "banner-3")) {
            Recorder recorder = new Recorder();
            new BannerAdView(activity, placementId).loadAd(recorder);
            // Waits for the first callback, whether success or failure, before recorder.view is
            // read.
            await(() -> !recorder.events.isEmpty());
            // A null view means the load failed, because only onAdLoaded sets it.
            if (recorder.view == null) {
                System.out.println(placementId + ": " + recorder.events);
                continue;
            }
            content.addView(recorder.view);
            // Keeps the first recorder that loaded, which is banner-1 with these placements, for
            // the close check below.
            first = first == null ? recorder : first;
            ImageView icon = recorder.view.findViewById(R.id.img_icon);
            System.out.println(placementId + ": title=" + text(recorder.view, R.id.tv_tittle)
                    + " desc=" + text(recorder.view, R.id.tv_desc)
                    + " icon shown=" + (icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null)
                    + " " + recorder.events);
        }
        View banner = first.view;
        // Closing should detach the banner and append onAdClosed to its events.
        banner.findViewById(R.id.img_close).performClick();
        System.out.println("banner-1 closed: left its parent=" + (banner.getParent() == null) + " " + first.events);
    }

    static void plaque(Activity activity) throws Exception {
        System.out.println("== native interstitial");
        // The picture is written at 600x300, so the printed img_big size can be compared with the
        // size it was written at.
        NativeAdLoader.putAds("plaque-1", List.of(ad("plaque", "Sky Tower", png("icon-3", 64, 64), png("picture", 600, 300), null)));
        NativePlaqueAd plaque = new NativePlaqueAd(activity, "plaque-1");
        Recorder recorder = new Recorder();
        plaque.loadAd(recorder);
        // showDialog runs only after the load callback has arrived, whichever callback it was.
        await(() -> !recorder.events.isEmpty());
        plaque.showDialog(activity, recorder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Runs the tasks that showing queued on the main looper before the dialog's views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap picture = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.img_big)).getDrawable()).getBitmap();
        // The dialog's content root is taken as the parent of rl_plaque_container, and its layout
        // params give the printed size.
        View root = (View) dialog.findViewById(R.id.rl_plaque_container).getParent();
        System.out.println("img_big " + picture.getWidth() + "x" + picture.getHeight() + ", dialog content "
                + root.getLayoutParams().width + "x" + root.getLayoutParams().height + ", showing=" + dialog.isShowing());
        // The tap on the root comes before the close, so any click event is recorded ahead of the
        // close event.
        root.performClick();
        dialog.findViewById(R.id.img_close).performClick();
        System.out.println("after tap and close: showing=" + dialog.isShowing() + " " + recorder.events);
    }

    static void downloadDialog(Activity activity) throws Exception {
        System.out.println("== download dialog and grid");
        // The main ad is of type video, and the grid holds three download ads, one with a CJK
        // title. Each ad has its own built APK.
        List<NativeAdData> main = serve(activity, "mini-main", ad("video", "Fruit Match", png("icon-4", 64, 64), null, apk("com.example.fruit")));
        List<NativeAdData> grid = serve(activity, "mini-grid",
                ad("download", "Road Rush", png("icon-5", 64, 64), null, apk("com.example.road")),
                ad("download", "天空之塔", png("icon-6", 64, 64), null, apk("com.example.sky")),
                ad("download", "Word Garden", png("icon-7", 64, 64), null, apk("com.example.word")));
        MiniVideoDialog dialog = new MiniVideoDialog(activity, R.style.APINativeDialog);
        dialog.show();
        dialog.bindData(main.get(0), grid, false);
        // Idling lets the grid lay out its cells before getChildAt is used.
        shadowOf(Looper.getMainLooper()).idle();
        GridView gridView = dialog.findViewById(R.id.mini_dialog_grid);
        System.out.println("title=" + text(dialog.getWindow().getDecorView(), R.id.mini_dialog_title)
                + " subtitle=" + text(dialog.getWindow().getDecorView(), R.id.mini_dialog_subtitle)
                + " icon shown=" + (((ImageView) dialog.findViewById(R.id.mini_dialog_icon)).getDrawable() != null));
        for (int i = 0; i < gridView.getChildCount(); i++) {
            View cell = gridView.getChildAt(i);
            System.out.println("cell " + i + ": " + text(cell, R.id.mini_dialog_grid_item_name) + " [" + text(cell, R.id.mini_dialog_grid_item_btn) + "]");
        }
        View cell = gridView.getChildAt(0);
        cell.findViewById(R.id.mini_dialog_grid_item_btn).performClick();
        // The second tap is made while the first download is still running. MiniDialogAdapterTest
        // expects two taps on one cell to report a single click and a single track.
        cell.findViewById(R.id.mini_dialog_grid_item_btn).performClick();
        // step() runs one task at a time, so the cell is caught with its button hidden and its
        // progress bar shown before the download finishes and restores the button.
        step(() -> cell.findViewById(R.id.mini_dialog_grid_item_btn).getVisibility() == View.GONE);
        System.out.println("cell 0 tapped twice: progress bar shown=" + visible(cell, R.id.mini_dialog_pb) + ", reported " + reports());
        // The button label turns to 安装 when the download finishes; await allows up to ten seconds
        // for that.
        await(() -> text(cell, R.id.mini_dialog_grid_item_btn).equals("安装"));
        System.out.println("cell 0 downloaded: [" + text(cell, R.id.mini_dialog_grid_item_btn) + "]");

        TextView progressText = dialog.findViewById(R.id.mini_dialog_pb_txt);
        List<String> shown = new ArrayList<>();
        // Every text set on the progress label is appended in order, so the printed list traces
        // the main download from its percentages to the final label.
        progressText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        // The dialog's bar and label follow this download of the main ad.
        main.get(0).startDownload();
        await(() -> progressText.getText().toString().equals("安装"));
        System.out.println("main download: " + shown + " bar=" + ((ProgressBar) dialog.findViewById(R.id.mini_dialog_pb)).getProgress());
        dialog.findViewById(R.id.mini_dialog_bar_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so this gives the intent that the
        // bar tap started.
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        System.out.println("bar tapped: " + install.getAction() + " " + install.getType() + " " + install.getData());
        dialog.findViewById(R.id.mini_dialog_close).performClick();
        System.out.println("close tapped: showing=" + dialog.isShowing());
    }

    static void splash(Activity activity) throws Exception {
        System.out.println("== native splash");
        // The splash picture is a 1080x1920 PNG, whose size can be compared with the printed
        // bitmap.
        TTAdNative.putAds("splash-1", List.of(new TTFeedAd(new TTImage(png("splash", 1080, 1920)))));
        NativeSplashAd.getInstance().startSplash("splash-1", "app-1", "");
        // startSplash is expected to have added its view as the first child of the host's splash
        // layout.
        ViewGroup host = SDKManager.getInstance().getLayout("splash");
        View splash = host.getChildAt(0);
        ImageView picture = splash.findViewById(R.id.img_landscape_big);
        // The picture arrives from another thread, so the check waits for its drawable.
        await(() -> picture.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        System.out.println("in the host's splash layout over its splash view: "
                + (((ViewGroup) splash.findViewById(R.id.tt_native_splash_bg)).getChildCount() == 1)
                + ", img_landscape_big " + bitmap.getWidth() + "x" + bitmap.getHeight()
                + ", logo/badge/countdown visible=" + visible(splash, R.id.iv_ad_logo) + "/" + visible(splash, R.id.iv_ad_picture)
                + "/" + visible(splash, R.id.countDownView) + " " + ADParam.getSplashTracks());
        splash.performClick();
        // Splash tracks are read from ADParam before and after the tap, so the two printed lists
        // show what the tap added.
        System.out.println("tapped: " + ADParam.getSplashTracks());
        countDown();
        // Once the countdown has run out, the splash view is expected to have left its parent.
        System.out.println("countdown ended: splash gone=" + (splash.getParent() == null));

        System.out.println("== splash for a preloaded ad");
        // The container is attached to the Activity's content, so the splash shown in it sits
        // inside a window.
        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        ADParam adParam = new ADParam(6, "splash-2");
        Bitmap preloaded = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // The bitmap is passed in already made, so the container is checked at once, without
        // await.
        NativeSplashAd.getInstance().showInContainer(new ADContainer(activity, container), new TTFeedAd(new TTImage("")), adParam, preloaded);
        System.out.println("in container: " + (container.getChildCount() == 1) + " " + adParam.getEvents());
        container.getChildAt(0).performClick();
        countDown();
        System.out.println("tapped, countdown ended: " + adParam.getEvents());
    }

    static void video(Activity activity) {
        System.out.println("== full-screen video");
        TTAdNative.putAds("video-1", List.of(new TTFullScreenVideoAd()));
        TTAdNative.putAds("video-2", List.of(new TTFullScreenVideoAd()));
        PlaqueVideoAd video = new PlaqueVideoAd();
        ADParam first = new ADParam(71, "video-1");
        ADParam second = new ADParam(72, "video-2");
        // Both ads load on one PlaqueVideoAd but only first is shown, so the printed events show
        // whether loading the second affected the first.
        video.loadAd(first);
        video.loadAd(second);
        System.out.println("loaded: " + first.getEvents() + " " + second.getEvents());
        video.showAd(first, new ADContainer(activity, null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("shown=" + dialog.isShowing() + " " + first.getEvents());
        // The bar and close views are found by their tags on the dialog's decor view. Tapping the
        // bar is expected to raise a toast.
        dialog.getWindow().getDecorView().findViewWithTag("bar").performClick();
        System.out.println("bar tapped: toast " + ShadowToast.getTextOfLatestToast() + " " + first.getEvents());
        dialog.getWindow().getDecorView().findViewWithTag("close").performClick();
        System.out.println("closed: " + first.getEvents());
    }

    /** Starts the host's Activity and hands it to the host stand-in. */
    static Activity startHost() {
        // setup() takes the Activity through create, start and resume, so it has a visible content
        // view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKManager.getInstance().init(activity);
        return activity;
    }

    /** An ad of the network, with the description made from the title. */
    static NativeAdData ad(String type, String title, String iconUrl, String imageUrl, String downloadUrl) {
        // Each ad gets one track URL that names its title, which reports() later shows as a track
        // entry. The description built here is what the tests expect in tv_desc and the dialog
        // subtitle.
        return new NativeAdData(type, title, "About " + title, iconUrl, imageUrl, downloadUrl,
                List.of("http://127.0.0.1/track?ad=" + title));
    }

    /** Puts ads under placementId and returns what the network serves for it. */
    static List<NativeAdData> serve(Context context, String placementId, NativeAdData... ads) {
        NativeAdLoader.putAds(placementId, List.of(ads));
        List<NativeAdData> served = new ArrayList<>();
        // The list is returned as soon as loadAds returns, so it holds only the ads delivered by
        // then. Callers that call get(0) on it rely on that.
        new NativeAdLoader(context, placementId).loadAds(ads.length, new NativeAdLoader.LoadListener() {
            @Override
            public void onLoaded(List<NativeAdData> list) {
                served.addAll(list);
            }

            @Override
            public void onFailed(String msg) {
                // A failed load throws, which stops the calling test when the loader calls back on
                // this thread.
                throw new AssertionError(msg);
            }
        });
        return served;
    }

    static File dir() throws IOException {
        if (dir == null) {
            dir = Files.createTempDirectory("ads").toFile();
        }
        return dir;
    }

    /** Writes a width x height PNG and returns its file: URL. */
    static String png(String name, int width, int height) throws IOException {
        File file = new File(dir(), name + ".png");
        // A new TYPE_INT_RGB image starts all black, and ImageIO.write replaces any file of the
        // same name.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.toURI().toString();
    }

    /** Makes an APK of packageName with aapt and returns its file: URL. */
    static String apk(String packageName) throws Exception {
        // Each package gets its own folder with a manifest that declares only the package name.
        File manifest = new File(new File(dir(), packageName), "AndroidManifest.xml");
        manifest.getParentFile().mkdirs();
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + packageName + "\"/>");
        File apk = new File(dir(), packageName + ".apk");
        // aapt must be on the PATH. -f overwrites an earlier APK of the same name, -I links
        // against the platform resources, and inheritIO shows aapt's output in the test log.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        // A nonzero exit stops the caller with an IOException that names the package.
        if (aapt.waitFor() != 0) {
            throw new IOException("aapt failed for " + packageName);
        }
        return apk.toURI().toString();
    }

    /** Runs the main looper until condition holds; pictures and downloads answer from other threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds. The looper is idled before each check, so work already
        // posted counts, and the sleep gives background threads time to post more.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper's tasks one at a time until condition holds, so that a state which a
     * later task from another thread ends can be seen.
     */
    static void step(BooleanSupplier condition) {
        // The condition must come true through tasks that are already queued. If the looper goes
        // idle while the condition is still false, this fails instead of waiting for other
        // threads.
        while (!condition.getAsBoolean()) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                throw new AssertionError("Nothing left to run");
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Lets the splash countdown run out. */
    static void countDown() {
        // Advances the looper clock one second past TTCountDownView.SECONDS, so every delayed
        // countdown task has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(TTCountDownView.SECONDS + 1));
    }

    /** What the network's ads reported besides their shows: clicks and track URLs. */
    static List<String> reports() {
        // Returns the messages logged under the NativeAdData tag, in order, minus those that start
        // with show. MiniDialogAdapterTest expects a click entry followed by a track entry.
        return ShadowLog.getLogsForTag("NativeAdData").stream().map(log -> log.msg)
                .filter(msg -> !msg.startsWith("show")).collect(Collectors.toList());
    }

    static String text(View parent, int id) {
        // Throws a NullPointerException or a ClassCastException if the id is missing or is not a
        // TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static boolean visible(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Records what the ad classes report, in order. */
    static class Recorder implements BannerAdView.BannerAdListener, NativePlaqueAd.AdLoadCallback,
            NativePlaqueAd.PlaqueAdListener {
        /**
         * Events from all three interfaces land in one list, in the order the callbacks came, with
         * any failure message appended.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Null until onAdLoaded, which sets it to the view the ad class passed; callers attach
         * that view themselves.
         */
        View view;

        @Override
        public void onAdLoaded(View containerView) {
            view = containerView;
            events.add("onAdLoaded");
        }

        @Override
        public void onAdFailed(String message) {
            events.add("onAdFailed " + message);
        }

        @Override
        public void onAdShown() {
            events.add("onAdShown");
        }

        @Override
        public void onAdClosed() {
            events.add("onAdClosed");
        }

        @Override
        public void onAdClicked() {
            events.add("onAdClicked");
        }

        /**
         * Each callback is recorded under its own method name, so similar names such as onAdShow
         * and onAdShown stay distinct in events.
         */
        @Override
        public void onLoadSuccess() {
            events.add("onLoadSuccess");
        }

        @Override
        public void onLoadFailed(String msg) {
            events.add("onLoadFailed " + msg);
        }

        @Override
        public void onAdShow() {
            events.add("onAdShow");
        }

        @Override
        public void onAdClick() {
            events.add("onAdClick");
        }

        @Override
        public void onAdClose() {
            events.add("onAdClose");
        }
    }
}
