// Stand-in for the ad network library's APK helpers under their other names; hands on to ApkUtils
// and opens an installed app.
package com.qapp.appunion.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public class ApkManager {

    public static File getApkFile(Context context, String url) {
        return ApkUtils.getApkFile(context, url);
    }

    public static boolean isApkComplete(Context context, String path) {
        return ApkUtils.isApkValid(context, path);
    }

    public static String getApkPackageName(Context context, File apk) {
        return ApkUtils.getPackageName(context, apk);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return ApkUtils.isInstalled(context, packageName);
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
