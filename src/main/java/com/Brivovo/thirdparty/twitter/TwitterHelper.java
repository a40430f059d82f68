/*
 * Shares a product link to Twitter by one of two routes, chosen by whether the Twitter app's
 * package is present on the device. With the app, the static ShareUtils.SharePackageName is set
 * first, then ShareUtils sends the image with the combined text, or only the text when imageUrl is
 * empty. Without the app, a view intent opens the web tweet form with title and link as separate
 * query parameters, and no image is sent.
 */
package com.Brivovo.thirdparty.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.Brivovo.utils.ShareUtils;

/**
 * Twitter sharing: through the Twitter app when it is installed (with the image when there is
 * one), otherwise through the web tweet form (twitter.com/intent/tweet).
 */
public class TwitterHelper {

    public static void shareToTwitter(String url, String imageUrl, String title, Activity activity) {
        String text = title + " " + url;
        if (isInstalled(activity, ShareUtils.TWITTER_PackName)) {
            ShareUtils.SharePackageName = ShareUtils.TWITTER_PackName;
            if (!TextUtils.isEmpty(imageUrl)) {
                ShareUtils.shareSingleImage(activity, imageUrl, text, title);
            } else {
                ShareUtils.shareText(activity, title, text);
            }
        } else {
            Uri uri = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                    .appendQueryParameter("text", title)
                    .appendQueryParameter("url", url)
                    .build();
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not present, and that is
     * read as not installed.
     */
    private static boolean isInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
