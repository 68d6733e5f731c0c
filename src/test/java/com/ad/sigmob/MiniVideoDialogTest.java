/*
 * Checks MiniVideoDialog's bar for the main ad. The bar follows the main ad's download from 0% to
 * 安装 and then starts an install intent. It shows 下载失败 after a failed download and acts on a later
 * tap. It shows 安装 or 打开 at once when the APK is already on disk or already installed.
 */
package com.ad.sigmob;

import static com.ad.sigmob.Example.ad;
import static com.ad.sigmob.Example.apk;
import static com.ad.sigmob.Example.await;
import static com.ad.sigmob.Example.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
public class MiniVideoDialogTest {

    private final Activity activity = Example.startHost();
    private MiniVideoDialog dialog;
    private NativeAdData main;

    private TextView show(String placementId, String apkUrl) throws Exception {
        // Placement ids get -main and -grid suffixes, so each test's two inventories stay apart
        // from those of the other tests.
        main = Example.serve(activity, placementId + "-main", ad("video", "Fruit Match", png("d-icon", 64, 64), null, apkUrl)).get(0);
        List<NativeAdData> grid = Example.serve(activity, placementId + "-grid",
                ad("download", "Road Rush", null, null, apk("com.example.road")),
                ad("download", "Word Garden", null, null, null));
        dialog = new MiniVideoDialog(activity, R.style.APINativeDialog);
        dialog.show();
        // The dialog is shown before bindData, and the looper is idled afterwards, so the grid and
        // icon are in place before the test reads them.
        dialog.bindData(main, grid, false);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.findViewById(R.id.mini_dialog_pb_txt);
    }

    private Intent tapBar() {
        dialog.findViewById(R.id.mini_dialog_bar_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the next started intent, or null if the tap started none.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    private File apkFile() {
        // This is the file where a download of the main ad's URL is kept, the same file the
        // install intent is expected to point at.
        return ApkUtils.getApkFile(activity, main.getDownloadUrl());
    }

    @Test
    public void followsTheMainDownloadThenInstalls() throws Exception {
        TextView progressText = show("d-ok", apk("com.example.fruit"));
        assertEquals("Fruit Match", ((TextView) dialog.findViewById(R.id.mini_dialog_title)).getText().toString());
        assertEquals("About Fruit Match", ((TextView) dialog.findViewById(R.id.mini_dialog_subtitle)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.mini_dialog_icon)).getDrawable());
        // Both grid ads get a cell, including the one without a download URL.
        assertEquals(2, ((GridView) dialog.findViewById(R.id.mini_dialog_grid)).getChildCount());
        assertEquals("0%", progressText.getText().toString());

        main.startDownload();
        await(() -> progressText.getText().toString().equals("安装"));
        // After the download the bar is full at 100 and the label shows 安装.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.mini_dialog_pb)).getProgress());
        Intent install = tapBar();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apkFile()), install.getData());

        dialog.findViewById(R.id.mini_dialog_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failedDownloadIsRestartedFromTheBar() throws Exception {
        File late = new File(Example.dir(), "late.apk");
        // The shared temp folder keeps files between tests and runs, so the file is deleted to
        // make the first download fail.
        late.delete();
        TextView progressText = show("d-fail", late.toURI().toString());
        main.startDownload();
        await(() -> progressText.getText().toString().equals("下载失败"));

        // An APK is then put at the URL and its package is registered as installed. The bar tap is
        // expected to start no activity, and the label ends at 打开.
        Files.copy(Paths.get(URI.create(apk("com.example.late"))), late.toPath());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.late";
        shadowOf(activity.getPackageManager()).installPackage(info);
        assertNull(tapBar());
        await(() -> progressText.getText().toString().equals("打开"));
    }

    @Test
    public void apkOnDiskInstallsAtOnceOrOpens() throws Exception {
        String fruit = apk("com.example.fruit");
        MiniDialogAdapterTest.onDisk(activity, fruit);
        TextView progressText = show("d-disk", fruit);
        assertEquals("安装", progressText.getText().toString());
        // With the APK already on disk, the install intent starts when the dialog binds, without
        // any tap.
        assertEquals(Uri.fromFile(apkFile()), shadowOf(activity.getApplication()).getNextStartedActivity().getData());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.fruit";
        shadowOf(activity.getPackageManager()).installPackage(info);
        progressText = show("d-installed", fruit);
        assertEquals("打开", progressText.getText().toString());
        // The earlier getNextStartedActivity call removed the first intent, so null here means the
        // second dialog started none.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
