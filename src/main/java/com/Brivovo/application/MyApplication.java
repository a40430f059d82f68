package com.Brivovo.application;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.Brivovo.db.DaoManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.xutils.x;

/**
 * App start-up: xUtils (view injection), the offline database, the Facebook SDK and the analytics
 * loggers the screens share through the static fields below.
 */
public class MyApplication extends Application {
    /** Facebook app id and Google Analytics tracking id: placeholders, no real accounts here. */
    private static final String FACEBOOK_APP_ID = "0";
    private static final String GA_TRACKING_ID = "UA-0000000-0";
    /** Firebase project: placeholders as well. */
    private static final String FIREBASE_APP_ID = "1:000000000000:android:0000000000000000";
    private static final String FIREBASE_API_KEY = "AIzaSy000000000000000000000000000000000";
    private static final String FIREBASE_PROJECT_ID = "placeholder";

    /** The screen that last set itself here (welcome, main, address list...). */
    public static Activity NowActivity;
    /** Deep link found at launch (intent data or a dynamic link), handed on to MainActivity. */
    public static String DEEPLINK = "";
    public static FirebaseAnalytics mFirebaseAnalytics;
    public static AppEventsLogger mFacebookLogger;
    /** Local clock minus server clock in ms, from the analytics time request. */
    public static long DIFFER_TIME = 0;

    private static MyApplication instance;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        DaoManager.getInstance().init(this);
        FacebookSdk.setApplicationId(FACEBOOK_APP_ID);
        FacebookSdk.sdkInitialize(getApplicationContext());
        mFacebookLogger = AppEventsLogger.newLogger(this);
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                .setApplicationId(FIREBASE_APP_ID).setApiKey(FIREBASE_API_KEY).setProjectId(FIREBASE_PROJECT_ID).build());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /** The app's versionName, e.g. "2.8.4". */
    public static String getVersion() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The Google Analytics tracker all screens report to, made on first use. */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);
        }
        return mTracker;
    }
}
