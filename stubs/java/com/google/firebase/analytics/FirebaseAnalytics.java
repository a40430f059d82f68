// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): analytics
// service; the artifact is not served by the registry and the service can't be reached here.
// Events and screens are kept in memory, nothing is sent.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    public static class Event {
        public static final String BEGIN_CHECKOUT = "begin_checkout";
    }

    public static class Param {
        public static final String VALUE = "value";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String QUANTITY = "quantity";
        public static final String CURRENCY = "currency";
    }

    private static FirebaseAnalytics sInstance;

    private final List<Pair<String, Bundle>> mEvents = new ArrayList<>();
    private String mScreenName;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        mEvents.add(new Pair<>(name, params));
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        mScreenName = screenName;
    }

    /** Every logEvent so far, oldest first (name, params). */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        return mEvents;
    }

    public String getCurrentScreenName() {
        return mScreenName;
    }
}
