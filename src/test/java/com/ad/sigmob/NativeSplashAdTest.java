/*
 * Exercises NativeSplashAd in its two modes. startSplash loads a feed ad for a code id through the
 * TTAdNative stub, attaches the splash as the first child of SDKManager's "splash" layout and logs
 * progress to ADParam's splash tracks. showInContainer shows an already fetched feed ad with a
 * given bitmap inside an ADContainer and reports through that ADParam's own events. Once a
 * countdown has run out through Example.countDown, the tests expect the splash to be detached, and
 * a splash that is still attached blocks a further one.
 */
package com.ad.sigmob;

import static com.ad.sigmob.Example.await;
import static com.ad.sigmob.Example.countDown;
import static com.ad.sigmob.Example.png;
import static com.ad.sigmob.Example.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.vimedia.ad.common.ADContainer;
import com.vimedia.ad.common.ADParam;
import com.vimedia.ad.common.SDKManager;
import com.vimedia.mediation.ad.headline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeSplashAdTest {

    private final Activity activity = Example.startHost();
    private final ViewGroup host = SDKManager.getInstance().getLayout("splash");
    private final FrameLayout container = new FrameLayout(activity);

    public NativeSplashAdTest() throws Exception {
        new NativeSplashAd();
        // getSplashTracks is static and so shared across tests. Clearing it here lets each test
        // assert the exact list of tracks its own calls produced.
        ADParam.getSplashTracks().clear();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        // The stub's inventory is static: "s-tall" serves one feed ad whose single image is 1080
        // by 1920. startTall below waits for this image to appear in img_landscape_big.
        TTAdNative.putAds("s-tall", List.of(new TTFeedAd(new TTImage(png("s-tall", 1080, 1920)))));
    }

    /**
     * The picture arrives through an image download, so the view is only ready once
     * img_landscape_big has a drawable. Without the await, the visibility and click checks would
     * run too early.
     */
    private View startTall() throws Exception {
        NativeSplashAd.getInstance().startSplash("s-tall", "app-1", "");
        View splash = host.getChildAt(0);
        await(() -> ((ImageView) splash.findViewById(R.id.img_landscape_big)).getDrawable() != null);
        return splash;
    }

    /**
     * Uses a feed ad with no images and hands the bitmap over directly, so nothing is downloaded
     * and the splash is laid out before this returns. The bitmap's width and height decide how the
     * picture is framed.
     */
    private ADParam showInContainer(int width, int height) {
        ADParam adParam = new ADParam(1, "s-pre");
        NativeSplashAd.getInstance().showInContainer(new ADContainer(activity, container), new TTFeedAd(),
                adParam, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        return adParam;
    }

    @Test
    public void startSplashShowsTheFeedAdUntilTheCountdownEnds() throws Exception {
        View splash = startTall();
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.tt_native_splash_bg)).getChildCount());
        assertTrue(visible(splash, R.id.iv_ad_logo) && visible(splash, R.id.iv_ad_picture) && visible(splash, R.id.countDownView));
        // A successful start logs, in order, the data request, the load success and the show, each
        // tagged with the code id.
        assertEquals(List.of("LOADDATA s-tall", "LOADSUCC s-tall", "SHOW s-tall"), ADParam.getSplashTracks());
        splash.performClick();
        // The tap is appended as the fourth track, right after SHOW.
        assertEquals("CLICKED s-tall", ADParam.getSplashTracks().get(3));
        countDown();
        assertNull(splash.getParent());
        // Still 4 tracks after the countdown: ending the splash removes the view but logs nothing
        // further.
        assertEquals(4, ADParam.getSplashTracks().size());
    }

    @Test
    public void preloadedAdReportsThroughItsParam() {
        ADParam adParam = showInContainer(1080, 1920);
        assertEquals(1, container.getChildCount());
        assertEquals(List.of("onADShow"), adParam.getEvents());
        container.getChildAt(0).performClick();
        countDown();
        assertEquals(0, container.getChildCount());
        // onClicked comes from the tap. openSuccess and setStatusClosed follow only once the
        // countdown has ended and the splash has left the container.
        assertEquals(List.of("onADShow", "onClicked", "openSuccess", "setStatusClosed"), adParam.getEvents());
    }

    @Test
    public void widePictureInPortraitIsFramedWithTheAppIconAndName() {
        // A 2:1 picture on a portrait screen. Its width is 9/10 of the screen width and its height
        // is half of that, so a 1080-wide screen gives 972 by 486. It goes into img_vertical_big
        // with the app's icon and label, and img_landscape_big stays empty.
        showInContainer(1200, 600);
        View splash = container.getChildAt(0);
        ImageView picture = splash.findViewById(R.id.img_vertical_big);
        assertNotNull(picture.getDrawable());
        int width = activity.getResources().getDisplayMetrics().widthPixels * 9 / 10;
        assertEquals(width, picture.getLayoutParams().width);
        assertEquals(width / 2, picture.getLayoutParams().height);
        assertNull(((ImageView) splash.findViewById(R.id.img_landscape_big)).getDrawable());
        assertNotNull(((ImageView) splash.findViewById(R.id.img_app_icon)).getDrawable());
        assertEquals("Ad Demo", ((TextView) splash.findViewById(R.id.tv_app_name)).getText().toString());
        assertTrue(visible(splash, R.id.img_check_immediately));

        // release detaches the first splash. Without it, the next showInContainer would fail with
        // "init ui failed", as secondStartWhileOneIsAttached shows.
        NativeSplashAd.getInstance().release();
        // The app icon becomes a LayerDrawable with one 48 by 48 layer, which is not a
        // BitmapDrawable. The expected 48-pixel BitmapDrawable shows that the icon is drawn into a
        // bitmap at its intrinsic size.
        LayerDrawable icon = new LayerDrawable(new Drawable[] {new ColorDrawable(Color.RED)});
        icon.setLayerSize(0, 48, 48);
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), icon);
        showInContainer(1200, 600);
        assertEquals(48, ((BitmapDrawable) ((ImageView) container.getChildAt(0).findViewById(R.id.img_app_icon)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void missingIdsOrUnknownCodeEndTheSplashAtOnce() {
        // An empty app id or an empty code id ends the splash before any request and logs
        // "LOADFAIL null". Even with "s-tall" given, no code id is logged.
        NativeSplashAd.getInstance().startSplash("s-tall", "", "");
        assertEquals(0, host.getChildCount());
        NativeSplashAd.getInstance().startSplash("", "app-1", "");
        assertEquals(0, host.getChildCount());
        // A code id absent from the stub's inventory gets the loader's error and logs LOADFAIL
        // with that code id. Nothing is attached in any of the three cases.
        NativeSplashAd.getInstance().startSplash("s-unknown", "app-1", "");
        assertEquals(0, host.getChildCount());
        assertEquals(List.of("LOADFAIL null", "LOADFAIL null", "LOADFAIL s-unknown"), ADParam.getSplashTracks());
    }

    @Test
    public void tapOnTheCountdownEndsTheSplash() throws Exception {
        View splash = startTall();
        // A tap on the countdown view ends the splash at once. It is not an ad click: the tracks
        // stay at the three load and show entries.
        splash.findViewById(R.id.countDownView).performClick();
        assertNull(splash.getParent());
        assertEquals(3, ADParam.getSplashTracks().size());
    }

    @Test
    public void secondStartWhileOneIsAttached() throws Exception {
        View splash = startTall();
        // A second start while a splash is attached leaves the same view in place, and (see 252)
        // adds no LOADFAIL track.
        NativeSplashAd.getInstance().startSplash("s-tall", "app-1", "");
        assertEquals(1, host.getChildCount());
        assertSame(splash, host.getChildAt(0));

        // The preloaded path is refused as well. It reports openFail with an empty code and "init
        // ui failed", then closes, and adds nothing to the container.
        ADParam adParam = showInContainer(1080, 1920);
        assertEquals(0, container.getChildCount());
        assertEquals(List.of("openFail(, init ui failed)", "setStatusClosed"), adParam.getEvents());
        assertFalse(ADParam.getSplashTracks().contains("LOADFAIL s-tall"));
    }
}
