/*
 * Checks BannerAdView against placements put into NativeAdLoader. A filled banner binds its title,
 * description, icon and logo, reports shown once attached, and leaves its parent when closed.
 * Empty, wrong-type and unknown placements each fail with their own message. Every test loads
 * through load(), which waits for the first listener event.
 */
package com.ad.sigmob;

import static com.ad.sigmob.Example.ad;
import static com.ad.sigmob.Example.await;
import static com.ad.sigmob.Example.png;
import static com.ad.sigmob.Example.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qapp.appunion.sdk.R;
import com.qapp.appunion.sdk.newapi.NativeAdLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own started Activity
     * registered with SDKManager.
     */
    private final Activity activity = Example.startHost();

    private Example.Recorder load(String placementId) throws Exception {
        Example.Recorder recorder = new Example.Recorder();
        new BannerAdView(activity, placementId).loadAd(recorder);
        // Waiting for any event covers success and failure alike, since either one ends the load.
        await(() -> !recorder.events.isEmpty());
        return recorder;
    }

    @Test
    public void fillsShowsAndCloses() throws Exception {
        NativeAdLoader.putAds("b-ok", List.of(ad("banner", "Fruit Match", png("b-icon", 64, 64), null, null)));
        Example.Recorder recorder = load("b-ok");
        View banner = recorder.view;
        assertEquals("Fruit Match", text(banner, R.id.tv_tittle));
        assertEquals("About Fruit Match", text(banner, R.id.tv_desc));
        assertNotNull(((ImageView) banner.findViewById(R.id.img_icon)).getDrawable());
        assertNotNull(((ImageView) banner.findViewById(R.id.img_logo)).getDrawable());
        assertEquals(View.GONE, banner.findViewById(R.id.tv_btn).getVisibility());

        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner);
        // The shown event is expected once the banner has been attached to the content view.
        assertEquals(List.of("onAdLoaded", "onAdShown"), recorder.events);
        banner.findViewById(R.id.img_close).performClick();
        // Tapping the close image should detach the banner and add onAdClosed after the earlier
        // events.
        assertNull(banner.getParent());
        assertEquals(List.of("onAdLoaded", "onAdShown", "onAdClosed"), recorder.events);
    }

    @Test
    public void failures() throws Exception {
        NativeAdLoader.putAds("b-empty", Collections.emptyList());
        NativeAdLoader.putAds("b-plaque", List.of(ad("plaque", "Sky Tower", null, null, null)));
        // A placement that holds only a plaque-type ad is refused even though it has an ad. One
        // that was never put at all fails with the placement id in its message.
        assertEquals(List.of("onAdFailed Banner return empty"), load("b-empty").events);
        assertEquals(List.of("onAdFailed PlacementId is not banner type"), load("b-plaque").events);
        assertEquals(List.of("onAdFailed No ad for placement b-unknown"), load("b-unknown").events);
    }

    @Test
    public void iconThatFailsIsHiddenAndTheBannerStillLoads() throws Exception {
        // The icon URL names a file that does not exist, so the icon load fails. The banner is
        // still expected to report onAdLoaded and hide the icon.
        NativeAdLoader.putAds("b-no-icon", List.of(ad("banner", "Road Rush", "file:/nonexistent.png", null, null)));
        Example.Recorder recorder = load("b-no-icon");
        assertEquals(List.of("onAdLoaded"), recorder.events);
        assertEquals(View.GONE, recorder.view.findViewById(R.id.img_icon).getVisibility());
    }
}
