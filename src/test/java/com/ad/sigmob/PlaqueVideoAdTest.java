/*
 * Exercises PlaqueVideoAd's load and show of full-screen video ads through the TTAdNative and
 * TTFullScreenVideoAd stubs. Each ADParam records, as event strings, the calls PlaqueVideoAd makes
 * on it. Showing opens the stub's dialog, whose views tagged "bar" and "close" act as the download
 * bar and close button.
 */
package com.ad.sigmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.vimedia.ad.common.ADContainer;
import com.vimedia.ad.common.ADParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaqueVideoAdTest {

    private final Activity activity = Example.startHost();
    private final PlaqueVideoAd video = new PlaqueVideoAd();
    private final ADContainer container = new ADContainer(activity, null);

    /**
     * The stub answers a load before it returns, so the ADParam's events can be asserted straight
     * away. One PlaqueVideoAd holds the loads of several params side by side.
     */
    private ADParam load(int id, String code) {
        TTAdNative.putAds(code, List.of(new TTFullScreenVideoAd()));
        ADParam adParam = new ADParam(id, code);
        video.loadAd(adParam);
        return adParam;
    }

    @Test
    public void loadsShowsAndCloses() {
        ADParam first = load(1, "v-1");
        ADParam second = load(2, "v-2");
        // Each param gets its own onDataLoaded and setStatusLoadSuccess, so loading v-2 leaves
        // v-1's result intact.
        assertEquals(List.of("onDataLoaded", "setStatusLoadSuccess"), first.getEvents());
        assertEquals(List.of("onDataLoaded", "setStatusLoadSuccess"), second.getEvents());

        video.showAd(first, container);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getWindow().getDecorView().findViewWithTag("bar").performClick();
        // A tap on the bar both shows this toast and records onClicked. Closing then records
        // openSuccess before setStatusClosed.
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast());
        dialog.getWindow().getDecorView().findViewWithTag("close").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("onDataLoaded", "setStatusLoadSuccess", "onADShow", "onClicked", "openSuccess", "setStatusClosed"),
                first.getEvents());

        // Showing the same param again opens no new dialog and records nothing. The loaded ad
        // serves a single show.
        video.showAd(first, container);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(6, first.getEvents().size());
    }

    @Test
    public void unknownCodeFailsWithTheNetworksError() {
        ADParam adParam = new ADParam(3, "v-unknown");
        video.loadAd(adParam);
        // The stub's error code and message are passed unchanged into setStatusLoadFail.
        assertEquals(List.of("setStatusLoadFail(20001, No ad for code id v-unknown)"), adParam.getEvents());
    }

    @Test
    public void showWithoutCachedAdOrActivityOnlyLogs() {
        ADParam notLoaded = new ADParam(4, "v-none");
        // Three shows that cannot play: nothing loaded for the param, a null container, and a
        // container without an activity. None of them opens a dialog or records an event.
        video.showAd(notLoaded, container);
        ADParam loaded = load(5, "v-5");
        video.showAd(loaded, null);
        video.showAd(loaded, new ADContainer(null, null));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(notLoaded.getEvents().isEmpty());
        assertEquals(List.of("onDataLoaded", "setStatusLoadSuccess"), loaded.getEvents());
    }
}
