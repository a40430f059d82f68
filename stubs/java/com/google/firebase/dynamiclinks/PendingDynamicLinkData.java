// Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks): the artifact is not
// served by the registry and the link service can't be reached here.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {

    private final Uri mLink;

    PendingDynamicLinkData(Uri link) {
        mLink = link;
    }

    public Uri getLink() {
        return mLink;
    }
}
