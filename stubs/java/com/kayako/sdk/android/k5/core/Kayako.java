// Stand-in for the Kayako support SDK (com.kayako.sdk.android.k5.core.Kayako): a support-chat
// service that can't be reached here and is not served by the registry. It opens no chat; it
// keeps who asked for one, so the support entry points can be followed.
package com.kayako.sdk.android.k5.core;

import android.content.Context;
import android.util.Log;

public class Kayako {

    private static final Kayako INSTANCE = new Kayako();

    private String mLastEmail;
    private String mLastName;

    public static Kayako getInstance() {
        return INSTANCE;
    }

    /** Forgets the stored conversation user (called on sign-out). */
    public static void clearCache() {
        INSTANCE.mLastEmail = null;
        INSTANCE.mLastName = null;
    }

    /** Would open a support conversation for email / name; here it only records and logs them. */
    public void startConversation(Context context, String email, String name) {
        mLastEmail = email;
        mLastName = name;
        Log.i("Kayako", "conversation requested for " + email + " (" + name + ")");
    }

    public String getLastEmail() {
        return mLastEmail;
    }

    public String getLastName() {
        return mLastName;
    }
}
