package com.Brivovo.thirdparty.facebook;

import android.app.Activity;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Facebook sharing. The caller makes the ShareDialog and registers its callback, which reports
 * success, cancel or error.
 */
public class FacebookManager {
    private static FacebookManager facebookManager;

    public static FacebookManager getInstance() {
        if (facebookManager == null) {
            synchronized (FacebookManager.class) {
                if (facebookManager == null) {
                    facebookManager = new FacebookManager();
                }
            }
        }
        return facebookManager;
    }

    /**
     * Posts productUrl through shareDialog; Facebook builds the post's preview (image, title) from
     * that page, so imageUrl is not sent.
     */
    public void FacebookSharePhoto(Activity activity, String imageUrl, String productUrl, ShareDialog shareDialog) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(productUrl))
                .build();
        shareDialog.show(content);
    }
}
