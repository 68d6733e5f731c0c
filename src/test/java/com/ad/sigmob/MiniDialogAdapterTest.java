/*
 * Checks MiniDialogAdapter cells inside a GridView. A tapped cell shows progress while its APK
 * downloads and then offers 安装. A cell's label follows whether its APK is on disk and installed. A
 * failed download returns the label to 下载, and an ad without a download URL ignores taps. Ads come
 * from Example.serve and packages from Example.apk.
 */
package com.ad.sigmob;

import static com.ad.sigmob.Example.ad;
import static com.ad.sigmob.Example.apk;
import static com.ad.sigmob.Example.await;
import static com.ad.sigmob.Example.png;
import static com.ad.sigmob.Example.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.qapp.appunion.sdk.ApkUtils;
import com.qapp.appunion.sdk.R;
import com.qapp.appunion.sdk.newapi.NativeAdData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiniDialogAdapterTest {

    private final Activity activity = Example.startHost();

    private GridView grid(String placementId, NativeAdData... ads) {
        GridView grid = new GridView(activity);
        // The grid is attached to the content view and the looper is idled so the grid lays out
        // its cells; before that, getChildAt has nothing to return.
        grid.setAdapter(new MiniDialogAdapter(activity, Example.serve(activity, placementId, ads)));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(grid);
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    /** Puts the APK at apkUrl where a download of it would be kept. */
    static void onDisk(Context context, String apkUrl) throws Exception {
        // The copy goes to the file ApkUtils.getApkFile names for that URL, which the cells treat
        // as a finished download. Files.copy with no options fails if the file is already there.
        File file = ApkUtils.getApkFile(context, apkUrl);
        file.getParentFile().mkdirs();
        Files.copy(Paths.get(URI.create(apkUrl)), file.toPath());
    }

    @Test
    public void tappedCellDownloadsItsApkOnce() throws Exception {
        GridView grid = grid("g-ok", ad("download", "Road Rush", png("g-icon", 64, 64), null, apk("com.example.road")));
        View cell = grid.getChildAt(0);
        TextView button = cell.findViewById(R.id.mini_dialog_grid_item_btn);
        assertEquals("Road Rush", text(cell, R.id.mini_dialog_grid_item_name));
        assertEquals("下载", button.getText().toString());

        button.performClick();
        // The icon tap comes while the button's download is under way. The expected reports hold a
        // single click and a single track, so the second tap starts nothing new.
        cell.findViewById(R.id.mini_dialog_grid_item_icon).performClick();
        // Stepping one task at a time catches the hidden button and visible progress bar before
        // the finished download restores them.
        Example.step(() -> button.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.mini_dialog_pb).getVisibility());
        assertEquals(List.of("click Road Rush", "track [http://127.0.0.1/track?ad=Road Rush]"), Example.reports());
        await(() -> button.getText().toString().equals("安装"));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.mini_dialog_pb).getVisibility());
    }

    @Test
    public void cellsShowTheirApkStateAndNameWidth() throws Exception {
        String installed = apk("com.example.sky");
        String notInstalled = apk("com.example.word");
        // Both APKs are put on disk, but only com.example.sky is registered with the package
        // manager.
        onDisk(activity, installed);
        onDisk(activity, notInstalled);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.sky";
        shadowOf(activity.getPackageManager()).installPackage(info);
        // The expected labels are 打开 for on disk and installed, 安装 for on disk only, and 下载 for no
        // download URL. The name's maxEms are expected to be 5, 4 and 5 for these three titles.
        GridView grid = grid("g-state", ad("download", "天空之塔之", null, null, installed),
                ad("download", "Word Garden!", null, null, notInstalled),
                ad("download", "abcdefghij", null, null, null));
        String[] labels = {"打开", "安装", "下载"};
        int[] ems = {5, 4, 5};
        for (int i = 0; i < 3; i++) {
            View cell = grid.getChildAt(i);
            assertEquals(labels[i], text(cell, R.id.mini_dialog_grid_item_btn));
            assertEquals(ems[i], ((TextView) cell.findViewById(R.id.mini_dialog_grid_item_name)).getMaxEms());
        }
    }

    @Test
    public void failedDownloadGoesBackToDownload() throws Exception {
        // The URL names a file that does not exist, so the download fails. The progress bar is
        // expected to hide and the label to return to 下载.
        GridView grid = grid("g-fail", ad("download", "Road Rush", null, null, "file:/nonexistent.apk"));
        View cell = grid.getChildAt(0);
        cell.findViewById(R.id.mini_dialog_grid_item_btn).performClick();
        View progressBar = cell.findViewById(R.id.mini_dialog_pb);
        await(() -> progressBar.getVisibility() == View.GONE);
        assertEquals("下载", text(cell, R.id.mini_dialog_grid_item_btn));
    }

    @Test
    public void adWithoutDownloadUrlIgnoresTaps() {
        GridView grid = grid("g-no-url", ad("download", "Road Rush", null, null, null));
        View cell = grid.getChildAt(0);
        cell.findViewById(R.id.mini_dialog_grid_item_btn).performClick();
        cell.findViewById(R.id.mini_dialog_grid_item_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The progress bar stays INVISIBLE rather than GONE and nothing is logged, which shows
        // that no download started.
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.mini_dialog_pb).getVisibility());
        assertTrue(Example.reports().isEmpty());
    }
}
