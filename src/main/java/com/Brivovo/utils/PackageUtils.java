/*
 * Reads this app's package name and version name, and opens the Play Store page for a package.
 */
package com.Brivovo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 应用包信息
 */
public class PackageUtils {

    /** App 的 versionName，取不到时为 "" */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** 打开 Google Play 中 packageName 的详情页（评分）；没有 Play 商店时 startActivity 抛异常 */
    public static void GoGooglePlay(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Limiting the intent to the Play Store package keeps other market handlers from taking
        // it; FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
