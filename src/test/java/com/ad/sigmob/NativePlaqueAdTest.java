/*
 * Exercises NativePlaqueAd under Robolectric. Each test puts native ads into NativeAdLoader's
 * inventory for a placement and loads the plaque with an Example.Recorder as its listener. It then
 * checks the callback names the recorder collected, in order, and the views of the dialog that
 * showDialog opens. Asserts about loading come only after load has waited for a first event, and
 * showDialog is called only after a recorded onLoadSuccess.
 */
package com.ad.sigmob;

import static com.ad.sigmob.Example.ad;
import static com.ad.sigmob.Example.await;
import static com.ad.sigmob.Example.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.qapp.appunion.sdk.R;
import com.qapp.appunion.sdk.newapi.NativeAdData;
import com.qapp.appunion.sdk.newapi.NativeAdLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativePlaqueAdTest {

    /**
     * JUnit builds a new instance for every test method, so each test gets its own host activity
     * from Example.startHost.
     */
    private final Activity activity = Example.startHost();

    /**
     * Registers the ads for placementId, starts the load and blocks in Example.await until the
     * recorder holds at least one event. Callers can therefore assert on the load outcome, success
     * or failure, straight after it returns.
     */
    private NativePlaqueAd load(String placementId, Example.Recorder recorder, NativeAdData... ads) throws Exception {
        NativeAdLoader.putAds(placementId, List.of(ads));
        NativePlaqueAd plaque = new NativePlaqueAd(activity, placementId);
        plaque.loadAd(recorder);
        await(() -> !recorder.events.isEmpty());
        return plaque;
    }

    @Test
    public void loadsShowsAndCloses() throws Exception {
        Example.Recorder recorder = new Example.Recorder();
        // Loads a plaque-type ad whose picture is 600 by 300. The size matters, because the
        // dialog's height below is derived from this picture's aspect ratio.
        NativePlaqueAd plaque = load("p-ok", recorder, ad("plaque", "Sky Tower", png("p-icon", 64, 64), png("p-picture", 600, 300), null));
        assertEquals(List.of("onLoadSuccess"), recorder.events);

        plaque.showDialog(activity, recorder);
        // Runs the tasks queued on the main looper, so any work the dialog posted there has
        // finished before its views and layout params are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((ImageView) dialog.findViewById(R.id.img_big)).getDrawable());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The dialog's width is 9/10 of the shorter screen side. For a 1080 by 1920 screen that is
        // 972. The height is then 972 * 300 / 600 = 486 for the picture, plus 54 dp rounded, which
        // is 162 at density 3, giving 648 in all.
        int width = Math.min(metrics.widthPixels, metrics.heightPixels) * 9 / 10;
        // The container's parent is the view whose layout params carry the computed size, and it
        // is also the view that counts a tap as an ad click.
        View root = (View) dialog.findViewById(R.id.rl_plaque_container).getParent();
        assertEquals(width, root.getLayoutParams().width);
        assertEquals(width * 300 / 600 + Math.round(54 * metrics.density), root.getLayoutParams().height);
        assertEquals(List.of("onLoadSuccess", "onAdShow"), recorder.events);

        // The click comes before the close, so the expected events read click then close. Closing
        // must both dismiss the dialog and report onAdClose.
        root.performClick();
        dialog.findViewById(R.id.img_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("onLoadSuccess", "onAdShow", "onAdClick", "onAdClose"), recorder.events);
    }

    @Test
    public void failures() throws Exception {
        String icon = png("p-icon", 64, 64);
        // cases and ads are paired by index. Placement i is served ads[i] and must fail with the
        // message in cases[i][1]. The four causes are: no picture URL, a picture URL that cannot
        // be read, a banner-type ad, and no ads at all.
        String[][] cases = {
                {"p-no-picture", "Picture url is null"},
                {"p-bad-picture", "Get picture failed"},
                {"p-banner", "PlacementId is not plaque type"},
                {"p-empty", "Interstitial return empty"},
        };
        NativeAdData[][] ads = {
                {ad("plaque", "Sky Tower", icon, null, null)},
                {ad("plaque", "Sky Tower", icon, "file:/nonexistent.png", null)},
                {ad("banner", "Sky Tower", icon, png("p-picture", 600, 300), null)},
                {},
        };
        for (int i = 0; i < cases.length; i++) {
            Example.Recorder recorder = new Example.Recorder();
            load(cases[i][0], recorder, ads[i]);
            assertEquals(List.of("onLoadFailed " + cases[i][1]), recorder.events);
        }
        // Nothing is put for this placement, and the assertion follows loadAd without await. So
        // this failure must be reported before loadAd returns, unlike the failures above.
        Example.Recorder unknown = new Example.Recorder();
        new NativePlaqueAd(activity, "p-unknown").loadAd(unknown);
        assertEquals(List.of("onLoadFailed No ad for placement p-unknown"), unknown.events);
    }

    @Test
    public void missingTextsAndIconAreHidden() throws Exception {
        Example.Recorder recorder = new Example.Recorder();
        // The ad has only a type and a 600 by 300 picture. Null and empty-string values fill the
        // text and icon slots, and each of the title, description and icon views must end up GONE.
        NativePlaqueAd plaque = load("p-bare", recorder,
                new NativeAdData("plaque", null, "", null, png("p-picture", 600, 300), null, Collections.emptyList()));
        assertEquals(List.of("onLoadSuccess"), recorder.events);
        plaque.showDialog(activity, recorder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_tittle).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_desc).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.img_icon).getVisibility());
    }
}
