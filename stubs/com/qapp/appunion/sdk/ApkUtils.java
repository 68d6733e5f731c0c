// Stand-in for the ad network library's APK helpers: where an ad's APK lives under the app's files,
// and what PackageManager says of that archive and its package.
package com.qapp.appunion.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

public class ApkUtils {

    /** The file an APK downloaded from url is kept in, or null without a URL. */
    public static File getApkFile(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new File(new File(context.getFilesDir(), "apk"), UUID.nameUUIDFromBytes(url.getBytes()) + ".apk");
    }

    public static boolean isApkValid(Context context, String path) {
        return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    public static String getPackageName(Context context, File apk) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        return info == null ? null : info.packageName;
    }

    public static boolean isInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
